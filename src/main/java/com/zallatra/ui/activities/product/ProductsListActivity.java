/*
 * Shows a paged, filterable product list. Intent extras and the shared Cache set the starting
 * category, keyword and online filters. Each change of filter clears the rows, resets page to 1
 * and calls getProductsList, which sends every filter string to the router and appends each page
 * it gets back. Three horizontal strips (category, subcategory, model) write a one-id array string
 * into categories and mirror the choice into Cache, which updateFilter and the removable tag chips
 * read back. The public methods apply choices made in the filter overlay and in the sort and cart
 * sheets. Sorting reorders only the rows already loaded.
 */
package com.zallatra.ui.activities.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Color;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.model.Size;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.data.response.ProductsFilterResp;
import com.zallatra.data.response.ProductsFilterResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.favourite.ProductsAdapter;
import com.zallatra.ui.adapters.filter.ProductCategoriesSmallAdapter;
import com.zallatra.ui.adapters.filter.TagColorAdapter;
import com.zallatra.ui.adapters.filter.TagSizeAdapter;
import com.zallatra.ui.fragments.bottomsheet.CartBottomSheetFragment;
import com.zallatra.ui.fragments.bottomsheet.SortProductsBottomFragment;
import com.zallatra.ui.fragments.filter.FilterProductFragment;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.ColorClickListener;
import com.zallatra.ui.interfaces.OnFavouriteClickListener;
import com.zallatra.ui.interfaces.SizeClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_list)
public class ProductsListActivity extends AppActivity {

    /**
     * Shared Cache component injected by Spork. It holds the selected category, subcategory,
     * model, keyword and the first filter response. These selections outlive list rebuilds and are
     * read back by setCategoryData, setUpSubCategories and updateFilter.
     */
    @BindComponent(Cache.class)
    Cache cache;
    /**
     * Rows handed to ProductsAdapter. They are Ads objects from every loaded page, with
     * UnifiedNativeAd objects that insertAdsInMenuItems may add, which is why the element type is
     * Object. Every fresh load clears it before requesting page 1.
     */
    ArrayList<Object> productsArrayList = new ArrayList<>();
    /**
     * Holds only the Ads from each page, in server order, and never receives ads. The product
     * viewer gets its swipe list and start position from this list, so ad rows can't shift the
     * indexes.
     */
    ArrayList<Ads> productsArrayListOriginal = new ArrayList<>();

    ProductsAdapter productsAdapter;
    /**
     * subscription is shared by the like and category requests; productsSubscription is the
     * product request that getProductsList cancels when a fresh load starts.
     */
    Subscription subscription, productsSubscription;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.view_card)
    View view_card;
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview_category)
    RecyclerView recyclerview_category;
    /**
     * Category passed in the intent; its id becomes the starting categories filter.
     */
    Category category;
    /**
     * Coordinates stored when the city picker returns its nearest option, and reset to 0.0 when it
     * returns a named city.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    /**
     * grid_type is the display mode 1..4 cycled by the view_card button, grid is the grid span
     * count, and type is the item layout code handed to ProductsAdapter.
     */
    int grid_type = 1, grid = 2, type = 1;
    /**
     * One-based page for the next product request. It advances after each response that carries a
     * data list and is reset to 1 on every fresh load.
     */
    int page = 1;
    int seller_type = 0;
    /**
     * "0" means all sellers and "1" means online only. It is sent as is and parsed to int when the
     * first response is cached, so it must stay a numeric string.
     */
    String is_online = "0";
    /**
     * first makes the next product response be stored in the cache as the filter response. It also
     * gates the initial load in setCategoryData when no category is cached.
     */
    boolean isCategories = true, first = true;

    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.chatCount)
    TextView chatCount;

    @BindView(R.id.categoryListLay)
    View categoryListLay;
    @BindView(R.id.recyclerview_model)
    RecyclerView recyclerview_model;

    @BindView(R.id.categorySubLay)
    View categorySubLay;
    @BindView(R.id.modelLay)
    View modelLay;

    @BindView(R.id.categoryTag)
    TextView categoryTag;
    @BindView(R.id.subcategoryTag)
    TextView subcategoryTag;
    @BindView(R.id.modelTag)
    TextView modelTag;

    /**
     * How many native ads one AdLoader request asks for.
     */
    public static final int NUMBER_OF_ADS = 1;
    private AdLoader adLoader;
    /**
     * Native ads received for the current rows, cleared with them on each fresh load. Their count
     * is subtracted from the row count to get the product count shown and used for paging.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * True only while the last page came back full, so the scroll listener may fetch the next
     * page. Every fresh load clears it, so getProductsList treats that call as a new list and
     * hides the grid.
     */
    boolean loadMore = false;
    /**
     * Set on each fresh load and cleared in onNext once rows exist; while it is set, the sort
     * methods reorder rows without redrawing.
     */
    boolean isAds = true;
    boolean isLoading = false;
    /**
     * Set by a tap in any category strip and cleared by updateFilter; handed to
     * FilterProductFragment.update when the overlay is reopened.
     */
    boolean updateFilterCategory = false;
    /**
     * Latest filter response from the product request; handed to the city picker and used to
     * create the filter fragment.
     */
    ProductsFilterResp categoryProductResp;
    @BindView(R.id.FilterLay)
    View FilterLay;
    /**
     * Filter values sent to the product request as strings. List filters hold bracketed id lists
     * such as "[12]" or "[3, 7]", with "[]" meaning no restriction. Prices stay empty when unset.
     */
    String cities = "[]", regions = "[]", users = "", stores = "[]", colors = "[]", sizes = "[]", categories = "[]", properties = "[]", min_price = "", max_price = "";
    String keyword = "";
    /**
     * Logged-in customer's id, or 0 for guests; sent twice with every product request.
     */
    int customer_id = 0;
    @BindView(R.id.header_lay)
    View header_lay;
    @BindView(R.id.control2)
    View control2;
    @BindView(R.id.searchText)
    TextView searchText;
    @BindView(R.id.clearAll)
    TextView clearAll;
    @BindView(R.id.all_ads)
    TextView all_ads;
    int sortType = 0; // 1 relevant , 2 newest ,3 Low , 4 high
    @BindView(R.id.subcategoryLay)
    View subcategoryLay;
    /**
     * Backing lists for the three category strips. The first two get an "All" entry with id 0 at
     * index 0 when they are filled.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    ArrayList<Category> categorySubArrayList = new ArrayList<>();

    ArrayList<Category> categoryModelArrayList = new ArrayList<>();
    ProductCategoriesSmallAdapter categoriesAdapter;
    ProductCategoriesSmallAdapter categoriesSubAdapter;
    ProductCategoriesSmallAdapter categoriesModelAdapter;
    /**
     * Adapter position of the row whose cart button was tapped; menuOptionCart marks that row.
     */
    int position_selected = 0;
    TagSizeAdapter tagSizeAdapter;
    /**
     * Colour and size chips currently applied, copied from updateFilter's selections. Removing a
     * chip rebuilds the matching id list and reloads.
     */
    ArrayList<Color> colorArrayList = new ArrayList<>();
    ArrayList<Size> sizeArrayList = new ArrayList<>();
    @BindView(R.id.recyclerView_size)
    RecyclerView recyclerView_size;
    @BindView(R.id.recyclerView_color)
    RecyclerView recyclerView_color;
    TagColorAdapter tagColorAdapter;
    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.productsLay)
    View productsLay;

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.radio_all)
    RadioButton radio_all;
    @BindView(R.id.radio_online)
    RadioButton radio_online;

    /**
     * Filter fragment, created the first time the overlay opens and reused on later openings.
     */
    Fragment myfragment;

    /**
     * Product whose cart sheet is open.
     */
    Ads product;
    CartBottomSheetFragment cartBottomSheetFragment;

    /**
     * baseCategory is the top-level category whose id the subcategory "All" and the subcategory
     * chip fall back to. SubCategory and ModelCategory feed the chip labels.
     */
    Category baseCategory,SubCategory,model;
    /**
     * subcategory is the last chosen subcategory, whose id the model "All" and the model chip fall
     * back to.
     */
    Category ModelCategory,subcategory,categoryBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must run before initialization, which reads bound views and the injected cache
        // from its first line.
        Spork.bind(this);
        initialization();
    }

    @BindView(R.id.nestedSV)
    NestedScrollView nestedSV;

    private void initialization() {

        // Selections cached by an earlier visit are dropped, so only this intent's extras decide
        // the starting filter.
        cache.setCategoryName(null);
        cache.setSubCategory(null);
        cache.setModel(null);

        // customer_id stays 0 unless a customer is logged in and their info is stored.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(this) != null) {
            customer_id = settings.getCustomerInfo(this).getId();
        }

        if (getIntent().getStringExtra("is_online") != null) {
            is_online = getIntent().getStringExtra("is_online");

        }

        // A keyword extra makes this list a search result. The keyword goes into the cache, where
        // each response reads it back, and is shown as a chip that removes it when tapped.
        if (getIntent().getStringExtra("keyword") != null) {
            keyword = getIntent().getStringExtra("keyword");
            cache.setKeyword(keyword);
            searchText.setText(keyword);
            searchText.setVisibility(View.VISIBLE);
            all_ads.setVisibility(View.GONE);
        } else {
            cache.setKeyword("");
            searchText.setVisibility(View.GONE);
            all_ads.setVisibility(View.VISIBLE);
        }

        if (getIntent().getSerializableExtra("category") != null) {
            category = (Category) getIntent().getSerializableExtra("category");
        }

        // This overrides the all_ads visibility set by the keyword branch, and the category extras
        // below may hide it again. The order of these blocks therefore decides its final state.
        if (getIntent().getSerializableExtra("all_ads") != null) {
            all_ads.setVisibility(View.VISIBLE);
        } else {
            all_ads.setVisibility(View.GONE);
        }

        // Each of the three category extras hides all_ads, shows its chip and is cached.
        // setCategoryData, setUpSubCategories and setUpModel then reselect it in the strips.
        if (getIntent().getSerializableExtra("baseCategory") != null) {
            all_ads.setVisibility(View.GONE);
            clearAll.setVisibility(View.VISIBLE);
            baseCategory = (Category) getIntent().getSerializableExtra("baseCategory");
            categoryTag.setText(baseCategory.getName());
            categoryTag.setVisibility(View.VISIBLE);
            cache.setCategoryName(baseCategory);
        } else {
            categoryTag.setVisibility(View.GONE);
        }

        if (getIntent().getSerializableExtra("SubCategory") != null) {
            all_ads.setVisibility(View.GONE);
            SubCategory = (Category) getIntent().getSerializableExtra("SubCategory");
            subcategoryTag.setText(SubCategory.getName());
            subcategoryTag.setVisibility(View.VISIBLE);
            cache.setSubCategory(SubCategory);
        } else {
            subcategoryTag.setVisibility(View.GONE);
        }

        if (getIntent().getSerializableExtra("ModelCategory") != null) {
            all_ads.setVisibility(View.GONE);
            ModelCategory = (Category) getIntent().getSerializableExtra("ModelCategory");
            modelTag.setText(ModelCategory.getName());
            modelTag.setVisibility(View.VISIBLE);
            cache.setModel(ModelCategory);
        } else {
            modelTag.setVisibility(View.GONE);
        }

        // The category extra sets the starting filter to its single id; for example, id 12 gives
        // "[12]".
        if (category != null) {
            cache.setCategory(category);
            categories = "[" + category.getId() + "]";
        }

        // setUp creates productsAdapter. The refresh, sort and category code that follows all
        // notify it, so it must exist first.
        setUp();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));

        // Pull to refresh restarts from page 1 with the current filters. Native ads are cleared
        // too, so the product count in the result label, which is rows minus ads, stays accurate.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                productsArrayList.clear();
                productsArrayListOriginal.clear();
                mNativeAds.clear();
                page = 1;
                isAds = true;
                loadMore = false;
                isCategories = false;
                getProductsList();
            }
        });
        // The buttons are checked for the starting is_online before the listener is attached, so
        // this step starts no reload.
        radio_all.setChecked(is_online.equals("0"));
        radio_online.setChecked(is_online.equals("1"));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                if (checkedId == R.id.radio_all) {
                    is_online = "0";
                } else {
                    is_online = "1";
                }

                // first is set so the next response is cached again with the new online flag. The
                // categories are then reapplied, and that path starts the reload.
                first = true;
                isCategories = false;
                getCategories();
            }
        });

        // A saved city becomes the starting city filter, for example id 5 gives "[5]", and names
        // the city button.
        if (settings.getCity() != null && settings.getCity().getName() != null) {
            cities = "[" + settings.getCity().getId() + "]";
            cityFilter.setText(settings.getCity().getName());
        }

        // The category adapter must exist before getCategories runs, because setCategoryData
        // notifies it and starts the first product load.
        setUpCategories();
        getCategories();

    }

    /**
     * Places the loaded native ads among the product rows, then redraws. Nothing is inserted when
     * there are fewer than 10 rows. Otherwise the first ad goes to index 10 and each later one
     * goes offset rows past the previous insertion point, counting from 0. For example, with 30
     * rows and 2 ads, offset is 30 / 2 + 1 = 16, so the ads land at 10 and 16.
     */
    private void insertAdsInMenuItems() {
        // With no ads loaded the rows are only redrawn.
        if (mNativeAds.size() <= 0) {
            productsAdapter.notifyDataSetChanged();
            return;
        }

        int offset = productsArrayList.size() >= 10 ? productsArrayList.size() / mNativeAds.size() + 1 : 0;
        if (productsArrayList.size() >= 10) {
            int index = 0;
            for (UnifiedNativeAd ad : mNativeAds) {
                if (index == 0) {
                    productsArrayList.add(10, ad);
                } else {
                    productsArrayList.add(index, ad);
                }
                index = index + offset;
            }
            productsAdapter.notifyDataSetChanged();
        } else {
            productsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Requests NUMBER_OF_ADS native ads and stores each one as it arrives. The stored ads are
     * placed into the rows only once the loader has stopped loading, whether the last request
     * succeeded or failed. Arrivals before that only redraw.
     */
    private void loadNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(ProductsListActivity.this, "ca-app-pub-3940256099942544/2247696110");// test id
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mNativeAds.add(unifiedNativeAd);
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        } else {
                            productsAdapter.notifyDataSetChanged();
                        }
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        } else {
                            productsAdapter.notifyDataSetChanged();
                        }
                    }
                }).build();

        // A single request asks for all NUMBER_OF_ADS ads; the callbacks above fire once per ad or
        // failure.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    /**
     * Loads one page for the current filters and appends it. A call made while loadMore is set
     * fetches the next page. Any other call is a fresh load, which hides the grid until results
     * arrive.
     */
    private void getProductsList() {

        if (!loadMore) {
            recyclerView.setVisibility(View.GONE);
        }
        // isLoading lets only one product request run at a time. A next page asked for while a
        // request is in flight is dropped, not queued; a fresh load cancels that request instead,
        // so its answer can't fill the cleared list. onCompleted, onError and the end of onNext
        // each clear it.
        if (isLoading && !loadMore) {
            productsSubscription.unsubscribe();
            isLoading = false;
        }
        if (!isLoading) {
            isLoading = true;
            swipeRefreshLayout.setRefreshing(true);
            Router router = WebService.getInstance().getRouter();
            // Logs every filter value sent, for tracing which filters produced a page.
            Tools.log("getProductsList ", customer_id + " - " + settings.getCountry().getId() + " - cities " + cities + " - regions " + regions + " - categories " + categories + "\nproperties " + properties + "\nsize " + sizes + "\ncolors " + colors + " - users " + users + " - stores " + stores + " - min_price " + min_price + " - max_price " + max_price + " - keyword " + keyword + " - is_online " + is_online + " - seller_type " + seller_type + " - page " + page);
            // The request runs on a new thread and its callbacks on the main thread, so they may
            // touch views. The returned Subscription is kept so a later fresh load can cancel it.
            productsSubscription = router.getProductsList(settings.getCustomerTokenBearer(), customer_id, customer_id, settings.getCountry().getId(), cities, regions, categories, properties, sizes, colors, users, stores, min_price, max_price, keyword, language, is_online, seller_type, page)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ProductsFilterResponse>() {
                        @Override
                        public void onCompleted() {
                            // Stops the spinner and releases the loading guard once the stream
                            // ends.
                            swipeRefreshLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed page stops further paging until a fresh load; rows already
                            // shown stay.
                            loadMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onNext(ProductsFilterResponse response) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Each response replaces categoryProductResp. Only the first after a
                            // reset or online change goes into the cache, tagged with the online
                            // flag then in force.
                            categoryProductResp = response.getResponse();
                            if (first) {
                                first = false;
                                categoryProductResp.setOnline(Integer.parseInt(is_online));
                                cache.setProductsFilterResp(categoryProductResp);
                            }

                            // page moves on only when the response carries a data list, so a
                            // response without one leaves page unchanged.
                            if (response.getResponse() != null && response.getResponse().getProducts_data() != null && response.getResponse().getProducts_data().getData() != null) {
                                page++;

                                // Both lists get the same page; the second never receives ads.
                                productsArrayList.addAll(response.getResponse().getProducts_data().getData());

                                productsArrayListOriginal.addAll(response.getResponse().getProducts_data().getData());
                            }

                            // The cached keyword decides the search: it is copied back into the
                            // field and its chip shown, or both are cleared when the cache holds
                            // none.
                            if (cache.getKeyword() != null && !cache.getKeyword().isEmpty()) {
                                keyword = cache.getKeyword();
                                cache.setKeyword(keyword);
                                searchText.setText(keyword.isEmpty() ? "" : keyword);
                                searchText.setVisibility(View.VISIBLE);
                            } else {
                                keyword = "";
                                cache.setKeyword(keyword);
                                searchText.setText("");
                                searchText.setVisibility(View.GONE);
                            }

                            if (productsArrayList.size() > 0) {
                                // Shows the product count without ad rows over the server total.
                                // For example, 120 rows holding 1 ad with a total of 340 show 119
                                // / 340 after the result label.
                                result.setText(getResources().getString(R.string.result) + " " + (productsArrayList.size() - mNativeAds.size()) + " / " + response.getResponse().getProducts_data().getTotal());
                                empty_tv.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                view_card.setVisibility(View.VISIBLE);
                                control2.setVisibility(View.VISIBLE);
                                subcategoryLay.setVisibility(View.VISIBLE);
                                // The next page is fetched only after a full one. A page of 100
                                // items enables it, while 37 items mean the end was reached.
                                loadMore = response.getResponse().getProducts_data() != null &&
                                        response.getResponse().getProducts_data().getData() != null && response.getResponse().getProducts_data().getData().size() >= 100;
                                // isAds is cleared first, so native ads are not loaded here
                                isAds = false;
                                if (isAds) {
                                    isAds = false;
                                    loadNativeAds();
                                } else {
                                    productsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // With nothing loaded, the empty view replaces the grid and its
                                // controls.
                                result.setText("");
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                view_card.setVisibility(View.GONE);
                                control2.setVisibility(View.GONE);
                                productsAdapter.notifyDataSetChanged();
                            }
                            isLoading = false;
                        }
                    });
        }

    }

    /**
     * Builds the grid and a new ProductsAdapter over the same row list. grid_type calls this again
     * to apply a new span count and item type, so the layout manager, adapter and scroll listener
     * are all replaced each time.
     */
    private void setUp() {
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, grid);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows the adapter reports as headers span the whole width; all others take one
                // column.
                return productsAdapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        productsAdapter = new ProductsAdapter(productsArrayList, type, this, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads ads, final int position) {

                // Index in the ad-free list, so ad rows above the tapped product don't shift the
                // viewer's start position.
                int position_original = productsArrayListOriginal.indexOf(ads);

                Intent intent = new Intent(ProductsListActivity.this, ProductViewActivity.class);
                // The viewer gets the product id and the swipe list that Tools.getProductsList
                // builds from the ad-free list and the tapped product.
                intent.putExtra("products", new ProductsSwipe(ads.getId(), 0, Tools.getProductsList(productsArrayListOriginal, ads).size(), Tools.getProductsList(productsArrayListOriginal, ads)));
                intent.putExtra("position", position_original);
                intent.putExtra("product_id", ads.getId() + "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPersonClick(Ads ads, int position) {
                // A store id other than empty or "0" opens the store page. Otherwise the seller's
                // profile opens, or a message shows when there is no seller.
                if (ads.getStore_id() != null && !ads.getStore_id().isEmpty() && !ads.getStore_id().equals("0")) {
                    { // store
                        Intent intent = new Intent(ProductsListActivity.this, StoreDetailsActivity.class);
                        intent.putExtra("store", ads.getStore());
                        intent.putExtra("store_id", ads.getStore_id() + "");
                        intent.putExtra("admin", false);
                        startActivity(intent);
                    }
                } else if (ads.getSeller() != null) {
                    Intent intent;
                    // The owner's version of the profile opens when the logged-in customer is the
                    // seller.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(ProductsListActivity.this).getId() == ads.getSeller().getId()) {
                        intent = new Intent(ProductsListActivity.this, ProfileViewAsOwnerActivity.class);
                    } else {
                        intent = new Intent(ProductsListActivity.this, ProfileViewAsActivity.class);
                    }
                    intent.putExtra("customer", ads.getSeller());
                    intent.putExtra("customer_id", ads.getSeller().getId() + "");
                    startActivity(intent);
                } else {
                    snack(getResources().getString(R.string.sellerNotFound));
                }
            }

            @Override
            public void onCallClick(Ads ads, int position) {
                // Calls only when the seller and their mobile number exist.
                if (ads.getSeller() != null && ads.getSeller().getMobile() != null)
                    Tools.callProduct(ProductsListActivity.this, ads.getSeller().getMobile(), ads.getId());
            }

            @Override
            public void onCommentClick(Ads ads, int position) {
                Intent intent = new Intent(ProductsListActivity.this, ProductCommentActivity.class);
                intent.putExtra("product", ads);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads ads, int position) {
                // Guests are sent to login; a logged-in customer reports the chat through Tools,
                // then opens the chat with the seller, product and store when one exists.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(ProductsListActivity.this);
                } else {
                    Tools.chatProduct(ProductsListActivity.this, ads.getId());
                    Intent intent = new Intent(ProductsListActivity.this, ChatDetailsActivity.class);
                    intent.putExtra("customer", ads.getSeller());
                    intent.putExtra("product", ads);
                    if (ads.getStore() != null) {
                        intent.putExtra("store", ads.getStore());
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onWishClick(Ads ads, int position) {
                // Liking needs a logged-in customer; guests are sent to login instead.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(ProductsListActivity.this);
                } else {
                    likeAds(ads, position);
                }
            }

            @Override
            public void onCartClick(Ads ads, int position) {
                // Remembers the product and its row so menuOptionCart can mark that row once the
                // sheet reports back.
                product = ads;
                position_selected = position;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads", ads);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(),
                        cartBottomSheetFragment.getTag()
                );
            }

            @Override
            public void onImagesClick(Ads ads, int position) {

            }
        });
        recyclerView.setAdapter(productsAdapter);
        // The grid sits inside nestedSV, so paging is driven by the scroll view reaching its
        // bottom rather than by the RecyclerView.
        nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the scroll offset equals content height minus
                // viewport height; for example, 5000 and 1800 give 3200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    //code to fetch more data for endless scrolling
                    if (productsArrayList != null && productsArrayList.size() - mNativeAds.size() >= 100) {
                        // loadMore is false after a short or failed page, so reaching the bottom
                        // then does nothing.
                        if (loadMore) {
                            getProductsList();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a like for the product. The response body is not read and a failure changes nothing on
     * screen. On success the same object is written back at its row and the whole list redrawn, so
     * the row shows whatever state that Ads object holds.
     */
    private void likeAds(final Ads ads, final int position) {
        Router router = WebService.getInstance().getRouter();
        subscription = router.setAdsLike(settings.getCustomerTokenBearer(), ads.getId(), language, settings.getCountry().getId()).subscribeOn(Schedulers.newThread())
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
                        productsArrayList.set(position, ads);
                        productsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Cycles four modes, each with its own icon: 1 is two columns with type 1, 2 is two columns
     * with type 2, 3 is one column with type 3, and 4 is one column with type 4, after which it
     * returns to 1. setUp then rebuilds the grid with the new values.
     */
    @BindClick(R.id.view_card)
    private void grid_type() {

        if (grid_type == 1) {
            grid_type = 2;
            grid = 2;
            type = 2;
            view_card_icon.setImageResource(R.drawable.ic_view_card_gray);

        } else if (grid_type == 2) {
            grid_type = 3;
            grid = 1;
            type = 3;
            view_card_icon.setImageResource(R.drawable.ic_view_list);

        } else if (grid_type == 3) {
            grid_type = 4;
            grid = 1;
            type = 4;
            view_card_icon.setImageResource(R.drawable.ic_grid_1);

        } else if (grid_type == 4) {
            grid_type = 1;
            view_card_icon.setImageResource(R.drawable.ic_view_grid);
            grid = 2;
            type = 1;

        }

        setUp();

    }

    /**
     * Tapping the keyword chip drops the keyword from the field and the cache and reloads from
     * page 1, keeping every other filter.
     */
    @BindClick(R.id.searchText)
    private void searchText() {

        keyword = "";
        cache.setKeyword(keyword);
        searchText.setVisibility(View.GONE);
        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();
    }


    @BindView(R.id.cityFilter)
    TextView cityFilter;

    /**
     * Opens the city picker with the latest filter response. Request code 8 routes its result to
     * onActivityResult.
     */
    @BindClick(R.id.cityFilter)
    private void selectCity() {
        Intent intent = new Intent(this, FilterCityActivity.class);
        intent.putExtra("filter", categoryProductResp);
        startActivityForResult(intent, 8);
    }

    @BindClick({R.id.cart})
    private void cart() {
        startActivity(new Intent(this, CartListActivity.class));
    }

    /**
     * Without a keyword this opens search; with one it closes this screen.
     */
    @BindClick(R.id.search)
    private void search() {
        if (keyword == null || keyword.isEmpty()) {
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            finish();
        }
    }

    SortProductsBottomFragment sortProductsBottomFragment;

    /**
     * The sheet's choice comes back through menuOption, which dismisses the sheet kept in this
     * field.
     */
    @BindClick(R.id.sort)
    private void sort() {
        sortProductsBottomFragment = new SortProductsBottomFragment();
        sortProductsBottomFragment.show(getSupportFragmentManager(), sortProductsBottomFragment.getTag());
    }

    /**
     * Applies the sort sheet's choice: 1 most viewed, 2 newest, 3 price low to high, 4 price high
     * to low. Each shows the refresh spinner, which stopReload hides after 1.5 seconds. Any other
     * value only dismisses the sheet.
     */
    public void menuOption(int pos) {
        sortProductsBottomFragment.dismiss();
        if (pos == 1) {
            swipeRefreshLayout.setRefreshing(true);
            sortRelevant();
        } else if (pos == 2) {
            swipeRefreshLayout.setRefreshing(true);
            sortNewest();
        } else if (pos == 3) {
            swipeRefreshLayout.setRefreshing(true);
            sortLowToHigh();
        } else if (pos == 4) {
            swipeRefreshLayout.setRefreshing(true);
            sortHighToLow();
        }
    }

    /**
     * Option 1 marks the row remembered by onCartClick as in the cart, and the badges are
     * refreshed for any option. The cast relies on that row still holding the same Ads, so the
     * rows must not be reloaded or resorted while the sheet is open.
     */
    public void menuOptionCart(int pos) {
        cartBottomSheetFragment.dismiss();
        if (pos == 1) { // cart
            ((Ads) productsArrayList.get(position_selected)).setIs_cart(true);
            productsAdapter.notifyDataSetChanged();
        }
        checkCart();
    }

    /**
     * Sorts only the loaded rows, not the server result. The comparator orders Ads by viewer count
     * ascending and puts non-Ads rows before Ads. The reverse then leaves the most viewed first
     * and ad rows at the end; for example, viewers 5, 40, 12 end as 40, 12, 5.
     */
    private void sortRelevant() {
        sortType = 1;

        Collections.sort(productsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof Ads && o2 instanceof Ads) {
                    Ads s1 = (Ads) o1;
                    Ads s2 = (Ads) o2;
                    return Integer.compare(s1.getViewers(), s2.getViewers());
                }

                return Boolean.compare(o1 instanceof Ads, o2 instanceof Ads);
            }
        });

        Collections.reverse(productsArrayList);
        // While isAds is set the new order is not drawn until a later redraw.
        if (!isAds) {
            productsAdapter.notifyDataSetChanged();
        }

        stopReload();
    }

    /**
     * Hides the spinner after 1500 ms; the ticks every 1000 ms do nothing.
     */
    private void stopReload() {
        new CountDownTimer(1500, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                swipeRefreshLayout.setRefreshing(false);

            }

        }.start();

    }

    /**
     * Compares creation dates parsed with the shown pattern, then reverses so the newest come
     * first. An unparsable date makes the pair compare equal. When only the first row of a pair
     * has a date, that row counts as later. Ad rows end last after the reverse.
     */
    private void sortNewest() {
        sortType = 2;

        Collections.sort(productsArrayList, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof Ads && o2 instanceof Ads) {
                    Ads s1 = (Ads) o1;
                    Ads s2 = (Ads) o2;
                    try {
                        if (s1.getCreated_at() != null && !s1.getCreated_at().isEmpty() && s2.getCreated_at() != null && !s2.getCreated_at().isEmpty())
                            return (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(s1.getCreated_at())).compareTo(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).parse(s2.getCreated_at()));
                        else if (s1.getCreated_at() != null && !s1.getCreated_at().isEmpty())
                            return 1;
                    } catch (ParseException e) {
                    }

                    return 0;
                }

                return Boolean.compare(o1 instanceof Ads, o2 instanceof Ads);
            }
        });


        Collections.reverse(productsArrayList);
        if (!isAds) {
            productsAdapter.notifyDataSetChanged();
        }
        stopReload();
    }

    /**
     * Ascending by price with no reverse, so ad rows stay ahead of the products. Prices that don't
     * parse count as 0 and sort first among the products.
     */
    private void sortLowToHigh() {
        sortType = 3;

        Collections.sort(productsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof Ads && o2 instanceof Ads) {
                    Ads s1 = (Ads) o1;
                    Ads s2 = (Ads) o2;
                    return Double.compare(ConvertIntoNumeric(s1.getPrice()), ConvertIntoNumeric(s2.getPrice()));
                }

                return Boolean.compare(o1 instanceof Ads, o2 instanceof Ads);
            }
        });
        if (!isAds) {
            productsAdapter.notifyDataSetChanged();
        }
        stopReload();
    }

    /**
     * The same comparator as low to high, then reversed. For example, prices 20, 5.5 and an
     * unparsable one end as 20, 5.5, then the unparsable one as 0, with ad rows last.
     */
    private void sortHighToLow() {
        sortType = 4;

        Collections.sort(productsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof Ads && o2 instanceof Ads) {
                    Ads s1 = (Ads) o1;
                    Ads s2 = (Ads) o2;
                    return Double.compare(ConvertIntoNumeric(s1.getPrice()), ConvertIntoNumeric(s2.getPrice()));
                }

                return Boolean.compare(o1 instanceof Ads, o2 instanceof Ads);
            }
        });
        Collections.reverse(productsArrayList);
        if (!isAds) {
            productsAdapter.notifyDataSetChanged();
        }
        stopReload();
    }

    /**
     * Parses a price string; null or non-numeric input, such as "abc", gives 0 so the comparators
     * never throw.
     */
    private double ConvertIntoNumeric(String input) {
        try {
            return Double.parseDouble(input);
        } catch (Exception e) {

            return 0;
        }
    }

    @BindClick(R.id.chat)
    private void toolbarChat() {
        startActivity(new Intent(this, ChatListActivity.class));
    }

    /**
     * Request code 8 with RESULT_OK and update "true" applies the picked place. The nearest option
     * clears the city and region lists and keeps the coordinates, while any other choice takes the
     * id lists from the extras. Any other result, including a cancelled picker, clears city and
     * region and reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (8 == requestCode && resultCode == Activity.RESULT_OK) {

            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                if (data.getStringExtra("id") != null) {
                    if (data.getStringExtra("nearest").equals("true")) {
                        cities = "[]";
                        regions = "[]";
                        if (data.getStringExtra("LAT") != null) {
                            latitude = Double.parseDouble(data.getStringExtra("LAT"));
                        }
                        if (data.getStringExtra("LNG") != null) {
                            longitude = Double.parseDouble(data.getStringExtra("LNG"));
                        }
                        cityFilter.setText(getResources().getString(R.string.nearest));
                    } else {
                        latitude = 0.0;
                        longitude = 0.0;
                        cities = data.getStringExtra("id");
                        regions = data.getStringExtra("region_id");
                    }
                    if (data.getStringExtra("name") != null) {
                        // Bracket characters are stripped for display; for example, "[A, B]" shows
                        // as "A, B".
                        String name = data.getStringExtra("name").replace("[", "").replace("]", "");
                        cityFilter.setText(name);
                    }

                    // Fresh load from page 1 with the new place filter.
                    productsArrayList.clear();
                    productsArrayListOriginal.clear();
                    isAds = true;
                    mNativeAds.clear();
                    page = 1;
                    loadMore = false;
                    getProductsList();
                }
            }

        } else {
            regions = "[]";
            cities = "[]";
            loadMore = false;

            isAds = true;
            productsArrayList.clear();
            productsArrayListOriginal.clear();
            mNativeAds.clear();
            page = 1;
            getProductsList();

        }
    }

    /**
     * Uses the stored category list when it has entries and otherwise fetches it. Both paths end
     * in setCategoryData, which starts the product load.
     */
    private void getCategories() {
        if (Settings.getCategoriesList(this) != null && Settings.getCategoriesList(this).size() > 0) {
            // Cleared before refilling, so the "All" entry that setCategoryData prepends is not
            // doubled when the online switch calls this again.
            categoryArrayList.clear();
            categoryArrayList.addAll(Settings.getCategoriesList(this));
            setCategoryData();
        } else {
            getCategoriesData();
        }
    }

    /**
     * Fetches the category tree, stores it in Settings for later visits and applies it. A failure
     * only stops the spinner; setCategoryData is then never reached, so neither the strip nor the
     * products are loaded.
     */
    private void getCategoriesData() {
        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();
        subscription = router.getAllCategories(settings.getCountry().getId(), language).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(CategoriesResponse response) {
                        categoryArrayList.clear();
                        categoryArrayList.addAll(response.getResponse());

                        Settings.setCategoriesList(ProductsListActivity.this, response.getResponse());

                        setCategoryData();
                    }
                });
    }

    /**
     * Prepends "All" with id 0, shows the strip and selects the cached category, whose click
     * handler loads products. Without a cached category, "All" is selected and products load only
     * while first is set.
     */
    private void setCategoryData() {
        categoryArrayList.add(0, new Category(0, getResources().getString(R.string.all), false));
        categoryListLay.setVisibility(View.VISIBLE);
        if (categoryArrayList.size() > 0 && cache.getCategoryName() != null) {
            boolean listed = false;
            for (int i = 0; i < categoryArrayList.size(); i++) {
                // Every entry is visited: the matching one is selected and clicked, and the rest
                // are unselected. The adapter is notified each pass.
                if (categoryArrayList.get(i).getId() == cache.getCategoryName().getId()) {
                    categoryArrayList.get(i).setSelected(true);
                    categoriesAdapter.notifyDataSetChanged();
                    setCategoryClick(categoryArrayList.get(i));
                    baseCategory = categoryArrayList.get(i);
                    listed = true;
                } else {
                    categoryArrayList.get(i).setSelected(false);
                    categoriesAdapter.notifyDataSetChanged();
                }
            }
            // A cached category below the top level (a category search result) is not in the
            // strip: its products load under the category filter the intent set.
            if (!listed && first) {
                getProductsList();
            }
        } else {
            if (first) {
                categoryArrayList.get(0).setSelected(true);
                categoriesAdapter.notifyDataSetChanged();
                baseCategory = categoryArrayList.get(0);
                productsArrayList.clear();
                productsArrayListOriginal.clear();
                mNativeAds.clear();
                page = 1;
                isAds = true;
                loadMore = false;
                getProductsList();
            }
        }
    }

    /**
     * A tap makes the category the new base. It drops the cached subcategory and model, so the
     * base starts at its own level, then applies it.
     */
    private void setUpCategories() {
        categorySubLay.setVisibility(View.GONE);
        modelLay.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_category.setLayoutManager(manager);
        categoriesAdapter = new ProductCategoriesSmallAdapter(categoryArrayList, this, false, new CategoryClickListener() {
            @Override
            public void onItemClick(final Category category, int position) {
                baseCategory = category;
                updateFilterCategory = true;
                cache.setSubCategory(null);
                cache.setModel(null);
                setCategoryClick(category);
            }
        });
        recyclerview_category.setAdapter(categoriesAdapter);
    }

    /**
     * Id 0 clears the category filter and reloads. Any other category becomes the whole filter. If
     * it has children, the subcategory strip opens with its own "All" first and setUpSubCategories
     * loads; a category without children loads at once.
     */
    private void setCategoryClick(final Category category) {
        if (category.getId() == 0) { // all

            cache.setCategoryName(null);
            categories = "[]";
            categorySubLay.setVisibility(View.GONE);
            modelLay.setVisibility(View.GONE);
            productsArrayList.clear();
            productsArrayListOriginal.clear();
            mNativeAds.clear();
            page = 1;
            isAds = true;
            loadMore = false;
            getProductsList();

        } else {
            categorySubArrayList.clear();
            cache.setCategoryName(category);
            categories = categories.replace("[", "");
            categories = categories.replace("]", "");
            // Replaces any earlier list; for example, choosing id 7 gives "[7]". categoryBase
            // keeps the chosen category.
            categories = "[" + category.getId() + "]";
            categoryBase = category;
            modelLay.setVisibility(View.GONE);

            if (category.getCategories() != null && category.getCategories().size() > 0) {
                categorySubLay.setVisibility(View.VISIBLE);
                categorySubArrayList.addAll(category.getCategories());
                // The subcategory "All" entry starts selected.
                categorySubArrayList.add(0, new Category(0, getResources().getString(R.string.all), true));
                setUpSubCategories();
            } else {
                categorySubLay.setVisibility(View.GONE);
                modelLay.setVisibility(View.GONE);
                productsArrayList.clear();
                productsArrayListOriginal.clear();
                mNativeAds.clear();
                page = 1;
                isAds = true;
                loadMore = false;
                getProductsList();
            }
        }
    }

    @BindView(R.id.recyclerview_subcategory)
    RecyclerView recyclerview_subcategory;

    /**
     * Builds the subcategory strip and resets paging. A cached subcategory is reselected through
     * setSubCategoryClick, which loads. Without one, products load under the base category filter
     * already set.
     */
    private void setUpSubCategories() {
        categorySubLay.setVisibility(View.VISIBLE);
        modelLay.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_subcategory.setLayoutManager(manager);
        categoriesSubAdapter = new ProductCategoriesSmallAdapter(categorySubArrayList, this, false, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                updateFilterCategory = true;
                cache.setModel(null);
                setSubCategoryClick(category);
            }
        });
        recyclerview_subcategory.setAdapter(categoriesSubAdapter);
        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        // Id 0 counts as no cached subcategory, so "All" falls through to the plain load.
        if (categorySubArrayList.size() > 0 && cache.getSubCategory() != null && cache.getSubCategory().getId() != 0) {
            for (int i = 0; i < categorySubArrayList.size(); i++) {
                if (categorySubArrayList.get(i).getId() == cache.getSubCategory().getId()) {
                    categorySubArrayList.get(i).setSelected(true);
                    categoriesSubAdapter.notifyDataSetChanged();
                    setSubCategoryClick(categorySubArrayList.get(i));
                } else {
                    categorySubArrayList.get(i).setSelected(false);
                    categoriesSubAdapter.notifyDataSetChanged();
                }
            }
        } else {
            getProductsList();
        }
    }

    /**
     * "All" returns to the base category's id. Otherwise the subcategory's id is the filter, or
     * the cached model's id when the subcategory has children and a model is cached. The model
     * strip stays hidden in both cases.
     */
    private void setSubCategoryClick(final Category category) {
        Tools.log("category ", new Gson().toJson(category));
        if (category.getId() == 0) { // all
            modelLay.setVisibility(View.GONE);
            cache.setSubCategory(null);
            // For example, base id 7 gives "[7]"; baseCategory must be set, which the category
            // strip and setCategoryData do first.
            categories = "[" + baseCategory.getId() + "]";
            productsArrayList.clear();
            productsArrayListOriginal.clear();
            mNativeAds.clear();
            page = 1;
            isAds = true;
            loadMore = false;
            getProductsList();

        } else {
            cache.setSubCategory(category);
            subcategory = category;
            categories = "[" + subcategory.getId() + "]";
            categoryModelArrayList.clear();

            if (subcategory.isHas_category() && cache.getModel() != null) {
                modelLay.setVisibility(View.GONE);
                categories = "[" + cache.getModel().getId() + "]";
                productsArrayList.clear();
                productsArrayListOriginal.clear();
                mNativeAds.clear();
                page = 1;
                isAds = true;
                loadMore = false;
                getProductsList();
            } else {
                modelLay.setVisibility(View.GONE);
                productsArrayList.clear();
                productsArrayListOriginal.clear();
                mNativeAds.clear();
                page = 1;
                isAds = true;
                loadMore = false;
                getProductsList();
            }
        }
    }

    /**
     * Removing the model chip widens the filter back to the last chosen subcategory; for example,
     * subcategory 15 gives "[15]".
     */
    @BindClick(R.id.modelTag)
    private void modelTag() {
        categories = "[" + subcategory.getId() + "]";
        categoryModelArrayList.clear();
        modelLay.setVisibility(View.GONE);
        modelTag.setVisibility(View.GONE);
        cache.setModel(null);
        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();
    }

    /**
     * Removing the subcategory chip widens the filter to the base category and drops subcategory
     * and model from the cache and the view.
     */
    @BindClick(R.id.subcategoryTag)
    private void subcategoryTag() {
        if (categorySubArrayList.size() > 0) {
            for (int i = 0; i < categorySubArrayList.size(); i++) {
                categorySubArrayList.get(i).setSelected(false);
                categoriesSubAdapter.notifyDataSetChanged();
            }
        }

        categories = "[" + baseCategory.getId() + "]";
        cache.setSubCategory(null);
        cache.setModel(null);
        categorySubArrayList.clear();
        categoryModelArrayList.clear();

        subcategoryLay.setVisibility(View.GONE);
        modelLay.setVisibility(View.GONE);
        subcategoryTag.setVisibility(View.GONE);
        modelTag.setVisibility(View.GONE);
        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();

    }

    /**
     * Clears every category filter, cached selection and strip list, and hides the strips and
     * chips. The strips stay empty until getCategories runs again.
     */
    private void clearViews() {
        categories = "[]";

        cache.setCategoryName(null);
        cache.setSubCategory(null);
        cache.setModel(null);

        categoryArrayList.clear();
        categorySubArrayList.clear();
        categoryModelArrayList.clear();

        categoryListLay.setVisibility(View.GONE);
        categorySubLay.setVisibility(View.GONE);
        modelLay.setVisibility(View.GONE);
        all_ads.setVisibility(View.VISIBLE);
        clearAll.setVisibility(View.GONE);
        categoryTag.setVisibility(View.GONE);
        subcategoryTag.setVisibility(View.GONE);
        modelTag.setVisibility(View.GONE);
    }

    /**
     * Removing the category chip unselects both strips, hides them along with the chips and
     * reloads with no category filter.
     */
    @BindClick(R.id.categoryTag)
    private void categoryTag() {

        if (categorySubArrayList.size() > 0) {
            for (int i = 0; i < categorySubArrayList.size(); i++) {
                categorySubArrayList.get(i).setSelected(false);
                categoriesSubAdapter.notifyDataSetChanged();
            }
        }

        if (categoryArrayList.size() > 0) {
            for (int i = 0; i < categoryArrayList.size(); i++) {
                categoryArrayList.get(i).setSelected(false);
                categoriesAdapter.notifyDataSetChanged();
            }
        }
        categories = "[]";

        cache.setCategoryName(null);
        cache.setSubCategory(null);
        cache.setModel(null);

        categoryListLay.setVisibility(View.GONE);
        categorySubLay.setVisibility(View.GONE);
        modelLay.setVisibility(View.GONE);
        all_ads.setVisibility(View.VISIBLE);
        clearAll.setVisibility(View.GONE);
        categoryTag.setVisibility(View.GONE);
        subcategoryTag.setVisibility(View.GONE);
        modelTag.setVisibility(View.GONE);
        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();
    }

    /**
     * Builds the model strip. A cached model is reselected through setModelClick, which loads;
     * otherwise products reload with the current filter.
     */
    private void setUpModel() {
        modelLay.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_model.setLayoutManager(manager);
        categoriesModelAdapter = new ProductCategoriesSmallAdapter(categoryModelArrayList, this, false, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                updateFilterCategory = true;
                setModelClick(category);
            }
        });
        recyclerview_model.setAdapter(categoriesModelAdapter);
        if (categoryModelArrayList.size() > 0 && cache.getModel() != null) {

            for (int i = 0; i < categoryModelArrayList.size(); i++) {
                if (categoryModelArrayList.get(i).getId() == cache.getModel().getId()) {
                    categoryModelArrayList.get(i).setSelected(true);
                    categoriesModelAdapter.notifyDataSetChanged();
                    setModelClick(categoryModelArrayList.get(i));
                } else {
                    categoryModelArrayList.get(i).setSelected(false);
                    categoriesModelAdapter.notifyDataSetChanged();
                }
            }

        } else {
            productsArrayList.clear();
            productsArrayListOriginal.clear();
            mNativeAds.clear();
            page = 1;
            isAds = true;
            loadMore = false;
            getProductsList();

        }

    }

    /**
     * Null or id 0 selects the subcategory's id. Any other model becomes the filter and is cached.
     */
    private void setModelClick(Category category) {
        if (category == null || category.getId() == 0) { // all
            model = null;
            cache.setModel(null);
            categories = "[" + subcategory.getId() + "]";

        } else {
            cache.setModel(category);
            model = category;
            categories = "[" + model.getId() + "]";

        }

        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();
    }

    /**
     * Filter
     */
    @BindClick(R.id.toolbarFilter)
    private void toolbarFilter() {
        // The keyword is cached first so updateFilter reads it back after the overlay closes. The
        // overlay hides the list and app bar. The fragment is created once from the latest filter
        // response, and later openings only pass the online flag and whether a strip tap changed
        // the category.
        cache.setKeyword(keyword);
        FilterLay.setVisibility(View.VISIBLE);
        productsLay.setVisibility(View.GONE);
        app_bar.setVisibility(View.GONE);

        if (myfragment != null) {
            ((FilterProductFragment) myfragment).update(is_online, updateFilterCategory);
        } else {
            FilterProductFragment filterProductFragment = FilterProductFragment.newInstance(categoryProductResp);
            myfragment = filterProductFragment;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment1, filterProductFragment);
            fragmentTransaction.commit();

        }
    }

    @BindClick(R.id.resetFilter)
    private void resetFilter() {
        // Clears the category state, then applies an empty filter with reset set. The online flag
        // is kept and seller type set to 0.
        clearViews();
        updateFilter("", "[]", "[]", "[]", new ArrayList<Size>(), "[]", new ArrayList<Color>(), "[]", "[]", "", "", is_online, true, 0);
    }


    /**
     * Applies the filter overlay's result and reloads from page 1. The keyword argument is not
     * read; the keyword comes from the cache. The chips are rebuilt from the cached category,
     * subcategory and model.
     */
    public void updateFilter(String keyword, String categories, String properties, String sizes, ArrayList<Size> sizeSelectedList, String
            colors, ArrayList<Color> colorSelectedList, String users, String stores, String min_price, String max_price, String is_online, boolean reset, int
                                     seller_type) {

        // Copied before setUpColor and setUpSize, which build the chips from these lists.
        colorArrayList.clear();
        colorArrayList.addAll(colorSelectedList);
        sizeArrayList.clear();
        sizeArrayList.addAll(sizeSelectedList);
        updateFilterCategory = false;
        this.seller_type = seller_type;

        app_bar.setVisibility(View.VISIBLE);
        productsLay.setVisibility(View.VISIBLE);
        FilterLay.setVisibility(View.GONE);

        // May be replaced below when the cached category is reselected, since setCategoryClick
        // writes its own id list.
        this.categories = categories;

        if (cache.getKeyword() != null && !cache.getKeyword().isEmpty()) {
            this.keyword = cache.getKeyword();
            cache.setKeyword(this.keyword);
            searchText.setText(this.keyword.isEmpty() ? "" : this.keyword);
            searchText.setVisibility(View.VISIBLE);
        } else {
            this.keyword = "";
            cache.setKeyword(this.keyword);
            searchText.setText("");
            searchText.setVisibility(View.GONE);
        }

        setUpColor();
        setUpSize();
        this.properties = properties;
        this.is_online = is_online;
        this.sizes = sizes;
        this.colors = colors;
        this.users = users;
        this.stores = stores;
        this.min_price = min_price;
        this.max_price = max_price;

        // all_ads shows only when the applied category list is empty.
        if (this.categories.equals("[]")) {
            all_ads.setVisibility(View.VISIBLE);

        } else {
            all_ads.setVisibility(View.GONE);

        }

        // A reset sets first so the next response is cached again, clears the cached response and
        // hides the clear-all chip; any other apply shows the chip.
        if (reset) {
            first = true;
            cache.setProductsFilterResp(null);
            clearAll.setVisibility(View.GONE);
        } else {
            clearAll.setVisibility(View.VISIBLE);
        }

        if (cache.getCategoryName() != null) {
            baseCategory = cache.getCategoryName();
            categoryTag.setText(baseCategory.getName());
            categoryTag.setVisibility(View.VISIBLE);
        } else {
            categoryTag.setVisibility(View.GONE);
        }

        if (cache.getSubCategory() != null) {
            SubCategory = cache.getSubCategory();
            subcategoryTag.setText(SubCategory.getName());
            subcategoryTag.setVisibility(View.VISIBLE);
        } else {
            subcategoryTag.setVisibility(View.GONE);
        }

        if (cache.getModel() != null) {
            ModelCategory = cache.getModel();
            modelTag.setText(ModelCategory.getName());
            modelTag.setVisibility(View.VISIBLE);
            cache.setModel(ModelCategory);
        } else {
            modelTag.setVisibility(View.GONE);
        }

        // Subcategory selections are cleared so the reselection below starts from a clean strip.
        if (categorySubArrayList.size() > 0) {
            for (int i = 0; i < categorySubArrayList.size(); i++) {
                categorySubArrayList.get(i).setSelected(false);
                categoriesSubAdapter.notifyDataSetChanged();
            }
        }

        // Reselecting the cached category calls setCategoryClick, which may start a load itself.
        // While that request is in flight, the reload at the end of this method cancels it and
        // loads again.
        if (categoryArrayList.size() > 0 && cache.getCategoryName() != null) {
            for (int i = 0; i < categoryArrayList.size(); i++) {
                if (categoryArrayList.get(i).getId() == cache.getCategoryName().getId()) {
                    categoryArrayList.get(i).setSelected(true);
                    categoriesAdapter.notifyDataSetChanged();
                    setCategoryClick(categoryArrayList.get(i));
                } else {
                    categoryArrayList.get(i).setSelected(false);
                    categoriesAdapter.notifyDataSetChanged();
                }
            }
        }

        // The final fresh load uses every value applied above.
        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();
    }

    /**
     * Closes the overlay without applying anything.
     */
    public void hideFilter() {

        app_bar.setVisibility(View.VISIBLE);
        productsLay.setVisibility(View.VISIBLE);
        FilterLay.setVisibility(View.GONE);
    }

    /**
     * Shows one chip per applied colour. Tapping a chip removes it and rebuilds the colour filter
     * from the remaining ids through List.toString, for example ids 3 and 9 give "[3, 9]", or "[]"
     * when none remain. It then reloads.
     */
    private void setUpColor() {
        final ArrayList<Integer> colorList = new ArrayList<>();
        if (colorArrayList.size() > 0) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_color.setLayoutManager(linearLayoutManager);
            recyclerView_color.setNestedScrollingEnabled(false);
            recyclerView_color.setHasFixedSize(false);

            tagColorAdapter = new TagColorAdapter(colorArrayList, this, new ColorClickListener() {
                @Override
                public void onItemClick(Color color, int position) {

                    colorArrayList.remove(color);
                    tagColorAdapter.notifyDataSetChanged();

                    if (colorArrayList.size() > 0) {
                        colorList.clear();
                        for (int i = 0; i < colorArrayList.size(); i++) {
                            colorList.add(colorArrayList.get(i).getId());
                        }
                        colors = colorList.toString();
                    } else {
                        colors = "[]";
                    }

                    productsArrayList.clear();
                    productsArrayListOriginal.clear();
                    mNativeAds.clear();
                    page = 1;
                    isAds = true;
                    loadMore = false;
                    getProductsList();

                }
            });
            recyclerView_color.setAdapter(tagColorAdapter);
            recyclerView_color.setVisibility(View.VISIBLE);

        } else {
            recyclerView_color.setVisibility(View.GONE);

        }
    }

    /**
     * Same as setUpColor but for sizes; removing the last size chip sets the filter back to "[]".
     */
    private void setUpSize() {

        final ArrayList<Integer> sizeList = new ArrayList<>();

        if (sizeArrayList.size() > 0) {
            recyclerView_size.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_size.setLayoutManager(linearLayoutManager);
            recyclerView_size.setNestedScrollingEnabled(false);
            recyclerView_size.setHasFixedSize(false);
            tagSizeAdapter = new TagSizeAdapter(sizeArrayList, this, new SizeClickListener() {
                @Override
                public void onItemClick(Size size, int position) {
                    sizeArrayList.remove(size);
                    tagSizeAdapter.notifyDataSetChanged();

                    if (sizeArrayList.size() > 0) {
                        sizeList.clear();
                        for (int i = 0; i < sizeArrayList.size(); i++) {
                            sizeList.add(sizeArrayList.get(i).getId());
                        }
                        sizes = sizeList.toString();
                    }else{
                        sizes = "[]";
                    }
                    productsArrayList.clear();
                    productsArrayListOriginal.clear();
                    mNativeAds.clear();
                    page = 1;
                    isAds = true;
                    loadMore = false;
                    getProductsList();
                }
            });
            recyclerView_size.setAdapter(tagSizeAdapter);
        } else {
            recyclerView_size.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge counts are refreshed each time the screen comes back to the front.
        checkCart();
    }

    /**
     * Shows the cart and chat counts from Settings. A zero count, or missing counts for chat,
     * hides its badge but keeps its space.
     */
    private void checkCart() {
        if (settings.getCartCount() > 0) {
            cartCount.setText(settings.getCartCount() + "");
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.INVISIBLE);
        }
        if (settings.getCounts() != null && settings.getCounts().getChats() > 0) {
            chatCount.setText(settings.getCounts().getChats() + "");
            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Bound to the on-screen back button as well as system back. With the filter overlay open,
     * which hides the list, it closes the overlay. Otherwise it drops the cached category
     * selections and finishes.
     */
    @BindClick(R.id.back)
    @Override
    public void onBackPressed() {
        if (productsLay.getVisibility() == View.GONE) {
            app_bar.setVisibility(View.VISIBLE);
            productsLay.setVisibility(View.VISIBLE);
            FilterLay.setVisibility(View.GONE);
        } else {
            cache.setCategoryName(null);
            cache.setSubCategory(null);
            cache.setModel(null);
            finish();
        }
    }

}
