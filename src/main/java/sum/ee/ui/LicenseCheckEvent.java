package sum.ee.ui;

import java.util.EventObject;

/**
 * Event to run license check.
 */
class LicenseCheckEvent extends EventObject
{

	/**
	 * Prepare for event
	 * 
	 * @param source
	 *            event source
	 */
	LicenseCheckEvent(Object source)
	{

		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}
}
