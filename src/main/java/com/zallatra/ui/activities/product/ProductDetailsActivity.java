/*
 * Shows one product listing fetched from the server and lets the viewer act on it: add it to the
 * cart, like, share, chat, call, comment, make an offer or report it, while the owner gets edit,
 * repost, out-of-stock, delete and pin actions instead. initialization reads the product id from
 * the intent, getProducts loads the details, and setUpProduct fills every section, handing off to
 * setUpUser or setUpStore, setUpImages, setUpProperties, setUpSimilarProduct and setUpColor. Color
 * and size taps set color_id and size_id, which addToCart checks and then sends. Screens started
 * for a result report back through onActivityResult, which reloads the product or refreshes the
 * cart badge.
 */
package com.zallatra.ui.activities.product;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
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
import com.zallatra.data.model.Properties;
import com.zallatra.data.model.Size;
import com.zallatra.data.model.SizeQuantity;
import com.zallatra.data.model.Slider;
import com.zallatra.data.response.BannerAdsResponse;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.BusProvider;
import com.zallatra.tools.Events.CartNumber;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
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
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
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
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_details)
public class ProductDetailsActivity extends AppActivity implements GoogleMap.OnMapClickListener {

    /**
     * Shared store. initialization clears its product, setUpProduct puts the loaded product in it,
     * and selectCategory writes the chosen category levels before it opens the list screen.
     */
    @BindComponent(Cache.class)
    Cache cache;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView(R.id.product_lay)
    View product_lay;
    @BindView(R.id.product_image_slider)
    ViewPager product_image_slider;
    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.adsNumber)
    TextView adsNumber;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.views)
    TextView views;
    @BindView(R.id.quantity)
    TextView quantity;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.packageName)
    TextView packageName;
    @BindView(R.id.modelName)
    TextView modelName;
    @BindView(R.id.subcategoryName)
    TextView subcategoryName;
    @BindView(R.id.category)
    TextView categoryName;
    @BindView(R.id.banner_image)
    ImageView banner_image;
    @BindView(R.id.customer_image)
    ImageView customer_image;
    @BindView(R.id.customer_username)
    TextView customer_username;
    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;
    /**
     * These adapters are built again every time their setUp method runs, so after a reload they
     * refer to the newest product's lists.
     */
    ProductDetailsColorAdapter productColorAdapter;
    ProductDetailsSizeAdapter productSizeAdapter;
    AllAdsSubCategoriesAdapter productSimilarAdapter;
    ProductDetailsPropertiesDisplayAdapter specificationsAdapter;
    ProductViewSliderImageAdapter productImagesAdapter;
    @BindView(R.id.recyclerview_color)
    RecyclerView recyclerview_color;
    @BindView(R.id.recyclerview_size)
    RecyclerView recyclerview_size;
    @BindView(R.id.recyclerview_property)
    RecyclerView recyclerview_property;
    @BindView(R.id.recyclerview_similar)
    RecyclerView recyclerview_similar;
    @BindView(R.id.color_text)
    TextView color_text;
    @BindView(R.id.size_text)
    TextView size_text;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.specifications_text)
    TextView specifications_text;
    @BindView(R.id.specificationsLay)
    View specificationsLay;
    @BindView(R.id.socialLay)
    View socialLay;
    @BindView(R.id.comments)
    TextView comments;
    @BindView(R.id.comments2)
    View comments2;
    @BindView(R.id.offer)
    TextView offer;
    @BindView(R.id.offer2)
    View offer2;
    @BindView(R.id.offerLay)
    View offerLay;
    @BindView(R.id.commentLay)
    View CommentLay;
    @BindView(R.id.note)
    TextView note;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.descriptionLay)
    TextView descriptionLay;
    @BindView(R.id.payment)
    TextView payment;
    @BindView(R.id.like_product)
    ImageView like_product;
    @BindView(R.id.similarAds)
    TextView similarAds;
    @BindView(R.id.add_to_cart)
    TextView add_to_cart;
    @BindView(R.id.cart_lay)
    View cart_lay;
    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.chatCount)
    TextView chatCount;

    @BindView(R.id.adView)
    private AdView mAdView;
    /**
     * Banner entries from getBanner. addAll appends to this list, and the random index chosen in
     * onNext indexes into it.
     */
    ArrayList<Images> imagesArrayList = new ArrayList<>();
    Timer timer;
    /**
     * Last slider position reported by the page listener in setUpImages.
     */
    int currentPage;
    /**
     * Set in setUpProduct. It decides whether a tap on the seller's name or image opens the store
     * screen or a customer profile.
     */
    boolean isStore = false;

    @BindView(R.id.callLay)
    View callLay;

    @BindView(R.id.commentsCount)
    TextView commentsCount;

    @BindView(R.id.offerCount)
    TextView offerCount;

    @BindView(R.id.ratingLay)
    View ratingLay;

    @BindView(R.id.order_comment)
    EditText order_comment;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.ownerLay)
    View ownerLay;

    @BindView(R.id.mapLay)
    View mapLay;

    GoogleMap mMap;
    SupportMapFragment mapFragment;
    MarkerOptions markerOptions;

    /**
     * The product id as a string, taken from the "product" extra's id or from the "product_id"
     * extra. getProducts sends it each time it reloads.
     */
    String product_id;
    /**
     * The product as loaded from the server. Almost every click handler reads it, so they depend
     * on setUpProduct having run.
     */
    Ads product;
    ProductOwnerBottomFragment productOwnerFragment;
    /**
     * Order note read from order_comment when the item is added to the cart.
     */
    String comment = "";
    /**
     * An empty string means no color is chosen. addToCart tests for emptiness and sends the value
     * as it is, and a successful server add resets it.
     */
    String color_id = "";
    /**
     * An empty string means no size is chosen. A color tap clears it, because sizes are listed per
     * color.
     */
    String size_id = "";
    Ads prod;
    Subscription subscription;

    /**
     * Backing list for the image slider. setUpImages clears and refills it from the product, so
     * repeated loads don't stack images.
     */
    ArrayList<Slider> sliderArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Spork.bind injects the views, the click bindings and the cache component. It must run
        // before initialization, which uses toolbar and cache right away.
        Spork.bind(ProductDetailsActivity.this);
        initialization();
    }

    private void initialization() {
        // Removes the window background, so only the layout's own views draw behind the content.
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Hide the Up button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }

        cache.setProduct(null);

        markerOptions = new MarkerOptions();
        // Looks up the map fragment declared in the bound layout. This only works after Spork.bind
        // has set the content view.
        mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        // mMap stays null until this callback runs. setUpProduct places the product's point through
        // a callback of its own.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });

        // The serialized "product" extra takes precedence over a plain "product_id" string. With
        // neither one present, no details request is made and product stays null, while the banner
        // and the ad still load.
        if (getIntent().getSerializableExtra("product") != null) {
            prod = (Ads) getIntent().getSerializableExtra("product");
            if (prod != null) {
                // Concatenating with an empty string turns the numeric id into text, for example
                // id 42 becomes "42".
                product_id = prod.getId() + "";
                getProducts();
            }
        } else if (getIntent().getStringExtra("product_id") != null) {
            product_id = getIntent().getStringExtra("product_id");
            getProducts();
        }
        getBanner();
        adMobBanner();
    }

    /**
     * Initializes the mobile ads SDK with the app id from resources and then loads a banner into
     * mAdView. The request registers one test device.
     */
    private void adMobBanner() {
        MobileAds.initialize(ProductDetailsActivity.this, getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Stores the ready map and centers it on a fixed default point at zoom 15. All gestures are
     * turned off, so the map works as a static preview, and this activity is registered as its
     * click listener.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(26.1499072, 50.4524726), 15));
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Shows the progress overlay and requests the product details with the bearer token,
     * product_id, the current country id and language. The request runs on a new thread and its
     * results are delivered on the main thread. onNext hands the payload to setUpProduct. onError
     * only hides the progress and logs, so the product layout, which becomes visible only in
     * setUpProduct, stays as the layout defines it.
     */
    private void getProducts() {
        Tools.log("product_id ", "product_id " + product_id);
        showProgress(true);
        // The subscription field is reassigned by every request in this class, so it always holds
        // the most recent one.
        subscription = WebService.getInstance().getRouter().getProductDetails(settings.getCustomerTokenBearer(), product_id, settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductDetailsResp>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        Tools.log("product_id ", "onError - " + e.getMessage() + " - " + e.getCause());
                    }

                    @Override
                    public void onNext(ProductDetailsResp response) {
                        Tools.log("product_id ", "onNext");
                        showProgress(false);
                        setUpProduct(response.getResponse());
                    }
                });
    }

    /**
     * Loads the banner list for the current country and language. It shares the progress overlay
     * with getProducts, and showProgress(false) hides it whichever request settles first.
     */
    private void getBanner() {
        showProgress(true);
        subscription = WebService.getInstance().getRouter().getBanner(settings.getCustomerTokenBearer(), settings.getCountry().getId(), language)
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

                        imagesArrayList.addAll(response.getResponse());

                        if (imagesArrayList.size() > 0) {
                            // One random index in the range 0 to size minus 1 is used for the
                            // image, the retry and the click. For example, with 3 banners the
                            // index is 0, 1 or 2.
                            int rand = randomImage(imagesArrayList.size());

                            banner_image.setVisibility(View.VISIBLE);
                            if (imagesArrayList.get(rand).getImage() != null && !imagesArrayList.get(rand).getImage().isEmpty()) {
                                // The first attempt reads only Picasso's cache (OFFLINE). If that
                                // fails, onError loads the same URL again with network access, and
                                // only a second failure shows the placeholder.
                                Picasso.with(ProductDetailsActivity.this).load(Constants.APP_BASE_IMAGE + imagesArrayList.get(rand).getImage())
                                        .networkPolicy(NetworkPolicy.OFFLINE)
                                        .into(banner_image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                if (imagesArrayList.get(rand).getImage() != null && !imagesArrayList.get(rand).getImage().isEmpty()) {
                                                    Picasso.with(ProductDetailsActivity.this).load(Constants.APP_BASE_IMAGE + imagesArrayList.get(rand).getImage())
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
                            } else {
                                banner_image.setImageResource(R.drawable.ic_placeholder_image);
                            }

                            // A tap opens the banner's URL through Tools.openSocial, and only when
                            // the entry and a non-empty URL exist.
                            banner_image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (imagesArrayList.get(rand) != null && imagesArrayList.get(rand).getUrl() != null && !imagesArrayList.get(rand).getUrl().isEmpty()) {
                                        Tools.openSocial(ProductDetailsActivity.this, imagesArrayList.get(rand).getUrl());
                                    }
                                }
                            });

                        } else {
                            // With no banners returned, the banner view is hidden entirely.
                            banner_image.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns an index from 0 up to but not including listSize. listSize must be positive, which
     * the caller ensures by checking that the list is not empty.
     */
    private int randomImage(int listSize) {
        Random rand = new Random();
        return rand.nextInt(listSize);
    }

    /**
     * Fills the whole screen from one loaded product and runs again on every reload. It shows the
     * layouts, decides owner or visitor view, sets the text fields, category path, description or
     * specifications tab, map, video, like icon, payment and cart button state, image slider,
     * seller block, similar items, properties and colors, and finally the comment and offer
     * badges.
     */
    private void setUpProduct(Ads product) {
        Tools.log("product_id ", "setUpProduct");
        this.product = product;
        product_lay.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.VISIBLE);

        // The viewer counts as the owner only when logged in, the product has a user, customer
        // info exists and the two ids are equal. The owner sees neither the social actions nor the
        // owner layout.
        if (settings.isCustomerLogin() && this.product.getUser() != null && settings.getCustomerInfo(ProductDetailsActivity.this) != null && this.product.getUser().getId() == settings.getCustomerInfo(ProductDetailsActivity.this).getId()) {
            socialLay.setVisibility(View.GONE);
            ownerLay.setVisibility(View.GONE);
        } else {
            socialLay.setVisibility(View.VISIBLE);
            ownerLay.setVisibility(View.VISIBLE);
        }

        // The cache gets the loaded product, so other screens can read the current product.
        cache.setProduct(this.product);

        product_name.setText(this.product.getName());
        price.setText(this.product.getPrice());
        customer_rate.setRating(this.product.getRate());
        date.setText(Tools.timeStamp(this.product.getCreated_at()));
        adsNumber.setText(this.product.getId() + "");
        // The views label shows the value of getShops, turned into text.
        views.setText(this.product.getShops() + "");

        // Builds the stock label with singular or plural wording. For example, 1 gives "1 "
        // followed by itemLeft, 5 gives "5 " followed by itemsLeft, and 0 or less gives the red
        // OutOfStock text.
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

        Tools.log("product_id ", "getCity");
        // Shows "City - Region" when both names exist and only the city name when the region is
        // missing. If the city has no name, the label keeps whatever text it already had.
        if (this.product.getCity() != null && this.product.getCity().getName() != null) {
            city.setText(this.product.getCity().getName());
            if (this.product.getRegion() != null && this.product.getRegion().getName() != null) {
                city.setText(this.product.getCity().getName() + " - " + product.getRegion().getName());
            }
        }

        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            currency.setText(settings.getCountry().getCurrency_code());
        }

        // The product's category is the deepest level, and its parent and grandparent are the
        // levels above it. If the grandparent has a name, all three labels show top, sub and
        // model. If only the parent has one, two labels show. With just the category's own name,
        // one label shows. Otherwise all three are hidden.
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

        // A description selects the description tab further down. Without one, the specifications
        // tab is selected here and the description tab button is hidden.
        if (this.product.getDesc() != null && !this.product.getDesc().isEmpty()) {
            description.setText(TextTransformer.fromHtml(this.product.getDesc()));
            descriptionLay.setVisibility(View.VISIBLE);
        } else {
            specifications();
            descriptionLay.setVisibility(View.GONE);
        }

        Tools.log("product_id ", "getPackage");
        if (this.product.getPackage() != null && this.product.getPackage().getName() != null && !this.product.getPackage().getName().isEmpty()) {
            packageName.setText(this.product.getPackage().getName());
            packageName.setVisibility(View.VISIBLE);
        } else {
            packageName.setVisibility(View.GONE);
        }

        // Both coordinates must be nonzero. If either one is exactly 0, the map section is hidden.
        if (product.getLatitude() != 0 && product.getLongitude() != 0) {
            mapLay.setVisibility(View.VISIBLE);
            // The map may not be ready yet; getMapAsync hands it over once it is.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.clear();
                    markerOptions.position(new LatLng(product.getLatitude(), product.getLongitude()));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                    googleMap.addMarker(markerOptions);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(product.getLatitude(), product.getLongitude()), 15));
                }
            });
        } else {
            mapLay.setVisibility(View.GONE);
        }

        if (this.product.getVideo() != null && !this.product.getVideo().isEmpty()) {
            if (!product.getVideo().matches("https://www.youtube.com")) {
                String videoId = this.product.getVideo().replace("https://www.youtube.com/watch?v=", "").replace("https://youtu.be/", "");
                webView.setVisibility(View.VISIBLE);
                setupVideo(videoId);
            } else {
                webView.setVisibility(View.GONE);
            }
        } else {
            webView.setVisibility(View.GONE);
        }

        if (product.isIs_like()) {
            like_product.setImageResource(R.drawable.wishlist_red);
        } else {
            like_product.setImageResource(R.drawable.wishlist_gray);
        }

        // When online payment is available (value 1), both payment methods are listed and the
        // stock label and cart button are shown. Otherwise only cash on delivery is listed, the
        // cart button is made INVISIBLE so it keeps its space, and the offer tab is shown.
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

        // A quantity of exactly 0 turns the add button gray with the QuantityOver text. The click
        // handler checks for 0 or less on its own as well.
        if (this.product.getQuantity() == 0) {
            add_to_cart.setText(getResources().getString(R.string.QuantityOver));
            add_to_cart.setTextColor(getResources().getColor(R.color.black));
            cart_lay.setBackgroundResource(R.drawable.round_cart_gray);
        } else {
            add_to_cart.setText(getResources().getString(R.string.addToCart));
            add_to_cart.setTextColor(getResources().getColor(R.color.white));
            cart_lay.setBackgroundResource(R.drawable.round_cart_red);
        }

        if (this.product.getImages() != null && this.product.getImages().size() > 0) {
            product_image_slider.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            setUpImages();
        } else {
            product_image_slider.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        // A store is used only when a store id, a store object and a store name are all present.
        // Otherwise the user branch runs. If there is no user either, isStore keeps its previous
        // value and the seller block is not filled.
        if (this.product.getStore_id() != null && this.product.getStore() != null && this.product.getStore().getName() != null) {
            isStore = true;
            setUpStore();
        } else if (this.product.getUser() != null) {
            isStore = false;
            setUpUser();
        }

        Tools.log("product_id ", "setUpSimilarProduct");
        setUpSimilarProduct();
        setUpProperties();

        setUpColor();

        // Picks the opening tab: description if there is one, otherwise specifications when
        // properties exist.
        if (this.product.getDesc() != null && !this.product.getDesc().isEmpty()) {
            descriptionLay();
        } else if (this.product.getProperties() != null && this.product.getProperties().size() > 0) {
            specifications();
        }

        // Comment and offer badges are shown only for nonzero counts.
        if (this.product.getComments_count() != 0) {
            commentsCount.setText(this.product.getComments_count() + "");
            commentsCount.setVisibility(View.VISIBLE);
        } else {
            commentsCount.setVisibility(View.GONE);
        }

        if (this.product.getOffers_count() != 0) {
            offerCount.setText(this.product.getOffers_count() + "");
            offerCount.setVisibility(View.VISIBLE);
        } else {
            offerCount.setVisibility(View.GONE);
        }
    }

    /**
     * The embed HTML comes from Tools.getYoutubeEmbedded and is loaded as a data string, with
     * JavaScript enabled for the player. Setting a plain WebViewClient keeps any page navigation
     * inside this WebView.
     */
    private void setupVideo(String videoId) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadData(Tools.getYoutubeEmbedded(encodeVideoId(videoId)), "text/html", "utf-8");
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Uri.encode percent-encodes most reserved characters but leaves the apostrophe unchanged, so
     * the apostrophe is replaced separately. For example, "a b'c" becomes "a%20b%27c".
     */
    private String encodeVideoId(String videoId) {
        return Uri.encode(videoId).replace("'", "%27");
    }

    /**
     * Shows the seller's name as name plus s_name. setUpProduct calls this only when getUser() is
     * non-null. The call layout is shown only when the user's is_public flag equals 1.
     */
    private void setUpUser() {

        customer_username.setText(product.getUser().getName() + " " + product.getUser().getS_name());

        if (product.getUser() != null && product.getUser().getIs_public() == 1) {
            callLay.setVisibility(View.VISIBLE);
        } else {
            callLay.setVisibility(View.GONE);
        }

        // The spinner stays up while the avatar loads, first from cache only and then from the
        // network on failure. It is hidden on success or once the placeholder is set.
        if (product.getUser() != null && product.getUser().getImage() != null && !product.getUser().getImage().isEmpty()) {
            customer_progress.setVisibility(View.VISIBLE);
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + product.getUser().getImage())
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
                                Picasso.with(ProductDetailsActivity.this).load(Constants.APP_BASE_IMAGE + product.getUser().getImage())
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
     * Store version of the seller block, with the same cache-then-network image loading as
     * setUpUser. callLay is left in whatever state it already has.
     */
    private void setUpStore() {
        customer_username.setText(product.getStore().getName());
        if (product.getStore().getImage() != null && !product.getStore().getImage().isEmpty()) {
            customer_progress.setVisibility(View.VISIBLE);
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + product.getStore().getImage())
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
                                Picasso.with(ProductDetailsActivity.this).load(Constants.APP_BASE_IMAGE + product.getStore().getImage())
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

    private void setUpImages() {
        sliderArrayList.clear();
        sliderArrayList.addAll(product.getImages());

        // The adapter also receives the product itself. An offscreen limit equal to the image
        // count keeps every page alive, so swiping back doesn't reload images.
        productImagesAdapter = new ProductViewSliderImageAdapter(this, sliderArrayList, product);
        product_image_slider.setAdapter(productImagesAdapter);
        indicator.setViewPager(product_image_slider);
        product_image_slider.setOffscreenPageLimit(sliderArrayList.size());
        // Scroll and state events are forwarded to the circle indicator by hand, and currentPage
        // follows both selection and scrolling. Every call to setUpImages adds one more listener
        // to the pager.
        product_image_slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Logs the properties as JSON and lists them vertically. The click callbacks are empty, so the
     * list is display only.
     */
    private void setUpProperties() {
        Tools.log("Properties ", new Gson().toJson(product.getProperties()));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview_property.setLayoutManager(layoutManager);

        specificationsAdapter = new ProductDetailsPropertiesDisplayAdapter(product.getProperties(), this, false, new OnProperty3ClickListener() {
            @Override
            public void onTextClick(Properties property, int position, String filterText) {
            }

            @Override
            public void onEditClick(Properties property, int position) {
            }

        });
        recyclerview_property.setAdapter(specificationsAdapter);
        // Runs the adapter's filter with an empty query so the full property list is produced.
        specificationsAdapter.getFilter().filter("");

        if (product.getProperties() != null && product.getProperties().size() > 0) {
            specifications_text.setVisibility(View.VISIBLE);
        } else {
            specifications_text.setVisibility(View.GONE);
        }
    }

    /**
     * Lists similar products horizontally and passes null to the adapter when the product has no
     * similar block. A tap opens a new instance of this screen with the tapped ad as the "product"
     * extra, which initialization then reads.
     */
    private void setUpSimilarProduct() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerview_similar.setLayoutManager(layoutManager);

        productSimilarAdapter = new AllAdsSubCategoriesAdapter(product.getSimilar() != null ? product.getSimilar().getData() : null, this, new OnProductClickListener() {
            @Override
            public void onItemClick(Ads obj, int position) {
                Intent intent = new Intent(ProductDetailsActivity.this, ProductDetailsActivity.class);
                intent.putExtra("product", obj);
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

    /**
     * The chosen color and size objects. Only the guest cart path attaches them to the product.
     */
    Color color_selected;
    Size size_selected;

    /**
     * Lists the product's color entries. Tapping one records its color id, clears size_id, and
     * builds the size list for that color when the category uses sizes and that color has any.
     */
    private void setUpColor() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerview_color.setLayoutManager(layoutManager);

        productColorAdapter = new ProductDetailsColorAdapter(product.getColors_sizes(), this, new ColorDetailsClickListener() {
            @Override
            public void onItemClick(ColorSizeQuantity obj, int position) {
                if (obj.getColor_obj() != null) {
                    color_selected = obj.getColor_obj();
                    color_id = color_selected.getId() + "";
                }

                // Sizes belong to the chosen color, so any earlier size id is dropped on every
                // color tap. position is used as the index into getColors_sizes().
                size_id = "";
                // The tapped position indexes getColors_sizes() directly, so the adapter's
                // positions must line up with that list.
                if (product.getCategory() != null && product.getCategory().getIs_size() != 0 && product.getColors_sizes().get(position).getSizes() != null && product.getColors_sizes().get(position).getSizes().size() > 0) {
                    setUpSize(position);
                } else {
                    size_text.setVisibility(View.GONE);
                    recyclerview_size.setVisibility(View.GONE);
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
     * Lists the sizes of the color at colorPosition. A size tap records size_id and replaces the
     * stock label with that size's quantity, parsed through Tools.convertInt. For example, "3"
     * gives "3 " followed by itemsLeft, and "0" gives OutOfStock.
     */
    private void setUpSize(int colorPosition) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerview_size.setLayoutManager(layoutManager);

        productSizeAdapter = new ProductDetailsSizeAdapter(product.getColors_sizes().get(colorPosition), product.getColors_sizes().get(colorPosition).getSizes(), this, new SizeDetailsClickListener() {
            @Override
            public void onItemClick(SizeQuantity obj, int position) {
                if (obj.getSize_obj() != null) {
                    size_selected = obj.getSize_obj();
                    size_id = size_selected.getId() + "";
                }

                if (Tools.convertInt(obj.getQuantity()) > 0) {
                    quantity.setTextColor(getResources().getColor(R.color.gray));
                    quantity.setText(obj.getQuantity() + " " + (Tools.convertInt(obj.getQuantity()) == 1 ? getResources().getString(R.string.itemLeft) : getResources().getString(R.string.itemsLeft)));
                } else {
                    quantity.setTextColor(getResources().getColor(R.color.red));
                    quantity.setText(getResources().getString(R.string.OutOfStock));
                }
            }
        });
        recyclerview_size.setAdapter(productSizeAdapter);

        if (product.getColors_sizes().get(colorPosition) != null && product.getColors_sizes().get(colorPosition).getSizes() != null && product.getColors_sizes().get(colorPosition).getSizes().size() > 0) {
            size_text.setVisibility(View.VISIBLE);
            recyclerview_size.setVisibility(View.VISIBLE);
        } else {
            size_text.setVisibility(View.GONE);
            recyclerview_size.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the three category labels opens the product list at its own level: 1 for the top
     * category, 2 for the subcategory and 3 for the model.
     */
    @BindClick(R.id.category)
    private void category() {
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
     * level 1 opens the top category, 2 the subcategory and 3 the model. Each branch sets both
     * the intent extras and the shared cache. The list screen is started even when no branch
     * matches.
     */
    private void selectCategory(int level) {
        Intent intentProduct = new Intent(ProductDetailsActivity.this, ProductsListActivity.class);
        // Three-level path: the grandparent is always sent as baseCategory, and level selects
        // which node becomes "category" and which cache fields are set.
        if (product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() != null && product.getCategory().getCategory().getCategory().getName() != null) {
            intentProduct.putExtra("baseCategory", product.getCategory().getCategory().getCategory());
            if (level == 1) {
                intentProduct.putExtra("category", product.getCategory().getCategory().getCategory());
                cache.setCategoryName(product.getCategory().getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory().getCategory());
                cache.setSubCategory(null);
                cache.setModel(null);
            } else if (level == 2) {
                intentProduct.putExtra("SubCategory", product.getCategory().getCategory());
                intentProduct.putExtra("category", product.getCategory().getCategory());
                cache.setSubCategory(product.getCategory().getCategory());
                cache.setCategoryName(product.getCategory().getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory().getCategory());
                cache.setSubCategory(null);
            } else if (level == 3) {
                intentProduct.putExtra("SubCategory", product.getCategory().getCategory());
                intentProduct.putExtra("ModelCategory", product.getCategory());
                intentProduct.putExtra("category", product.getCategory());
                cache.setModel(product.getCategory());
                cache.setSubCategory(product.getCategory().getCategory());
                cache.setCategoryName(product.getCategory().getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory().getCategory());
            }
        } else if (product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getName() != null) {
            intentProduct.putExtra("baseCategory", product.getCategory().getCategory());
            if (level == 1) {
                cache.setCategoryName(product.getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory());
                cache.setSubCategory(null);
                cache.setModel(null);
                intentProduct.putExtra("category", product.getCategory().getCategory());
            } else if (level == 2) {
                cache.setSubCategory(product.getCategory());
                cache.setCategoryName(product.getCategory().getCategory());
                cache.setCategory(product.getCategory().getCategory());
                cache.setModel(null);
                intentProduct.putExtra("category", product.getCategory());
                intentProduct.putExtra("SubCategory", product.getCategory());
            }
        } else if (product.getCategory() != null && product.getCategory().getName() != null) {
            cache.setSubCategory(null);
            cache.setModel(null);
            intentProduct.putExtra("category", product.getCategory());
            intentProduct.putExtra("baseCategory", product.getCategory());
            cache.setCategoryName(product.getCategory());
            cache.setCategory(product.getCategory());
        }
        startActivity(intentProduct);
    }

    /**
     * Description tab: highlights its own button in white on red, grays the other tabs, shows the
     * description text and hides the specifications, comments and offer sections. It is called
     * directly by setUpProduct as well as bound to a click.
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

    /**
     * Specifications tab: the mirror of descriptionLay, showing specificationsLay and hiding the
     * other sections.
     */
    @BindClick(R.id.specifications_text)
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

    /**
     * The comments tab doesn't switch sections in place. It opens the comment screen through
     * sendComment.
     */
    @BindClick(R.id.comments)
    private void comments() {
        sendComment();
    }

    /**
     * Request code 21 is shared with the comment screens. An OK result with "update" equal to
     * "true" reloads the product.
     */
    @BindClick(R.id.offer)
    private void offer() {
        Intent intent = new Intent(ProductDetailsActivity.this, ProductOfferActivity.class);
        intent.putExtra("product", product);
        startActivityForResult(intent, 21);
    }

    /**
     * Prefers the listing's own mobile number and falls back to the user's. With neither one,
     * nothing happens.
     */
    @BindClick(R.id.callLay)
    private void call() {
        if (product.getMobile() != null && !product.getMobile().isEmpty()) {
            Tools.callProduct(this, product.getMobile(), product.getId());
        } else if (product.getUser() != null && product.getUser().getMobile() != null) {
            Tools.callProduct(this, product.getUser().getMobile(), product.getId());
        }
    }

    /**
     * Guests are sent to login. Tools.chatProduct receives the product id before the chat screen
     * opens with the product, the user and, when present, the store.
     */
    @BindClick(R.id.chatLay)
    private void chat() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
            return;
        }
        Tools.chatProduct(this, product.getId());
        Intent chatDetails = new Intent(this, ChatDetailsActivity.class);
        chatDetails.putExtra("product", product);
        chatDetails.putExtra("customer", product.getUser());
        if (product.getStore() != null) {
            chatDetails.putExtra("store", product.getStore());
        }
        startActivity(chatDetails);
    }

    @BindClick(R.id.customer_username)
    private void customerName() {
        customerImage();
    }

    /**
     * For a user seller, a logged-in viewer whose id matches the seller opens the owner profile
     * screen, and anyone else opens the visitor profile. The seller's id is also passed as a
     * string.
     */
    @BindClick(R.id.customer_image)
    private void customerImage() {
        if (isStore) {
            Intent intent = new Intent(ProductDetailsActivity.this, StoreDetailsActivity.class);
            intent.putExtra("store", product.getStore());
            intent.putExtra("admin", false);
            startActivity(intent);
        } else {
            Intent intent;
            if (settings.isCustomerLogin() && settings.getCustomerInfo(ProductDetailsActivity.this).getId() == product.getUser().getId()) {
                intent = new Intent(ProductDetailsActivity.this, ProfileViewAsOwnerActivity.class);
            } else {
                intent = new Intent(ProductDetailsActivity.this, ProfileViewAsActivity.class);
            }
            intent.putExtra("customer", product.getUser());
            intent.putExtra("customer_id", product.getUser().getId() + "");
            startActivity(intent);
        }
    }

    /**
     * Opens the comment screen with request code 21, so a result that reports an update reloads
     * the product.
     */
    @BindClick(R.id.sendComment)
    private void sendComment() {
        Intent intent = new Intent(ProductDetailsActivity.this, ProductCommentActivity.class);
        intent.putExtra("product", product);
        startActivityForResult(intent, 21);
    }

    /**
     * Checks run in order: stock, then color, then size. For example, with quantity 2, a category
     * whose is_color is nonzero, a non-empty color list and color_id "", the selectColor message
     * is shown and nothing is added. Guests get a local cart entry of quantity 1 carrying the
     * chosen objects, note and seller. Logged-in users send a server request with quantity 1 and
     * the color and size id strings.
     */
    @BindClick(R.id.add_to_cart)
    private void addToCart() {
        if (product.getQuantity() <= 0) {
            snack(getResources().getString(R.string.QuantityOver));
        } else if ((product.getCategory() != null && product.getCategory().getIs_color() != 0) && (product.getColors_sizes() != null && product.getColors_sizes().size() > 0) && (color_id.isEmpty())) {
            snack(getResources().getString(R.string.selectColor));
        } else if ((product.getCategory() != null && product.getCategory().getIs_size() != 0) && (product.getColors_sizes() != null && product.getColors_sizes().size() > 0) && (size_id.isEmpty())) {
            snack(getResources().getString(R.string.selectSize));
        } else {
            comment = order_comment.getText().toString();
            Tools.playMusic(this, 2);
            if (!settings.isCustomerLogin()) {
                product.setColor_obj(color_selected);
                product.setSize_obj(size_selected);
                product.setNote(comment);
                product.setSeller(product.getUser());
                Tools.addProductToCart(ProductDetailsActivity.this, product, true, 1);
            } else {
                subscription = WebService.getInstance().getRouter().cartAdd(settings.getCustomerTokenBearer(), settings.getCustomerInfo(ProductDetailsActivity.this).getId(),
                        product.getId(), settings.getCountry().getId(), 1, color_id, size_id, comment, language)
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
                                // On success the local quantity drops by one, the stored cart
                                // count goes up by one and is posted on the bus, the badge is
                                // refreshed, and the color and size ids are cleared, so the next
                                // add needs a new selection. Code 501 gets the add-to-cart API
                                // error dialog, and any other failure shows the server's text.
                                if (response.getError().isStatus()) {
                                    product.setQuantity(product.getQuantity() - 1);
                                    product.setIs_cart(true);
                                    snack(getResources().getString(R.string.addedtoCart));
                                    settings.setCartCount(settings.getCartCount() + 1);
                                    BusProvider.getInstance().post(new CartNumber(settings.getCartCount()));
                                    checkCart();
                                    color_id = "";
                                    size_id = "";
                                } else if (response.getError().getCode() == 501) {
                                    Tools.apiError(ProductDetailsActivity.this, getResources().getString(R.string.apiError_AddToCart));
                                } else {
                                    snack(response.getError().getDesc());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Guests are sent to login. For logged-in users the icon and the local like flag are flipped
     * on any onNext, whatever the response contains. Errors change nothing.
     */
    @BindClick(R.id.like_product)
    private void likeAds() {
        if (settings.isCustomerLogin()) {
            subscription = WebService.getInstance().getRouter()
                    .setAdsLike(settings.getCustomerTokenBearer(), product.getId(), language, settings.getCountry().getId())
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
                                like_product.setImageResource(R.drawable.wishlist_gray);
                            } else {
                                product.setIs_like(true);
                                like_product.setImageResource(R.drawable.wishlist_red);
                            }
                        }
                    });
        } else {
            Tools.goLogin2(this);
        }
    }

    @BindClick(R.id.share_product)
    private void share_product() {
        // Shares the product's link through Tools.share.
        Tools.share(this, product.getLink());
    }

    /**
     * Tapping the rating opens the comment screen with request code 21, the same as the comments
     * tab.
     */
    @BindClick(R.id.customer_rate)
    void customer_rate() {
        Intent intent = new Intent(ProductDetailsActivity.this, ProductCommentActivity.class);
        intent.putExtra("product", product);
        startActivityForResult(intent, 21);
    }

    @BindClick(R.id.setting_btn)
    private void setting_btn() {
        // Uses the same owner test as setUpProduct. The owner gets the options bottom sheet with
        // the product as an argument, and everyone else goes to the report screen.
        if (settings.isCustomerLogin() && product.getUser() != null && settings.getCustomerInfo(ProductDetailsActivity.this) != null && product.getUser().getId() == settings.getCustomerInfo(ProductDetailsActivity.this).getId()) {
            productOwnerFragment = new ProductOwnerBottomFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", product);
            productOwnerFragment.setArguments(bundle);
            productOwnerFragment.show(getSupportFragmentManager(), productOwnerFragment.getTag());
        } else {
            Intent intent = new Intent(ProductDetailsActivity.this, ProductReportActivity.class);
            intent.putExtra("product_id", product.getId() + "");
            intent.putExtra("product", product);
            startActivity(intent);
        }
    }

    /**
     * Handles the owner sheet's choices: 1 edit, 2 repost, 3 out of stock after a confirmation
     * dialog, 4 report, 5 delete, 6 pin or unpin after confirmation. It dismisses
     * productOwnerFragment first, so that fragment must already exist from setting_btn. Edit and
     * repost use request code 100, which reloads on OK.
     */
    public void menuOption(int option) {
        productOwnerFragment.dismiss();
        if (option == 1) {
            Intent intent = new Intent(ProductDetailsActivity.this, ProductEditActivity.class);
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);
        } else if (option == 2) {
            Intent intent = new Intent(ProductDetailsActivity.this, ProductPackagesRePostActivity.class);
            intent.putExtra("product_id", product.getId() + "");
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);
        } else if (option == 3) {
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.setOutOfStock))
                    .setMessage(getResources().getString(R.string.setOutOfStockMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                        @Override
                        public void onClick() {
                            setOutOfStock(product);
                        }
                    })
                    .build();
        } else if (option == 4) {
            Intent intent = new Intent(ProductDetailsActivity.this, ProductReportActivity.class);
            intent.putExtra("product_id", product.getId() + "");
            intent.putExtra("product", product);
            startActivity(intent);
        } else if (option == 5) {
            Intent intent = new Intent(ProductDetailsActivity.this, ProductDeleteActivity.class);
            intent.putExtra("post", product);
            startActivityForResult(intent, 101);
        } else if (option == 6) {
            // The dialog message depends on the current pin state: pin_message when is_pinned is
            // 0, unpin_message otherwise.
            new AlertDialog.Builder(this)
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

    /**
     * Sends the opposite of the product's current pin flag. For example, is_pinned 0 sends 1 and
     * any other value sends 0. The local flag isn't changed here, and any onNext shows the pinned
     * message.
     */
    private void pinProduct(Ads obj) {
        subscription = WebService.getInstance().getRouter().pinProduct(settings.getCustomerTokenBearer(), obj.getId(), product.getIs_pinned() == 0 ? 1 : 0, settings.getCountry().getId())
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
                        snack(getResources().getString(R.string.product_pinned));
                    }
                });
    }

    /**
     * A false status shows the server's description and stops. On success the local quantity
     * becomes 0 and the add button takes on the same gray QuantityOver styling that setUpProduct
     * uses for zero stock.
     */
    private void setOutOfStock(Ads obj) {
        subscription = WebService.getInstance().getRouter().setOutOfStock(settings.getCustomerTokenBearer(), obj.getId(), settings.getCountry().getId())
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
                        if (!response.getError().isStatus()) {
                            snack(response.getError().getDesc());
                            return;
                        }
                        product.setQuantity(0);
                        add_to_cart.setText(getResources().getString(R.string.QuantityOver));
                        add_to_cart.setTextColor(getResources().getColor(R.color.black));
                        cart_lay.setBackgroundResource(R.drawable.round_cart_gray);
                        snack(getResources().getString(R.string.setOutOfStockDone));
                    }
                });
    }

    /**
     * Guests are sent to login. The cart list uses request code 1, whose "update" result clears
     * is_cart and refreshes the badge.
     */
    @BindClick(R.id.cart)
    private void cart() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else {
            Intent intent = new Intent(this, CartListActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @BindClick(R.id.search)
    private void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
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
     * Shows or hides the progress indicator with a short fade.
     */
    private void showProgress(final boolean show) {
        // The visibility is set immediately and again when the fade ends, so the final state holds
        // even if the alpha animation is interrupted. The fade uses the platform's short animation
        // time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Codes 21, 18 and 22 reload the product only when the result is OK and carries "update" equal
     * to "true". Code 100 reloads on OK alone. Code 1 clears the cart flag and refreshes the
     * badges.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    product.setIs_cart(false);
                    checkCart();
                }
            }
        } else if (21 == requestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    getProducts();
                }
            }
        } else if (18 == requestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    getProducts();
                }
            }
        } else if (22 == requestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    getProducts();
                }
            }
        } else if (100 == requestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                getProducts();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart and chat badges every time the screen returns to the foreground,
        // since other screens may have changed the stored counts.
        checkCart();
        if (mAdView != null)
            mAdView.resume();
    }

    /**
     * Reads the stored cart and chat counts. A cart count of 0 hides the badge, resets the add
     * button to the red addToCart look and clears the product's cart flag. product can still be
     * null here when onResume runs before loading finishes. The chat badge is shown only when the
     * counts object exists and its chats value is above 0.
     */
    private void checkCart() {
        if (settings.getCartCount() > 0) {
            cartCount.setText(settings.getCartCount() + "");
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
            chatCount.setText(settings.getCounts().getChats() + "");
            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer if one was set and releases the ad view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
        // The ad is paused and this activity is unregistered from the bus whenever the screen
        // leaves the foreground.
        BusProvider.getInstance().unregister(this);
    }

    @BindClick(R.id.back)
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Map taps arrive here and do nothing. Gestures are disabled in onMap as well.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }
}
