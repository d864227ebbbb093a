/*
 * Keeps, per string key, a list of TraceEntry records describing monitor, catch and jump events,
 * with -1 in the fields an add method does not supply. Most add, remove and mark methods call
 * entries.get(key) and use the list directly, so ensureEntries must create the key first or they
 * throw NullPointerException. updateEntry and findOpType throw a RuntimeException for a missing
 * key instead. Lookups everywhere act on the first entry whose endPc matches.
 */
package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;

class MonitorLog
{
  /**
   * Keyed lists of trace entries; only ensureEntries and putting through replaceEntries create or
   * swap a list.
   */
  private HashMap<String, ArrayList<TraceEntry>> entries;

  protected MonitorLog()
  {
    this.entries = new HashMap<String, ArrayList<TraceEntry>>();  
  }

  public void clear()
  {
    entries.clear();
  }

  /**
   * Records only endPc, opCode, a copy of the frame, blockCount, index and an optional snapshot.
   */
  protected void addEntry(String key, int endPc, int blockCount, EventKind opCode, 
        FrameStack frame, ValueSnapshot snapshot, int index)
  {
    ArrayList<TraceEntry> list = entries.get(key);
    TraceEntry trace = new TraceEntry(-1, endPc, -1, -1, -1, opCode, frame, -1, -1, blockCount,
      -1, -1, null, index);
    if (snapshot != null)
    {
      trace.setSnapshot(snapshot);
    }
    list.add(trace);
    entries.put(key, list);
  }

  /**
   * Catch entry: the localCount argument fills the entry's localCount field.
   */
  protected void addCatchEntry(String key, int endPc, int localCount, int index)
  {
    ArrayList<TraceEntry> list = entries.get(key);
    list.add(new TraceEntry(-1, endPc, -1, localCount, -1, EventKind.CATCH, null, -1, -1, -1,
      -1, -1, null, index));
    entries.put(key, list);
  }

  /**
   * Same fields as addFullEntry, plus the entered flag and a tag when non-null.
   */
  protected void addDetailedEntry(String key, int endPc, int stackHeight, int localCount,
    int tryStart, EventKind opType, FrameStack frame, int tryEnd, String name,
    int handlerStart, int handlerEnd, ValueSnapshot snapshot, int index, boolean entered, 
    String tag)
  {
    ArrayList<TraceEntry> list = entries.get(key);
    TraceEntry trace = new TraceEntry(-1, endPc, stackHeight, localCount, tryStart, opType, frame,
      tryEnd, -1, -1, handlerStart, handlerEnd, name, index);
    if (snapshot != null)
    {
      trace.setSnapshot(snapshot);
    }
    if (entered)
    {
      trace.markEntered();
    }
    if (tag != null)
    {
      trace.setTag(tag);
    }
    list.add(trace);
    entries.put(key, list);
  }

  protected void addFullEntry(String key, int endPc, int stackHeight, int localCount,
    int tryStart, EventKind opType, FrameStack frame, int tryEnd, String name,
    int handlerStart, int handlerEnd, ValueSnapshot snapshot, int index)
  {
    ArrayList<TraceEntry> list = entries.get(key);
    TraceEntry trace = new TraceEntry(-1, endPc, stackHeight, localCount, tryStart, opType, frame,
      tryEnd, -1, -1, handlerStart, handlerEnd, name, index);
    if (snapshot != null)
    {
      trace.setSnapshot(snapshot);
    }
    list.add(trace);
    entries.put(key, list);
  }

	/**
	 * Stores stackHeight, tryEnd, handlerStart and name; localCount and tryStart stay -1.
	 */
	void addEntryWithSnapshot(String key, int endPc, int stackHeight, EventKind opCode,
    FrameStack frame, ValueSnapshot snapshot, int tryEnd, int handlerStart,
    String name, int index)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		TraceEntry trace = new TraceEntry(-1, endPc, stackHeight, -1, -1, opCode, frame, tryEnd, 
        -1, -1, handlerStart,  -1, name, index);
		if (snapshot != null)
		{
			trace.setSnapshot(snapshot); 
		}
		list.add(trace);
		entries.put(key, list); 
	}

	/**
	 * Text entry with no frame or snapshot.
	 */
	void addEntryWithText(String key, int endPc, int stackHeight, int localCount,
    int tryStart, EventKind opCode, String text, int tryEnd, 
    String name, int handlerStart, int index)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		TraceEntry trace = new TraceEntry(-1, endPc, stackHeight, localCount, tryStart, opCode, 
        null, tryEnd, -1, -1, handlerStart, -1, name, index);
		trace.setText(text);
		list.add(trace);
		entries.put(key, list); 
	}
	
	/**
	 * Scans for earlier MONITORENTER entries at the same stackHeight, or MONITORENTER_LOCKQUESTION
	 * entries at any height. It takes frame, snapshot, tryEnd and text from the one with the
	 * largest endPc. foundPriorOp is the last match in list order, not necessarily that one.
	 */
	protected void addMonitorEntry(String key, int startPc, int endPc, int stackHeight,
    int localCount, EventKind opCode, int handlerStart)
	{
		FrameStack frame = null;
		int latestEndPc = -1; 
    int tryEnd = -1;
		EventKind foundPriorOp = EventKind.NONE;  
    String text = null; 
    ValueSnapshot snapshot = null;

    ArrayList<TraceEntry> list = entries.get(key);
 
	  for(TraceEntry trace : list)
		{
			if (((trace.getStackHeight() == stackHeight) && (trace.opType == EventKind.MONITORENTER)) ||
          (trace.opType == EventKind.MONITORENTER_LOCKQUESTION))	
			{
        foundPriorOp = trace.opType;
				int endPc2 = trace.getEndPc();
        // A negative multiple of 100 counts as its absolute value, so -300 compares as 300; other
        // negative values never beat the starting -1.
        if ((endPc2 < 0) && ((endPc2 % 100) == 0))
				{        
         endPc2 *= -1;
				}
        if (endPc2 > latestEndPc)
				{
					latestEndPc = endPc2;
					frame = trace.getFrame();
					snapshot = trace.getSnapshot();
          tryEnd = trace.getTryEnd();
          text = trace.getText();
				}
			}
		}

		if (foundPriorOp == EventKind.MONITORENTER_LOCKQUESTION)
		{
			opCode = EventKind.BLOCK_MONITOR_EXITED_LOCKQUESTION;
		}

		// A negative multiple of 100 names an entry to drop: -300 gives removeValue 3, and the
		// first entry with endPc 3 is removed.
		if ((endPc < 0) && ((endPc % 100) == 0))
		{ 
			int removeValue = (endPc / 100) * -1;
			if (removeValue != 0)
			{
				for(TraceEntry trace : list) 
				{
					if (trace.getEndPc() == removeValue)
					{
						list.remove(trace);
						break;
					}
				}
			}
		}
 
		// With no prior match, the frame and text are null and tryEnd is -1; the snapshot is
		// copied so the new entry does not share the earlier entry's object.
		TraceEntry trace = new TraceEntry(startPc, endPc, stackHeight, localCount, -1,  opCode, frame, 
        tryEnd, -1,  -1, -1, handlerStart, null, -1);
		trace.setText(text);
		if (snapshot != null)
		{
			trace.setSnapshot(new ValueSnapshot(snapshot));
		} 
		list.add(trace);
		entries.put(key, list);
	}
	
	/**
	 * Rewrites the first entry's endPc from pendingValue to expectedValue; opType is replaced only
	 * while it is still NONE.
	 */
	protected boolean updateEntry(String key, int pendingValue, int expectedValue, EventKind opCode)
	{
		boolean found = false;
		ArrayList<TraceEntry> list = entries.get(key);
		if (list == null)
		{
			throw new RuntimeException("update: expected Entry in the map for " + key);
		}
		for(TraceEntry trace : list)
		{
			if (trace.getEndPc() == pendingValue)
			{
				trace.setEndPc(expectedValue);
				if (trace.getOpType() == EventKind.NONE)
				{
					trace.setOpType(opCode);
				}
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Returns NONE when no entry has this endPc.
	 */
	protected EventKind findOpType(String key, int endPc)
	{
		EventKind opCode = EventKind.NONE;
		ArrayList<TraceEntry> list = entries.get(key);
		if (list == null)
		{
			throw new RuntimeException("expected Entry in the map for " + key);
		}	
		for(TraceEntry trace : list)
		{
			if (trace.getEndPc() == endPc)
			{
				opCode = trace.getOpType();
				break;
			}
		}

		return opCode;
	}
 
	protected ArrayList<TraceEntry> getEntries(String key)
	{
		return entries.get(key);
	}

	/**
	 * Creates an empty list only if the key is absent, keeping any existing entries.
	 */
	protected void ensureEntries(String key)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		if (null == list)
		{
			list = new ArrayList<TraceEntry>();
           entries.put(key, list);
        }
	}

	/**
	 * Requires the key already present; lists fetched earlier through getEntries no longer reflect
	 * the map after this.
	 */
	protected void replaceEntries(String key, ArrayList<TraceEntry> traces)
	{
    ArrayList<TraceEntry> old = entries.get(key);
    if (null == old)
    {
      throw new RuntimeException("update: expected original list in the map");
    }
		entries.put(key, traces);
	}

	protected void removeEntry(String key, int endPc)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		for(TraceEntry trace : list)
		{
			if (trace.getEndPc() == endPc)
			{
				// Breaking right after the removal keeps the for-each iterator from throwing
				// ConcurrentModificationException.
				list.remove(trace);
        break;
			}
		}
   
	}

	/**
	 * Stops at the first endPc match and removes it only if it is BLOCK_MONITOR_EXITED.
	 */
	protected void removeExitedEntry(String key, int endPc)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		for(TraceEntry trace : list)
		{
			if (trace.getEndPc() == endPc)
			{
				if (trace.opType == EventKind.BLOCK_MONITOR_EXITED)
				{
					list.remove(trace);
				}
				break;
			}
		}
	}

	protected void markMonitorEnterExit(String key, int endPc)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		for(TraceEntry trace : list)
		{
			if (trace.getEndPc() == endPc)
			{
				trace.opType = EventKind.MONITOR_ENTER_EXIT;
				break;
			}
		}
	}

	/**
	 * Returns the matching entry's index field, or -1.
	 */
	protected int findIndex(String key, int endPc)
	{
		int index = -1;
		ArrayList<TraceEntry> list = entries.get(key);
		for(TraceEntry trace : list)
		{
			if (trace.getEndPc() == endPc)
			{
				index = trace.index;
				break;
			}
		}
		return index;
	}

	/**
	 * Negates endPc, so 42 becomes -42 and later lookups by 42 no longer find the entry.
	 */
	protected void markLockUnlock(String key, int endPc)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		for(TraceEntry trace : list)
		{
			if (trace.getEndPc() == endPc)
			{
				trace.opType = EventKind.LOCK_UNLOCK; 
        trace.setEndPc(endPc * -1);
				break;
			}
		}
	}

	/**
	 * Entry that carries only endPc, a jump target and an op type.
	 */
	void appendEntry(String key, int endPc, int jumpTarget, EventKind opType)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		TraceEntry trace = new TraceEntry(-1, endPc, -1, -1, -1, opType, null, -1, -1, -1, -1, 
      -1, null, -1);
		trace.setJumpTarget(jumpTarget);
		list.add(trace);
		entries.put(key, list);
	}

	/**
	 * Entry that carries only endPc, localCount and an op type.
	 */
	void appendEntryAt(String key, int endPc, int localCount, EventKind opType)
	{
		ArrayList<TraceEntry> list = entries.get(key);
		list.add(new TraceEntry(-1, endPc, -1, localCount, -1, opType, null, -1, -1, -1, -1, 
      -1, null, -1));
		entries.put(key, list);
	}
}
