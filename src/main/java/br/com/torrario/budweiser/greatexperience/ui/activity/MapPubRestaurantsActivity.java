/*
 * Finds the pubs in the user's city and shows them twice, as list rows and as map markers. The
 * location reaches this class from LocationActivity through onConnected and onLocationChanged. The
 * first time a location is known, requestPubs asks for its address, onGetAddress searches the
 * datasource for the pubs of that city, and showPubs fills both the adapter and the map. Any
 * failure along the way ends in the internal error dialog.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Pub;
import br.com.torrario.budweiser.greatexperience.model.SearchResult;
import br.com.torrario.budweiser.greatexperience.ui.adapter.ItemPubAdapter;
import br.com.torrario.budweiser.greatexperience.util.InfoWindowCustomAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;

/**
 * The pubs and restaurants near the user. Once a location is known, the pubs of its city are
 * searched and shown as a list (distance and route) and as markers on the map.
 */
public class MapPubRestaurantsActivity extends LocationActivity implements LocationActivity.OnGetAddressListener {

	/** Route from (lat, lng) to (lat, lng) in the maps app; %s keeps the decimal point in any locale. */
	public static String URL_TRACAR_ROTA = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s";

	private Location selectedPubLocation;

	private ListView list;

	private GoogleMap map;

	/**
	 * This is set before the address lookup starts, so later connections or location updates never
	 * start a second search, even after a failure.
	 */
	private boolean pubsRequested;

	public void setSelectedPubLocation(Location location) {
		this.selectedPubLocation = location;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_pub_restaurants);

		list = (ListView) findViewById(R.id.pubs_listview);

		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.pubs_map)).getMap();
		map.setInfoWindowAdapter(new InfoWindowCustomAdapter());
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// super runs first, so LocationActivity handles the connection before requestPubs reads
		// its mCurrentLocation.
		super.onConnected(dataBundle);
		requestPubs();
	}

	@Override
	public void onLocationChanged(Location location) {
		// super runs before requestPubs, which reads LocationActivity's mCurrentLocation.
		super.onLocationChanged(location);
		requestPubs();
	}

	/**
	 * Once, for the first known location: its address gives the city the pubs are searched in.
	 */
	private void requestPubs() {
		// Either callback can come first, and each can come many times; only the first call that
		// finds a location starts the lookup.
		if (!pubsRequested && mCurrentLocation != null) {
			pubsRequested = true;
			getAddress(this);
		}
	}

	@Override
	public void onGetAddress(Address address) {
		// Without a city there is nothing to search. The flag stays set, so no new attempt
		// follows.
		if (address == null || address.getLocality() == null) {
			showInternalErrorDialog();
			return;
		}
		// The argument goes into the URL path as it is, so it is encoded here.
		SearchResult.buildSearch().search("pubs", Uri.encode(address.getLocality())).findAsync(new FindCallback<SearchResult>() {
			@Override
			public void onSucess(List<SearchResult> result) {
				// Only the first SearchResult is read; its pubs feed both the list and the map.
				showPubs(result.get(0).getPubs());
			}

			@Override
			public void onError(CallbackException e) {
				showInternalErrorDialog();
			}
		});
	}

	private void showPubs(List<Pub> pubs) {
		list.setAdapter(new ItemPubAdapter(this, R.layout.adapter_item_pub, pubs, getSupportFragmentManager()));

		// loc is [longitude, latitude]; the snippet carries the pub for InfoWindowCustomAdapter.
		Gson gson = new Gson();
		for (Pub pub : pubs) {
			// For example, loc [10.5, 50.2] gives LatLng(50.2, 10.5). The markers are added to any
			// the map already shows.
			map.addMarker(new MarkerOptions().position(new LatLng(pub.getLoc()[1], pub.getLoc()[0])).snippet(gson.toJson(pub)));
		}
	}
}
