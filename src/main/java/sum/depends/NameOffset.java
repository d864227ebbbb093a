/*
 * Mutable name and offset pair that set fills and reset empties, leaving the name null and the
 * offset -6.
 */
package sum.depends;

public class NameOffset
{
	private String name;
	private int offset;

	void set(String n, int o)
	{
		name = n;
		offset = o;
	}

	String getName() { return name; }
	int getOffset() { return offset; }

	void reset()
	{
		offset = -6;	
		name = null;
	}
}
