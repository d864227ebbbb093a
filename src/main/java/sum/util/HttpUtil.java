package sum.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class HttpUtil {
	
	public static final String STATUS_FAILED = "Failed";
	public static final String STATUS_SUCCESS = "Success";
	
	/**
	 * probe url connection
	 * @param strUrl
	 */
	public static String probeUrlSocket (String strUrl) {
		String result = null;
		String host = null;
		String sport = null;
		int base = 0;
		if (strUrl.startsWith("http://")) {
			base = 7;
			sport = "80";
		} else if (strUrl.startsWith("https://")) {
			base = 8;
			sport = "443";
		}
		if (base == 0) {
			result = "invalid url: " + strUrl;
			return result;
		}
		else {
			//trim protocol to simplify operations
			strUrl = strUrl.substring(base);
			//keep only the host and port part, before any path, query or fragment
			int end = strUrl.length();
			for (char c : new char[] {'/', '?', '#'}) {
				int i = strUrl.indexOf(c);
				if (i != -1 && i < end) {
					end = i;
				}
			}
			strUrl = strUrl.substring(0, end);
			//search for colon
			String[] splits = strUrl.split(":");
			if (splits.length > 1) {
				host = splits[0];
			}
			else {
				//remove part following '/'
				int idx = strUrl.indexOf("/");
				if (idx != -1) {
					host = strUrl.substring(0,idx);
				}
				else {
					host = strUrl;
				}
			}
				
			if (splits.length > 1) {
				sport = splits[1];
				//remove part following '/'
				if (splits[1].contains("/")) {
					int idx = splits[1].indexOf("/");
					sport = splits[1].substring(0,idx);
				}
			}
			result = probeHostPort (host, Integer.valueOf(sport), 2000);
		}
		return result;
	}
	
	
	/**
	 * try to read content
	 * @param strUrl
	 */
	public static String probeUrlContent (String strUrl) {
		String result = null;
		URL url = null;
		URLConnection urlCon = null;
		try {
			url = new URL (strUrl);
			urlCon = url.openConnection();
			urlCon.connect();
			
			String contentType = urlCon.getContentType();
			if (contentType == null) {
				result = HttpUtil.STATUS_FAILED + ", no content.";
			}
			else {
				result = HttpUtil.STATUS_SUCCESS;
			}
		} catch (IOException ce) {
			result = HttpUtil.STATUS_FAILED + ", " + ce.toString();
		} finally {
			if (urlCon instanceof HttpURLConnection) {
				((HttpURLConnection) urlCon).disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Tries to connect to hostname and port
	 * @param hostname or name
	 * @param port 
	 * @param timeout
	 * 
	 * @return "Success", or a failure description
	 */
	public static String probeHostPort (String host, int port, int timeout) {
		String result = null;
		Socket socket = null;
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(host);
		} catch (UnknownHostException ramhe) {
			result = "Unknown host " + host + " " + ramhe;
			return result;
		}

		try {
			socket = new Socket ();
			// bind to an automatically allocated local address and port
			socket.bind (null);
			SocketAddress socketAddress = new InetSocketAddress (inetAddress, port);

			// connect timeout in milliseconds
			socket.connect (socketAddress, timeout);
			result = HttpUtil.STATUS_SUCCESS;
		} catch (SocketTimeoutException ste) {
			result = HttpUtil.STATUS_FAILED + ", " + ste.toString();
		} catch (UnknownHostException uhe) {
			result = HttpUtil.STATUS_FAILED + ", " + uhe.toString();	
		} catch (IOException ioe) {
			result = HttpUtil.STATUS_FAILED + ", " + ioe.toString();	
		}catch (Exception e) {
			result = HttpUtil.STATUS_FAILED + ", " + e.toString();	
		}
		finally {
			// We finally disconnect
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ioe) {
				}
			}
		}
		return result;
	}
	
	/**
	 * check if url is available.
	 * if connection either fails or cannot be established, fail overall
	 * 
	 * @param url
	 */
	public static String checkUrlAvailable (String url) {
		String result = HttpUtil.STATUS_FAILED;
		if (HttpUtil.probeUrlSocket(url).equals(HttpUtil.STATUS_SUCCESS)) {
			if (HttpUtil.probeUrlContent(url).equals(HttpUtil.STATUS_SUCCESS)) {
				result = HttpUtil.STATUS_SUCCESS;
			}
		}
		return result;
	}
}
