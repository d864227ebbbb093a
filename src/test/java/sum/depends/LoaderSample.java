package sum.depends;

/**
 * Test data: a class loader with a synchronized method.
 */
public class LoaderSample extends ClassLoader {
	private int n;
	public synchronized void inc() { n++; }
}
