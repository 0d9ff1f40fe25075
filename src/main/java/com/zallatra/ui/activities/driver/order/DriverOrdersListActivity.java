/*
 * Shows a signed-in driver's orders in a pull-to-refresh list. Pages are fetched from the web
 * service with RxJava on a new thread and delivered on the main thread. On creation it checks the
 * app version against the home data, loads the first page and fetches chat and notification
 * counts, which are fetched again after every orders response. The order list is shared with the
 * adapter, so responses append to it, and the adapter is either built (first page) or notified
 * (later pages). Pull-to-refresh and returning to a non-empty screen both reset paging and reload
 * from page 1.
 */
package com.zallatra.ui.activities.driver.order;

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
import com.zallatra.data.response.DriverOrdersResponse;
import com.zallatra.data.response.HomeResponse;
import com.zallatra.data.response.UserCountResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.driver.DriverNotificationsActivity;
import com.zallatra.ui.activities.driver.DriversLocationsActivity;
import com.zallatra.ui.activities.information.UpdateActivity;
import com.zallatra.ui.adapters.driver.DriverOrdersAdapter;
import com.zallatra.ui.interfaces.OnStoreOrderClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_store_order_list)

public class DriverOrdersListActivity extends AppActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.notifications_count)
    TextView notifications_count;

    @BindView(R.id.chatCount)
    TextView chatCount;

    @BindView(R.id.parentLay)
    View parentLay;

    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * The adapter and this list share one ArrayList instance: responses add to it and reloads
     * clear it, so the adapter only needs a notify or a rebuild, never a new list.
     */
    DriverOrdersAdapter ordersAdapter;
    ArrayList<Order> orderArrayList = new ArrayList<>();

    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;

    /**
     * Next page to request. It is reset to 1 on refresh or resume and incremented after each
     * successful response, so a value of 1 at response time marks the first page.
     */
    int page = 1;
    /**
     * Whether the last response was a full page. It is also forced to false before a reload, which
     * makes getOrders hide the list until new data arrives.
     */
    boolean more = true;

    /**
     * Holds only the most recently started request, since getOrders, getUserCounts and getHomeData
     * each overwrite it.
     */
    Subscription subscription;
    Stores store;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes before the login check so that initialization can use the bound views.
        Spork.bind(this);
        // Without a customer login the user is sent to login and this screen closes without
        // initializing.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        }
        else
            initialization();
    }

    private void initialization() {

        // Dropping the window background leaves only the layout's own background drawn;
        // parentLay's color is switched later to match the empty or filled state.
        getWindow().setBackgroundDrawable(null);

        title.setText(getResources().getString(R.string.MyOrders));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Animated image for the empty state, shown when a first page returns no orders.
        Glide.with(this).load(R.raw.gif_orders).into(empty_icon);

        // The version check runs alongside the first orders request, and either response may
        // arrive first.
        getHomeData();

        getOrders();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over: with more false, getOrders hides the list, and page 1
                // makes onNext rebuild the adapter over the cleared list.
                page = 1;
                more = false;
                orderArrayList.clear();
                getOrders();
            }
        });

        // Counts are also fetched after each orders response, so at startup they are requested
        // twice.
        if (settings.isCustomerLogin())
            getUserCounts();
    }


    @BindClick(R.id.checkLocation)
    private void checkLocation() {
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.updateLocation))
                .setImage(R.drawable.ic_mylocation)
                .setAnimation(Animation.POP)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.update), new OnClickListener() {
                    // Relies on this activity being embedded in a DriverMainActivity, whose
                    // detectLocation does the actual update; getParent() is cast to that type.
                    @Override
                    public void onClick() {
                        ((DriverMainActivity) getParent()).detectLocation();
                    }
                })
                .build();
    }

    @BindClick(R.id.locationDriver)
    private void toolbarLocations() {
        startActivity(new Intent(this, DriversLocationsActivity.class));
    }

    /**
     * Requests the current page for the signed-in driver in the selected country and language.
     * Results are appended to orderArrayList rather than replacing it, so callers clear the list
     * first when reloading.
     */
    private void getOrders() {
        // Only a reload (more set to false) hides the list; the first request from initialization
        // leaves it visible because more starts as true.
        if (!more)
            recyclerview.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService
                .getInstance()
                .getRouter()
                .driverOrdersLists(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId(),
                        language,
                        page,
                        settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DriverOrdersResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request counts as having no more pages. The spinner is stopped
                        // here because RxJava does not call onCompleted after onError.
                        more = false;

                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException)
                            showConnectionStatus(false);
                        else
                            e.getMessage();

                    }

                    @Override
                    public void onNext(DriverOrdersResponse response) {

                        // a full page of 10 orders means more may follow
                        more = response.getResponse().getData() != null && response.getResponse().getData().size() >= 10;

                        // With 10 orders more becomes true, and with 7 orders or null data it
                        // becomes false; the spinner is stopped here as well as in onCompleted.
                        swipeRefreshLayout.setRefreshing(false);

                        // A null data list adds nothing, so a first page with no data leads to the
                        // empty state below.
                        if (response.getResponse().getData() != null)
                            orderArrayList.addAll(response.getResponse().getData());

                        // The first page builds the adapter over the filled list, while later
                        // pages reuse it and only notify. Either way page advances, e.g. 1 becomes
                        // 2 after the first response.
                        if (page == 1) {
                            page++;
                            setUpStores();
                        } else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }

                        // The empty and filled states swap both the view visibility and the parent
                        // background color.
                        if (orderArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }

                        // Counts are refreshed after every successful orders load.
                        getUserCounts();
                    }
                });
    }

    /**
     * Called on each page-1 response, so every reload replaces the layout manager and adapter; the
     * adapter wraps orderArrayList itself.
     */
    private void setUpStores() {
        recyclerview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ordersAdapter = new DriverOrdersAdapter(orderArrayList, this, true, new OnStoreOrderClickListener() {

            @Override
            public void onItemClick(Order order, int position) {


                // Details receive the order, the store field as it currently stands and the
                // position as a String, e.g. position 3 is sent as "3".
                Intent i = new Intent(DriverOrdersListActivity.this, DriverOrdersDetailsActivity.class);
                i.putExtra("order", order);
                i.putExtra("store", store);
                i.putExtra("index", "" + position);
                startActivity(i);
            }
        });
        recyclerview.setAdapter(ordersAdapter);
    }

    /**
     * Fetches chat and notification counts, saves them in settings and updates the toolbar badges
     * and the launcher icon badge. Errors are ignored, leaving earlier badges in place.
     */
    private void getUserCounts() {
        subscription = WebService
                .getInstance()
                .getRouter()
                .getUserCounts(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId(),
                        Tools.getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserCountResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UserCountResponse response) {

                        settings.setCounts(response.getResponse());

                        // A zero chat count keeps the view's space (INVISIBLE), while a zero
                        // notification count removes it (GONE).
                        if (response.getResponse().getChats() > 0) {
                            chatCount.setText("" + response.getResponse().getChats());
                            chatCount.setVisibility(View.VISIBLE);
                        } else
                            chatCount.setVisibility(View.INVISIBLE);

                        // The notification count goes to both the stored badge value and the
                        // launcher icon via ShortcutBadger, even when it is zero.
                        Settings.setBadgeCount(DriverOrdersListActivity.this, response.getResponse().getNotifications());
                        ShortcutBadger.applyCount(DriverOrdersListActivity.this, response.getResponse().getNotifications());
                        if (response.getResponse().getNotifications() > 0) {
                            notifications_count.setText("" + response.getResponse().getNotifications());
                            notifications_count.setVisibility(View.VISIBLE);
                        } else
                            notifications_count.setVisibility(View.GONE);
                    }
                });

    }


    /**
     * Fetches home data for the country and language and compares its two version fields with the
     * value below.
     */
    public void getHomeData() {

        subscription = WebService
                .getInstance()
                .getRouter()
                .getHome(settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HomeResponse response) {

                        // 177 is the installed app version code
                        if (response.getResponse().getAndroid_version() > 177) {
                            // If the available version is above that value, UpdateActivity opens
                            // with the home data. This screen stays open unless the forced version
                            // is also above it, in which case it finishes behind the update
                            // screen.
                            Intent i = new Intent(DriverOrdersListActivity.this, UpdateActivity.class);
                            i.putExtra("home", response.getResponse());
                            startActivity(i);
                        }
                        if (response.getResponse().getForce_android_version() > 177)
                            finish();
                    }
                });
    }


    @BindClick(R.id.toolbarNotifications)
    void toolbarNotifications() {
        startActivity(new Intent(this, DriverNotificationsActivity.class));
    }

    @BindClick(R.id.toolbarChat)
    void toolbarChat() {
        startActivity(new Intent(this, ChatListActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, when the list is still empty. So only a return
        // to an already filled screen, such as coming back from order details, reloads from page
        // 1.
        if (orderArrayList.size() > 0) {
            page = 1;
            more = false;
            orderArrayList.clear();
            getOrders();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button goes through the same exit confirmation as Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly: cancel leaves the screen as it is, and only the exit
        // button calls finish.
        new AlertDialog.Builder(this)
                .setType(6)
                .setTitle(getResources().getString(R.string.existApp))
                .setMessage(getResources().getString(R.string.ExistAsk))
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.exit), new OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                })
                .build();
    }

}
