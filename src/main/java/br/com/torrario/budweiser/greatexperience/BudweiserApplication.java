/*
 * Application subclass set up before any other component. onCreate fills the static instance,
 * configures the shared datasource and the player, and then swaps Ion's HTTPS middleware for
 * TlsMiddleware. The user is kept both in a field and as JSON in preferences, while the video
 * credential lives only in preferences and is parsed again on every read. The configuration, the
 * player and the analytics object exist only in memory, and getInstance returns null until
 * onCreate has run.
 */
package br.com.torrario.budweiser.greatexperience;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.torrario.android.datasource.DatasourceProperties;
import br.com.torrario.android.datasource.DatasourceSingleton;
import br.com.torrario.android.player.PlayerApplication;
import br.com.torrario.android.player.properties.NotificationProperties;
import br.com.torrario.budweiser.greatexperience.model.Configurations;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Credential;
import br.com.torrario.budweiser.greatexperience.ui.activity.HomeActivity;
import br.com.torrario.budweiser.greatexperience.util.MobiStats;

import com.google.gson.Gson;
import com.koushikdutta.async.AsyncSSLSocketWrapper;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;
import com.orm.SugarApp;

import java.net.URI;
import java.util.Collections;

import mobi.analytics.MobiAnalytics;

/**
 * The application: sets up the datasource and the player, and holds the signed-in user, the
 * configuration and the video API session. The user and the session are kept in preferences, so
 * they outlive the process.
 */
public class BudweiserApplication extends SugarApp {

	private static final String PREFERENCES = "budweiser_application";
	private static final String KEY_USER = "user";
	private static final String KEY_VIDEO_CREDENTIAL = "video_credential";

	private static BudweiserApplication instance;

	private User user;
	private Configurations config;
	private PlayerApplication playerApplication;
	private MobiAnalytics mobiAnalytics;

	public static BudweiserApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the setup steps below, so getInstance is already non-null for any of
		// them.
		instance = this;

		DatasourceSingleton datasource = DatasourceSingleton.getDatasourceSingleton();
		datasource.setContext(this);
		// The datasource singleton is given the context and properties before any query; true
		// turns the disk cache on and 100 caps its items.
		datasource.setProperties(new DatasourceProperties(getString(R.string.datasource_authentication_uri),
				getString(R.string.datasource_product), getString(R.string.datasource_client),
				getString(R.string.datasource_access_key), getString(R.string.datasource_database), true, 100));

		// These ids give the player this app's notification layout, views and drawables, so the
		// player can build its notification without knowing the app's resources; HomeActivity is
		// the activity class it is handed.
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
		notification.setActivityClass(HomeActivity.class);

		mobiAnalytics = new MobiAnalytics();
		// The player receives the same PREFERENCES name that this class uses for the user and the
		// credential, plus the radiola host and the analytics recorder.
		playerApplication = PlayerApplication.getInstance(this).notificationProperties(notification)
				.radiolaHost(getString(R.string.radiola_host)).defaultSharedPrefName(PREFERENCES)
				.registerAnalytics(new MobiStats());

		AsyncHttpClient http = Ion.getDefault(this).getHttpClient();
		// replaceAll puts TlsMiddleware at the stock SSL middleware's position in the list, so the
		// order of the middleware stays the same; if the stock one is not in the list, nothing is
		// replaced.
		Collections.replaceAll(http.getMiddleware(), http.getSSLSocketMiddleware(), new TlsMiddleware(http));
	}

	/**
	 * Ion's HTTPS connections, made with TlsSocket.
	 */
	private static class TlsMiddleware extends AsyncSSLSocketMiddleware {

		TlsMiddleware(AsyncHttpClient client) {
			super(client);
		}

		@Override
		protected ConnectCallback wrapCallback(final ConnectCallback callback, final URI uri, final int port) {
			return new ConnectCallback() {
				@Override
				public void onConnectCompleted(Exception ex, AsyncSocket socket) {
					// On success the raw socket is wrapped in a TlsSocket for the URI's host and
					// the port; on failure the error and the socket are passed on untouched.
					callback.onConnectCompleted(ex, ex != null ? socket : new TlsSocket(socket, uri.getHost(), port));
				}
			};
		}
	}

	/**
	 * A TLS socket that tells the request's writer that it may write only after the socket's own
	 * write has returned. A TLS handshake that the client ends (a resumed session) ends inside
	 * such a write, where the writer's call was ignored: the request was never sent, and each
	 * later request on a new connection waited the same way.
	 */
	private static class TlsSocket extends AsyncSSLSocketWrapper {

		TlsSocket(AsyncSocket socket, String host, int port) {
			super(socket, host, port, null, null, null, true);
		}

		@Override
		public void setWriteableCallback(final WritableCallback writer) {
			// Every writer is wrapped, while a null writer stays null, so clearing the callback
			// still reaches the wrapper.
			super.setWriteableCallback(writer == null ? null : new WritableCallback() {
				@Override
				public void onWriteable() {
					// current is this wrapper. The check after posting drops the call if another
					// callback was set in the meantime, so a replaced writer is never woken late.
					final WritableCallback current = this;
					// Posting to the server's loop delays the writer until the socket's own write
					// call has returned, instead of calling it from inside that write.
					getServer().post(new Runnable() {
						@Override
						public void run() {
							if (getWriteableCallback() == current) {
								writer.onWriteable();
							}
						}
					});
				}
			});
		}
	}

	private SharedPreferences preferences() {
		return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key was never written or was cleared; otherwise Gson builds a new
	 * object on every call.
	 */
	private <T> T read(String key, Class<T> type) {
		String json = preferences().getString(key, null);
		return json == null ? null : new Gson().fromJson(json, type);
	}

	private void write(String key, Object value) {
		// Putting a null string removes the key from SharedPreferences, so a later read returns
		// null; commit blocks until the change is stored.
		preferences().edit().putString(key, value == null ? null : new Gson().toJson(value)).commit();
	}

	/**
	 * The user of this run of the app, or null.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * The user of this run of the app or, after a restart, the one last stored.
	 */
	public User getUserOrStored() {
		// Only the first call after a restart reads preferences; once the field is set, the stored
		// value is not consulted again.
		if (user == null) {
			user = read(KEY_USER, User.class);
		}
		return user;
	}

	/**
	 * Sets the user and stores it; null signs the user out of this run.
	 */
	public void setUser(User user) {
		this.user = user;
		// A null user is not written, so the stored copy survives and getUserOrStored loads it
		// back when it next finds the field empty.
		if (user != null) {
			write(KEY_USER, user);
		}
	}

	/**
	 * Forgets the stored user; the user of this run stays until setUser(null).
	 */
	public void deleteUser() {
		write(KEY_USER, null);
	}

	public Configurations getConfig() {
		return config;
	}

	public void setConfig(Configurations config) {
		// Kept in memory only, so it is null after a process restart until it is set again.
		this.config = config;
	}

	public Credential getVideoCredential() {
		// Read and parsed on every call, so each caller gets its own object, and changes to it are
		// kept only after setVideoCredential.
		return read(KEY_VIDEO_CREDENTIAL, Credential.class);
	}

	public void setVideoCredential(Credential credential) {
		write(KEY_VIDEO_CREDENTIAL, credential);
	}

	public void deleteVideoCredential() {
		write(KEY_VIDEO_CREDENTIAL, null);
	}

	public PlayerApplication getPlayerApplication() {
		return playerApplication;
	}

	public MobiAnalytics getMobiAnalytics() {
		return mobiAnalytics;
	}
}
