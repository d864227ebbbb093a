package demo;

/**
 * Test data: two threads write an unguarded field.
 */
public class RaceProgram {
	static class Counter {
		int value;
		void increment() { value++; }
	}

	public static void main(String[] args) throws Exception {
		final Counter counter = new Counter();
		Runnable work = new Runnable() {
			public void run() {
				for (int i = 0; i < 100000; i++) counter.increment();
			}
		};
		Thread a = new Thread(work, "writer-1");
		Thread b = new Thread(work, "writer-2");
		a.start();
		b.start();
		a.join();
		b.join();
		System.out.println("value " + counter.value);
		// time for the race log to be written
		Thread.sleep(2000);
	}
}
