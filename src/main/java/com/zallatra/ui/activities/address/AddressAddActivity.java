/*
 * Lets a customer create a new address or edit an existing one from a form, a city and region
 * picker and a map location picker, then sends it to the router's addAddress or editAddress call.
 * onCreate binds the views and runs initialization. That seeds country values from settings and,
 * when the "edit" extra is "true", fills the form from the serialized Address. Picker results
 * arrive in onActivityResult and update the shared fields city_id, region_id, cityStr, lat and
 * lng, which addAddress later validates and sends. After a successful response, status becomes
 * "true" and onBackPressed returns it as the "update" extra.
 */
package com.zallatra.ui.activities.address;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Address;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.zallatra.utilities.PermissionUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Form screen that also listens for map taps, so any tap on the embedded map opens the location
 * picker.
 */
@BindLayout(R.layout.activity_address_add)
public class AddressAddActivity extends AppActivity implements GoogleMap.OnMapClickListener  {
    @BindView(R.id.edit)
    FloatingActionButton edit;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.offerTitle)
    EditText offerTitle;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.phoneAlternate)
    EditText mPhoneAlternate;
    @BindView(R.id.city)
    EditText city;
    @BindView(R.id.street)
    EditText street;
    @BindView(R.id.building)
    EditText building;
    @BindView(R.id.floor)
    EditText floor;
    @BindView(R.id.apartment)
    EditText apartment;
    @BindView(R.id.landmark)
    EditText landmark;
    @BindView(R.id.postalCode)
    EditText postalCode;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    @BindView(R.id.country_flagAlternate)
    AppCompatImageView country_flagAlternate;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.country_codeAlternate)
    TextView countryCodeAlternate;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.defaultAddress)
    CheckBox defaultAddress;
    @BindView(R.id.login_progress)
    View mProgressView;
    /**
     * Holds the pending add or edit request so onDestroy can unsubscribe it.
     */
    Subscription subscription;
    /**
     * Stays "false" until the server reports success, then becomes "true". onBackPressed always
     * returns it to the caller as the "update" extra.
     */
    String status = "false";
    /**
     * Starts at "1" and is overwritten by the settings country in initialization, and again by the
     * address's country in edit mode.
     */
    String country_id = "1";
    /**
     * Both ids use "0" for nothing selected, and addAddress rejects "0" and the empty string
     * alike.
     */
    String region_id = "0";
    String city_id = "0";
    /**
     * Used only as the shown prefix when an edited address's mobile can't be split from a known
     * country phone code.
     */
    String country_code = "+20";
    /**
     * Rebuilt from the fragments below on every submit, so a value loaded in edit mode is replaced
     * before it is sent.
     */
    String fullAddress = "";
    String countryStr = "";
    String cityStr = "";
    /**
     * Per-submit fragments of fullAddress, each either empty or ending in its own separator.
     */
    String Country2 = "";
    String City2 = "";
    String Street2 = "";
    String Building2 = "";
    String Floor2 = "";
    String Apartment2 = "";
    Address address;
    /**
     * Mirrors the default checkbox as 1 or 0 and is sent as is.
     */
    int isDefault =0;
    /**
     * Stays 0 for a new address and is passed only to editAddress.
     */
    int address_id =0;
    Customer customer;
    /**
     * A lat of 0 means no location was picked. onMap and addAddress test only lat, not lng.
     */
    double lat,lng;
    /**
     * Chooses between the editAddress and addAddress calls when submitting.
     */
    boolean isEdit = false;
    /**
     * Reused for every marker drawn by setMapData.
     */
    MarkerOptions markerOptions;
    SupportMapFragment mapFragment;
    GoogleMap mMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialization reads the bound view fields, so binding has to run first.
        Spork.bind(this);
        initialization();
    }
    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The customer's id is sent twice in both the add and edit requests.
        customer = settings.getCustomerInfo(AddressAddActivity.this);
        // The city text can't be typed into. Its value comes only from the city picker result or
        // from an edited address.
        city.setFocusable(false);
        city.setClickable(true);
        // The listener is registered before setAddressData, so the setChecked call there also sets
        // isDefault in edit mode.
        defaultAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton c, boolean isChecked) {
                if(isChecked){
                    isDefault = 1;
                }else{
                    isDefault =0;
                }
            }
        });
        // Seeds both phone prefixes, country_id and countryStr from the saved country. Edit mode
        // may overwrite them with the address's own country.
        if (settings.getCountry() != null && settings.getCountry().getPhone_code()!=null){
            countryCode.setText("+"+settings.getCountry().getPhone_code());
            countryCodeAlternate.setText("+"+settings.getCountry().getPhone_code());
            country_id = ""+settings.getCountry().getId();
            countryStr = ""+settings.getCountry().getName();

        }
        if (settings.getCountry() != null && settings.getCountry().getImage()!=null){
            Picasso.with(this).load( Constants.APP_BASE_IMAGE+settings.getCountry().getImage()).into(country_flag);
            Picasso.with(this).load( Constants.APP_BASE_IMAGE+settings.getCountry().getImage()).into(country_flagAlternate);
        }
        // Edit mode needs the "edit" extra to be the exact string "true" and an Address under
        // "address". Any other value opens an empty add form.
        if (getIntent().getStringExtra("edit") != null && getIntent().getStringExtra("edit").equals("true") ) {
            title.setText(getString(R.string.editddress));
            this.isEdit =true;
            address = (Address) getIntent().getSerializableExtra("address");
            setAddressData(address);
        }else{
            title.setText(getString(R.string.addAddress));
            this.isEdit =false;
        }
        // The map loads asynchronously. Because lat is already set in edit mode by the time onMap
        // runs, the saved location can be drawn then.
        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });

    }
    /**
     * Copies only non-null, non-empty values into the fields, so blanks in the stored address
     * leave the inputs empty. City, region and country ids are taken only when the country has a
     * phone code.
     */
    private void setAddressData(Address address){
        address_id = address.getId();
        if (address.getName()!= null && !address.getName().isEmpty()){
            offerTitle.setText(address.getName());
        }
        if (address.getAddress()!= null && !address.getAddress().isEmpty()){
            fullAddress = address.getAddress();
        }
        if (address.getStreet()!= null && !address.getStreet().isEmpty()){
            street.setText(address.getStreet());
        }
        if (address.getBuilding()!= null && !address.getBuilding().isEmpty()){
            building.setText(address.getBuilding());
        }
        if (address.getFloor()!= null && !address.getFloor().isEmpty()){
            floor.setText(address.getFloor());
        }
        if (address.getApartment()!= null && !address.getApartment().isEmpty()){
            apartment.setText(address.getApartment());
        }
        if (address.getLandmark()!= null && !address.getLandmark().isEmpty()){
            landmark.setText(address.getLandmark());
        }
        if (address.getPostal_code()!= null && !address.getPostal_code().isEmpty()){
            postalCode.setText(address.getPostal_code());
        }
        lat = address.getLat();
        lng = address.getLng();
        // Fires the checkbox listener when the state changes, which updates isDefault.
        defaultAddress.setChecked(address.getIs_default()==1);
        // Reads the activity's address field, which initialization assigned before calling this
        // method.
        setMobileValue();

        // A missing region sets region_id to "", which addAddress rejects, so the user must pick a
        // city and region again before saving.
        if (address.getCity()!=null && address.getCity().getCountry()!=null &&
                address.getCity().getCountry().getPhone_code()!=null && !address.getCity().getCountry().getPhone_code().isEmpty()){

            if (address.getRegion()!= null && address.getRegion().getName()!=null){
                // Shows "City , Region" in the field, the same format used after a picker result.
                city.setText(address.getCity().getName() + " , " + address.getRegion().getName());
            }else{
                city.setText(address.getCity().getName());
            }
            countryStr = address.getCity().getCountry().getName();
            cityStr = address.getCity().getName();
            city_id = ""+address.getCity().getId();
            region_id = address.getRegion()!= null ?  ""+address.getRegion().getId() :"";
            country_id = ""+address.getCity().getCountry().getId();
            countryCode.setText("+"+address.getCity().getCountry().getPhone_code());
            countryCodeAlternate.setText("+"+address.getCity().getCountry().getPhone_code());

        }

        // Without a country image on the address, both flags fall back to the default drawable
        // instead of keeping the settings flag.
        if (address.getCity()!=null && address.getCity().getCountry()!=null &&
                address.getCity().getCountry().getImage()!=null && !address.getCity().getCountry().getImage().isEmpty()){
            Picasso.with(this).load( Constants.APP_BASE_IMAGE+address.getCity().getCountry().getImage()).into(country_flag);
            Picasso.with(this).load( Constants.APP_BASE_IMAGE+address.getCity().getCountry().getImage()).into(country_flagAlternate);

        }else{
            country_flag.setImageResource(R.drawable.ic_flag_default);
            country_flagAlternate.setImageResource(R.drawable.ic_flag_default);
        }
    }
    /**
     * Splits a stored number back into the local part shown in the field. It removes the first
     * occurrence of the country phone code, then every '+'. Example: mobile "+201001234567" with
     * code "20" becomes "+1001234567", then "1001234567".
     */
    private void setMobileValue() {
        if (address.getMobile()!= null && address.getCity()!=null && address.getCity().getCountry()!=null && address.getCity().getCountry().getPhone_code()!=null &&
                !address.getMobile().isEmpty() && !address.getCity().getCountry().getPhone_code().isEmpty()){
            String result = address.getMobile().replaceFirst(address.getCity().getCountry().getPhone_code(), "").replace("+", "");
            mPhone.setText(result);
            if (address.getPhone()!= null && !address.getPhone().isEmpty()){
                String result2 = address.getPhone().replaceFirst(address.getCity().getCountry().getPhone_code(), "").replace("+", "");
                mPhoneAlternate.setText(result2);
            }
        }else{
            // Without a usable phone code, the stored numbers are shown unchanged under the fixed
            // country_code prefix.
            if (address.getMobile()!= null && !address.getMobile().isEmpty()){
                mPhone.setText(address.getMobile());
            }
            if (address.getPhone()!= null && !address.getPhone().isEmpty()){
                mPhoneAlternate.setText(address.getPhone());
            }
            countryCode.setText(country_code);
            countryCodeAlternate.setText(country_code);
        }
    }

    /**
     * Centres the camera on a fixed coordinate at zoom 15 and then draws the saved marker, if any.
     * Gestures are turned off, so the map acts as a preview and taps only open the picker.
     */
    private void onMap(GoogleMap googleMap){
        mMap = googleMap;

        LatLng coordinate = new LatLng(26.1499072,50.4524726);
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(
                coordinate, 15);
        mMap.moveCamera(location);
        mMap.setOnMapClickListener(AddressAddActivity.this);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        if (lat != 0){
            setMapData();
        }
    }
    @Override
    public void onMapClick(LatLng latLng) {
        detectLocation();
    }

    /**
     * Reached from the select_mapLayout click, a map tap or a granted permission. Without
     * permission it asks for it on API 23 and above and does nothing below that. With permission
     * it opens location settings if the tracker can't get a location, otherwise it opens
     * MapActivity with the current lat and lng under request code 1010.
     */
    @BindClick(R.id.select_mapLayout)
    private void detectLocation(){
        GPS_Tracker tracker;
            if (!PermissionUtils.areLocationPermissionsGranted(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
                }
            } else {

                tracker = new GPS_Tracker(this);
                if (false == (tracker.canGetLocation())) {
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } else {
                    Intent intent = new Intent(this, MapActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("Lat", lat);
                    intent.putExtra("Lng", lng);
                    startActivityForResult(intent, 1010);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Calls detectLocation again for the location request only once the location permission has been
            // granted, so a denial does not trigger another request.
            if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE && PermissionUtils.areLocationPermissionsGranted(this)) {
                detectLocation();
            }
        }

    /**
     * Opens the country and city picker with type "3". Its result comes back under request code
     * 102.
     */
    @BindClick(R.id.city_layout)
    void SelectCity(){
        Intent intent = new Intent(this, CountryCityActivity.class);
        intent.putExtra("type", "3");
        startActivityForResult(intent,102);
    }

    /**
     * Code 102 updates the city and region ids and the city label. The flag is replaced only when
     * a non-empty one is returned. Code 1010 parses the returned "LAT" and "LNG" strings. Other
     * codes and cancelled results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (102 == requestCode && RESULT_OK == resultCode) {

            if (data.getStringExtra("city_id") != null ){
                city_id = data.getStringExtra("city_id");
            }
            if (data.getStringExtra("region_id") != null ){
                region_id = data.getStringExtra("region_id");
            }
            if (data.getStringExtra("city_name") != null){
                if (data.getStringExtra("region_name") != null){
                    city.setText(data.getStringExtra("city_name") + " , " + data.getStringExtra("region_name"));
                    // cityStr keeps only the city name here, but addAddress later reads it again
                    // from the field text, which includes the region.
                    cityStr =data.getStringExtra("city_name");
                }else{
                    city.setText(data.getStringExtra("city_name"));
                    cityStr =data.getStringExtra("city_name");
                }
            }
            city.setError(null);
            if (data.getStringExtra("flag") != null &&  !data.getStringExtra("flag").isEmpty() ){
                Picasso.with(this).load( Constants.APP_BASE_IMAGE+data.getStringExtra("flag")).into(country_flag);
                Picasso.with(this).load( Constants.APP_BASE_IMAGE+data.getStringExtra("flag")).into(country_flagAlternate);

            }
        }
        else if (1010 == requestCode && RESULT_OK == resultCode) {
            if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                lat = Double.parseDouble(data.getStringExtra("LAT"));
                lng = Double.parseDouble(data.getStringExtra("LNG"));
                // If the map isn't ready yet, the new lat is still kept, and onMap draws the
                // marker once the map loads because lat is non-zero.
                if (mMap != null) {
                    setMapData();
                }
            }
        }


    }

    /**
     * Swaps the edit button icon to a check mark to show a location is set. It clears the map so
     * only one marker remains, then centres on the point at zoom 15. Callers must make sure mMap
     * is not null.
     */
    private void setMapData(){
        edit.setImageResource(R.drawable.ic_cicle_check);
        mMap.clear();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation));
        mMap.addMarker(markerOptions);
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lng), 15);
        mMap.moveCamera(location);

    }

    @BindClick(R.id.add_button)
    private void addAddress(){
        hideKeyboard(this, findViewById(R.id.login_form));
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            snackInternet();
        } else {
            offerTitle.setError(null);
            city.setError(null);
            mPhone.setError(null);
            mPhoneAlternate.setError(null);
            city.setError(null);
            String titleStr = offerTitle.getText().toString();
            // Takes the label text, so with a region picked the full address contains "City ,
            // Region".
            cityStr =  city.getText().toString();
            String streetStr =  street.getText().toString();
            String buildingStr =  building.getText().toString();
            String floorStr =  floor.getText().toString();
            String apartmentStr =  apartment.getText().toString();
            String landmarkStr =  landmark.getText().toString();
            String mobileStr = mPhone.getText().toString();
            String mobileAlternateStr = mPhoneAlternate.getText().toString();
            String postalCodeStr = postalCode.getText().toString();
            // Country, city and street fragments are kept in fields, cleared on each submit, and
            // each one is set only when its input is non-empty.
            Country2 = City2 = Street2 = Building2 = Floor2 = Apartment2 = "";
            if (!countryStr.isEmpty()){
                Country2 = countryStr + " , ";
            }
            if (!cityStr.isEmpty()){
                City2 = cityStr + " , " ;
            }
            if (!streetStr.isEmpty()){
                Street2 = "Street: " + streetStr + " , " ;
            }
            if (!buildingStr.isEmpty()){
                Building2 = "Building: " + buildingStr + " , " ;
            }
            if (!floorStr.isEmpty()){
                Floor2 = "Floor: " + floorStr + " , " ;
            }
            if (!apartmentStr.isEmpty()){
                Apartment2 = "Apartment: " + apartmentStr ;
            }
            // Example: country "A", city "B", street "S" and apartment "4" with no building or
            // floor give "A , B , \nStreet: S , Apartment: 4". With an apartment the string
            // doesn't end in a separator, so the trim below leaves it unchanged.
            fullAddress = Country2 + City2 + "\n" + Street2 + Building2 + Floor2 + Apartment2;

            // Drop a trailing " , " separator
            if (fullAddress.length() > 1){
                if (fullAddress.charAt(fullAddress.length() - 2) == ','){
                fullAddress = fullAddress.substring(0, fullAddress.length() - 2);
                }
            }
            // Every failing check marks its own field, but focusView and errorMsg are overwritten
            // each time, so the last failing check decides focus and the snackbar message.
            // Example: an empty title with no location shows the title error and the pickup
            // message, and focus goes to the edit button.
            boolean cancel = false;
            View focusView = null;
            String errorMsg = null;
            if (titleStr.isEmpty()) {
                offerTitle.setError(getString(R.string.addTitle));
                focusView = offerTitle;
                cancel = true;
                errorMsg = getString(R.string.addTitle);
            }
            if (mobileStr.isEmpty()) {
                mPhone.setError(getString(R.string.addPhone));
                focusView = mPhone;
                cancel = true;
                errorMsg = getString(R.string.addPhone);
            }

            if (streetStr.isEmpty()) {
                street.setError(getString(R.string.error_invalid_street));
                focusView = street;
                cancel = true;
                errorMsg = getString(R.string.error_invalid_street);
            }
            if (buildingStr.isEmpty()) {
                building.setError(getString(R.string.error_invalid_building));
                focusView = building;
                cancel = true;
                errorMsg = getString(R.string.error_invalid_building);
            }
            if (floorStr.isEmpty()) {
                floor.setError(getString(R.string.error_invalid_floor));
                focusView = floor;
                cancel = true;
                errorMsg = getString(R.string.error_invalid_floor);
            }
            if (city_id.isEmpty()|| city_id.equals("0")) {
                city.setError(getString(R.string.selectCity));
                focusView = city;
                cancel = true;
                errorMsg = getString(R.string.selectCity);
            }
            // Shares the city field with the city check, so its region message replaces the city
            // message there.
            if (region_id.isEmpty() || region_id.equals("0")) {
                city.setError(getString(R.string.selectRegion));
                focusView = city;
                cancel = true;
                errorMsg = getString(R.string.selectRegion);
            }

            // A missing location has no field error. Focus moves to the edit button and the
            // snackbar names the problem.
            if (lat == 0) {
                focusView = edit;
                cancel = true;
                errorMsg = getString(R.string.error_invalid_pickup);
            }
            if (cancel) {
                focusView.requestFocus();
                snack(errorMsg);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
                // Rebuilds the full number without '+'. Example: "+20" and "1001234567" give
                // "201001234567". An empty alternate field is sent empty.
                mobileStr = (countryCode.getText().toString()+ mobileStr).replace("+", "");
                if (!mobileAlternateStr.isEmpty()) {
                    mobileAlternateStr = (countryCodeAlternate.getText().toString()+ mobileAlternateStr).replace("+", "");
                }
                // Both calls take the same arguments except address_id, which only the edit call
                // receives.
                Router router = WebService.getInstance().getRouter();
                Tools.log("address "  , customer.getId()+" - "+address_id+" - "+country_id+" - "+city_id+" - "+region_id+" - "+titleStr+" - "+
                        fullAddress+" - "+streetStr+" - "+buildingStr +" - "+floorStr+" - "+apartmentStr+" - "
                        +landmarkStr+" - "+mobileStr+" - "+mobileAlternateStr+" - "+postalCodeStr+" - "+lat+" - "+lng);

                Observable<TokenResponse> call = this.isEdit ? router.editAddress(settings.getCustomerTokenBearer(),customer.getId(),customer.getId(), address_id,country_id,city_id,region_id,titleStr,fullAddress,streetStr,buildingStr,floorStr,
                        apartmentStr,landmarkStr,mobileStr,mobileAlternateStr,postalCodeStr,isDefault ,lat,lng)
                        : router.addAddress(settings.getCustomerTokenBearer(),customer.getId(),customer.getId(), country_id,city_id,region_id,titleStr,fullAddress,streetStr,buildingStr,floorStr,
                        apartmentStr,landmarkStr,mobileStr,mobileAlternateStr,postalCodeStr,isDefault,lat,lng);
                // The request runs on a new thread and results come back on the main thread,
                // because the callbacks change views and show snackbars.
                this.subscription = call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TokenResponse>() {
                            @Override
                            public void onCompleted() {
                                mProgressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                mProgressView.setVisibility(View.GONE);
                                // Network failures (IOException) show the connection message, and
                                // any other error shows the server message.
                                snack(getString(e instanceof IOException ? R.string.error_connection : R.string.error_server));
                            }
                            @Override
                            public void onNext(TokenResponse response) {
                                mProgressView.setVisibility(View.GONE);
                                Tools.log("json ",new Gson().toJson(response));
                                // The activity closes only when the response reports success. A
                                // failed status just hides the progress view, and onError also
                                // shows a message; both leave the form open for another try.
                                if (response.getError().isStatus()) {
                                    // status is set before onBackPressed so the caller receives
                                    // "true" in the "update" extra.
                                    snack(getResources().getString(R.string.addressAdded));
                                    status = "true";
                                    onBackPressed();
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the base activity's resume handling.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks from touching views after the activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Adds nothing beyond the base activity's pause handling.
        super.onPause();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update", status);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
