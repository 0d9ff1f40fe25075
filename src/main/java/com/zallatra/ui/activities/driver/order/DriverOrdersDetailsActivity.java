/*
 * Shows one delivery order to the logged-in driver and lets the driver move its items along by
 * scanning or typing codes, rejecting products and attaching delivery photos. getOrders loads the
 * order, then setUpStore fills the summary views and setUpStores rebuilds the list of store and
 * customer rows. Row taps record the chosen store and product in shared fields and launch
 * DriverScanOrderActivity or a bottom sheet, and a successful result in onActivityResult reloads
 * the order. The status flag records whether anything changed and goes back to the caller in
 * onBackPressed.
 */
package com.zallatra.ui.activities.driver.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zallatra.data.model.Stores;
import com.zallatra.data.model.Stores2;
import com.zallatra.data.response.DriverOrderDetailsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.driver.DriverScanOrderActivity;
import com.zallatra.ui.activities.order.OrderChatActivity;
import com.zallatra.ui.adapters.driver.DriverOrdersDetailsAdapter;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.zallatra.ui.fragments.bottomsheet.DriverEnterCodeBottomSheetFragment;
import com.zallatra.ui.interfaces.OnDriverOrderDetailsClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.PermissionUtils;
import com.zallatra.utilities.cropping.CropImage;
import com.zallatra.utilities.cropping.CropImageView;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The layout comes from the BindLayout annotation, and the annotated views and click handlers are
 * attached only when Spork.bind runs in onCreate, so no view field may be used before that call.
 */
@BindLayout(R.layout.activity_driver_order_details)
public class DriverOrdersDetailsActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.readCode_lay)
    View readCode_lay;

    @BindView(R.id.mobile_lay)
    View mobile_lay;

    @BindView(R.id.phone_lay)
    View phone_lay;

    @BindView(R.id.services_lay)
    View services_lay;

    @BindView(R.id.vat_lay)
    View vat_lay;

    @BindView(R.id.redeem_points_lay)
    View redeem_points_lay;

    @BindView(R.id.detailsLay)
    View detailsLay;

    @BindView(R.id.user_comment_lay)
    View user_comment_lay;

    @BindView(R.id.commission)
    TextView commission;

    @BindView(R.id.commission_currency)
    TextView commission_currency;

    @BindView(R.id.coupon)
    TextView coupon;

    @BindView(R.id.coupon_currency)
    TextView coupon_currency;

    @BindView(R.id.redeem_points_currency)
    TextView redeem_points_currency;

    @BindView(R.id.reward_points_currency)
    TextView reward_points_currency;

    @BindView(R.id.subTotal_currency)
    TextView subTotal_currency;

    @BindView(R.id.delivery_currency)
    TextView delivery_currency;

    @BindView(R.id.reward_points)
    TextView reward_points;

    @BindView(R.id.redeem_points)
    TextView redeem_points;

    @BindView(R.id.delivery)
    TextView delivery;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.user_comment)
    TextView user_comment;

    @BindView(R.id.date_tv)
    TextView date_tv;

    @BindView(R.id.address)
    TextView address;

    @BindView(R.id.mobile)
    TextView mobile;

    @BindView(R.id.phone)
    TextView phone;

    @BindView(R.id.services)
    TextView services;

    @BindView(R.id.vat)
    TextView vat;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.subTotal)
    TextView subTotal;

    @BindView(R.id.dateTime)
    TextView dateTime;

    @BindView(R.id.online)
    TextView online;

    @BindView(R.id.speedOrderFees)
    TextView speedOrderFees;

    @BindView(R.id.speedOrderFees_currency)
    TextView speedOrderFees_currency;

    @BindView(R.id.orderId)
    TextView orderId;

    @BindView(R.id.dateTimeImage)
    ImageView dateTimeImage;

    @BindView(R.id.total_currency_seller)
    TextView total_currency_seller;

    @BindView(R.id.total_currency_user)
    TextView total_currency_user;

    @BindView(R.id.total_seller)
    TextView total_seller;

    @BindView(R.id.total_user)
    TextView total_user;

    @BindView(R.id.navigate)
    ImageView navigate;

    @BindView(R.id.orderTotal)
    CardView orderTotal;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.reportOrder)
    TextView reportOrder;

    /**
     * Store rows followed by customer rows in one list, and the adapter is given this same
     * instance, so clearing it here also empties the adapter's data.
     */
    ArrayList<Stores2> storesArrayList = new ArrayList<>();
    DriverOrdersDetailsAdapter driverOrdersDetailsAdapter;
    /**
     * Holds only the most recently started request, since each load or reject call overwrites it;
     * onDestroy cancels whatever it holds then.
     */
    Subscription subscription;
    Stores store;
    Order order;
    Ads myProduct;
    /**
     * The row and product chosen most recently, kept between a tap and the later code entry, image
     * pick or activity result that needs them; myProduct is null when a whole store row was
     * tapped.
     */
    Stores2 myStore;
    /**
     * Parsed from the intent in initialization and sent as a string extra to every scan screen; it
     * stays 0 when the intent carries neither an order nor an order id.
     */
    int order_id, store_id;
    int storePosition = 0;

    /**
     * Kept as the string "false" or "true" because it is returned as the "update" extra, the same
     * form this screen expects back from the screens it launches.
     */
    String status = "false";

    boolean scanStore = true;
    boolean allOrders = false;

    AttachBottomFragment attachFragment;

    DriverEnterCodeBottomSheetFragment driverEnterCodeBottomSheetFragment;
    /**
     * Set only from the file path returned by the image picker, then handed to the scan screen.
     */
    File imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything touches the annotated views, which stay null until bound.
        Spork.bind(this);

        // A driver who is not logged in is sent to login and this screen closes without loading
        // anything.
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // An Order extra wins over the "order_id" string extra; Integer.parseInt throws
        // NumberFormatException when that string is not a plain integer.
        store = (Stores) getIntent().getSerializableExtra("store");
        order = (Order) getIntent().getSerializableExtra("order");

        if (order != null) {
            order_id = order.getId();
        } else if (getIntent().getStringExtra("order_id") != null) {
            order_id = Integer.parseInt(getIntent().getStringExtra("order_id"));
            Tools.log("order_id ", "" + order_id);
        }

        // For order_id 57 the title reads the orderId string followed by " (57)"; the number comes
        // from the intent, not from the later response.
        title.setText(getResources().getString(R.string.orderId) + " (" + order_id + ")");

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the same full load, which replaces the list and the
                // order.
                getOrders();
            }
        });

        getOrders();

    }

    /**
     * Fetches the order for the logged-in driver. The spinner is turned off in every callback, so
     * a failed request does not leave it spinning. Errors are shown to the driver as a snackbar.
     */
    private void getOrders() {
        // Turned on before the request starts so the spinner shows both on first load and on
        // manual refresh.
        swipeRefreshLayout.setRefreshing(true);

        Router router = WebService.getInstance().getRouter();
        Tools.log("driver order_id ", settings.getCustomerInfo(this).getId() + " - " + order_id);
        // The id in the path is the logged-in customer's id from settings, with the order id sent
        // as a string along with language and country id.
        subscription = router.driverOrdersDetails(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                order_id + "", language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DriverOrderDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        snack(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                    }

                    @Override
                    public void onNext(DriverOrderDetailsResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The list is cleared before refilling, so repeated refreshes do not stack
                        // duplicate rows.
                        storesArrayList.clear();
                        storesArrayList.addAll(response.getResponse().getStores());
                        for (int i = 0; i < storesArrayList.size(); i++) {
                            // Only store rows get store_id copied from their id; the customer rows
                            // appended next keep whatever store_id the response gave them, and
                            // onReadCodeClick and scan treat a store_id of 0 as not a store. With
                            // stores of ids 7 and 9 and one customer, the list is 7, 9, customer.
                            storesArrayList.get(i).setStore_id(storesArrayList.get(i).getId());
                        }
                        storesArrayList.addAll(response.getResponse().getUsers());
                        if (storesArrayList.size() > 0) recyclerview.setVisibility(View.VISIBLE);
                        else recyclerview.setVisibility(View.GONE);

                        // The response replaces the intent's order, so every later handler works
                        // on the server's latest copy.
                        order = response.getResponse();
                        // The report button appears only after a successful load, so reportOrder
                        // always sends a loaded order.
                        reportOrder.setVisibility(View.VISIBLE);

                        // Summary first, then a fresh adapter built with the new order and the
                        // refilled list.
                        setUpStore();
                        setUpStores();
                    }
                });
    }

    /**
     * Fills the summary card from the current order. Each optional section is hidden when its
     * value is missing, so a refresh that drops a value also hides its row. The name, date and
     * address views are the exceptions: they are only written when a value is present and
     * otherwise keep their earlier text.
     */
    private void setUpStore() {

        if (order.getF_name() != null && !order.getF_name().isEmpty()) {
            name.setText(order.getF_name() + " " + order.getS_name());
        }

        if (order.getUser_comment() != null && !order.getUser_comment().isEmpty()) {
            // The comment text is escaped with htmlEncode before it enters the HTML string, so
            // angle brackets or ampersands typed by the customer show as text instead of being
            // read as tags.
            user_comment.setText(Html.fromHtml("<font color='#009789'>" + getString(R.string.userComment) + "</font>: " +
                    "<font color='#0f294e'>" + TextUtils.htmlEncode(order.getUser_comment()) + "</font>"));
            user_comment_lay.setVisibility(View.VISIBLE);
        } else {
            user_comment_lay.setVisibility(View.GONE);
        }

        if (order.getCreated_at() != null && !order.getCreated_at().isEmpty()) {
            date_tv.setText(Tools.convertDateDriver(order.getCreated_at()));
        }

        if (order.getAddress() != null && order.getAddress().getMobile() != null
                && !order.getAddress().getMobile().isEmpty()) {
            mobile.setText(order.getAddress().getMobile());
            mobile_lay.setVisibility(View.VISIBLE);
        } else {
            mobile_lay.setVisibility(View.GONE);
        }

        if (order.getAddress() != null && order.getAddress().getPhone() != null
                && !order.getAddress().getPhone().isEmpty()) {
            phone.setText(order.getAddress().getPhone());
            phone_lay.setVisibility(View.VISIBLE);
        } else {
            phone_lay.setVisibility(View.GONE);
        }

        // Order statuses 3, 4 and 5 hide the whole-order scan row; every other status shows it.
        if (order.getStatus() == 3 || order.getStatus() == 4 || order.getStatus() == 5)
            readCode_lay.setVisibility(View.GONE);
        else readCode_lay.setVisibility(View.VISIBLE);

        orderId.setText("(" + order.getId() + ")");

        if (order.getAddress() != null && order.getAddress().getAddress() != null &&
                !order.getAddress().getAddress().isEmpty()) {
            address.setText(Tools.removeWords(order.getAddress().getAddress(), "null"));
            // Navigate appears for any non-zero latitude, the same rule the address tap uses to
            // open the map.
            if (order.getAddress() != null && order.getAddress().getLat() != 0)
                navigate.setVisibility(View.VISIBLE);
            else navigate.setVisibility(View.GONE);
        }

        // The value counts as absent when null, empty, exactly "0" or the literal text "null"; a
        // value such as "0.00" is not equal to "0" and is shown.
        if (order.getPoints_redeem_price() != null && !order.getPoints_redeem_price().isEmpty() &&
                !order.getPoints_redeem_price().equals("0") && !order.getPoints_redeem_price().equals("null")) {
            redeem_points.setText(order.getPoints_redeem_price());
            redeem_points_lay.setVisibility(View.VISIBLE);
        } else {
            redeem_points_lay.setVisibility(View.GONE);
        }

        if (order.getVat_amount() != null && !order.getVat_amount().isEmpty() &&
                !order.getVat_amount().equals("0") && !order.getVat_amount().equals("null")) {
            // The order's own currency name is preferred, with the country's currency code from
            // settings as the fallback.
            if (order.getCurrency() != null && order.getCurrency().getCurrency_name() != null && !order.getCurrency().getCurrency_name().isEmpty())
                vat.setText(order.getVat_amount() + " " + order.getCurrency().getCurrency_name());
            else vat.setText(order.getVat_amount() + " " + settings.getCountry().getCurrency_code());
            vat_lay.setVisibility(View.VISIBLE);
        } else {
            vat_lay.setVisibility(View.GONE);
        }

        if (order.getService_amount() != null && !order.getService_amount().isEmpty() &&
                !order.getService_amount().equals("0") && !order.getService_amount().equals("null")) {
            if (order.getCurrency() != null && order.getCurrency().getCurrency_name() != null && !order.getCurrency().getCurrency_name().isEmpty())
                services.setText(order.getService_amount() + " " + order.getCurrency().getCurrency_name());
            else
                services.setText(order.getService_amount() + " " + settings.getCountry().getCurrency_code());
            services_lay.setVisibility(View.VISIBLE);
        } else {
            services_lay.setVisibility(View.GONE);
        }

        // Only is_fast equal to 1 shows the icon; any other value hides it.
        if (order.getIs_fast() == 1)
            dateTimeImage.setVisibility(View.VISIBLE);
        else dateTimeImage.setVisibility(View.GONE);
        // With date D, from time F and to time T the text becomes "D\t-\tF : T"; without T it is
        // "D\t-\tF", and the to time is ignored when F is missing.
        if (order.getDate() != null && !order.getDate().isEmpty()) {
            dateTime.setText(order.getDate());
            if (order.getFrom_time() != null && !order.getFrom_time().isEmpty()) {
                dateTime.setText(order.getDate() + "\t-\t" + order.getFrom_time());
                if (order.getTo_time() != null && !order.getTo_time().isEmpty()) {
                    dateTime.setText(order.getDate() + "\t-\t" + order.getFrom_time() + " : " + order.getTo_time());
                }
                dateTime.setVisibility(View.VISIBLE);
            }
            dateTime.setVisibility(View.VISIBLE);
        } else {
            dateTime.setVisibility(View.GONE);
        }

        // A payment_type of 0 shows the cash on delivery string; every other value shows online
        // payment.
        if (order.getPayment_type() == 0) {
            online.setText(getResources().getString(R.string.cod));
        } else {
            online.setText(getResources().getString(R.string.onlinePayment));
        }

        orderTotal.setVisibility(View.VISIBLE);
        detailsLay.setVisibility(View.VISIBLE);
        // Each amount falls back to the text "0" when null, so the totals card never shows an
        // empty field.
        delivery.setText(order.getDelivery_price() != null ? order.getDelivery_price() : "0");
        subTotal.setText(order.getTotal() != null ? order.getTotal() : "0");
        total_seller.setText(order.getTotal_store() != null ? order.getTotal_store() : "0");
        total_user.setText(order.getTotal_user() != null ? order.getTotal_user() : "0");
        commission.setText(order.getTotal_commission() != null ? order.getTotal_commission() : "0");
        speedOrderFees.setText(order.getSpeed_fees() != null ? order.getSpeed_fees() : "0");
        coupon.setText(order.getCoupon() != null ? order.getCoupon() : "0");
        reward_points.setText(order.getReward_points() != null ? order.getReward_points() : "0");

        // One currency label is applied to every amount except reward points, which always use the
        // points string; if neither the order nor settings has a currency, the labels are left as
        // they were.
        if (order.getCurrency() != null && order.getCurrency().getCurrency_name() != null && !order.getCurrency().getCurrency_name().isEmpty()) {
            total_currency_seller.setText(order.getCurrency().getCurrency_name());
            total_currency_user.setText(order.getCurrency().getCurrency_name());
            subTotal_currency.setText(order.getCurrency().getCurrency_name());
            delivery_currency.setText(order.getCurrency().getCurrency_name());
            commission_currency.setText(order.getCurrency().getCurrency_name());
            speedOrderFees_currency.setText(order.getCurrency().getCurrency_name());
            coupon_currency.setText(order.getCurrency().getCurrency_name());
            redeem_points_currency.setText(order.getCurrency().getCurrency_name());
            reward_points_currency.setText(getResources().getString(R.string.points));
        } else {
            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                total_currency_seller.setText(settings.getCountry().getCurrency_code());
                total_currency_user.setText(settings.getCountry().getCurrency_code());
                subTotal_currency.setText(settings.getCountry().getCurrency_code());
                delivery_currency.setText(settings.getCountry().getCurrency_code());
                commission_currency.setText(settings.getCountry().getCurrency_code());
                speedOrderFees_currency.setText(settings.getCountry().getCurrency_code());
                coupon_currency.setText(settings.getCountry().getCurrency_code());
                redeem_points_currency.setText(settings.getCountry().getCurrency_code());
                reward_points_currency.setText(getResources().getString(R.string.points));
            }
        }
    }

    /**
     * Builds a new layout manager and adapter on every call, so the adapter always holds the order
     * from the latest load. The listener methods below store the tapped row in shared fields
     * before starting another screen, because scan and onActivityResult read those fields later.
     */
    private void setUpStores() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        driverOrdersDetailsAdapter = new DriverOrdersDetailsAdapter(storesArrayList,
                this, order, false, new OnDriverOrderDetailsClickListener() {
            @Override
            public void onReadCodeClick(Stores2 store2, Ads product, int position) {
                Tools.log("ReadCode ", settings.getCustomerInfo(DriverOrdersDetailsActivity.this).getId() + " - " +
                        order.getId() + " - " + store2.getCode() + " - " + store2.getCode_customer());
                myStore = store2;
                myProduct = product;
                boolean isStore;

                // A store_id of 0 marks a customer row; the flag reaches the scan screen as the
                // string "true" or "false".
                if (myStore.getStore_id() == 0) {
                    isStore = false;
                } else {
                    isStore = true;
                }

                Intent intent = new Intent(DriverOrdersDetailsActivity.this, DriverScanOrderActivity.class);
                intent.putExtra("store_id", "" + store2.getId());
                intent.putExtra("order_id", "" + order_id);
                // The row travels under the key "stores" here, while scan uses "store" and the
                // image flow uses "store2".
                intent.putExtra("stores", myStore);
                intent.putExtra("isStore", "" + isStore);
                store_id = store2.getId();
                storePosition = position;

                // Store status and product status choose the type and request code: store 0 with
                // no product gives type 1 and request 4, store 0 with product 0 gives type 2 and
                // request 4, store 1 with no product gives type 3 and request 5, store 0 with
                // product 1 gives type 4 and request 4, and store 1 with product 1 gives type 4
                // and request 5. Any other pair, such as store 1 with product 0, starts nothing.
                if (myStore.getStatus() == 0 && myProduct == null) {

                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 4);

                } else if (myStore.getStatus() == 0 && (myProduct != null && myProduct.getStatus() == 0)) {

                    intent.putExtra("type", "2");
                    intent.putExtra("product", myProduct);
                    startActivityForResult(intent, 4);

                } else if (myStore.getStatus() == 1 && myProduct == null) {

                    intent.putExtra("type", "3");
                    startActivityForResult(intent, 5);

                } else if (myStore.getStatus() == 0 && (myProduct != null && myProduct.getStatus() == 1)) {

                    intent.putExtra("type", "4");
                    intent.putExtra("product", myProduct);
                    startActivityForResult(intent, 4);

                } else if (myStore.getStatus() == 1 && (myProduct != null && myProduct.getStatus() == 1)) {

                    intent.putExtra("type", "4");
                    intent.putExtra("product", myProduct);
                    startActivityForResult(intent, 5);

                }
            }

            @Override
            public void onEnterCodeClick(Stores2 store, Ads product, int position) {
                // The same selection fields are recorded as for a scan, so scan can pick its
                // branch once a code is typed.
                myStore = store;
                myProduct = product;
                store_id = myStore.getId();
                storePosition = position;
                scanStore = true;
                // Cleared so scan takes the per-row branch even if whole-order entry was used
                // before.
                allOrders = false;
                scanDialog();
            }

            @Override
            public void onRejectClick(Stores2 store, Ads product, int position) {
                myStore = store;
                // The builder is kept in a variable because the Yes listener reads the typed
                // reason from it with getText when clicked.
                AlertDialog.Builder builder = new AlertDialog.Builder(DriverOrdersDetailsActivity.this);
                builder
                        .setType(5)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.rejectProduct))
                        .setEtMessage(getResources().getString(R.string.addreason))
                        .setPic(product.getImage())
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                            @Override
                            public void onClick() {
                                swipeRefreshLayout.setRefreshing(true);
                                Tools.log("onRejectClick ",
                                        "" + settings.getCustomerInfo(DriverOrdersDetailsActivity.this).getId() + " - order_id " +
                                        order.getId() + " - product_id " + product.getCart_id() + " - status " + 2 +
                                        " - code " + builder.getText());

                                // Status 2 is sent for the product's cart id together with the
                                // reason typed in the dialog.
                                Observable<TokenResponse> observable = WebService.getInstance().getRouter()
                                        .changeProductStatus(settings.getCustomerTokenBearer(),
                                                product.getCart_id(), 2, builder.getText(), language, settings.getCountry().getId());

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

                                                // The success message depends on the response's
                                                // error status flag, but the order is reloaded
                                                // either way.
                                                if (response.getError().isStatus()) {
                                                    snack(getResources().getString(R.string.orderDetailsUpdated));
                                                }

                                                // Clearing before getOrders is redundant with the
                                                // clear inside onNext but empties the rows at once
                                                // while the reload runs.
                                                storesArrayList.clear();
                                                getOrders();
                                            }
                                        });
                            }
                        }).build();
            }

            @Override
            public void onDeliverClick(Stores2 store, Ads product, int position) {
                myStore = store;
                myProduct = product;
                new AlertDialog.Builder(DriverOrdersDetailsActivity.this)
                        .setType(4)
                        .setTitle(product.getName())
                        .setMessage(getResources().getString(R.string.deliverProduct))
                        .setPic(product.getImage())
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.attach), new OnClickListener() {
                            @Override
                            public void onClick() {

                                // The attach sheet is kept in a field because menuOption dismisses
                                // it; the chosen store and product stay in myStore and myProduct
                                // for the image result.
                                attachFragment = new AttachBottomFragment();
                                Bundle bundle = new Bundle();
                                attachFragment.setArguments(bundle);
                                attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
                            }
                        }).build();
            }
        });
        recyclerview.setAdapter(driverOrdersDetailsAdapter);

    }

    /**
     * Needs attachFragment to have been shown first, since it dismisses it unconditionally.
     * Position 1 and 2 open the image picker with type "1" or "2" under request 13; any other
     * position only closes the sheet.
     */
    public void menuOption(int position) {
        attachFragment.dismiss();
        if (position == 1) {
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.putExtra("type", "1");
            startActivityForResult(intent, 13);
        } else if (position == 2) {
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.putExtra("type", "2");
            startActivityForResult(intent, 13);

        }
    }

    /**
     * A new sheet is made each time and kept in a field so scan can dismiss it once a code
     * arrives.
     */
    private void scanDialog() {
        driverEnterCodeBottomSheetFragment = new DriverEnterCodeBottomSheetFragment();
        Bundle bundle = new Bundle();
        driverEnterCodeBottomSheetFragment.setArguments(bundle);
        driverEnterCodeBottomSheetFragment.show(getSupportFragmentManager(), driverEnterCodeBottomSheetFragment.getTag());
    }

    /**
     * Receives a typed code and forwards it to the scan screen. isStore is false when nothing is
     * selected or the selected row has store_id 0. A null or empty code does nothing and leaves
     * the sheet open.
     */
    public void scan(String code) {
        boolean isStore;
        if (myStore != null) {
            if (myStore.getStore_id() == 0) {
                isStore = false;
            } else {
                isStore = true;
            }
        } else {
            isStore = false;
        }

        if (code != null && !code.isEmpty()) {
            if (driverEnterCodeBottomSheetFragment != null) {
                driverEnterCodeBottomSheetFragment.dismiss();
            }
            // allOrders is set by enterCodeOrder and cleared when code entry starts from a row,
            // so only whole-order entries take this branch with type 10.
            if (allOrders) {
                Intent intent = new Intent(this, DriverScanOrderActivity.class);
                intent.putExtra("type", "10");
                intent.putExtra("order_id", "" + order_id);
                intent.putExtra("code", code);
                intent.putExtra("isStore", "" + isStore);

                startActivityForResult(intent, 5);
            } else {
                Intent intent = new Intent(this, DriverScanOrderActivity.class);
                if (myStore != null) {
                    intent.putExtra("store_id", "" + myStore.getId());
                    intent.putExtra("store", myStore);
                }

                intent.putExtra("order_id", "" + order_id);
                intent.putExtra("isStore", "" + isStore);

                // Same table as onReadCodeClick but with the code attached, except that store 0
                // with product 1 uses request 5 here. With myStore null no screen starts even
                // though the sheet has already been dismissed.
                if (myStore != null && myStore.getStatus() == 0 && myProduct == null) {

                    intent.putExtra("type", "1");
                    intent.putExtra("code", code);
                    startActivityForResult(intent, 4);

                } else if (myStore != null && myStore.getStatus() == 0 && (myProduct != null && myProduct.getStatus() == 0)) {

                    intent.putExtra("type", "2");
                    intent.putExtra("code", code);
                    intent.putExtra("product", myProduct);
                    startActivityForResult(intent, 4);
                } else if (myStore != null && (myStore.getStatus() == 0 && (myProduct != null && myProduct.getStatus() == 1))) {

                    intent.putExtra("type", "4");
                    intent.putExtra("code", code);
                    intent.putExtra("product", myProduct);
                    startActivityForResult(intent, 5);
                } else if (myStore != null && (myStore.getStatus() == 1 && myProduct == null)) {

                    intent.putExtra("type", "3");
                    intent.putExtra("code", code);
                    startActivityForResult(intent, 5);
                } else if (myStore != null && (myStore.getStatus() == 1 && (myProduct != null && myProduct.getStatus() == 1))) {

                    intent.putExtra("type", "4");
                    intent.putExtra("code", code);
                    intent.putExtra("product", myProduct);
                    startActivityForResult(intent, 5);
                }

            }

        }
    }

    /**
     * Starts a whole-order scan with type 10 and request 4, without a code or isStore flag.
     */
    @BindClick(R.id.readCode_lay)
    private void readCodeOrder() {

        Intent intent = new Intent(DriverOrdersDetailsActivity.this, DriverScanOrderActivity.class);
        intent.putExtra("type", "10");
        intent.putExtra("order_id", "" + order_id);
        startActivityForResult(intent, 4);

    }

    @BindClick(R.id.enterCodeOrder)
    private void enterCodeOrder() {
        // Switches scan() into whole-order mode until code entry is next started from a row.
        allOrders = true;
        scanDialog();

    }

    @BindClick(R.id.phone)
    private void phone() {
        // Calls only when the address has a non-empty phone; tapping otherwise does nothing.
        if (order.getAddress() != null && order.getAddress().getPhone() != null && !order.getAddress().getPhone().isEmpty())
            Tools.call(this, order.getAddress().getPhone());
    }

    @BindClick(R.id.mobile_lay)
    private void mobile_lay() {
        // Bound to the whole mobile row, unlike the phone handler, which is bound to the text view
        // only.
        if (order.getAddress() != null && order.getAddress().getMobile() != null && !order.getAddress().getMobile().isEmpty())
            Tools.call(this, order.getAddress().getMobile());
    }

    @BindClick(R.id.navigate)
    private void navigate() {
        address();
    }

    @BindClick(R.id.address)
    private void address() {
        // Only latitude is checked: an address with latitude 0 and a non-zero longitude still gets
        // the no-location message.
        if (order.getAddress() != null && order.getAddress().getLat() != 0)
            Tools.openMap(this, order.getAddress().getLat(), order.getAddress().getLng());
        else snack(getResources().getString(R.string.noLocationUser));
    }

    @BindClick(R.id.reportOrder)
    private void reportOrder() {
        // Sends the loaded order to the chat screen; the request code 19 gets no branch in
        // onActivityResult.
        Intent intent = new Intent(this, OrderChatActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, 19);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 1000 opens the cropper with guidelines and a rectangular frame once image
        // permissions are granted, reporting back under request code 0; a denial does nothing.
        switch (requestCode) {
            case 1000:
                if (PermissionUtils.areImagePermissionsGranted(this)) {
                    CropImage.activity(null)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .start(this, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, and each branch also needs the returned "update"
        // extra to equal "true".
        if (resultCode == RESULT_OK) {

            if (requestCode == 13 && resultCode == RESULT_OK) {

                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {

                    // The picker returns a path string under "file", and that file goes to the
                    // scan screen as type 5 with the product's customer code, relying on the store
                    // and product chosen in onDeliverClick.
                    imagePath = new File(data.getStringExtra("file"));

                    Intent intent = new Intent(DriverOrdersDetailsActivity.this, DriverScanOrderActivity.class);
                    intent.putExtra("order_id", "" + order_id);
                    intent.putExtra("store_id", "" + myStore.getId());
                    intent.putExtra("store2", myStore);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("type", "5");
                    intent.putExtra("code", myProduct.getCode_customer());
                    intent.putExtra("product", myProduct);
                    startActivityForResult(intent, 5);


                }
            } else if (2 == requestCode) {

                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {

                    snack(getResources().getString(R.string.orderDelivered));
                    status = "true";

                    // onFinish fires after 1500 ms; the 1000 ms ticks do nothing, so this only
                    // delays leaving long enough for the snackbar to be seen.
                    CountDownTimer countDownTimer = new CountDownTimer(1500, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            onBackPressed();
                        }
                    };
                    countDownTimer.start();
                }

            } else if (4 == requestCode) {

                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    snack(getResources().getString(R.string.scannedFromStore));
                    // The list is emptied and a fresh adapter set right away, so old rows vanish
                    // before getOrders refills the list.
                    storesArrayList.clear();
                    setUpStores();
                    // Marks the order as changed so the caller is told to refresh when this screen
                    // closes.
                    status = "true";
                    getOrders();
                }


            } else if (5 == requestCode) {

                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {

                    snack(getResources().getString(R.string.deliveredToCustomer));
                    storesArrayList.clear();
                    setUpStores();
                    status = "true";
                    getOrders();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the held request so its callbacks cannot touch views of a destroyed screen.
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
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so it returns the same result as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK; the "update" extra is "true" only if a scan, delivery or
        // upload result came back, and "false" otherwise.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
