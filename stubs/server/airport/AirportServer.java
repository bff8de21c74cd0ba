/*
 * Stand-in for the airport's server, which can't be had here: a small HTTP and HTTPS server on 127.0.0.1
 * answering what the app calls (content menu, flight boards and details, push subscriptions, microsite,
 * photo reports) from the data files in stubs/server/data (read relative to the working directory, the
 * project root); subscriptions and reports are kept in memory. Run: java stubs/server/airport/AirportServer.java 8080 8443
 * Data: menu.xml (its version; "{base}" becomes this server's URL), departures.xml and arrivals.xml ("{date}"
 * becomes today as "MMM dd, yyyy"), messages.txt (flightid|created|text, "{datecz}" = today as dd.MM.yyyy),
 * microsite.html (${attribute} of the flight, ${messages}), pages/ (plain pages), server.p12 (self-signed key for
 * 127.0.0.1 and localhost, whose certificate is the app's res/raw/cert_rapid.crt), made by
 * keytool -genkeypair -keystore server.p12 -storetype PKCS12 -storepass airport -alias airport -keyalg RSA
 *   -validity 7300 -dname CN=localhost -ext san=ip:127.0.0.1,dns:localhost
 */
package airport;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class AirportServer {
	static final Path DATA = Paths.get("stubs", "server", "data");
	static final char[] PASSWORD = "airport".toCharArray();
	/** The airport's area for photo reports: latitude min, max, longitude min, max around PRG (50.10N 14.26E). */
	static final double[] AREA = {50.08, 50.13, 14.20, 14.32};
	static final int REPORTS_PER_DEVICE = 5;
	static final Pattern CONTENT = Pattern.compile("<content\\b[^>]*>"), ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;

	public AirportServer() {
		if (!Files.isRegularFile(DATA.resolve("menu.xml")))
			throw new IllegalStateException("No data in " + DATA.toAbsolutePath() + ": run from the project root");
	}

	public static void main(String[] args) {
		AirportServer s = new AirportServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
		System.out.println("Airport server at " + s.baseUrl() + " and " + s.httpsBaseUrl());
	}

	/** 0 = any free port. */
	public void start(int httpPort, int httpsPort) {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(DATA.resolve("server.p12"))) {
				ks.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			pool = Executors.newCachedThreadPool();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", this::handle);
				s.setExecutor(pool);
				s.start();
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("Airport server failed to start", e);
		}
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	public int httpPort() { return http.getAddress().getPort(); }
	public int httpsPort() { return https.getAddress().getPort(); }
	public String baseUrl() { return "http://127.0.0.1:" + httpPort() + "/"; }
	public String httpsBaseUrl() { return "https://127.0.0.1:" + httpsPort() + "/"; }
	/** Live: session id -> "flightId|token|flightCode". */
	public Map<String, String> subscriptions() { return subscriptions; }
	/** Live: each accepted report's fields; files as byte[] under their field name (a second one under "name#2"...). */
	public List<Map<String, Object>> reports() { return reports; }

	private void handle(HttpExchange x) throws IOException {
		try {
			String base = x instanceof HttpsExchange ? httpsBaseUrl() : baseUrl(), path = x.getRequestURI().getRawPath().substring(1), xml = "text/xml";
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			String[] g;
			if ((g = match(path, "api/v1/mobile/content/(\\w+)")) != null) {
				String menu = read(Files.exists(DATA.resolve("menu_" + g[0] + ".xml")) ? "menu_" + g[0] + ".xml" : "menu.xml", base);
				Matcher v = Pattern.compile("<menu[^>]*version=\"([^\"]*)\"").matcher(menu);
				reply(x, 200, xml, v.find() && v.group(1).equals(q.get("version")) ? "" : menu);
			} else if (path.equals("notificator/flights") && Arrays.asList("departure", "arrival").contains(q.get("spec"))) {
				reply(x, 200, xml, read(q.get("spec") + "s.xml", base));
			} else if ((g = match(path, "notificator/flights/([^/]+)")) != null && !flight(g[0], base).isEmpty()) {
				StringBuilder b = new StringBuilder("<flight>\n");
				for (String c : flight(g[0], base)) b.append(c).append('\n');
				b.append("<messages>\n");
				for (String[] m : messages(g[0])) b.append("<message created=\"" + esc(m[1]) + "\">" + esc(m[2]) + "</message>\n");
				reply(x, 200, xml, b + "</messages>\n</flight>\n");
			} else if ((g = match(path, "notificator/android/subscribe/([^/]+)/([^/]+)")) != null && !flight(g[0], base).isEmpty()) {
				String session = UUID.randomUUID().toString();
				subscriptions.put(session, g[0] + "|" + g[1] + "|" + q.getOrDefault("flightCode", ""));
				reply(x, 200, "application/json", "\"" + session + "\"");
			} else if ((g = match(path, "notificator/unsubscribe/([^/]+)")) != null) {
				reply(x, 200, "application/json", String.valueOf(subscriptions.remove(g[0]) != null));
			} else if ((g = match(path, "notificator/microsite/([^/]+)\\.html")) != null && !flight(g[0], base).isEmpty()) {
				Map<String, String> a = null;
				for (String c : flight(g[0], base))
					if (a == null || Objects.equals(attrs(c).get("flgtnum"), q.get("flightCode"))) a = attrs(c);
				StringBuilder li = new StringBuilder();
				for (String[] m : messages(g[0])) li.append("<li>" + esc(m[1]) + ": " + esc(m[2]) + "</li>");
				a.put("messages", li.toString());
				Map<String, String> f = a;
				reply(x, 200, "text/html", Pattern.compile("\\$\\{(\\w+)}").matcher(read("microsite.html", base))
						.replaceAll(r -> Matcher.quoteReplacement(f.getOrDefault(r.group(1), ""))));
			} else if (path.matches("pages/[\\w.-]+") && Files.isRegularFile(DATA.resolve(path))) {
				reply(x, 200, "text/html", read(path, base));
			} else if (path.equals("createReport") && x.getRequestMethod().equals("POST")) {
				reply(x, 200, "application/json", "{\"data\": \"" + report(multipart(x)) + "\"}");
			} else {
				reply(x, 404, "text/plain", "Not found: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(x, 500, "text/plain", String.valueOf(e));
		}
	}

	/** The photo report rules, giving the codes FotoreporterFragment translates. */
	private synchronized String report(Map<String, Object> f) {
		if (f == null) return "ERR:ERR_OTHER";
		String device = field(f, "deviceId"), lat = field(f, "gpsLat"), lon = field(f, "gpsLon");
		boolean gps = !lat.isEmpty() && !lon.isEmpty(), photo = f.values().stream().anyMatch(v -> v instanceof byte[]);
		if (device.isEmpty() || field(f, "description").isEmpty() && !photo || !gps && field(f, "myLocationBox").isEmpty())
			return "ERR:MISSING_REQUIRED_PARAMETER";
		try {
			if (gps && !(Double.parseDouble(lat) >= AREA[0] && Double.parseDouble(lat) <= AREA[1]
					&& Double.parseDouble(lon) >= AREA[2] && Double.parseDouble(lon) <= AREA[3]))
				return "ERR:OUT_OF_AREA";
		} catch (NumberFormatException e) {
			return "ERR:OUT_OF_AREA";
		}
		if (reports.stream().filter(r -> device.equals(r.get("deviceId"))).count() >= REPORTS_PER_DEVICE)
			return "ERR:REPORTS_LIMIT";
		reports.add(f);
		return "SUCCESS";
	}

	private static String field(Map<String, Object> f, String name) {
		return f.get(name) instanceof String ? ((String) f.get(name)).trim() : "";
	}

	/** Fields of a multipart/form-data body: text as String, files as byte[]; null when the body is not one. */
	private static Map<String, Object> multipart(HttpExchange x) throws IOException {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!type.startsWith("multipart/form-data") || !bm.find()) return null;
		String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
		Map<String, Object> f = new LinkedHashMap<>();
		for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) continue;
			byte[] value = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename=")) {
				String key = n.group(1);
				for (int i = 2; f.containsKey(key); i++) key = n.group(1) + "#" + i;
				f.put(key, value);
			} else {
				f.put(n.group(1), new String(value, UTF_8));
			}
		}
		return f;
	}

	/** The content elements of a flight (the flight and its codeshares) from both boards. */
	private static List<String> flight(String id, String base) throws IOException {
		List<String> r = new ArrayList<>();
		for (String board : new String[] {"departures.xml", "arrivals.xml"}) {
			Matcher m = CONTENT.matcher(read(board, base));
			while (m.find()) if (id.equals(attrs(m.group()).get("flightid"))) r.add(m.group());
		}
		return r;
	}

	private static List<String[]> messages(String id) throws IOException {
		List<String[]> r = new ArrayList<>();
		for (String line : read("messages.txt", "").split("\n")) {
			String[] m = line.split("\\|", 3);
			if (m.length == 3 && m[0].trim().equals(id)) r.add(m);
		}
		return r;
	}

	private static Map<String, String> attrs(String element) {
		Map<String, String> a = new HashMap<>();
		for (Matcher m = ATTR.matcher(element); m.find();) a.put(m.group(1), m.group(2));
		return a;
	}

	/** A data file with today's date and the base URL filled in. */
	private static String read(String name, String base) throws IOException {
		LocalDate today = LocalDate.now();
		return new String(Files.readAllBytes(DATA.resolve(name)), UTF_8).replace("\r", "").replace("{base}", base)
				.replace("{date}", today.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH)))
				.replace("{datecz}", today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
	}

	/** The path's groups URL-decoded, or null when it does not match. */
	private static String[] match(String path, String regex) {
		Matcher m = Pattern.compile(regex).matcher(path);
		if (!m.matches()) return null;
		String[] g = new String[m.groupCount()];
		for (int i = 0; i < g.length; i++) g[i] = URLDecoder.decode(m.group(i + 1), UTF_8);
		return g;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return q;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}
}
