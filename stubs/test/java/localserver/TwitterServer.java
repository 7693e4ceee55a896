/*
 * Local stand-in for the Twitter API (a sign-in service, kept plain) on http://api.twitter.example.
 * start() registers one app (consumer key and callback URL) and points twitter4j at this host
 * through its twitter4j.* system properties. OAuth 1.0a: request_token, the authenticate page
 * (the one signed-in web user authorizes at once: redirect to the callback with oauth_verifier),
 * access_token (token, secret, user_id, screen_name). REST: users/show, statuses/update and
 * statuses/update_with_media (error 186 over 140 characters, 187 for a duplicate status),
 * statuses/home_timeline. Requests are matched by their oauth_token, signatures are not checked.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterServer {

	public static final String HOST = "api.twitter.example";
	public static final long USER_ID = 4242;
	public static final String SCREEN_NAME = "local_user";
	public static final String NAME = "Local User";

	/** A posted status: text and the bytes of its media, if any. */
	public static final class Tweet {
		public final long id;
		public final String text;
		public final byte[] media;

		Tweet(long id, String text, byte[] media) {
			this.id = id;
			this.text = text;
			this.media = media;
		}
	}

	public static final List<Tweet> TWEETS = new CopyOnWriteArrayList<>();

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Map<String, String> REQUEST_TOKENS = new ConcurrentHashMap<>(); // token -> verifier ("" until authorized)
	private static final Map<String, String> ACCESS_TOKENS = new ConcurrentHashMap<>(); // token -> secret
	private static String consumerKey;
	private static String callback;

	private TwitterServer() {
	}

	public static void start(String appConsumerKey, String appCallback) throws IOException {
		consumerKey = appConsumerKey;
		callback = appCallback;
		String base = "http://" + HOST + "/";
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		LocalHosts.register(HOST, TwitterServer::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = oauth(exchange);
		Map<String, String> query = LocalHosts.params(exchange.getRequestURI().getRawQuery());
		if (!consumerKey.equals(oauth.get("oauth_consumer_key")) && !path.equals("/oauth/authenticate")) {
			error(exchange, 401, 32, "Could not authenticate you.");
		} else if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString();
			REQUEST_TOKENS.put(token, "");
			form(exchange, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate")) {
			String token = query.get("oauth_token");
			if (token == null || !REQUEST_TOKENS.containsKey(token)) {
				LocalHosts.send(exchange, 403, "text/plain", "Invalid request token.");
				return;
			}
			String verifier = UUID.randomUUID().toString();
			REQUEST_TOKENS.put(token, verifier);
			exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			LocalHosts.send(exchange, 302, "text/html", "");
		} else if (path.equals("/oauth/access_token")) {
			String verifier = REQUEST_TOKENS.get(String.valueOf(oauth.get("oauth_token")));
			String given = LocalHosts.params(LocalHosts.body(exchange)).getOrDefault("oauth_verifier", oauth.get("oauth_verifier"));
			if (verifier == null || verifier.isEmpty() || !verifier.equals(given)) {
				error(exchange, 401, 89, "Invalid request token.");
				return;
			}
			REQUEST_TOKENS.remove(oauth.get("oauth_token"));
			String token = USER_ID + "-" + UUID.randomUUID();
			String secret = UUID.randomUUID().toString();
			ACCESS_TOKENS.put(token, secret);
			form(exchange, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
		} else if (!ACCESS_TOKENS.containsKey(String.valueOf(oauth.get("oauth_token")))) {
			error(exchange, 401, 89, "Invalid or expired token.");
		} else if (path.equals("/1.1/users/show.json")) {
			// Only the one built-in user is found, and only by user_id; the real users/show also
			// looks users up by screen_name, which this stub answers with 404 and code 50.
			if (!String.valueOf(USER_ID).equals(query.get("user_id"))) {
				error(exchange, 404, 50, "User not found.");
				return;
			}
			json(exchange, user().toString());
		} else if (path.equals("/1.1/statuses/update.json")) {
			post(exchange, LocalHosts.params(LocalHosts.body(exchange)).get("status"), null);
		} else if (path.equals("/1.1/statuses/update_with_media.json")) {
			Map<String, byte[]> parts = multipart(exchange);
			post(exchange, new String(parts.get("status"), StandardCharsets.UTF_8), parts.get("media[]"));
		} else if (path.equals("/1.1/statuses/home_timeline.json")) {
			JsonArray timeline = new JsonArray();
			// The timeline is every posted tweet, newest first, with no count, since_id or max_id
			// handling, where the real endpoint gives 20 tweets by default and pages through them
			// with those parameters.
			for (int i = TWEETS.size() - 1; i >= 0; i--) {
				timeline.add(status(TWEETS.get(i)));
			}
			json(exchange, timeline.toString());
		} else {
			error(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	private static void post(HttpExchange exchange, String text, byte[] media) throws IOException {
		if (text == null || text.codePointCount(0, text.length()) > 140) {
			error(exchange, 403, 186, "Status is over 140 characters.");
			return;
		}
		for (Tweet tweet : TWEETS) {
			if (tweet.text.equals(text)) {
				error(exchange, 403, 187, "Status is a duplicate.");
				return;
			}
		}
		// Ids are 1000 plus the number of earlier tweets, small numbers in posting order, where
		// the real API gives large time-based 64-bit ids.
		Tweet tweet = new Tweet(1000 + TWEETS.size(), text, media);
		TWEETS.add(tweet);
		json(exchange, status(tweet).toString());
	}

	private static JsonObject user() {
		JsonObject user = new JsonObject();
		user.addProperty("id", USER_ID);
		user.addProperty("id_str", String.valueOf(USER_ID));
		user.addProperty("name", NAME);
		user.addProperty("screen_name", SCREEN_NAME);
		return user;
	}

	private static JsonObject status(Tweet tweet) {
		JsonObject status = new JsonObject();
		status.addProperty("id", tweet.id);
		status.addProperty("id_str", String.valueOf(tweet.id));
		status.addProperty("text", tweet.text);
		// created_at is the time of each response, so a tweet's date changes between fetches,
		// unlike the real API, which always gives the time the tweet was posted.
		status.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
		status.add("user", user());
		return status;
	}

	/** The oauth_* parameters of the Authorization header. */
	private static Map<String, String> oauth(HttpExchange exchange) {
		Map<String, String> params = new ConcurrentHashMap<>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new ConcurrentHashMap<>();
		for (String part : raw.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head) {
				String content = part.substring(head + 4, part.length() - 2);
				parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static void form(HttpExchange exchange, String body) throws IOException {
		LocalHosts.send(exchange, 200, "application/x-www-form-urlencoded", body);
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		LocalHosts.send(exchange, 200, "application/json;charset=utf-8", body);
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		LocalHosts.send(exchange, status, "application/json;charset=utf-8",
				"{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
	}
}
