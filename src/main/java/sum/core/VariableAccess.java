package sum.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 
 * Class to encapsulate information about the access to a variable.
 * 
 * 
 * 
 */
class VariableAccess {

	/**
	 * constant for READ FLAG
	 */
	static final int READ_FLAG = 1;
	/**
	 * constant for WRITE FLAG
	 */
	static final int WRITE_FLAG = 2;
	/**
	 * constant for READWRITE_FLAG
	 */
	static final int READWRITE_FLAG = READ_FLAG | WRITE_FLAG;
	/**
	 * integer to store the direct access
	 */
	int directAccess;
	/**
	 * integer to store the indirect access
	 */
	int indirectAccess;
	/**
	 * integer to store the alias access
	 */
	int aliasAccess;
	/**
	 * boolean to check lock access
	 */
	boolean locked;
	/**
	 * Set of MemberInfo instances
	 */
	Set<MemberInfo> bindings = null;

	/**
	 * 
	 * map of string with key and a MemberInfo instances
	 * 
	 */
	Map<String, MemberInfo> entries;

	/**
	 * Creates a VariableAccess instance with the given entries.
	 * 
	 * @param entries
	 *            The entries for this instance.
	 * 
	 */

	VariableAccess(Map<String, MemberInfo> entries) {
		// The map is kept as given, not copied, so later changes by the caller are visible here.
		this.entries = entries;
	}

	/**
	 * get entries
	 * 
	 * @return map
	 */
	private final Map<String, MemberInfo> getEntries() {
		return entries;
	}

	/**
	 * check read access
	 * 
	 * @return boolean
	 */
	boolean isReadOnly() {
		// This is read-only only when no kind of access has the WRITE bit. For example, direct 1
		// with alias 3 is not read-only.
		return ((directAccess | indirectAccess | aliasAccess) & WRITE_FLAG) != 0 ? false : true;
	}

	/**
	 * has direct write access
	 * 
	 * @return boolean
	 */
	boolean hasDirectWrite() {
		return (directAccess & WRITE_FLAG) == 0 ? false : true;
	}

	/**
	 * add direct access of variable with different entries
	 * 
	 * @param access
	 *            AccessMode enum
	 */
	void addDirectAccess(AccessMode access) {
		// Flags only accumulate and are never cleared. An AccessMode other than these three leaves
		// them unchanged.
		if (access == AccessMode.READ) {
			directAccess |= READ_FLAG;
		} else if (access == AccessMode.WRITE) {
			directAccess |= WRITE_FLAG;
		} else if (access == AccessMode.READWRITE) {
			directAccess |= READWRITE_FLAG;
		}

	}

	/**
	 * add indirect access of variable with different entries
	 * 
	 * @param access
	 *            AccessMode enum
	 */
	void addIndirectAccess(AccessMode access) {
		if (access == AccessMode.READ) {
			indirectAccess |= READ_FLAG;
		} else if (access == AccessMode.WRITE) {
			indirectAccess |= WRITE_FLAG;
		} else if (access == AccessMode.READWRITE) {
			indirectAccess |= READWRITE_FLAG;
		}
	}

	/**
	 * add alias access of variable with different entries
	 * 
	 * @param access
	 *            the AccessMode enum
	 */
	void addAliasAccess(AccessMode access) {
		if (access == AccessMode.READ) {
			aliasAccess |= READ_FLAG;
		} else if (access == AccessMode.WRITE) {
			aliasAccess |= WRITE_FLAG;
		} else if (access == AccessMode.READWRITE) {
			aliasAccess |= READWRITE_FLAG;
		}
	}

	/**
	 * lock the variable
	 * 
	 */
	void lock() {
		locked = true;
	}

	/**
	 * check lock access
	 * 
	 * @return boolean
	 */
	boolean isLocked() {
		return locked;
	}

	/**
	 * has alias access
	 * 
	 * @return true if its alias access is greater than zero
	 */
	boolean hasAliasAccess() {
		// Alias flags range from 0 to 3, so any nonzero value means a read or write was recorded.
		return (aliasAccess > 0);
	}

	/**
	 * add binding to MemberInfo
	 * 
	 * @param binding
	 */
	void addBinding(MemberInfo binding) {
		if (bindings == null) {
			bindings = new HashSet<MemberInfo>();
		}
		bindings.add(binding);
	}

	/**
	 * check for binding access
	 * 
	 * @return true or false
	 */
	boolean hasBindings() {
		// This is true once any binding was added, since the set is never reset to null.
		return (bindings != null);
	}

	/**
	 * Check if this instance has conflicting bindings with another
	 * VariableAccess instance.
	 *
	 * @param other
	 *            The other VariableAccess instance with which this instance will
	 *            be checked for a conflict
	 *
	 *
	 * @return true if there is conflict and false otherwise
	 */
	protected boolean conflictsWith(VariableAccess other) {
		// Bindings with the same name conflict unless both are READ or both are WRITE. So READ
		// with WRITE conflicts, and READWRITE with READWRITE conflicts. If either side has no
		// bindings, the result is false.
		boolean result = false;
		Set<MemberInfo> otherBindings = other.getBindings();
		if (bindings == null || otherBindings == null) {
			return result;
		}
		outerLoop: for (MemberInfo b : bindings) {
			Iterator<MemberInfo> otherIter = otherBindings.iterator();
			while (otherIter.hasNext()) {
				MemberInfo otherB = otherIter.next();
				if (b.getName().equals(otherB.getName())) {
					AccessMode am1 = b.getSite();
					AccessMode am2 = otherB.getSite();
					if (am1 != am2 || (am1 != AccessMode.READ && am1 != AccessMode.WRITE)) {
						result = true;
						break outerLoop;
					}
				}
			}
		}
		return result;
	}

	/**
	 * check for read and write access
	 * 
	 * @return true if has read or write access and false otherwise
	 */
	protected boolean hasReadWriteBinding() {
		boolean result = false;

		if (bindings == null) {
			return result;
		}

		Iterator<MemberInfo> iter = bindings.iterator();
		outerLoop: while (iter.hasNext()) {
			MemberInfo info = iter.next();
			if (info.getSite() == AccessMode.READWRITE) {
				result = true;
				break outerLoop;
			}
		}
		return result;
	}

	/**
	 * get bindings
	 * 
	 * @return Set of MemberInfo
	 */
	private Set<MemberInfo> getBindings() {
		return bindings;
	}

	/**
	 * get boolean value if bridge
	 * 
	 * @return true if it has pending entry bridge and else false
	 */
	protected boolean hasPendingEntry() {
		// Every value in entries must be non-null, or isBridge throws.
		Set<String> keys = this.entries.keySet();
		String key;
		boolean result = false;
		for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
			key = (String) iter.next();
			if (this.entries.get(key).isBridge()) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 
	 * boolean value of entry conflict
	 * 
	 * @param other
	 * @param name
	 *            String as key name
	 * @return boolean value true or false
	 * 
	 */
	protected boolean conflictsExcept(VariableAccess other, String name) {
		// Reports a conflict when a key other than name exists on both sides and either entry is a
		// bridge. The break leaves only the inner loop, but result stays true once set.
		boolean result = false;
		Map<String, MemberInfo> otherEntries = other.getEntries();
		Set<String> otherKeys = otherEntries.keySet();
		for (String thisKey : this.getEntries().keySet()) {
			if (thisKey.equals(name)) {
				continue;
			} else {
				for (String otherKey : otherKeys) {
					if (thisKey.equals(otherKey)) {
						MemberInfo thisInfo = entries.get(thisKey);
						MemberInfo otherInfo = otherEntries.get(otherKey);
						if (thisInfo.isBridge() || otherInfo.isBridge()) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * get boolean value of flag
	 * 
	 * @param other
	 * 
	 * @return boolean value true or false
	 * 
	 */
	protected boolean sharesFlaggedField(VariableAccess other) {
		// This is true when a shared key has synchronizedFlag on both sides and at least one side
		// reports isSafe.
		boolean result = false;
		Map<String, MemberInfo> otherEntries = other.getEntries();
		Set<String> otherKeys = otherEntries.keySet();
		for (String thisKey : this.getEntries().keySet()) {
			for (String otherKey : otherKeys) {
				if (thisKey.equals(otherKey)) {
					MemberInfo thisInfo = entries.get(thisKey);
					MemberInfo otherInfo = otherEntries.get(otherKey);
					if (thisInfo.synchronizedFlag && otherInfo.synchronizedFlag) {
						if (thisInfo.isSafe() || otherInfo.isSafe()) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * get boolean value of flag if the instance is safe
	 * 
	 * @return boolean value true or false
	 * 
	 */
	protected boolean hasOwnFlagged() {
		// This is true when any own entry has synchronizedFlag set and reports isSafe.
		boolean result = false;
		for (String thisKey : this.getEntries().keySet()) {
			MemberInfo thisInfo = entries.get(thisKey);
			if (thisInfo.synchronizedFlag) {
				if (thisInfo.isSafe()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
