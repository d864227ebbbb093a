/*
 * Static file-system helpers. Two return the canonical current or parent directory path, or "" if
 * resolving it throws. One deletes a directory tree bottom-up. Two collect a tree's directories in
 * pre-order into a list the caller passes in and gets back.
 */
package sum.util;

import java.io.File;
import java.util.List;

public class FileUtils2 {

	public static String currentDirPath() {
		String path = "";
		try {
			path = new File(".").getCanonicalPath();
		} catch (Exception e) {
		}
		return path;
	}
	
	public static String parentDirPath() {
		String path = "";
		try {
			path = new File("..").getCanonicalPath();
		} catch (Exception e) {
		}
		return path;
	}
	
	/**
	 * Only a directory is accepted. Failures to delete files or subdirectories are ignored, so
	 * they show up only when deleting this directory itself fails and throws.
	 */
	public static void deleteRecursively(File dir) throws Exception {
		if (false == dir.isDirectory()) {
			throw new Exception("parameter is not a directory!");
		}
		// listFiles returns null on an I/O error; the dereference then throws out of this method.
		File[] files = dir.listFiles();
		int len = files.length;
		for (int i = 0; i < len; i ++) {
			if (files[i].isDirectory()) {
				try {
					deleteRecursively(files[i]);
				} catch (Exception e) {
				}
			} else {
				files[i].setWritable(true);
				// A file that cannot be deleted is left in place with no signal. The following
				// delete of the parent will then fail.
				if (!files[i].delete()) {
				}
			}
		}
		dir.setWritable(true);
		if (!dir.delete()) {
			throw new Exception("could not delete directory: " + dir.getPath());
		}
	}

	/**
	 * Each directory is added before its subdirectories. Any exception, such as a null listFiles
	 * result, is swallowed and leaves the list partly filled. A non-directory argument returns the
	 * list unchanged.
	 */
	public static List<String> collectDirectoryPaths(File dir, List<String> list) {
		try {
			if (dir.isDirectory()) {
                list.add(dir.getPath());
				File[] files = dir.listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						collectDirectoryPaths(f, list);
					}
				}
			}
		} catch (Exception e) {}
		return list;
	}

	public static List<File> collectDirectories(File dir, List<File> list) {
		try {
			if (dir.isDirectory()) {
                list.add(dir);
				File[] files = dir.listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						collectDirectories(f, list);
					}
				}
			}
		} catch (Exception e) {}
		return list;
	}

}
