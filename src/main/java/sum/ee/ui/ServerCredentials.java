/*
 * Holds connection details for one server, including a key name, all set in the constructor.
 */
package sum.ee.ui;

public class ServerCredentials {
	String host;
	boolean secure;
	char[] password;
	String userName;
	String alias;
	String keyName;
	ServerCredentials(String host, char[] password, boolean secure, String userName, String alias, String keyName) {
		this.host = host;
		this.password = password;
		this.secure = secure;
		this.userName = userName;
		this.alias = alias;
		this.keyName = keyName;
	}
	protected String getHost() {
		return host;
	}
	/**
	 * Returns the stored array itself, so any change the caller makes, such as clearing it, also
	 * changes this object.
	 */
	protected char[] getPassword() {
		return password;
	}
	protected boolean isSecure() {
		return secure;
	}
	protected String getUserName() {
		return userName;
	}
	protected final String getAlias() {
		return alias;
	}
	protected final String getKeyName() {
		return keyName;
	}
	
}
