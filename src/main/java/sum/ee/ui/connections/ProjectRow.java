package sum.ee.ui.connections;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a table row holding a name and
 * whether the row is currently shown.
 */
public class ProjectRow
{
	/**
	 * These are the keys into the values map. Both getters return null until the matching setter
	 * has run.
	 */
	public static final int NAME = 0;
	public static final int SHOWN = 1;

	/** Constructor */
	protected ProjectRow()
	{
		// No default construction necessary
	}

	/** Get the name for a row */
	public String getName()
	{
		return (String) getValue(NAME);
	}

	/** Set the name for a row */
	public void setName(String a_value)
	{
		setValue(NAME, a_value);
	}

	/** @return boolean -- status of Shown Check Box */
	public Boolean getShown()
	{
		// The cast is to Boolean, so only a Boolean stored through setValue is accepted.
		return (Boolean) getValue(SHOWN);
	}

	/** Set the Shown status for the table row that is represented
	 * by this row
	 */
	public void setShown(boolean a_value)
	{
		// The value is autoboxed, so getShown always gets a Boolean back once this has run.
		setValue(SHOWN, a_value);
	}

	/** Return the object stored in a certain column of the table */
	protected Object getValue(int a_fieldIndex)
	{
		Object o = values.get(a_fieldIndex);
		return o;
	}

	/** Set the object value for a certain column of the table */
	protected void setValue(int a_fieldIndex, Object a_value)
	{
		values.put(a_fieldIndex, a_value);
	}

	//Values stored in this object
	private final Map <Integer, Object> values =
			new HashMap <Integer, Object>();
}
