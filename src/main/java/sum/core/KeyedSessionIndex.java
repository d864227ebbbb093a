/*
 * Lists, per field key, the methods added under it in order, with duplicates kept; a key's list is
 * created on its first addSession, and getSessions gives null for a key never added.
 */
package sum.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * KeyedSessionIndex: the methods registered for a field key ("Lowner;field").
 */
class KeyedSessionIndex
{
	private final HashMap<String, ArrayList<LockState>> sessions = new HashMap<String, ArrayList<LockState>>();

	void addSession(String key, LockState method)
	{
		ArrayList<LockState> list = sessions.get(key);
		if (list == null)
		{
			list = new ArrayList<LockState>();
			sessions.put(key, list);
		}
		list.add(method);
	}

	ArrayList<LockState> getSessions(String key)
	{
		return sessions.get(key);
	}
}
