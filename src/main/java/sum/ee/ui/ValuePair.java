/*
 * Pair of two strings; the fields are package-visible, so code in the same package can change
 * them.
 */
package sum.ee.ui;

public class ValuePair {
	public ValuePair(String first, String second) {
		super();
		this.first = first;
		this.second = second;
	}
	String first;
	String second;
	
	String getFirst() {
		return first;
	}
	String getSecond() {
		return second;
	}
}
