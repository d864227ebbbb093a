package sum.core;

import java.util.ArrayList;
import java.util.List;

import sum.util.ObjectStack;

/**
 * HistoryList: the profiler's call stack of one thread (see LockRecordQueue).
 */
class HistoryList extends ObjectStack<Hit>
{
	void addHit(Hit hit)
	{
		super.push(hit);
	}

	/**
	 * Removes the top hit, despite the name.
	 */
	Hit peekHit()
	{
		return super.pop();
	}

	Hit peekTop()
	{
		return super.peek();
	}

	/**
	 * True when a hit of this method is on the stack.
	 */
	boolean isSingleHit(LockState call)
	{
		for (Hit hit : this)
		{
			if (hit.getSession() == call)
				return true;
		}
		return false;
	}

	/**
	 * Entry times of the hits of this method, or null when there is none.
	 */
	List<Long> timestampsFor(LockState call)
	{
		List<Long> result = null;
		for (Hit hit : this)
		{
			if (hit.getSession() == call)
			{
				if (result == null)
					result = new ArrayList<Long>();
				result.add(hit.getTimestamp());
			}
		}
		return result;
	}
}
