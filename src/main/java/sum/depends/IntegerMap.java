/*
 * Maps string keys to Integer values and stores a value only for keys that have none yet.
 */
package sum.depends;

import java.util.HashMap;

class IntegerMap
{
	private HashMap<String, Integer> values;
	
	
	public IntegerMap()
	{
		values = new HashMap<String, Integer>();
	}
	
    public void clear() 
    {
        values.clear();
    }
	
	/**
	 * An existing value wins: calling with 3 and then 5 for the same key leaves 3, because the old
	 * Integer is put back unchanged.
	 */
	void putIfAbsent(String key, int value)
	{
		Integer count = values.get(key);
		if (null == count)
		{
			count = new Integer(value);
		}
		values.put(key, count);
	}

	Integer get(String key)
	{
		Integer v = values.get(key);
		return v;			
	}
}
