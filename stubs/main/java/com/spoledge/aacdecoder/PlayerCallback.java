/*
 * Stub: replacement for aacdecoder-android's PlayerCallback (native decoder, not on Maven
 * Central), with the six callbacks MP3Player reports to.
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {

	/** The stream is open and decoding starts. */
	void playerStarted();

	/**
	 * MP3Player here never calls this; aacdecoder's PCM feed reports its buffer fill through it
	 * while playing.
	 */
	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	/** A response header (key null for the status line) or a key of the stream's ICY metadata. */
	void playerMetadata(String key, String value);

	/** The playback failed; comes after playerStopped. */
	void playerException(Throwable t);

	void playerAudioTrackCreated(AudioTrack audioTrack);

	/** The playback ended; perf is the decoding time in percent of the audio time decoded. */
	void playerStopped(int perf);
}
