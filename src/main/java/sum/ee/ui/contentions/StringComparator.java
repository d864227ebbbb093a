/*
 * Orders two objects as Strings by natural order; non-String arguments throw ClassCastException.
 */
package sum.ee.ui.contentions;

import java.util.Comparator;

public class StringComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String a = (String) o1;
		String b = (String) o2;
		return a.compareTo(b);
	}

}
