/*
 * Stand-in for the public Java source search site that the console asks (SumUtil.searchGrepcode,
 * the class tree's Grepcode*Listener "search"/"bring source" items, DynamicTree's
 * getSourceFromGrepCodeDotCom) and for the host it probes first, and for the web search that
 * finds a package's source site (SourceSiteSearcher.findSourceSite, the class tree's open-source
 * check). It searches a local folder of Java sources, not the internet.
 *
 * Run:  java stubs/sourcesearch/SourceSearchStandIn.java <port> <folder of .java sources>
 * and point the Sum.cfg settings COMMON/SRC_SEARCH_URL and COMMON/SRC_SEARCH_PROBE_URL at
 * http://localhost:<port>, COMMON/SOURCE_SITE_SEARCH_URL at http://localhost:<port>/sites/ (a Sum.cfg value holds no '=').
 *
 * Answers:
 *   GET  /                          a small page (the reachability probe)
 *   POST /search  (form query=Q)     a page with one line <span class="entity-name">a.b.C</span>
 *   GET  /search?query=Q             for every class a.b.C in the folder whose name is Q or starts
 *                                    with Q + "."; no such line when nothing matches
 *   GET  /sites/Q                    for every such class a result link as the web search marks it
 *                                    (.g>.r>a, href /url?q=<site url>&...) to its source site,
 *                                    http://grepcode.com/file/local/a/b/C.java (the path /file/ serves)
 *   GET  /file/.../a/b/C.java        the text of the source whose package path and file name
 *                                    end the request path (404 when there is none)
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SourceSearchStandIn {

	private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);

	private final Path root;

	SourceSearchStandIn(Path root) {
		this.root = root;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: SourceSearchStandIn <port> <folder of .java sources>");
			System.exit(2);
		}
		Path root = Paths.get(args[1]).toAbsolutePath();
		SourceSearchStandIn s = new SourceSearchStandIn(root);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", s::handle);
		server.start();
		System.out.println("source search stand-in on port " + server.getAddress().getPort() + " searching " + root);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/search")) {
				String form = "POST".equals(ex.getRequestMethod()) ? readBody(ex.getRequestBody()) : ex.getRequestURI().getRawQuery();
				String query = param(form, "query");
				reply(ex, 200, "text/html", searchPage(query, false));
			} else if (path.startsWith("/sites/")) {
				reply(ex, 200, "text/html", searchPage(path.substring("/sites/".length()), true));
			} else if (path.startsWith("/file/") && path.endsWith(".java")) {
				Path src = findSource(path.substring("/file/".length()));
				if (src == null) {
					reply(ex, 404, "text/plain", "not found: " + path + "\n");
				} else {
					reply(ex, 200, "text/plain", new String(Files.readAllBytes(src), StandardCharsets.UTF_8));
				}
			} else {
				reply(ex, 200, "text/html", "<html><body>source search stand-in</body></html>\n");
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", e + "\n");
		}
	}

	/** The classes of the query as the source search lists them, or (sites) as the web search links their source site. */
	private String searchPage(String query, boolean sites) throws IOException {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		if (query != null && !query.isEmpty()) {
			for (String name : classes().keySet()) {
				if (name.equals(query) || name.startsWith(query + ".")) {
					String file = "/file/local/" + name.replace('.', '/') + ".java";
					sb.append(sites ? "<div class=\"g\"><h3 class=\"r\"><a href=\"/url?q=" + URLEncoder.encode("http://grepcode.com" + file, "UTF-8")
							+ "&amp;sa=U\">" + name + "</a></h3></div>\n"
						: "<div class=\"entity\"><a href=\"" + file + "?v=source\"><span class=\"entity-name\">" + name + "</span></a></div>\n");
				}
			}
		}
		return sb.append("</body></html>\n").toString();
	}

	/** The classes in the folder by fully qualified name (package declaration plus file name). */
	private Map<String, Path> classes() throws IOException {
		Map<String, Path> found = new TreeMap<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				String simple = f.getFileName().toString().replaceAll("\\.java$", "");
				found.put(m.find() ? m.group(1) + "." + simple : simple, f);
			}
		}
		return found;
	}

	/** The source whose package path and file name end the requested path, or null. */
	private Path findSource(String requested) throws IOException {
		for (Map.Entry<String, Path> e : classes().entrySet()) {
			String rel = e.getKey().replace('.', '/') + ".java";
			if (requested.equals(rel) || requested.endsWith("/" + rel)) {
				return e.getValue();
			}
		}
		return null;
	}

	private static String param(String form, String key) throws IOException {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(key)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
