package sum.core;

import java.util.HashMap;

/**
 * Stores string mappings, keeping the first value put for each key.
 */

class StringMap {
  private HashMap<String, String> map;

  protected StringMap() {
    map = new HashMap();
  }

  /**
   * A key mapped to null counts as absent and is overwritten.
   */
  public void putIfAbsent(String key, String value) {
    Object previous = map.get(key);
    if (null == previous) {
      map.put(key, value);
    }
  }

  String get(String val) {
    return map.get(val);
  }
}
