/*
 * Covers how a project's classes get into the console. The first test lets
 * SumUtil.updateProjectMap copy a compiled class folder, two packages plus a text file, into a
 * project under a temporary class-path root, then checks that DynamicTree lists exactly the two
 * classes. The second test builds a jar whose only entry is a library jar without a manifest, and
 * checks that the inner jar's class is copied into the project. The third test scans a compiled
 * class and an interface with DependencyScanner and checks the access text ClassNodeInfo gives
 * each. The first and third tests overwrite the static classPathRoot by reflection.
 */
package sum.ee.ui.dynamictree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sum.crypto.util.DependencyScanner;
import sum.crypto.util.SumUtil;
import sum.depends.xml.ClassesContent.ClassContent;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.xml.ClassesInfo;

public class DynamicTreeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void projectFromClassFolderListsExactlyItsClasses() throws Exception {
		File root = tmp.newFolder("classes");
		// Keeps a SUMDIR that another test in the same JVM has already set, and falls back to the
		// shipped install folder otherwise.
		if (System.getProperty("SUMDIR") == null) {
			System.setProperty("SUMDIR", "src/main/install");
		}
		// the class-path root is a setting of the console (SE_CLASSPATH); point it at this test's folder
		Field f = MainView.class.getDeclaredField("classPathRoot");
		f.setAccessible(true);
		f.set(null, root.getPath() + File.separator);

		// a class folder as a user picks it: two packages and a file that is no class
		File classFolder = tmp.newFolder("app");
		File a = tmp.newFile("Shop.java");
		Files.write(a.toPath(), "package com.shop; public class Shop { void open() { } }".getBytes(StandardCharsets.UTF_8));
		File b = tmp.newFile("Item.java");
		Files.write(b.toPath(), "package com.shop.model; public class Item { int price; }".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classFolder.getPath(), a.getPath(), b.getPath()));
		// A file that is not a class, which must not turn up in the tree.
		Files.write(new File(classFolder, "readme.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));

		File projectDir = new File(root, "shop");
		assertTrue(projectDir.mkdirs());
		// The class folder list is the second argument; the other sources are null. The project
		// path ends with a separator.
		SumUtil.updateProjectMap(projectDir.getPath() + File.separator,
				new ArrayList<String>(Arrays.asList(classFolder.getPath())), null, null, null, null);
		// and records where the classes came from, as MainView.ProjectCreator does after the copy
		Files.write(new File(projectDir, ".project_source").toPath(), ("dir=" + classFolder.getPath()).getBytes(StandardCharsets.UTF_8));

		ProcessInfo processInfo = new ProcessInfo("shop");
		DynamicTree tree = new DynamicTree(processInfo);
		// Fills the tree's class list from the project folder.
		tree.getNewFilesOneTime(processInfo.getProjectDir());

		Set<String> names = new HashSet<String>();
		for (ClassesInfo.XClasses.XClass xc : tree.getXClassesList()) {
			names.add(xc.getName());
		}
		// Dotted class names only; readme.txt does not appear.
		assertEquals(new HashSet<String>(Arrays.asList("com.shop.Shop", "com.shop.model.Item")), names);
	}

	@Test
	public void projectFromJarTakesTheClassesOfANestedJar() throws Exception {
		File classFolder = tmp.newFolder("app");
		File a = tmp.newFile("Shop.java");
		Files.write(a.toPath(), "package com.shop; public class Shop { }".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classFolder.getPath(), a.getPath()));
		// the application's jar carries a library jar made without a manifest (jar cfM)
		ByteArrayOutputStream lib = new ByteArrayOutputStream();
		// An inner jar holding just the class entry, with no META-INF/MANIFEST.MF.
		try (ZipOutputStream z = new ZipOutputStream(lib)) {
			z.putNextEntry(new ZipEntry("com/shop/Shop.class"));
			z.write(Files.readAllBytes(new File(classFolder, "com/shop/Shop.class").toPath()));
		}
		File jar = tmp.newFile("app.jar");
		// The outer jar's only entry is lib/shop.jar, so the class exists only inside the nested
		// jar.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar))) {
			z.putNextEntry(new ZipEntry("lib/shop.jar"));
			z.write(lib.toByteArray());
		}

		File projectDir = tmp.newFolder("shop");
		// Here the jar list is the third argument and the folder list is null.
		SumUtil.updateProjectMap(projectDir.getPath() + File.separator, null,
				new ArrayList<String>(Arrays.asList(jar.getPath())), null, null, null);
		// The class must land at its package path at the project root, not under lib/.
		assertTrue("class of the nested jar copied", new File(projectDir, "com/shop/Shop.class").isFile());
	}

	@Test
	public void classNodesOfAClassAndAnInterfaceShowTheirOwnAccess() throws Exception {
		File classFolder = tmp.newFolder("app");
		File a = tmp.newFile("Till.java");
		Files.write(a.toPath(), "package com.shop; public class Till implements Pay { public void pay() { } }".getBytes(StandardCharsets.UTF_8));
		File b = tmp.newFile("Pay.java");
		Files.write(b.toPath(), "package com.shop; public interface Pay { void pay(); }".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classFolder.getPath(), a.getPath(), b.getPath()));

		// scanned and labelled as the tree does when a class node is expanded (attachClassDetails)
		Field f = MainView.class.getDeclaredField("classPathRoot");
		f.setAccessible(true);
		// The scanner is created with "app", the class folder's name under this root.
		f.set(null, tmp.getRoot().getPath() + File.separator);
		DependencyScanner scanner = new DependencyScanner("app");
		assertTrue(scanner.scanFile(new File(classFolder, "com/shop/Till.class").getPath()));
		assertTrue(scanner.scanFile(new File(classFolder, "com/shop/Pay.class").getPath()));
		ClassContent till = scanner.getResult().findClassContent("com/shop/Till");
		ClassContent pay = scanner.getResult().findClassContent("com/shop/Pay");
		// Each access string ends with a space. Till gives "public "; Pay, which javac marks
		// abstract because it is an interface, gives "abstract interface public ".
		assertEquals("public ", new ClassNodeInfo(till.getName(), till.getSuperName(), till.getAccess()).getAccess());
		assertEquals("abstract interface public ", new ClassNodeInfo(pay.getName(), pay.getSuperName(), pay.getAccess()).getAccess());
	}
}
