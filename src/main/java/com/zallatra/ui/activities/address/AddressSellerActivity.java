/*
 * Edits the customer's single seller address, made of free-text street, a city and region picked
 * in CountryCityActivity, and a map location picked in MapActivity, and saves them to the customer
 * profile. On start it fills the fields from the stored customer info and loads a map that shows a
 * marker once a nonzero latitude is known. Results from the pickers arrive in onActivityResult
 * under request codes 102 (city) and 1010 (location) and are stored in shared fields that
 * addAddress validates. On a successful save the returned customer is stored in settings and the
 * screen closes with "update" set to "true".
 */
package com.zallatra.ui.activities.address;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.zallatra.utilities.PermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_address_seller)
public class AddressSellerActivity extends AppActivity implements GoogleMap.OnMapClickListener {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.city)
    EditText city;
    @BindView(R.id.address)
    EditText address;

    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.edit)
    FloatingActionButton edit;

    /**
     * Stays null until the map is ready, so setMapData is only called once it has been set.
     */
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * Reused for every marker; setMapData changes its position and icon each time.
     */
    MarkerOptions markerOptions;

    Subscription subscription;

    String status = "false";
    /**
     * "0" or an empty string means nothing has been chosen, and addAddress rejects both values.
     */
    String region_id = "0";
    String city_id = "0";
    String cityStr = "";
    String regionStr = "";
    String addressStr = "";
    /**
     * A latitude of 0 is treated as "no location chosen" by onMap and addAddress.
     */
    double lat , lng;
    Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


        title.setText(getString(R.string.myAddressSeller));

        customer=settings.getCustomerInfo(this);
        // The city field can't be typed into; its text comes from the stored address or from the
        // city picker result.
        city.setFocusable(false);
        city.setClickable(true);
        if(customer.getAddress_obj()!=null){
            setAddressData();
        }

        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
    }

    private void setAddressData() {
        if (customer.getAddress_obj().getAddress() != null) {
            address.setText(customer.getAddress_obj().getAddress());
            addressStr = customer.getAddress_obj().getAddress();
        }

        // A region is only read when a city is present. With both present the field reads "City -
        // Region", and with only a city it shows just the city name.
        if (customer.getAddress_obj() != null && customer.getAddress_obj() != null && customer.getAddress_obj().getCity() != null && customer.getAddress_obj().getCity().getName() != null) {
            city_id = "" + customer.getAddress_obj().getCity().getId();
            city.setText("" + customer.getAddress_obj().getCity().getName());
            if (customer.getAddress_obj() != null && customer.getAddress_obj() != null &&  customer.getAddress_obj().getRegion() != null && customer.getAddress_obj().getRegion().getName() != null) {
                region_id = "" +  customer.getAddress_obj().getRegion().getId();
                city.setText(customer.getAddress_obj().getCity().getName() + " - " + customer.getAddress_obj().getRegion().getName());
            }
        }
        // Coordinates are copied even when they are 0, which leaves the map without a marker.
        lat=customer.getAddress_obj().getLat();
        lng=customer.getAddress_obj().getLng();

    }


    /**
     * Stores the ready map, centres it on a fixed point at zoom 15, and places the saved marker if
     * a location is already known.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                26.1499072, 50.4524726), 15));
        mMap.setOnMapClickListener(this);
        // With gestures off the map only serves as a preview, and taps go to onMapClick, which
        // opens the full location picker.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // Covers a location loaded from the profile before the map became ready.
        if(lat!=0){
            setMapData();
        }

    }

    @Override
    public void onMapClick(LatLng point) {
        detectLocation();
    }

    /**
     * Opens MapActivity to pick a location, but only once location permission is granted and a
     * location source is available.
     */
    @BindClick(R.id.edit)
    private void detectLocation() {
        // Without permission, on API 23 and up it asks for it and returns; the answer comes back
        // through onRequestPermissionsResult.
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
                return;
            }
        } else {
            GPS_Tracker gps_tracker = new GPS_Tracker(this);
            if (gps_tracker.canGetLocation()) {


                Intent intent = new Intent(AddressSellerActivity.this, MapActivity.class);
                intent.putExtra("type", "1");
                // Passes the current coordinates, which are 0 when nothing has been picked yet.
                intent.putExtra("Lat", lat);
                intent.putExtra("Lng", lng);
                startActivityForResult(intent, 1010);

            } else {
                // With location turned off it opens the system location settings instead of the
                // picker.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries only if the permission was granted, so a denial ends the flow without a second
        // prompt.
        if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE && PermissionUtils.areLocationPermissionsGranted(this)) {
            detectLocation();
        }
    }

    @BindClick(R.id.select_city)
    void SelectCity() {
        Intent intent = new Intent( AddressSellerActivity.this, CountryCityActivity.class);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 102);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (102 == requestCode) {
            if (resultCode == RESULT_OK) {

                // Each extra is applied only when present, so a missing one keeps the earlier
                // value.
                if (data.getStringExtra("city_id") != null) {
                    city_id = data.getStringExtra("city_id");
                }

                if (data.getStringExtra("region_id") != null) {
                    region_id = data.getStringExtra("region_id");
                }
                if (data.getStringExtra("city_name") != null) {

                    if (data.getStringExtra("region_name") != null) {
                        // Picker results use " , " as the separator, while the stored address uses
                        // " - ".
                        city.setText(data.getStringExtra("city_name") + " , " + data.getStringExtra("region_name"));
                        cityStr = data.getStringExtra("city_name");
                    } else {
                        city.setText(data.getStringExtra("city_name"));
                        cityStr = data.getStringExtra("city_name");
                    }
                }
            }
        }else
            if (1010 == requestCode) {
                if (resultCode == RESULT_OK && data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                    // Both coordinates arrive as string extras and are parsed into doubles.
                    lat = Double.parseDouble(data.getStringExtra("LAT"));
                    lng = Double.parseDouble(data.getStringExtra("LNG"));
                    // If the map isn't ready yet the marker is placed later by onMap, because lat
                    // is already set.
                    if (mMap != null) {
                        setMapData();
                    }
                }
            }
    }

    /**
     * Switches the edit button to a check icon and clears the map, so only one marker is ever
     * shown.
     */
    private void setMapData() {
        edit.setImageResource(R.drawable.ic_cicle_check);
        mMap.clear();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation));
        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
    }


    @BindClick(R.id.save)
    private void addAddress() {
        hideKeyboard( this, findViewById( R.id.login_form ) );

        if (!Tools.isNetworkAvailable( getApplicationContext() )) {
            snackInternet();
        }else{
            boolean cancel = false;
            View focusView = null;
            // Reset errors.
            city.setError( null );
            address.setError( null );
            String msg="";

            // The street text is read from the field at save time, replacing any prefilled value.
            addressStr=address.getText().toString();

            // The checks are separate ifs rather than else-ifs, so all of them run and the last
            // one to fail sets msg and focusView. For example, an empty address with lat 0 shows
            // the pickup error and focuses the edit button.
            if( addressStr.isEmpty()) {
                address.setError( getString( R.string.error_invalid_address ) );
                msg= getString( R.string.error_invalid_address );
                focusView = address;
                cancel = true;
            }  if( city_id.isEmpty() || city_id.equals( "0" )) {
                city.setError( getString( R.string.selectCity ) );
                msg= getString( R.string.selectCity );
                focusView = city;
                cancel = true;
            }  if( region_id.isEmpty() || region_id.equals( "0" ) ) {
                city.setError( getString( R.string.selectRegion ) );
                msg= getString( R.string.selectRegion );
                focusView = city;
                cancel = true;
            }  if(   lat == 0) {
                msg= getString( R.string.error_invalid_pickup );
                focusView = edit;
                cancel = true;
            }

            if (cancel) {
                // There was an error; focus the last field with an error
                // and show its message.
                focusView.requestFocus();
                snack(msg);
            } else {

                mProgressView.setVisibility( View.VISIBLE );

                // Sends the address text, the city and region ids and the coordinates for the
                // current customer and country; the progress view is hidden in every callback.
                subscription = WebService.getInstance().getRouter().
                        updateProfileAddressLocation(settings.getCustomerTokenBearer() , settings.getCustomerInfo(this).getId(),
                                addressStr,city_id,region_id, lat, lng,settings.getCountry().getId()).
                        subscribeOn(Schedulers.newThread()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Subscriber<CustomerResponse>() {
                            @Override
                            public void onCompleted() {
                                mProgressView.setVisibility( View.GONE );
                            }

                            @Override
                            public void onError(Throwable e) {
                                mProgressView.setVisibility( View.GONE );
                                snack(getString(e instanceof IOException ? R.string.error_connection : R.string.error_server));
                            }

                            @Override
                            public void onNext(CustomerResponse customerResponse) {
                                mProgressView.setVisibility( View.GONE );
                                // The returned customer is stored before the status check, so it
                                // is saved even when the status is false.
                                settings.setCustomerInfo(AddressSellerActivity.this,customerResponse.getResponse());
                                // Only a true status shows the success message, sets status and
                                // closes the screen.
                                if( customerResponse.getError().isStatus()){
                                    snack(getResources().getString(R.string.addressAdded));
                                    status="true";
                                    onBackPressed();
                                }

                            }
                        });


            }

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save that is still in flight so its callbacks don't touch views after the
        // activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // Always RESULT_OK; the caller relies on the "update" value to know whether the address
        // was saved.
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
