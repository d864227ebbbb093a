/*
 * Keeps, per string key, a list of indexes that each carry an enabled flag starting false;
 * addEntry appends indexes, markEntry switches one flag on, and the lookups read the lists back.
 * The hash map is created lazily by the first addEntry or putEntries call.
 */
package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;

import sum.util.IndexedFlag;

/**
 * EntryMap: associates a string key with a list of indexes,
 * each carrying a boolean flag.
 *
 */
class EntryMap {
    private HashMap<String,ArrayList<IndexedFlag>> entries;

    public void clear() {
        if (entries != null)
            entries.clear();
    }

    /**
     * Appends a new unflagged index even if the key already holds the same index, so one key can
     * list an index twice.
     */
    public void addEntry(String varKey,int atIndex) {
        if (entries == null)
            entries = new HashMap<String,ArrayList<IndexedFlag>>();
        ArrayList<IndexedFlag> indexes = entries.get(varKey);
        if (indexes == null)
            indexes = new ArrayList<IndexedFlag>();
        indexes.add(new IndexedFlag(atIndex,false));
        entries.put(varKey, indexes);
    }

    // index must exist in array list
    public void markEntry(String varKey,int atIndex) {
        ArrayList<IndexedFlag> indexes = entries.get(varKey);
        if (indexes == null) {
            throw new RuntimeException("Unexpected: must have map entry!");
        } else {
            // Only the first entry with a matching index is enabled; a later duplicate stays
            // false, and no match leaves the list unchanged.
            for (IndexedFlag iflag : indexes) {
                if (iflag.getIndex() == atIndex) {
                    iflag.setEnabled(true);
                    break;
                }
            }
        }
    }

    public void putEntries(String key,ArrayList<IndexedFlag> indexes) {
        if (entries == null)
            entries = new HashMap<String,ArrayList<IndexedFlag>>();
        entries.put(key, indexes);
    }

    public ArrayList<IndexedFlag> getEntries(String key) {
        if (entries == null)
            return null;
        else
            return entries.get(key);
    }

    protected boolean hasKey(String key) {
        boolean result = false;
        if (entries != null)
            result = entries.containsKey(key);

        return result;
    }
}
