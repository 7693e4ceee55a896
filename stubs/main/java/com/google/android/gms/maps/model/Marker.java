/*
 * Stand-in for Google Maps' Marker (a pin on the map renderer), with the members the app reads.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String snippet;

    public Marker(LatLng position, String snippet) {
        this.position = position;
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
