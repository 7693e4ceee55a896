/*
 * Local stand-in for Instagram's OAuth (a sign-in service, kept plain) on https://api.instagram.com
 * (TLS through LocalHosts). The authorize page sends the browser back to redirect_uri with a code
 * when a user is signed in (setSignedIn), else with error=access_denied; oauth/access_token/ trades
 * a code for {"access_token", "user":{"id","username","full_name"}}, or answers 400.
 */
package localserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class InstagramServer {

	public static final String HOST = "api.instagram.com";
	private static final Map<String, String> CODES = new ConcurrentHashMap<>(); // code -> redirect_uri
	private static volatile JsonObject signedIn;

	private InstagramServer() {
	}

	public static void start() throws Exception {
		signedIn = null;
		LocalHosts.registerTls(HOST, InstagramServer::handle);
	}

	/** Signs an Instagram user in on the browser (null: nobody, authorizations are refused). */
	public static void setSignedIn(String id, String fullName) {
		JsonObject user = null;
		if (id != null) {
			user = new JsonObject();
			user.addProperty("id", id);
			user.addProperty("username", fullName.toLowerCase().replace(' ', '.'));
			user.addProperty("full_name", fullName);
		}
		signedIn = user;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// Ignores client_id and response_type and sends any signed-in user straight back, unlike
		// Instagram, which rejects an unknown client.
		if (path.equals("/oauth/authorize")) {
			Map<String, String> query = LocalHosts.params(exchange.getRequestURI().getRawQuery());
			String redirect = query.get("redirect_uri");
			if (signedIn != null) {
				String code = UUID.randomUUID().toString().replace("-", "");
				CODES.put(code, redirect);
				redirect += "?code=" + code;
			} else {
				redirect += "?error_reason=user_denied&error=access_denied";
			}
			exchange.getResponseHeaders().set("Location", redirect);
			LocalHosts.send(exchange, 302, "text/html", "");
		} else if (path.startsWith("/oauth/access_token")) {
			Map<String, String> form = LocalHosts.params(LocalHosts.body(exchange));
			// Checks code, redirect_uri and grant_type only; client_id and client_secret, which
			// Instagram's token endpoint requires, are never read.
			String redirect = CODES.remove(String.valueOf(form.get("code")));
			if (redirect == null || !redirect.equals(form.get("redirect_uri")) || signedIn == null
					|| !"authorization_code".equals(form.get("grant_type"))) {
				LocalHosts.send(exchange, 400, "application/json",
						"{\"code\":400,\"error_type\":\"OAuthException\",\"error_message\":\"No matching code found.\"}");
				return;
			}
			JsonObject token = new JsonObject();
			token.addProperty("access_token", signedIn.get("id").getAsString() + "." + UUID.randomUUID());
			token.add("user", signedIn);
			LocalHosts.send(exchange, 200, "application/json", token.toString());
		} else {
			LocalHosts.send(exchange, 404, "text/plain", "not found");
		}
	}
}
