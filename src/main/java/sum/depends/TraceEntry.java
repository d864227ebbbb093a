/*
 * Holds one recorded event: pc range, stack and local counts, try and handler bounds, an
 * EventKind, an optional FrameStack and ValueSnapshot, entered and exited flags, text, a jump
 * target and a tag. MonitorLog builds these with -1 in the fields it does not supply. It finds
 * them by endPc and changes endPc and opType in place.
 */
package sum.depends;

class TraceEntry
{
  int	    index;
  int	    lockId;
  int	    startPc;
  /**
   * Can be negative: markLockUnlock negates it, and MonitorLog treats negative multiples of 100
   * specially.
   */
  int	    endPc;
  int	    stackHeight;
  int	    localCount;
  int	    handlerStart;
  int	    handlerEnd;
  int	    tryStart;
  int	    tryEnd;
  int	    maxStack;
  int	    blockCount;
  String	name;
  /**
   * May start as NONE and be filled in later by MonitorLog.updateEntry.
   */
  EventKind	opType;
  FrameStack	frame;
  boolean	entered;
  boolean	exited;
  String	text;
  int	    jumpTarget;
  int	    retryCount;
  ValueSnapshot		snapshot;
  String		tag;    
  
  /**
   * lockId and jumpTarget start at -1, and a non-null frame is replaced by a new FrameStack built
   * from it. setFrame, by contrast, stores the reference given.
   */
  TraceEntry(int startPc, int endPc, int stackHeight, int localCount, int tryStart, 
              EventKind opType, FrameStack frame, int tryEnd, int maxStack, int blockCount, 
              int handlerStart, int handlerEnd, String name, int index)
  {
    lockId = -1;
    this.index = index; 
    this.handlerStart = handlerStart;
    this.handlerEnd = handlerEnd;
    this.startPc = startPc;
    
    this.endPc = endPc;
    this.stackHeight = stackHeight;
    this.localCount = localCount;
    this.tryStart = tryStart;
    this.blockCount = blockCount;
    this.opType = opType;
    if (frame != null)
    {
      this.frame = new FrameStack(frame);
    }
    entered = false;
    this.tryEnd = tryEnd;
    exited = false;
    this.maxStack = maxStack;
    jumpTarget = -1;
    snapshot = null;
    if (name != null)
    {
      this.name = name;
    }
  }

  protected void setSnapshot(ValueSnapshot snapshot)
  {
    this.snapshot = snapshot; 
  }

  protected void setText(String text)
  {
    this.text = text; 
  }

  protected final int getJumpTarget()
  {
    return jumpTarget;
  }

  protected final void setJumpTarget(int jumpTarget)
  {
    this.jumpTarget = jumpTarget;
  }


  int getEndPc()
  {
    return endPc;
  }

  void setEndPc(int endPc)
  {
    this.endPc = endPc;
  }

   protected void setLockId(int lockId)
  {
    this.lockId = lockId;
  }

  protected final int getLockId()
  {
    return lockId;
  }
   
  int getStartPc()
  {
    return startPc;
  }

  void setStartPc(int startPc)
  {
    this.startPc = startPc;
  }

  int getStackHeight()
  {
    return stackHeight;
  }

  void setStackHeight(int stackHeight)
  {
    this.stackHeight = stackHeight;
  }

  int getTryEnd()
  {
    return tryEnd;
  }

  void setTryEnd(int tryEnd)
  {
    this.tryEnd = tryEnd;
  }

  int getLocalCount()
  {
    return localCount;
  }

  void setLocalCount(int localCount)
  {
    this.localCount = localCount;
  }

  int getTryStart()
  {
    return tryStart;
  }

  int getBlockCount()
  {
    return blockCount;
  }
  
  FrameStack getFrame()
  {
    return frame;
  }

  void setFrame(FrameStack frame)
  {
    this.frame = frame;
  }

  EventKind getOpType()
  {
    return opType;
  }

  void setOpType(EventKind opCode)
  {
    this.opType = opCode;
  }

  boolean isEntered()
  {
    return entered;
  }

  void markEntered()
  {
    entered = true;
  }

  boolean isExited()
  {
    return exited;
  }

  void markExited()
  {
    exited = true;
  }

   void setMaxStack(int maxStack)
  {
    this.maxStack = maxStack;
  }

  int getMaxStack()
  {
    return maxStack;
  }

  String getText()
  {
    return this.text;
  }

  int getHandlerStart()
  {
    return handlerStart;
  }

  int getHandlerEnd()
  {
    return handlerEnd;
  }

  ValueSnapshot getSnapshot()
  {
    return snapshot;
  }

  protected void setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
  }

  void setTag(String tag)
  {
    this.tag = tag;
  }

  String getTag()
  {
    return tag;
  }
}
