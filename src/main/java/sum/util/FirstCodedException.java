/*
 * CodedException subtype constructible only within this package or subclasses.
 */
package sum.util;

public class FirstCodedException extends CodedException {

	protected FirstCodedException() {}	

}
