/*
 * Immutable string pair: a key and a value, fixed when constructed.
 */
package sum.ee.ui;

class KeyValue {
	private String first;
	private String second;

	KeyValue( String key, String val ) {
		this.first = key;
		this.second = val;
	}

	String getKey() {
		return first;
	}

	String getValue() {
		return second;
	}
}
