/*
 * Local stand-in servers for the hosts the app calls. stubs/hosts maps those host names to
 * 127.0.0.1 (-Djdk.net.hosts.file); one HTTP listener on port 80 and one TLS listener on port 443
 * (certificate in stubs/test/resources/localhosts.p12, which the test JVM trusts) hand each request
 * to the handler registered for its Host header.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalHosts {

	public static final String KEYSTORE = "stubs/test/resources/localhosts.p12";
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	private LocalHosts() {
	}

	/** Serves host over plain HTTP on port 80. */
	public static synchronized void register(String host, HttpHandler handler) throws IOException {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
			start(http);
		}
		HANDLERS.put(host.toLowerCase(), handler);
	}

	/** Serves host over TLS on port 443. */
	public static synchronized void registerTls(String host, HttpHandler handler) throws Exception {
		if (https == null) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new java.io.FileInputStream(KEYSTORE)) {
				keyStore.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			start(https);
		}
		HANDLERS.put(host.toLowerCase(), handler);
	}

	private static void start(HttpServer server) {
		server.createContext("/", LocalHosts::dispatch);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-hosts");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase();
		int colon = host.indexOf(':');
		HttpHandler handler = HANDLERS.get(colon < 0 ? host : host.substring(0, colon));
		try {
			if (handler == null) {
				send(exchange, 404, "text/plain", "no local server for " + host);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	// Helpers shared by the local servers.

	public static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Parses a query string or a form body; a repeated name keeps its values joined by commas. */
	public static Map<String, String> params(String query) {
		Map<String, String> result = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) {
			return result;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			result.merge(name, value, (a, b) -> a + "," + b);
		}
		return result;
	}

	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || body.length == 0;
		exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
		if (!noBody) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
