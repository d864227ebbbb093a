package sum.crypto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.objectweb.asm.ClassReader;

/**
 * Collects the class names (dotted) found under directories and in jars. The owner frame may be
 * null.
 */
public class FileCollector {
	private static final Logger logger = Logger.getLogger(FileCollector.class.getName());

	private final ArrayList<String> collected = new ArrayList<String>();
	private volatile boolean cancelled;
	private String root;

	public FileCollector(JFrame owner) {
	}

	/** The package directory ("a/b") of the class in the given .class file, read from the class itself. */
	public String packageDirOf(String classFile) {
		try (InputStream in = new FileInputStream(classFile)) {
			String internalName = new ClassReader(in).getClassName();
			int end = internalName.lastIndexOf('/');
			return end > -1 ? internalName.substring(0, end) : "";
		} catch (Exception e) {
			logger.error(e.toString());
			return "";
		}
	}

	public void setRoot(String root) {
		this.root = root;
	}

	/** true when the root file is the class of the descriptor ("La/b/C;" or "a/b/C"). */
	public boolean matches(String descriptor) {
		String internal = descriptor.startsWith("L") && descriptor.endsWith(";") ? descriptor.substring(1, descriptor.length() - 1) : descriptor;
		return root != null && root.replace(File.separatorChar, '/').endsWith(internal + ".class");
	}

	/** @return true when cancelled */
	public boolean collectDirectories(ArrayList<String> dirs) {
		for (String dir : dirs) {
			if (cancelled) break;
			collectDir(new File(dir), "");
		}
		return cancelled;
	}

	private void collectDir(File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (cancelled) return;
			if (f.isDirectory()) {
				collectDir(f, prefix + f.getName() + ".");
			} else if (f.getName().endsWith(".class")) {
				collected.add(prefix + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}

	/** @return true when cancelled */
	public boolean collectJars(ArrayList<String> jars) {
		for (String jar : jars) {
			if (cancelled) break;
			try (JarFile jf = new JarFile(jar)) {
				for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements() && !cancelled;) {
					String n = en.nextElement().getName();
					if (n.endsWith(".class")) collected.add(n.substring(0, n.length() - 6).replace('/', '.'));
				}
			} catch (Exception e) {
				logger.error(jar + ": " + e.toString());
			}
		}
		return cancelled;
	}

	public ArrayList<String> getCollectedClasses() {
		return collected;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
