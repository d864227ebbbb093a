/*
 * Maps string keys to lists of integer offsets, creating the map lazily on the first putOffsets.
 */
package sum.depends;

import java.util.ArrayList;
import java.util.HashMap;

class OffsetTable
{
    private HashMap<String, ArrayList<Integer>> offsetsByKey;

    public OffsetTable()
    {

    }

    /**
     * clear and getOffsets use the map unchecked, so putOffsets must have run first; hasOffsets
     * and printOffsets allow a missing map.
     */
    public void clear()
    {
        offsetsByKey.clear();
    }

    /**
     * Stores the given list as is, replacing any earlier list for the key.
     */
    public void putOffsets(String key, ArrayList<Integer> offsets)
    {
        if (offsetsByKey == null)
        {
            offsetsByKey = new HashMap<String, ArrayList<Integer>>();
        }
        offsetsByKey.put(key, offsets);
    }

    public ArrayList<Integer> getOffsets(String key)
    {
        return offsetsByKey.get(key);
    }

    protected boolean hasOffsets(String key)
    {
        boolean hasIt = false;
        if (offsetsByKey != null)
        {
            hasIt = offsetsByKey.containsKey(key);
        }
        return hasIt;
    }

    /**
     * Prints a form like "[1,2,]" with a trailing comma, and nothing when the key is absent.
     */
    protected void printOffsets(String key)
    {
        if (offsetsByKey != null)
        {
            ArrayList<Integer> offsets = offsetsByKey.get(key);
            if (offsets != null)
            {
                StringBuilder sb = new StringBuilder("[");
                for(Integer offset : offsets)
                {
                    sb.append(offset.toString());
                    sb.append(",");
                }
                sb.append("]");
                System.out.println(sb.toString());
            }
        }
    } 
}
