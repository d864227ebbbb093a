package sum.crypto.util;

import org.objectweb.asm.ClassReader;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

/**
 * The Class DependencyScanner.
 */
public class DependencyScanner {

	/** The logger. */
	static Logger LOG = Logger.getLogger(DependencyScanner.class.getName());

	/** The visitor. */
	private DependencyClassVisitor visitor = null;

	/**
	 * Instantiates a new dependency scanner.
	 *
	 * @param name the name
	 */
	public DependencyScanner(String name) {
		// One visitor per scanner, so every scan call adds to the same model and results build up
		// across files.
		visitor = new DependencyClassVisitor(name);
	}

	/**
	 * Gets the result.
	 *
	 * @return the result
	 */
	public ClassContentCache getResult() {
		return visitor.getModel();
	}

	/**
	 * From file.
	 *
	 * @param path the path
	 * @return true, if successful
	 */
	public boolean scanFile(final String path) {
		boolean rval = false;
		try {
			File file = new File(path);
			// Paths that do not exist or lack the ".class" suffix return false without logging
			// anything.
			if (file.exists() && path.endsWith(".class")) {
				if (file.length() > 0) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						ClassReader cr = new ClassReader(fis);
						// Classes already in the model are looked up by name, not added again, so
						// rescanning a file does not duplicate entries.
						cr.accept(visitor, 0);
						rval = true;
					} catch (Exception e) {
						// Parse failures are logged at info level only and leave the result false.
						LOG.info(""+e+" file "+path);
					} finally {
						if (fis != null) {
							fis.close();
						}
					}
				} else {
					LOG.error("fromFile(" + path + ") - file is empty!");
				}
			}
		} catch (Exception e) {
			LOG.error("invalid file: " + path);
			rval = false;
		}

		return rval;
	}

	/**
	 * From buffer.
	 *
	 * @param buffer the buffer
	 * @return true, if successful
	 */
	public boolean scanBytes(final byte[] buffer) {
		boolean rval = false;
		try {
			ClassReader cr = new ClassReader(buffer);
			cr.accept(visitor, 0);
			rval = true;
		} catch (Exception e) {
			LOG.error("invalid class in buffer: " + e);
			rval = false;
		}

		return rval;
	}
	/*
	 * Collect dependencies from all class files under given directory.
	 */
	public void scanDirectory(final String path) {
		try {
			// Always recurses into subdirectories.
			scanDirectoryTree(path, true);
		} catch (Exception e) { // catch-all
			LOG.error("Can't collect dependencies from directory: " + path + " " + e.toString());
		}

	}

	/*
	 * Collect dependencies from all class files under given directory, optionally recursing
	 */
	public void scanDirectoryTree(final String path, boolean recurse) {
		// Open the directory
		try {
			File dir = new File(path);
			if (dir.exists()) {
				if (dir.isDirectory()) {
					File[] items = dir.listFiles();
					int count = items.length;
					for (int idx = 0; idx < count; ++idx) {
						if (items[idx].isDirectory()) {
							if (!recurse) {
								continue;
							}
							scanDirectoryTree(items[idx].getPath(), recurse);
						}
						if (items[idx].toString().endsWith(".class")) {

							FileInputStream fis = null;
							try {
								fis = new FileInputStream(items[idx]);
								ClassReader cr = new ClassReader(fis);
								// ClassReader has already read the whole stream into memory, so
								// accept runs with the file closed; the second close in finally
								// has no further effect.
								fis.close();
								cr.accept(visitor, 0);
							} catch (Exception e) {
								LOG.error(e + " cannot read " + items[idx].toString());
							} finally {
								if (fis != null) {
									fis.close();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) { // catch-all
			LOG.error("Can't collect dependencies from directory: " + path + " " + e.toString());
		}

	}

	/**
	 * From file into.
	 *
	 * @param collector the collector
	 * @param path the path
	 */
	public void scanFileInto(final DependencyScanner collector, final String path) {
		// Scans into the given collector's model, not into this scanner's.
		collector.scanFile(path);
	}

}
