/*
 * Guards one counter three ways: a synchronized method, a ReentrantLock, and a synchronized block
 * on a monitor object that also carries wait and notifyAll.
 */
package sum.depends;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Test data: a class that uses synchronized, a ReentrantLock and wait.
 */
public class LockSample {
	private int count;
	private final Object monitor = new Object();
	private final ReentrantLock lock = new ReentrantLock();
	private boolean ready;

	public synchronized void add(int n) { count += n; }

	public void addLocked(int n) { lock.lock(); try { count += n; } finally { lock.unlock(); } }

	public void addBlock(int n) { synchronized (monitor) { count += n; } }

	public void waitReady() throws InterruptedException { synchronized (monitor) { while (!ready) monitor.wait(10); } }

	public void setReady() { synchronized (monitor) { ready = true; monitor.notifyAll(); } }

	public int run() throws Exception {
		// 100 rounds of 1+2+3 leave count at 600; setReady ends waitReady's loop, whose 10 ms
		// timed wait rechecks ready even if the notify comes first.
		Thread t = new Thread(() -> { for (int i = 0; i < 100; i++) { add(1); addLocked(2); addBlock(3); } setReady(); });
		t.start();
		waitReady();
		t.join();
		return count;
	}
}
