package sum.core;

import java.util.HashMap;

/**
 * the map of enable or disable keys
 * 
 */
public class KeyStateMap {
	/**
	 * a map of key and boolean values
	 */
	HashMap<LockState, Boolean> states = new HashMap<LockState, Boolean>();

	protected KeyStateMap() {
	}

	protected void enable(LockState key) {
		states.put(key, Boolean.TRUE);
	}

	protected void disable(LockState key) {
		states.put(key, Boolean.FALSE);
	}

	/**
	 * Returns null for a key never enabled or disabled, which is distinct from FALSE.
	 */
	protected Boolean isEnabled(LockState key) {
		return states.get(key);
	}
}
