/*
 * Exercises SharedTwitter's OAuth login, token storage, user lookup, text and photo sharing, and
 * the share dialog, against TwitterServer through twitter4j. signIn acts as the browser: it
 * fetches the URL the login dialog's WebView loaded, expects a redirect, and hands its target to
 * the WebViewClient as a page start. Callbacks append to results, and await(n) waits for the nth
 * entry without removing any, so counts accumulate within a test. dialogView waits until a dialog
 * fragment with the given tag is attached.
 */
package br.com.torrario.android.twitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.Idle;
import localserver.TwitterServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

@RunWith(RobolectricTestRunner.class)
public class SharedTwitterTest {

	/**
	 * KEY is also given to TwitterServer, which checks it.
	 */
	private static final String KEY = "consumer-key";
	private static final String SECRET = "consumer-secret";

	/**
	 * Holds tokens, users, share outcome strings and messages in arrival order.
	 */
	private final List<Object> results = new ArrayList<>();
	private FragmentActivity activity;
	private FragmentManager fm;
	private SharedTwitter sharedTwitter;

	/**
	 * Outcomes are encoded as "status postID errorID" so they can be compared as strings.
	 */
	private final SharedTwitter.OnShareTwitterListner shareListener = new SharedTwitter.OnShareTwitterListner() {
		@Override
		public void onSharedCompleted(boolean status, long postID, long errorID) {
			results.add(status + " " + postID + " " + errorID);
		}

		@Override
		public void onCancelShared() {
			results.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fm = activity.getSupportFragmentManager();
		// The server redirects to the app's callback URL taken from resources, which the login
		// dialog recognizes.
		TwitterServer.start(KEY, activity.getString(R.string.url_callback));
		sharedTwitter = new SharedTwitter(activity, KEY, SECRET);
	}

	private View dialogView(String tag) throws InterruptedException {
		Idle.until(() -> fm.findFragmentByTag(tag) != null);
		return ((DialogFragment) fm.findFragmentByTag(tag)).getView();
	}

	/** Plays the browser in the login dialog: the authenticate page redirects to the app's callback. */
	private void signIn() throws Exception {
		WebView webView = dialogView("OAuthAccessTokenDialog").findViewById(R.id.web_view);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location is read instead of the page it points
		// to.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// Reporting the callback URL as a started page is how the dialog learns of the completed
		// login.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, page.getHeaderField("Location"), null);
	}

	private Object await(int count) throws InterruptedException {
		Idle.until(() -> results.size() == count);
		// Entries are not removed, so the count is the total received so far.
		return results.get(count - 1);
	}

	private void sendFromShareDialog() throws InterruptedException {
		dialogView("dialogShareTwitter").findViewById(R.id.custom_dialog_btn_positive).performClick();
	}

	private TwitterServer.Tweet lastTweet() {
		return TwitterServer.TWEETS.get(TwitterServer.TWEETS.size() - 1);
	}

	@Test
	public void logsInThroughTheDialogStoresTheTokenAndFetchesTheUser() throws Exception {
		// isCancel is ignored: only a token is expected.
		sharedTwitter.login(fm, (accessToken, isCancel) -> results.add(accessToken));
		signIn();
		AccessToken token = (AccessToken) await(1);
		assertEquals(TwitterServer.USER_ID, token.getUserId());

		// A fresh instance must read the token that login stored.
		SharedTwitter stored = new SharedTwitter(activity, KEY, SECRET);
		assertEquals(token.getToken(), stored.getAccessToken().getToken());
		stored.getUser(results::add);
		assertEquals(TwitterServer.NAME, ((User) await(2)).getName());
	}

	@Test
	public void sharesATextAfterLoggingInAndReportsADuplicate() throws Exception {
		sharedTwitter.shared(fm, "Text shared on Twitter", shareListener);
		signIn();
		sendFromShareDialog();
		Object result = await(1);
		assertEquals("true " + lastTweet().id + " 0", result);
		assertEquals("Text shared on Twitter", lastTweet().text);

		sharedTwitter.shared(fm, "Text shared on Twitter", shareListener);
		// No signIn is needed because the token is stored. The same text again is refused as a
		// duplicate.
		sendFromShareDialog();
		assertEquals("false 0 " + SharedTwitter.ERRO_DUPLICATE_MSG, await(2));
	}

	@Test
	public void aShareWhoseLoginDialogCannotBeShownIsReportedFailed() throws Exception {
		// The screen was left, and its state saved, before the authentication URL arrived.
		FragmentManager left = Robolectric.buildActivity(FragmentActivity.class).setup().pause().stop().get().getSupportFragmentManager();
		sharedTwitter.shared(left, "Text shared on Twitter", shareListener);
		// The failure is reported as status false with error 401.
		assertEquals("false 0 401", await(1));
	}

	@Test
	public void sharesATextWithAPhoto() throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		// 3000 bytes of the low byte of each index.
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(photo.toPath(), bytes);

		sharedTwitter.shared(fm, "Photo shared on Twitter", photo, shareListener);
		signIn();
		sendFromShareDialog();
		Object result = await(1);
		assertEquals("true " + lastTweet().id + " 0", result);
		assertEquals("Photo shared on Twitter", lastTweet().text);
		// The uploaded media must equal the file byte for byte.
		assertArrayEquals(bytes, lastTweet().media);
	}

	@Test
	public void shareDialogCountsDownAndRefusesMoreThan140Characters() throws Exception {
		DialogShareTwitter dialog = DialogShareTwitter.newInstance("Twenty characters...");
		dialog.setOnDialogShareTwitterListener(new DialogShareTwitter.OnDialogShareTwitterListener() {
			@Override
			public void onSendMessage(DialogShareTwitter dialogShareTwitter, String message) {
				results.add(message);
			}

			@Override
			public void onCancelMessage() {
			}
		});
		dialog.show(fm, "dialogShareTwitter");
		View view = dialogView("dialogShareTwitter");
		TextView count = view.findViewById(R.id.count);
		EditText text = view.findViewById(R.id.edt_mensagem);
		// The 20-character text leaves 120 of 140.
		assertEquals("120", count.getText().toString());

		text.setText(new String(new char[141]).replace('\0', 'x'));
		// 141 characters shows -1.
		assertEquals("-1", count.getText().toString());
		sendFromShareDialog();
		// Sending over the limit shows the validation toast and delivers no message.
		assertEquals(activity.getString(R.string.validation_error_140), ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());

		// Trimmed to 140, the message is sent.
		text.setText(text.getText().subSequence(0, 140));
		sendFromShareDialog();
		assertEquals(140, ((String) await(1)).length());
	}

	@Test
	public void homeTimelineTaskLoadsTheTimeline() throws Exception {
		sharedTwitter.login(fm, (accessToken, isCancel) -> results.add(accessToken));
		signIn();
		AccessToken token = (AccessToken) await(1);
		// A twitter4j client built straight from the token posts the status the task must read
		// back.
		Twitter twitter = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(KEY)
				.setOAuthConsumerSecret(SECRET).setOAuthAccessToken(token.getToken())
				.setOAuthAccessTokenSecret(token.getTokenSecret()).build()).getInstance();
		twitter.updateStatus("Status on the home timeline");

		// get waits at most 10 seconds for the task's result.
		List<twitter4j.Status> timeline = new HomeTimelineTask().execute(twitter).get(10, TimeUnit.SECONDS);
		// The newest status comes first.
		assertEquals("Status on the home timeline", timeline.get(0).getText());
	}
}
