package sum.ee.ui;

import java.awt.Desktop;

/**
 * On macOS, routes the application menu's Quit to the application's exit.
 */
public class MacQuitMenuSetup {
	public MacQuitMenuSetup() {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			Desktop.getDesktop().setQuitHandler((e, response) -> RaceCatcher.getApplication().exit());
		}
	}
}
