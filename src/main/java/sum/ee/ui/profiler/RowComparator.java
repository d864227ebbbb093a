/*
 * Orders ProfileRow objects by one column's value for Collections.sort. Empty strings and nulls
 * are placed after all other values in either direction, and descending order is produced by
 * swapping the operands.
 */
package sum.ee.ui.profiler;

import java.util.Comparator;

/** Used to compare the values of one column in two different rows
 * 
 *
 */
public class RowComparator implements Comparator {
	int column;
	boolean ascending;

	public RowComparator(int colIndex, boolean ascending) {
		column = colIndex;
		this.ascending = ascending;
	}

	public int compareRows(final ProfileRow row1, final ProfileRow row2) {
		Object o1 = null;
		Object o2 = null;

		// Any other column, such as SIGNATURE_INDEX, leaves both values null, so every pair
		// compares as equal.
		if (column == ProfileRow.METHOD_NAME_INDEX) {
			o1 = row1.getMethodName();
			o2 = row2.getMethodName();
		} else if (column == ProfileRow.COUNT_INDEX) {
			o1 = row1.getCount();
			o2 = row2.getCount();
		} else if (column == ProfileRow.PERCENT_INDEX) {
			o1 = row1.getPercent();
			o2 = row2.getPercent();
		} else if (column == ProfileRow.TOTAL_TIME_INDEX) {
			o1 = row1.getTotalTime();
			o2 = row2.getTotalTime();
		}

		// Treat empty strings like nulls
		if (o1 instanceof String && ((String) o1).length() == 0) {
			o1 = null;
		}
		if (o2 instanceof String && ((String) o2).length() == 0) {
			o2 = null;
		}

		// Sort nulls so they appear last, regardless
		// of sort order
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			// Returning 1 for a null first value does not depend on the ascending flag, which
			// keeps nulls at the end.
			return 1;
		} else if (o2 == null) {
			return -1;
		}

		else if (o1 instanceof Comparable) {
			if (ascending) {
				return ((Comparable) o1).compareTo(o2);
			} else {
				return ((Comparable) o2).compareTo(o1);
			}
		} else {
			// Fallback for values that are not Comparable: compares their toString text instead.
			if (ascending) {
				return o1.toString().compareTo(o2.toString());
			} else {
				return o2.toString().compareTo(o1.toString());
			}
		}
	}

	@Override
	public int compare(Object one, Object two) {
		return compareRows((ProfileRow) one, (ProfileRow) two);
	}
}
