/*
 * Lets a signed-in user create a store by filling in a form, picking media, category, city and map
 * location, and uploading it all as one multipart request. Each picker screen is opened with
 * startActivityForResult under its own request code, and onActivityResult copies the returned
 * extras into shared fields: lat/lng, the id strings and the two image files. addOffer reads those
 * fields, checks every required one, then builds the request parts and subscribes to WebService's
 * addStore call. The map preview is drawn once the map is ready and again whenever a location
 * comes back. The isImage flag must be set before the image sheet opens, so the picked file lands
 * in the right slot.
 */
package com.zallatra.ui.activities.store.create;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.category.CategoryStoreActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.information.ProductCountryActivity;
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
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Binds its layout through Spork and acts as the map's click listener, so any tap on the static
 * preview map starts the location flow.
 */
@BindLayout(R.layout.activity_store_add)
public class StoreAddActivity extends AppActivity implements GoogleMap.OnMapClickListener {

////////////////////////////////Region Thr Views/////////////////////////////////////////////////////////////////////////
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.login_form)
    ScrollView login_form;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.details)
    EditText details;
    @BindView(R.id.offerTitle)
    EditText offerTitle;
    @BindView(R.id.youtubeSocial)
    EditText youtubeLink;
    @BindView(R.id.instagramSocial)
    EditText instagramSocial;
    @BindView(R.id.twitterSocial)
    EditText twitterSocial;
    @BindView(R.id.facebookSocial)
    EditText facebookSocial;
    @BindView(R.id.category)
    EditText category;
    @BindView(R.id.address)
    EditText address;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.selectCity)
    EditText selectCity;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;
    @BindView(R.id.customer_cover)
    ImageView customer_cover;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    /**
     * Looked up by id R.id.map in initialization; its map arrives later through getMapAsync.
     */
    SupportMapFragment mapFragment;
    /**
     * Stays null until onMap runs, and setMapData dereferences it, so setMapData is called only
     * from onMap or from a location result.
     */
    GoogleMap mMap;
    /**
     * One MarkerOptions instance is reused; setMapData overwrites its position and icon before
     * each redraw.
     */
    MarkerOptions markerOptions;
    @BindView(R.id.locationText)
    TextView locationText;
    @BindView(R.id.edit)
    FloatingActionButton edit;
    @BindView(R.id.verifyLocation)
    AppCompatImageView verify;
////////////////////////////////Endregion The Views///////////////////////////////////////////////////////////////////////////


///////////////////////////////Start Region The Variable///////////////////////////////////////////////////////////////////////////////////
    Subscription subscription;
    /**
     * Sent back as the "update" extra when the user discards; nothing else in this class reassigns
     * it.
     */
    String status = "false";
    /**
     * A lat of exactly 0 means no location has been chosen; onMap and addOffer test lat only, so
     * lat 0 with a non-zero lng still counts as unset.
     */
    double lat,lng;
    /**
     * "[]" marks that no category is chosen. The id fields stay empty until the pickers return;
     * country_id starts as the chosen country's, and a result for request 100 replaces it.
     */
    String category_id="[]",country_id="",city_name="",city_id="",region_id="";
    /**
     * Holds the sheet that is open, so menuOption can dismiss it; menuOption therefore needs
     * updatePhoto or updateCover to have run first.
     */
    AttachBottomFragment attachFragment;
    /**
     * Routes a request-13 result: true fills the profile photo, false fills the cover.
     */
    boolean isImage = true;
    /**
     * Both stay null until SelectImageActivity returns a file, and addOffer refuses to submit
     * while either is null.
     */
    File imagePath=null, imagePathCover=null;


//////////////////////////////// END The Variable//////////////////////////////////////////////////////////////////////////////////////

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, because it fills the @BindView fields and the @BindClick
        // handlers that the setup uses.
        Spork.bind(this);
        initialization();

    }


    private void initialization(){
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // When the stored country id differs from the customer's country id, the country screen
        // opens and this one finishes; finish() only schedules closing, so the setup below still
        // runs in this call.
        if (settings.getCountry().getId() != settings.getCustomerInfo(this).getCountry_id())
        {
            startActivity(new Intent(this, ProductCountryActivity.class));
            finish();
        }
        title.setText(getString(R.string.addsStore));
        // The category and city fields are made not focusable, so a tap goes to their picker
        // instead of opening the keyboard.
        category.setFocusable(false);
        category.setClickable(true);
        selectCity.setFocusable(false);
        selectCity.setClickable(true);
        // Any downward scroll hides the edit button and scrolling back to the top shows it again;
        // for example, scrollY 120 hides it and scrollY 0 shows it.
        login_form.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
            @Override public void onScrollChanged() {
                int scrollY = login_form.getScrollY();
                if (scrollY > 0 || (scrollY < 0 && edit.isShown())) {
                    edit.hide();
                } else {
                    edit.show();
                }
            }});

        // The dialing code, country_id and flag default to the saved country; a later result for
        // request 100 can replace all three.
        if (settings.getCountry() != null && settings.getCountry().getPhone_code() != null)
            countryCode.setText("+" + settings.getCountry().getPhone_code());
        if (settings.getCountry() != null)
            country_id = settings.getCountry().getId() + "";
        if (settings.getCountry() != null && settings.getCountry().getImage() != null)
        {
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).into(country_flag);
        }
        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously, so a location result may arrive before onMap runs; onMap
        // covers that case by checking lat.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });


    }

    private void onMap(GoogleMap googleMap){
        mMap = googleMap;
        // Starts at a whole-world view centred on 0,0. Gestures are disabled so the map acts only
        // as a preview, and taps reach onMapClick.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0));
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        // Draws the marker at once if a location was picked before the map was ready.
        if (lat!=0)
            setMapData();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        detectLocation();
    }

    /**
     * Clearing first keeps a single marker on the map; the camera then centres on the point at
     * zoom 14.
     */
    private void setMapData() {
        mMap.clear();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation2));
        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
    }

    @BindClick(R.id.location)
    void detectLocation() {
        // When location permissions are missing they are requested, and onRequestPermissionsResult
        // calls this method again once they are granted.
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
            }
        } else {
            // With location available, MapActivity opens with the current lat/lng (0,0 on the
            // first pick) under request 1010; otherwise the system location settings open.
            GPS_Tracker gps = new GPS_Tracker(this);
            // check if GPS enabled
            if(gps.canGetLocation()) {
                Intent mapIntent = new Intent(this, MapActivity.class);
                mapIntent.putExtra("type","1");
                mapIntent.putExtra("Lat", lat);
                mapIntent.putExtra("Lng", lng);
                startActivityForResult(mapIntent, 1010);
            } else {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    }

    /**
     * A tap on the cover image goes to the same path as the customer_photo2 view, so both open the
     * sheet in cover mode.
     */
    @BindClick(R.id.customer_cover)
    private void updatePhoto2() {
        updateCover();
    }

    @BindClick(R.id.customer_photo)
    private void updatePhoto() {
        // The flag is set before the sheet opens, because onActivityResult reads it only when the
        // picker returns.
        isImage=true;
        attachFragment = new AttachBottomFragment();
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    @BindClick(R.id.customer_photo2)
    private void updateCover() {
        isImage=false;
        attachFragment = new AttachBottomFragment();
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    /**
     * A pos of 1 or 2 opens SelectImageActivity with type "1" or "2", both under request 13; any
     * other value only dismisses the sheet.
     */
    public void menuOption(int pos) {
        attachFragment.dismiss();
        if (pos == 1) {
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.putExtra("type", "1");
            startActivityForResult(intent, 13);
        } else if (pos == 2) {
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.putExtra("type", "2");
            startActivityForResult(intent, 13);
        }
    }

    @BindClick(R.id.selectCategory)
    void SelectCategory(){
        // The category picker's result comes back under request 9 and carries category_id and
        // category_name.
        final Intent intent = new Intent(this, CategoryStoreActivity.class);
        startActivityForResult(intent, 9);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 1000 reopens the photo sheet only if image permissions are now granted. The
        // location request retries the location flow only if location permissions are now granted.
        if (requestCode == 1000) {
            if (PermissionUtils.areImagePermissionsGranted(this))
                updatePhoto();
        } else if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE) {
            if (PermissionUtils.areLocationPermissionsGranted(this))
                detectLocation();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch also requires RESULT_OK, so a cancelled picker leaves every field as it was.
        if (13 == requestCode && RESULT_OK == resultCode) {
            // The image is taken only when "update" is exactly "true"; the "file" extra is the
            // path that later becomes the upload part.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                if (isImage) {
                    imagePath = new File(data.getStringExtra("file"));
                    mPhoto.setImageURI(Uri.fromFile(imagePath));
                } else {
                    imagePathCover = new File(data.getStringExtra("file"));
                    customer_cover.setImageURI(Uri.fromFile(imagePathCover));
                }
            }
        } else if (1010 == requestCode && RESULT_OK == resultCode) {
            // An empty or absent LAT is ignored; otherwise LAT and LNG are parsed, so a LAT of
            // "24.5" sets lat to 24.5, and the verified icon and marker are updated.
            if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                lat = Double.parseDouble(data.getStringExtra("LAT"));
                lng = Double.parseDouble(data.getStringExtra("LNG"));
                verify.setImageResource(R.drawable.verified);
                setMapData();
            }
        } else if (11 == requestCode && RESULT_OK == resultCode) {
            // When the success screen closes with OK, this screen closes too and reports update
            // "true" to its own caller.
            Intent intent = new Intent();
            intent.putExtra("update", "true");
            setResult(RESULT_OK, intent);
            finish();
        }else if (100 == requestCode && RESULT_OK == resultCode) {
            // Each extra overrides the default only when present; the flag image loads only when
            // the "flag" string is also non-empty.
            if (data.getStringExtra("code") != null)
                countryCode.setText("+" + data.getStringExtra("code"));
            if (data.getStringExtra("country_id") != null)
                country_id = data.getStringExtra("country_id");
            if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty())
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
        }else if (101 == requestCode && RESULT_OK == resultCode) {
            // city_id and region_id are copied independently. The field shows "city - region" when
            // both names come back, otherwise the city name alone; city_name never includes the
            // region.
            if (data.getStringExtra("city_id") != null)
                city_id = data.getStringExtra("city_id");
            if (data.getStringExtra("region_id") != null)
                region_id = data.getStringExtra("region_id");
            if (data.getStringExtra("city_name") != null){
                if (data.getStringExtra("region_name") != null) {
                    selectCity.setText(data.getStringExtra("city_name") + " - " + data.getStringExtra("region_name"));
                    city_name = data.getStringExtra("city_name");
                }else{
                    selectCity.setText(data.getStringExtra("city_name"));
                    city_name = data.getStringExtra("city_name");
                }
            }


        }else if (9 == requestCode && RESULT_OK == resultCode) {
            // The category is changed only when an id comes back; its name fills the read-only
            // field.
            if (data.getStringExtra("category_id") != null){
                category_id=data.getStringExtra("category_id");
                category.setText(data.getStringExtra("category_name"));
            }
        }

    }


    @BindClick(R.id.selectCity)
    void selectCity() {
        // Type "2" asks CountryCityActivity for a city and region, returned under request 101.
        final Intent intent = new Intent(this, CountryCityActivity.class);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 101);
    }

    @BindClick(R.id.actionAdvice)
    private void addOffer() {
        // The keyboard is hidden first so the snackbar is not covered; without a network, only the
        // connection snack shows and nothing is validated.
        hideKeyboard(this, findViewById(R.id.login_form));
        if (!Tools.isNetworkAvailable(getApplicationContext()))
            snackInternet();
        else {
            // Reset errors.
            String tempString="";
            View focusView = null;
            boolean cancel = false;
            offerTitle.setError(null);
            details.setError(null);
            mPhone.setError(null);
            selectCity.setError(null);
            address.setError(null);
            // Store values at the time of the submit attempt.
            String titleOffer = offerTitle.getText().toString();
            // Newlines become "<br>" before both the emptiness check and the upload, so a
            // description holding only a newline becomes "<br>" and passes the check.
            String descripTitle = details.getText().toString().replaceAll("\\n", "<br>");
            String phone = mPhone.getText().toString();
            String facebook = facebookSocial.getText().toString();
            final String twitter = twitterSocial.getText().toString();
            String instagram = instagramSocial.getText().toString();
            String youtube = youtubeLink.getText().toString();
            String addressTemp = address.getText().toString();

            if (region_id.isEmpty()) {
                selectCity.setError(getString(R.string.selectRegion));
                focusView = selectCity;
                cancel = true;
                tempString=getString(R.string.selectRegion);
            }
            if (city_id.isEmpty()) {
                selectCity.setError(getString(R.string.selectCity2));
                focusView = selectCity;
                cancel = true;
                tempString=getString(R.string.selectCity2);
            }
            if (addressTemp.isEmpty()) {
                address.setError(getString(R.string.error_field_required));
                focusView = address;
                cancel = true;
                tempString=getString(R.string.selectAddress);

            }
            if (descripTitle.isEmpty()) {
                details.setError(getString(R.string.addDescription));
                focusView = details;
                cancel = true;
                tempString=getString(R.string.addDescription);
            }
            if (phone.isEmpty()) {
                mPhone.setError(getString(R.string.addPhone));
                focusView = mPhone;
                cancel = true;
                tempString=getString(R.string.addPhone);
            }
            if (titleOffer.isEmpty()) {
                offerTitle.setError(getString(R.string.addTitle));
                focusView = offerTitle;
                cancel = true;
                tempString=getString(R.string.addTitle);
            }
            if (imagePath == null) {
                focusView = mPhoto;
                cancel = true;
                tempString=getString(R.string.invalidImage);
            }
            if (imagePathCover == null) {
                focusView = mPhoto;
                cancel = true;
                tempString=getString(R.string.invalidImageCover);
            }
            // No map location yet: lat is still 0.
            if (lat==0)
            {
                cancel = true;
                tempString=getString(R.string.error_invalid_pickup);
                focusView = locationText;
            }
            // "[]" is the starting value, so this fails until the category picker returns an id.
            if (category_id.equals("[]"))
            {
                cancel = true;
                tempString=getString(R.string.selectCategory);
                category.setError(getString(R.string.selectCategory));
                focusView = category;
            }
            if (cancel) {
                focusView.requestFocus();
                snack(tempString);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
                // The image part's file name is URL-encoded as UTF-8; if that encoding were
                // unavailable, the raw name is used instead.
                RequestBody imagFile = RequestBody.create(MediaType.parse("image/*"), imagePath);
                MultipartBody.Part imgFile;
                try {
                    imgFile = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), imagFile);
                } catch (UnsupportedEncodingException e) {
                    imgFile = MultipartBody.Part.createFormData("image", imagePath.getName(), imagFile);
                }
                // The code text and the number are joined, the "+" signs are removed, and the
                // leading zeros are stripped. For example, "+20" and "0123" give "200123", where
                // the inner zero stays; "0551" with only "+" gives "551", and the lookahead keeps
                // one zero for "000".
                String phoneAll = countryCode.getText().toString() + phone;
                phoneAll = phoneAll.replace("+", "");
                phoneAll = phoneAll.replaceFirst("^0+(?!$)", "");

                RequestBody coverFile = RequestBody.create(MediaType.parse("image/*"), imagePathCover);
                // The cover goes as part "bg" under its unencoded file name.
                final MultipartBody.Part coverImgFile = MultipartBody.Part.createFormData("bg", imagePathCover.getName(), coverFile);
                Tools.log("cat old ",category_id);
                // The brackets are stripped and then added back in categoryRB, for example "[3,5]"
                // to "3,5" to "[3,5]"; the field keeps the stripped form, so a repeated submit
                // still sends the same value.
                category_id=category_id.replace("[","");
                category_id=category_id.replace("]","");
                // Each form value becomes a text/plain part; lat and lng are sent through string
                // concatenation of the doubles.
                RequestBody customerId = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCustomerInfo(this).getId());
                RequestBody countryRB = RequestBody.create(MediaType.parse("text/plain"), country_id);
                RequestBody cityRB = RequestBody.create(MediaType.parse("text/plain"), city_id);
                RequestBody regionRB = RequestBody.create(MediaType.parse("text/plain"), region_id);
                RequestBody categoryRB = RequestBody.create(MediaType.parse("text/plain"), "["+category_id+"]");
                RequestBody latRB = RequestBody.create(MediaType.parse("text/plain"), "" + lat);
                RequestBody lngRB = RequestBody.create(MediaType.parse("text/plain"), "" + lng);
                RequestBody phoneRB = RequestBody.create(MediaType.parse("text/plain"), "" + phoneAll);
                RequestBody titleRB = RequestBody.create(MediaType.parse("text/plain"), "" + titleOffer);
                RequestBody descripTitleRB = RequestBody.create(MediaType.parse("text/plain"), "" + descripTitle);
                RequestBody addressRB = RequestBody.create(MediaType.parse("text/plain"), "" + addressTemp);
                RequestBody facebookRB = RequestBody.create(MediaType.parse("text/plain"), "" + facebook);
                RequestBody twitterRB = RequestBody.create(MediaType.parse("text/plain"), "" + twitter);
                RequestBody instagramRB = RequestBody.create(MediaType.parse("text/plain"), "" + instagram);
                RequestBody youtubeRB = RequestBody.create(MediaType.parse("text/plain"), "" + youtube);

                Tools.log("user_id ", "" + settings.getCustomerInfo(this).getId());
                Tools.log("city_id ", ""+city_id);
                Tools.log("region_id ", ""+region_id);
                Tools.log("category_id ", ""+category_id);

                // The call runs on a new thread and delivers on the main thread; the subscription
                // is stored so onDestroy can cancel it.
                subscription = WebService.getInstance().getRouter().addStore(settings.getCustomerTokenBearer(), customerId, customerId, countryRB, cityRB,
                        regionRB, categoryRB, addressRB, latRB, lngRB, phoneRB, titleRB, titleRB, descripTitleRB, descripTitleRB, facebookRB, twitterRB, instagramRB, youtubeRB,
                        imgFile  ,coverImgFile
                )
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An HTTP error shows the body's "error_message"; an unparsable body on a
                        // 500 shows the generic server error. An IOException only updates the
                        // connection status and returns without a toast, and any other error shows
                        // its own message; a null message shows nothing.
                        mProgressView.setVisibility(View.GONE);
                        Tools.log("onError ", "true");
                        String message = null;
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ResponseBody body = httpException.response().errorBody();
                            try {
                                final String errorJson = body.string();
                                JSONObject json = new JSONObject(errorJson);
                                message = json.getString("error_message");
                            } catch (IOException exception) {
                                // no readable error body; nothing to show
                            } catch (JSONException jsonException) {
                                if (httpException.code() == 500)
                                    message = getString(R.string.error_server);
                            }
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                            return;
                        } else {
                            message = e.getMessage();
                        }
                        if (message != null)
                            toast(message);
                        Tools.log("onError ", " - " + message);
                    }

                    @Override
                    public void onNext(TokenResponse success) {
                        // The snack and the success screen appear only when the response's status
                        // flag is true.
                        mProgressView.setVisibility(View.GONE);
                        // The response is logged as JSON before its status flag is checked.
                        final Gson gson = new Gson();
                        Tools.log("json ", gson.toJson(success));
                        if (success.getError().isStatus()) {
                            snack(getResources().getString(R.string.storeAdded));
                            // The success screen gets the title, the two file paths and the
                            // server's desc, and opens under request 11, so its OK result closes
                            // this screen as well.
                            final Intent intent = new Intent(StoreAddActivity.this, StoreAddSuccessActivity.class);
                            intent.putExtra("name", titleOffer);
                            intent.putExtra("image", "" + imagePath);
                            intent.putExtra("cover", "" + imagePathCover);
                            intent.putExtra("desc", "" + success.getError().getDesc());
                            intent.putExtra("type", "1");
                            startActivityForResult(intent, 11);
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
        // Cancelling the pending upload keeps its callbacks from touching views after the activity
        // is gone.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it shows the same discard
            // dialog.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only asks for confirmation. "Continue
        // editing" keeps the screen, while Discard returns RESULT_OK with "update" set to status
        // and finishes.
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.addsStore))
                .setMessage(getResources().getString(R.string.addsStoreMessage))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.continueEditing), null)
                .setPositiveButton(getResources().getString(R.string.Discard), new OnClickListener() {
                    @Override
                    public void onClick() {
                        final Intent intent = new Intent();
                        intent.putExtra("update", status);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .build();

    }
}
