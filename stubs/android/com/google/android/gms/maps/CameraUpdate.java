// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which draws its maps
// through Google Play services and shows none without them, as here: a move of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    /** Where the camera is after this move. */
    CameraPosition position() {
        return position;
    }
}
