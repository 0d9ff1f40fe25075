/*
 * Shows one customer order: a list of store and user entries plus a totals card whose amounts and
 * currency labels come from the server response. On creation it sends users who are not logged in
 * as customers to the login screen. Otherwise it reads the order id, builds the list adapter and
 * fetches the order. Each fetch (first load, pull-to-refresh, or return from the code screen)
 * refills the list the adapter was given and keeps the response in order, which setUpStore
 * renders. The reorder button sends every listed product to the cart in one bulk request, and
 * status travels back to the caller as the "update" extra when the screen closes through
 * onBackPressed.
 */
package com.zallatra.ui.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Order;
import com.zallatra.data.model.ProductBulk;
import com.zallatra.data.model.Stores2;
import com.zallatra.data.response.DriverOrderDetailsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.order.OrdersDetailsAdapter;
import com.zallatra.ui.interfaces.OnDriverOrderClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.google.gson.Gson;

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

@BindLayout(R.layout.activity_order_details)
public class OrdersDetailsActivity extends AppActivity {
    /**
     * Taken from the "order_id" intent extra in initialization, and then used in the title, in
     * every details request and by the adapter.
     */
    String order_id;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.orderTotal)
    CardView orderTotal;

    @BindView(R.id.subTotal)
    TextView subTotal;
    @BindView(R.id.subTotal_currency)
    TextView subTotal_currency;

    @BindView(R.id.delivery)
    TextView delivery;
    @BindView(R.id.delivery_currency)
    TextView delivery_currency;

    @BindView(R.id.speedOrderFees)
    TextView speedOrderFees;
    @BindView(R.id.speedOrderFees_currency)
    TextView speedOrderFees_currency;

    @BindView(R.id.total)
    TextView total;
    @BindView(R.id.total_currency)
    TextView total_currency;

    @BindView(R.id.detailsLay)
    View detailsLay;

    @BindView(R.id.coupon)
    TextView coupon;
    @BindView(R.id.coupon_currency)
    TextView coupon_currency;

    @BindView(R.id.reward_points)
    TextView reward_points;
    @BindView(R.id.reward_points_currency)
    TextView reward_points_currency;

    @BindView(R.id.redeem_points)
    TextView redeem_points;
    @BindView(R.id.redeem_points_currency)
    TextView redeem_points_currency;

    @BindView(R.id.services)
    TextView services;
    @BindView(R.id.services_lay)
    View services_lay;

    @BindView(R.id.vat)
    TextView vat;
    @BindView(R.id.vat_lay)
    View vat_lay;

    @BindView(R.id.reOrder)
    TextView reOrder;

    /**
     * Holds the most recent request; each call to getOrders or reorder overwrites it.
     */
    Subscription subscription;

    /**
     * The adapter is constructed with this list, and the code only clears and refills it in place
     * before calling notifyDataSetChanged. Stores come first, followed by users, both as Stores2
     * rows.
     */
    ArrayList<Stores2> storesArrayList = new ArrayList<>();
    OrdersDetailsAdapter ordersDetailsAdapter;
    /**
     * Stays null until the first successful fetch. setUpStore, receive_order and the chat intent
     * in onRejectClick all read it.
     */
    Order order;
    /**
     * A string flag rather than a boolean. It becomes "true" after a successful reorder or a
     * return from the code screen, and onBackPressed hands it to the caller as the "update" extra.
     */
    String status = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the annotated views and click methods from the bound layout. It runs before the
        // login check so that initialization can use them.
        Spork.bind(this);

        // A logged-out user is sent to login and this screen closes without fetching anything.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);

        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Read before setUpStores, because the adapter receives order_id when it is constructed.
        order_id = getIntent().getStringExtra("order_id");
        title.setText(getResources().getString(R.string.orderDetails) + " (#" + order_id + ")");

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Clearing and notifying before the fetch removes the old rows while the new ones load.
        // The adapter is created by setUpStores a few lines later, before any refresh gesture can
        // fire.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                storesArrayList.clear();
                ordersDetailsAdapter.notifyDataSetChanged();
                getOrders();
            }
        });
        // The adapter must exist before getOrders, because onNext calls notifyDataSetChanged on
        // it.
        setUpStores();
        getOrders();
    }

    /**
     * Shows the refresh spinner, then requests the order details. The request runs on a new thread
     * and the callbacks run on the main thread, so they may touch views.
     */
    private void getOrders() {
        swipeRefreshLayout.setRefreshing(true);

        Router router = WebService.getInstance().getRouter();
        Tools.log("user order_id ",
                settings.getCustomerInfo(this).getId() + " - " + order_id);

        // Sends the bearer token, customer id, order id, language and country id. Every callback
        // below turns the spinner off.
        subscription = router.userOrdersDetails(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                order_id, language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DriverOrderDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Tools.log("order onError ", e.getMessage());
                        swipeRefreshLayout.setRefreshing(false);
                        // An IOException is shown to the user through showConnectionStatus(false).
                        // The spinner is stopped for every error type.
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String msg = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(DriverOrderDetailsResponse response) {
                        Tools.log("order onNext ", "true");
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing first means a repeated fetch replaces the rows instead of
                        // appending duplicates. For example, a response with 2 stores and 1 user
                        // gives 3 rows, and the list is made visible.
                        storesArrayList.clear();

                        storesArrayList.addAll(response.getResponse().getStores());
                        storesArrayList.addAll(response.getResponse().getUsers());

                        ordersDetailsAdapter.notifyDataSetChanged();
                        if (storesArrayList.size() > 0)
                            recyclerview.setVisibility(View.VISIBLE);
                        else
                            recyclerview.setVisibility(View.GONE);

                        // Assigned only after the list is refilled, and setUpStore then reads it.
                        order = response.getResponse();
                        setUpStore();
                    }
                });

    }

    /**
     * Reveals the totals card and fills it. Each amount is shown as the raw text from the
     * response, and a null amount is shown as "0".
     */
    private void setUpStore() {
        orderTotal.setVisibility(View.VISIBLE);
        detailsLay.setVisibility(View.VISIBLE);

        delivery.setText((order.getDelivery_price() != null) ? order.getDelivery_price() : "0");
        subTotal.setText((order.getTotal() != null) ? order.getTotal() : "0");
        total.setText((order.getTotal_price() != null) ? order.getTotal_price() : "0");

        speedOrderFees.setText((order.getSpeed_fees() != null) ? order.getSpeed_fees() : "0");
        coupon.setText((order.getCoupon() != null) ? order.getCoupon() : "0");
        reward_points.setText((order.getReward_points() != null) ? order.getReward_points() : "0");
        redeem_points.setText((order.getPoints_redeem_price() != null) ? order.getPoints_redeem_price() : "0");

        // The VAT row shows only when the amount is non-null, non-empty, and neither "0" nor the
        // literal "null". The checks are string comparisons, so "0.00" still shows. For example,
        // "5" with currency name "USD" displays "5 USD".
        if (order.getVat_amount() != null && !order.getVat_amount().isEmpty() && !order.getVat_amount().equals("0") && !order.getVat_amount().equals("null")) {
            // Prefers the order's own currency name and falls back to the selected country's
            // currency code.
            if (order.getCurrency() != null && order.getCurrency().getCurrency_name() != null &&
                    !order.getCurrency().getCurrency_name().isEmpty())
                vat.setText(order.getVat_amount() + " " + order.getCurrency().getCurrency_name());
            else
                vat.setText(order.getVat_amount() + " " + settings.getCountry().getCurrency_code());
            vat_lay.setVisibility(View.VISIBLE);
        } else
            vat_lay.setVisibility(View.GONE);

        // Service amounts follow the same visibility and currency rules as VAT above.
        if (order.getService_amount() != null && !order.getService_amount().isEmpty() && !order.getService_amount().equals("0")
                && !order.getService_amount().equals("null")) {
            if (order.getCurrency() != null && order.getCurrency().getCurrency_name() != null &&
                    !order.getCurrency().getCurrency_name().isEmpty())
                services.setText(order.getService_amount() + " " + order.getCurrency().getCurrency_name());
            else
                services.setText(order.getService_amount() + " " + settings.getCountry().getCurrency_code());
            services_lay.setVisibility(View.VISIBLE);
        } else
            services_lay.setVisibility(View.GONE);

        reOrder.setVisibility(View.VISIBLE);

        // The currency labels use the order's currency name when present, otherwise the country
        // code. The reward points label always shows the points string instead of a currency. If
        // neither source exists, the labels keep their current text.
        if (order.getCurrency() != null && order.getCurrency().getCurrency_name() != null && !order.getCurrency().getCurrency_name().isEmpty()) {
            total_currency.setText(order.getCurrency().getCurrency_name());
            subTotal_currency.setText(order.getCurrency().getCurrency_name());
            delivery_currency.setText(order.getCurrency().getCurrency_name());
            speedOrderFees_currency.setText(order.getCurrency().getCurrency_name());
            coupon_currency.setText(order.getCurrency().getCurrency_name());
            redeem_points_currency.setText(order.getCurrency().getCurrency_name());
            reward_points_currency.setText(getResources().getString(R.string.points));
        } else if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            total_currency.setText(settings.getCountry().getCurrency_code());
            subTotal_currency.setText(settings.getCountry().getCurrency_code());
            delivery_currency.setText(settings.getCountry().getCurrency_code());
            speedOrderFees_currency.setText(settings.getCountry().getCurrency_code());
            coupon_currency.setText(settings.getCountry().getCurrency_code());
            redeem_points_currency.setText(settings.getCountry().getCurrency_code());
            reward_points_currency.setText(getResources().getString(R.string.points));
        }
    }

    /**
     * Lays out the rows vertically and wires the adapter's callbacks to the code and chat screens.
     */
    private void setUpStores() {
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLinearLayout);
        ordersDetailsAdapter = new OrdersDetailsAdapter(order_id, storesArrayList, this, new OnDriverOrderClickListener() {
            @Override
            public void onReadCodeClick(Stores2 stores, Ads product, int acceptVisible) {
                // Opens the code screen for either one product or a whole store. The code and QR
                // come from the product when one is given, otherwise from the store.
                Intent intent_child = new Intent(OrdersDetailsActivity.this, OrderViewCodeActivity.class);
                intent_child.putExtra("product", product);
                intent_child.putExtra("stores2", stores);

                intent_child.putExtra("code", (product != null)
                        ?
                        product.getCode_customer() : stores.getCode_customer());

                intent_child.putExtra("qr", (product != null)
                        ? product.getQr_customer() : stores.getQr_customer());

                intent_child.putExtra("user", "true");
                // Request code 2 is what onActivityResult checks to trigger a refetch.
                startActivityForResult(intent_child, 2);
            }

            @Override
            public void onEnterCodeClick(Stores2 stores, Ads product, int acceptVisible) {

            }

            @Override
            public void onRejectClick(Stores2 stores, Ads product, int acceptVisible) {
                // The store extra key here is "Stores2", while the code screen receives "stores2".
                // Each receiving screen must read its own spelling.
                Intent intent_child = new Intent(OrdersDetailsActivity.this, OrderProductChatActivity.class);
                intent_child.putExtra("order", order);
                intent_child.putExtra("product", product);
                intent_child.putExtra("Stores2", stores);
                startActivity(intent_child);
            }
        });
        recyclerview.setAdapter(ordersDetailsAdapter);
    }

    /**
     * Runs when the reOrder view is tapped. The negative button has no listener, so "no" only
     * closes the dialog, and "yes" starts reorder.
     */
    @BindClick(R.id.reOrder)
    private void reOrderDialog() {
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.reorderOrder))
                .setMessage(getResources().getString(R.string.reorderOrderMessage))
                .setImage(R.drawable.ic_order)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.no), null)
                .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                    @Override
                    public void onClick() {

                        reorder();

                    }
                })
                .build();
    }

    private void reorder() {
        swipeRefreshLayout.setRefreshing(true);
        ArrayList<ProductBulk> productBulks = new ArrayList<>();
        // Every product of every entry is flattened into one bulk list. For each product its id,
        // quantity, color, size and note are copied. With no entries, the list
        // serialises to "[]" and is still sent.
        for (int i = 0; i < storesArrayList.size(); i++)
            for (int add = 0; add < storesArrayList.get(i).getProducts().size(); add++) {
                productBulks.add(new ProductBulk(storesArrayList.get(i).getProducts().get(add).getId(),
                        storesArrayList.get(i).getProducts().get(add).getQuantity(),
                        storesArrayList.get(i).getProducts().get(add).getColor_id(),
                        storesArrayList.get(i).getProducts().get(add).getSize_id(),
                        storesArrayList.get(i).getProducts().get(add).getNote()));
            }

        // The whole list is sent as one JSON array string, not as separate request fields.
        Gson gson = new Gson();
        String data_list = gson.toJson(productBulks);

        Tools.log("reorder ",
                settings.getCustomerInfo(this).getId() + "\n" + data_list);
        // Sends the token, customer id, country id, the JSON payload and language to the bulk cart
        // endpoint.
        subscription = WebService.getInstance().getRouter()
                .cartAddBulk(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), data_list, language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A true status marks success. The flag is set, a confirmation is shown,
                        // and after a 1500 ms timer (ticks every 1000 ms do nothing) onBackPressed
                        // returns "update" as "true".
                        if (response.getError().isStatus()) {
                            status = "true";
                            snack(getResources().getString(R.string.addedtoCart));
                            new CountDownTimer(1500, 1000) {

                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    onBackPressed();
                                }
                            }.start();
                        } else {
                            // On failure the server's description is shown. OK calls finish
                            // directly, bypassing onBackPressed, so the "update" extra is not set
                            // on this path.
                            new AlertDialog.Builder(OrdersDetailsActivity.this)
                                    .setType(3)
                                    .setTitle(getResources().getString(R.string.reorderOrder))
                                    .setMessage(response.getError().getDesc())
                                    .setImage(R.drawable.ic_order)
                                    .setAnimation(Animation.POP)
                                    .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            finish();
                                        }
                                    })
                                    .build();
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches only request code 2 from onReadCodeClick, and acts whatever the result code is:
        // it marks the order as changed and reloads it.
        if (2 == requestCode) {
            status = "true";
            getOrders();
        }
    }

    @BindClick(R.id.receive_order)
    private void receive_order() {
        Intent intent_child = new Intent(this, OrderViewCodeActivity.class);
        intent_child.putExtra("code", "" + order.getCode());
        intent_child.putExtra("qr", "" + order.getQr());
        startActivity(intent_child);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        int i = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed so the caller gets the same result as
        // with the back key.
        if (i == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }

}
