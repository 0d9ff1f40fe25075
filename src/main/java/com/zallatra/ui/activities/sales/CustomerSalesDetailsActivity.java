/*
 * Shows one sale of the logged-in customer: it loads the order named by the "order_id" intent
 * extra and fills the header, schedule, payment and totals views, with the order's products in a
 * RecyclerView. onCreate binds the views with Spork, then either sends the user to login or runs
 * initialization, which builds the product adapter before the first fetch. getOrders is the one
 * reload path: swipe-to-refresh, both product status dialogs, and returning from the code screen
 * with request code 2 all call it again. Requests share one Subscription field, which onDestroy
 * cancels.
 */
package com.zallatra.ui.activities.sales;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Order;
import com.zallatra.data.response.StoreOrderDetailsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.order.OrderViewCodeActivity;
import com.zallatra.ui.adapters.store.orders.StoreOrdersDetailsProductsAdapter;
import com.zallatra.ui.interfaces.OnStoreOrderDetailsClickListener;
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

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fields marked BindView are filled by Spork.bind in onCreate, so every id they name must exist in
 * the bound layout.
 */
@BindLayout(R.layout.activity_store_order_details)
public class CustomerSalesDetailsActivity extends AppActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.orderId)
    TextView orderId;
    @BindView(R.id.date_tv)
    TextView date_tv;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Not bound from the layout; setUpStores creates it around productsArrayList, and getOrders'
     * onNext notifies it after refilling that list.
     */
    StoreOrdersDetailsProductsAdapter ordersAdapter;
    @BindView(R.id.online)
    TextView online;
    @BindView(R.id.dateTime)
    TextView dateTime;
    @BindView(R.id.user_comment)
    TextView user_comment;
    @BindView(R.id.user_comment_lay)
    View user_comment_lay;
    @BindView(R.id.detailsLay)
    View detailsLay;
    @BindView(R.id.delivery)
    TextView delivery;
    @BindView(R.id.subTotal)
    TextView subTotal;
    @BindView(R.id.total)
    TextView total;
    @BindView(R.id.commission)
    TextView commission;
    @BindView(R.id.total_currency)
    TextView total_currency;
    @BindView(R.id.subTotal_currency)
    TextView subTotal_currency;
    @BindView(R.id.delivery_currency)
    TextView delivery_currency;
    @BindView(R.id.commission_currency)
    TextView commission_currency;
    @BindView(R.id.dateTimeImage)
    ImageView dateTimeImage;

    /**
     * Holds only the most recently started request, whether a details load or a status change;
     * each new request overwrites it, so onDestroy can cancel only the last one.
     */
    Subscription subscription;
    /**
     * Replaced by each successful details response and then read by setUpStore and viewCode.
     */
    Order orderNew;
    String order_id;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned; a new list would leave the adapter showing the old one.
     */
    ArrayList<Ads> productsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        // Without a customer session the activity opens login and finishes, so initialization and
        // its network request never run.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        // Removes the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Read before the title, the adapter and the request, which all use it; a missing extra
        // gives null, which string concatenation prints as "null".
        order_id = getIntent().getStringExtra("order_id");
        // For customer name N and order "57" this gives "N's " followed by the sales string, two
        // tabs and "#57".
        title.setText(settings.getCustomerInfo(this).getName() + "'s " + getResources().getString(R.string.sales) + "\t\t#" + order_id);
        // Must run before getOrders, because the response handler calls
        // ordersAdapter.notifyDataSetChanged and the adapter would otherwise be null.
        setUpStores();
        getOrders();
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getOrders();
                    }
                }
        );
    }

    /**
     * Hides the details, shows the spinner and requests the order for order_id with the customer
     * token, id, language and country id; the response refills the product list and then fills the
     * header through setUpStore.
     */
    private void getOrders() {
        // The details stay hidden until a response arrives, so a failed load leaves them hidden.
        detailsLay.setVisibility(View.GONE);
        Tools.log("seller order ", order_id + " - " + settings.getCustomerInfo(this).getId());
        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();
        // The customer id is passed twice, filling two separate arguments of the request.
        Observable<StoreOrderDetailsResponse> observable = router.getCustomerOrdersDetails(settings.getCustomerTokenBearer(),
                order_id, settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), language,
                settings.getCountry().getId());
        // The request runs on a new background thread; callbacks are moved to the main thread
        // because they change views.
        subscription = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreOrderDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Errors that are neither HTTP nor IO errors only stop the spinner, with
                        // no message.
                        if (e instanceof HttpException) {
                            // HTTP errors are reported with their status message
                            snack(e.getMessage());
                        } else if (e instanceof IOException) {
                            // Network failures (IOException) switch to the connection status
                            // display instead of a message.
                            showConnectionStatus(false);
                        }
                    }

                    @Override
                    public void onNext(StoreOrderDetailsResponse orderResponseResponse) {
                        detailsLay.setVisibility(View.VISIBLE);
                        // Clearing first makes a refresh replace the products instead of appending
                        // a second copy; when the response has no product list the list stays
                        // empty and the RecyclerView's visibility is left unchanged.
                        productsArrayList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        if (orderResponseResponse.getResponse().getProducts() != null) {
                            productsArrayList.addAll(orderResponseResponse.getResponse().getProducts());
                            ordersAdapter.notifyDataSetChanged();
                            if (productsArrayList.size() > 0) {
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                recyclerview.setVisibility(View.GONE);
                            }
                        }
                        // Stored after the products are handled, and setUpStore reads it right
                        // away.
                        orderNew = orderResponseResponse.getResponse();
                        setUpStore();
                    }
                });


    }


    /**
     * Copies orderNew into the views; for the name and creation date, a null or empty value leaves
     * whatever text the view already had.
     */
    private void setUpStore() {

        // The name is shown only when the first name has text; the second name is appended as it
        // is.
        if (orderNew.getF_name() != null && !orderNew.getF_name().isEmpty()) {
            name.setText(orderNew.getF_name() + " " + orderNew.getS_name());
        }
        if (orderNew.getCreated_at() != null && !orderNew.getCreated_at().isEmpty()) {
            date_tv.setText(Tools.convertDateDriver(orderNew.getCreated_at()));
        }
        // Shown in parentheses, for example id 57 becomes "(57)".
        orderId.setText("(" + orderNew.getId() + ")");
        if (orderNew.getCustomer_note() != null && !orderNew.getCustomer_note().isEmpty()) {
            // Html.fromHtml renders the label and the note in two font colors; an empty or null
            // note hides the whole comment row.
            user_comment.setText(Html.fromHtml("<font color='#009789'>" + getString(R.string.userComment) + "</font>: <font color='#0f294e'>" + orderNew.getCustomer_note() + "</font>"));
            user_comment_lay.setVisibility(View.VISIBLE);
        } else {
            user_comment_lay.setVisibility(View.GONE);
        }
        // Only is_fast equal to 1 shows the image; any other value hides it.
        if (orderNew.getIs_fast() == 1) {
            dateTimeImage.setVisibility(View.VISIBLE);
        } else {
            dateTimeImage.setVisibility(View.GONE);
        }
        // The text is built in steps, each overwriting the last: date only, then date,
        // tab-dash-tab and from_time, then also " : " and to_time. For example date D, from 10:00
        // and to 12:00 give "D\t-\t10:00 : 12:00"; to_time is used only when from_time has text.
        if (orderNew.getDate() != null && !orderNew.getDate().isEmpty()) {
            dateTime.setText(orderNew.getDate());
            if (orderNew.getFrom_time() != null && !orderNew.getFrom_time().isEmpty()) {
                dateTime.setText(orderNew.getDate() + "\t-\t" + orderNew.getFrom_time());
                if (orderNew.getTo_time() != null && !orderNew.getTo_time().isEmpty()) {
                    dateTime.setText(orderNew.getDate() + "\t-\t" + orderNew.getFrom_time() + " : " + orderNew.getTo_time());

                }
            }
            dateTime.setVisibility(View.VISIBLE);
        } else {
            dateTime.setVisibility(View.GONE);
        }

        // payment_type 0 shows the cod string; every other value shows the online payment string.
        if (orderNew.getPayment_type() == 0) {
            online.setText(getResources().getString(R.string.cod));
        } else {
            online.setText(getResources().getString(R.string.onlinePayment));
        }
        // Missing amounts are shown as "0" rather than left blank; the values are displayed
        // exactly as the server's strings.
        delivery.setText(orderNew.getDelivery_price() != null ? orderNew.getDelivery_price() : "0");
        subTotal.setText(orderNew.getTotal() != null ? orderNew.getTotal() : "0");
        total.setText(orderNew.getTotal_price() != null ? orderNew.getTotal_price() : "0");
        commission.setText(orderNew.getCommission() != null ? orderNew.getCommission() : "0");
        // The four currency labels are set only when both the country and its currency code exist;
        // otherwise they keep the layout's text.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            total_currency.setText(settings.getCountry().getCurrency_code());
            subTotal_currency.setText(settings.getCountry().getCurrency_code());
            delivery_currency.setText(settings.getCountry().getCurrency_code());
            commission_currency.setText(settings.getCountry().getCurrency_code());
        }
    }

    /**
     * Opens the code screen for the whole order; "" + value turns each value into a string, so
     * null becomes "null". Request code 2 makes onActivityResult reload the order afterwards.
     */
    @BindClick(R.id.viewCode)
    private void viewCode() {
        Intent intent = new Intent(this, OrderViewCodeActivity.class);
        intent.putExtra("code", "" + orderNew.getCode());
        intent.putExtra("qr", "" + orderNew.getQr());
        startActivityForResult(intent, 2);
    }

    /**
     * Sets a vertical list and an adapter over productsArrayList that gets null, the activity,
     * order_id and a listener; the listener opens a product's code screen or confirms a status
     * change for that product's cart entry.
     */
    private void setUpStores() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        ordersAdapter = new StoreOrdersDetailsProductsAdapter(productsArrayList, null, CustomerSalesDetailsActivity.this, order_id, new OnStoreOrderDetailsClickListener() {
            @Override
            public void onReadCodeClick(Ads product, int position) {
                // Like viewCode, but for one product, with the extra "user" set to "true"; request
                // code 2 again triggers a reload on return.
                Intent intent = new Intent(CustomerSalesDetailsActivity.this, OrderViewCodeActivity.class);
                intent.putExtra("code", "" + product.getCode());
                intent.putExtra("qr", "" + product.getQr());
                intent.putExtra("user", "true");
                startActivityForResult(intent, 2);
            }

            @Override
            public void onReceiveClick(Ads product, int position) {
                // On Yes, sends changeProductStatus with status value 4 for the product's cart_id;
                // No only closes the dialog.
                new AlertDialog.Builder(CustomerSalesDetailsActivity.this)
                        .setType(4)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.returnProduct))
                        .setPic(product.getImage())
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.Yes),
                                new OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        swipeRefreshLayout.setRefreshing(true);

                                        // Overwrites the shared subscription field, so a details
                                        // load still running is no longer the one onDestroy
                                        // cancels.
                                        Observable<TokenResponse> observable = WebService.getInstance().getRouter().changeProductStatus(settings.getCustomerTokenBearer(), product.getCart_id(), 4, "", language, settings.getCountry().getId());
                                        subscription = observable.subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber<TokenResponse>() {
                                                    @Override
                                                    public void onCompleted() {
                                                        swipeRefreshLayout.setRefreshing(false);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        // A failed status change only stops the spinner: no
                                                        // message and no reload.
                                                        swipeRefreshLayout.setRefreshing(false);
                                                    }

                                                    @Override
                                                    public void onNext(TokenResponse tokenResponse) {
                                                        swipeRefreshLayout.setRefreshing(false);
                                                        // The success message appears only when the
                                                        // response's error object reports a true status, but
                                                        // the order is reloaded either way.
                                                        if (tokenResponse.getError().isStatus()) {
                                                            snack(getResources().getString(R.string.orderDetailsUpdated));
                                                        }
                                                        getOrders();

                                                    }
                                                });
                                    }
                                }).build();
            }

            @Override
            public void onOutOsStockClick(Ads product, int position) {
                // Same confirmation flow as onReceiveClick, but sends status value 1 and shows the
                // productSoldOut message on success.
                new AlertDialog.Builder(CustomerSalesDetailsActivity.this)
                        .setType(4)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.setProductOutOfStock))
                        .setPic(product.getImage())                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.Yes),
                                new OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        Tools.log("set out of stock ", product.getCart_id() + " - 1");
                                        Observable<TokenResponse> observable = WebService.getInstance().getRouter().changeProductStatus(settings.getCustomerTokenBearer(), product.getCart_id(), 1, "", language, settings.getCountry().getId());
                                        subscription = observable.subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber<TokenResponse>() {
                                                    @Override
                                                    public void onCompleted() {
                                                        swipeRefreshLayout.setRefreshing(false);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        swipeRefreshLayout.setRefreshing(false);
                                                    }

                                                    @Override
                                                    public void onNext(TokenResponse tokenResponse) {
                                                        swipeRefreshLayout.setRefreshing(false);
                                                        if (tokenResponse.getError().isStatus()) {
                                                            snack(getResources().getString(R.string.productSoldOut));
                                                        }
                                                        // The reload shows the product's new state whether
                                                        // or not the success message was shown.
                                                        getOrders();

                                                    }
                                                });
                                    }
                                }).build();
            }
        });
        recyclerview.setAdapter(ordersAdapter);
    }

    /**
     * Request code 2 comes from both code screens; any result code, including a cancel, reloads
     * the order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2 == requestCode) {
            getOrders();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancelling stops the last request's callbacks from touching views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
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

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Simply finishes; the toolbar's home button goes through here too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
