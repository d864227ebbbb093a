/*
 * Holds one CallState, set at construction and returned by getContext.
 */
package sum.depends;

class ContextHolder
{
  CallState context;

  ContextHolder(CallState di)
  {
    this.context = di;
  }

  public CallState getContext()
  {
    return context;
  }
}
