package sum.ee.ui;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the names a request was already sent for, so each is sent once.
 */
public class RepeatGuard {
	private final Set<String> sent = new HashSet<String>();

	public synchronized boolean shouldSend(String name) {
		return !sent.contains(name);
	}

	public synchronized void markSent(String name) {
		sent.add(name);
	}
}
