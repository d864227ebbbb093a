/*
 * Stand-in for the vendor's licence server and account service (the HTTPS host of the encrypted
 * `ls_u` setting of Sum.cfg, paths /<ls_app or sumLS_1>/LC, valaccacc, chkasss, gtrss, upipoap).
 * It knows no account and grants no licence: every request, whatever its "todo", is answered
 * with status 9 in the reply form the console parses (SumUtil.getStatusCode/getStatusMessage):
 *   <status>
 *   9
 *   <msg>
 *   text
 * Run: java stubs/licence/LicenceStandIn.java [port] [keystore]   (defaults 8443,
 * stubs/licence/standin.p12; a missing keystore is made with the JDK's keytool, self-signed for
 * localhost and 127.0.0.1, store password "changeit").
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LicenceStandIn {

	static final String PASSWORD = "changeit";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File store = new File(args.length > 1 ? args[1] : "stubs/licence/standin.p12");
		if (!store.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", PASSWORD).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String todo = "";
			for (String pair : body.split("&")) {
				if (pair.startsWith("todo=")) {
					todo = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
				}
			}
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " todo=" + todo + " -> refused");
			byte[] reply = ("<status>\n9\n<msg>\nNo account with these credentials is known and no licence is granted.\n")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		System.out.println("licence stand-in (refuses everything) on https://localhost:" + port);
	}
}
