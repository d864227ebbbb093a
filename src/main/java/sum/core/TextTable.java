package sum.core;

import java.util.HashMap;

/**
 * TextTable: the recorded events by id, each with its texts and flag.
 */
class TextTable
{
	private final HashMap<Integer, String[]> texts = new HashMap<Integer, String[]>();
	private final HashMap<Integer, Boolean> flags = new HashMap<Integer, Boolean>();

	synchronized boolean isEmpty()
	{
		return flags.isEmpty();
	}

	synchronized void addSlot(int id, String a, String b, String code, boolean flag)
	{
		texts.put(id, new String[] {a, b, code});
		flags.put(id, flag);
	}

	synchronized Boolean getFlag(int id)
	{
		return flags.get(id);
	}
}
