/*
 * Maps string keys to EntryStack values. put overwrites any earlier value for the key, and get
 * returns null for a key never put or after clear.
 */
package sum.depends;

import java.util.HashMap;

class ConstantMap
{
	
	private HashMap<String, EntryStack> values;
	
	
	public ConstantMap()
	{
		values = new HashMap<String, EntryStack>();
	}
	
    public void clear() 
    {
        values.clear();
    }
    
	public void put(String key, EntryStack value)
	{
		values.put(key, value);
	}

	public EntryStack get(String key)
	{
		EntryStack s = values.get(key);
		return s;		
	}
}
