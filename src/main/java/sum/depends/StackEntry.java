package sum.depends;

/**
 * Entry of an entry Stack representing locks held.
 * The entry consists of the lock number, a flag, and the index
 * stored in the entry stack.
 *
 */

class StackEntry {
    // index of method local variable with lock role
    int index;
    // index of lock
    int key;
    // flag stored with the entry
    boolean flagged;

    /**
     * Arguments come as key, flag, index, while the fields are declared index first; callers must
     * keep this order.
     */
    StackEntry(int key,boolean flagged,int index) {
        this.key = key;
        this.flagged = flagged;
        this.index = index;
    }

    int getIndex() {
        return index;
    }

    int getKey() {
        return key;
    }

    boolean isFlagged() {
        return flagged;
    }
}
