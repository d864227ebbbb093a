package sum.depends;

import java.util.HashMap;

/**
 * FlagMap: Associates shared(!), synchronized and static flags
 * with a field identifier string
 * 
 *
 */
class FlagMap {
    private HashMap<String,FlagSet> flags;

    FlagMap() {
        flags = new HashMap<String,FlagSet>();
    }

    /**
     * A later call for the same name replaces all three flags; getFlags returns null for an
     * unknown name.
     */
    void putFlags(String varName,boolean shared,boolean isSynchronized,boolean isStatic) {
        flags.put(varName,new FlagSet(shared,isSynchronized,isStatic));
    }

    FlagSet getFlags(String varName) {
        return flags.get(varName);
    }

    void clear() {
        flags.clear();
    }
}
