/*
 * Stand-in for Google Play services' LocationRequest: how often and how precisely LocationClient
 * asks for updates.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Starts at 0 rather than Play services' balanced-power default, so without setPriority GPS is
     * never asked.
     */
    int priority;
    long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Android's LocationManager takes one minimum time (the interval), so this is not kept.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
