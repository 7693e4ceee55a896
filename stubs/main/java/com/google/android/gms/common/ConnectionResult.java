/*
 * Stand-in for Google Play services' ConnectionResult (2014 API): the outcome of connecting a
 * client, with the members the app calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final PendingIntent resolution;

    /**
     * The stand-in clients always connect, so nothing here builds a failure; resolution is the
     * screen that would fix it, or null.
     */
    public ConnectionResult(PendingIntent resolution) {
        // Only the resolution is kept; unlike Play services' ConnectionResult, no error code is
        // stored or reported.
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the screen that resolves the failure; its result comes back to the activity under
     * requestCode.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
