/*
 * Builds an information dialog over the main frame, or with no owner before the main view exists,
 * and disposes it from a one-shot Swing timer after the given milliseconds.
 */
package sum.ee.ui;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * A modeless message that closes itself after the given number of milliseconds.
 */
public class TimedPopup {
	public TimedPopup(String message, String title, Icon icon, int millis) {
		JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon);
		final JDialog dialog = pane.createDialog(RaceCatcher.getMainView() == null ? null : RaceCatcher.getMainView().getFrame(), title);
		dialog.setModal(false);
		Timer timer = new Timer(millis, e -> dialog.dispose());
		timer.setRepeats(false);
		timer.start();
		dialog.setVisible(true);
	}
}
