/*
 * Edits an existing offer passed in the launching intent. It prefills the title, description,
 * phone, country code, flag, photo and city/region from that offer and shows a non-interactive map
 * with a pin at its coordinates. Child activities for choosing a city/region or a map location
 * return results that update the shared fields city_id, region_id, lat and lng. Submitting
 * validates the form, adds the phone code of the country in settings and sends an editOffer
 * request through RxJava. Leaving the screen always returns RESULT_OK, and its "update" extra
 * tells the caller whether an edit was saved.
 */
package com.zallatra.ui.activities.offer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Offers;
import com.zallatra.data.response.TokenResponse;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_offer_edit)
public class OfferEditActivity extends AppActivity implements GoogleMap.OnMapClickListener {

    /**
     * Result flag sent back in the "update" extra; it becomes "true" only after the server reports
     * success in addOffer.
     */
    String status = "false";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.selectCity)
    EditText selectCity;
    @BindView(R.id.details)
    EditText details;
    @BindView(R.id.offerTitle)
    EditText offerTitle;
    String city_name = "";
    @BindView(R.id.country_code)
    TextView countryCode;
    /**
     * Selected city and region ids, kept as strings and sent as-is; they start at "1", are
     * overwritten from the offer or the picker result, and addOffer rejects "0" for either.
     */
    String city_id = "1", region_id = "1";
    Subscription subscription;
    /**
     * Coordinates drawn by onMap and sent with the edit; they stay 0 unless the offer has both
     * coordinates non-zero or the map picker returns a location.
     */
    double lat = 0, lng = 0;

    @BindView(R.id.phone)
    EditText mPhone;
    GoogleMap mMap;
    MarkerOptions markerOptions;
    SupportMapFragment mapFragment;
    @BindView(R.id.verifyLocation)
    AppCompatImageView verify;
    /**
     * Offer being edited, read from the "offer" extra; its id names the offer in the edit request.
     */
    Offers offers;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    @BindView(R.id.mPhoto)
    ImageView mPhoto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initialization, which reads the @BindView fields straight away.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getString(R.string.editOffer));
        // Not focusable but clickable, so a tap opens the city picker through the selectCity click
        // binding instead of the keyboard.
        selectCity.setFocusable(false);
        selectCity.setClickable(true);
        offers = (Offers) getIntent().getSerializableExtra("offer");
        if (offers != null) {
            if (offers.getImage() != null && !offers.getImage().isEmpty()) {
                // The first load uses NetworkPolicy.OFFLINE, so only a cached copy is used; if
                // that fails, onError retries over the network, and if that fails too the logo is
                // shown.
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + offers.getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(mPhoto, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        if (offers.getImage() != null && !offers.getImage().isEmpty()) {
                            Picasso.with(OfferEditActivity.this).load(Constants.APP_BASE_IMAGE + offers.getImage()).placeholder(R.drawable.logo).into(mPhoto, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    mPhoto.setImageResource(R.drawable.logo);
                                }
                            });
                        }
                    }
                });
            }
            if (offers.getCity() != null && offers.getCity().getName() != null) {
                city_id = offers.getCity().getId() + "";
                selectCity.setText(offers.getCity().getName());
                // With a region name the field reads "City - Region", replacing the city-only text
                // set just above.
                if (offers.getRegion() != null && offers.getRegion().getName() != null) {
                    region_id = offers.getRegion().getId() + "";
                    selectCity.setText(offers.getCity().getName() + " - " + offers.getRegion().getName());
                }
            }
            offerTitle.setText(offers.getName());
            details.setText(Tools.updateDesc(offers.getDesc()));
            // region_id is taken from any region, even when the city-and-name branch above was
            // skipped.
            if (offers.getRegion() != null) {
                region_id = offers.getRegion().getId() + "";
            }
            if (offers.getCountry() != null) {
                if (offers.getCountry() != null && offers.getCountry().getPhone_code() != null) {
                    countryCode.setText("+" + offers.getCountry().getPhone_code());
                    if (offers.getMobile() != null) {
                        // The first occurrence of the phone code is removed, then every "+"; for
                        // example "+966501234567" with code "966" becomes "+501234567" and then
                        // "501234567". replaceFirst treats the code as a regex, which is plain for
                        // digits.
                        String phone = offers.getMobile().replaceFirst(offers.getCountry().getPhone_code(), "").replace("+", "");
                        mPhone.setText(phone);
                    }
                }
                if (offers.getCountry() != null && offers.getCountry().getImage() != null) {
                    Picasso.with(this).load(Constants.APP_BASE_IMAGE + offers.getCountry().getImage()).into(country_flag);
                }
            }
        }
        // A single MarkerOptions is reused for every pin, so its position and icon are set again
        // before each addMarker.
        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously, so onMap draws the pin at whatever lat and lng hold when
        // the callback runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
        // A zero in either coordinate counts as no stored location; lat and lng then stay 0 and
        // the map centres on (0, 0).
        if (offers != null && offers.getLat() != 0 && offers.getLng() != 0) {
            if (mMap != null) {
                mMap.clear();
                markerOptions.position(new LatLng(offers.getLat(), offers.getLng()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(offers.getLat(), offers.getLng()), 15));
            } else {
                // lat and lng are set before this callback is registered, so onMap places the pin
                // at the offer's location.
                lat = offers.getLat();
                lng = offers.getLng();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        onMap(googleMap);
                    }
                });

            }
        }
    }

    /**
     * Keeps the map, centres it at zoom 15 on lat/lng, disables all gestures so it acts only as a
     * preview, and drops the pin; taps still reach onMapClick.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        detectLocation();
    }

    @BindClick(R.id.verifyLocation)
    void detectLocation() {
        // Three outcomes: no permission requests it (only on API 23 and above); permission plus an
        // available location opens MapActivity; otherwise the system location settings open.
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
            }
        } else {
            if (new GPS_Tracker(this).canGetLocation()) {
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("type", "1");
                // Request code 1010 is matched in onActivityResult, which reads the LAT and LNG
                // extras.
                startActivityForResult(intent, 1010);
            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    }

    @BindClick(R.id.selectCity)
    void selectCity() {
        Intent intent = new Intent(this, CountryCityActivity.class);
        intent.putExtra("type", "2");
        // Request code 101 is matched in onActivityResult, which reads the city and region ids and
        // names.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result for the location request re-runs the whole check, so the picker opens once
        // permission is granted.
        if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE && PermissionUtils.areLocationPermissionsGranted(this)) {
            detectLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("code") != null) {
                countryCode.setText("+" + data.getStringExtra("code"));
            }
            if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
            }
        } else if (101 == requestCode && resultCode == RESULT_OK) {
            // Each id changes only when its extra is present; a missing one keeps the earlier
            // value.
            if (data.getStringExtra("city_id") != null) {
                city_id = data.getStringExtra("city_id");
            }
            if (data.getStringExtra("region_id") != null) {
                region_id = data.getStringExtra("region_id");
            }
            if (data.getStringExtra("city_name") != null) {
                // city_name is stored either way; the field shows "City - Region" only when a
                // region name came back.
                if (data.getStringExtra("region_name") != null) {
                    selectCity.setText(data.getStringExtra("city_name") + " - " + data.getStringExtra("region_name"));
                    city_name = data.getStringExtra("city_name");
                } else {
                    selectCity.setText(data.getStringExtra("city_name"));
                    city_name = data.getStringExtra("city_name");
                }
            }
        } else if (1010 == requestCode && resultCode == RESULT_OK) {
            // Only LAT is checked for presence; both strings are parsed as doubles.
            if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                lat = Double.parseDouble(data.getStringExtra("LAT"));
                lng = Double.parseDouble(data.getStringExtra("LNG"));
                // The verify icon switches to its verified image. The redraw repeats onMap after
                // clear removes the old pin; if the map is not ready yet, onMap later draws the
                // new lat and lng.
                verify.setImageResource(R.drawable.verified);
                if (mMap != null) {
                    mMap.clear();
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                    mMap.setOnMapClickListener(this);
                    mMap.getUiSettings().setAllGesturesEnabled(false);
                    markerOptions.position(new LatLng(lat, lng));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                    mMap.addMarker(markerOptions);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                }
            }
        }
    }

    /**
     * Validates the form and submits the edited offer.
     * If there are form errors, the errors are presented and nothing is sent.
     */
    @BindClick(R.id.cirLoginButton)
    private void addOffer() {
        // The keyboard is hidden before any check, so the snackbar messages are not covered.
        hideKeyboard(this, findViewById(R.id.login_form));
        // Offline, only the internet snackbar shows and no field is validated.
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            snackInternet();
        } else {
            // Reset errors.
            offerTitle.setError(null);
            details.setError(null);
            mPhone.setError(null);
            selectCity.setError(null);

            // Store values at the time of the edit attempt.
            String title = offerTitle.getText().toString();
            String description = details.getText().toString();
            // Newlines become "<br>" before the empty check and the send; "a\nb" becomes "a<br>b".
            description = description.replaceAll("\\n", "<br>");
            String phone = mPhone.getText().toString();

            // Checks run in order and each failure overwrites error_message and focusView, so the
            // last failing check wins; with an empty title and an empty description, both fields
            // show errors but the description gets focus and its message.
            boolean cancel = false;
            View focusView = null;
            String error_message = null;
            if (title.isEmpty()) {
                offerTitle.setError(getString(R.string.addTitle));
                error_message = getString(R.string.addTitle);
                focusView = offerTitle;
                cancel = true;
            }
            if (phone.isEmpty()) {
                mPhone.setError(getString(R.string.addPhone));
                error_message = getString(R.string.addPhone);
                focusView = mPhone;
                cancel = true;
            }
            // "0" means no choice for city or region; both errors go on selectCity, and the region
            // message replaces the city one when both apply.
            if (city_id.equals("0")) {
                selectCity.setError(getString(R.string.addCity));
                error_message = getString(R.string.addCity);
                focusView = selectCity;
                cancel = true;
            }
            if (region_id.equals("0")) {
                selectCity.setError(getString(R.string.selectRegion));
                error_message = getString(R.string.selectRegion);
                focusView = selectCity;
                cancel = true;
            }

            if (description.isEmpty()) {
                details.setError(getString(R.string.addDescription));
                error_message = getString(R.string.addDescription);
                focusView = details;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt the edit and focus the last
                // form field with an error.
                focusView.requestFocus();
                snack(error_message);
            } else {
                // The phone code of the country held in settings is prefixed without "+", for
                // example "966" + "501234567" gives "966501234567".
                phone = settings.getCountry().getPhone_code() + phone;
                mProgressView.setVisibility(View.VISIBLE);
                // The customer id, the title and the description are each passed twice. Work runs
                // on a new thread and results are observed on the main thread so the callbacks can
                // touch views; the Subscription is kept so onDestroy can cancel it.
                subscription = WebService.getInstance()
                        .getRouter()
                        .editOffer(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), offers.getId(), settings.getCountry().getId(), city_id, region_id, lat, lng, phone, title, title, description, description)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TokenResponse>() {
                            @Override
                            public void onCompleted() {
                                mProgressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the progress view is hidden; no message is
                                // shown.
                                mProgressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(TokenResponse tokenResponse) {
                                mProgressView.setVisibility(View.GONE);
                                // The snackbar shows, the result flag is set and the screen
                                // closes only when the response's error object reports
                                // status true.
                                if (tokenResponse.getError().isStatus()) {
                                    snack(getResources().getString(R.string.offerAdded));
                                    status = "true";
                                    onBackPressed();
                                } else {
                                    snack(tokenResponse.getError().getDesc());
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
        // Unsubscribing stops a late response from reaching the views of a destroyed activity.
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
        // The toolbar up arrow goes through onBackPressed so it returns the same result as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the "update" extra is "false" unless an edit succeeded.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }

}
