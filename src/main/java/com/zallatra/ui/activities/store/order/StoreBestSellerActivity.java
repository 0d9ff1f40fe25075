/*
 * Shows a store's best-selling products in a paged list, loading further pages as the user
 * scrolls. getProducts requests the page held in the shared page field, and its callback replaces
 * or extends productsArrayList, advances page and toggles between the list and the empty view. A
 * page-1 response builds the adapter and scroll listener in setUp; later pages only notify the
 * adapter. Pull-to-refresh sets page back to 1 and loadMore to false before requesting again.
 */
package com.zallatra.ui.activities.store.order;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoreBestSellerResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.store.orders.StoreBestSellerAdapter;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_best_seller)
public class StoreBestSellerActivity extends AppActivity {

    /**
     * Same list instance the adapter receives in setUp, so changes here show once the adapter is
     * notified or rebuilt.
     */
    ArrayList<Ads> productsArrayList = new ArrayList<>();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.parentLay)
    View parentLay;

    StoreBestSellerAdapter storeBestSellerAdapter;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    Subscription subscription;
    Stores store;
    /**
     * Next page to request, advanced by one after every response.
     */
    int page = 1;
    /**
     * Whether the previous response carried any products; on its own it decides whether onNext
     * clears the list before adding.
     */
    boolean loadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.bestSeller));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.bestSeller));
        }

        Glide.with(this)
                .load(R.raw.gif_orders)
                .into(empty_icon);

        // Required: getProducts reads store.getId() from this extra.
        store = (Stores) getIntent().getSerializableExtra("store");

        getProducts();

        //refresh
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.
                setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Both resets are needed: page 1 makes the response rebuild the adapter,
                        // and loadMore false makes it clear the list before adding.
                        page = 1;
                        loadMore = false;
                        getProducts();
                    }
                });
    }

    private void getProducts() {
        swipeRefreshLayout.setRefreshing(true);

        // Passes the value of Tools.getCustomer twice, then the store id, language, page and
        // country id; work runs on a new thread and results arrive on the main thread.
        subscription = WebService.getInstance().getRouter()
                .getStoreBestSeller(
                        settings.getCustomerTokenBearer(),
                        Tools.getCustomer(this),
                        Tools.getCustomer(this),
                        store.getId(),
                        language,
                        page,
                        settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreBestSellerResponse>() {

                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A failed request shows the empty state only when nothing was loaded
                        // before, so a failed later page keeps the rows already shown.
                        if (productsArrayList.isEmpty()) {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void onNext(StoreBestSellerResponse response) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Example: after a non-empty page 2, loadMore is true and page 3's items
                        // are appended; a response that follows an empty page finds loadMore false
                        // and clears the list before adding.
                        if (!loadMore) {
                            productsArrayList.clear();
                        }
                        if (response.getResponse().getProducts() != null && response.getResponse().getProducts().getData() != null) {
                            productsArrayList.addAll(response.getResponse().getProducts().getData());
                        }
                        loadMore = response.getResponse().getProducts() != null && response.getResponse().getProducts().getData() != null && response.getResponse().getProducts().getData().size() > 0;

                        // The first response moves page from 1 to 2 and builds the adapter; each
                        // later one only increments and notifies.
                        if (page == 1) {
                            page++;
                            setUp();
                        } else {
                            page++;
                            storeBestSellerAdapter.notifyDataSetChanged();
                        }

                        if (productsArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));

                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                        }
                    }
                });
    }

    /**
     * Called on each page-1 response; clearing the scroll listeners first leaves only one
     * endless-scroll listener on the list.
     */
    private void setUp() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        storeBestSellerAdapter = new StoreBestSellerAdapter(productsArrayList, this);
        recyclerView.setAdapter(storeBestSellerAdapter);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Scrolling asks for more only when at least 10 products are loaded; a first page
                // of fewer than 10 ends paging.
                if (productsArrayList != null && productsArrayList.size() >= 10) {
                    getProducts();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Unsubscribes the latest request before the activity is torn down, so its callbacks stop
        // reaching the views.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow and the back button both just finish the activity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
