/*
 * Keeps a last-in first-out list of StackEntry records, each with a key, a flag and an index;
 * pushes build new records, and the top, search and pop methods work from the index field.
 */
package sum.depends;

import java.util.ArrayList;

/**
 * EntryStack: stack storing sequences of StackEntry elements
 *
 */
public class EntryStack {
    ArrayList<StackEntry> entries = null;

    public EntryStack() {
        entries = new ArrayList<StackEntry>();
    }

    public void push(int key,boolean flagged,int index) {
        StackEntry entry = new StackEntry(key,flagged,index);
        entries.add(entry);
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Gives -1 when the stack is empty, otherwise the index of the most recently pushed entry.
     */
    public int topIndex() {
        int index = -1;
        int count = entries.size();
        if (count > 0) {
            StackEntry entry = entries.get(count-1);
            index = entry.index;
        }
        return index;
    }

    public int size() {
        return entries.size();
    }

    /**
     * Assumes at least one entry; on an empty list remove(-1) throws IndexOutOfBoundsException.
     */
    public void pop() {
        int size = entries.size();
        entries.remove(size-1);
    }

    public void popIfTop(int index) {
        int top = topIndex();
        if (top == index)
            pop();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Builds fresh StackEntry objects in the same bottom-to-top order, so changing the copy's
     * entries leaves this stack's entries untouched.
     */
    public EntryStack copy() {
        EntryStack copy = new EntryStack();
        int size = entries.size();
        for (int i=0; i<size; i++) {
            StackEntry entry = entries.get(i);
            copy.push(entry.key,entry.flagged,entry.index);
        }

        return copy;
    }

    StackEntry entryAt(int position) {
        return entries.get(position);
    }

    // returns the first entry whose index equals the given value
    StackEntry findByKey(int key) {
        StackEntry result = null;
        StackEntry entry = null;
        int position = 0;
        int size = entries.size();
        // Scans bottom-up, so the oldest match wins.
        while (position < size) {
            entry = entries.get(position);
            if (entry.getIndex() == key) {
                result = entry;
                break;
            }
            position = position + 1;
        }

        return result;
    }
}
