/*
 * Runs a single exchange with a server on a daemon thread. connect() opens a TCP socket, and
 * openStreams() wraps it in object streams whose reader accepts only certain class names.
 * sendHello(), and sendSecondaryHello() when a secondary identifier is set, each send a
 * NetworkMessage, and readMessage() reads one reply after each. A reply either updates the
 * LicenseManager singleton or appends text to status. When run() ends it closes the streams and
 * notifies the caller's monitor object, after which getStatus() holds the outcome; the identifier
 * should be set before start, or the hello carries the text null.
 */
package sum.ee.ui;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import sum.util.DebugFlags;
import sum.util.NetworkMessage;

class MonitorConnection extends Thread {
	private final static Logger	logger	= Logger.getLogger( MonitorConnection.class.getName() );	

	String						host;
	int							port;
	Socket						socket				= null;
	ObjectInputStream			input				= null;
	ObjectOutputStream			output				= null;
	// the object that the caller provides to be notified when connection terminates 
	final Object				monitor;
	private String	identifier;
	
	private String secondaryIdentifier;
	
	/**
	 * Built up across connect() and readMessage(): it starts with the connection outcome, and each
	 * later reply is appended after a newline.
	 */
	private String status;
	
	protected void setIdentifier(String s) {
		identifier = s;
	}
	
	protected void setSecondaryIdentifier(String s) {
		secondaryIdentifier = s;
	}
	
	protected String getStatus() {
		// called by whoever created this object to retrieve status
		return status;
	}

	MonitorConnection( String host, int port, Object monitor ) {
		this.host = host;
		this.port = port;
		setName( "RaceCatcher-comm-2" );
		// A daemon thread, so a connection attempt or read that hangs does not keep the JVM from
		// exiting.
		setDaemon( true );
		this.monitor = monitor;
	}

	boolean connect() {
		boolean ok = false;
		status = "Connection not established";
		// Allows two attempts. If the first fails, there is a 2 s pause while n is 2, then --n
		// gives 1 and the loop retries. If the second also fails, there is no pause, --n gives 0
		// and the loop breaks.
		int n = 2;
		// Keeps only the first failure message, which is appended to status when no attempt
		// connects.
		String errMsg = "";
		for (;;) {
			try {
				InetAddress serverAddr = null;
				try {
					serverAddr = InetAddress.getByName( host );
					socket = new Socket();
					// Binding to null picks an ephemeral local port and local address before
					// connecting.
					socket.bind( null );
					InetSocketAddress sockaddr = new InetSocketAddress( serverAddr, port );
					socket.connect( sockaddr, 2000 ); // this is where the connection may be refused (server not listening)
					ok = true;
				}
				catch (UnknownHostException e) {
					if (DebugFlags.isInfoEnabled())
						logger.error( e + " "+ host);
					if (errMsg.isEmpty())
						errMsg = e.getMessage();
				}
				catch (IOException e) {
					if (DebugFlags.isInfoEnabled())
						logger.info( e );
					if (errMsg.isEmpty())
						errMsg = e.getMessage();
				}
				catch (Exception e) {
					if (DebugFlags.isInfoEnabled() )
						logger.info( e );
				}
				if (DebugFlags.isInfoEnabled())
					logger.info( "sleeping" );
				if (n > 1)
					Thread.sleep( 2000 );
			}
			catch (InterruptedException e) {
				// An interrupt during the pause ends the retries at once; ok keeps whatever the
				// last attempt reached.
				break;
			}
			// the socket is not created yet when the host name could not be resolved
			if ((socket != null && socket.isConnected()) || --n <= 0)
				break;
		}
		if (ok)
			status = "Connection established";
		else
			status += "\n" + errMsg;
		if (DebugFlags.isInfoEnabled())
			logger.info(status);
		return ok;
	}

	void openStreams() throws IOException {
		// we assume that connection has already been established
				output = new ObjectOutputStream( socket.getOutputStream() );
			input = new ObjectInputStream( socket.getInputStream() ) {
				@Override
				protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
					// Each class named in the incoming stream is checked before it is loaded, and
					// anything not permitted is rejected with InvalidClassException.
					if (!isPermittedClass( desc.getName() ))
						throw new InvalidClassException( desc.getName(), "unexpected class in message stream" );
					return super.resolveClass( desc );
				}
			};
	}

	/**
	 * Accepts primitive and array types, classes whose package is exactly java.lang, java.util or
	 * java.math, and any name starting with sum. For example, [Ljava.lang.String; loses the [,
	 * then the L and ;, leaving package java.lang. A java.util.concurrent class is refused because
	 * its package is not exactly java.util.
	 */
	private static boolean isPermittedClass( String name ) {
		String n = name;
		while (n.startsWith( "[" ))
			n = n.substring( 1 );
		if (n.length() == 1)
			return true;
		if (n.startsWith( "L" ) && n.endsWith( ";" ))
			n = n.substring( 1, n.length() - 1 );
		int dot = n.lastIndexOf( '.' );
		String pkg = dot < 0 ? "" : n.substring( 0, dot );
		return pkg.equals( "java.lang" ) || pkg.equals( "java.util" ) || pkg.equals( "java.math" )
				|| n.startsWith( "sum." );
	}
	
	void sendHelloWithData(byte[] data) throws IOException {
		// This hello variant can carry a payload, which is attached only when data is non-null.
		String s = "HelloNM_FromCloudMonitor="+identifier;	
		NetworkMessage nm = new NetworkMessage( s);
		if (data != null) {
			nm.setData( data );
		}
		output.writeObject( nm );
		output.flush();
		
	}
	
	void sendHello() throws IOException {
		// Sends Hello SUMEEUI, then a comma and the identifier; the secondary variant differs only
		// in which identifier it uses.
		StringBuilder s = new StringBuilder( "Hello SUMEEUI" );
		s.append(",");
		s.append(identifier);
			NetworkMessage nm = new NetworkMessage( s.toString() );
	output.writeObject( nm );
	output.flush();	
	}
	
	void sendSecondaryHello() throws IOException {
		StringBuilder s = new StringBuilder( "Hello SUMEEUI" );
		s.append(",");
		s.append(secondaryIdentifier);
			NetworkMessage nm = new NetworkMessage( s.toString() );
	output.writeObject( nm );
	output.flush();	
	}
	
	void readMessage() throws ClassNotFoundException {
		try {
			// Blocks until one object arrives; an object that is not a NetworkMessage is dropped
			// without any effect.
			Object o = input.readObject();
			if (o instanceof NetworkMessage) {
				NetworkMessage msg = (NetworkMessage)o;
				String s = msg.getMessageContent();
				if (DebugFlags.isInfoEnabled())
					logger.info("received Message: ["+s+"]");
				if (s.startsWith( "r_pls_co" ) ) {
					// Skips the prefix plus one separator character. The remainder is
					// comma-separated; tokens 0 and 1 are always read, and each later token is
					// used only if all earlier ones are present.
					s = s.substring( "r_pls_co".length()+1 );
					String[] tokens = s.split(",");
					LicenseManager lm = LicenseManager.getInstance();
					lm.setLicenseStatus( tokens[0] );
					lm.setVerified( tokens[1] );
					if (tokens.length > 2) {
						lm.setLicenseText( tokens[2] );
						if (tokens.length > 3) {
							// Tokens 3 to 5 each have a fixed-width lead cut off (4, 4 and 5
							// characters) before use; an empty server name or key leaves the
							// current value unchanged.
							lm.setCheckMode( tokens[3].substring( 4 ) );
							if (tokens.length > 4) {
								String symbolicServer = tokens[4].substring( 4 );
								if (!symbolicServer.isEmpty())
									lm.setServerName( symbolicServer );
								if (tokens.length > 5) {
									String licenseKey = tokens[ 5 ].substring( 5 );
									if (!licenseKey.isEmpty()) {
										lm.setLicenseKey( licenseKey );
									}
								}
							}
						}
					}
				}
				else if(s.startsWith("Reply_NmChkan")) {
					s = s.substring( "Reply_NmChkan".length() + 1 );
					status += "\n" + s;
				}
				else if (s.startsWith("Reply_NmchkAwsst")) {
					s = s.substring( "Reply_NmchkAwsst".length() + 1 );
					status += "\n" + s;
				}
				else if (s.startsWith( "ReplyChkEnt" )) {
					String[] tokens = s.substring( "ReplyChkEnt".length() + 1 ).split( "," );
					// Only a reply with a single token is recorded; a reply containing commas
					// leaves status as it was.
					if (tokens.length == 1) {
						s = tokens[ 0 ];
						status += "\n" + s;
					}
				}
				else if (s.startsWith("Reply_NmFrcCntresetChkin")) {
					s = s.substring( "Reply_NmFrcCntresetChkin".length() + 1 );
					status += "\n" + s;
				}
				else if (s.startsWith("ReplyChkCC")) {
					s = s.substring( "ReplyChkCC".length() + 1 );
					// Credentials are appended only when some status text already exists.
					if (status.length() > 0)
						status += "\ncredentials=" + s;
				}
			} // if o instanceof NetworkMessage
		} // try
		catch (IOException e) {
			// A rejected class also ends up here, since InvalidClassException is an IOException;
			// ClassNotFoundException instead propagates to run().
			logger.error( e,e );
		}
	}

	@Override
	public void run() {
		
		try {
			// The loop body always ends in break, so run() makes a single pass; retrying happens
			// only inside connect().
			for (;;) {
				if (connect()) {
					openStreams();
					sendHello();
					readMessage();
					// The second hello uses the same connection and waits for its own reply.
					if (secondaryIdentifier != null) {
						sendSecondaryHello();
						readMessage();
					}
				}
				break;
			}
		}
		catch (ClassNotFoundException e) {
			if (DebugFlags.isInfoEnabled())
				logger.info( e );
		}
		catch (UnknownHostException e) {
			if (DebugFlags.isInfoEnabled())
				logger.info( e );
		}
		catch (IOException e) {
			if (DebugFlags.isInfoEnabled())
				logger.info( e.getMessage());
		}
		catch (Exception e) {
			if (DebugFlags.isInfoEnabled())
				logger.info( e.getMessage());
		}
		finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				}
				catch (Exception e) {
				}
		}
		// Reached on every exit path, success or failure. notify wakes only one thread waiting on
		// the monitor, which can then read getStatus().
		if (monitor != null)
			synchronized(monitor) {
			monitor.notify();
		}
	}
	
	/**
	 * Performs the same closing as the end of run(), for callers that stop the connection
	 * themselves; errors here are logged rather than ignored.
	 */
	void closeStreams() {
		try {
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		}
		catch (Exception e) {
			logger.error("close streams exception: "+e.getMessage());
		}
	}
}
