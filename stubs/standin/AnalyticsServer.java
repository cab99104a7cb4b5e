/*
 * Stand-in for the analytics server that GalmeVelExceptionHandler and BIUtil send events to, which
 * can't be had here: it records each HTTPS GET /v1/track/ that carries a developer token.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class AnalyticsServer {
	/** An event's decoded query parameters and the developer token that sent it. */
	public record Event(Map<String, String> params, String developer) {}

	public final List<Event> events = new CopyOnWriteArrayList<>();
	private final HttpsServer server;

	public AnalyticsServer(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/v1/track/", this::track);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void track(HttpExchange exchange) throws IOException {
		String developer = exchange.getRequestHeaders().getFirst("X-R2-Developer");
		int status = 401;
		String body = "no developer token";
		if (developer != null && !developer.isEmpty()) {
			Map<String, String> params = new TreeMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
			}
			events.add(new Event(params, developer));
			status = 200;
			body = "tracked " + params.get("type");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
