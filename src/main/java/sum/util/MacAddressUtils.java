/*
 * Reads a MAC address from the local network interfaces and formats it as uppercase hex. The wired
 * lookup takes the first real interface whose display name lacks "wireless"; the wireless lookup
 * takes the first whose name contains it. getMacAddress tries wired first, falls back to wireless,
 * and then strips the separators. The separator is "-" on Windows and ":" elsewhere, and is chosen
 * once when the class loads.
 */
package sum.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class MacAddressUtils {

	final static String[] SEPARATORS = {"-", ":"};
	/**
	 * Computed once at class initialisation from os.name, so all formatting in this class uses the
	 * same separator.
	 */
	static int separatorIndex = (isWindows() ? 0 : 1);
	private static final Logger logger = Logger.getLogger(MacAddressUtils.class.getName());

	/**
	 * Returns "" when there are no interfaces or none qualifies. It returns null if any exception
	 * occurs while enumerating or querying them.
	 */
	public static String getWiredMacAddress() {

    	try {
			Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();

			StringBuilder sbAddress = new StringBuilder();

			ArrayList<NetworkInterface> tmpList = Collections.list(niEnum);
			if ( (tmpList == null) || (tmpList.isEmpty()) ) {
				logger.warn("List of NetworkInterface objects is empty");
				return "";
			}

			for( NetworkInterface ni : tmpList ) {
                byte[] mac = ni.getHardwareAddress();
                // Point-to-point and virtual interfaces are excluded, and the name check is
                // case-insensitive.
                if ( (mac != null)           &&
                     (mac.length > 0)        &&
                     (!ni.isPointToPoint())  &&
                     (!ni.isVirtual())       &&
                     (!ni.getDisplayName().toLowerCase().contains("wireless"))) {

					int macCount = 0;
			        for(byte b : mac) {
			        	macCount++;
			            // The separator goes after every byte except the last. With Formatter a
			            // negative byte prints unsigned, so bytes 0x00, 0x1A, 0xA4 give
			            // "00:1A:A4".
			            sbAddress.append(String.format("%02X%s", b, (macCount < mac.length) ? SEPARATORS[separatorIndex] : ""));
			        }
			        // Only the first qualifying interface is used, even if others follow.
			        break;
			    }
			}
			return sbAddress.toString();

		} catch (java.net.SocketException se) {
			logger.warn(se);
		} catch (Exception e) {
			logger.warn(e);
		}
		return null;
	}
	
	/**
	 * Returns "" when there are no interfaces or none has "wireless" in its display name, and null
	 * on any exception.
	 */
	public static String getWirelessMacAddress() {

    	try {
            ArrayList<NetworkInterface> niList = Collections.list(NetworkInterface.getNetworkInterfaces());

            if ( (niList == null) || (niList.isEmpty()) ) {
                logger.warn("List of NetworkInterface objects is empty");
                return "";
            }
        	StringBuilder sbAddress = new StringBuilder();

			for (NetworkInterface ni : niList) {
                byte[] mac = ni.getHardwareAddress();
                if ( (mac != null)           &&
                     (mac.length > 0)        &&
                     (!ni.isPointToPoint())  &&
                     (!ni.isVirtual())       &&
                     (ni.getDisplayName().toLowerCase().contains("wireless"))) {

					int macCount = 0;
			        for(byte b : mac) {
			        	macCount++;
			            sbAddress.append(String.format("%02X%s", b, (macCount < mac.length) ? SEPARATORS[separatorIndex] : ""));
			        }
			        break;
			    }
			}
			return sbAddress.toString();

        } catch (SocketException se) {
            logger.warn(se.toString());
		} catch (Exception e) {
			logger.warn(e);
		}

		return null;
	}
	

	public static void printInterfaces() throws SocketException {

		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
		  printInterface(ni);
		}
	}

	/**
	 * Prints status, names and MAC to stdout only for interfaces with a hardware address that are
	 * neither point-to-point nor virtual.
	 */
	static void printInterface(NetworkInterface ni) throws SocketException {
		byte[] mac = ni.getHardwareAddress();
		if ( (mac != null) && (mac.length > 0) && (!ni.isPointToPoint()) && (!ni.isVirtual()) ) {
		  String running = " Not running";
		  if (ni.isUp()) {
			  running = "running";
		  }
		  System.out.println("Interface is " + running);
		  System.out.println("Display name: " + ni.getDisplayName());
		  System.out.println("        name: " + ni.getName());
		  int macCount = 0;
		  for (byte b : mac) {
			macCount++;
  			String s = String.format("%02X%s", b, (macCount < mac.length) ? SEPARATORS[separatorIndex] : "");
            System.out.print(s);
		  }
		  System.out.println();
		  System.out.println("-------------------------");
		}

	}

	private static boolean isWindows() {

		String os = System.getProperty("os.name");
		if (os.startsWith("Windows")) {
		    return true;
		}
		return false;
	}
    
    /**
     * Returns the address with separators removed, e.g. "00-1A-2B-3C-4D-5E" becomes
     * "001A2B3C4D5E". The result is "" when neither lookup finds an interface, and null when both
     * lookups return null.
     */
    public static String getMacAddress() {
		String mac = getWiredMacAddress();
        if ((mac == null) || (mac.isEmpty())) {
        	 mac = getWirelessMacAddress();
        }
		if (mac != null) {
            String[] tkns;
            // Splits on the same separator the formatting used, because both checks test whether
            // os.name starts with "Windows".
            if (OsUtils.isWindows()) {
                tkns = mac.split("-");
            } else {
                tkns = mac.split(":");
            }
            StringBuilder sb = new StringBuilder();
            for (String t:tkns) {
                sb.append(t);
            }
            return sb.toString();
		}
		return null;
    }
}
