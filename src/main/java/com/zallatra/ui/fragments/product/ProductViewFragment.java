/*
 * Shows one product's detail screen and the actions a buyer or the owner can take on it. The
 * product id comes from the fragment arguments, and getProducts loads the details on a background
 * thread and delivers them on the main thread. setUpProduct then fills every view and builds the
 * image pager, property list, similar-products list and color/size pickers. Picking a color and
 * then a size sets color_id, size_id and quantity_selected, and addToCart checks these before
 * adding to a local cart for guests or to the server cart for logged-in users. The product field
 * is null until the first response, and most click handlers read it. onActivityResult reloads the
 * product when a child screen returns update="true".
 */
package com.zallatra.ui.fragments.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Color;
import com.zallatra.data.model.ColorSizeQuantity;
import com.zallatra.data.model.Images;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.model.Properties;
import com.zallatra.data.model.Size;
import com.zallatra.data.model.SizeQuantity;
import com.zallatra.data.model.Slider;
import com.zallatra.data.response.BannerAdsResponse;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.BusProvider;
import com.zallatra.tools.Events.CartNumber;
import com.zallatra.tools.Settings;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.product.ProductPackagesRePostActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductDeleteActivity;
import com.zallatra.ui.activities.product.options.ProductOfferActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.category.AllAdsSubCategoriesAdapter;
import com.zallatra.ui.adapters.product.ProductViewSliderImageAdapter;
import com.zallatra.ui.adapters.product.details.ProductDetailsColorAdapter;
import com.zallatra.ui.adapters.product.details.ProductDetailsPropertiesDisplayAdapter;
import com.zallatra.ui.adapters.product.details.ProductDetailsSizeAdapter;
import com.zallatra.ui.fragments.bottomsheet.ProductOwnerBottomFragment;
import com.zallatra.ui.interfaces.ColorDetailsClickListener;
import com.zallatra.ui.interfaces.OnProductClickListener;
import com.zallatra.ui.interfaces.OnProperty3ClickListener;
import com.zallatra.ui.interfaces.SizeDetailsClickListener;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.like.LikeButton;
import com.zallatra.utilities.like.OnLikeListener;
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
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fields marked BindView, BindClick or BindComponent are wired by Spork.bind in onViewCreated, so
 * the views and cache are null before that call and cannot be touched from onAttach or onCreate.
 */
public class ProductViewFragment extends Fragment {
    /**
     * Injected by Spork; setUpProduct stores the loaded product here and selectCategory writes the
     * category levels the product list screen reads.
     */
    @BindComponent(Cache.class)
    Cache cache;
    /**
     * Built from the context in onAttach; menuOption replaces it with one built from the activity
     * it is given.
     */
    Settings settings;
    /**
     * subscription is reused for the banner, cart-add, like, pin and out-of-stock calls, so only
     * the latest of those is cancelled in onDestroy; productSubscription is kept apart so
     * getProducts can cancel an earlier detail request without touching the others.
     */
    Subscription subscription, productSubscription;
    /**
     * Sent to the details request as a string; setOutOfStock parses it with Integer.parseInt, so
     * it must hold digits there.
     */
    String product_id;
    GoogleMap mMap;
    boolean isStore = false;
    /**
     * Banner entries from getBanner; one index is drawn at random over the whole list.
     */
    ArrayList<Images> imagesArrayList = new ArrayList<>();
    /**
     * Null until the first details response reaches setUpProduct; click handlers that read it
     * assume the details have loaded.
     */
    Ads product;
    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.banner_image)
    ImageView banner_image;
    @BindView(R.id.videoView)
    View videoView;
    @BindView(R.id.video_image)
    ImageView video_image;
    @BindView(R.id.video_icon)
    ImageView video_icon;

    @BindView(R.id.product_lay)
    View product_lay;

    @BindView(R.id.cart_lay)
    View cart_lay;

    @BindView(R.id.product_image_slider)
    ViewPager product_image_slider;
    ProductViewSliderImageAdapter productImagesAdapter;
    /**
     * Last page index reported by the image pager listener.
     */
    int currentPage;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;

    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;

    @BindView(R.id.category)
    TextView categoryName;
    @BindView(R.id.subcategoryName)
    TextView subcategoryName;
    @BindView(R.id.modelName)
    TextView modelName;
    @BindView(R.id.quantity)
    TextView quantity;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.views)
    TextView views;

    @BindView(R.id.adsNumber)
    TextView adsNumber;
    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.chatCount)
    TextView chatCount;
    @BindView(R.id.note)
    TextView note;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.payment)
    TextView payment;
    @BindView(R.id.packageName)
    TextView packageName;
    @BindView(R.id.commentsCount)
    TextView commentsCount;
    @BindView(R.id.offerCount)
    TextView offerCount;

    @BindView(R.id.like_product)
    LikeButton like_product;

    @BindView(R.id.mapLay)
    View mapLay;

    /**
     * A single MarkerOptions reused on every map update; its position and icon are overwritten
     * each time before the marker is added.
     */
    MarkerOptions markerOptions;
    SupportMapFragment mapFragment;
    /**
     * Holds the YouTube video id after setUpProduct strips the link prefixes; used to build the
     * thumbnail URL and the vnd.youtube intent.
     */
    String videoLink;
    @BindView(R.id.recyclerview_property)
    RecyclerView recyclerview_property;
    ProductDetailsPropertiesDisplayAdapter specificationsAdapter;
    @BindView(R.id.recyclerview_similar)
    RecyclerView recyclerview_similar;
    AllAdsSubCategoriesAdapter productSimilarAdapter;


    @BindView(R.id.color_text)
    TextView color_text;
    @BindView(R.id.recyclerview_color)
    RecyclerView recyclerview_color;
    ProductDetailsColorAdapter productColorAdapter;
    @BindView(R.id.size_text)
    TextView size_text;
    @BindView(R.id.recyclerview_size)
    RecyclerView recyclerview_size;
    ProductDetailsSizeAdapter productSizeAdapter;


    /**
     * The color and size objects last picked; for guests they are copied onto the product before
     * it goes into the local cart.
     */
    Color color_selected;
    Size size_selected;

    /**
     * Values sent to the cart request. An empty color_id or size_id means nothing was picked yet
     * and blocks addToCart, while size_id "0" is set when the picked entry is out of stock, which
     * lets the size check pass so the zero-quantity check reports it instead.
     */
    String comment = "", color_id = "", size_id = "";
    /**
     * Stock of the current selection: the whole product's quantity after loading, then the picked
     * color's or size's quantity; zero makes addToCart refuse.
     */
    int quantity_selected = 0;
    /**
     * Pages of the image pager, cleared and refilled on every setUpProduct.
     */
    ArrayList<Slider> sliderArrayList = new ArrayList<>();
    ProductOwnerBottomFragment productOwnerFragment;

    /**
     * Private but still filled by Spork; the lifecycle methods check it for null before resuming,
     * pausing or destroying the ad.
     */
    @BindView(R.id.adView)
    private AdView mAdView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * travel in the Bundle set by newInstance rather than in constructor parameters.
     */
    public ProductViewFragment() {
    }

    /**
     * Puts the id into the arguments Bundle so it survives recreation; onCreate, initialization
     * and menuOption all read it back from there under the "product_id" key.
     */
    public static ProductViewFragment newInstance(String product_id) {
        ProductViewFragment fragment = new ProductViewFragment();
        Bundle args = new Bundle();
        args.putString("product_id", product_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so settings exists before onViewCreated starts the network calls that need
        // the token, country and language.
        settings = new Settings(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments product_id stays null.
            product_id = getArguments().getString("product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_view, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: initialization and everything it calls use bound views and the injected
        // cache.
        Spork.bind(this);

        initialization();
    }

    private void initialization() {
        // getProducts only starts the request; its answer is posted to the main thread and cannot
        // run before this method returns, so mapFragment below is already assigned when
        // setUpProduct uses it.
        if (getArguments() != null) {
            product_id = getArguments().getString("product_id");
            Tools.log("product_id ", "" + product_id);
            getProducts();

        }
        markerOptions = new MarkerOptions();


        //Map
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
        getBanner();
        adMobBanner();
    }

    private void adMobBanner() {
        // Initializes the ads SDK with the app id from resources each time the view is built, then
        // loads one banner request that registers a test device.
        MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mAdView.loadAd(adRequest);

    }


    private void onMap(GoogleMap googleMap) {
        // Stores the map, centers it on fixed default coordinates at zoom 15 and turns off all
        // gestures, so the map is a static preview until setUpProduct moves it to the product.
        mMap = googleMap;

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(26.1499072, 50.4524726), 15f));
        mMap.getUiSettings().setAllGesturesEnabled(false);

    }

    /**
     * Called on start, on every resume and after some results. A new call cancels the one still
     * running, so only the latest request answers.
     */
    private void getProducts() {
        // The same progress view is toggled by getBanner, so whichever request finishes first
        // hides it.
        showProgress(true);
        if (productSubscription != null) {
            productSubscription.unsubscribe();
        }
        // The request carries the bearer token, the product id, the selected country's id and the
        // language.
        productSubscription = WebService.getInstance().getRouter().getProductDetails(settings.getCustomerTokenBearer(), product_id, settings.getCountry().getId(), settings.getLanguage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductDetailsResp>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only hide the progress view; whatever is already on screen stays.
                        showProgress(false);

                    }

                    @Override
                    public void onNext(ProductDetailsResp response) {
                        showProgress(false);
                        // Any response, including a repeat after a reload, is passed to
                        // setUpProduct, which rebuilds the whole screen from it.
                        setUpProduct(response.getResponse());
                    }
                });
    }

    /**
     * Loads banner entries, shows one chosen at random in banner_image and makes it open the
     * entry's URL on tap; an empty list hides the banner.
     */
    private void getBanner() {
        showProgress(true);
        subscription = WebService.getInstance().getRouter().getBanner(settings.getCustomerTokenBearer(), settings.getCountry().getId(), settings.getLanguage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerAdsResponse>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);

                    }

                    @Override
                    public void onNext(BannerAdsResponse response) {
                        showProgress(false);

                        // Entries are appended to imagesArrayList and the random index is drawn
                        // over the whole list; for example, with 3 entries rand is 0, 1 or 2.
                        imagesArrayList.addAll(response.getResponse());
                        if (imagesArrayList.size() > 0) {
                            // rand is captured by the image callbacks and the click listener
                            // below, so the loaded image and the tap target are always the same
                            // entry.
                            int rand = randomImage(imagesArrayList.size());
                            banner_image.setVisibility(View.VISIBLE);
                            if (imagesArrayList.get(rand).getImage() != null && !imagesArrayList.get(rand).getImage().isEmpty()) {
                                // First try loads only from Picasso's local cache
                                // (NetworkPolicy.OFFLINE); if that misses, onError retries over
                                // the network, and if that also fails the placeholder is shown.
                                // setUpUser, setUpStore and setupVideo follow the same two-step
                                // pattern.
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + imagesArrayList.get(rand).getImage())
                                        .networkPolicy(NetworkPolicy.OFFLINE)
                                        .into(banner_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                if (imagesArrayList.get(rand).getImage() != null && !imagesArrayList.get(rand).getImage().isEmpty()) {
                                                    Picasso.with(getActivity())
                                                            .load(Constants.APP_BASE_IMAGE + imagesArrayList.get(rand).getImage())
                                                            .into(banner_image, new Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    banner_image.setImageResource(R.drawable.ic_placeholder_image);
                                                                }
                                                            });
                                                }

                                            }
                                        });
                            } else
                                banner_image.setImageResource(R.drawable.ic_placeholder_image);

                            // The tap opens the entry's URL through Tools.openSocial only when the
                            // entry and its URL are present and non-empty; otherwise the tap does
                            // nothing.
                            banner_image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (imagesArrayList.get(rand) != null && imagesArrayList.get(rand).getUrl() != null && !imagesArrayList.get(rand).getUrl().isEmpty()) {
                                        Tools.openSocial(getActivity(), imagesArrayList.get(rand).getUrl());
                                    }
                                }
                            });
                        } else {
                            // No banner entries: the banner is removed from the layout.
                            banner_image.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns a uniform index from 0 to number - 1; number must be positive because Random.nextInt
     * throws for zero or less, which is why getBanner checks the size first.
     */
    private int randomImage(int number) {
        Random rand = new Random();
        int randomNum = rand.nextInt(number);
        return randomNum;
    }


    /**
     * Rebuilds the whole screen from a details response: stores the product here and in cache,
     * fills the text fields, then picks the visibility of each section. The later steps depend on
     * earlier ones, since cart_lay visibility is set by the payment branch and then overridden by
     * the owner check.
     */
    private void setUpProduct(Ads product) {
        this.product = product;
        cache.setProduct(product);
        product_name.setText(this.product.getName());
        price.setText(this.product.getPrice());
        customer_rate.setRating(this.product.getRate());
        date.setText(Tools.timeStamp(this.product.getCreated_at()));
        adsNumber.setText("" + this.product.getId());
        views.setText("" + this.product.getShops());
        // Stock text uses the singular string for 1 and the plural one otherwise; for example 1
        // gives "1 " plus itemLeft and 5 gives "5 " plus itemsLeft, while 0 or less shows
        // OutOfStock in red.
        if (this.product.getQuantity() > 0) {
            quantity.setTextColor(getResources().getColor(R.color.gray));
            quantity.setText(this.product.getQuantity() + " " + (this.product.getQuantity() == 1 ? getResources().getString(R.string.itemLeft) : getResources().getString(R.string.itemsLeft)));
        } else {
            quantity.setTextColor(getResources().getColor(R.color.red));
            quantity.setText(getResources().getString(R.string.OutOfStock));
        }
        if (this.product.getNote() != null && !this.product.getNote().isEmpty()) {
            note.setText(TextTransformer.fromHtml(this.product.getNote()));
            note.setVisibility(View.VISIBLE);
        } else {
            note.setVisibility(View.GONE);
        }

        // Shows "City - Region" when both names exist and only the city when the region is
        // missing; without a city name the field keeps its previous text.
        if (this.product.getCity() != null && this.product.getCity().getName() != null) {
            city.setText(this.product.getCity().getName());
            if (this.product.getRegion() != null && this.product.getRegion().getName() != null) {

                city.setText(this.product.getCity().getName() + " - " + this.product.getRegion().getName());
            }
        }
        // The currency code comes from the selected country in settings, not from the product.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            currency.setText(settings.getCountry().getCurrency_code());
        }
        // The product's category may be the deepest level with up to two parents. With a
        // grandparent the three labels show grandparent, parent and the category itself; with only
        // a parent, two labels; with none, one label; without a named category all three are
        // hidden.
        if (this.product.getCategory() != null && this.product.getCategory().getCategory() != null && this.product.getCategory().getCategory().getCategory() != null && this.product.getCategory().getCategory().getCategory().getName() != null) {
            categoryName.setText(this.product.getCategory().getCategory().getCategory().getName());
            subcategoryName.setText(this.product.getCategory().getCategory().getName());
            modelName.setText(this.product.getCategory().getName());
            categoryName.setVisibility(View.VISIBLE);
            subcategoryName.setVisibility(View.VISIBLE);
            modelName.setVisibility(View.VISIBLE);
        } else if (this.product.getCategory() != null && this.product.getCategory().getCategory() != null && this.product.getCategory().getCategory().getName() != null) {
            categoryName.setText(this.product.getCategory().getCategory().getName());
            subcategoryName.setText(this.product.getCategory().getName());
            categoryName.setVisibility(View.VISIBLE);
            subcategoryName.setVisibility(View.VISIBLE);
            modelName.setVisibility(View.GONE);
        } else if (this.product.getCategory() != null && this.product.getCategory().getName() != null) {
            categoryName.setText(this.product.getCategory().getName());
            categoryName.setVisibility(View.VISIBLE);
            subcategoryName.setVisibility(View.GONE);
            modelName.setVisibility(View.GONE);
        } else {
            categoryName.setVisibility(View.GONE);
            subcategoryName.setVisibility(View.GONE);
            modelName.setVisibility(View.GONE);
        }


        // A description shows the description tab; without one the specifications tab is selected
        // and the description tab is hidden.
        if (this.product.getDesc() != null && !this.product.getDesc().isEmpty()) {
            description.setText(TextTransformer.fromHtml(this.product.getDesc()));
            descriptionLay.setVisibility(View.VISIBLE);

        } else {
            specifications();
            descriptionLay.setVisibility(View.GONE);

        }


        // Resets the selection stock to the whole product's quantity on every load; color and size
        // taps replace it later.
        quantity_selected = this.product.getQuantity();
        if (this.product.getPackage() != null && this.product.getPackage().getName() != null && !this.product.getPackage().getName().isEmpty()) {
            packageName.setText(this.product.getPackage().getName());
            packageName.setVisibility(View.VISIBLE);
        } else {
            packageName.setVisibility(View.GONE);

        }
        // A latitude or longitude of exactly 0 counts as no location and hides the map. The map
        // may not be ready yet; getMapAsync hands it over once it is.
        if (this.product.getLatitude() != 0 && this.product.getLongitude() != 0) {
            mapLay.setVisibility(View.VISIBLE);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Clears the previous marker so reloads do not stack pins before the product's
                    // pin is added and the camera moves to it.
                    googleMap.clear();
                    markerOptions.position(new LatLng(product.getLatitude(), product.getLongitude()));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                    googleMap.addMarker(markerOptions);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(product.getLatitude(), product.getLongitude()), 15f));
                }
            });

        } else {
            mapLay.setVisibility(View.GONE);
        }


        if (this.product.getVideo() != null && !this.product.getVideo().isEmpty() && !this.product.getVideo().matches("https://www.youtube.com")) {
            videoLink = this.product.getVideo();
            videoLink = videoLink.replace("https://www.youtube.com/watch?v=", "");
            videoLink = videoLink.replace("https://youtu.be/", "");
            videoView.setVisibility(View.VISIBLE);
            setupVideo(videoLink);

        } else {
            videoView.setVisibility(View.GONE);

        }


        // Both callbacks call likeAds, which toggles the like on the server; only a like plays
        // sound 1.
        like_product.setLiked(this.product.isIs_like());
        like_product.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                Tools.playMusic(getActivity(),1);
                likeAds();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                likeAds();
            }
        });

        // is_online 1 means online payment is offered: the payment text lists both methods, the
        // stock and the cart button show, and the offer tab hides. Otherwise only cash on delivery
        // is shown, the cart area is INVISIBLE so it keeps its space, the button is disabled and
        // the offer tab shows.
        if (this.product.getIs_online() == 1) {
            payment.setText(getResources().getString(R.string.cod) + "\n&" + getResources().getString(R.string.paymentOnline));
            quantity.setVisibility(View.VISIBLE);
            cart_lay.setVisibility(View.VISIBLE);
            add_to_cart.setEnabled(true);
            offer2.setVisibility(View.GONE);
        } else {
            payment.setText(getResources().getString(R.string.cod));
            cart_lay.setVisibility(View.INVISIBLE);
            add_to_cart.setEnabled(false);
            quantity.setVisibility(View.GONE);
            offer2.setVisibility(View.VISIBLE);
        }

        // Same look as updateCartButton(true) when stock is zero and updateCartButton(false)
        // otherwise.
        if (this.product.getQuantity() == 0) {
            add_to_cart.setText(getResources().getString(R.string.QuantityOver));
            add_to_cart.setTextColor(getResources().getColor(R.color.black));
            cart_lay.setBackgroundResource(R.drawable.round_cart_gray);
        } else {
            add_to_cart.setText(getResources().getString(R.string.addToCart));
            add_to_cart.setTextColor(getResources().getColor(R.color.white));
            cart_lay.setBackgroundResource(R.drawable.round_cart_red);
        }


        // The owner looking at their own product (user id equals the logged-in customer id) sees
        // neither the cart nor the owner contact panel; everyone else, guests included, sees the
        // contact panel, with the cart shown or kept invisible by is_online as above.
        if (settings.isCustomerLogin()) {
            if (this.product.getUser() != null && settings.getCustomerInfo(getActivity()) != null && this.product.getUser().getId() == settings.getCustomerInfo(getActivity()).getId()) {
                cart_lay.setVisibility(View.GONE);
                ownerLay.setVisibility(View.GONE);
            } else {
                ownerLay.setVisibility(View.VISIBLE);
                if (this.product.getIs_online() == 1) {
                    cart_lay.setVisibility(View.VISIBLE);
                } else {
                    cart_lay.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            ownerLay.setVisibility(View.VISIBLE);
            if (this.product.getIs_online() == 1) {
                cart_lay.setVisibility(View.VISIBLE);
            } else {
                cart_lay.setVisibility(View.INVISIBLE);
            }
        }
        product_lay.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.VISIBLE);

        // Without a gallery a single Slider is built from the main image, so the pager always has
        // at least one page.
        if (this.product.getImages() != null && this.product.getImages().size() > 0) {
            product_image_slider.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            sliderArrayList.clear();
            sliderArrayList.addAll(this.product.getImages());
            setUpImages();
        } else {
            Slider slider = new Slider();
            slider.setImage(this.product.getImage());
            sliderArrayList.clear();
            sliderArrayList.add(slider);
            product_image_slider.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            setUpImages();
        }


        // A named store wins over the user as the shown seller; when neither branch applies,
        // isStore and the seller header keep their earlier values.
        if (this.product.getStore_id() != null && this.product.getStore() != null && this.product.getStore().getName() != null) {
            isStore = true;
            setUpStore();
        } else if (this.product.getUser() != null) {
            isStore = false;
            setUpUser();
        }
        setUpSimilarProduct();
        setUpProperties();

        // The color picker is built only when the category turns colors on and the product has
        // color/size entries; addToCart applies the same test before asking for a color.
        if (this.product.getCategory() != null && this.product.getCategory().getIs_color() != 0 && this.product.getColors_sizes() != null && this.product.getColors_sizes().size() > 0) {
            setUpColor();
        }

        // Picks the starting tab again after the lists are built: description when there is one,
        // otherwise specifications when there are properties.
        if (this.product.getDesc() != null && !this.product.getDesc().isEmpty()) {
            descriptionLay();
        } else if (this.product.getProperties() != null && this.product.getProperties().size() > 0) {
            specifications();
        }


        // The comment and offer badges are hidden at zero and show the raw count otherwise.
        if (this.product.getComments_count() != 0) {
            commentsCount.setText("" + this.product.getComments_count());
            commentsCount.setVisibility(View.VISIBLE);
        } else {
            commentsCount.setVisibility(View.GONE);
        }

        if (this.product.getOffers_count() != 0) {
            offerCount.setText("" + this.product.getOffers_count());
            offerCount.setVisibility(View.VISIBLE);
        } else {
            offerCount.setVisibility(View.GONE);
        }

    }


    /**
     * Builds the thumbnail URL from the video id and loads it cache-first, then over the network;
     * the play icon shows only when a thumbnail loads, and on total failure a cover image replaces
     * it and the icon hides.
     */
    private void setupVideo(String id) {
        String imag  = "https://img.youtube.com/vi/"+id+"/0.jpg";
        Picasso.with(getActivity())
                .load(imag)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.logo)
                .into(video_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        video_icon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        Picasso.with(getActivity())
                                .load(imag)
                                .placeholder(R.drawable.ic_youtube_cover)
                                .into(video_image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        customer_progress.setVisibility(View.GONE);
                                        video_icon.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        video_image.setImageResource(R.drawable.ic_youtube_cover);
                                        video_icon.setVisibility(View.GONE);
                                    }
                                });

                    }
                });
    }

    @BindClick(R.id.videoView)
    private void videoView() {
        // Opens the video id through the vnd.youtube scheme, leaving the choice of handling app to
        // the system.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoLink)));
    }

    @BindView(R.id.customer_username)
    TextView customer_username;
    @BindView(R.id.customer_image)
    ImageView customer_image;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView(R.id.callLay)
    View callLay;

    @BindView(R.id.ownerLay)
    View ownerLay;
    @BindView(R.id.add_to_cart)
    TextView add_to_cart;

    /**
     * Shows the seller as name plus space plus s_name; the call button is shown only when the
     * user's is_public is 1, then the avatar loads cache-first with a network retry and a
     * placeholder on failure.
     */
    private void setUpUser() {
        customer_username.setText(product.getUser().getName() + " " + product.getUser().getS_name());

        if (product.getUser() != null && product.getUser().getIs_public() == 1) {
            callLay.setVisibility(View.VISIBLE);
        } else {
            callLay.setVisibility(View.GONE);

        }

        if (product.getUser() != null && product.getUser().getImage() != null && !product.getUser().getImage().isEmpty()) {
            customer_progress.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + product.getUser().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(customer_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            customer_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (product.getUser() != null && product.getUser().getImage() != null && !product.getUser().getImage().isEmpty()) {
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + product.getUser().getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(customer_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                customer_progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                customer_image.setImageResource(R.drawable.ic_placeholder_image);
                                                customer_progress.setVisibility(View.GONE);
                                            }
                                        });
                            }

                        }
                    });
        } else {
            customer_image.setImageResource(R.drawable.ic_placeholder_image);

            customer_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Store version of setUpUser: shows the store name and loads the store image cache-first with
     * a network retry; there is no call-button check here.
     */
    private void setUpStore() {
        customer_username.setText(product.getStore().getName());
        if (product.getStore().getImage() != null && !product.getStore().getImage().isEmpty()) {
            customer_progress.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + product.getStore().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(customer_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            customer_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (product.getStore().getImage() != null && !product.getStore().getImage().isEmpty()) {
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + product.getStore().getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(customer_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                customer_progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                customer_image.setImageResource(R.drawable.ic_placeholder_image);
                                                customer_progress.setVisibility(View.GONE);
                                            }
                                        });
                            }

                        }
                    });
        } else {
            customer_image.setImageResource(R.drawable.ic_placeholder_image);

            customer_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter over sliderArrayList on each load and links the indicator to the pager.
     * The offscreen limit equals the page count, so every page stays loaded; scroll events are
     * forwarded to the indicator and the current index is kept in currentPage.
     */
    private void setUpImages() {
        productImagesAdapter = new ProductViewSliderImageAdapter(getActivity(), sliderArrayList, product);
        product_image_slider.setAdapter(productImagesAdapter);
        indicator.setViewPager(product_image_slider);
        product_image_slider.setOffscreenPageLimit(sliderArrayList.size());
        product_image_slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                indicator.onPageScrollStateChanged(position);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });

    }

    private void setUpProperties() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerview_property.setLayoutManager(linearLayout);//Vertical
        // Both click callbacks are empty, so the property list is display-only here.
        specificationsAdapter = new ProductDetailsPropertiesDisplayAdapter(product.getProperties(), getActivity(), false, new OnProperty3ClickListener() {
            @Override
            public void onTextClick(Properties property, int position, String item) {
            }

            @Override
            public void onEditClick(Properties property, int position) {

            }
        });
        recyclerview_property.setAdapter(specificationsAdapter);
        specificationsAdapter.getFilter().filter("");
        // The specifications tab label shows only when the product has properties.
        if (product.getProperties() != null && product.getProperties().size() > 0) {
            specifications_text.setVisibility(View.VISIBLE);
        } else {
            specifications_text.setVisibility(View.GONE);
        }
    }

    @BindView(R.id.similarAds)
    TextView similarAds;

    /**
     * Horizontal list of similar products; a null list is passed to the adapter when the product
     * has no similar block, and the header and list hide when it is missing or empty.
     */
    private void setUpSimilarProduct() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerview_similar.setLayoutManager(linearLayout);
        productSimilarAdapter = new AllAdsSubCategoriesAdapter(product.getSimilar() != null ? product.getSimilar().getData() : null, getActivity(), new OnProductClickListener() {
            @Override
            public void onItemClick(Ads product, int position) {
                // Finishing the current activity and then starting a new product screen replaces
                // this one instead of stacking it. The extras carry a ProductsSwipe built from
                // Tools.getProductsList over the similar list and the tapped product, the tapped
                // position, and its id.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), ProductViewActivity.class);
                intent.putExtra("products", new ProductsSwipe(product.getId(), 0, Tools.getProductsList(ProductViewFragment.this.product.getSimilar().getData(), product).size(), Tools.getProductsList(ProductViewFragment.this.product.getSimilar().getData(), product)));
                intent.putExtra("position", position);
                intent.putExtra("product_id", "" + product.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        recyclerview_similar.setAdapter(productSimilarAdapter);
        if (product.getSimilar() != null && product.getSimilar().getData().size() > 0) {
            similarAds.setVisibility(View.VISIBLE);
            recyclerview_similar.setVisibility(View.VISIBLE);
        } else {
            similarAds.setVisibility(View.GONE);
            recyclerview_similar.setVisibility(View.GONE);
        }
    }

    private void setUpColor() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerview_color.setLayoutManager(linearLayout);
        // A color tap records the color, clears size_id so a size must be chosen again for the new
        // color, and takes that color's stock. When the category uses sizes and this color has
        // sizes, the size list is built and the stock text hides until a size is tapped; otherwise
        // the color's own stock is shown.
        productColorAdapter = new ProductDetailsColorAdapter(product.getColors_sizes(), getActivity(), new ColorDetailsClickListener() {
            @Override
            public void onItemClick(ColorSizeQuantity productsItem, int position) {
                if (productsItem.getColor_obj() != null) {
                    color_selected = productsItem.getColor_obj();
                    color_id = "" + productsItem.getColor_obj().getId();
                }
                size_id = "";
                quantity_selected = productsItem.getQuantity();

                // For example a color entry with quantity 0 sets quantity_selected to 0, greys the
                // button, and addToCart then reports QuantityOver.
                updateCartButton(productsItem.getQuantity() == 0);

                if (product.getCategory() != null && product.getCategory().getIs_size() != 0 && (product.getColors_sizes().get(position).getSizes() != null && product.getColors_sizes().get(position).getSizes().size() > 0)) {

                    quantity.setVisibility(View.GONE);
                    setUpSize(position);
                } else {
                    quantity.setVisibility(View.VISIBLE);
                    size_text.setVisibility(View.GONE);
                    recyclerview_size.setVisibility(View.GONE);
                    if (productsItem.getQuantity() > 0) {
                        quantity.setTextColor(getResources().getColor(R.color.gray));
                        quantity.setText(productsItem.getQuantity() + " " + (productsItem.getQuantity() == 1 ? getResources().getString(R.string.itemLeft) : getResources().getString(R.string.itemsLeft)));
                    } else {
                        // "0" marks the size as answered for an out-of-stock color without sizes,
                        // so the size check in addToCart passes and the zero quantity is reported
                        // instead.
                        size_id = "0";
                        quantity.setTextColor(getResources().getColor(R.color.red));
                        quantity.setText(getResources().getString(R.string.OutOfStock));
                    }
                }
            }
        });
        recyclerview_color.setAdapter(productColorAdapter);
        if (product.getColors_sizes() != null && product.getColors_sizes().size() > 0) {
            color_text.setVisibility(View.VISIBLE);
            recyclerview_color.setVisibility(View.VISIBLE);
        } else {
            color_text.setVisibility(View.GONE);
            recyclerview_color.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the size list for the color at the given position. Size quantities arrive as strings:
     * quantity_selected uses Integer.parseInt, so the string must be numeric, while the checks use
     * Tools.convertInt.
     */
    private void setUpSize(int position) {
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerview_size.setLayoutManager(linearLayout);
        productSizeAdapter = new ProductDetailsSizeAdapter(product.getColors_sizes().get(position), product.getColors_sizes().get(position).getSizes(), getActivity(), new SizeDetailsClickListener() {
            @Override
            public void onItemClick(SizeQuantity productsItem, int position) {
                quantity_selected = Integer.parseInt(productsItem.getQuantity());
                quantity.setVisibility(View.VISIBLE);


                updateCartButton(Tools.convertInt(productsItem.getQuantity()) == 0);

                // Only an in-stock size updates size_selected and size_id; an out-of-stock one
                // sets size_id to "0" and leaves the last picked size object in place.
                if (Tools.convertInt(productsItem.getQuantity()) > 0) {
                    if (productsItem.getSize_obj() != null) {
                        size_selected = productsItem.getSize_obj();
                        size_id = "" + productsItem.getSize_obj().getId();
                    }

                    quantity.setTextColor(getResources().getColor(R.color.gray));
                    quantity.setText(productsItem.getQuantity() + " " + (Tools.convertInt(productsItem.getQuantity()) == 1 ? getResources().getString(R.string.itemLeft) : getResources().getString(R.string.itemsLeft)));
                } else {
                    size_id = "0";
                    quantity.setTextColor(getResources().getColor(R.color.red));
                    quantity.setText(getResources().getString(R.string.OutOfStock));
                }
            }
        });
        recyclerview_size.setAdapter(productSizeAdapter);
        // The size header and list show only when the chosen color has sizes.
        if (product.getColors_sizes().get(position) != null && product.getColors_sizes().get(position).getSizes() != null && product.getColors_sizes().get(position).getSizes().size() > 0) {
            size_text.setVisibility(View.VISIBLE);
            recyclerview_size.setVisibility(View.VISIBLE);
        } else {
            size_text.setVisibility(View.GONE);
            recyclerview_size.setVisibility(View.GONE);
        }
    }

    @BindClick(R.id.arrow_back)
    private void back() {
        // Closes the host activity, not just this fragment.
        getActivity().finish();
    }

    @BindClick(R.id.category)
    private void category() {
        // The three labels pass levels 1, 2 and 3 to selectCategory, matching the root, middle and
        // deepest labels filled by setUpProduct.
        selectCategory(1);
    }

    @BindClick(R.id.subcategoryName)
    private void subCategory() {
        selectCategory(2);
    }

    @BindClick(R.id.modelName)
    private void modelCategory() {
        selectCategory(3);
    }

    /**
     * Opens the product list for one level of the product's category chain. baseCategory is always
     * the root of the chain; level picks which category is sent as "category" and which levels the
     * cache keeps, with deeper ones set to null. For example, in a three-level chain level 2 sends
     * the middle category as category and SubCategory and clears the cached model. Without a
     * category the list opens with no extras.
     */
    private void selectCategory(int level) {
        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        if (product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() != null && product.getCategory().getCategory().getCategory().getName() != null) {
            intent.putExtra("baseCategory", product.getCategory().getCategory().getCategory());
            if (level == 1) {
                intent.putExtra("category", product.getCategory().getCategory().getCategory());
                cache.setCategoryName(product.getCategory().getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory().getCategory());
                cache.setSubCategory(null);
                cache.setModel(null);
            } else if (level == 2) {
                intent.putExtra("SubCategory", product.getCategory().getCategory());
                intent.putExtra("category", product.getCategory().getCategory());
                cache.setSubCategory(product.getCategory().getCategory());
                cache.setCategoryName(product.getCategory().getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory().getCategory());
                cache.setModel(null);
            } else if (level == 3) {
                intent.putExtra("SubCategory", product.getCategory().getCategory());
                intent.putExtra("ModelCategory", product.getCategory());
                intent.putExtra("category", product.getCategory());
                cache.setModel(product.getCategory());
                cache.setSubCategory(product.getCategory().getCategory());
                cache.setCategoryName(product.getCategory().getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory().getCategory());
            }

        } else if (product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getName() != null) {
            intent.putExtra("baseCategory", product.getCategory().getCategory());
            if (level == 1) {
                cache.setCategoryName(product.getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory());
                cache.setSubCategory(null);
                cache.setModel(null);
                intent.putExtra("category", product.getCategory().getCategory());
            } else if (level == 2) {
                cache.setSubCategory(product.getCategory());
                cache.setCategoryName(product.getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory());
                cache.setModel(null);
                intent.putExtra("category", product.getCategory());
                intent.putExtra("SubCategory", product.getCategory());
            }
        } else if (product.getCategory() != null && product.getCategory().getName() != null) {
            // A one-level chain ignores the level and treats the category as both base and
            // selected.
            cache.setSubCategory(null);
            cache.setModel(null);
            intent.putExtra("category", product.getCategory());
            intent.putExtra("baseCategory", product.getCategory());
            cache.setCategoryName(product.getCategory());
            cache.setCategory(product.getCategory());
        }
        startActivity(intent);

    }


    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.specificationsLay)
    View specificationsLay;
    @BindView(R.id.descriptionLay)
    TextView descriptionLay;
    @BindView(R.id.comments2)
    View comments2;

    /**
     * Tab selection: the active tab gets white text on red3 and the others gray text on whiteoff,
     * with both badges kept white on their round background. This one shows the description panel
     * and hides the specifications, comment and offer panels.
     */
    @BindClick(R.id.descriptionLay)
    private void descriptionLay() {
        descriptionLay.setTextColor(getResources().getColor(R.color.white));
        specifications_text.setTextColor(getResources().getColor(R.color.gray));
        comments.setTextColor(getResources().getColor(R.color.gray));
        offer.setTextColor(getResources().getColor(R.color.gray));
        descriptionLay.setBackgroundColor(getResources().getColor(R.color.red3));
        specifications_text.setBackgroundColor(getResources().getColor(R.color.whiteoff));
        comments2.setBackgroundColor(getResources().getColor(R.color.whiteoff));
        commentsCount.setBackgroundResource(R.drawable.round_circle_badge);
        offerCount.setBackgroundResource(R.drawable.round_circle_badge);

        offer2.setBackgroundColor(getResources().getColor(R.color.whiteoff));
        offerCount.setTextColor(getResources().getColor(R.color.white));
        commentsCount.setTextColor(getResources().getColor(R.color.white));

        description.setVisibility(View.VISIBLE);
        specificationsLay.setVisibility(View.GONE);
        CommentLay.setVisibility(View.GONE);
        offerLay.setVisibility(View.GONE);
    }

    @BindView(R.id.specifications_text)
    TextView specifications_text;

    /**
     * Same tab styling as descriptionLay, but with specifications as the active tab and its panel
     * the only one shown.
     */
    @BindClick(R.id.specificationsLay)
    private void specifications() {
        descriptionLay.setTextColor(getResources().getColor(R.color.gray));
        specifications_text.setTextColor(getResources().getColor(R.color.white));
        comments.setTextColor(getResources().getColor(R.color.gray));
        offer.setTextColor(getResources().getColor(R.color.gray));
        descriptionLay.setBackgroundColor(getResources().getColor(R.color.whiteoff));
        specifications_text.setBackgroundColor(getResources().getColor(R.color.red3));
        comments2.setBackgroundColor(getResources().getColor(R.color.whiteoff));
        offer2.setBackgroundColor(getResources().getColor(R.color.whiteoff));
        commentsCount.setBackgroundResource(R.drawable.round_circle_badge);
        offerCount.setBackgroundResource(R.drawable.round_circle_badge);

        offerCount.setTextColor(getResources().getColor(R.color.white));
        commentsCount.setTextColor(getResources().getColor(R.color.white));
        description.setVisibility(View.GONE);
        specificationsLay.setVisibility(View.VISIBLE);
        CommentLay.setVisibility(View.GONE);
        offerLay.setVisibility(View.GONE);
    }

    @BindClick(R.id.comments)
    private void comments() {
        // The comments tab does not switch panels; it opens the comment screen like the post
        // button.
        sendComment();
    }

    @BindView(R.id.offer)
    TextView offer;


    @BindView(R.id.offer2)
    View offer2;
    @BindView(R.id.offerLay)
    View offerLay;

    @BindClick(R.id.offer)
    private void offer() {
        Intent intent = new Intent(getActivity(), ProductOfferActivity.class);
        intent.putExtra("product", product);
        // Request code 21 makes onActivityResult reload the product when the offer screen returns
        // update="true".
        startActivityForResult(intent, 21);
    }

    @BindClick(R.id.callLay)
    private void call() {
        // The product's own number wins; otherwise the user's number is used, and with neither
        // nothing happens.
        if (product.getMobile() != null && !product.getMobile().isEmpty()) {
            Tools.callProduct(getActivity(), product.getMobile(), product.getId());
        } else {
            if (product.getUser() != null && product.getUser().getMobile() != null)
                Tools.callProduct(getActivity(), product.getUser().getMobile(), product.getId());
        }
    }

    @BindClick(R.id.chatLay)
    private void chat() {
        // Guests are sent to login. A logged-in user first gets Tools.chatProduct for this
        // product, then the chat screen with the product, its user and, when present, its store.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(getActivity());
        } else {
            Tools.chatProduct(getActivity(), product.getId());

            Intent intent = new Intent(getActivity(), ChatDetailsActivity.class);
            intent.putExtra("product", product);
            intent.putExtra("customer", product.getUser());
            if (product.getStore() != null) {
                intent.putExtra("store", product.getStore());
            }
            startActivity(intent);
        }

    }

    @BindClick(R.id.customer_username)
    private void customerName() {
        customerImage();
    }

    /**
     * A store seller opens the store screen as a non-admin. A user seller opens the owner profile
     * when the logged-in customer is that user and the public profile otherwise. The current
     * activity then finishes.
     */
    @BindClick(R.id.customer_image)
    private void customerImage() {
        Intent intent;
        if (isStore) {
            intent = new Intent(getActivity(), StoreDetailsActivity.class);
            intent.putExtra("store", product.getStore());
            intent.putExtra("admin", false);
        } else {
            if (settings.isCustomerLogin() && settings.getCustomerInfo(getActivity()).getId() == product.getUser().getId()) {
                intent = new Intent(getActivity(), ProfileViewAsOwnerActivity.class);
            } else {
                intent = new Intent(getActivity(), ProfileViewAsActivity.class);

            }
            intent.putExtra("customer", product.getUser());
            intent.putExtra("customer_id", "" + product.getUser().getId());
        }
        startActivity(intent);
        getActivity().finish();
    }

    @BindClick(R.id.post)
    private void sendComment() {
        Intent intent = new Intent(getActivity(), ProductCommentActivity.class);
        intent.putExtra("product", product);
        // Shared by the post button, the comments tab and the rating bar; code 21 triggers a
        // reload on update="true".
        startActivityForResult(intent, 21);
    }

    /**
     * Checks run in order: stock, then color, then size. For example, a product with colors and 4
     * in stock but no color tapped passes the stock check (quantity_selected is 4) and stops at
     * selectColor. Guests get the product, with the selected color, size, note and seller, added
     * to the local cart with count 1.
     */
    @BindClick(R.id.add_to_cart)
    private void addToCart() {
        if (quantity_selected == 0) {
            Tools.snack(getActivity(), getResources().getString(R.string.QuantityOver));
        } else if (product.getCategory() != null && product.getCategory().getIs_color() != 0 && product.getColors_sizes() != null && product.getColors_sizes().size() > 0 && color_id.isEmpty()) {
            Tools.snack(getActivity(), getResources().getString(R.string.selectColor));
        } else if (product.getCategory() != null && product.getCategory().getIs_size() != 0 && product.getColors_sizes() != null && product.getColors_sizes().size() > 0 && size_id.isEmpty()) {
            Tools.snack(getActivity(), getResources().getString(R.string.selectSize));
        } else {
            comment = order_comment.getText().toString();
            Tools.playMusic(getActivity(), 2);
            if (!settings.isCustomerLogin()) {
                product.setColor_obj(color_selected);
                product.setSize_obj(size_selected);
                product.setNote(comment);
                product.setSeller(product.getUser());
                Tools.addProductToCart(getActivity(), product, true, 1);
                Tools.snack(getActivity(), getResources().getString(R.string.addedtoCart));
                checkCart();
            } else {

                // Logged-in users add one unit on the server with the chosen color and size ids
                // (possibly empty or "0") and the typed note.
                subscription = WebService.getInstance().getRouter().cartAdd(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(getActivity()).getId(),
                        product.getId(),
                        settings.getCountry().getId(),
                        1,
                        color_id,
                        size_id,
                        comment,
                        settings.getLanguage())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TokenResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(TokenResponse response) {
                                // On success the local stock drops by one, the saved cart count
                                // rises by one and a CartNumber event is posted so other screens
                                // can update their badge; error code 501 shows the API error
                                // dialog and other errors show the server's description.
                                if (response.getError().isStatus()) {
                                    product.setIs_cart(true);
                                    Tools.snack(getActivity(), getResources().getString(R.string.addedtoCart));
                                    settings.setCartCount(settings.getCartCount() + 1);
                                    BusProvider.getInstance().post(new CartNumber(settings.getCartCount()));
                                    product.setQuantity(product.getQuantity() - 1);
                                    updateCartButton(product.getQuantity() == 0);
                                    if (product.getQuantity() > 0) {
                                        quantity.setTextColor(getResources().getColor(R.color.gray));
                                        quantity.setText(product.getQuantity() + " " + (product.getQuantity() == 1 ? getResources().getString(R.string.itemLeft) : getResources().getString(R.string.itemsLeft)));
                                    } else {
                                        quantity.setTextColor(getResources().getColor(R.color.red));
                                        quantity.setText(getResources().getString(R.string.OutOfStock));
                                    }
                                    checkCart();
                                } else {
                                    if (response.getError().getCode() == 501) {
                                        Tools.apiError(getActivity(), getResources().getString(R.string.apiError_AddToCart));
                                    } else {
                                        Tools.snack(getActivity(), response.getError().getDesc());
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * true shows QuantityOver in black on the gray cart background; false restores "add to cart"
     * in white on red.
     */
    private void updateCartButton(boolean isZero) {
        if (isZero) {
            add_to_cart.setText(getResources().getString(R.string.QuantityOver));
            add_to_cart.setTextColor(getResources().getColor(R.color.black));
            cart_lay.setBackgroundResource(R.drawable.round_cart_gray);
        } else {
            add_to_cart.setText(getResources().getString(R.string.addToCart));
            add_to_cart.setTextColor(getResources().getColor(R.color.white));
            cart_lay.setBackgroundResource(R.drawable.round_cart_red);
        }
    }

    private void likeAds() {
        // Guests go to login. For logged-in users the local like flag and button are flipped on
        // every response, without reading its content; errors change nothing.
        if (settings.isCustomerLogin()) {
            subscription = WebService.getInstance().getRouter().setAdsLike(settings.getCustomerTokenBearer(), product.getId(), settings.getLanguage(), settings.getCountry().getId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TokenResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(TokenResponse response) {
                            if (product.isIs_like()) {
                                product.setIs_like(false);
                                like_product.setLiked(false);
                            } else {
                                product.setIs_like(true);
                                like_product.setLiked(true);
                            }
                        }
                    });
        } else {
            Tools.goLogin2(getActivity());
        }
    }

    @BindClick(R.id.share_product)
    private void share_product() {
        // Shares the product's link through Tools.share.
        Tools.share(getActivity(), product.getLink());
    }

    @BindClick(R.id.customer_rate)
    void customer_rate() {
        Intent intent = new Intent(getActivity(), ProductCommentActivity.class);
        intent.putExtra("product", product);
        startActivityForResult(intent, 21);
    }

    /**
     * The owner gets the bottom sheet with the product passed as a Serializable argument; everyone
     * else opens the report screen.
     */
    @BindClick(R.id.setting_btn)
    private void setting_btn() {
        if (settings.isCustomerLogin() && product.getUser() != null && settings.getCustomerInfo(getActivity()) != null && product.getUser().getId() == settings.getCustomerInfo(getActivity()).getId()) {
            productOwnerFragment = new ProductOwnerBottomFragment();
            Bundle args = new Bundle();
            args.putSerializable("product", product);
            productOwnerFragment.setArguments(args);
            productOwnerFragment.show(getActivity().getSupportFragmentManager(), productOwnerFragment.getTag());
        } else {
            Intent intent = new Intent(getActivity(), ProductReportActivity.class);
            intent.putExtra("product_id", "" + product.getId());
            intent.putExtra("product", product);
            startActivity(intent);
        }
    }

    /**
     * Runs a numbered action with the given activity as context, rebuilding settings from it. With
     * arguments present: 1 edit, 2 repost with packages, 3 confirm out of stock, 4 report, 5
     * delete, each started with product_id and CLEAR_TOP | NEW_TASK. Number 6 (pin) is handled
     * only when the fragment has no arguments, and it then uses product and getActivity(). Other
     * numbers do nothing.
     */
    public void menuOption(int menu, Activity activity) {
        settings = new Settings(activity);
        if (getArguments() != null) {
            product_id = getArguments().getString("product_id");
            if (menu == 1) {
                Intent intent = new Intent(activity, ProductEditActivity.class);
                intent.putExtra("product_id", "" + product_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else if (menu == 2) {
                Intent intent = new Intent(activity, ProductPackagesRePostActivity.class);
                intent.putExtra("product_id", "" + product_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else if (menu == 3) {
                new AlertDialog.Builder(activity)
                        .setType(3)
                        .setTitle(activity.getResources().getString(R.string.setOutOfStock))
                        .setMessage(activity.getResources().getString(R.string.setOutOfStockMessage))
                        .setImage(R.drawable.ic_delete_comment)
                        .setAnimation(Animation.POP)
                        .setNegativeButton(activity.getResources().getString(R.string.no), null)
                        .setPositiveButton(activity.getResources().getString(R.string.Yes), new OnClickListener() {
                            @Override
                            public void onClick() {
                                // Only the positive button marks the product out of stock; the
                                // negative button has no listener.
                                setOutOfStock(activity);
                            }
                        })
                        .build();
            } else if (menu == 4) {
                Intent intent = new Intent(activity, ProductReportActivity.class);
                intent.putExtra("product_id", "" + product_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else if (menu == 5) {
                Intent intent = new Intent(activity, ProductDeleteActivity.class);
                intent.putExtra("product_id", "" + product_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } else {
            if (menu == 6) {
                new AlertDialog.Builder(getActivity())
                        .setType(3)
                        .setTitle(getResources().getString(R.string.pin_unpin))
                        .setMessage(product.getIs_pinned() == 0 ? getResources().getString(R.string.pin_message) : getResources().getString(R.string.unpin_message))
                        .setImage(R.drawable.ic_pin_product)
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                            @Override
                            public void onClick() {
                                pinProduct(product);
                            }
                        })
                        .build();
            }
        }
    }

    /**
     * Sends the opposite of the current pin state, for example is_pinned 0 sends 1 and any other
     * value sends 0. The pinned message is shown for every response, and errors are silent.
     */
    private void pinProduct(Ads product) {
        subscription = WebService.getInstance().getRouter().pinProduct(settings.getCustomerTokenBearer(), product.getId(), product.getIs_pinned() == 0 ? 1 : 0, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        Tools.snack(getActivity(), getResources().getString(R.string.product_pinned));

                    }
                });
    }

    private void setOutOfStock(Activity mainActivity) {
        subscription = WebService.getInstance().getRouter().setOutOfStock(settings.getCustomerTokenBearer(), Integer.parseInt(product_id), settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        // A false status shows the server's description and stops; otherwise the
                        // done message shows.
                        if (!response.getError().isStatus()) {
                            Tools.snack(getActivity(), response.getError().getDesc());
                            return;
                        }
                        Tools.snack(getActivity(), getResources().getString(R.string.setOutOfStockDone));
                    }
                });
    }

    @BindClick(R.id.cart)
    private void cart() {
        Intent intent = new Intent(getActivity(), CartListActivity.class);
        // Request code 1: onActivityResult clears is_cart and refreshes the badges when the cart
        // returns update="true".
        startActivityForResult(intent, 1);
    }

    @BindClick(R.id.search)
    private void search() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.chat_lay)
    private void toolbarChat() {
        // The toolbar chat list needs a logged-in customer; guests go to login.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), ChatListActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Shows the progress UI while loading.
     */
    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1, 18, 21 and 22 read an "update" extra and act only when it is "true", so data
        // must be non-null for these with RESULT_OK; code 100 reloads on any OK result.
        if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                product.setIs_cart(false);
                checkCart();
            }
        } else if (21 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                getProducts();
            }
        } else if (18 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                getProducts();
            }
        } else if (22 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                getProducts();
            }
        } else if (100 == requestCode && resultCode == Activity.RESULT_OK) {
            getProducts();
        }
    }


    /**
     * Refreshes the badges, resumes the ad and reloads the product. On first display this follows
     * the request from initialization, which the reload then cancels.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkCart();
        if (mAdView != null) {
            mAdView.resume();
        }
        getProducts();
    }

    /**
     * The cart badge shows the saved count when it is above zero. At zero the badge becomes
     * INVISIBLE, the button returns to "add to cart" on red and any loaded product's is_cart is
     * cleared. The chat badge follows the saved chat count the same way.
     */
    private void checkCart() {
        if (settings.getCartCount() > 0) {
            cartCount.setText("" + settings.getCartCount());
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.INVISIBLE);
            add_to_cart.setText(getResources().getString(R.string.addToCart));
            cart_lay.setBackgroundResource(R.drawable.round_cart_red);
            if (product != null) {
                product.setIs_cart(false);
            }
        }
        if (settings.getCounts() != null && settings.getCounts().getChats() > 0) {
            chatCount.setText("" + settings.getCounts().getChats());
            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The timer, the ad view and the requests are released only here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both request handles are cancelled here, so late responses do not touch views after
        // destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (productSubscription != null && !productSubscription.isUnsubscribed()) {
            productSubscription.unsubscribe();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pauses the ad while the fragment is not visible and unregisters this fragment from the
        // event bus.
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        BusProvider.getInstance().unregister(this);
    }


    Timer timer;

    @BindView(R.id.commentLay)
    View CommentLay;
    @BindView(R.id.comments)
    TextView comments;

    /**
     * The note typed here is read when the cart button is pressed and sent with the cart item.
     */
    @BindView(R.id.order_comment)
    EditText order_comment;
}
