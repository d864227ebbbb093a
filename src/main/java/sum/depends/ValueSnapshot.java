/*
 * Holds a name, desc and signature with an index, a line range and a resolved flag. FrameState
 * sets the flag and stores the snapshot, and MonitorLog duplicates it through the copy
 * constructor.
 */
package sum.depends;

public class ValueSnapshot  
{
  private String name;
  private String desc;
  private String signature;
  private int index;
  private boolean resolved;
  private int start;
  private int end;

	ValueSnapshot()
	{

	}

	ValueSnapshot(ValueSnapshot from)
	{
		this.index = from.getIndex();
		this.name  = from.getName();
		this.desc = from.getDesc();
		this.signature = from.getSignature();
		this.resolved = from.isResolved();
		this.start = from.getStart();
		this.end = from.getEnd();
	}

  /**
   * Takes desc before name; the resolved flag is not touched.
   */
  void assign(String desc, String name, String signature, int index, int fromLine, int toLine)
  {
      this.index = index;
      this.name  = name;
      this.desc  = desc;
      this.signature = signature;
      start = fromLine;
      end = toLine;
  }

  String getName()
  { 
    return name;
  }

  String getDesc()
  { 
    return desc;
  }

  String getSignature()
  {
    return signature;
  }

  int getIndex()
  {
    return index;
  }

  /**
   * An index of -6 matches the psIndex FrameState.acceptStep uses for a null snapshot, so both
   * give the same step checks; resolved keeps its value.
   */
  void reset()
  {
    index = -6;
    name = null;
    desc = null;
    signature = null;
    start = 0;
    end = 0;
  }

  void setResolved(boolean resolved)
  {
    this.resolved = resolved;
  }

  boolean isResolved()
  {
    return resolved;
  }

	int getStart()
	{
		return start;
	}
	
	int getEnd()
	{
		return end;
	}
}
