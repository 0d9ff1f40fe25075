/*
 * Collects a new offer (title, phone, details, photo, store, category, city and region, map
 * location) and uploads it after the user picks a package. On start it loads the user's stores and
 * shows the form only when at least one exists; otherwise it shows an add-store prompt. Each
 * picker runs as a separate activity for a result, and onActivityResult writes the chosen ids into
 * shared fields such as store_id, category_id, city_id, region_id, lat, lng and imagePath.
 * addOffer validates those fields and opens the package screen, whose OK result sets package_id
 * and calls submitOffer to send a multipart request. Back and up ask for confirmation and return
 * the status flag to the caller.
 */
package com.zallatra.ui.activities.offer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Stores;
import com.zallatra.data.model.StoresList;
import com.zallatra.data.response.OfferAddResponse;
import com.zallatra.data.response.StoresListResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.category.CategoryOffersAddActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.information.ProductCountryActivity;
import com.zallatra.ui.activities.store.StoreSelectActivity;
import com.zallatra.ui.activities.store.create.StoreAddActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.zallatra.utilities.PermissionUtils;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen for creating an offer; it also receives map taps, which all lead into the location picker
 * instead of moving a pin in place.
 */
@BindLayout(R.layout.activity_offer_add)
public class OfferAddActivity extends AppActivity implements GoogleMap.OnMapClickListener {

    // Request codes for permissions and activity results
    private static final int REQUEST_LOCATION_PERMISSION = 3;
    private static final int REQUEST_STORE_PERMISSION = 11;
    private static final int REQUEST_IMAGE_PERMISSION = 1000;
    private static final int REQUESTED_PIC_CODE = 13;
    private static final int ADD_CATEGORY_PERMISSIONS = 9;
    private static final int MY_STORES_PERMISSIONS = 10;
    /**
     * Handled in onActivityResult to update the phone prefix and flag from "code" and "flag"
     * extras.
     */
    private static final int CODE_RESULT = 100;
    private static final int CITY_RESULT = 101;
    /**
     * Result of MapActivity, carrying the picked coordinates back as "LAT" and "LNG" string
     * extras.
     */
    private static final int ADDRESS_RESULT = 1010;
    /**
     * Result of OffersPackagesActivity; an OK result is what triggers the actual upload.
     */
    private static final int OFFER_PACKAGES_PERMISSIONS = 23;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.login_form)
    ScrollView login_form;
    @BindView(R.id.offerTitle)
    EditText offerTitle;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.store)
    EditText store;
    @BindView(R.id.selectCity)
    EditText selectCity;
    @BindView(R.id.category)
    EditText category;
    @BindView(R.id.details)
    EditText details;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;

    @BindView(R.id.edit)
    FloatingActionButton edit;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    @BindView(R.id.verifyLocation)
    AppCompatImageView verify;

    @BindView(R.id.addStoreLay)
    View addStoreLay;
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.country_code)
    TextView countryCode;
    /**
     * The same MarkerOptions instance is repositioned and re-added whenever a new location
     * arrives, so only its latest position matters.
     */
    SupportMapFragment mapFragment;
    GoogleMap mMap;
    MarkerOptions markerOptions;

    /**
     * Filled by getStores with addAll, so every reload clears it first to avoid duplicates; the
     * "position" extra from StoreSelectActivity indexes into this list.
     */
    ArrayList<Stores> storeArrayList = new ArrayList<>();
    AttachBottomFragment attachFragment;
    /**
     * Built only when the store list is non-empty, and SelectStore relies on that to pass a
     * non-null wrapper.
     */
    StoresList storesList;
    /**
     * The selected store, kept only when it has at least one category; null blocks the category
     * picker and is also forwarded to the package and success screens.
     */
    Stores stores;

    /**
     * status stays "false" until a package is chosen or the upload succeeds, and is returned as
     * "update" on exit. city_id and region_id use "0" to mean not chosen, which addOffer rejects.
     */
    String status = "false", titleOffer, descriptionOffer, phoneOffer, city_name = "", city_id = "0",
            region_id = "0", package_id;

    /**
     * Zero means nothing picked; category_id is reset to 0 whenever a different store is chosen.
     */
    int store_id = 0, category_id = 0;
    /**
     * Stay 0.0 until MapActivity returns, so the map first renders a pin at latitude 0, longitude
     * 0.
     */
    double lat = 0.0, lng = 0.0;

    /**
     * Null means no photo; addOffer refuses to continue without one, and submitOffer reads the
     * file for the upload body.
     */
    File imagePath = null;


    /**
     * Holds only the most recent request, so a later upload replaces the store-list subscription
     * that onDestroy would cancel.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bindings must be in place before initialization touches any bound view.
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

        // A customer whose country differs from the selected country is sent to
        // ProductCountryActivity; finish() only schedules closing, so the rest of this setup still
        // runs.
        if (settings.getCountry().getId() != settings.getCustomerInfo(this).getCountry_id()) {
            startActivity(new Intent(this, ProductCountryActivity.class));
            finish();
        }
        title.setText(getString(R.string.addOffer));
        // Store, category and city fields are made non-focusable so they only show the picked
        // values instead of accepting typed text.
        store.setFocusable(false);
        store.setClickable(true);
        category.setFocusable(false);
        category.setClickable(true);
        selectCity.setFocusable(false);
        selectCity.setClickable(true);
        // Prefix and flag come from the selected country, for example phone code "20" shows as
        // "+20".
        if (settings.getCountry() != null && settings.getCountry().getPhone_code() != null) {
            countryCode.setText("+" + settings.getCountry().getPhone_code());
        }
        if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).into(country_flag);
        }

        // Hide the button while the form is scrolled, show it again at the top
        login_form.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Java binds && tighter than ||, so any positive offset hides the button while a
                // negative one hides it only if it is shown. For example, 120 hides it and 0 shows
                // it again.
                int scrollY = login_form.getScrollY();
                if (scrollY > 0 || scrollY < 0 && edit.isShown())
                    edit.hide();
                else
                    edit.show();

            }
        });

        markerOptions = new MarkerOptions();
        // The map loads asynchronously, so mMap stays null until onMap runs.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });


        // The store request decides whether the form or the add-store prompt is visible.
        getStores();

    }

    /**
     * Centers on the current lat and lng, which are 0.0 before a location is picked. Gestures are
     * disabled so the map works as a static preview, and a tap goes to onMapClick.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0f));
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));

        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0f));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the preview opens the full location picker through the same permission and
        // GPS checks as the verify icon.
        detectLocation();

    }

    /**
     * Requests the customer's stores for the selected country and language; the customer id is
     * passed twice to fill two router parameters.
     */
    private void getStores() {
        subscription = WebService.getInstance().getRouter()
                .getMyStoreList(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                        settings.getCustomerInfo(this).getId(),settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoresListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // IOException is treated as a connectivity problem, and any other failure
                        // gets the generic server message.
                        if (error instanceof IOException)
                            snackInternet();
                        else
                            snack(getString(R.string.error_server));

                    }

                    @Override
                    public void onNext(StoresListResponse storesListResponse) {
                        // Responses are appended, so callers clear the list before calling again.
                        // A non-empty result shows the form and the photo button; an empty one
                        // shows only the add-store layout.
                        storeArrayList.addAll(storesListResponse.getResponse().getStores());
                        if (storeArrayList.size() > 0) {
                            storesList = new StoresList();
                            storesList.setStores(storeArrayList);
                            addStoreLay.setVisibility(View.GONE);
                            login_form.setVisibility(View.VISIBLE);
                            edit.setVisibility(View.VISIBLE);

                        } else {
                            addStoreLay.setVisibility(View.VISIBLE);
                            login_form.setVisibility(View.GONE);
                            edit.setVisibility(View.GONE);
                        }


                    }
                });
    }

    @BindClick(R.id.verifyLocation)
    void detectLocation() {

        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            GPS_Tracker gps = new GPS_Tracker(this);
            if (gps.canGetLocation()) {
                Intent intent = new Intent(this, MapActivity.class);
                // The "type" value "1" and the "Lat"/"Lng" keys are read by MapActivity, so their
                // spelling has to match there.
                intent.putExtra("type", "1");
                intent.putExtra("Lat", lat);
                intent.putExtra("Lng", lng);
                startActivityForResult(intent, ADDRESS_RESULT);

            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            }
        }
    }

    @BindClick(R.id.addStore)
    void addStore() {
        Intent store = new Intent(this, StoreAddActivity.class);
        store.putExtra("type", "1");
        startActivityForResult(store, REQUEST_STORE_PERMISSION);
    }

    @BindClick(R.id.edit)
    private void updatePhoto2() {
        updatePhoto();
    }

    @BindClick(R.id.input_layout_photo)
    private void updatePhoto() {
        attachFragment = new AttachBottomFragment();
        Bundle bundle = new Bundle();

        attachFragment.setArguments(bundle);
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    /**
     * Relies on attachFragment having been created by updatePhoto, otherwise dismiss would hit
     * null. Code 1 and code 2 both open SelectImageActivity under REQUESTED_PIC_CODE, differing
     * only in the "type" extra; other codes just close the sheet.
     */
    public void menuOption(int code) {
        attachFragment.dismiss();
        if (code == 1) {
            Intent image = new Intent(this, SelectImageActivity.class);
            image.putExtra("type", "1");
            startActivityForResult(image, REQUESTED_PIC_CODE);

        } else if (code == 2) {
            Intent image = new Intent(this, SelectImageActivity.class);
            image.putExtra("type", "2");
            startActivityForResult(image, REQUESTED_PIC_CODE);
        }
    }

    @BindClick(R.id.subStore)
    void SelectStore() {
        if (storeArrayList != null && storeArrayList.size() > 0) {
            Intent myStores = new Intent(this, StoreSelectActivity.class);
            myStores.putExtra("store", storesList);
            startActivityForResult(myStores, MY_STORES_PERMISSIONS);
        } else {
            snack(getResources().getString(R.string.noStores));
        }
    }

    @BindClick(R.id.subCategory)
    void SelectCategory() {
        if (stores != null) {
            Intent category = new Intent(this, CategoryOffersAddActivity.class);
            category.putExtra("store", stores);
            startActivityForResult(category, ADD_CATEGORY_PERMISSIONS);
        } else {
            snack(getResources().getString(R.string.selectStore));
        }
    }

    @BindClick(R.id.subCity)
    void selectCity() {
        Intent country = new Intent(this, CountryCityActivity.class);
        country.putExtra("type", "2");
        startActivityForResult(country, CITY_RESULT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For image permission the sheet is reopened only if the grant went through.
        if (requestCode == REQUEST_IMAGE_PERMISSION) {
            if (PermissionUtils.areImagePermissionsGranted(this))
                updatePhoto();
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Re-runs the whole flow only once the grant is in place. A denial leaves the map
            // closed until the user taps again.
            if (PermissionUtils.areLocationPermissionsGranted(this))
                detectLocation();
        } else if (requestCode == REQUEST_STORE_PERMISSION) {
            // Clears before reloading because getStores appends to the list.
            storeArrayList.clear();
            getStores();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A photo is taken only when the picker reports "update" as "true"; "file" must then hold
        // a path, which is also previewed in mPhoto.
        if (requestCode == REQUESTED_PIC_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                imagePath = new File(data.getStringExtra("file"));
                mPhoto.setImageURI(Uri.fromFile(imagePath));
            }
        } else if (ADD_CATEGORY_PERMISSIONS == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("category_id") != null) {
                // The id arrives as a string and is parsed, so a non-numeric value would throw
                // NumberFormatException. The error is cleared even if no category came back.
                category_id = Integer.parseInt(data.getStringExtra("category_id"));
                category.setText(data.getStringExtra("category_name"));
            }
            category.setError(null);
        } else if (CODE_RESULT == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("code") != null) {
                // Updates only the displayed prefix; submitOffer still prepends the selected
                // country's phone code.
                countryCode.setText("+" + data.getStringExtra("code"));
            }
            if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
            }
        } else if (CITY_RESULT == requestCode && resultCode == Activity.RESULT_OK) {
            // Each of city_id and region_id is replaced only when its extra is present, so a
            // result without region_id leaves it at "0" and validation still fails.
            if (data.getStringExtra("city_id") != null) {
                city_id = data.getStringExtra("city_id");
            }
            selectCity.setError(null);

            if (data.getStringExtra("region_id") != null) {
                region_id = data.getStringExtra("region_id");
            }

            if (data.getStringExtra("city_name") != null) {
                // Both names are shown joined, for example "Cairo" and "Nasr City" become "Cairo -
                // Nasr City", but only the city name is stored.
                if (data.getStringExtra("region_name") != null) {
                    selectCity.setText(data.getStringExtra("city_name") + " - " + data.getStringExtra("region_name"));
                    city_name = data.getStringExtra("city_name");
                } else {
                    selectCity.setText(data.getStringExtra("city_name"));
                    city_name = data.getStringExtra("city_name");
                }
            }
        } else if (MY_STORES_PERMISSIONS == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("store_name") != null) {
                store.setText(data.getStringExtra("store_name"));
                // Choosing a different store clears the category, because categories belong to a
                // store; for example, going from store 5 to 7 resets category_id to 0 and empties
                // the field. Re-picking the same store keeps it.
                int newStoreId = Integer.parseInt(data.getStringExtra("store_id"));
                if (newStoreId != store_id) {
                    category_id = 0;
                    category.setText("");
                }
                store_id = newStoreId;
                // The position indexes storeArrayList, and stores is set only when that entry has
                // categories, otherwise it stays null and the category picker refuses.
                int position = Integer.parseInt(data.getStringExtra("position"));
                stores = null;
                if (storeArrayList.get(position).getCategories() != null && storeArrayList.get(position).getCategories().size() > 0) {
                    stores = storeArrayList.get(position);
                }
            }

        } else if (ADDRESS_RESULT == requestCode && resultCode == Activity.RESULT_OK) {
            // Only LAT is checked, so LNG is assumed present and numeric when LAT is. mMap must
            // already be ready because clear and addMarker use it directly.
            if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {

                lat = Double.parseDouble(data.getStringExtra("LAT"));
                lng = Double.parseDouble(data.getStringExtra("LNG"));
                // Marks the location as verified, then redraws the single pin and recenters at
                // zoom 15.
                verify.setImageResource(R.drawable.verified);
                mMap.clear();
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0f));
                mMap.setOnMapClickListener(this);
                mMap.getUiSettings().setAllGesturesEnabled(false);

                markerOptions.position(new LatLng(lat, lng));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0f));
            }
        } else if (OFFER_PACKAGES_PERMISSIONS == requestCode && resultCode == Activity.RESULT_OK) {
            // Choosing a package is the last step before upload: it marks the status and starts
            // submitOffer.
            status = "true";
            package_id = data.getStringExtra("package_id");
            submitOffer();
        } else if (REQUEST_STORE_PERMISSION == requestCode) {
            // Any return from StoreAddActivity, whatever its result code, reloads the stores so a
            // new store becomes selectable.
            storeArrayList.clear();
            getStores();
        }
    }

    @BindClick(R.id.addOffer)
    private void addOffer() {
        hideKeyboard(this, findViewById(R.id.login_form));

        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            snackInternet();
        } else {
            offerTitle.setError(null);
            details.setError(null);
            mPhone.setError(null);
            selectCity.setError(null);
            category.setError(null);

            titleOffer = offerTitle.getText().toString();
            descriptionOffer = details.getText().toString();
            // The regex "\\n" matches newline characters, so "a" + newline + "b" becomes "a<br>b";
            // this runs before the empty check, so an entry of only newlines still counts as
            // non-empty.
            descriptionOffer = descriptionOffer.replaceAll("\\n", "<br>");
            phoneOffer = mPhone.getText().toString();
            boolean valid = true;
            String theFirstError;
            View focusView = null;
            theFirstError = null;

            // Every failing check overwrites theFirstError and focusView, so the last failure in
            // order wins: if both the title and the photo are missing, focus goes to the photo and
            // the snack shows the image message. With city and region both "0", the region message
            // replaces the city one.
            if (titleOffer.isEmpty()) {
                offerTitle.setError(getString(R.string.addTitle));
                theFirstError = getString(R.string.addTitle);
                focusView = offerTitle;
                valid = false;
            }
            if (phoneOffer.isEmpty()) {
                mPhone.setError(getString(R.string.addPhone));
                theFirstError = getString(R.string.addPhone);
                focusView = mPhone;
                valid = false;
            }
            if (category_id == 0) {
                category.setError(getString(R.string.selectCategory));
                theFirstError = getString(R.string.selectCategory);
                focusView = category;
                valid = false;
            }
            if (city_id.equals("0")) {
                selectCity.setError(getString(R.string.addCity));
                theFirstError = getString(R.string.addCity);
                focusView = selectCity;
                valid = false;
            }
            if (region_id.equals("0")) {
                selectCity.setError(getString(R.string.selectRegion));
                theFirstError = getString(R.string.selectRegion);
                focusView = selectCity;
                valid = false;
            }
            if (descriptionOffer.isEmpty()) {
                details.setError(getString(R.string.addDescription));
                theFirstError = getString(R.string.addDescription);
                focusView = details;
                valid = false;
            }
            // The image check runs last, so a missing photo always supplies the final message and
            // focus target.
            if (imagePath == null) {
                snack(getString(R.string.invalidImage));
                theFirstError = getString(R.string.invalidImage);
                focusView = mPhoto;
                valid = false;
            }
            if (!valid) {
                // focusView is set by every failing branch, so it is non-null whenever valid is
                // false.
                focusView.requestFocus();
                snack(theFirstError);
            } else {
                // Valid input goes first to the package screen; the upload happens only when that
                // screen returns OK with a package_id.
                Intent offerPackages = new Intent(this, OffersPackagesActivity.class);
                offerPackages.putExtra("name", titleOffer);
                offerPackages.putExtra("image", "" + imagePath);
                offerPackages.putExtra("store", stores);
                startActivityForResult(offerPackages, OFFER_PACKAGES_PERMISSIONS);
            }

        }
    }

    private void submitOffer() {
        // phoneOffer is re-read from the field in addOffer, so the prefix is added once per pass;
        // for example, code "20" and input "1001234567" send "201001234567".
        phoneOffer = settings.getCountry().getPhone_code() + phoneOffer;

        mProgressView.setVisibility(View.VISIBLE);
        // The file is sent as the "image" part, and its name is URL-encoded as UTF-8, falling back
        // to the raw name if that encoding is reported as unsupported.
        RequestBody imagePhoto = RequestBody.create(MediaType.parse("image/*"),
                imagePath);
        MultipartBody.Part fileToUpload;
        try {
            fileToUpload = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), imagePhoto);
        } catch (UnsupportedEncodingException e) {
            fileToUpload = MultipartBody.Part.createFormData("image", imagePath.getName(), imagePhoto);
        }

        // The customer id fills both customer and owner fields, and every scalar is sent as a
        // text/plain part built by string concatenation, so a coordinate becomes text like
        // "30.0444".
        RequestBody customer_id = RequestBody.create(MediaType.parse("text/plain"),
                "" + settings.getCustomerInfo(this).getId());

        RequestBody owner_id = RequestBody.create(MediaType.parse("text/plain"),
                "" + settings.getCustomerInfo(this).getId());

        RequestBody country = RequestBody.create(MediaType.parse("text/plain"),
                "" + settings.getCountry().getId());


        RequestBody category_id_body = RequestBody.create(MediaType.parse("text/plain"),
                "" + category_id);

        RequestBody city_id_body = RequestBody.create(MediaType.parse("text/plain"),
                "" + city_id);

        RequestBody region_id_body = RequestBody.create(MediaType.parse("text/plain"),
                "" + region_id);

        RequestBody store_id_body = RequestBody.create(MediaType.parse("text/plain"),
                "" + store_id);

        // The offer type is always sent as "1" from this screen.
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"),
                "1");
        RequestBody offerLat = RequestBody.create(MediaType.parse("text/plain"),
                "" + lat);

        RequestBody offerLng = RequestBody.create(MediaType.parse("text/plain"),
                "" + lng);

        RequestBody offerPhone = RequestBody.create(MediaType.parse("text/plain"),
                "" + phoneOffer);

        // Title and description are each built twice because the router takes two parts for each;
        // they carry identical text.
        RequestBody title = RequestBody.create(MediaType.parse("text/plain"),
                "" + titleOffer);
        RequestBody titleAgain = RequestBody.create(MediaType.parse("text/plain"),
                "" + titleOffer);
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"),
                "" + descriptionOffer);
        RequestBody descriptionAgain = RequestBody.create(MediaType.parse("text/plain"),
                "" + descriptionOffer);


        RequestBody package_id_body = RequestBody.create(MediaType.parse("text/plain"),
                "" + package_id);

        // Logs the ids sent with the upload for tracing.
        Tools.log("offer ", settings.getCustomerInfo(this).getId() + " -" + "Country "
                + settings.getCountry().getId() + " -city_id " + city_id + " -region_id " + region_id + " -category_id " + category_id + " -store_id " + store_id + " -package_id " + package_id);

        // Runs on a new thread and delivers callbacks on the main thread so views can be updated;
        // each of the three callbacks hides the progress view.
        subscription = WebService.getInstance().getRouter()
                .addOffer(settings.getCustomerTokenBearer(), customer_id, owner_id, country, city_id_body, region_id_body,
                        category_id_body, store_id_body,
                        type, offerLat, offerLng, offerPhone, title, titleAgain,
                        description, descriptionAgain, package_id_body, fileToUpload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OfferAddResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable error) {

                        mProgressView.setVisibility(View.GONE);
                        if (error instanceof IOException)
                            snackInternet();
                        else
                            snack(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(OfferAddResponse storeAddResponse) {
                        mProgressView.setVisibility(View.GONE);
                        // The response's error status is true on success, which opens the success
                        // screen with the returned offer, title, image path and store, then closes
                        // this one. Otherwise the server's description is shown and the form stays
                        // open for another try.
                        if (storeAddResponse.getError().isStatus()) {
                            snack(getResources().getString(R.string.offerAdded));
                            status = "true";
                            Intent offerSuccess = new Intent(OfferAddActivity.this, OfferAddSuccessActivity.class);
                            offerSuccess.putExtra("offers", storeAddResponse.getResponse());
                            offerSuccess.putExtra("name", titleOffer);
                            offerSuccess.putExtra("image", "" + imagePath);
                            offerSuccess.putExtra("store", stores);
                            startActivity(offerSuccess);
                            finish();
                        } else {
                            snack(storeAddResponse.getError().getDesc());
                        }
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels only the subscription stored last, so a pending upload stops updating views
        // after the activity is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same discard confirmation as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.addOffer))
                .setMessage(getResources().getString(R.string.addOfferMessage))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.continueEditing), null)
                .setPositiveButton(getResources().getString(R.string.Discard), new OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.putExtra("update", status);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .build();

    }
}
