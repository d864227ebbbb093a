/*
 * A subclass of CodedException that adds no fields or behaviour.
 */
package sum.ee.ui;

import sum.util.CodedException;

public class ConsoleUiBase extends CodedException {
	
	
	ConsoleUiBase() {
	}
}
