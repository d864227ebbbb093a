/*
 * Shows a Swing login form inside a dialog and checks the entered email and password against a
 * license server. The constructor fills the email from the caller or from saved configuration. Key
 * listeners turn the Login and Forgot password buttons on and off as the user types. Login checks
 * with the node manager whether another account is in use, posts the encrypted password and host
 * details, parses the semicolon-separated counts reply into fields and picks a license kind. On
 * success it saves the credentials and closes the dialog, after which the caller reads hasLogedIn,
 * isExit and getLoginCountsRC.
 */
package sum.ee.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.SumUtil;
import sum.util.DebugFlags;
import sum.util.HttpUtil;
import sum.util.HttpUtils;
import sum.util.NamedCount;
import sum.util.SumConfig;

public class AccLogin extends javax.swing.JPanel 
{
	/**
	 * Owning dialog, disposed by closeDialog and then set to null.
	 */
	private javax.swing.JDialog dialog;
	/**
	 * Parent window for the account-change warning and the reset-failure message shown during
	 * login.
	 */
	protected AccountLoginBlue parent_panel_ref; 
	
	/**
	 * Sentinel value written before each credentials request; it stays in place when the reply has
	 * no non-empty "status:" entry.
	 */
	private static final int ACCOUNT_STATUS_UKNOWN = -1;
	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(AccLogin.class.getName());

	/**
	 * Gates both buttons: Login needs it true plus a long enough password, and Forgot password is
	 * enabled only while it is true.
	 */
	private boolean valid_email_ir;
	private String email_entered;
	/**
	 * Filled from the reply's "status:" entry; privateLoginAction treats the values 3 and 2
	 * specially.
	 */
	private int _account_status;
	/**
	 * Filled from the reply's "host_match:" entry and defaults to 0; only the value 1 changes the
	 * login outcome.
	 */
	private int host_match_ir;
	/**
	 * Set true only on a zero reply code, even when no license kind was chosen; read through
	 * hasLogedIn.
	 */
	private boolean account_valid;
	/**
	 * Starts true in the constructor and is cleared only by the Create account button, so the
	 * caller can tell that path from a plain close.
	 */
	private boolean exit_required;
	
	private static final SumConfig sumConfig = SumConfig.getInstance();
	/**
	 * Outcome of the last login: "_std", "_open", one of the message constants below, or null when
	 * no rule matched.
	 */
	private String loginCountsRC;
	
	protected static final String UN_LICENCED_1ATATIME = "    Only one machine at a time per account for unlicensed Enterprise / Workstation";
	
	/**
	 * These message texts are stored in loginCountsRC in place of a suffix when no license can be
	 * taken, so the caller can show them.
	 */
	protected static final String ALL_LICENSES_IN_USE = "    All licenses are currently in use. You can Add Licenses or exit from Race Catcher on another machine";
	protected static final String PAYED_LICENSE_EXPIRED = "    There are no licenses on this account. You can 'Add License' from this dialog";
	
	/**
	 * Boxed so null means the reply had no entry with that prefix; parseCountsStr fills each
	 * total/available pair from a "prefix:total,available" entry.
	 */
	private Integer _stdTotal, _stdAvail, _agentsTotal, _agentsAvail, _cloudStdTotal, _cloudStdAvail, _cloudAgentsTotal, _cloudAgentsAvail, 
		_mstaTotal, _mstaAvail, _openTotal;
	/**
	 * Primitive and starts at 0, so the open-license checks also fail until an "open:" entry
	 * supplies a positive available count.
	 */
	private int _openAvailable = 0;
	
    /**
     * Request endpoint shared by all three request methods, set once when the class loads.
     */
    private static String _url = null;
	static
	{
		// Runs once on class load; when the server URL is initialised here, the node manager is
		// refreshed before the endpoint is derived.
		if (SumUtil.initLicenseServerUrl()) {
			AccountPanelGb.refreshNodeManager(null);
		}

		setUrl(SumUtil.getLicenseServerUrl());
	}

	/**
	 * Keeps everything up to and including the last slash and appends the endpoint name, so
	 * "a/b/c" becomes "a/b/valaccacc"; with no slash, lastIndexOf gives -1, the prefix is empty
	 * and only "valaccacc" remains.
	 */
	private static void setUrl(String url){
		String url_part = url.substring(0, url.lastIndexOf("/") + 1);
		_url = url_part + "valaccacc";
	}
	
    public AccLogin(JDialog jd, String email, AccountLoginBlue parent_panel) {
    	super();
    	// The components must be built first, because every later line in the constructor uses
    	// them.
    	initComponents();
    	
    	parent_panel_ref = parent_panel;
    	// Login stays disabled until the password listener sees a valid email and a long enough
    	// password.
    	jButtonLogin.setEnabled(false);
    	jPasswordField1.setText("");
    	jButtonForgotPwd.setEnabled(false);
    	
    	valid_email_ir = false;
    	exit_required = true;
    	
    	// A non-null email from the caller takes precedence, and the saved configuration is then
    	// not read.
    	if( email != null )
    	{
    		jTextFieldEmail.setText(email);
    		if (ProcessInfo.isValidEmailList(email)){
    			valid_email_ir = true;
    			jButtonForgotPwd.setEnabled(true);
    		}
    	}else{
			String email_restored = sumConfig.getServerValue("email");
			// An empty saved value leaves the field blank and both buttons disabled.
			if( !email_restored.isEmpty() )
			{	
				jTextFieldEmail.setText(email_restored);
				if (ProcessInfo.isValidEmailList(email_restored)){
					valid_email_ir = true;
					jButtonForgotPwd.setEnabled(true);
				}
			}
    	}
    	
    	// The dialog is stored last; a closeDialog call made before this point would do nothing.
    	dialog = jd;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every component is created before any listener or focus link is attached, because
        // setNextFocusableComponent refers to the password field and the Login button.
        jLabelEmail = new javax.swing.JLabel();
        jTextFieldEmail = new javax.swing.JTextField();
        jLabelPassword = new javax.swing.JLabel();
        jPasswordField1 = new javax.swing.JPasswordField();
        jButtonLogin = new javax.swing.JButton();
        jButtonForgotPwd = new javax.swing.JButton();
        jButtonCreate = new javax.swing.JButton();
        // The filler arguments are minimum, preferred and maximum sizes; filler2 prefers a width
        // of 130, between its 110 minimum and 110 maximum.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(200, 50), new java.awt.Dimension(200, 50), new java.awt.Dimension(200, 50));
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(110, 100), new java.awt.Dimension(130, 100), new java.awt.Dimension(110, 100));

        setBackground(new java.awt.Color(46, 163, 242));
        // Equal minimum, maximum and preferred sizes fix the panel at 650 by 299 pixels.
        setMaximumSize(new java.awt.Dimension(650, 299));
        setMinimumSize(new java.awt.Dimension(650, 299));
        setPreferredSize(new java.awt.Dimension(650, 299));

        jLabelEmail.setForeground(java.awt.Color.white);
        jLabelEmail.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelEmail.setText("Email:");

        // The font mask clears the bold bit from the current style, and deriveFont sets the size
        // to 15 points.
        jTextFieldEmail.setFont(jTextFieldEmail.getFont().deriveFont(jTextFieldEmail.getFont().getStyle() & ~java.awt.Font.BOLD, 15));
        jTextFieldEmail.setForeground(java.awt.Color.black);
        jTextFieldEmail.setToolTipText(null);
        jTextFieldEmail.setMaximumSize(new java.awt.Dimension(207, 27));
        jTextFieldEmail.setMinimumSize(new Dimension(207, 27));
        jTextFieldEmail.setNextFocusableComponent(jPasswordField1);
        // Each typed key re-runs email validation, which refreshes valid_email_ir and the Forgot
        // password button.
        jTextFieldEmail.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldEmailKeyTyped(evt);
            }
        });

        jLabelPassword.setForeground(java.awt.Color.white);
        jLabelPassword.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelPassword.setText("Password:");

        jPasswordField1.setFont(jPasswordField1.getFont().deriveFont(jPasswordField1.getFont().getStyle() & ~java.awt.Font.BOLD, 15));
        jPasswordField1.setMaximumSize(new Dimension(207, 27));
        jPasswordField1.setMinimumSize(new Dimension(207, 27));
        jPasswordField1.setNextFocusableComponent(jButtonLogin);
        // Each typed key re-evaluates whether Login can be enabled.
        jPasswordField1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jPasswordField1KeyTyped(evt);
            }
        });

        jButtonLogin.setText("Login");
        jButtonLogin.setToolTipText(null);
        // Clicking and pressing Enter on the focused button both lead to privateLoginAction.
        jButtonLogin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoginActionPerformed(evt);
            }
        });
        jButtonLogin.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jButtonLoginKeyReleased(evt);
            }
        });

        jButtonForgotPwd.setForeground(java.awt.Color.white);
        jButtonForgotPwd.setText("Forgot password");
        jButtonForgotPwd.setToolTipText(null);
        jButtonForgotPwd.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jButtonForgotPwd.setBorderPainted(false);
        jButtonForgotPwd.setContentAreaFilled(false);
        jButtonForgotPwd.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButtonForgotPwd.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonForgotPwd.setHorizontalTextPosition(SwingConstants.LEFT);
        // These mouse handlers only swap the cursor; clicking runs the action listener below.
        jButtonForgotPwd.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                jButtonForgotPwdMouseExited(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jButtonForgotPwdMouseEntered(evt);
            }
        });
        jButtonForgotPwd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonForgotPwdActionPerformed(evt);
            }
        });
        jButtonForgotPwd.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jButtonForgotPwdKeyReleased(evt);
            }
        });

        jButtonCreate.setForeground(java.awt.Color.white);
        jButtonCreate.setText("<html>Create account</html>");
        jButtonCreate.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jButtonCreate.setBorderPainted(false);
        jButtonCreate.setContentAreaFilled(false);
        jButtonCreate.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButtonCreate.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonCreate.setHorizontalTextPosition(SwingConstants.LEFT);
        jButtonCreate.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                jButtonCreateMouseExited(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jButtonCreateMouseEntered(evt);
            }
        });
        jButtonCreate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCreateActionPerformed(evt);
            }
        });

        // Horizontal layout: filler2 on the left, then a column with the labels and fields above
        // the link buttons and Login, then filler1 stretching to the right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(filler2, javax.swing.GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(78, 78, 78)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonCreate)
                            .addComponent(jButtonForgotPwd, javax.swing.GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonLogin, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelPassword, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(4, 4, 4)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPasswordField1, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addGap(19, 19, 19)
                .addComponent(filler1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertical layout: the email row sits 40 pixels from the top, the password row 18 below
        // it, the Login row 21 below that, and Create account just under Forgot password.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(filler2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, 263, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createSequentialGroup()
                .addGap(40, 40, 40)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelEmail)
                .addComponent(jTextFieldEmail, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jPasswordField1, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelPassword))
                .addGap(21, 21, 21)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonLogin)
                .addComponent(jButtonForgotPwd))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCreate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            ))
            .addGap(0, 0, Short.MAX_VALUE)
                )
            )
                .addContainerGap())
        );
    }

    private void jButtonLoginActionPerformed(java.awt.event.ActionEvent evt) {
    	privateLoginAction();
    }

    private void jTextFieldEmailKeyTyped(KeyEvent event) {
    	emailCompletedAction();
    }

    /**
     * Login is enabled only with a valid email and at least six password characters; an invalid
     * email also disables Forgot password.
     */
    private void jPasswordField1KeyTyped(KeyEvent event) {
        if (valid_email_ir) {
        	if( jPasswordField1.getPassword().length > 5 ){
        		jButtonLogin.setEnabled(true);
        	}else
        		jButtonLogin.setEnabled(false);
        }else{
            jButtonForgotPwd.setEnabled(false);
        	jButtonLogin.setEnabled(false);
        }
    }

    /**
     * Only Enter triggers login here, because the listener reacts on key release.
     */
    private void jButtonLoginKeyReleased(KeyEvent event) {
    	int key = event.getKeyCode();
    	if( KeyEvent.VK_ENTER == key )
    		privateLoginAction();
    }

    private void jButtonForgotPwdKeyReleased(KeyEvent event) {
    	int key = event.getKeyCode();
    	if( KeyEvent.VK_ENTER == key )
    		sendMeMyPassword();
    }

    private void jButtonForgotPwdMouseEntered(MouseEvent event) {
    	jButtonForgotPwd.setCursor(MainView.HandCursor);
    }

    private void jButtonForgotPwdMouseExited(MouseEvent event) {
    	jButtonForgotPwd.setCursor(MainView.defaultCursor);
    }

    private void jButtonCreateMouseEntered(MouseEvent event) {
    	jButtonCreate.setCursor(MainView.HandCursor);
    }

    private void jButtonCreateMouseExited(MouseEvent event) {
    	jButtonCreate.setCursor(MainView.defaultCursor);
    }

    private void jButtonForgotPwdActionPerformed(ActionEvent event) {
    	sendMeMyPassword();
    }

    /**
     * Closes without logging in, and leaves account_valid false.
     */
    private void jButtonCreateActionPerformed(ActionEvent event) {
        exit_required = false;
        closeDialog();
    }

    private void privateLoginAction() 
    {
    	// The whole login runs later on the event dispatch thread, so the requests below run there
    	// too; the wait cursor is set first and reset in the finally block.
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() 
			{
		    	AccLogin.this.setCursor(MainView.waitCursor);
		    	
		    	try{
			        // The password characters become bytes in the platform default charset and are
			        // encrypted to hex; only that hex string is sent.
			        byte[] pass_b = String.valueOf(jPasswordField1.getPassword()).getBytes();
			        String pass_encoded = Crypter.getInstance().encryptToHex(pass_b);
			        // Trimmed and lowercased the same way as in emailCompletedAction, so a stored
			        // email compares consistently with what was typed.
			        String email = jTextFieldEmail.getText().trim().toLowerCase();
			        
			        String local_host = null;
			        try{
			        	// If host lookup fails, local_host stays null and the request sends an
			        	// empty hostname.
			        	local_host = InetAddress.getLocalHost().getHostName();
			        }catch (Exception ex){
			        	if( DebugFlags.isInfoEnabled() )
			        		logger.error(ex,ex);
			        }
	
			        // the second line of the reply tells whether an application already runs under another account
			        String node_availability = AccountPanelGb.askNodeManagerOnAccountChange(email, AccLogin.this);
			        if( node_availability != null ){
			        	String[] arr = node_availability.split("\n");
			        	if( arr.length > 1 ){
			        		// The account name starts one separator character after "true", so a
			        		// second line of "true:x" gives "x".
			        		if( arr[1].startsWith("true") ){
			        			String account_runs = arr[1].substring("true".length() + 1);
			        			StringBuilder sb = new StringBuilder("At least one application is running with Race Catcher agent using");
			        			sb.append("\n");
						        sb.append(" credentials of the account ").append(account_runs).append(".");
			        			sb.append("\n\n");
			                    sb.append("The Race Catcher analysis data is automatically encrypted.");
			                    sb.append("\n");
				                sb.append("The encryption key is account sensitive.");
				                sb.append("\n\n");
				                sb.append("Switching to another account will cause the currently running");
				                sb.append("\n");
				                sb.append("application's analysis unreadable.");
				                sb.append("\n");
				                
							    Object[] options = { "Continue login to different account", "Cancel" };
				    			String msgCont = sb.toString();
				                int ret = SumUtil.showOptionDialog(AccLogin.this.parent_panel_ref,
				                		msgCont, "Account Change Warning", 2, 3, Const.iconMain32,
										options, options[1]);
								// Index 1 is Cancel; Cancel or closing the window aborts the login
								// before any credentials are sent.
								if (1 == ret || JOptionPane.CLOSED_OPTION == ret) {
									return;
								}
								
								boolean is_reset_failed = false;
			        			// A null reply, or a second line not starting with "true", marks
			        			// the reset as failed; a non-null reply with only one line counts
			        			// as success.
			        			String forced_reset_response = AccountPanelGb.forceCountsResetAndCheckIn(AccLogin.this);
			        			if( forced_reset_response != null ){
			        	        	arr = forced_reset_response.split("\n");
			        	        	if (arr.length > 1) {
			        	        		if( arr[1].startsWith("true") ){
			        	        			if( DebugFlags.isInfoEnabled() )
			        	        				AccLogin.logger.info("nm message received with success of reset-checkin");
			        	        		}else{
			        	        			AccLogin.logger.warn("nm: failed to reset-checkin");
			        	        			is_reset_failed = true;
			        	        		}
			        	        	}
			        			}else
			        				is_reset_failed = true;
			        			
			        			// On failure the user is warned and the login stops, so account
			        			// state and configuration stay unchanged.
			        			if( is_reset_failed ){
			        				msgCont = "Changing  account automatically did not succeed.\nYou can change to different account after currently analyzed application(s) is (are) terminated.";
			        				SumUtil.showMessage(AccLogin.this.parent_panel_ref, msgCont, "Account Change Warning", JOptionPane.WARNING_MESSAGE, null);
			        	       			return;
			        			}
			        		}
			        	}
			        }
	
			        int is_sent = 0;
			        String domain_name = sumConfig.getServerValue("LICENSE_SRV_USERDOM");
			        
			        // The count of the returned NamedCount is the status code (0 means success);
			        // on success its name holds the counts string.
			        NamedCount respData = sendAccountCredentials_AskCounts(email, pass_encoded, local_host, domain_name);
			        is_sent = respData.getCount();
			  
			        if( is_sent == 0 ){
			        	String counts = respData.getName();
			        	// Fills the count fields and reports whether a "vpcaz_an:" entry wrote vpc
			        	// and region into the configuration.
			        	boolean containsK8sCounts = parseCountsStr(counts);
		    	
			        	int account_status = getAccountStatus();
			        	loginCountsRC = null;
			        	
			        	// For example, "std:0,0;open:5,2;status:3;host_match:0" fails the first
			        	// test because the std total is 0; then status 3 with no host match, std
			        	// total 0 and open counts 5 and 2 give "_open" and a warning.
			        	if( _stdTotal != null && _stdTotal > 0 && _stdAvail > 0){
			        		loginCountsRC = "_std";			        		
			        	}else if( account_status == 3 ){
			        		// With status 3 a host match of 1 selects "_std" even when the std
			        		// counts are missing or zero.
			        		if( host_match_ir == 1 ){
			        			loginCountsRC = "_std";
			        		}else{
			        			if( _stdTotal != null && _stdTotal == 0 ){
			        				String errMsg = "payed license has expired.";
			        				if( _openTotal != null && _openTotal > 0 && _openAvailable > 0 ){
			        					loginCountsRC = "_open";
			        					String msg = errMsg + "\n Unlicensed configuration will be used.";
					                    logger.warn(msg);
					        			SumUtil.showMessage(dialog, "License has not yet been purchased (or expired).\nYou can still run demo applications including the subscription to \nthe analysis automatically performed on several open source projects.",
					        				"Unlicensed account", JOptionPane.WARNING_MESSAGE, null);
			        				}else{
			        					loginCountsRC = PAYED_LICENSE_EXPIRED;
			        				}
			        			}else{
			        				// Status 3 with std licenses present but none available, or
			        				// with no "std:" entry at all, yields the all-in-use message.
			        				loginCountsRC = ALL_LICENSES_IN_USE;
			        			}
			        		}
			        	}
		        	
			        	// Fallback: status 2 gives "_open" whether or not open counts were
			        	// reported; any other status leaves the result null.
			        	if( loginCountsRC == null ){
				        	if( _openTotal != null && _openTotal > 0 && _openAvailable > 0 ){
				        		if( account_status == 2 )
				        			loginCountsRC = "_open";
				        	}else{
				        		if( account_status == 2 )
				        			loginCountsRC = "_open";
				        	}
			        	}
		        	
		        		// The login counts as valid even when loginCountsRC is null or a message
		        		// constant, so the caller must check getLoginCountsRC too.
		        		account_valid = true;
		                jButtonForgotPwd.setEnabled(false);
			        	jButtonLogin.setEnabled(false);
			        	saveCurrentPassword();
	
			        	// Stale vpc and region are cleared only when the email changed and the
			        	// reply did not supply new ones; this must run before the saved email is
			        	// overwritten below, since it compares against it.
			        	if( ! containsK8sCounts && ! sumConfig.getServerValue("email").equals(email) ){
				        	String[] keys = { "vpc", "region" };
					    	String[] vals = {"", ""};
					    	
					    	sumConfig.setServerValues(keys, vals);
			        	}
			        	
				    	// The same email is saved under both keys.
				    	String[] keys = { "LICENSE_SRV_IUSER", "email" };
				    	String[] vals = {email, email};
				    	
				    	sumConfig.setServerValues(keys, vals);
				    	
				    	jPasswordField1.setEnabled(false);
				    	
				    	// The node manager is refreshed after the configuration holds the new
				    	// account, then the dialog closes.
				    	AccountPanelGb.refreshNodeManager(AccLogin.this);
						closeDialog();
			        }else{
			        	// The failure path leaves the Login button state alone but lets the user
			        	// retype the password or request it.
			        	jPasswordField1.setEnabled(true);
			            jButtonForgotPwd.setEnabled(true);
			        	account_valid = false;			        	
			        	String errMsg = null;
			        	String msg = "";

			        	switch( is_sent ){
				        // -6 comes from the availability check and 102 from a missing reply or an
				        // I/O error; other codes such as 32 leave errMsg null, so no dialog
				        // appears.
				        case -6: 
			        	case 1000:
				        	msg = "License Server is not available. \nPlease check your internet connection.";
				        	errMsg = "Application is unavalable";
				        	break;
				        
				        case 9:
				        	msg = "This email and password combination is invalid.";
				        	errMsg = "Wrong Credentials";
				        	break;
				        	
						case 102:
				        	msg = "License Server is not available. \nRetry in few minutes";
				        	errMsg = "Application is unavalable";
				        	break;
				        	
				        default:        
				        	break;
			        	}
			        	
			        	if( errMsg != null )
			        		SumUtil.showMessage(AccLogin.this, msg, errMsg, JOptionPane.ERROR_MESSAGE, null);
			        }
		    	}finally{
		        	// Runs on every exit, including the early returns after the warnings, so the
		        	// wait cursor never stays on.
		        	AccLogin.this.setCursor(MainView.defaultCursor);
		    	}
		    }
    	});
    }
    
    /**
     * Starts from code 102 and the unknown account status, so any path that does not set a code
     * reports a retryable server problem.
     */
    private NamedCount sendAccountCredentials_AskCounts(String email, String realPass, String host, String domain){
    	NamedCount ret = new NamedCount();
    	ret.setCount(102);
    	_account_status = ACCOUNT_STATUS_UKNOWN;
    	
		// Anything other than the exact "Success" string counts as unreachable and returns -6
		// before any request is built.
		if( ! HttpUtil.checkUrlAvailable(_url).equals("Success") ){
	        ret.setCount(-6);
	        return ret;
		}

    	Map<String, String> parametersInput = new HashMap<String, String>();
    	
    	parametersInput.put("todo","validateacc_get_countsVpcAz");
    	parametersInput.put("pwd", realPass);
    	parametersInput.put("user", email);
    	parametersInput.put("ui", "true");
    	
    	String host_m = "";
    	// A null host is sent as an empty value, so the parameter is always present.
    	if (host != null) {
    		host_m = host;
    	}
    	
    	parametersInput.put("hostname", host_m);
    	parametersInput.put("domain", domain);
    	
    	// setMac runs first so that the stripped MAC read on the next line is filled in.
    	MainView.setMac();
    	parametersInput.put("mac_addr", MainView.getMacStripped());
    	parametersInput.put("local_build", "true");
    	
		int RC = -1;
		try{
			String[] responseLines = HttpUtils.requestLines(_url, "POST", parametersInput);
			if( responseLines == null || responseLines.length <= 0 ){
                logger.error("No data received in the server reply");
                ret.setCount(102);
                return ret;
			}
			
			// Only codes 0, 9 and 32 are copied into the result; every other code leaves 102.
			RC = SumUtil.getStatusCode(responseLines);
			String msg = SumUtil.getStatusMessage(responseLines);
			
	        switch (RC) {
	            // Only on success does the name carry the status message, which holds the counts
	            // string.
	            case 0:
	            	ret.setCount(0);
	            	ret.setName(msg);
	            	break;
	            	
	            case 9:
                    logger.info(msg);
                    ret.setCount(9);
	            	break;
	            	
	            case 32:
                    logger.warn(msg);
                    ret.setCount(32);
	            	break;
	            	
	            default:
	        }
		} catch(IOException e){
			if( DebugFlags.isInfoEnabled() )
				logger.error(e);
			
            ret.setCount(102);
		}catch( Exception e ){
			logger.error(e,e);
		}
    	
		return ret;
    }
    
    /**
     * Parses entries separated by semicolons; for example "std:4,1;status:3" sets the std total to
     * 4, available to 1 and the account status to 3. Fields with no entry keep their values from
     * an earlier attempt on the same panel. A bad number or a missing comma throws, which is
     * logged and stops parsing the remaining entries, while earlier entries stay applied.
     */
    protected boolean parseCountsStr(String counts_str){
    	boolean containsK8sCounts = false;
    	
    	try{
    		if( counts_str != null ){
    			String[] arr = counts_str.split(";");
	    		for( String str: arr ){
	    			if( str.startsWith("std:") ){
	    				// The part after the prefix is split on a comma, and the first and second
	    				// parts become total and available.
	    				String[] arr_s = str.substring("std:".length()).split(",");
	    				_stdTotal = Integer.valueOf(arr_s[0]);
	    				_stdAvail = Integer.valueOf(arr_s[1]);
	    			}else if( str.startsWith("age:") ){
	    				String[] arr_s = str.substring("age:".length()).split(",");
	    				_agentsTotal = Integer.valueOf(arr_s[0]);
	    				_agentsAvail = Integer.valueOf(arr_s[1]);
	    			}else if( str.startsWith("cstd:") ){
	    				String[] arr_s = str.substring("cstd:".length()).split(",");
	    				_cloudStdTotal= Integer.valueOf(arr_s[0]);
	    				_cloudStdAvail = Integer.valueOf(arr_s[1]);
	    			}else if( str.startsWith("cage:") ){
	    				String[] arr_s = str.substring("cage:".length()).split(",");
	    				_cloudAgentsTotal = Integer.valueOf(arr_s[0]);
	    				_cloudAgentsAvail = Integer.valueOf(arr_s[1]);
	    			}else if( str.startsWith("open:") ){
	    				String[] arr_s = str.substring("open:".length()).split(",");
	    				_openTotal = Integer.valueOf(arr_s[0]);
	    				_openAvailable = Integer.valueOf(arr_s[1]);
	    			}else if( str.startsWith("status:") ){
	    				String account_status = str.substring("status:".length());
	    				// An empty value leaves the status unchanged, so it stays at the sentinel
	    				// set before the request.
	    				if( account_status.length() > 0 )
	    					_account_status = Integer.valueOf(account_status);
	    			}else if( str.startsWith("host_match:") ){
	    				String host_match = str.substring("host_match:".length());
	    				if( host_match.length() > 0 )
	    					host_match_ir = Integer.valueOf(host_match);
	    			}else if( str.startsWith("msta:") ){
	    				String[] arr_s = str.substring("msta:".length()).split(",");
	    				_mstaTotal = Integer.valueOf(arr_s[0]);
	    				_mstaAvail = Integer.valueOf(arr_s[1]);
	    			}else if( str.startsWith("vpcaz_an:") ){
	    				String vpc_az = str.substring("vpcaz_an:".length());
	    				if( vpc_az.length() > 0 ){
	    					// four dash-separated parts: vpc id followed by the three parts of the region
	    					int idx = vpc_az.indexOf("@");
	    		    		if( idx < 0) {
	    		    			String[] arr_aws = vpc_az.split("-");
	    		    			if( arr_aws.length == 4 ){
		    						// For example "x1-aa-bb-3" gives vpc "vpc-x1" and region
		    						// "aa-bb-3".
		    						String vpc = "vpc" + "-" + arr_aws[0];
		    						String region = arr_aws[1] + "-" + arr_aws[2] + "-" + arr_aws[3];
		    						
		    						String[] keys = {"vpc", "region"};
		    						String[] vals = new String[2];
		    						vals[0] = vpc;
		    						vals[1] = region;
		    						sumConfig.setServerValues(keys, vals);
		    						// Signals privateLoginAction not to clear vpc and region
		    						// afterwards.
		    						containsK8sCounts = true;
	    		    			}
	    		    		}
	    				}
	    			}else if( str.startsWith("purchased=") ){
	    				// These two entries use "=" instead of ":" as the prefix separator.
	    				String purchased_str = str.substring("purchased=".length());
	    				if( purchased_str.length() > 0 )
	    					PurchaseTracker.setPurchased(purchased_str);
	    			}else if( str.startsWith("recv=") ){
	    				String recv_str = str.substring("recv=".length());
	    				if( recv_str.length() > 0 )
	    					PurchaseTracker.setReceived(recv_str);
	    			}else{
	    				// Unknown prefixes are skipped, and logged only when info logging is on.
	    				if( DebugFlags.isInfoEnabled() )
		    				logger.info("uknown prefix : " + str);
	    			}
	    		}
    		}
    	}catch (Exception ex){
    		logger.error(ex,ex);
    	}finally{
        	// The cursor is reset here as well, whether or not parsing succeeded.
        	setCursor(MainView.defaultCursor);
    	}
    	
    	return containsK8sCounts;
    }
    
    /**
     * Returns the sentinel -1 until a reply supplies a non-empty "status:" entry.
     */
    protected int getAccountStatus(){
    	return _account_status;
    }
    
    /**
     * Re-encrypts the current field text and stores it under the password key; privateLoginAction
     * ignores the return value.
     */
    private String saveCurrentPassword(){
        Crypter crypter = Crypter.getInstance();
    	byte[] pass_b = String.valueOf(jPasswordField1.getPassword()).getBytes();
        String pass_encoded = crypter.encryptToHex(pass_b);
    	sumConfig.setServerValue("LICENSE_SRV_IUSERPWD", pass_encoded);

    	return pass_encoded;
    }
    
	/**
	 * Clearing the reference makes a second call do nothing.
	 */
	void closeDialog() {
		if( dialog != null ){
			dialog.dispose();
			dialog = null;
		}
	}

    /**
     * Re-evaluates the field from scratch each time: an empty or invalid address sets the flag
     * false and disables Forgot password.
     */
    private void emailCompletedAction() {
        email_entered = jTextFieldEmail.getText().trim().toLowerCase();

        if( ! email_entered.isEmpty() ){
        	if (ProcessInfo.isValidEmailList(email_entered)){
        		valid_email_ir = true;
        		jButtonForgotPwd.setEnabled(true);
        	}else{
        		valid_email_ir = false;
        		jButtonForgotPwd.setEnabled(false);
        	}
        } else {
        	valid_email_ir = false;
        	jButtonForgotPwd.setEnabled(false);
        }
    }
	
	/**
	 * An empty field only disables the button, an invalid address shows a hint, and a valid one
	 * sends the request and reports the result.
	 */
	public void sendMeMyPassword() 
	{
		String email = jTextFieldEmail.getText().trim().toLowerCase();

		if (email.isEmpty()) {
			valid_email_ir = false;
			jButtonForgotPwd.setEnabled(false);
		} else {
			if( ! valid_email_ir ){
				String err_msg;
				if (email.trim().isEmpty()) {
					err_msg = "Provide a valid email address";
				} else {
					err_msg = "Email address you have entered [" + email + "] seems to be invalid";
				}
        		
				SumUtil.showMessage(this, err_msg, "Information", JOptionPane.INFORMATION_MESSAGE, null);
			}else{
				// Codes other than those listed leave the message empty, and a dialog is still
				// shown.
				int stat_code_to_send = sendMyAccountPassToMe(email);
				String msg = "";
				
				switch(stat_code_to_send){
					case 0:
						msg = "We have sent your password to your email address " + email;
						break;
						
					case 9:
						msg = "Password was not sent. An account with the email " + email + " was not found. ";
						break;
						
					case 35:
						msg = "Account has been found. There was an error sending email to " + email + ". Try later.";
						break;
					
					case -7:
			        	msg = "License Server is not available. \nPlease check your internet connection.";
						break;
			        	
					case -6:
			        	msg = "License Server is not available. \nRetry in few minutes";
						break;
				}
				
				SumUtil.showMessage(this, msg, "Race Catcher\u2122 Forgot Password", JOptionPane.INFORMATION_MESSAGE, null);
			}
		}
	}
	
	
	/**
	 * Returns the server status code, -7 when the host cannot be resolved, -6 for other I/O
	 * errors, and -1 if some other exception occurs before the code is read.
	 */
	private int sendMyAccountPassToMe(String email) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("todo", "email_my_pwd");
		parameters.put("user", email);
		parameters.put("admin", "false");
		parameters.put("ui", "true");
		
		int RC = -1;
		try{
			// Unlike the login request, this one skips the availability check and goes straight to
			// the server.
			String[] responseLines = HttpUtils.requestLines(_url, "POST", parameters);
			RC = SumUtil.getStatusCode(responseLines);
			
			/*Returns successful response code if email sent. Returns errors if it failed to lookup user, or it failed to email password*/
			String msg = SumUtil.getStatusMessage(responseLines);
	        // These cases only log the message at different levels; the code is returned
	        // unchanged.
	        switch (RC) {
	            case 0:
	                logger.info(msg);
	                break;
	                
	            case 9:
	                logger.warn(msg);
	                break;
	                
	            case 32:
	                logger.error(msg);
	                break;
	                
	            case 35:
	                logger.warn(msg);
	                break;
	                
	            case 1000:
	                logger.error(msg);
	                break;
	                
	            default:
	                break;
	        }
		} catch(IOException e){
			if( DebugFlags.isInfoEnabled() )
				logger.error(e);
			
			if( e instanceof UnknownHostException )
	            RC = -7;
			else
	            RC = -6;
		} catch( Exception e ){
			logger.error(e,e);
		}
		
		return RC;
	}
	
	
	/**
	 * True only after a zero reply code from the login request.
	 */
	protected boolean hasLogedIn(){
		return account_valid;
	}
	
	/**
	 * True unless the dialog was left through Create account.
	 */
	protected boolean isExit(){
		return exit_required;
	}
	
	protected String getLoginCountsRC(){
		return loginCountsRC;
	}

	/**
	 * The credentials array holds the user at index 0 and the password at index 1. Returns -6 when
	 * the server cannot be reached, 102 for an empty reply or an I/O error, and otherwise the
	 * server code. On code 0 the callback is marked valid and gets the key size parsed after the
	 * last comma of the message, so a message ending in ",256" gives 256.
	 */
	protected static int sendAccountCredentialsCheck(String[] credentials, LicenseCallback callBack){
    	if( ! HttpUtil.checkUrlAvailable(_url).equals("Success") ){
            return -6;
    	}
    	
    	Map<String, String> parametersInput = new HashMap<String, String>();
    	parametersInput.put("todo","validate");
    	parametersInput.put("pwd", credentials[1]);
    	parametersInput.put("user", credentials[0]);
    	parametersInput.put("ui", "true");
    	
		int RC = -1;
		try{
			String[] responseLines = HttpUtils.requestLines(_url, "POST", parametersInput);
			if( responseLines.length > 0 ){
				RC = SumUtil.getStatusCode(responseLines);
				String msg = SumUtil.getStatusMessage(responseLines);
        	
				switch (RC) {
		            case 0:
		            	int keySizeTmp = Integer.valueOf(msg.substring(msg.lastIndexOf(",") + 1));

		            	callBack.setValid(true);
		            	callBack.setKeySize(keySizeTmp);
		            	
		            	break;
		            case 9:
		            	logger.error(msg);
		            	break;
		            case 32:
		            	logger.error(msg);
		            	break;
		        }
			}else{
                logger.error("No data received in the server reply");
                RC = 102;
			}
		} catch(IOException e){
			logger.error(e);
			RC = 102;
		}catch( Exception e ){
			logger.error(e,e);
		}
		
		return RC;
	}

	/**
	 * Returns the raw field text, which is not trimmed or lowercased as it is for login.
	 */
	protected final String getAccountName(){
		return jTextFieldEmail.getText();
	}
	
    // Variables declaration
    private javax.swing.Box.Filler filler1;
    /**
     * The remaining fields are the form controls created in initComponents.
     */
    private javax.swing.Box.Filler filler2;
    private javax.swing.JButton jButtonCreate;
    private javax.swing.JButton jButtonForgotPwd;
    private javax.swing.JButton jButtonLogin;
    private javax.swing.JLabel jLabelEmail;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JPasswordField jPasswordField1;
    private javax.swing.JTextField jTextFieldEmail;
    // End of variables declaration
}
