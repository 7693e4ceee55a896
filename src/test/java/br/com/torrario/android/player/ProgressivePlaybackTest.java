/*
 * Drives progressive playback of a queue of tracks through PlayerHarness and the proxy, with
 * Robolectric's ShadowMediaPlayer giving each URL a length or a scheduled failure. play builds a
 * PROGRESSIVE playable from track names and waits for "playing". untilTrack then waits until the
 * harness shows that track playing. Tests check the pause toggle, forward and rewind, automatic
 * advance, clear during a track change, stop after an error, and audio focus.
 */
package br.com.torrario.android.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ProgressivePlaybackTest {

	private PlayerHarness h;

	@Before
	public void setUp() throws Exception {
		// The media player (the device's decoder) knows each track's length: 2 s for "short", else 5 min;
		// "broken" fails with a network error after 1 s of playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The second MediaInfo argument, 0, is the preparation delay.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(url("short"))) ? 2000 : 300000, 0);
			if (source.equals(DataSource.toDataSource(url("broken")))) {
				// The error fires 1000 ms into playback as an IO error.
				info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
			return info;
		});
		h = new PlayerHarness();
	}

	@After
	public void tearDown() throws Exception {
		h.close();
	}

	/** Plays the given tracks as one progressive playable, as the sound chooser does. */
	private void play(String... names) throws InterruptedException {
		Playable playable = new Playable();
		playable.setType(Playable.Type.PROGRESSIVE);
		for (String name : names) {
			PlayableMusic music = new PlayableMusic();
			music.setId(name);
			music.setMusicName(name);
			music.setArtistName("Artist");
			// Each track's URL has to match the one in the media info provider so the right length
			// or error applies.
			music.setStreamUrl(url(name));
			playable.addPlayableMusic(music);
		}
		h.proxy.play(playable);
		h.untilState("playing");
	}

	private static String url(String name) {
		return "http://app-backend.example/sounds/" + name + ".mp3";
	}

	/**
	 * State and title are both required, because the music info can change before the player
	 * reports "playing".
	 */
	private void untilTrack(String name) throws InterruptedException {
		h.until("track " + name, () -> "playing".equals(h.state) && h.music != null && name.equals(h.music.getCurrent().getTitle()));
	}

	@Test
	public void pausesResumesGoesNextAndPreviousAndAdvancesAtTheEnd() throws Exception {
		play("one", "two", "short", "four");
		untilTrack("one");
		// 300000 ms is reported as 300 seconds.
		assertEquals(300, h.music.getTime());

		h.proxy.pause();
		h.untilState("paused");
		// A second pause resumes playback, so pause acts as a toggle.
		h.proxy.pause();
		h.untilState("playing");

		h.proxy.forward();
		untilTrack("two");
		h.proxy.rewind();
		untilTrack("one");

		h.proxy.forward();
		untilTrack("two");
		h.proxy.forward();
		untilTrack("short");
		// "short" ends after 2 s, and "four" follows with no command.
		untilTrack("four");
	}

	@Test
	public void aClearWhileGoingToTheNextTrackPlaysNothing() throws Exception {
		play("one", "two");
		// Forward passes through "stopped" before the next track begins.
		h.proxy.forward();
		h.untilState("stopped");
		h.proxy.clear();
		ShadowService service = shadowOf(h.service.get());
		h.until("cleared", service::isStoppedBySelf);
		// Waits 1.5 s past the clear so that a pending next-track start would have had time to
		// run.
		long end = SystemClock.uptimeMillis() + 1500;
		h.until("the next track's delay", () -> SystemClock.uptimeMillis() > end);
		assertEquals("stopped", h.state);
	}

	@Test
	public void aStopAfterANetworkErrorCancelsTheReconnect() throws Exception {
		play("broken");
		h.untilState("stopped");
		h.proxy.stop(true);
		// The reconnect would come 3 s after the error; the track would fail again only 1 s later.
		long end = SystemClock.uptimeMillis() + 3500;
		// Ends early if "playing" is seen, so the assertion catches any reconnect.
		h.until("the reconnect delay", () -> "playing".equals(h.state) || SystemClock.uptimeMillis() > end);
		assertEquals("stopped", h.state);
	}

	@Test
	public void audioFocusLossPausesAndGainResumes() throws Exception {
		play("one");
		AudioManager audio = (AudioManager) h.app.getSystemService(Context.AUDIO_SERVICE);
		// The focus listener is the one the player registered with its last audio focus request.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

		// A transient loss pauses rather than stops.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		h.untilState("paused");
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		h.untilState("playing");
	}
}
