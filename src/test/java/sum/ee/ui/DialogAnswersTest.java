package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import sum.ee.ui.dynamictree.DynamicTree;
import sum.util.SumConstants;

/**
 * Answers given in the console's dialogs take effect, with the dialogs answered as a user would.
 */
public class DialogAnswersTest {

	@BeforeClass
	public static void setUpInstallation() throws Exception {
		ProcessCardTest.setUpInstallation();
		Field list = MainView.class.getDeclaredField("open_source_packages");
		list.setAccessible(true);
		list.set(null, new ArrayList<String>(Arrays.asList(SumConstants.ignoredPackagePrefixes)));
	}

	/**
	 * The classify dialog that a class without source opens (DynamicTree.bringSourceCodeDialog2)
	 * keeps the answer for the class's package, so the package is not asked about again.
	 */
	@Test
	public void classifyAnswerIsKeptForThePackage() throws Exception {
		ProcessInfo pi = new ProcessInfo("classify_1");
		DynamicTree tree = new DynamicTree(pi);
		Thread answer = answerDialogs("jButtonOther", null);
		try {
			tree.bringSourceCodeDialog2(new HighlightAggregator(pi).setSource("org.h2.Driver", "1", "1", null, null));
		} finally {
			answer.interrupt();
		}
		// 5: the package is recorded as neither open source nor with source, and is not asked again
		assertEquals(5, tree.checkDecompilePermittedAndUpdateOpenSourceObject("org.h2.Driver"));
	}

	/** Backup and Reset with a project still running: after the warning's Start, the backup runs. */
	@Test
	public void backupWithARunningProjectGoesOnAfterTheWarning() throws Exception {
		File project = new File(MainView.getClassPathRoot(), "backup_1");
		assertTrue(project.mkdirs());
		Files.write(new File(project, "backup_1.rol").toPath(), "report".getBytes());
		// the console's project list finds the new folder, and its run is still on
		MainView.processInfoList = ProcessInfoList.getInstance();
		for (int i = 0; i < 100 && MainView.processInfoList.indexOfEntry("backup_1") < 0; i++) {
			Thread.sleep(100);
		}
		((ProcessInfo) MainView.processInfoList.get(MainView.processInfoList.indexOfEntry("backup_1"))).setRunState(ProcessInfo.RunState.RUNNING);

		File destination = Files.createTempDirectory("backup").toFile();
		Thread answer = answerDialogs("Start", destination);
		try {
			RaceCatcher.getMainView().backupKnowledgeBaseAndStartFresh();
			// the backup runs in the background: <destination>/saved_kb/_<time>/kb.zip
			File zip = null;
			for (int i = 0; i < 200 && (zip = kbZip(destination)) == null; i++) {
				Thread.sleep(100);
			}
			assertTrue("no backup was made", zip != null);
		} finally {
			answer.interrupt();
		}
	}

	/** A backup that cannot make its folder, and a restore of a backup folder without kb.zip, each say they failed. */
	@Test
	public void failedBackupAndRestoreAreReportedAsFailures() throws Exception {
		File destination = Files.createTempDirectory("backup").toFile();
		assertTrue(new File(destination, "saved_kb").createNewFile());
		KnowledgeBaseBackup backup = new KnowledgeBaseBackup(destination.getPath());
		backup.execute();
		backup.get();
		assertEquals("Error: Backup failed", shownMessage("Backup"));
		// the folder a failed zip leaves behind
		File saved = Files.createTempDirectory("saved_kb").toFile();
		assertTrue(new File(saved, "_empty").mkdir());
		KnowledgeBaseRestore restore = new KnowledgeBaseRestore(saved.getPath());
		restore.setSource("_empty");
		restore.execute();
		restore.get();
		assertEquals("Error: Restore failed", shownMessage("Restore"));
	}

	/** Closes the message dialog whose text starts with {@code start} once it shows, and gives its title and text. */
	private static String shownMessage(final String start) throws Exception {
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			String shown = ProcessCardTest.onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
						if (String.valueOf(message).startsWith(start)) {
							w.dispose();
							return ((JDialog) w).getTitle() + ": " + message;
						}
					}
				}
				return null;
			});
			if (shown != null) {
				return shown;
			}
		}
		return null;
	}

	private static File kbZip(File destination) {
		File[] saved = new File(destination, "saved_kb").listFiles();
		return saved == null || saved.length == 0 || !new File(saved[0], "kb.zip").exists() ? null : new File(saved[0], "kb.zip");
	}

	/**
	 * Until interrupted, presses the button named or labelled {@code button} in each dialog that shows,
	 * and approves a file chooser with {@code dir}.
	 */
	static Thread answerDialogs(final String button, final File dir) {
		Thread answer = new Thread(() -> {
			try {
				while (true) {
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing()) {
								press(w, button, dir);
							}
						}
					});
					Thread.sleep(300);
				}
			} catch (Exception e) {
				// interrupted: the test is done with its dialogs
			}
		});
		answer.setDaemon(true);
		answer.start();
		return answer;
	}

	private static boolean press(Container c, String button, File dir) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFileChooser) {
				((JFileChooser) k).setSelectedFile(dir);
				((JFileChooser) k).approveSelection();
				return true;
			}
			if (k instanceof AbstractButton && (button.equals(k.getName()) || button.equals(((AbstractButton) k).getText()))) {
				((AbstractButton) k).doClick();
				return true;
			}
			if (k instanceof Container && press((Container) k, button, dir)) {
				return true;
			}
		}
		return false;
	}
}
