package sum.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import sum.util.NamedCount;

/**
 * WeakKeyIndex: the argument values of one call frame by parameter name, held weakly.
 */
class WeakKeyIndex
{
	private final HashMap<String, WeakReference<Object>> entries = new HashMap<String, WeakReference<Object>>();

	void addEntry(NamedCount key, Object value)
	{
		entries.put(key.getName(), new WeakReference<Object>(value));
	}

	Object findKey(String name)
	{
		WeakReference<Object> ref = entries.get(name);
		return ref != null ? ref.get() : null;
	}
}
