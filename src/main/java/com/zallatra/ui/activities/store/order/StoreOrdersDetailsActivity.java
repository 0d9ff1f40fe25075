/*
 * Shows one store order for a logged-in customer: it reads the order and store ids from the
 * launching intent, fetches the order details from the web service and fills a header, a product
 * list and price totals from the reply. Each product row can open the order code screen, or send a
 * status change for that cart item after a confirmation dialog. Each status change,
 * pull-to-refresh and return from the code screen re-runs the same details request, which rebuilds
 * the list and totals from scratch. The product list, the last loaded order (orderNew) and the
 * current subscription are shared by all these paths.
 */
package com.zallatra.ui.activities.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.zallatra.data.model.Stores;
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

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_order_details)
public class StoreOrdersDetailsActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.orderId)
    TextView orderId;
    @BindView(R.id.detailsLay)
    View detailsLay;
    @BindView(R.id.dateTimeImage)
    ImageView dateTimeImage;
    @BindView(R.id.dateTime)
    TextView dateTime;
    @BindView(R.id.online)
    TextView online;
    @BindView(R.id.delivery)
    TextView delivery;
    @BindView(R.id.delivery_currency)
    TextView delivery_currency;
    @BindView(R.id.subTotal)
    TextView subTotal;
    @BindView(R.id.subTotal_currency)
    TextView subTotal_currency;
    @BindView(R.id.total)
    TextView total;
    @BindView(R.id.total_currency)
    TextView total_currency;
    @BindView(R.id.commission)
    TextView commission;
    @BindView(R.id.commission_currency)
    TextView commission_currency;


    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.date_tv)
    TextView date_tv;
    @BindView(R.id.user_comment)
    TextView user_comment;
    @BindView(R.id.user_comment_lay)
    View user_comment_lay;

    /**
     * Built once in setUpStores over productsArrayList; the activity changes that list itself and
     * then calls notifyDataSetChanged.
     */
    StoreOrdersDetailsProductsAdapter ordersAdapter;


    /**
     * Holds only the most recently started request, because every fetch and status change assigns
     * to it; onDestroy unsubscribes whatever it points to at that moment.
     */
    Subscription subscription;
    ArrayList<Ads> productsArrayList = new ArrayList<>();
    Stores store;
    /**
     * Order passed in by the caller; it is read only for its id. The server's copy, used for every
     * displayed field, goes into orderNew.
     */
    Order order;
    String order_id;
    /**
     * Set in onNext of the details request and read by setUpStore and viewCode.
     */
    Order orderNew;

    String store_name;
    /**
     * Stays 0 when the intent carries neither a store object nor a store_id string.
     */
    int store_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        // Without a customer login the activity opens the login screen and finishes, so none of
        // the views or requests below are set up.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }


    }

    private void initialization() {

        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.orderDetails));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Extras are read in this order so that an Order object overrides a plain order_id string,
        // and a Stores object overrides a store_id string; for example a store_id extra of "12"
        // with no store object gives store_id 12.
        store = (Stores) getIntent().getSerializableExtra("store");
        order = (Order) getIntent().getSerializableExtra("order");
        order_id = getIntent().getStringExtra("order_id");

        store_name = getIntent().getStringExtra("store_name");
        if (order != null)
            order_id = "" + order.getId();

        if (store != null)
            store_id = store.getId();
        else if (getIntent().getStringExtra("store_id") != null)
            store_id = Integer.parseInt(getIntent().getStringExtra("store_id"));

        // The adapter must exist before the first fetch, since onNext calls
        // ordersAdapter.notifyDataSetChanged.
        setUpStores();
        getStoreOrdersDetails();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are emptied before reloading so the previous order's products are not shown
                // while the new request runs.
                productsArrayList.clear();
                ordersAdapter.notifyDataSetChanged();
                getStoreOrdersDetails();
            }
        });
    }

    /**
     * Hides the details block and shows the spinner, then loads the order on a new thread and
     * handles the result on the main thread. order_id must be a numeric string, because
     * Integer.parseInt throws NumberFormatException on null or non-digit text before any request
     * is made. On error only the spinner stops, so the details block stays hidden.
     */
    private void getStoreOrdersDetails() {
        detailsLay.setVisibility(View.GONE);
        Tools.log("getStoreOrdersDetails ", order_id + " - " + store_id);
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getStoreOrdersDetails(settings.getCustomerTokenBearer(), Integer.parseInt(order_id), store_id, language, settings.getCountry().getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<StoreOrderDetailsResponse>() {
            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(StoreOrderDetailsResponse response) {


                // The title picks the first name available: the store_name extra, then the store
                // name in the reply, then the logged-in customer's name. For example store_name
                // "Shop" and order_id "57" give "Shop's " plus the storeName string, two tabs and
                // "#57".
                if (store_name != null) {
                    title.setText(store_name + "'s " + getResources().getString(R.string.storeName) + "\t\t#" + order_id);
                } else if (response.getResponse().getStore() != null && response.getResponse().getStore().getName() != null)
                    title.setText(response.getResponse().getStore().getName() + "'s " + getResources().getString(R.string.storeName) + "\t\t#" + order_id);

                else
                    title.setText(settings.getCustomerInfo(StoreOrdersDetailsActivity.this).getName() + "'s " + getResources().getString(R.string.storeName) + "\t\t#" + order_id);


                detailsLay.setVisibility(View.VISIBLE);

                // The list is rebuilt from the reply rather than appended to. If the reply has no
                // product list, the recycler keeps whatever visibility it had before.
                productsArrayList.clear();
                swipeRefreshLayout.setRefreshing(false);
                if (response.getResponse().getProducts() != null) {
                    productsArrayList.addAll(response.getResponse().getProducts());
                    ordersAdapter.notifyDataSetChanged();
                    if (productsArrayList.size() > 0) {
                        recyclerview.setVisibility(View.VISIBLE);
                    } else {
                        recyclerview.setVisibility(View.GONE);
                    }
                }
                // Saved before setUpStore because that method and the viewCode click read every
                // field from orderNew.
                orderNew = response.getResponse();
                setUpStore();

            }
        });
    }

    /**
     * Fills the header, schedule, payment and amount views from orderNew, skipping null or empty
     * text fields so those views keep their earlier text.
     */
    private void setUpStore() {
        if (orderNew.getF_name() != null && !orderNew.getF_name().isEmpty())
            name.setText(orderNew.getF_name() + " " + orderNew.getS_name());
        if (orderNew.getCreated_at() != null && !orderNew.getCreated_at().isEmpty())
            date_tv.setText(Tools.convertDateDriver(orderNew.getCreated_at()));
        orderId.setText(  "(" + orderNew.getId() + ")");

        if (orderNew.getCustomer_note() != null && !orderNew.getCustomer_note().isEmpty()) {
            // Only the label and the colours are HTML; the customer's note passes through
            // htmlEncode, so any markup typed in it is displayed as plain characters instead of
            // being rendered.
            user_comment.setText(Html.fromHtml("<font color='#009789'>" + getString(R.string.userComment) + "</font>: <font color='#0f294e'>" + TextUtils.htmlEncode(orderNew.getCustomer_note()) + "</font>"));
            user_comment_lay.setVisibility(View.VISIBLE);
        } else {
            user_comment_lay.setVisibility(View.GONE);
        }

        // The icon is shown only when is_fast equals exactly 1; any other value hides it.
        if (orderNew.getIs_fast() == 1) {
            dateTimeImage.setVisibility(View.VISIBLE);
        } else {
            dateTimeImage.setVisibility(View.GONE);
        }

        // The schedule line grows with each part present: date alone gives "D", date and from time
        // give "D\t-\tF", and all three give "D\t-\tF : T". Without a date the whole line is
        // hidden, even if times are set.
        if (orderNew.getDate() != null && !orderNew.getDate().isEmpty()) {
            dateTime.setText(orderNew.getDate());
            if (orderNew.getFrom_time() != null && !orderNew.getFrom_time().isEmpty()) {
                dateTime.setText(orderNew.getDate() + "\t-\t" + orderNew.getFrom_time());

                if (orderNew.getTo_time() != null && !orderNew.getTo_time().isEmpty())
                    dateTime.setText(orderNew.getDate() + "\t-\t" + orderNew.getFrom_time() + " : " + orderNew.getTo_time());

            }
            dateTime.setVisibility(View.VISIBLE);
        } else
            dateTime.setVisibility(View.GONE);

        // A payment_type of 0 shows the cod string; every other value shows onlinePayment.
        if (orderNew.getPayment_type() == 0) {
            online.setText(getResources().getString(R.string.cod));
        } else {
            online.setText(getResources().getString(R.string.onlinePayment));
        }

        // Amounts arrive as strings and are shown unformatted, with "0" substituted for null.
        delivery.setText(orderNew.getDelivery_price() != null ? orderNew.getDelivery_price() : "0");

        subTotal.setText(orderNew.getTotal() != null ? orderNew.getTotal() : "0");

        total.setText(orderNew.getTotal_price() != null ? orderNew.getTotal_price() : "0");
        commission.setText(orderNew.getCommission() != null ? orderNew.getCommission() : "0");

        // Currency labels are set only when the saved country has a currency code; otherwise they
        // keep the text from the layout.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            total_currency.setText(settings.getCountry().getCurrency_code());
            subTotal_currency.setText(settings.getCountry().getCurrency_code());
            delivery_currency.setText(settings.getCountry().getCurrency_code());
            commission_currency.setText(settings.getCountry().getCurrency_code());
        }


    }


    /**
     * Opens the code screen for the whole order. String concatenation turns a null code or qr into
     * the text "null". Request code 2 makes onActivityResult reload the order when that screen
     * closes.
     */
    @BindClick(R.id.viewCode)
    private void viewCode() {
        Intent intent = new Intent(StoreOrdersDetailsActivity.this, OrderViewCodeActivity.class);
        intent.putExtra("code", "" + orderNew.getCode());
        intent.putExtra("qr", "" + orderNew.getQr());
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both viewCode and the row code button use request code 2, and the result code is not
        // checked, so the order is reloaded however the code screen was closed.
        if (2 == requestCode) {
            productsArrayList.clear();
            ordersAdapter.notifyDataSetChanged();
            getStoreOrdersDetails();
        }
    }


    /**
     * Sets a vertical list and creates the adapter with callbacks for the three row actions; each
     * callback launches a screen or a request that ends in a fresh details load.
     */
    private void setUpStores() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(manager);
        ordersAdapter = new StoreOrdersDetailsProductsAdapter(productsArrayList, null, this, "" + order_id, new OnStoreOrderDetailsClickListener() {
            @Override
            public void onReadCodeClick(final Ads ads, final int position) {
                Intent intent = new Intent(StoreOrdersDetailsActivity.this, OrderViewCodeActivity.class);
                intent.putExtra("code", "" + ads.getCode());
                intent.putExtra("qr", "" + ads.getQr());
                intent.putExtra("user", "false");
                startActivityForResult(intent, 2);
            }

            @Override
            public void onOutOsStockClick(final Ads product, final int position) {
                new AlertDialog.Builder(StoreOrdersDetailsActivity.this)
                        .setType(4)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.setProductOutOfStock))
                        .setPic(product.getImage())
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                            @Override
                            public void onClick() {
                                swipeRefreshLayout.setRefreshing(true);

                                Router router = WebService.getInstance().getRouter();
                                Tools.log("set out of stock ", product.getCart_id() + " - 1");
                                // Sends status value 1 for this row's cart id with an empty text
                                // argument; the reply decides whether the sold-out message
                                // appears.
                                Observable<TokenResponse> observable =
                                        router.changeProductStatus(settings.getCustomerTokenBearer(),
                                                product.getCart_id(), 1, "", language, settings.getCountry().getId());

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
                                            public void onNext(TokenResponse response) {
                                                swipeRefreshLayout.setRefreshing(false);
                                                // The snack shows only when the reply's error status
                                                // is true, but the order is reloaded either way so
                                                // the rows show the server's current state.
                                                if (response.getError().isStatus()) {
                                                    snack(getResources().getString(R.string.productSoldOut));
                                                }

                                                getStoreOrdersDetails();

                                            }
                                        });
                            }
                        }).build();
            }

            @Override
            public void onReceiveClick(final Ads product, final int position) {

                new AlertDialog.Builder(StoreOrdersDetailsActivity.this)
                        .setType(4)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.returnProduct))
                        .setPic(product.getImage())
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {

                            @Override
                            public void onClick() {
                                swipeRefreshLayout.setRefreshing(true);

                                Router router = WebService.getInstance().getRouter();
                                Observable<TokenResponse> observable =
                                        router.changeProductStatus(settings.getCustomerTokenBearer(),
                                                product.getCart_id(), 4, "", language, settings.getCountry().getId());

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
                                            public void onNext(TokenResponse response) {
                                                swipeRefreshLayout.setRefreshing(false);

                                                if (response.getError().isStatus()) {
                                                    snack(getResources().getString(R.string.orderDetailsUpdated));
                                                }

                                                // Reloading replaces the subscription field again,
                                                // so only this newest details request is cancelled
                                                // if the activity is destroyed.
                                                getStoreOrdersDetails();

                                            }
                                        });
                            }
                        }).build();
            }

        });
        recyclerview.setAdapter(ordersAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending callback from touching views after destruction; an already finished
        // subscription is skipped.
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
        // The toolbar up arrow is routed through onBackPressed, so both ways out simply finish
        // this activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the default back handling, so no result is set for the
        // caller.
        finish();
    }

}
