/*
 * Builds and submits a new product listing: images, category, store, city and region, map
 * location, phone, price, quantity, colours/sizes and properties, sent to the server as one
 * multipart upload. Once the login check passes, initialization wires the views and starts a chain
 * in which getCustomer refreshes the customer record and then calls getStores, whose result feeds
 * setUpStores. Child screens report back through onActivityResult, keyed by request code (13
 * images, 101 city, 26 and 1010 location, 100 flag, 3 category, 15 property, 24 colour/size, 25
 * upgrade). Submitting runs canPost, which asks the server whether another ad is allowed before
 * addProduct validates the form and uploads it. The methods share mutable fields rather than
 * passing values: lat/lng, store_id, city_id, region_id, the JSON strings color_size, properties
 * and categories, and the two image lists imagesList and imagePath.
 */
package com.zallatra.ui.activities.product.add;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.ColorSize;
import com.zallatra.data.model.EditProduct;
import com.zallatra.data.model.Properties;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.AddProductResponse;
import com.zallatra.data.response.AdsCountResponse;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.data.response.StoresListResp;
import com.zallatra.data.response.StoresListResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.accounts.AccountsListActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.filter.FilterColorSizeActivity;
import com.zallatra.ui.activities.filter.FilterProductSelectCategoryActivity;
import com.zallatra.ui.activities.filter.UpdatePropertyActivity;
import com.zallatra.ui.activities.information.ProductCountryActivity;
import com.zallatra.ui.activities.product.ProductPackagesActivity;
import com.zallatra.ui.adapters.product.ProductImagesAdapter;
import com.zallatra.ui.adapters.product.add.ProductAddColorSizeMultiAdapter;
import com.zallatra.ui.adapters.product.display.ProductDisplayPropertiesAdapter;
import com.zallatra.ui.components.font.LocalFontTextInputLayout;
import com.zallatra.ui.fragments.bottomsheet.StoreBottomSheetFragment;
import com.zallatra.ui.interfaces.ColorSizeClickListener;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Views are injected from the bound layout by the binding library when onCreate calls bind. The
 * class is also the map's click listener, so tapping the small preview map starts the same
 * location flow as the verify icon.
 */
@BindLayout(R.layout.activity_product_add)
public class ProductAddActivity extends AppActivity implements GoogleMap.OnMapClickListener {

    @BindView(R.id.add_form)
    NestedScrollView add_form;
    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.resultLay)
    View resultLay;
    @BindView(R.id.color_size_Lay)
    View color_size_Lay;
    @BindView(R.id.selectedLay)
    View selectedLay;
    @BindView(R.id.categoryLay2)
    View categoryLay2;
    @BindView(R.id.onlineProduct_lay)
    View onlineProduct_lay;
    @BindView(R.id.specificationsLay)
    View specificationsLay;
    @BindView(R.id.storeLay)
    View storeLay;
    @BindView(R.id.quantity_lay)
    LocalFontTextInputLayout quantity_lay;
    @BindView(R.id.onlineProduct)
    SwitchCompat onlineProduct;
    @BindView(R.id.addProduct)
    TextView addProduct;
    @BindView(R.id.addressVisibleFor)
    TextView addressVisibleFor;
    @BindView(R.id.offerTitle)
    EditText offerTitle;
    @BindView(R.id.selectCity)
    EditText selectCity;
    @BindView(R.id.locationText)
    TextView locationText;
    @BindView(R.id.details)
    EditText details;
    @BindView(R.id.youtubeLink)
    EditText youtubeLink;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.addressProduct)
    EditText addressProduct;
    @BindView(R.id.offerPrice)
    EditText offerPrice;
    @BindView(R.id.quantity)
    EditText quantity;
    @BindView(R.id.offerPrice_currency)
    TextView offerPrice_currency;
    @BindView(R.id.category)
    EditText category_et;
    @BindView(R.id.store)
    EditText store;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.categoryName)
    TextView categoryName;
    @BindView(R.id.modelName)
    TextView modelName;
    @BindView(R.id.modelLay)
    View modelLay;
    @BindView(R.id.modelLine)
    View modelLine;
    @BindView(R.id.subcategoryName)
    TextView subcategoryName;
    @BindView(R.id.subcategoryLay)
    View subcategoryLay;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.verifyLocation)
    AppCompatImageView verify;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    @BindView(R.id.add_image_icon)
    ImageView add_image_icon;
    @BindView(R.id.displayImage)
    AppCompatImageView displayImage;
    @BindView(R.id.lay2)
    View lay2;
    /*****
     *   map
     ***/
    GoogleMap mMap;
    /**
     * The map fragment loads asynchronously, and mMap stays null until onMap runs; setMapData
     * calls mMap directly, so it needs the map to be ready.
     */
    SupportMapFragment mapFragment;
    MarkerOptions markerOptions;
    /**
     * Chosen coordinates; 0 means no location yet. addProduct rejects lat == 0 for online
     * products, and onMap and selectStore test for a non-zero value before copying or drawing.
     */
    double lat, lng;
    @BindView(R.id.recyclerview_photo)
    RecyclerView recyclerview_photo;
    @BindView(R.id.recyclerview_colo_size)
    RecyclerView recyclerview_colo_size;
    @BindView(R.id.recyclerview_specifications)
    RecyclerView recyclerview_specifications;
    ProductImagesAdapter productImagesAdapter;
    /**
     * Colour/size entries for the chosen category. The category and colour results replace this
     * list with a new object parsed by Gson, and setUpColorSize then builds a new adapter around
     * it, so the adapter must be rebuilt after each replacement.
     */
    ArrayList<ColorSize> colorSizeArrayList = new ArrayList<>();
    /**
     * Created in SelectStore and dismissed in menuOption, so menuOption depends on SelectStore
     * having run first.
     */
    StoreBottomSheetFragment storeBottomSheetFragment;
    /**
     * After setUpStores, index 0 holds the customer's own account entry with id 0, and the
     * server's stores follow from index 1.
     */
    ArrayList<Stores> storeArrayList = new ArrayList<>();
    /**
     * Sent back as the "update" extra when the user discards the form in onBackPressed.
     */
    String status = "false";
    /**
     * is_online comes from the category picker result ("1" means online). The two notes come from
     * the store list response and are shown in addressVisibleFor according to that flag.
     */
    String is_online = "0", note_offline = "", note_online = "";
    /**
     * 0 means the product belongs to the customer's own account; any other value is a store id
     * from the server list or the "store_id" extra.
     */
    int store_id = 0;
    /**
     * 1 for an online product, 0 for offline. It decides whether quantity and map location are
     * required and whether the colour/size section is shown.
     */
    int online = 1;
    InterstitialAd mInterstitialAd;
    String city_name = "";
    String address = "";
    /**
     * parent_id holds the base category id. city_id and region_id are sent as text parts, and an
     * empty value fails validation in addProduct.
     */
    String country_Code, parent_id = "", city_id = "", region_id = "";
    @BindView(R.id.size_text_title)
    TextView size_text_title;
    @BindView(R.id.size_text_line)
    View size_text_line;
    /**
     * JSON array of ColorSize entries sent with the upload. Results of four characters or fewer
     * are treated as empty when parsed back.
     */
    String color_size = "[]"; //default
    String categories = "";
    /**
     * JSON array of Properties sent with the upload, rewritten by setUpProperties and by each
     * property edit.
     */
    String properties = "[]"; // default
    /**
     * Main image file. When it is null, addProduct uses the first entry of imagePath.
     */
    File img;
    /**
     * Compressed files built by addImages. Each position matches imagesList only when every picked
     * path decodes, because addImages leaves out any file whose bitmap is null.
     */
    ArrayList<File> imagePath = new ArrayList<>();
    /**
     * Paths as returned by the image picker; these are shown by the adapter and passed back to the
     * picker as its pre-selection.
     */
    ArrayList<String> imagesList = new ArrayList<>();
    /**
     * Raw picker result, held while the single new camera shot is previewed, until apply or the
     * next pick passes it to addImages.
     */
    ArrayList<String> tempList = new ArrayList<>();
    String video;
    Category subcategory, baseCategory, productCategory, model;
    /**
     * Image picker settings. Request code 13 must match the onActivityResult branch and the
     * permission callback, and the count of 10 matches the limit in updatePhoto2.
     */
    Options optionsImage;
    ProductAddColorSizeMultiAdapter productAddColorSizeMultiAdapter;
    ProductDisplayPropertiesAdapter productPropertiesDisplayAdapter;
    /**
     * Holds only the most recent request. Each network call overwrites it, so onDestroy can cancel
     * only the last one.
     */
    Subscription subscription;
    Stores storeSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before anything touches the annotated views. A user who is not
        // logged in is sent to login and this screen closes without initializing.
        Spork.bind(this);
        if (settings.isCustomerLogin()) {
            initialization();
        } else {
            Tools.goLogin(ProductAddActivity.this);
            finish();
        }
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        // A customer registered in a different country than the one selected is sent to the
        // country screen and this activity finishes; finish() does not return from this method, so
        // the setup below still runs.
        if (settings.getCountry().getId() != settings.getCustomerInfo(this).getCountry_id()) {
            Intent intent = new Intent(this, ProductCountryActivity.class);
            startActivity(intent);
            finish();
        }
        Glide.with(this)
                .load(R.raw.gif_add_image)
                .into(add_image_icon);

        // A caller can preselect a store through the "store_id" and "store_name" extras. The id
        // string is parsed as an int, so a non-numeric value throws NumberFormatException;
        // setUpStores later matches this id against the loaded list.
        if (getIntent().getStringExtra("store_id") != null && !getIntent().getStringExtra("store_id").isEmpty()) {
            store.setText(getIntent().getStringExtra("store_name"));
            store_id = Integer.parseInt(getIntent().getStringExtra("store_id"));
        }

        title.setText(getResources().getString(R.string.AddPost));

        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null)
            offerPrice_currency.setText(settings.getCountry().getCurrency_code());


        // Unchecking hides the quantity field. Checking again shows it when no colours/sizes are
        // listed; otherwise setUpColorSize decides that.
        onlineProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    online = 1;
                    addressVisibleFor.setVisibility(View.VISIBLE);
                    if (colorSizeArrayList.size() == 0) quantity_lay.setVisibility(View.VISIBLE);
                } else {
                    online = 0;
                    addressVisibleFor.setVisibility(View.GONE);
                    quantity_lay.setVisibility(View.GONE);
                }
            }
        });

        // These fields only display a choice and are not focusable, so tapping them shows no
        // keyboard; selectCity and category have bound clicks that open their pickers.
        store.setFocusable(false);
        store.setClickable(true);

        selectCity.setFocusable(false);
        selectCity.setClickable(true);

        category_et.setFocusable(false);
        category_et.setClickable(true);

        // The country's phone code is shown before the account entry is selected; selectStore may
        // overwrite it through updatePhone.
        if (settings.getCountry() != null && settings.getCountry().getPhone_code() != null) {
            countryCode.setText("" + settings.getCountry().getPhone_code());
            country_Code = settings.getCountry().getPhone_code();
        }
        if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
            Picasso.with(ProductAddActivity.this)
                    .load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage())
                    .into(country_flag);
        }

        // Up to 10 images, rear camera, regular quality, portrait only, with captures saved under
        // the given folder. onActivityResult looks for that folder name in a returned path to spot
        // a new camera shot.
        optionsImage = Options.init()
                .setRequestCode(13)
                .setCount(10)
                .setFrontfacing(false)
                .setImageQuality(ImageQuality.REGULAR)
                .setPreSelectedUrls(imagesList)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setPath("/Dalili");

        // Starts the chain getCustomer, then getStores, then setUpStores, which fills
        // storeArrayList.
        getCustomer();
        /// product images
        setUpImages();

        // Tapping the subcategory row reopens the category picker with the current base category.
        // Its result comes back under request code 3, the same as the main picker.
        subcategoryLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductAddActivity.this, FilterProductSelectCategoryActivity.class);
                intent.putExtra("categoryBase", baseCategory);
                startActivityForResult(intent, 3);
            }
        });
        // The model row also passes the subcategory, so the picker can start one level deeper; the
        // result again arrives under request code 3.
        modelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductAddActivity.this, FilterProductSelectCategoryActivity.class);
                intent.putExtra("subcategory", subcategory);
                intent.putExtra("categoryBase", baseCategory);
                startActivityForResult(intent, 3);
            }
        });
        /*****************************************
         ************************* map ****** ****
         *****************************************/
        markerOptions = new MarkerOptions();
        // getMapAsync calls back later, so onMap may run after a store has already been selected.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
    }


    /*****************************************************************
     ***************************** get customer data **********
     ****************************************************************/
    private void getCustomer() {
        // Refreshes the stored customer record before stores load. onNext saves it only when the
        // response status is true but calls getStores either way; onError never reaches getStores,
        // so the store list and storeLay stay empty after an error.
        Tools.log("customer ", "" + settings.getCustomerInfo(this).getId());
        subscription = WebService.getInstance().getRouter()
                .getCustomer(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        // Only an IOException changes the screen, through the connection status;
                        // HTTP and other errors are caught without showing anything.
                        if (error instanceof HttpException) {
                            HttpException httpError = (HttpException) error;
                        } else if (error instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String errorMessage = error.getMessage();
                        }

                    }

                    @Override
                    public void onNext(CustomerResponse response) {

                        if (response.getError().isStatus()) {
                            settings.setCustomerInfo(ProductAddActivity.this, response.getResponse());
                        }
                        getStores();
                    }
                });

    }

    /*****************************************************************
     ***************************** get store **********
     ****************************************************************/
    private void getStores() {
        // Loads the customer's own stores and the online/offline notes. Its only caller is
        // getCustomer's onNext.
        Tools.log("user ", "country " + settings.getCountry().getId() + " -user " + settings.getCustomerInfo(ProductAddActivity.this).getId());
        subscription = WebService.getInstance().getRouter()
                .getMyStoreList(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId(),
                        settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoresListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        Tools.log("getStores ", "onError " + error.getMessage());
                    }

                    @Override
                    public void onNext(StoresListResponse response) {
                        Tools.log("getStores ", "onNext ");
                        // Server stores are appended, not replacing what is there, and setUpStores
                        // then inserts the account entry at index 0.
                        if (response.getResponse().getStores() != null && response.getResponse().getStores().size() > 0)
                            storeArrayList.addAll(response.getResponse().getStores());
                        // The online note is shown straight away because online starts at 1; the
                        // offline note is kept until a category result sets the product offline.
                        if (response.getResponse() != null && response.getResponse().getNote() != null && !response.getResponse().getNote().isEmpty()) {
                            note_online = response.getResponse().getNote();
                            addressVisibleFor.setText(response.getResponse().getNote());
                        }

                        if (response.getResponse() != null && response.getResponse().getOffline_note() != null && !response.getResponse().getOffline_note().isEmpty())
                            note_offline = response.getResponse().getOffline_note();

                        // The store row appears only after a successful response.
                        storeLay.setVisibility(View.VISIBLE);
                        setUpStores();
                    }
                });
    }


    /**
     * Builds the account entry (id 0, named "My account") from the customer's saved address, city,
     * region, mobile and coordinates. Each of address, city and region is copied only when it and
     * its name are non-null.
     */
    private void setUpStores() {
        settings = new Settings(ProductAddActivity.this);
        Stores stores = new Stores();
        stores.setId(0);
        if (settings.getCustomerInfo(this).getAddress_obj() != null
                && settings.getCustomerInfo(this).getAddress_obj().getAddress() != null) {

            stores.setAddress(settings.getCustomerInfo(this).getAddress_obj().getAddress());
        }
        if (settings.getCustomerInfo(this).getAddress_obj() != null
                && settings.getCustomerInfo(this).getAddress_obj().getCity() != null
                && settings.getCustomerInfo(this).getAddress_obj().getCity().getName() != null) {
            stores.setCity(settings.getCustomerInfo(this).getAddress_obj().getCity());

        }
        if (settings.getCustomerInfo(this).getAddress_obj() != null
                && settings.getCustomerInfo(this).getAddress_obj().getRegion() != null
                && settings.getCustomerInfo(this).getAddress_obj().getRegion().getName() != null) {
            stores.setRegion(settings.getCustomerInfo(this).getAddress_obj().getRegion());

        }

        stores.setName(getResources().getString(R.string.MyAccount));
        Tools.log("user ", settings.getCustomerInfo(this).getId()+ " - "+settings.getCustomerInfo(this).getLat()+" - "+settings.getCustomerInfo(this).getLng());
        stores.setMobile(settings.getCustomerInfo(this).getMobile());
        stores.setLatitude(settings.getCustomerInfo(this).getLat());
        stores.setLongitude(settings.getCustomerInfo(this).getLng());
        // Inserting at 0 shifts every server store up by one position. selectStore treats position
        // 0 as the account entry when it picks the phone code.
        storeArrayList.add(0, stores);

        // Preselects the store passed in through the intent extras. For example, store_id 7 with a
        // list [account(0), A(3), B(7)] matches at i = 2 and calls selectStore(2).
        if (store_id != 0) {
            for (int i = 0; i < storeArrayList.size(); i++) {
                if (store_id == storeArrayList.get(i).getId()) {
                    storeSelection = storeArrayList.get(i);
                    selectStore(i);
                }
            }
        }
    }

    /**
     * Copies a chosen entry's name, address, coordinates, phone, city and region into the form and
     * clears any chosen category through resetStore, because the category picker is opened with
     * this store's id.
     */
    private void selectStore(int position) {
        store.setText(storeArrayList.get(position).getName());
        if (storeArrayList.get(position).getAddress() != null)
            addressProduct.setText(storeArrayList.get(position).getAddress());
        else addressProduct.setText("");

        address = storeArrayList.get(position).getAddress();
        store_id = storeArrayList.get(position).getId();
        storeSelection = storeArrayList.get(position);

        // Coordinates are copied only when the store's latitude is non-zero; otherwise any earlier
        // lat/lng stays in place, and the verify icon reflects whatever is now set.
        if (storeArrayList.get(position).getLatitude() != 0) {
            lat = storeArrayList.get(position).getLatitude();
            lng = storeArrayList.get(position).getLongitude();
            setMapData();
        }

        if (lat != 0 && lng != 0) {
            verify.setImageResource(R.drawable.verified);
        }

        // For the account entry the customer's own country code is stripped from the number; for a
        // server store the selected country's phone code is used, and only when it is non-empty.
        if (storeArrayList.get(position).getMobile() != null) {
            if (position == 0)
                updatePhone(storeArrayList.get(position).getMobile(), settings.getCustomerInfo(ProductAddActivity.this).getCountry_code(),
                        settings.getCountry().getImage() != null && !settings.getCountry().getImage().isEmpty() ? settings.getCountry().getImage() : "");
            else if (position > 0 && settings.getCountry() != null && settings.getCountry().getPhone_code() != null && !settings.getCountry().getPhone_code().isEmpty())
                updatePhone(storeArrayList.get(position).getMobile(), settings.getCountry().getPhone_code(),
                        settings.getCountry().getImage() != null && !settings.getCountry().getImage().isEmpty() ? settings.getCountry().getImage() : "");

        }
        // Redraws the marker even when no coordinates are set, which places it at 0,0.
        setMapData();
        category_et.setText("");
        resetStore();

        // Without a city name, city_id becomes "0", which is non-empty and therefore passes the
        // city check in addProduct.
        if (storeArrayList.get(position).getCity() != null && storeArrayList.get(position).getCity().getName() != null && !storeArrayList.get(position).getCity().getName().isEmpty()) {
            city_id = "" + storeArrayList.get(position).getCity().getId();
            selectCity.setText("" + storeArrayList.get(position).getCity().getName());
            city_name = storeArrayList.get(position).getCity().getName();
        } else {
            city_id = "0";
            selectCity.setText("");
            city_name = "";
        }

        // region_id changes only when the store has a named region; otherwise the previous value
        // is kept. With both names present the field shows "City Region"; with only a region,
        // city_name takes the region name.
        if (storeArrayList.get(position).getRegion() != null && storeArrayList.get(position).getRegion().getName() != null && !storeArrayList.get(position).getRegion().getName().isEmpty()) {
            region_id = "" + storeArrayList.get(position).getRegion().getId();
            if (storeArrayList.get(position).getCity() != null && storeArrayList.get(position).getCity().getName() != null && !storeArrayList.get(position).getCity().getName().isEmpty()) {
                selectCity.setText(storeArrayList.get(position).getCity().getName() + " " + storeArrayList.get(position).getRegion().getName());
            } else city_name = storeArrayList.get(position).getRegion().getName();
        }


    }

    /**
     * Shows the country code with a leading "+" and strips the first occurrence of the code, and
     * then every "+", from the number. For example, phone "+96650123" with code "966" becomes
     * "+50123" and then "50123". replaceFirst treats the code as a regular expression, which plain
     * digits satisfy.
     */
    private void updatePhone(String phone, String countryPhoneCode, String phoneFlag) {

        if (countryPhoneCode != null && !countryPhoneCode.isEmpty()) {
            countryCode.setText("+" + countryPhoneCode);
            String ph = phone.replaceFirst(countryPhoneCode, "").replace("+", "");
            mPhone.setText(ph);
        } else mPhone.setText(phone);

        if (phoneFlag != null && !phoneFlag.isEmpty()) {
            // The flag is loaded with both caches bypassed, and a load error falls back to the
            // default flag.
            Picasso.with(ProductAddActivity.this)
                    .load(Constants.APP_BASE_IMAGE + phoneFlag)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(country_flag, new Callback() {
                        @Override
                        public void onSuccess() {


                        }

                        @Override
                        public void onError() {
                            country_flag.setImageResource(R.drawable.ic_flag_default);
                        }
                    });
        } else country_flag.setImageResource(R.drawable.ic_flag_default);
    }

    /*************************************
     * ****** select location
     */
    @BindClick(R.id.verifyLocation)
    void detectLocation() {
        // Without location permission, a request is made (API 23 and up only), and
        // onRequestPermissionsResult calls this method again once it is granted. With GPS on,
        // MapActivity opens at the current lat/lng and returns under code 26; with GPS off, the
        // system location settings open and the user must tap again.
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE
                );
            }
        } else {
            GPS_Tracker gps = new GPS_Tracker(ProductAddActivity.this);
            if (gps.canGetLocation()) {
                Intent intent = new Intent(ProductAddActivity.this, MapActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("Lat", lat);
                intent.putExtra("Lng", lng);
                startActivityForResult(intent, 26);
            } else {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    }

    /*************************************
     * ****** select Images
     */
    @BindClick(R.id.add_image_layaout)
    private void updatePhoto2() {
        // Caps the selection at 10 images, matching the picker's count setting.
        if (imagePath != null && imagePath.size() < 10) {
            PickImage();
        } else {
            snack(getResources().getString(R.string.maxImagex));
        }
    }

    /****************************
     * ****** select categories
     */
    @BindClick(R.id.select_store_image)
    void SelectStore(){
        // Does nothing until at least one entry has loaded. The list is wrapped in a serializable
        // StoresListResp so it can travel in the fragment arguments.
        if (storeArrayList.size() > 0) {
            storeBottomSheetFragment = new StoreBottomSheetFragment();
            Bundle bundle = new Bundle();
            StoresListResp response = new StoresListResp();
            response.setStores(storeArrayList);
            bundle.putSerializable("stores", response);
            storeBottomSheetFragment.setArguments(bundle);
            storeBottomSheetFragment.show(getSupportFragmentManager(), storeBottomSheetFragment.getTag());
        }
    }
    /**
     * The index must refer to storeArrayList, the same list handed to the sheet; the stores
     * argument is not used, and the sheet created in SelectStore is dismissed first.
     */
    public void menuOption(Stores stores, int index) {
        storeBottomSheetFragment.dismiss();
        selectStore(index);
    }
    /**
     * For the account entry the store field is set to "My account". For any other store its id is
     * sent so the picker can restrict categories. The id is taken from store_id.
     */
    @BindClick(R.id.category)
    void SelectCategory() {
        Intent intent = new Intent(ProductAddActivity.this, FilterProductSelectCategoryActivity.class);
        // The screen title switches to the category prompt and nothing in this class sets it back.
        title.setText(getResources().getString(R.string.selectCategory));
        if (store_id == 0) store.setText(getResources().getString(R.string.MyAccount));
        else intent.putExtra("store_id", "" + store_id);
        startActivityForResult(intent, 3);
    }

    @BindClick(R.id.selectedLay)
    void SelectCategory3() {
        // Tapping the summary of an already chosen category opens the picker again.
        SelectCategory();
    }

    /**
     * Builds the horizontal image strip. Selecting an image makes its compressed file the main
     * image, and deleting removes the same position from both imagesList and imagePath.
     */
    private void setUpImages() {
        recyclerview_photo.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        productImagesAdapter = new ProductImagesAdapter(ProductAddActivity.this,
                new OnProductImageClickListener() {
                    @Override
                    public void onItemClick(String photo, int position) {
                        img = imagePath.get(position);
                        productImagesAdapter.setSelectedIndex(position);
                        productImagesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDeleteClick(String item, int position) {
                        // If the deleted file was the main image, img is cleared so that
                        // addProduct falls back to the first remaining file.
                        if (imagePath.get(position).equals(img)) img = null;
                        imagePath.remove(position);
                        imagesList.remove(position);
                        productImagesAdapter.addImage(imagesList);
                    }
                });
        recyclerview_photo.setAdapter(productImagesAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 13 is the image picker's; once its permissions are granted the picker opens
        // again without another tap.
        if (requestCode == 13 && PermissionUtils.areImagePermissionsGranted(this)) {
            PickImage();
        }
        // Runs detectLocation again once location permission is granted; a denial asks no more.
        if (requestCode == PermissionUtils.LOCATION_PERMISSION_RESPONSE && PermissionUtils.areLocationPermissionsGranted(this)) {
            detectLocation();
        }
    }

    void PickImage() {
        // The pre-selection is refreshed so the picker opens with the current images already
        // ticked.
        optionsImage.setPreSelectedUrls(imagesList);
        Pix.start(ProductAddActivity.this, optionsImage);
    }


    @BindClick(R.id.selectCity)
    void selectCity() {
        // The city screen returns city and region ids and names under request code 101.
        Intent intent = new Intent(ProductAddActivity.this, CountryCityActivity.class);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 101);
    }

    /**
     * Scales the image so its longer side equals size and keeps the aspect ratio. 4000×3000 with
     * size 1000 gives ratio 1.333, width 1000, height 750; 3000×4000 gives height 1000, width 750;
     * a square takes the else branch and gives size×size. A zero height makes the ratio infinite
     * and the computed height 0.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int size) {
        float ratio = (float) image.getWidth() / image.getHeight();
        int width, height;

        if (ratio > 1) {
            width = size;
            height = (int) (width / ratio);
        } else {
            height = size;
            width = (int) (height * ratio);

        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(image, width, height, true);
        return resizedBitmap;
    }

    /**
     * Rebuilds the colour/size list over the current colorSizeArrayList. Tapping an entry removes
     * it and reserialises color_size, but the quantity total is recomputed only on the next call
     * to this method.
     */
    private void setUpColorSize() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview_colo_size.setLayoutManager(mLayoutManager);
        productAddColorSizeMultiAdapter = new ProductAddColorSizeMultiAdapter(
                colorSizeArrayList, productCategory, ProductAddActivity.this, new ColorSizeClickListener() {
            @Override
            public void onItemClick(ColorSize temp, int index) {
                colorSizeArrayList.remove(temp);
                productAddColorSizeMultiAdapter.notifyDataSetChanged();
                snack(getResources().getString(R.string.colorRemoved));
                Gson gson = new Gson();
                color_size = gson.toJson(colorSizeArrayList);
            }
        });
        recyclerview_colo_size.setAdapter(productAddColorSizeMultiAdapter);

        // With entries present, the quantity field is hidden and filled with their sum; blank
        // quantities count as 0. For example, "2", "" and "5" total 7. A non-numeric quantity
        // throws NumberFormatException.
        if (colorSizeArrayList.size() > 0) {
            int quantityL = 0;
            for (int i = 0; i < colorSizeArrayList.size(); i++) {
                if (colorSizeArrayList.get(i).getQuantity() != null && !colorSizeArrayList.get(i).getQuantity().isEmpty())
                    quantityL = quantityL + Integer.parseInt(colorSizeArrayList.get(i).getQuantity());
            }
            quantity_lay.setVisibility(View.GONE);
            color_size_Lay.setVisibility(View.VISIBLE);
            quantity.setText("" + quantityL);
        } else {
            color_size_Lay.setVisibility(View.GONE);
            quantity_lay.setVisibility(View.VISIBLE);
        }
        // productCategory is dereferenced here before the null check below, so this method needs a
        // category result to have set it. The add-colour section is shown only for colour or size
        // categories that are online.
        if (((productCategory.getIs_color() > 0 || productCategory.getIs_size() > 0)) && online == 1)
            resultLay.setVisibility(View.VISIBLE);
        else
            resultLay.setVisibility(View.GONE);

        if (productCategory != null && productCategory.getIs_size() > 0) {
            size_text_title.setVisibility(View.VISIBLE);
            size_text_line.setVisibility(View.VISIBLE);
        } else {
            size_text_title.setVisibility(View.GONE);
            size_text_line.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list leaves the views and the properties string untouched. Otherwise the
     * adapter edits the given list in place, and properties is reserialised after each text
     * change.
     */
    private void setUpProperties(ArrayList<Properties> properties2) {
        if (properties2 != null && properties2.size() > 0) {

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerview_specifications.setLayoutManager(mLayoutManager);
            productPropertiesDisplayAdapter = new ProductDisplayPropertiesAdapter(properties2,
                    ProductAddActivity.this, new OnProperty3ClickListener() {
                @Override
                public void onTextClick(Properties defaultProperties, int index, String value) {
                    properties2.get(index).setValue(value);

                    Gson gson = new Gson();
                    properties = gson.toJson(properties2);
                }

                @Override
                public void onEditClick(Properties properties3, int index) {
                    // Finds the edited entry by id and opens the property editor with the whole
                    // list and its position; the result returns under code 15. Each entry with a
                    // matching id launches the editor, so duplicate ids start it more than once.
                    for (int i = 0; i < properties2.size(); i++) {
                        if (properties3.getId() == properties2.get(i).getId()) {
                            EditProduct filter = new EditProduct();

                            filter.setProperties(properties2);
                            Intent intent = new Intent(ProductAddActivity.this, UpdatePropertyActivity.class);
                            intent.putExtra("category", baseCategory);
                            intent.putExtra("filter", filter);
                            intent.putExtra("type", "property");
                            intent.putExtra("position", "" + i);
                            startActivityForResult(intent, 15);
                        }
                    }
                }
            });
            recyclerview_specifications.setAdapter(productPropertiesDisplayAdapter);

            if (productPropertiesDisplayAdapter != null && productPropertiesDisplayAdapter.getItemCount() > 0)
                specificationsLay.setVisibility(View.VISIBLE);
            else specificationsLay.setVisibility(View.GONE);

            Gson gson = new Gson();
            // Serialised once at setup so properties matches the list even before any edit.
            properties = gson.toJson(properties2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image picker result. If exactly one path was added and it lies in the picker's capture
        // folder, that path is previewed full-screen so the user can apply or cancel; any other
        // result goes straight to addImages. For example, imagesList [a,b] with result [a,b,c],
        // where c is a capture, previews c; a result of [a,c] replaces everything. If several new
        // paths qualify, the last one wins.
        if (13 == requestCode && resultCode == RESULT_OK) {
            tempList = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            // Get a list of picked images
            String temp = "";
            boolean save = false;
            if (tempList.size() == imagesList.size() + 1) {
                for (String t : tempList) {
                    save = false;
                    for (String v : imagesList) {
                        if (t.equals(v)) {
                            save = true;
                            break;
                        }
                    }
                    if (!save && t.contains("Dalili/IMG_"))
                        temp = t;
                }
            }
            if (!temp.isEmpty()) {
                lay2.setVisibility(View.VISIBLE);
                add_form.setVisibility(View.GONE);
                app_bar.setVisibility(View.GONE);
                File f = new File(temp);
                Bitmap preview = new BitmapDrawable(this.getResources(), f.getAbsolutePath()).getBitmap();
                displayImage.setImageBitmap(preview);
            } else
                addImages();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // A missing region clears region_id, so addProduct will then ask for a region.
            if (data.getStringExtra("city_id") != null) city_id = data.getStringExtra("city_id");
            if (data.getStringExtra("region_id") != null) region_id = data.getStringExtra("region_id");
            else region_id = "";
            if (data.getStringExtra("city_name") != null) {
                if (data.getStringExtra("region_name") != null) {
                    selectCity.setText(data.getStringExtra("city_name") + " - " + data.getStringExtra("region_name"));
                    city_name = data.getStringExtra("city_name");
                } else {
                    selectCity.setText(data.getStringExtra("city_name"));
                    city_name = data.getStringExtra("city_name");
                }
            }

        } else if (26 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                lat = Double.parseDouble(data.getStringExtra("LAT"));
                lng = Double.parseDouble(data.getStringExtra("LNG"));
                verify.setImageResource(R.drawable.verified);
                setMapData();
            }
        } else if (1010 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("LAT") != null && !data.getStringExtra("LAT").isEmpty()) {
                lat = Double.parseDouble(data.getStringExtra("LAT"));
                lng = Double.parseDouble(data.getStringExtra("LNG"));
                verify.setImageResource(R.drawable.verified);
                setMapData();
            }
        } else if (100 == requestCode && resultCode == RESULT_OK) {
            // Updates city_id and the flag image; the phone code text is not changed here.
            if (data.getStringExtra("city_id") != null) city_id = data.getStringExtra("city_id");
            if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag"))
                        .into(country_flag);
            }
        } else if (3 == requestCode && resultCode == RESULT_OK) {
            // Category result; nothing changes unless "update" is "true". The online flag chooses
            // which note is shown and whether quantity and the online switch are visible.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {

                baseCategory = (Category) data.getSerializableExtra("categoryBase");
                subcategory = (Category) data.getSerializableExtra("subcategory");
                productCategory = (Category) data.getSerializableExtra("category");
                model = (Category) data.getSerializableExtra("model");
                categories = data.getStringExtra("categories");
                properties = data.getStringExtra("properties");
                color_size = data.getStringExtra("color_size");
                is_online = data.getStringExtra("is_online");

                if (is_online != null && is_online.equals("1")) {
                    online = 1;
                    onlineProduct_lay.setVisibility(View.VISIBLE);
                    addressVisibleFor.setVisibility(View.VISIBLE);
                    addressVisibleFor.setText(note_online);
                    quantity_lay.setVisibility(View.VISIBLE);
                } else {
                    online = 0;
                    onlineProduct_lay.setVisibility(View.GONE);
                    addressVisibleFor.setVisibility(View.VISIBLE);
                    addressVisibleFor.setText(note_offline);
                    quantity_lay.setVisibility(View.GONE);
                }
                selectedLay.setVisibility(View.VISIBLE);
                // baseCategory is used here before the null check further down, so the result must
                // carry "categoryBase".
                categoryName.setText(baseCategory.getName());
                category_et.setText(baseCategory.getName());
                categoryLay2.setVisibility(View.GONE);

                // JSON of four characters or fewer (such as the default "[]") counts as empty and
                // hides the specifications section.
                if (properties != null && properties.length() > 4) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Properties>>() {
                    }.getType();
                    ArrayList<Properties> attributesArrayList2 = gson.fromJson(properties, listType);
                    setUpProperties(attributesArrayList2);
                    specificationsLay.setVisibility(View.VISIBLE);
                } else specificationsLay.setVisibility(View.GONE);

                if (color_size != null && color_size.length() > 4) {
                    // clear() empties the old list object, and Gson then assigns a new one, which
                    // is why setUpColorSize must build a new adapter.
                    colorSizeArrayList.clear();
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<ColorSize>>() {
                    }.getType();
                    colorSizeArrayList = gson.fromJson(color_size, listType);
                    setUpColorSize();
                    color_size_Lay.setVisibility(View.VISIBLE);
                } else {
                    colorSizeArrayList.clear();
                    color_size_Lay.setVisibility(View.GONE);
                }

                // productCategory must be present in the result, because it is dereferenced here.
                if (((productCategory.getIs_color() > 0 || productCategory.getIs_size() > 0)) && online == 1)
                    resultLay.setVisibility(View.VISIBLE);
                else resultLay.setVisibility(View.GONE);


                // parent_id is sent as the parent category field of the upload.
                if (baseCategory != null && baseCategory.getName() != null && !baseCategory.getName().isEmpty()) {
                    parent_id = "" + baseCategory.getId();
                    category_et.setText(baseCategory.getName());
                    categoryName.setText(baseCategory.getName());
                } else subcategoryLay.setVisibility(View.GONE);

                if (subcategory != null && subcategory.getName() != null && !subcategory.getName().isEmpty()) {
                    subcategoryName.setText(subcategory.getName());
                    subcategoryLay.setVisibility(View.VISIBLE);
                } else subcategoryLay.setVisibility(View.GONE);

                if (model != null && model.getName() != null && !model.getName().isEmpty()) {
                    modelName.setText(model.getName());
                    modelLine.setVisibility(View.VISIBLE);
                    modelLay.setVisibility(View.VISIBLE);
                } else {
                    modelLine.setVisibility(View.GONE);
                    modelLay.setVisibility(View.GONE);
                }
            }
        } else if (15 == requestCode && resultCode == RESULT_OK) {
            // Property editor result: the returned JSON replaces properties and the specifications
            // list is rebuilt from it.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {

                properties = data.getStringExtra("properties");
                if (properties != null && properties.length() > 4) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Properties>>() {
                    }.getType();
                    ArrayList<Properties> attributesArrayList2 = gson.fromJson(properties, listType);
                    setUpProperties(attributesArrayList2);
                    specificationsLay.setVisibility(View.VISIBLE);
                } else specificationsLay.setVisibility(View.GONE);
            }
        } else if (24 == requestCode && resultCode == RESULT_OK) {
            // Colour/size editor result. A result of four characters or fewer updates color_size
            // but leaves colorSizeArrayList and its views as they were.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                color_size = data.getStringExtra("color_size");
                if (color_size != null && color_size.length() > 4) {
                    colorSizeArrayList.clear();
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<ColorSize>>() {
                    }.getType();
                    colorSizeArrayList = gson.fromJson(color_size, listType);
                    setUpColorSize();
                }

                if (((productCategory.getIs_color() > 0 || productCategory.getIs_size() > 0)) && online == 1)
                    resultLay.setVisibility(View.VISIBLE);
                else resultLay.setVisibility(View.GONE);
            }
        } else if (25 == requestCode && resultCode == RESULT_OK) {
            // Returning from the upgrade screen repeats the quota check, which goes on to
            // addProduct if posting is now allowed.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                canPost();
            }
        }
    }

    /**
     * Replaces both image lists with the picker result. Each decodable path is rewritten through
     * the picker library at the options' quality and size, and the new file is added to imagePath;
     * undecodable paths stay in imagesList but get no file.
     */
    private void addImages() {
        imagePath.clear();
        imagesList.clear();
        imagesList.addAll(tempList);
        tempList.clear();
        productImagesAdapter.addImage(imagesList);
        for (String path : imagesList) {
            File f = new File(path);
            Bitmap bitmap = new BitmapDrawable(this.getResources(), f.getAbsolutePath()).getBitmap();
            if (bitmap != null) {
                Tools.log("width ", bitmap.getWidth() + " - height " + bitmap.getHeight());
                File newFile = Utility.writeImage2(ProductAddActivity.this, bitmap, new File(path).getName(), optionsImage.getImageQuality(), optionsImage.getWidth(), optionsImage.getHeight());
                // The rewritten file is decoded again only to log its dimensions.
                Bitmap written = new BitmapDrawable(this.getResources(), newFile.getAbsolutePath()).getBitmap();
                Tools.log("width2 ", written.getWidth() + " - height2 " + written.getHeight());
                imagePath.add(newFile);
            }
        }
        recyclerview_photo.setVisibility(View.VISIBLE);
    }

    @BindClick(R.id.displayImageApply)
    private void apply() {
        lay2.setVisibility(View.GONE);
        add_form.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.VISIBLE);
        addImages();
    }

    @BindClick(R.id.displayImageCancel)
    private void close() {
        lay2.setVisibility(View.GONE);
        app_bar.setVisibility(View.VISIBLE);
        add_form.setVisibility(View.VISIBLE);
    }

    @BindClick(R.id.addNewColor)
    private void addNewColor() {
        // The current list travels inside an EditProduct extra, and the edited list returns under
        // code 24.
        EditProduct filter = new EditProduct();
        filter.setColorsSize(colorSizeArrayList);
        Intent intent = new Intent(ProductAddActivity.this, FilterColorSizeActivity.class);
        intent.putExtra("filter", filter);
        intent.putExtra("categoryBase", baseCategory);
        intent.putExtra("category", productCategory);
        startActivityForResult(intent, 24);
    }

    @BindClick(R.id.reset)
    private void reset() {
        baseCategory = null;
        subcategory = null;
        model = null;
        categories = "";
        properties = "[]";
        store.setText(null);
        category_et.setText(null);
        categoryName.setText(null);
        offerTitle.setText(null);
        details.setText(null);
        youtubeLink.setText(null);
        selectCity.setText(null);
        mPhone.setText(null);
        addressProduct.setText(null);
        offerPrice.setText(null);
        quantity.setText(null);
        verify.setImageResource(R.drawable.verified_not);
        imagePath.clear();
        imagesList.clear();
        productImagesAdapter.notifyDataSetChanged();
        productImagesAdapter.addImage(imagesList);
        selectedLay.setVisibility(View.GONE);
        categoryLay2.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the category choice and its derived JSON. selectStore calls it because categories are
     * picked per store.
     */
    private void resetStore() {
        baseCategory = null;
        subcategory = null;
        model = null;
        categories = "";
        properties = "[]";
        color_size = "[]";
        category_et.setText(null);
        categoryName.setText(null);
        quantity.setText(null);
        selectedLay.setVisibility(View.GONE);
        categoryLay2.setVisibility(View.VISIBLE);
    }

    /**
     * Each failing check overwrites focusView and errorMsg, so the last failure decides the focus
     * and the snackbar text. For example, an empty title and an empty price focus the price field
     * with the price message. The image check sets a message but no focus.
     */
    private void addProduct() {
        hideKeyboard(this, findViewById(R.id.login_form));
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            snackInternet();
        } else {

            // Reset errors.
            offerTitle.setError(null);
            selectCity.setError(null);
            details.setError(null);
            youtubeLink.setError(null);
            mPhone.setError(null);
            addressProduct.setError(null);
            offerPrice.setError(null);
            quantity.setError(null);

            String allTitle = offerTitle.getText().toString();
            // Line breaks in the description are sent as <br> tags.
            String allDetails = details.getText().toString().replaceAll("\\n", "<br>");
            String allPhone = mPhone.getText().toString();
            address = addressProduct.getText().toString();
            String allPrice = offerPrice.getText().toString();
            String allQuantity = quantity.getText().toString();
            video = youtubeLink.getText().toString();


            boolean cancel = false;
            String errorMsg = null;
            View focusView = null;
            if (TextUtils.isEmpty(allTitle)) {
                offerTitle.setError(getString(R.string.addTitle));
                focusView = offerTitle;
                errorMsg = getString(R.string.addTitle);
                cancel = true;
            }
            if (TextUtils.isEmpty(allPhone)) {
                mPhone.setError(getString(R.string.addPhone));
                focusView = mPhone;
                errorMsg = getString(R.string.addPhone);
                cancel = true;
            }
            if (TextUtils.isEmpty(address)) {
                addressProduct.setError(getString(R.string.addAddress2));
                focusView = addressProduct;
                errorMsg = getString(R.string.addAddress2);
                cancel = true;
            }

            if (TextUtils.isEmpty(city_id)) {
                selectCity.setError(getString(R.string.addCity));
                focusView = selectCity;
                errorMsg = getString(R.string.addCity);
                cancel = true;
            }

            if (TextUtils.isEmpty(region_id)) {
                selectCity.setError(getString(R.string.selectRegion));
                focusView = selectCity;
                errorMsg = getString(R.string.selectRegion);
                cancel = true;
            }

            if (TextUtils.isEmpty(allPrice)) {
                offerPrice.setError(getString(R.string.addPrice));
                focusView = offerPrice;
                errorMsg = getString(R.string.addPrice);
                cancel = true;
            }
            // productCategory is dereferenced here; canPost calls this method only when
            // baseCategory is set, and both come from the same category result. The dialog's OK
            // button opens the colour/size editor under code 24.
            if ((productCategory.getIs_color() > 0 || productCategory.getIs_size() > 0) &&
                    online == 1 && colorSizeArrayList.size() == 0) {
                quantity.setError(getString(R.string.addcolor_require));
                errorMsg = getString(R.string.addcolor_require);
                focusView = quantity;

                new AlertDialog.Builder(this)
                        .setType(3)
                        .setTitle(errorMsg)
                        .setImage(R.drawable.ic_ads_large)
                        .setAnimation(Animation.POP)
                        .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                            @Override
                            public void onClick() {
                                EditProduct filter = new EditProduct();
                                filter.setColorsSize(colorSizeArrayList);
                                Intent intent = new Intent(ProductAddActivity.this, FilterColorSizeActivity.class);
                                intent.putExtra("filter", filter);
                                intent.putExtra("categoryBase", baseCategory);
                                intent.putExtra("category", productCategory);
                                startActivityForResult(intent, 24);
                            }
                        })
                        .build();
                cancel = true;
            }
            // An online product needs a quantity; an offline product with none is sent as "1".
            if (TextUtils.isEmpty(allQuantity) && online == 1) {
                quantity.setError(getString(R.string.addQuantity));
                focusView = quantity;
                errorMsg = getString(R.string.addQuantity);
                cancel = true;
            } else if (TextUtils.isEmpty(allQuantity) && online == 0) {
                allQuantity = "1";
            }
            if (TextUtils.isEmpty(allDetails)) {
                details.setError(getString(R.string.addDescription));
                focusView = details;
                errorMsg = getString(R.string.addDescription);
                cancel = true;
            }
            // Online products need a map location, where a latitude of 0 counts as unset.
            if (lat == 0 && online == 1) {
                errorMsg = getString(R.string.pickUpLocation);
                focusView = locationText;
                cancel = true;
            }
            if (imagesList.isEmpty() || imagePath.isEmpty()) {
                snack(getString(R.string.invalidImage2));
                cancel = true;
                errorMsg = getString(R.string.addImage);
            }
            // An empty link is replaced with a fixed URL so the field always carries a value.
            if (video == null || video.isEmpty()) {
                video = "https://www.youtube.com";
            }
            if (cancel) {
                if (focusView != null) focusView.requestFocus();
                snack(errorMsg);
            } else {

                // The shown country code and the typed number are joined and every "+" is removed;
                // "+966" and "50123" become "96650123".
                String phone = countryCode.getText().toString() + allPhone;
                phone = phone.replace("+", "");

                // Images
                MultipartBody.Part[] surveyImagesParts = null;
                // Each file becomes an "images[]" part; a null file leaves its array slot null.
                if (imagePath.size() > 0) {
                    surveyImagesParts = new MultipartBody.Part[imagePath.size()];

                    for (int index = 0; index < imagePath.size(); index++) {

                        if (imagePath.get(index) == null) continue;
                        RequestBody surveyBody = RequestBody.create(MediaType.parse("image/*"), imagePath.get(index));
                        surveyImagesParts[index] = MultipartBody.Part.createFormData("images[]", imagePath.get(index).getName(), surveyBody);
                    }
                }
                // Validation has already ensured imagePath is non-empty, so falling back to index
                // 0 has a file to use.
                if (img == null) img = imagePath.get(0);
                RequestBody mainImage = RequestBody.create(MediaType.parse("image/*"), img);
                MultipartBody.Part image = MultipartBody.Part.createFormData("image", img.getName(), mainImage);
                MultipartBody.Part image1 = null;
                MultipartBody.Part image2 = null;
                MultipartBody.Part image3 = null;
                MultipartBody.Part image4 = null;
                MultipartBody.Part image5 = null;

                MultipartBody.Part image6 = null;
                MultipartBody.Part image7 = null;
                MultipartBody.Part image8 = null;
                MultipartBody.Part image9 = null;
                MultipartBody.Part image10 = null;

                Tools.log("add Product - ", "\nuser_id " + settings.getCustomerInfo(ProductAddActivity.this).getId() + "\ncategories "+categories+ "\nparent_id "+parent_id+ "\nstore_id "+store_id+ "\ncountry_id "+settings.getCountry().getId()+ "\ncity_id "+city_id+ "\nregion_id "+ region_id+"\nonline "+ online+"\ncolor_size "+color_size+"\nproperties "+properties+"\n" +
                        "(" + lat + " , " + lng + ") - "+allTitle+" - "+phone+" - "+allDetails+" - "+allQuantity+" - "+video+" - "+allPrice
                        +"\nimage "+image+"\nimage1 "+image1+"\nimage2 "+image2+"\nimage3 "+image3+"\nimage4 "+image4+"\nimage5 "+image5
                        +"\nimage6 "+image6+"\nimage7 "+image7+"\nimage8 "+image8+"\nimage9 "+image9+"\nimage10 "+image10);
                // The form is hidden and the button disabled while the upload runs, so a second
                // tap cannot submit twice.
                mProgressView.setVisibility(View.VISIBLE);
                addProduct.setEnabled(false);
                lay2.setVisibility(View.GONE);
                app_bar.setVisibility(View.GONE);
                add_form.setVisibility(View.GONE);

                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCustomerInfo(ProductAddActivity.this).getId());
                RequestBody user_id2 = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCustomerInfo(ProductAddActivity.this).getId());
                RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCountry().getId());
                RequestBody categories2 = RequestBody.create(MediaType.parse("text/plain"), "" + categories);
                RequestBody properties2 = RequestBody.create(MediaType.parse("text/plain"), "" + properties);
                RequestBody color_size2 = RequestBody.create(MediaType.parse("text/plain"), "" + color_size);
                RequestBody store_id2 = RequestBody.create(MediaType.parse("text/plain"), "" + store_id);
                RequestBody online2 = RequestBody.create(MediaType.parse("text/plain"), "" + online);
                RequestBody lat2 = RequestBody.create(MediaType.parse("text/plain"), "" + lat);
                RequestBody lng2 = RequestBody.create(MediaType.parse("text/plain"), "" + lng);
                RequestBody mobile = RequestBody.create(MediaType.parse("text/plain"), "" + phone);
                RequestBody title = RequestBody.create(MediaType.parse("text/plain"), "" + allTitle);
                RequestBody description = RequestBody.create(MediaType.parse("text/plain"), "" + allDetails);
                RequestBody quantityBody = RequestBody.create(MediaType.parse("text/plain"), allQuantity);
                RequestBody isAvail = RequestBody.create(MediaType.parse("text/plain"), "1");
                RequestBody a_video = RequestBody.create(MediaType.parse("text/plain"), video);
                RequestBody price = RequestBody.create(MediaType.parse("text/plain"), allPrice);
                RequestBody city_id2 = RequestBody.create(MediaType.parse("text/plain"), city_id);
                RequestBody region_id2 = RequestBody.create(MediaType.parse("text/plain"), region_id);
                RequestBody parent_id2 = RequestBody.create(MediaType.parse("text/plain"), parent_id);
                RequestBody address2 = RequestBody.create(MediaType.parse("text/plain"), address);
                RequestBody device = RequestBody.create(MediaType.parse("text/plain"), "android");
                RequestBody code = RequestBody.create(MediaType.parse("text/plain"), "177");

                // Parameters are positional, so this argument order must match the router method's
                // declaration.
                subscription = WebService.getInstance().getRouter().addProduct2(
                        settings.getCustomerTokenBearer(),
                        user_id,
                        user_id2,
                        country_id,
                        city_id2,
                        region_id2,
                        categories2,
                        parent_id2,
                        store_id2,
                        color_size2,
                        properties2,
                        online2,
                        isAvail,
                        lat2,
                        lng2,
                        address2,
                        mobile,
                        title,
                        title,
                        description,
                        description,
                        quantityBody,
                        price,
                        a_video,
                        device,
                        code,
                        image, surveyImagesParts)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AddProductResponse>() {
                            // Re-enables the button after every successful stream, including the
                            // branches of onNext that leave it disabled.
                            public void onCompleted() {
                                addProduct.setEnabled(true);
                            }

                            // Restores the form and builds a message: for HTTP errors, the server
                            // error text with the status code and body; otherwise the exception
                            // message.
                            public void onError(Throwable error) {
                                mProgressView.setVisibility(View.GONE);
                                add_form.setVisibility(View.VISIBLE);
                                app_bar.setVisibility(View.VISIBLE);
                                addProduct.setEnabled(true);
                                String errorMessage = "";
                                if (error instanceof HttpException) {
                                    HttpException httpError = (HttpException) error;
                                    // The error body text is shown together with the HTTP status
                                    // code.
                                    ResponseBody resBody = httpError.response().errorBody();
                                    String bodyText = "";
                                    try {
                                        if (resBody != null) bodyText = resBody.string();
                                    } catch (IOException e) {
                                        bodyText = "";
                                    }
                                    errorMessage = getString(R.string.error_server) + "\nCode " + httpError.code() + " - " + bodyText;
                                } else if (error instanceof IOException) {
                                    errorMessage = error.getMessage();
                                } else {
                                    errorMessage = error.getMessage();
                                }
                                // A null message, from an exception without one, shows no dialog,
                                // although the form is already restored.
                                if (errorMessage != null) {
                                    new AlertDialog.Builder(ProductAddActivity.this)
                                            .setType(3)
                                            .setTitle(errorMessage)
                                            .setImage(R.drawable.ic_ads_large)
                                            .setAnimation(Animation.POP)
                                            .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                                                @Override
                                                public void onClick() {
                                                }
                                            })
                                            .build();
                                }
                            }

                            // On success, the packages screen opens with the new post and its id
                            // under type "2", and this screen closes. Error code 501 goes to the
                            // shared API error handler; any other failure shows the server
                            // description.
                            public void onNext(final AddProductResponse response) {
                                mProgressView.setVisibility(View.GONE);
                                if (response.getError().isStatus()) {
                                    addProduct.setEnabled(true);
                                    snack(response.getError().getDesc());
                                    if (response.getError().isStatus()) {
                                        Intent intent = new Intent(ProductAddActivity.this, ProductPackagesActivity.class);
                                        intent.putExtra("id", "" + response.getResponse().getId());
                                        intent.putExtra("post", response.getResponse());
                                        intent.putExtra("type", "2");
                                        startActivity(intent);
                                        finish();
                                    }
                                } else if (response.getError().getCode() == 501) {
                                    add_form.setVisibility(View.VISIBLE);
                                    app_bar.setVisibility(View.VISIBLE);
                                    Tools.apiError(ProductAddActivity.this, getResources().getString(R.string.apiError_AddProduct));

                                } else {
                                    add_form.setVisibility(View.VISIBLE);
                                    app_bar.setVisibility(View.VISIBLE);
                                    snack(response.getError().getDesc());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Loads an interstitial ad and shows it once loaded. Closing, clicking or failing to load each
     * leads to the same packages screen as a successful upload, with the given response.
     */
    private void showInterstitial(AddProductResponse response) {

        //Ads
        MobileAds.initialize(this,
                getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Intent intent = new Intent(ProductAddActivity.this, ProductPackagesActivity.class);
                intent.putExtra("id", "" + response.getResponse().getId());
                intent.putExtra("post", response.getResponse());
                intent.putExtra("type", "2");
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                Intent intent = new Intent(ProductAddActivity.this, ProductPackagesActivity.class);
                intent.putExtra("id", "" + response.getResponse().getId());
                intent.putExtra("post", response.getResponse());
                intent.putExtra("type", "2");
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Intent intent = new Intent(ProductAddActivity.this, ProductPackagesActivity.class);
                intent.putExtra("id", "" + response.getResponse().getId());
                intent.putExtra("post", response.getResponse());
                intent.putExtra("type", "2");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posting requires a base category. The server reports whether the customer may post in that
     * category: true continues to addProduct, false offers an upgrade screen whose result under
     * code 25 runs this check again.
     */
    @BindClick(R.id.canPost)
    private void canPost() {

        if (baseCategory != null) {
            Tools.log("can post ", settings.getCustomerInfo(this).getId() + " - " + baseCategory.getId());
            subscription = WebService.getInstance().getRouter()
                    .checkAdsCount(settings.getCustomerTokenBearer(),
                            settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(),
                            settings.getCountry().getId(), baseCategory.getId(), settings.getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AdsCountResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable error) {
                            // A failed check shows its message, or the generic server error when
                            // there is none, and goes no further.
                            new AlertDialog.Builder(ProductAddActivity.this)
                                    .setType(3)
                                    .setTitle(getResources().getString(R.string.AddPost))
                                    .setMessage(error.getMessage() != null ? error.getMessage() : getString(R.string.error_server))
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
                        public void onNext(AdsCountResponse response) {

                            if (response.isResponse()) {
                                addProduct();
                            } else {
                                new AlertDialog.Builder(ProductAddActivity.this)
                                        .setType(3)
                                        .setTitle(getResources().getString(R.string.AddPost))
                                        .setMessage(getResources().getString(R.string.adsFinished))
                                        .setImage(R.drawable.ic_ads_large)
                                        .setAnimation(Animation.POP)
                                        .setNegativeButton(getResources().getString(R.string.selectCategoryNew), null)
                                        .setPositiveButton(getResources().getString(R.string.upgradeNow), new OnClickListener() {
                                            @Override
                                            public void onClick() {
                                                Intent intent = new Intent(ProductAddActivity.this, AccountsListActivity.class);
                                                intent.putExtra("category_id", "" + baseCategory.getId());
                                                startActivityForResult(intent, 25);
                                            }
                                        })
                                        .build();
                            }
                        }
                    });
        } else {
            snack(getResources().getString(R.string.categorySelectFirst));
        }
    }

    /**
     * The map starts at 0,0 fully zoomed out with every gesture disabled, so it works as a static
     * preview; any tap reaches onMapClick.
     */
    private void onMap(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng sydney = new LatLng(0, 0);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 0));
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // Draws coordinates that were set before the map became ready, such as those from a store
        // selected early.
        if (lat != 0) {
            setMapData();
        }
    }

    @Override
    public void onMapClick(LatLng warehouseLocation) {
        detectLocation();
    }

    /**
     * Clears earlier markers, places one marker using the shared markerOptions, and centres at
     * zoom 14.
     */
    private void setMapData() {
        mMap.clear();
        LatLng latLng = new LatLng(lat, lng);

        // Setting the position for the marker
        markerOptions.position(latLng);

        // Placing a marker on the selected position
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation2));
        mMap.addMarker(markerOptions);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
    }
    /*****************************************************
     *********************** Lifecycle
     ******************************************************/

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels only the latest request, since each call overwrites subscription.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up button goes through the same discard confirmation as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Discard returns RESULT_OK with "update" set to status, and
        // continuing dismisses the dialog.
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.AddPost))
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

    /**
     * Spinner adapter that shows each store's name. Both the closed view and the dropdown rows
     * come from getCustomView, which inflates a fresh row every time and ignores the recycled
     * view.
     */
    public class StoresAdapter extends ArrayAdapter<Stores> {
        ArrayList<Stores> objects;

        public StoresAdapter(Context context, int res, ArrayList<Stores> list) {
            super(context, res, list);
            objects = list;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_spinner, prnt, false);
            TextView name = (TextView) mySpinner.findViewById(R.id.name_text);
            name.setText(objects.get(pos).getName());
            return mySpinner;
        }
    }

}
