package sum.crypto.util;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;

import sum.util.SuffixFileFilter;

/**
 * The Class DirectoryWatcher.
 */
public abstract class DirectoryWatcher extends TimerTask {
	private String directory;

	private File[] files;
	
	private final HashMap<File, Long> knownFiles = new HashMap<File, Long>();

	private SuffixFileFilter filter;

	/**
	 * Instantiates a new directory watcher.
	 *
	 * @param directory the directory
	 */
	public DirectoryWatcher(String directory) {
		this(directory, "");
	}

	/**
	 * Instantiates a new directory watcher.
	 *
	 * @param directory the directory
	 * @param string the string
	 */
	public DirectoryWatcher(String directory, String string) {
		super();
		this.directory = directory;
		this.filter = new SuffixFileFilter(string);
		// Files present at construction are the baseline and are never reported as "add".
		files = new File(directory).listFiles(filter);
		if (files == null) {
			return;
		}

		// transfer to the hashmap to be used a reference and keep the
		// lastModfied value
		for (int i = 0; i < files.length; i++) {
			knownFiles.put(files[i], new Long(files[i].lastModified()));
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	public final void run() {

		// latest collection, if item removed, it will fail
		// to be copied into checkedFiles set. This works.
		Set<File> checkedFiles = new HashSet<File>();

		files = new File(directory).listFiles(filter);
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {

			// Lookup uses File equality, which compares paths.
			Long current = knownFiles.get(files[i]);
			checkedFiles.add(files[i]);

			if (null == current) {

				// new file
				knownFiles.put(files[i], new Long(files[i].lastModified()));
				onChange(files[i], "add");

			} else {

				// modified file
				if (current.longValue() != files[i].lastModified()) {
					knownFiles.put(files[i], new Long(files[i].lastModified()));
					onChange(files[i], "modify");
				}
			}
		}

		// detect removed files
		// - copy the list before iterating
		// to avoid concurrent modifications
		Set<File> knownFilesCopy = ((HashMap<File, Long>) knownFiles.clone()).keySet();

		// Removing from the cloned key set leaves knownFiles untouched; what remains are the files
		// gone since the last run.
		knownFilesCopy.removeAll(checkedFiles);

		Iterator<File> removedFilesIterator = knownFilesCopy.iterator();

		while (removedFilesIterator.hasNext()) {
			File removedFile = removedFilesIterator.next();
			// Forgotten before notifying, so a file that reappears later is reported as "add"
			// again.
			knownFiles.remove(removedFile);
			onChange(removedFile, "delete");
		}
	}

	/**
	 * On change.
	 *
	 * @param file the file
	 * @param action the action: "add", "modify" or "delete"
	 */
	protected abstract void onChange(File file, String action);
}
