/*
 * Builds a throwaway installation once per class, then checks that deadlock and race reports
 * stored as "[" + hex of the encrypted XML + "]" load through ProcessInfo and fill
 * DeadlockReportTable and RaceReportTable row by row. Every test writes under the shared static
 * root, each with its own project name, so the tests don't read each other's files. One test moves
 * an ignored race and its .cstk stack files into a timestamped filtered-out project. Another gives
 * a .rol that does not decrypt and checks that it is logged at ERROR, not loaded, and not
 * overwritten. setUpInstallation must run before any ProcessInfo is built.
 */
package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import sum.core.CryptoHelper;
import sum.ee.ui.contentions.DeadlockReportTable;
import sum.ee.ui.contentions.RaceReportTable;
import sum.util.xml.locks.Deadlocks;
import sum.util.xml.locks.LockMarshaller;
import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.Contentions.Races.Race;
import sum.util.xml.tareport.XmlMarshaller;

/**
 * Reports written as the runtime writes them ("[" + hex of the encrypted XML + "]", DeadlockMonitor.writeReport)
 * load into ProcessInfo and fill the report tables.
 */
public class ProcessInfoReportsTest {

	/**
	 * Projects folder of the temporary installation, and the value given to both SE_CLASSPATH and
	 * classPathRoot; writeReport and the tests make project subfolders here.
	 */
	static File root;

	/**
	 * Runs once before every test: it makes install/projects, install/config/Sum.cfg and the
	 * SUMDIR property, and overwrites the static classPathRoot by reflection.
	 */
	@BeforeClass
	public static void setUpInstallation() throws Exception {
		// Set before any AWT class is used, so the report tables below can be built without a
		// display.
		System.setProperty("java.awt.headless", "true");
		File install = Files.createTempDirectory("rc").toFile();
		root = new File(install, "projects");
		root.mkdirs();
		new File(install, "config").mkdirs();
		// SE_CLASSPATH ends with a file separator, the same string written into classPathRoot
		// below; PORT and usrhome are the other two settings of the file.
		Files.write(new File(install, "config/Sum.cfg").toPath(),
				("COMMON/SE_CLASSPATH=" + root.getPath() + File.separator + "\nSRV/PORT=0\nSRV/usrhome=" + install.getPath() + "\n").getBytes());
		System.setProperty("SUMDIR", install.getPath());
		// another test of this JVM may have read the settings first: point the class-path root at this test's folder
		Field f = MainView.class.getDeclaredField("classPathRoot");
		f.setAccessible(true);
		f.set(null, root.getPath() + File.separator);
	}

	/**
	 * Writes root/project/project+ext, creating the folder if needed. For example, ("bank_1",
	 * ".dlk", xml) gives projects/bank_1/bank_1.dlk, which is where the test then expects
	 * ProcessInfo("bank_1") to find it.
	 */
	static File writeReport(String project, String ext, String xml) throws Exception {
		File dir = new File(root, project);
		dir.mkdirs();
		File f = new File(dir, project + ext);
		// xml.getBytes() uses the platform default charset; the hex text is wrapped in square
		// brackets, as in the stored report format.
		Files.write(f.toPath(), ("[" + CryptoHelper.getInstance().encryptToHex(xml.getBytes()) + "]").getBytes());
		return f;
	}

	/**
	 * One thread of a lock cycle: it waits on the monitor named by requested and has a single
	 * frame, methodName of owner "LBank;", holding owned with access "locked". The deadlock test
	 * expects column 0 to contain "Bank" from that owner.
	 */
	private static Deadlocks.Locks.Lock.Thread deadlockThread(String id, String name, String methodName, String requested, String owned) {
		Deadlocks.Locks.Lock.Thread thread = new Deadlocks.Locks.Lock.Thread();
		thread.setId(id);
		thread.setName(name);
		Deadlocks.Locks.Lock.Thread.Object monitor = new Deadlocks.Locks.Lock.Thread.Object();
		monitor.setToStr(requested);
		thread.setObject(monitor);
		Deadlocks.Locks.Lock.Thread.Stack stack = new Deadlocks.Locks.Lock.Thread.Stack();
		Deadlocks.Locks.Lock.Thread.Stack.Method method = new Deadlocks.Locks.Lock.Thread.Stack.Method();
		method.setOwner("LBank;");
		method.setName(methodName);
		Deadlocks.Locks.Lock.Thread.Stack.Method.Object held = new Deadlocks.Locks.Lock.Thread.Stack.Method.Object();
		held.setToStr(owned);
		held.setAccess("locked");
		method.getObject().add(held);
		stack.getMethod().add(method);
		thread.setStack(stack);
		return thread;
	}

	/** Lock 1: thread 11 ("first", in transfer) holds lockA and wants lockB; thread 12 ("second", in deposit) the other way. */
	static Deadlocks deadlockOfTwo() {
		Deadlocks d = new sum.util.xml.locks.ObjectFactory().createDeadlocks();
		// The Locks container is set before its list is filled through getLocks().
		d.setLocks(new Deadlocks.Locks());
		Deadlocks.Locks.Lock lock = new Deadlocks.Locks.Lock();
		lock.setId("1");
		lock.getThread().add(deadlockThread("11", "first", "transfer", "lockB", "lockA"));
		lock.getThread().add(deadlockThread("12", "second", "deposit", "lockA", "lockB"));
		d.getLocks().getLock().add(lock);
		return d;
	}

	/**
	 * A report with one race on app/Counter.count under the given key, seen by two threads in
	 * Counter.add()V. Tests pass a different key each time (k1, k2, b1).
	 */
	static Contentions oneRace(String key) {
		Contentions c = ProcessInfo.xmlFactory.createContentions();
		c.setMainClass("app/Main");
		Contentions.Races races = ProcessInfo.xmlFactory.createContentionsRaces();
		Race race = ProcessInfo.xmlFactory.createContentionsRacesRace();
		race.setField("app/Counter.count");
		race.setKey(key);
		// Each row is thread name, field access, cs index, offset. So writer is "w", 1, 10 and
		// reader is "r", 2, 20; cs indexes 1 and 2 match the 1.cstk and 2.cstk files the filtering
		// test writes.
		String[][] threads = { { "writer", "w", "1", "10" }, { "reader", "r", "2", "20" } };
		for (String[] t : threads) {
			Race.Thread thread = ProcessInfo.xmlFactory.createContentionsRacesRaceThread();
			thread.setName(t[0]);
			Race.Thread.Method method = ProcessInfo.xmlFactory.createContentionsRacesRaceThreadMethod();
			method.setOwner("Lapp/Counter;");
			method.setName("add");
			method.setSign("()V");
			Race.Thread.Method.Seg seg = ProcessInfo.xmlFactory.createContentionsRacesRaceThreadMethodSeg();
			seg.setFldAcc(t[1]);
			seg.setCsIndex(Integer.parseInt(t[2]));
			seg.setOffset(Integer.parseInt(t[3]));
			method.getSeg().add(seg);
			thread.getMethod().add(method);
			race.getThread().add(thread);
		}
		races.getRace().add(race);
		c.setRaces(races);
		return c;
	}

	@Test
	public void deadlockReportFillsOneRowPerThreadOfTheCycle() throws Exception {
		writeReport("bank_1", ".dlk", LockMarshaller.write2String(deadlockOfTwo()));

		ProcessInfo pi = new ProcessInfo("bank_1");
		// True only when bank_1/bank_1.dlk exists where ProcessInfo looks for it under root.
		assertTrue(pi.hasDlkFile());
		Deadlocks loaded = pi.loadDeadlocks(new File(pi.getDlkPath()));
		DeadlockReportTable table = new DeadlockReportTable(pi);
		// Only the first lock is passed in; its two threads must give two rows in the order they
		// were added.
		table.processContention(loaded.getLocks().getLock().get(0));

		TableModel m = table.getModel();
		assertEquals(2, m.getRowCount());
		// Column 3 is the thread name, 4 the lock it holds and 5 the lock it requests, so row 0
		// "first" reads lockA then lockB and row 1 the reverse.
		assertTrue(((String) m.getValueAt(0, 0)).contains("Bank"));
		assertEquals("first", m.getValueAt(0, 3));
		assertEquals("lockA", m.getValueAt(0, 4));
		assertEquals("lockB", m.getValueAt(0, 5));
		assertEquals("second", m.getValueAt(1, 3));
		assertEquals("lockB", m.getValueAt(1, 4));
		assertEquals("lockA", m.getValueAt(1, 5));
	}

	@Test
	public void raceReportFillsRowsWithThreadsFieldAndAccess() throws Exception {
		writeReport("counter_1", ".rol", XmlMarshaller.write2String(oneRace("k1")));

		ProcessInfo pi = new ProcessInfo("counter_1");
		Contentions loaded = pi.loadContentionsReport(new File(pi.getRolPath()));
		RaceReportTable table = new RaceReportTable(pi);
		// Unlike the deadlock table, the race table also takes the ProcessInfo with the race.
		table.processContention(loaded.getRaces().getRace().get(0), pi);

		TableModel m = table.getModel();
		assertEquals(2, m.getRowCount());
		assertEquals("writer", m.getValueAt(0, 3));
		// The field's slashes come out as dots ("app/Counter.count" becomes "app.Counter.count"),
		// and column 5 shows "w" as "write" and "r" as "read".
		assertEquals("app.Counter.count", m.getValueAt(0, 4));
		assertEquals("write", m.getValueAt(0, 5));
		assertEquals("reader", m.getValueAt(1, 3));
		assertEquals("read", m.getValueAt(1, 5));
	}

	/**
	 * The race k2 starts out not ignored for counter_2; after a copy with the same key is saved
	 * into a filtered-out project, the same Race object counts as ignored for the source.
	 */
	@Test
	public void ignoredRaceMovesToTheFilteredOutProject() throws Exception {
		writeReport("counter_2", ".rol", XmlMarshaller.write2String(oneRace("k2")));
		ProcessInfo source = new ProcessInfo("counter_2");
		// Stack files are named by cs index in the source project folder; getProjectDir() already
		// ends with a separator.
		Files.write(new File(source.getProjectDir() + "1.cstk").toPath(), "stack1".getBytes());
		Files.write(new File(source.getProjectDir() + "2.cstk").toPath(), "stack2".getBytes());
		Race race = source.loadContentionsReport(new File(source.getRolPath())).getRaces().getRace().get(0);
		assertFalse(ProcessInfo.isRaceIgnored(race, source));

		// The folder must exist under root before ProcessInfo is built for that name.
		String filteredName = RaceFolders.timestampedName(RaceFolders.FILTERED_OUT_RACES_PREFIX);
		new File(root, filteredName).mkdirs();
		ProcessInfo filtered = new ProcessInfo(filteredName);
		Contentions moved = oneRace("k2");
		moved.setMainClass(RaceFolders.FILTERED_OUT_RACES_PREFIX);
		// The copy names cs indexes 1 and 2 and the source folder to take stack files from; a true
		// result means it was saved.
		assertTrue(filtered.saveContentions(moved, new int[] { 1, 2 }, new ArrayList<String>(), source.getProjectDir(), true));

		Contentions inFiltered = filtered.loadContentionsReport(new File(filtered.getRolPath()));
		List<Race> races = inFiltered.getRaces().getRace();
		assertEquals(1, races.size());
		// 2.cstk existing in the filtered project shows that the stack files came over from the
		// source folder.
		assertTrue(new File(filtered.getProjectDir() + "2.cstk").exists());
		// Must not throw: the moved race can still be shown in a table.
		new RaceReportTable(filtered).processContention(races.get(0), filtered);
		assertTrue(ProcessInfo.isRaceIgnored(race, source));
	}

	/**
	 * The bracketed hex is not a valid encryption of any report, so loading fails; the test checks
	 * that the failure is logged with the file name, yields no contentions, and leaves the file
	 * byte for byte as it was.
	 */
	@Test
	public void rolThatFailsToDecryptIsReportedNotShownNorSavedOver() throws Exception {
		File dir = new File(root, "broken_1");
		dir.mkdirs();
		File rol = new File(dir, "broken_1.rol");
		Files.write(rol.toPath(), "[0123456789abcdef]".getBytes());
		final List<String> errors = new ArrayList<String>();
		Logger.getLogger(ProcessInfo.class.getName()).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				// Keeps ERROR and higher events only, as message text.
				if (e.getLevel().isGreaterOrEqual(Level.ERROR)) errors.add(String.valueOf(e.getMessage()));
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		});

		ProcessInfo pi = new ProcessInfo("broken_1");
		assertNull(pi.loadContentionsReport(rol));
		// refreshContentions fails too, and the count stays at zero instead of showing a partial
		// report.
		assertFalse(pi.refreshContentions());
		assertEquals(0, pi.getContentionCount());
		assertTrue(errors.toString(), errors.toString().contains("broken_1.rol"));
		// Saving into the same folder must refuse, so the unreadable file is not replaced by a new
		// report.
		assertFalse("saved over it", pi.saveContentions(oneRace("b1"), new int[0], new ArrayList<String>(), dir.getPath() + File.separator, false));
		assertEquals("[0123456789abcdef]", new String(Files.readAllBytes(rol.toPath())));
	}
}
