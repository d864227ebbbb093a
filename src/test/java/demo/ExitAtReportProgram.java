package demo;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Test data: a second thread's write to 'hits' races with the first one's; main calls System.exit
 * as soon as the first call stack file appears in the run's folder (args[0]), while the race is
 * being reported (at the latest after 20 s).
 */
public class ExitAtReportProgram {
	int hits;

	// the first thread stays in here, so that the second one's write finds it racing
	void hit(CountDownLatch hit) throws InterruptedException {
		hits++;
		if (hit != null) {
			hit.countDown();
			Thread.sleep(60000);
		}
	}

	public static void main(String[] args) throws Exception {
		ExitAtReportProgram p = new ExitAtReportProgram();
		CountDownLatch hit = new CountDownLatch(1);
		for (CountDownLatch latch : new CountDownLatch[] { hit, null }) {
			Thread t = new Thread(() -> {
				try { p.hit(latch); } catch (InterruptedException e) { }
			});
			t.setDaemon(true);
			t.start();
			hit.await();
		}
		for (int ms = 0; ms < 20000 && new File(args[0]).list((dir, name) -> name.endsWith(".cstk")).length == 0; ms++)
			Thread.sleep(1);
		System.exit(0);
	}
}
