/*
 * Finds the default IPv4 gateway and the local address used to reach it. The first getInstance
 * call creates a single shared instance whose constructor runs detection once. Detection picks one
 * reader by operating system. Windows parses "route print", Linux parses /proc/net/route and asks
 * the matching network interface for its address, and Mac takes the local address from an ifconfig
 * shell script and the gateway from "netstat -r". Both fields stay null when nothing matches or
 * the operating system is none of the three.
 */
package sum.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * DefaultRouteInfo detects and holds the gateway ip address as well as
 * the local address used to connect to it.
 *
 */
public class DefaultRouteInfo {
	
	private String gatewayAddress;
	private String localAddress;

	/**
	 * Set only by getInstance after a constructor run that completed.
	 */
	private static DefaultRouteInfo instance;
	
	private DefaultRouteInfo() throws IOException {
		detectRoute();
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public String getGatewayAddress() {
		return gatewayAddress;
	}
		
	/**
	 * If detection throws, instance stays null, so the next call runs detection again.
	 */
	public static DefaultRouteInfo getInstance() throws IOException  {
		if (instance == null) {
			instance = new DefaultRouteInfo();
		}
		return instance;
	}
	
	/**
	 * Exactly one branch runs, and only for a name prefix OsUtils recognises; otherwise both
	 * fields keep their null default.
	 */
	private void detectRoute() throws IOException {
		
		if (OsUtils.isWindows()) {
			readWindowsRoute();
		} else if (OsUtils.isLinux()) {
			readLinuxRoute();
		} else if (OsUtils.isMac()) {
			readMacRoute();
		}
	}
	
	private void readWindowsRoute() throws IOException {

		BufferedReader br = null;

	    try {
			Process p = Runtime.getRuntime().exec("cmd.exe /c route print");
		
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;
			// output looks like:
			// Network Destination        Netmask          Gateway       Interface  Metric
			//           0.0.0.0          0.0.0.0      192.168.2.1     192.168.2.48     35
			//			 192.168.2.48     255.255.255.0        On-link     192.168.2.48    291
			// with a bunch more and no spaces in leading in the Dest column
			while ((line = br.readLine()) != null) {
			    
			    line = line.trim();
			    
			    String[] values = DebugFlags.tokenize(line);
			    // looking for '0.0.0.0          0.0.0.0      192.168.2.1     192.168.2.48     35'
			    if ( (values.length == 5) && (values[0].equals("0.0.0.0")) ) {
						// The token indexes follow the column order Destination, Netmask, Gateway,
						// Interface, Metric.
						gatewayAddress = values[2];
						localAddress = values[3];
						break;
			    }
			}

	    } catch (Exception e) {
			throw e;
		} finally {
		    try{br.close();} catch (Exception e){}
		}
		
	}

	/**
	 * Reads the first row whose Dest column is 00000000, the default route. The header row has
	 * "Dest" in that column, so it is skipped.
	 */
	private void readLinuxRoute() throws IOException {

		BufferedReader br = null;

	    try {
			br = new BufferedReader(new FileReader("/proc/net/route"));
			String line = null;

			/* #cat /proc/net/route
			Iface	Dest		Gateway 	Flags	RefCnt	Use	Metric	Mask		MTU	Window	IRTT
			wlp3s0	0000A8C0	00000000	0001	0	0	0	00FFFFFF	0	0	0
			wwp4s0	0191670A	00000000	0007	0	0	0	FFFFFFFF	0	0	0
			wlp3s0	00000000	0101A8C0	0003	0	0	0	00000000	0	0	0 */

			while ((line = br.readLine()) != null) {
				line = line.trim();

				String[] values = DebugFlags.tokenize(line);
				if ( (values.length > 1) && (values[1].equals("00000000")) ) {
					String routeValue = values[2];
					// the gateway is stored as little-endian hex
					if (routeValue.length() == 8) {

						// Each slot is overwritten below; the "FF" values are only initial
						// placeholders.
						String[] hexValues = {"FF","FF","FF","FF"};

						String str = routeValue.substring(0, 2);
						hexValues[3] = String.valueOf(Integer.parseInt(str, 16));

						str = routeValue.substring(2, 4);
						hexValues[2] = String.valueOf(Integer.parseInt(str, 16));

						str = routeValue.substring(4, 6);
						hexValues[1] = String.valueOf(Integer.parseInt(str, 16));

						str = routeValue.substring(6, 8);
						hexValues[0] = String.valueOf(Integer.parseInt(str, 16));

						gatewayAddress = hexValues[0] + "." + hexValues[1] + "." + hexValues[2] + "." + hexValues[3];

					}

					// values[0] is the Iface column. The first IPv4 address on that interface
					// becomes the local address.
					Enumeration<InetAddress> addrs = NetworkInterface.getByName(values[0]).getInetAddresses();
					for (InetAddress addr : Collections.list(addrs)) {
						if (addr instanceof Inet4Address) {
							localAddress = addr.toString();
			                // InetAddress.toString returns "hostname/address", so a leading slash
			                // means there is no hostname part and only the address is kept.
			                if (localAddress.startsWith("/")) {
		                        localAddress = localAddress.substring(1);
							}
							break;
						}
					}
					// Stops after the first default route, even if the gateway field was not eight
					// characters and so was never parsed.
					break;
				}
			}

	    } catch (Exception e) {
			throw e;
		} finally {
		    try{br.close();} catch (Exception e){}
		}
		
	}

	/**
	 * Only the gateway is set, from the second token of the first non-empty line whose first token
	 * starts with "default".
	 */
	private void readNetstatRoute() throws IOException {

		BufferedReader br = null;

	    try {
			Process p = Runtime.getRuntime().exec("netstat -r");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;

			while ((line = br.readLine()) != null) {

				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
	
				String[] values = DebugFlags.tokenize(line);
				if (values[0].startsWith("default")) {
					gatewayAddress = values[1];
					break;
				}
			}

	    } catch (Exception e) {
			throw e;
		} finally {
		    try{br.close();} catch (Exception e){}
		}
		
	}

	/**
	 * The local address is the last non-empty output line of the ifconfig script. It is kept only
	 * when non-empty, so it stays null otherwise.
	 */
	private void readMacRoute() {

        String ifconfigScript = ShellCommands.writeIfconfigScript();
		String str;
		if (( (str = ShellCommands.runCommandLastLine(ifconfigScript)) != null ) && ( !str.isEmpty() ) ) {
			localAddress = str;
		}
		// the gateway address is read from the netstat routing table
		try {
			// An IOException here is swallowed, leaving the gateway null while the local address
			// may still be set.
			readNetstatRoute();
		} catch (IOException e) {
		}

	}
}
