package sum.ee.ui;

import java.util.EventListener;

/**
 * Listener interface to send events to start any license check action.
 */
interface LicenseCheckListener extends EventListener
{

	/**
	 * Handle event
	 *  
	 * @param event
	 */
	void performLicenseCheck(LicenseCheckEvent event);
}
