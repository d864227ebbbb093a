package sum.cside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import sum.crypto.util.Crypter;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.ee.xml.ClassesInfo;
import sum.util.SumConstants;
import sum.util.xml.locks.Deadlocks;
import sum.util.xml.locks.LockMarshaller;
import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.XmlMarshaller;

/**
 * Runs the test programs as a user does: java -javaagent:<install>/lib/RaceCatcher.jar=<project>
 * -DSUMDIR=<install>, then reads the reports back.
 */
public class AgentIT {

	private static final File INSTALL = new File("target/install").getAbsoluteFile();

	private static Process launch(String mainClass, File project, String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java,
				"-javaagent:" + new File(INSTALL, "lib/RaceCatcher.jar") + "=" + project,
				"-DSUMDIR=" + INSTALL, "-cp", new File("target/test-classes").getAbsolutePath(), mainClass);
		pb.command().addAll(Arrays.asList(args));
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(project.getParentFile(), project.getName() + ".out"));
		return pb.start();
	}

	private static File newProject(String name) throws Exception {
		File project = new File("target/it-projects", name).getAbsoluteFile();
		if (project.exists())
			for (File f : project.listFiles())
				f.delete();
		project.mkdirs();
		return project;
	}

	// a report file is "[" + encrypted hex + "]"
	private static String decrypt(File report) throws Exception {
		String text = new String(Files.readAllBytes(report.toPath())).trim();
		if (text.startsWith("["))
			text = text.substring(1, text.length() - 1);
		return Crypter.getInstance().decryptHexToString(text);
	}

	private static Deadlocks.Locks.Lock awaitDeadlock(String mainClass, String name) throws Exception {
		File project = newProject(name);
		File dlk = new File(project, name + ".dlk");
		Process p = launch(mainClass, project);
		try {
			// the monitor looks every 10 s and reports a cycle seen twice
			for (int i = 0; i < 600 && dlk.length() == 0; i++)
				Thread.sleep(100);
			Thread.sleep(500);
		} finally {
			p.destroyForcibly().waitFor();
		}
		return LockMarshaller.readBytes(decrypt(dlk).getBytes()).getLocks().getLock().get(0);
	}

	@Test
	public void deadlockedProgramGivesDeadlockReport() throws Exception {
		Deadlocks.Locks.Lock lock = awaitDeadlock("demo.DeadlockProgram", "deadlock");
		List<String> names = new ArrayList<String>();
		for (Deadlocks.Locks.Lock.Thread t : lock.getThread()) {
			names.add(t.getName());
			assertEquals("BLOCKED", t.getState());
		}
		assertTrue(names.toString(), names.contains("holder-of-first") && names.contains("holder-of-second"));
		// each thread is blocked on the monitor the other one owns
		Deadlocks.Locks.Lock.Thread t0 = lock.getThread().get(0);
		Deadlocks.Locks.Lock.Thread t1 = lock.getThread().get(1);
		assertEquals(t1.getName(), t0.getObject().getThreadOwner());
		assertEquals(t0.getName(), t1.getObject().getThreadOwner());
	}

	@Test
	public void locksUnlockedFromStaticFieldsRunAndTheirCycleIsReported() throws Exception {
		Deadlocks.Locks.Lock lock = awaitDeadlock("demo.GateProgram", "gate");
		assertEquals(2, lock.getThread().size());
		assertTrue(new String(Files.readAllBytes(new File("target/it-projects/gate.out").toPath())).contains("done n=1"));
	}

	@Test
	public void racyProgramGivesRaceReportAndCallStacks() throws Exception {
		File project = newProject("race");
		Process p = launch("demo.RaceProgram", project);
		assertEquals(0, p.waitFor());
		Contentions contentions = XmlMarshaller.readBytes(decrypt(new File(project, "race.rol")).getBytes());
		Contentions.Races.Race race = contentions.getRaces().getRace().get(0);
		assertEquals("demo/RaceProgram$Counter/value", race.getField());
		assertEquals(2, race.getThread().size());
		for (Contentions.Races.Race.Thread t : race.getThread()) {
			int csIndex = t.getMethod().get(0).getSeg().get(0).getCsIndex();
			String stack = decrypt(new File(project, csIndex + ".cstk"));
			assertTrue(stack, stack.startsWith("demo.RaceProgram$Counter.increment("));
		}
	}

	@Test
	public void raceFoundAsTheProgramEndsIsReported() throws Exception {
		// main returns, or calls System.exit, right after the write that finds the race: the
		// report is in the .rol all the same, once, each time
		for (String[] args : new String[][] { {}, {}, { "exit" }, { "exit" } }) {
			File project = newProject("ending");
			assertEquals(0, launch("demo.EndRaceProgram", project, args).waitFor());
			List<Contentions.Races.Race> races = XmlMarshaller.readBytes(decrypt(new File(project, "ending.rol")).getBytes()).getRaces().getRace();
			assertEquals(1, races.size());
			assertEquals("demo/EndRaceProgram/value", races.get(0).getField());
		}
	}

	@Test
	public void raceBeingReportedWhenAnotherThreadEndsTheRunIsReported() throws Exception {
		for (int run = 0; run < 3; run++) {
			File project = newProject("exiting");
			assertEquals(0, launch("demo.ExitAtReportProgram", project, project.getPath()).waitFor());
			Contentions.Races.Race race = XmlMarshaller.readBytes(decrypt(new File(project, "exiting.rol")).getBytes()).getRaces().getRace().get(0);
			assertEquals("demo/ExitAtReportProgram/hits", race.getField());
			for (Contentions.Races.Race.Thread t : race.getThread())
				assertTrue(decrypt(new File(project, t.getMethod().get(0).getSeg().get(0).getCsIndex() + ".cstk")).startsWith("demo.ExitAtReportProgram.hit("));
		}
	}

	@Test
	public void classLeftOutByNextRunFiltersIsNotReported() throws Exception {
		// what Run > Filters for Next Run saves: "Do not study" the classes RaceProgram$Tally and
		// RaceProgram, which leaves RaceProgram$Counter in
		File dns = new File(INSTALL, "sv_filters/.proj_dns");
		Files.write(dns.toPath(), "demo/RaceProgram$Tally,1;demo/RaceProgram,1".getBytes());
		File project = newProject("filtered");
		try {
			assertEquals(0, launch("demo.RaceProgram", project).waitFor());
		} finally {
			dns.delete();
		}
		Contentions contentions = XmlMarshaller.readBytes(decrypt(new File(project, "filtered.rol")).getBytes());
		List<String> fields = new ArrayList<String>();
		for (Contentions.Races.Race race : contentions.getRaces().getRace())
			fields.add(race.getField());
		assertEquals("[demo/RaceProgram$Counter/value]", fields.toString());
		// This Run Filters: the run keeps the filters it applied
		assertEquals("demo/RaceProgram$Tally,1;demo/RaceProgram,1", new String(Files.readAllBytes(new File(project, ".proj_dns").toPath())));
	}

	@Test
	public void consoleReadsWhatTheRunRecords() throws Exception {
		File project = newProject("recorded");
		long launched = System.currentTimeMillis();
		Process p = launch("demo.DeadlockProgram", project);
		try {
			// the intro wizard's wait: a class list in the run's folder
			for (int i = 0; i < 300 && project.listFiles(SumConstants.sumxclFilter).length == 0; i++)
				Thread.sleep(100);
			Thread.sleep(1000);
		} finally {
			// stopped as with Ctrl-C: the classes loaded since the last list are listed at its end
			p.destroy();
			p.waitFor();
		}
		// the console: its project root (SE_CLASSPATH) and the open source packages its start sets
		Field root = MainView.class.getDeclaredField("classPathRoot");
		root.setAccessible(true);
		root.set(null, project.getParent() + File.separator);
		Field open = MainView.class.getDeclaredField("open_source_packages");
		open.setAccessible(true);
		open.set(null, new ArrayList<String>(Arrays.asList(SumConstants.ignoredPackagePrefixes)));
		// the run ended before any console was open
		ProcessInfo info = new ProcessInfo(project.getName());
		assertEquals(p.pid(), info.getProcessId());
		assertEquals("demo", info.getRootPackage());
		assertTrue(info.formatStartTime(), info.getStartDate().getTime() >= launched && info.getStartDate().before(info.getEndDate()));
		DynamicTree tree = new DynamicTree(info);
		tree.getNewFilesOneTime(info.getProjectDir());
		Set<String> names = new HashSet<String>();
		for (ClassesInfo.XClasses.XClass xc : tree.getXClassesList())
			names.add(xc.getName());
		assertTrue(names.toString(), names.contains("demo.DeadlockProgram") && names.contains("demo.DeadlockProgram$1"));
		// expanding a class of the ended run: its class file comes from the run's class folder
		assertTrue(info.sendRunSnapshot("demo.DeadlockProgram$1") && new File(project, "demo/DeadlockProgram$1.class").exists());
	}

	@Test
	public void racyFieldsOfAPackagedClassAndOfItsHelperAreReportedAndTheGuardedOneIsNot() throws Exception {
		File project = newProject("store");
		Process p = launch("demo.store.Till", project);
		assertEquals(0, p.waitFor());
		TreeSet<String> fields = new TreeSet<String>();
		Contentions contentions = XmlMarshaller.readBytes(decrypt(new File(project, "store.rol")).getBytes());
		for (Contentions.Races.Race race : contentions.getRaces().getRace())
			fields.add(race.getField());
		// count is written under the till's lock only
		assertEquals("[demo/store/Till/hits, demo/store/Till/last, demo/store/Till/total]", fields.toString());
		// race tracking was not switched off on the way
		File runstat = new File(project, ".runstat");
		assertTrue(!runstat.exists() || !new String(Files.readAllBytes(runstat.toPath())).contains("BB_reason"));
	}
}
