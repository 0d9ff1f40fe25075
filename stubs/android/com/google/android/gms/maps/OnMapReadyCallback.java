// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which draws its maps
// through Google Play services and shows none without them, as here: the callback of a map that is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
