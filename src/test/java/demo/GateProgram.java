package demo;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Test data: locks held in static fields, unlocked straight from the field; then two threads
 * take them in opposite order and hang.
 */
public class GateProgram {
	static final ReentrantLock GATE = new ReentrantLock();
	static final ReentrantLock OTHER = new ReentrantLock();
	static int n;

	static void bump() { GATE.lock(); try { n++; } finally { GATE.unlock(); } }

	static void gateFirst() { GATE.lock(); try { DeadlockProgram.pause(); OTHER.lock(); try { n++; } finally { OTHER.unlock(); } } finally { GATE.unlock(); } }

	static void otherFirst() { OTHER.lock(); try { DeadlockProgram.pause(); GATE.lock(); try { n++; } finally { GATE.unlock(); } } finally { OTHER.unlock(); } }

	public static void main(String[] args) throws Exception {
		bump();
		System.out.println("done n=" + n);
		Thread a = new Thread(new Runnable() { public void run() { gateFirst(); } }, "gate-first");
		Thread b = new Thread(new Runnable() { public void run() { otherFirst(); } }, "other-first");
		a.setDaemon(true);
		b.setDaemon(true);
		a.start();
		b.start();
		Thread.sleep(60000);
	}
}
