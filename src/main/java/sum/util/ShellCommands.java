/*
 * Writes small shell scripts to fixed file names in the JVM temp directory and runs a script path
 * with /bin/bash, using the temp directory as the working directory. One runner returns the first
 * output line and the other the last non-empty line. Both return "" when the run fails or produces
 * nothing. Because the file names are fixed, each write replaces the previous script of that kind.
 */
package sum.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellCommands {

    private static final String TEMP_DIR = System.getProperty("java.io.tmpdir");
    
    /**
     * Lists addresses via ifconfig and filters out entries containing "autoconf" and the loopback
     * address 127.0.0.1. DefaultRouteInfo uses the last remaining line as the local address.
     */
    private static final String IFCONFIG_COMMAND = "ifconfig | grep 'inet' | grep -v 'autoconf' | awk {'print $2'} | cut -d  \":\" -f 2 | grep -v '127.0.0.1'";
    private static final String PS_SCRIPT_HEAD = "#!/bin/sh \nRC=`ps -ef ";
    private static final String PS_SCRIPT_TAIL = "`  \necho $RC\nexit 0 \n";


    /**
     * The name is placed directly after "ps -ef " inside the script, so its text becomes part of
     * the command line. The script echoes the captured output. It returns the script path, or ""
     * when writing fails.
     */
    public static String writeProcessScript(String name) {
        File f = new File(TEMP_DIR + File.separator + "bashscriptgen2");
        
        if (true == DebugFlags.writeLine(f, PS_SCRIPT_HEAD + name + PS_SCRIPT_TAIL)) {
            // The second argument limits the executable and writable changes to the file's owner.
            f.setExecutable(true, true);
            f.setWritable(true, true);
            return f.getPath();
        }
        return "";
    }

    /**
     * Returns the trimmed first stdout line. With no output readLine returns null, trim throws,
     * and the catch leaves the result "".
     */
    public static String runCommandFirstLine(String shellCmd) {
        String returnData = "";
        try {
            ProcessBuilder pb = new ProcessBuilder("/bin/bash", shellCmd);
            
            pb.directory(new File(TEMP_DIR));
           
            Process p = pb.start();

            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            try (BufferedReader br = new BufferedReader(isr)) {
                String line = br.readLine().trim();                
                returnData = line;
            } finally {
                p.getErrorStream().close();
                p.getOutputStream().close();
            }
            // Waits only after stdout has been read and closed.
            p.waitFor();
        } catch (Exception e) {
            System.err.println(e.toString());
        }

        return returnData;
    }


    /**
     * Returns null, not "", when writing fails. Passing that null to a runner makes
     * ProcessBuilder.start throw, which the runner catches, so the result is "".
     */
    public static String writeIfconfigScript() {
        String shellCmd = null;
        File f = new File(TEMP_DIR + File.separator + "bashscriptgen1");

        if (true == DebugFlags.writeLine(f, IFCONFIG_COMMAND)) {
           shellCmd = f.getPath();
        }
        return shellCmd;
    }

    /**
     * Reads stdout to the end and keeps the last line that is non-empty after trimming. It waits
     * for the process before closing its other streams and returns "" on no output or any
     * exception.
     */
    public static String runCommandLastLine(String shellCmd) {
        String returnData = "";
        try {
            ProcessBuilder pb = new ProcessBuilder("/bin/bash", shellCmd);
            
            pb.directory(new File(TEMP_DIR));
           
            Process p = pb.start();

            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            try (BufferedReader br = new BufferedReader(isr)) {
                String line = "";
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0) {
                        returnData = line.trim();
                    }
                }
                p.waitFor();
            } finally {
                p.getErrorStream().close();
                p.getOutputStream().close();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }

        return returnData;
    }
}
