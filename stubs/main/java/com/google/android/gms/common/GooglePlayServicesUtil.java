/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. The services the app uses are the
 * stand-ins in stubs/main/java, always present, so the check always passes. Callers in the tree:
 * BudweiserUtil.checkGooglePlayServicesAvailable (and the lembreto Play Services check).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; Play services' check looks at the installed services and can report
        // them missing or outdated.
        return ConnectionResult.SUCCESS;
    }
}
