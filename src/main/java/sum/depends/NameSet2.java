package sum.depends;

import java.util.HashSet;

/**
 * NameSet2: Holds a collection of names; only insertion and a
 * membership test for a name are supported.
 *
 */

class NameSet2 {
    private HashSet<String> names = null;

    public NameSet2() {
        names = new HashSet<String>();
    }

    // do not enter duplicates
    protected void addName(String string) {
        // A repeated name is ignored by the set, so callers may add freely; null is accepted as a
        // name too.
        names.add(string);
    }

    /**
     * Checks if the NameSet contains the given string name or not and
     * sends back the result.
     * @param string
     * @return true if the entry is contained in the NameSet
     */
    boolean containsName(String string) {
        return names.contains(string);
    }
}
