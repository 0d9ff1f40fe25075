// Stand-in for the Places SDK (com.google.android.libraries.places:places), which no usable
// registry version serves: the place search fragment declared in a layout.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.List;

/**
 * A plain search field. The search key looks the text up with the platform Geocoder, off the main
 * thread, and hands the first match to the listener as a Place with its coordinates; no match
 * reports Status ERROR and a failed lookup NETWORK_ERROR. Every place carries its coordinates, so
 * the requested fields are not used.
 */
public class AutocompleteSupportFragment extends Fragment {

    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText search = new EditText(inflater.getContext());
        search.setHint(android.R.string.search_go);
        search.setSingleLine();
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                find(search, v.getText().toString());
                return true;
            }
        });
        return search;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void find(final View view, final String query) {
        final Geocoder geocoder = new Geocoder(view.getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found;
                try {
                    found = geocoder.getFromLocationName(query, 1);
                } catch (IOException e) {
                    found = null;
                }
                final List<Address> addresses = found;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (addresses == null) {
                            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR));
                        } else if (addresses.isEmpty()) {
                            listener.onError(new Status(CommonStatusCodes.ERROR));
                        } else {
                            Address address = addresses.get(0);
                            listener.onPlaceSelected(new Place(
                                    new LatLng(address.getLatitude(), address.getLongitude())));
                        }
                    }
                });
            }
        }).start();
    }
}
