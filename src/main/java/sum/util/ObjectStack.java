/*
 * LIFO stack whose top is the last list element, so push and pop work at the list's end.
 */
package sum.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
* A generically defined stack implementation that is backed by an ArrayList.
*/
public class ObjectStack<T> extends ArrayList<T> {

	public void push(T o) {
		this.add(o);
	}

	/**
	 * Throws EmptyStackException instead of the IndexOutOfBoundsException remove(-1) would raise.
	 */
	public T pop() {
        if (this.isStackEmpty()) {
            throw new EmptyStackException();
        }
		return this.remove(this.size() - 1);
	}

	public boolean isStackEmpty() {
		return this.size() == 0;
	}

	public T peek() {
        if (this.isStackEmpty()) {
            throw new EmptyStackException();
        }
		return this.get(this.size() - 1);
	}

	public int depth() {
		return this.size();
	}

	/**
	 * Returns the oldest element still present, at index 0.
	 */
	public T peekBottom() {
        if (this.isStackEmpty()) {
            throw new EmptyStackException();
        }
		return this.get(0);
	}
}
