/*
 * Orders LockRecords by their method's hash, higher hash first, so sorting gives descending hash
 * order.
 */
package sum.core;

import java.util.Comparator;

class LockRecordComparator implements Comparator {
	public int compareByLockCount(LockRecord m1, LockRecord m2) {
		int i1 = m1.getMethod().getHash();
		int i2 = m2.getMethod().getHash();
		int ret;
		if (i1 > i2) {
			ret = -1;
		} else if (i1 == i2) {
			ret = 0;
		} else {
			ret = 1;
		}
		return ret;
	}
	@Override
	public int compare(Object o1, Object o2){
		// Both arguments must be LockRecords, or the cast throws.
		return compareByLockCount((LockRecord) o1, (LockRecord) o2);
	}
}
