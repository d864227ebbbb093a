/*
 * Stores what was gathered for one method: an offset list, integer pairs for field and AALOAD
 * sites, a TraceEntry list, ids, names, a members array and four boolean marks. Lists passed to
 * the setters are kept by reference. The find methods scan traceEntries linearly and return the
 * first entry whose chosen key matches, or null when none does or no list was set. findByStartPc
 * adds a tie rule for entries that share a start pc. retargetTryEnd edits entries in place.
 */
package sum.depends;

import java.util.ArrayList;
import sum.core.MemberInfo;

class MethodRecord
{
		protected ArrayList<Integer> offsets;

		/**
		 * Pairs are appended as (state, offset). The pc lookups compare against the first value
		 * and return the second.
		 */
		private ArrayList<IntPair> fieldEntries;
		
		private ArrayList<IntPair> aaloadEntries;

		/**
		 * Null until setTraceEntries is called; hasNoTraces and the find methods treat null like
		 * an empty list.
		 */
		private ArrayList<TraceEntry> traceEntries;

		/**
		 * Null until setIds is called. ClassRecord.removeIfEmpty keeps a record whose ids were
		 * set, even to an empty list.
		 */
		private ArrayList<Integer> ids;
		private ArrayList<String> names;

		/**
		 * Stays -1 until setIndex is called.
		 */
		private int index;
		
		private MemberInfo[] members;
		
		
		private boolean usesSemaphore;
		private boolean flagTwo;
		private boolean allFieldsFinal;
		private boolean removed;


	protected MethodRecord()
	{
		index = -1;
		offsets = new ArrayList<Integer>();
		fieldEntries = new ArrayList<IntPair>();
		aaloadEntries = new ArrayList<IntPair>();
		members = null;
	}
	
	void markRemoved()
	{
		removed = true;
	}
	
	boolean isRemoved()
	{
		return removed;
	}
	
	void markUsesSemaphore()
	{
		usesSemaphore = true;
	}
	
	boolean usesSemaphore()
	{
		return usesSemaphore;
	}
	
	void markFlagTwo()
	{
		flagTwo = true;
	}
	
	boolean isFlagTwo()
	{
		return flagTwo;
	}
	
	void markAllFieldsFinal()
	{
		allFieldsFinal = true;
	}
	
	boolean isAllFieldsFinal()
	{
		return allFieldsFinal;
	}
	
	void setIndex(int i)
	{
		index = i;
	}
	
	void setNames(ArrayList<String> a)
	{
		names = a;
	}

	ArrayList<String> getNames() { return names; }

	void setIds(ArrayList<Integer> a)
	{
		ids = a;
	}
	
	ArrayList<Integer> getIds() { return ids; }

	void setMembers(MemberInfo[] mi)
	{
		members = mi;
	}
	
	MemberInfo[] getMembers() { return members; }
	
	void setTraceEntries(ArrayList<TraceEntry> t)
	{
		traceEntries = t;
	}
	
	protected boolean hasNoTraces()
	{
		if (traceEntries == null)
			return true;
		return traceEntries.isEmpty();
	}

	TraceEntry findByHandlerStart(int start)
	{
		TraceEntry te = null;
		
		if (null != traceEntries)
		{
			for (TraceEntry item : traceEntries)
			{
				if (item.getHandlerStart() == start)
				{
					te = item;
					break;
				}
			}
		}
		return te;
	}
	
	/**
	 * Returns the single entry with the given start pc. If several entries
	 * share it, returns the first one that is not exited when its local
	 * count is 0, and null otherwise.
	 */
	TraceEntry findByStartPc(int start)
	{
		TraceEntry te = null;
		
		if (null != traceEntries)
		{
			ArrayList<TraceEntry> localTrace = null;
			for (TraceEntry item : traceEntries)
			{
				if (item.getStartPc() == start)
				{
					if (te == null)
						te = item;
					else
					{
						// The first match joins the tie list only when a second match appears, so
						// a single match skips the tie rule.
						if (localTrace == null)
						{
							localTrace = new ArrayList<TraceEntry>();
							localTrace.add(te);
						}
						localTrace.add(item);
					}
				}
			}
			if (localTrace != null)
			{
				// Worked example: entries A (exited) and B (not exited, local count 0) share the
				// pc, so A is skipped and B is returned. If B had local count 2, null is returned
				// without checking later entries.
				for (TraceEntry item : localTrace)
				{
					if (!item.isExited())
					{
						if (0 == item.getLocalCount())
							return item;
						else
							return null;
					}
				}
				return null;
			}
		}
		return te;
	}
	
	TraceEntry findByLocalCount(int localCount)
	{
		TraceEntry te = null;
		
		if (null != traceEntries)
		{
			for (TraceEntry item : traceEntries)
			{
				int tlc = item.getLocalCount();
				if (tlc == localCount)
				{
					te = item;
					break;
				}
			}
		}
		return te;
	}


	protected TraceEntry findByEndPc(int endPc)
	{
		TraceEntry te = null;
		
		if (null != traceEntries)
		{
			for (TraceEntry item : traceEntries)
			{
				if (item.getEndPc() == endPc)
				{
					te = item;
					break;
				}
			}
		}
		return te;
	}
	
	protected TraceEntry findByTryStart(int tryStart)
	{
		TraceEntry te = null;
		
		if (null != traceEntries)
		{
			for (TraceEntry item : traceEntries)
			{
				int ts = item.getTryStart();
				if (ts == tryStart)
				{
					te = item;
					break;
				}
			}
		}
		return te;
	}
	
	protected TraceEntry findByBlockCount(int blockCount)
	{
		TraceEntry te = null;
		
		if (null != traceEntries)
		{
			for (TraceEntry item : traceEntries)
			{
				int bc = item.getBlockCount();
				if (bc == blockCount)
				{
					te = item;
					break;
				}
			}
		}
		return te;
	}

	public int    getIndex() { return index; }
	public ArrayList<Integer> getOffsets()  { return offsets; }
	public void addOffset(int offset) { offsets.add(offset); }
	public int offsetCount() { return offsets.size(); }
	public int  getOffset(int index) { return offsets.get(index); }

	void setOffsets(ArrayList<Integer> offsets)  { this.offsets = offsets; }

        public boolean hasFieldEntries()
        {
            return !fieldEntries.isEmpty();
        }
        
        int fieldEntryCount()
        {
        	return fieldEntries.size();
        }
	
	boolean hasFieldEntry(int pc)
	{
		boolean result = false;
	    for (IntPair item : fieldEntries)
		{
			if (pc == item.first)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the second value of the first pair whose first value equals pc, or -1 when none
	 * matches; hasFieldEntry uses the same test.
	 */
	int fieldEntryValue(int pc)
	{
		int result = -1;
	    for (IntPair item : fieldEntries)
		{
			if (pc == item.first)
			{
				result = item.second;
				break;
			}
		}
		return result;
	}

	boolean hasAaloadEntry(int pc)
	{
		boolean result = false;
	    for (IntPair item : aaloadEntries)
		{
			if (pc == item.first)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	int aaloadEntryValue(int pc)
	{
		int result = -1;
	    for (IntPair item : aaloadEntries)
		{
			if (pc == item.first)
			{
				result = item.second;
				break;
			}
		}
		return result;
	}

	void addFieldEntry(int state, int offset)
	{  
	    fieldEntries.add(new IntPair(state, offset));
	}
	
	/**
	 * Returns the first value of the pair at this list position, not the second value that
	 * fieldEntryValue yields.
	 */
	int fieldEntryValueAt(int index)
	{
		return fieldEntries.get(index).getFirst();
	}

	
	void addAaloadEntry(int state, int offset)
	{  
	    aaloadEntries.add(new IntPair(state, offset));
	}
	
	int aaloadEntryValueAt(int index)
	{
		return aaloadEntries.get(index).getFirst();
	}

	int aaloadEntryCount()
	{
		return aaloadEntries.size();
	}
	
	TraceEntry findByJumpTarget(int jumpTarget)
	{
		TraceEntry te = null;
		
		if (null != traceEntries)
		{
			for (TraceEntry item : traceEntries)
			{
				if (item.getJumpTarget() == jumpTarget)
				{
					te = item;
					
					break;
				}
			}
		}
		return te;
	}

	// Moves the try end of the given entry, and of the first other exited monitor block
	// that shared its old try end, to the parsed offset. Unparsable offsets are ignored.
	void retargetTryEnd(TraceEntry te, String offsetAsString)
	{
		int myTryEnd = te.getTryEnd();
		int offset = -1;
		
		try
		{
			// A string that does not parse goes to the empty catch before any entry changes,
			// because both updates come after the parse.
			offset = Integer.valueOf(offsetAsString).intValue();
			if (myTryEnd == offset)
				return;

			TraceEntry other;
			
			// Needs a non-null trace list; a null list throws NullPointerException, which the
			// catch does not handle.
			for (TraceEntry s : traceEntries)
			{
				// Worked example: te and an exited block X both end at 40 and the string is "52".
				// X is found and set to 52, then te is set; a third exited block ending at 40
				// keeps 40.
				if ((s != te) && (s.getOpType() == EventKind.BLOCK_MONITOR_EXITED))
				{
					other = s;
					if (other.getTryEnd() == myTryEnd)
					{
						other.setTryEnd(offset);
						break;
					}
				}
				}
			te.setTryEnd(offset);
			
		}
		catch (NumberFormatException ex)
		{
			
		}
	}
}
