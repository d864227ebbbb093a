/*
 * Holds one session's settings: a name, an alias, a type byte, host, user, endpoint, port and
 * timeout. toString returns only the name, so any text shown through toString leaves out
 * everything else. toRecordString writes all eight fields in a fixed order as one comma-separated
 * record ending in '#'. Apart from name, every field can be changed after construction, some
 * through package-private and some through protected methods.
 */
package sum.ee.ui;

public class SessionRecord {

	private String name, alias;
	/**
	 * Set to -127 when the record is built from a name alone.
	 */
	private byte type;
	private String hostName;
	private String userName;
	private String endpoint;
	private int port, timeout;
	

	// ********************************************************************
	SessionRecord(String name, String alias, byte type) {

		this.alias = alias;
		this.name = name;
		this.type = type;
		// Explicitly null here; alias, user and endpoint also stay null until set, and port and
		// timeout stay 0.
		this.hostName = null;
	}

	// ********************************************************************
	SessionRecord(String name) {

		this.name = name;
		// The other fields keep their defaults: null strings, with port and timeout at 0.
		this.type = -127;
	}

	// ********************************************************************
	public String toString() {

		return name;
	}

	// ********************************************************************
	public String getName() {

		return name;
	}

	// ********************************************************************
	public String getAlias() {

		return alias;
	}

	// ********************************************************************
	public void setAlias(String alias) {

		this.alias = alias;
	}

	// ********************************************************************
	byte getType() {

		return type;
	}

	// ********************************************************************
	void setType(byte type) {

		this.type = type;
	}

	// ********************************************************************
	protected void setHostName(String hostName) {
		this.hostName = hostName;
	}

	// ********************************************************************
	protected String getHostName() {
		return this.hostName;
	}
	
	/**
	 * Set user name
	 *  
	 * @param userName
	 */
	void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Get user name
	 *  
	 * @return user name
	 */
	String getUserName() {
		return this.userName;
	}
	
	/**
	 * Set endpoint
	 *  
	 * @param endpoint
	 */
	void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
	
	/**
	 * Get endpoint
	 *  
	 * @return endpoint
	 */
	String getEndpoint() {
		return this.endpoint;
	}
	
	/**
	 * Set port
	 *  
	 * @param port
	 */
	void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Get port
	 *  
	 * @return port
	 */
	int getPort() {
		return this.port;
	}

	/**
	 * Set timeout
	 *  
	 * @param timeout
	 */
	void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Get timeout
	 *  
	 * @return timeout
	 */
	int getTimeout() {
		return this.timeout;
	}
	
	/**
	 * Comma separated record of all fields, terminated by '#'
	 */
	protected String toRecordString() {
		
		StringBuilder x = new StringBuilder();
		// Null optional fields become empty slots between commas; for example, a record built with
		// new SessionRecord("s1") gives "s1,,-127,,,,0,0#".
		x.append(this.name).append(",");
		if (this.alias != null)
			x.append(this.alias);
		x.append(",");
		// The byte is written as a signed decimal number, such as -127.
		x.append(this.type).append(",");
		if (this.hostName != null)
			x.append(this.hostName);
		x.append(",");
		if (this.userName != null)
			x.append(this.userName);
		x.append(",");
		if (this.endpoint != null)
			x.append(this.endpoint);
		x.append(",");
		x.append(this.port);
		x.append(",");
		x.append(this.timeout);
		x.append("#");
		
		return x.toString();
	}
}
