/*
 * Lists the customer's orders in two tabs, waiting and delivered, loading them ten at a time from
 * the orders endpoint into one list that the adapter also uses. onResume, the tab handlers and
 * pull-to-refresh reset the page counter and call getOrders, which first cancels any running
 * request so only the newest response lands. A first-page response rebuilds the adapter and its
 * end-of-scroll listener, while later pages are appended and the adapter is only notified. Tapping
 * an order, or its rate, code or report action, opens the matching screen with the order's data as
 * extras.
 */
package com.zallatra.ui.activities.order;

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
import com.zallatra.data.response.OrdersResponse2;
import com.zallatra.ui.activities.product.options.ProductRateActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.order.OrdersAdapter;
import com.zallatra.ui.interfaces.OnOrderClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_order_list)
public class OrdersListActivity extends AppActivity {

    /**
     * The adapter receives this same list, so every clear or addAll here changes what is shown
     * once the adapter is notified.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.delivered)
    TextView delivered;
    @BindView(R.id.waiting)
    TextView waiting;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.parentLay)
    View parentLay;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    OrdersAdapter ordersAdapter;
    Subscription subscription;
    /**
     * Next page to request; it starts at 1 and onNext increments it after each successful
     * response, so it holds 2 once the first page has arrived.
     */
    int page = 1;
    /**
     * Sent to the server as the tab filter: 0 while waiting is selected, 1 for delivered.
     */
    int is_complete = 0;
    /**
     * True when the last response carried a full page; it lets the scroll listener fetch again and
     * makes the next response append instead of replace.
     */
    boolean loadmore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();

    }

    private void initialization() {
        // Drops the window's default background so only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);

        title.setText(getResources().getString(R.string.MyOrders));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        Glide.with(this)
                .load(R.raw.gif_orders)
                .into(empty_icon);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over from page 1 with replace semantics, so the old list is
                // cleared when the response arrives rather than before the request.
                loadmore = false;
                page = 1;
                getOrders();
            }
        });
    }

    private void getOrders() {
        swipeRefreshLayout.setRefreshing(true);
        // Cancelling the previous request keeps a late response for an old tab or page from being
        // merged after a new request has started.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = WebService.getInstance()
                .getRouter()
                .getOrdersLists(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), language, is_complete, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new rx.Subscriber<OrdersResponse2>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the current list is kept; the empty view appears only when
                        // nothing is loaded, for instance after a tab switch cleared the list and
                        // the request then failed.
                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof IOException)
                            showConnectionStatus(false);
                        if (ordersAdapter != null) {
                            ordersAdapter.notifyDataSetChanged();
                        }
                        if (orderArrayList.isEmpty()) {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(OrdersResponse2 response) {
                        swipeRefreshLayout.setRefreshing(false);

                        // With no more pages pending the response replaces the list; while
                        // loadmore is still true it is appended to what earlier pages loaded.
                        if (!loadmore) {
                            orderArrayList.clear();
                        }
                        if (response.getResponse().getData() != null) {
                            orderArrayList.addAll(response.getResponse().getData());
                        }
                        // a full page of 10 means there may be more to load
                        loadmore = response.getResponse().getData() != null && response.getResponse().getData().size() >= 10;
                        // Example: page 1 returns 10 orders, so loadmore becomes true, page
                        // becomes 2 and a new adapter is built; reaching the end then requests
                        // page 2, and if it returns 4 orders the list grows to 14, loadmore turns
                        // false and further scrolling requests nothing.
                        if (page == 1) {
                            page++;
                            setUpStores();
                        } else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }
                        // The empty state is judged from the adapter's count after the update, and
                        // the background colour switches along with the visibility.
                        if (ordersAdapter != null && ordersAdapter.getItemCount() > 0) {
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
        // Runs for each first-page response, so the layout manager and adapter are replaced each
        // time the list starts over.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        ordersAdapter = new OrdersAdapter(orderArrayList,  this, new OnOrderClickListener() {
            @Override
            public void onItemClick(Order order, int index) {
                Intent intent = new Intent(OrdersListActivity.this, OrdersDetailsActivity.class);
                intent.putExtra("order", order);
                // The id and position are sent as strings, built by appending to an empty string.
                intent.putExtra("order_id", order.getId() + "");
                intent.putExtra("store", order.getStore());
                intent.putExtra("index", index + "");
                startActivity(intent);
            }

            @Override
            public void onRateClick(Order order, int index) {
                Intent intent = new Intent(OrdersListActivity.this, ProductRateActivity.class);
                intent.putExtra("product", order.getProduct());
                startActivity(intent);
            }

            @Override
            public void onCodeClick(Order order, int index) {
                Intent intent = new Intent(OrdersListActivity.this, OrderViewCodeActivity.class);
                intent.putExtra("code", "" + order.getCode());
                intent.putExtra("qr", "" + order.getQr());
                startActivity(intent);
            }

            @Override
            public void onReportClick(Order order, int pos) {
                Intent intent = new Intent(OrdersListActivity.this, OrderChatActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            }
        });
        recyclerview.setAdapter(ordersAdapter);
        // Removing old listeners first keeps refreshes from stacking several end-of-scroll
        // listeners, each of which would start its own request.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (orderArrayList != null && orderArrayList.size() >= 10)
                if (orderArrayList != null && (orderArrayList.size() >= 10 && loadmore)) {
                    getOrders();
                }
            }
        });


    }

    @BindClick(R.id.waiting)
    private void waiting() {
        // Clearing the list and resetting the page before the request means the response fills an
        // empty list even if loadmore is still true from the other tab.
        is_complete = 0;
        waiting.setBackgroundColor(getResources().getColor(R.color.red3));
        delivered.setBackgroundColor(getResources().getColor(R.color.back_color));
        waiting.setTextColor(getResources().getColor(R.color.white));
        delivered.setTextColor(getResources().getColor(R.color.gray_calender));
        orderArrayList.clear();
        page = 1;
        getOrders();
    }

    @BindClick(R.id.delivered)
    private void delivered() {
        // Same as waiting() but with the delivered filter and the tab colours swapped.
        is_complete = 1;
        waiting.setBackgroundColor(getResources().getColor(R.color.back_color));
        delivered.setBackgroundColor(getResources().getColor(R.color.red3));
        waiting.setTextColor(getResources().getColor(R.color.gray_calender));
        delivered.setTextColor(getResources().getColor(R.color.white));
        orderArrayList.clear();
        page = 1;
        getOrders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads from page 1 each time the screen comes to the front, which is also how
        // the first load happens, since onCreate only sets up views.
        loadmore = false;
        page = 1;
        getOrders();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending response from updating views after the activity is gone.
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();  // close this activity and return to previous activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
