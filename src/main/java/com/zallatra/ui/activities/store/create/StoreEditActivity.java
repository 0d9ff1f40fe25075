/*
 * Lets a signed-in customer edit an existing store. It loads the store's details from the server,
 * fills the form with them, and sends changes back as multipart requests. The store passed in the
 * intent supplies only its id: getStoreDetails fetches the full record, and setUpStores copies it
 * into the views and into the id and coordinate fields that addOffer later submits. The logo and
 * cover images are uploaded on their own through editStoreImage and editStoreCover as soon as the
 * user picks them, and isImage records which of the two was requested. Location, city and image
 * choices come back from other screens through onActivityResult, and status tells the caller
 * whether any save succeeded when the screen closes.
 */
package com.zallatra.ui.activities.store.create;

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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoreDetailsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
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
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_add)
public class StoreEditActivity extends AppActivity implements GoogleMap.OnMapClickListener {

    /**
     * Store coordinates. A latitude of exactly 0 means no location is set: addOffer rejects it,
     * onMap skips the marker, and MapActivity receives 0,0 as the starting point.
     */
    double lat, lng;
    @BindView(R.id.verifyLocation)
    AppCompatImageView verify;
    @BindView(R.id.address)
    EditText address;
    @BindView(R.id.details)
    EditText details;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.offerTitle)
    EditText offerTitle;
    @BindView(R.id.selectCity)
    EditText selectCity;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.facebookSocial)
    EditText facebookSocial;
    @BindView(R.id.youtubeSocial)
    EditText youtubeLink;
    @BindView(R.id.twitterSocial)
    EditText twitterSocial;
    @BindView(R.id.instagramSocial)
    EditText instagramSocial;
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    FloatingActionButton edit;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.login_form)
    ScrollView login_form;
    @BindView(R.id.locationText)
    TextView locationText;
    @BindView(R.id.category)
    EditText category;
    @BindView(R.id.customer_cover)
    ImageView customer_cover;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    @BindView(R.id.country_code)
    TextView countryCode;
    /**
     * Stays null until the map fragment reports ready; setMapData checks for this before drawing.
     */
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    MarkerOptions markerOptions;
    /**
     * Starts as the store from the intent and is then replaced by the server's copy in
     * setUpStores. Its id is sent with the details request and with every edit and upload request.
     */
    Stores store;
    /**
     * Holds only the latest request, because each request method overwrites it. onDestroy
     * unsubscribes whatever it holds at that point.
     */
    Subscription subscription;
    AttachBottomFragment attachFragment;
    /**
     * status goes back to the caller as the "update" extra and becomes "true" after any successful
     * save. The id strings are sent as plain-text form values, and addOffer refuses to submit
     * while city_id or region_id is empty.
     */
    String index, status = "false", category_id = "", country_id = "", city_name = "", city_id = "", region_id = "";
    /**
     * Sent with the details request and incremented after each response.
     */
    int page = 1;
    /**
     * True when the logo was chosen for editing and false for the cover. It is set before the
     * attach sheet opens and read when the picked file comes back under request code 13.
     */
    boolean isImage = true;
    File imagePath = null, imagePathCover = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first, because initialization uses the toolbar, the form views and the
        // edit button straight away.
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
        title.setText(getString(R.string.editStore));
        submit.setText(getString(R.string.editStore));
        // The category is shown but locked. Its value comes only from the first category in the
        // server's store.
        category.setFocusable(false);
        category.setClickable(false);
        category.setEnabled(false);
        // The city field cannot be typed into, but stays clickable so that a tap reaches
        // selectCity, which opens the city picker.
        selectCity.setFocusable(false);
        selectCity.setClickable(true);

        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, so onMap may run before or after the store details arrive.
        // onMap and setUpStores each draw the marker only if the other has already done its part.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
        // Only the id of this store is used. If the extra is missing, no details are fetched and
        // the form stays empty.
        store = (Stores) getIntent().getSerializableExtra("store");
        if (store != null) {
            getStoreDetails(store.getId());
        }
        index = getIntent().getStringExtra("index");

        login_form.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = login_form.getScrollY(); // For ScrollView

                // && binds tighter than ||, so the button hides for any positive scroll, or for a
                // negative scroll while it is shown. Back at scrollY 0 it is shown again.
                if (scrollY > 0 || scrollY < 0 && edit.isShown()) {
                    edit.hide();
                } else {
                    edit.show();
                }
            }
        });

    }


    /**
     * Runs the request on a new thread and handles the result on the main thread. The customer id
     * fills two parameters, and the country and language come from settings and the base activity.
     * Every outcome hides the progress view. An error shows no message and leaves the form
     * unfilled.
     */
    private void getStoreDetails(int id) {
        mProgressView.setVisibility(View.VISIBLE);
        subscription = WebService.getInstance()
                .getRouter().getStoreDetails(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), id, settings.getCountry().getId(), language, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(StoreDetailsResponse response) {
                        mProgressView.setVisibility(View.GONE);
                        // Fills the form and resets store, city_id, region_id, category_id and the
                        // coordinates from the server's copy.
                        setUpStores(response.getResponse());
                        page++;
                    }
                });
    }

    /**
     * Copies the server's store into the form. Each text value is written only when it is non-null
     * and non-empty, so a missing value leaves the view as it was.
     */
    private void setUpStores(Stores stores) {
        store = stores;
        if (store != null) {
            if (store.getName() != null && !store.getName().isEmpty()) {
                offerTitle.setText(store.getName());
            }
            // city_id is set only when the city has a name, and region_id only inside that branch.
            // For city "Riverside" and region "East", the field shows "Riverside - East".
            if (store.getCity() != null && store.getCity().getName() != null && !store.getCity().getName().isEmpty()) {
                selectCity.setText(store.getCity().getName());
                city_id = store.getCity().getId() + "";
                if (store.getRegion() != null) {
                    region_id = store.getRegion().getId() + "";
                    selectCity.setText(store.getCity().getName() + " - " + store.getRegion().getName());
                }
            }

            // Only the first category is used, both for the label and for the id that addOffer
            // sends.
            if (store.getCategories() != null && store.getCategories().size() > 0) {
                category.setText(store.getCategories().get(0).getName());
                category_id = store.getCategories().get(0).getId() + "";
            }
            if (store.getMobile() != null && !store.getMobile().isEmpty()) {
                updatePhone(store.getMobile());
            }
            if (store.getAddress() != null && !store.getAddress().isEmpty()) {
                address.setText(store.getAddress());
            }
            if (store.getFacebook() != null && !store.getFacebook().isEmpty()) {
                facebookSocial.setText(store.getFacebook());
            }
            if (store.getInstagram() != null && !store.getInstagram().isEmpty()) {
                instagramSocial.setText(store.getInstagram());
            }
            if (store.getTwitter() != null && !store.getTwitter().isEmpty()) {
                twitterSocial.setText(store.getTwitter());
            }

            if (store.getYoutube() != null && !store.getYoutube().isEmpty()) {
                youtubeLink.setText(store.getYoutube());
            }

            // The description is read through TextTransformer.fromHtml. addOffer turns newlines
            // back into <br> before sending.
            if (store.getDesc() != null && !store.getDesc().isEmpty()) {
                details.setText(TextTransformer.fromHtml(store.getDesc()));
            }

            // Two pairs of coordinate fields are checked in turn. If getLat() is 0 and
            // getLatitude() is 30.1, the second pair is used. If both are 0, lat stays as it was
            // and the verified icon is not set.
            if (store.getLat() != 0) {
                verify.setImageResource(R.drawable.verified);
                lat = store.getLat();
                lng = store.getLng();
            } else if (store.getLatitude() != 0) {
                verify.setImageResource(R.drawable.verified);
                lat = store.getLatitude();
                lng = store.getLongitude();
            }
            // Draws the marker if the map is ready. Otherwise onMap draws it later, since lat is
            // now set.
            setMapData();

            // Picasso first tries its cache only (NetworkPolicy.OFFLINE). On a cache miss, onError
            // repeats the load from the network, and only a second failure shows the placeholder
            // and hides the progress bar.
            if (store.getImage() != null && !store.getImage().isEmpty()) {
                customer_progress.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + store.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(mPhoto, new Callback() {
                            @Override
                            public void onSuccess() {
                                customer_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                if (store.getImage() != null && !store.getImage().isEmpty()) {
                                    Picasso.with(StoreEditActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + store.getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(mPhoto, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    customer_progress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    customer_progress.setVisibility(View.GONE);
                                                    mPhoto.setImageResource(R.drawable.ic_placeholder_image);
                                                }
                                            });
                                }
                            }
                        });
            } else {
                mPhoto.setImageResource(R.drawable.ic_placeholder_image);
            }

            // The cover follows the same cache-then-network order, but with no progress bar. A
            // store without a background shows ic_logo, while a failed load shows
            // ic_placeholder_image.
            if (store.getBg() != null && !store.getBg().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + store.getBg())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.ic_logo)
                        .into(customer_cover, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                if (store.getBg() != null && !store.getBg().isEmpty()) {
                                    Picasso.with(StoreEditActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + store.getBg())
                                            .placeholder(R.drawable.ic_logo)
                                            .into(customer_cover, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    customer_cover.setImageResource(R.drawable.ic_placeholder_image);
                                                }
                                            });
                                }
                            }
                        });
            } else {
                customer_cover.setImageResource(R.drawable.ic_logo);
            }
        }
    }
    /**
     * Puts the country calling code from settings beside the phone field and shows only the local
     * part of the number. Without a known calling code, the stored number is shown unchanged.
     */
    private void updatePhone(String phone) {
        if (settings.getCountry() != null && settings.getCountry().getPhone_code() != null && !settings.getCountry().getPhone_code().isEmpty()) {
            countryCode.setText("+" + settings.getCountry().getPhone_code());
            // The "+" is removed first, and the phone code is removed only when the number starts
            // with it. With code "44", "+447700123" becomes "447700123", then "7700123". This reads store.getMobile()
            // rather than the phone argument; the only caller passes that same value.
            String tempPhone = store.getMobile().replace("+", "");
            String fullPhone = tempPhone.startsWith(settings.getCountry().getPhone_code()) ? tempPhone.substring(settings.getCountry().getPhone_code().length()) : tempPhone;
            mPhone.setText(fullPhone);
        } else {
            mPhone.setText(store.getMobile());
        }

        if (settings.getCountry() != null && settings.getCountry().getImage() != null && !settings.getCountry().getImage().isEmpty()) {
            // The flag bypasses both the disk and the memory cache, so it is fetched fresh each
            // time. A failed load or a country without an image shows ic_flag.
            Picasso.with(this)
                    .load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage())
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(country_flag, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            country_flag.setImageResource(R.drawable.ic_flag);
                        }
                    });
        } else {
            country_flag.setImageResource(R.drawable.ic_flag);
        }
    }

    /**
     * Uploads the cover under the form field "bg" with the file name as it is. The customer id
     * body fills two parameters of the request.
     */
    private void editStoreCover(File path) {
        mProgressView.setVisibility(View.VISIBLE);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), path);
        MultipartBody.Part image = MultipartBody.Part.createFormData("bg", path.getName(), requestFile);

        RequestBody admin = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
        RequestBody store_id = RequestBody.create(MediaType.parse("text/plain"), store.getId() + "");
        RequestBody country = RequestBody.create(MediaType.parse("text/plain"), settings.getCountry().getId() + "");

        subscription = WebService.getInstance()
                .getRouter().editStoreBackground(settings.getCustomerTokenBearer(), admin, admin, store_id, country, image)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        mProgressView.setVisibility(View.GONE);
                        // The message shows for any response that arrives. status becomes "true"
                        // only when getError().isStatus() is true.
                        snack(getResources().getString(R.string.storeCover));
                        if (response.getError().isStatus()) {
                            status = "true";
                        }
                    }
                });
    }

    /**
     * Uploads the logo under the form field "image". The file name is URL-encoded, so "my
     * photo.jpg" is sent as "my+photo.jpg". The raw name is used only if UTF-8 were reported as
     * unsupported.
     */
    private void editStoreImage(File path) {
        mProgressView.setVisibility(View.VISIBLE);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), path);
        MultipartBody.Part image;
        try {
            image = MultipartBody.Part.createFormData("image", URLEncoder.encode(path.getName(), "utf-8"), requestFile);
        } catch (UnsupportedEncodingException e) {
            image = MultipartBody.Part.createFormData("image", path.getName(), requestFile);
        }
        RequestBody admin = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
        RequestBody store_id = RequestBody.create(MediaType.parse("text/plain"), store.getId() + "");
        RequestBody country = RequestBody.create(MediaType.parse("text/plain"), settings.getCountry().getId() + "");

        subscription = WebService.getInstance()
                .getRouter().editStoreImage(settings.getCustomerTokenBearer(), admin, user_id, store_id, country, image)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        mProgressView.setVisibility(View.GONE);
                        snack(getResources().getString(R.string.storeImage));
                        if (response.getError().isStatus()) {
                            status = "true";
                        }
                    }
                });
    }


    /**
     * Opens MapActivity to pick the store location. Without location permission it asks for it
     * first, and onRequestPermissionsResult calls this method again once the permission is
     * granted.
     */
    @BindClick(R.id.detect)
    void detectLocation() {
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            // runtime permissions exist only from API 23, so on older versions nothing happens
            // here when the permission is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
            }
        } else {
            //open map to select location
            GPS_Tracker gpsTracker = new GPS_Tracker(this);
            if (gpsTracker.canGetLocation()) {
                // MapActivity starts from the current lat and lng (0,0 when none is set). Its
                // answer comes back under request code 1010 as the string extras LAT and LNG.
                final Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("Lat", lat);
                intent.putExtra("Lng", lng);
                startActivityForResult(intent, 1010);
            } else {
                // When GPS_Tracker reports that no location can be obtained, the system location
                // settings open instead. No result is awaited, so the user must tap again
                // afterwards.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * Gives a second button the same cover-editing action.
     */
    @BindClick(R.id.edit2)
    private void updatePhoto2() {
        updateCover();
    }

    @BindClick(R.id.edit)
    private void updatePhoto() {
        // Must be set before the sheet opens, because onActivityResult reads it to decide between
        // logo and cover.
        isImage = true;
        attachFragment = new AttachBottomFragment();
        final Bundle bundle = new Bundle();
        attachFragment.setArguments(bundle);
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    @BindClick(R.id.edit3)
    private void updateCover() {
        isImage = false;
        attachFragment = new AttachBottomFragment();
        final Bundle bundle = new Bundle();
        attachFragment.setArguments(bundle);
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    /**
     * Dismisses the sheet held in attachFragment, so it must only run after updatePhoto or
     * updateCover has created one. Option 1 or 2 opens SelectImageActivity with type "1" or "2"
     * under request code 13. Any other value only closes the sheet.
     */
    public void menuOption(int opt) {
        attachFragment.dismiss();
        if (opt == 1) {
            Intent i = new Intent(this, SelectImageActivity.class);
            i.putExtra("type", "1");
            startActivityForResult(i, 13);

        } else if (opt == 2) {
            Intent i = new Intent(this, SelectImageActivity.class);
            i.putExtra("type", "2");
            startActivityForResult(i, 13);
        }
    }

    /**
     * The picker starts with type "2", and the chosen city and region come back under request code
     * 101.
     */
    @BindClick(R.id.selectCity)
    void selectCity() {
        Intent i = new Intent(this, CountryCityActivity.class);
        i.putExtra("type", "2");
        startActivityForResult(i, 101);
    }

    // Retries location detection once the location permission has been granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE && PermissionUtils.areLocationPermissionsGranted(this)) {
            detectLocation();
        }
    }

    /**
     * Dispatches on the request codes this screen starts (13, 1010, 101) and also handles 100 for
     * country changes. Each case reads extras from data only after RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 13:
                if (resultCode == RESULT_OK) {
                    // Only an "update" extra equal to "true" counts as a picked file, and its path
                    // arrives in the "file" extra.
                    if (data.getStringExtra("update") != null) {
                        if (data.getStringExtra("update").equals("true")) {
                            // The picked image is shown at once from the local file, before its
                            // upload finishes, and then sent to the matching upload method.
                            if (isImage) {
                                imagePath = new File(data.getStringExtra("file"));
                                mPhoto.setImageURI(Uri.fromFile(imagePath));
                                editStoreImage(imagePath);
                            } else {
                                imagePathCover = new File(data.getStringExtra("file"));
                                customer_cover.setImageURI(Uri.fromFile(imagePathCover));
                                editStoreCover(imagePathCover);
                            }
                        }
                    }
                }
                break;

            // A country result updates the shown calling code, country_id and the flag. country_id
            // is sent as it is by addOffer, and stays empty unless this result supplies it.
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("code") != null) {
                        countryCode.setText("+" + data.getStringExtra("code"));
                    }
                    if (data.getStringExtra("country_id") != null) {
                        country_id = data.getStringExtra("country_id");
                    }
                    if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                        Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
                    }
                }
                break;
            case 1010:
                if (requestCode == 1010 && resultCode == RESULT_OK) {
                    // An empty or missing LAT leaves the coordinates unchanged. Otherwise both
                    // strings are parsed as doubles, the verified icon is shown, and the marker
                    // moves.
                    if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                        lat = Double.parseDouble(data.getStringExtra("LAT"));
                        lng = Double.parseDouble(data.getStringExtra("LNG"));
                        verify.setImageResource(R.drawable.verified);
                        setMapData();
                    }
                }
                break;

            // city_id and region_id are replaced only by extras that are present, so a result
            // without region_id keeps the previous region. The field shows "city - region" when
            // both names come back.
            case 101:
                if (requestCode == 101 && resultCode == RESULT_OK) {
                    if (data.getStringExtra("city_id") != null) {
                        city_id = data.getStringExtra("city_id");
                    }
                    if (data.getStringExtra("region_id") != null) {
                        region_id = data.getStringExtra("region_id");
                    }
                    if (data.getStringExtra("city_name") != null) {
                        if (data.getStringExtra("region_name") != null) {
                            selectCity.setText(data.getStringExtra("city_name") + " - " + data.getStringExtra("region_name"));
                            city_name = data.getStringExtra("city_name");
                        } else {
                            selectCity.setText(data.getStringExtra("city_name"));
                            city_name = data.getStringExtra("city_name");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Despite its name, this saves the edits to the existing store. It validates the form, builds
     * one text part per value, and sends them all in a single editStore request.
     */
    @BindClick(R.id.submit)
    private void addOffer() {
        hideKeyboard(this, findViewById(R.id.login_form));
        // Without a network connection it only shows the connection message, and no validation
        // runs.
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            snackInternet();
        } else {
            // Reset errors.
            offerTitle.setError(null);
            details.setError(null);
            mPhone.setError(null);
            selectCity.setError(null);
            address.setError(null);

            // Read the form values.
            String title = offerTitle.getText().toString();
            String desc = details.getText().toString();
            // replaceAll takes a regex, so "\\n" matches each newline: "Open\ndaily" becomes
            // "Open<br>daily".
            desc = desc.replaceAll("\\n", "<br>");
            String phone = mPhone.getText().toString();
            String facebook = facebookSocial.getText().toString();
            String twitter = twitterSocial.getText().toString();
            String instagram = instagramSocial.getText().toString();
            String youtube = youtubeLink.getText().toString();
            String adr = address.getText().toString();
            String error = "";
            boolean cancel = false;
            View focusView = null;
            // Every check overwrites error and focusView, so the last failing check decides the
            // message and the focus. If both the title and the location are missing, the location
            // message shows and focus goes to locationText.
            if (region_id.isEmpty()) {
                selectCity.setError(getString(R.string.selectRegion));
                error = getString(R.string.selectRegion);
                focusView = selectCity;
                cancel = true;
            }
            if (city_id.isEmpty()) {
                selectCity.setError(getString(R.string.selectCity2));
                error = getString(R.string.selectCity2);
                focusView = selectCity;
                cancel = true;
            }
            if (adr.isEmpty()) {
                address.setError(getString(R.string.error_field_required));
                error = getString(R.string.selectAddress);
                focusView = address;
                cancel = true;
            }
            if (desc.isEmpty()) {
                details.setError(getString(R.string.addDescription));
                error = getString(R.string.addDescription);
                focusView = details;
                cancel = true;
            }
            if (phone.isEmpty()) {
                mPhone.setError(getString(R.string.addPhone));
                error = getString(R.string.addPhone);
                focusView = mPhone;
                cancel = true;
            }
            if (title.isEmpty()) {
                offerTitle.setError(getString(R.string.addTitle));
                error = getString(R.string.addTitle);
                focusView = offerTitle;
                cancel = true;
            }
            // A missing location has no field error of its own. The user is pointed to
            // locationText and the message instead.
            if (lat == 0) {
                error = getString(R.string.error_invalid_pickup);
                focusView = locationText;
                cancel = true;
            }
            if (cancel) {
                // There was an error; don't submit, focus the field with the error.
                focusView.requestFocus();
                snack(error);

            } else {
                // The calling code from settings is put in front of the local number without a
                // "+": code "44" and "7700123" give "447700123".
                phone = settings.getCountry().getPhone_code() + "" + phone;
                mProgressView.setVisibility(View.VISIBLE);
                RequestBody admin = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
                RequestBody country_id2 = RequestBody.create(MediaType.parse("text/plain"), country_id);
                RequestBody city_id2 = RequestBody.create(MediaType.parse("text/plain"), city_id);
                RequestBody region_id2 = RequestBody.create(MediaType.parse("text/plain"), region_id);
                // The single category id is sent as a one-item list: "5" becomes "[5]", and an
                // empty id becomes "[]".
                RequestBody category_id2 = RequestBody.create(MediaType.parse("text/plain"), "[" + category_id + "]");
                RequestBody id = RequestBody.create(MediaType.parse("text/plain"), store.getId() + "");
                // Coordinates go as Java's decimal text for a double, such as "30.05".
                RequestBody latB = RequestBody.create(MediaType.parse("text/plain"), lat + "");
                RequestBody lngB = RequestBody.create(MediaType.parse("text/plain"), lng + "");
                RequestBody phoneB = RequestBody.create(MediaType.parse("text/plain"), phone + "");
                RequestBody nameB = RequestBody.create(MediaType.parse("text/plain"), title);

                RequestBody descB = RequestBody.create(MediaType.parse("text/plain"), desc);
                RequestBody addressB = RequestBody.create(MediaType.parse("text/plain"), adr);
                RequestBody facebookB = RequestBody.create(MediaType.parse("text/plain"), facebook);
                RequestBody twitterB = RequestBody.create(MediaType.parse("text/plain"), twitter);
                RequestBody instagramB = RequestBody.create(MediaType.parse("text/plain"), instagram);
                RequestBody youtubeB = RequestBody.create(MediaType.parse("text/plain"), youtube);
                Tools.log("category_id ", category_id);
                Tools.log("category_id2 ", category_id2.toString());
                // The name and description bodies each fill two parameters of editStore. The
                // request runs on a new thread and its result is handled on the main thread.
                subscription = WebService.getInstance()
                        .getRouter().editStore(settings.getCustomerTokenBearer(), admin, user_id, id, country_id2, city_id2, region_id2, category_id2, addressB, latB, lngB, phoneB, nameB, nameB, descB, descB, facebookB, twitterB, instagramB, youtubeB)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TokenResponse>() {
                            @Override
                            public void onCompleted() {
                                mProgressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                mProgressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(TokenResponse response) {
                                mProgressView.setVisibility(View.GONE);
                                Tools.log("json ", new Gson().toJson(response));
                                // The message, the status change and the close all depend on
                                // getError().isStatus() being true. A false status or a network
                                // error keeps the form open.
                                if (response.getError().isStatus()) {
                                    snack(getResources().getString(R.string.storeAdded));
                                    status = "true";
                                    // The screen closes only after a successful save. Otherwise
                                    // the user stays on the form.
                                    onBackPressed();
                                }
                            }
                        });
            }
        }
    }

    /**
     * The camera starts at 0,0 at zoom 0. The marker is drawn only if the store's coordinates
     * arrived before the map was ready.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0));
        mMap.setOnMapClickListener(this);
        // With gestures off the map acts as a preview, and a tap reaches onMapClick.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        if (lat != 0) {
            setMapData();
        }
    }

    /**
     * The tapped point is ignored. Any tap opens the location picker through detectLocation.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        detectLocation();
    }

    private void setMapData() {
        // The map may not be ready yet; onMap draws the marker once it is.
        if (mMap == null) {
            return;
        }
        // Clearing first keeps exactly one marker. The camera then centres on it at zoom 14.
        mMap.clear();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation2));
        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest request so that its callbacks do not touch views after the screen is
        // destroyed.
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

        switch (item.getItemId()) {

            // The toolbar's up arrow goes through onBackPressed, so the caller still gets the
            // "update" result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
