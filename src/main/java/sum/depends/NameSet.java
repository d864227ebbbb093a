/*
 * Collects names in a hash set, so exact-string membership checks are constant time and duplicates
 * are kept once.
 */
package sum.depends;

import java.util.HashSet;

class NameSet
{
	private HashSet<String> names;

	public NameSet()
	{
		names = new HashSet<String>();
	}

	protected void addName(String name)
	{
		names.add(name);
	}

	boolean containsName(String className)
	{
		return names.contains(className);
	}
}
