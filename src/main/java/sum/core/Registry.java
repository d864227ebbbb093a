package sum.core;

import java.util.HashMap;

/**
 * Registry: the fields (Items) of a class table by name.
 */
public class Registry
{
	private final HashMap<String, Item> records = new HashMap<String, Item>();

	public void addRecord(String name, Item item)
	{
		records.put(name, item);
	}

	public HashMap<String, Item> getRecords()
	{
		return records;
	}
}
