/*
 * Drives streaming of channel 7 from RadiolaServer through PlayerHarness and the proxy. It covers
 * now-playing data, ICY metadata, cover, like and dislike posts, access statistics, the foreground
 * notification's buttons, media buttons, noisy audio, phone calls, dropped streams and network
 * changes. play waits for "playing" and for the first Music before any test asserts. Stops are
 * requested with stop(true), and several tests then wait out a reconnect window to prove none
 * happens.
 */
package br.com.torrario.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import br.com.torrario.android.player.model.PlayerMetadata;
import br.com.torrario.android.player.service.LikeType;
import br.com.torrario.android.player.service.radiola.RadiolaService;

import java.util.Map;

import localserver.Playlist;
import localserver.RadiolaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class StreamPlaybackTest {

	/**
	 * Used both for the provider and for checking the idchannel field the server receives.
	 */
	private static final String CHANNEL = "7";

	private PlayerHarness h;

	@Before
	public void setUp() throws Exception {
		RadiolaServer.start();
		h = new PlayerHarness();
		// The provider is set after the harness exists, so every play goes to channel 7.
		h.player.provider(new RadiolaService(h.app, CHANNEL));
	}

	@After
	public void tearDown() throws Exception {
		h.close();
	}

	/** Plays the channel through the proxy, as the app's play button does, until the song is known. */
	private void play() throws InterruptedException {
		h.proxy.play();
		h.untilState("playing");
		h.until("now playing", () -> h.music != null);
	}

	@Test
	public void playsTheChannelWithNowPlayingTitleCoverAndStreamTitleThenStops() throws Exception {
		play();
		Playlist.Song song = Playlist.current();
		// The stream played is the server's 56 kbps URL.
		assertEquals(RadiolaServer.streamUrl(CHANNEL, 56), h.proxy.getPlayable().getCurrentPlayableMusic().getStreamUrl());
		assertEquals(song.title, h.music.getCurrent().getTitle());
		// The cover address is built from the song's idItem at 600 by 600.
		assertEquals("http://stream.example/cover/" + song.idItem + "/600/600", h.music.getCurrent().getAlbumCover());
		// Remaining can only drop between the server's reply and this check, while the duration
		// must match exactly.
		assertTrue(h.music.getRemaining() <= song.remaining && h.music.getTime() == song.duration);

		h.until("stream title", () -> h.metadata != null);
		// The stream title is the artist and title joined by " - ".
		assertEquals(song.artistName + " - " + song.title, h.metadata.get(PlayerMetadata.STREAM_TITLE_KEY));
		assertEquals("Channel " + CHANNEL, h.metadata.get(PlayerMetadata.ICY_NAME_KEY));
		h.until("album cover", () -> h.cover != null);
		// The decoded cover is 40 pixels wide.
		assertEquals(40, h.proxy.getAlbumCover().getWidth());

		h.proxy.stop(true);
		h.untilState("stopped");
	}

	@Test
	public void likeAndDislikeSendTheChosenOneToTheServer() throws Exception {
		play();
		h.proxy.like(LikeType.LIKE);
		h.until("like result", () -> h.liked != null);
		// lastPost gives the form fields of the latest post to that path.
		Map<String, String> like = RadiolaServer.lastPost("like");
		assertEquals("true", like.get("like"));
		assertEquals(CHANNEL, like.get("idchannel"));
		assertEquals(h.music.getCurrent().getIdItem(), like.get("idmusic"));
		assertTrue(h.liked.isSuccess());
		// The player remembers the rating it gave the current song.
		assertEquals(LikeType.LIKE, h.player.isRatedSong(h.music.getCurrent()));

		// Cleared so the next wait sees only the dislike's result.
		h.liked = null;
		h.proxy.like(LikeType.DISLIKE);
		h.until("dislike result", () -> h.liked != null);
		assertEquals("false", RadiolaServer.lastPost("like").get("like"));
	}

	@Test
	public void accessStartOnPlayAndAccessUpdateOnStop() throws Exception {
		play();
		h.until("accessstart", () -> RadiolaServer.lastPost("accessstart") != null);
		assertEquals(CHANNEL, RadiolaServer.lastPost("accessstart").get("idchannel"));
		// The first start sends an empty user id.
		assertEquals("", RadiolaServer.lastPost("accessstart").get("iduser"));
		// the reply is stored on the stats thread; the update on stop reads it from there
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("player", 0);
		// Waiting for "access-2" in the stored start reply keeps the stop below from running
		// before the stats thread has stored it.
		h.until("access stored", () -> prefs.getString("channel_access_start", "").contains("access-2"));

		h.proxy.stop(true);
		h.untilState("stopped");
		h.until("accessupdate", () -> RadiolaServer.lastPost("accessupdate") != null);
		// The update names the access id from the start reply.
		assertEquals("access-2", RadiolaServer.lastPost("accessupdate").get("id"));

		// The next start names the user the first one was given.
		RadiolaServer.POSTS.clear();
		// POSTS was just cleared, so lastPost can see only the new start.
		h.proxy.play();
		h.until("second accessstart", () -> RadiolaServer.lastPost("accessstart") != null);
		// The second start sends the user id from the first reply.
		assertEquals("user-1", RadiolaServer.lastPost("accessstart").get("iduser"));
	}

	@Test
	public void notificationShowsTheSongAndItsButtonsStopPlayAndCancel() throws Exception {
		play();
		ShadowService service = shadowOf(h.service.get());
		h.until("notification", () -> service.getLastForegroundNotification() != null);
		// The notification title is the current song's title.
		assertEquals(h.music.getCurrent().getTitle(), service.getLastForegroundNotification().extras.getString("android.title"));

		click(service, R.id.notification_player_play_stop);
		h.untilState("stopped");
		click(service, R.id.notification_player_play_stop);
		h.untilState("playing");
		click(service, R.id.notification_player_cancel);
		h.untilState("stopped");
		// Cancel both stops the service and removes it from the foreground.
		h.until("service stopped", () -> service.isStoppedBySelf() && service.isForegroundStopped());
	}

	private void click(ShadowService service, int id) {
		// Inflates the notification's RemoteViews so a button can be clicked like a real view.
		View view = service.getLastForegroundNotification().contentView.apply(h.app, null);
		view.findViewById(id).performClick();
	}

	@Test
	public void mediaButtonsToggleTheStreamAndNoisyAudioStopsIt() throws Exception {
		play();
		// For a stream, play/pause stops rather than pauses, and a second press plays again.
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		h.untilState("stopped");
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		h.untilState("playing");

		// Audio becoming noisy stops the stream.
		h.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		h.untilState("stopped");
	}

	private void mediaButton(int keyCode) {
		// The intent is addressed to MediaControlReceiver by component, so the receiver gets the
		// key event directly.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(h.app, MediaControlReceiver.class));
		h.app.sendBroadcast(intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
	}

	@Test
	public void phoneCallStopsTheStreamAndItPlaysAgainAfterwards() throws Exception {
		play();
		TelephonyManager telephony = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing stops the stream, and the idle state below plays it again.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		h.untilState("stopped");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		h.untilState("playing");
	}

	@Test
	public void aClearDuringAPhoneCallLeavesNothingToPlayAfterwards() throws Exception {
		play();
		TelephonyManager telephony = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		h.untilState("stopped");
		h.proxy.clear();
		ShadowService service = shadowOf(h.service.get());
		h.until("cleared", service::isStoppedBySelf);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Checked at once: after a clear, the call ending must not start anything.
		assertEquals("stopped", h.state);
	}

	@Test
	public void aStopAfterTheStreamDropsCancelsTheReconnect() throws Exception {
		play();
		// Ending the server's open streams makes the player stop and schedule a reconnect.
		RadiolaServer.dropStreams();
		h.untilState("stopped");
		h.proxy.stop(true);
		long end = SystemClock.uptimeMillis() + 4000;
		// Waits 4 s unless "playing" is seen first.
		h.until("the reconnect delay", () -> "playing".equals(h.state) || SystemClock.uptimeMillis() > end);
		assertEquals("stopped", h.state);
	}

	@Test
	public void streamPlaysAgainWhenTheNetworkReturns() throws Exception {
		play();
		ConnectivityManager connectivity = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network plus a no-connectivity broadcast stops playback.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RadiolaServer.dropStreams();
		h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		h.untilState("stopped");

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network restored, a connectivity broadcast without that extra makes the stream
		// play again.
		h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		h.untilState("playing");
	}
}
