/*
 * Test stand-in for the device's geocoding backend behind android.location.Geocoder. Robolectric's
 * ShadowGeocoder keeps its results per Geocoder object, and the app's tasks make their own; here
 * every Geocoder finds the addresses a test sets. Use with @Config(shadows = GeocoderBackend.class).
 */
package localserver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class GeocoderBackend {

	/** What a lookup by position finds. */
	public static List<Address> addresses = new ArrayList<>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}
}
