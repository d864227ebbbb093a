package sum.crypto.util;

import java.io.File;
import java.util.TimerTask;

import sum.util.SuffixFileFilter;

/**
 * The Class NewFileWatcher.
 */
public abstract class NewFileWatcher extends TimerTask {
	private final String directory;

	private final SuffixFileFilter filter;
	private long lastScanTime;

	/**
	 * Instantiates a new directory watcher.
	 *
	 * @param directory the directory
	 * @param suffix is suffix
	 */
	public NewFileWatcher(final String directory, final String suffix) {
		super();
		this.directory = directory;
		// Starting at 0 means the first run reports every file with a nonzero timestamp.
		this.lastScanTime = 0;
		this.filter = new SuffixFileFilter(suffix);
	}

	public final void run() {

		File[] files = new File(directory).listFiles(filter);

		long timestamp = lastScanTime;
		try {
			for (final File file : files) {
				long fileTimestamp = file.lastModified();

				// Strictly greater, so a file whose timestamp equals the newest one already seen
				// is not reported.
				if (fileTimestamp > lastScanTime) {
					onNewFile(file);
					if (fileTimestamp > timestamp) {
						timestamp = fileTimestamp;
					}
				}
			}

			// The mark advances only if the loop finishes; if onNewFile throws, the same files are
			// offered again on the next run.
			this.lastScanTime = timestamp;
		} catch (final Exception e) {
			// ignore
		}

	}

	/**
	 * On new file.
	 *
	 * @param file the file
	 */
	protected abstract void onNewFile(File file);
}
