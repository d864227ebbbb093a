/*
 * Runnable subclass of CallNativeTask holding a name and a string; run does nothing.
 */
package sum.crypto.util;

public class NamedTask extends CallNativeTask implements Runnable
{
  private String name="";
  private String arr="";
  public NamedTask(String name, String arr)
  {
    super();
    this.name=name;
    this.arr=arr;
  }
  
  @Override
  public void run() {} ;
}
