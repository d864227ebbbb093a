/*
 * Checked exception that carries an integer code alongside its message. The static helpers build
 * an instance, set its code and throw it from methods that declare no checked exceptions. They do
 * this by passing it through a generic rethrow whose unchecked cast is erased at runtime.
 */
package sum.util;

/**
* An exception that carries an integer code.
*/
public class CodedException extends Exception {

    /**
     * Stays 0 unless setCode is called, so instances made through the plain constructors report
     * code 0.
     */
    private int code;

	public final static int CODE_ZERO = 0;
	public final static int CODE_ONE = 1;
	public final static int CODE_TWO = 2;
	public final static int CODE_FOURTEEN = 14;

	public CodedException() {
		super();
	}
	
	public CodedException(String message) {
		super(message);
	}
	
	public CodedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CodedException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Always throws, so it never returns normally. The CodedException escapes even though neither
	 * this method nor its callers declare it.
	 */
	public static void throwCoded(int code, String message) {
		var ce = new CodedException(message);
        ce.setCode(code);
        // Writing "throw" before the call only satisfies the compiler's flow analysis, because
        // rethrow throws before it can return anything.
        throw rethrow(ce);
	}

	public static void throwCodedReversed(String message, int code) {
		var ce = new CodedException(message);
        ce.setCode(code);
        throw rethrow(ce);
	}

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code; 
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast does nothing at runtime and the original object is thrown
		// unchanged.
		throw (T) thrown;
	}

}
