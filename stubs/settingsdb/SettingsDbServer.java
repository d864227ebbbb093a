/*
 * Stand-in for the node manager's part that serves the console's settings database: it creates
 * the H2 database DbConnectionPool connects to (<usrhome>/sum4jta/db/1/<SumConstants.dbNames[1]>,
 * with the console's own user and password, taken from DbConnectionPool itself) with the schema
 * src/main/resources/sum/ee/ui/settings_db.sql, then serves it with an H2 TCP server on
 * DB_TCP_PORT (default 9092), loopback only.
 * Run (after mvn package, SUMDIR pointing at the install folder):
 *   java -DSUMDIR=target/install -cp "target/classes:$(cat /tmp/cp.txt)" stubs/settingsdb/SettingsDbServer.java
 */
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.Server;

public class SettingsDbServer {

	public static void main(String[] args) throws Exception {
		Class<?> poolClass = Class.forName("sum.ee.ui.DbConnectionPool");
		Constructor<?> ctor = poolClass.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object pool = ctor.newInstance(); // reads usrhome and DB_TCP_PORT as the console does; connects lazily
		String url = (String) call(poolClass, pool, "getUrl");
		String port = url.replaceFirst("^jdbc:h2:tcp://[^:/]+:(\\d+)/.*$", "$1");
		String path = url.replaceFirst("^jdbc:h2:tcp://[^/]+/", "").replace(";IFEXISTS=TRUE", "");

		try (Connection conn = DriverManager.getConnection("jdbc:h2:" + path,
				(String) call(poolClass, null, "getUserName"), (String) call(poolClass, null, "getSecret"));
				Statement st = conn.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/sum/ee/ui/settings_db.sql'");
		}
		Server server = Server.createTcpServer("-tcpPort", port).start();
		System.out.println("settings database " + path + " served at " + server.getURL());
	}

	private static Object call(Class<?> c, Object target, String name) throws Exception {
		Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(target);
	}
}
