/*
 * Stand-in for Google Maps' GoogleMap (a map renderer): only the InfoWindowAdapter the app
 * implements (util/InfoWindowCustomAdapter).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public final class GoogleMap {

    private GoogleMap() {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
