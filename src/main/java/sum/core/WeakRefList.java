/*
 * Keeps a lazily created list of weak references and removes or lists their referents by identity,
 * pruning references whose objects are gone. describe joins the live referents' identity strings
 * with a backquote, or returns null when the list is empty or was never created.
 */
package sum.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import sum.util.DebugFlags;

class WeakRefList {
	ArrayList<WeakReference> refs;

	void add(WeakReference tableRef) {
		if (refs == null) {
			refs = new ArrayList<>();
		}
		this.refs.add(tableRef);
	}

	/**
	 * A single entry is cleared when it is dead or is table. Otherwise the scan drops dead entries
	 * until it finds the first identical one, removes it and stops there.
	 */
	void remove(Object table) {
		if (refs != null) {
			if (refs.size() == 1) {
				Object only = refs.get(0).get();
				if (only == null || only == table) {
					refs.clear();
				}
			} else {
				Iterator iterator = refs.iterator();
				while (iterator.hasNext()) {
					WeakReference ref = (WeakReference) iterator.next();
					Object obj = ref.get();
					if (obj != null) {
						if (obj == table) {
							iterator.remove();
							break;
						}
					} else {
						iterator.remove();
					}
				}
			}
		}
	}

	String describe() {
		String result = null;
		if (refs != null && !refs.isEmpty()) {
			StringBuilder b = new StringBuilder();
			Iterator iterator = refs.iterator();
			while (iterator.hasNext()) {
				WeakReference ref = (WeakReference) iterator.next();
				Object obj = ref.get();
				if (obj != null) {
					if (b.length() > 1) {
						b.append("`");
					}
					b.append(DebugFlags.toIdentityString(obj));
				} else {
					iterator.remove();
				}
			}
			result = b.toString();
		}
		return result;
	}

	/**
	 * Requires a prior add, because refs is null before that.
	 */
	void clear() {
		this.refs.clear();
	}

}
