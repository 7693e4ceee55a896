package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.location.Location;

/**
 * The pubs and restaurants near the user.
 */
public class MapPubRestaurantsActivity extends LocationActivity {

	/** Route from (lat, lng) to (lat, lng) in the maps app. */
	public static String URL_TRACAR_ROTA = "http://maps.google.com/maps?saddr=%f,%f&daddr=%s,%s";

	private Location selectedPubLocation;

	public void setSelectedPubLocation(Location location) {
		this.selectedPubLocation = location;
	}
}
