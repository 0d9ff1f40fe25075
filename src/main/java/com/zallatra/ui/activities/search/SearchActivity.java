/*
 * Runs a search screen with four tabs: the product tab shows type-ahead suggestions and opens the
 * product list for a chosen keyword, and the category, user and store tabs page through one search
 * endpoint into grids. The query text, the active tab in flag, the paging counters and the city
 * and region filters are shared fields that every request reads. A tab click, filter result or new
 * query therefore resets the lists and page before calling getSearchList again. Replies arrive on
 * the main thread through RxJava subscribers; a tab's first page builds its adapter and scroll
 * listener, and later pages append and notify. onResume rebuilds the history adapters and reloads
 * history, from the server for logged-in customers or from local storage otherwise.
 */
package com.zallatra.ui.activities.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.Keyword;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.SearchAutoResponse;
import com.zallatra.data.response.SearchRecentlyResponse;
import com.zallatra.data.response.SearchResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.search.SearchAutoAdapter;
import com.zallatra.ui.adapters.search.SearchCategoryAdapter;
import com.zallatra.ui.adapters.search.SearchKeywordsAdapter;
import com.zallatra.ui.adapters.search.SearchProductsAdapter;
import com.zallatra.ui.adapters.search.SearchRecentlyAdapter;
import com.zallatra.ui.adapters.search.SearchUserAdapter;
import com.zallatra.ui.adapters.store.StoreAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.OnFollowClickListener;
import com.zallatra.ui.interfaces.OnKeywordClickListener;
import com.zallatra.ui.interfaces.OnStoreClickListener;
import com.zallatra.ui.interfaces.OnStringClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.WrapContentGridLayoutManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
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
 * Activity whose layout and annotated views, components and click handlers are bound by Spork in
 * onCreate, so none of those fields may be used before that call.
 */
@BindLayout(R.layout.activity_search)
public class SearchActivity extends AppActivity {

    /**
     * Shared cache that carries the chosen keyword to the product list; it is set before a keyword
     * search opens that list and set to null before a category or view-all opens it.
     */
    @BindComponent(Cache.class)
    Cache cache;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.lay_history)
    NestedScrollView lay_history;
    @BindView(R.id.chooseLay)
    View chooseLay;
    @BindView(R.id.selectCityLay)
    View selectCityLay;
    @BindView(R.id.productLine)
    View productLine;
    @BindView(R.id.categoryLine)
    View categoryLine;
    @BindView(R.id.userLine)
    View userLine;
    @BindView(R.id.storesLine)
    View storesLine;
    @BindView(R.id.productTab)
    TextView productTab;
    @BindView(R.id.categoryTab)
    TextView categoryTab;
    @BindView(R.id.userTab)
    TextView userTab;
    @BindView(R.id.storesTab)
    TextView storesTab;
    @BindView(R.id.recently_category_lay)
    View recently_category_lay;
    @BindView(R.id.recently_product_lay)
    View recently_product_lay;
    @BindView(R.id.recently_keywords_lay)
    View recently_keywords_lay;
    // recently
    ArrayList<Category> recentlyCategoriesArray = new ArrayList<>();
    /**
     * History lists filled from the server reply, with keywords also coming from local storage for
     * logged-out users. The adapters hold these same list objects, so they are changed in place
     * with clear and addAll and never reassigned.
     */
    ArrayList<Ads> recentlyProductsArray = new ArrayList<>();
    ArrayList<Keyword> recentlyKeywordsArray = new ArrayList<>();
    //search
    ArrayList<Customer> userList = new ArrayList<>();
    /**
     * Result lists for the category, user and store tabs. Later pages are appended to them, and
     * their adapters wrap these exact objects, so resets use clear rather than new lists.
     */
    ArrayList<Stores> storeList = new ArrayList<>();
    ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * Current query text, kept in step with the SearchView by its listener and written back into
     * it with setQuery on resume, on filter results and on keyword clicks.
     */
    String keyword = "";
    /**
     * Next page to request: set to 1 when a tab, filter or query starts a fresh search, and raised
     * by one after every search reply, including product-tab replies.
     */
    int page = 1;
    /**
     * Page count taken from the latest reply for the active tab; scroll listeners keep requesting
     * only while page is below it.
     */
    int last_page = 1;
    /**
     * Active tab: 0 products with suggestions, 1 categories, 2 users, 3 stores. It picks which
     * part of a search reply is read and whether typing fetches suggestions or reruns the tab
     * search.
     */
    int flag = 0;
    /**
     * Coordinates set when the filter screen returns a nearest-location choice, and zeroed when
     * specific cities are chosen instead.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Sort order sent with every search; nothing in this class changes it from 0.
     */
    int sort = 0;
    /**
     * Search kind sent to the server; the category, user and store tabs set it to 1, 2 and 3, and
     * the product tab leaves it as it was.
     */
    int search_type = 1;
    /**
     * Bracketed id lists sent as filters, where "[]" means no filter; a saved city with id 7 gives
     * "[7]".
     */
    String cities = "[]";
    String regions = "[]";
    String categories = "[]";
    /**
     * Price bounds sent as empty strings; nothing in this class sets them.
     */
    String min_price = "";
    String max_price = "";
    @BindView(R.id.recently_category_list)
    RecyclerView recently_category_list;
    @BindView(R.id.recently_product_list)
    RecyclerView recently_product_list;
    @BindView(R.id.recently_keywords_list)
    RecyclerView recently_keywords_list;
    @BindView(R.id.search_list_user)
    RecyclerView search_list_user;
    @BindView(R.id.search_list_store)
    RecyclerView search_list_store;
    @BindView(R.id.search_list_category)
    RecyclerView search_list_category;
    @BindView(R.id.auto_list)
    RecyclerView auto_list;
    /**
     * Suggestion rows for the product tab, with the typed text put first so it can be picked as
     * is.
     */
    ArrayList<String> autoSearchArray = new ArrayList<>();
    @BindView(R.id.cityFilter)
    TextView cityFilter;
    @BindView(R.id.country_flag)
    ImageView country_flag;
    @BindView(R.id.login_progress)
    View mProgressView;
    /**
     * The four history and suggestion adapters are rebuilt in setUpSearchLists on every resume,
     * while the three tab adapters are made only when a tab's first page arrives, so they can be
     * null until then.
     */
    SearchRecentlyAdapter searchRecentlyAdapter;
    SearchProductsAdapter searchPopularAdapter;
    SearchKeywordsAdapter searchKeywordsAdapter;
    SearchUserAdapter searchUserAdapter;
    StoreAdapter searchStoreAdapter;
    SearchCategoryAdapter searchCategoryAdapter;
    SearchAutoAdapter searchAutoAdapter;
    /**
     * True after a submit and false after any typing; on the product tab a search reply opens the
     * product list only while it is true.
     */
    boolean searchIcon = true;
    /**
     * Holds only the most recent request of any kind; each new call overwrites it, so earlier
     * requests are not cancelled by text changes or onDestroy.
     */
    Subscription subscription;
    /**
     * Becomes true once a server history reply has arrived, and lets onResume show the history
     * panel straight away on later resumes.
     */
    boolean isCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initialization, which reads the bound searchView, cityFilter
        // and flag views.
        Spork.bind(this);
        initialization();
    }

    /**
     * Sets up the country flag, the SearchView, its close button and the saved city filter, then
     * fires the first search with empty text.
     */
    private void initialization() {
        if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
            // The flag is first loaded with NetworkPolicy.OFFLINE, so only Picasso's cache is
            // used. On a cache miss the error callback loads it again over the network, and if
            // that also fails the flag view is hidden.
            Picasso.with(SearchActivity.this).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_flag).into(country_flag, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // The country is checked again because settings may have changed between the
                    // first load and this callback.
                    if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
                        Picasso.with(SearchActivity.this).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).placeholder(R.drawable.ic_flag).into(country_flag, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                country_flag.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            country_flag.setVisibility(View.GONE);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Searchable info is looked up for this activity's own component, so the SearchView uses
        // what the manifest declares for it.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Without an unlimited max width the SearchView keeps its default width instead of filling
        // the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchfor));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                searchIcon = true;

                if (keyword.length() > 0) {
                    page = 1;
                    getSearchList(keyword);
                } else {
                    searchView.setQueryHint(getResources().getString(R.string.searchfor));
                    keyword = "";
                    clearSearch();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing clears searchIcon, so search replies caused by keystrokes never open the
                // product list.
                searchIcon = false;
                keyword = newText;
                if (keyword.length() > 0) {
                    // On the product tab each keystroke fetches suggestions. On other tabs the
                    // latest request is cancelled and the tab search restarts at page 1 with the
                    // new text.
                    if (flag == 0) {
                        getAutoSearch(keyword);
                    } else {
                        if (subscription != null) subscription.unsubscribe();
                        page = 1;
                        getSearchList(keyword);
                    }
                } else {
                    searchView.setQueryHint(getResources().getString(R.string.searchfor));
                    keyword = "";
                    clearSearch();
                }
                return false;
            }
        });
        // These are the internal ids of the appcompat SearchView's close button, magnifier icon
        // and text field; they are looked up only to tint them and to replace the close action.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView magIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);


        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        magIcon.setColorFilter(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        // setQuery fires the text-change listener with empty text, and clearSearch then runs again
        // here with keyword already empty.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                searchView.setQueryHint(getResources().getString(R.string.searchfor));
                keyword = "";
                clearSearch();
            }
        });
        // A saved city becomes the initial filter and label, for example id 7 giving cities "[7]".
        if (settings.getCity() != null && settings.getCity().getName() != null) {
            cities = "[" + settings.getCity().getId() + "]";
            cityFilter.setText(settings.getCity().getName());
        }
        // The first search has empty text on the product tab, so its reply fills no tab list and
        // opens nothing, but it raises page to 2 until a later search resets it. For logged-out
        // users getSearchList also records this empty text with addRecentSearch.
        getSearchList("");
    }

    /**
     * Shows locally stored recent keywords for logged-out users. searchKeywordsAdapter must
     * already exist, which onResume ensures by calling setUpSearchLists first.
     */
    private void getSearchRecentlyListOffline() {
        // When storage holds nothing, recentlyKeywordsArray keeps whatever it held before and is
        // not cleared.
        if (Settings.getRecentSearch(SearchActivity.this) != null && Settings.getRecentSearch(SearchActivity.this).size() > 0) {
            recentlyKeywordsArray.clear();
            Tools.log("recent ", "" + Settings.getRecentSearch(SearchActivity.this).size());
            recentlyKeywordsArray.addAll(Settings.getRecentSearch(SearchActivity.this));
            searchKeywordsAdapter.notifyDataSetChanged();
        }
        // History is shown only on the product tab and only when there are keywords to list.
        if (recentlyKeywordsArray.size() > 0 && flag==0) {
            lay_history.setVisibility(View.VISIBLE);
            recently_keywords_lay.setVisibility(View.VISIBLE);
        } else {
            lay_history.setVisibility(View.GONE);
            recently_keywords_lay.setVisibility(View.GONE);
        }

        // The tab bar and city selector are shown whether or not any history exists.
        chooseLay.setVisibility(View.VISIBLE);
        selectCityLay.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the history adapters over the shared lists and the suggestion adapter; onResume
     * calls it each time, so new adapters replace the old ones.
     */
    private void setUpSearchLists() {
        recently_category_list.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.HORIZONTAL, false));
        searchRecentlyAdapter = new SearchRecentlyAdapter(recentlyCategoriesArray, SearchActivity.this);
        recently_category_list.setAdapter(searchRecentlyAdapter);

        recently_product_list.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.HORIZONTAL, false));
        searchPopularAdapter = new SearchProductsAdapter(recentlyProductsArray, SearchActivity.this);
        recently_product_list.setAdapter(searchPopularAdapter);

        recently_keywords_list.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false));
        // A tapped history keyword goes straight to the product list: the tab lists are emptied,
        // the keyword is cached and also passed as the "keyword" extra.
        searchKeywordsAdapter = new SearchKeywordsAdapter(recentlyKeywordsArray, SearchActivity.this, new OnKeywordClickListener() {
            @Override
            public void onItemClick(Keyword keywords, int position) {
                keyword = keywords.getKeyword();
                if (keyword.length() > 0) {
                    page = 1;
                    // Passing false for submit updates the text without submitting, though the
                    // text-change listener still runs.
                    searchView.setQuery(keyword, false);
                    userList.clear();
                    storeList.clear();
                    categoryList.clear();
                    cache.setKeyword(keyword);
                    Intent intent = new Intent(SearchActivity.this, ProductsListActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }
        });
        recently_keywords_list.setAdapter(searchKeywordsAdapter);
        auto_list.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false));
        // A tapped suggestion, including the typed text in row 0, follows the same path as a
        // history keyword.
        searchAutoAdapter = new SearchAutoAdapter(autoSearchArray, SearchActivity.this, new OnStringClickListener() {
            @Override
            public void onItemClick(String text) {
                keyword = text;
                if (keyword.length() > 0) {
                    page = 1;
                    searchView.setQuery(keyword, false);
                    userList.clear();
                    storeList.clear();
                    categoryList.clear();
                    cache.setKeyword(keyword);
                    Intent intent = new Intent(SearchActivity.this, ProductsListActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }
        });
        auto_list.setAdapter(searchAutoAdapter);
    }

    /**
     * Built when the category tab's first page arrives. Grid of two columns whose scroll listener
     * fetches the next page.
     */
    private void setUpSearchCategoriesLists() {
        search_list_category.setLayoutManager(new WrapContentGridLayoutManager(SearchActivity.this, 2));
        searchCategoryAdapter = new SearchCategoryAdapter(categoryList, SearchActivity.this, R.layout.item_categories_sub_list, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                // The cached keyword is cleared so the product list is opened with only the
                // category, passed as both "category" and "baseCategory".
                cache.setKeyword(null);
                Intent intent = new Intent(SearchActivity.this, ProductsListActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("baseCategory", category);
                startActivity(intent);
            }
        });
        search_list_category.setAdapter(searchCategoryAdapter);
        // Earlier listeners are removed because this setup runs again on every first page, and
        // each call would otherwise add another loader.
        search_list_category.clearOnScrollListeners();
        search_list_category.addOnScrollListener(new EndlessRecyclerOnScrollListener(search_list_category.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // After the first reply page is 2, so with last_page 3 one more request is sent.
                // Once page reaches 3 the condition fails and no further request goes out.
                if (categoryList != null && page < last_page) {
                    getSearchList(keyword);
                }
            }
        });
    }

    /**
     * Built when the user tab's first page arrives: a two-column grid with profile and follow
     * actions and the same paging rule as categories.
     */
    private void setUpSearchUsersLists() {
        search_list_user.setLayoutManager(new WrapContentGridLayoutManager(SearchActivity.this, 2));
        searchUserAdapter = new SearchUserAdapter(userList, SearchActivity.this, new OnFollowClickListener() {
            @Override
            public void onItemClick(Customer customer, int position) {
                Intent intent;
                // The owner version of the profile opens only when a customer is logged in and the
                // tapped id matches their own; anyone else gets the visitor view, with the id also
                // passed as a string.
                if (settings.isCustomerLogin() && settings.getCustomerInfo(SearchActivity.this).getId() == customer.getId()) {
                    intent = new Intent(SearchActivity.this, ProfileViewAsOwnerActivity.class);
                } else {
                    intent = new Intent(SearchActivity.this, ProfileViewAsActivity.class);
                }
                intent.putExtra("customer", customer);
                intent.putExtra("customer_id", "" + customer.getId());
                startActivity(intent);
            }

            @Override
            public void onFollowClick(Customer customer, int position) {
                // Following needs a login, so logged-out users are sent to the login flow instead.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(SearchActivity.this);
                } else {
                    follow(customer);
                }
            }
        });
        search_list_user.setAdapter(searchUserAdapter);
        search_list_user.clearOnScrollListeners();
        search_list_user.addOnScrollListener(new EndlessRecyclerOnScrollListener(search_list_user.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (userList != null && page < last_page) {
                    getSearchList(keyword);
                }
            }
        });
    }

    /**
     * Built when the store tab's first page arrives: a three-column grid that opens store details.
     */
    private void setUpSearchStoreLists() {
        search_list_store.setLayoutManager(new WrapContentGridLayoutManager(SearchActivity.this, 3));
        searchStoreAdapter = new StoreAdapter(storeList, SearchActivity.this, true, true, new OnStoreClickListener() {
            @Override
            public void onItemClick(Stores store, int position) {
                Intent intent;
                intent = new Intent(SearchActivity.this, StoreDetailsActivity.class);
                intent.putExtra("store", store);
                intent.putExtra("store_id", "" + store.getId());
                // The id and position are passed as strings, and "admin" is "false", so the detail
                // screen opens in non-admin mode.
                intent.putExtra("index", "" + position);
                intent.putExtra("admin", "false");
                startActivity(intent);
            }

            @Override
            public void onSettingClick(ImageView settingView, Stores store, int position) {

            }
        });
        search_list_store.setAdapter(searchStoreAdapter);
        search_list_store.clearOnScrollListeners();
        search_list_store.addOnScrollListener(new EndlessRecyclerOnScrollListener(search_list_store.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Stores also need at least 10 rows loaded before more pages are requested, so a
                // first page under 10 stops paging even when last_page is higher.
                if (storeList != null && storeList.size() >= 10 && page < last_page) {
                    getSearchList(keyword);
                }
            }
        });
    }

    /**
     * Returns to the history state: hides and empties every result and suggestion list, then
     * reshows history sections from the lists already held.
     */
    private void clearSearch() {
        search_list_category.setVisibility(View.GONE);
        search_list_user.setVisibility(View.GONE);
        search_list_store.setVisibility(View.GONE);
        auto_list.setVisibility(View.GONE);
        autoSearchArray.clear();
        userList.clear();
        storeList.clear();
        categoryList.clear();
        // The tab adapters may not exist yet if that tab has never loaded a page, hence each null
        // check.
        if (searchUserAdapter != null)
            searchUserAdapter.notifyDataSetChanged();
        if (searchStoreAdapter != null)
            searchStoreAdapter.notifyDataSetChanged();
        if (searchCategoryAdapter != null)
            searchCategoryAdapter.notifyDataSetChanged();
        if (searchAutoAdapter != null)
            searchAutoAdapter.notifyDataSetChanged();
        // For logged-in users each section is shown only if its list has items. The panel itself
        // is shown when any section has items and is not hidden here otherwise.
        if (settings.isCustomerLogin()) {
            if (recentlyCategoriesArray.size() > 0) {
                recently_category_lay.setVisibility(View.VISIBLE);
                lay_history.setVisibility(View.VISIBLE);
            } else {
                recently_category_lay.setVisibility(View.GONE);
            }
            if (recentlyProductsArray.size() > 0) {
                recently_product_lay.setVisibility(View.VISIBLE);
                lay_history.setVisibility(View.VISIBLE);

            } else {
                recently_product_lay.setVisibility(View.GONE);
            }
            if (recentlyKeywordsArray.size() > 0) {
                recently_keywords_lay.setVisibility(View.VISIBLE);
                lay_history.setVisibility(View.VISIBLE);
            } else {
                recently_keywords_lay.setVisibility(View.GONE);
            }
        } else {
            getSearchRecentlyListOffline();
        }

    }


    /**
     * Fetches suggestions for the product tab. The parameter shadows the keyword field, so the
     * reply uses the text that was sent.
     */
    private void getAutoSearch(String keyword) {
        mProgressView.setVisibility(View.VISIBLE);

        // A logged-out user is sent as customer id 0; the active flag, which is 0 on this path,
        // and the language go along with the query.
        subscription = WebService.getInstance().getRouter()
                .getAutoSearch(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this) != null ? settings.getCustomerInfo(this).getId() : 0, settings.getCountry().getId(), flag,
                        keyword, language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchAutoResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    // Only IOException gives feedback, through the connection status; HTTP and
                    // other errors just hide the progress view.
                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                        if (e instanceof HttpException) {
                            HttpException ex = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String err;
                            err = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(SearchAutoResponse searchResponse) {
                        mProgressView.setVisibility(View.GONE);
                        autoSearchArray.clear();
                        autoSearchArray.addAll(searchResponse.getResponse());
                        autoSearchArray.add(0, keyword + "");
                        searchAutoAdapter.notifyDataSetChanged();
                        lay_history.setVisibility(View.GONE);
                        search_list_category.setVisibility(View.GONE);
                        search_list_user.setVisibility(View.GONE);
                        search_list_store.setVisibility(View.GONE);
                        auto_list.setVisibility(View.VISIBLE);
                        // The field is checked rather than the parameter: if the box was emptied
                        // while the request ran, the suggestions just shown are cleared and
                        // history returns.
                        if (SearchActivity.this.keyword.isEmpty()) {
                            clearSearch();
                        }
                    }
                });

    }


    /**
     * Loads history for logged-in customers; it is called only from onResume, after the adapters
     * it notifies have been created.
     */
    private void getSearchRecentlyList() {
        Tools.log(" ", "user_id " + Tools.getCustomer(SearchActivity.this) + " - country_id " + settings.getCountry().getId());
        mProgressView.setVisibility(View.VISIBLE);

        subscription = WebService.getInstance().getRouter()
                .getSearchRecentlyList(settings.getCustomerTokenBearer(), Tools.getCustomer(SearchActivity.this),
                        settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchRecentlyResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                        if (e instanceof HttpException) {
                            HttpException ex = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String err;
                            err = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(SearchRecentlyResponse recentResponse) {
                        // Marks that history data exists, which onResume uses to decide whether to
                        // show the panel at once.
                        isCalled = true;
                        mProgressView.setVisibility(View.GONE);
                        recentlyCategoriesArray.clear();
                        recentlyProductsArray.clear();
                        recentlyKeywordsArray.clear();
                        // Each call replaces all three lists, with products read from the paged
                        // data of the reply.
                        recentlyCategoriesArray.addAll(recentResponse.getResponse().getCategories());
                        recentlyProductsArray.addAll(recentResponse.getResponse().getProducts().getData());
                        recentlyKeywordsArray.addAll(recentResponse.getResponse().getKeywords());
                        searchRecentlyAdapter.notifyDataSetChanged();
                        searchPopularAdapter.notifyDataSetChanged();
                        searchKeywordsAdapter.notifyDataSetChanged();
                        // Unlike the offline path, the panel is shown here on any tab, with each
                        // section hidden when its list is empty.
                        lay_history.setVisibility(View.VISIBLE);
                        chooseLay.setVisibility(View.VISIBLE);
                        selectCityLay.setVisibility(View.VISIBLE);
                        if (recentlyCategoriesArray.size() > 0) {
                            recently_category_lay.setVisibility(View.VISIBLE);

                        } else {
                            recently_category_lay.setVisibility(View.GONE);

                        }
                        if (recentlyProductsArray.size() > 0) {
                            recently_product_lay.setVisibility(View.VISIBLE);

                        } else {
                            recently_product_lay.setVisibility(View.GONE);

                        }
                        if (recentlyKeywordsArray.size() > 0) {
                            recently_keywords_lay.setVisibility(View.VISIBLE);
                        } else {
                            recently_keywords_lay.setVisibility(View.GONE);

                        }
                    }
                });

    }

    /**
     * Runs one page of search for the current tab using the page, filter and sort fields; the
     * reply handler also serves the product tab's submit.
     */
    private void getSearchList(String text) {
        // Logged-out searches are added to local history, including empty text and every
        // per-keystroke rerun on non-product tabs.
        if (!settings.isCustomerLogin()) {
            Tools.addRecentSearch(SearchActivity.this, text);
        }
        mProgressView.setVisibility(View.VISIBLE);
        String tokenBearer = settings.getCustomerTokenBearer();
        Router router = WebService.getInstance().getRouter();
        Tools.log("search ", "user_id " + Tools.getCustomer(SearchActivity.this) + " -country " + settings.getCountry().getId() + " - keyword " + text + " - page " + page + " - cities " + cities + " - regions " + regions + " - categories " + categories + " - min_price " + min_price + " - max_price " + max_price + " - sort " + sort);
        // Tools.getCustomer is passed twice, in two argument positions of the router call.
        subscription = router
                .getSearchList(tokenBearer, Tools.getCustomer(SearchActivity.this), Tools.getCustomer(SearchActivity.this), settings.getCountry().getId(), text, page, cities, regions, categories, min_price, max_price, sort, search_type,
                        language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures show the connection status and HTTP failures a
                        // server-error snack; other errors only hide the progress view.
                        mProgressView.setVisibility(View.GONE);
                        if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else if (e instanceof HttpException) {
                            snack(getResources().getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onNext(SearchResponse searchResponse) {
                        mProgressView.setVisibility(View.GONE);
                        // Page 1 starts a fresh result set, so appended rows from an earlier query
                        // or tab are dropped first.
                        if (page == 1) {
                            userList.clear();
                            storeList.clear();
                            categoryList.clear();
                        }
                        if (flag != 0) {
                            lay_history.setVisibility(View.GONE);
                            auto_list.setVisibility(View.GONE);
                        }
                        // On the product tab, a reply after a non-empty submit opens the product
                        // list; searchIcon stays true, so later product-tab replies with text do
                        // the same until the user types again.
                        if (searchIcon
                                && flag == 0 && keyword.length() > 0) {
                            page = 1;
                            searchView.setQuery(keyword, false);
                            userList.clear();
                            storeList.clear();
                            categoryList.clear();
                            cache.setKeyword(keyword);
                            Intent intent = new Intent(SearchActivity.this, ProductsListActivity.class);
                            intent.putExtra("keyword", keyword);
                            startActivity(intent);
                        }
                        // Only the section for the active tab is read; with flag 0 the reply fills
                        // nothing here.
                        if (flag == 1) {
                            last_page = searchResponse.getResponse().getCategories().getLast_page();
                            categoryList.addAll(searchResponse.getResponse().getCategories().getData());
                            // A tab's first page builds a new adapter and scroll listener over the
                            // list, and later pages only notify the existing adapter.
                            if (page == 1) {
                                setUpSearchCategoriesLists();
                            } else {
                                searchCategoryAdapter.notifyDataSetChanged();
                            }
                        } else if (flag == 2) {
                            last_page = searchResponse.getResponse().getUsers().getLast_page();
                            userList.addAll(searchResponse.getResponse().getUsers().getData());
                            if (page == 1) {
                                setUpSearchUsersLists();
                            } else {
                                searchUserAdapter.notifyDataSetChanged();
                            }
                        } else if (flag == 3) {
                            last_page = searchResponse.getResponse().getStores().getLast_page();
                            storeList.addAll(searchResponse.getResponse().getStores().getData());
                            if (page == 1) {
                                setUpSearchStoreLists();
                            } else {
                                searchStoreAdapter.notifyDataSetChanged();
                            }
                        }
                        // Raised after every reply, so page is always the next page to request.
                        page++;
                    }
                });
    }

    /**
     * Sends a follow or unfollow request for the customer and shows the server's description text;
     * the user list is not refreshed.
     */
    private void follow(Customer customer) {
        String tokenBearer = settings.getCustomerTokenBearer();
        Router router = WebService.getInstance().getRouter();
        Tools.log("follow ", "" + customer.getId());
        subscription = router.follow_unfollow(tokenBearer, customer.getId(), language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else if (e instanceof HttpException) {
                            snack(getResources().getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        // The message shown is the description from the reply's error object,
                        // whatever the outcome.
                        snack(response.getError().getDesc());
                    }
                });
    }


    /**
     * Switches to the product tab. Nothing is requested when it is already active; otherwise the
     * tab lists are emptied and suggestions are fetched for the current text.
     */
    @BindClick(R.id.productTab)
    private void productTab() {
        //products
        productLine.setBackgroundColor(getResources().getColor(R.color.red3));
        categoryLine.setBackgroundColor(getResources().getColor(R.color.white));
        userLine.setBackgroundColor(getResources().getColor(R.color.white));
        storesLine.setBackgroundColor(getResources().getColor(R.color.white));

        productTab.setTextColor(getResources().getColor(R.color.red3));
        categoryTab.setTextColor(getResources().getColor(R.color.gray));
        userTab.setTextColor(getResources().getColor(R.color.gray));
        storesTab.setTextColor(getResources().getColor(R.color.gray));
        // The current text is cached even when it is empty.
        cache.setKeyword(keyword);
        search_list_category.setVisibility(View.GONE);
        search_list_user.setVisibility(View.GONE);
        search_list_store.setVisibility(View.GONE);

        // With empty text getAutoSearch still sends a request, and its reply then calls
        // clearSearch because keyword is empty.
        if (flag != 0) {
            flag = 0;
            userList.clear();
            storeList.clear();
            categoryList.clear();
            getAutoSearch(keyword);
        } else {
            flag = 0;
        }
    }

    /**
     * Switches to categories: shows that grid, resets paging and requests page 1 with the current
     * text; the grid stays empty until setUpSearchCategoriesLists runs on the reply.
     */
    @BindClick(R.id.categoryTab)
    private void categoryTab() {
        productLine.setBackgroundColor(getResources().getColor(R.color.white));
        categoryLine.setBackgroundColor(getResources().getColor(R.color.red3));
        userLine.setBackgroundColor(getResources().getColor(R.color.white));
        storesLine.setBackgroundColor(getResources().getColor(R.color.white));

        productTab.setTextColor(getResources().getColor(R.color.gray));
        categoryTab.setTextColor(getResources().getColor(R.color.red3));
        userTab.setTextColor(getResources().getColor(R.color.gray));
        storesTab.setTextColor(getResources().getColor(R.color.gray));

        search_list_category.setVisibility(View.VISIBLE);
        search_list_user.setVisibility(View.GONE);
        search_list_store.setVisibility(View.GONE);
        auto_list.setVisibility(View.GONE);

        userList.clear();
        storeList.clear();
        categoryList.clear();
        // Page, flag and search_type must be set before getSearchList, which reads them when
        // building the request.
        page = 1;
        flag = 1;
        search_type = 1;
        getSearchList(keyword);
    }

    /**
     * Switches to users, in the same order as the category tab but with flag and search_type 2.
     */
    @BindClick(R.id.userTab)
    private void userTab() {
        productLine.setBackgroundColor(getResources().getColor(R.color.white));
        categoryLine.setBackgroundColor(getResources().getColor(R.color.white));
        userLine.setBackgroundColor(getResources().getColor(R.color.red3));
        storesLine.setBackgroundColor(getResources().getColor(R.color.white));

        productTab.setTextColor(getResources().getColor(R.color.gray));
        categoryTab.setTextColor(getResources().getColor(R.color.gray));
        userTab.setTextColor(getResources().getColor(R.color.red3));
        storesTab.setTextColor(getResources().getColor(R.color.gray));

        search_list_category.setVisibility(View.GONE);
        search_list_user.setVisibility(View.VISIBLE);
        search_list_store.setVisibility(View.GONE);
        auto_list.setVisibility(View.GONE);
        userList.clear();
        storeList.clear();
        categoryList.clear();
        page = 1;
        flag = 2;
        search_type = 2;
        getSearchList(keyword);

    }

    /**
     * Switches to stores with flag and search_type 3; the reset steps come in a different order,
     * but all finish before the request.
     */
    @BindClick(R.id.storesTab)
    private void storesTab() {
        productLine.setBackgroundColor(getResources().getColor(R.color.white));
        categoryLine.setBackgroundColor(getResources().getColor(R.color.white));
        userLine.setBackgroundColor(getResources().getColor(R.color.white));
        storesLine.setBackgroundColor(getResources().getColor(R.color.red3));

        productTab.setTextColor(getResources().getColor(R.color.gray));
        categoryTab.setTextColor(getResources().getColor(R.color.gray));
        userTab.setTextColor(getResources().getColor(R.color.gray));
        storesTab.setTextColor(getResources().getColor(R.color.red3));

        search_list_category.setVisibility(View.GONE);
        search_list_user.setVisibility(View.GONE);
        search_list_store.setVisibility(View.VISIBLE);
        auto_list.setVisibility(View.GONE);
        flag = 3;
        search_type = 3;
        userList.clear();
        storeList.clear();
        categoryList.clear();
        page = 1;
        getSearchList(keyword);
    }

    /**
     * Opens the city filter with request code 8, which onActivityResult checks for.
     */
    @BindClick(R.id.selectCityLay)
    private void filter() {
        startActivityForResult(new Intent(this, FilterCityActivity.class), 8);
    }

    /**
     * Applies the city filter result and reruns the search from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (8 == requestCode && resultCode == RESULT_OK) {

            // A code-8 OK result changes nothing unless "update" is "true" and "id" is present;
            // when it is, "nearest" must also be present, since equals is called on it directly.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true") && data.getStringExtra("id") != null) {

                // Nearest mode drops city and region ids and stores the returned coordinates; LAT
                // and LNG must be decimal strings, because parseDouble throws otherwise.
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
                    // Choosing cities clears the coordinates and takes the id and region lists as
                    // returned.
                    latitude = 0.0;
                    longitude = 0.0;
                    cities = data.getStringExtra("id");
                    regions = data.getStringExtra("region_id");
                }
                // A returned name overrides the label, with brackets stripped, so "[A,B]" shows as
                // "A,B".
                if (data.getStringExtra("name") != null) {
                    String cityNames = data.getStringExtra("name").replace("[", "");
                    cityNames = cityNames.replace("]", "");
                    cityFilter.setText(cityNames);
                }
                page = 1;
                searchView.setQuery(keyword, false);
                userList.clear();
                storeList.clear();
                categoryList.clear();
                getSearchList(keyword);
            }
        } else {
            // Any other result, including a cancel or a different request code, drops the city and
            // region filters and reruns the search; the label text is left as it was.
            regions = "[]";
            cities = "[]";
            page = 1;
            searchView.setQuery(keyword, false);
            userList.clear();
            storeList.clear();
            categoryList.clear();
            getSearchList(keyword);

        }
    }

    /**
     * Restores the screen each time it returns to the foreground: rebuilt adapters, restored
     * query, hidden suggestions and keyboard, and refreshed history.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Adapters are rebuilt on each resume over the same lists. They must exist before
        // setQuery, whose text change can clear the search and fill the recent list, and before
        // the recent-list calls below run notifyDataSetChanged on them.
        setUpSearchLists();
        // Restoring the text can fire the text-change listener, so on the product tab a non-empty
        // keyword may trigger a suggestion request.
        searchView.setQuery(keyword, false);
        auto_list.setVisibility(View.GONE);

        // History is shown at once only for logged-in customers on the product tab once server
        // history has arrived; otherwise it waits for the history calls below.
        if (settings.isCustomerLogin() && flag==0 && isCalled) {
            lay_history.setVisibility(View.VISIBLE);
        } else {
            lay_history.setVisibility(View.GONE);
        }
        hideInputType();
        hideKeyboard(this, searchView);
        searchView.clearFocus();

        // Logged-in customers get history from the server; everyone else gets locally stored
        // keywords.
        if (settings.isCustomerLogin()) {
            getSearchRecentlyList();
        } else {
            getSearchRecentlyListOffline();

        }
    }

    /**
     * Clears the cached keyword, category, category name, subcategory and model, then opens the
     * product list for all ads with "is_online" set to "0".
     */
    @BindClick(R.id.viewAll)
    private void viewAll() {
        cache.setKeyword(null);
        cache.setCategory(null);
        cache.setCategoryName(null);
        cache.setSubCategory(null);
        cache.setModel(null);
        Intent intent = new Intent(SearchActivity.this, ProductsListActivity.class);
        intent.putExtra("is_online", "0");
        intent.putExtra("all_ads", "all_ads");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Only the last stored request is cancelled, so its callbacks cannot touch this activity's
        // views after it is destroyed.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button runs the same logic as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Also bound to the back view. When history is hidden, for example after choosing a tab, the
     * first back shows it again and the next back closes the screen.
     */
    @Override
    @BindClick(R.id.back)
    public void onBackPressed() {
        if (lay_history.getVisibility() == View.GONE) {
            lay_history.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
