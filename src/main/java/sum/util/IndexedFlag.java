/*
 * Mutable pair of an int index and a boolean flag. Its fields are package-private, so code in this
 * package can bypass the setters.
 */
package sum.util;

/**
* Holds an index together with an enabled flag.
*/
public class IndexedFlag {

	int index;
	boolean enabled;

    public IndexedFlag(int i, boolean b) {
        index = i;
        enabled = b;
    }

    public final void setIndex(int i) {
        index = i;
    }
    public final int getIndex() {
        return index;
    }
    public final void setEnabled(boolean b) {
        enabled = b;
    }
    public final boolean isEnabled() {
        return enabled;
    } 

}
