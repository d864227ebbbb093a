package sum.ee.ui.profiler;

/**
 * Inserts thousands separators into a string of digits: "1234567" gives "1,234,567".
 */
class Inserter {

	String insert(String digits) {
		StringBuilder sb = new StringBuilder(digits);
		for (int i = sb.length() - 3; i > (sb.charAt(0) == '-' ? 1 : 0); i -= 3) {
			sb.insert(i, ',');
		}
		return sb.toString();
	}
}
