/*
 * Drives the movie flow under Robolectric: the memory cup screen, the create screen and its steps
 * (match, photos, posts, sound, scan), loading, preview and sharing, saved movies, and the video
 * API services called directly. Screens are chained by hand. open takes the next started intent
 * and builds that screen, and close hands a finished screen's result to its caller, because the
 * runner does not deliver results. The create screen keeps its choices in static fields, and
 * ChoosePhotosActivity keeps hasFacebookAlbum, so setUp empties the ones that must start empty.
 * Tests set switches on the local servers (sessionLifetime, failure, postFailures, thumbFirst) to
 * force each outcome.
 */
package br.com.torrario.budweiser.greatexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrario.android.player.PlaybackServiceActions;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.model.VideoMemoryCup;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Credential;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChooseMatchActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePostsActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChooseSoundActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.CreateMovieActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.HomeActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.ImagesSelectionActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.LoadingActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.MemoryCupActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.MovieActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.MyMoviesActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.PostsSelectionActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.ScanActivity;
import br.com.torrario.budweiser.greatexperience.ui.fragment.ImagesFragment;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AlbumsService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AuthenticationService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.ImagesService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.PostsService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.VideoService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.AppHost;
import localserver.DatasourceServer;
import localserver.Idle;
import localserver.LocalHosts;
import localserver.TwitterServer;
import localserver.VideoApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MovieFlowTest {

	/**
	 * The shadow application, whose queues of started activities and services the helpers consume
	 * in order.
	 */
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		BudweiserApplication context = BudweiserApplication.getInstance();
		app = shadowOf(context);
		// TwitterServer starts with the app's consumer key and callback URL from resources, so its
		// sign-in redirect leads to the callback the app's Twitter dialog expects.
		TwitterServer.start(context.getString(R.string.twitter_consumer_key), context.getString(br.com.torrario.android.twitter.R.string.url_callback));
		// A user who linked Instagram earlier (its token is stored) and a Facebook user on the device.
		context.setUser(new Gson().fromJson("{\"_id\":\"u1\",\"name\":\"Ana\",\"instagram\":{\"id\":\"i1\",\"token\":\"ig-token\"}}", User.class));
		SimpleFacebook.setSignedInProfile(new Profile("fb1", "Ana", "ana@example.com", "01/31/1990"));
		// Each test starts like a new process: the screens' static selections are empty.
		CreateMovieActivity.selectedMatch = null;
		CreateMovieActivity.selectedMusic = null;
		ChoosePhotosActivity.hasFacebookAlbum = false;
	}

	/** Builds the screen the app started last, after checking it is the expected one. */
	private <T extends Activity> T open(Class<T> screen) {
		// This takes the intent off the queue, so each started screen can be opened only once.
		// With no started screen, getComponent fails on null. There is no wait here: callers open
		// a screen only after a synchronous click or after waiting themselves.
		Intent intent = app.getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Consumes the next started intent and gives only its class name, for screens the test checks
	 * but does not build.
	 */
	private String started() {
		return app.getNextStartedActivity().getComponent().getClassName();
	}

	/** Hands the result of a closed screen back to the screen that started it. */
	private static void close(Activity screen, Activity caller) {
		// The screen must have called finish. receiveResult matches the request by the screen's
		// own starting intent, so the caller sees the request code it used.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps a row of a list of the screen once it shows that row. */
	private static void tap(Activity screen, int list, int position) {
		// Lists fill after asynchronous loads, so this waits until the adapter holds more than
		// position rows. For example, position 2 needs at least three rows.
		Idle.until(() -> {
			AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
			return view != null && view.getAdapter() != null && view.getAdapter().getCount() > position;
		});
		((AdapterView<?>) screen.findViewById(list)).performItemClick(null, position, position);
	}

	/** The message dialog the screen shows. */
	private static AlertDialog dialog(FragmentActivity screen) {
		Idle.until(() -> screen.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG) != null);
		return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG)).getDialog();
	}

	private static String title(FragmentActivity screen) {
		return shadowOf(dialog(screen)).getTitle().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void awaitToast(Activity screen, int message) {
		// The toast follows a network answer, so the latest toast text is polled until it matches
		// the message.
		Idle.until(() -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the create screen as the user does, from "new movie". */
	private CreateMovieActivity newMovie() {
		// A new memory cup screen is built on each call. Its new-movie tap may authenticate first,
		// hence the wait for the started intent.
		Robolectric.buildActivity(MemoryCupActivity.class).setup().get().findViewById(R.id.memory_cup_button_new_movie).performClick();
		Idle.until(() -> app.peekNextStartedActivity() != null);
		return open(CreateMovieActivity.class);
	}

	@Test
	public void homeOpensMemoryCupWhichAuthenticatesOnlyWithoutAValidSession() {
		tap(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.home_listview, 0);
		MemoryCupActivity memoryCup = open(MemoryCupActivity.class);
		View newMovie = memoryCup.findViewById(R.id.memory_cup_button_new_movie);

		// The expected session count is min(sessions, 2). The first tap authenticates under the
		// negative lifetime (1). The second authenticates again, since that session is not valid
		// (2). The third reuses the session made under the one-hour lifetime of 3600_000 ms (still
		// 2).
		VideoApiServer.sessionLifetime = -1;
		for (int sessions = 1; sessions <= 3; sessions++) {
			newMovie.performClick();
			Idle.until(() -> app.peekNextStartedActivity() != null);
			assertEquals(CreateMovieActivity.class.getName(), started());
			assertEquals(Math.min(sessions, 2), VideoApiServer.SESSIONS.get());
			VideoApiServer.sessionLifetime = 3600_000L;
		}

		// My movies opens at once, with no authentication wait.
		memoryCup.findViewById(R.id.memory_cup_button_my_movies).performClick();
		assertEquals(MyMoviesActivity.class.getName(), started());
	}

	/** Picks the first match of the list; gives how many the list showed. */
	private int pickMatch(CreateMovieActivity create) {
		create.findViewById(R.id.create_movie_match_step).performClick();
		ChooseMatchActivity choose = open(ChooseMatchActivity.class);
		tap(choose, R.id.choose_match_list_view, 0);
		close(choose, create);
		// The count is read from the closed screen's list, so callers can compare it with the
		// seeded matches.
		return ((ListView) choose.findViewById(R.id.choose_match_list_view)).getAdapter().getCount();
	}

	@Test
	public void chooseMatchListsTheMatchesOfASingleDay() {
		// Only one day's matches are in range, so the pager selects no page by itself.
		List<JsonObject> matches = DatasourceServer.collection("matches");
		// Keeps only the matches whose kickoff day is the same as the third seeded match, by
		// editing the server's collection before the screen loads it.
		LocalDate day = day(matches.get(2));
		matches.removeIf(match -> !day(match).equals(day));
		CreateMovieActivity create = newMovie();

		// Every remaining match must be listed, and there must be more than one. The first one
		// picked gives its match number to the movie content.
		assertEquals(matches.size(), pickMatch(create));
		assertTrue(matches.size() > 1);
		// Once a match is chosen, the create screen shows its flags container.
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_movie_flags_container).getVisibility());
		assertEquals(matches.get(0).get("match").getAsInt(), CreateMovieActivity.videoContent.getMatch());
	}

	private static LocalDate day(JsonObject match) {
		// The kickoff is in epoch milliseconds, and the day is taken in the JVM's default zone.
		return Instant.ofEpochMilli(match.get("kickoff").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Device photos: count pictures in the camera folder, saved through MediaStore. */
	private static void cameraRoll(int count) throws Exception {
		ContentResolver resolver = BudweiserApplication.getInstance().getContentResolver();
		for (int i = 0; i < count; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".jpg");
			row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
			// Inserting through MediaStore gives a row whose DATA column holds a file path. A few
			// bytes are then written to that path so the image exists on disk.
			try (Cursor saved = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null, null, null, null)) {
				saved.moveToFirst();
				File photo = new File(saved.getString(saved.getColumnIndex(MediaStore.Images.Media.DATA)));
				// The camera folder may not exist yet, so its parents are created before writing.
				photo.getParentFile().mkdirs();
				Files.write(photo.toPath(), ("jpeg " + i).getBytes());
			}
		}
	}

	/** Opens one source of the photos screen and taps its first images (in its first album). */
	private void pickPhotos(ChoosePhotosActivity photos, int source, int count) {
		photos.findViewById(source).performClick();
		ImagesSelectionActivity selection = open(ImagesSelectionActivity.class);
		// Only the Facebook source opens with a message dialog, which is confirmed.
		if (source == R.id.choose_photos_from_facebook_button) {
			dialog(selection).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// The Instagram source has no album list to tap, so its images grid is used directly.
		if (source != R.id.choose_photos_from_instagram_button) {
			tap(selection, R.id.albums_list, 0);
		}
		for (int i = 0; i < count; i++) {
			tap(selection, R.id.images_grid_view, i);
		}
	}

	private ChoosePhotosActivity choosePhotos(CreateMovieActivity create) {
		create.findViewById(R.id.create_movie_photos_step).performClick();
		return open(ChoosePhotosActivity.class);
	}

	/** A new movie with a match and device photos. */
	private CreateMovieActivity readyMovie(int photos) throws Exception {
		cameraRoll(photos);
		CreateMovieActivity create = newMovie();
		pickMatch(create);
		ChoosePhotosActivity choose = choosePhotos(create);
		pickPhotos(choose, R.id.choose_photos_from_camera_roll_button, photos);
		// Done closes the photo screen, and its result then goes back to create, leaving a movie
		// with a match and photos.
		shadowOf(choose).clickMenuItem(R.id.action_done);
		close(choose, create);
		return create;
	}

	@Test
	public void choosePhotosFromTheDeviceFacebookAndInstagramNeedsTwo() throws Exception {
		cameraRoll(1);
		CreateMovieActivity create = newMovie();
		ChoosePhotosActivity photos = choosePhotos(create);
		pickPhotos(photos, R.id.choose_photos_from_camera_roll_button, 1);
		shadowOf(photos).clickMenuItem(R.id.action_done);
		// One photo is refused: the screen stays open and toasts the select-photo message, so at
		// least two are needed.
		assertFalse(photos.isFinishing());
		assertEquals(photos.getString(R.string.choose_photos_select_photo_text), ShadowToast.getTextOfLatestToast());

		// Facebook asks to log in first; Instagram uses the stored token.
		pickPhotos(photos, R.id.choose_photos_from_facebook_button, 1);
		pickPhotos(photos, R.id.choose_photos_from_instagram_button, 1);
		shadowOf(photos).clickMenuItem(R.id.action_done);
		close(photos, create);
		// Three photos in all, one from each source, must show in the plural label and as three
		// items in the movie sequence.
		assertEquals(create.getResources().getQuantityString(R.plurals.create_movie_label_photos_selected, 3, 3),
				text(create, R.id.create_movie_label_selected_photos));
		assertEquals(3, CreateMovieActivity.videoContent.getSequence().size());
	}

	/** Plays the browser of Twitter's login dialog: the authenticate page redirects to the app's callback. */
	private static void signInToTwitter(FragmentActivity screen) throws Exception {
		Idle.until(() -> screen.getSupportFragmentManager().findFragmentByTag("OAuthAccessTokenDialog") != null);
		WebView web = (WebView) screen.getSupportFragmentManager().findFragmentByTag("OAuthAccessTokenDialog").getView()
				.findViewById(br.com.torrario.android.twitter.R.id.web_view);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
	}

	/** Opens the posts of a network and taps one. */
	private PostsSelectionActivity tapPost(ChoosePostsActivity posts, int network, int post) {
		posts.findViewById(network).performClick();
		PostsSelectionActivity selection = open(PostsSelectionActivity.class);
		tap(selection, R.id.choose_posts_listview, post);
		return selection;
	}

	@Test
	public void choosePostsFromTwitterAndFacebookEditedUpTo140CharactersAtMostTwo() throws Exception {
		CreateMovieActivity create = newMovie();
		create.findViewById(R.id.create_movie_posts_step).performClick();
		ChoosePostsActivity posts = open(ChoosePostsActivity.class);

		posts.findViewById(R.id.choose_posts_from_twitter).performClick();
		PostsSelectionActivity twitter = open(PostsSelectionActivity.class);
		// Twitter first shows a dialog, which is confirmed, and then its web sign-in is played.
		dialog(twitter).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		signInToTwitter(twitter);
		tap(twitter, R.id.choose_posts_listview, 0);
		// One tweet is within the limits, so done closes the selection.
		shadowOf(twitter).clickMenuItem(R.id.action_done);
		assertTrue(twitter.isFinishing());

		posts.findViewById(R.id.choose_posts_from_facebook).performClick();
		PostsSelectionActivity facebook = open(PostsSelectionActivity.class);
		dialog(facebook).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Row 2 of Facebook gets the character-limit dialog on done. Once its text is edited
		// short, done is tried again.
		tap(facebook, R.id.choose_posts_listview, 2);
		shadowOf(facebook).clickMenuItem(R.id.action_done);
		assertEquals(facebook.getString(R.string.title_dialog_characters_limit), title(facebook));
		dialog(facebook).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((EditText) facebook.findViewById(R.id.post_edittext)).setText("Que jogo!");
		shadowOf(facebook).clickMenuItem(R.id.action_done);

		// With two posts already chosen, a third selection is refused at once with the post-limit
		// dialog.
		PostsSelectionActivity third = tapPost(posts, R.id.choose_posts_from_facebook, 0);
		assertEquals(third.getString(R.string.title_dialog_post_selection_limit), title(third));

		shadowOf(posts).clickMenuItem(R.id.action_done);
		close(posts, create);
		assertEquals(create.getResources().getQuantityString(R.plurals.create_movie_label_posts_selected, 2, 2),
				text(create, R.id.create_movie_label_selected_posts));
		List<Object> sequence = CreateMovieActivity.videoContent.getSequence();
		// The sequence keeps the order of picking: first the tweet as the server wrote it, then
		// the edited Facebook post.
		assertEquals("twitter post 0-0 by @" + TwitterServer.SCREEN_NAME, ((Post) sequence.get(0)).getText());
		assertEquals("Que jogo!", ((Post) sequence.get(1)).getText());
	}

	@Test
	public void chooseSoundPlaysAPreviewAndPicksTheMusic() {
		CreateMovieActivity create = newMovie();
		create.findViewById(R.id.create_movie_sound_step).performClick();
		ChooseSoundActivity sound = open(ChooseSoundActivity.class);
		ListView list = (ListView) sound.findViewById(R.id.choose_sound_list_view);
		// Waits for at least two rows, because the second row's play button is used.
		Idle.until(() -> list.getChildCount() > 1);

		View play = list.getChildAt(1).findViewById(R.id.button_play);
		play.performClick();
		assertTrue(play.isSelected());
		String playable = null;
		// Drains every started service intent and keeps the last one that carries the playable
		// extra, which must contain the URL of the second music.
		for (Intent i; (i = app.getNextStartedService()) != null; ) {
			playable = i.hasExtra(PlaybackServiceActions.getExtraPlayable()) ? i.getStringExtra(PlaybackServiceActions.getExtraPlayable()) : playable;
		}
		assertTrue(playable, playable.contains(DatasourceServer.collection("musics").get(1).get("url").getAsString()));

		tap(sound, R.id.choose_sound_list_view, 1);
		close(sound, create);
		// Tapping row 1 stores music 2 in the movie content.
		assertEquals(2, CreateMovieActivity.videoContent.getMusic());
	}

	@Test
	public void finishRefusesMissingStepsALongTitleAndTooManyPhotos() throws Exception {
		CreateMovieActivity create = newMovie();
		create.findViewById(R.id.create_movie_button_finish).performClick();
		// With nothing chosen, finish starts no screen.
		assertNull(app.getNextStartedActivity());

		// 116 device photos is one more than the 115 that the limit message reports.
		create = readyMovie(116);
		EditText title = (EditText) create.findViewById(R.id.create_movie_video_title);
		// The title is 36 characters. Typing it raises the limit dialog, and finish stays blocked.
		title.setText("A title that is longer than 35 chars");
		assertEquals(create.getString(R.string.title_dialog_characters_limit), title(create));
		create.findViewById(R.id.create_movie_button_finish).performClick();
		assertNull(app.getNextStartedActivity());

		title.setText("Final");
		create.findViewById(R.id.create_movie_button_finish).performClick();
		assertEquals(create.getString(R.string.title_dialog_images_limit_exceeded), title(create));
		assertEquals(String.format(create.getString(R.string.message_dialog_images_limit_exceeded), 115), shadowOf(dialog(create)).getMessage());
		assertNull(app.getNextStartedActivity());
	}

	/** Finishes the movie and runs the loading screen, polls every 5 s included, until it opens the preview. */
	private LoadingActivity load(CreateMovieActivity create) {
		create.findViewById(R.id.create_movie_button_finish).performClick();
		LoadingActivity loading = open(LoadingActivity.class);
		Idle.until(() -> {
			// Each check advances the main looper clock by 5 s so the screen's delayed polls run.
			// It stops once the screen has started the preview.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return app.peekNextStartedActivity() != null;
		});
		return loading;
	}

	/** Keeps the movie the preview shows; the create screen then opens it as a movie. */
	private MovieActivity keep(LoadingActivity loading, CreateMovieActivity create) {
		MovieActivity preview = open(MovieActivity.class);
		preview.findViewById(R.id.movie_container_finish).performClick();
		// Results go back in order, preview to loading and then loading to create, and create then
		// opens the saved movie.
		close(preview, loading);
		close(loading, create);
		return open(MovieActivity.class);
	}

	@Test
	public void loadingMakesTheMovieWhosePreviewIsDroppedOrKept() throws Exception {
		CreateMovieActivity create = readyMovie(2);
		((EditText) create.findViewById(R.id.create_movie_video_title)).setText("Nossa Copa");
		LoadingActivity loading = load(create);

		// VIDEOS holds the video requests the server received. The image id of each item in the
		// first one must have an uploaded .jpg file.
		JsonObject sent = VideoApiServer.VIDEOS.get(0);
		for (JsonElement image : sent.getAsJsonArray("sequence")) {
			assertTrue(VideoApiServer.FILES.containsKey(image.getAsJsonObject().get("imageId").getAsString() + ".jpg"));
		}
		assertEquals(2, sent.getAsJsonArray("sequence").size());
		assertEquals(CreateMovieActivity.selectedMatch.getMatch(), sent.get("match").getAsInt());
		assertEquals("Nossa Copa", sent.get("title").getAsString());
		assertEquals(create.getString(R.string.create_movie_language_parameter), sent.get("lang").getAsString());

		MovieActivity preview = open(MovieActivity.class);
		// The preview's extra is the id of the local record that points at the movie file.
		long id = preview.getIntent().getLongExtra(MovieActivity.VIDEO_MEMORY_CUP, 0);
		File file = new File(VideoMemoryCup.findById(VideoMemoryCup.class, id).getPath());
		assertTrue(file.exists());
		// Back to editing must delete both the file and the record, and create stays open for
		// another try.
		preview.findViewById(R.id.movie_container_back_editing).performClick();
		assertFalse(file.exists());
		assertNull(VideoMemoryCup.findById(VideoMemoryCup.class, id));
		close(preview, loading);
		close(loading, create);
		assertFalse(create.isFinishing());

		// The second run keeps the movie: create opens it with the MOVIE type and then finishes.
		MovieActivity movie = keep(load(create), create);
		assertEquals(MovieActivity.MOVIE, movie.getIntent().getStringExtra(MovieActivity.TYPE_SCREEN));
		assertTrue(new File(VideoMemoryCup.findById(VideoMemoryCup.class, movie.getIntent().getLongExtra(MovieActivity.VIDEO_MEMORY_CUP, 0)).getPath()).exists());
		assertTrue(create.isFinishing());
	}

	@Test
	public void movieIsSharedOnFacebookInstagramAndTwitter() throws Exception {
		CreateMovieActivity create = readyMovie(2);
		MovieActivity movie = keep(load(create), create);
		VideoMemoryCup video = VideoMemoryCup.findById(VideoMemoryCup.class, movie.getIntent().getLongExtra(MovieActivity.VIDEO_MEMORY_CUP, 0));

		movie.findViewById(R.id.share_facebook).performClick();
		awaitToast(movie, R.string.msg_share_success);

		// Registers a launcher activity for the Instagram package, so the app finds it installed
		// and sends a share intent aimed at that package.
		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new ActivityInfo();
		instagram.activityInfo.packageName = "com.instagram.android";
		instagram.activityInfo.name = "com.instagram.android.Main";
		shadowOf(movie.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"), instagram);
		movie.findViewById(R.id.share_instagram).performClick();
		Intent share = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.instagram.android", share.getPackage());
		// The shared stream is the file URI of the saved movie.
		assertEquals("file://" + video.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// Clears the toasts so the Facebook success toast cannot satisfy the Twitter waits.
		ShadowToast.reset();
		movie.findViewById(R.id.share_twitter).performClick();
		signInToTwitter(movie);
		// The first tweet must succeed, and sending it again must be reported as a duplicate. Each
		// round confirms the share dialog, waits for its toast, and taps share again.
		for (int message : new int[] { R.string.msg_share_success, R.string.msg_share_duplicate }) {
			Idle.until(() -> movie.getSupportFragmentManager().findFragmentByTag("dialogShareTwitter") != null);
			((DialogFragment) movie.getSupportFragmentManager().findFragmentByTag("dialogShareTwitter")).getView()
					.findViewById(br.com.torrario.android.twitter.R.id.custom_dialog_btn_positive).performClick();
			awaitToast(movie, message);
			movie.findViewById(R.id.share_twitter).performClick();
		}
		// The last tweet carries the short link made from the video API host and the movie's
		// process id.
		String url = "http://" + VideoApiServer.HOST + "/s/" + video.getProcessId();
		assertEquals(String.format(movie.getString(R.string.msg_share_video_twitter), url), TwitterServer.TWEETS.get(TwitterServer.TWEETS.size() - 1).text);
	}

	@Test
	public void myMoviesListsTheMoviesWhoseFileIsThereAndOpensOne() throws Exception {
		File file = new File(BudweiserApplication.getInstance().getFilesDir(), "Brazil x Croatia.mp4");
		Files.write(file.toPath(), new byte[16]);
		VideoMemoryCup kept = new VideoMemoryCup(BudweiserApplication.getInstance());
		VideoMemoryCup gone = new VideoMemoryCup(BudweiserApplication.getInstance());
		kept.setPath(file.getPath());
		// This record points at a file that was never written.
		gone.setPath(file.getPath().replace("Brazil", "Spain"));
		kept.save();
		gone.save();

		MyMoviesActivity myMovies = Robolectric.buildActivity(MyMoviesActivity.class).setup().get();
		// Only the record whose file exists is listed, and the other record is deleted from the
		// database.
		tap(myMovies, R.id.list_my_movies, 0);
		assertEquals(1, ((ListView) myMovies.findViewById(R.id.list_my_movies)).getAdapter().getCount());
		assertNull(VideoMemoryCup.findById(VideoMemoryCup.class, gone.getId()));
		// Peeked first to read the extra, because started then consumes the same intent.
		Intent opened = app.peekNextStartedActivity();
		assertEquals(MovieActivity.class.getName(), started());
		assertEquals((long) kept.getId(), opened.getLongExtra(MovieActivity.VIDEO_MEMORY_CUP, 0));
	}

	/** A camera frame (its luminance plane) holding the QR code of text. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// Sized as a 4:2:0 YUV frame: width*height luminance bytes, then half as many for chroma,
		// left at zero. Set modules are written as 0 (black) and the rest as 255. For example, 4x2
		// gives 12 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void scanOpensCreateMovieForTheEventCodeOnly() throws Exception {
		newMovie().findViewById(R.id.create_movie_scan_step).performClick();
		ScanActivity scan = open(ScanActivity.class);
		// The camera and the preview callback are private fields of the screen, read by reflection
		// so frames can be fed straight in.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.PreviewCallback preview = ReflectionHelpers.getField(scan, "previewCb");

		// A code other than the event's shows the invalid-code dialog and starts nothing.
		preview.onPreviewFrame(frame(camera, "http://www.example.com/other"), camera);
		assertEquals(scan.getString(R.string.scan_toast_invalid_qrcode_dialog_title), title(scan));
		assertNull(app.getNextStartedActivity());
		dialog(scan).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Advancing the clock by a second lets delayed work from closing the dialog run before the
		// next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The event's code opens create and finishes the scan screen.
		preview.onPreviewFrame(frame(camera, "http://www.sponsor.example/cup/worldcup"), camera);
		assertEquals(CreateMovieActivity.class.getName(), started());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void aNewMovieHasNoMatchOfTheLastOneAndADeletedTitleIsDropped() throws Exception {
		pickMatch(newMovie()); // an earlier movie chose a match
		cameraRoll(2);
		// The new movie must not keep the match of the earlier one, so finish with only photos
		// starts nothing.
		CreateMovieActivity create = newMovie();
		ChoosePhotosActivity choose = choosePhotos(create);
		pickPhotos(choose, R.id.choose_photos_from_camera_roll_button, 2);
		shadowOf(choose).clickMenuItem(R.id.action_done);
		close(choose, create);
		create.findViewById(R.id.create_movie_button_finish).performClick();
		assertNull(app.getNextStartedActivity());

		pickMatch(create);
		EditText title = (EditText) create.findViewById(R.id.create_movie_video_title);
		// A title typed and then cleared must not be sent: the video request has no title field.
		title.setText("Nossa Copa");
		title.setText("");
		load(create);
		assertFalse(VideoApiServer.VIDEOS.get(0).has("title"));
	}

	@Test
	public void matchesAndMusicsThatFailToLoadSaySo() throws Exception {
		CreateMovieActivity create = newMovie();
		// The datasource server is down.
		LocalHosts.register(DatasourceServer.HOST, exchange -> LocalHosts.send(exchange, 503, "text/plain", "down"));
		create.findViewById(R.id.create_movie_match_step).performClick();
		ChooseMatchActivity match = open(ChooseMatchActivity.class);
		assertEquals(match.getString(R.string.title_dialog_internal_error), title(match));
		// Both step screens must report the internal error and hide their progress layout.
		assertEquals(View.GONE, match.findViewById(R.id.progress_layout).getVisibility());

		create.findViewById(R.id.create_movie_sound_step).performClick();
		ChooseSoundActivity sound = open(ChooseSoundActivity.class);
		assertEquals(sound.getString(R.string.title_dialog_internal_error), title(sound));
		assertEquals(View.GONE, sound.findViewById(R.id.progress_layout).getVisibility());
	}

	@Test
	public void postsScreensTakeAResultCloseOnARefusedLoginAndPageOnAfterAFailedPage() {
		CreateMovieActivity create = newMovie();
		create.findViewById(R.id.create_movie_posts_step).performClick();
		ChoosePostsActivity posts = open(ChoosePostsActivity.class);
		posts.findViewById(R.id.choose_posts_from_twitter).performClick();
		// The Twitter selection screen is given a canceled result directly, with no data.
		open(PostsSelectionActivity.class).onActivityResult(1, Activity.RESULT_CANCELED, null);

		SimpleFacebook.setSignedInProfile(null); // the login is refused
		posts.findViewById(R.id.choose_posts_from_facebook).performClick();
		PostsSelectionActivity refused = open(PostsSelectionActivity.class);
		dialog(refused).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast(refused, R.string.msg_login_canceled);
		assertTrue(refused.isFinishing());
		// The refused login leaves the stored user with no Facebook link.
		assertNull(BudweiserApplication.getInstance().getUserOrStored().getFacebook());

		SimpleFacebook.setSignedInProfile(new Profile("fb1", "Ana", "ana@example.com", "01/31/1990"));
		posts.findViewById(R.id.choose_posts_from_facebook).performClick();
		PostsSelectionActivity facebook = open(PostsSelectionActivity.class);
		dialog(facebook).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) facebook.findViewById(R.id.choose_posts_listview);
		Idle.until(() -> list.getAdapter() != null);
		// The server fails the next posts request once. The scroll with first 0, 5 visible and 10
		// total asks for another page and gets the connection-error dialog. The second scroll must
		// page again, reaching 20 rows.
		VideoApiServer.postFailures = 1;
		facebook.onScroll(list, 0, 5, 10);
		Idle.until(() -> facebook.getString(R.string.title_dialog_socialnetwork_connection_error).equals(title(facebook)));
		facebook.onScroll(list, 0, 5, 10);
		Idle.until(() -> list.getAdapter().getCount() == 20);
	}

	@Test
	public void postsPickedAfterAnEarlierDoneAreDiscardedOnBack() {
		CreateMovieActivity create = newMovie();
		for (int session = 0; session < 2; session++) {
			create.findViewById(R.id.create_movie_posts_step).performClick();
			// Built as a controller so the screen can be destroyed at the end of each round.
			ActivityController<ChoosePostsActivity> posts = Robolectric.buildActivity(ChoosePostsActivity.class, app.getNextStartedActivity()).setup();
			posts.get().findViewById(R.id.choose_posts_from_facebook).performClick();
			PostsSelectionActivity facebook = open(PostsSelectionActivity.class);
			// The Facebook dialog is confirmed only in the first round. The second round opens the
			// posts without it.
			if (session == 0) {
				dialog(facebook).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			tap(facebook, R.id.choose_posts_listview, session);
			shadowOf(facebook).clickMenuItem(R.id.action_done);
			// Round 0 confirms its pick with done, and round 1 picks another post and leaves with
			// back.
			if (session == 0) {
				shadowOf(posts.get()).clickMenuItem(R.id.action_done);
			} else {
				posts.get().onBackPressed();
			}
			close(posts.get(), create);
			posts.pause().stop().destroy();
		}
		// After the back, create holds no posts, either in the selection or in the movie sequence.
		assertTrue(CreateMovieActivity.selectedPosts.isEmpty());
		assertTrue(CreateMovieActivity.videoContent.getSequence().isEmpty());
	}

	@Test
	public void loadingReportsAFailedUploadAndWaitsForTheUrlAfterTheThumb() throws Exception {
		VideoApiServer.sessionLifetime = -1; // the session has ended when the photos are sent
		CreateMovieActivity create = readyMovie(2);
		create.findViewById(R.id.create_movie_button_finish).performClick();
		LoadingActivity loading = open(LoadingActivity.class);
		// Sending the photos on the ended session shows the processing-error dialog, and
		// confirming it closes loading.
		assertEquals(loading.getString(R.string.msg_error_title_video_processing), title(loading));
		dialog(loading).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle.until(loading::isFinishing);

		VideoApiServer.sessionLifetime = 3600_000L;
		// With thumbFirst set, loading must keep polling past the thumbnail until the URL comes,
		// and then open the movie.
		VideoApiServer.thumbFirst = true;
		load(readyMovie(2));
		assertEquals(MovieActivity.class.getName(), started());
	}

	@Test
	public void scanKeepsFocusingAfterAPauseAndLeavingTheScannedMovieKeepsPhotosUsable() throws Exception {
		CreateMovieActivity create = newMovie();
		create.findViewById(R.id.create_movie_scan_step).performClick();
		ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, app.getNextStartedActivity()).setup();
		// After a pause and resume, an autofocus callback and a second on the clock must lead to a
		// new autofocus request on the camera.
		scan.pause().resume();
		Camera camera = ReflectionHelpers.getField(scan.get(), "mCamera");
		ReflectionHelpers.<Camera.AutoFocusCallback>getField(scan.get(), "autoFocusCB").onAutoFocus(true, camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		ReflectionHelpers.<Camera.PreviewCallback>getField(scan.get(), "previewCb").onPreviewFrame(frame(camera, "http://www.sponsor.example/cup/worldcup"), camera);
		// Backing out of the create screen the scan opened must leave the first create screen
		// usable: done with no photos gives the select-photo toast.
		open(CreateMovieActivity.class).onBackPressed();
		ChoosePhotosActivity photos = choosePhotos(create);
		shadowOf(photos).clickMenuItem(R.id.action_done);
		assertEquals(photos.getString(R.string.choose_photos_select_photo_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imagesScreenRestoredInANewProcessShowsAgain() throws Exception {
		cameraRoll(2);
		choosePhotos(newMovie()).findViewById(R.id.choose_photos_from_camera_roll_button).performClick();
		Intent intent = app.getNextStartedActivity();
		ActivityController<ImagesSelectionActivity> screen = Robolectric.buildActivity(ImagesSelectionActivity.class, intent).setup();
		tap(screen.get(), R.id.albums_list, 0);
		Idle.until(() -> screen.get().findViewById(R.id.images_grid_view) != null);
		Bundle state = new Bundle();
		// The state is saved the way the system does before it ends the process.
		screen.pause().saveInstanceState(state).stop().destroy();

		// A new process starts with none of the values the fragment class kept.
		for (Field field : ImagesFragment.class.getDeclaredFields()) {
			// Only static, non-final fields are cleared, since the destroyed screen takes its
			// instance fields with it.
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		// Restored from the saved bundle, the screen must list albums again so row 0 can be
		// tapped.
		tap(Robolectric.buildActivity(ImagesSelectionActivity.class, intent).setup(state).get(), R.id.albums_list, 0);
	}

	/** Records each video API call's outcome by name. */
	private static class Outcome implements AuthenticationService.OnAuthenticateListener, AlbumsService.OnGetAlbumsListener,
			ImagesService.OnGetImagesListener, ImagesService.OnSendImagesListener, PostsService.OnGetPostsListener,
			VideoService.OnCreateVideoListener, VideoService.OnGetVideoListener, VideoService.OnGetShortenedUrlListener,
			VideoService.OnUploadVideoListener {
		/**
		 * One map shared by all the listeners of a round, keyed by call name, so a later outcome
		 * of the same call replaces the earlier one.
		 */
		private final Map<String, String> outcomes;
		private final String call;

		Outcome(Map<String, String> outcomes, String call) {
			this.outcomes = outcomes;
			this.call = call;
		}

		public void onSuccess(JsonObject result) {
			outcomes.put(call, "success");
		}

		public void onSuccess(JsonArray result) {
			outcomes.put(call, "success");
		}

		public void onError() {
			outcomes.put(call, "error");
		}

		/**
		 * The code is kept in the text, for example "error 100" for posts.
		 */
		public void onError(int code) {
			outcomes.put(call, "error " + code);
		}
	}

	@Test
	public void videoApiErrorPagesOtherStatusesAndNoResponseReachTheListeners() throws Exception {
		BudweiserApplication context = BudweiserApplication.getInstance();
		File file = new File(context.getFilesDir(), "photo.jpg");
		Files.write(file.toPath(), "jpeg".getBytes());
		// A single request description used by every service. Its file path names a small file
		// written above, so the uploads have content.
		JsonObject info = JsonParser.parseString("{\"userId\":\"u1\",\"sessionId\":\"s1\",\"socialNetwork\":\"instagram\",\"albumId\":\"user\","
				+ "\"pageId\":0,\"resolution\":\"9x9\",\"fileName\":\"photo\",\"filePath\":\"" + file + "\"}").getAsJsonObject();
		VideoMemoryCup video = new VideoMemoryCup(context);
		video.setGame("Brazil x Croatia");
		video.setPath(file.getPath());
		// The expected outcome of each call for every kind of failure: authenticate reports no
		// code, albums 1, posts 100, and the rest 0.
		Map<String, String> expected = new HashMap<>(Map.of("authenticate", "error", "albums", "error 1", "posts", "error 100", "images", "error 0",
				"image", "error 0", "video", "error 0", "poll", "error 0", "store", "error 0", "upload", "error 0"));
		// A server error page, JSON without errorCode, another status, and no server at all.
		String[][] answers = { { "500", "<html>Internal Server Error</html>" }, { "500", "{}" }, { "404", "not found" }, { null, null } };
		for (String[] answer : answers) {
			// A null status means no failure handler and a service URL on a host that does not
			// answer, so the requests get no response at all.
			VideoApiServer.failure = answer[0] == null ? null : ex -> LocalHosts.send(ex, Integer.parseInt(answer[0]), "text/html", answer[1]);
			context.setVideoCredential(new Gson().fromJson("{\"serviceUrl\":\"http://" + (answer[0] == null ? "nowhere.example" : VideoApiServer.HOST)
					+ "/api\",\"sessionId\":\"s1\"}", Credential.class));
			Map<String, String> outcomes = new HashMap<>();
			if (answer[0] != null) {
				AuthenticationService.authenticate(context, info, new Outcome(outcomes, "authenticate"));
			} else {
				// With no server answer, authenticate is not called, and its entry is removed from
				// the expected map.
				expected.remove("authenticate");
			}
			AlbumsService.getAlbums(context, "s1", "instagram", info, new Outcome(outcomes, "albums"));
			ImagesService.getImages(context, info, new Outcome(outcomes, "images"));
			ImagesService.sendImage(context, info, new Outcome(outcomes, "image"));
			PostsService.getPosts(context, info, new Outcome(outcomes, "posts"));
			VideoService.createVideo(context, info, "s1", new Outcome(outcomes, "video"));
			VideoService.getVideo(context, "p1", new Outcome(outcomes, "poll"));
			VideoService.getShortenedUrl(context, "p1", new Outcome(outcomes, "store"));
			VideoService.uploadVideo(context, video, new Outcome(outcomes, "upload"));
			// Waits until every call of the round has reported. The body text labels a failed
			// comparison.
			Idle.until(() -> outcomes.size() == expected.size());
			assertEquals(answer[1], expected, outcomes);
		}
		// An album error whose body is an array.
		VideoApiServer.failure = ex -> LocalHosts.send(ex, 500, "application/json", "[]");
		Map<String, String> outcomes = new HashMap<>();
		AlbumsService.getAlbums(context, "s1", "instagram", info, new Outcome(outcomes, "albums"));
		Idle.until(() -> outcomes.size() == 1);
		// An array body still gives the album listener error code 1.
		assertEquals("error 1", outcomes.get("albums"));
	}
}
