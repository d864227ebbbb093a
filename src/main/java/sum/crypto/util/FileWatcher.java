package sum.crypto.util;

import java.io.File;
import java.util.TimerTask;

public abstract class FileWatcher extends TimerTask {
	private long lastModified;

	private File file;

	/**
	 * Instantiates a new file watcher.
	 *
	 * @param file the file
	 */
	public FileWatcher(File file) {
		super();
		this.file = file;
		// The baseline is taken now, so the first run reports nothing unless the file has changed
		// since construction.
		lastModified = file.lastModified();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	public final void run() {
		long timestamp = file.lastModified();
		// Inequality, so a deleted file also triggers, because lastModified then returns 0.
		if (lastModified != timestamp) {
			lastModified = timestamp;
			onChange(file);
		}
	}

	/**
	 * On change.
	 *
	 * @param file the file
	 */
	protected abstract void onChange(File file);
}
