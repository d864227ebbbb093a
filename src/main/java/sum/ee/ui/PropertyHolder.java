/*
 * Property record that stores a name and three flags in one map keyed by the VALUE_ constants;
 * with only the no-argument constructor, every getter returns null until its setter runs.
 */
package sum.ee.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Class that is used to hold properties.</p>
 */
public class PropertyHolder {
	protected PropertyHolder() {
	}

	public static final int VALUE_NAME = 0;
	public static final int VALUE_FLAG_ONE = 1;
	public static final int VALUE_FLAG_TWO = 2;
	public static final int VALUE_FLAG_THREE = 3;

	public String getName() {
		return ((String) getValue( PropertyHolder.VALUE_NAME ));
	}

	public void setName( String value ) {
		setValue( PropertyHolder.VALUE_NAME, value );
	}

	public Boolean getFlagOne() {
		return ((Boolean) getValue( PropertyHolder.VALUE_FLAG_ONE ));
	}

	/**
	 * The flag setters box a primitive, so once a flag is set it never reads back as null.
	 */
	public void setFlagOne( boolean value ) {
		setValue( PropertyHolder.VALUE_FLAG_ONE, Boolean.valueOf( value ) );
	}

	public Boolean getFlagTwo() {
		return ((Boolean) getValue( PropertyHolder.VALUE_FLAG_TWO ));
	}

	public void setFlagTwo( boolean value ) {
		setValue( PropertyHolder.VALUE_FLAG_TWO, Boolean.valueOf( value ) );
	}

	public Boolean getFlagThree() {
		return ((Boolean) getValue( PropertyHolder.VALUE_FLAG_THREE ));
	}

	public void setFlagThree( boolean value ) {
		setValue( PropertyHolder.VALUE_FLAG_THREE, Boolean.valueOf( value ) );
	}

	/**
	 * Both accessors are protected and can be overridden. The typed getters cast whatever is
	 * stored, so an object of the wrong type put here fails when read.
	 */
	protected Object getValue( int key ) {
		return values.get( key );
	}

	protected void setValue( int key, Object value ) {
		values.put( key, value );
	}

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
}
