package sum.cside;

import java.lang.reflect.Field;

import sum.core.LockState;
import sum.core.RaceTracker;

/**
 * CSide: the calls the instrumented code makes, handed on to the runtime (sum.core.RaceTracker).
 * A method the repository does not know (null) is not tracked.
 */
public final class CSide {

	// after wait/join/await/start and other calls
	public static void cB(Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onThreadAccess(t, holder, (LockState) m, i);
	}
	// lock acquired
	public static void cBAL(Object lock, Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onAccess(lock, t, holder, (LockState) m, i);
	}
	// lock released
	public static void cBRL(Object lock, Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onWrite(lock, t, holder, (LockState) m, i);
	}
	// exception caught
	public static void cX(Thread t, MO m, int i) {
		if (m != null) RaceTracker.onMonitorEnter(t, (LockState) m, i);
	}
	// reflective field or array element
	public static void cRGF(Thread t, MO m, Object holder, Field f, int i) {
		if (m != null) RaceTracker.onReflectiveAccess(t, (LockState) m, holder, f, i);
	}
	// method entry, instance
	public static void cN(Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onCallExit(t, holder, (LockState) m, i);
	}
	public static void cNs(Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onFieldRelease(t, holder, (LockState) m, i);
	}
	// method entry, static
	public static void cS(Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onStaticRelease(t, holder, (LockState) m, i);
	}
	public static void cSs(Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onStaticEnter(t, holder, (LockState) m, i);
	}
	// method entry with arguments
	public static void cNP(Thread t, Object holder, MO m, int i, Object[] args) {
		if (m != null) RaceTracker.onCall(t, holder, (LockState) m, i, args);
	}
	public static void cNPs(Thread t, Object holder, MO m, int i, Object[] args) {
		if (m != null) RaceTracker.onMonitorExit(t, holder, (LockState) m, i, args);
	}
	public static void cSP(Thread t, Object holder, MO m, int i, Object[] args) {
		if (m != null) RaceTracker.onCallExitWithArgs(t, holder, (LockState) m, i, args);
	}
	public static void cSPs(Thread t, Object holder, MO m, int i, Object[] args) {
		if (m != null) RaceTracker.onCallEnter(t, holder, (LockState) m, i, args);
	}
	// method exit
	public static void cE(Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onFieldEntry(t, holder, (LockState) m, i);
	}
	public static void cEs(Thread t, Object holder, MO m, int i) {
		if (m != null) RaceTracker.onFieldExit(t, holder, (LockState) m, i);
	}
}
