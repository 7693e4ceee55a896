/*
 * Drives Lembreto's GCM registration, its channel subscriptions on PushServer and the handling of
 * an incoming push, all under Robolectric. Every asynchronous outcome, whether from the anonymous
 * listener or a method reference, is appended to the shared results list. The helpers registered
 * and await block through Idle.until until one entry is present, then remove it, so each later
 * step starts from an empty list. Tests that talk to the server start PushServer before
 * registering, because subscribe needs the stored registration.
 */
package br.com.torrario.android.lembreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.torrario.android.lembreto.gcm.GcmIntentService;
import br.com.torrario.budweiser.greatexperience.ui.activity.SplashActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import localserver.Idle;
import localserver.PushServer;

/**
 * Conscrypt mode is off, so Robolectric leaves the JVM's own TLS provider in place for the HTTPS
 * calls to PushServer.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LembretoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by the listener, registered and await. Each helper consumes the entry it waited for,
	 * so the next size() == 1 check sees only the following callback.
	 */
	private final List<Boolean> results = new ArrayList<>();

	/**
	 * Subscribe and unsubscribe outcomes land in the same list, so a test must await each call
	 * before it issues the next one.
	 */
	private final SubscribeListener listener = new SubscribeListener() {
		@Override
		public void onSubscribe(boolean result) {
			results.add(result);
		}

		@Override
		public void onUnsubscribe(boolean result) {
			results.add(result);
		}
	};

	/**
	 * Builds a Lembreto, waits for the registration callback, asserts it succeeded and removes it,
	 * which leaves results empty for the caller.
	 */
	private Lembreto registered() throws InterruptedException {
		Lembreto lembreto = new Lembreto(app);
		lembreto.registration(results::add);
		Idle.until(() -> results.size() == 1);
		assertTrue(results.remove(0));
		return lembreto;
	}

	/**
	 * Waits for the single pending outcome and removes it, so repeated calls pair one-to-one with
	 * subscribe or unSubscribe calls.
	 */
	private boolean await() throws InterruptedException {
		Idle.until(() -> results.size() == 1);
		return results.remove(0);
	}

	@Test
	public void registrationStoresTheGcmIdForTheAppVersion() throws Exception {
		registered();
		String regId = Lembreto.getRegistrationId(app);
		assertNotNull(regId);
		assertEquals(regId, Lembreto.REG_ID);

		// a stored id is reused at once
		new Lembreto(app).registration(results::add);
		// No Idle wait comes before this check, so a stored id must answer the callback on the
		// calling thread.
		assertEquals(List.of(true), results);

		// a new app version asks for a new registration
		Lembreto.getGCMPreferences(app).edit().putInt(Lembreto.PROPERTY_APP_VERSION, -1).commit();
		// With the stored version set to -1, the stored id no longer matches the running app, and
		// getRegistrationId must report nothing.
		assertNull(Lembreto.getRegistrationId(app));
	}

	@Test
	public void subscribesAndUnsubscribesTheDeviceOnThePushServer() throws Exception {
		PushServer.start();
		Lembreto lembreto = registered();

		lembreto.subscribe(listener);
		assertTrue(await());
		// A subscribe call with no channel names is recorded on the server as the single channel
		// "*".
		assertEquals(Set.of("*"), PushServer.channels(Lembreto.REG_ID));
		lembreto.unSubscribe(listener);
		assertTrue(await());
		// An unsubscribe call with no channel names removes every channel for this registration
		// id.
		assertTrue(PushServer.channels(Lembreto.REG_ID).isEmpty());

		lembreto.subscribe(listener, "news", "games");
		assertTrue(await());
		lembreto.unSubscribe(listener, "news");
		assertTrue(await());
		// Unsubscribing "news" alone leaves the other channel from the same call in place.
		assertEquals(Set.of("games"), PushServer.channels(Lembreto.REG_ID));
	}

	@Test
	public void subscriptionsSentTogetherBothReachThePushServer() throws Exception {
		PushServer.start();
		Lembreto lembreto = registered();
		lembreto.subscribe(listener, "news");
		assertTrue(await());

		// one takes the kept connection, the other opens one whose TLS handshake resumes the session
		lembreto.subscribe(listener, "games");
		lembreto.subscribe(listener, "music");
		// Both calls were issued before either finished, so two outcomes are expected and each is
		// checked below.
		Idle.until(() -> results.size() == 2);
		assertEquals(List.of(true, true), results);
		// The earlier "news" subscription survives the two concurrent ones.
		assertEquals(Set.of("news", "games", "music"), PushServer.channels(Lembreto.REG_ID));
	}

	@Test
	public void gcmMessageShowsTheAppNotification() {
		Application app = RuntimeEnvironment.getApplication();
		// A GCM receive intent whose "notification" extra is JSON carrying the alert text.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notification", "{\"alert\":\"Gol do Brasil!\"}");
		// The category is set to the app's package so the app's GCM receiver matches the
		// broadcast.
		app.sendBroadcast(message.addCategory(app.getPackageName()));
		// Idling the main looper delivers the broadcast. The receiver's startService is recorded
		// by the shadow rather than run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The service is created by hand and handleIntent is run on the recorded intent, so the
		// notification is posted synchronously.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

		// The notification is expected under id 1.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Gol do Brasil!", shown.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification must open SplashActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
