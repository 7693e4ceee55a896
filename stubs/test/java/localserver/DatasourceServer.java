/*
 * Local replacement of the datasource server (http://datasource.example through stubs/hosts).
 * Sign-in: GET /auth/{product}/{client}/{accessKey} gives a token, its expiry (epoch ms) and the
 * access point http://datasource.example/ds, which answers HEAD. Data calls carry the token header:
 * GET /ds/{db}/{collection}[/{id}][/{where}][/{child}...] with fe/se/sk/lm/ct options and
 * {collection}/_search/{target}/{arg}; POST /ds/{db}/{collection} saves (201) and
 * DELETE /ds/{db}/{collection}/{id or [ids]} deletes (200). Documents live in memory, seeded from
 * stubs/test/resources/datasource/{collection}.json.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class DatasourceServer {

	public static final String HOST = "datasource.example";
	public static final String AUTH_URI = "http://" + HOST + "/auth";
	public static final String ACCESS_POINT = "http://" + HOST + "/ds";
	public static final String ACCESS_KEY = "local-access-key";
	private static final String TOKEN_HEADER = "x-aor-service_authentication_token";

	private static final Map<String, List<JsonObject>> COLLECTIONS = new HashMap<>();
	private static final Map<String, Long> TOKENS = new HashMap<>();
	/** Sign-ins answered with a token. */
	public static final AtomicInteger SIGN_INS = new AtomicInteger();
	/** How long a new token lives, in ms. */
	public static volatile long tokenLifetime = 3600_000L;

	private DatasourceServer() {
	}

	public static synchronized void start() throws IOException {
		LocalHosts.register(HOST, DatasourceServer::handle);
	}

	/** Drops every change and reloads the seed data. */
	public static synchronized void reset() {
		COLLECTIONS.clear();
		SIGN_INS.set(0);
		tokenLifetime = 3600_000L;
	}

	public static synchronized List<JsonObject> collection(String name) {
		return COLLECTIONS.computeIfAbsent(name, DatasourceServer::seed);
	}

	private static List<JsonObject> seed(String name) {
		List<JsonObject> docs = new ArrayList<>();
		InputStream in = DatasourceServer.class.getResourceAsStream("/datasource/" + name + ".json");
		if (in != null) {
			for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
				docs.add(e.getAsJsonObject());
			}
		}
		return docs;
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		List<String> segs = new ArrayList<>();
		for (String s : path.substring(1).split("/")) {
			segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
		}
		if (segs.get(0).equals("auth")) {
			signIn(ex, segs);
		} else if (!segs.get(0).equals("ds")) {
			LocalHosts.send(ex, 404, "text/plain", "");
		} else if (ex.getRequestMethod().equals("HEAD")) {
			LocalHosts.send(ex, 200, "text/plain", "");
		} else if (!validToken(ex.getRequestHeaders().getFirst(TOKEN_HEADER))) {
			LocalHosts.send(ex, 401, "application/json", "{\"error\":\"invalid token\"}");
		} else if (segs.size() == 2) {
			LocalHosts.send(ex, 200, "application/json", new Gson().toJson(COLLECTIONS.keySet()));
		} else if (ex.getRequestMethod().equals("POST")) {
			save(ex, segs.get(2));
		} else if (ex.getRequestMethod().equals("DELETE")) {
			delete(ex, segs.get(2), segs.get(3));
		} else {
			find(ex, segs.subList(2, segs.size()), LocalHosts.params(ex.getRequestURI().getRawQuery()));
		}
	}

	private static void signIn(HttpExchange ex, List<String> segs) throws IOException {
		if (segs.size() != 4 || !ACCESS_KEY.equals(segs.get(3))) {
			LocalHosts.send(ex, 403, "application/json", "{\"error\":\"access denied\"}");
			return;
		}
		String token = UUID.randomUUID().toString();
		long expires = System.currentTimeMillis() + tokenLifetime;
		TOKENS.put(token, expires);
		SIGN_INS.incrementAndGet();
		LocalHosts.send(ex, 200, "application/json", "{\"token\":\"" + token + "\",\"expires\":" + expires
				+ ",\"services\":[{\"name\":\"datasource\",\"accessPoints\":[\"" + ACCESS_POINT + "\"]}]}");
	}

	private static boolean validToken(String token) {
		Long expires = token == null ? null : TOKENS.get(token);
		return expires != null && expires > System.currentTimeMillis();
	}

	private static void find(HttpExchange ex, List<String> segs, Map<String, String> opts) throws IOException {
		if (segs.size() >= 4 && segs.get(1).equals("_search")) {
			search(ex, segs.get(2), segs.get(3));
			return;
		}
		List<JsonObject> docs = collection(segs.get(0));
		JsonObject where = null;
		boolean byId = false;
		for (int i = 1; i < segs.size(); i++) {
			String seg = segs.get(i);
			if (seg.startsWith("{")) {
				where = JsonParser.parseString(seg).getAsJsonObject();
			} else if (!byId) {
				// an id of the current collection
				docs = filterId(docs, seg);
				byId = true;
			} else {
				// a child collection of the document found so far
				docs = children(docs, seg);
				byId = false;
			}
		}
		List<JsonObject> result = new ArrayList<>();
		for (JsonObject doc : docs) {
			if (where == null || matches(doc, where)) {
				result.add(doc);
			}
		}
		if (opts.containsKey("se")) {
			result.sort(order(opts.get("se").split(",")));
		}
		int skip = Integer.parseInt(opts.getOrDefault("sk", "0"));
		int limit = Integer.parseInt(opts.getOrDefault("lm", "0"));
		result = result.subList(Math.min(skip, result.size()), limit > 0 ? Math.min(result.size(), skip + limit) : result.size());
		if ("y".equals(opts.get("ct"))) {
			LocalHosts.send(ex, 200, "application/json", "{\"count\":" + result.size() + "}");
			return;
		}
		JsonArray out = new JsonArray();
		for (JsonObject doc : result) {
			out.add(project(doc, opts.get("fe")));
		}
		LocalHosts.send(ex, 200, "application/json", out.toString());
	}

	private static List<JsonObject> filterId(List<JsonObject> docs, String id) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject doc : docs) {
			if (doc.has("_id") && doc.get("_id").getAsString().equals(id)) {
				found.add(doc);
			}
		}
		return found;
	}

	/** Children are the documents the parent lists under the child collection's name, inline or as references. */
	private static List<JsonObject> children(List<JsonObject> parents, String child) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject parent : parents) {
			if (parent.has(child) && parent.get(child).isJsonArray()) {
				for (JsonElement e : parent.getAsJsonArray(child)) {
					JsonObject item = e.getAsJsonObject();
					found.addAll(item.has("$id") ? filterId(collection(child), item.get("$id").getAsString()) : List.of(item));
				}
			}
		}
		return found;
	}

	/** Equality on plain values; $gte, $lte, $gt, $lt and $ne on operator objects. */
	static boolean matches(JsonObject doc, JsonObject where) {
		for (Map.Entry<String, JsonElement> criterion : where.entrySet()) {
			JsonElement value = doc.get(criterion.getKey());
			JsonElement wanted = criterion.getValue();
			if (wanted.isJsonObject()) {
				for (Map.Entry<String, JsonElement> op : wanted.getAsJsonObject().entrySet()) {
					int cmp = value == null || value.isJsonNull() ? Integer.MIN_VALUE : compare(value, op.getValue());
					boolean ok;
					switch (op.getKey()) {
					case "$gte": ok = cmp != Integer.MIN_VALUE && cmp >= 0; break;
					case "$lte": ok = cmp != Integer.MIN_VALUE && cmp <= 0; break;
					case "$gt": ok = cmp != Integer.MIN_VALUE && cmp > 0; break;
					case "$lt": ok = cmp != Integer.MIN_VALUE && cmp < 0; break;
					case "$ne": ok = cmp != 0; break;
					default: ok = false;
					}
					if (!ok) {
						return false;
					}
				}
			} else if (value == null || compare(value, wanted) != 0) {
				return false;
			}
		}
		return true;
	}

	private static int compare(JsonElement a, JsonElement b) {
		if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
			return Double.compare(a.getAsDouble(), b.getAsDouble());
		}
		return a.isJsonPrimitive() && b.isJsonPrimitive() ? a.getAsString().compareTo(b.getAsString()) : (a.equals(b) ? 0 : 1);
	}

	/** Sort fields in order; a leading '-' sorts that field descending. */
	private static Comparator<JsonObject> order(String[] fields) {
		Comparator<JsonObject> result = (x, y) -> 0;
		for (String field : fields) {
			boolean desc = field.startsWith("-");
			String name = desc ? field.substring(1) : field;
			Comparator<JsonObject> c = (x, y) -> {
				JsonElement a = x.get(name), b = y.get(name);
				return a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
			};
			result = result.thenComparing(desc ? c.reversed() : c);
		}
		return result;
	}

	private static JsonObject project(JsonObject doc, String fields) {
		if (fields == null) {
			return doc;
		}
		JsonObject out = new JsonObject();
		out.add("_id", doc.get("_id"));
		for (String field : fields.split(",")) {
			if (doc.has(field)) {
				out.add(field, doc.get(field));
			}
		}
		return out;
	}

	/** Documents of target with a text field holding arg (case-insensitive), as {"_id":..., target:[...]}. */
	private static void search(HttpExchange ex, String target, String arg) throws IOException {
		JsonArray found = new JsonArray();
		for (JsonObject doc : collection(target)) {
			for (Map.Entry<String, JsonElement> field : doc.entrySet()) {
				JsonElement v = field.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().toLowerCase().contains(arg.toLowerCase())) {
					found.add(doc);
					break;
				}
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("_id", target + "/" + arg);
		result.add(target, found);
		LocalHosts.send(ex, 200, "application/json", result.toString());
	}

	private static void save(HttpExchange ex, String name) throws IOException {
		JsonElement body = JsonParser.parseString(LocalHosts.body(ex));
		List<JsonElement> items = body.isJsonArray() ? body.getAsJsonArray().asList() : List.of(body);
		List<JsonObject> docs = collection(name);
		JsonArray saved = new JsonArray();
		for (JsonElement item : items) {
			JsonObject doc = item.getAsJsonObject();
			if (!doc.has("_id")) {
				doc.add("_id", new JsonPrimitive(UUID.randomUUID().toString()));
			}
			docs.removeAll(filterId(docs, doc.get("_id").getAsString()));
			docs.add(doc);
			saved.add(doc);
		}
		LocalHosts.send(ex, 201, "application/json", saved.toString());
	}

	private static void delete(HttpExchange ex, String name, String ids) throws IOException {
		List<String> wanted = ids.startsWith("[") ? Arrays.asList(ids.substring(1, ids.length() - 1).split(",")) : List.of(ids);
		List<JsonObject> docs = collection(name);
		JsonArray deleted = new JsonArray();
		for (String id : wanted) {
			for (JsonObject doc : filterId(docs, id.trim())) {
				docs.remove(doc);
				deleted.add(doc);
			}
		}
		LocalHosts.send(ex, 200, "application/json", deleted.toString());
	}
}
