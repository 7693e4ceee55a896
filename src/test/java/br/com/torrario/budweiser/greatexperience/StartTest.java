/*
 * Robolectric tests of where the splash screen sends the user, and of what Home lists. A first
 * launch goes to the tutorial. Once the tutorial is done, a launch goes to login, and once a user
 * is set, a launch goes to Home. Home's list holds one more entry when the datasource's first
 * configuration turns the videowall menu on. launch() builds the splash screen and takes its
 * started intent off the queue, so every call sees only the screen that this launch opened.
 */
package br.com.torrario.budweiser.greatexperience;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.ui.activity.HomeActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.LoginActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.SplashActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.TutorialActivity;

import com.google.gson.Gson;

import localserver.AppHost;
import localserver.DatasourceServer;
import localserver.Idle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

	/**
	 * The shadow of the application singleton; it lets the tests inspect and consume the
	 * activities the app starts.
	 */
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		app = shadowOf(BudweiserApplication.getInstance());
	}

	/** Launches the splash and gives the screen it opens. */
	private Intent launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// peek waits without consuming the intent, and then get takes it, so the next launch
		// starts from an empty queue.
		Idle.until(() -> app.peekNextStartedActivity() != null);
		return app.getNextStartedActivity();
	}

	@Test
	public void launchRoutesToTutorialThenLoginThenHome() {
		Intent first = launch();
		assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());

		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup();
		// the device turns on the last page, and its pages come back from their saved state
		ViewPager pager = (ViewPager) tutorial.get().findViewById(R.id.tutorial_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// The button is clicked on the recreated activity, after the page was restored on the last
		// page.
		tutorial.recreate().get().findViewById(R.id.tutorial_button).performClick();
		assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// A new launch now skips the tutorial and goes to login.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

		// A user with an _id is enough for the launch to go to Home.
		BudweiserApplication.getInstance().setUser(new Gson().fromJson("{\"_id\":\"u1\",\"name\":\"Ana\"}", User.class));
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
	}

	/**
	 * Changes the first configurations record on the local datasource before launching, so the
	 * splash screen picks the new value up. The caller must already have set a user and turned the
	 * tutorial off, or the launch will not reach Home.
	 */
	private int homeEntries(boolean videowall) {
		DatasourceServer.collection("configurations").get(0).addProperty("menu_activated", videowall);
		Intent home = launch();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		return ((ListView) activity.findViewById(R.id.home_listview)).getAdapter().getCount();
	}

	@Test
	public void homeListsTheVideowallOnlyWhenTheConfigurationEnablesIt() {
		BudweiserApplication.getInstance().setUser(new Gson().fromJson("{\"_id\":\"u1\",\"name\":\"Ana\"}", User.class));
		// Mode 0 is MODE_PRIVATE. Turning this flag off keeps the launch from opening the
		// tutorial.
		BudweiserApplication.getInstance().getSharedPreferences("budweiser_shared_preferences", 0).edit()
				.putBoolean("show_tutorial_on_launch", false).commit();
		// The extra entry is the videowall at index 4, the one VideowallTest opens through
		// fromHome(4).
		assertEquals(5, homeEntries(true));
		assertEquals(4, homeEntries(false));
	}
}
