/*
 * Wraps a HashMap from a name to a list of integer indices. put replaces any earlier list, and get
 * returns null for an absent name.
 */
package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;

class IndexListMap
{
	HashMap<String, ArrayList<Integer>> map;

	IndexListMap()
	{
		map = new HashMap<String, ArrayList<Integer>>();
	}

	void put(String key, ArrayList<Integer> a)
	{
		map.put(key, a);
	}

	void clear() { map.clear(); }

	ArrayList<Integer> get(String key)
	{
		return map.get(key);
	}

	int size() { return map.size(); }


}
