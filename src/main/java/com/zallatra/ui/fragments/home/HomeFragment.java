/*
 * Builds the home screen. After the view is inflated, Spork binds the views, the cache component
 * and the click handlers. Initialization then shows the saved country's flag, turns the search bar
 * into a button that opens the search screen, and starts two RxJava requests and an AdMob banner.
 * The home request fills the slider and four tile images, stores the result in Cache, and may open
 * the update screen or finish the activity. The row request fills a vertical list. Both requests
 * share one loading indicator and are unsubscribed in onDestroyView, while the banner follows
 * pause, resume and destroy.
 */
package com.zallatra.ui.fragments.home;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Home;
import com.zallatra.data.model.RowItems;
import com.zallatra.data.model.Slider;
import com.zallatra.data.response.HomeResponse;
import com.zallatra.data.response.RowItemsResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.HomeActivity;
import com.zallatra.ui.activities.information.AppSettingActivity;
import com.zallatra.ui.activities.information.UpdateActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.adapters.HomeSliderAdapter;
import com.zallatra.ui.adapters.ads.RowAdsAdapter;
import com.zallatra.ui.interfaces.RowClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.makeramen.roundedimageview.RoundedImageView;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Must be hosted by HomeActivity, because the tile click handlers cast getActivity() to it; inside
 * any other activity a tile tap would throw ClassCastException.
 */
public class HomeFragment extends Fragment {


    /**
     * Slider entries from the latest home response. setUpPager hands this same list to a new
     * adapter, and onNext clears and refills it before each rebuild.
     */
    ArrayList<Slider> items = new ArrayList<>();

    //View Binding
    @BindView(R.id.sliderView)
    SliderView sliderView;
    @BindView(R.id.country_flag)
    ImageView country_flag;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.recyclerview_best)
    RecyclerView recyclerview_best;
    @BindView(R.id.home_slider_image)
    RoundedImageView home_slider_image;
    @BindView(R.id.ads_image)
    RoundedImageView ads_image;
    @BindView(R.id.category_image)
    RoundedImageView category_image;
    @BindView(R.id.buyOnline_image)
    RoundedImageView buyOnline_image;
    @BindView(R.id.Stores_image)
    RoundedImageView Stores_image;
    @BindView(R.id.loading_indicator)
    View loading_indicator;

    //Components
    @BindComponent(Cache.class)
    Cache cache;
    //Subscription Webservice
    Subscription subscription;
    /**
     * Kept so onDestroyView can cancel it: subscription holds the home request and rowSubscription
     * holds the row request.
     */
    Subscription rowSubscription;
    //Settings
    Settings settings;
    //Adapter
    RowAdsAdapter bestCategoriesAdapter;
    //Array List
    ArrayList<RowItems> bestCategoryArrayList = new ArrayList<>();
    /**
     * Bound by Spork like the other views, so it has no value until onViewCreated; the lifecycle
     * callbacks check it for null for that reason.
     */
    @BindView(R.id.adView)
    private AdView mAdView;

    /**
     * Public no-argument constructor, which the framework needs when it recreates the fragment.
     */
    public HomeFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen here, after the view exists and before initialization, because every
        // @BindView field and the cache component stay null until Spork fills them.
        Spork.bind(this);
        initialization();
    }


    private void initialization() {
        // Stops setup if the fragment is no longer attached, since every step below needs
        // getActivity() or resources.
        if (!isAdded()) {
            return;
        }

        // Created first because the flag, getHomeData and getHomeRow all read the country and the
        // language from it.
        settings = new Settings(getActivity());

        // Without a saved country image the flag is hidden rather than left showing the
        // placeholder.
        if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
            // NetworkPolicy.OFFLINE makes Picasso use only its local cache, so a cached flag
            // appears without a request; the network is tried only from onError below.
            Picasso.with(getActivity()).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_flag).into(country_flag, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                    // Settings are read again because this runs later, asynchronously; the second
                    // load drops the OFFLINE policy and fetches the image from the network.
                    if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
                        Picasso.with(getActivity()).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).placeholder(R.drawable.ic_flag).into(country_flag, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Both the cached load and the network load failed, so the flag is
                                // removed from the layout.
                                country_flag.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            });


        } else {
            country_flag.setVisibility(View.GONE);

        }


        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Connects the bar to the searchable configuration of the host activity's component,
        // looked up through SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the bar take all the width the layout gives it, instead of being
        // held to a default maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Keeps the text field expanded instead of collapsed behind the search icon.
        searchView.setIconifiedByDefault(false);

        // Hint
        searchView.setQueryHint(getResources().getString(R.string.searchfor));

        // Returning true from submit marks the query as handled, so SearchView does not run its
        // default submit action; returning false from text change leaves that event to the view.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });


        // These ids belong to the appcompat SearchView's own child views, which gives access to
        // its close button, magnifier icon and text field.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);

        // Both icons are tinted with the same colour as the hint and query text below.
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchIcon.setColorFilter(getResources().getColor(R.color.search_color_text));

        // Search text is not editable here; tapping it opens the search screen
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        searchEditText.setTextColor(getResources().getColor(R.color.search_color_text));
        // With focus disabled the keyboard does not open and typing is not possible; the field
        // only reacts to clicks, which start SearchActivity.
        searchEditText.setFocusable(false);
        searchEditText.setClickable(true);
        searchEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        //Get Data
        getHomeData();

        //Admob
        adMobBanner();

        //Get Data
        getHomeRow();
    }


    //SetUp Pager
    private void setUpPager() {

        // A new adapter is built over the shared items list on every call, so the carousel shows
        // the list as refilled by the latest onNext.
        HomeSliderAdapter adapter = new HomeSliderAdapter(getActivity(), items);

        // Slides cycle left to right and advance every 3 seconds; startAutoCycle starts the timer
        // only after the adapter is attached.
        sliderView.setAutoCycleDirection(SliderView.LAYOUT_DIRECTION_LTR);
        sliderView.setSliderAdapter(adapter);

        sliderView.setScrollTimeInSec(3);
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();


    }

    /**
     * Runs once per view creation. The Mobile Ads SDK is initialized with the app id from
     * resources before the banner request is built.
     */
    private void adMobBanner() {

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));
        // addTestDevice marks the device with the given hashed id as a test device, so that device
        // receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // Works because Spork has already bound mAdView by the time initialization calls this
        // method.
        mAdView.loadAd(adRequest);
    }


    //AdMob
    @Override
    public void onPause() {
        // The ad is paused before the fragment pauses and resumed after super.onResume, so it
        // stays idle while the screen is not in front.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing drops callbacks still pending; otherwise they would update views that no
        // longer exist after the view is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (rowSubscription != null) {
            rowSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Called before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // The ad view is released here in onDestroy, while the requests were already cancelled in
        // onDestroyView.
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Requests home data for the saved country id and language on a new thread and delivers it on
     * the main thread, where every view update below takes place. Precondition: settings must
     * already be assigned, which initialization does before calling this method.
     */
    public void getHomeData() {


        // Shown here and hidden in each callback. The indicator is shared with getHomeRow, so it
        // is hidden by whichever request ends first.
        loading_indicator.setVisibility(View.VISIBLE);


        subscription = WebService.getInstance().getRouter().getHome(settings.getCountry().getId(), settings.getLanguage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeResponse>() {
                    @Override
                    public void onCompleted() {

                        // Hidden again on completion and on error, so the spinner does not stay
                        // visible when no onNext arrives.
                        loading_indicator.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Throwable e) {

                        loading_indicator.setVisibility(View.GONE);

                    }

                    @Override
                    public void onNext(HomeResponse homeResponse) {

                        loading_indicator.setVisibility(View.GONE);

                        // Cleared before refilling, so a repeated response does not duplicate
                        // slides.
                        items.clear();

                        // A null or empty slider list shows the static slider image in place of
                        // the carousel. For example, a response with 3 slides hides that image and
                        // gives the carousel 3 pages.
                        if (homeResponse.getResponse().getSlider() != null && homeResponse.getResponse().getSlider().size() > 0) {

                            items.addAll(homeResponse.getResponse().getSlider());
                            home_slider_image.setVisibility(View.GONE);
                        } else {
                            home_slider_image.setVisibility(View.VISIBLE);
                        }

                        //Save Home
                        cache.setHome(homeResponse.getResponse());

                        //Set up Slider
                        setUpPager();

                        //Set Up Images
                        setUpImages(homeResponse.getResponse());

                        //If There Is Update Show To User
                        if (homeResponse.getResponse().getAndroid_version() > 177) {

                            // Example: if the response reports an android_version of 178,
                            // UpdateActivity opens with the whole Home object as the "home" extra;
                            // a value of 177 or less opens nothing.
                            Intent intent = new Intent(getActivity(), UpdateActivity.class);
                            intent.putExtra("home", homeResponse.getResponse());
                            startActivity(intent);
                        }

                        //If there is Force Update Close Application
                        if (homeResponse.getResponse().getForce_android_version() > 177) {
                            // Checked separately from the update screen: a force version of 178 or
                            // more finishes the host activity. If android_version is also above
                            // 177, this happens after UpdateActivity has been started.
                            getActivity().finish();
                        }

                    }
                });


    }

    //SetUp Images
    private void setUpImages(final Home response) {

        //set image category
        if (response.getCategories_background() != null && !response.getCategories_background().isEmpty()) {
            // launch image
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + response.getCategories_background())
                    .placeholder(R.drawable.home_categories)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(category_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // Each tile uses the same two-step load as the flag: first cache only,
                        // then, after a failure, a network load with the same placeholder. If the
                        // network load also fails, the placeholder stays.
                        @Override
                        public void onError() {
                            if (response.getCategories_background() != null && !response.getCategories_background().isEmpty()) {
                                // launch image
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + response.getCategories_background())
                                        .placeholder(R.drawable.home_categories)
                                        .into(category_image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                            }
                        }
                    });

        } else {
            // If the response gives no background name, the tile shows its bundled drawable, which
            // is the same one used as the placeholder.
            category_image.setImageResource(R.drawable.home_categories);
        }
        //set image buy online
        if (response.getBuyonline_background() != null && !response.getBuyonline_background().isEmpty()) {
            // launch image
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + response.getBuyonline_background())
                    .placeholder(R.drawable.home_buy_online)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(buyOnline_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (response.getBuyonline_background() != null && !response.getBuyonline_background().isEmpty()) {
                                // launch image
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + response.getBuyonline_background())
                                        .placeholder(R.drawable.home_buy_online)
                                        .into(buyOnline_image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                            }
                        }
                    });

        } else {
            // Same fallback for the buy-online tile: its bundled drawable replaces a missing
            // background name.
            buyOnline_image.setImageResource(R.drawable.home_buy_online);
        }

        //set image stores
        if (response.getStores_background() != null && !response.getStores_background().isEmpty()) {
            // The stores tile follows the same sequence of cache-only load, then network load,
            // then placeholder.
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + response.getStores_background())
                    .placeholder(R.drawable.home_stores)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(Stores_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (response.getStores_background() != null && !response.getStores_background().isEmpty()) {
                                // launch image
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + response.getStores_background())
                                        .placeholder(R.drawable.home_stores)
                                        .into(Stores_image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                            }
                        }
                    });
        } else {
            Stores_image.setImageResource(R.drawable.home_stores);
        }
        //set image all ads
        if (response.getAbout_background() != null && !response.getAbout_background().isEmpty()) {
            // launch image
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + response.getAbout_background())
                    .placeholder(R.drawable.home_all_ads)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(ads_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (response.getAbout_background() != null && !response.getAbout_background().isEmpty()) {
                                // launch image
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + response.getAbout_background())
                                        .placeholder(R.drawable.home_all_ads)
                                        .into(ads_image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                            }
                        }
                    });

        } else {
            // Same fallback for the all-ads tile, which is loaded from the response's about
            // background.
            ads_image.setImageResource(R.drawable.home_all_ads);
        }


    }

    /**
     * Fetches the home rows for the saved country and language. The country id is sent wrapped in
     * brackets, so an id of 5 becomes "[5]", and it is passed along with the fixed value 1.
     */
    private void getHomeRow() {


        loading_indicator.setVisibility(View.VISIBLE);


        rowSubscription = WebService.getInstance()
                .getRouter().getHomeRow("[" + settings.getCountry().getId() + "]", 1, settings.getLanguage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RowItemsResponse>() {
                    @Override
                    public void onCompleted() {
                        loading_indicator.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only an IOException, which is thrown for example when the server cannot
                        // be reached, reports a lost connection through AppActivity.
                        loading_indicator.setVisibility(View.GONE);
                        if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                            HttpException exception = (retrofit2.adapter.rxjava.HttpException) e;
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        }

                    }

                    @Override
                    public void onNext(RowItemsResponse rowsHome) {
                        loading_indicator.setVisibility(View.GONE);

                        // The list is cleared even when the response body is null, so an empty
                        // response leaves no rows.
                        bestCategoryArrayList.clear();
                        if (rowsHome.getResponse() != null) {
                            if (rowsHome.getResponse() != null) {
                                bestCategoryArrayList.addAll(rowsHome.getResponse());
                            }

                        }
                        // The list and its adapter are rebuilt after each response instead of the
                        // existing adapter being notified.
                        setUpBestCategories();

                    }
                });
    }

    /**
     * Sets up a vertical list. Nested scrolling is off so the list does not scroll by itself
     * inside a scrolling parent, and fixed size is off because the number of items changes between
     * responses.
     */
    private void setUpBestCategories() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerview_best.setLayoutManager(layoutManager);
        recyclerview_best.setNestedScrollingEnabled(false);
        recyclerview_best.setHasFixedSize(false);

        bestCategoriesAdapter = new RowAdsAdapter(bestCategoryArrayList, getActivity(), new RowClickListener() {

            @Override
            public void onItemClick(RowItems rowItems, int pos) {

            }
        });

        recyclerview_best.setAdapter(bestCategoriesAdapter);

    }

    /**
     * Opens the settings screen with "changeCountry" set to the string "true". Request code 100
     * lets onActivityResult recognise the reply.
     */
    @BindClick(R.id.country_flag)
    void country_flag() {

        Intent intent = new Intent(getActivity(), AppSettingActivity.class);
        intent.putExtra("changeCountry", "true");
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A reply is examined only when it has request code 100 and RESULT_OK; its "lang" extra is
        // compared with the string "true".
        if (100 == requestCode && resultCode == Activity.RESULT_OK) {

            if (data.getStringExtra("lang") != null && data.getStringExtra("lang").equals("true")) {

            }

        }


    }

    /**
     * Each tile passes a fixed index to HomeActivity.openList: all-ads is 0, categories is 1,
     * buy-online is 2 and stores is 3.
     */
    @BindClick(R.id.ads_image)
    void ads_image() {

        ((HomeActivity) getActivity()).openList(0);
    }

    @BindClick(R.id.category_image)
    void category_image() {

        ((HomeActivity) getActivity()).openList(1);
    }

    @BindClick(R.id.buyOnline_image)
    void buyOnline_image() {

        ((HomeActivity) getActivity()).openList(2);
    }

    @BindClick(R.id.Stores_image)
    void Stores_image() {

        ((HomeActivity) getActivity()).openList(3);
    }

}
