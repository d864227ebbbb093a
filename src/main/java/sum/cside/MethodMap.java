package sum.cside;

/**
 * MethodMap: finds a method by the id the instrumenter gave it; the runtime's map is
 * sum.core.SessionIndex.
 */
public abstract class MethodMap {
	public abstract MO gM(Integer id);
}
