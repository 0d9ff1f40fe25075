// Stand-in for the Places SDK (com.google.android.libraries.places:places), which no usable
// registry version serves: the listener of the autocomplete fragment.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/**
 * Receives the place a search found, or the reason none was.
 */
public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
