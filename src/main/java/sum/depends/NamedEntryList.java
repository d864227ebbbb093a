/*
 * Keeps NamedOffset entries in insertion order and finds their positions by name. Duplicate names
 * are allowed, and each keeps its own position.
 */
package sum.depends;

import java.util.ArrayList;

public class NamedEntryList
{
	private ArrayList<NamedOffset> entries;
	
	
	public NamedEntryList()
	{
		entries = new ArrayList<NamedOffset>();
	}
	
	public void clear() { entries.clear(); }

	public void add(String name, int offset)
	{
		entries.add(new NamedOffset(name, offset));
	}
	
	public int size() { return entries.size(); }
	
	public boolean isEmpty() { return entries.isEmpty(); }

	/**
	 * Checks the index itself, so an out-of-range access raises a checked Exception that states
	 * the index and the size.
	 */
	public NamedOffset get(int index) throws Exception
	{
        if ((index < 0) || (index >= size()))
            throw new Exception("Out of bounds access: index = " + String.valueOf(index) + ", size of map is ="+ String.valueOf(entries.size()));

		return entries.get(index);
	}
		
	/**
	 * Returns the positions of all entries with this name; for example, names a, b, a give [0, 2]
	 * for a. Returns null, never an empty list, when nothing matches or the list is empty.
	 */
	ArrayList<Integer> indicesOf(String name)
	{
		if (entries.isEmpty())
			return null;
		
		ArrayList<Integer> a = new ArrayList<Integer>();
		int n = entries.size();
		
		for (int i = 0; i < n; i++)
		{
			if (entries.get(i).getName().equals(name))
				a.add(i);
		}
		return a.isEmpty() ? null : a;
	}
	
	boolean containsName(String name)
	{
		int n = entries.size();
		
		for (int i = 0; i < n; i++)
		{
			if (entries.get(i).getName().equals(name))
				return true;
		}
		return false;
	}
}
