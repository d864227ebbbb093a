/*
 * Mutable pair of a name and an enabled flag; the no-argument constructor leaves the name null and
 * the flag false.
 */
package sum.util;

public class NamedFlag
{
	private String name;
	private boolean enabled;

	public NamedFlag()
	{
	}

	public NamedFlag(String name, boolean enabled)
	{
		this.name = name;
		this.enabled = enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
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
