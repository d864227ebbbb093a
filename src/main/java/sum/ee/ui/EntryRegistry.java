package sum.ee.ui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SessionEntry of each profiled project, by project base name.
 */
public class EntryRegistry {
	private final ConcurrentHashMap<String, SessionEntry> entries = new ConcurrentHashMap<String, SessionEntry>();

	public SessionEntry find(String key) {
		return entries.get(key);
	}

	public void addIfAbsent(String key, SessionEntry value) {
		entries.putIfAbsent(key, value);
	}

	public void replace(String key, SessionEntry value) {
		entries.replace(key, value);
	}
}
