package sum.ee.ui;

import java.awt.Desktop;

/**
 * On macOS, hooks the application menu's About item to the main view's about box (Quit is set up
 * by MacQuitMenuSetup).
 */
public class LicenseApplication {

	public LicenseApplication() {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
			Desktop.getDesktop().setAboutHandler(e -> RaceCatcher.getMainView().showAboutBox());
		}
	}
}
