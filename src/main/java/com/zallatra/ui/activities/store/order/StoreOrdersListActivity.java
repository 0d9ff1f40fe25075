/*
 * Shows a paged list of orders for one store, passed in the launching intent, to a user with a
 * customer login. onCreate sends anyone without that login to the login flow and closes; otherwise
 * initialization sets up the toolbar, reads the store and calls getOrders. getOrders requests the
 * current page on a new thread and handles the reply on the main thread, filling the shared
 * orderArrayList. The first page builds the adapter and the endless-scroll listener in
 * setUpStores, while later pages, requested by that listener, only notify the adapter. The page
 * counter advances after every reply, and the subscription field holds the latest request so that
 * onDestroy can cancel it.
 */
package com.zallatra.ui.activities.store.order;

import android.content.Intent;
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
import com.zallatra.data.model.Order;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.OrdersResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.driver.DriverOrdersAdapter;
import com.zallatra.ui.interfaces.OnStoreOrderClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_order_list)
public class StoreOrdersListActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    ArrayList<Order> orderArrayList = new ArrayList<>();
    DriverOrdersAdapter ordersAdapter;
    Subscription subscription;
    int page = 1;
    boolean loadMore = false;
    String start_date;
    String end_date;
    Stores store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork binds the layout and the annotated view fields here, and initialization uses those
        // fields, so binding has to come first.
        Spork.bind(this);
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(StoreOrdersListActivity.this);
            // Finishing after starting login keeps this screen out of the back stack when no
            // customer is logged in.
            finish();
        } else {
            initialization();
        }

    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.requestedOrder));
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        Glide.with(this).load(R.raw.gif_orders).into(empty_icon);
        // The store extra is required, because getOrders calls store.getId() on every request and
        // the click handler forwards the store to the details screen.
        store = (Stores) getIntent().getSerializableExtra("store");
        getOrders();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts again from page 1, so the next result replaces the list
                // instead of adding to it.
                loadMore = false;
                page = 1;
                getOrders();
            }
        });
    }


    /**
     * Each call fetches the current page. Its result replaces the list when page is 1 and is
     * appended otherwise.
     */
    private void getOrders() {
        swipeRefreshLayout.setRefreshing(true);
        // Each call overwrites subscription, so onDestroy can only cancel the most recent request.
        subscription = WebService.getInstance().getRouter().getStoreOrdersLists(settings.getCustomerTokenBearer(), store.getId(), start_date, end_date, language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the page counter and the list stay unchanged, so the next
                        // refresh or scroll asks for the same page again.
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(OrdersResponse response) {
                        // Page 1 (first load or pull-to-refresh) clears the list before this page
                        // is added; later pages are appended.
                        if (page == 1) {
                            orderArrayList.clear();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // Only true when this page returned at least one order.
                        loadMore = response.getResponse().getOrders() != null &&
                                response.getResponse().getOrders().getData() != null &&
                                response.getResponse().getOrders().getData().size() > 0;
                        if (loadMore) {
                            orderArrayList.addAll(response.getResponse().getOrders().getData());
                        }
                        // Only page 1 builds a new adapter. For example, a first reply with 10
                        // orders sets page to 2 and attaches the adapter. A scroll then fetches
                        // page 2, which is appended, page becomes 3, and only notifyDataSetChanged
                        // runs.
                        if (page == 1) {
                            page++;
                            setUpStores();
                        } else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }
                        // The choice between the list and the empty view depends on the whole
                        // accumulated list, not on this page, so an empty later page leaves the
                        // earlier orders visible.
                        if (orderArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }

                    }
                });

    }

    private void setUpStores() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        // The adapter is given orderArrayList itself, so the clear and addAll calls in onNext
        // reach it once it is notified. A click opens the details screen for that order.
        ordersAdapter = new DriverOrdersAdapter(orderArrayList, this, false, new OnStoreOrderClickListener() {
            @Override
            public void onItemClick(Order order, int position) {
                Intent intent = new Intent(StoreOrdersListActivity.this, StoreOrdersDetailsActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("store", store);
                // The position is sent as a String, so position 3 arrives as "3".
                intent.putExtra("index", position + "");
                startActivity(intent);

            }
        });
        recyclerview.setAdapter(ordersAdapter);
        // Without clearing, each pull-to-refresh would go through setUpStores again and stack one
        // more scroll listener, firing duplicate page requests.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (orderArrayList != null) {
                    // More pages are requested only when at least 10 orders are already held. A
                    // first page of 7 orders never triggers a second request.
                    if (orderArrayList.size() >= 10) {
                        getOrders();
                    }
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
        super.onDestroy();
        // Unsubscribing stops a pending reply from touching views after the activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is routed through onBackPressed, which just closes this screen.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity and skips the default handling in super.
        finish();
    }
}
