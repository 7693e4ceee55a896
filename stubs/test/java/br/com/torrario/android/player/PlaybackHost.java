/*
 * Test support for the app's screens that play: runs PlaybackService the way Android would (every
 * startService intent for it reaches onStartCommand). deliver() goes inside Idle.until conditions.
 */
package br.com.torrario.android.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class PlaybackHost {

	private final ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
	private int startId;

	/** Hands the intents started so far to the service; true, so it can lead a condition. */
	public boolean deliver() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Intents for other services are taken off the queue and dropped, whereas Android
			// would start those services as well.
			if (PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
				service.get().onStartCommand(intent, 0, ++startId);
			}
		}
		return true;
	}

	/** The notification the service shows while playing, or null. */
	public Notification notification() {
		return shadowOf(service.get()).getLastForegroundNotification();
	}

	/** Destroys the service (which stops what plays) and waits for its worker thread to end. */
	public void close() throws InterruptedException {
		deliver();
		service.destroy();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().startsWith("PlaybackSrv")) {
				looper.getThread().join(5000);
			}
		}
	}
}
