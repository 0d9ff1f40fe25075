// Stand-in for the fused location provider of Google Play services (com.google.android.gms:play-services-location),
// which answers through Google Play services and gives no location without them, as here: whether positions can be had.
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
