/*
 * Reports the operating system by case-sensitive prefix tests on the os.name value read once when
 * the class loads. At most one of the three checks returns true.
 */
package sum.util;

public final class OsUtils {

   private static String osName = System.getProperty("os.name");

   public static String getOsName() {
       return osName;
   }

   public static boolean isWindows() {
    String os = getOsName();
    if (os.startsWith("Windows")) {
        return true;
      }
      return false;
   }

public static boolean isLinux() {
    String os = getOsName();
    if (os.startsWith("Linux")) {
        return true;
      }
      return false;
   }

public static boolean isMac() {
    String os = getOsName();
    if (os.startsWith("Mac")) {
        return true;
      }
      return false;
   }
}
