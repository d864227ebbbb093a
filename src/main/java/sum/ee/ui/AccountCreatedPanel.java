package sum.ee.ui;

import javax.swing.JOptionPane;

import sum.crypto.util.SumUtil;

/**
 * Tells the user the new account is verified and then releases the login flow waiting on the
 * signal object, which goes back to the sign-in dialog.
 */
public final class AccountCreatedPanel {

	private AccountCreatedPanel() {
	}

	protected static void createAndShow(Object signalObject) {
		SumUtil.showMessage(null, "Your account has been created.\nYou can log in now.", "Race Catcher Account",
				JOptionPane.INFORMATION_MESSAGE, null);
		synchronized (signalObject) {
			signalObject.notify();
		}
	}
}
