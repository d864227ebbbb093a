/*
 * Runs a daemon thread that periodically asks Tracer for stalled threads and, when more than one
 * is stalled, asks the JVM's ThreadMXBean for deadlocked threads. Each found deadlock becomes part
 * of a Deadlocks XML tree built by fillDeadlocks. That tree is serialized by LockMarshaller,
 * hex-encoded by CryptoHelper and written to the project path, followed by a Base64 class-name
 * list, a DLK network message and a log entry. detectDeadlock does the same reporting on demand
 * through reportDeadlocks. Every instance shares the static state: the project path, the last
 * snapshot, the report tree and the ReentrantLock that getStatus also uses.
 */
package sum.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.DatatypeConverter;

import sum.util.HiddenFilePath;
import sum.util.MessageWriter;
import sum.util.NetworkMessage;
import sum.util.xml.locks.Deadlocks;
import sum.util.xml.locks.LockMarshaller;
import sum.util.xml.locks.ObjectFactory;

public class DeadlockMonitor extends Thread 
{
	private final static String className = DeadlockMonitor.class.getName(); // cache for error logging
	
	// define class-level (shared) members
	private static String projectPath = null; //path to locks xml file

	/**
	 * Set to true by each report and reset only when a scanned report fails, so after the first
	 * written report the polling loop stops calling checkDeadlocks.
	 */
	private static boolean collecting = false;
	/**
	 * Created lazily at the start of run; checkDeadlocks and scanDeadlocks rely on it, and they
	 * are reached only from run.
	 */
	private static Tracer dumper = null; //class for retrieving thread dumps
	private static LockRecordComparator comparator = new LockRecordComparator();
	/**
	 * Sorted snapshot of stalled-thread frames from an earlier poll; scanDeadlocks skips reporting
	 * when new frames match it, and checkDeadlocks empties it when fewer than two threads are
	 * stalled.
	 */
	private static List<LockRecord> lastDeadlocks = null;
	/**
	 * Held while a report is built and written, so getStatus can detect a report in progress by
	 * failing tryLock.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	
	/**
	 * JAXB report tree, created on first use, then cleared and refilled for each later report
	 * rather than rebuilt.
	 */
	private static Deadlocks deadlocks = null;
	private static final ObjectFactory factory = new ObjectFactory();

	private CryptoHelper compressor = null;

	/**
	 * Stalled threads from the latest poll, set by checkDeadlocks and read by scanDeadlocks.
	 */
	private List<Thread> threads = null;

	/**
	 * Cumulative number of deadlock cycles counted by fillDeadlocks and formatThreadInfo; it is
	 * only ever incremented, so messages and getStatus give the total since this monitor was
	 * created.
	 */
	private int deadlockCount = 0;
	
	//create DeadlockMonitor object
	protected DeadlockMonitor ()
	{
		// Daemon status keeps this monitor from holding the JVM open at exit.
		setName ("DlM");
		setDaemon (true);
	}
	
	/**
	 * Thread.start may be called only once per instance; a second call throws
	 * IllegalThreadStateException.
	 */
	void startMonitoring ()
	{		
		//start running
		start();
	}
	
	//Get periodic dump of thread state and detect possible deadlocks.
	@Override
	public void run ()
	{
		//get a tracer
		if (dumper == null)
			dumper = Tracer.getInstance();

		// Channel on the hidden lock file, opened lazily and kept for the life of the loop;
		// reports take an exclusive FileLock on it while writing.
		FileChannel channel = null;
		// The first two waits are 10 s each: on the second pass loops reaches 2, so sleep becomes
		// 20000 from then on.
		int sleep = 10000;
		int loops = 0;
		
		// main loop servicing thread
		while (!isInterrupted()) {
			try 
			{
				// Retried on every pass until projectPath is set and the file opens; a
				// FileNotFoundException just leaves channel null, so reports are written without a
				// file lock.
				if ((channel == null) && (projectPath != null))
				{
					File storage = new File (HiddenFilePath.hiddenPathFor(projectPath));
					try 
					{
						RandomAccessFile tmpfile = new RandomAccessFile (storage, "rw");				
						channel = tmpfile.getChannel();
					}
					catch (FileNotFoundException e) {				
					}
				}
		
				Thread.sleep(sleep);
				
				if (!collecting)
				{
					this.checkDeadlocks (channel);
				}
				
				// throttle thread activity
				if ((sleep < 20000) && (++loops >= 2))
					sleep = 20000;
				
			} catch (InterruptedException e) {
		        // An interrupt during sleep ends the loop; any other exception is swallowed so a
		        // failed poll does not stop monitoring.
		        break; // exit gracefully
			} catch (Exception e) {
				// ignore and continue
			}
		}
		            
		// Closed once the loop exits; a failure to close is ignored.
		if (channel != null)
		{
			try {
				channel.close ();
			}
			catch (Exception e)
			{				
			}
		}		
	}
	
	/**
	 * Production mode disables scanning. A deadlock needs at least two threads, so with one
	 * stalled thread, or none reported, the saved snapshot is emptied and the next multi-thread
	 * poll runs a full scan instead of comparing.
	 */
	private void checkDeadlocks (FileChannel channel)
	{
    	if (RaceTracker.isProductionMode() == true)
    		return;
    	
		// parse the list of threads
		threads = dumper.getStalledThreads();		
		if (threads != null)
		{
			if (threads.size() > 1)
			{
				scanDeadlocks (channel);
			}
			else if (lastDeadlocks != null)
				lastDeadlocks.clear();
		}
		else if (lastDeadlocks != null)
			lastDeadlocks.clear();					
	}
	
	/**
	 * Renders one thread like a JVM thread dump: a header with name, id, state, lock and owner,
	 * then each frame, then owned synchronizers. The caller's locks list accumulates thread ids
	 * across calls. When this thread's lock owner is already in it, a cycle counts as closed, a
	 * separator line is appended and deadlockCount grows. E.g. a call for thread 5 owned by 7,
	 * then one for thread 7 owned by 5, marks the second call.
	 */
	public String formatThreadInfo(ThreadInfo ti, List<Long> locks)
	{
		int stkIdx = 0;
		boolean deadlock = false;
		StringBuilder result = new StringBuilder();
		
		result.append("\"");
		result.append(ti.getThreadName());
		result.append("\" Id=");
		long lid = ti.getThreadId();		
		result.append(lid);
		result.append(" ");
		result.append(ti.getThreadState().toString());
		locks.add (lid); // add the current lock
		
		if (ti.getLockName() != null) {
			result.append(" on ");
			result.append(ti.getLockName());
		}
		
		if (ti.getLockOwnerName() != null) {
			lid = ti.getLockOwnerId(); // get it back for find below 
			
			result.append(" owned by \"");
			result.append(ti.getLockOwnerName());
			result.append("\" Id=");
			result.append(lid);
			
			if (locks.contains(lid))
				deadlock = true; // deadlock detected
		}
		
		if (ti.isSuspended()) {
			result.append(" (suspended)");
		}
		
		if (ti.isInNative()) {
			result.append(" (in native)");
		}
		
		result.append('\n');
		for (stkIdx = 0; stkIdx < ti.getStackTrace().length; stkIdx++)
		{
			StackTraceElement ste = ti.getStackTrace()[stkIdx];
			result.append("\tat ").append(ste.toString());
			result.append('\n');
			// Only the top frame is the one blocked or waiting; other states add nothing even when
			// lock info exists.
			if (stkIdx == 0 && ti.getLockInfo() != null)
			{
				Thread.State ts = ti.getThreadState();
				switch (ts) {
				    case BLOCKED:
				    	result.append("\t-  blocked on ").append(ti.getLockInfo());
						result.append('\n');
						break;
				    case WAITING:
				    	result.append("\t-  waiting on ").append(ti.getLockInfo());
						result.append('\n');	
						break;
				    case TIMED_WAITING:
				    	result.append("\t-  waiting on " ).append(ti.getLockInfo());
						result.append('\n');	
						break;
				    default:
				}
			}
			// Each locked monitor is printed under the frame at which it was acquired.
			for (MonitorInfo mi : ti.getLockedMonitors()) {
				if (mi.getLockedStackDepth() == stkIdx) {
					result.append("\t-  locked ").append(mi);
					result.append('\n');
				}
			}				
		}
		
		if (stkIdx < ti.getStackTrace().length) {
			result.append("\t...");
			result.append('\n');
		}
		
		LockInfo[] locks1 = ti.getLockedSynchronizers();
		if (locks1.length > 0) {
			result.append("\n\tNumber of locked synchronizers = ");
			result.append(locks1.length);
			result.append('\n');
			for (LockInfo li : locks1) {
				result.append("\t- ").append(li);
				result.append('\n');
			}
		}
		result.append('\n');		
		
		if (deadlock)
		{
			result.append("======================");
			result.append('\n');
			
			deadlockCount++;
		}
			
		return result.toString();
	}
	
	
	/**
	 * Returns true only when both lists have the same length and hold the identical LockRecord
	 * objects (reference equality) with equal lock counts, position by position. current is first
	 * sorted in place with comparator, so previous must already be in comparator order for
	 * matching lists to line up. A null for either list throws RuntimeException, which
	 * scanDeadlocks swallows.
	 */
	private boolean sameDeadlocks (List<LockRecord> previous, List<LockRecord> current)
	{
		if ((previous != null) && (current != null))
		{			
			if (previous.size() == current.size())
			{
				Collections.sort (current, comparator);				
				for (int i = 0; i < previous.size(); i++)
				{
					LockRecord prev = previous.get(i);
					LockRecord curr = current.get(i);
					{
						// this is supposed to be same object
						if (prev != curr) 
							return false; 
						
						if (prev.getLockCount() != curr.getLockCount())
							return false; // more locks = different deadlock
					}
				}				
			}
			else
				return false;
		}
		else
			throw new RuntimeException ("One or both parameters are null!");
			
		return true;		
	}
	
    /**
     * On-demand counterpart of scanDeadlocks for ids already found by detectDeadlock. It always
     * requests monitor and synchronizer details, so a JVM without that support throws
     * UnsupportedOperationException, which is logged below and gives false. Returns true only
     * after a non-empty tree, the class list, the server message and the log entry all completed
     * without an exception.
     */
    private boolean reportDeadlocks (FileChannel channel, long[] ids)
    {
       	boolean reported = false;
       	
		try
		{			
			ThreadMXBean mbean = ManagementFactory.getThreadMXBean();
	        
	        if (ids == null)
	        	return false; // don't call getThreadInfo if null reference
	        
            // log deadlock info to file (will write existing only)
            try {
    			lock.lock();            		
    	    	
            	// Set before any output so polling stops scanning; a failed write here does not
            	// reset it.
            	collecting = true;

            	compressor = CryptoHelper.getInstance();                	
            	
	            ThreadInfo[] infos = mbean.getThreadInfo(ids, true, true); // there will be no null thread info for existing threads
	            
	        	if (deadlocks == null)
	        	{
	        		deadlocks = factory.createDeadlocks();
	        		Deadlocks.Locks locks = factory.createDeadlocksLocks();
	        		deadlocks.setLocks (locks);	        		
	        	}
	        	else
	        		deadlocks.getLocks().getLock().clear();
				
				fillDeadlocks (infos);
				
				// Written only when fillDeadlocks closed at least one cycle; otherwise nothing is
				// output and collecting stays set.
				if (!deadlocks.getLocks().getLock().isEmpty())
				{						
				    String message = "";						
					String marks = String.valueOf(deadlockCount);
					
					// E.g. a count of 1 gives "1 deadlock found" and 2 gives "2 deadlocks found";
					// the count is cumulative.
					if (deadlockCount == 1)
						message = marks + " deadlock found";
					else
						message = marks + " deadlocks found";									
					
					// This FileLock hides the static ReentrantLock only inside this block; the
					// outer finally still unlocks the ReentrantLock.
					FileLock lock = null;
	    			try
	    			{
		    			if (channel != null)
		    				lock = channel.lock ();
	    				
		        		// The XML text is hex-encoded here, and writeReport wraps it in brackets.
		        		String crypted = compressor.encryptToHex (LockMarshaller.write2String(deadlocks).getBytes());
		        		this.writeReport (crypted);
	        			this.writeClassNames ();
	         			this.notifyServer (deadlockCount);
	    				RaceLog.enqueue ('I', null, null, message);
	    				reported = true;
	    			}
	    			catch (Exception e)
	    			{
    				    // ignore error
	    			}	    			
	    			finally
	    			{
	    				try 
	    				{
	    					if (lock != null)
	    						lock.release();
	    				}
	    				catch (Exception e)
	    				{
	    					
	    				}
	    			}
				}						
			}
			finally
			{
				lock.unlock();
			}
		}		
		catch (UnsupportedOperationException e) {
			RaceLog.enqueue ('E', className, null, e.toString());
		}
		catch (SecurityException e) {
			RaceLog.enqueue ('E', className, null, e.toString());
		}
		catch (Exception e) {
			RaceLog.enqueue ('E', className, null, e.toString());
		}
		
		return reported;
    }
	
	/**
	 * When a snapshot exists, fresh frames are compared with it, and an unchanged set ends the
	 * scan so the same deadlock is not reported on every poll; a comparison failure falls through
	 * to a full scan. Without a JVM-detected deadlock the frames are kept sorted as the next
	 * snapshot. Otherwise the report is built under the ReentrantLock and written under the file
	 * lock, and a write failure is logged and clears collecting.
	 */
	private void scanDeadlocks (FileChannel channel)
	{
		try
		{
            List<LockRecord> frames = null;
            if ((lastDeadlocks != null) && !lastDeadlocks.isEmpty())
            {
                try 
                {
                    frames = dumper.getFramesFor (threads);
                    if (sameDeadlocks(lastDeadlocks, frames) == true)
                            return; // deadlocks has not changed
                    else
                        lastDeadlocks.clear();
                }
                catch (Exception e)
                {
                    // ignore all exceptions
                }
            }
            
			ThreadMXBean mbean = ManagementFactory.getThreadMXBean();
			
            long[] ids = null;
            // findDeadlockedThreads also covers ownable synchronizers such as ReentrantLock; where
            // that is unsupported, only monitor cycles are found. Both return null when nothing is
            // deadlocked.
            if (mbean.isSynchronizerUsageSupported())
                 ids = mbean.findDeadlockedThreads();
             else 
                 ids = mbean.findMonitorDeadlockedThreads();
            
            if (ids == null)
            {                
            	// scan threads for deadlock-alike scenario
                if ((frames != null) && !frames.isEmpty())
                {
                	// Frames already fetched for the comparison become the next snapshot instead
                	// of asking the tracer again.
                	lastDeadlocks = frames;
                    return;                    
                }
                
                lastDeadlocks = dumper.getFramesFor (threads);
                Collections.sort (lastDeadlocks, comparator);
                return;                
            }
            
            // log deadlock info to file (will write existing only)
            try {        			
    			lock.lock();            		
    	    	
            	collecting = true;
            	
	            // Details are requested only as far as the JVM supports them.
	            ThreadInfo[] infos = mbean.getThreadInfo(ids, mbean.isObjectMonitorUsageSupported(), mbean.isSynchronizerUsageSupported()); // there will be no null thread info for existing threads
	            
	        	if (deadlocks == null)
	        	{
	        		deadlocks = factory.createDeadlocks();
	        		Deadlocks.Locks locks = factory.createDeadlocksLocks();
	        		deadlocks.setLocks (locks);	        		
	        	}
	        	else
	        		deadlocks.getLocks().getLock().clear();
				
				fillDeadlocks (infos);
				
				if (!deadlocks.getLocks().getLock().isEmpty())
				{	
	            	compressor = CryptoHelper.getInstance();                	

				    String message = "";						
					String marks = String.valueOf(deadlockCount);
					
					if (deadlockCount == 1)
						message = marks + " deadlock found";
					else
						message = marks + " deadlocks found";			
					
					FileLock lock = null;
	    			try
	    			{
		    			if (channel != null)
		    				lock = channel.lock ();					    			
	    				
		        		String crypted = compressor.encryptToHex(LockMarshaller.write2String(deadlocks).getBytes());
	        			this.writeReport (crypted);
	        			this.writeClassNames ();
	         			this.notifyServer (deadlockCount);
	    				RaceLog.enqueue ('I', null, null, message);
	    			}
	    			catch (Exception e)
	    			{
    				    RaceLog.enqueue ('E', className, null, e.toString());
    				    collecting = false; // let a later scan write the report
	    			}	    			
	    			finally
	    			{
	    				try 
	    				{
	    					if (lock != null)
	    						lock.release();
	    				}
	    				catch (Exception e)
	    				{
	    					
	    				}
	    			}
				}
			}
			finally
			{
				lock.unlock();
			}			
		}		
		catch (UnsupportedOperationException e) {
			RaceLog.enqueue ('E', className, null, e.toString());
		}
		catch (SecurityException e) {
			RaceLog.enqueue ('E', className, null, e.toString());
		}
		catch (Exception e) {
			RaceLog.enqueue ('E', className, null, e.toString());
		}		
	}
	
	//Set path for the project under analysis.
	static void setProjectPath (String path) 
	{
		projectPath = path;
	}
	
	static String getProjectPath ()
	{
		return projectPath;
	}
	
	//Perform deadlock detection immediately.
	boolean detectDeadlock () 
	{					            
		// Returns false at once when the JVM sees no deadlock, without opening any file. The
		// channel is opened for this call only and closed in finally, apart from the polling
		// thread's channel.
		ThreadMXBean mbean = ManagementFactory.getThreadMXBean();
        
        long[] ids = null;
        if (mbean.isSynchronizerUsageSupported())
            ids = mbean.findDeadlockedThreads();
        else
            ids = mbean.findMonitorDeadlockedThreads();
        
        if ((ids == null) || (ids.length <= 0))
            return false;
        
		FileChannel channel = null;
		try
		{  			
			if (projectPath != null)
			{
				File storage = new File (HiddenFilePath.hiddenPathFor(projectPath));
				try {
					RandomAccessFile tmpfile = new RandomAccessFile (storage, "rw");				
					channel = tmpfile.getChannel();
				}
				catch (FileNotFoundException e) 
				{				
				}
				catch (Exception e)
				{					
				}
			}
			
			
			return reportDeadlocks (channel, ids);
		}
		finally
		{
			if (channel != null)
			{
				try {
					channel.close ();
				}
				catch (Exception e)
				{				
				}
			}			
		}	
	}
	
	/**
	 * Returns one element when no deadlock has been counted, or two otherwise: the message, e.g.
	 * "3 deadlocks found", and the report path. If another thread holds the lock, a report is
	 * being built, so it answers without waiting and asks the caller to retry.
	 */
	String[] getStatus ()
	{		
		String[] status = null;
				
        if (lock.tryLock())
        {
        	try
        	{
              	if (deadlockCount == 0)
        		{
        			status = new String[1];
        			status[0] = "Deadlock not found";
        		}
        		else
        		{
        			status = new String[2];
        			
        			String message = "";
        			String marks = String.valueOf(deadlockCount);
        			
        			if (deadlockCount == 1)
        				message = marks + " deadlock found";
        			else
        				message = marks + " deadlocks found";
        				
        			status[0] = message;        			
        			status[1] = projectPath;
        		}
        	}
        	finally
        	{
        		lock.unlock();
        	}                   	
        }
        else
        {
        	status = new String[1];
        	status[0] = "Deadlock found. Retry request to get more information.";                    
        }
  	
		return status;
	}
			
	//add deadlock information to existing tree
	private void fillDeadlocks (ThreadInfo[] infos) 
	{
		// Groups consecutive ThreadInfo entries into Lock elements. Threads are added to the
		// current group until one's lock owner id is already among the ids seen so far; that
		// closes the group, numbers it, attaches it to the report and counts one deadlock. E.g.
		// thread 5 owned by 7, then thread 7 owned by 5: at thread 7 the seen ids are [5, 7],
		// owner 5 is present, so Lock 1 holds both. Threads after the last closing one stay in an
		// unattached group, and the seen-id list is never cleared between groups.
		int lockId = 0;	
		List<Long> locks = new ArrayList<Long>();

		boolean initNewLock = true;
		boolean deadlock = false;
		Deadlocks.Locks.Lock lock = null;			

		for (ThreadInfo threadInfo : infos)
		{			
			if (initNewLock) 
			{
				++lockId; // no deadlocks without threads so increase the number of locks 
				lock = factory.createDeadlocksLocksLock();
				initNewLock = false; 
			}
			
			deadlock = false;
			Deadlocks.Locks.Lock.Thread thread = factory.createDeadlocksLocksLockThread();			
			thread.setName (threadInfo.getThreadName());
			
			long id = threadInfo.getThreadId();
			thread.setId(String.valueOf(id));			
			thread.setState(threadInfo.getThreadState().toString());
			
			locks.add (id); // add the current lock
			long lid = 0;
			
			Deadlocks.Locks.Lock.Thread.Object tobj = factory.createDeadlocksLocksLockThreadObject();
			if (threadInfo.getLockName() != null) 
			{
				String toString = threadInfo.getLockName();
				tobj.setToStr(toString);					
			}
			
			if (threadInfo.getLockOwnerName() != null)
			{
				lid = threadInfo.getLockOwnerId();
				tobj.setThreadOwner(threadInfo.getLockOwnerName());
				tobj.setThreadOwnerId(String.valueOf(lid));
				
				if (locks.contains(lid))
					deadlock = true; // deadlock found 						
			}
			
			if (threadInfo.isSuspended()) 
				thread.setSuspended("suspended");
			
			if (threadInfo.isInNative()) 
				thread.setInNative("in native");
			
			thread.setObject(tobj);
			
			// Threads with no frames get no Stack element, and the frame loop below does not run
			// for them.
			int depth = threadInfo.getStackTrace().length;
			Deadlocks.Locks.Lock.Thread.Stack stack = null;
			if (depth > 0)
			{
				stack = factory.createDeadlocksLocksLockThreadStack();
				thread.setStack(stack);
			}	
			
			int stkIdx = 0;
			for ( ; stkIdx < depth; stkIdx++)
			{					
				StackTraceElement ste = threadInfo.getStackTrace()[stkIdx];
				Deadlocks.Locks.Lock.Thread.Stack.Method method = factory.createDeadlocksLocksLockThreadStackMethod();
				method.setName (ste.getMethodName());
				method.setOwner(ste.getClassName());
				
				// Native frames carry no file name or line number.
				if (ste.isNativeMethod()) 				
					method.setFile("Native Method");
				else
				{	
					String filename = ste.getFileName();
					method.setFile (filename);
					
					int ln = ste.getLineNumber();
					String sln = String.valueOf(ln);
					method.setLine (sln);
				}
				
				if (stkIdx == 0 && threadInfo.getLockInfo() != null)
				{						
					Deadlocks.Locks.Lock.Thread.Stack.Method.Object obj = factory.createDeadlocksLocksLockThreadStackMethodObject();						
					Thread.State ts = threadInfo.getThreadState();
					switch (ts) {
					    case BLOCKED:
							obj.setAccess("blocked on");
							obj.setToStr (threadInfo.getLockInfo().toString());
							break;
					    case WAITING:
					    	obj.setAccess("waiting on");
							obj.setToStr (threadInfo.getLockInfo().toString());
					    	break;
					    case TIMED_WAITING:
					    	obj.setAccess("waiting on");
							obj.setToStr (threadInfo.getLockInfo().toString());
					    	break;
					    default:
					}
					method.getObject().add(obj);
				}	
				
				// Each locked monitor is attached to the frame at which it was acquired.
				for (MonitorInfo mi : threadInfo.getLockedMonitors()) 
				{
					if (mi.getLockedStackDepth() == stkIdx) 
					{							
						Deadlocks.Locks.Lock.Thread.Stack.Method.Object obj = factory.createDeadlocksLocksLockThreadStackMethodObject();
						obj.setAccess("locked");
						obj.setToStr (mi.toString());
						
						method.getObject().add(obj);						
					}
				}

				stack.getMethod().add(method);
			}					
			
			LockInfo[] locks1 = threadInfo.getLockedSynchronizers();
			if (locks1.length > 0) 
			{
				Deadlocks.Locks.Lock.Thread.Synchronizers sync = factory.createDeadlocksLocksLockThreadSynchronizers();							
				List<String> syncLocks = sync.getToStr();						
				
				// Each synchronizer's text is matched against RaceTracker's record for this
				// thread. The record is split on commas and each part on spaces, and the fourth
				// fragment, minus its locksToStr= prefix, is compared. A longer synchronizer text
				// cuts that entry at its '@'. A match appends '+' and the first three fragments,
				// and the last matching part wins. A part with fewer than four fragments, or a cut
				// entry without '@', throws out of fillDeadlocks.
				String locksToStr = "locksToStr=";
				String lhToStr = RaceTracker.lookupName(thread.getId());					
				 
				for (LockInfo li : locks1) 
				{
					String entry = li.toString();							
					String prefix = "";							
					
					String[] pairs = lhToStr.split(",");
					for (String p : pairs)
	                {
	                	String[] fragments = p.split(" ");
	                	
	                	String lhEntry = fragments[3].substring(locksToStr.length());
	                	
	                	if (entry.length() > lhEntry.length())
	                		lhEntry = lhEntry.substring(0, lhEntry.indexOf("@"));												
	                		
	                	if (entry.contains(lhEntry))
	                		prefix = "+" + fragments[0] + " " + fragments[1] + " " + fragments[2];									
	                }
									
	                syncLocks.add (li.toString() + prefix); 															
	            }
	            thread.setSynchronizers(sync);
			}
			lock.getThread().add(thread);

			if (deadlock) 
			{
				lock.setId(String.valueOf(lockId));
				deadlocks.getLocks().getLock().add(lock);
				initNewLock = true; // create a new lock element for next sequence of threads
				deadlockCount++;
			}
		}
	}


	/**
	 * Sends "DLK InProject=" with the directory part of projectPath (everything before its last
	 * separator), the report file's modification time and the count. Only IOException is caught
	 * here, printed to stderr; other exceptions reach the caller's catch.
	 */
	private void notifyServer (int deadlockCount)
	{
		int last = projectPath.lastIndexOf (File.separator);
		String path = projectPath.substring(0, last);

		try 
		{
			MessageWriter client = RaceLog.getWriter();
			if (client != null)
				client.send (new NetworkMessage ("DLK InProject=" + path + "," + this.getProjectTimestamp() + "," + deadlockCount)); // path, timestamp and deadlock count
		}
		catch (IOException e)
		{
		    System.err.println("Failed to send DLK message, " + e.toString()); // status errors on console only
		}    		
	}
	
	
	/**
	 * Milliseconds since the epoch of the report file's last change, or "0" when no path is set or
	 * the file is missing; called after writeReport, so it reflects the new report.
	 */
	protected String getProjectTimestamp()
	{
		if (projectPath == null)
			return "0";
		
		File file = new File (projectPath);
		if (!file.exists())
			return "0";

	    long time = file.lastModified();

		return String.valueOf (time);
	}
	
	//write class names for all classes that are deadlocked.
	private void writeClassNames ()
	{
		// Collects each distinct stack-frame owner class in first-seen order with dots turned into
		// slashes, e.g. owners a.B, a.B, c.D give a/B,c/D. The comma-joined list is written
		// Base64-encoded to projectPath plus "cs", replacing earlier content, and nothing is
		// written when no names were found.
		ArrayList<String> names = new ArrayList<String>();
		
		// collect unique names of class locks/members
		for (Deadlocks.Locks.Lock lock: deadlocks.getLocks().getLock())
		{
			for (Deadlocks.Locks.Lock.Thread thread: lock.getThread())
			{
				for (Deadlocks.Locks.Lock.Thread.Stack.Method method: thread.getStack().getMethod())
				{
					String name = method.getOwner().replace('.', '/');
					if (!names.contains(name))
						names.add(name);
				}
			}			
		}
		
		// create a classes file
		String classPath = projectPath + "cs"; // add classes extension to project path for classes list
	    try
	    {
		    if (!names.isEmpty())
		    {
			    BufferedWriter writer = new BufferedWriter(new FileWriter (classPath, false));
			    try
			    {
			    StringBuilder builder = new StringBuilder();
			    
			    for (String name: names)
			    {
			    	// concatenate all names
				    if (builder.length() > 0)
				    	builder.append(",");
				    builder.append (name);
			    }
			    
				String encoded = DatatypeConverter.printBase64Binary (builder.toString().getBytes());
	            writer.write(encoded);
			    }
			    finally
			    {
			    	writer.close ();
			    }
		    }					  
	    }
	    catch (FileNotFoundException e)
	    {
	    	RaceLog.log ('E', className, null, e.toString() + " " + classPath);	    	
		}
	    catch (IOException e)
	    {
			RaceLog.log ('E', className, null, e.toString());	
		}
	}
	
	private void writeReport (String crypted)
	{
	    try
	    {
	    	// Truncates the report file and writes '[' + hex text + ']'; failures are logged, not
	    	// rethrown, so the caller still writes class names and notifies.
	    	FileOutputStream stream = new FileOutputStream (projectPath);
	    	try
	    	{
		    stream.write('[');
		    stream.write(crypted.getBytes());
		    stream.write(']');
	    	}
	    	finally
	    	{
		    	stream.close ();
	    	}
	    }
	    catch (FileNotFoundException e)
	    {
	    	RaceLog.log ('E', className, "write", e.toString() + " " + projectPath);	    	
		}
	    catch (IOException e)
	    {
			RaceLog.log ('E', className, "write", e.toString());	
		}		
	}		

	/**
	 * True once any deadlock has been counted; the count is never reset.
	 */
	boolean hasData() {
		return deadlockCount > 0;
	}
}
