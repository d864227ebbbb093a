package demo;

import java.util.concurrent.CountDownLatch;

/**
 * Test data: main's write races with another thread's and is the program's last act, so the race
 * is found as the program ends (main returns; with an argument, System.exit).
 */
public class EndRaceProgram {
	int value;

	// the other thread stays in here, so that main's write finds it racing
	void write(CountDownLatch written) throws InterruptedException {
		value++;
		if (written != null) {
			written.countDown();
			Thread.sleep(60000);
		}
	}

	public static void main(String[] args) throws Exception {
		EndRaceProgram p = new EndRaceProgram();
		CountDownLatch written = new CountDownLatch(1);
		Thread other = new Thread(() -> {
			try { p.write(written); } catch (InterruptedException e) { }
		});
		other.setDaemon(true);
		other.start();
		written.await();
		p.write(null);
		if (args.length > 0)
			System.exit(0);
	}
}
