/*
 * Loads the notified lines from notified.txt in the configuration folder at construction, dropping
 * duplicate lines, and writes the set back on save in first-seen order; clear empties only memory
 * until the next save.
 */
package sum.ee.ui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import org.apache.log4j.Logger;
import sum.util.SumConfig;

/**
 * The notifications already sent, kept in the configuration folder between runs.
 */
public class NotifiedStore {
	private static final Logger logger = Logger.getLogger(NotifiedStore.class.getName());
	private final File file = new File(SumConfig.getInstance().getConfigDir(), "notified.txt");
	private final Set<String> notified = new LinkedHashSet<String>();

	public NotifiedStore() {
		try {
			if (file.exists()) {
				notified.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// A failed read is logged and leaves the set empty.
			logger.error(e, e);
		}
	}

	public synchronized void clear() {
		notified.clear();
	}

	public synchronized void save() {
		try {
			// Overwrites the whole file.
			Files.write(file.toPath(), new ArrayList<String>(notified), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error(e, e);
		}
	}
}
