package sum.depends;

import java.util.HashMap;

/**
 * IntArrayMap
 * Store a mapping from integers to index based integer arrays
 */

public class IntArrayMap {

    private final HashMap<Integer,int[]> arrays;

    public IntArrayMap() {
        arrays = new HashMap<Integer,int[]>();
    }

    /**
     * Stores the array itself, not a copy, so later writes to it are seen through getArray.
     */
    public void putArray(int n1,int [] intArray) {
        arrays.put(n1, intArray);
    }

    public int[] getArray(int n) {
        return arrays.get(n);
    }

    void clear() {
        arrays.clear();
    }
}
