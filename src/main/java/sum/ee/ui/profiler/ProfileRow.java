/*
 * Stores one profiled method's values in a map keyed by column index, with typed accessors that
 * cast on read and convert string input on write. Indexes 0 to 3 match the table's displayed
 * columns, and the signature is kept at index 4.
 */
package sum.ee.ui.profiler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values of one row of the profile table.
 * 
 * Values are stored in a map, keyed by the {@link Integer} column index.
 *
 */
public class ProfileRow {
	public static final int METHOD_NAME_INDEX = 0;
	public static final int PERCENT_INDEX = METHOD_NAME_INDEX + 1;
	public static final int TOTAL_TIME_INDEX = PERCENT_INDEX + 1;
	public static final int COUNT_INDEX = TOTAL_TIME_INDEX + 1;
	public static final int SIGNATURE_INDEX = COUNT_INDEX + 1;
	
	protected static final int LAST_INDEX = SIGNATURE_INDEX;
	
	protected ProfileRow() {		
	}
	
	public String getMethodName() {
		return (String) getValue(METHOD_NAME_INDEX);
	}

	public void setMethodName(final String value) {
		setValue(METHOD_NAME_INDEX, value);
	}

	
	public Double getPercent() {
		return (Double) getValue(PERCENT_INDEX);
	}

	public void setPercent(final double value) {
		setValue(PERCENT_INDEX, value);
	}
	
	public Double getTotalTime() {
		return (Double) getValue(TOTAL_TIME_INDEX);
	}

	/**
	 * Double.valueOf throws NumberFormatException for text that is not a number, so callers must
	 * filter out markers such as "?" first.
	 */
	public void setTotalTime(final String value) {
		setValue(TOTAL_TIME_INDEX, Double.valueOf(value));
	}
	
	public Long getCount() {
		return (Long) getValue(COUNT_INDEX);
	}

	/**
	 * Parses with Long.valueOf, so a decimal string such as "3.0" is rejected.
	 */
	public void setCount(final String value) {
		setValue(COUNT_INDEX, Long.valueOf(value));
	}
	
	public String getSignature() {
		return (String) getValue(SIGNATURE_INDEX);
	}

	public void setSignature(final String value) {
		setValue(SIGNATURE_INDEX, value);
	}
	
	/**
	 * A column that was never set returns null, which the typed getters pass through unchanged.
	 */
	protected Object getValue(final int columnIndex) {
		return values.get(columnIndex);
	}

	protected void setValue(final int columnIndex, final Object value) {
		values.put(columnIndex, value);
	}

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
}
