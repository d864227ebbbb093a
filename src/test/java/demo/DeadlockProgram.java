/*
 * Two threads each take one monitor, pause so the other can take its own, then block on the
 * monitor the other holds, a cycle that never clears.
 */
package demo;

/**
 * Test data: two threads take two locks in opposite order and hang.
 */
public class DeadlockProgram {
	static final Object first = new Object();
	static final Object second = new Object();

	static void pause() {
		try { Thread.sleep(200); } catch (InterruptedException e) { }
	}

	public static void main(String[] args) throws Exception {
		Thread a = new Thread(new Runnable() {
			public void run() { synchronized (first) { pause(); synchronized (second) { System.out.println("a"); } } }
		}, "holder-of-first");
		Thread b = new Thread(new Runnable() {
			public void run() { synchronized (second) { pause(); synchronized (first) { System.out.println("b"); } } }
		}, "holder-of-second");
		a.setDaemon(true);
		b.setDaemon(true);
		a.start();
		b.start();
		// Keeps the process up a minute; the daemon threads do not hold it open after that.
		Thread.sleep(60000);
	}
}
