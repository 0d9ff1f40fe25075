/*
 * Lists the logged-in customer's sales orders page by page and opens CustomerSalesDetailsActivity
 * for a tapped order. getCustomerSalesLists requests the current page and appends the results to
 * orderArrayList. The first response for page 1 builds the adapter and the endless-scroll listener
 * in setUpOrder; later pages only notify the adapter. The fields page and loadMore carry paging
 * state between calls, and swipe-to-refresh resets them through clearData before fetching page 1
 * again.
 */
package com.zallatra.ui.activities.sales;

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
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Order;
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

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_order_list)
public class CustomerSalesListActivity extends AppActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * Stays null until the first page-1 response, when setUpOrder creates it; a later refresh
     * replaces it with a new one.
     */
    DriverOrdersAdapter ordersAdapter;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;

    ArrayList<Order> orderArrayList = new ArrayList<>();
    Subscription subscription;
    /**
     * Next page to request; starts at 1 and rises by one after every successful response, even an
     * empty one.
     */
    int page = 1;
    /**
     * True only when the last response carried a non-empty page of orders; the scroll listener
     * checks it before loading more.
     */
    boolean loadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.requestedOrder));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // Glide plays the raw GIF in the empty-state icon.
        Glide.with(this).load(R.raw.gif_orders).into(empty_icon);

        getCustomerSalesLists();
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // clearData must run first so the fetch asks for page 1 and rebuilds the list from empty.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            clearData();
            getCustomerSalesLists();
        });
    }


    private void getCustomerSalesLists() {
        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();
        Tools.log("user ", settings.getCustomerInfo(this).getId() + " - page = " + page);
        // The customer id fills two separate request arguments, followed by language, the current
        // page and the country id.
        Observable<OrdersResponse> observable = router.getCustomerSalesLists(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), language, page, settings.getCountry().getId());
        subscription = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Any error shows the empty state and hides the list, even when earlier
                        // pages are already loaded.
                        empty_tv.setVisibility(View.VISIBLE);
                        recyclerview.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(OrdersResponse ordersResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        // For example, a page with 10 orders sets loadMore and appends them; a
                        // missing or empty page clears loadMore and appends nothing.
                        loadMore = ordersResponse.getResponse().getOrders() != null && ordersResponse.getResponse().getOrders().getData() != null && ordersResponse.getResponse().getOrders().getData().size() > 0;
                        if (loadMore)
                            orderArrayList.addAll(ordersResponse.getResponse().getOrders().getData());
                        // Page 1 creates the adapter and listener after the data is appended; for
                        // example, the first response moves page to 2 and a scroll load moves it
                        // to 3.
                        if (page == 1) {
                            page++;
                            setUpOrder();
                        } else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }
                        // With no orders the empty view shows on a white background; otherwise the
                        // list shows on the list background color.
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

    /**
     * Resets paging without notifying the adapter; the next page-1 response replaces the adapter
     * anyway.
     */
    public void clearData() {
        page = 1;
        orderArrayList.clear();

    }

    private void setUpOrder() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        ordersAdapter = new DriverOrdersAdapter(orderArrayList, this, false, new OnStoreOrderClickListener() {
            @Override
            public void onItemClick(Order order, int position) {
                Intent intent = new Intent(CustomerSalesListActivity.this, CustomerSalesDetailsActivity.class);
                intent.putExtra("order_id", "" + order.getId());
                // Position is sent as a string, like the order id.
                intent.putExtra("index", "" + position);
                startActivity(intent);
            }
        });
        recyclerview.setAdapter(ordersAdapter);


        // Setup runs again after each refresh, so old scroll listeners are removed first to avoid
        // stacking duplicate loaders.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // More pages load only when at least 10 orders are held and the last page was
                // non-empty; for example, a first page of 7 orders stops paging.
                if (orderArrayList != null && orderArrayList.size() >= 10 && loadMore) {
                    getCustomerSalesLists();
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
        // Cancels only the latest request, so its callbacks never reach destroyed views.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Just finishes; the toolbar home button also comes here.
        finish();
    }
}
