/*
 * Builds timestamps from the current time for use in file names, starting from Timestamp.toString,
 * which has the form yyyy-mm-dd hh:mm:ss.f with one to nine fraction digits.
 */
package sum.util;

import java.sql.Timestamp;

public class TimestampUtil {


    /**
     * Return timestamp of system (now) without many time separators. It's
     * usable to file name.
     *
     * @return String.
     */
    public static String safeTimestamp() {
        String result = "";
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        result = timestamp.toString();
        // yyyy-mm-dd hh:mm:ss.f becomes yyyy-mm-dd_hh.mm.ss.f.
        result = result.replaceAll(" ", "_");
        result = result.replaceAll(":", ".");
        return result;
    }

    public static String timestampSeconds() {
        String result = "";
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        result = timestamp.toString();
        // Cutting at the dot drops the fraction, and then colons, spaces and hyphens become
        // underscores, giving yyyy_mm_dd_hh_mm_ss.
        int index = result.indexOf('.');
        result = result.substring(0, index);
        result = result.replaceAll("[: \\-]", "_");
        return result;
    }
    
    
}
