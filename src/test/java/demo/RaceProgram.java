package demo;

import java.util.concurrent.CountDownLatch;

/**
 * Test data: two threads write an unguarded field.
 */
public class RaceProgram {
	static class Counter {
		int value;

		// writes for half a second, so the two threads are in here at the same time
		void increment() {
			long end = System.currentTimeMillis() + 500;
			while (System.currentTimeMillis() < end)
				value++;
		}
	}

	// a second racy class, raced after Counter (AgentIT's next-run filter leaves it out)
	static class Tally extends Counter {
		int count;

		void increment() {
			long end = System.currentTimeMillis() + 500;
			while (System.currentTimeMillis() < end)
				count++;
		}
	}

	static class Writer extends Thread {
		final Counter counter;
		final CountDownLatch go = new CountDownLatch(1);

		Writer(Counter counter, String name) {
			super(name);
			this.counter = counter;
		}

		public void run() {
			try { go.await(); } catch (InterruptedException e) { }
			counter.increment();
		}
	}

	public static void main(String[] args) throws Exception {
		race(new Counter());
		race(new Tally());
		// time for the race log to be written
		Thread.sleep(2000);
	}

	static void race(Counter counter) throws Exception {
		Writer a = new Writer(counter, "writer-1");
		Writer b = new Writer(counter, "writer-2");
		// both threads are running before the first writes, and the second writes while the
		// first still does
		a.start();
		Thread.sleep(100);
		b.start();
		Thread.sleep(100);
		a.go.countDown();
		Thread.sleep(100);
		b.go.countDown();
		a.join();
		b.join();
		System.out.println("value " + counter.value);
	}
}
