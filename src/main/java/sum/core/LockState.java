/*
 * Tracks per-method state used for lock-style enter and exit decisions: the sessions recorded for
 * a method keyed by id, a summary of its synchronized members, optional interval flags, index
 * scores and peer enablement, and a counter that inflates the lock after spinLimit acquisitions.
 * The enter and exit methods read the calling thread's top LockRecord from the shared static
 * Tracer registry, so initRegistry must run before any of them. A thread whose top record is this
 * object is treated as re-entering, and only that record's counter moves. The collections for
 * intervals, indices and peers stay null until their first add, and several getters assume they
 * already exist.
 */
package sum.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import sum.util.Constants;
import sum.util.IndexedFlag;
import sum.util.NamedCount;

public class LockState extends sum.cside.MO {

	/**
	 * Shared across threads and incremented only while the lock is not yet inflated. tryEnter
	 * counts it only for biased locks, while tryEnterFast counts it for any lock.
	 */
	private final AtomicLong acquisitions = new AtomicLong(); /*
															 * All thread
															 * acquisitions
															 * count
															 */
	boolean inflated = false; /*
							 * Set to true when acquisitions count exceeds
							 * spinLimit.
							 */

	String name, signature, summary;
	TableDef site, origin;
	TypeKind handler;

	/**
	 * Sessions keyed by session id. addSession uses the registry's access flags as that key, so a
	 * second registry with the same id replaces the first.
	 */
	HashMap<Integer, ClassRegistry> sessions;
	AccessLevel listener;
	boolean tracked, excluded;

	/**
	 * Static, so setSpinLimit changes it for every LockState, including ones partway through
	 * counting. With the default of 100, the 101st counted acquisition inflates the lock.
	 */
	protected static int spinLimit = 100; /*
											 * Number of acquisitions before
											 * inflation
											 */

	private boolean biased;
	/**
	 * Set by computeHash and zero until then.
	 */
	int hash;
	String hashString;
	private long version;

	private final AtomicLong waitTime = new AtomicLong();

	private ResultCode kind;
	private FlagTable intervals;
	private KeyStateMap peers;
	private ScoreList fieldRefs;
	/**
	 * Tri-state: null means not yet determined, otherwise the stored answer.
	 */
	protected Boolean cachedFlag = null;
	protected Boolean finalFlag = null;

	/**
	 * Shared Tracer instance whose per-thread stacks feed stateFor. It is null until initRegistry
	 * runs.
	 */
	private static Tracer registry;

	public LockState() {
		sessions = new HashMap<>();
		version = 0;
		intervals = null;
		fieldRefs = null;
		cachedFlag = null; /* Start out unknown */
		finalFlag = null; /* Start out unknown */
	}

	protected static void setSpinLimit(int newSpinLimit) {
		spinLimit = newSpinLimit;
	}

	/**
	 * Idempotent: only the first call fetches the Tracer instance.
	 */
	static void initRegistry() {
		if (registry == null) {
			registry = Tracer.getInstance();
		}

	}

	/**
	 * Returns the first record of the thread's LockRecordQueue, or null when the registry holds no
	 * queue for that thread. The enter and exit methods treat that record's method as the lock the
	 * thread is currently in.
	 */
	final LockRecord stateFor(Thread thread) {
		LockRecord result = null;

		LockRecordQueue stack = registry.stacks.get(thread);
		if (stack != null) {
			result = stack.getFirstRecord();
		}
		return result;
	}

	public final void setCachedFlag(Boolean value) {
		cachedFlag = value;
	}

	public final Boolean getCachedFlag() {
		return cachedFlag;
	}

	public final HashMap<Integer, ClassRegistry> getSessions() {
		return sessions;
	}

	public final Set<Integer> getSessionIds() {
		return sessions.keySet();
	}

	public final String getName() {
		return name;
	}

	public final String getSignature() {
		return signature;
	}

	protected final boolean isBiased() {
		return biased;
	}

	public final TableDef getSite() {
		return site;
	}

	public final int getHash() {
		return hash;
	}

	public final String getHashString() {
		return hashString;
	}

	/**
	 * Has any session been registered for this method?
	 * 
	 * @return boolean result
	 */
	boolean hasSessions() {
		boolean result = false;

		if (!sessions.isEmpty()) {
			result = true;
		}
		return result;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setSite(TableDef site) {
		this.site = site;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final void setHandler(TypeKind handler) {
		this.handler = handler;
	}

	public final void setListener(AccessLevel listener) {
		this.listener = listener;
	}

	public final AccessLevel getListener() {
		return listener;
	}

	public final void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

	public final boolean isTracked() {
		return tracked;
	}

	public final void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public final boolean isExcluded() {
		return excluded;
	}

	/**
	 * Requires site, name and signature to be set. The parts are joined without separators, so
	 * name "ab" with signature "c" and name "a" with signature "bc" produce the same hash.
	 */
	public final void computeHash() {
		String forHash = site.getName() + name + signature;
		hash = forHash.hashCode();
		hashString = String.valueOf(hash);
	}

	public final void addSession(ClassRegistry session) {
		sessions.put(session.getAccessFlags(), session);
	}

	/**
	 * Copies every member of source into the registry for sessionId, creating a registry with that
	 * id when none exists. Each source member is re-pointed at target before the add is tried,
	 * even if tryAddMember rejects it. The registry is stored only when at least one member was
	 * added, so a new registry that gained nothing is dropped.
	 */
	public final void mergeSession(int sessionId, ClassRegistry source,
			LockState target) {
		ClassRegistry fresh = sessions.get(sessionId);
		if (fresh == null) {
			fresh = new ClassRegistry();
			fresh.setAccessFlags(sessionId);
		}

		Collection<MemberInfo> sourceMembers = source.getMembers().values();
		boolean changed = false;
		for (MemberInfo member : sourceMembers) {
			member.setMethod(target);
			if (fresh.tryAddMember(member)) {
				changed = true;
			}
		}

		if (changed) {
			sessions.put(sessionId, fresh);
		}

	}

	String getSummary() {
		return summary;
	}

	/**
	 * Builds summary from the synchronized members of all sessions and returns true only if at
	 * least one was found. With no sessions or no synchronized members, summary keeps its previous
	 * value and false is returned.
	 */
	public boolean buildSummary() {
		boolean result = false;

		if (sessions.isEmpty()) {
			return result;
		}

		// Per-field entry rendered as access:descriptor:static:safe
		class VolatileStrHelper {
			protected String access;
			protected String descriptor;
			protected boolean staticFlag;
			protected boolean safeFlag;

			VolatileStrHelper(String access, String descriptor,
					boolean staticFlag, boolean safeFlag) {
				this.access = access;
				this.descriptor = descriptor;
				this.staticFlag = staticFlag;
				this.safeFlag = safeFlag;
			}

			@Override
			public String toString() {
				String staticBit = staticFlag ? "1" : "0";
				String safeBit = safeFlag ? "1" : "0";
				return access + ":" + descriptor + ":" + staticBit + ":"
						+ safeBit;
			}
		}

		// Keyed by member name, so the same field seen in several sessions merges into one entry.
		// The first sighting supplies the descriptor and the static flag.
		HashMap<String, VolatileStrHelper> fields = null;
		for (ClassRegistry session : sessions.values()) {
			for (MemberInfo member : session.getMembers().values()) {
				if (member.isSynchronized()) {
					if (fields == null) {
						fields = new HashMap<>();
					}

					String name = member.getName();
					if (!fields.containsKey(name)) {
						fields.put(
								name,
								new VolatileStrHelper("", member.getDescriptor(),
										member.isStatic(), member.isSafe()));
					}

					// Access letters are R for read, W for write and B for both. Because
					// accessModeFor already combines all sessions, each visit to a name gets the
					// same mode. An INVALID result leaves the letter empty.
					AccessMode mode = accessModeFor(name);
					VolatileStrHelper alt = fields.get(name);
					switch (mode) {
					case READ:
						if (alt.access.isEmpty()) {
							alt.access = "R";
						} else if (alt.access.equals("W")) {
							alt.access = "B";
						}
						break;
					case WRITE:
						if (alt.access.isEmpty()) {
							alt.access = "W";
						} else if (alt.access.equals("R")) {
							alt.access = "B";
						}
						break;
					case READWRITE:
						alt.access = "B";
						break;
					default:
						break;
					}

					// The safe flag is sticky: it is true if any occurrence of the field is safe.
					if (member.isSafe()) {
						alt.safeFlag = true;
					}
				}
			}
		}

		if (fields != null) {
			Set<String> names = fields.keySet();
			List<String> list = new ArrayList<>();
			list.addAll(names);
			// Names are sorted so the summary does not depend on HashMap order.
			if (list.size() > 1) {
				Collections.sort(list);
			}

			StringBuilder data = new StringBuilder();
			for (String name : list) {
				if (data.length() > 0) {
					data.append("=");
				}
				data.append(name);
				data.append(',');
				data.append(fields.get(name));
			}

			summary = data.toString();
			result = true;
		}

		return result;
	}

	/**
	 * Combines the access modes recorded for the field across all sessions; a
	 * read and a write together give READWRITE.
	 * 
	 * @param fieldName
	 * @return combined access mode
	 */
	private AccessMode accessModeFor(String fieldName) {
		// A READ followed by a WRITE, or the reverse, ends the scan as READWRITE, and READWRITE
		// ends it at once. Any other mode, including INVALID, replaces the running result, so a
		// later session can overwrite an earlier READ or WRITE. Sessions without the field are
		// skipped, and if none has it the result stays INVALID.
		AccessMode result = AccessMode.INVALID;

		Collection<ClassRegistry> all = sessions.values();
		outer: for (ClassRegistry session : all) {
			MemberInfo info = session.getMembers().get(fieldName);
			if (info == null) {
				continue;
			}

			AccessMode mode = info.getSite();
			if (mode == AccessMode.READWRITE) {
				result = mode;
				break outer;
			} else if (mode == AccessMode.WRITE) {
				if (result != AccessMode.READ) {
					result = mode;
				} else {
					result = AccessMode.READWRITE;
					break outer;
				}
			} else if (mode == AccessMode.READ) {
				if (result != AccessMode.WRITE) {
					result = mode;
				} else {
					result = AccessMode.READWRITE;
					break outer;
				}
			} else {
				result = mode;
			}
		}

		return result;
	}

	/**
	 * Looks up the member keyed site/name in each session and returns the first hit, or null. The
	 * site part drops the first character of the site name and stops one character before
	 * nameLength(). With name "Lpkg/C;" and a nameLength() of 7, it yields "pkg/C".
	 */
	public final MemberInfo findAccess(String name) {
		int ix = getSite().nameLength();
		String site = getSite().getName().substring(1, ix - 1);

		Collection<ClassRegistry> sessions = this.sessions.values();
		MemberInfo member = null;
		for (ClassRegistry session : sessions) {
			member = session.getMembers().get(site + '/' + name);
			if (member != null) {
				break;
			}
		}

		return member;
	}

	void bumpVersion() {
		this.version = this.version + 1;
	}

	long getVersion() {
		return version;
	}

	/**
	 * True for zero or one session. The fast enter and exit paths pause or resume frames only in
	 * this case.
	 */
	public final boolean isSingleSession() {
		return sessions.size() <= 1;
	}

	public final ResultCode getKind() {
		return kind;
	}

	/**
	 * CBPT is the only kind that sets biased, and setting another kind later does not clear it.
	 */
	public final void setKind(ResultCode kind) {
		this.kind = kind;

		if (kind == ResultCode.CBPT) {
			biased = true;
		}
	}

	/**
	 * Creates the FlagTable on first use. From then on hasRanges is true, and findRange,
	 * getRangeSet and getRangeIds stop returning null.
	 */
	public final void addRange(int from, int to, boolean flag) {
		if (intervals == null) {
			intervals = new FlagTable();
		}

		intervals.setFlag(from, to, flag);
	}

	public final Boolean findRange(int sessionId, int hash) {
		Boolean result = null;

		if (intervals == null) {
			return result;
		}

		result = intervals.getFlag(sessionId, hash);
		return result;
	}

	public final boolean hasRanges() {
		return intervals != null;
	}

	public final void addIndex(String type, int hash) {
		if (fieldRefs == null) {
			fieldRefs = new ScoreList();
		}

		fieldRefs.add(type, hash);
	}

	public final boolean hasIndices() {
		return fieldRefs != null;
	}

	/**
	 * getIndices, indexCount and getIndex require hasIndices() to be true, because fieldRefs is
	 * null before the first addIndex.
	 */
	public final ArrayList<Integer> getIndices() {
		return fieldRefs.getScoreValues();
	}

	protected int indexCount() {
		return fieldRefs.count();
	}

	public final NamedCount getIndex(int ix) {
		return fieldRefs.getScore(ix);
	}

	/**
	 * True when any recorded index name is not one of Constants.boxedTypeNames, and false when no
	 * index was added.
	 */
	public final boolean hasMismatch() {
		boolean result = false;
		if (fieldRefs != null) {
			int size = fieldRefs.count();
			for (int i = 0; i < size; i++) {
				NamedCount rec = fieldRefs.getScore(i);
				boolean found = false;
				for (String type : Constants.boxedTypeNames) {
					if (type.equals(rec.getName())) {
						found = true;
						break;
					}
				}
				if (!found) {
					result = true;
				}
			}
		}

		return result;
	}

	public final Set<IndexedFlag> getRangeSet(int sessionId) {
		Set<IndexedFlag> result = null;
		if (intervals == null) {
			return result;
		}

		result = intervals.getFlags(sessionId);
		return result;
	}

	public final Set<Integer> getRangeIds() {
		Set<Integer> result = null;
		if (intervals != null) {
			result = intervals.collectIds();
		}

		return result;
	}

	/**
	 * A thread whose top record is this lock bumps that record's counter and enters. Otherwise
	 * only a biased lock can succeed: once inflated, every call returns true. Before that, each
	 * call counts an acquisition, and the call that pushes the count past spinLimit inflates the
	 * lock and returns true. An unbiased lock returns false on this path.
	 */
	protected boolean tryEnter(Thread thread) {
		boolean result = false;

		LockRecord stateThread = stateFor(thread);
		if (stateThread != null && stateThread.getMethod().equals((this))) {
			stateThread.counter++;
			if (stateThread.counter >= 1) {
				return true;
			}
		}

		if (biased) {
			if (inflated) {
				result = true;
			} else { /*
					 * Lock becomes inflated after more than spinLimit
					 * acquisitions.
					 */
				if (acquisitions.incrementAndGet() > spinLimit) {
					inflated = true;
					result = true;
				}
			}
		}

		return result;
	}

	// Like tryEnter(Thread) but pauses the thread's frame via the registry
	// when possible.
	protected boolean tryEnterFast(Thread thread) {
		boolean result = false;

		LockRecord stateThread = stateFor(thread);
		if (stateThread != null && stateThread.getMethod().equals((this))) {
			stateThread.counter++;
			if (stateThread.counter >= 1) {
				return true;
			}
		}

		boolean inflatedEnter = false;
		if (inflated) {
			inflatedEnter = true;
		} else {
			if (acquisitions.incrementAndGet() > spinLimit) {
				inflated = true;
				inflatedEnter = true;
			}
		}

		if (inflatedEnter) {
			if (intervals == null && isSingleSession()) {
				registry.pauseFrame(thread);
				result = true;
			}
		}

		return result;
	}

	/**
	 * A thread with no record exits with true. If its top record is this lock, the counter drops,
	 * and a count still above zero means a nested exit that returns true. After that, only a
	 * biased, inflated lock returns true, and only when the top record belongs to another
	 * LockState.
	 */
	protected boolean tryExit(Thread thread) {

		LockRecord stateThread = stateFor(thread);
		LockState stateCurrent = null;

		if (stateThread != null) {
			stateCurrent = stateThread.getMethod();
		} else {
			// We must be thread-safe since we exit nothing
			return true;
		}

		boolean result = false;

		if (stateCurrent.equals(this)) {
			stateThread.counter--;
			if (stateThread.counter > 0) {
				return true; // Recursive, we are still thread-safe in here
			}
		}

		if (biased && inflated) {
			if (stateCurrent.equals(this)) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Mirrors tryExit without the biased check. When the lock is inflated with no intervals and at
	 * most one session, an exit whose top record belongs to another lock resumes the thread's
	 * frame and returns true.
	 */
	protected boolean tryExitFast(Thread thread) {

		LockRecord stateThread = stateFor(thread);

		LockState stateCurrent = null;

		if (stateThread != null) {
			stateCurrent = stateThread.getMethod();
		} else {
			// We must be thread-safe since we exit nothing
			return true;
		}

		boolean result = false;

		if (stateCurrent.equals(this)) {
			stateThread.counter--;
			if (stateThread.counter > 0) {
				return true; // Recursive, we are still thread-safe in here
			}
		}

		if (inflated) {
			if (intervals == null && isSingleSession()) {
				if (stateCurrent.equals(this)) {
					result = false;
				} else {
					registry.resumeFrame(thread);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * removePeer also creates the map, so a disabled peer is recorded. peerResult returns null
	 * only when neither addPeer nor removePeer has been called.
	 */
	public final void addPeer(LockState peer) {
		if (peers == null) {
			peers = new KeyStateMap();
		}
		peers.enable(peer);
	}

	public final void removePeer(LockState peer) {
		if (peers == null) {
			peers = new KeyStateMap();
		}
		peers.disable(peer);
	}

	protected Boolean peerResult(LockState peer) {
		Boolean result = null;

		if (peers != null) {
			result = peers.isEnabled(peer);
		}
		return result;
	}

	public final boolean anyAccessed() {
		boolean result = false;
		for (ClassRegistry session : sessions.values()) {
			if (session.hasOwnerSeparator()) {
				result = true;
				break;
			}
		}
		return result;

	}

	/**
	 * Requires at least one prior addRange, because intervals is null before that.
	 */
	public final Set<Integer> getIntervalIds() {
		return intervals.getKeys();
	}

	public final void removeRange(int sessionId, int hash, boolean flag) {
		intervals.updateFlag(sessionId, hash, flag);
	}

	/**
	 * Stores the canonical Boolean constants, so once set, finalFlag is no longer null (unknown).
	 */
	public final void setFinalFlag(boolean flag) {
		finalFlag = (flag) ? Boolean.TRUE : Boolean.FALSE;
	}

	public Boolean getFinalFlag() {
		return finalFlag;
	}

	/**
	 * Accumulates wait time atomically across threads.
	 */
	void addWait(long wait) {
		waitTime.addAndGet(wait);
	}

	long getWait() {
		return waitTime.get();
	}

}
