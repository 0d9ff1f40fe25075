/*
 * Shows a paged, filterable product list with a category bar, native ads mixed into the rows, and
 * sorting done on the device. Filter state is kept in bracketed id-list strings such as
 * categories, cities and colors, where "[]" means no filter. Every filter change clears the list,
 * sets page back to 1 and calls getProductsList. Its response appends rows, updates the counters
 * and, on a fresh load, requests native ads, which insertAdsInMenuItems splices into the same
 * list. Category, subcategory and model choices are mirrored into the shared Cache so the tags and
 * the filter fragment read the same state. The first and isCategories flags chain getProductsList
 * and getCategories, so an unfiltered start loads products first and then the category bar.
 */
package com.zallatra.ui.activities.product;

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
import androidx.fragment.app.FragmentManager;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_list)
public class ProductsList2Activity extends AppActivity {

    /**
     * Shared component that holds the chosen category, subcategory, model, keyword and first
     * filter response; this class writes it and reads it back to rebuild tags and selections.
     */
    @BindComponent(Cache.class)
    Cache cache;


    @BindView(R.id.all_ads)
    TextView all_ads;
    @BindView(R.id.radio_all)
    RadioButton radio_all;
    @BindView(R.id.radio_online)
    RadioButton radio_online;
    @BindView(R.id.cityFilter)
    TextView cityFilter;
    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.recyclerView_color)
    RecyclerView recyclerView_color;
    @BindView(R.id.recyclerView_size)
    RecyclerView recyclerView_size;
    @BindView(R.id.clearAll)
    TextView clearAll;
    @BindView(R.id.categoryTag)
    TextView categoryTag;
    /**
     * One adapter for each category row (top level, sub, model). Each is created by its setUp
     * method and is null until that method runs, so the selection loops that notify it assume the
     * row was set up.
     */
    ProductCategoriesSmallAdapter categoriesAdapter;
    ProductCategoriesSmallAdapter categoriesSubAdapter;
    ProductCategoriesSmallAdapter categoriesModelAdapter;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.recyclerview_category)
    RecyclerView recyclerview_category;
    @BindView(R.id.recyclerview_subcategory)
    RecyclerView recyclerview_subcategory;
    @BindView(R.id.recyclerview_model)
    RecyclerView recyclerview_model;
    @BindView(R.id.subcategoryTag)
    TextView subcategoryTag;
    @BindView(R.id.searchText)
    TextView searchText;
    @BindView(R.id.modelTag)
    TextView modelTag;
    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.chatCount)
    TextView chatCount;
    @BindView(R.id.categoryListLay)
    View categoryListLay;
    @BindView(R.id.categorySubLay)
    View categorySubLay;
    @BindView(R.id.modelLay)
    View modelLay;
    @BindView(R.id.subcategoryLay)
    View subcategoryLay;
    @BindView(R.id.FilterLay)
    View FilterLay;
    @BindView(R.id.header_lay)
    View header_lay;
    @BindView(R.id.control2)
    View control2;
    @BindView(R.id.productsLay)
    View productsLay;
    @BindView(R.id.nestedSV)
    NestedScrollView nestedSV;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.view_card)
    View view_card;
    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only from a "nearest" result of the city picker and zeroed when a specific city is
     * chosen.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Rows shown by productsAdapter: Ads products mixed with UnifiedNativeAd objects spliced in by
     * insertAdsInMenuItems. Any index into this list may therefore land on an ad instead of a
     * product.
     */
    ArrayList<Object> productsArrayList = new ArrayList<>();
    /**
     * Holds products only, in load order, and is never sorted. The product screen gets its swipe
     * list and start position from here, so those stay correct after sorting or ad insertion.
     */
    ArrayList<Ads> productsArrayListOriginal = new ArrayList<>();
    /**
     * Count of native ads asked for on each fresh load; insertAdsInMenuItems spreads whatever
     * arrives.
     */
    public static final int NUMBER_OF_ADS = 1;
    private AdLoader adLoader;
    /**
     * Ads loaded for the current list. Its size is subtracted from the row count to get the number
     * of products, for example 101 rows with 1 ad gives 100 products.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    ProductsAdapter productsAdapter;
    /**
     * subscription is reused by the like and category requests; productsSubscription is kept so
     * that a fresh load can cancel a products request still in flight.
     */
    Subscription subscription, productsSubscription;
    /**
     * grid_type is the view mode, cycled 1 to 4 by the view_card button; grid is the span count
     * for GridLayoutManager and type is the layout mode passed to ProductsAdapter.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    /**
     * Next page to request, starting at 1. It is incremented only when a response carries product
     * data, so a failed or empty response requests the same page again.
     */
    int page = 1;
    int seller_type = 0;
    /**
     * "0" lists all products and "1" online ones only; it sets the radio buttons and goes into
     * both the products and the categories requests.
     */
    String is_online = "0";
    /**
     * When true, the next products response triggers one getCategories call and clears the flag.
     * Refresh and the radio buttons clear it first so the categories are not fetched twice.
     */
    boolean isCategories = true;
    /**
     * While true, the next products response is stored in the cache as the filter source with its
     * online flag set. getCategories also reads it to decide whether to load products under "All".
     */
    boolean first = true;
    /**
     * True only after a response filled a whole page of 100. When false, the next getProductsList
     * call is a fresh load that hides the list and cancels any request in flight.
     */
    boolean loadMore = false;
    /**
     * True until the first non-empty page of a fresh load has requested native ads. The sort
     * methods notify the adapter only once it is false.
     */
    boolean isAds = true;
    boolean isLoading = false;
    /**
     * Set by a click in any category row and cleared by updateFilter; it is passed to the filter
     * fragment when the filter pane is shown again.
     */
    boolean updateFilterCategory = false;
    /**
     * Bracketed id lists sent as they are to the products request; "[]" means no filter. users,
     * min_price, max_price and keyword use the empty string for none.
     */
    String cities = "[]";
    String regions = "[]";
    String users = "";
    String stores = "[]";
    String colors = "[]";
    String sizes = "[]";
    String categories = "[]";
    String properties = "[]";
    String min_price = "";
    String max_price = "";
    String keyword = "";
    /**
     * Stays 0 when no customer is logged in; it is sent twice in the products request.
     */
    int customer_id = 0;
    int sortType = 0;
    /**
     * Latest products response. The city picker and the filter fragment receive it, so it is null
     * until the first products response arrives.
     */
    ProductsFilterResp categoryProductResp;

    ArrayList<Category> categoryArrayList = new ArrayList<>();
    ArrayList<Category> categorySubArrayList = new ArrayList<>();
    ArrayList<Category> categoryModelArrayList = new ArrayList<>();
    /**
     * Row index of the product whose cart sheet was last opened; menuOptionCart reads it.
     */
    int position_selected = 0;
    /**
     * Filter fragment, created on the first visit to the filter pane and only updated on later
     * visits.
     */
    Fragment myfragment;
    TagColorAdapter tagColorAdapter;
    TagSizeAdapter tagSizeAdapter;
    ArrayList<Color> colorArrayList = new ArrayList<>();
    ArrayList<Size> sizeArrayList = new ArrayList<>();
    CartBottomSheetFragment cartBottomSheetFragment;
    /**
     * Product whose cart sheet was last opened, set together with position_selected.
     */
    Ads product;
    /**
     * Created anew by each sort() call; menuOption dismisses it.
     */
    SortProductsBottomFragment sortProductsBottomFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initialization, because it fills the view fields and the cache that
        // initialization uses at once.
        Spork.bind(this);

        initialization();
    }

    /**
     * category comes from the "category" extra. baseCategory is the selected top-level entry and
     * goes back into the filter when a subcategory is cleared. subcategory is the last selected
     * subcategory and is needed by the model handlers. SubCategory and ModelCategory hold what the
     * tags show. categoryBase and model record the last category and model clicks.
     */
    Category category, baseCategory, subcategory, categoryBase, SubCategory, model, ModelCategory;

    private void initialization() {

        // Clears category state left in the shared cache by an earlier screen, so only this
        // intent's extras decide the starting selection.
        cache.setCategoryName(null);
        cache.setSubCategory(null);
        cache.setModel(null);

        if (settings.isCustomerLogin() && settings.getCustomerInfo(this) != null)
            customer_id = settings.getCustomerInfo(this).getId();
        // The intent extras are read in order and each later extra can override all_ads
        // visibility. For example, a baseCategory extra hides "all ads" even when the all_ads
        // extra is present.
        if (getIntent().getStringExtra("is_online") != null) {
            is_online = getIntent().getStringExtra("is_online");
        }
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
        // This check runs after the keyword block and so overrides the visibility it set: without
        // the all_ads extra the label is hidden even when no keyword was given.
        if (getIntent().getSerializableExtra("all_ads") != null) {
            all_ads.setVisibility(View.VISIBLE);
        } else {
            all_ads.setVisibility(View.GONE);
        }
        if (getIntent().getSerializableExtra("baseCategory") != null) {
            all_ads.setVisibility(View.GONE);
            clearAll.setVisibility(View.VISIBLE);
            baseCategory = (Category) getIntent().getSerializableExtra("baseCategory");
            categoryTag.setText(baseCategory.getName());
            categoryTag.setVisibility(View.VISIBLE);
            // Putting the base category into the cache makes the end of initialization call
            // getCategories, which then selects this category in the bar.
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

        if (this.category != null) {
            cache.setCategory(this.category);
            // A category extra filters the very first request, for example id 12 gives "[12]". The
            // bar selection still follows the cache instead.
            categories = "[" + this.category.getId() + "]";
        }

        // The adapter must exist before any load, since every response callback notifies
        // productsAdapter.
        setUp();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from page 1 with the current filters. isCategories is
                // cleared so the category bar is not fetched again.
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

        radio_all.setChecked(is_online.equals("0"));
        radio_online.setChecked(is_online.equals("1"));

        // Switching all/online changes which categories exist, so the bar is refetched. first is
        // set so that, with no category cached, getCategories reloads products under "All" and the
        // new response becomes the cached filter source.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_all) {
                    is_online = "0";
                } else {
                    is_online = "1";
                }

                first = true;
                isCategories = false;
                getCategories();
            }
        });

        // The city saved in settings becomes the starting city filter, for example city id 5 gives
        // "[5]".
        if (settings.getCity() != null && settings.getCity().getName() != null) {
            cities = "[" + settings.getCity().getId() + "]";
            cityFilter.setText(settings.getCity().getName());
        }

        // categoriesAdapter must exist before getCategories runs, because its response notifies
        // that adapter.
        setUpCategories();


        // With a cached category, getCategories selects it and that selection loads the products.
        // Otherwise products load first, and because isCategories is still true their response
        // fetches the category bar. By then first has been cleared, so the bar does not trigger a
        // second products load.
        if (cache.getCategoryName() != null) {
            isCategories = false;
            getCategories();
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


    // Spreads the loaded native ads through the list once it holds at least 10 items.
    private void insertAdsInMenuItems() {
        // With no ads the list is only redrawn, which also shows a page whose ad request failed.
        if (mNativeAds.size() <= 0) {
            productsAdapter.notifyDataSetChanged();
            return;
        }

        // The spacing between ads is the row count divided by the ad count, plus 1. For example,
        // 25 rows and 1 ad give an offset of 26, and that single ad goes to position 10. A list
        // under 10 rows gets no ads, though mNativeAds keeps them.
        int offset = (productsArrayList.size() / mNativeAds.size()) + 1;
        int index = 0;
        if (productsArrayList.size() >= 10) {
            for ( UnifiedNativeAd ad : mNativeAds) {
                if (index == 0) {
                    productsArrayList.add(10, ad);
                } else {
                    productsArrayList.add( index, ad);
                }
                index = index + offset;
            }
            productsAdapter.notifyDataSetChanged();
        } else {
            productsAdapter.notifyDataSetChanged();
        }
    }

    private void loadNativeAds() {

        // Each AdLoader is built fresh for a load and replaces the previous one in adLoader. The
        // callbacks read that field to tell whether the batch has finished.
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // Ads are added to the list only once the loader stops loading, so a batch
                        // is inserted in one pass. Until then each arrival only redraws the list.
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
                        // A failure ends the batch as well, so whatever ads did arrive are still
                        // inserted.
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        } else {
                            productsAdapter.notifyDataSetChanged();
                        }

                    }
                }).build();

        // Requests NUMBER_OF_ADS ads in a single batch; the results come back through the
        // callbacks above.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    private void getProductsList() {
        // A fresh load hides the list until its response is in, so rows of the old filter are not
        // shown meanwhile.
        if (!loadMore) {
            recyclerView.setVisibility(View.GONE);
        }
        // isLoading blocks a second page while one is in flight, as overlapping pages would be
        // appended twice. Refresh and filter changes load afresh: they cancel that request
        // instead, so its answer can't fill the cleared list.
        if (isLoading && !loadMore) {
            productsSubscription.unsubscribe();
            isLoading = false;
        }
        if (!isLoading) {
            isLoading = true;
            swipeRefreshLayout.setRefreshing(true);
            Router router = WebService.getInstance().getRouter();

            Tools.log("getProductsList ", customer_id + " - " + settings.getCountry().getId() + " - cities " + cities + " - regions " + regions + " - categories " + categories + "\nproperties " + properties + "\nsize " + sizes + "\ncolors " + colors + " - users " + users + " - stores " + stores + " - min_price " + min_price + " - max_price " + max_price + " - keyword " + keyword + " - is_online " + is_online + " - seller_type " + seller_type + " - page " + page);

            // Every filter field is sent on every page; only page changes between pages of the
            // same filter.
            Observable<ProductsFilterResponse> response = router.getProductsList(settings.getCustomerTokenBearer(), customer_id, customer_id, settings.getCountry().getId(), cities, regions, categories, properties, sizes, colors, users, stores, min_price, max_price, keyword, language, is_online, seller_type, page);

            productsSubscription = response
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ProductsFilterResponse>() {
                        @Override
                        public void onCompleted() {
                            swipeRefreshLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // After a failure, no further page is fetched on scroll; the next load
                            // must be started by a refresh or a filter change.
                            loadMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onNext(ProductsFilterResponse response) {
                            swipeRefreshLayout.setRefreshing(false);

                            // Stored before the null check below, so a response with no body
                            // leaves categoryProductResp null.
                            categoryProductResp = response.getResponse();

                            // Only the first response after the flag is set becomes the cached
                            // filter source, tagged with the online mode it was requested under;
                            // later pages leave the cache as it is.
                            if (first) {
                                first = false;
                                categoryProductResp.setOnline(Integer.parseInt(is_online));
                                cache.setProductsFilterResp(categoryProductResp);
                            }

                            if (response.getResponse() != null && response.getResponse().getProducts_data() != null && response.getResponse().getProducts_data().getData() != null) {
                                page++;
                                productsArrayList.addAll(response.getResponse().getProducts_data().getData());
                                productsArrayListOriginal.addAll(response.getResponse().getProducts_data().getData());
                            }

                            // The cache may hold a keyword set elsewhere, and this brings the
                            // field and the search chip into line with it. An empty cached keyword
                            // clears the search.
                            if (cache.getKeyword() != null && !cache.getKeyword().isEmpty()) {
                                keyword = cache.getKeyword();
                                cache.setKeyword(keyword);

                                searchText.setText(keyword.isEmpty() ? "" : keyword);
                                searchText.setVisibility(View.VISIBLE);
                            } else {
                                keyword = "";
                                cache.setKeyword("");
                                searchText.setText("");
                                searchText.setVisibility(View.GONE);
                            }

                            if (productsArrayList.size() > 0) {
                                // Shows products loaded against the server total, leaving out ads
                                // already in the list. For example, 101 rows with 1 ad and a total
                                // of 340 show 100 / 340.
                                result.setText(getResources().getString(R.string.result) + " " + (productsArrayList.size() - mNativeAds.size()) + " / " + response.getResponse().getProducts_data().getTotal());

                                empty_tv.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                view_card.setVisibility(View.VISIBLE);
                                control2.setVisibility(View.VISIBLE);
                                subcategoryLay.setVisibility(View.VISIBLE);
                                // a full page of 100 means more pages may follow
                                loadMore = response.getResponse().getProducts_data() != null && response.getResponse().getProducts_data().getData() != null && response.getResponse().getProducts_data().getData().size() >= 100;

                                // Only the first non-empty page of a fresh load requests ads;
                                // later pages just redraw, and insertAdsInMenuItems notifies once
                                // the ads arrive.
                                if(isAds) {
                                    isAds=false;
                                    loadNativeAds();
                                }else {
                                    productsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // When the list is empty, loadMore keeps its earlier value, which
                                // is false after any fresh load.
                                result.setText("");
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                view_card.setVisibility(View.GONE);
                                control2.setVisibility(View.GONE);
                                productsAdapter.notifyDataSetChanged();
                            }

                            // Cleared here as well as in onCompleted, so the category chain below
                            // may start further loads straight away.
                            isLoading = false;

                            // Runs once after the first response, so the category bar is built
                            // after the products on the default start path.
                            if (isCategories) {
                                isCategories = false;
                                getCategories();
                            }


                        }
                    });
        }
    }

    private void setUp() {
        // Rebuilt on every view-mode change: a new layout manager with the current span count, a
        // new adapter with the current type, and a fresh scroll listener.
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, grid);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take the full width (2 spans in grid mode); every other row,
                // products and ads alike, takes one span.
                return productsAdapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        productsAdapter = new ProductsAdapter(productsArrayList, type, this, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads item, int position) {
                // The index is taken in the ads-free list, so it matches the swipe list even after
                // sorting or ad insertion. It is -1 if the item is not found there.
                int newPosition=productsArrayListOriginal.indexOf(item);
                Intent intent = new Intent(ProductsList2Activity.this, ProductViewActivity.class);
                ProductsSwipe productsSwipe = new ProductsSwipe(item.getId(), 0, Tools.getProductsList(productsArrayListOriginal,item).size(), Tools.getProductsList(productsArrayListOriginal,item));
                intent.putExtra("products", productsSwipe);
                intent.putExtra("position", newPosition);
                intent.putExtra("product_id", "" + item.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPersonClick(Ads ads, int position) {
                // A store id that is set and not "0" opens the store page. Otherwise a seller
                // opens their profile, in the owner view when the logged-in customer is that
                // seller. With neither, a message is shown.
                if (ads.getStore_id() != null && !ads.getStore_id().isEmpty() && !ads.getStore_id().equals("0")) {
                    final Intent intent = new Intent(ProductsList2Activity.this, StoreDetailsActivity.class);
                    intent.putExtra("store", ads.getStore());
                    intent.putExtra("store_id", "" + ads.getStore_id());
                    intent.putExtra("admin", false);
                    startActivity(intent);
                } else if (ads.getSeller() != null) {
                    final Intent intent;
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(ProductsList2Activity.this).getId() == ads.getSeller().getId()) {
                        intent = new Intent(ProductsList2Activity.this, ProfileViewAsOwnerActivity.class);
                    } else {
                        intent = new Intent(ProductsList2Activity.this, ProfileViewAsActivity.class);
                    }
                    intent.putExtra("customer", ads.getSeller());
                    intent.putExtra("customer_id", "" + ads.getSeller().getId());

                    startActivity(intent);
                } else {
                    snack(getResources().getString(R.string.sellerNotFound));
                }
            }

            @Override
            public void onCallClick(Ads item, int position) {
                if (item.getSeller() != null && item.getSeller().getMobile() != null) {
                    Tools.callProduct(ProductsList2Activity.this, item.getSeller().getMobile(), item.getId());
                }
            }

            @Override
            public void onCommentClick(Ads item, int position) {
                Intent intent = new Intent(ProductsList2Activity.this, ProductCommentActivity.class);
                intent.putExtra("product", item);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads item, int position) {
                // Chat requires login. Tools.chatProduct is called with the product id before the
                // chat screen opens.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(ProductsList2Activity.this);
                } else {
                    Tools.chatProduct(ProductsList2Activity.this, item.getId());
                    Intent chat = new Intent(ProductsList2Activity.this, ChatDetailsActivity.class);
                    chat.putExtra("customer", item.getSeller());
                    chat.putExtra("product", item);
                    if (item.getStore() != null) {
                        chat.putExtra("store", item.getStore());
                    }
                    startActivity(chat);
                }
            }

            @Override
            public void onWishClick(Ads item, int position) {
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(ProductsList2Activity.this);
                } else {
                    likeAds(item, position);
                }
            }

            @Override
            public void onCartClick(Ads item, int position) {

                // Remembered so that menuOptionCart can mark this row after the sheet reports
                // back.
                product = item;
                position_selected = position;

                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads", item);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(),
                        cartBottomSheetFragment.getTag());

            }

            @Override
            public void onImagesClick(Ads item, int position) {

            }

        });
        // The product list sits inside nestedSV, so paging is driven by the outer scroll view and
        // not by the RecyclerView.
        recyclerView.setAdapter(productsAdapter);

        // loads the next page when scrolled to the bottom, counting products only (not ads)
        nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires when the content's bottom edge reaches the viewport: scrollY equals the
                // child height minus the view height, for example 3200 - 1800 = 1400.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (productsArrayList != null && productsArrayList.size() - mNativeAds.size() >= 100 && loadMore) {
                        getProductsList();
                    }
                }
            }
        });
    }

    private void likeAds(Ads ads, int position) {
        Router router = WebService.getInstance().getRouter();
        // Only the product id is sent, with the token, language and country; the request itself
        // does not say whether to like or unlike.
        Observable<TokenResponse> response = router.setAdsLike(settings.getCustomerTokenBearer(), ads.getId(), language, settings.getCountry().getId());

        subscription = response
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
                        // On success the row is rewritten with the same object and the list
                        // redrawn; position is the adapter position, so it indexes the mixed list.
                        // Failures are ignored and nothing changes.
                        productsArrayList.set(position, ads);
                        productsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Cycles through four modes: 1 to 2 (2 columns, type 2), 2 to 3 (1 column, type 3), 3 to 4 (1
     * column, type 4), and 4 back to 1 (2 columns, type 1). Each step calls setUp to apply it.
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

    @BindClick(R.id.clearSearch)
    private void searchText() {
        keyword = "";
        cache.setKeyword("");
        searchText.setVisibility(View.GONE);

        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();
    }

    @BindClick(R.id.cityFilter)
    private void selectCity() {
        // Request code 8 is matched in onActivityResult; the picker receives the latest filter
        // response.
        Intent cat = new Intent(this, FilterCityActivity.class);
        cat.putExtra("filter", categoryProductResp);
        startActivityForResult(cat, 8);
    }

    @BindClick(R.id.shoppingCartLay)
    private void cart() {
        Intent intent = new Intent(this, CartListActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.searchLay)
    private void search() {
        // With a search active, this screen was reached from a search, so finishing goes back to
        // it; otherwise the search screen opens.
        if (keyword != null && !keyword.isEmpty()) {
            finish();
        } else {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    @BindClick(R.id.products_sort)
    private void sort() {
        sortProductsBottomFragment = new SortProductsBottomFragment();
        sortProductsBottomFragment.show(getSupportFragmentManager(),
                sortProductsBottomFragment.getTag());
    }

    /**
     * Requires sort() to have shown the sheet first, or sortProductsBottomFragment is null. Options
     * 1–4 pick a sort; any other value only dismisses the sheet.
     */
    public void menuOption(int option) {
        // Each sort works on the rows already loaded only; it sends no request. The spinner is
        // turned on here and stopReload turns it off.
        sortProductsBottomFragment.dismiss();

        if (option == 1) {
            swipeRefreshLayout.setRefreshing(true);
            sortRelevant();
        } else if (option == 2) {
            swipeRefreshLayout.setRefreshing(true);
            sortNewest();
        } else if (option == 3) {
            swipeRefreshLayout.setRefreshing(true);
            sortLowToHigh();
        } else if (option == 4) {
            swipeRefreshLayout.setRefreshing(true);
            sortHighToLow();
        }
    }

    /**
     * position_selected comes from the last onCartClick. Option 1 marks that row as in the cart, and
     * the cast assumes the row at that position is still an Ads.
     */
    public void menuOptionCart(int option) {
        // Dismisses the sheet and refreshes the cart and chat badges whatever option was picked.
        cartBottomSheetFragment.dismiss();

        if (option == 1) {

            ((Ads) productsArrayList.get(position_selected)).setIs_cart(true);
            productsAdapter.notifyDataSetChanged();

        }

        checkCart();

    }

    /**
     * Sorts by viewers in ascending order and then reverses the list, giving most viewed first.
     * For example, 5, 12, 3 becomes 12, 5, 3. Native ads sort before products and so end up at the
     * end after the reverse.
     */
    private void sortRelevant() {
        sortType = 1;
        Collections.sort(productsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                if (a instanceof Ads && b instanceof Ads) {
                    Ads ad_a = (Ads) a;
                    Ads ad_b = (Ads) b;
                    return Integer.compare(ad_a.getViewers(), ad_b.getViewers());
                }

                // A native ad sorts before every product and ties with another native ad, so
                // both argument orders agree.
                return Boolean.compare(a instanceof Ads, b instanceof Ads);
            }
        });
        Collections.reverse(productsArrayList);
        if(!isAds) {
            productsAdapter.notifyDataSetChanged();
        }
        stopReload();
    }


    /**
     * Keeps the spinner on for 1.5 seconds after a sort and then hides it; the per-second ticks do
     * nothing.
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
     * Sorts oldest first by parsed creation time, then reverses so the newest comes first. A
     * product with a date sorts after one without; two undated products, or a date that fails to
     * parse, compare as equal.
     */
    private void sortNewest() {
        sortType = 2;
        Collections.sort(productsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                if (a instanceof Ads && b instanceof Ads) {
                    Ads ad_a = (Ads) a;
                    Ads ad_b = (Ads) b;
                    try {
                        if (ad_a.getCreated_at() != null && !ad_a.getCreated_at().isEmpty() && ad_b.getCreated_at() != null && !ad_b.getCreated_at().isEmpty()) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
                            Date date_a = formatter.parse(ad_a.getCreated_at());
                            Date date_b = formatter.parse(ad_b.getCreated_at());

                            return date_a.compareTo(date_b);
                        } else if (ad_a.getCreated_at() != null && !ad_a.getCreated_at().isEmpty()) {
                            return 1;
                        }
                    } catch (ParseException e) {

                    }
                    return 0;
                }

                return Boolean.compare(a instanceof Ads, b instanceof Ads);
            }
        });
        Collections.reverse(productsArrayList);
        if(!isAds) {
            productsAdapter.notifyDataSetChanged();
        }
        stopReload();
    }

    /**
     * Ascending by price with no reverse, so the cheapest comes first and native ads stay at the
     * top. An unparseable price counts as 0 and sorts among the cheapest.
     */
    private void sortLowToHigh() {
        sortType = 3;
        Collections.sort(productsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                if (a instanceof Ads && b instanceof Ads) {
                    Ads ad_a = (Ads) a;
                    Ads ad_b = (Ads) b;
                    return Double.compare(ConvertIntoNumeric(ad_a.getPrice()), ConvertIntoNumeric(ad_b.getPrice()));
                }

                return Boolean.compare(a instanceof Ads, b instanceof Ads);
            }
        });
        if(!isAds) {
            productsAdapter.notifyDataSetChanged();
        }        stopReload();
    }

    /**
     * Same ascending comparison as sortLowToHigh and then reversed, so the dearest comes first and
     * native ads end up last.
     */
    private void sortHighToLow() {
        sortType = 4;
        Collections.sort(productsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                if (a instanceof Ads && b instanceof Ads) {
                    Ads ad_a = (Ads) a;
                    Ads ad_b = (Ads) b;
                    return Double.compare(ConvertIntoNumeric(ad_a.getPrice()), ConvertIntoNumeric(ad_b.getPrice()));
                }

                return Boolean.compare(a instanceof Ads, b instanceof Ads);
            }
        });
        Collections.reverse(productsArrayList);
        if(!isAds) {
            productsAdapter.notifyDataSetChanged();
        }        stopReload();
    }

    /**
     * Returns 0 for null or non-numeric text: "12.50" gives 12.5, and "abc" or null gives 0
     * because the thrown exception is caught.
     */
    private double ConvertIntoNumeric(String priceText) {
        double price = 0;
        try {
            price = Double.parseDouble(priceText);
        } catch (Exception e) {

        }
        return price;
    }


    @BindClick(R.id.chatLay)
    private void toolbarChat() {
        Intent intent = new Intent(this, ChatListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the city picker (code 8) with update "true" and an id applies a
        // city. "nearest" clears the city and region lists and keeps the coordinates; otherwise
        // the returned id and region_id strings become the filters.
        if (8 == requestCode && resultCode == RESULT_OK) {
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
                        latitude = 0;
                        longitude = 0;
                        cities = data.getStringExtra("id");
                        regions = data.getStringExtra("region_id");
                    }
                    if (data.getStringExtra("name") != null) {
                        // The name arrives as a bracketed list, and the brackets are stripped for
                        // the label: "[A, B]" becomes "A, B".
                        String city = data.getStringExtra("name").replace("[", "");
                        city = city.replace("]", "");
                        cityFilter.setText(city);
                    }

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
            // Any other result, including a cancelled city picker, clears the city and region
            // filters and reloads.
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

    private void getCategories() {
        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();
        // Categories depend on the online mode and the country, so this request is repeated
        // whenever the radio selection changes.
        Observable<CategoriesResponse> response = router.getCategories_SubCategory(is_online, settings.getCountry().getId(), language);
        subscription = response
                .subscribeOn(Schedulers.newThread())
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
                        // An "All" entry with id 0 is always put first and pre-selected; choosing
                        // it removes the category filter.
                        categoryArrayList.add(0, new Category(0, getResources().getString(R.string.all), true));
                        categoriesAdapter.notifyDataSetChanged();

                        categoryListLay.setVisibility(View.VISIBLE);

                        // With a cached category, the matching entry is selected and clicked,
                        // which loads its subcategories or products. Every other entry is
                        // deselected.
                        if (categoryArrayList.size() > 0 && cache.getCategoryName() != null) {
                            for (int i = 0; i < categoryArrayList.size(); i++) {
                                if (categoryArrayList.get(i).getId() == cache.getCategoryName().getId()) {
                                    categoryArrayList.get(i).setSelected(true);
                                    categoriesAdapter.notifyDataSetChanged();

                                    setCategoryClick(categoryArrayList.get(i));

                                    baseCategory = categoryArrayList.get(i);
                                } else {
                                    categoryArrayList.get(i).setSelected(false);
                                    categoriesAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // With no cached category, products are loaded under "All" only while
                            // first is still true. On the default start path the products response
                            // has already cleared it, so no second load happens.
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
                });
    }

    private void setUpCategories() {

        categorySubLay.setVisibility(View.GONE);
        modelLay.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_category.setLayoutManager(manager);

        categoriesAdapter = new ProductCategoriesSmallAdapter(categoryArrayList, this, false, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {

                // A click in the bar drops any cached subcategory and model, so the new top-level
                // choice starts without them.
                baseCategory = category;
                updateFilterCategory = true;

                cache.setSubCategory(null);
                cache.setModel(null);

                setCategoryClick(category);
            }
        });
        recyclerview_category.setAdapter(categoriesAdapter);

    }

    private void setCategoryClick(Category category) {
        // Id 0 is the "All" entry: the cache and filter are cleared, the lower rows hidden, and
        // products reloaded.
        if (category.getId() == 0) {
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
            // Only the chosen category is sent, for example id 12 gives "[12]".
            categories = "[" + category.getId() + "]";

            categoryBase = category;

            modelLay.setVisibility(View.GONE);

            // A category with children shows the subcategory row, where setUpSubCategories loads
            // the products; a category without children loads here.
            if (category.getCategories() != null && category.getCategories().size() > 0) {
                categorySubLay.setVisibility(View.VISIBLE);
                categorySubArrayList.addAll(category.getCategories());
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

    private void setUpSubCategories() {
        categorySubLay.setVisibility(View.VISIBLE);
        modelLay.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_subcategory.setLayoutManager(manager);

        // A new adapter is built on each call, and a click in it drops any cached model before
        // applying the subcategory.
        categoriesSubAdapter = new ProductCategoriesSmallAdapter(categorySubArrayList, this, false, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {

                updateFilterCategory = true;

                cache.setModel(null);

                setSubCategoryClick(category);
            }
        });
        recyclerview_subcategory.setAdapter(categoriesSubAdapter);

        // Resets the list state before either branch below starts a fresh load.
        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;

        // A cached subcategory with a nonzero id is selected again and applied; otherwise products
        // load under the base category alone.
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

    private void setSubCategoryClick(Category category) {

        Tools.log("category ", new Gson().toJson(category));

        if (category.getId() == 0) {
            modelLay.setVisibility(View.GONE);
            cache.setSubCategory(null);

            // Clearing the subcategory filters by the base category again, so baseCategory must
            // already be set.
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

            // A subcategory with children and a cached model filters by the model id, for example
            // "[44]". The model row stays hidden in both branches.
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


    @BindClick(R.id.modelTag)
    private void modelTag() {
        // Removing the model tag narrows the filter back to the last selected subcategory, which
        // must already be set.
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

    @BindClick(R.id.subcategoryTag)
    private void subcategoryTag() {

        // Deselects every subcategory entry, then filters by baseCategory only and hides the
        // subcategory and model rows and tags.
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
     * Resets every category filter and the related UI without loading; resetFilter calls it before
     * updateFilter, which does the reload.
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

    @BindClick(R.id.categoryTag)
    private void categoryTag() {

        // Same reset as clearViews with the bar selections cleared as well, followed by a reload
        // with no category filter.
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

        // A cached model that is present in the list is selected and applied; otherwise products
        // load with no model filter.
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

    private void setModelClick(Category category) {
        // A null entry or the "All" entry (id 0) falls back to the subcategory filter, so
        // subcategory must be set.
        if (category == null || category.getId() == 0) {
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

    @BindClick(R.id.filter_lay)
    private void toolbarFilter() {
        // Puts the current keyword into the cache so the filter fragment and the later
        // updateFilter call see the same term.
        cache.setKeyword(keyword);

        FilterLay.setVisibility(View.VISIBLE);
        productsLay.setVisibility(View.GONE);
        app_bar.setVisibility(View.GONE);

        // The fragment is created once from the latest filter response; later visits pass the
        // online mode and whether a category was picked in the bar since the last apply.
        if (myfragment != null) {
            ((FilterProductFragment) myfragment).update(is_online, updateFilterCategory);
        } else {
            myfragment = FilterProductFragment.newInstance(categoryProductResp);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment1, myfragment);
            transaction.commit();
        }
    }

    @BindClick(R.id.filter)
    private void resetFilter() {
        clearViews();
        // Applies an empty filter set with reset on; the online mode is kept and seller_type goes
        // back to 0.
        updateFilter("", "[]", "[]", "[]", new ArrayList<Size>(), "[]", new ArrayList<Color>(), "[]", "[]", "", "", is_online, true, 0);
    }

    /**
     * Applies a complete filter set and reloads from page 1. The id lists arrive as bracketed
     * strings such as "[3, 7]", and the color and size lists are copied to build the removable
     * tags. The search term comes from the cache and not from the keyword argument. reset sets
     * first again so the next response is cached as the new filter source.
     */
    public void updateFilter(String keyword, String categories, String properties, String sizes, ArrayList<Size> sizeArrayList, String colors, ArrayList<Color> colorArrayList, String users, String stores, String min_price, String max_price, String is_online, boolean reset, int seller_type) {

        this.colorArrayList.clear();
        this.colorArrayList.addAll(colorArrayList);
        this.sizeArrayList.clear();
        this.sizeArrayList.addAll(sizeArrayList);
        updateFilterCategory = false;
        this.seller_type = seller_type;

        app_bar.setVisibility(View.VISIBLE);
        productsLay.setVisibility(View.VISIBLE);
        FilterLay.setVisibility(View.GONE);

        this.categories = categories;

        if (cache.getKeyword() != null && !cache.getKeyword().isEmpty()) {
            this.keyword = cache.getKeyword();

            cache.setKeyword(this.keyword);


            searchText.setText(this.keyword.isEmpty() ? "" : this.keyword);
            searchText.setVisibility(View.VISIBLE);
        } else {
            this.keyword = "";
            cache.setKeyword("");
            searchText.setText("");
            searchText.setVisibility(View.GONE);
        }

        // Tags are rebuilt from the lists copied above; the color and size strings are assigned
        // just below.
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

        if (this.categories.equals("[]")) {
            all_ads.setVisibility(View.VISIBLE);
        } else {
            all_ads.setVisibility(View.GONE);
        }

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

        if (categorySubArrayList.size() > 0) {
            for (int i = 0; i < categorySubArrayList.size(); i++) {
                categorySubArrayList.get(i).setSelected(false);
                categoriesSubAdapter.notifyDataSetChanged();
            }
        }
        // Reselects the cached category in the bar; setCategoryClick may start a load. That load
        // is cancelled by the final call below, because loadMore is false there.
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

        productsArrayList.clear();
        productsArrayListOriginal.clear();
        mNativeAds.clear();
        page = 1;
        isAds = true;
        loadMore = false;
        getProductsList();
    }

    /**
     * Returns to the product pane without changing any filter.
     */
    public void hideFilter() {
        app_bar.setVisibility(View.VISIBLE);
        productsLay.setVisibility(View.VISIBLE);
        FilterLay.setVisibility(View.GONE);
    }

    private void setUpColor() {
        // Built again whenever the tags are rebuilt. Removing a tag rewrites colors from the
        // remaining ids using List.toString: ids 4 and 9 give "[4, 9]", and removing the last tag
        // gives "[]".
        ArrayList<Integer> list = new ArrayList<>();
        if (colorArrayList.size() > 0) {

            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_color.setLayoutManager(manager);
            recyclerView_color.setNestedScrollingEnabled(false);
            recyclerView_color.setHasFixedSize(false);

            tagColorAdapter = new TagColorAdapter(colorArrayList, this, new ColorClickListener() {
                @Override
                public void onItemClick(Color c, int position) {
                    colorArrayList.remove(c);
                    tagColorAdapter.notifyDataSetChanged();
                    if (colorArrayList.size() > 0) {
                        list.clear();
                        for (int i = 0; i < colorArrayList.size(); i++) {
                            list.add(colorArrayList.get(i).getId());
                        }
                        colors = list.toString();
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

    private void setUpSize() {
        // Works like setUpColor: removing a size tag rewrites sizes from the remaining ids, for
        // example "[2, 5]", or "[]" when none are left, and reloads from page 1.
        ArrayList<Integer> list = new ArrayList<>();
        if (sizeArrayList.size() > 0) {
            recyclerView_size.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_size.setLayoutManager(manager);
            recyclerView_size.setNestedScrollingEnabled(false);
            recyclerView_size.setHasFixedSize(false);

            tagSizeAdapter = new TagSizeAdapter(sizeArrayList, this, new SizeClickListener() {
                @Override
                public void onItemClick(Size s, int position) {
                    sizeArrayList.remove(s);
                    tagSizeAdapter.notifyDataSetChanged();
                    if (sizeArrayList.size() > 0) {
                        list.clear();
                        for (int i = 0; i < sizeArrayList.size(); i++) {
                            list.add(sizeArrayList.get(i).getId());
                        }
                        sizes = list.toString();
                    } else {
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

        // Counts may change on other screens, so the badges are refreshed each time this screen
        // resumes.
        checkCart();

    }

    private void checkCart() {
        // INVISIBLE instead of GONE keeps the badge's space in the layout when the count is zero.
        if (settings.getCartCount() > 0) {
            cartCount.setText("" + settings.getCartCount());
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.INVISIBLE);
        }

        if (settings.getCounts() != null && settings.getCounts().getChats() > 0) {
            chatCount.setText("" + settings.getCounts().getChats());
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
     * Also bound to the back button in the layout. While the filter pane is open it returns to the
     * product list. Otherwise it clears the cached category choices and closes the screen.
     */
    @Override
    @BindClick(R.id.backLay)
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
