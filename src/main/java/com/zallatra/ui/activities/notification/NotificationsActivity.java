/*
 * Shows the logged-in customer's notifications as a paged list inside a tabbed parent screen, and
 * opens the matching screen when one is tapped. Loading starts from onResume, not onCreate: a
 * logged-out customer sees the sign-in prompt, otherwise the first visit runs initialization,
 * which fetches page 1. The fields page, more and resume carry paging state across requests. The
 * first successful page builds the adapter and an endless-scroll listener, and later pages are
 * appended to the same list. A tap marks the item opened locally and reports it to the server. On
 * success, it picks a target activity from the notification's object type.
 */
package com.zallatra.ui.activities.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.zallatra.ui.activities.offer.OffersDetailsActivity;
import com.zallatra.ui.activities.order.OrderChatActivity;
import com.zallatra.ui.activities.order.OrderProductChatActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductCommentReplyActivity;
import com.zallatra.ui.activities.product.options.ProductOfferActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.registration.StartUpActivity;
import com.zallatra.ui.activities.sales.CustomerSalesDetailsActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersDetailsActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.notification.NotificationsAdapter;
import com.zallatra.ui.interfaces.OnNotificationsClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_notifications_list)
public class NotificationsActivity extends AppActivity {
    @BindView(R.id.empty_icon)
    ImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.signIn_SignUp_lay)
    View signIn_SignUp_lay;
    /**
     * Shared with the adapter by reference; every page is appended here, and a refresh clears it
     * before page 1 is loaded again.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    NotificationsAdapter notificationsAdapter;
    /**
     * Next page to request. It rises only after a successful reply, and the value 1 also signals
     * that the adapter still has to be built.
     */
    int page = 1;
    /**
     * more stays true while the last page returned at least one item, and is set false during a
     * refresh so the list is hidden while loading. resume stays true until the first successful
     * page, so onResume keeps re-running initialization until data has arrived.
     */
    boolean more = true, resume = true;
    Subscription subscription;
    /**
     * Held apart from the list subscription so a read report does not overwrite the handle
     * onDestroy needs for the list request.
     */
    Subscription readSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only binds views here; the first load is started from onResume, so the login state is
        // checked each time the screen returns.
        Spork.bind(this);
    }

    /**
     * Runs from onResume only for a logged-in customer while resume is true. It sets the parent's
     * title, loads the empty-state GIF, empties the list, hides the sign-in prompt, requests the
     * current page and then wires pull-to-refresh.
     */
    private void initialization() {
        ((MainActivity) getParent()).changeTitle(getResources().getString(R.string.Notification));
        Glide.with(this).load(R.raw.gif_notifications).into(empty_icon);
        notificationsArrayList.clear();
        signIn_SignUp_lay.setVisibility(View.GONE);

        getNotifications();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With more false, getNotifications hides the list while the reload is in flight,
                // and the scroll listener will not ask for another page meanwhile.
                more = false;
                // A customer who logged out while the screen was open gets the sign-in prompt
                // instead of a request, and the spinner started by the pull is stopped here.
                if (!settings.isCustomerLogin()) {
                    signIn_SignUp_lay.setVisibility(View.VISIBLE);
                    empty_tv.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Going back to page 1 makes the reply rebuild the adapter and scroll listener
                    // from scratch.
                    page = 1;
                    notificationsArrayList.clear();
                    getNotifications();
                }
            }
        });
    }

    /**
     * Opens the start-up screen for sign in or sign up, and finishes this one.
     */
    @BindClick(R.id.signIn_SignUp)
    private void signIn_SignUp() {
        startActivity(new Intent(this, StartUpActivity.class));
        finish();
    }

    private void getNotifications() {
        swipeRefreshLayout.setRefreshing(true);
        // Hides the list after an empty page or during a refresh; a successful reply makes it
        // visible again.
        if (!more)
            recyclerview.setVisibility(View.GONE);
        Router router = WebService.getInstance().getRouter();
        Tools.log("notification ", settings.getCustomerInfo(this).getId() + " - " + page);
        // The customer id goes in twice as text, with the bearer token and the current page.
        subscription = router.getNotificationsList(settings.getCustomerTokenBearer(), "" + settings.getCustomerInfo(this).getId(),
                "" + settings.getCustomerInfo(this).getId(), page, "", language, Tools.getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotificationsResponse>() {
                    @Override
                    public void onCompleted() {
                        // Also stops the spinner for a reply whose status is not success, since
                        // onNext leaves it running in that case.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A network-level IOException shows the connection status; any other error
                        // shows the notifications API error message.
                        if (e instanceof IOException)
                            showConnectionStatus(false);
                        else
                            Tools.apiError(NotificationsActivity.this, getResources().getString(R.string.apiError_Notifications));
                    }

                    @Override
                    public void onNext(NotificationsResponse response) {
                        // A true status marks success; otherwise code 501 shows the generic API
                        // error and any other code shows the server's own description.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            if (response.getResponse().getData() != null)
                                notificationsArrayList.addAll(response.getResponse().getData());
                            // Example: a page of 10 items sets more to true, so reaching the end
                            // of the list can load the next page; an empty or null page sets it
                            // false and ends paging until a refresh.
                            more = response.getResponse().getData() != null && response.getResponse().getData().size() > 0;
                            // On page 1 the adapter is created, either for the first time or again
                            // after a refresh; later pages only notify the existing adapter.
                            // Either way page goes up by one, so it is 2 after the first reply.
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
                            recyclerview.setVisibility(View.VISIBLE);
                            // After any successful page, returning to the screen no longer re-runs
                            // initialization, so the loaded list is kept across onResume.
                            resume = false;
                        } else if (response.getError().getCode() == 501)
                            Tools.apiError(NotificationsActivity.this, getResources().getString(R.string.apiError_Notifications));
                        else
                            snack(response.getError().getDesc());
                    }
                });
    }

    private void setUpNotifications() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        notificationsAdapter = new NotificationsAdapter(notificationsArrayList, this, new OnNotificationsClickListener() {
            @Override
            public void onNotification(Notifications notifications, int position) {
                readNotification(notifications, position);
            }
        });
        recyclerview.setAdapter(notificationsAdapter);
        // Removing old listeners first keeps each rebuild from adding another endless-scroll
        // listener, which would start several loads for one scroll.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // A list shorter than 10 never loads more. For example, 7 items never request page
                // 2, while 10 items with more still true do.
                if (notificationsArrayList != null && notificationsArrayList.size() >= 10 && more)
                    getNotifications();
            }
        });
    }

    /**
     * Marks the tapped item as opened in the list at once, then tells the server. Navigation
     * happens only after a reply arrives, so on failure no screen opens.
     */
    private void readNotification(Notifications notifications, int position) {
        // position indexes the shared list, so it has to match the adapter position passed to the
        // click listener.
        notificationsArrayList.get(position).setIs_open(1);
        notificationsAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        readSubscription = WebService.getInstance().getRouter()
                .readNotifications(settings.getCustomerTokenBearer(), notifications.getNotification_id(), settings.getCountry().getId())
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
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        // These ids fall back to 0, and the store name to null, when other_data is
                        // missing or lacks the value, so the cases below can test them directly.
                        int store_id = notifications.getOther_data() != null && notifications.getOther_data().getStore_id() != 0 ?
                                notifications.getOther_data().getStore_id() : 0;
                        int order_id = notifications.getOther_data() != null && notifications.getOther_data().getOrder_id() != 0 ?
                                notifications.getOther_data().getOrder_id() : 0;

                        String store_name = notifications.getOther_data() != null && notifications.getOther_data().getStore_name() != null &&
                                !notifications.getOther_data().getStore_name().isEmpty() ?
                                notifications.getOther_data().getStore_name() : null;

                        int product_id = notifications.getOther_data() != null && notifications.getOther_data().getProduct_id() != 0 ?
                                notifications.getOther_data().getProduct_id() : 0;

                        // Only the listed object types open something; any other value leaves the
                        // item marked read with no navigation.
                        switch (notifications.getObject_type()) {
                            case "products":
                                Intent product;
                                // For products, this one admin-reply action opens the report
                                // screen instead of the product details.
                                if (notifications.getAction().equals("Admin Replies to your report")) {
                                    product = new Intent(NotificationsActivity.this, ProductReportActivity.class);
                                } else {
                                    product = new Intent(NotificationsActivity.this, ProductDetailsActivity.class);
                                }
                                product.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(product);
                                break;
                            case "product_user_report":
                            case "product_reports":
                                Intent report = new Intent(NotificationsActivity.this, ProductReportActivity.class);
                                report.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(report);
                                break;
                            case "price_offers":
                            case "product_offers":
                            case "offer_comments":
                                Intent offers = new Intent(NotificationsActivity.this, ProductOfferActivity.class);
                                offers.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(offers);
                                break;
                            case "product_rates":
                            case "product_comments":
                                Intent rate = new Intent(NotificationsActivity.this, ProductCommentActivity.class);
                                // Prefers the product id from the nested object, and uses the
                                // notification's object id only when that object is missing or its
                                // id is 0.
                                if (notifications.getObject() != null && notifications.getObject().getProduct_id() != 0)
                                    rate.putExtra("product_id", "" + notifications.getObject().getProduct_id());
                                else
                                    rate.putExtra("product_id", "" + notifications.getObject_id());
                                startActivity(rate);
                                break;
                            case "product_replies":
                                Intent comment = new Intent(NotificationsActivity.this, ProductCommentReplyActivity.class);
                                // A reply also passes the comment id; without a nested product id,
                                // only the object id is sent, as product_id.
                                if (notifications.getObject() != null && notifications.getObject().getProduct_id() != 0) {
                                    comment.putExtra("product_id", "" + notifications.getObject().getProduct_id());
                                    comment.putExtra("comment_id", "" + notifications.getObject().getComment_id());
                                } else
                                    comment.putExtra("product_id", "" + notifications.getObject_id());

                                startActivity(comment);
                                break;
                            case "users":
                                Intent profile;
                                // The owner view opens only when a logged-in customer's id, as
                                // text, equals the object id; every other profile opens the
                                // visitor view.
                                if (settings.isCustomerLogin() && ("" + settings.getCustomerInfo(NotificationsActivity.this).getId()).equals(notifications.getObject_id()))
                                    profile = new Intent(NotificationsActivity.this, ProfileViewAsOwnerActivity.class);
                                else
                                    profile = new Intent(NotificationsActivity.this, ProfileViewAsActivity.class);

                                profile.putExtra("customer_id", "" + notifications.getObject_id());
                                startActivity(profile);
                                break;
                            case "order_report":

                                Intent order = new Intent(NotificationsActivity.this, OrderChatActivity.class);
                                order.putExtra("order_id", "" + notifications.getObject_id());
                                startActivity(order);
                                break;
                            case "product_order_report":

                                Intent order2 = new Intent(NotificationsActivity.this, OrderProductChatActivity.class);
                                // Both ids come from other_data and become "0" when it lacks them.
                                order2.putExtra("product_id", "" + product_id);
                                order2.putExtra("order_id", "" + order_id);
                                startActivity(order2);
                                break;
                            case "stores":

                                Intent store = new Intent(NotificationsActivity.this, StoreDetailsActivity.class);
                                store.putExtra("store_id", "" + notifications.getObject_id());
                                store.putExtra("admin", false);
                                startActivity(store);
                                break;
                            case "chats":

                                Intent chats = new Intent(NotificationsActivity.this, ChatListActivity.class);
                                startActivity(chats);
                                break;
                            case "offers":

                                Intent offerDetails = new Intent(NotificationsActivity.this, OffersDetailsActivity.class);
                                offerDetails.putExtra("offer_id", "" + notifications.getObject_id());
                                startActivity(offerDetails);
                                break;
                            case "order":

                                Intent orderDetails = new Intent(NotificationsActivity.this, OrdersDetailsActivity.class);
                                orderDetails.putExtra("order_id", "" + notifications.getObject_id());
                                startActivity(orderDetails);
                                break;
                            case "driver_order":

                                Intent driver = new Intent(NotificationsActivity.this, DriverOrdersDetailsActivity.class);
                                driver.putExtra("order_id", "" + notifications.getObject_id());
                                startActivity(driver);
                                break;
                            case "user_order":

                                Intent sales = new Intent(NotificationsActivity.this, CustomerSalesDetailsActivity.class);
                                // A later putExtra with the same key replaces an earlier one.
                                // Example: store_id 5, order_id 0 and object id 77 give store_id
                                // "5" and order_id "77". With store_id 0, the first branch writes
                                // order_id, and the next block writes order_id again.
                                if (store_id != 0)
                                    sales.putExtra("store_id", "" + store_id);
                                else
                                    sales.putExtra("order_id", "" + notifications.getObject_id());

                                if (order_id != 0)
                                    sales.putExtra("order_id", "" + order_id);
                                else
                                    sales.putExtra("order_id", "" + notifications.getObject_id());

                                startActivity(sales);
                                break;
                            case "store_order":

                                Intent storeOrder = new Intent(NotificationsActivity.this, StoreOrdersDetailsActivity.class);
                                if (store_id != 0)
                                    storeOrder.putExtra("store_id", "" + store_id);
                                else
                                    storeOrder.putExtra("order_id", "" + notifications.getObject_id());

                                // store_name was already reduced to null for missing or empty
                                // names, so it is added only when it holds text.
                                if (store_name != null && !store_name.isEmpty())
                                    storeOrder.putExtra("store_name", "" + store_name);

                                if (order_id != 0)
                                    storeOrder.putExtra("order_id", "" + order_id);
                                else
                                    storeOrder.putExtra("order_id", "" + notifications.getObject_id());

                                startActivity(storeOrder);
                                break;
                            case "admin_notification":
                                // A non-empty link is opened through Tools.openSocial; without
                                // one, the detail screen gets the whole notification. When
                                // other_data is null, nothing opens.
                                if (notifications.getOther_data() != null) {
                                    if (notifications.getOther_data().getLink() != null &&
                                            !notifications.getOther_data().getLink().isEmpty()) {
                                        Tools.openSocial(NotificationsActivity.this, notifications.getOther_data().getLink());
                                    } else {
                                        Intent adminNotification = new Intent(NotificationsActivity.this, NotificationsDetailsActivity.class);
                                        adminNotification.putExtra("notifications", notifications);
                                        startActivity(adminNotification);
                                    }
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login is checked on every resume, so a customer who logged out sees the sign-in prompt.
        // A logged-in customer triggers initialization only until the first page has loaded.
        if (!settings.isCustomerLogin()) {
            signIn_SignUp_lay.setVisibility(View.VISIBLE);
            empty_tv.setVisibility(View.GONE);
        } else if (resume) {
            initialization();
        }
        ((MainActivity) getParent()).checkCart2();
    }

    @Override
    protected void onDestroy() {
        // Both request handles are cancelled so no callback reaches this activity's views after it
        // is destroyed.
        if (subscription != null)
            subscription.unsubscribe();
        if (readSubscription != null)
            readSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back switches the parent screen to its first tab instead of closing this activity.
     */
    @Override
    public void onBackPressed() {
        ((MainActivity) getParent()).switchTab(0);
    }
}
