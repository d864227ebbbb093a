/*
 * Runs the login sequence and returns either a string starting with START_UI_RESULT or null, which
 * covers exit, failure and exceptions. It first checks that the class path root is configured
 * (exiting the JVM if it is not) and sends any "user"/"pwd" system-property credentials. The loop
 * then takes one of two branches on domainFlag: the domain branch accepts a CSTA license, a "dom"
 * property or an account panel result; the normal branch accepts stored license values or an
 * interactive login. On login it also stores the user domain and switches the SE_CLASSPATH suffix.
 * The domainFlag and retryState fields are set through protected setters and read once per domain
 * pass.
 */
package sum.ee.ui;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.SumConfig;

public class LoginFlowController extends LicenseCallback {

	private static final Logger LOG = Logger.getLogger(LoginFlowController.class.getName());
	
	/**
	 * Step results; only values starting with START_UI_RESULT survive the final check in
	 * runLoginFlow.
	 */
	static final String EXIT_RESULT = "exit";
	static final String START_UI_RESULT = "startUI";
	static final String TO_LOGIN_RESULT = "toLogin";
	
	private boolean domainFlag;
	/**
	 * -1 is the reset value; the domain branch reads it once and passes it to AccountPanelGb.
	 */
	private int retryState = -1;
	
	/* hold SUM configuration */
	private static final SumConfig config = SumConfig.getInstance();

	protected final String runLoginFlow(JFrame parent) {

		String nextStep = null;

		try {

			// checkClassPath may terminate the process, so nothing after it runs without a class
			// path root.
			checkClassPath();
			sendCredentials();
			
			String email = null;

			// Each pass reaches the trailing break unless a branch calls continue, which shows the
			// login step again.
			while (true) {

				if (isDomainFlag()) {

					// A CSTA user domain gives START_UI_RESULT and the loop ends; otherwise the
					// flag and retry state are reset before anything is shown.
					if ((nextStep = checkCstaLicense()) == null) {

						// Captured before the reset, so the account panel receives the value set
						// before this pass.
						int retryRC = getRetryState();
						setDomainFlag(false);
						setRetryState(-1);
						
						// A non-empty "dom" property starts the UI directly; it is then blanked so
						// a later run does not reuse it.
						if (hasDomainProperty()) {

							nextStep = START_UI_RESULT;
							clearDomProperty();
							applyAmiFlag();
							break;
						} else {

							nextStep = AccountPanelGb.createAndShow(retryRC, null, parent);

							if (TO_LOGIN_RESULT.equals(nextStep))
								continue;
						}
					}
				}
				else if ((nextStep = checkLicenseLogin()) == null) {

					// Reached only when the stored license values do not already allow the UI to
					// start.
					AccountLoginBlue loginPanel = AccountLoginBlue.createAndShow(email, parent);

					if (loginPanel == null || loginPanel.hasLogedIn() == true) {

						String loginCounts = loginPanel.getloginCountsRC();

						// A null value or one longer than 10 characters is treated as an account
						// status to display; short codes such as "_std" are user-domain codes.
						if (loginCounts == null || loginCounts.length() > 10) {

							nextStep = AccountPanelGb.createAndShow(loginPanel.getAccountStatus(), loginCounts, parent);

							if (TO_LOGIN_RESULT.equals(nextStep))
								continue;
							
						} else {

							//store user domain in config
							storeUserDomain(loginCounts);
							nextStep = START_UI_RESULT;
									
							//here, check classpath of KB, set it in config
							String classpath = config.getCommonValue("SE_CLASSPATH");
							// Example for an e-mail login: "/opt/a/sum_kb_cloud/" loses 12+1 = 13
							// characters to become "/opt/a/", and "sum_kb/" is appended.
							if(loginPanel.acc_textbox_value().contains("@")) {
								//e-mail login, demand to use sum_kb
								if(!classpath.endsWith("sum_kb" + File.separator)){
									
									classpath = classpath.substring(0, classpath.length() - ("sum_kb_cloud".length() + 1));
									
									config.setCommonValue("SE_CLASSPATH" , classpath + "sum_kb" + File.separator);
									config.reload();
								}
								
							}else {
								//other logins, demand to use sum_kb_cloud
								if(!classpath.endsWith("sum_kb_cloud" + File.separator)){
									
									// Example for other logins: "/opt/a/sum_kb/" loses 6+1 = 7
									// characters, and "sum_kb_cloud/" is appended.
									classpath = classpath.substring(0, classpath.length() - ("sum_kb".length() + 1));
									
									config.setCommonValue("SE_CLASSPATH" , classpath + "sum_kb_cloud" + File.separator);
									config.reload();
								}									
							}
							
							//send Node manager account info
							AccountPanelGb.refreshNodeManager(null);
						}
					} else {

						if (loginPanel.isExit() == false) {

							// If the create-account screen allows login, the loop shows the login
							// panel again with the entered e-mail prefilled.
							CreateAccountB loginScreen = CreateAccountB.createAndShow(this, parent);

							if (loginScreen.getMayLogin()) {
								email = loginScreen.getEnteredEmail();
								continue;
							} else if (loginScreen.isEnterVerificationCodePanelOpened()) {
								try {

									// Blocks until another thread calls notify or notifyAll on
									// this controller; an interrupt also ends the wait, and login
									// is then shown again without an e-mail.
									synchronized (this) {
										wait();
									}
								} catch (InterruptedException e) {
								}
							}

							email = null;
							continue;
						}
					}
				}
				
				//this assumes break statements
				break;
			}

			// EXIT_RESULT, TO_LOGIN_RESULT and any other panel result are all turned into null
			// here.
			if (nextStep == null || !nextStep.startsWith(START_UI_RESULT)) {
				
				nextStep = null;
			}
		} catch (Exception e) {
			
			LOG.error(e, e);
			nextStep = null;
		}
		
		return nextStep;
	}
	
	private void storeUserDomain(String resultStatus) {
		
		String userDomain;
		
		// "_std" maps to PSTA, "_msta" to MSTA, and every other short code to OPEN.
		if (resultStatus.equals("_std")) {
			
			userDomain = "PSTA";
			
		} else if (resultStatus.equals("_msta")) {
			
			userDomain = "MSTA";
			
		} else {
			
			userDomain = "OPEN";
		}
		
		config.setServerValue("LICENSE_SRV_USERDOM", userDomain);
	}
	
	/**
	 * Exit if the class path root is not configured.
	 */
	private void checkClassPath() {

		String classpath = MainView.getClassPathRoot();

		// Rejects a null root or one whose trimmed length is 0 or 1, shows an error dialog and
		// exits with status 0.
		if (null == classpath || 1 >= classpath.trim().length()) {
			StringBuilder msg = new StringBuilder();
			msg.append("Configuration not found for ").append("SE_CLASSPATH");
			msg.append(".\nPlease update config file.");
			SumUtil.showMessage(null, msg.toString(), "Race Catcher", JOptionPane.ERROR_MESSAGE, null);
			System.exit(0);
		}
	}
	
	/**
	 * Send login credentials passed as system properties, if any, for checking
	 */
	private void sendCredentials() {
		
		String user = System.getProperty("user");
		String pwd = System.getProperty("pwd");
		String[] result = null;
		
		// Credentials are sent only when both properties are present.
		if (user != null && pwd != null) {
			
			result = new String[] {user, pwd};
			AccLogin.sendAccountCredentialsCheck(result, this);
		}
	}
	
	private boolean hasDomainProperty() {
		
		String dom = System.getProperty("dom");
				
		if (dom == null || dom.isEmpty())
			return false;
		else
			return true;
	}
	
	protected final void setDomainFlag(boolean domainFlag) {
		
		this.domainFlag = domainFlag;
	}
	
	private boolean isDomainFlag() {
		
		return domainFlag;
	}
	
	protected final void setRetryState(int retryRC) {
		
		this.retryState = retryRC;
	}
	
	private int getRetryState() {
		
		return retryState;
	}
	
	private String checkCstaLicense() {
		
		String nextStep = null;
		
		// Returns START_UI_RESULT only when the stored user domain is exactly "CSTA", and null
		// otherwise.
		String userDom = config.getServerValue("LICENSE_SRV_USERDOM");
		
		if (userDom.equals("CSTA"))
			nextStep = START_UI_RESULT;
		
		return nextStep;
	}
	
	private String checkLicenseLogin() {
		
		String nextStep = null;
		
		String userDom = config.getServerValue("LICENSE_SRV_USERDOM");
		String iUser = config.getServerValue("LICENSE_SRV_IUSER");
		String iUserPwd = config.getServerValue("LICENSE_SRV_IUSERPWD");
		String vpc = config.getServerValue("vpc");
		
		// CSTA needs a non-empty user and password; MSTA needs an empty vpc, the user "ec2user"
		// and a non-empty password, and it also enables Const.
		if (userDom.equals("CSTA")) {
			
			if (!iUser.isEmpty() && !iUserPwd.isEmpty())
				nextStep = START_UI_RESULT;
		} else if (userDom.equals("MSTA")) {
			
            if (vpc.isEmpty() && iUser.equals("ec2user")
            		&& !iUserPwd.isEmpty()) {
				
            	Const.setEnabled(true);
				nextStep = START_UI_RESULT;
			}
		}
		
		return nextStep;
	}

	private void clearDomProperty() {
		
		try {
			
			// Blanks the property rather than removing it; hasDomainProperty treats an empty value
			// the same as an absent one.
			System.setProperty("dom", "");
		}
		catch (Exception e) {
			LOG.info("failed to remove property: " + e.getMessage());
		}
	}
	
	private void clearAmiProperty() {
		
		try {
			
			System.setProperty("ami", "");
		}
		catch (Exception e) {
			LOG.info("failed to remove property: " + e.getMessage());
		}
	}
	
	private void applyAmiFlag() {
		
		String ami = System.getProperty("ami");
		// parseBoolean gives true only for "true" in any letter case; a null or missing property
		// gives false, and the property is then blanked.
		Const.setEnabled(Boolean.parseBoolean(ami));
		clearAmiProperty();
	}
}
