/*
 * Lists the current customer's order notifications page by page and opens the right order screen
 * when one is tapped. getNotifications fetches a page from the web service on a new thread,
 * appends results to the shared list, and builds the adapter on the first page or refreshes it on
 * later ones. The page counter and the more flag decide when scrolling may request the next page,
 * and pull to refresh resets both and clears the list. Tapping an item marks it opened locally,
 * reports the read to the server and, once that reply arrives, routes by the notification's object
 * type to the customer, sales, store or driver order details screen.
 */
package com.zallatra.ui.activities.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.response.NotificationsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.sales.CustomerSalesDetailsActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersDetailsActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.notification.NotificationsAdapter;
import com.zallatra.ui.interfaces.OnNotificationsClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_notifications_orders)
public class NotificationsOrdersActivity extends AppActivity {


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
    @BindView(R.id.empty_icon)
    ImageView empty_icon;

    /**
     * Shared with the adapter, so it is appended in place and never replaced; the adapter sees
     * every added page.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    /**
     * Created only when the first page arrives; later pages just notify it of changes.
     */
    NotificationsAdapter notificationsAdapter;
    /**
     * Holds only the most recent request, as each call overwrites it; onDestroy unsubscribes this
     * one.
     */
    Subscription subscription;
    /**
     * The next page to request; it starts at 1 and grows by one after each successful response.
     */
    int page = 1;
    /**
     * False once a page comes back empty or null; the scroll listener then stops asking for more.
     */
    boolean more = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {

        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.requestedOrder));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.requestedOrder));
        }

        // Loads an animated image into the empty-state icon.
        Glide.with(this).load(R.raw.gif_notifications).into(empty_icon);

        getNotifications();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset must happen before the fetch: page 1 makes onNext rebuild the adapter,
                // and more set to false makes getNotifications hide the list while reloading.
                page = 1;
                more = false;
                notificationsArrayList.clear();
                getNotifications();
            }
        });

    }


    /**
     * Fetches the current page of "order" notifications and updates the list, adapter and empty
     * state on the main thread.
     */
    private void getNotifications() {
        swipeRefreshLayout.setRefreshing(true);
        // Hidden only during a refresh or after the last page; the visibility checks in onNext or
        // onError show it again.
        if (!more)
            recyclerview.setVisibility(View.GONE);
        // The customer id is sent as a string in two parameters, with the page, the "order" type,
        // the language and the country.
        subscription = WebService.getInstance().getRouter().getNotificationsList(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId() + "",
                settings.getCustomerInfo(this).getId() + "", page, "order", language, Tools.getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotificationsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Only connection failures show the offline status; other errors just
                        // update the empty state below.
                        if (e instanceof IOException)
                            showConnectionStatus(false);
                        // On failure the empty text or the list is shown based on what was loaded
                        // before, so earlier pages stay visible.
                        empty_tv.setVisibility(notificationsArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerview.setVisibility(notificationsArrayList.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onNext(NotificationsResponse response) {

                        // A true status means success; the data is added, then the adapter and
                        // visibility are updated.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);

                            if (response.getResponse().getData() != null)
                                notificationsArrayList.addAll(response.getResponse().getData());
                            // For example, a page with 10 items keeps more true, while an empty or
                            // null page sets it false and ends scrolling loads.
                            more = response.getResponse().getData() != null && response.getResponse().getData().size() > 0;

                            // With page 1 the counter becomes 2 and a new adapter is built; with
                            // page 2 it becomes 3 and the existing adapter is notified.
                            if (page == 1) {
                                page++;
                                setUpNotifications();
                            } else {
                                page++;
                                notificationsAdapter.notifyDataSetChanged();
                            }

                            if (notificationsArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }

                        } else {
                            // Error code 501 shows the notifications API error message; any other
                            // code shows the server's description in a snackbar.
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(NotificationsOrdersActivity.this, getResources().getString(R.string.apiError_Notifications));
                            } else
                                snack(response.getError().getDesc());
                        }
                        // This runs only on failure, undoing any hiding done when the request
                        // started.
                        if (!response.getError().isStatus())
                            recyclerview.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Attaches a vertical layout manager, a new adapter over the shared list and an endless scroll
     * listener.
     */
    private void setUpNotifications() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        notificationsAdapter = new NotificationsAdapter(notificationsArrayList, NotificationsOrdersActivity.this, new OnNotificationsClickListener() {
            @Override
            public void onNotification(Notifications notifications, int position) {
                readNotification(notifications, position);
            }
        });
        recyclerview.setAdapter(notificationsAdapter);
        // Clears earlier scroll listeners so a rebuild after a refresh does not stack several
        // load-more listeners.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // More pages are asked for only when at least 10 items are loaded and the last
                // page was not empty; for example, 7 items never trigger a second request.
                if (notificationsArrayList != null && notificationsArrayList.size() >= 10 && more) {
                    getNotifications();
                }
            }
        });

    }


    /**
     * Marks the tapped notification read, tells the server, and on the reply opens the details
     * screen for its object type.
     */
    private void readNotification(Notifications notifications, int position) {

        // The item is marked opened and redrawn before the server call, so it looks read even if
        // the request fails.
        notificationsArrayList.get(position).setIs_open(1);
        notificationsAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(true);
        // The request sends the notification id and the country id with the bearer token.
        subscription = WebService.getInstance().getRouter().readNotifications(settings.getCustomerTokenBearer(),
                notifications.getNotification_id(),
                settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the spinner stops and no screen is opened; only a connection
                        // failure shows a visible status.
                        swipeRefreshLayout.setRefreshing(false);

                        if (e instanceof HttpException) {
                            HttpException responseBodyException = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String error = e.getMessage();
                        }
                    }

                    // Navigation runs for any reply that arrives, without checking its status
                    // fields.
                    @Override
                    public void onNext(TokenResponse response) {

                        // Zero and null mean a value is absent; each is set only when the
                        // notification's other data carries a non-zero or non-empty value.
                        int storeid = 0;
                        String storeName = null;
                        int orderId = 0;

                        if (notifications != null && notifications.getOther_data() != null && notifications.getOther_data().getStore_id() != 0)
                            storeid = notifications.getOther_data().getStore_id();

                        if (notifications != null && notifications.getOther_data() != null && notifications.getOther_data().getStore_name() != null && !notifications.getOther_data().getStore_name().isEmpty())
                            storeName = notifications.getOther_data().getStore_name();

                        if (notifications != null && notifications.getOther_data() != null && notifications.getOther_data().getOrder_id() != 0)
                            orderId = notifications.getOther_data().getOrder_id();

                        // Any object type not listed here opens nothing.
                        switch (notifications.getObject_type()) {
                            // Opens the customer's own order details
                            case "order":
                                Intent intent = new Intent(NotificationsOrdersActivity.this, OrdersDetailsActivity.class);
                                // Extras with the same key replace earlier ones, so order_id may
                                // be set more than once here and only the last value stays.
                                if (storeid != 0) {
                                    intent.putExtra("store_id", storeid + "");
                                } else {
                                    intent.putExtra("order_id", notifications.getObject_id() + "");
                                }

                                // For example, with store id 0 and order id 7, order_id first
                                // holds the object id and then becomes "7".
                                if (orderId != 0) {
                                    intent.putExtra("order_id", orderId + "");
                                }

                                // With store id 5, no store name and order id 0, the extras end as
                                // store_id "5" and order_id equal to the object id.
                                if (storeName != null && !storeName.isEmpty()) {
                                    intent.putExtra("store_name", storeName + "");
                                } else if (orderId == 0)
                                    intent.putExtra("order_id", notifications.getObject_id() + "");

                                startActivity(intent);
                                break;
                            // Opens the customer sales order details
                            case "user_order":
                                Intent salesIntent = new Intent(NotificationsOrdersActivity.this, CustomerSalesDetailsActivity.class);
                                if (storeid != 0) {
                                    salesIntent.putExtra("store_id", storeid + "");
                                } else {
                                    salesIntent.putExtra("order_id", notifications.getObject_id() + "");
                                }
                                if (storeName != null && !storeName.isEmpty()) {
                                    salesIntent.putExtra("store_name", storeName + "");
                                }

                                // Here order_id is always set, to the other data's order id when
                                // non-zero or otherwise to the object id.
                                if (orderId != 0) {
                                    salesIntent.putExtra("order_id", orderId + "");
                                } else
                                    salesIntent.putExtra("order_id", notifications.getObject_id() + "");

                                startActivity(salesIntent);
                                break;
                            // Opens the store order details
                            case "store_order":
                                Intent orderIntent = new Intent(NotificationsOrdersActivity.this, StoreOrdersDetailsActivity.class);
                                if (storeid != 0) {
                                    orderIntent.putExtra("store_id", storeid + "");
                                } else {
                                    orderIntent.putExtra("order_id", notifications.getObject_id() + "");
                                }
                                if (storeName != null && !storeName.isEmpty()) {
                                    orderIntent.putExtra("store_name", storeName + "");
                                }
                                // As for sales orders, order_id always ends set, falling back to
                                // the object id.
                                if (orderId != 0){
                                    orderIntent.putExtra("order_id", orderId + "");
                                }else
                                    orderIntent.putExtra("order_id", notifications.getObject_id() + "");
                                startActivity(orderIntent);
                                break;
                            // Opens the driver order details
                            case "driver_order":
                                Intent dintent = new Intent(NotificationsOrdersActivity.this, DriverOrdersDetailsActivity.class);
                                // Driver orders pass only the object id and ignore the store and
                                // order values read above.
                                dintent.putExtra("order_id", notifications.getObject_id() + "");
                                startActivity(dintent);
                                break;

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
        // Stops the last request so its callbacks do not touch views after the screen is
        // destroyed.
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

    /**
     * Closes the screen directly; the toolbar's up arrow uses this method too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
