/*
 * Stream utility used by ApiHelper to read a whole HTTP response into memory before parsing it.
 */
package br.com.torrario.android.player.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoHelper {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int read;
			// read returns -1 only at the end of the stream. A short read, such as 1000 of 4096
			// bytes, copies just those 1000, so the result is exact. The finally closes the stream
			// even when a read throws.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
