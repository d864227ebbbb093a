/*
 * Polls one directory, as a timer task, for files with a given suffix and calls onFileChanged for
 * each change found. When the count of matching files differs from the last run, one callback gets
 * an empty-path File and only the count is stored; otherwise each file newer than the stored time
 * is reported.
 */
package sum.crypto.util;

import java.io.File;
import java.util.TimerTask;

import sum.util.SuffixFileFilter;

/**
 * The Class DirectoryChangeWatcher.
 */
public abstract class DirectoryChangeWatcher extends TimerTask {
	private String directory;

	private long latestModified;

	private SuffixFileFilter filter;

	private int fileCount;
	/**
	 * Instantiates a new directory watcher.
	 *
	 * @param directory the directory
	 * @param suffix is suffix
	 */
	public DirectoryChangeWatcher(String directory, String suffix) {
		super();
		this.directory = directory;
		this.latestModified = 0;
		this.filter = new SuffixFileFilter(suffix);
	}

	public final void run() {
		
		File[] files = new File(directory).listFiles(filter);
		if (files == null) {
			return;
		}
		long timestamp = latestModified;
		if(files.length != fileCount) {
			fileCount = files.length;
			onFileChanged(new File(""));
		} else {
			for (File file : files) {
				long fileTimestamp = file.lastModified();

				// A time of 0 is reported on every run.
				if (fileTimestamp > latestModified || 0 == fileTimestamp) {
					onFileChanged(file);
					if (fileTimestamp > timestamp) {
						timestamp = fileTimestamp;
					}
				}
			}

			latestModified = timestamp;
		}
	}

	/**
	 * On file changed.
	 *
	 * @param file the file
	 */
	protected abstract void onFileChanged(File file);
}
