/*
 * Settings record of a name and three flags, held in one map keyed by the SETTING_ constants;
 * entries that were never set read as null.
 */
package sum.ee.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Class that is used to hold settings.</p>
 */
public class SettingsRecord {

	protected SettingsRecord() {
	}

	public static final int SETTING_NAME = 0;
	public static final int SETTING_FLAG_ONE = 1;
	public static final int SETTING_FLAG_TWO = 2;
	public static final int SETTING_FLAG_THREE = 3;

	public String getName() {
		return ((String) getValue( SettingsRecord.SETTING_NAME ));
	}

	public void setName( String value ) {
		setValue( SettingsRecord.SETTING_NAME, value );
	}

	public Boolean getFlagOne() {
		return ((Boolean) getValue( SettingsRecord.SETTING_FLAG_ONE ));
	}

	/**
	 * Unlike the other flag setters this one takes a Boolean, so flag one can be set back to null,
	 * while flags two and three always hold a value once set.
	 */
	public void setFlagOne( Boolean flag ) {
		setValue( SettingsRecord.SETTING_FLAG_ONE, flag );
	}

	public Boolean getFlagTwo() {
		return ((Boolean) getValue( SettingsRecord.SETTING_FLAG_TWO ));
	}

	public void setFlagTwo( boolean flag ) {
		setValue( SettingsRecord.SETTING_FLAG_TWO, Boolean.valueOf( flag ) );
	}

	public Boolean getFlagThree() {
		return ((Boolean) getValue( SettingsRecord.SETTING_FLAG_THREE ));
	}

	public void setFlagThree( boolean flag ) {
		setValue( SettingsRecord.SETTING_FLAG_THREE, Boolean.valueOf( flag ) );
	}

	/**
	 * <p>Fetch value under the given key.</p>
	 *
	 * @param key key to fetch value from
	 * @return value
	 */
	protected Object getValue( int key ) {
		return values.get( key );
	}

	/**
	 * Replaces any earlier value for the key; a key outside the constants is stored too, but no
	 * typed getter reads it.
	 */
	protected void setValue( int key, Object value ) {
		values.put( key, value );
	}

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
}
