/*
 * Robolectric tests of the videowall list reached from Home, and of playing a videowall in the
 * radio screen. The flow goes from Home to the list of active videowalls, then from a chosen wall
 * to the radio screen, which plays it. The player's notification then leads back through Home to
 * the same wall, and picking another wall stops the first. setUp prepares the local servers, turns
 * the videowall menu on in the app config so that Home lists it at position 4, and opens a
 * PlaybackHost that tearDown closes. A last test empties the active walls and expects the fetch
 * error toast.
 */
package br.com.torrario.budweiser.greatexperience;

import static br.com.torrario.budweiser.greatexperience.RadioTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import br.com.torrario.android.player.PlaybackHost;
import br.com.torrario.budweiser.greatexperience.model.Configurations;
import br.com.torrario.budweiser.greatexperience.model.Menu;
import br.com.torrario.budweiser.greatexperience.ui.activity.HomeActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.RadioActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.VideowallActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;

import localserver.AppHost;
import localserver.DatasourceServer;
import localserver.Idle;
import localserver.Playlist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideowallTest {

	private BudweiserApplication app;
	private PlaybackHost player;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		app = BudweiserApplication.getInstance();
		// Without menu_activated, Home would have only four entries and position 4 would not
		// exist.
		app.setConfig(new Gson().fromJson("{\"menu_activated\":true}", Configurations.class));
		player = new PlaybackHost();
	}

	@After
	public void tearDown() throws Exception {
		player.close();
	}

	private String videowallOf(Intent radio) {
		// The radio screen gets the chosen wall as a serialized Menu extra, and the test compares
		// walls by its _id.
		return ((Menu) radio.getSerializableExtra(RadioActivity.PARAM_VIDEOWALL)).get_id();
	}

	@Test
	public void homeOpensTheActiveVideowallsAndTheChosenOnePlaysInTheRadioScreenStoppingAnother() throws Exception {
		VideowallActivity walls = Robolectric.buildActivity(VideowallActivity.class, RadioTest.fromHome(4)).setup().get();
		ListView list = (ListView) walls.findViewById(R.id.videowall_listview);
		// The list becomes visible only after the walls load, so the count below is read after
		// that.
		Idle.until(() -> list.getVisibility() == View.VISIBLE);
		// Only the two active menus from the datasource are listed.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.label_videowall_airports), radio.getSupportActionBar().getTitle());
		radio.findViewById(R.id.bt_play_stop).performClick();
		Playlist.Song song = Playlist.current();
		// For a videowall the song label shows "artist - title", while the radio shows only the
		// title there.
		Idle.until(() -> player.deliver() && text(radio, R.id.lbl_name_music).equals(song.artistName + " - " + song.title));
		// No elapsed and total time is shown for a videowall.
		assertEquals(View.INVISIBLE, radio.findViewById(R.id.lbl_time_music).getVisibility());
		// The channel is reported with the videowall's own id, unlike the radio's
		// "startChannel:1".
		assertTrue(app.getMobiAnalytics().events.contains("startChannel:videowall1"));
		// The notification opens Home, which opens the radio screen on the videowall playing.
		Idle.until(() -> player.deliver() && player.notification() != null);
		player.notification().contentIntent.send();
		Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Idle.until(() -> player.deliver() && shadowOf(app).peekNextStartedActivity() != null);
		// Home reopens the radio screen on the wall that is playing, v1.
		assertEquals("v1", videowallOf(shadowOf(app).getNextStartedActivity()));

		// Another videowall stops the one playing, and opens 750 ms later.
		list.performItemClick(null, 1, 1);
		// Picking the second wall first stops the wall that is playing.
		Idle.until(() -> player.deliver() && !radio.findViewById(R.id.bt_play_stop).isSelected());
		// The v2 intent is only started after the looper has been advanced by the whole delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		assertEquals("v2", videowallOf(shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void noActiveVideowallShowsAToast() {
		// Marks every menu inactive on the local datasource, so the fetch finds no wall to list.
		for (JsonObject menu : DatasourceServer.collection("menus")) {
			menu.addProperty("active", false);
		}
		// Built with no intent; the toast depends only on the fetch result.
		Robolectric.buildActivity(VideowallActivity.class).setup();
		Idle.until(() -> app.getString(R.string.videowall_fetch_error).equals(ShadowToast.getTextOfLatestToast()));
	}
}
