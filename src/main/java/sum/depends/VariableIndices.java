/*
 * Keeps one pending key with its offset and stores indices under that key. After
 * setPendingKey("x", 10), matchesOffset(13) is true, and commitIndex(4) maps "x" to 4. The key is
 * not cleared, so later commits overwrite it.
 */
package sum.depends;

import java.util.HashMap;

public class VariableIndices 
{
	private HashMap<String, Integer> indexMap;
	private String key;
	private int lastOffset;

	public VariableIndices()
	{  
		this.indexMap = new HashMap<String, Integer>();
		lastOffset = -1;
	}
  
	void reset()
	{ 
		indexMap.clear(); 
		lastOffset = -1;
		key = null;
	}
  
	void setPendingKey(String key, int offset)
	{ 
		this.key = key;
		lastOffset = offset; 
	}
  
	void commitIndex(int index)
	{ 
		if (key != null) 
		{
			indexMap.put(key,Integer.valueOf(index));
		}
	}

	boolean matchesOffset(int offset)
	{
		boolean flag = false;
		if ((key != null) && (lastOffset == (offset - 3)))
		{
			flag = true;
		}
		return flag; 
	}

	boolean hasNoIndices()
	{
		return indexMap.isEmpty();
	}

	Integer getIndex(String key)
	{
		return indexMap.get(key);
	}
}
