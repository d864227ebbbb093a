/*
 * Remembers keys made of a method's hash string plus an index, to tell whether a pair is new.
 */
package sum.core;

import java.util.HashSet;

class SeenKeys {
    private final HashSet<String> seen;
    SeenKeys() {
        seen = new HashSet();
    }
    private String keyOf(LockState method, int idx) {
        StringBuilder sb = new StringBuilder(method.getHashString());
        sb.append(String.valueOf(idx));
        return sb.toString();
    }
    /**
     * Records only when sess is null; a non-null sess returns false without recording. Otherwise
     * returns true only the first time a key is added, e.g. hash "ab" with index 3 gives key
     * "ab3".
     */
    boolean addIfNew(Object sess, LockState method, int idx) {
        boolean result = false;
        if(sess != null) return result;
        result = this.add(keyOf(method,idx));
        return result;
    }
    void clear() {
        this.seen.clear();
    }
    private boolean add(String key) {
        boolean result = seen.add(key);
        return result;
    }    
}
