package sum.core;

import java.lang.ref.WeakReference;

/**
 * Class TrackedValue pairs a member description
 * with a weakly referenced value.
 *
 */
class TrackedValue {
	
	MemberInfo info;
	/**
	 * The value can be collected while tracked, and getReferent then returns null.
	 */
	WeakReference ref;
	
	TrackedValue(MemberInfo info, WeakReference ref) {
		this.info = info;
		this.ref = ref;
	}
	
	MemberInfo getInfo( ) { return info; }
	
	Object getReferent( ) { return ref.get( ); }
}
