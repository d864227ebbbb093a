/*
 * Settings record whose typed getters and setters all go through one map keyed by the KEY_
 * constants. A value that was never set reads back as null. The getters cast, so a value of the
 * wrong type stored through setValue fails with ClassCastException when read.
 */
package sum.ee.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Class that is used to hold process settings.</p>
 */
public class ProcessSettings {
	protected ProcessSettings() {
	}

	/**
	 * Sets all five fields, with the third flag always false; the no-argument constructor leaves
	 * every field null.
	 */
	protected ProcessSettings(String name, boolean flagTwo, String label, boolean flag) {
		setName( name );
		setLabel( label );
		setFlagTwo( flagTwo );
		setFlagThree( false );
		setFlag( flag );
	}

	public static final int KEY_NAME = 0;
	public static final int KEY_LABEL = 1;
	public static final int KEY_FLAG = 2;
	public static final int KEY_FLAG_TWO = 3;
	public static final int KEY_FLAG_THREE = 4;

	public String getName() {
		return ((String) getValue( KEY_NAME ));
	}

	public final void setName( String value ) {
		setValue( KEY_NAME, value );
	}

	public Boolean getFlag() {
		return ((Boolean) getValue( KEY_FLAG ));
	}

	public final void setFlag( Boolean value ) {
		setValue( KEY_FLAG, value );
	}

	public String getLabel() {
		return ((String) getValue( KEY_LABEL ));
	}

	public final void setLabel( String value ) {
		setValue( KEY_LABEL, value );
	}

	public Boolean getFlagTwo() {
		return ((Boolean) getValue( KEY_FLAG_TWO ));
	}

	public final void setFlagTwo( boolean value ) {
		setValue( KEY_FLAG_TWO, Boolean.valueOf( value ) );
	}

	public Boolean getFlagThree() {
		return ((Boolean) getValue( KEY_FLAG_THREE ));
	}

	public final void setFlagThree( boolean value ) {
		setValue( KEY_FLAG_THREE, Boolean.valueOf( value ) );
	}

	/**
	 * Subclasses can override getValue and setValue to change how values are stored, because every
	 * typed accessor goes through them.
	 */
	protected Object getValue( int key ) {
		return values.get( key );
	}

	protected void setValue( int key, Object value ) {
		values.put( key, value );
	}

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
}
