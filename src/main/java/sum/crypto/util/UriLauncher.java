package sum.crypto.util;

import java.awt.Desktop;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Opens a URI in the desktop's browser or viewer; only logs where there is no desktop.
 */
public class UriLauncher {
	private static final Logger logger = Logger.getLogger(UriLauncher.class.getName());

	public static void open(URI uri) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
			} else {
				logger.info("no desktop to open " + uri);
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}
}
