/*
 * A stack of LockRecords built on ObjectStack, with its own ReentrantLock for callers to guard it
 * and a pair of counters reporting whether records changed since the last check. The push and pop
 * overrides go through addRecord and peekRecord, which call the superclass directly, so they don't
 * recurse.
 */
package sum.core;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import sum.util.ObjectStack;

class LockRecordQueue extends ObjectStack {
	private long counters[]; //tracks changes in Lock Records
	private ReentrantLock thisRecLock; //reentrant lock for this queue

	LockRecordQueue() {
		super();
		counters = new long[2];
		counters[0] = 0;
		counters[1] = 0;
		thisRecLock =  new ReentrantLock();
	}
	public void addRecord(LockRecord lrec) {
		super.push(lrec);
	}
	public LockRecord peekRecord() {
		// Removes and returns the top record rather than just reading it.
		return (LockRecord) super.pop();
	}

	String describeLocks() { //builds string of locks held
		StringBuilder sb = null;
		String result = null;
		Iterator<LockRecord> iter = this.iterator(); //super method
		while(iter.hasNext()) {
			LockRecord lockRecord = iter.next();
			String desc = lockRecord.describe();
			if(desc != null) {
				if(sb == null) sb = new StringBuilder();
				if(sb.length() > 0) sb.append(",");
				sb.append(desc);
			}
		}
		// Null when no record produced a description; otherwise descriptions are joined with
		// commas.
		if(sb == null) return result;
		else return sb.toString();
	}
	LockRecord getFirstRecord() {
		return !super.isStackEmpty() ? (LockRecord) super.peek() : null;
	}
	/**
	 * True when the method appears at most once by identity, including not at all.
	 */
	boolean isUniqueOwner(LockState method) {
		boolean ret = true;
		boolean found = false;
		Iterator <LockRecord> iter = this.iterator();
		while(iter.hasNext()) {
			LockRecord lockRecord = iter.next();
			LockState method2 = lockRecord.getMethod();
			if(method2 == method) {
				if(found) {
					ret = false;
					break;
				} else {
					found = true;
				}
			}
		}
		return ret;
	}
	boolean tryAcquire() {
		return this.thisRecLock.tryLock();
	}
	/**
	 * Waits up to wait milliseconds and throws if the thread is interrupted while waiting.
	 */
	boolean tryAcquireTimed(long wait) throws InterruptedException {
		return this.thisRecLock.tryLock(wait, TimeUnit.MILLISECONDS);
	}
	void release() {
		// Must be called by the thread holding the lock, or ReentrantLock throws
		// IllegalMonitorStateException.
		this.thisRecLock.unlock();
	}
	void incrementCounter() {
		this.counters[0]++;
	}
	/**
	 * Reports each batch of increments once: after two increments the counters are 2 and 0, so
	 * this returns true and stores 2, and the next call returns false.
	 */
	boolean hasChanged() {
		boolean ret = false;
		if(counters[0] != counters[1]) {
			ret = true;
			counters[1] = counters[0]; //set stored counter2 = counter1
		}
		return ret;
	}
	@Override
	public Object pop() {
		return peekRecord();
	}
	@Override
	public void push(Object lrec) {
		addRecord((LockRecord) lrec);
	}
}
