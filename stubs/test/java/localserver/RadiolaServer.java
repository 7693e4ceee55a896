/*
 * Local stand-in for the radio service at PlayerApplication's default radiolaHost
 * (http://stream.example): the channel's stream urls, the song now playing from the seeded
 * Playlist, like/accessstart/accessupdate posts (form bodies, sent as text/plain) recorded for the
 * tests, the MP3 stream itself (silent frames with ICY StreamTitle metadata) and cover images at
 * any /W/H suffix.
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class RadiolaServer {

	public static final String HOST = "stream.example";

	/** Every like, accessstart and accessupdate post: its last path segment and its form fields. */
	public static final List<Map<String, String>> POSTS = new CopyOnWriteArrayList<>();

	/** Bytes of audio between two ICY metadata blocks. */
	static final int METAINT = 1024;

	/** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: a 104-byte frame, 1152 samples (26 ms). */
	private static final byte[] SILENT_FRAME = new byte[104];

	static {
		SILENT_FRAME[0] = (byte) 0xFF;
		SILENT_FRAME[1] = (byte) 0xFB;
		SILENT_FRAME[2] = (byte) 0x10;
		SILENT_FRAME[3] = (byte) 0xC4;
	}

	private static final AtomicInteger ACCESS_IDS = new AtomicInteger();
	private static volatile int streamGeneration;
	private static byte[] cover;

	private RadiolaServer() {
	}

	/** Registers the host, starts the playlist over and forgets earlier posts and users. */
	public static void start() throws IOException {
		LocalHosts.register(HOST, RadiolaServer::handle);
		Playlist.restart();
		POSTS.clear();
		ACCESS_IDS.set(0);
	}

	/** Ends every stream being served, as a dropped connection would. */
	public static void dropStreams() {
		streamGeneration++;
	}

	/** The form fields of the last post to the given service (like, accessstart, accessupdate), or null. */
	public static Map<String, String> lastPost(String service) {
		for (int i = POSTS.size() - 1; i >= 0; i--) {
			if (service.equals(POSTS.get(i).get("service"))) {
				return POSTS.get(i);
			}
		}
		return null;
	}

	public static String streamUrl(String channel, int bitrate) {
		return "http://" + HOST + "/stream/" + channel + "/" + bitrate + ".mp3";
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		if ("POST".equals(exchange.getRequestMethod()) && path.length == 3 && "channel".equals(path[1])) {
			Map<String, String> form = new LinkedHashMap<>();
			form.put("service", path[2]);
			form.putAll(LocalHosts.params(LocalHosts.body(exchange)));
			POSTS.add(form);
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("success", true);
			if ("accessstart".equals(path[2])) {
				String user = form.get("iduser");
				reply.put("iduser", user == null || user.isEmpty() ? "user-" + ACCESS_IDS.incrementAndGet() : user);
				reply.put("idaccesschannel", "access-" + ACCESS_IDS.incrementAndGet());
				reply.put("idchannel", form.get("idchannel"));
			}
			json(exchange, reply);
		} else if (path.length == 3 && "player".equals(path[1])) {
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("success", true);
			reply.put("haslistener", false);
			reply.put("urls", Arrays.asList(url(128, streamUrl(path[2], 128)), url(56, streamUrl(path[2], 56))));
			json(exchange, reply);
		} else if (path.length == 4 && "player".equals(path[1]) && "next".equals(path[2])) {
			Playlist.Song current = Playlist.current();
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("success", true);
			reply.put("time", current.duration);
			reply.put("remaining", current.remaining);
			reply.put("current", musicInfo(current));
			reply.put("list", Arrays.asList(musicInfo(Playlist.after(current, 1))));
			reply.put("previous", Arrays.asList(musicInfo(Playlist.after(current, -1))));
			json(exchange, reply);
		} else if (path.length >= 2 && "cover".equals(path[0])) {
			LocalHosts.send(exchange, 200, "image/png", cover());
		} else if (path.length == 3 && "stream".equals(path[0])) {
			stream(exchange, path[1], path[2]);
		} else {
			LocalHosts.send(exchange, 404, "text/plain", "not found");
		}
	}

	private static Map<String, Object> url(int bitrate, String url) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("bitrate", bitrate);
		u.put("url", url);
		return u;
	}

	private static Map<String, Object> musicInfo(Playlist.Song song) {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("idItem", song.idItem);
		info.put("title", song.title);
		info.put("artistName", song.artistName);
		info.put("albumName", song.albumName);
		info.put("albumCover", "http://" + HOST + "/cover/" + song.idItem);
		info.put("duration", song.duration);
		return info;
	}

	static synchronized byte[] cover() throws IOException {
		if (cover == null) {
			try (InputStream in = RadiolaServer.class.getResourceAsStream("/localserver/cover.png")) {
				cover = in.readAllBytes();
			}
		}
		return cover;
	}

	/**
	 * Sends silent MP3 frames paced like real time, with a StreamTitle block every METAINT bytes
	 * when the client asks for metadata (an empty block while the title stays the same). Ends when
	 * the client goes away or dropStreams() is called.
	 */
	static void stream(HttpExchange exchange, String channel, String name) throws IOException {
		boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-name", "Channel " + channel);
		exchange.getResponseHeaders().set("icy-br", name.replace(".mp3", ""));
		if (icy) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		}
		exchange.sendResponseHeaders(200, 0);
		int generation = streamGeneration;
		String lastTitle = null;
		int untilMetadata = METAINT;
		OutputStream out = exchange.getResponseBody();
		try {
			while (generation == streamGeneration) {
				for (int done = 0; done < SILENT_FRAME.length; ) {
					int n = icy ? Math.min(SILENT_FRAME.length - done, untilMetadata) : SILENT_FRAME.length - done;
					out.write(SILENT_FRAME, done, n);
					done += n;
					untilMetadata -= n;
					if (icy && untilMetadata == 0) {
						Playlist.Song song = Playlist.current();
						String title = song.artistName + " - " + song.title;
						out.write(metadataBlock(title.equals(lastTitle) ? "" : "StreamTitle='" + title + "';"));
						lastTitle = title;
						untilMetadata = METAINT;
					}
				}
				out.flush();
				Thread.sleep(26);
			}
		} catch (IOException | InterruptedException gone) {
			// the client disconnected
		}
	}

	private static byte[] metadataBlock(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int blocks = (bytes.length + 15) / 16;
		byte[] block = new byte[1 + blocks * 16];
		block[0] = (byte) blocks;
		System.arraycopy(bytes, 0, block, 1, bytes.length);
		return block;
	}

	private static void json(HttpExchange exchange, Object reply) throws IOException {
		LocalHosts.send(exchange, 200, "application/json", new Gson().toJson(reply));
	}
}
