/*
 * Synchronized static entry points that build comma-separated request strings, pass them to the
 * native SystemEnv.getenv, and return its reply. Because all query methods and callNative lock the
 * class, only one native request runs at a time. queryBuildArg, queryBuild and queryUser replace
 * an empty reply with a fixed default. An exception from the native call is printed to standard
 * error and yields an empty answer.
 */
package sum.crypto.util;

public class CallNativeTask {
    public static boolean loaded=false;
    /**
     * Creating the instance forces SystemEnv's static initializer, which loads the native library,
     * to run when this class is initialized.
     */
    private static SystemEnv env = new  SystemEnv();

    // set even when the native library failed to load
    static {
        loaded=true;
    }
  
  public static  synchronized String queryBuildArg(String name, String argName)
  {
	  // Names containing '$' get the default answer with no native call.
	  if(-1 != name.indexOf( '$' )) return ",3";
	  String req = "B,";
    req +=name;
	  req +=",";
	  req +=argName;
	  String arr = callNative(req);
    if("".equals(arr)) arr = ",3";
    return arr;
  }
  
  public static  synchronized String queryBuild(String name)
  {
    String arr = callNative("B,"+name);
    if("".equals(arr)) arr = "3";
    return arr;
  }

  public static  synchronized String queryUser(String name)
  {
    String arr = callNative("U,"+name+","+"");
    if("".equals(arr)) arr = "3";
    return arr;
  }

  public static  synchronized String queryPrimary(String className, String methodName, String signature)
  {
    // A null class name, or one containing '$', returns an empty string with no native call.
    if(className == null) return "";
    if(className.contains("$")) return "";
    String req = "P,";
    req+=className;
    req+=",";
    req+=methodName;
    req+=",";
    req+=signature;

    String arr = callNative(req);
    return arr;
  }

  public static  synchronized String queryWorkDir()
  {
    String arr = callNative("W");
    return arr;
  }

  private static  synchronized String callNative(String name)
  {
    String answer = "";
    try {
      answer = SystemEnv.getenv(name);
    } catch(Exception ex) {
      System.err.print("SUMEEUI: "+ex.toString());
    }
    return answer;
  } 
}
