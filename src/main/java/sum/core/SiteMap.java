/*
 * Maps integer site indexes to TrackedValue states; putSite replaces an earlier value and getSite
 * returns null when absent.
 */
package sum.core;

import java.util.HashMap;

class SiteMap {
	HashMap<Integer, TrackedValue> entries; //looks up monitoring state for sites
	SiteMap() {
		entries = new HashMap<Integer, TrackedValue>();
	}
	void putSite(int key, TrackedValue value) {
		entries.put(key,  value);
	}
	TrackedValue getSite(int key) {
		return entries.get(key);
	}
}
