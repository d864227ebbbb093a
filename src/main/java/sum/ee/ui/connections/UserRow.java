package sum.ee.ui.connections;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a row in the user table.
 * It wraps the user name and the 'Shown'
 * status of a checkbox in the table
 */
public class UserRow
{
	/**
	 * UserTableModel passes its column index straight to getValue and setValue, so column 0 is
	 * NAME and column 1 is SHOWN.
	 */
	public static final int NAME = 0;
	public static final int SHOWN = 1;

	/** Constructor
	 */
	protected UserRow()
	{
		// No default construction necessary
	}

	/** Get the Name for a row */
	public String getName()
	{
		return (String) getValue(NAME);
	}

	/** Set the Name for a row */
	public void setName(String a_value)
	{
		setValue(NAME, a_value);
	}

	/** @return boolean -- status of Shown Check Box */
	public Boolean getShown()
	{
		// Returns null until setShown has run. The table's checkbox column and the checked-user
		// lists unbox this value.
		return (Boolean) getValue(SHOWN);
	}

	/** Set the Shown status for a remote user row
	 */
	public void setShown(boolean a_value)
	{
		setValue(SHOWN, a_value);
	}

	/** Return the object stored in a certain column of the table */
	protected Object getValue(int a_fieldIndex)
	{
		return values.get(a_fieldIndex);
	}

	/** Set the object value for a certain column of the table */
	protected void setValue(int a_fieldIndex, Object a_value)
	{
		// Table edits store the editor's object as given, so column 1 must receive a Boolean.
		values.put(a_fieldIndex, a_value);
	}

	//Values stored in this object
	private final Map <Integer, Object> values =
			new HashMap <Integer, Object>();
}
