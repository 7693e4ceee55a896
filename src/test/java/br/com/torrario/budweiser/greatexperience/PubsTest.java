/*
 * Drives the pubs screen end to end under Robolectric: each test opens it from the home menu,
 * feeds a simulated GPS fix and a canned geocoder answer, then waits with Idle.until for the list,
 * markers or dialogs before asserting. setUp resets the shared static GeocoderBackend.addresses,
 * and openPubs must run before route or any list access because it fills controller, screen and
 * list. Intents the screen starts are read, in order, from the shadowed application.
 */
package br.com.torrario.budweiser.greatexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.ui.activity.HomeActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.MapPubRestaurantsActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import localserver.AppHost;
import localserver.GeocoderBackend;
import localserver.Idle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The shadows setting swaps in GeocoderBackend, so geocoding answers from its static address list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderBackend.class)
public class PubsTest {

	private ShadowApplication app;

	private ActivityController<MapPubRestaurantsActivity> controller;

	private MapPubRestaurantsActivity screen;

	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		app = shadowOf(BudweiserApplication.getInstance());
		// A fresh list for each test keeps one test's address from carrying into the next, since
		// the field is static; openPubs(null) relies on it staying empty.
		GeocoderBackend.addresses = new ArrayList<>();
	}

	/** Opens the pubs from the home menu; the geocoder puts the location (near Rua Augusta) in city, or finds no address. */
	private void openPubs(String city) {
		if (city != null) {
			Address address = new Address(Locale.getDefault());
			address.setLocality(city);
			GeocoderBackend.addresses.add(address);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.home_listview);
		// Position 2 is the third menu row; the class-name assertion below fails if that row stops
		// opening the pubs screen.
		menu.performItemClick(null, 2, 0);
		Intent intent = app.getNextStartedActivity();
		assertEquals(MapPubRestaurantsActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the captured intent is
		// replayed into a new controller here.
		controller = Robolectric.buildActivity(MapPubRestaurantsActivity.class, intent).setup();
		screen = controller.get();
		list = (ListView) screen.findViewById(R.id.pubs_listview);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-23.5530);
		here.setLongitude(-46.6600);
		here.setTime(System.currentTimeMillis());
		// Only listeners already registered get a simulated fix, so this must come after setup has
		// run the screen's lifecycle.
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void homeOpensThePubsOfTheCityAsListAndMarkers() {
		openPubs("São Paulo");
		// The adapter is set asynchronously, so reading it before this wait could hit null.
		Idle.until(() -> list.getAdapter() != null);

		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bar do Torcedor", text(row, R.id.pub_name));
		assertEquals("São Paulo, SP", text(row, R.id.pub_city));
		assertEquals("817.00 m", text(row, R.id.pub_distance));

		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.pubs_map)).getMap();
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		// The first marker sits at the simulated latitude, compared with zero tolerance.
		assertEquals(-23.5530, markers.get(0).getPosition().latitude, 0);
		// tapMarker gives back the info-window view, whose pin name must match the first list row.
		assertEquals("Bar do Torcedor", text(map.tapMarker(markers.get(0)), R.id.label_pub_pin_name));
	}

	/** Taps the first pub's route, then the given app in the route dialog; gives the intent started. */
	private Intent route(int button) {
		list.getAdapter().getView(0, null, list).findViewById(R.id.pub_route).performClick();
		// The dialog is added by a fragment transaction that may commit later, hence the wait
		// before looking it up by tag.
		Idle.until(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog_trace_route") != null);
		screen.getSupportFragmentManager().findFragmentByTag("dialog_trace_route").getView().findViewById(button).performClick();
		// Peeking leaves the intent queued for getNextStartedActivity to consume, so a later route
		// call never reads an earlier intent.
		Idle.until(() -> app.peekNextStartedActivity() != null);
		return app.getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "pt-rBR")
	public void routeOpensGoogleMapsOrWazeOrItsStorePage() {
		openPubs("São Paulo");
		Idle.until(() -> list.getAdapter() != null);

		Intent maps = route(R.id.relative_container_route_maps);
		// saddr carries the simulated fix with trailing zeros dropped, so -23.5530 becomes
		// -23.553.
		assertEquals("http://maps.google.com/maps?saddr=-23.553,-46.66&daddr=-23.553,-46.652", maps.getDataString());
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		assertEquals("waze://?ll=-23.553,-46.652&navigate=yes", route(R.id.relative_container_route_waze).getDataString());

		// Without Waze the waze link has no taker and the store page opens.
		app.checkActivities(true);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
		// Only the store intent has a resolver, so the waze URI finds no taker and the screen
		// falls back to the store page.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(storePage, store);
		assertEquals(storePage.getDataString(), route(R.id.relative_container_route_waze).getDataString());
	}

	@Test
	public void theRouteDialogStaysWhenTheDeviceTurns() {
		openPubs("São Paulo");
		Idle.until(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.pub_route).performClick();
		Idle.until(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog_trace_route") != null);
		// recreate rebuilds the activity as a rotation does; the dialog must come back from saved
		// fragment state under the same tag.
		assertNotNull(controller.recreate().get().getSupportFragmentManager().findFragmentByTag("dialog_trace_route"));
	}

	@Test
	public void noAddressForTheLocationShowsAnErrorAndNoPubs() {
		openPubs(null);
		Idle.until(() -> screen.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null);
		// With the geocoder list empty, the error dialog appears and the list never gets an
		// adapter.
		assertNull(list.getAdapter());
	}
}
