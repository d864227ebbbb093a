/*
 * Maps string keys to Integer values in a HashMap that putValue creates on first use; hasKey
 * returns false until then, and getValue gives null for a key absent from an existing map.
 */
package sum.depends;

import java.util.HashMap;

/**
 * StringIntMap: associates a string key with an integer value.
 *  
 * 
 *
 */
class StringIntMap {
    private HashMap<String,Integer> values;

    public StringIntMap() {
    }

    public void clear() {
        values.clear();
    }
    
    public void putValue(String var,Integer value) {
        if (values == null)
            values = new HashMap<String,Integer>();
       values.put(var, value);
    }

   public Integer getValue(String key) {
           return values.get(key);
   }
   
   protected boolean hasKey(String key) {
       boolean result = false;
       if (values != null) {
           result = values.containsKey(key);
       }

       return result;
   }
}
