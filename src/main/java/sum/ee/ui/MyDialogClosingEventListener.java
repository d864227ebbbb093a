/*
 * A dialog base class whose constructor registers a window listener; when the user closes the
 * window, the main view re-enables admin login and view counts.
 */
package sum.ee.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class MyDialogClosingEventListener extends JDialog {
	MyDialogClosingEventListener() {
		this.addWindowListener(new WindowCloseListener());
	}

	private static class WindowCloseListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			RaceCatcher.getMainView().enableAdminLoginAndViewCounts(true);
		}
	}

}
