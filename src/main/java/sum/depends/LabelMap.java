/*
 * Keeps a ThreadRecord for each string key and offers lookups over the records by thread id, start
 * index or end index. Each adder builds a fresh ThreadRecord, applies one state change to it and
 * replaces whatever the key held before. The id-based lookups scan values in HashMap order and act
 * on the first record with a matching thread id. If several keys hold the same id, which one is
 * chosen is unspecified. markDeadExcept and markDeadByOffset change records in place rather than
 * removing them.
 */
package sum.depends;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class LabelMap
{
	private HashMap<String, ThreadRecord> labels;
	
	public LabelMap() {
		labels = new HashMap<String, ThreadRecord>();
	}
	
    public void clear() 
    {
    	labels.clear();
    }
    
	/**
	 * Stores the record as given, with no state change applied after construction.
	 */
	public void put(String key, int threadId, boolean curr, boolean entered, int index, int count)
	{
		labels.put(key, new ThreadRecord(threadId, curr, entered, index, count));
	}

	/**
	 * Builds a record marked current and entered, then applies enterMonitor with value before
	 * storing it.
	 */
	public void put(String key, int threadId, int value, int index, int count)
	{
		ThreadRecord t = new ThreadRecord(threadId, true, true, index, count);
			t.enterMonitor(value);
		labels.put(key, t);
	}
	
	/**
	 * This method and the two that follow build the same current, entered record and differ only
	 * in the ThreadRecord transition applied before storing.
	 */
	protected void addHeldByCurrentThread(String key, int threadId, int index, int count)
	{
		ThreadRecord t = new ThreadRecord(threadId, true, true, index, count);
		t.afterHeldByCurrentThread();
		labels.put(key, t);
	}

	protected void addAfterWait(String key, int threadId, int index, int count)
	{
		ThreadRecord t = new ThreadRecord(threadId, true, true, index, count);
		t.afterWait();
		labels.put(key, t);
	}

	protected void addAfterJoin(String key, int threadId, int index, int count)
	{
		ThreadRecord t = new ThreadRecord(threadId, true, true, index, count);
		t.afterJoin();
		labels.put(key, t);
	}

	/**
	 * Marks every record whose thread id differs from keepOffset as dead; nothing is removed from
	 * the map.
	 */
	public void markDeadExcept(int keepOffset) 
	{
		Collection<ThreadRecord> e = labels.values();
		Iterator<ThreadRecord> i = e.iterator();
		ThreadRecord t;
		
		while(i.hasNext())
		{
			t = i.next();
			if (t.getThreadId() != keepOffset)
			{
				t.markDead();				
			}
		}
	}

	void addAfterMonitorExit(String key, int threadId, int index, int value)
	{
		// Unlike the other adders, the record is built with entered set to false, and value fills
		// the count position.
		ThreadRecord t = new ThreadRecord(threadId, true, false, index, value);
		t.afterMonitorExit();
		labels.put(key, t);
	}

	public Collection<ThreadRecord> values()
	{
		return labels.values();
	}

	/**
	 * Throws when the map is empty or when no record has this thread id. Only the first matching
	 * record is marked, whereas markDeadExcept reaches every other record.
	 */
	public void markDeadByOffset(int offset) throws Exception
	{
		if (labels.isEmpty())
		{
			throw new Exception("labelMap is empty.");
		}
		else
		{
			Collection<ThreadRecord> e = labels.values();
			Iterator<ThreadRecord> i = e.iterator();
			ThreadRecord t;
			boolean found = false;
			
			while(i.hasNext())
			{
				t = i.next();
				if (offset == t.getThreadId())
				{
					t.markDead();
					found = true;
					break;
				}
			}
			if (!found)
			{
				throw new Exception("Failed to find in the labelMap value with offset = " + String.valueOf(offset));
			}
		}
	}
	
	public ThreadRecord get(String key)
	{
		ThreadRecord v = labels.get(key);
		return v;			
	}

	MonitorState stateOf(int key)
	{
		Collection<ThreadRecord> e = labels.values();
		Iterator<ThreadRecord> i = e.iterator();
		ThreadRecord t;
		
		while(i.hasNext())
		{
			t = i.next();
			if (t.getThreadId() == key)
				return t.getState();
		}
		// When no record has this thread id, the result is UNKNOWN rather than null.
		return MonitorState.UNKNOWN;
	}
	
	ThreadRecord recordOf(int key)
	{
		Collection<ThreadRecord> e = labels.values();
		Iterator<ThreadRecord> i = e.iterator();
		ThreadRecord t;
		
		while(i.hasNext())
		{
			t = i.next();
			if (t.getThreadId() == key)
				return t;
		}
		return null;
	}

	/**
	 * Returns false both when the matching record is not waiting and when no record has the id.
	 */
	boolean isWaitingThread(int key)
	{
		boolean waiting = false;
		Collection<ThreadRecord> e = labels.values();
		Iterator<ThreadRecord> i = e.iterator();
		ThreadRecord t;
		
		while(i.hasNext())
		{
			t = i.next();
			if (t.getThreadId() == key)
			{
				waiting = t.isWaiting();
				break;
			}
		}
		return waiting;
	}

	/**
	 * Updates only the first record found for threadId and does nothing when none matches.
	 */
	void setFlags(int threadId, boolean owned, boolean waiting)
	{
		Collection<ThreadRecord> e = labels.values();
		Iterator<ThreadRecord> i = e.iterator();
		ThreadRecord t;
		
		while(i.hasNext())
		{
			t = i.next();
			if (t.getThreadId() == threadId)
			{
				t.setOwned(owned);
				t.setWaiting(waiting);
				break;
			}
		}
	}

	/**
	 * Returns the first matching record together with the key it is stored under, or null.
	 */
	ThreadEntry entryFor(int threadId)
	{
		Map.Entry<String, ThreadRecord> e = null;
		
		for (Map.Entry<String, ThreadRecord> x : labels.entrySet())
		{
			e = x;
			ThreadRecord t = e.getValue();
			if (t.getThreadId() == threadId)
			{
				return new ThreadEntry(t, e.getKey());
			}
			
		}
		return null;
	}
	
	protected ThreadRecord recordByStartIndex(int startIndex)
	{
		Collection<ThreadRecord> e = labels.values();
		Iterator<ThreadRecord> i = e.iterator();
		ThreadRecord t;
		
		while(i.hasNext())
		{
			t = i.next();
			if (t.getStartIndex() == startIndex)
			{
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Matches records whose end index is one less than the argument: keyByEndIndex(10) returns the
	 * key of a record ending at 9, or null.
	 */
	String keyByEndIndex(int endIndex)
	{
		int endIndexLessOne = endIndex - 1;
		Set<String> s = labels.keySet();
		Iterator<String> i = s.iterator();
		String key;
		
		while(i.hasNext())
		{
			key = i.next();
			if (labels.get(key).getEndIndex() == endIndexLessOne)
			{
				return key;
			}
		}
		return null;
	}
	

}
