package sum.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sum.util.IndexedFlag;

/**
 * Flag table
 * 
 * 
 */
class FlagTable {

	/**
	 * map of flags by id
	 */
	private final Map<Integer, HashSet<IndexedFlag>> flagsById = Collections
			.synchronizedMap(new HashMap<Integer, HashSet<IndexedFlag>>());

	/**
	 * set flag
	 * 
	 * @param id
	 * @param index
	 * @param enabled
	 */
	public void setFlag(int id, int index, boolean enabled) {
		// HashSet.add keeps an existing equal element, so whether re-setting a known index changes
		// it depends on IndexedFlag equality.
		synchronized (flagsById) {
			HashSet<IndexedFlag> flags = flagsById.get(id);
			if (flags == null) {
				flags = new HashSet<IndexedFlag>();
			}
			flags.add(new IndexedFlag(index, enabled));
			flagsById.put(id, flags);
		}
	}

	/**
	 * get flag
	 * 
	 * @param id
	 * @return set of flags
	 */
	public HashSet<IndexedFlag> getFlags(int id) {
		return (flagsById == null) ? null : flagsById.get(id);
	}

	/**
	 * get index of flags
	 * 
	 * @return index of flags in set
	 */
	protected Set<Integer> collectIds() {
		if (flagsById == null) {
			return null;
		}
		Set<Integer> indexes = new HashSet<Integer>();
		// Iterating a synchronizedMap view requires holding the map's own lock. Indexes shared by
		// several ids appear once.
		synchronized (flagsById) {
			Iterator<HashSet<IndexedFlag>> it = flagsById.values().iterator();
			while (it.hasNext()) {
				Set<IndexedFlag> set = it.next();
				for (IndexedFlag flag : set) {
					indexes.add(flag.getIndex());
				}
			}
		}
		return indexes;
	}

	/**
	 * get keys of flagsById
	 * 
	 * @return set of keys
	 */
	protected Set<Integer> getKeys() {
		// Returns the live key view. Callers iterating it must synchronize on the same map.
		return flagsById.keySet();
	}

	/**
	 * update flag state
	 * 
	 * @param id
	 * @param index
	 * @param enabled
	 */
	protected void updateFlag(int id, int index, boolean enabled) {
		HashSet<IndexedFlag> flags = flagsById.get(id);
		if (flags != null) {
			synchronized (flagsById) {
				for (IndexedFlag f : flags) {
					if (f.getIndex() == index) {
						f.setEnabled(enabled);
						break;
					}
				}
			}
		}
	}

	/**
	 * get flag enabled or disabled
	 * 
	 * @param id
	 * @param index
	 * @return true or false
	 */
	Boolean getFlag(int id, int index) {
		Boolean enabled = null;
		HashSet<IndexedFlag> flags = getFlags(id);
		if (flags != null) {
			synchronized (flagsById) {
				for (IndexedFlag f : flags) {
					if (f.getIndex() == index) {
						enabled = f.isEnabled();
						break;
					}
				}
			}
		}
		return enabled;
	}
}
