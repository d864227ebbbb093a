/*
 * Stores string values by index when a step directly follows the base offset, the last check or
 * the label marker. After setBase(7, 20), store(1, 21) puts "7". A step at marker+1 stores the
 * label instead.
 */
package sum.depends;

import java.util.HashMap;

public class StringSlots 
{
  HashMap<Integer, String> values;
  int lastOffset;
  int lastCheck;
  int fallback;
  int marker;
  String label;

  StringSlots()
  {
    values = new HashMap<Integer, String>();
    reset();
  }

  final void reset()
  {
    values.clear();
    lastOffset = 0;
    lastCheck = 0;
    marker = 0;
    fallback = -1;
  }

  void setBase(int fallback, int offset)
  {
    this.fallback = fallback;
    lastOffset = offset;
    lastCheck = 0;
  }

  /**
   * Only the checked value is kept; offset has no effect.
   */
  void setLastCheck(int checked, int offset)
  {
    lastCheck = checked;
  }

  String getValue(int mIndex)
  {
    return values.get(mIndex);
  }

  void store(int mIndex, int step)
  {  
    if ((step == (lastCheck + 1)) || (step == lastOffset + 1)|| (step == marker + 1))
    {
      // The marker check wins when a step matches several reference points, as after reset, where
      // all are 0 and step 1 stores the label.
      if (step == (marker + 1))
      {
        values.put(mIndex, label);
      }
      else
      {
        values.put(mIndex, String.valueOf(fallback));
      }
    }
    else
    {
      // An out-of-sequence step clears the reference points and label but keeps stored values and
      // the fallback.
      lastOffset = 0;
      lastCheck = 0;
      marker = 0;
      label = null;
    }
  }

  void setLabel(int offset, String value)
  {
    marker = offset; 
    label = value;
  }

  /**
   * Gives the fallback only for the exact offset passed to setBase, else -1.
   */
  int fallbackFor(int offset)
  {
    int result = -1;
    if (lastOffset == offset)
    {
      result = fallback;
    }
    return result;
  }
}
