/*
 * Local stand-in for the radio service at api.playme.com.br and media.playme.com.br: the live
 * songs of a radio (the seeded Playlist) on radiostream/{radio}/AoVivo.ashx, the SOAP 1.1
 * ObterCanalJSON call on mobile/ServicosCanal.asmx (recorded for the tests), and on the media
 * host the channel's MP3 stream and cover images.
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlaymeServer {

	public static final String API_HOST = "api.playme.com.br";
	public static final String MEDIA_HOST = "media.playme.com.br";

	/** The last SOAP request body received. */
	public static volatile String lastSoapRequest;

	private static final Pattern ID_CANAL = Pattern.compile("<IdCanal>([^<]*)</IdCanal>");

	private PlaymeServer() {
	}

	public static void start() throws IOException {
		LocalHosts.register(API_HOST, PlaymeServer::api);
		LocalHosts.register(MEDIA_HOST, PlaymeServer::media);
		Playlist.restart();
		lastSoapRequest = null;
	}

	public static String streamUrl(String channel) {
		return "http://" + MEDIA_HOST + "/aovivo/" + channel + "/64.mp3";
	}

	private static void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher radio = Pattern.compile("/radiostream/([^/]+)/AoVivo.ashx").matcher(path);
		if (radio.matches()) {
			Playlist.Song current = Playlist.current();
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("musicaCorrente", song(current));
			reply.put("musicaPosterior", song(Playlist.after(current, 1)));
			LocalHosts.send(exchange, 200, "application/json", new Gson().toJson(reply));
		} else if ("/mobile/ServicosCanal.asmx".equals(path) && "POST".equals(exchange.getRequestMethod())) {
			String body = LocalHosts.body(exchange);
			lastSoapRequest = body;
			Matcher id = ID_CANAL.matcher(body);
			if (!"\"http://tempuri.org/ObterCanalJSON\"".equals(exchange.getRequestHeaders().getFirst("SOAPAction")) || !id.find()) {
				LocalHosts.send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
						+ "<faultstring>Unknown request</faultstring></soap:Fault>"));
				return;
			}
			Map<String, Object> canal = new LinkedHashMap<>();
			canal.put("streamUrl", id.group(1).isEmpty() ? null : streamUrl(id.group(1)));
			canal.put("ocorreuErro", id.group(1).isEmpty());
			String json = new Gson().toJson(canal).replace("&", "&amp;").replace("<", "&lt;");
			LocalHosts.send(exchange, 200, "text/xml; charset=utf-8", envelope("<ObterCanalJSONResponse xmlns=\"http://tempuri.org/\">"
					+ "<ObterCanalJSONResult>" + json + "</ObterCanalJSONResult></ObterCanalJSONResponse>"));
		} else {
			LocalHosts.send(exchange, 404, "text/plain", "not found");
		}
	}

	private static void media(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		if (path.length == 3 && "aovivo".equals(path[0])) {
			RadiolaServer.stream(exchange, path[1], path[2]);
		} else if ("download.ashx".equals(path[0])) {
			LocalHosts.send(exchange, 200, "image/png", RadiolaServer.cover());
		} else {
			LocalHosts.send(exchange, 404, "text/plain", "not found");
		}
	}

	private static Map<String, Object> song(Playlist.Song song) {
		Map<String, Object> music = new LinkedHashMap<>();
		music.put("duracao", String.valueOf(song.duration));
		music.put("imagem", "http://" + MEDIA_HOST + "/download.ashx?idarq=" + song.idItem);
		music.put("artista", song.artistName);
		music.put("titulo", song.title);
		return music;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}
}
