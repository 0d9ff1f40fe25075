/*
 * Shows a paged list of the signed-in customer's notifications and opens the screen each
 * notification points to when it is tapped. Loading starts in onResume through initialization,
 * which sets up the toolbar and pull-to-refresh and then calls getNotifications. Each successful
 * response appends to the shared list and advances page; the first response builds the adapter and
 * later ones only refresh it. Tapping a row runs readNotification, which marks the item opened,
 * reports the read to the server, and on its reply picks a target activity from the notification's
 * object type. The fields page, more and resume carry paging and first-load state between these
 * callbacks, and subscription holds the latest request so onDestroy can cancel it.
 */
package com.zallatra.ui.activities.driver;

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
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.response.NotificationsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.zallatra.ui.activities.notification.NotificationsDetailsActivity;
import com.zallatra.ui.activities.offer.OffersDetailsActivity;
import com.zallatra.ui.activities.order.OrderProductChatActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductCommentReplyActivity;
import com.zallatra.ui.activities.product.options.ProductOfferActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.sales.CustomerSalesDetailsActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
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

/**
 * Spork inflates the layout named here, and Spork.bind in onCreate fills the BindView fields below
 * from it.
 */
@BindLayout(R.layout.activity_notifications_orders)
public class DriverNotificationsActivity extends AppActivity {

    //Paging state
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    /**
     * The next page to request: it starts at 1, is reset to 1 by pull-to-refresh, and goes up by
     * one after every successful response.
     */
    int page = 1;
    /**
     * more is true while the last page returned at least one item; it gates load-more, and when
     * false getNotifications hides the list while fetching. resume stays true until the first
     * successful load, so onResume keeps calling initialization until then.
     */
    boolean more = true, resume = true;

    /**
     * Holds only the most recent request; each fetch or read call overwrites it, so onDestroy can
     * cancel only that one.
     */
    Subscription subscription;

    //Adapter
    NotificationsAdapter notificationsAdapter;

    //Binding
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Shows an animated image, loaded by Glide in initialization, as part of the empty state.
     */
    @BindView(R.id.empty_icon)
    ImageView empty_icon;

    /**
     * Shown only when a successful response leaves the list empty, and hidden for guests.
     */
    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound views exist only after this call; all setup that uses them waits for onResume.
        Spork.bind(this);
    }

    /**
     * Runs from onResume each time the activity resumes until a load succeeds, so the toolbar,
     * image and refresh listener may be set more than once before that.
     */
    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.notifications));
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getResources().getString(R.string.notifications));
        }
        // Glide plays the raw animated resource in the empty-state icon.
        Glide.with(DriverNotificationsActivity.this).load(R.raw.gif_notifications).into(empty_icon);
        // The first fetch starts here; getNotifications turns the refresh spinner on itself, so it
        // shows even before the listener is attached.
        getNotifications();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(),
                R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting more to false makes getNotifications hide the list during the reload and
                // keeps load-more from firing until a response arrives.
                more = false;
                // A guest has no token to load with, so the gesture only clears the spinner and
                // hides the empty view.
                if (!settings.isCustomerLogin()) {
                    empty_tv.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Back to the first page with an empty list, so the response goes through the
                    // page == 1 branch and rebuilds the adapter and scroll listener.
                    page = 1;
                    notificationsArrayList.clear();
                    getNotifications();
                }
            }
        });
    }

    /**
     * Requests the current page for the logged-in customer and merges the result into
     * notificationsArrayList on the main thread.
     */
    private void getNotifications() {
        swipeRefreshLayout.setRefreshing(true);
        // more is false after a refresh or after an empty page, so the list stays hidden until
        // this response decides what to show.
        if (!more)
            recyclerview.setVisibility(View.GONE);
        Router router = WebService.getInstance().getRouter();
        Tools.log("driver ", "" + Tools.getCustomer(this));
        // The customer value is sent twice as strings, with an empty string in between; the call
        // runs on a new thread and its results are delivered on the Android main thread.
        subscription = router.getNotificationsList(settings.getCustomerTokenBearer(), "" + Tools.
                        getCustomer(this), "" + Tools.getCustomer(this),
                page, "", language, Tools.getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotificationsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only stop the spinner; page and more stay as they were, so a
                        // later scroll or refresh asks for the same page again.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(NotificationsResponse response) {
                        // isStatus true is the success case; only then is the list changed.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            // A null data list adds nothing instead of failing.
                            if (response.getResponse().getData() != null)
                                notificationsArrayList.addAll(response.getResponse().getData());
                            // For example, a page of 10 items keeps more true, while an empty or
                            // null page sets it false and ends load-more for this list.
                            more = response.getResponse().getData() != null && response.getResponse().getData().size() > 0;
                            // For example, the first reply for page 1 moves page to 2 and creates
                            // the adapter; the reply for page 2 moves it to 3 and only notifies
                            // the existing adapter.
                            if (page == 1) {
                                page++;
                                setUpNotifications();
                            } else {
                                page++;
                                notificationsAdapter.notifyDataSetChanged();
                            }
                            // Chooses between the list and the empty-state view from the total
                            // count, not from this page alone.
                            if (notificationsArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }
                            recyclerview.setVisibility(View.VISIBLE);
                            // First load done: later calls to onResume no longer run
                            // initialization or fetch again.
                            resume = false;
                        } else if (response.getError().getCode() == 501){
                            Tools.apiError(DriverNotificationsActivity.this, getResources().getString(R.string.apiError_Notifications));
                        } else {
                            snack(response.getError().getDesc());
                        }

                    }
                });
    }

    /**
     * Runs on each first-page response. The adapter wraps the shared list itself, so later pages
     * only need notifyDataSetChanged.
     */
    private void setUpNotifications() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);
        notificationsAdapter = new NotificationsAdapter(notificationsArrayList, this, new OnNotificationsClickListener() {
            @Override
            public void onNotification(Notifications notifications, int position) {
                readNotification(notifications, position);
            }
        });
        recyclerview.setAdapter(notificationsAdapter);
        // Dropping old listeners keeps a refresh from stacking a second endless-scroll listener
        // that would fire duplicate loads.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Load-more needs at least 10 items already loaded and a non-empty last page; for
                // example, a first page of 7 items never triggers another fetch.
                if (notificationsArrayList != null && notificationsArrayList.size() >= 10 && more) {
                    getNotifications();
                }
            }
        });
    }

    /**
     * Marks the tapped notification read, tells the server, and opens its target only after the
     * server replies.
     */
    private void readNotification(Notifications notifications, int position) {
        //set open true
        notificationsArrayList.get(position).setIs_open(1);
        notificationsAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();
        // The server call uses the notification id and the country id from settings, and it
        // replaces the list request in subscription.
        subscription = router.readNotifications(settings.getCustomerTokenBearer(), notifications.getNotification_id(),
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
                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof HttpException) {
                            HttpException response = (HttpException) e;
                        } else if (e instanceof IOException) {
                            // A network I/O failure updates the connection status display;
                            // navigation does not happen on any error.
                            showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        // Zero and null mean absent; a value from other_data is copied only when
                        // present and non-zero or non-empty.
                        int store_id = 0;
                        int product_id = 0;
                        int order_id = 0;
                        if (notifications.getOther_data() != null && notifications.getOther_data().getStore_id() != 0)
                            store_id = notifications.getOther_data().getStore_id();
                        if (notifications.getOther_data() != null && notifications.getOther_data().getProduct_id() != 0)
                            product_id = notifications.getOther_data().getProduct_id();
                        if (notifications.getOther_data() != null && notifications.getOther_data().getOrder_id() != 0)
                            order_id = notifications.getOther_data().getOrder_id();

                        String store_name = null;
                        if (notifications.getOther_data() != null && notifications.getOther_data().getStore_name() != null && !notifications.getOther_data().getStore_name().isEmpty())
                            store_name = notifications.getOther_data().getStore_name();

                        // Unmatched object types open nothing; the notification stays marked read.
                        switch (notifications.getObject_type()) {
                            case "admin_notification":
                                // Opens the link when there is one, otherwise a detail screen
                                // carrying the whole notification; without other_data nothing
                                // opens.
                                if (notifications.getOther_data() != null) {
                                    if (notifications.getOther_data().getLink() != null && !notifications.getOther_data().getLink().isEmpty()) {
                                        Tools.openSocial(DriverNotificationsActivity.this, notifications.getOther_data().getLink());
                                    } else {
                                        Intent intent = new Intent(DriverNotificationsActivity.this, NotificationsDetailsActivity.class);
                                        intent.putExtra("notifications", notifications);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "products":
                                Intent intent;
                                // The action text must match exactly to open the report screen
                                // instead of the product details.
                                if (notifications.getAction().equals("Admin Replies to your report"))
                                    intent = new Intent(DriverNotificationsActivity.this, ProductReportActivity.class);
                                else
                                    intent = new Intent(DriverNotificationsActivity.this, ProductDetailsActivity.class);
                                //product details
                                intent.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(intent);
                                break;
                            case "product_reports":
                            case "product_user_report":
                                Intent intent2 = new Intent(DriverNotificationsActivity.this, ProductReportActivity.class);
                                intent2.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(intent2);
                                break;
                            case "product_order_report":
                                // Both ids come from other_data, so a missing one is sent as "0".
                                Intent intent3 = new Intent(DriverNotificationsActivity.this, OrderProductChatActivity.class);
                                intent3.putExtra("product_id", "" + product_id);
                                intent3.putExtra("order_id", "" + order_id);
                                startActivity(intent3);
                                break;
                            case "price_offers":
                            case "offer_comments":
                            case "product_offers":
                                Intent intent16 = new Intent(DriverNotificationsActivity.this, ProductOfferActivity.class);
                                intent16.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(intent16);
                                break;
                            case "product_comments":
                            case "product_rates":
                                Intent intent18 = new Intent(DriverNotificationsActivity.this, ProductCommentActivity.class);
                                // Prefers the product id from the nested object and falls back to
                                // the notification's object id.
                                if (notifications.getObject() != null && notifications.getObject().getProduct_id() != 0)
                                    intent18.putExtra("product_id", "" + notifications.getObject().getProduct_id());
                                else
                                    intent18.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(intent18);
                                break;
                            case "product_replies":
                                Intent intent19 = new Intent(DriverNotificationsActivity.this, ProductCommentReplyActivity.class);
                                // A comment id is sent only when the nested object supplies a
                                // product id.
                                if (notifications.getObject() != null && notifications.getObject().getProduct_id() != 0) {
                                    intent19.putExtra("product_id", "" + notifications.getObject().getProduct_id());
                                    intent19.putExtra("comment_id", "" + notifications.getObject().getComment_id());
                                } else {
                                    intent19.putExtra("product_id", "" + notifications.getObject_id());
                                }
                                startActivity(intent19);
                                break;
                            case "stores":
                                Intent intent6 = new Intent(DriverNotificationsActivity.this, StoreDetailsActivity.class);
                                intent6.putExtra("store_id", "" + notifications.getObject_id());
                                intent6.putExtra("admin", false);
                                startActivity(intent6);
                                break;
                            case "offers":
                                //offer details
                                Intent intent17 = new Intent(DriverNotificationsActivity.this, OffersDetailsActivity.class);
                                intent17.putExtra("offer_id", "" + notifications.getObject_id());
                                startActivity(intent17);
                                break;
                            case "users":
                                //profile
                                Intent intent7;
                                // The owner view opens only when a customer is logged in and their
                                // id, as a string, equals the notification's object id; otherwise
                                // the public profile opens.
                                if (settings.isCustomerLogin() && ("" + settings.getCustomerInfo(DriverNotificationsActivity.this).getId()).equals(notifications.getObject_id()))
                                    intent7 = new Intent(DriverNotificationsActivity.this, ProfileViewAsOwnerActivity.class);
                                else {
                                    intent7 = new Intent(DriverNotificationsActivity.this, ProfileViewAsActivity.class);
                                }
                                intent7.putExtra("customer_id", "" + notifications.getObject_id());
                                startActivity(intent7);
                                break;
                            case "driver_order":
                                Intent intent8 = new Intent(DriverNotificationsActivity.this, DriverOrdersDetailsActivity.class);
                                intent8.putExtra("order_id", "" + notifications.getObject_id());
                                startActivity(intent8);
                                break;
                            case "order":
                                Intent intent9 = new Intent(DriverNotificationsActivity.this, OrdersDetailsActivity.class);
                                intent9.putExtra("order_id", "" + notifications.getObject_id());
                                startActivity(intent9);
                                break;
                            case "chats":
                                Intent intent10 = new Intent(DriverNotificationsActivity.this, ChatListActivity.class);
                                // Opens the chat list with the order id from other_data, or "0"
                                // when absent.
                                intent10.putExtra("order_id", "" + order_id);
                                startActivity(intent10);
                                break;
                            case "user_order":
                                Intent mIntent11 = new Intent(DriverNotificationsActivity.this, CustomerSalesDetailsActivity.class);
                                // Intent extras keep the last value put for a key, so the order_id
                                // set in the following if/else replaces any set here. Example:
                                // store_id 0, other_data order_id 55, object_id 9 gives no
                                // store_id and order_id "55".
                                if (store_id != 0)
                                    mIntent11.putExtra("store_id", "" + store_id);
                                else
                                    mIntent11.putExtra("order_id", "" + notifications.getObject_id());
                                if (order_id != 0)
                                    mIntent11.putExtra("order_id", "" + order_id);
                                else
                                    mIntent11.putExtra("order_id", "" + notifications.getObject_id());

                                startActivity(mIntent11);
                                break;
                            case "store_order":
                                Intent mIntent12 = new Intent(DriverNotificationsActivity.this, StoreOrdersDetailsActivity.class);
                                if (store_id != 0)
                                    mIntent12.putExtra("store_id", "" + store_id);
                                else
                                    mIntent12.putExtra("order_id", "" + notifications.getObject_id());
                                // The store name is passed only when other_data has a non-empty
                                // one.
                                if (store_name != null && !store_name.isEmpty())
                                    mIntent12.putExtra("store_name", "" + store_name);
                                if (order_id != 0)
                                    mIntent12.putExtra("order_id", "" + order_id);
                                else
                                    mIntent12.putExtra("order_id", "" + notifications.getObject_id());
                                startActivity(mIntent12);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guests get neither the empty view nor a fetch; logged-in users fetch only while resume
        // is still true.
        if (!settings.isCustomerLogin())
            empty_tv.setVisibility(View.GONE);
        else if (resume) {
            initialization();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request still in flight so its callbacks do not touch views after the
        // activity is destroyed.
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
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly with finish instead of the default back handling.
        finish();
    }
}
