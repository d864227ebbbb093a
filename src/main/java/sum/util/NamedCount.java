/*
 * Mutable pair of a name and a count, set by constructor or setters; defaults are null and 0.
 */
package sum.util;

public class NamedCount
{
	private int count;
	private String name;

	public NamedCount()
	{
	}

	public NamedCount(String name, int count)
	{
		this.name = name;
		this.count = count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}


	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
