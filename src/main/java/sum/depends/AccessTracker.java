/*
 * Records candidate method ranges as pending MethodInfo entries, turns a selected one into
 * MemberAccess records, then picks one of those as the current result. begin stores an owner and
 * two marks. tryClose or addPending then add a pending entry, and expire clears marks that have
 * been passed. resolvePending fills in a start line, and selectByOffset chooses a pending entry
 * through currentIndex. commit or commitHandled consume that choice into the accesses list, and
 * updateAccess sets limits. selectBest sets bestIndex, which all the current* readers use.
 */
package sum.depends;

import java.util.ArrayList;

class AccessTracker
{
	/**
	 * Exact names accepted by isGetterName; a name that only starts with "get", such as "getter",
	 * is rejected.
	 */
	private static final String[] getterNames = {
			"get", "getBoolean", "getByte", "getChar", "getDouble", "getFloat", "getInt", "getLong", "getShort"
	};

	private static final String[] setterNames = {
			"set", "setBoolean", "setByte", "setChar", "setDouble", "setFloat", "setInt", "setLong", "setShort"
	};

	/**
	 * Filled only by commit and commitHandled; bestIndex points into this list.
	 */
	private ArrayList<MemberAccess> accesses = null;
	/**
	 * Filled by tryClose and addPending; currentIndex points into this list.
	 */
	private ArrayList<MethodInfo> pending = null;
	private String owner;
	/**
	 * Marks given to begin; 0 means cleared.
	 */
	private int startMark;
	private int endMark;
	/**
	 * -1 means no pending entry is selected; commit and commitHandled reset it to -1 after use.
	 */
	private int currentIndex;
	/**
	 * -1 until selectBest matches; currentName, currentValue, currentOffset and currentHandled
	 * index the list with it unchecked, so they need a prior successful selectBest.
	 */
	private int bestIndex;

	AccessTracker()
	{
		accesses = new ArrayList<MemberAccess>();
		pending = new ArrayList<MethodInfo>();
		startMark = 0;
		endMark = 0;
		currentIndex = -1;
		bestIndex = -1;
	}

	/**
	 * Matches when mark equals either stored mark, then clears owner and both marks to 0; because
	 * cleared marks are 0, a mark of 0 also matches while no owner is open.
	 */
	boolean tryClose(int mark, int startLine, int endLine)
	{
		boolean resolved = false;
		if (mark == startMark || mark == endMark)
		{
			MethodInfo info = new MethodInfo(endLine);
			info.setName(owner);
			info.setEndLine(startLine);
			owner = null;
			endMark = 0;
			startMark = 0;
			pending.add(info);
			resolved = true;
		}
		return resolved;
	}

	/**
	 * Adds an unnamed pending entry unconditionally, unlike tryClose.
	 */
	void addPending(int startLine, int endLine)
	{
		MethodInfo info = new MethodInfo(endLine);
		info.setEndLine(startLine);
		pending.add(info);
	}

	/**
	 * With begin("A", 10, 20), expire(15) zeroes only startMark and keeps the owner; expire(25)
	 * also clears endMark and the owner. Does nothing when no owner is open.
	 */
	void expire(int mark)
	{
		if (owner != null)
		{
			if (startMark < mark)
			{
				startMark = 0;
			}
			if (endMark < mark)
			{
				endMark = 0;
				owner = null;
			}
		}
	}

	void begin(String owner, int startMark, int endMark)
	{
		this.owner = owner;
		this.startMark = startMark;
		this.endMark = endMark;
	}

	/**
	 * Updates only the first pending entry whose endLine equals endLine and reports whether one
	 * was found.
	 */
	boolean resolvePending(int startLine, int endLine)
	{
		boolean handled = false;
		for(MethodInfo info : pending)
		{
			if (info.endLine == endLine)
			{
				info.setStartLine(startLine);
				handled = true;
				break;
			}
		}
		return handled;
	}

	/**
	 * Requires a selected entry; with currentIndex -1, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	void setPendingName(String desc)
	{
		pending.get(currentIndex).setDesc(desc);
	}

	boolean hasCurrent()
	{
		return (currentIndex != -1);
	}

	/**
	 * Takes the first pending entry with a matching startLine; on no match, currentIndex keeps its
	 * previous value.
	 */
	boolean selectByOffset(int offset)
	{
		boolean matched = false;
		int pSize = pending.size();
		for(int i = 0; i < pSize; i++)
		{
			if (pending.get(i).startLine == offset)
			{
				currentIndex = i;
				matched = true;
				break;
			}
		}
		return matched;
	}

	boolean hasNoAccesses()
	{
		return accesses.isEmpty();
	}

	boolean hasNoPending()
	{
		return pending.isEmpty();
	}

	/**
	 * Owner is left as it was; only the lists, indexes and marks are cleared.
	 */
	void reset()
	{
		accesses.clear();
		pending.clear();
		currentIndex = -1;
		bestIndex = -1;
		startMark = 0;
		endMark = 0;
	}

	/**
	 * With a selection, the new access takes the pending entry's name as owner and its desc as
	 * name, offset as index and value as firstValue. Without one, usePushedConstant records an
	 * access named "null" that keeps value in secondValue; otherwise nothing is recorded.
	 */
	void commit(int offset, int value, boolean usePushedConstant, int index)
	{
		if (currentIndex != -1)
		{
			MethodInfo info = pending.get(currentIndex);
			MemberAccess access = new MemberAccess(info.name, info.desc, info.access, false);
			access.setIndex(offset);
			access.setFirstValue(value);
			accesses.add(access);
			currentIndex = -1;
		}
		else if (usePushedConstant)
		{
			MemberAccess access = new MemberAccess("null", "null", index, false);
			access.setIndex(offset);
			access.setSecondValue(value);
			accesses.add(access);
		}
	}

	/**
	 * Same as the selected-entry branch of commit, but flagged handled and with no value.
	 */
	void commitHandled(int index)
	{
		if (currentIndex != -1)
		{
			MethodInfo info = pending.get(currentIndex);
			MemberAccess access = new MemberAccess(info.name, info.desc, info.access, true);
			access.setIndex(index);
			accesses.add(access);
			currentIndex = -1;
		}
	}

	/**
	 * Sets the limit on the first access whose index equals offset only.
	 */
	boolean updateAccess(int limit, int offset)
	{
		boolean updated = false;
		for(MemberAccess access : accesses)
		{
			if (access.getIndex() == offset)
			{
				access.setLimit(limit);
				updated = true;
				break;
			}
		}
		return updated;
	}

	/**
	 * Among accesses whose limit equals offsetCheck, keeps the largest firstValue; ties keep the
	 * earlier one. Because bestVal starts at -1, values of -1 or lower never win. Limits [5,5,7]
	 * with firstValues [3,8,9] and offsetCheck 5 give bestIndex 1. With no match, bestIndex is
	 * unchanged.
	 */
	void selectBest(int offsetCheck)
	{
		int bestVal = -1;
		int size = accesses.size();
		ArrayList<Integer> possibilities = null;
		for(int i = 0; i < size; i++)
		{
			if (accesses.get(i).limit == offsetCheck)
			{
				if (possibilities == null)
				{
					possibilities = new ArrayList<Integer>();
				}
				possibilities.add(i);
			}
		}
		int value = -1;
		if (possibilities != null)
		{
			for(int i : possibilities)
			{
				value = accesses.get(i).getFirstValue();
				if (value > bestVal)
				{
					bestVal = value;
					bestIndex = i;
				}
			}
		}
	}

	MemberAccess getAccess(int index)
	{
		MemberAccess access = null;
		// An index past the end gives null, but a negative index throws.
		if (index < accesses.size())
		{
			access = accesses.get(index);
		}
		return access;
	}

	static boolean isGetterName(String name)
	{
		boolean flag = false;
		if(name.startsWith("get"))
		{
			for (int i = 0; i < getterNames.length; i++)
			{
				if (name.equals(getterNames[i]))
				{
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	static boolean isSetterName(String name)
	{
		boolean flag = false;
		if(name.startsWith("set"))
		{
			for (int j = 0; j < setterNames.length; j++)
			{
				if (name.equals(setterNames[j]))
				{
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Builds owner + "/" + name with dots turned into slashes: owner "a.B", name "c" gives
	 * "a/B/c"; null when no access is selected.
	 */
	String currentKey()
	{
		String key = null;
		MemberAccess access = currentAccess();
		if (access != null)
		{
			key = (access.owner + "/" + access.name).replace('.', '/');
		}
		return key;
	}

	String currentName()
	{  
		return accesses.get(bestIndex).name; 
	}

	/**
	 * A nonzero firstValue wins; otherwise secondValue is negated. First 0 and second 4 give -4,
	 * and both 0 give 0.
	 */
	int currentValue()
	{
		int value = 0;
		MemberAccess access = accesses.get(bestIndex);
		int mFirstValue = access.getFirstValue();
		int mSecondValue = access.getSecondValue();
		if (mFirstValue != 0)
		{
			value = mFirstValue;
		}
		else if (mSecondValue != 0)
		{
			value = mSecondValue * -1;
		}
		return value;
	}

	/**
	 * Same rule as currentValue, applied to any access.
	 */
	int computeValue(MemberAccess access)
	{
		int value = 0;
		int mFirstValue = access.getFirstValue();
		int mSecondValue = access.getSecondValue();
		if (mFirstValue != 0)
		{
			value = mFirstValue;
		}
		else if (mSecondValue != 0)
		{
			value = mSecondValue * -1;
		}
		return value;
	}

	MemberAccess currentAccess()
	{
		MemberAccess current = null;
		if (-1 < bestIndex)
		{
			current = accesses.get(bestIndex);
		}
		return current;
	}

	int currentOffset()
	{
		return accesses.get(bestIndex).offset;
	}

	boolean currentHandled()
	{
		return accesses.get(bestIndex).isHandled();
	}

	/**
	 * -1 when nothing is selected or when the selected access is not handled.
	 */
	int currentHandledOffset()
	{
		int offset = -1;
		if (-1 < bestIndex)
		{
			MemberAccess access = accesses.get(bestIndex);
			if (access.isHandled())
			{
				offset = access.offset;
			}      
		}
		return offset;
	}
}
