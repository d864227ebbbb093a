package sum.ee.ui.connections;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * This class represents a single row in the connection table.
 */
public class ConnectionRow
{
	/**
	 * These indices are the keys into the values map. ConnectionManager also passes them as column
	 * numbers to the table model's setValueAt.
	 */
	public static final int MACHINE_NAME = 0;
	public static final int ADDRESS      = 1;
	public static final int ICON         = 2;
	public static final int SHOWN        = 3;
	public static final int ALERTING       = 4;

	/** Default Constructor */
	public ConnectionRow()
	{
		// No default construction necessary
	}

	/** @return the name of the machine represented by the row */
	public String getMachineName()
	{
		// Every getter returns null for a field that was never set. A value of the wrong type
		// stored through setValue makes the cast throw ClassCastException.
		return (String) getValue(MACHINE_NAME);
	}

	/** Set the machine name for a row */
	public void setMachineName(String a_value)
	{
		setValue(MACHINE_NAME, a_value);
	}

	/** @return the address of the machine represented by the row */
	public String getAddress()
	{
		return (String) getValue(ADDRESS);
	}

	/** Set the machine address for a row */
	public void setAddress(String a_value)
	{
		setValue(ADDRESS, a_value);
	}

	/** @return the ImageIcon object that will be displayed in the table cell */
	public ImageIcon getIcon()
	{
		return (ImageIcon) getValue(ICON);
	}

	/** Set the ImageIcon object that will be displayed in the table cell */
	public void setIcon(ImageIcon icon)
	{
		setValue(ICON, icon);
	}

	/** @return boolean -- status of Shown Check Box */
	public Boolean getShown()
	{
		return (Boolean) getValue(SHOWN);
	}

	/** Set the Shown status for the table row that is represented
	 * by this row
	 */
	public void setShown(boolean a_value)
	{
		// The value is autoboxed to a Boolean, which is the type getShown expects.
		setValue(SHOWN, a_value);
	}

	/** @return boolean -- status of Alerting Check Box */
	public Boolean getAlerting()
	{
		return (Boolean) getValue(ALERTING);
	}

	/** Set the Alerting status for the table row that is represented
	 * by this row
	 */
	public void setAlerting(boolean a_value)
	{
		setValue(ALERTING, a_value);
	}

	/** Return the object at a certain column in the table */
	protected Object getValue(int a_fieldIndex)
	{
		return values.get(a_fieldIndex);
	}

	/** Set the object value at a certain column in the table */
	protected void setValue(int a_fieldIndex, Object a_value)
	{
		values.put(a_fieldIndex, a_value);
	}

	// Values stored in this object
	private final Map <Integer, Object> values =
					  new HashMap <Integer, Object>();
}
