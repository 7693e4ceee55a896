/*
 * Stand-in for Google Maps' Marker (a pin on the map renderer), with the member the app reads.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String snippet;

    public Marker(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }
}
