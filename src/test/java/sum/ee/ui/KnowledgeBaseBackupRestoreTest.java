/*
 * Checks that a knowledge-base backup and restore round-trip project folders. SUMDIR and
 * MainView's open source package list are set once if nothing has set them. The test writes two
 * project folders, each holding one .rol file, under MainView's class path root. It backs them up,
 * checks that the folders are gone and that a single backup folder holding kb.zip exists, then
 * restores that backup and compares the file bytes. After each test both project folders are
 * deleted.
 */
package sum.ee.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sum.util.FileUtils2;
import sum.util.SumConstants;

/**
 * Backing up the knowledge base zips the project folders under SE_CLASSPATH and clears them;
 * restoring that backup gives the same project folders back.
 */
public class KnowledgeBaseBackupRestoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These two folder names are created by the test and deleted after it, even when an assertion
	 * fails partway through.
	 */
	private final String[] projects = {"kbtest_2026_12_17_10_00_00_101", "kbtest_2026_12_17_10_00_01_102"};

	/** The console's start sets the open source package list (here its fall-back) before the project list is made. */
	@BeforeClass
	public static void openSourcePackages() throws Exception {
		// The property is only set when unset, so a SUMDIR handed to the JVM is kept.
		if (System.getProperty("SUMDIR") == null) {
			System.setProperty("SUMDIR", "src/main/install");
		}
		Field list = MainView.class.getDeclaredField("open_source_packages");
		list.setAccessible(true);
		// The field is private static, hence the reflection; it is filled only when null, so a
		// list set earlier in the same JVM is kept.
		if (list.get(null) == null) {
			list.set(null, new ArrayList<String>(Arrays.asList(SumConstants.ignoredPackagePrefixes)));
		}
	}

	@After
	public void removeProjects() throws Exception {
		for (String p : projects) {
			FileUtils2.deleteRecursively(new File(MainView.getClassPathRoot(), p));
		}
	}

	@Test
	public void restoreGivesBackTheBackedUpProjectFolders() throws Exception {
		File kb = new File(MainView.getClassPathRoot());
		for (String p : projects) {
			File dir = new File(kb, p);
			assertTrue(dir.mkdirs());
			Files.write(new File(dir, p + ".rol").toPath(), ("report of " + p).getBytes(StandardCharsets.UTF_8));
		}

		KnowledgeBaseBackup backup = new KnowledgeBaseBackup(tmp.getRoot().getPath());
		backup.execute();
		// get follows execute so the checks below run after the backup's work.
		backup.get();
		for (String p : projects) {
			assertFalse(p + " is cleared by the backup", new File(kb, p).exists());
		}

		File savedKb = new File(KnowledgeBaseBackup.getSavedKbRoot());
		String[] backups = savedKb.list();
		// Exactly one entry is expected, so a backup left in the saved folder by an earlier run
		// fails here; that entry's name is the source the restore takes.
		assertEquals(1, backups.length);
		assertTrue(new File(savedKb, backups[0] + File.separator + "kb.zip").isFile());

		KnowledgeBaseRestore restore = new KnowledgeBaseRestore(savedKb.getPath());
		restore.setSource(backups[0]);
		restore.execute();
		restore.get();
		for (String p : projects) {
			File rol = new File(new File(kb, p), p + ".rol");
			// Bytes are compared, so the restore must give back each file's exact content.
			assertArrayEquals(("report of " + p).getBytes(StandardCharsets.UTF_8), Files.readAllBytes(rol.toPath()));
		}
	}
}
