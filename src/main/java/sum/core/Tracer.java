/*
 * Keeps per-thread tracking stacks in one of two forms, chosen once by the singleton constructor
 * from the first number of AGENT_START_OPTION: value 1 creates the LockRecordQueue map and value 2
 * creates the HistoryList map, leaving the other map null. Push methods create a thread's stack on
 * first use. Pop and unwind methods remove the thread's entry when its stack runs out. Each
 * lock-record change bumps the queue's change counter, but only when tryAcquire succeeds, and
 * getStalledThreads reads that counter to report threads whose queue has not changed. Call-stack
 * pops add elapsed nanoseconds to each popped LockState through addWait.
 */
package sum.core;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import sum.util.SumConfig;

class Tracer {
	/**
	 * Tag passed to RaceLog for errors caught in the call-stack and unwind methods.
	 */
	private static final String logTag = Tracer.class.getName( );
	
	/*
	 * Per-thread stacks; which map is created depends on
	 * AGENT_START_OPTION: 1 - lock record stacks, 2 - call stacks
	 */
	protected HashMap<Thread, LockRecordQueue> stacks=null;
	
	/**
	 * Per-thread call histories, created only in mode 2; otherwise null.
	 */
	private HashMap<Thread, HistoryList> callStacks=null;
	
	/**
	 * Built while the class initializes, so a missing config value makes the exception below
	 * surface from that initialization.
	 */
	private static Tracer instance = new Tracer( );
	
	/**
	 * Needs mode 1; in any other mode the map is null.
	 */
	protected final void clearStacks( ) {
		stacks.clear( );
	}
	
	private Tracer( ) {
		String mode = SumConfig.getInstance().
				getCommonValue("AGENT_START_OPTION");
		// An empty value prints the message to stderr and aborts construction.
		if (mode.isEmpty()) {
			String s = 
					"Key AGENT_START_OPTION not found or "
					+ "there is no value for it in Sum.cfg file. "
					+ "Repair installation";
			System.err.println(s);
			throw new RuntimeException(s);
		}
		// Only the text before the first comma selects the mode, so "2,5" gives 2; a non-numeric
		// value throws NumberFormatException.
		byte val = (mode.contains(",")) ? Byte.valueOf(mode.split(",")[0]) 
				: Byte.valueOf(mode);
		// Values other than 1 or 2 leave both maps null.
		switch (val) {
			case 1:
				stacks = new HashMap<Thread, LockRecordQueue>( );
				break;
			case 2:
				callStacks = new HashMap<Thread, HistoryList>( );
				break;
		}
	}
	
	static Tracer getInstance( ) { return instance; }
	
	private void putStack(Thread thread, LockRecordQueue stack) {
		stacks.put(thread, stack);
	}
	
	private void putCallStack(Thread thread, HistoryList stack) {
		callStacks.put(thread, stack);
	}
	
	/**
	 * Finds the lock record stack corresponding to the 
	 * given thread id and returns its lock description.
	 * If no stack in the map matches the given id, the 
	 * returned string is null.
	 * 
	 * @param threadId the id of the tracked thread
	 * @return the lock description string 
	 */  
	protected final String getStackNameForThreadId(String threadId) {
		// Parsed outside the try, so a non-numeric id throws to the caller instead of returning
		// null.
		long id = Long.valueOf(threadId);
		String locks = null;
		try {
			// Linear scan matching Thread.getId; the first match wins, and any failure inside is
			// printed while the result stays null.
			Iterator<Thread> i = stacks.keySet( ).iterator( );
			while (i.hasNext()) {
				Thread thread = i.next( );
				if (thread.getId( ) == id) {
					locks = stacks.get(thread).describeLocks( );
					break;
				}
			}
		}
		catch (Exception e) {
			System.out.println("gOLD: " + e);
		}
		return locks;
	}

	protected boolean isTopFrame(Thread thread, LockState method) {
		boolean result = false;
		LockRecordQueue stack = stacks.get(thread);
		if (stack != null) {
			LockRecord top = stack.getFirstRecord( );
			// Compared with equals here, unlike the reference comparison in unwindFrames.
			if (top.method.equals(method)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Adds a record for method on the thread's queue, then records a sample of the method hash for
	 * this thread id; failures while sampling are ignored.
	 */
	void pushFrame(Thread thread, LockState method, WeakReference owner, int access, String name, WeakKeyIndex owners) {
		LockRecordQueue stack = stacks.get(thread);
		LockRecord frame = new LockRecord(method, owner, access, name, owners);
		if (stack == null) {
			stack = new LockRecordQueue();
			instance.putStack(thread, stack);
		}
		stack.addRecord(frame);
		// If another holder has the queue, the counter increment is skipped instead of waited for.
		if (stack.tryAcquire()) {
			stack.incrementCounter();
			stack.release();
		}
		try {
			ClassRepository.setSample(thread.getId(), method.hash);
		}
		catch (Exception e) { }
	}
	
	void pushCallFrame(Thread thread, LockState method) {
		HistoryList stack = callStacks.get(thread);
		Hit frame = new Hit(method);
		if (stack == null) {
			stack = new HistoryList();
			instance.putCallStack(thread, stack);
		}
		stack.addHit(frame);
	}
	
	/**
	 * Adds the time since the top hit's timestamp to call's wait total, then drops the thread's
	 * entry once its history is empty.
	 */
	void popCallFrame(Thread thread, LockState call) {
		try {
			if (callStacks != null) {
				HistoryList stack = callStacks.get(thread);
				if (stack != null) {					
					Hit hit = stack.peekHit();
					if (call != null) { 
						// Nanosecond difference: a timestamp of 1000 read at 4000 adds 3000.
						long wait = System.nanoTime( ) - hit.getTimestamp();
						call.addWait(wait);
					}
					if (stack.isEmpty()) {
						callStacks.remove(thread);
					}
				}
			}
		}
		catch (Exception e) {
			RaceLog.log('E', logTag, "_1_", e.toString( ));
		}
	}
	
	/**
	 * Returns true when the thread ends up with no stack: it had no entry, its queue was already
	 * empty, or this pop emptied it. The top is popped only if its method equals the given one;
	 * otherwise the queue is untouched and false is returned.
	 */
	boolean popFrame(LockState method, Thread thread) {
		boolean empty = false;
		
		LockRecordQueue stack = stacks.get(thread);
		if (stack != null) {
			if (stack.isEmpty( )) {
				stacks.remove(thread);
				empty = true;
			}
			else if (method.equals(stack.getFirstRecord( ).getMethod( ))) {
				stack.peekRecord( );
				if (stack.isEmpty( )) { 
					stacks.remove(thread);
					empty = true;
				} else if (stack.tryAcquire()) {
					stack.incrementCounter();
					stack.release();
				}
			}
		}
		else {
			empty = true;
		}
		return empty;
	}

	void unwindFrames(Thread thread, LockState method, int hits) {
		try {
			LockRecordQueue stack = stacks.get(thread);
			if (stack == null) {return;}
			LockRecord frame = null;
			// A null method, or one that is not the queue's unique owner, falls back to popping
			// the records that do not match the current Java call stack.
			if (
				method == null // simple unwind
				|| !stack.isUniqueOwner(method)
			) {
				int count = countUserFrames(stack, null);
				for (int frameCount = 0; frameCount < count; frameCount++) {
					stack.peekRecord( );
					try {frame = (LockRecord) stack.peek( );}
					catch (EmptyStackException e) {
						// stack exhausted: drop the thread's entry
						stacks.remove(thread);
						return;
					}
				}
				// frame is still null when count is 0, so the current top receives the lock count.
				if (frame == null) {frame = (LockRecord) stack.peek( );}
				if (frame != null) {frame.setLockCount(hits);}
			}
			else {
				// unwind until the top frame belongs to the given method
				frame = (LockRecord) stack.peek( );
				LockState state = frame.getMethod( );
				// Reference comparison: pops continue until the top holds this exact LockState
				// instance.
				while (method != state) {
					stack.peekRecord( );
					try {frame = (LockRecord) stack.peek( );}
					catch (EmptyStackException e) {
							// Running out of records removes the entry and returns without setting
							// a lock count or bumping the counter.
							stacks.remove(thread);
						return;
					}
					state = frame.getMethod( );
				}
				frame.setLockCount(hits); 
			}
			if (stack.tryAcquire()) {
				stack.incrementCounter();
				stack.release();
			}
		}
		catch (Exception e) {
			RaceLog.log('E', logTag, "_2_", e.toString( ));
		}
	}
	
	void popCallFramesTo(Thread thread, LockState call) {
		try {Hit frame = null;
		if (callStacks != null) {			
			HistoryList stack = callStacks.get(thread);
			if (stack == null) {return;}
			LockState method = null;
			// One timestamp for the whole unwind, so every popped frame is measured against the
			// same instant.
			long now = System.nanoTime( );
			// When call occurs once in the history, hits are popped until call's own hit is on
			// top; otherwise the unmatched frames counted by countCallFrames are popped.
			if (call != null && stack.isSingleHit(call)) {
				frame = (Hit) stack.peekTop( );
				method = frame.getSession();
				method.addWait(now - frame.getTimestamp());
				while (call != method) {
					stack.peekHit( );
					try {
						frame = (Hit) stack.peekTop( );
						method = frame.getSession();
						method.addWait(now - frame.getTimestamp());
					}
					catch (EmptyStackException e) {
						callStacks.remove(thread);
						return;
					}
				}
			}
			else {
				int count = countCallFrames(stack, null);
				for (int frameCount = 0; frameCount < count; frameCount++) {
					frame = stack.peekHit( );
					method = frame.getSession();
					method.addWait(now - frame.getTimestamp());
					try {frame = (Hit) stack.peekTop( );}
					catch (EmptyStackException e) {
						callStacks.remove(thread);
						return;
					}
				} 
			}
		}}
		catch (Exception e) {
			RaceLog.log('E', logTag, "_5_", e.toString( ));
		}
	}
	
	void setFrameValue(Thread thread, int lockCount) {
		LockRecordQueue stack = stacks.get(thread);
		if (stack != null) {
			LockRecord top = stack.getFirstRecord( );
			// Assumes the queue has a top record; there is no null check here.
			top.setLockCount(lockCount);
			if (stack.tryAcquire()) {
				stack.incrementCounter();
				stack.release();
				
			}
			try {
				ClassRepository.setSample(thread.getId(), top.getMethod().hash);
			}
			catch (Exception e) { }
		}
	}
	
	void setFrameValueWithObject(Thread thread, int lockCount, Object obj) {
		LockRecordQueue stack = stacks.get(thread);
		if (stack != null) {
			LockRecord top = stack.getFirstRecord( );
			if (top != null) {
				top.setLockCount(lockCount);
				// Same as setFrameValue, but also records obj as a holder of the top record.
				top.addHolder(obj);
				if (stack.tryAcquire()) {
					stack.incrementCounter();
					stack.release();
				}
				try {
					ClassRepository.setSample(thread.getId(), top.getMethod().hash);
				}
				catch (Exception e) { }
			}
		}
	}
	
	void setFrameReference(Thread thread, int lockCount, Object obj) {
		LockRecordQueue stack = stacks.get(thread);
		if (stack != null) {
			LockRecord top = stack.getFirstRecord( );
			if (top != null) {
				top.setLockCount(lockCount);
				// Removes obj as a holder of the top record after setting its lock count.
				top.removeHolder(obj);
				if (stack.tryAcquire()) {
					stack.incrementCounter();
					stack.release();
				}
			}
			try {
				ClassRepository.setSample(thread.getId(), top.getMethod().hash);
			}
			catch (Exception e) { }
		}
	}
	
	LockRecord pushFieldFrame(Thread thread, LockState method, Field arg, int index, Object scanClass) {
		LockRecordQueue stack = stacks.get(thread);
		LockRecord frame = null;
		if (stack != null) {
			frame = stack.getFirstRecord( );
			if (frame != null) {
				// the last two tokens are the field type and its qualified name
				String description = arg.toGenericString();
				String[] tokens = description.replace(", ", ",").split(" ");
				int last = tokens.length - 1;
				String absName = tokens[last];
				absName = absName.replace('.', '/');
				String typeName = tokens[last-1];
				boolean isStatic = false;
				if (description.contains("static ")) {
					isStatic = true;
				}
				MemberInfo mi = new MemberInfo( );
				mi.setName(absName);
				mi.setStatic(isStatic);
				// Class.toString starts with "class" only for classes, so interfaces and
				// primitives keep the bare type name as descriptor.
				if (arg.getType().toString().startsWith("class")) {
					mi.setDescriptor("L" + typeName);
				} else {
					mi.setDescriptor(typeName);
				}
				// The site at index pairs the new MemberInfo with a weak reference to scanClass,
				// so holding it does not keep scanClass alive.
				frame.addSite(index, new TrackedValue(mi, new WeakReference(scanClass)));
				try {
					ClassRepository.setSample(thread.getId(), method.hash);
				}
				catch (Exception e) { }
			}
			// The counter is bumped whenever the thread has a queue, even if it had no top record.
			if (stack.tryAcquire()) {
				stack.incrementCounter();
				stack.release();
			}
		}
		return frame;
	}
	
	String getFrameName(Thread thread, int index) {
		String dwm = null;
		LockRecordQueue stack = stacks.get(thread);
		if (stack != null) {
			SiteMap attrs = stack.getFirstRecord( ).sites;
			if (attrs != null) {
				// Name of the member stored at index on the top record; null if the thread has no
				// queue or the record has no site map.
				dwm = attrs.getSite(index).getInfo().getName( );
			}
		}
		return dwm;
	}
	
	MemberInfo getFrameMethod(Thread thread, int index) {
		MemberInfo dwm = null;
		LockRecordQueue stack = stacks.get(thread);
		if (stack != null) {
			SiteMap attrs = stack.getFirstRecord( ).sites;
			if (attrs != null) {
				dwm = attrs.getSite(index).getInfo();
			}
		}
		return dwm;
	}
	
	/**
	 * Walks the current Java stack trace from the outermost frame inward, matching each frame
	 * against queue entries in order, each search starting just after the previous match. Returns
	 * how many entries went unmatched; with 5 entries and 3 matches it returns 2.
	 */
	int countUserFrames(LockRecordQueue stack, StackTraceElement[] elements) {
		Throwable t = new Throwable( );
		t.fillInStackTrace( );
		StackTraceElement[] ourElements = t.getStackTrace( );
		int wrapSize = stack.size( );
		int j = -1;
		int found = 0;
		for (int i = ourElements.length-1; i >= 0; i--) {
			String ourName = ourElements[i].getClassName( )
					+ "." + ourElements[i].getMethodName( );
			for (int k = j + 1; k < wrapSize; k++) {
				LockRecord top = (LockRecord) stack.get(k);
				LockState state = top.getMethod( );
				String rawName = state.getSite( ).getName( ) + state.getName( );
				// A site "La/B;" with name "run" gives "La/B;run", then "a.B.run", which matches
				// the stack element "a.B.run" by prefix.
				String cooked = rawName.substring(1).replaceAll("[;/]", ".");
				if (ourName.startsWith(cooked)) {
					j = k;
					found++;
					break;
				}
			}
		}
		return wrapSize - found;
	}

	protected boolean pauseFrame(Thread thread) {
		boolean success = false;
		try {
			LockRecordQueue stack = stacks.get(thread);
			if (stack != null) {
				LockRecord top = stack.getFirstRecord( );
				// Returns false if the thread has no queue or marking fails.
				top.markHeld( );
				success = true;
			}
		}
		catch (Exception e) { }
		return success;
	}
	
	protected boolean resumeFrame(Thread thread) {
		boolean success = false;
		try {
			LockRecordQueue stack = stacks.get(thread);
			if (stack != null) {
				LockRecord top = stack.getFirstRecord( );
				top.markReleased( );
				success = true;
			}
		}
		catch (Exception e) { }
		return success;
	}
	
	protected boolean getFrameFlag(Thread thread, LockState caller) {
		boolean yes = false;
		try {
			LockRecordQueue stack = stacks.get(thread);
			if (stack == null) {return yes;}
			LockState method = stack.getFirstRecord( ).getMethod( );
			// A null answer from peerResult, a missing queue or any error all yield false.
			Boolean ans = method.peerResult(caller);
			if (ans == null) {return yes;}
			else {yes = (boolean) ans;}
		}
		catch (Exception e) { }
		return yes;
	}
	
	protected List<LockRecord> getFramesFor(List<Thread> threads) {
		List<LockRecord> tops = null;
		try {
			Iterator<Thread> i = threads.iterator( );
			while (i.hasNext( )) {
				LockRecord top = null;
				Thread thread = i.next( );
				LockRecordQueue stack = stacks.get(thread);
				if (stack != null) {
					top = stack.getFirstRecord( );
					// Returns null rather than an empty list when none of the threads has a queue.
					if (tops == null) {tops = new ArrayList<LockRecord>( );} 
					tops.add(top);
				}
			}
		}
		catch (Exception e) { }
		return tops;
	}

	List<Thread> getStalledThreads( ) {
		List<Thread> stalled = null;
		Set<Thread> set = stacks.keySet( );
		try {
			// Works on an array snapshot of the keys, so threads added meanwhile are not visited
			// in this pass.
			Object[] threads = set.toArray( );			
			for (int i=0;i<threads.length;i++) {
				Thread thread = (Thread) threads[i];
				LockRecordQueue stack = stacks.get(thread);	
				// Threads whose queue cannot be locked within the timeout are skipped, not
				// reported.
				if ((stack == null) || !stack.tryAcquireTimed(1000L)) {continue;}
				// A queue whose counter has not moved since the last check counts as stalled.
				if (!stack.hasChanged( )) {
					if (stalled == null) {
						stalled = new ArrayList<Thread>( );
					}
					stalled.add(thread);
				}
				stack.release();
			}
		}
		catch (InterruptedException ie) { }
		catch (ConcurrentModificationException ce) { }
		catch (Exception e) {
			RaceLog.log('E', logTag, "_3_", e.toString( ));
		}
		return stalled;
	}
	
	/**
	 * Collects timestamps for call from every thread's history; returns null outside mode 2, and
	 * an empty list in mode 2 when nothing matches.
	 */
	List<Long> getCallTimesFor(LockState call) {
		ArrayList<Long> triples = null;
		try {
			if (callStacks != null) {
				triples = new ArrayList<Long>( );
				Iterator<Thread> iter = callStacks.keySet( ).iterator( );
				while (iter.hasNext( )) {
					Thread thread = iter.next( );
					HistoryList stack = callStacks.get(thread);
					if (stack != null) {
						List<Long> adds = stack.timestampsFor(call);
						if (adds != null) {
							if (triples == null) {
								triples = new ArrayList<Long>( );
							}
							triples.addAll(adds);
						}
					}
				}
			}
		}
		catch (Exception e) {
			RaceLog.log('E', logTag, "_4_", e.toString( ));
		}
		return triples;
	}
	
	/**
	 * Same prefix matching as countUserFrames, applied to the sessions of the history's hits.
	 */
	private int countCallFrames(HistoryList stack, StackTraceElement[] elements) {
		Throwable t = new Throwable( );
		t.fillInStackTrace( );
		StackTraceElement[] ourElements = t.getStackTrace( );
		int wrapSize = stack.size( );
		int j = -1;
		int found = 0;
		for (int i = ourElements.length-1; i >= 0; i--) {
			String ourName = ourElements[i].getClassName( )
					+ "." + ourElements[i].getMethodName( );
			for (int k = j + 1; k < wrapSize; k++) {
				Hit hit = (Hit) stack.get(k);
				LockState state = hit.getSession();
				String rawName = state.getSite( ).getName( ) + state.getName( );
				String cooked = rawName.substring(1).replaceAll("[;/]", ".");
				if (ourName.startsWith(cooked)) {
					j = k;
					found++;
					break;
				}
			}
		}
		return wrapSize - found;
	}
}
