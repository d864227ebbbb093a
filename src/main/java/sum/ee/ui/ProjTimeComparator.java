package sum.ee.ui;

import java.util.Comparator;

import sum.ee.ui.alerts.Alerted;

/**
 * Defines a comparator for different projects by time
 *
 */
public class ProjTimeComparator implements Comparator
{

	// ********************************************************************
	/**
	 * Compare two projects by timestamps
	 * @return a constant defining a relation between the two projects
	 * @see java.util.Comparator
	 */
	public int compareByTime(Alerted.Proj o1, Alerted.Proj o2)
	{
		// Comparing instead of subtracting keeps a large gap between the two long timestamps from
		// overflowing the int result.
		long time1 = ((Alerted.Proj)o1).getTime();
		long time2 = ((Alerted.Proj)o2).getTime();

		if (time1 == time2)
			return 0;
		if (time1 > time2)
			return 1;
		else
			return -1;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// This is a raw comparator, so any element that is not an Alerted.Proj throws
		// ClassCastException.
		return compareByTime((Alerted.Proj) o1, (Alerted.Proj)o2);
	}
}
