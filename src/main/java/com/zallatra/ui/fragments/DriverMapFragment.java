/*
 * Shows a map with all gestures turned off and one custom pin at the fragment's lat and lng. After
 * the view is created and bound, initialization looks up the nested map fragment and asks it for
 * the map. Each delivery of the map runs onMap, from there or from setUp. onMap centres the camera
 * at zoom 15, reuses one MarkerOptions for the pin and swaps the previous marker for a new one.
 * setUp relies on initialization having stored mapFragment, so it belongs after onViewCreated.
 */
package com.zallatra.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatra.R;
import com.zallatra.tools.Settings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.github.sporklibrary.Spork;

public class DriverMapFragment extends FragmentApp {
    public DriverMapFragment() {
    }

    SupportMapFragment mapFragment;
    GoogleMap mMap;
    /**
     * Hides FragmentApp's protected settings. super.onAttach fills that field from the host
     * activity, while onAttach below gives this one a new Settings built from the context.
     */
    Settings settings;
     /**
      * Position of the pin and the camera. With the 0.0 defaults the map centres on latitude 0,
      * longitude 0.
      */
     double lat = 0.0, lng = 0.0;
    MarkerOptions markerOptions;
    /**
     * The pin now on the map, kept so the next onMap call can remove it before it adds another.
     */
    private Marker marker;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settings = new Settings(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_driver_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }


    private void initialization() {
        markerOptions = new MarkerOptions();
        // The map fragment sits inside this fragment's layout under R.id.map, so it is found
        // through the child fragment manager, not the activity's.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);


        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                DriverMapFragment.this.onMap(googleMap);
            }
        });

    }

    /**
     * Requests the map again so the current lat/lng is drawn. Each call replaces the earlier
     * marker with one at the current position.
     */
    public void setUp() {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                DriverMapFragment.this.onMap(googleMap);
            }
        });
    }
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lng),15f));
        // The map is for display only: pan, zoom, tilt and rotate gestures are all off.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
        if (marker != null) {
            marker.remove();
        }
        marker = mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lng), 15f));
    }

}
