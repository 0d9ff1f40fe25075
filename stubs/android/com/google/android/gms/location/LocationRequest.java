// Stand-in for the fused location provider of Google Play services (com.google.android.gms:play-services-location),
// which answers through Google Play services and gives no location without them, as here: how often updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Updates come at the interval here; a faster one is not offered. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** The platform provider chosen for the permissions decides the accuracy. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
