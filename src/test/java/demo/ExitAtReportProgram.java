package demo;

import java.io.File;

/**
 * Test data: two threads race on 'hits' without end; main calls System.exit as soon as the first
 * call stack file appears in the run's folder (args[0]), while the race is being reported (at
 * the latest after 20 s).
 */
public class ExitAtReportProgram {
	int hits;

	void hit() {
		int v = hits;
		long s = 0;
		for (int k = 0; k < 3000; k++) s += k;
		hits = v + 1 + (int) (s & 0);
	}

	public static void main(String[] args) throws Exception {
		ExitAtReportProgram p = new ExitAtReportProgram();
		Runnable body = () -> { for (;;) p.hit(); };
		for (int i = 0; i < 2; i++) {
			Thread t = new Thread(body);
			t.setDaemon(true);
			t.start();
		}
		for (int ms = 0; ms < 20000 && new File(args[0]).list((dir, name) -> name.endsWith(".cstk")).length == 0; ms++)
			Thread.sleep(1);
		System.exit(0);
	}
}
