/*
 * Connection details like ServerCredentials but without a key name. The password is kept as the
 * array passed in, and getPassword() returns that same array, so changes by the caller are shared.
 */
package sum.ee.ui;

public class ServerCredentialsBase{
	String host;
	boolean secure;
	char[] password;
	String userName;
	String alias;
	ServerCredentialsBase(String host, char[] password, boolean secure, String userName, String alias) {
		this.host = host;
		this.password = password;
		this.secure = secure;
		this.userName = userName;
		this.alias = alias;
	}
	protected String getHost() {
		return host;
	}
	protected final char[] getPassword() {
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
	
}
