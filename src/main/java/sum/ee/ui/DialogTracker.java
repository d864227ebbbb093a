package sum.ee.ui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the modeless dialogs and frames that are opened, so they can all be closed at once.
 */
public class DialogTracker {
	private final List<Window> windows = new ArrayList<Window>();

	public synchronized void add(Window window) {
		windows.add(window);
	}

	public synchronized void closeAll() {
		for (Window window : windows) {
			window.dispose();
		}
		windows.clear();
	}
}
