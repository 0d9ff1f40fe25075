/*
 * Shows a store's public profile from a Stores object passed in the launching intent under
 * "store": name, description, address, contact and social links, photo and cover images, rating,
 * an embedded video and a location map. onCreate binds the views through Spork, then
 * initialization asks for the map asynchronously and fills the views through setUpStores. The map
 * arrives only after that, so both setUpStores and onMap call setMapData, which draws only once
 * the map exists and the lat and lng fields are set. Click handlers read the same store field to
 * open links, dial, share or open the rating screen, whose "update" result is passed back to this
 * activity's caller.
 */
package com.zallatra.ui.activities.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Stores;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;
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

/**
 * The layout comes from the BindLayout annotation, so onCreate never calls setContentView;
 * Spork.bind must run before any bound field is touched.
 */
@BindLayout(R.layout.activity_store_about)
public class StoreAboutActivity extends AppActivity implements GoogleMap.OnMapClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView(R.id.verified_btn)
    ImageView verified_btn;
    @BindView(R.id.login_form)
    NestedScrollView login_form;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.store_name2)
    TextView store_name2;
    @BindView(R.id.store_desc)
    TextView store_desc;
    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.store_address)
    TextView store_address;
    @BindView(R.id.store_phone)
    TextView store_phone;
    @BindView(R.id.store_username)
    TextView store_username;
    @BindView(R.id.views)
    TextView views;
    @BindView(R.id.customer_cover)
    ImageView customer_cover;
    @BindView(R.id.map_lay)
    View map_lay;

    // Social Media ---------------
    @BindView(R.id.facebookLay)
    View facebookLay;
    @BindView(R.id.facebookLink)
    TextView facebookLink;
    @BindView(R.id.twitterLay)
    View twitterLay;
    @BindView(R.id.twitterLink)
    TextView twitterLink;
    @BindView(R.id.youtubeLay)
    View youtubeLay;
    @BindView(R.id.youtubeLink)
    TextView youtubeLink;
    @BindView(R.id.instagramLay)
    View instagramLay;
    @BindView(R.id.instagramLink)
    TextView instagramLink;

    /**
     * Marker coordinates copied from the store in setUpStores; lat stays 0 when the store has no
     * location, and onMap uses that to skip drawing.
     */
    double lat, lng;

    /**
     * Store being shown; it stays null when the intent carries no "store" extra, and then the
     * views keep their layout defaults.
     */
    Stores store;
    /**
     * Null until onMap receives the map; setMapData does nothing while it is null.
     */
    GoogleMap mMap;
    /**
     * One options object reused for every redraw; setMapData clears the map before adding it
     * again, so at most one marker is shown.
     */
    MarkerOptions markerOptions;
    SupportMapFragment mapFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every BindView field and wires the BindClick methods; initialization reads those
        // fields at once.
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
        // The extra must be a serialized Stores; a missing extra gives null and skips all the
        // filling below.
        store = (Stores) getIntent().getSerializableExtra("store");

        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync reports back later on the main thread, after this method has returned, so
        // setUpStores runs first and its setMapData call finds mMap still null; onMap draws the
        // marker afterwards.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
        if (store != null) {
            store_name.setText(store.getName());
            store_name2.setText(store.getName());
            store_desc.setText(TextTransformer.fromHtml(store.getDesc()));
            title.setText(getResources().getString(R.string.about) + " " + store.getName() + " " + getResources().getString(R.string.Store));
            setUpStores();
        }
    }

    /**
     * Embeds the store's video in the WebView; videoID is the bare id that setUpStores cut out of
     * the YouTube link.
     */
    private void setupVideo(String videoID) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The id is HTML-escaped before it goes into the markup built by Tools.getYoutubeEmbedded,
        // so quotes or angle brackets in the stored link cannot break that markup.
        String html = Tools.getYoutubeEmbedded(TextUtils.htmlEncode(videoID));

        webView.loadData(html, "text/html", "utf-8");
        // With a WebViewClient set, pages opened from the embed load inside the WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Copies the store fields into their views and decides which optional sections are shown:
     * address, social rows, verified badge, video and map; it also fills lat and lng and requests
     * the marker.
     */
    private void setUpStores() {
        if (store != null) {
            login_form.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the numeric view count into text for setText.
            views.setText(store.getNo_views() + "");

            // Builds the address from whichever of city, region and street text exist, joined by "
            // , "; for example city "Town", region "North" and address "Main St" give "Town ,
            // North , Main St", city alone gives "Town", and with no city the street text is shown
            // alone or the whole line is hidden.
            if (store.getCity() != null && store.getCity().getName() != null) {
                store_address.setVisibility(View.VISIBLE);
                store_address.setText(store.getCity().getName());
                if (store.getRegion() != null && store.getRegion().getName() != null) {
                    store_address.setText(store.getCity().getName()
                            + " , " + store.getRegion().getName());

                    if (store.getAddress() != null && !store.getAddress().isEmpty()) {
                        store_address.setText(store.getCity().getName()
                                + " , " + store.getRegion().getName()
                                + " , " + store.getAddress());
                    }
                } else {
                    if (store.getAddress() != null && !store.getAddress().isEmpty()) {
                        store_address.setText(store.getCity().getName()
                                + " , " + store.getAddress());
                    }
                }
            } else {
                if (store.getAddress() != null && !store.getAddress().isEmpty()) {
                    store_address.setVisibility(View.VISIBLE);
                    store_address.setText(store.getAddress());
                } else {
                    store_address.setVisibility(View.GONE);
                }
            }
            store_phone.setText(store.getMobile());
            store_username.setText(store.getProfile());

            // Each social row is shown only when its link is non-null and non-empty, so a missing
            // link hides the whole row rather than leaving an empty label.
            if (store.getFacebook() != null && !store.getFacebook().isEmpty()) {
                facebookLink.setText(store.getFacebook());
                facebookLay.setVisibility(View.VISIBLE);
            } else {
                facebookLay.setVisibility(View.GONE);
            }

            if (store.getTwitter() != null && !store.getTwitter().isEmpty()) {
                twitterLink.setText(store.getTwitter());
                twitterLay.setVisibility(View.VISIBLE);
            } else {
                twitterLay.setVisibility(View.GONE);
            }

            if (store.getInstagram() != null && !store.getInstagram().isEmpty()) {
                instagramLink.setText(store.getInstagram());
                instagramLay.setVisibility(View.VISIBLE);
            } else {
                instagramLay.setVisibility(View.GONE);
            }

            if (store.getYoutube() != null && !store.getYoutube().isEmpty()) {
                youtubeLink.setText(store.getYoutube());
                youtubeLay.setVisibility(View.VISIBLE);
            } else {
                youtubeLay.setVisibility(View.GONE);
            }

            if (store.getImage() != null && !store.getImage().isEmpty()) {
                // The spinner is hidden on every outcome below: offline success, network success
                // and network failure.
                customer_progress.setVisibility(View.VISIBLE);
                // Try the offline cache first, then fall back to the network
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + store.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(mPhoto,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        customer_progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        if (store.getImage() != null && !store.getImage().isEmpty()) {
                                            Picasso.with(StoreAboutActivity.this)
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
                                                            // After both attempts fail the logo placeholder is
                                                            // swapped for the generic placeholder image.
                                                            mPhoto.setImageResource(R.drawable.ic_placeholder_image);
                                                        }
                                                    });
                                        }
                                    }
                                });
            } else {
                // With no image path the spinner is never shown and the generic placeholder is set
                // at once.
                mPhoto.setImageResource(R.drawable.ic_placeholder_image);
            }

            // Cover image uses the same cache-then-network order as the photo but has no spinner;
            // a missing path shows the logo, while a failed network load shows the generic
            // placeholder.
            if (store.getBg() != null && !store.getBg().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + store.getBg())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(customer_cover,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        if (store.getBg() != null && !store.getBg().isEmpty()) {
                                            Picasso.with(StoreAboutActivity.this)
                                                    .load(Constants.APP_BASE_IMAGE + store.getBg())
                                                    .placeholder(R.drawable.logo)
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
                customer_cover.setImageResource(R.drawable.logo);
            }

            // Only 0 hides the verified badge; any other value shows it.
            if (store.getIs_verified() == 0) {
                verified_btn.setVisibility(View.GONE);
            } else {
                verified_btn.setVisibility(View.VISIBLE);
            }
            // The rating arrives as text and is parsed to a float; a null or empty value shows
            // zero stars.
            if (store.getRate() != null && !store.getRate().isEmpty()) {
                customer_rate.setRating(Float.parseFloat(store.getRate()));
            } else {
                customer_rate.setRating(0);
            }
            // matches must match the whole string, so only a link equal to the bare home-page
            // address skips the embed; any other non-empty link is treated as a video link.
            if (store.getYoutube() != null && !store.getYoutube().isEmpty() && !store.getYoutube().matches("https://www.youtube.com")) {
                String videoID = store.getYoutube().replace("https://www.youtube.com/watch?v=", "").replace("https://youtu.be/", "");
                webView.setVisibility(View.VISIBLE);
                setupVideo(videoID);
            } else {
                webView.setVisibility(View.GONE);
            }
            // The lat/lng pair is preferred and the latitude/longitude pair is the fallback; only
            // the latitude half is tested, so a store at latitude 0 counts as having no location.
            if (store.getLat() != 0) {
                map_lay.setVisibility(View.VISIBLE);
                lat = store.getLat();
                lng = store.getLng();
                setMapData();
            } else if (store.getLatitude() != 0) {
                map_lay.setVisibility(View.VISIBLE);
                lat = store.getLatitude();
                lng = store.getLongitude();
                setMapData();
            } else {
                map_lay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called once the map is ready; it stores the map for setMapData and draws the marker if
     * setUpStores already found coordinates.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        // Starts from a world view at zoom 0 so nothing store-specific shows before the marker is
        // placed.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.00, 0.00), 0));
        mMap.setOnMapClickListener(this);
        // Gestures are off so the small map cannot be panned; a tap instead reaches onMapClick and
        // opens a full map elsewhere.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // lat is non-zero only when setUpStores found a location, covering the case where the map
        // arrived after the store was shown.
        if (lat != 0) {
            setMapData();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        openMap();
    }

    /**
     * Places the single marker at lat and lng and moves the camera there at zoom 14; it is safe to
     * call before the map is ready because it then does nothing.
     */
    private void setMapData() {
        if (mMap != null) {
            mMap.clear();
            markerOptions.position(new LatLng(lat, lng));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation2));

            mMap.addMarker(markerOptions);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
        }
    }


    /**
     * Each social button opens its link through Tools.openSocial or shows a snackbar saying the
     * link is missing; these handlers read store without a null check.
     */
    @BindClick(R.id.fbBtn)
    private void facebook_btn() {
        if (store.getFacebook() != null && !store.getFacebook().isEmpty()) {
            Tools.openSocial(this, store.getFacebook());
        } else {
            snack(getResources().getString(R.string.facebookNo));
        }
    }

    /**
     * Opens the rating and comments screen for this store; request code 1000 is the one
     * onActivityResult waits for.
     */
    @BindClick(R.id.store_rate_btn)
    void customer_rate() {
        Intent intent = new Intent(this, StoreCommentActivity.class);
        intent.putExtra("store", store);
        startActivityForResult(intent, 1000);
    }


    @BindClick(R.id.twBtn)
    private void twitter_btn() {
        if (store.getTwitter() != null && !store.getTwitter().isEmpty()) {
            Tools.openSocial(this, store.getTwitter());
        } else {
            snack(getResources().getString(R.string.twitterNo));
        }
    }

    @BindClick(R.id.youBtn)
    private void youtube_btn() {
        if (store.getYoutube() != null && !store.getYoutube().isEmpty()) {
            Tools.openSocial(this, store.getYoutube());
        } else {
            snack(getResources().getString(R.string.youtubeNo));
        }
    }

    @BindClick(R.id.instBtn)
    private void instagram_btn() {
        if (store.getInstagram() != null && !store.getInstagram().isEmpty()) {
            Tools.openSocial(this, store.getInstagram());
        } else {
            snack(getResources().getString(R.string.instagramNo));
        }
    }

    /**
     * The store's profile link doubles as its website.
     */
    @BindClick(R.id.visit_website)
    private void openWebsite() {
        if (store.getProfile() != null && !store.getProfile().isEmpty()) {
            Tools.openSocial(this, store.getProfile());
        } else {
            snack(getResources().getString(R.string.noStoreAccount));
        }
    }

    /**
     * Unlike setUpStores, this requires both halves of a pair to be non-zero, checking lat/lng
     * first and latitude/longitude second.
     */
    @BindClick(R.id.open_map)
    private void openMap() {
        if (store.getLat() != 0 && store.getLng() != 0) {
            Tools.openMap(this, store.getLat(), store.getLng());
        } else if (store.getLatitude() != 0 && store.getLongitude() != 0) {
            Tools.openMap(this, store.getLatitude(), store.getLongitude());
        } else {
            snack(getResources().getString(R.string.noLocation));
        }
    }

    @BindClick(R.id.callLay)
    private void callLay() {
        if (store.getMobile() != null && !store.getMobile().isEmpty()) {
            Tools.call(this, store.getMobile());
        } else {
            snack(getResources().getString(R.string.noMobileAttached));
        }
    }

    /**
     * Shares the profile link as text, or tells the user the store has no link.
     */
    @BindClick(R.id.share)
    private void share() {
        if (store.getProfile() != null && !store.getProfile().isEmpty()) {
            Tools.share(this, store.getProfile());
        } else {
            snack(getResources().getString(R.string.storehasNoLink));
        }
    }

    /**
     * When the rating screen returns RESULT_OK with "update" set to "true", this screen passes the
     * same result to its own caller and closes, so the caller can reload the store.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (1000 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                Intent intent = new Intent();
                intent.putExtra("update", "true");
                setResult(RESULT_OK, intent);
                finish();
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

    /**
     * Back always just finishes, so the up arrow and the back key both close this screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
