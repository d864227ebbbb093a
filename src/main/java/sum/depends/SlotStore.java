/*
 * Maps integer slots to NamedCount values built from an optional name and a number; putSlot stores
 * a null name, and putting an existing index replaces the earlier entry.
 */
package sum.depends;

import java.util.HashMap;
import sum.util.NamedCount;

public class SlotStore 
{
  private HashMap<Integer, NamedCount> slots;
  
  public SlotStore()
  {
    slots = new HashMap<Integer, NamedCount>();
  }  

  public void putSlot(int index, int value)
  {
    slots.put(index, new NamedCount(null, value));
  }  

  public void putNamedSlot(int index, int value, String name)
  {
    slots.put(index, new NamedCount(name, value));
  }  

  public NamedCount getSlot(int index)
  { 
    return slots.get(index);
  }

  void clear()
  { 
    slots.clear();
  }

  int size()
  {
    return slots.size();
  }
}
