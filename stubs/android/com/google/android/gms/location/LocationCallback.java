// Stand-in for the fused location provider of Google Play services (com.google.android.gms:play-services-location),
// which answers through Google Play services and gives no location without them, as here: what receives the updates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
