/*
 * Pairs a name with a long time value, both set only by the constructor and then only read.
 */
package sum.util;

public class ZipResult {

	private String name;
	private long time;
	
	public ZipResult (String name, long time) {
		this.name = name;
		this.time = time;
	}
	
	public long getTime () {
		return this.time;
	}
	
	public String getName () {
		return this.name;
	}
	
}
