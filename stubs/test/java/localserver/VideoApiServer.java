/*
 * Local stand-in for the video API (http://video-api.example through stubs/hosts).
 * POST /api/authentication {"userId","name"} opens a session: {"serviceUrl","sessionId","expireDate"}.
 * Under {serviceUrl}/budweiser/user/{userId}/session/{sessionId}: POST {net}/album (facebook or
 * instagram; remembers the session's token for that network), GET {net}/album/{albumId}?page=n,
 * POST image (multipart, stored), GET {net}/posts?page=n[&screenName=] (twitter or facebook),
 * POST video (recorded; {"processId","expectedDate"}), GET video/{processId} (not ready at the
 * first poll, then url and thumb), GET video/{processId}/store and POST video/store (multipart
 * mp4) give a short URL. The renderer is a plain stand-in: a placeholder mp4 and thumb, served
 * under /files/ with the uploads. Failures are 500 {"errorCode"}: 100 for an expired or unknown
 * session, 1 for a social network error (no token, no screen name, or one of postFailures).
 * With thumbFirst the thumb is ready one poll before the url.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoApiServer {

	public static final String HOST = "video-api.example";
	private static final String BASE = "http://" + HOST;

	/** Sessions opened by /api/authentication. */
	public static final AtomicInteger SESSIONS = new AtomicInteger();
	/** Every video creation request, as sent. */
	public static final List<JsonObject> VIDEOS = new CopyOnWriteArrayList<>();
	/** Uploaded and rendered files by name. */
	public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	/** How long a new session lives, in ms. */
	public static volatile long sessionLifetime = 3600_000L;
	/** How many of the next post page requests fail with a social network error. */
	public static volatile int postFailures;
	/** Whether the renderer gives the thumb one poll before the url. */
	public static volatile boolean thumbFirst;
	/** When set, answers every request in place of the API (a failing server). */
	public static volatile HttpHandler failure;

	private static final Map<String, String[]> SESSION_USERS = new ConcurrentHashMap<>(); // id -> {userId, expiry}
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<>(); // session/net -> token
	private static final Map<String, Integer> POLLS = new ConcurrentHashMap<>(); // processId -> polls
	private static byte[] placeholder;

	private VideoApiServer() {
	}

	/** Registers the host and forgets earlier sessions, videos and files. */
	public static void start() throws IOException {
		LocalHosts.register(HOST, VideoApiServer::handle);
		SESSIONS.set(0);
		VIDEOS.clear();
		FILES.clear();
		SESSION_USERS.clear();
		TOKENS.clear();
		POLLS.clear();
		sessionLifetime = 3600_000L;
		postFailures = 0;
		thumbFirst = false;
		failure = null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		if (failure != null) {
			failure.handle(ex);
			return;
		}
		String[] path = ex.getRequestURI().getPath().substring(1).split("/");
		Map<String, String> query = LocalHosts.params(ex.getRequestURI().getRawQuery());
		if (path.length == 2 && path[1].equals("authentication")) {
			JsonObject user = JsonParser.parseString(LocalHosts.body(ex)).getAsJsonObject();
			String session = UUID.randomUUID().toString();
			long expiry = System.currentTimeMillis() + sessionLifetime;
			SESSION_USERS.put(session, new String[] { user.get("userId").getAsString(), String.valueOf(expiry) });
			SESSIONS.incrementAndGet();
			JsonObject credential = new JsonObject();
			credential.addProperty("serviceUrl", BASE + "/api");
			credential.addProperty("sessionId", session);
			credential.addProperty("expireDate", expiry);
			json(ex, credential.toString());
		} else if (path[0].equals("files") && path.length == 2) {
			byte[] file = FILES.get(path[1]);
			if (file == null && path[1].endsWith(".png")) {
				file = placeholder();
			}
			LocalHosts.send(ex, file == null ? 404 : 200, path[1].endsWith(".mp4") ? "video/mp4" : "image/png", file == null ? new byte[0] : file);
		} else if (path.length > 6 && path[1].equals("budweiser") && path[2].equals("user") && path[4].equals("session")) {
			String[] session = SESSION_USERS.get(path[5]);
			if (session == null || !session[0].equals(path[3]) || Long.parseLong(session[1]) < System.currentTimeMillis()) {
				error(ex, 100);
			} else {
				call(ex, path[5], java.util.Arrays.copyOfRange(path, 6, path.length), query);
			}
		} else {
			LocalHosts.send(ex, 404, "text/plain", "not found");
		}
	}

	/** A call of a valid session; path is what follows the session id. */
	private static void call(HttpExchange ex, String session, String[] path, Map<String, String> query) throws IOException {
		String last = path[path.length - 1];
		boolean post = ex.getRequestMethod().equals("POST");
		if (post && path.length == 2 && last.equals("album")) {
			JsonObject body = JsonParser.parseString(LocalHosts.body(ex)).getAsJsonObject();
			String token = body.has("accessToken") && !body.get("accessToken").isJsonNull() ? body.get("accessToken").getAsString() : "";
			if (token.isEmpty()) {
				error(ex, 1);
				return;
			}
			TOKENS.put(session + "/" + path[0], token);
			JsonArray albums = new JsonArray();
			for (String name : path[0].equals("instagram") ? new String[] { "user" } : new String[] { "fb-copa", "fb-amigos" }) {
				JsonObject album = new JsonObject();
				album.addProperty("albumId", name);
				album.addProperty("name", name);
				album.addProperty("thumb", BASE + "/files/" + name + ".png");
				albums.add(album);
			}
			json(ex, albums.toString());
		} else if (path.length == 3 && path[1].equals("album")) {
			if (!TOKENS.containsKey(session + "/" + path[0])) {
				error(ex, 100);
				return;
			}
			int page = Integer.parseInt(query.getOrDefault("page", "0"));
			JsonArray images = new JsonArray();
			for (int i = 0; i < 4; i++) {
				String id = path[0] + "-" + path[2] + "-" + page + "-" + i;
				images.add(image(id));
			}
			json(ex, page(page, "images", images));
		} else if (post && last.equals("image")) {
			String id = "up-" + UUID.randomUUID();
			FILES.put(id + ".jpg", filePart(ex));
			json(ex, image(id).toString());
		} else if (path.length == 2 && last.equals("posts")) {
			String screenName = query.get("screenName");
			if (path[0].equals("twitter") ? screenName == null || screenName.isEmpty() : !TOKENS.containsKey(session + "/facebook")) {
				error(ex, path[0].equals("twitter") ? 1 : 100);
				return;
			}
			if (postFailures > 0) {
				postFailures--;
				error(ex, 1);
				return;
			}
			int page = Integer.parseInt(query.getOrDefault("page", "0"));
			JsonArray posts = new JsonArray();
			for (int i = 0; i < 10; i++) {
				JsonObject item = new JsonObject();
				String text = path[0] + " post " + page + "-" + i + (screenName == null ? "" : " by @" + screenName);
				// every third post is over Twitter's 140 characters, as Facebook posts may be
				item.addProperty("text", i % 3 == 2 ? text + " " + "a".repeat(140) : text);
				item.addProperty("publishDate", 1402600000000L + page * 100 + i);
				posts.add(item);
			}
			json(ex, page(page, "posts", posts));
		} else if (post && path.length == 1 && last.equals("video")) {
			JsonObject content = JsonParser.parseString(LocalHosts.body(ex)).getAsJsonObject();
			VIDEOS.add(content);
			String processId = "p" + VIDEOS.size() + "-" + UUID.randomUUID().toString().substring(0, 8);
			// the renderer's stand-in: an mp4 header box and the placeholder thumb
			FILES.put(processId + ".mp4", new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0 });
			FILES.put(processId + ".png", placeholder());
			POLLS.put(processId, 0);
			JsonObject process = new JsonObject();
			process.addProperty("processId", processId);
			process.addProperty("expectedDate", System.currentTimeMillis());
			json(ex, process.toString());
		} else if (path.length == 2 && path[0].equals("video") && POLLS.containsKey(last)) {
			int polls = POLLS.merge(last, 1, Integer::sum);
			JsonObject video = new JsonObject();
			video.addProperty("url", polls > (thumbFirst ? 2 : 1) ? BASE + "/files/" + last + ".mp4" : "");
			video.addProperty("thumb", polls > 1 ? BASE + "/files/" + last + ".png" : "");
			json(ex, video.toString());
		} else if (path.length == 3 && last.equals("store") && POLLS.containsKey(path[1])) {
			json(ex, "{\"url\":\"" + BASE + "/s/" + path[1] + "\"}");
		} else if (post && path.length == 2 && last.equals("store")) {
			String id = "up-" + UUID.randomUUID();
			FILES.put(id + ".mp4", filePart(ex));
			json(ex, "{\"url\":\"" + BASE + "/s/" + id + "\"}");
		} else {
			LocalHosts.send(ex, 404, "text/plain", "not found");
		}
	}

	private static JsonObject image(String id) {
		JsonObject image = new JsonObject();
		image.addProperty("imageId", id);
		image.addProperty("thumb", BASE + "/files/" + id + "-thumb.png");
		image.addProperty("full", BASE + "/files/" + id + ".png");
		return image;
	}

	/** Two pages of each list: 0 and 1. */
	private static String page(int page, String name, JsonArray items) {
		JsonObject result = new JsonObject();
		result.addProperty("pageId", page);
		result.addProperty("next", page == 0);
		result.add(name, items);
		return result.toString();
	}

	/** The content of the first part of a multipart/form-data body. */
	private static byte[] filePart(HttpExchange ex) throws IOException {
		String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String boundary = raw.substring(0, raw.indexOf("\r\n"));
		int start = raw.indexOf("\r\n\r\n") + 4;
		return raw.substring(start, raw.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static synchronized byte[] placeholder() throws IOException {
		if (placeholder == null) {
			try (InputStream in = VideoApiServer.class.getResourceAsStream("/localserver/cover.png")) {
				placeholder = in.readAllBytes();
			}
		}
		return placeholder;
	}

	private static void error(HttpExchange ex, int code) throws IOException {
		LocalHosts.send(ex, 500, "application/json", "{\"errorCode\":" + code + "}");
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		LocalHosts.send(ex, 200, "application/json", body);
	}
}
