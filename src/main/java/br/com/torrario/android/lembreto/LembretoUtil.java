/*
 * Two device checks used around GCM registration: whether Play Services can be used, and the app's
 * version code, which RegistrationGCMTask stores next to the registration id.
 */
package br.com.torrario.android.lembreto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Play Services check and app version used by Lembreto.
 */
public class LembretoUtil {

    /**
     * @return true when Google Play Services is available on the device
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any code other than SUCCESS is logged with its value and reported as false; nothing is
        // shown to the user.
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(Lembreto.TAG, "Google Play Services not available: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The package looked up is the app's own. A failure becomes an unchecked exception
            // instead of an invented version number.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
