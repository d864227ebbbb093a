package demo.store;

/**
 * Test data: two threads share a till in a named package. total and last are written without a
 * lock, count only under the till's lock, and hits through a helper of the same class.
 */
public class Till {
	int total;
	String last;
	int count;
	int hits;

	void ring(int amount, String what) {
		total = total + amount;
		last = what;
		tally();
	}

	synchronized void tally() {
		count++;
	}

	// the helper: its field goes to the callers
	void add() {
		hits++;
	}

	// each runs for half a second
	void sell(String name) {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end)
			ring(1, name);
	}

	void stock() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end)
			add();
	}

	public static void main(String[] args) throws Exception {
		final Till till = new Till();
		Thread[] clerks = { new Thread(() -> till.sell("tea"), "clerk-1"), new Thread(() -> till.sell("milk"), "clerk-2"),
				new Thread(till::stock, "clerk-3"), new Thread(till::stock, "clerk-4") };
		for (Thread clerk : clerks) {
			// the second clerk of each pair starts while the first one still works
			clerk.start();
			Thread.sleep(100);
		}
		for (Thread clerk : clerks)
			clerk.join();
		System.out.println("total " + till.total + " count " + till.count + " hits " + till.hits);
		// time for the race log to be written
		Thread.sleep(2000);
	}
}
