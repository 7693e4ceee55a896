/*
 * Robolectric tests of the radio screen as it is reached from Home. They cover playing and
 * stopping the channel, what the screen shows while it plays, sharing the song on Facebook,
 * Twitter and Google+ with sign-in first, a stop in the middle of a share, and the player
 * notification. Before every test, setUp prepares the local servers through AppHost, signs in a
 * user saved on UserAppServer and opens a fresh PlaybackHost, which tearDown closes. Each test
 * clicks a control and then waits with Idle.until on a condition that also calls player.deliver(),
 * so the player's reports reach the screen during the wait. fromHome and text are static so that
 * VideowallTest can reuse them.
 */
package br.com.torrario.budweiser.greatexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrario.android.player.PlaybackHost;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.ui.activity.HomeActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.RadioActivity;
import br.com.torrario.budweiser.greatexperience.ui.widget.HoloCircularProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.AppHost;
import localserver.Idle;
import localserver.Playlist;
import localserver.TwitterServer;
import localserver.UserAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RadioTest {

	/**
	 * The application singleton; setUp gives it a user before each test, and tests read its user
	 * and analytics back.
	 */
	private BudweiserApplication app;
	/**
	 * A new host for each test, closed in tearDown. Tests poll its deliver() inside every wait and
	 * read its notification().
	 */
	private PlaybackHost player;

	@Before
	public void setUp() throws Exception {
		// Runs first, before the application instance is read or any server collection is touched.
		AppHost.prepare();
		app = BudweiserApplication.getInstance();
		// Registers the user on the local UserAppServer and parses the returned JSON as the app's
		// signed-in user, so the share test can find her on the server by email.
		app.setUser(new Gson().fromJson(UserAppServer.add("{\"name\":\"Ana\",\"email\":\"ana@example.com\"}", "segredo1"), User.class));
		player = new PlaybackHost();
		TwitterServer.TWEETS.clear(); // no song tweeted by an earlier test is refused as a duplicate
		// EVENTS is a static list that lives across tests, and the assertions below look for
		// single entries in it.
		FlurryAgent.EVENTS.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Closes this test's player so that no player outlives its test.
		player.close();
	}

	/** Taps the Home entry at position and gives the screen it opens. */
	static Intent fromHome(int position) {
		// A fresh Home is built on every call, so earlier activities don't matter.
		ListView list = (ListView) Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.home_listview);
		list.performItemClick(null, position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Bitmap bitmap(Activity activity, int id) {
		// Assumes the view holds a BitmapDrawable; any other drawable fails with a
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Opens the radio from Home and plays it until the song shows. */
	private RadioActivity playRadio() {
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, fromHome(1)).setup().get();
		radio.findViewById(R.id.bt_play_stop).performClick();
		// Playlist.current() is read again on every poll, so the wait ends once the label matches
		// the song that is playing at that moment.
		Idle.until(() -> player.deliver() && text(radio, R.id.lbl_name_music).equals(Playlist.current().title));
		return radio;
	}

	@Test
	public void homeOpensTheRadioThatPlaysAndStopsTheChannelAndReportsIt() {
		RadioActivity radio = playRadio();
		Playlist.Song song = Playlist.current();
		assertEquals(song.artistName, text(radio, R.id.lbl_name_artist));
		assertEquals(radio.getString(R.string.radio_lbl_title_listening), text(radio, R.id.lbl_title));
		assertTrue(radio.findViewById(R.id.bt_play_stop).isSelected());
		// "elapsed / total" and the ring, from the same event
		String time = text(radio, R.id.lbl_time_music);
		// The total of 03:32 is 212 seconds. The pattern also requires that less than a minute has
		// elapsed.
		assertTrue(time, time.matches("00:\\d\\d / 03:32"));
		// Takes the seconds from "00:SS" and expects the ring at that share of 212, for example
		// "00:53 / 03:32" gives 53 / 212 = 0.25.
		assertEquals(Integer.parseInt(time.substring(3, 5)) / 212f, ((HoloCircularProgressBar) radio.findViewById(R.id.music_progress)).getProgress(), 0.0001f);
		// the server's 40-pixel cover, and a blurred copy behind it
		Idle.until(() -> player.deliver() && bitmap(radio, R.id.img_cover).getWidth() == 40);
		assertEquals(40, bitmap(radio, R.id.bg_img_blur).getWidth());
		// Same width as the cover but a distinct Bitmap object, so the blur does not draw on the
		// cover itself.
		assertNotSame(bitmap(radio, R.id.img_cover), bitmap(radio, R.id.bg_img_blur));
		// The channel is reported by its id, here 1. Videowalls report their own id (see
		// VideowallTest).
		assertTrue(app.getMobiAnalytics().events.contains("startChannel:1"));

		// A second tap on the same button stops playback.
		radio.findViewById(R.id.bt_play_stop).performClick();
		Idle.until(() -> player.deliver() && !radio.findViewById(R.id.bt_play_stop).isSelected()
				&& app.getMobiAnalytics().events.contains("endChannel"));
		assertTrue(FlurryAgent.EVENTS.contains("Radio/Pause {dados_da_musica=" + song.artistName + " - " + song.title + "}"));
		// After the stop, the song label is empty and the title goes back to its start text.
		assertEquals("", text(radio, R.id.lbl_name_music));
		assertEquals(radio.getString(R.string.radio_lbl_title_start), text(radio, R.id.lbl_title));
	}

	/**
	 * Taps a button and waits for done. A share that signs in first goes on only once the user is
	 * saved on the UserApp server, which is not here: the test taps again (the Twitter button stays
	 * disabled after the failed save; performClick taps it anyway).
	 */
	private void tapAndAwait(RadioActivity radio, int button, BooleanSupplier done) {
		// done is polled together with player.deliver(), so it must read live state and not a
		// value captured before the tap.
		radio.findViewById(button).performClick();
		Idle.until(() -> player.deliver() && done.getAsBoolean());
	}

	@Test
	public void sharesTheSongOnFacebookTwitterAndGooglePlusSigningInFirst() throws Exception {
		SimpleFacebook.setSignedInProfile(new Profile("fb1", "Ana", "ana@example.com", "02/01/1990"));
		Plus.setSignedIn("ana@example.com", new Person("g1", "Ana", "1990-02-01"));
		RadioActivity radio = playRadio();
		Playlist.Song song = Playlist.current();
		// Title, then artist: the reverse of the order the Flurry events use.
		String track = song.title + " - " + song.artistName;

		// the first share signs in, saves the link on the user and then shares
		tapAndAwait(radio, R.id.btn_share_facebook, () -> !SimpleFacebook.FEEDS.isEmpty());
		// The Facebook id must be on the local user and also saved on the server record.
		assertEquals("fb1", app.getUser().getFacebook().getId());
		assertEquals("fb1", UserAppServer.user("ana@example.com").getAsJsonObject("facebook").get("id").getAsString());
		// startsWith leaves room for any text after the cover link, which ends with the song's
		// idItem.
		assertTrue(SimpleFacebook.FEEDS.get(0).startsWith(radio.getString(R.string.app_name) + ": I am listening to " + track
				+ " http://share.example/android http://stream.example/cover/" + song.idItem));
		Idle.until(() -> radio.getString(R.string.msg_share_success).equals(ShadowToast.getTextOfLatestToast()));

		FragmentManager fm = radio.getSupportFragmentManager();
		// With no Twitter login yet, the tap opens the OAuth dialog instead of the share dialog.
		tapAndAwait(radio, R.id.btn_share_twitter, () -> fm.findFragmentByTag("OAuthAccessTokenDialog") != null);
		twitterSignIn(fm);
		// Counts the tweets before sending, so the new tweet is found by its index.
		int tweets = TwitterServer.TWEETS.size();
		Idle.until(() -> player.deliver() && fm.findFragmentByTag("dialogShareTwitter") != null);
		// The Twitter id saved on the user is the server's USER_ID as text.
		assertEquals(String.valueOf(TwitterServer.USER_ID), app.getUser().getTwitter().getId());
		((DialogFragment) fm.findFragmentByTag("dialogShareTwitter")).getView()
				.findViewById(br.com.torrario.android.twitter.R.id.custom_dialog_btn_positive).performClick();
		Idle.until(() -> TwitterServer.TWEETS.size() > tweets);
		// The track is cut to 39 characters plus "...". substring throws if the current track is
		// shorter than 39 characters, so the test relies on a long enough song.
		assertEquals("I am listening to " + track.substring(0, 39) + "...", TwitterServer.TWEETS.get(tweets).text);

		tapAndAwait(radio, R.id.btn_share_gplus, () -> app.getUser().getGoogle() != null);
		assertEquals("g1", app.getUser().getGoogle().getId());
		// getNextStartedActivity takes the share intent off the queue. It is later handed back as
		// the result.
		Intent plus = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, plus.getAction());
		assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am listening to " + track));

		// the share screen returns after playback stopped: there is no song to share
		tapAndAwait(radio, R.id.bt_play_stop, () -> !radio.findViewById(R.id.bt_play_stop).isSelected());
		shadowOf(radio).receiveResult(plus, Activity.RESULT_OK, null);
		// With nothing playing, the Google+ button stays disabled after the result.
		assertFalse(radio.findViewById(R.id.btn_share_gplus).isEnabled());
	}

	/** Plays the browser of the open Twitter sign-in dialog: the user allows the app. */
	private static void twitterSignIn(FragmentManager fm) throws Exception {
		WebView web = (WebView) ((DialogFragment) fm.findFragmentByTag("OAuthAccessTokenDialog")).getView()
				.findViewById(br.com.torrario.android.twitter.R.id.web_view);
		// Requests the page the dialog's WebView loaded last, as a browser would.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Without this, the connection would follow the redirect and the Location header read
		// below would not be the redirect's.
		page.setInstanceFollowRedirects(false);
		// Hands the redirect target to the dialog's WebViewClient as a page start, the way a
		// WebView reports a redirect.
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
	}

	@Test
	public void aStopWhileSigningInOrSharingLeavesNoSongToShare() throws Exception {
		RadioActivity radio = playRadio();
		FragmentManager fm = radio.getSupportFragmentManager();
		View twitter = radio.findViewById(R.id.btn_share_twitter);

		// playback stops while the sign-in is open: the login is saved, nothing is shared
		tapAndAwait(radio, R.id.btn_share_twitter, () -> fm.findFragmentByTag("OAuthAccessTokenDialog") != null);
		tapAndAwait(radio, R.id.bt_play_stop, () -> !radio.findViewById(R.id.bt_play_stop).isSelected());
		// Keeps the current User object; the wait below ends when the app holds a different one,
		// which means the login was saved.
		User before = app.getUser();
		twitterSignIn(fm);
		Idle.until(() -> player.deliver() && app.getUser() != before);
		// No share dialog opens, because playback stopped during the sign-in.
		assertNull(fm.findFragmentByTag("dialogShareTwitter"));
		assertFalse(twitter.isEnabled());

		// playback stops while the tweet is being written: the song shared is reported, sharing stays off
		tapAndAwait(radio, R.id.bt_play_stop, () -> text(radio, R.id.lbl_name_music).equals(Playlist.current().title));
		Playlist.Song song = Playlist.current();
		// Now signed in, the tap opens the share dialog directly.
		tapAndAwait(radio, R.id.btn_share_twitter, () -> fm.findFragmentByTag("dialogShareTwitter") != null);
		tapAndAwait(radio, R.id.bt_play_stop, () -> !radio.findViewById(R.id.bt_play_stop).isSelected());
		((DialogFragment) fm.findFragmentByTag("dialogShareTwitter")).getView()
				.findViewById(br.com.torrario.android.twitter.R.id.custom_dialog_btn_positive).performClick();
		// This event uses the key dados_musica, unlike the pause event's dados_da_musica.
		Idle.until(() -> FlurryAgent.EVENTS.contains("Radio/Compartilhar Twitter {dados_musica=" + song.artistName + " - " + song.title + "}"));
		assertFalse(twitter.isEnabled());
	}

	@Test
	public void aStopBeforeAnySongEndsTheLoadingRing() {
		// The radio is opened without a play tap, so no song has arrived.
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, fromHome(1)).setup().get();
		HoloCircularProgressBar ring = (HoloCircularProgressBar) radio.findViewById(R.id.music_progress);
		// the player's reports: not playing when the screen attaches, then stopped before any song
		radio.onAttached();
		radio.findViewById(R.id.bt_play_stop).performClick();
		radio.onStopping();
		// Eight steps of 300 ms each cover 2.4 s of main-looper time, and the ring is checked
		// after every step.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertEquals(0f, ring.getProgress(), 0f);
		}
	}

	@Test
	public void notificationOpensHomeThenTheRadioAndItsButtonsStopPlayAndCancel() throws Exception {
		RadioActivity radio = playRadio();
		// The notification exists only after playback has gone on for a while, so the test waits
		// for it.
		Idle.until(() -> player.deliver() && player.notification() != null);
		player.notification().contentIntent.send();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Building Home from the notification's intent makes Home start the radio screen on its
		// own.
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		Idle.until(() -> player.deliver() && shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(RadioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		View playStop = radio.findViewById(R.id.bt_play_stop);
		// The notification's play/stop button first stops playback, then a second tap plays again,
		// and cancel stops it.
		tapNotification(R.id.notification_player_play_stop, () -> !playStop.isSelected());
		tapNotification(R.id.notification_player_play_stop, playStop::isSelected);
		tapNotification(R.id.notification_player_cancel, () -> !playStop.isSelected());
	}

	private void tapNotification(int button, BooleanSupplier done) {
		// Inflates the notification's RemoteViews into a new view tree with no parent. The click
		// goes to whatever handler the RemoteViews set on that button.
		player.notification().contentView.apply(app, null).findViewById(button).performClick();
		Idle.until(() -> player.deliver() && done.getAsBoolean());
	}
}
