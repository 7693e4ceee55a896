/*
 * Stand-in for Google Play services' GooglePlayServicesClient (removed in Play services 6.5): the
 * connection callbacks LocationClient reports through.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
