package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import sum.ee.ui.callstack.CallStackPanel;
import sum.ee.ui.contentions.ContentionReportTable;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.ItemRecord;
import sum.util.NetworkMessage;
import sum.util.xml.locks.LockMarshaller;
import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.Contentions.Races.Race;
import sum.util.xml.tareport.XmlMarshaller;

/**
 * The card of a project, built as MainView.addProcess builds it for each run the project list finds
 * (ProcessInfo.getProcessPanel, with its source panels and their Java editor kit), under a display,
 * behind the licence check: the contention list switches its race cards, a deadlock row shows its
 * thread's stack, and what the node manager tells of runs reaches their cards.
 */
public class ProcessCardTest {

	static MainView view;

	@BeforeClass
	public static void setUpInstallation() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		ProcessInfoReportsTest.setUpInstallation();
		System.setProperty("java.awt.headless", "false");
		// the view the cards live in, as RaceCatcher.startup makes it
		Field mainView = RaceCatcher.class.getDeclaredField("mainView");
		mainView.setAccessible(true);
		view = MainViewMenuActionsTest.initializedView();
		mainView.set(null, view);
		// behind the licence check: the project list and the contention list, as the console fills them after it,
		// and the package prefixes it fetches at start
		MainView.licenseNeedsActivation = false;
		view.loadProcesses();
		Field packages = MainView.class.getDeclaredField("open_source_packages");
		packages.setAccessible(true);
		packages.set(null, new java.util.ArrayList<String>());
	}

	@SuppressWarnings("unchecked")
	static <T> T onEdt(final Callable<T> c) throws Exception {
		final Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return (T) r[0];
	}

	/** The run as the project list finds it, once its folder is listed. */
	static ProcessInfo listed(String name) throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (int k = 0; k < MainView.processInfoList.size(); k++)
				if (((ProcessInfo) MainView.processInfoList.get(k)).getName().equals(name))
					return (ProcessInfo) MainView.processInfoList.get(k);
		throw new AssertionError(name + " not listed");
	}

	/** A private field of MainView (its lists, as the user clicks them) or of a card. */
	static Object field(Object owner, String name) throws Exception {
		Field f = (owner == null ? MainView.class : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The run's card with its report tables, built as the project list's checker builds them. */
	static ProcessInfo card(final ProcessInfo pi) throws Exception {
		onEdt(() -> { pi.getPanel(); return pi.refreshContentions(); });
		for (int i = 0; i < 50 && pi.getContentionFieldInfoList() == null; i++) Thread.sleep(100);
		return pi;
	}

	/** The filtered project the console made, with races f1 (app.Counter.count) and f2 (app.Counter.total) on stacks 1 and 2. */
	static synchronized ProcessInfo filtered() throws Exception {
		for (int i = 0; i < 100 && MainView.getSpecialProject(RaceFolders.FILTERED_OUT_RACES_PREFIX) == null; i++) Thread.sleep(100);
		ProcessInfo pi = MainView.getSpecialProject(RaceFolders.FILTERED_OUT_RACES_PREFIX);
		if (!pi.hasRolFile()) {
			Contentions c = ProcessInfoReportsTest.oneRace("f1");
			Race other = ProcessInfoReportsTest.oneRace("f2").getRaces().getRace().get(0);
			// fields as a race moved there has them (RaceReportTable.prepareContentionsToPopulateAnotherProject)
			c.getRaces().getRace().get(0).setField("app/Counter/count");
			other.setField("app/Counter/total");
			c.getRaces().getRace().add(other);
			ProcessInfoReportsTest.writeReport(pi.getName(), ".rol", XmlMarshaller.write2String(c));
			for (int n = 1; n <= 2; n++) FileUtils.writeStringToFile(new File(pi.getProjectDir() + n + ".cstk"), "kept " + n);
		}
		return card(pi);
	}

	/** A run's report of races key1 (app.Counter.count) and key2 (app.Counter.total). */
	static Contentions twoRaces(String key1, String key2) {
		Contentions c = ProcessInfoReportsTest.oneRace(key1);
		Race other = ProcessInfoReportsTest.oneRace(key2).getRaces().getRace().get(0);
		other.setField("app/Counter.total");
		c.getRaces().getRace().add(other);
		return c;
	}

	static String stack(ProcessInfo pi, Race race, int thread) {
		return FileReader2.readFileText(new File(pi.getProjectDir() + race.getThread().get(thread).getMethod().get(0).getSeg().get(0).getCsIndex() + ".cstk")).trim();
	}

	/** The card that the first container of that kind under c shows (its visible child). */
	static Component shown(Component c, Class<?> kind) {
		if (kind.isInstance(c))
			for (Component k : ((java.awt.Container) c).getComponents())
				if (k.isVisible()) return k;
		if (c instanceof java.awt.Container)
			for (Component k : ((java.awt.Container) c).getComponents()) {
				Component found = shown(k, kind);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void finishedRaceRunSwitchesBetweenItsContentions() throws Exception {
		ProcessInfoReportsTest.writeReport("race_1", ".rol", XmlMarshaller.write2String(twoRaces("s1", "s2")));
		final ProcessInfo pi = listed("race_1");
		final JList<?> processList = (JList<?>) field(view, "processList");
		final JList<?> contentionsList = (JList<?>) field(null, "contentionsList");
		onEdt(() -> { processList.setSelectedValue(pi, false); pi.getPanel(); return pi.refreshContentions(); });
		for (int i = 0; i < 50 && pi.getContentionFieldInfoList() == null; i++) Thread.sleep(100);
		view.updateProcessContentionsListView();
		for (int i = 0; i < 50 && contentionsList.getModel().getSize() < 2; i++) Thread.sleep(100);
		assertEquals("app.Counter.total", onEdt(() -> {
			contentionsList.setSelectedIndex(1);
			view.actionOnContentionSelection();
			return shown(pi.getPanel(), sum.ee.ui.contentions.ContentionReportTablePane.class).getName();
		}));
	}

	@Test
	public void deadlockCardCountsItsLocksAndShowsTheStackOfEachRowsThread() throws Exception {
		// the stacks' class is in the default package, so a click on a row asks for no package classification
		ProcessInfoReportsTest.writeReport("bank_2", ".dlk", LockMarshaller.write2String(ProcessInfoReportsTest.deadlockOfTwo()));
		final ProcessInfo pi = card(new ProcessInfo("bank_2"));
		// a deadlock card: its locks counted, and no filtered-races item in its contention list's popup
		assertEquals("Locks Nr: 1", ((javax.swing.JLabel) field(pi.getPanel(), "jContentionsNrLabel")).getText());
		assertEquals(ProcessInfo.ContentionState.DEADLOCK, pi.contentionState);
		// and so it stays once a race is moved to or removed from the filtered project (MainView.fireIgnoreProjectChanged)
		onEdt(() -> { pi.fireChange("IGNORE_RACE_CHANGEEVENT"); return null; });
		final ContentionReportTable table = pi.getPanel().tablePane.getCRTable("lock 1");
		for (final String[] rowAndMethod : new String[][] { { "0", "transfer" }, { "1", "deposit" }, { "0", "transfer" } }) {
			String stack = onEdt(() -> {
				int row = Integer.parseInt(rowAndMethod[0]);
				table.changeSelection(row, 3, false, false);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
				javax.swing.JTable shownStack = (javax.swing.JTable) ((javax.swing.JScrollPane) shown(pi.getPanel(), CallStackPanel.class)).getViewport().getView();
				StringBuilder sb = new StringBuilder();
				for (int col = 0; col < shownStack.getColumnCount(); col++) sb.append(shownStack.getValueAt(0, col)).append(' ');
				return sb.toString();
			});
			assertTrue("row " + rowAndMethod[0] + " shows " + stack, stack.contains(rowAndMethod[1]));
		}
	}

	/** A step down a deadlocked thread's stack (as CallStackTable's arrow keys make it), then a click on the other thread's row. */
	@Test
	public void deadlockRowClickedAfterAStepDownTheStackPointsTheViewsAtItsClass() throws Exception {
		sum.util.xml.locks.Deadlocks d = ProcessInfoReportsTest.deadlockOfTwo();
		java.util.List<sum.util.xml.locks.Deadlocks.Locks.Lock.Thread.Stack.Method> stack = d.getLocks().getLock().get(0).getThread().get(0).getStack().getMethod();
		stack.add(new sum.util.xml.locks.Deadlocks.Locks.Lock.Thread.Stack.Method());
		stack.get(1).setOwner("LTeller;");
		stack.get(1).setName("run");
		ProcessInfoReportsTest.writeReport("bank_3", ".dlk", LockMarshaller.write2String(d));
		final ProcessInfo pi = card(new ProcessInfo("bank_3"));
		final ContentionReportTable table = pi.getPanel().tablePane.getCRTable("lock 1");
		assertEquals("Bank", onEdt(() -> {
			table.changeSelection(0, 0, false, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			Component shownStack = shown(pi.getPanel(), CallStackPanel.class);
			((sum.ee.ui.callstack.CallStackTable) ((javax.swing.JScrollPane) shownStack).getViewport().getView()).updateAggregator(1, 0);
			table.changeSelection(1, 0, false, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			return ((HighlightAggregator) field(shownStack.getParent(), "aggregator")).getFileName();
		}));
	}

	@Test
	public void cardWithRacesAndADeadlockCountsItsRacesAndOffersTheRaceItemOnItsRaceRowOnly() throws Exception {
		ProcessInfoReportsTest.writeReport("mix_1", ".rol", XmlMarshaller.write2String(ProcessInfoReportsTest.oneRace("m1")));
		ProcessInfoReportsTest.writeReport("mix_1", ".dlk", LockMarshaller.write2String(ProcessInfoReportsTest.deadlockOfTwo()));
		final ProcessInfo pi = listed("mix_1");
		final JList<?> processList = (JList<?>) field(view, "processList");
		final JList<?> contentionsList = (JList<?>) field(null, "contentionsList");
		onEdt(() -> { processList.setSelectedValue(pi, false); return null; });
		card(pi);
		assertEquals("Fields raced: 1", ((javax.swing.JLabel) field(pi.getPanel(), "jContentionsNrLabel")).getText());
		view.updateProcessContentionsListView();
		for (int i = 0; i < 50 && contentionsList.getModel().getSize() < 2; i++) Thread.sleep(100);
		final java.lang.reflect.Method popup = MainView.class.getDeclaredMethod("getContentionListPopupMenu", Object.class);
		popup.setAccessible(true);
		assertEquals("lock 1: false app.Counter.count: true ", onEdt(() -> {
			StringBuilder offered = new StringBuilder();
			for (int i = 0; i < contentionsList.getModel().getSize(); i++) {
				contentionsList.setSelectedIndex(i);
				offered.append(((NamedToggle) contentionsList.getModel().getElementAt(i)).getName()).append(": ").append(popup.invoke(view, contentionsList) != null).append(' ');
			}
			return offered.toString();
		}));
	}

	@Test
	public void racesMovedToFilteredProjectStayOutOfTheirProjectsAfterARestart() throws Exception {
		// shop_1's race f1 was moved to the filtered project, s1 was not
		ProcessInfoReportsTest.writeReport("shop_1", ".rol", XmlMarshaller.write2String(twoRaces("f1", "s1")));
		filtered();
		// a restart: nothing ignored until the project list starts (ProcessInfoList), then shop_1's card built before the filtered project's
		MainView.clearIgnoredSet();
		RaceFolders.checkFilteredOutFolder();
		assertEquals(1, card(new ProcessInfo("shop_1")).getContentionFieldInfoList().size());
	}

	@Test
	public void raceMovedToFilteredProjectKeepsItsOwnStacks() throws Exception {
		ProcessInfoReportsTest.writeReport("till_1", ".rol", XmlMarshaller.write2String(ProcessInfoReportsTest.oneRace("t1")));
		final ProcessInfo till = new ProcessInfo("till_1"), filtered = filtered();
		for (int n = 1; n <= 2; n++) FileUtils.writeStringToFile(new File(till.getProjectDir() + n + ".cstk"), "moved " + n);
		card(till);
		onEdt(() -> { till.getPanel().addRaceToIgnoreRacesProject("app.Counter.count"); return null; });
		java.util.List<Race> races = filtered.loadContentionsReport(new File(filtered.getRolPath())).getRaces().getRace();
		Race kept = races.get(0), moved = races.get(races.size() - 1);
		assertEquals("kept 1 kept 2 moved 1 moved 2", stack(filtered, kept, 0) + " " + stack(filtered, kept, 1) + " " + stack(filtered, moved, 0) + " " + stack(filtered, moved, 1));
	}

	@Test
	public void raceRemovedFromFilteredProjectIsNoLongerIgnored() throws Exception {
		final ProcessInfo pi = filtered();
		assertTrue(MainView.checkIfRaceIgnored("f2"));
		// the only race of its field there: back in its own project at once
		onEdt(() -> { pi.getPanel().removeRaceFromIgnoreProject("app.Counter.total"); return null; });
		assertFalse(MainView.checkIfRaceIgnored("f2"));
	}

	@Test
	public void runThatEndsBeforeItIsListedIsShownEnded() throws Exception {
		String run = MainView.getClassPathRoot() + "short_1", later = MainView.getClassPathRoot() + "long_1";
		new File(run).mkdirs();
		try (ServerSocket nodeManager = new ServerSocket(0)) {
			// the console's receiver, connected to this node manager as it is after the licence check
			MainView.gateWayPort = nodeManager.getLocalPort();
			MainView.suos_map = new java.util.HashMap<String, java.util.Set<String>>();
			java.lang.reflect.Constructor<?> receiver = Class.forName(MainView.class.getName() + "$NodeManagerReceiver").getDeclaredConstructor(MainView.class, String.class);
			receiver.setAccessible(true);
			Thread thread = (Thread) receiver.newInstance(view, "comm");
			thread.setDaemon(true);
			thread.start();
			try (Socket console = nodeManager.accept()) {
				ObjectOutputStream out = new ObjectOutputStream(console.getOutputStream());
				out.flush();
				assertEquals("Hello SUMEEUI", ((NetworkMessage) new ObjectInputStream(console.getInputStream()).readObject()).getMessageContent());
				// a run starts and ends, its folder likely not yet found by the project list; then another run starts
				for (String msg : new String[] { "PROJECT=" + run + ",true,false", "REM PROJECT=" + run, "PROJECT=" + later + ",true,false" })
					out.writeObject(new NetworkMessage(msg));
				out.flush();
				for (int i = 0; i < 100 && !MainView.knownActives.contains(later); i++) Thread.sleep(100);
			}
		}
		final ProcessInfo pi = listed("short_1");
		assertFalse(onEdt(() -> pi.getPanel().onButton.isEnabled() || pi.isRunning()));
		assertTrue(pi.formatEndTime(), pi.getEndDate() != null);
	}

	@Test
	public void cardShowsThePidStartAndEndTheRunRecorded() throws Exception {
		File run = new File(MainView.getClassPathRoot() + "ended_1");
		run.mkdirs();
		// the card is built before the run writes its .runstat; the run then ends 1014 ms after it started
		final ProcessInfo pi = card(listed("ended_1"));
		FileUtils.writeStringToFile(new File(run, ".runstat"), "pid=4242\nstartTime=1700000000000\nendTime=1700000001014");
		java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// the node manager's REM PROJECT= for a listed run, as MainView's receiver handles it
		assertEquals("Process ID: 4242|Started: " + time.format(1700000000000L) + "|Ended: " + time.format(1700000001014L) + "|Duration: 0:0:1.014", onEdt(() -> {
			pi.startTimer();
			pi.getPanel().setProcessEnded();
			StringBuilder sb = new StringBuilder();
			for (String label : new String[] { "jLabelProcessID", "jLabelStart", "jEndedTimeLabel", "jDurationLabel" })
				sb.append(sb.length() == 0 ? "" : "|").append(((javax.swing.JLabel) field(pi.getPanel(), label)).getText().trim());
			return sb.toString();
		}));
	}

	@Test
	public void classTreeTaskIsOfferedForCancelling() throws Exception {
		new File(MainView.getClassPathRoot() + "tree_1").mkdirs();
		final ProcessInfo pi = listed("tree_1");
		// the progress bar's "Cancel Running Task" lists the projects whose class tree works in the background
		assertTrue(onEdt(() -> {
			pi.getPanel();
			pi.getClassTree().listProjectClasses(0, null, null, null);
			java.util.ArrayList<ProcessInfo> tasks = new java.util.ArrayList<ProcessInfo>();
			view.prepareListOfLongRunningTasks(tasks);
			return tasks.contains(pi);
		}));
	}

	/** Each card counts its own races: a card without races keeps the healthy icon after another card with a race is built. */
	@Test
	public void cleanCardKeepsItsHealthyIconOnceARacyCardIsBuilt() throws Exception {
		new File(ProcessInfoReportsTest.root, "calm_1").mkdirs();
		final ProcessInfo calm = new ProcessInfo("calm_1");
		onEdt(() -> calm.getPanel());
		ProcessInfoReportsTest.writeReport("racy_1", ".rol", XmlMarshaller.write2String(ProcessInfoReportsTest.oneRace("r1")));
		card(new ProcessInfo("racy_1"));
		assertSame(sum.crypto.util.Const.healthyIcon, onEdt(() -> {
			calm.getPanel().repaintLabelHealth(false);
			return ((javax.swing.JButton) field(calm.getPanel(), "jButtonHealth")).getIcon();
		}));
	}

	/** A line clicked in the source view of an attached source, in the inner class's view, names the outer class it lies in. */
	@Test
	public void lineClickedInTheSourceViewNamesItsClass() throws Exception {
		final File src = new File(MainView.getClassPathRoot() + "view_1/p/G.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), "package p;\nclass G\n{\n  int x;\n  class H {\n  }\n}\n// end".getBytes());
		final ProcessInfo pi = new ProcessInfo("view_1");
		assertEquals("p.G", onEdt(() -> {
			// the card's class tree, and a source view joined to it without the card's model view (which asks the native library)
			pi.getPanel();
			HighlightAggregator aggregator = new HighlightAggregator(pi, new SourceCodePanel());
			pi.getClassTree().setPathToOriginalSourceAndStatus("p.G", src.getPath(), (byte) 2, null);
			aggregator.setSource("p.G$H", "5", "5", null, null);
			// the last line, a comment without a newline, then a line of G's body
			aggregator.getSourcePanel().updateAggregator(java.util.Collections.singleton(8));
			aggregator.getSourcePanel().updateAggregator(java.util.Collections.singleton(4));
			return aggregator.getFileName();
		}));
	}

	/**
	 * Switch to Visualizer on a profiled method, with the source attached while its class node was
	 * selected, leaves the method selected, not the class node that the class's expansion puts back.
	 */
	@Test
	public void switchToVisualizerLeavesTheMethodSelectedAfterItsClassNodeWasSelected() throws Exception {
		File dir = new File(MainView.getClassPathRoot() + "bake_1"), src = new File(Files.createTempDirectory("src").toFile(), "Bake.java");
		FileUtils.writeStringToFile(src, "package bake; public class Bake { static void knead() { } static void proof() { } }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
		// a run's class and the list of its classes, as the agent leaves them
		ItemRecord classes = new ItemRecord();
		classes.addItem("bake/Bake");
		FileUtils.writeClassEntries(dir.getPath(), java.util.Collections.singletonMap(dir.getPath(), classes));
		FileUtils.writeStringToFile(new File(dir, ".runstat"), "rootPackage=bake");
		final ProcessInfo pi = listed("bake_1");
		final JList<?> processList = (JList<?>) field(view, "processList");
		onEdt(() -> { processList.setSelectedValue(pi, false); return pi.getPanel(); });
		final DynamicTree dt = pi.getClassTree();
		final JTree tree = (JTree) field(dt, "tree");
		onEdt(() -> { dt.listProjectClasses(0, null, null, null); return null; });
		for (int i = 0; i < 100 && !onEdt(() -> selectRow(tree, "Bake")); i++) Thread.sleep(100);
		// the source attached with the class node selected, as Attach available Source leaves it
		FileUtils.writeStringToFile(new File(dir, "bake/Bake.java"), FileReader2.readFileText(src));
		dt.setPathToOriginalSourceAndStatus("bake.Bake", src.getCanonicalPath(), (byte) 2, null);
		for (String method : new String[] { "knead", "proof" }) {
			// the profile table's Switch to Visualizer on the method's row
			onEdt(() -> { view.showVisualizer(new String[] { "bake.Bake", method, "()V" }); return null; });
			for (int i = 0; i < 150 && !onEdt(() -> String.valueOf(tree.getSelectionPath()).endsWith(method + "]")); i++) Thread.sleep(100);
			// what the class's expansion queued has run
			onEdt(() -> null);
			onEdt(() -> null);
			assertTrue(method + " " + String.valueOf(tree.getSelectionPath()), onEdt(() -> String.valueOf(tree.getSelectionPath()).endsWith(method + "]")));
		}
	}

	/** Selects the tree row shown as text. */
	static boolean selectRow(JTree tree, String text) {
		for (int r = 0; r < tree.getRowCount(); r++)
			if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
				tree.setSelectionRow(r);
				return true;
			}
		return false;
	}
}
