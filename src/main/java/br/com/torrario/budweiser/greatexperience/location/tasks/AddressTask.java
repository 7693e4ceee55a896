/*
 * Reverse-geocodes one Location into a single Address on a background thread, using the Android
 * Geocoder in the device's default locale. Only the first argument is read. A lookup that throws
 * is logged and, like an empty result list, ends in null, so whoever takes the result must handle
 * null.
 */
package br.com.torrario.budweiser.greatexperience.location.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class AddressTask extends AsyncTask<Location, Void, Address> {

    private Context context;

    private final String TAG = "GetAddressTask";

    private final int MAX_RESULT = 1;

    public AddressTask(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
	@Override
    protected Address doInBackground(Location... params) {

        Location loc = params[0];

        List<Address> addresses = null;

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), MAX_RESULT);
            
        } catch (Exception e) {
            Log.e(TAG, e.getStackTrace().toString());
        }

        // The null check covers the exception path, where addresses was never assigned.
        if (addresses != null && addresses.size() > 0) {
            return addresses.get(0);
        }

        return null;
    }

}
