/*
 * Builds a pooled JDBC connection source for an H2 database reached over TCP on localhost, using
 * the usrhome and DB_TCP_PORT server settings. The constructor assembles the URL and creates the
 * pool. The pool is kept in a static field, so every instance shares the pool made by the latest
 * constructor. getConnection and getMaxConnections delegate to that pool and need a constructor to
 * have run first; close disposes it.
 */
package sum.ee.ui;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcConnectionPool;

import sum.crypto.util.Crypter;
import sum.util.SumConfig;
import sum.util.SumConstants;

/**
 * DB Connection Pool
 * 
 */
public final class DbConnectionPool {
	private static JdbcConnectionPool connectionPool;
	private static final Logger log = Logger.getLogger(DbConnectionPool.class.getName());

	protected void close() {
		if ( connectionPool != null ) {
			log.info("closing db connections");
			connectionPool.dispose();
		}
	}
	
	protected Connection getConnection() throws SQLException {
		return connectionPool.getConnection();
	}
	
	protected int getMaxConnections() {
		return connectionPool.getMaxConnections();
	}
	
	private static SumConfig config = SumConfig.getInstance();

	private String url;

	protected String getUrl() {
		return url;
	}

	protected DbConnectionPool() {
		String host = "localhost";
		String serverDirEscaped;
		serverDirEscaped = null;
		// An empty usrhome aborts construction with a RuntimeException, so no pool is created;
		// otherwise the database directory is usrhome/sum4jta/db/1.
		String usrHome = config.getServerValue("usrhome").trim();
		if (!usrHome.isEmpty()) {
			serverDirEscaped = usrHome + File.separator + "sum4jta"
					+ File.separator + "db" + File.separator 
					+ "1";
		} else {
			String msg = "Missing config setting for usrhome";
			log.error(msg);
			throw new RuntimeException(msg);
		}
				
		int dbPort = 9092;
		String ps = config.getServerValue("DB_TCP_PORT").trim();
		if (!ps.isEmpty()) {
			try {
				// With one entry that entry is the port; with two or more the second wins, e.g.
				// "9092,9093" gives 9093. A value that fails Integer.decode keeps 9092.
				String[] parts = ps.split(",");
				if (parts.length == 1) {
					dbPort = Integer.decode(parts[0]);
				} else if (parts.length >= 2) {
					dbPort = Integer.decode(parts[1]);
				}
				log.info("Connecting to db server on port " + dbPort);
			} catch (NumberFormatException e) {
				log.warn("invalid value of srv db port in configuration. Will use default.");
			}
		}
		
		// IFEXISTS=TRUE makes H2 refuse to create a missing database, so connecting fails instead
		// of creating an empty one.
		url = "jdbc:h2:tcp://"+host+":"+dbPort+"/"+serverDirEscaped+"/"+SumConstants.dbNames[1]+";IFEXISTS=TRUE";
		String driverClassName = "org.h2.Driver";
		try {
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			// A missing driver is only logged; the failure surfaces later, when the pool is used.
			log.error(e);
		}
		connectionPool = JdbcConnectionPool.create(url, getUserName(), getSecret());
	}
	
	/**
	 * The password is obtained by decrypting a fixed hex string through Crypter each time it is
	 * needed.
	 */
	private static String getSecret() {
		String key = "298baca01d091552a2ae3d192e0db8bde59add341d8fc428";
		return Crypter.getInstance().decryptHexToString(key); 
	}
	
	private static String getUserName() {
		return "sum4jta".toUpperCase();
	}
	

}
