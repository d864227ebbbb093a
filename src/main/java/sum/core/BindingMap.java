/*
 * For each call site id, keeps one MethodIndexList per calling method, matched by identity;
 * addBinding creates the site's list and the method's entry on first use, then appends the index.
 */
package sum.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BindingMap: for a call site id, the calling methods with the argument indices bound there.
 */
class BindingMap
{
	private final HashMap<Integer, ArrayList<MethodIndexList>> bindings = new HashMap<Integer, ArrayList<MethodIndexList>>();

	void addBinding(int id, LockState method, int index)
	{
		ArrayList<MethodIndexList> list = bindings.get(id);
		if (list == null)
		{
			list = new ArrayList<MethodIndexList>();
			bindings.put(id, list);
		}
		MethodIndexList entry = null;
		for (MethodIndexList item : list)
		{
			if (item.getOwner() == method)
				entry = item;
		}
		if (entry == null)
		{
			entry = new MethodIndexList(method);
			list.add(entry);
		}
		entry.addIndex(index);
	}

	ArrayList<MethodIndexList> getBindings(int id)
	{
		// Null for an id that was never bound.
		return bindings.get(id);
	}
}
