/*
 * Holds an index and a kind code, both reset to -1 and 0.
 */
package sum.depends;

public class PushedConstant  
{
  int index;
  int kind;
  
  void reset()
  {
    index = -1;
    kind = 0;
  }

  PushedConstant()
  { 
    index = -1;
    kind = 0;
  }

  void setKind(int kind)
  {
    this.kind = kind;
  }

  void setIndex(int index)
  {
    this.index = index;
  }

  int getIndex()
  {
    return index;
  }

  int getKind()
  {
    return kind;
  }
  
  /**
   * Kinds 1 to 8 map to text, kind 2 to 8 giving kind minus 3, so 5 gives "2"; any other kind,
   * including the default 0, gives an empty string.
   */
  String describeKind()
  {
    String which = "";
    switch(kind)
    {
      case 1 : which = "null";
        break;
      case 2 : which = "-1";
        break; 
      case 3 : which = "0";
        break;
      case 4 : which = "1";
        break;
      case 5 : which = "2";
        break;
      case 6 : which = "3";
        break;
      case 7 : which = "4";
        break;
      case 8 : which = "5";
        break; 
    }
    return which;
  }
}
