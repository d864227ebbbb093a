package sum.core;

import java.util.HashMap;
import java.util.Map;

import sum.cside.MethodMap;
import sum.cside.MO;

/**
 * SessionIndex: every analysed method of every added class, by its hash (see
 * LockState.computeHash); the instrumented code finds its method here (MethodMap.gM).
 */
public class SessionIndex extends MethodMap
{
	public final Map<String, LockState> sessions = new HashMap<String, LockState>();
	private final HashMap<Integer, LockState> byHash = new HashMap<Integer, LockState>();

	synchronized void addPool(ItemTable table)
	{
		for (LockState method : table.getItems().values())
		{
			byHash.put(method.getHash(), method);
			sessions.put(method.getHashString(), method);
		}
	}

	public synchronized LockState lookup(int hash)
	{
		return byHash.get(hash);
	}

	public MO gM(Integer id)
	{
		return lookup(id.intValue());
	}
}
