/*
 * Mutable holder of a name and an offset that the constructor sets and the public setters can
 * replace.
 */
package sum.depends;

class NamedOffset
{
	private String name;
	private int offset;

	NamedOffset(String n, int o)
	{
		name = n;
		offset = o;
	}
	
	public void setOffset(int value)
	{
		offset = value;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public void setName(String value)
	{
		name = value;
	}
	
	public String getName()
	{
		return name;
	}
}
