/*
 * Mutable holder pairing a label with a count and an enabled flag; the no-argument constructor
 * leaves label null, count 0 and enabled false, and the two-argument one leaves enabled false.
 */
package sum.util;

public class LabeledEntry
{
	private boolean enabled;
	private String label;
	private int count;

	public LabeledEntry()
	{
	}

	public LabeledEntry(String label, int count)
	{
		this.label = label;
		this.count = count;
	}

	public LabeledEntry(String label, int count, boolean enabled)
	{
		this.label = label;
		this.count = count;
		this.enabled = enabled;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
