package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * IndexMultiMap: provides an association from a string name to a 
 * contained list of index integer numbers.
 *
 */
class IndexMultiMap {
    /**
     * Created lazily by addIndex; only hasKey and printIndexes allow for the map not existing yet.
     */
    private HashMap<String,ArrayList<Integer>> indexes;

    /**
     * Clears the map.
     */
    public void clear() {
        if (indexes != null)
            indexes.clear();
    }

    /**
     * Adds the given index to the calling identifier's list if not yet contained.
     * @param varKey
     * @param atIndex
     */
    public void addIndex(String varKey,int atIndex) {
        if (indexes == null)
            indexes = new HashMap<String,ArrayList<Integer>>();
        ArrayList<Integer> indexList = indexes.get(varKey);
        if (indexList == null)
            indexList = new ArrayList<Integer>();
        // A duplicate index leaves the list unchanged; a new key is stored only together with its
        // first index, so every stored list is non-empty.
        if (! indexList.contains(atIndex)) {
            indexList.add(atIndex);
            indexes.put(varKey, indexList);
        }
    }

    /**
     * Returns the index list associated to the identifier key.
     * @param key
     * @return the list associated with key
     */
    public ArrayList<Integer> getIndexes(String key) {
        return indexes.get(key);
    }

    protected boolean hasKey(String key) {
        boolean result = false;
        if (indexes != null) {
            result = indexes.containsKey(key);
        }

        return result;
    }
    
    /**
     * Returns the first key whose list holds n in HashMap iteration order, so which key wins is
     * unspecified when several lists hold n; null if none does.
     */
    protected String findKeyContaining(int n) {
        String result = null;
        for (String key : indexes.keySet()) {
            ArrayList<Integer> list = getIndexes(key);
            if (list.contains(n)) {
                result = key;
                break;
            }
        }
        
        return result;
    }
    
    protected void printIndexes(String key) {
        if (indexes != null) {
            ArrayList<Integer> list = indexes.get(key);
            if (list != null) {
                // The output keeps a trailing comma, e.g. [3,5,].
                StringBuilder rb = new StringBuilder("["); 
                for (Integer i : list) {
                    rb.append(i.toString());
                    rb.append(",");
                }
                rb.append("]");
                System.out.println(rb.toString());
            }
        }
    }
}
