// Stand-in for the Places SDK (com.google.android.libraries.places:places), which no usable
// registry version serves: a selected place.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place found by the AutocompleteSupportFragment stand-in; only its coordinates are kept.
 */
public class Place {

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * The place data a caller asks for.
     */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG, PHOTO_METADATAS
    }
}
