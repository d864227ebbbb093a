package sum.depends;

/**
 * Test data: no locks, no shared state.
 */
public class PlainSample {
	public int twice(int x) { return x * 2; }
}
