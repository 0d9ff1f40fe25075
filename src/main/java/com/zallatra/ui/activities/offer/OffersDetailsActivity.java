/*
 * Shows one offer's details: it reads an offer id from the launching intent, fetches the full
 * offer from the server with an RxJava subscription, and fills the bound views, images, like state
 * and a small location map from the result. Every action handler reads the shared `offers` field,
 * which the intent sets first and the server response then replaces. The map becomes ready
 * asynchronously and separately from the network response, so `lat`/`lng` and `mMap` pass the
 * marker position between `setUpOffers` and `onMap` in whichever order they arrive. Lifecycle
 * callbacks pause, resume and destroy the banner ad, refresh the cart and chat badges, and cancel
 * the pending request.
 */
package com.zallatra.ui.activities.offer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Offers;
import com.zallatra.data.response.OfferDetailsResponse;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.utilities.AppActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Views are injected by Spork from this layout, and the activity is its own map click listener so
 * that a tap on the map opens an external map.
 */
@BindLayout(R.layout.activity_offer_details)
public class OffersDetailsActivity extends AppActivity implements GoogleMap.OnMapClickListener {
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.Count)
    TextView Count;
    @BindView(R.id.brand_name)
    TextView brand_name;
    @BindView(R.id.valid)
    TextView valid;
    @BindView(R.id.LikeCount)
    TextView LikeCount;
    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.chatCount)
    TextView chatCount;
    @BindView(R.id.ViewCount)
    TextView ViewCount;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.offer_name)
    TextView offer_name;
    @BindView(R.id.date_tv)
    TextView date_tv;
    @BindView(R.id.address_lay)
    View address_lay;
    @BindView(R.id.mapLay)
    View mapLay;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.offer_image_indicator)
    ProgressBar offer_image_indicator;
    @BindView(R.id.login_progress)
    ProgressBar loading;
    @BindView(R.id.offer_image)
    AppCompatImageView offer_image;
    @BindView(R.id.brand_image)
    AppCompatImageView brand_image;
    @BindView(R.id.like_btn)
    AppCompatImageView like_btn;
    @BindView(R.id.OfferLay)
    ScrollView OfferLay;
    @BindView(R.id.title)
    TextView title;
    /**
     * Banner ad view, loaded once in `adMobBanner` and paused, resumed or destroyed with the
     * activity's lifecycle.
     */
    @BindView(R.id.adView)
    private AdView mAdView;
    /**
     * Receives the result of `Tools.likeOffer`; it is built in `initialization` and so exists
     * before any like click can reach `LikeLay`.
     */
    Tools.ToolsCallBackOffer toolsCallBackOffer;
    /**
     * The offer being shown; it is null when the intent carried only an id and no response has
     * arrived yet, which the click handlers do not check.
     */
    Offers offers;
    SupportMapFragment mapFragment;
    /**
     * Null until `onMap` runs; `setUpOffers` uses it to choose between drawing the marker now or
     * deferring to the map callback.
     */
    GoogleMap mMap;
    int offer_id;
    Subscription subscription;
    MarkerOptions markerOptions;
    /**
     * Stays 0 for a guest, and that is the value sent to the server.
     */
    int customer_id = 0;
    /**
     * Marker coordinates stashed by `setUpOffers` for `onMap` when the map is not ready yet; both
     * stay 0 until an offer with a location is loaded.
     */
    double lat = 0;
    double lng = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must run before `initialization`, because that method uses the injected views
        // (toolbar, title, loading, mAdView) straight away.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.offerDetails));
        }
        // The title is set both on the action bar and on the `title` view inside the layout.
        title.setText(getResources().getString(R.string.offerDetails));

        // One `MarkerOptions` is reused for every marker, so each use overwrites its position and
        // icon before adding it.
        markerOptions = new MarkerOptions();

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is requested before any offer data exists; if it becomes ready first, `onMap`
        // centres on the default 0,0 until `setUpOffers` redraws the marker.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                OffersDetailsActivity.this.onMap(map);
            }
        });

        // A serialized `Offers` extra takes priority over a string `offer_id`; both branches still
        // fetch fresh details, and with neither extra nothing is fetched.
        if (getIntent().getSerializableExtra("offer") != null) {
            offers = (Offers) getIntent().getSerializableExtra("offer");
            offer_id = offers.getId();
            getOfferDetails();
        } else if (getIntent().getStringExtra("offer_id") != null) {
            // `Integer.parseInt` throws `NumberFormatException` if the extra is not a plain
            // integer such as "42".
            offer_id = Integer.parseInt(getIntent().getStringExtra("offer_id"));
            getOfferDetails();
        }

        toolsCallBackOffer = new Tools.ToolsCallBackOffer() {
            @Override
            public void setOnReturnLike(int offer_id, boolean is_like, String message) {
                loading.setVisibility(View.GONE);
                // When `is_like` is true the local state is toggled from its current value: an
                // offer not yet liked becomes liked with the coloured icon, and a liked one
                // becomes unliked with the grey icon. When it is false only the loading spinner is
                // hidden.
                if (is_like) {
                    if (!offers.isIs_like()) {
                        Tools.showMessage(OffersDetailsActivity.this, getResources().getString(R.string.Liked));
                        like_btn.setImageResource(R.drawable.ic_like_social);
                        offers.setIs_like(true);
                    } else {
                        Tools.showMessage(OffersDetailsActivity.this, getResources().getString(R.string.UnLiked));
                        like_btn.setImageResource(R.drawable.ic_like_social_gray);
                        offers.setIs_like(false);
                    }
                }
            }
        };


        adMobBanner();
    }

    /**
     * Initialises the Mobile Ads SDK with the app id resource, then requests a banner for the
     * bound `mAdView`.
     */
    private void adMobBanner() {
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Fetches the offer by `offer_id` for the current country and language, sending the logged-in
     * customer's id, or 0 for guests.
     */
    private void getOfferDetails() {
        Router router = WebService.getInstance().getRouter();
        if (settings.isCustomerLogin()) {
            customer_id = settings.getCustomerInfo(this).getId();
        }
        // The request runs on a new thread and results come back on the main thread, which
        // `onNext` needs because it updates views; the subscription is kept so that `onDestroy`
        // can cancel it.
        subscription = router.getOfferDetails(settings.getCustomerTokenBearer(), customer_id, customer_id, settings.getCountry().getId(), offer_id + "", language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OfferDetailsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // HTTP errors show the server's status message, I/O failures switch to the
                        // connection-status display, and any other error shows its message or, if
                        // that is null, its `toString()`.
                        if (e instanceof HttpException) {
                            HttpException response = (HttpException) e;
                            Tools.showMessage(OffersDetailsActivity.this, response.message());
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String error = e.getMessage();
                            Tools.showMessage(OffersDetailsActivity.this, error != null ? error : e.toString());
                        }
                    }

                    @Override
                    public void onNext(OfferDetailsResponse offersResponse) {
                        // Replaces the intent-supplied offer with the server copy, so later clicks
                        // and the like toggle all use the fetched data.
                        offers = offersResponse.getResponse();
                        setUpOffers();
                    }
                });
    }

    /**
     * Copies the fetched offer into the views, skipping optional fields that are null or empty so
     * that their layout defaults stay in place.
     */
    private void setUpOffers() {
        if (offers.getCreated_at() != null && !offers.getCreated_at().isEmpty()) {
            date_tv.setText(Tools.timeStamp(offers.getCreated_at()));
        }

        if (offers.getStore() != null && offers.getStore().getName() != null && !offers.getStore().getName().isEmpty()) {
            brand_name.setText(offers.getStore().getName());
        }

        // String concatenation turns the numeric counts into text, for example 12 viewers becomes
        // "12".
        ViewCount.setText(offers.getViewers() + "");
        LikeCount.setText(offers.getLikes() + "");

        description.setText(TextTransformer.fromHtml(offers.getDesc()));
        offer_name.setText(offers.getName() + "");
        if (offers.getExpire_date() != null && !offers.getExpire_date().isEmpty()) {
            valid.setText(getResources().getString(R.string.expireIn) + " " + Tools.convertDateExpire(offers.getExpire_date()));
        }

        // The address shows the city alone, or "City - Region" when a region name exists as well,
        // for example "Cairo - Maadi"; with no city name the whole address row is hidden, even if
        // a region exists.
        if (offers.getCity() != null && offers.getCity().getName() != null && !offers.getCity().getName().isEmpty()) {
            address_lay.setVisibility(View.VISIBLE);
            address.setText(offers.getCity().getName() + "");
            if (offers.getRegion() != null && offers.getRegion().getName() != null && !offers.getRegion().getName().isEmpty()) {
                address.setText(offers.getCity().getName() + " - " + offers.getRegion().getName());
            }
        } else {
            address_lay.setVisibility(View.GONE);
        }


        // The comment badge is shown only for a positive count, with a leading space, so 3 becomes
        // " 3".
        if (offers.getComments() > 0) {
            Count.setVisibility(View.VISIBLE);
            Count.setText(" " + offers.getComments());
        } else {
            Count.setVisibility(View.GONE);
        }


        // Brand logo: the first attempt uses the offline policy and loads only from Picasso's
        // cache; failing that, `onError` loads from the network, and if that fails too it shows
        // `ic_brands`.
        if (offers.getStore() != null && offers.getStore().getImage() != null && !offers.getStore().getImage().isEmpty()) {
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + offers.getStore().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(brand_image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // Cached copy missing: retry from the network
                    if (offers.getStore() != null && offers.getStore().getImage() != null && !offers.getStore().getImage().isEmpty()) {
                        Picasso.with(OffersDetailsActivity.this).load(Constants.APP_BASE_IMAGE + offers.getStore().getImage())
                                .placeholder(R.drawable.logo).into(brand_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                brand_image.setImageResource(R.drawable.ic_brands);
                            }
                        });
                    }
                }
            });
        }

        // The progress indicator is shown while the offer image loads and is hidden on every
        // outcome of the network attempt; it stays visible if the cache attempt fails and the
        // image field has become empty by then.
        if (offers.getImage() != null && !offers.getImage().isEmpty()) {

            offer_image_indicator.setVisibility(View.VISIBLE);
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + offers.getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(offer_image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    offer_image_indicator.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Cached copy missing: retry from the network
                    if (offers.getImage() != null && !offers.getImage().isEmpty()) {
                        Picasso.with(OffersDetailsActivity.this).load(Constants.APP_BASE_IMAGE + offers.getImage())
                                .placeholder(R.drawable.logo).into(offer_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                offer_image_indicator.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                offer_image.setImageResource(R.drawable.logo);
                                offer_image_indicator.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }

        // The like icon reflects the server's `is_like` flag here, and the like callback updates
        // it afterwards.
        if (offers.isIs_like()) {
            like_btn.setImageResource(R.drawable.ic_like_social);
        } else {
            like_btn.setImageResource(R.drawable.ic_like_social_gray);
        }


        // The offer content is revealed only after the data has been applied.
        OfferLay.setVisibility(View.VISIBLE);


        // A coordinate of exactly 0.0 counts as missing, so the offer's own location is used only
        // when both lat and lng are non-zero. For example, an offer at 0.0,31.2 falls through to
        // the store's location, and if the store has no location either the map row is hidden.
        if (offers.getLat() != 0.0 && offers.getLng() != 0.0) {
            mapLay.setVisibility(View.VISIBLE);
            // When the map is ready the marker is redrawn right away at zoom 15; `clear()` removes
            // the marker `onMap` drew earlier at 0,0.
            if (mMap != null) {
                mMap.clear();
                markerOptions.position(new LatLng(offers.getLat(), offers.getLng()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(offers.getLat(), offers.getLng()), 15));
            } else {
                // The map is not ready yet, so the coordinates are stored for `onMap`, which reads
                // `lat`/`lng` and never `offers`.
                lat = offers.getLat();
                lng = offers.getLng();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        OffersDetailsActivity.this.onMap(map);
                    }
                });
            }
        } else if (offers.getStore() != null && offers.getStore().getLat() != 0.0 && offers.getStore().getLng() != 0.0) {
            mapLay.setVisibility(View.VISIBLE);
            if (mMap != null) {
                mMap.clear();
                markerOptions.position(new LatLng(offers.getStore().getLat(), offers.getStore().getLng()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(offers.getStore().getLat(), offers.getStore().getLng()), 15));
            } else {
                lat = offers.getStore().getLat();
                lng = offers.getStore().getLng();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        OffersDetailsActivity.this.onMap(map);
                    }
                });
            }
        } else {
            mapLay.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the map, turns off all gestures so that a tap reaches `onMapClick`, and places the
     * pin at the stored `lat`/`lng` with zoom 15. It can run more than once if `setUpOffers` also
     * requested the map, and each run adds a marker.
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

    /**
     * Uses the same priority as `setUpOffers`, offer location before store location, and does
     * nothing if neither has both coordinates non-zero.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (offers.getLat() != 0.0 && offers.getLng() != 0.0) {
            String uri = "http://maps.google.com/maps?q=loc:" + offers.getLat() + "," + offers.getLng() + " (" + offers.getName() + ")";
            Tools.navigate(this, uri);
        } else if (offers.getStore() != null && offers.getStore().getLat() != 0.0 && offers.getStore().getLng() != 0.0) {
            String uri = "http://maps.google.com/maps?q=loc:" + offers.getStore().getLat() + "," + offers.getStore().getLng() + " (" + offers.getName() + ")";
            Tools.navigate(this, uri);
        }
    }

    /**
     * Opens the full-size image viewer with the absolute image URL, and only when the offer has an
     * image path.
     */
    @BindClick(R.id.offer_image)
    private void displayImage() {
        if (offers.getImage() != null && !offers.getImage().isEmpty()) {
            Intent intent = new Intent(this, ProductImage2Activity.class);
            intent.putExtra("image", Constants.APP_BASE_IMAGE + offers.getImage());
            startActivity(intent);
        }
    }

    /**
     * A second click target that leads to the same store screen; `goStore` repeats the null check.
     */
    @BindClick(R.id.SeeStoreLay1)
    private void goStore1() {
        if (offers.getStore() != null) {
            goStore();
        }
    }

    /**
     * The store id is passed as a string extra, for example "17".
     */
    @BindClick(R.id.SeeStoreLay)
    private void goStore() {
        if (offers.getStore() != null) {
            Intent intent = new Intent(this, StoreDetailsActivity.class);
            intent.putExtra("store_id", offers.getStore().getId() + "");
            startActivity(intent);
        }
    }

    /**
     * Calls the offer's own mobile number if present, otherwise the store's, otherwise does
     * nothing.
     */
    @BindClick(R.id.callLay)
    private void call() {
        if (offers.getMobile() != null && !offers.getMobile().isEmpty()) {
            Tools.call(this, offers.getMobile());
        } else if (offers.getStore() != null && offers.getStore().getMobile() != null && !offers.getStore().getMobile().isEmpty()) {
            Tools.call(this, offers.getStore().getMobile());
        }
    }


    /**
     * Shares the offer's link through `Tools.share`.
     */
    @BindClick(R.id.ShareLay)
    private void ShareLay() {
        Tools.share(this, offers.getLink());
    }

    /**
     * Guests are sent to login; for a customer the spinner is shown, and `toolsCallBackOffer`
     * hides it when the like call returns.
     */
    @BindClick(R.id.LikeLay)
    private void LikeLay() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else {
            loading.setVisibility(View.VISIBLE);
            Tools.likeOffer(settings.getCustomerInfo(this).getId() + "", offers.getId() + "", OffersDetailsActivity.this, toolsCallBackOffer);
        }
    }

    /**
     * Passes the whole offer object, which must be `Serializable` to travel as an intent extra.
     */
    @BindClick(R.id.CommentLay)
    private void CommentLay() {
        Intent intent = new Intent(this, OfferCommentActivity.class);
        intent.putExtra("offer", offers);
        startActivity(intent);
    }

    @BindClick(R.id.total_amount)
    private void cart() {
        startActivity(new Intent(this, CartListActivity.class));
    }

    @BindClick(R.id.search)
    private void search() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @BindClick(R.id.chat)
    private void toolbarChat() {

        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else {
            startActivity(new Intent(this, ChatListActivity.class));
        }
    }


    /**
     * Resumes the ad and refreshes the badges, which can change while another screen is on top,
     * such as the cart or chat list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        checkCart();
    }

    /**
     * Each badge shows its count when positive; otherwise it is made `INVISIBLE` rather than
     * `GONE`, so the toolbar keeps its layout.
     */
    private void checkCart() {
        if (settings.getCartCount() > 0) {
            cartCount.setText(settings.getCartCount() + "");
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.INVISIBLE);
        }

        // `getCounts()` may be null, and is checked before the chat count is read.
        if (settings.getCounts() != null && settings.getCounts().getChats() > 0) {
            chatCount.setText(settings.getCounts().getChats() + "");
            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request stops `onNext` from updating views of a destroyed
        // activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Pauses the banner ad while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always finishes this activity directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
