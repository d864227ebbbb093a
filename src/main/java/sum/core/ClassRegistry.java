package sum.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds the members of one class keyed by name. Every add also reports the member's site to the
 * VariableAccess created over this map.
 */
public class ClassRegistry {
	HashMap<String, MemberInfo> members = new HashMap<String, MemberInfo>();
	int accessFlags;
	VariableAccess notifier = new VariableAccess(members);
	
	int getAccessFlags( ) {
		return accessFlags;
	}
	HashMap<String, MemberInfo> getMembers( ) {
		return members;
	}
	public void setAccessFlags(int accessFlags) {
		this.accessFlags = accessFlags;
	}
	
	public void addMember(MemberInfo member) {
		// An existing entry with the same name is replaced. The notifier calls below still run, so
		// a name that is added twice is reported twice.
		members.put(member.getName(), member);
		if (member.isStatic()) {notifier.addDirectAccess(member.site);} 
		else {notifier.addIndirectAccess(member.site);}
		// An initializer gets alias access in addition to the direct or indirect access above.
		if (member.isInitializer()) {notifier.addAliasAccess(member.site);}
		if (member.hasAccessFlags()) {
			notifier.lock();
		}
		if (member.isSynchronized()) {notifier.addBinding(member);}
	}
	/**
	 * Adds a member to the map only if its name is not already present in it
	 * @param member the member to add
	 * @return true if the member was added
	 */
	protected boolean tryAddMember(MemberInfo member) {
		// Unlike addMember, a name already present is left as is. Synchronized members are not
		// passed to addBinding here.
		if (members.containsKey(member.getName())) {return false;}
		members.put(member.getName(), member);
		if (member.isStatic()) {notifier.addDirectAccess(member.site);} 
		else {notifier.addIndirectAccess(member.site);}
		if (member.isInitializer()) {notifier.addAliasAccess(member.site);}
		if (member.hasAccessFlags()) {
			notifier.lock();
		}
		return true;
	}
	VariableAccess getNotifier() {
		return notifier;
	}
	/**
	 * Returns the MemberInfo object of an inner class found 
	 * by its descriptor
	 * @param descriptor the class/interface descriptor
	 * @return the MemberInfo object
	 */
	MemberInfo findMember(String descriptor) {
		MemberInfo result = null;
		if (descriptor.startsWith("L")) {
			// Drops the leading 'L' and the last character, e.g. "Lpkg/Outer;" gives "pkg/Outer".
			// A descriptor of just "L" throws StringIndexOutOfBoundsException.
			String d = descriptor.substring(1, descriptor.length() - 1);
			Iterator<Map.Entry<String, MemberInfo>> i = members.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, MemberInfo> entry = i.next();
				String name = entry.getKey();
				// For example "pkg/Outer/field" gives "pkg/Outer". A key without '/' makes
				// substring(0, -1) throw. Several members can share an owner, so the match
				// returned is the first in HashMap order.
				name = name.substring(0, name.lastIndexOf("/")); // drops the last path segment
				if (name.equals(d)) { result = entry.getValue(); break;}
			}
		}
		return result;
	}
	/**
	 * Returns the MemberInfo for the member which flags equal to a given value
	 * @param id flags identifying member
	 * @return the appropriate member or null if not found
	 */
	MemberInfo findMemberById(int id) {
		// An id of 0 never matches, even when a member's flags are 0. Otherwise the first match in
		// hash order is returned.
		if (id != 0) {
			for (Map.Entry<String, MemberInfo> e:members.entrySet()) {
				MemberInfo v = e.getValue();
				if (v.getAccessFlags() == id) {return v;}
			}
		}
		else {return null;}
		return null;
	}
	/**
	 * Marks all functions of a particular inner class as synchronized or not
	 * @param descriptor the class descriptor
	 * @param sync indicates whether functions are synchronized
	 * @param init indicates whether functions are initializers
	 */
	protected void markMembers(String descriptor, boolean sync, boolean init) {
		Iterator<String> j = members.keySet().iterator();
		// "Lpkg/Inner;" becomes "pkg/Inner/". Matches are that exact key, or keys with that prefix
		// and a ':' such as "pkg/Inner/run:()V".
		String name = descriptor.substring(1).replace(';', '/');
		while (j.hasNext()) {
			String mname = j.next();
			if (mname.equals(name) 
					|| mname.startsWith(name) && mname.contains(":")) {
				MemberInfo m = members.get(mname);
				m.setSynchronized(sync);
				// Clearing sync does not undo a binding made earlier.
				if (sync) {
					notifier.addBinding(m);
				}
				m.setInitializer(init);
				m.setBridge(false);
			}
		}
	}

	/**
	 * Returns true if all members are arrays
	 * @return the boolean above
	 */
	public final boolean isArrayOnly() {
		// An empty registry yields false, as does any mix of array and non-array members.
		boolean yes = false;
		boolean isAry = false;
		boolean noAry = false;
		Iterator<String> nms = members.keySet().iterator();
		while (nms.hasNext()) {
			String nm = nms.next();
			MemberInfo mi = members.get(nm);
			if (mi.getDescriptor().startsWith("[")) {isAry = true;}
			else {noAry = true;}
		}
		if (isAry && (!noAry)) {yes = true;}
		return yes;
	}
	
	protected boolean hasOwnerSeparator() {
		boolean found = false;
		Iterator<String> it = members.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			MemberInfo mi = members.get(key);
			int index = mi.getName().lastIndexOf(':');
			if (index != -1) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * Checks if there is at least one member name shared by this and the other
	 * class/interface for which at least one of the two members is a bridge
	 * @param outer other class/interface
	 * @return true if yes
	 */
	protected boolean conflictsWith(ClassRegistry outer) {
		boolean status = false;
		HashMap<String, MemberInfo> otherImembers = outer.getMembers();
		Set<String> otherImemberNames = otherImembers.keySet();
		Set<String> thisImemberNames = members.keySet();
		Iterator<String> thisNames = thisImemberNames.iterator();
		
		// The label lets the first qualifying pair end both loops.
		loop:
		while (thisNames.hasNext()) {
			String thisName = thisNames.next();
			Iterator<String> otherNames = otherImemberNames.iterator();
			while (otherNames.hasNext()) {
				String otherName = otherNames.next();
				if (thisName.equals(otherName)) {
					MemberInfo thisMemberInfo = members.get(thisName);
					MemberInfo otherMemberInfo = otherImembers.get(otherName);
					if (thisMemberInfo.isBridge() || otherMemberInfo.isBridge()) {
						status = true;
						break loop;
					}
				}
			}
		}
		return status;
	}
	/**
	 * Checks if there is at least one pair of synchronized methods (or functional interface instances)
	 * with the same name & descriptor in this and other class/interface. At least one method 
	 * must stand out as safe.
	 * @param outer other class/interface
	 * @return true if yes
	 */
	protected boolean hasSyncConflict(ClassRegistry outer) {
		boolean status = false;
		HashMap<String, MemberInfo> otherImembers = outer.getMembers();
		Set<String> otherImemberNames = otherImembers.keySet();
		Set<String> thisImemberNames = members.keySet();
		Iterator<String> thisNames = thisImemberNames.iterator();
		
		loop:
		while (thisNames.hasNext()) {
			String thisName = thisNames.next();
			Iterator<String> otherNames = otherImemberNames.iterator();
			while (otherNames.hasNext()) {
				String otherName = otherNames.next();
				if (thisName.equals(otherName)) {
					MemberInfo thisMemberInfo = members.get(thisName);
					MemberInfo otherMemberInfo = otherImembers.get(otherName);
					if (thisMemberInfo.synchronizedFlag && otherMemberInfo.synchronizedFlag) {
						if (thisMemberInfo.isSafe() || otherMemberInfo.isSafe()) { 
							status = true;
							break loop;
						}
					}
				}
			}
		}
		return status;
	}

	/**
	 * Collects the member names shared by this and the other class/interface that
	 * conflict: pairs where both only read, where this member is excluded or
	 * synchronized, or where both write at the same non-zero depth are skipped.
	 * @param outer other class/interface
	 * @return the specification of the conflict, or null if there is none. For each pair,
	 * there is an entry "name;" if the member is an instance member or "name,static;"
	 * if it is a static one. 
	 */
	protected String buildConflictSpec(ClassRegistry outer) {
		// An empty registry on either side yields null rather than an empty string.
		Set<String> thisImemberNames = members.keySet();
		if (thisImemberNames.isEmpty()) {return null;}
		
		HashMap<String, MemberInfo> otherImembers = outer.getMembers();
		Set<String> otherImemberNames = otherImembers.keySet();
		if (otherImemberNames.isEmpty()) {return null;}

		StringBuilder sb = null;
		
		Iterator<String> thisNames = thisImemberNames.iterator();
		
		while (thisNames.hasNext()) {
			String thisName = thisNames.next();
			Iterator<String> otherNames = otherImemberNames.iterator();
			while (otherNames.hasNext()) {
				String otherName = otherNames.next();
				if (thisName.equals(otherName)) {
					MemberInfo thisMemberInfo = members.get(thisName);
					MemberInfo otherMemberInfo = otherImembers.get(otherName);
					AccessMode thisSite = thisMemberInfo.getSite();
					AccessMode otherSite = otherMemberInfo.getSite();
					// Each break leaves only the inner loop. That skips this name and moves on,
					// which is enough because keys are unique.
					if (thisSite == AccessMode.READ && otherSite == AccessMode.READ) {break;}
					if (thisMemberInfo.isSafe() 
							|| thisMemberInfo.isSynchronized()) {break;}
					if (thisSite == AccessMode.WRITE 
							&& otherSite == AccessMode.WRITE) {
						int h1 = thisMemberInfo.getDepth();
						int h2 = otherMemberInfo.getDepth();
						// Depth 0 never counts as a shared depth, so two writes at depth 0 are
						// still reported.
						if (h1 != 0 && (h1 == h2)) {
							break;
						}
					}
					// The builder is created lazily, so no conflicts means null. The order of
					// entries, e.g. "a/B/x;a/B/y,static;", follows HashMap iteration.
					if (sb == null) {sb = new StringBuilder();}
					if (thisMemberInfo.isStatic()) {
						sb.append(thisName).append(",static");
					}
					else {
						sb.append(thisName);
					}
					sb.append(";");
					break;
				}
			}
		}
		
		return (sb != null) ? sb.toString() : null;
	}
}
