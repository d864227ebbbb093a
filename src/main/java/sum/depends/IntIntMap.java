/*
 * Wraps a HashMap from int to int; a repeated key overwrites the earlier value, and getMapping
 * returns null for an absent key.
 */
package sum.depends;

import java.util.HashMap;

/**
 * IntIntMap: maps integer keys to integer values.
 *
 */
public class IntIntMap {
    private HashMap<Integer,Integer> mapping;
    
    public IntIntMap() {
        mapping = new HashMap<Integer,Integer>();
    }
    
    public void putMapping(int n1, int n2) {
        mapping.put(n1,n2);
    }
    
    public Integer getMapping(int n) {
        return mapping.get(n);
    }
    
    void clear() {
        mapping.clear();
    }
}
