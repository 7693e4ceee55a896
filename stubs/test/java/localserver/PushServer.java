/*
 * Local stand-in for the push reminder service at https://push.reminder-service.example/api
 * (TLS through LocalHosts): action setSubscribe / setUnsubscribe with app_id, key, os_id, token and
 * an optional channel_id (comma-joined or repeated; none or "*" means every channel). It keeps the
 * channels of each token and replies {"err":0}, or a non-zero err with a message.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PushServer {

	public static final String HOST = "push.reminder-service.example";
	private static final String[] REQUIRED = {"action", "app_id", "key", "os_id", "token"};
	private static final Map<String, Set<String>> CHANNELS = new ConcurrentHashMap<>();

	private PushServer() {
	}

	public static void start() throws Exception {
		LocalHosts.registerTls(HOST, PushServer::handle);
	}

	/** The channels token is subscribed to ("*" for all). */
	public static Set<String> channels(String token) {
		return CHANNELS.getOrDefault(token, Collections.emptySet());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (!"/api".equals(exchange.getRequestURI().getPath())) {
			LocalHosts.send(exchange, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> params = LocalHosts.params(exchange.getRequestURI().getRawQuery());
		for (String name : REQUIRED) {
			if (params.getOrDefault(name, "").isEmpty()) {
				reply(exchange, 1, "missing " + name);
				return;
			}
		}
		String channelId = params.getOrDefault("channel_id", "");
		List<String> given = channelId.isEmpty() ? List.of("*") : Arrays.asList(channelId.split(","));
		Set<String> channels = CHANNELS.computeIfAbsent(params.get("token"), t -> ConcurrentHashMap.newKeySet());
		switch (params.get("action")) {
			case "setSubscribe":
				channels.addAll(given);
				break;
			case "setUnsubscribe":
				if (given.contains("*")) {
					channels.clear();
				} else {
					channels.removeAll(given);
				}
				break;
			default:
				reply(exchange, 2, "unknown action " + params.get("action"));
				return;
		}
		reply(exchange, 0, "ok");
	}

	private static void reply(HttpExchange exchange, int err, String msg) throws IOException {
		LocalHosts.send(exchange, 200, "application/json", "{\"err\":" + err + ",\"msg\":\"" + msg + "\"}");
	}
}
