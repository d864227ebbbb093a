/*
 * Builds a map from index to value by checking each step position against the offsets, marker and
 * snapshot it has seen. setBase and setLabel record the reference points, and acceptStep decides
 * whether a step follows one of them. store writes either a label, a snapshot or the fallback as a
 * string, or resets everything when the step is out of sequence. patchPending later replaces a
 * stored -1 with a real value.
 */
package sum.depends;

import java.util.HashMap;

public class FrameState 
{
	/**
	 * Values are a label String, a ValueSnapshot, a fallback rendered as String, or an Integer
	 * written by patchPending.
	 */
	HashMap<Integer, Object> values;
	int lastOffset;
	int lastCheck;
	int fallback;
	int lastStep;
	int marker;
	String label;
	ValueSnapshot snapshot;

	FrameState()
	{
		values = new HashMap<Integer, Object>();
		reset();
	}

	final void reset()
	{
		values.clear();
		lastOffset = -3;
		lastCheck = -3;
		marker = -3;
		fallback = -1;
		lastStep = 0;
		snapshot = null;
	}

	void setBase(int fallback, int offset)
	{
		this.fallback = fallback;
		lastOffset = offset;
		lastCheck = -3;
		snapshot = null;
	}

	/**
	 * With lastOffset 10, step 11 or 12 is accepted. When ps is null, psIndex -6 means it matches
	 * only steps -3 or -1. Only a snapshot-relative match adopts ps, and a rejected step resets
	 * lastCheck but leaves any earlier snapshot.
	 */
	void acceptStep(int step, int offset, ValueSnapshot ps, int count)
	{
		lastStep = count;
		int psIndex = (ps != null) ? ps.getIndex() : -6;

		boolean ok =  
			(step == (lastOffset + 1)) || 
			(step == (marker + 2)) ||
			(step == (lastOffset + 2)) || (step == (offset + 3)) || (step == (psIndex + 3)) ||
			(step == (psIndex + 5));  
		if (ok)
		{
			lastCheck = step;
			if ((step == (psIndex + 3)) || (step == (psIndex + 5)))
			{
				snapshot = ps;
			}
		}
		else
		{
			lastCheck = -3;
		}
	} 

	Object getValue(int mIndex)
	{
		return values.get(mIndex);
	}  

	void store(int mIndex, int step, FrameStack frameStack, int count)
	{
		boolean reset = false;
		// A step that follows no reference point is still accepted when count is one or two past
		// the top frame's index.
		if ((step != (lastCheck + 1)) && (step != lastOffset + 1) && (step != marker + 3))
		{
			reset = true;
			if ((frameStack != null) && (frameStack.frameCount() > 0))
			{
				FrameEntry fe = frameStack.peekTop();
				int index = fe.getIndex();
				if ((count == (index + 1)) || (count == (index + 2))) 
				{
					reset = false;
				}
			}
		}

		if (reset)
		{
			reset();
			lastStep = count;
			return;
		}

		// The label case comes first, then a pending snapshot, then the fallback.
		if (step == (marker + 3))
		{
			values.put(mIndex, label);
		}
		else if (snapshot != null)
		{
			boolean isActive = false;
			if ((frameStack != null) && (frameStack.frameCount() > 0))
			{
				for(FrameEntry frame : frameStack.getFrames())
				{
					if (frame.isReleased())
					{
						isActive = true;
						break;
					}
				}
			}
			// The snapshot is marked resolved if any frame on the stack is released.
			snapshot.setResolved(isActive);
			values.put(mIndex, snapshot);
		}
		else
		{
			if ((frameStack != null) && (frameStack.frameCount() > 0))
			{
				FrameEntry fe = frameStack.peekTop();
				int index = fe.getIndex();
				if ((count == (index + 1)) || (count == (index + 2))) 
				{
					values.put(mIndex, String.valueOf(fallback));
				}
				else
				{
					// The fallback is stored only right after the top frame; otherwise state is
					// cleared and lastStep is set to count below.
					reset();
				}
			}
			else
			{
				values.put(mIndex, String.valueOf(fallback));
			}
		}

		lastStep = count;
	}

	void setLabel(int marker, String value)
	{
		this.marker = marker;
		label = value;
	}

	/**
	 * Acts only when count is exactly one past lastStep. It replaces the first entry, in HashMap
	 * iteration order, holding "-1" or -1 with the Integer value, then stops.
	 */
	void patchPending(int value, int step, int count)
	{
		if (count == (lastStep + 1))
		{
			for(Integer key : values.keySet())
			{
			Object obj = values.get(key);
			if (obj instanceof String)
			{
				if ("-1".equals(obj))
				{
					values.put(key,value);
					break;
				}
			}
			else if (obj instanceof Integer)
			{
				if (((Integer)obj).intValue()  == -1)
				{
					values.put(key,value);
					break;
				}
			}
		}
	}
	}
}
