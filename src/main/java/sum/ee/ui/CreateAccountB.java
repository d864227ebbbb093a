/*
 * Swing form that checks an email and password, posts a create_acc request with the password
 * encrypted to hex to the license server, and picks the next step from the reply. createAndShow
 * blocks in the modal dialog until the dialog is disposed, then returns the panel so the caller
 * can read mayLogin, the entered email and whether the verification dialog was opened. The two
 * flags tell the outcomes apart: the account is already active, verification is needed, or neither
 * (failure or Back).
 */
package sum.ee.ui;

import java.awt.GridLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.SumUtil;
import sum.util.HttpUtils;

/**
 * Account creation dialog of the login flow. On the server's acceptance it opens the verification
 * code panel (AccountVerificationBControl), which later releases the waiting login flow through
 * the signal object.
 */
public class CreateAccountB extends javax.swing.JPanel {

	private static final Logger logger = Logger.getLogger(CreateAccountB.class.getName());

	private final JDialog dialog;
	private final Object signalObject;
	private final JTextField emailField = new JTextField(20);
	private final JPasswordField pwdField = new JPasswordField(20);
	/**
	 * Written on the event thread by createAccountAction and read after createAndShow returns.
	 * Both flags stay false when the user presses Back or closes the dialog after a failed
	 * request.
	 */
	private boolean mayLogin;
	private boolean verificationPanelOpened;
	private String enteredEmail;

	CreateAccountB(JDialog dialog, Object signalObject) {
		super(new GridLayout(3, 2, 5, 5));
		this.dialog = dialog;
		this.signalObject = signalObject;
		JButton create = new JButton("Create account");
		JButton back = new JButton("Back to login");
		add(new JLabel("Email:"));
		add(emailField);
		add(new JLabel("Password:"));
		add(pwdField);
		add(back);
		add(create);
		create.addActionListener(e -> createAccountAction());
		back.addActionListener(e -> dialog.dispose());
	}

	// shows the panel in a modal dialog and returns it once the dialog is closed
	protected static CreateAccountB createAndShow(Object signalObject, JFrame frame) {
		JDialog dlg = new JDialog(frame);
		CreateAccountB newContentPane = new CreateAccountB(dlg, signalObject);
		dlg.setTitle("Race Catcher Create Account");
		dlg.setIconImage(Const.iconMainImage);
		dlg.setContentPane(newContentPane);
		dlg.pack();
		dlg.setModal(true);
		dlg.setResizable(false);
		dlg.setLocationRelativeTo(null); // center
		dlg.setVisible(true);
		return newContentPane;
	}

	private void createAccountAction() {
		String email = emailField.getText().trim().toLowerCase();
		char[] pwd = pwdField.getPassword();
		if (!ProcessInfo.isValidEmailList(email)) {
			SumUtil.showMessage(this, "Provide a valid email address", "Information", JOptionPane.INFORMATION_MESSAGE, null);
			return;
		}
		// Example: "abc123" passes; "abcdef" fails for lack of a digit, and "ab 12345" fails for
		// the blank.
		if (pwd.length < 6 || SumUtil.containsSpace(pwd) || !SumUtil.hasDigitAndLetter(pwd)) {
			SumUtil.showMessage(this, "The password needs at least 6 characters, letters and digits, and no blanks.", "Information",
					JOptionPane.INFORMATION_MESSAGE, null);
			return;
		}
		// The password characters become bytes with the platform default charset before
		// encryption; only the hex result is sent.
		String hexPwd = Crypter.getInstance().encryptToHex(String.valueOf(pwd).getBytes());
		SumUtil.initLicenseServerUrl();
		String url = SumUtil.buildLicenseUrl("valaccacc");
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("todo", "create_acc");
		parameters.put("user", email);
		parameters.put("pwd", hexPwd);
		parameters.put("ui", "true");
		int rc;
		String msg;
		try {
			String[] lines = HttpUtils.requestLines(url, "POST", parameters);
			rc = SumUtil.getStatusCode(lines);
			msg = SumUtil.getStatusMessage(lines);
		} catch (IOException e) {
			logger.error(e);
			// An unreachable server is given rc 102, so it falls into the failure branch and shows
			// this message. Other non-zero codes come from the server's reply.
			rc = 102;
			msg = "License Server is not available. \nRetry in few minutes";
		}
		// Recorded before the branches, so getEnteredEmail returns the last tried address even
		// when creation failed.
		enteredEmail = email;
		// rc 0 with an "Account is activated" message means no code is needed: mayLogin is set and
		// disposing the dialog ends createAndShow.
		if (rc == 0 && msg != null && msg.contains("Account is activated")) {
			mayLogin = true;
			dialog.dispose();
		} else if (rc == 0) {
			// Any other rc 0 needs verification. The verification dialog is not modal, and this
			// dialog is disposed before it is shown, so createAndShow returns while the
			// verification panel stays open holding signalObject.
			JDialog vdlg = new JDialog();
			vdlg.setTitle("Race Catcher Account Verification");
			vdlg.setContentPane(new AccountVerificationBControl(vdlg, email, hexPwd, signalObject));
			vdlg.pack();
			vdlg.setLocationRelativeTo(null);
			verificationPanelOpened = true;
			dialog.dispose();
			vdlg.setVisible(true);
		} else {
			SumUtil.showMessage(this, msg != null ? msg : "Could not create the account", "Account not created",
					JOptionPane.WARNING_MESSAGE, null);
		}
	}

	protected boolean getMayLogin() {
		return mayLogin;
	}

	protected String getEnteredEmail() {
		return enteredEmail;
	}

	protected boolean isEnterVerificationCodePanelOpened() {
		return verificationPanelOpened;
	}
}
