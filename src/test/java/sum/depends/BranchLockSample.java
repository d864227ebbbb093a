package sum.depends;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Test data: lock() calls on both arms of a branch, the first followed by a jump over the second.
 */
public class BranchLockSample {
	private final ReentrantLock lock = new ReentrantLock();
	private final Lock other = new ReentrantLock();

	public void lockOne(boolean first) { if (first) lock.lock(); else other.lock(); }
}
