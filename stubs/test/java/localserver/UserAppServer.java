/*
 * Local stand-in for the app's UserApp backend on https://app-backend.example/api/UserApp/ (TLS
 * through LocalHosts; a plain HTTP request gets 403). It keeps users in memory as the app's User
 * JSON: passwords arrive AES-encrypted the way the app's Cryptography encrypts them and are stored
 * in its salted hash form (HEXUPPER(SHA1(pw+salt))+salt).
 * AuthUserApp (200 user, 400), SocialAuthUserApp (200 known or new user with an email, the social id
 * linked; 201 without an email), RetrievePasswordUserApp/{email} (200, 400), AddUserApp (201, 400 for
 * a known email), UpdateUserApp/{id} (200), ChangePasswordUserApp/{id} (200, 400 wrong password) and
 * ClearTokensUserApp/{id} (drops the access tokens of the social links). Requests are handled one at
 * a time, in the order they come.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UserAppServer {

	public static final String HOST = "app-backend.example";
	private static final String PATH = "/api/UserApp/";
	/** The texts the app's Cryptography derives its AES key and IV from (MD5 of each). */
	private static final String AES_KEY = "AES_SECRET_KEY_PLACEHOLDER";
	private static final String AES_IV = "AES_IV_PLACEHOLDER";
	private static final String[] NETWORKS = {"facebook", "twitter", "google", "instagram"};
	private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();

	private UserAppServer() {
	}

	public static void start() throws Exception {
		USERS.clear();
		LocalHosts.registerTls(HOST, UserAppServer::handle);
	}

	/** Adds a user (User JSON without _id and password) with this password; gives the stored user. */
	public static JsonObject add(String userJson, String password) {
		JsonObject user = JsonParser.parseString(userJson).getAsJsonObject();
		return create(user, hash(password, salt()));
	}

	/** The stored user with this email, or null. */
	public static JsonObject user(String email) {
		for (JsonObject user : USERS.values()) {
			if (email.equalsIgnoreCase(text(user, "email"))) {
				return user;
			}
		}
		return null;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		if (!(exchange instanceof HttpsExchange)) {
			LocalHosts.send(exchange, 403, "text/plain", "TLS only");
			return;
		}
		String path = exchange.getRequestURI().getPath();
		String call = path.startsWith(PATH) ? path.substring(PATH.length()) : "";
		String arg = call.indexOf('/') < 0 ? "" : call.substring(call.indexOf('/') + 1);
		call = call.indexOf('/') < 0 ? call : call.substring(0, call.indexOf('/'));
		String body = LocalHosts.body(exchange);
		JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		JsonObject user = USERS.get(arg);
		switch (call) {
			case "AuthUserApp":
				user = user(String.valueOf(text(json, "email")));
				reply(exchange, user != null && matches(user, decrypt(text(json, "password"))) ? 200 : 400, user);
				break;
			case "SocialAuthUserApp":
				social(exchange, json);
				break;
			case "RetrievePasswordUserApp":
				reply(exchange, user(arg) != null ? 200 : 400, null);
				break;
			case "AddUserApp":
				if (text(json, "email") == null || user(text(json, "email")) != null) {
					reply(exchange, 400, null);
				} else {
					reply(exchange, 201, create(json, hash(decrypt(text(json, "password")), salt())));
				}
				break;
			case "UpdateUserApp":
				if (user != null) {
					json.add("password", user.get("password"));
					json.addProperty("_id", arg);
					USERS.put(arg, json);
				}
				reply(exchange, user != null ? 200 : 400, json);
				break;
			case "ChangePasswordUserApp":
				boolean changed = user != null && matches(user, decrypt(text(json, "OldPassword")));
				if (changed) {
					user.addProperty("password", hash(decrypt(text(json, "NewPassword")), salt()));
				}
				reply(exchange, changed ? 200 : 400, user);
				break;
			case "ClearTokensUserApp":
				for (String network : NETWORKS) {
					if (user != null && user.has(network)) {
						user.getAsJsonObject(network).remove("token");
					}
				}
				reply(exchange, user != null ? 200 : 400, null);
				break;
			default:
				LocalHosts.send(exchange, 404, "text/plain", "not found");
		}
	}

	/**
	 * A user linked to the given social id logs in; otherwise an email finds or creates the user and
	 * links the id, and without one the profile comes back with 201 for the app to complete.
	 */
	private static void social(HttpExchange exchange, JsonObject profile) throws IOException {
		for (String network : NETWORKS) {
			if (!profile.has(network)) {
				continue;
			}
			JsonObject link = profile.getAsJsonObject(network);
			for (JsonObject user : USERS.values()) {
				if (user.has(network) && Objects.equals(text(user.getAsJsonObject(network), "id"), text(link, "id"))) {
					user.add(network, link);
					reply(exchange, 200, user);
					return;
				}
			}
			String email = text(profile, "email");
			if (email == null || email.isEmpty()) {
				reply(exchange, 201, profile);
				return;
			}
			JsonObject user = user(email) != null ? user(email) : create(profile, null);
			user.add(network, link);
			reply(exchange, 200, user);
			return;
		}
		reply(exchange, 400, null);
	}

	private static JsonObject create(JsonObject user, String passwordHash) {
		String id = UUID.randomUUID().toString();
		user.addProperty("_id", id);
		user.addProperty("password", passwordHash);
		USERS.put(id, user);
		return user;
	}

	private static String text(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static void reply(HttpExchange exchange, int status, JsonObject user) throws IOException {
		LocalHosts.send(exchange, status, "application/json", user == null ? "{}" : user.toString());
	}

	private static boolean matches(JsonObject user, String password) {
		String stored = text(user, "password");
		return stored != null && password != null && stored.equals(hash(password, stored.substring(40)));
	}

	private static String salt() {
		byte[] bytes = new byte[5];
		new SecureRandom().nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static String hash(String password, String salt) {
		try {
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((password + salt).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : sha1) {
				hex.append(String.format("%02X", b));
			}
			return hex + salt;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decrypt(String aes) {
		if (aes == null) {
			return null;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest(AES_KEY.getBytes(StandardCharsets.UTF_8)), "AES"),
					new IvParameterSpec(md5.digest(AES_IV.getBytes(StandardCharsets.UTF_8))));
			return new String(cipher.doFinal(Base64.getDecoder().decode(aes)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
