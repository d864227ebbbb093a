/*
 * Reads every .java under src/main/java as text and uses regular expressions to find the resource
 * lookups the screens make by name. When a file calls getResourceMap(X.class), the BSAF resource
 * map of X must hold every key the file reads by literal name, and keys ending in ".icon" must
 * yield an icon. Each .png named with a class or with getClass() must resolve through that class's
 * getResource. All misses go into one list so the failure names them all. Last, ModelViewer's
 * static iconMap is read by reflection and must be non-empty with no null value.
 */
package sum.ee.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.junit.Test;

import sum.ee.ui.modelviewer.ModelViewer;

/**
 * Every resource the console's screens load by name resolves: the keys each class reads from the
 * BSAF resource map of getResourceMap(X.class), the icons named with a class (SumUtil.loadIcon,
 * getResource), and the model viewer's numbered icons of its icon map.
 */
public class ScreenResourcesTest {

	/**
	 * Group 1 is the class named in getResourceMap(Foo.class); only the first match in a file is
	 * used.
	 */
	private static final Pattern RESOURCE_MAP = Pattern.compile("getResourceMap\\(\\s*([\\w.]+)\\.class\\s*\\)");
	/**
	 * Group 1 is the literal key of resourceMap.getX("key") or
	 * getResourceMap(X.class).getX("key"); for example resourceMap.getString("title.text") gives
	 * title.text.
	 */
	private static final Pattern KEY = Pattern.compile("(?:resourceMap|getResourceMap\\(\\s*[\\w.]+\\.class\\s*\\))\\s*\\.get\\w+\\(\\s*\"([^\"]+)\"");
	/**
	 * Group 1 is the class before ".class", or null for getClass(); group 2 is the .png name,
	 * either after a comma (loadIcon(X.class, "a.png")) or inside getResource("a.png").
	 */
	private static final Pattern ICON = Pattern.compile("(?:([\\w.]+)\\.class|getClass\\(\\))(?:\\s*,\\s*|\\.getResource\\(\\s*)\"([^\"]+\\.png)\"");

	@Test
	public void everyBundleAndIconTheScreensLoadResolves() throws Exception {
		// outside a launch BSAF hands out the application (and its resource maps) only at design time
		java.beans.Beans.setDesignTime(true);
		Path root = Paths.get("src/main/java");
		List<Path> sources;
		try (Stream<Path> files = Files.walk(root)) {
			sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		Map<String, String> classNames = new HashMap<String, String>();
		for (Path p : sources) {
			// Simple name to qualified name; if two files share a simple name, the one read later
			// wins.
			classNames.put(p.getFileName().toString().replace(".java", ""), className(root, p));
		}
		List<String> missing = new ArrayList<String>();
		for (Path p : sources) {
			String src = new String(Files.readAllBytes(p), "UTF-8");
			String own = className(root, p);
			Matcher m = RESOURCE_MAP.matcher(src);
			if (m.find()) {
				// All keys found in the file are checked against the map of the first class the
				// file names.
				ResourceMap map = Application.getInstance(RaceCatcher.class).getContext().getResourceMap(load(m.group(1), classNames));
				for (Matcher k = KEY.matcher(src); k.find();) {
					if (!map.containsKey(k.group(1)) || (k.group(1).endsWith(".icon") && map.getIcon(k.group(1)) == null)) {
						missing.add(own + ": key " + k.group(1));
					}
				}
			}
			for (Matcher i = ICON.matcher(src); i.find();) {
				// A null group 1 means getClass(), so the file's own class is used.
				Class<?> cl = load(i.group(1) != null ? i.group(1) : own, classNames);
				if (cl.getResource(i.group(2)) == null) {
					missing.add(own + ": icon " + i.group(2));
				}
			}
		}
		// Guards against a wrong working directory, where the walk would find nothing and the test
		// would pass empty.
		assertTrue("no source files were read", sources.size() > 100);
		assertTrue("missing: " + missing, missing.isEmpty());

		Field iconMap = ModelViewer.class.getDeclaredField("iconMap");
		iconMap.setAccessible(true);
		Map<?, ?> icons = (Map<?, ?>) iconMap.get(null);
		assertFalse("the model viewer maps no icon", icons.isEmpty());
		assertFalse("model viewer icons missing: " + icons, icons.containsValue(null));
	}

	/**
	 * src/main/java/sum/ee/ui/MainView.java with root src/main/java gives sum.ee.ui.MainView.
	 */
	private static String className(Path root, Path source) {
		return root.relativize(source).toString().replace(".java", "").replace(File.separatorChar, '.');
	}

	/**
	 * A name with a dot is taken as qualified, otherwise it is looked up by simple name; loading
	 * with initialize false runs no static initializer of the screen classes.
	 */
	private static Class<?> load(String name, Map<String, String> classNames) throws ClassNotFoundException {
		String fullName = name.contains(".") ? name : classNames.get(name);
		return Class.forName(fullName, false, ScreenResourcesTest.class.getClassLoader());
	}
}
