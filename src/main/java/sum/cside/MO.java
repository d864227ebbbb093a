package sum.cside;

/**
 * MO: the type the instrumented code passes for a method; the runtime's methods are
 * sum.core.LockState.
 */
public abstract class MO {
}
