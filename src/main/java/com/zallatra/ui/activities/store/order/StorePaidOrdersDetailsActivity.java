/*
 * Shows the details of one store order: the store, order and ids come from the launching intent,
 * the order details are fetched from the web service, and the result fills the header, the totals
 * and the product list. initialization sets up the toolbar and the list, then getOrders sends the
 * request. Its onNext copies products into the shared productsArrayList that the adapter displays,
 * and stores the order in orderNew, which setUpStore and the viewCode click both read. Several
 * paths reload through getOrders: product row actions after their status request answers,
 * pull-to-refresh, and returning from the code screen with request code 2.
 */
package com.zallatra.ui.activities.store.order;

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
public class StorePaidOrdersDetailsActivity extends AppActivity {

    /**
     * Backing list that ordersAdapter holds by reference; it is cleared and refilled in place, so
     * the adapter must be notified after each change rather than being handed a new list.
     */
    ArrayList<Ads> productsArrayList = new ArrayList<>();
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds only the most recent request; each new call overwrites the previous reference.
     */
    Subscription subscription;
    /**
     * Overwritten by the "type" intent extra in initialization. "1" selects the paid title and
     * shows the view-code button; any other value selects the unpaid title and hides it.
     */
    String type = "1";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.detailsLay)
    View detailsLay;
    @BindView(R.id.dateTimeImage)
    ImageView dateTimeImage;
    @BindView(R.id.date_tv)
    TextView date_tv;
    @BindView(R.id.online)
    TextView online;
    @BindView(R.id.dateTime)
    TextView dateTime;
    @BindView(R.id.delivery)
    TextView delivery;
    @BindView(R.id.subTotal)
    TextView subTotal;
    @BindView(R.id.total)
    TextView total;
    @BindView(R.id.commission)
    TextView commission;
    @BindView(R.id.user_comment)
    TextView user_comment;
    @BindView(R.id.total_currency)
    TextView total_currency;
    @BindView(R.id.commission_currency)
    TextView commission_currency;
    @BindView(R.id.delivery_currency)
    TextView delivery_currency;
    @BindView(R.id.subTotal_currency)
    TextView subTotal_currency;
    @BindView(R.id.user_comment_lay)
    View user_comment_lay;
    @BindView(R.id.viewCode)
    TextView viewCode;
    @BindView(R.id.orderId)
    TextView orderId;
    @BindView(R.id.name)
    TextView name;
    int id = 0;
    /**
     * Stays 0 when neither a store object nor a "store_id" extra is passed, and that 0 is then
     * sent with the details request.
     */
    int store_id = 0;
    Stores store;
    Order order;
    /**
     * Latest order returned by the details request. It is null until the first onNext, and
     * setUpStore and viewCode read it.
     */
    Order orderNew;
    StoreOrdersDetailsProductsAdapter ordersAdapter;
    /**
     * Kept as a string because it can come either from an extra or from order.getId(); getOrders
     * parses it with Integer.parseInt on every call, so it must hold a decimal integer.
     */
    String order_id;
    String store_name;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initialization, because it fills the @BindView fields and the
        // click binding that the rest of the setup uses.
        Spork.bind(this);
        initialization();
    }


    private void initialization () {
        // Removes the window background drawable, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both extras are optional serialized objects; when present, they take priority over the
        // plain string extras read below.
        store = (Stores) getIntent().getSerializableExtra("store");
        order = (Order) getIntent().getSerializableExtra("order");

        // The caller must supply "type", because equals is called on it directly.
        type = getIntent().getStringExtra("type");

        if (type.equals("1")) {
            title.setText(getResources().getString(R.string.paidSales));
            viewCode.setVisibility(View.VISIBLE);
        } else {
            title.setText(getResources().getString(R.string.UnpaidSales));
            viewCode.setVisibility(View.GONE);
            viewCode.setVisibility(View.GONE);
        }

        // The order object's id replaces the "order_id" extra when both exist. For example, with
        // the extra "15" and an order whose id is 20, the request uses 20.
        order_id = getIntent().getStringExtra("order_id");
        store_name = getIntent().getStringExtra("store_name");
        if (order != null) {
            order_id = order.getId() + "";
        }
        if (store != null) {
            store_id = store.getId();
        } else {
            // Without a store object, the "store_id" string extra is parsed as an int; if it is
            // absent, store_id keeps its default of 0.
            if (getIntent().getStringExtra("store_id") != null) {
                store_id = Integer.parseInt(getIntent().getStringExtra("store_id"));
            }
        }

        // The adapter has to exist before getOrders and the refresh listener run, since both end
        // up calling ordersAdapter.notifyDataSetChanged.
        setUpStores();
        getOrders();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                // Emptying the list before reloading removes stale rows while the new request is
                // in flight.
                productsArrayList.clear();
                ordersAdapter.notifyDataSetChanged();
                getOrders();
            }
        });
    }

    private void getOrders () {
        // The details panel stays hidden until a response arrives; onNext shows it again, and on
        // an error it stays hidden.
        detailsLay.setVisibility(View.GONE);
        Tools.log("store order ", order_id + " - " + store_id);

        swipeRefreshLayout.setRefreshing(true);
        // The request runs on a new thread and its callbacks are delivered on the main thread,
        // which lets them touch views. Its arguments are the bearer token, the parsed order id,
        // the store id, the language and the country id.
        subscription = WebService.getInstance().getRouter()
                .getStoreOrdersDetails(settings.getCustomerTokenBearer(), Integer.parseInt(order_id), store_id, language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreOrderDetailsResponse>() {
                    @Override
                    public void onCompleted () {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError (Throwable e) {
                        // On failure the spinner is only stopped; the product list and the totals
                        // are left as they were.
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext (StoreOrderDetailsResponse response) {

                        // The name in the title comes from the server's store name first, then the
                        // "store_name" extra, then the current customer's name. For example, store
                        // "Nour" with order_id "15" gives "Nour's " + storeName + "\t\t#15".
                        if (response.getResponse().getStore() != null && response.getResponse().getStore().getName() != null) {
                            title.setText(response.getResponse().getStore().getName() + "'s " + getResources().getString(R.string.storeName) + "\t\t#" + order_id);

                        } else if (store_name != null) {
                            title.setText(store_name + "'s " + getResources().getString(R.string.storeName) + "\t\t#" + order_id);

                        } else {
                            title.setText(settings.getCustomerInfo(StorePaidOrdersDetailsActivity.this).getName() + "'s " + getResources().getString(R.string.storeName) + "\t\t#" + order_id);

                        }

                        detailsLay.setVisibility(View.VISIBLE);

                        // Cleared again here because the row actions call getOrders without
                        // clearing first; without this, reloaded products would be appended after
                        // the old ones.
                        productsArrayList.clear();
                        swipeRefreshLayout.setRefreshing(false);

                        if (response.getResponse().getProducts() != null) {
                            productsArrayList.addAll(response.getResponse().getProducts());

                            ordersAdapter.notifyDataSetChanged();
                            // Visibility follows the item count, so the list is hidden when the
                            // server returns an empty product array.
                            if (productsArrayList.size() > 0) {
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                recyclerview.setVisibility(View.GONE);
                            }
                        }
                        // orderNew must be assigned before setUpStore, which reads every field
                        // from it.
                        orderNew = response.getResponse();
                        setUpStore();

                    }
                });
    }

    /**
     * Fills the header and the totals from orderNew. Optional text fields are written only when
     * they are non-null and non-empty; otherwise the view keeps its previous text or is hidden.
     */
    private void setUpStore () {


        // The name is shown only when a first name is present; the second name is appended as is.
        if (orderNew.getF_name() != null && !orderNew.getF_name().isEmpty()) {
            name.setText(orderNew.getF_name() + " " + orderNew.getS_name());
        }

        if (orderNew.getCreated_at() != null && !orderNew.getCreated_at().isEmpty())
            date_tv.setText(Tools.convertDateDriver(orderNew.getCreated_at()));

        // The id is wrapped in parentheses, so id 42 shows as "(42)".
        orderId.setText("(" + orderNew.getId() + ")");
        if (orderNew.getCustomer_note() != null && !orderNew.getCustomer_note().isEmpty()) {

            // Html.fromHtml renders the label and the note in two different colors inside one
            // TextView.
            user_comment.setText(Html.fromHtml("<font color='#009789'>" + getString(R.string.userComment) + "</font>: <font color='#0f294e'>" + orderNew.getCustomer_note() + "</font>"));
            user_comment_lay.setVisibility(View.VISIBLE);

        } else {
            user_comment_lay.setVisibility(View.GONE);

        }

        // The image shows only when is_fast is exactly 1; any other value hides it.
        if (orderNew.getIs_fast() == 1) {
            dateTimeImage.setVisibility(View.VISIBLE);
        } else {
            dateTimeImage.setVisibility(View.GONE);

        }

        // The text grows in stages: the date alone, then date plus from_time, then all three. With
        // date D, from F and to T it reads "D\t-\tF : T"; to_time is ignored when from_time is
        // missing.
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


        // A payment type of 0 shows the cash-on-delivery string; any other value shows online
        // payment.
        if (orderNew.getPayment_type() == 0) {
            online.setText(getResources().getString(R.string.cod));
        } else {
            online.setText(getResources().getString(R.string.onlinePayment));
        }

        // Missing amounts show "0". The values are server strings displayed without any number
        // formatting.
        delivery.setText(orderNew.getDelivery_price() != null ? orderNew.getDelivery_price() : "0");
        subTotal.setText(orderNew.getTotal() != null ? orderNew.getTotal() : "0");
        total.setText(orderNew.getTotal_price() != null ? orderNew.getTotal_price() : "0");
        commission.setText(orderNew.getCommission() != null ? orderNew.getCommission() : "0");


        // The currency labels are set only when both the country and its currency code are
        // present; otherwise the labels keep their layout defaults.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            total_currency.setText(settings.getCountry().getCurrency_code());
            subTotal_currency.setText(settings.getCountry().getCurrency_code());
            delivery_currency.setText(settings.getCountry().getCurrency_code());
            commission_currency.setText(settings.getCountry().getCurrency_code());
        }
    }

    @BindClick(R.id.viewCode)
    private void viewCode () {
        Intent intent = new Intent(this, OrderViewCodeActivity.class);
        intent.putExtra("code", orderNew.getCode() + "");
        intent.putExtra("qr", orderNew.getQr() + "");
        startActivityForResult(intent, 2);
    }

    private void setUpStores () {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);

        // The adapter receives the shared list, null as its second argument, this activity, the
        // order id string and a listener for three row actions.
        ordersAdapter = new StoreOrdersDetailsProductsAdapter(productsArrayList, null, this, order_id + "", new OnStoreOrderDetailsClickListener() {

            @Override
            public void onReadCodeClick (Ads product, int pos) {
                Intent intent = new Intent(StorePaidOrdersDetailsActivity.this, OrderViewCodeActivity.class);
                intent.putExtra("code", product.getCode() + "");
                intent.putExtra("qr", product.getQr() + "");
                intent.putExtra("user", "false");
                startActivityForResult(intent, 2);
            }


            @Override
            public void onOutOsStockClick (final Ads product, int pos) {
                new AlertDialog.Builder(StorePaidOrdersDetailsActivity.this)
                        .setType(4)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.setProductOutOfStock))
                        .setPic(product.getImage())
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                            @Override
                            public void onClick () {

                                swipeRefreshLayout.setRefreshing(true);

                                Observable<TokenResponse> observable = WebService.getInstance().getRouter().changeProductStatus(settings.getCustomerTokenBearer(), product.getCart_id(), 1, "", AppActivity.language, settings.getCountry().getId());
                                subscription = observable.subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<TokenResponse>() {
                                            @Override
                                            public void onCompleted () {
                                                swipeRefreshLayout.setRefreshing(false);
                                            }

                                            @Override
                                            public void onError (Throwable e) {
                                                swipeRefreshLayout.setRefreshing(false);

                                            }

                                            @Override
                                            public void onNext (TokenResponse response) {
                                                swipeRefreshLayout.setRefreshing(false);
                                                if (response.getError().isStatus()) {
                                                    // The sold-out message appears only when the
                                                    // response's error status flag is true.
                                                    snack(getResources().getString(R.string.productSoldOut));
                                                }
                                                // The reload runs whatever the status flag is, so
                                                // the list always reflects what the server now
                                                // holds.
                                                getOrders();

                                            }
                                        });
                            }
                        })
                        .build();
            }

            @Override
            public void onReceiveClick (final Ads product, int pos) {
                new AlertDialog.Builder(StorePaidOrdersDetailsActivity.this)
                        .setType(4)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.returnProduct))
                        .setPic(product.getImage())
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                            @Override
                            public void onClick () {

                                swipeRefreshLayout.setRefreshing(true);

                                Observable<TokenResponse> observable = WebService.getInstance().getRouter().changeProductStatus(settings.getCustomerTokenBearer(), product.getCart_id(), 4, "", AppActivity.language, settings.getCountry().getId());
                                subscription = observable.subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<TokenResponse>() {
                                            @Override
                                            public void onCompleted () {
                                                swipeRefreshLayout.setRefreshing(false);
                                            }

                                            @Override
                                            public void onError (Throwable e) {
                                                swipeRefreshLayout.setRefreshing(false);

                                            }

                                            @Override
                                            public void onNext (TokenResponse response) {
                                                swipeRefreshLayout.setRefreshing(false);
                                                if (response.getError().isStatus()) {
                                                    snack(getResources().getString(R.string.orderDetailsUpdated));
                                                }
                                                // The reload runs after any response, as in the
                                                // out-of-stock action; getOrders clears the list
                                                // itself in onNext.
                                                getOrders();
                                            }
                                        });
                            }
                        })
                        .build();
            }
        });
        recyclerview.setAdapter(ordersAdapter);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the request code used when opening OrderViewCodeActivity
        if (2 == requestCode) {
            productsArrayList.clear();
            ordersAdapter.notifyDataSetChanged();
            getOrders();

        }
    }

    @Override
    protected void onResume () {
        super.onResume();

    }

    @Override
    protected void onDestroy () {
        super.onDestroy();

    }

    @Override
    protected void onPause () {
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed () {
        finish();
    }
}
