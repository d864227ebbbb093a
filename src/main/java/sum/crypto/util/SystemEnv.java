/*
 * Declares the native getenv and loads the JNI library that implements it when the class is
 * initialized. The directory comes from the SUMDIR system property, else the SUM4JAVA or SUMDIR
 * environment variable. The file name depends on the OS and the JVM's bitness. Load failures,
 * including Errors such as UnsatisfiedLinkError, are logged and not rethrown, so a native call
 * made later throws its own UnsatisfiedLinkError.
 */
package sum.crypto.util;

import java.io.File;

import org.apache.log4j.Logger;

import sum.util.DebugFlags;
import sum.util.OsUtils;

public class SystemEnv {
  private static final Logger LOG = Logger.getLogger(SystemEnv.class.getName());
  
  
  public SystemEnv() {
  }

  public native static String getenv(String name);
  
  static {
   String pathToSumRoot;
   try {
     pathToSumRoot = System.getProperty("SUMDIR");
     if ( null == pathToSumRoot ) {
         String msg = "SUMDIR property not found ";
         pathToSumRoot = System.getenv("SUM4JAVA");
         if (null == pathToSumRoot ) 
             {
              pathToSumRoot = System.getenv("SUMDIR");
              if ( null == pathToSumRoot ) 
                  {
                   System.out.println("Failed to locate SUMDIR in both, properties and environment");
                   throw new Exception("SUMDIR property not found : missing -DSUMDIR= ... on command line.");
                  }
            }
    }   
    boolean isWindows = OsUtils.isWindows();    
    int arcModel;
    String m = System.getProperty("sun.arch.data.model");
    if(null != m) 
    {
      // sun.arch.data.model decides the bitness when present; otherwise an os.arch such as "x86"
      // or "i386", containing "86" but not "64", means 32-bit, and anything else means 64-bit.
      if(m.contains("64")) arcModel = 64;
      else arcModel = 32;
    } else 
    {
      String s = System.getProperty("os.arch");
      if(s.contains("86") && !s.contains("64")) arcModel = 32;
      else arcModel = 64;
    }

    // Example: root "/opt/sum" on 64-bit Linux gives "/opt/sum/bin/libSumJNI64.so"; root "C:\sum\"
    // on 32-bit Windows gives "C:\sum\bin\SumJNI.dll".
    StringBuilder path = new StringBuilder();
    path.append( pathToSumRoot );
    if(!pathToSumRoot.endsWith(File.separator)) path.append( File.separator  );

    path.append( "bin" );
    path.append( File.separator );

    if (isWindows) path.append( "SumJNI" );
    else path.append( "libSumJNI" );
    if( 64 == arcModel ) path.append( "64" );
    if (isWindows) path.append( ".dll" );
    else
    {
      if(OsUtils.isMac()) path.append( ".dylib" );
      else path.append( ".so" );
    }

    if (DebugFlags.isInfoEnabled()) LOG.info("Loading JNI on path: [" + path.toString() + "]");
    // System.load needs a full path to the file; a missing or incompatible library throws an
    // Error, caught below.
    System.load( path.toString() );

    LOG.info("SUMJNI is loaded");
    // Reached only after a successful load.
    CallNativeTask.loaded=true;
        
   } catch(Exception ex) {
       LOG.error("SUMJNI is not loaded "+ex.toString());
   } catch(Error err) {
       LOG.error("SUMJNI is not loaded "+err.toString());
   }
  }
}
