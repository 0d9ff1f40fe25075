/*
 * Shows a three-column grid of the stores in the category passed in the launching intent, loads
 * them from the web service, and filters them by typed text and by a city/region or nearby choice.
 * onCreate binds the views and then runs initialization, which builds the adapter before the first
 * getStores call. getStores picks the nearby or the city/region request from the filter fields and
 * keeps one live subscription at a time, which onDestroy cancels. The city filter screen returns
 * its choice through onActivityResult, which rewrites those fields, empties the list and reloads.
 */
package com.zallatra.ui.activities.store;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoreResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.adapters.store.StoreAdapter;
import com.zallatra.ui.interfaces.OnStoreClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_category_list)
public class StoreCategoryListActivity extends AppActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.cityFilter)
    TextView cityFilter;

    /**
     * The adapter wraps this same list, and onNext only appends to it, so each reload path clears
     * it first to avoid duplicate rows.
     */
    ArrayList<Stores> storesArrayList = new ArrayList<>();
    StoreAdapter storesAdapter;
    Subscription subscription;
    /**
     * cities and regions are passed unchanged to getAllStoreList; they start as "[]" and go back
     * to "[]" when the nearest option is chosen.
     */
    String cities = "[]";
    String regions = "[]";
    String categories = "[]";
    /**
     * Sent only when isNearby is true, which selects getAllStoreListNearby.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    boolean isNearby = false;
    /**
     * Read from the "category" intent extra; its id goes into every store request and its name
     * into the title.
     */
    Category category;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, because binding is what fills the @BindView fields used
        // there.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        title.setText(getResources().getString(R.string.MyStore));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Assigned before setUpStores and getStores, since getStores reads category.getId() when
        // building the request.
        category = (Category) getIntent().getSerializableExtra("category");
        title.setText(category.getName() + " - " + getResources().getString(R.string.store));
        // Creates the adapter before the first request, so onNext always has an adapter to notify.
        setUpStores();
        getStores();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the reload empties the grid at once; otherwise the
                // new response would be appended after the old rows.
                storesArrayList.clear();
                storesAdapter.notifyDataSetChanged();
                getStores();
            }
        });
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchStores));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and each keystroke run the adapter's filter, so results narrow while
                // typing; returning false leaves the rest of the handling to SearchView.
                storesAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                storesAdapter.getFilter().filter(newText);
                return false;
            }
        });
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        // These views are found by appcompat's internal SearchView ids and tinted with the same
        // color as the query text.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        magImage.setColorFilter(getResources().getColor(R.color.search_color_text));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting this listener replaces SearchView's own close handling, so the filter is
                // reset here with an empty query, the hint is restored and the keyboard is hidden.
                storesAdapter.getFilter().filter("");
                searchView.setQueryHint(getResources().getString(R.string.searchStores));
                hideInputType();
            }
        });

    }

    private void getStores() {
        // Cancels any request still running, so a pull-to-refresh during a load cannot make two
        // responses append into the list.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        swipeRefreshLayout.setRefreshing(true);
        Observable<StoreResponse> observable = null;
        Router router = WebService.getInstance().getRouter();
        // The same customer value is passed in two argument slots; the two branches differ only in
        // sending cities/regions or latitude/longitude.
        if (!isNearby) {
            observable = router.getAllStoreList(settings.getCustomerTokenBearer(), Tools.getCustomer(this),
                    Tools.getCustomer(this), category.getId(), cities, regions
                    , settings.getCountry().getId(), language);
        } else {
            observable = router.getAllStoreListNearby(settings.getCustomerTokenBearer(), Tools.getCustomer(this),
                    Tools.getCustomer(this), category.getId(), latitude, longitude
                    , settings.getCountry().getId(), language);
        }


        // The request runs on a new thread and the callbacks are moved to the main thread, because
        // they update the views.
        subscription = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only an IOException gets visible feedback, through
                        // showConnectionStatus(false); other errors just stop the refresh spinner.
                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String s = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(StoreResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Results are appended to the list, which was cleared before the request.
                        // For example, a response with zero stores leaves the size at 0, so the
                        // empty view is shown and the grid is hidden.
                        storesArrayList.addAll(response.getResponse());
                        storesAdapter.notifyDataSetChanged();
                        if (storesArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        } else {
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                    }
                });



    }

    private void setUpStores() {
        // Three stores per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerview.setLayoutManager(layoutManager);
        storesAdapter = new StoreAdapter(storesArrayList,this, true, false, new OnStoreClickListener() {
            @Override
            public void onItemClick(Stores store, int position) {
                // The position is sent as text, so position 4 arrives as "index" "4"; "admin" is
                // false because this screen opens stores for browsing.
                Intent intent = new Intent(StoreCategoryListActivity.this, StoreDetailsActivity.class);
                intent.putExtra("store", store);
                intent.putExtra("admin",false);
                intent.putExtra("index", position+"");
                startActivity(intent);
            }

            @Override
            public void onSettingClick(ImageView view, Stores store, int position) {
            }
        });
        recyclerview.setAdapter(storesAdapter);
    }

    /**
     * Request code 8 is what onActivityResult matches to apply the city filter result; the current
     * Category goes along under "categories".
     */
    @BindClick(R.id.cityFilterLay)
    private void cityFilterLay() {
        Intent intent = new Intent(this, FilterCityActivity.class);
        intent.putExtra("categories", category);
        startActivityForResult(intent, 8);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Stops a pending request so its callbacks cannot touch the views of a destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 only reloads, and only when "update" is the text "true"; request 8 comes
        // from the city filter.
        if (100 == (requestCode) && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null) {
                if (data.getStringExtra("update").equals("true")) {
                    storesArrayList.clear();
                    getStores();
                }
            }
        } else if (8 == (requestCode) && resultCode == RESULT_OK) {
            // Reset first so that every path except the nearest choice leaves the filter in
            // city/region mode.
            isNearby = false;
            if (data.getStringExtra("update") != null) {
                if (data.getStringExtra("update").equals("true") && data.getStringExtra("id") != null) {

                    // Nearest mode drops any city/region filter and reads LAT and LNG with
                    // Double.parseDouble, so they are expected as numeric text such as "24.7"; a
                    // missing value keeps the previous coordinate.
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
                        isNearby = true;
                    } else {
                        // City mode zeroes the coordinates and takes the city and region values as
                        // they arrive, in the same text form the request sends.
                        latitude = 0.0;
                        longitude = 0.0;
                        cities = data.getStringExtra("id");
                        regions = data.getStringExtra("region_id");
                        isNearby = false;
                    }
                    if (data.getStringExtra("name") != null && !data.getStringExtra("name").isEmpty()) {

                        // Brackets are stripped for display, e.g. "[A, B]" becomes "A, B"; a
                        // non-empty name also replaces the nearest label set above.
                        String cityz = data.getStringExtra("name").replace("[", "").replace("]", "");
                        cityFilter.setText(cityz);
                    }
                    Tools.log("region ", regions);
                    Tools.log("cities ", cities);
                    // Emptied here so the response from the new filter replaces the old entries
                    // instead of adding to them.
                    storesArrayList.clear();
                    getStores();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initialization acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly and sets no result for the caller.
        finish();
    }

}
