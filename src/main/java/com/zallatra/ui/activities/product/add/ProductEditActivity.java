/*
 * Loads an existing product listing from the server by id, fills an edit form with its saved
 * fields, and submits the changed listing as one multipart edit request. onCreate checks the
 * login, then initialization reads the product id from the intent and starts getProducts and
 * getStores; the product response reaches setUpProduct, which fills the views, builds the image,
 * color/size and property lists and attaches the map. Child screens for image picking, map
 * location, city/region, colors/sizes, property editing and the success screen report back through
 * onActivityResult by request code, updating shared fields such as lat/lng, city_id, region_id,
 * color_size, properties, imagesList and imagePath. addProduct validates those fields, turns them
 * into multipart parts and picks one of two edit endpoints by whether color/size rows exist.
 * Choosing or deleting a server image goes to the server at once, and status records that so the
 * result returned on discard still reports a change.
 */
package com.zallatra.ui.activities.product.add;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.ColorSize;
import com.zallatra.data.model.EditProduct;
import com.zallatra.data.model.Properties;
import com.zallatra.data.model.Slider;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.StoresListResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.filter.FilterColorSizeActivity;
import com.zallatra.ui.activities.filter.UpdatePropertyActivity;
import com.zallatra.ui.adapters.product.ProductImages2Adapter;
import com.zallatra.ui.adapters.product.ProductImagesAdapter;
import com.zallatra.ui.adapters.product.add.ProductAddColorSizeMultiAdapter;
import com.zallatra.ui.adapters.product.display.ProductDisplayPropertiesAdapter;
import com.zallatra.ui.components.font.LocalFontTextInputLayout;
import com.zallatra.ui.interfaces.ColorSizeClickListener;
import com.zallatra.ui.interfaces.OnProductImage2ClickListener;
import com.zallatra.ui.interfaces.OnProductImageClickListener;
import com.zallatra.ui.interfaces.OnProperty3ClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.zallatra.utilities.PermissionUtils;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.fxn.utility.ImageQuality;
import com.fxn.utility.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_edit)
public class ProductEditActivity extends AppActivity implements GoogleMap.OnMapClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    @BindView(R.id.size_text_line)
    View size_text_line;
    @BindView(R.id.size_text_title)
    TextView size_text_title;
    /**
     * Only the most recent Rx subscription is kept here; each request method overwrites it with
     * its own.
     */
    Subscription subscription;
    @BindView(R.id.recyclerview_photo_old)
    RecyclerView recyclerview_photo_old;
    /**
     * Adapter for images already stored on the server (imageSliderArrayList), as opposed to
     * productImagesAdapter, which shows files newly picked on the device.
     */
    ProductImages2Adapter productImagesAdapter2;
    @BindView(R.id.addLay)
    MaterialRippleLayout addLay;
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.displayImage)
    AppCompatImageView displayImage;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview_photo)
    RecyclerView recyclerview_photo;
    @BindView(R.id.offerPrice_currency)
    TextView offerPrice_currency;
    @BindView(R.id.categoryName)
    TextView categoryName;
    @BindView(R.id.resultLay)
    View resultLay;
    @BindView(R.id.recyclerview_colo_size)
    RecyclerView recyclerview_colo_size;
    @BindView(R.id.recyclerview_specifications)
    RecyclerView recyclerview_specifications;
    @BindView(R.id.add_form)
    NestedScrollView add_form;
    @BindView(R.id.youtubeLink)
    EditText youtubeLink;
    @BindView(R.id.details)
    EditText details;
    @BindView(R.id.addressVisibleFor)
    TextView addressVisibleFor;
    @BindView(R.id.quantity)
    EditText quantity;
    @BindView(R.id.addressProduct)
    EditText addressProduct;
    @BindView(R.id.quantity_lay)
    LocalFontTextInputLayout quantity_lay;
    @BindView(R.id.offerPrice)
    EditText offerPrice;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.offerTitle)
    EditText offerTitle;
    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.selectedLay)
    View selectedLay;
    @BindView(R.id.addProduct)
    TextView addProduct;
    @BindView(R.id.onlineProduct_lay)
    View onlineProduct_lay;
    @BindView(R.id.lay2)
    View lay2;
    @BindView(R.id.locationText)
    TextView locationText;
    @BindView(R.id.onlineProduct)
    SwitchCompat onlineProduct;
    @BindView(R.id.selectCity)
    EditText selectCity;
    /**
     * Color/size rows shown in recyclerview_colo_size; every change here is serialized again into
     * color_size, which is what the submit actually sends.
     */
    ArrayList<ColorSize> colorSizeArrayList = new ArrayList<>();
    ProductAddColorSizeMultiAdapter productAddColorSizeMultiAdapter;
    @BindView(R.id.verifyLocation)
    AppCompatImageView verify;
    /**
     * Server images of the product, filled once from the details response and shrunk by
     * deleteImage.
     */
    ArrayList<Slider> imageSliderArrayList = new ArrayList<>();
    ProductImagesAdapter productImagesAdapter;
    ProductDisplayPropertiesAdapter productPropertiesDisplayAdapter;
    MarkerOptions markerOptions;
    GoogleMap mMap;
    @BindView(R.id.add_image_icon)
    ImageView add_image_icon;
    /**
     * A latitude of 0 means no location: onMap only draws a marker and addProduct only accepts an
     * online product when lat is non-zero.
     */
    double lat;
    double lng;
    /**
     * baseCategory is the top-most ancestor category found in setUpProduct and is passed to the
     * color/size and property screens; productCategory is always the product's own category.
     */
    Category baseCategory;
    Category productCategory;
    /**
     * Returned as the "update" extra when the user discards; it turns "true" once a server image
     * has been made the main one, since that change is already saved without pressing update.
     */
    String status = "false";
    boolean isImage = true;
    /**
     * Taken from the product category's is_color and is_size flags; isColor decides whether
     * selectedLay can be hidden.
     */
    boolean isColor = false;
    boolean isSize = false;
    /**
     * img is a newly picked local file chosen as main image, img_old the path of a chosen server
     * image; only one applies, because the submit sends img only while img_old is null and each
     * image list's click clears or sets img_old.
     */
    File img;
    String product_id;
    SupportMapFragment mapFragment;

    /**
     * Picker settings built once in initialization; PickImage refreshes the preselected list
     * before each launch.
     */
    Options optionsImage;
    /**
     * Stays 0 when the product has no store; the value is sent as the store_id part.
     */
    int store_id = 0;
    /**
     * 1 for an online product, 0 for offline; online requires a quantity and a map location at
     * submit, offline does not.
     */
    int online = 1;
    String parent_id = "";
    String city_name = "";
    String address = "";
    String city_id = "";
    String region_id = "";
    /**
     * JSON array text of the color/size rows; "[]" or empty makes addProduct use the endpoint
     * without a color_size part.
     */
    String color_size = "[]";
    /**
     * The product's category id as text, sent as the category_id part; the category cannot be
     * changed on this screen.
     */
    String categories = "";
    /**
     * JSON array text of the product properties, kept current by setUpProperties and its adapter
     * callbacks.
     */
    String properties = "[]";
    String video;
    String img_old;
    /**
     * Texts from the store list response, shown in addressVisibleFor for an online or an offline
     * product.
     */
    String note_online = "";
    String note_offline = "";

    Ads product;

    /**
     * imagePath holds compressed copies of the picked images and imagesList the picker paths they
     * came from, at the same indexes; tempList holds the picker's latest result until it is
     * accepted by addImages.
     */
    ArrayList<File> imagePath = new ArrayList<>();
    ArrayList<String> imagesList = new ArrayList<>();
    ArrayList<String> tempList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, as every view used below is a field bound here.
        Spork.bind(this);
        // Without a customer login the screen opens the login screen and closes; no request is
        // sent in that case.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(ProductEditActivity.this);
            finish();
        } else {
            initialization();
        }
    }

    /**
     * Sets up the toolbar and form, works out which product to load, starts both server requests
     * and wires the online switch.
     */
    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Glide plays an animated raw resource as the add-image icon.
        Glide.with(this)
                .load(R.raw.gif_add_image)
                .into(add_image_icon);
        title.setText(getString(R.string.editPost));
        addProduct.setText(getString(R.string.update));

        // The currency label comes from the saved country and is left unchanged when the country
        // or its currency code is missing.
        if (!(settings.getCountry() == null) && !(settings.getCountry().getCurrency_code() == null)) offerPrice_currency.setText(settings.getCountry().getCurrency_code());
        // The "post" extra only supplies the id; the product object is replaced by the full server
        // response in getProducts.
        product = (Ads) getIntent().getSerializableExtra("post");
        if (!(product == null)) product_id = product.getId() + "";
        else
            if (getIntent().hasExtra("product_id")) product_id = getIntent().getStringExtra("product_id");
        // The request result arrives later on the main thread, so the listener set below is
        // already in place when setUpProduct runs.
        getProducts();

        Tools.log("id ", product_id + "");

        // Because this is registered before the server response is handled, setUpProduct's
        // setChecked also fires it whenever the checked state changes, updating online, the
        // address note and whether the quantity field is shown.
        onlineProduct.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                online = 1;
                addressVisibleFor.setText(note_online);
                quantity_lay.setVisibility(View.VISIBLE);
            } else {
                online = 0;
                addressVisibleFor.setText(note_offline);
                quantity_lay.setVisibility(View.GONE);
            }
        });

        // Not focusable, so a tap reaches the click handler that opens the city picker instead of
        // showing a keyboard.
        selectCity.setFocusable(false);
        selectCity.setClickable(true);

        // The category text is read-only on this screen.
        categoryName.setFocusable(false);
        categoryName.setClickable(false);

        // Request code 13, portrait orientation
        optionsImage = Options.init()
                .setRequestCode(13)
                .setCount(10)
                .setFrontfacing(false)
                .setImageQuality(ImageQuality.REGULAR)
                .setPreSelectedUrls(imagesList)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setPath("/Dalili");

        // Only the note texts are taken from this store list; they set the address note shown for
        // online and offline products.
        getStores();
    }

    /**
     * Loads the full product by id with the user's token, country and language; on success
     * setUpProduct fills the form, on error only the progress view is hidden and the form stays
     * empty.
     */
    private void getProducts() {
        showProgress(true);
        subscription = WebService.getInstance().getRouter().getProductDetails(settings.getCustomerTokenBearer(), product_id + "", settings.getCountry().getId(), language)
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
                    }

                    @Override
                    public void onNext(ProductDetailsResp response) {
                        showProgress(false);
                        // The response replaces the intent's product, so every later read of
                        // product uses the server data.
                        product = response.getResponse();
                        setUpProduct();
                    }
                });
    }

    /**
     * Copies the loaded product into the views and the fields that addProduct sends. The order
     * matters: city and region values set from the store or user address are overwritten when the
     * product carries its own city, and the adapters and map are set up only after the lists are
     * filled.
     */
    private void setUpProduct() {
        offerTitle.setText(product.getName());
        offerPrice.setText(product.getPrice());
        quantity.setText(product.getQuantity() + "");

        // A product with a named store takes its store id, address, city and region from the
        // store; otherwise store_id is 0 and the user's saved address is used.
        if (product.getStore() != null && product.getStore().getName() != null) {
            store_id = product.getStore().getId();
            if (product.getStore().getAddress() != null && !product.getStore().getAddress().isEmpty()) {
                addressProduct.setText( product.getStore().getAddress() + "");
                address = product.getStore().getAddress();
            }

            if (product.getStore().getCity() != null && product.getStore().getCity().getName() != null && !product.getStore().getCity().getName().isEmpty()) {
                city_id = product.getStore().getCity().getId() + "";
                selectCity.setText(product.getStore().getCity().getName() + "");
                city_name = product.getStore().getCity().getName();
            }
            // With a region, the city text is set again when a city exists; without a city the
            // region name becomes city_name.
            if (product.getStore().getRegion() != null && product.getStore().getRegion().getName() != null && !product.getStore().getRegion().getName().isEmpty()) {
                region_id = product.getStore().getRegion().getId() + "";
                selectCity.setText(product.getStore().getRegion().getName() + "");
                if (product.getStore().getCity() != null && product.getStore().getCity().getName() != null && !product.getStore().getCity().getName().isEmpty()) {
                    city_id = product.getStore().getCity().getId() + "";
                    selectCity.setText(product.getStore().getCity().getName() + "");
                    city_name = product.getStore().getCity().getName();
                } else {
                    city_name = product.getStore().getRegion().getName();
                }
            }
        } else {
            // Each part of the user address is checked for null before use, so a missing address
            // object leaves the fields empty.
            store_id = 0;
            if (product.getUser() != null && product.getUser().getAddress_obj() != null && product.getUser().getAddress_obj().getAddress() != null) {
                addressProduct.setText(product.getUser().getAddress_obj().getAddress() + "");
                address = product.getUser().getAddress_obj().getAddress();
            }

            if (product.getUser() != null && product.getUser().getAddress_obj() != null && product.getUser().getAddress_obj().getCity() != null) {
                city_id = product.getUser().getAddress_obj().getCity().getId() + "";
                selectCity.setText(product.getUser().getAddress_obj().getCity().getName() + "");
                city_name = product.getUser().getAddress_obj().getCity().getName();
            }
            if (product.getUser() != null && product.getUser().getAddress_obj() != null && product.getUser().getAddress_obj().getRegion() != null) {
                region_id = product.getUser().getAddress_obj().getRegion().getId() + "";
                if (product.getUser() != null && product.getUser().getAddress_obj() != null && product.getUser().getAddress_obj().getCity() != null) {
                    // City and region names are joined with a space here, while the product's own
                    // city below uses " - ".
                    selectCity.setText(product.getUser().getAddress_obj().getCity().getName() + " " + product.getUser().getAddress_obj().getRegion().getName());
                } else {
                    city_name = product.getUser().getAddress_obj().getRegion().getName();
                }
            }
        }

        // parent_id falls back to the category id when the parent is missing, empty or the text
        // "null".
        if (product.getParent_id() != null && !product.getParent_id().isEmpty() && !product.getParent_id().equals("null")) parent_id = product.getParent_id() + "";
        else parent_id = product.getCategory_id() + "";

        // The product's own city and region win over any value from the store or user. Example:
        // store city "A", product city "B" with region "R" gives the text "B - R" and B's id in
        // city_id.
        if (product.getCity() != null && product.getCity().getName() != null) {
            selectCity.setText(product.getCity().getName());
            city_id = product.getCity().getId() + "";
            if (product.getRegion() != null) {
                region_id = product.getRegion().getId() + "";
                selectCity.setText(product.getCity().getName() + " - " + product.getRegion().getName());
            }
        }

        // Three depths are tried so baseCategory is the highest ancestor present: grandparent,
        // then parent, then the category itself. Example: Shirts under Men under Clothing gives
        // baseCategory Clothing, while productCategory and the color/size flags always come from
        // Shirts.
        if (product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() != null && !(product.getCategory().getCategory().getCategory().getName() == null)) {
            baseCategory = product.getCategory().getCategory().getCategory();
            productCategory = product.getCategory();
            categoryName.setText(product.getCategory().getName());
            isColor = product.getCategory().getIs_color() == 0 ? false : true;
            isSize = product.getCategory().getIs_size() == 0 ? false : true;
        } else if (product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() == null && product.getCategory().getCategory().getName() != null){
            baseCategory = product.getCategory().getCategory();
            productCategory = product.getCategory();
            categoryName.setText(product.getCategory().getName());
            isColor = product.getCategory().getIs_color() == 0 ? false : true;
            isSize = product.getCategory().getIs_size() == 0 ? false : true;
        } else if (product.getCategory() != null && product.getCategory().getName() != null){
            baseCategory = product.getCategory();
            productCategory = product.getCategory();
            categoryName.setText(product.getCategory().getName() + "");
            isColor = product.getCategory().getIs_color() == 0 ? false : true;
            isSize = product.getCategory().getIs_size() == 0 ? false : true;
        }

        // The category id is stored as text; an Integer null would become "null" here.
        categories = product.getCategory_id() + "";

        // The description is stored as HTML; it is turned back into text here, and addProduct
        // turns newlines into <br> again.
        if (product.getDesc() != null && !product.getDesc().isEmpty()) details.setText(TextTransformer.fromHtml(product.getDesc()));
        // The bare youtube.com address that addProduct sends for an empty link is not shown, so
        // the field stays empty in that case.
        if (product.getVideo() != null && !product.getVideo().isEmpty() && !product.getVideo().matches("https://www.youtube.com")) {
            youtubeLink.setText(product.getVideo());
            video = product.getVideo();
        }
        // Set directly from the product, then the switch is synced; the switch listener may also
        // set it again.
        online = product.getIs_online();
        onlineProduct.setChecked((product.getIs_online() == 1) ? true : false);

        // A location counts as set only when both coordinates are non-zero; the verify icon shows
        // which case applies.
        if (product.getLatitude() != 0 && product.getLongitude() != 0) {
            lat = product.getLatitude();
            lng = product.getLongitude();
            verify.setImageResource(R.drawable.verified);
        } else {
            verify.setImageResource(R.drawable.verified_not);
        }

        // The category's own online flag decides whether the online switch is offered at all;
        // without it the quantity field and online note are hidden.
        if (product.getCategory() != null && product.getCategory().getIs_online() == 1) {
            onlineProduct_lay.setVisibility(View.VISIBLE);
            addressVisibleFor.setText(note_online);
            quantity_lay.setVisibility(View.VISIBLE);
        } else  {
            onlineProduct_lay.setVisibility(View.GONE);
            addressVisibleFor.setText(note_offline);
            quantity_lay.setVisibility(View.GONE);
        }

        // selectedLay is hidden only when the category exists, has no colors and the properties
        // list is non-null and empty; a null list keeps it visible.
        if (!(product.getCategory() == null) && !isColor && product.getProperties() != null && product.getProperties().size() == 0) selectedLay.setVisibility(View.GONE);
        else selectedLay.setVisibility(View.VISIBLE);

        Tools.log("Mobile ", product.getMobile() + " - ");
        // With a country, its phone code and flag are shown beside the phone field and the number
        // is shown without that code.
        if (!(product.getCountry() == null)) {
            if (!(product.getCountry().getPhone_code() == null) && !product.getCountry().getPhone_code().isEmpty()) {
                countryCode.setText(product.getCountry().getPhone_code() + "");
                countryCode.setVisibility(View.VISIBLE);
            }
            if (!(product.getCountry().getImage() == null) && !product.getCountry().getImage().isEmpty()) {
                // The flag image path is relative and is joined to the app's image base URL.
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + product.getCountry().getImage()).into(country_flag);
                country_flag.setVisibility(View.VISIBLE);
            }
            if (!(product.getMobile() == null) && !product.getMobile().isEmpty()) {
                Tools.log("country_code ", product.getCountry().getPhone_code());
                // This strips "+" and the leading country phone code so the field holds only the
                // local part; the submit adds the code back. For example, mobile "+201020304050"
                // with code "20" becomes "1020304050".
                String phone = product.getMobile().replace("+", "");
                if (product.getCountry().getPhone_code() != null && phone.startsWith(product.getCountry().getPhone_code()))
                    phone = phone.substring(product.getCountry().getPhone_code().length());
                Tools.log("phone ", phone + "");
                mPhone.setText(phone);
            }
        } else
            if (!(product.getMobile() == null) && !product.getMobile().isEmpty()) {
                countryCode.setVisibility(View.GONE);
                country_flag.setVisibility(View.GONE);
                mPhone.setText(product.getMobile());
            }


        // Server images go to the list used by the "old" images adapter, which setUpImages creates
        // next.
        if (!(product.getImages() == null) && product.getImages().size() > 0) imageSliderArrayList.addAll(product.getImages());
        setUpImages();

        // Saved colors fill both the JSON text and the list, so a submit without changes sends the
        // same rows back.
        if (!(product.getColors() == null) && product.getColors().size() > 0) {
            color_size = new Gson().toJson(product.getColors());
            colorSizeArrayList.addAll(product.getColors());

            resultLay.setVisibility(View.VISIBLE);
            setUpColorSize();
        } else {
            resultLay.setVisibility(View.GONE);
        }

        // The add-color button is shown only for a category with a positive is_color flag.
        if (!(product.getCategory() == null) && product.getCategory().getIs_color() > 0) addLay.setVisibility(View.VISIBLE); else addLay.setVisibility(View.GONE);

        // A non-empty list is serialized here; setUpProperties serializes it again, and it hides
        // the list when it is null or empty.
        if (!(product.getProperties() == null) && product.getProperties().size() > 0) properties = new Gson().toJson(product.getProperties());

        setUpProperties(product.getProperties());

        // Created before the map loads, since setMapData reuses this one options object for the
        // marker.
        markerOptions = new MarkerOptions();

        // The map loads asynchronously; onMap draws the marker then if a location is already
        // known.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
    }

    /**
     * Fetches the user's store list only for its two note texts; errors are ignored and the notes
     * then stay empty strings. The customer id is passed for two parameters of the request.
     */
    private void getStores() {
        subscription = WebService.getInstance().getRouter().getMyStoreList(settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoresListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(StoresListResponse response) {

                        // The online note is shown at once, as the form first assumes an online
                        // product until setUpProduct runs.
                        if (response.getResponse() != null && response.getResponse().getNote() != null && !response.getResponse().getNote().isEmpty()) {
                            note_online = response.getResponse().getNote();
                            addressVisibleFor.setText(response.getResponse().getNote());
                        }
                        if (response.getResponse() != null && response.getResponse().getOffline_note() != null && !response.getResponse().getOffline_note().isEmpty()) {
                            note_offline = response.getResponse().getOffline_note();
                        }

                    }
                });
    }

    /**
     * Without location permission this asks with code 3, and onRequestPermissionsResult calls back
     * into this method once it is granted. Below API 23 no request is made and nothing happens.
     */
    @BindClick(R.id.verifyLocation)
    void detectLocation() {
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
            }
        } else {
            // GPS_Tracker reports whether location can be read; if not, the system location
            // settings open instead of the map picker.
            GPS_Tracker gps = new GPS_Tracker(ProductEditActivity.this);
            if (gps.canGetLocation()) {
                // The map picker gets the current coordinates (0 when unset) and answers with
                // request code 26.
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("Lat", lat);
                intent.putExtra("Lng", lng);
                startActivityForResult(intent, 26);
            } else {
                startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        }
    }

    /**
     * Allows picking while fewer than 10 local images are held, the same limit as the picker count
     * and the ten image parts of the submit.
     */
    @BindClick(R.id.addPhoto)
    private void updatePhoto() {
        if (!(imagePath == null) && imagePath.size() < 10) {
            isImage = false;
            PickImage();
        } else {
            snack(getResources().getString(R.string.maxImagex));
        }
    }

    /**
     * Builds two horizontal lists: newly picked local files and images already on the server. At
     * most one item across both is marked as the main image, so selecting in one list clears the
     * selection in the other.
     */
    private void setUpImages() {
        recyclerview_photo.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        productImagesAdapter = new ProductImagesAdapter(this, new OnProductImageClickListener() {
            @Override
            public void onItemClick(String photo, int position) {
                // The list position indexes imagePath directly because addImages keeps imagePath
                // and imagesList in the same order.
                img = imagePath.get(position);
                // Clearing img_old lets the submit send this local file as the "image" part.
                img_old = null;
                productImagesAdapter.setSelectedIndex(position);
                productImagesAdapter.notifyDataSetChanged();

                productImagesAdapter2.setSelectedIndex(-1);
                productImagesAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onDeleteClick(String photo, int position) {
                // Both lists lose the same index so they stay aligned.
                imagePath.remove(position);
                imagesList.remove(position);
                productImagesAdapter.addImage(imagesList);
            }
        });
        recyclerview_photo.setAdapter(productImagesAdapter);

        recyclerview_photo_old.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Server images; a click makes that image main on the server immediately, a delete removes
        // it on the server.
        productImagesAdapter2 = new ProductImages2Adapter(imageSliderArrayList, this, new OnProductImage2ClickListener() {
            @Override
            public void onItemClick(Slider ad, int position) {
                productImagesAdapter.setSelectedIndex(-1);
                productImagesAdapter.notifyDataSetChanged();

                productImagesAdapter2.setSelectedIndex(position);
                productImagesAdapter2.notifyDataSetChanged();
                // Choosing a server image makes it the main image right away through the server,
                // not on submit, so a local file picked before is no longer sent as the main image.
                img_old = ad.getImage();
                editProductImage(ad, position);
            }

            @Override
            public void onDeleteClick(Slider ad, int position) {
                // The image leaves the list only after the server confirms the delete.
                deleteImage(ad, position);
            }
        });
        recyclerview_photo_old.setAdapter(productImagesAdapter2);
        // Preselect the image that is currently the product's main image
        for (int i = 0; i < imageSliderArrayList.size(); i++) {
           // Compares the image path strings of each server image with the product's main image.
           if (!(product.getImage() == null) && imageSliderArrayList.get(i).getImage().equals(product.getImage())) {
               productImagesAdapter2.setSelectedIndex(i);
               productImagesAdapter2.notifyDataSetChanged();
               break;
           }
        }
    }

    /**
     * Deletes one server image; on success it removes the item at the given position and, if it
     * was the main image, makes the first remaining one main. Errors are ignored and the list is
     * left unchanged.
     */
    private void deleteImage(Slider ad, int position) {
        subscription = WebService.getInstance().getRouter().deleteImage(settings.getCustomerTokenBearer(), Tools.getCustomer(this), Tools.getCustomer(this), ad.getId(), settings.getCountry().getId()).subscribeOn(Schedulers.newThread())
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

                        // The check uses the main image from the loaded product.
                        boolean isSelected = false;
                        if (!(product.getImage() == null) && ad.getImage().equals(product.getImage())) {
                            isSelected = true;
                        }

                        imageSliderArrayList.remove(position);
                        productImagesAdapter2.notifyDataSetChanged();

                        // The main image was deleted, so make the first remaining image the main one
                        if (isSelected && imageSliderArrayList.size() > 0) {
                            editProductImage(imageSliderArrayList.get(0), 0);
                        }

                    }
                });
    }

    /**
     * Asks the server to make this image the product's main image; on success a message is shown
     * and status becomes "true" so the discard result reports the change.
     */
    private void editProductImage(Slider ad, int position) {
        Tools.log("editProductImage ", "-product_id " + product.getId() + " -image_id " + ad.getId());
        showProgress(true);
        subscription = WebService.getInstance().getRouter().editProductImage(settings.getCustomerTokenBearer(), product.getId(), ad.getId(), settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        // Progress is hidden in onNext and onError only, since onCompleted here
                        // does nothing.
                        showProgress(false);
                        snack(getResources().getString(R.string.imageUpdated));
                        status = "true";
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 13 is the image permission request; after a grant the picker opens. A denial leaves
        // nothing to do.
        if (requestCode == 13) {
            if (PermissionUtils.areImagePermissionsGranted(this)) {
                PickImage();
            }
        }
        // After location permission is granted the location flow starts again, now reaching the
        // map picker or settings.
        if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE && PermissionUtils.areLocationPermissionsGranted(this)) {
            detectLocation();
        }
    }

    /**
     * The picker gets the current selection preselected and returns the full set chosen, not only
     * new items, so onActivityResult code 13 rebuilds the lists from it.
     */
    void PickImage() {
        optionsImage.setPreSelectedUrls(imagesList);
        Pix.start(this, optionsImage);
    }

    /**
     * Opens the country/city screen with type "2"; the city and region come back under request
     * code 101.
     */
    @BindClick(R.id.selectCity)
    void selectCity() {
        Intent intent = new Intent(this, CountryCityActivity.class);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 101);
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio, which also enlarges
     * smaller images. Example: 4000x3000 with maxSize 1000 gives ratio 1.333, width 1000 and
     * height 750; a square image takes the else branch and becomes 1000x1000.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Confirms the camera shot shown in the preview: the form comes back and the picker result is
     * accepted through addImages.
     */
    @BindClick(R.id.apply)
    private void apply() {
        lay2.setVisibility(View.GONE);
        add_form.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.VISIBLE);
        addImages();
    }

    /**
     * Leaves the preview without calling addImages, so the last picker result is dropped and the
     * earlier selection stays.
     */
    @BindClick(R.id.close)
    private void close() {
        lay2.setVisibility(View.GONE);
        app_bar.setVisibility(View.VISIBLE);
        add_form.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces both lists with the latest picker result, since the picker returns the whole
     * selection. Each file is compressed again with the picker's quality and size and stored in
     * imagePath at the same index as its path in imagesList.
     */
    private void addImages() {
        imagePath.clear();
        imagesList.clear();
        imagesList.addAll(tempList);
        productImagesAdapter.addImage(imagesList);

        for (String imagePath : imagesList) {
            // BitmapDrawable decodes the image from its file path before Utility.writeImage2
            // writes the compressed copy.
            File path = Utility.writeImage2(this, new BitmapDrawable(getResources(), new File(imagePath).getAbsolutePath()).getBitmap(), new File(imagePath).getName(), optionsImage.getImageQuality(), optionsImage.getWidth(), optionsImage.getHeight());
            this.imagePath.add(path);
        }
    }

    /**
     * Handles results by request code: 13 image picker, 26 map location, 101 city/region, 3
     * success screen, 24 colors/sizes, 15 properties; a result other than RESULT_OK changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty unless exactly one new camera photo was added, which is the only case that
        // opens the preview.
        String cameraImagePath = "";
        if (13 == requestCode && resultCode == RESULT_OK) {
            // Kept in tempList until accepted, so closing the preview can drop it.
            tempList = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            // Exactly one new image: if it was taken with the camera, show it for confirmation first
            if (tempList.size() == imagesList.size()+1) {
                for (String imagePath : tempList) {
                    boolean isExist = false;
                    for (String pathOld : imagesList) {
                        if (imagePath.equals(pathOld)) {
                            isExist = true;
                            break;
                        }
                    }
                    // A path counts as a camera shot when it is new and its name matches the
                    // picker's save path with the IMG_ prefix. Example: imagesList has 2 paths and
                    // tempList 3, the third being such a new path, so it is shown in the preview;
                    // gallery images skip the preview.
                    if (!isExist && imagePath.contains("Dalili/IMG_")) {
                        cameraImagePath = imagePath;
                    }
                }
            }
            // Any other result, including adding several images at once or removing some, is
            // accepted immediately.
            if (!cameraImagePath.isEmpty()) {
                lay2.setVisibility(View.VISIBLE);
                add_form.setVisibility(View.GONE);
                app_bar.setVisibility(View.GONE);
                File path = new File(cameraImagePath);
                // The photo is decoded from its path for the preview.
                Bitmap preview = new BitmapDrawable(getResources(), path.getAbsolutePath()).getBitmap();
                displayImage.setImageBitmap(preview);
            } else {
                addImages();
            }
        }
        else if (26 == requestCode && resultCode == RESULT_OK) {
            // Coordinates arrive as strings and are parsed only when LAT is present and non-empty.
            if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                lat = Double.parseDouble(data.getStringExtra("LAT"));
                lng = Double.parseDouble(data.getStringExtra("LNG"));
                // Before the map is ready, onMap draws the marker once it is.
                if (mMap != null) setMapData();
            }
        }
        else if (101 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("city_id") != null) city_id = data.getStringExtra("city_id");
            // A missing region clears region_id so a region from the earlier city is not kept.
            if (data.getStringExtra("region_id") != null) {
                region_id = data.getStringExtra("region_id");
            } else {
                region_id = "";
            }
            if (data.getStringExtra("city_name") != null) {
                city_name = data.getStringExtra("city_name");
                selectCity.setText(data.getStringExtra("city_name"));
                // With a region the text becomes "city - region", matching the format used in
                // setUpProduct.
                if (data.getStringExtra("region_name") != null) selectCity.setText(city_name + " - " + data.getStringExtra("region_name"));
            }
        }
        else if (3 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                Intent intent = new Intent();
                intent.putExtra("update", "true");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else if (24 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                color_size = data.getStringExtra("color_size");
                // A JSON text of up to four characters, such as "[]", counts as no rows and hides
                // the color/size list.
                if (color_size != null && color_size.length() > 4) {
                    colorSizeArrayList.clear();
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ColorSize>>() {
                    }.getType();
                    // Gson returns a new list object, so setUpColorSize must build a new adapter
                    // for it, which it does next.
                    colorSizeArrayList = gson.fromJson(color_size, type);

                    resultLay.setVisibility(View.VISIBLE);
                    setUpColorSize();
                } else {
                    resultLay.setVisibility(View.GONE);
                }
            }
        }
        else if (15 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                properties = data.getStringExtra("properties");
                // The same four-character rule as for colors decides whether any properties are
                // shown.
                if (properties != null && properties.length() > 4) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Properties>>() {
                    }.getType();
                    // setUpProperties also writes the parsed list back into the properties field.
                    setUpProperties((ArrayList<Properties>) gson.fromJson(properties, type));
                    recyclerview_specifications.setVisibility(View.VISIBLE);
                } else {
                    recyclerview_specifications.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a new adapter over the current colorSizeArrayList object, then derives the quantity
     * from the rows. Because it is rebuilt on each call, replacing the list object is fine as long
     * as this method runs afterward.
     */
    private void setUpColorSize() {
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_colo_size.setLayoutManager(llm);
        productAddColorSizeMultiAdapter = new ProductAddColorSizeMultiAdapter(colorSizeArrayList, productCategory, ProductEditActivity.this, new ColorSizeClickListener() {
            @Override
            public void onItemClick(ColorSize obj, int position) {
                // Removing a row also refreshes color_size; removing the last one gives "[]",
                // which sends the submit to the endpoint without colors.
                colorSizeArrayList.remove(obj);
                productAddColorSizeMultiAdapter.notifyDataSetChanged();

                snack(getResources().getString(R.string.colorRemoved));

                Gson gson = new Gson();
                color_size = gson.toJson(colorSizeArrayList);
            }
        });
        recyclerview_colo_size.setAdapter(productAddColorSizeMultiAdapter);

        // With rows, the quantity is their sum and the manual field is hidden. Example: quantities
        // "3", "" and "5" give 8, the empty one being skipped.
        if (colorSizeArrayList.size() > 0) {
            int quantities = 0;
            for (int i = 0; i < colorSizeArrayList.size(); i++){
                if (!(colorSizeArrayList.get(i).getQuantity() == null) && !colorSizeArrayList.get(i).getQuantity().isEmpty()) {
                    quantities = quantities + Integer.parseInt(colorSizeArrayList.get(i).getQuantity());
                }
            }
            quantity_lay.setVisibility(View.GONE);
            quantity.setText(quantities+"");
        } else {
            // Without rows the quantity from the loaded product is shown and can be edited.
            quantity.setText(product.getQuantity()+"");
            quantity_lay.setVisibility(View.VISIBLE);
        }

        // The size header is shown only for a category with a positive is_size flag.
        if (!(product.getCategory() == null) && product.getCategory().getIs_size() > 0) {
            size_text_title.setVisibility(View.VISIBLE);
            size_text_line.setVisibility(View.VISIBLE);
        }
        else {
            size_text_title.setVisibility(View.GONE);
            size_text_line.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current rows, wrapped in an EditProduct, with the base and product categories to
     * the color/size screen; the new rows come back as JSON under request code 24.
     */
    @BindClick(R.id.addColor)
    private void addNewColor() {
        EditProduct editProduct = new EditProduct();
        editProduct.setColorsSize(colorSizeArrayList);
        Intent intent = new Intent(this, FilterColorSizeActivity.class);
        intent.putExtra("filter", editProduct);
        intent.putExtra("categoryBase", baseCategory);
        intent.putExtra("category", productCategory);
        startActivityForResult(intent, 24);
    }

    /**
     * Shows the properties list and stores it as JSON in the properties field; an empty or null
     * list hides the list and keeps the field as it was. Inside the callbacks, properties means
     * this method's list, while the field is reached through ProductEditActivity.this.
     */
    private void setUpProperties(ArrayList<Properties> properties) {
        if (!(properties == null) && properties.size() > 0) {
            Gson gson = new Gson();
            this.properties = gson.toJson(properties);
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerview_specifications.setLayoutManager(llm);
            productPropertiesDisplayAdapter = new ProductDisplayPropertiesAdapter(properties, ProductEditActivity.this, new OnProperty3ClickListener() {
                @Override
                public void onTextClick(Properties property, int position, String value) {
                    // An inline edit changes the value in the list and writes the whole list back
                    // to the field, so the submit sends it.
                    properties.get(position).setValue(value);
                    ProductEditActivity.this.properties = gson.toJson(properties);
                }

                @Override
                public void onEditClick(Properties property, int position) {
                    // The clicked property is found again by id, and its index goes, as a string,
                    // to the update screen, whose answer comes back under request code 15.
                    for (int i = 0; i < properties.size(); i++) {
                        if (property.getId() == properties.get(i).getId()) {
                            EditProduct editProduct = new EditProduct();
                            editProduct.setProperties(properties);

                            Intent intent = new Intent(ProductEditActivity.this, UpdatePropertyActivity.class);
                            intent.putExtra("category", baseCategory);
                            intent.putExtra("filter", editProduct);
                            intent.putExtra("type", "property");
                            intent.putExtra("position", i + "");
                            ProductEditActivity.this.startActivityForResult(intent, 15);
                        }
                    }
                }
            });
            recyclerview_specifications.setAdapter(productPropertiesDisplayAdapter);
            recyclerview_specifications.setVisibility(View.VISIBLE);
        } else {
            recyclerview_specifications.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the form and sends the edit. The quantity is derived again from the color/size
     * rows, every field is checked, and if all pass the fields become multipart text and image
     * parts for one of two edit endpoints.
     */
    @BindClick(R.id.addProduct)
    private void addProduct() {
        hideKeyboard(this, findViewById(R.id.login_form));
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            snackInternet();
        } else {
            // Rows decide the quantity in the same way as setUpColorSize, so the value sent always
            // matches the rows.
            if (colorSizeArrayList.size() > 0) {
                int quantities = 0;
                for (int i = 0; i < colorSizeArrayList.size(); i++){
                    if (!(colorSizeArrayList.get(i).getQuantity() == null) && !colorSizeArrayList.get(i).getQuantity().isEmpty()) {
                        quantities = quantities + Integer.parseInt(colorSizeArrayList.get(i).getQuantity());
                    }
                }
                quantity_lay.setVisibility(View.GONE);
                quantity.setText(quantities+"");
                Tools.log("quantities1 ", quantities+"");
            } else {
                // With no rows an empty quantity becomes "0".
                if (quantity.getText().toString().isEmpty()) {
                    Tools.log("quantities2 ", "0");
                    quantity.setText("0");
                    quantity_lay.setVisibility(View.VISIBLE);
                } else {
                    Tools.log("quantities3 ", quantity.getText().toString()+"");
                    quantity_lay.setVisibility(View.VISIBLE);
                }
            }

            // Reset errors.
            offerTitle.setError(null);
            selectCity.setError(null);
            details.setError(null);
            youtubeLink.setError(null);
            mPhone.setError(null);
            offerPrice.setError(null);
            quantity.setError(null);
            addressProduct.setError(null);
            // Store values at the time of the edit attempt.
            String title = offerTitle.getText().toString();
            // Newlines become <br> because the description is stored as HTML. Example: "a\nb" is
            // sent as "a<br>b".
            String description = details.getText().toString().replaceAll("\\n", "<br>");
            String mPhone1 = mPhone.getText().toString();
            String price = offerPrice.getText().toString();
            String quantities = quantity.getText().toString();
            address = addressProduct.getText().toString();
            video = youtubeLink.getText().toString();

            // Every failed check marks its field, but focusView and focusMessage keep only the
            // last one, so the later checks win. Example: an empty title and an empty price focus
            // the price field and show the price message.
            boolean cancel = false;
            View focusView = null;
            String focusMessage = null;

            if (title.isEmpty()) {
                offerTitle.setError(getString(R.string.addTitle));
                focusMessage = getString(R.string.addTitle);
                focusView = offerTitle;
                cancel = true;
            }

            if (mPhone1.isEmpty()) {
                mPhone.setError(getString(R.string.addPhone));
                focusMessage = getString(R.string.addPhone);
                focusView = mPhone;
                cancel = true;
            }

            if (address.isEmpty()) {
                addressProduct.setError(getString(R.string.addAddress2));
                focusMessage = getString(R.string.addAddress2);
                focusView = addressProduct;
                cancel = true;
            }

            if (city_id.isEmpty()) {
                selectCity.setError(getString(R.string.addCity));
                focusMessage = getString(R.string.addCity);
                focusView = selectCity;
                cancel = true;
            }

            // A region is required; a city without a region also blocks the submit with the region
            // message.
            if (region_id.isEmpty()) {
                selectCity.setError(getString(R.string.selectRegion));
                focusMessage = getString(R.string.selectRegion);
                focusView = selectCity;
                cancel = true;
            }

            if (price.isEmpty()) {
                offerPrice.setError(getString(R.string.addPrice));
                focusMessage = getString(R.string.addPrice);
                focusView = offerPrice;
                cancel = true;
            }

            // An offline product with no quantity is sent with quantity "1" instead of failing.
            if (quantities.isEmpty() && online == 1) {
                quantity.setError(getString(R.string.addQuantity));
                focusMessage = getString(R.string.addQuantity);
                focusView = quantity;
                cancel = true;
            } else if (quantities.isEmpty() && online == 0) {
                quantities = "1";
            }

            if (description.isEmpty()) {
                details.setError(getString(R.string.addDescription));
                focusMessage = getString(R.string.addDescription);
                focusView = details;
                cancel = true;
            }
            // Only online products need a map location; locationText gets no error mark, only the
            // focus and message.
            if (lat == 0 && online == 1) {
                focusMessage = getString(R.string.pickUpLocation);
                focusView = locationText;
                cancel = true;
            }

            // An empty link is sent as the bare youtube.com address, which setUpProduct leaves out
            // when it fills the form.
            if (video == null || video.isEmpty()) {
                video = "https://www.youtube.com";
            }

            if (cancel) {
                // Each check that sets cancel also sets focusView, so it is non-null here.
                focusView.requestFocus();
                snack(focusMessage);
            } else {
                showProgress(true);
                // The shown country code and the local number are joined and every "+" is removed.
                // Example: "+20" and "1020304050" give "201020304050".
                String mobile = (countryCode.getText().toString() + mPhone1).replace("+", "");
                // The button stays disabled until the request ends, so one edit is not sent twice.
                addProduct.setEnabled(false);
                MultipartBody.Part body = null;
                MultipartBody.Part body1 = null;
                MultipartBody.Part body2 = null;
                MultipartBody.Part body3 = null;
                MultipartBody.Part body4 = null;
                MultipartBody.Part body5 = null;
                MultipartBody.Part body6 = null;
                MultipartBody.Part body7 = null;
                MultipartBody.Part body8 = null;
                MultipartBody.Part body9 = null;
                MultipartBody.Part body10 = null;
                // Local images go as image1 up to image10 in imagePath order; parts past the list
                // size stay null.
                if (!(imagePath == null) && imagePath.size() > 0) {
                    RequestBody reqFile1 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(0));
                    body1 = MultipartBody.Part.createFormData("image1", imagePath.get(0).getName(), reqFile1);
                    if (imagePath.size() > 1) {
                        RequestBody reqFile2 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(1));
                        body2 = MultipartBody.Part.createFormData("image2", imagePath.get(1).getName(), reqFile2);
                    }
                    if (imagePath.size() > 2) {
                        RequestBody reqFile3 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(2));
                        body3 = MultipartBody.Part.createFormData("image3", imagePath.get(2).getName(), reqFile3);
                    }
                    if (imagePath.size() > 3) {
                        RequestBody reqFile4 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(3));
                        body4 = MultipartBody.Part.createFormData("image4", imagePath.get(3).getName(), reqFile4);
                    }
                    if (imagePath.size() > 4) {
                        RequestBody reqFile5 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(4));
                        body5 = MultipartBody.Part.createFormData("image5", imagePath.get(4).getName(), reqFile5);
                    }
                    if (imagePath.size() > 5) {
                        RequestBody reqFile6 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(5));
                        body6 = MultipartBody.Part.createFormData("image6", imagePath.get(5).getName(), reqFile6);
                    }
                    if (imagePath.size() > 6) {
                        RequestBody reqFile7 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(6));
                        body7 = MultipartBody.Part.createFormData("image7", imagePath.get(6).getName(), reqFile7);
                    }
                    if (imagePath.size() > 7) {
                        RequestBody reqFile8 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(7));
                        body8 = MultipartBody.Part.createFormData("image8", imagePath.get(7).getName(), reqFile8);
                    }
                    if (imagePath.size() > 8) {
                        RequestBody reqFile9 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(8));
                        body9 = MultipartBody.Part.createFormData("image9", imagePath.get(8).getName(), reqFile9);
                    }
                    if (imagePath.size() > 9) {
                        RequestBody reqFile10 = RequestBody.create(MediaType.parse("image/*"), imagePath.get(9));
                        body10 = MultipartBody.Part.createFormData("image10", imagePath.get(9).getName(), reqFile10);
                    }
                }

                // The main image part is sent only for a local file chosen after the last server
                // image choice, since a server choice is saved at once by editProductImage.
                if (!(img == null) && img_old == null) {
                    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), img);
                    body = MultipartBody.Part.createFormData("image", img.getName(), reqFile);
                }
                // The user id, title and description each fill two parameters of the Router
                // methods, so each is built twice.
                RequestBody users_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(ProductEditActivity.this).getId() + "");
                RequestBody users_id2 = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(ProductEditActivity.this).getId() + "");
                RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCountry().getId() + "");
                RequestBody category_id = RequestBody.create(MediaType.parse("text/plain"), categories + "");
                RequestBody properties2 = RequestBody.create(MediaType.parse("text/plain"), properties + "");
                RequestBody color_size2 = RequestBody.create(MediaType.parse("text/plain"), color_size + "");
                RequestBody store_id2 = RequestBody.create(MediaType.parse("text/plain"), store_id + "");
                RequestBody online2 = RequestBody.create(MediaType.parse("text/plain"), online + "");
                RequestBody isAvail = RequestBody.create(MediaType.parse("text/plain"), "1");
                RequestBody lat2 = RequestBody.create(MediaType.parse("text/plain"), lat + "");
                RequestBody lng2 = RequestBody.create(MediaType.parse("text/plain"), lng + "");
                RequestBody address2 = RequestBody.create(MediaType.parse("text/plain"), address);
                RequestBody mobile2 = RequestBody.create(MediaType.parse("text/plain"), mobile + "");
                RequestBody title2 = RequestBody.create(MediaType.parse("text/plain"), title + "");
                RequestBody titleBody = RequestBody.create(MediaType.parse("text/plain"), title + "");
                RequestBody description2 = RequestBody.create(MediaType.parse("text/plain"), description + "");
                RequestBody description3 = RequestBody.create(MediaType.parse("text/plain"), description + "");
                RequestBody quantity2 = RequestBody.create(MediaType.parse("text/plain"), quantities + "");
                RequestBody price2 = RequestBody.create(MediaType.parse("text/plain"), price);
                RequestBody video2 = RequestBody.create(MediaType.parse("text/plain"), video + "");
                // The id comes from the server response loaded in getProducts.
                RequestBody product_id2 = RequestBody.create(MediaType.parse("text/plain"), product.getId() + "");
                RequestBody city_id2 = RequestBody.create(MediaType.parse("text/plain"), city_id);
                RequestBody region_id2 = RequestBody.create(MediaType.parse("text/plain"), region_id);


                Tools.log("product - user_id ", settings.getCustomerInfo(ProductEditActivity.this).getId() + " - id " + product.getId() + " - categories " + categories + " - parent_id " + parent_id + " - store_id " + store_id + " -country " + settings.getCountry().getId() + " -city_id " + city_id + " -region_id " + region_id + "\ncolor_size " + color_size + "\nproperties " + properties + "\nonline " + online + " - 1 - " + lat + " - " + lng + "\nproduct_address " + address + " -mobile " + mobile + " -title " + title + " -desc " + description + " - \nquantity " + quantities + " -video " + video + " -price " + price + "\n" + body + "\n" + body1 + "\n" + body2 + "\n" + body3 + "\n" + body4 + "\n" + body5 + "\n" + body6 + "\n" + body7 + "\n" + body8 + "\n" + body9 + "\n" + body10);

                Router router = WebService.getInstance().getRouter();

                // Products without colors/sizes go through the endpoint that takes no color_size part
                subscription = (color_size.equals("[]") || color_size.isEmpty() ? router.editProduct2(settings.getCustomerTokenBearer(), users_id, users_id2, country_id, city_id2, region_id2, product_id2, category_id, store_id2, properties2, online2, isAvail, lat2, lng2, address2, mobile2, title2, titleBody, description2, description3, quantity2, price2, video2, body, body1, body2, body3, body4, body5, body6, body7, body8, body9, body10
                ) : router.editProduct(settings.getCustomerTokenBearer(), users_id, users_id2, country_id, city_id2, region_id2, product_id2, category_id, store_id2, color_size2, properties2, online2, isAvail, lat2, lng2, address2, mobile2, title2, titleBody, description2, description3, quantity2, price2, video2, body, body1, body2, body3, body4, body5, body6, body7, body8, body9, body10
                ))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TokenResponse>() {

                            // Completion re-enables the button and hides the progress view.
                            @Override
                            public void onCompleted() {
                                showProgress(false);
                                addProduct.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The dialog shows the error's cause as text, which reads "null"
                                // when there is no cause.
                                showProgress(false);
                                addProduct.setEnabled(true);
                                new AlertDialog.Builder(ProductEditActivity.this)
                                        .setType(3)
                                        .setTitle(getResources().getString(R.string.editPost))
                                        .setMessage(e.getCause() + "")
                                        .setImage(R.drawable.ic_ads_large)
                                        .setAnimation(Animation.POP)
                                        .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                                            @Override
                                            public void onClick() {

                                            }
                                        })
                                        .build();
                            }

                            @Override
                            public void onNext(TokenResponse response) {
                                // On success the success screen opens with type "3"; when it
                                // answers with an update, onActivityResult code 3 closes this
                                // screen too.
                                if (response.getError().isStatus()) {
                                    addProduct.setEnabled(true);
                                    showProgress(false);
                                    snack(response.getError().getDesc());
                                    Intent intent = new Intent(ProductEditActivity.this, ProductSuccessActivity.class);
                                    intent.putExtra("type", "3");
                                    intent.putExtra("product", product);
                                    startActivityForResult(intent, 3);
                                } else {
                                    // Code 501 gets a dedicated error message; any other failure
                                    // shows the server description.
                                    if (response.getError().getCode() == 501) {
                                        Tools.apiError(ProductEditActivity.this, getResources().getString(R.string.apiError_EditProduct));
                                    } else {
                                        snack(response.getError().getDesc());
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Stores the map and starts it at fixed coordinates with zoom 15. Gestures are off, so the map
     * only shows the location, and a tap goes through onMapClick to the picker.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(26.1499072, 50.4524726), 15));
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        // Draws the marker if a location was set before the map was ready, from the loaded product
        // or a picker result.
        if (!(lat == 0)) setMapData();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        detectLocation();
    }

    /**
     * Clears the map so only one marker is shown, reuses markerOptions at the current coordinates
     * and centers there at zoom 15; mMap must already be set.
     */
    private void setMapData() {
        mMap.clear();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_mylocation));
        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
    }

    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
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
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it asks for confirmation too.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back never closes the screen directly: the dialog keeps editing on its negative button, and
     * Discard returns RESULT_OK with status as the "update" extra, so a main image changed on the
     * server is still reported.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.editPost))
                .setMessage(getResources().getString(R.string.wantToFinish))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.continueEditing), null)
                .setPositiveButton(getResources().getString(R.string.Discard), new OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.putExtra("update", status);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .build();
    }
}
