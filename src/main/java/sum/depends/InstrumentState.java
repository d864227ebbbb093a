/*
 * Bundles a FrameStack and a FrameState and forwards events to them, passing the tracker or its
 * top line where FrameState needs it. recordStep chooses a path by sender address. Address 0
 * resets both to a new base. Any other address either drops all tracked frames or patches the
 * pending step, depending on how far rendition runs past the highest tracked frame index.
 */
package sum.depends;

import java.util.ArrayList;

public class InstrumentState
{
	FrameStack tracker;
	FrameState stack;
	/**
	 * Null until setLabel sets it to true, and null again after clear.
	 */
	Boolean lockFlag;
	
	public InstrumentState()
	{
		tracker = new FrameStack();
		stack = new FrameState();
	}
	
	void pushFrame(String owner, String name, boolean isStatic, int index, MemberRef member, int renderedLength)
	{
		tracker.push(owner, name, isStatic, index, member, renderedLength);
	}
	
	void clear()
	{
		tracker.clear();
		stack.reset();
		lockFlag = null;
	}
	
	void setLabel(int senderAddress, String label)
	{
		lockFlag = true;
		stack.setLabel(senderAddress, label);
	}

	void acceptStep(int senderAddress, ValueSnapshot returnEntry, int rendition)
	{
		stack.acceptStep(senderAddress, tracker.topLine(), returnEntry, rendition);
	}

	void store(int senderAddress, int returnIndex, int renderedLength)
	{
		FrameStack tref = getTracker();
		stack.store(senderAddress, returnIndex, tref, renderedLength);
	}

	FrameStack getTracker()
	{
		return tracker;
	}
	
	void recordStep(int senderAddress, int positionInMethod, int rendition) 
	{
		if (senderAddress == 0)
		{
			tracker.reset(positionInMethod, rendition);
			stack.setBase(senderAddress, positionInMethod);
		}
		else
		{
			// highest frame index currently tracked
			int m = 0;
			if ((null != tracker))
			{
				ArrayList<FrameEntry> a = (ArrayList<FrameEntry>) tracker.getFrames();
				if (!a.isEmpty())
				{
					for (FrameEntry e : a)
					{
						if (e.index > m)
						{
							m = e.index;
						}
					}
				}
			}
			// Worked example: with frames at indices 1 and 4, m is 4, so rendition 6 patches and
			// rendition 7 clears the tracker. With no frames m stays 0, so any rendition above 2
			// clears.
			if (rendition > m + 2)
			{
				tracker.clear();
			}
			else
			{
				stack.patchPending(senderAddress, positionInMethod, rendition);
			}
		}
		
	}
	
}
