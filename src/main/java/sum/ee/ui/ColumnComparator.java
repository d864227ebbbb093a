package sum.ee.ui;

import java.util.Comparator;

/**
 * Compares one column of two PropertyHolder rows, as profiler.RowComparator does for profile
 * rows. Empty strings count as null, and nulls sort last in both directions.
 */
public class ColumnComparator implements Comparator<PropertyHolder> {
	int column;
	boolean ascending;

	public ColumnComparator(int colIndex, boolean ascending) {
		column = colIndex;
		this.ascending = ascending;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(PropertyHolder row1, PropertyHolder row2) {
		Object o1 = row1.getValue(column);
		Object o2 = row2.getValue(column);
		if (o1 instanceof String && ((String) o1).length() == 0) {
			o1 = null;
		}
		if (o2 instanceof String && ((String) o2).length() == 0) {
			o2 = null;
		}
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return 1;
		} else if (o2 == null) {
			return -1;
		} else if (o1 instanceof Comparable) {
			return ascending ? ((Comparable) o1).compareTo(o2) : ((Comparable) o2).compareTo(o1);
		} else {
			return ascending ? o1.toString().compareTo(o2.toString()) : o2.toString().compareTo(o1.toString());
		}
	}
}
