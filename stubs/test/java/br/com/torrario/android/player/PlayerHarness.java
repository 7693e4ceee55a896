/*
 * Test support for the player library: configures PlayerApplication the way an app does, runs
 * PlaybackService the way Android would (every startService intent for it reaches onStartCommand)
 * and records what a PlayableProxy client is told.
 */
package br.com.torrario.android.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.model.PlayerMetadata;
import br.com.torrario.android.player.properties.NotificationProperties;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class PlayerHarness implements PlayerEvents {

	public final Application app = RuntimeEnvironment.getApplication();
	public final PlayerApplication player;
	public final PlayableProxy proxy;
	public final ServiceController<PlaybackService> service;

	/** The last state callback: attached, starting, playing, paused or stopped. */
	public volatile String state;
	public volatile Music music;
	public volatile PlayerMetadata metadata;
	public volatile LikeResult liked;
	public volatile Bitmap cover;
	private volatile boolean attached;

	private int startId;

	public PlayerHarness() throws Exception {
		// Each test starts like a new process: no player singleton, no image loader set up.
		newProcess();
		NotificationProperties notification = new NotificationProperties();
		notification.setIdLayoutNotificationPlayer(R.layout.notification_player);
		notification.setIdNotificationExpandedBaseImage(R.id.notification_player_cover);
		notification.setIdTextNotificationTitle(R.id.notification_player_title);
		notification.setIdTextNotificationDescription(R.id.notification_player_artist);
		notification.setIdButtonNotificationPause(R.id.notification_player_play_stop);
		notification.setIdButtonNotificationCancel(R.id.notification_player_cancel);
		notification.setIdIconActionPlay(R.drawable.notification_player_play);
		notification.setIdIconActionStop(R.drawable.notification_player_stop);
		notification.setIdThumbAlbumEmpty(R.drawable.player_album_empty);
		notification.setIdSmallIcon(R.drawable.notification_player_small_icon);
		notification.setActivityClass(Activity.class);
		player = PlayerApplication.getInstance(app).notificationProperties(notification).defaultSharedPrefName("player");

		service = Robolectric.buildService(PlaybackService.class).create();
		proxy = new PlayableProxy(app, this);
		proxy.onStart();
		until("attached", () -> attached);
	}

	/**
	 * Hands the started intents to the service and runs the main looper (its clock moving with the
	 * real one) until done holds; fails after 20 s.
	 */
	public void until(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				// Intents for other services are taken off the queue and dropped here, whereas
				// Android would start those services too.
				if (PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
					service.get().onStartCommand(intent, 0, ++startId);
				}
			}
			// Posted main-thread work runs only while until() idles the looper, 10 ms of looper
			// time per pass, rather than as soon as it is due as on a device; between calls to
			// until() it waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + state + ")");
			}
			Thread.sleep(10);
		}
	}

	public void untilState(String expected) throws InterruptedException {
		until(expected, () -> expected.equals(state));
	}

	/**
	 * Stops the playback and waits for the client to hear it, so nothing of this test's player
	 * reaches the next one; then detaches the client, destroys the service and waits for its
	 * worker thread to end.
	 */
	public void close() throws InterruptedException {
		if (proxy.isPlaying()) {
			proxy.stop(true);
			until("stopped at the end", () -> !proxy.isPlaying());
		}
		proxy.onStop();
		service.destroy();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().startsWith("PlaybackSrv")) {
				looper.getThread().join(5000);
			}
		}
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	/**
	 * Only the ImageLoader and the PlayerApplication instance are reset; other static state, which
	 * a fresh process would start anew, carries over between tests.
	 */
	private static void newProcess() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		try {
			Field instance = PlayerApplication.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public void onAttached() {
		attached = true;
		state = "attached";
	}

	@Override
	public void onStarting() {
		state = "starting";
	}

	@Override
	public void onPlaying() {
		state = "playing";
	}

	@Override
	public void onPausing() {
		state = "paused";
	}

	@Override
	public void onStopping() {
		state = "stopped";
	}

	@Override
	public void onAlbumCoverChanged(Bitmap albumCover) {
		cover = albumCover;
	}

	@Override
	public void onPlayerMetadataChanged(PlayerMetadata playerMetadata) {
		metadata = playerMetadata;
	}

	@Override
	public void onLiked(LikeResult likeResult) {
		liked = likeResult;
	}

	@Override
	public void onMusicChanged(Music newMusic) {
		// Sent with every PLAYING update, also after a resume, when onPlaying is not repeated.
		state = "playing";
		music = newMusic;
	}
}
