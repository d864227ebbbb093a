/*
 * CodedException subtype constructible only within this package or subclasses.
 */
package sum.util;

public class SecondCodedException extends CodedException {

	protected SecondCodedException() {}	

}
