/*
 * Holds one lock-tracking entry: the method's LockState, a weak reference to the holder, lock
 * count, key, frame and a held flag, plus lazily created stores of monitored sites and weakly held
 * locked objects. describe turns it into one line of text for LockRecordQueue.describeLocks.
 */
package sum.core;

import java.lang.ref.WeakReference;

class LockRecord {
	protected LockState method;
	private WeakReference ref;
	protected SiteMap sites;
	private WeakRefList holders; //track weak referenced locks
	private int lockCount;
	private String key;
	protected int counter;
	private WeakKeyIndex frame;
	private boolean held;
	LockRecord(LockState method, WeakReference ref, int lockCount, String key, WeakKeyIndex frame) {
		this.method = method;
		this.ref = ref;
		this.lockCount = lockCount;
		this.key = key;
		this.frame = frame;
	}
	protected void markHeld() { held = true; }
	protected void markReleased() { held = false; }
	protected boolean isHeld() { return held; }
	LockState getMethod() { return method; }
	int getLockCount() { return lockCount; }
	/**
	 * Null when there is no reference or its object has been garbage collected.
	 */
	Object getHolder() {
		if(ref == null) return null;
		return ref.get();
	}
	WeakKeyIndex getFrame() {
		return this.frame;
	}
	/**
	 * Null unless a holder was added; e.g. site "La/b/C;", method run and count 2 give "a.b.C run
	 * 2 locksToStr=" followed by the holder list.
	 */
	protected final String describe() {
		String holders = getHolderSummary();
		if(holders != null) {
			StringBuilder sb = new StringBuilder();
			TableDef site = method.getSite();
			String className = site.getName();
			className = className.substring(1, className.length()-1); //removes leading L and trailing ;
			sb.append(className.replace("/","."));
			sb.append(" ").append(method.getName());
			sb.append(" ").append(lockCount);
			sb.append(" locksToStr=").append(holders);
			return sb.toString();
		} else return null;
	}
	void setLockCount(int newVal) { lockCount = newVal; }
	SiteMap getSites() { return sites; } //return SiteMap holding monitoring states
	/**
	 * The site map is created on first use, so getSites returns null until then; a repeated idx
	 * replaces the earlier state.
	 */
	void addSite(int idx, TrackedValue site) {
		if(sites == null) {
			sites = new SiteMap();
		}
		sites.putSite(idx, site);
	}
	String getKey() { return key; }
	void addHolder(Object o) {
		if(holders == null) holders = new WeakRefList();
		// Wrapping in a WeakReference keeps this list from holding the locked object alive.
		holders.add(new WeakReference(o));
	}
	void removeHolder(Object o) {
		if(holders != null) {
			holders.remove(o);
		}
	}
	String getHolderSummary() { //lists locked objects
		if(holders != null) {
			return holders.describe();
		}
		return null;
	}
}
