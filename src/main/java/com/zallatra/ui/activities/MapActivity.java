/*
 * Lets the user pick a point on a map and returns it to the caller. The map opens at the Lat and
 * Lng extras, or at the device position from GPS_Tracker when either is zero, and it moves when a
 * place is chosen in the autocomplete search or the location button is pressed. Saving returns the
 * camera's center, not the last searched point, as the string extras LAT and LNG with RESULT_OK;
 * back and the up arrow finish without setting a result.
 */
package com.zallatra.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.zallatra.utilities.PermissionUtils;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.Arrays;

@BindLayout(R.layout.activity_pick_location)
public class MapActivity extends AppActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Lat and Lng hold the starting point, with 0.0 meaning none was given; Lat2 and Lng2 hold the
     * last searched or GPS point and only drive the camera.
     */
    double Lat = 0.0, Lng = 0.0, Lat2 = 0.0, Lng2 = 0.0;
    GPS_Tracker gps;
    @BindView(R.id.fab)
    FloatingActionButton location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Both must be nonzero to be used, so a start of Lat 0.0 and Lng 31.2 counts as absent and
        // the map centers on the device instead.
        Lat = intent.getDoubleExtra("Lat", 0.0);
        Lng = intent.getDoubleExtra("Lng", 0.0);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; until then mMap is null, which DoneLocation
        // and onRequestPermissionsResult guard against.
        mapFragment.getMapAsync(this);

        // The check skips initialization when it was already done earlier in the process.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        }

        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.PHOTO_METADATAS));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                if (place != null && place.getLatLng() != null) {
                    Lat2 = place.getLatLng().latitude;
                    Lng2 = place.getLatLng().longitude;
                    moveCamera(Lat2, Lng2, true);
                }
            }

            @Override
            public void onError(Status status) {
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Without location permission, on API 23 and up permission is requested and
        // onRequestPermissionsResult repeats this step once it is granted.
        if (PermissionUtils.hasPermissions(this, PermissionUtils.LOCATION_PERMISSIONS)) {
            location.setVisibility(View.VISIBLE);
            if (Lat != 0 && Lng != 0) {
                moveCamera(Lat, Lng, true);
            } else {
                getMyLocation();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MapActivity.this.requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
        }

    }

    @BindClick(R.id.fab)
    private void getMyLocation() {
        gps = new GPS_Tracker(getApplicationContext());

        // check if GPS enabled
        if (gps.canGetLocation()) {

            Lat2 = gps.getLatitude();
            Lng2 = gps.getLongitude();


            if (Lat2 != 0 && Lng2 != 0)
                moveCamera(Lat2, Lng2, true);
        }

    }

    private void moveCamera(double lat, double lng, boolean animate) {
        // Removes any markers or shapes before moving; every move uses zoom 14, and every caller
        // here passes animate as true.
        mMap.clear();

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lng), 14F);

        if (animate)
            mMap.animateCamera(update);
        else {
            mMap.moveCamera(update);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mMap is checked because the permission answer can arrive before the map is ready, and
        // moveCamera dereferences it.
        if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE && mMap != null
                && PermissionUtils.hasPermissions(this, PermissionUtils.LOCATION_PERMISSIONS)) {
            location.setVisibility(View.VISIBLE);
            if (Lat != 0 && Lng != 0) {
                moveCamera(Lat, Lng, true);
            } else {
                getMyLocation();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1000 a successful result fetches the map again, which reruns
        // onMapReady; the permission branch below runs whatever the result code was.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                mapFragment.getMapAsync(this);
            }
            if (PermissionUtils.hasPermissions(this, PermissionUtils.LOCATION_PERMISSIONS)) {
                location.setVisibility(View.VISIBLE);
                getMyLocation();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MapActivity.this.requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
            }

        }

    }

    @BindClick(R.id.btn_save)
    void DoneLocation() {
        if (mMap == null) {
            return;
        }
        // The result is the camera center at the time of saving, after any panning by the user.
        // The coordinates are sent as strings built by concatenation, so 30.0444 becomes "30.0444"
        // and the receiver must parse them.
        LatLng target = mMap.getCameraPosition().target;
        Intent intent = new Intent();
        intent.putExtra("LAT", target.latitude + "");
        intent.putExtra("LNG", target.longitude + "");

        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the back key, which only finishes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
