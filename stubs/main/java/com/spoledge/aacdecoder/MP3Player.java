/*
 * Stub: replacement for aacdecoder-android's MP3Player (native OpenCORE decoder, not on Maven
 * Central). Opens the stream asking for ICY metadata, reports the response headers and each
 * metadata key (StreamTitle) through playerMetadata, decodes the MP3 frames with JLayer and
 * writes the PCM to an AudioTrack until stop() or the end of the stream.
 */
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class MP3Player {

	private static final Pattern METADATA = Pattern.compile("(\\w+)='(.*?)';");

	private volatile PlayerCallback playerCallback;
	private volatile boolean stopped;
	private volatile IcyURLStreamHandler.IcyURLConnection connection;

	public MP3Player(PlayerCallback playerCallback) {
		this.playerCallback = playerCallback;
	}

	public void setPlayerCallback(PlayerCallback playerCallback) {
		this.playerCallback = playerCallback;
	}

	public void playAsync(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(url);
			}
		}, "MP3Player").start();
	}

	public void stop() {
		stopped = true;
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void play(String url) {
		Throwable error = null;
		AudioTrack track = null;
		long decodeNanos = 0;
		long audioMs = 0;
		try {
			connection = (IcyURLStreamHandler.IcyURLConnection) new URL(null, url, new IcyURLStreamHandler()).openConnection();
			connection.setRequestProperty("Icy-MetaData", "1");
			if (stopped) {
				return;
			}
			connection.connect();
			for (int i = 0; connection.getHeaderField(i) != null; i++) {
				metadata(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
			}
			String metaint = connection.getHeaderField("icy-metaint");
			InputStream in = new IcyMetadataStream(connection.getInputStream(), metaint == null ? 0 : Integer.parseInt(metaint.trim()));

			PlayerCallback callback = playerCallback;
			if (callback != null) {
				callback.playerStarted();
			}

			Bitstream bitstream = new Bitstream(in);
			Decoder decoder = new Decoder();
			Header header;
			while (!stopped && (header = bitstream.readFrame()) != null) {
				long start = System.nanoTime();
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				decodeNanos += System.nanoTime() - start;
				audioMs += (long) header.ms_per_frame();
				if (track == null) {
					int channels = decoder.getOutputChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
					int size = AudioTrack.getMinBufferSize(decoder.getOutputFrequency(), channels, AudioFormat.ENCODING_PCM_16BIT);
					track = new AudioTrack(AudioManager.STREAM_MUSIC, decoder.getOutputFrequency(), channels, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
					callback = playerCallback;
					if (callback != null) {
						callback.playerAudioTrackCreated(track);
					}
					track.play();
				}
				byte[] pcm = new byte[samples.getBufferLength() * 2];
				short[] buffer = samples.getBuffer();
				for (int i = 0; i < samples.getBufferLength(); i++) {
					pcm[2 * i] = (byte) buffer[i];
					pcm[2 * i + 1] = (byte) (buffer[i] >> 8);
				}
				// Each decoded frame goes straight to the AudioTrack and no buffer fill is ever
				// reported, unlike aacdecoder-android, whose PCM feed thread reports through
				// playerPCMFeedBuffer while it plays.
				track.write(pcm, 0, pcm.length);
				bitstream.closeFrame();
			}
		} catch (Throwable t) {
			if (!stopped) {
				error = t;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (track != null) {
				track.stop();
				track.release();
			}
		}
		PlayerCallback callback = playerCallback;
		if (callback != null) {
			callback.playerStopped(audioMs == 0 ? 0 : (int) (decodeNanos / 10000 / audioMs));
		}
		callback = playerCallback;
		if (error != null && callback != null) {
			callback.playerException(error);
		}
	}

	private void metadata(String key, String value) {
		PlayerCallback callback = playerCallback;
		if (callback != null) {
			callback.playerMetadata(key, value);
		}
	}

	/**
	 * Hands on the audio bytes and takes out the metadata block that follows every metaint of
	 * them: a length byte (times 16) and text like StreamTitle='Artist - Title';
	 */
	private class IcyMetadataStream extends FilterInputStream {
		private final int metaint;
		private int untilMetadata;

		IcyMetadataStream(InputStream in, int metaint) {
			super(in);
			this.metaint = metaint;
			this.untilMetadata = metaint;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (metaint > 0 && untilMetadata == 0) {
				readMetadata();
				untilMetadata = metaint;
			}
			int read = super.read(b, off, metaint > 0 ? Math.min(len, untilMetadata) : len);
			if (read > 0 && metaint > 0) {
				untilMetadata -= read;
			}
			return read;
		}

		private void readMetadata() throws IOException {
			int length = in.read();
			if (length < 0) {
				return;
			}
			byte[] block = new byte[length * 16];
			int done = 0;
			while (done < block.length) {
				int read = in.read(block, done, block.length - done);
				if (read < 0) {
					throw new IOException("Stream ended in a metadata block");
				}
				done += read;
			}
			Matcher m = METADATA.matcher(new String(block, "UTF-8"));
			while (m.find()) {
				metadata(m.group(1), m.group(2));
			}
		}
	}
}
