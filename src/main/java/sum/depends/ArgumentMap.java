/*
 * Keeps a two-level lookup in which a handle string maps to an IndexListMap, which in turn maps an
 * argument name to a list of integer indices.
 */
package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;

class ArgumentMap
{
	private HashMap<String, IndexListMap> handles;
	
	public ArgumentMap()
	{
		handles = new HashMap<String, IndexListMap>();
	}

	public void clear()
	{
		handles.clear();
	}

	void addArgument(String handleString, String argName, ArrayList<Integer> indices)
	{
		IndexListMap hm = null;
		
		hm = handles.get(handleString);
		if (null == hm)
		{
			hm = new IndexListMap();
			
		}
		// Calling this again with the same handle and name replaces the earlier index list.
		hm.put(argName, indices);
		handles.put(handleString, hm);
	}

	IndexListMap getHandle(String name)
	{
		return handles.get(name);
	}

}
