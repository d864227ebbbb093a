package sum.ee.ui.decompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sum.ee.ui.MainView;

public class DecompilerWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;

	/**
	 * Each test calls this first; it points the static classPathRoot at a new "classes" folder and
	 * returns classes/proj, which javac or mkdirs then creates.
	 */
	private File project() throws Exception {
		root = tmp.newFolder("classes");
		// the class-path root is a setting of the console (SE_CLASSPATH); point it at this test's folder
		Field f = MainView.class.getDeclaredField("classPathRoot");
		f.setAccessible(true);
		f.set(null, root.getPath() + File.separator);
		return new File(root, "proj");
	}

	@Test
	public void decompiledClassShowsItsMethods() throws Exception {
		File project = project();
		File src = tmp.newFile("Account.java");
		Files.write(src.toPath(), ("package a.b; public class Account { int total;"
				+ " public void deposit(int n) { total += n; } public int balance() { return total; } }")
				.getBytes(StandardCharsets.UTF_8));
		// javac writes a/b/Account.class under the project; 0 means the compile succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", project.getPath(), src.getPath()));

		// The project is named by its folder name and the class by its dotted name.
		assertEquals(1, DecompilerWrapper.getInstance().decompileClass("proj", "a.b.Account"));

		String text = new String(Files.readAllBytes(new File(project, "a/b/Account.java").toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("class Account"));
		assertTrue(text.contains("deposit(int"));
		assertTrue(text.contains("balance()"));
	}

	@Test
	public void missingClassFailsAndLeavesNoSource() throws Exception {
		File project = project();
		// Only the package folder exists, with no class file in it.
		new File(project, "a/b").mkdirs();

		assertEquals(-1, DecompilerWrapper.getInstance().decompileClass("proj", "a.b.Gone"));
		assertFalse(new File(project, "a/b/Gone.java").exists());
	}
}
