package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;

class IndexMultimap
{
	private HashMap<String, ArrayList<Integer>> offsets;

	public IndexMultimap()
	{
		this.offsets = new HashMap<String, ArrayList<Integer>>();
	}
  
	public void clear()
	{
		offsets.clear();
	}
  
	/**
	 * ensureList must run for the key first. Without a list the exception is caught and the offset
	 * is dropped.
	 */
	public void addOffset(String key, int offset)
	{
		try
		{
			ArrayList<Integer> list = offsets.get(key);
			list.add(offset); 
			offsets.put(key, list);
		}
		catch(Exception e)
		{
			
		}
	}

	public void ensureList(String key)
	{
		ArrayList<Integer> list = offsets.get(key);
		if (null == list)
		{
			list = new ArrayList<Integer>();
			offsets.put(key, list);
		}
	}

	ArrayList<Integer> getOffsets(String key)
	{
		return offsets.get(key);
	}
}
