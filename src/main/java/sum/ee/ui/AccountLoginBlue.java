package sum.ee.ui;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;

/**
 * The sign-in dialog of the login flow: holds the AccLogin form in a modal dialog and hands its
 * result back to LoginFlowController.
 */
public class AccountLoginBlue extends javax.swing.JPanel {

	private static final Logger logger = Logger.getLogger(AccountLoginBlue.class.getName());

	private final AccLogin accLogin;

	AccountLoginBlue(JDialog dlg, String email) {
		super(new BorderLayout());
		setBackground(new java.awt.Color(46, 163, 242));
		accLogin = new AccLogin(dlg, email, this);
		add(accLogin, BorderLayout.CENTER);
	}

	// shows the panel in a modal dialog and returns it once the dialog is closed
	protected static AccountLoginBlue createAndShow(String email, JFrame frame) {

		AccountLoginBlue newContentPane = null;

		try {

			JDialog dlg = new JDialog(frame);

			newContentPane = new AccountLoginBlue(dlg, email);
			dlg.setTitle("Race Catcher Login");
			dlg.setIconImage(Const.iconMainImage);
			dlg.setContentPane(newContentPane);

			dlg.pack();
			dlg.setModal(true);
			dlg.setResizable(false);
			dlg.setLocationRelativeTo(null); // center
			dlg.setVisible(true);
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
		return newContentPane;
	}

	protected boolean hasLogedIn() {
		return accLogin.hasLogedIn();
	}

	protected boolean isExit() {
		return accLogin.isExit();
	}

	protected String getloginCountsRC() {
		return accLogin.getLoginCountsRC();
	}

	protected int getAccountStatus() {
		return accLogin.getAccountStatus();
	}

	protected String acc_textbox_value() {
		return accLogin.getAccountName();
	}
}
