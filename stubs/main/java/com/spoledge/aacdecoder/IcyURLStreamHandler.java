/*
 * Stub: replacement for aacdecoder-android's IcyURLStreamHandler (not on Maven Central). Opens
 * the URL with a plain HTTP/1.0 GET on a socket and accepts both an "ICY 200 OK" and an
 * "HTTP/1.x 200" status line, as SHOUTcast-style servers send either.
 */
package com.spoledge.aacdecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IcyURLStreamHandler extends URLStreamHandler {

	@Override
	protected int getDefaultPort() {
		return 80;
	}

	@Override
	protected URLConnection openConnection(URL url) {
		return new IcyURLConnection(url);
	}

	public static class IcyURLConnection extends URLConnection {

		private Socket socket;
		private InputStream in;
		private final List<String> keys = new ArrayList<String>();
		private final List<String> values = new ArrayList<String>();

		protected IcyURLConnection(URL url) {
			super(url);
		}

		@Override
		public synchronized void connect() throws IOException {
			if (connected) {
				return;
			}
			int port = url.getPort() < 0 ? 80 : url.getPort();
			socket = new Socket(url.getHost(), port);
			StringBuilder request = new StringBuilder("GET ").append(url.getFile().isEmpty() ? "/" : url.getFile()).append(" HTTP/1.0\r\n");
			request.append("Host: ").append(url.getHost()).append(port == 80 ? "" : ":" + port).append("\r\n");
			for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
				for (String value : property.getValue()) {
					request.append(property.getKey()).append(": ").append(value).append("\r\n");
				}
			}
			socket.getOutputStream().write(request.append("\r\n").toString().getBytes("ISO-8859-1"));
			in = new BufferedInputStream(socket.getInputStream());

			String status = readLine();
			if (!status.matches("(ICY|HTTP/1\\.[01]) 200.*")) {
				disconnect();
				throw new IOException("Unexpected response: " + status);
			}
			keys.add(null);
			values.add(status);
			String line;
			while (!(line = readLine()).isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					keys.add(line.substring(0, colon).trim());
					values.add(line.substring(colon + 1).trim());
				}
			}
			connected = true;
		}

		private String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != '\n') {
				if (b < 0) {
					throw new IOException("Connection closed in the response header");
				}
				if (b != '\r') {
					line.write(b);
				}
			}
			return line.toString("ISO-8859-1");
		}

		@Override
		public InputStream getInputStream() throws IOException {
			connect();
			return in;
		}

		@Override
		public String getHeaderFieldKey(int n) {
			return n < keys.size() ? keys.get(n) : null;
		}

		@Override
		public String getHeaderField(int n) {
			return n < values.size() ? values.get(n) : null;
		}

		@Override
		public String getHeaderField(String name) {
			for (int i = keys.size() - 1; i >= 0; i--) {
				if (name.equalsIgnoreCase(keys.get(i))) {
					return values.get(i);
				}
			}
			return null;
		}

		/** Closes the socket; a read blocked on it fails. */
		public void disconnect() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ignore) {
			}
		}
	}
}
