/*
 * Forward-geocodes a place name or address string into up to maxResults Address matches on a
 * background thread, using the Android Geocoder in the default locale. The whole list is returned,
 * and it stays null when the lookup throws.
 */
package br.com.torrario.budweiser.greatexperience.location.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class ReverseGeocodingTask extends AsyncTask<String, Void, List<Address>> {
	private Context context;

	private final String TAG = "GetReverseGeocodingTask";

	private int maxResults = 1;

	public ReverseGeocodingTask(Context context, int maxResults) {
		this.context = context;
		// A non-positive count keeps the default of one, so 0 or -3 both yield at most one match.
		if (maxResults > 0) {
			this.maxResults = maxResults;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected List<Address> doInBackground(String... params) {

		String loc = params[0];

		List<Address> addresses = null;

		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());

			addresses = geocoder.getFromLocationName(loc, maxResults);

		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		}

		return addresses;
	}

}
