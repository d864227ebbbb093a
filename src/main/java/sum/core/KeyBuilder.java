package sum.core;

// builds an index key from a lock state's hash string and a position

class KeyBuilder {
    
    /**
     * The key is the hash string followed by pos, e.g. "ab" and 12 give "ab12". Returns null on
     * any exception.
     */
    static String buildKey (LockState ls,  int pos) {
        try {

            StringBuilder kb = new StringBuilder (ls.getHashString());
            kb.append(String.valueOf(pos));

            return kb.toString();
        }
        catch (Exception e) {
            System.err.println(e);
            return null;
        }

    }   
}
