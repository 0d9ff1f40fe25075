/*
 * Runs the checkout screen for a cart passed in through the intent. The customer picks a delivery
 * address, optional fast delivery with a time slot and date, a payment type, a coupon and reward
 * points, then places the order. These choices live in activity fields (address_id, is_fast,
 * coupon, redeem, from_time, to_time, date, type), and most of them call getCartList, which asks
 * the server to recompute fees and totals and rebuilds the cart list and summary rows from the
 * reply. Addresses load first through getAddress, which also picks the default address;
 * continueOrder checks the fields in a fixed order and then sends them all to the checkout
 * endpoint. Each network call runs on a new thread and delivers its result on the main thread, and
 * the status field tells the calling screen through the update result extra whether the cart
 * changed.
 */
package com.zallatra.ui.activities.cart;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Address;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Checkout;
import com.zallatra.data.model.Times;
import com.zallatra.data.response.AddressResponse;
import com.zallatra.data.response.CartCheckoutResp;
import com.zallatra.data.response.CartRepResponse;
import com.zallatra.data.response.CheckoutResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.address.AddressAddActivity;
import com.zallatra.ui.activities.product.add.ProductSuccessActivity;
import com.zallatra.ui.adapters.address.AddressSelectAdapter;
import com.zallatra.ui.adapters.cart.CartCheckoutExpandable;
import com.zallatra.ui.adapters.cart.CartTimeAdapter;
import com.zallatra.ui.interfaces.OnAddressClickListener;
import com.zallatra.ui.interfaces.OnCartTimeClickListener;
import com.zallatra.ui.interfaces.OnCheckoutClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.NonScrollExpandableListView;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_cart_payment)
public class CheckoutSelectActivity extends AppActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.parentLay) View parentLay;
    @BindView(R.id.cod) RadioButton cod;
    @BindView(R.id.paymentRadio) RadioGroup paymentRadio;
    @BindView(R.id.note) TextView note;
    @BindView(R.id.tv_date) TextView tv_date;
    @BindView(R.id.fastDeliveryText) TextView fastDeliveryText;
    @BindView(R.id.youWillReceiveOrder) TextView youWillReceiveOrder;
    @BindView(R.id.productsLay) View productsLay;
    @BindView(R.id.recyclerview_cart) NonScrollExpandableListView recyclerview_cart;
    @BindView(R.id.recyclerview_time) RecyclerView recyclerview_time;
    @BindView(R.id.orderTimeLay) CardView orderTimeLay;
    @BindView(R.id.recyclerview_cart_lay) CardView recyclerview_cart_lay;
    @BindView(R.id.checkoutLay) MaterialRippleLayout checkoutLay;
    @BindView(R.id.fastDelivery) SwitchCompat fastDelivery;
    @BindView(R.id.vat) TextView vat;
    @BindView(R.id.vat_lay) View vat_lay;
    @BindView(R.id.services) TextView services;
    @BindView(R.id.services_lay) View services_lay;
    @BindView(R.id.discount_value) TextView discount_value;
    @BindView(R.id.discount_value_lay) View discount_value_lay;
    @BindView(R.id.discount_points) TextView discount_points;
    @BindView(R.id.balance_points_text) TextView balance_points_text;
    @BindView(R.id.redeem_points_text) TextView redeem_points_text;
    @BindView(R.id.discount_points_lay) View discount_points_lay;
    @BindView(R.id.coupon_value) TextView coupon_value;
    @BindView(R.id.coupon_lay) View coupon_lay;
    @BindView(R.id.coupon_et) EditText coupon_et;
    @BindView(R.id.redeem_et) EditText redeem_et;
    @BindView(R.id.apply_coupon) TextView apply_coupon;
    @BindView(R.id.apply_redeem) TextView apply_redeem;
    @BindView(R.id.reward_points) TextView reward_points;
    @BindView(R.id.is_fast_lay) View is_fast_lay;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.itemValue) TextView itemValue;
    @BindView(R.id.price) TextView price;
    @BindView(R.id.delivery_fees) TextView delivery_fees;
    @BindView(R.id.fatDelivery) TextView fatDelivery;
    @BindView(R.id.subTotal) TextView subTotal;
    @BindView(R.id.totalLay) CardView totalLay;
    @BindView(R.id.comment_et) EditText comment_et;
    @BindView(R.id.swiperefresh) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview_address) RecyclerView recyclerview_address;

    /**
     * Rebuilt on every cart response by setUpCart, so it wraps the current cartArrayList and the
     * is_fast value at that moment.
     */
    CartCheckoutExpandable cartAdapter;

    CartTimeAdapter cartTimeAdapter;
    AddressSelectAdapter addressAdapter;

    /**
     * Filled by getAddress with addAll, so callers clear it before reloading or every entry would
     * appear twice.
     */
    ArrayList<Address> addressArrayList = new ArrayList<>();
    /**
     * Delivery slots from the intent's cart, filled once in setUpTime; when it is empty,
     * continueOrder skips the time-slot check for fast delivery.
     */
    ArrayList<Times> timeArrayList = new ArrayList<>();
    /**
     * Stores followed by regions from the latest cart response; an empty list after a reload ends
     * the screen.
     */
    ArrayList<Checkout> cartArrayList = new ArrayList<>();

    /**
     * Holds only the most recent request: each new call overwrites it, and onDestroy cancels
     * whichever one is stored at that point.
     */
    Subscription subscription;

    /**
     * Returned to the caller as the update extra; set to "true" once an item is deleted, the cart
     * becomes empty or an order is placed.
     */
    String status = "false";
    /**
     * Fast-delivery days and cost shown by updateTime; seeded from the intent cart and replaced by
     * each cart response.
     */
    String DeliveryTime = "";
    String DeliveryCost = "";
    /**
     * Chosen delivery date written as year-month-day without zero padding; empty means no date,
     * which blocks a fast-delivery checkout.
     */
    String date = "";
    /**
     * Bounds of the chosen slot; both are cleared when fast delivery is switched off.
     */
    String from_time = "";
    String to_time = "";
    /**
     * Coupon code sent with both cart and checkout requests; empty means no coupon.
     */
    String coupon = "";
    /**
     * Points to redeem, kept as a numeric string because getCartList parses it with
     * Integer.parseInt to build the balance text; "0" means none.
     */
    String redeem = "0";
    /**
     * Delivery total from the last cart response, passed unchanged to checkout; null until a cart
     * response arrives.
     */
    String total_delivery;

    /**
     * Both flags are true while nothing is applied, so the next press of the matching button
     * applies; false means the next press removes.
     */
    boolean isRedeem = true;
    boolean isCoupon = true;

    /**
     * Cart passed by the caller under the key cart; it supplies the starting fast-delivery values,
     * the cash flag, the time slots and the item count.
     */
    CartRepResponse cartRepResponse;

    /**
     * Points balance from the last cart response; applyRedeem refuses any entry above it.
     */
    int balance;
    /**
     * Payment choice from the radio group: 0 for cod, 1 for paymentMethod, 2 for
     * internalTransferMethod; continueOrder accepts only 0 and 1.
     */
    int type = 0;
    /**
     * 0 means no address is chosen, which continueOrder refuses.
     */
    int address_id = 0;
    int is_fast = 0; //0=No 1=Yes
    /**
     * getCartList reads this to decide which server message to show, then resets it to 0 after
     * each response so later reloads stay silent.
     */
    int message_type = 0; //0=No 1=Redeem 2=Coupon

    /**
     * Address whose latitude continueOrder checks; always set together with address_id.
     */
    Address orderAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initialization touches any of them.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {

        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        title.setText(getResources().getString(R.string.checkout));

        // getSerializableExtra returns null when the caller gave no cart; the guarded reads below
        // then leave the delivery strings empty and hide cod.
        cartRepResponse = (CartRepResponse) getIntent().getSerializableExtra("cart");

        if (cartRepResponse != null) {
            DeliveryCost = cartRepResponse.getFast_price();
            DeliveryTime = cartRepResponse.getFast_days();
        }
        // Draws the delivery texts from the intent values before any server response arrives.
        updateTime();

        // Cash on delivery is offered only when the cart's is_cash flag is 1.
        if (cartRepResponse != null && cartRepResponse.getIs_cash() == 1) {
            cod.setVisibility(View.VISIBLE);
        } else {
            cod.setVisibility(View.GONE);
        }

        // Switching fast delivery changes the fees, so the cart is recomputed with the new
        // is_fast; message_type is reset so that reload shows no coupon or points message.
        fastDelivery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                is_fast = 1;

                orderTimeLay.setVisibility(View.VISIBLE);
                recyclerview_time.setVisibility(View.VISIBLE);
            } else {
                is_fast = 0;

                orderTimeLay.setVisibility(View.GONE);
                recyclerview_time.setVisibility(View.GONE);

                // Turning fast delivery off drops the chosen slot so an old slot is not sent with
                // a later checkout.
                from_time = "";
                to_time = "";
            }
            message_type = 0;
            getCartList(address_id, is_fast);
        });
        // Addresses load first; getAddress picks the default address but does not fetch the cart
        // itself.
        getAddress();
        setUpTime();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // On pull to refresh, resetViews clears the choices before getAddress reloads; if the
        // switch was on, unchecking it there fires the listener above and reloads the cart with
        // is_fast 0.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            resetViews();
            getAddress();
        });

        paymentRadio.setOnCheckedChangeListener((group, checkedId) -> {

            // The three radio ids map to type 0, 1 and 2, and any other id falls back to 0.
            // Choosing internal transfer shows an information dialog, and continueOrder then
            // refuses type 2 with paymentMethodNot.
            if (checkedId == R.id.cod) {
                type = 0;
            } else if (checkedId == R.id.paymentMethod) {
                type = 1;
            } else if (checkedId == R.id.internalTransferMethod) {
                type = 2;
                displayTransferDialog();
            } else {
                type = 0;
            }
        });
    }

    /**
     * Returns every choice to its starting value; the address list is cleared because getAddress
     * appends. message_type and type keep their current values.
     */
    private void resetViews() {
        addressArrayList.clear();

        address_id = 0;
        DeliveryTime = "";
        DeliveryCost = "";
        date = "";
        from_time = "";
        to_time = "";
        coupon = "";
        redeem = "0";
        is_fast = 0;

        apply_coupon.setText(getResources().getString(R.string.apply_coupon));
        apply_redeem.setText(getResources().getString(R.string.apply_redeem));

        tv_date.setText(null);

        coupon_et.setError(null);
        coupon_et.setText(null);
        coupon_et.setEnabled(true);

        isCoupon = true;
        isRedeem = true;

        redeem_et.setError(null);
        redeem_et.setText(null);
        redeem_et.setEnabled(true);

        // Runs last because, when the switch was checked, this fires its listener, which reloads
        // the cart using the values cleared above.
        fastDelivery.setChecked(false);
    }

    /**
     * Information dialog for the internal transfer choice; its OK handler does nothing more.
     */
    private void displayTransferDialog() {
        new AlertDialog.Builder(CheckoutSelectActivity.this)
                .setType(3)
                .setTitle(getResources().getString(R.string.internal_transfer))
                .setMessage(getResources().getString(R.string.internal_transfer_message))
                .setImage(R.drawable.ic_account_balance)
                .setAnimation(Animation.POP)
                .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                    @Override
                    public void onClick() {

                    }
                })
                .build();
    }

    /**
     * Asks the server for the cart with fees for the given address and fast flag, also sending the
     * current coupon, redeem and language fields, and rebuilds the screen from the reply. The
     * is_fast parameter hides the field of the same name; every caller passes the field itself.
     */
    private void getCartList(int add_id, int is_fast) {

        swipeRefreshLayout.setRefreshing(true);
        Tools.log("calc ", "customer id " + Tools.getCustomer(this) + " -country " + settings.getCountry().getId() + " -address_id " + add_id + " -is_fast " + is_fast + " -coupon " + coupon + " -redeem " + redeem);
        subscription = WebService.getInstance()
                .getRouter()
                .cartWithFeesList(settings.getCustomerTokenBearer(), Tools.getCustomer(this), settings.getCountry().getId(), add_id, is_fast, coupon, redeem, language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckoutResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A failed reload hides checkoutLay until a later successful response
                        // shows it again.
                        checkoutLay.setVisibility(View.GONE);
                        snack(getResources().getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(CheckoutResponse response) {

                        // Code 404 only shows a dialog with the server's text; the lists and
                        // totals from the previous response stay on screen.
                        if (response.getError().getCode() == 404) {

                            new AlertDialog.Builder(CheckoutSelectActivity.this)
                                    .setType(3)
                                    .setTitle(response.getError().getDesc())
                                    .setImage(R.drawable.ic_no_delivery)
                                    .setAnimation(Animation.POP)
                                    .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    })
                                    .build();

                        } else {

                            // message_type picks the result text: 1 shows the redeem message, 2
                            // the coupon message.
                            if (message_type == 1) {
                                snack(response.getResponse().getRedeem_message());
                            } else if (message_type == 2) {
                                snack(response.getResponse().getCoupon_message());
                                // A coupon value of null or "0" is treated as a refused coupon, so
                                // the coupon state goes back to not applied and the field is
                                // cleared and unlocked.
                                if (response.getResponse().getCoupon_value() == null || response.getResponse().getCoupon_value().equals("0")) {
                                    isCoupon = true;
                                    coupon = "";
                                    apply_coupon.setText(getResources().getString(R.string.apply_coupon));

                                    coupon_et.setError(null);
                                    coupon_et.setText(null);
                                    coupon_et.setEnabled(true);
                                }
                            }

                            message_type = 0;
                            // Clearing before appending makes each response replace the previous
                            // list; stores come before regions.
                            cartArrayList.clear();
                            swipeRefreshLayout.setRefreshing(false);
                            cartArrayList.addAll(response.getResponse().getStores());
                            cartArrayList.addAll(response.getResponse().getRegions());

                            // A new adapter is built each time so it picks up the current is_fast.
                            setUpCart();

                            // Every group is expanded so all products show without tapping a
                            // header.
                            for (int b = 0; b < cartAdapter.getGroupCount(); b++)
                                recyclerview_cart.expandGroup(b);

                            // The note is hidden when null or empty; otherwise its HTML is
                            // rendered through TextTransformer.
                            if (response.getResponse().getNote() == null || response.getResponse().getNote().isEmpty()) {
                                note.setVisibility(View.GONE);
                            } else {
                                note.setText(TextTransformer.fromHtml(response.getResponse().getNote()));
                                note.setVisibility(View.VISIBLE);
                            }

                            // A non-empty list fills the summary; an empty one means nothing is
                            // left to check out.
                            if (cartArrayList.size() > 0) {

                                subTotal.setText(response.getResponse().getTotal() + " " + settings.getCountry().getCurrency_code());
                                delivery_fees.setText(response.getResponse().getTotal_delivery() + " " + settings.getCountry().getCurrency_code());
                                reward_points.setText(response.getResponse().getReward_points() + " " + getResources().getString(R.string.points));

                                // Kept for continueOrder, which sends this value as the delivery
                                // total.
                                total_delivery = response.getResponse().getTotal_delivery();

                                if (is_fast == 1) {
                                    is_fast_lay.setVisibility(View.VISIBLE);
                                    fatDelivery.setText(response.getResponse().getTotal_fast() + " " + settings.getCountry().getCurrency_code());
                                } else {
                                    is_fast_lay.setVisibility(View.GONE);
                                }

                                price.setText(response.getResponse().getTotal_price() + " " + settings.getCountry().getCurrency_code());

                                int qty = 0;
                                // The count sums quantities from the cart passed in the intent,
                                // not from this response: quantities 2 and 3 give 5 and use the
                                // items2 string, while a total of exactly 1 uses item.
                                for (int a = 0; a < cartRepResponse.getCart().size(); a++) {
                                    qty += cartRepResponse.getCart().get(a).getQuantity();
                                }

                                if (qty == 1) {
                                    itemValue.setText(qty + " " + getResources().getString(R.string.item));
                                } else {
                                    itemValue.setText(qty + " " + getResources().getString(R.string.items2));
                                }

                                if (response.getResponse() != null) {
                                    // The cost shown beside the switch follows the latest
                                    // total_fast, and a missing fast_days becomes empty text.
                                    DeliveryCost = response.getResponse().getTotal_fast();
                                    DeliveryTime = response.getResponse().getFast_days() != null ? response.getResponse().getFast_days() : "";

                                    updateTime();
                                }

                                // Each optional row below hides when its value is null, empty or
                                // "0" and otherwise shows the value with its unit: a VAT amount of
                                // "5" shows 5 and the currency code, while "0" hides the row.
                                if (response.getResponse().getCoupon_value() == null || response.getResponse().getCoupon_value().isEmpty() || response.getResponse().getCoupon_value().equals("0")) {
                                    coupon_lay.setVisibility(View.GONE);
                                } else {
                                    coupon_lay.setVisibility(View.VISIBLE);
                                    coupon_value.setText(response.getResponse().getCoupon_value() + " " + settings.getCountry().getCurrency_code());
                                }

                                if (response.getResponse().getRedeemed_points() == null || response.getResponse().getRedeemed_points().isEmpty() || response.getResponse().getRedeemed_points().equals("0")) {
                                    discount_points_lay.setVisibility(View.GONE);
                                } else {
                                    discount_points_lay.setVisibility(View.VISIBLE);
                                    discount_points.setText(response.getResponse().getRedeemed_points() + " " + getResources().getString(R.string.points));
                                }

                                if (response.getResponse().getRedeemed_value() == null || response.getResponse().getRedeemed_value().isEmpty() || response.getResponse().getRedeemed_value().equals("0")) {
                                    discount_value_lay.setVisibility(View.GONE);
                                } else {
                                    discount_value_lay.setVisibility(View.VISIBLE);
                                    discount_value.setText(response.getResponse().getRedeemed_value() + " " + settings.getCountry().getCurrency_code());
                                }

                                if (response.getResponse().getVat_amount() == null || response.getResponse().getVat_amount().isEmpty() || response.getResponse().getVat_amount().equals("0")) {
                                    vat_lay.setVisibility(View.GONE);
                                } else {
                                    vat_lay.setVisibility(View.VISIBLE);
                                    vat.setText(response.getResponse().getVat_amount() + " " + settings.getCountry().getCurrency_code());
                                }

                                if (response.getResponse().getService_amount() == null || response.getResponse().getService_amount().isEmpty() || response.getResponse().getService_amount().equals("0")) {
                                    services_lay.setVisibility(View.GONE);
                                } else {
                                    services_lay.setVisibility(View.VISIBLE);
                                    services.setText(response.getResponse().getService_amount() + " " + settings.getCountry().getCurrency_code());
                                }

                                recyclerview_cart_lay.setVisibility(View.VISIBLE);
                                recyclerview_cart.setVisibility(View.VISIBLE);
                                totalLay.setVisibility(View.VISIBLE);
                                productsLay.setVisibility(View.VISIBLE);

                            } else {
                                recyclerview_cart_lay.setVisibility(View.GONE);
                                recyclerview_cart.setVisibility(View.GONE);
                                totalLay.setVisibility(View.GONE);
                                productsLay.setVisibility(View.GONE);

                                // Setting status to true before finishing tells the caller through
                                // the update extra that the cart changed.
                                status = "true";

                                Intent intent = new Intent();
                                intent.putExtra("update", status);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            // Stored so applyRedeem can refuse requests above it.
                            balance = response.getResponse().getBalance_points();

                            redeem_points_text.setText(Html.fromHtml("<font color='#000000'>" + getString(R.string.points_details1) + "</font>" + " " + "<font color='#ad0051'><b><u>" + response.getResponse().getRedeem_points() + "</u></b></font>" + " " + "<font color='#000000'>" + getString(R.string.points_details2) + "</font>" + " " + "<font color='#ad0051'><b><u>" + response.getResponse().getRedeem_value() + " " + settings.getCountry().getCurrency_code() + "</u></b></font>"));
                            // Shows the balance minus the points being redeemed now: a balance of
                            // 500 with redeem "200" shows 300.
                            balance_points_text.setText(Html.fromHtml("<font color='#000000'>" + getString(R.string.currentBalance) + ": " + "</font>" + "<font color='#ad0051'><b><u>" + (response.getResponse().getBalance_points() - Integer.parseInt(redeem)) + " " + getString(R.string.points) + "</u></b>"));

                            redeem_points_text.setVisibility(View.VISIBLE);
                            balance_points_text.setVisibility(View.VISIBLE);

                            // The content and checkout button become visible only after a
                            // successful reply.
                            parentLay.setVisibility(View.VISIBLE);
                            checkoutLay.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void setUpTime() {

        // Slots come only from the intent cart, so later cart responses do not change them.
        if (cartRepResponse.getTimes() != null && cartRepResponse.getTimes().size() > 0)
            timeArrayList.addAll(cartRepResponse.getTimes());

        // Slots are laid out three per row; tapping one stores its bounds for checkout.
        recyclerview_time.setLayoutManager(new GridLayoutManager(this, 3));
        cartTimeAdapter = new CartTimeAdapter(timeArrayList, CheckoutSelectActivity.this, new OnCartTimeClickListener() {
            @Override
            public void onItemClick(Times times, int pos) {
                from_time = times.getFrom_time();
                to_time = times.getTo_time();
            }
        });
        recyclerview_time.setAdapter(cartTimeAdapter);
    }

    /**
     * Rebuilds the delivery-time and fast-delivery texts from DeliveryTime and DeliveryCost; with
     * a cost of 10 the second text reads the fastDelivery string, 10, the currency code and a
     * closing parenthesis.
     */
    private void updateTime() {

        youWillReceiveOrder.setText(getResources().getString(R.string.youWillReceiveOrder) + " " + DeliveryTime + " " + getResources().getString(R.string.youWillReceiveOrder2));

        // Without a country or currency code, the closing parenthesis follows the cost directly.
        if (settings.getCountry() == null || settings.getCountry().getCurrency_code() == null || settings.getCountry().getCurrency_code().isEmpty()) {
            fastDeliveryText.setText(getResources().getString(R.string.fastDelivery) + " " + DeliveryCost + " " + ")");
        } else {
            fastDeliveryText.setText(getResources().getString(R.string.fastDelivery) + " " + DeliveryCost + " " + settings.getCountry().getCurrency_code() + ")");
        }
    }

    /**
     * Loads the customer's addresses for the current country and appends them to addressArrayList,
     * so every caller clears the list first. The same customer id fills two parameters of the
     * request.
     */
    private void getAddress() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .getAddressList(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressResponse>() {
                    @Override
                    public void onCompleted() {

                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failure only stops the spinner; the address list and parentLay stay as
                        // they were.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(AddressResponse response) {

                        swipeRefreshLayout.setRefreshing(false);
                        addressArrayList.addAll(response.getResponse());

                        if (addressArrayList.size() > 0) {

                            recyclerview_address.setVisibility(View.VISIBLE);

                            // Every entry is checked, so when several are marked default the last
                            // one wins; with none marked, address_id keeps its previous value.
                            for (int a = 0; a < addressArrayList.size(); a++) {
                                if (addressArrayList.get(a).getIs_default() == 1) {
                                    address_id = addressArrayList.get(a).getId();
                                    orderAddress = addressArrayList.get(a);
                                }
                            }
                        } else {
                            recyclerview_address.setVisibility(View.GONE);
                            // With no saved address the add screen opens at once, and its result
                            // reloads this list through onActivityResult.
                            addNewAddress();
                        }

                        // The adapter is rebuilt over the same list on every load.
                        setUpAddress();

                        parentLay.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds a vertical list over addressArrayList. Picking an address makes it the default on the
     * server and reloads the cart for it; editing opens the address screen under request code 100,
     * the code onActivityResult checks.
     */
    private void setUpAddress() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerview_address.setLayoutManager(mLayoutManager);
        addressAdapter = new AddressSelectAdapter(addressArrayList, CheckoutSelectActivity.this, new OnAddressClickListener() {
            @Override
            public void onItemClick(Address address, int pos) {

                address_id = address.getId();
                orderAddress = address;

                // setDefaultAddress and getCartList run side by side; the subscription field ends
                // up holding the cart request.
                setDefaultAddress(address, pos);

                // Reset so the reload for the new address shows no coupon or points message.
                message_type = 0;

                getCartList(address_id, is_fast);
            }

            @Override
            public void onEditClick(Address address, int pos) {
                Intent intent = new Intent(CheckoutSelectActivity.this, AddressAddActivity.class);
                intent.putExtra("edit", "true");
                intent.putExtra("address", address);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onDeleteClick(Address address, int pos) {
            }
        });
        recyclerview_address.setAdapter(addressAdapter);
    }

    /**
     * Marks the address as default on the server and, on success, sets is_default on the entry at
     * pos; a failure leaves the list as it was.
     */
    private void setDefaultAddress(Address add, int pos) {

        subscription = WebService.getInstance()
                .getRouter()
                .setDefaultAddress(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), add.getId(), 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TokenResponse response) {

                        addressArrayList.get(pos).setIs_default(1);
                    }
                });
    }

    /**
     * Bound to the continueAddress view and also called when no address exists; opens the add
     * screen with edit set to false under request code 100.
     */
    @BindClick(R.id.continueAddress)
    private void addNewAddress() {
        Intent intent = new Intent(this, AddressAddActivity.class);
        intent.putExtra("edit", "false");
        startActivityForResult(intent, 100);
    }

    /**
     * Wraps cartArrayList in a new expandable adapter. Removing one product asks for confirmation
     * and deletes it by cart id; removing a whole store asks once and deletes all its products in
     * one bulk call.
     */
    private void setUpCart() {

        cartAdapter = new CartCheckoutExpandable(this, cartArrayList, is_fast, new OnCheckoutClickListener() {
            @Override
            public void onItemRemove(Checkout cart, int groupPosition, Ads product, int childPosition) {
                new AlertDialog.Builder(CheckoutSelectActivity.this)
                        .setType(3)
                        .setTitle(getResources().getString(R.string.removeCart))
                        .setMessage(getResources().getString(R.string.removeCartMessage))
                        .setImage(R.drawable.ic_delete_comment)
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .setPositiveButton(getResources().getString(R.string.remove), new OnClickListener() {
                            @Override
                            public void onClick() {
                                deleteCart(product);
                            }
                        })
                        .build();

            }

            @Override
            public void onStoreRemove(Checkout cart) {
                new AlertDialog.Builder(CheckoutSelectActivity.this)
                        .setType(3)
                        .setTitle(getResources().getString(R.string.removeCart))
                        .setMessage(getResources().getString(R.string.removeCartMessage_list))
                        .setImage(R.drawable.ic_delete_comment)
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                            @Override
                            public void onClick() {
                                // The store's cart ids are sent as a JSON array: products with
                                // cart ids 12 and 15 give "[12,15]".
                                List<Integer> cart_list = new ArrayList<>();
                                for (int a = 0; a < cart.getProducts().size(); a++) {
                                    cart_list.add(cart.getProducts().get(a).getCart_id());
                                }
                                String cart_id = new Gson().toJson(cart_list);
                                deleteBulkCart(cart_id);
                            }
                        })
                        .build();
            }
        });
        recyclerview_cart.setAdapter(cartAdapter);
    }

    /**
     * Deletes several cart rows given as a JSON array string, then reloads the cart for the same
     * address and fast flag.
     */
    private void deleteBulkCart(String cart_id) {

        Tools.log("delete ", settings.getCustomerInfo(this).getId() + "\n" + cart_id);
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .cartDeleteBulk(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), cart_id, settings.getCountry().getId())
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
                    }

                    @Override
                    public void onNext(TokenResponse response) {

                        snack(getResources().getString(R.string.cartDeleted));
                        swipeRefreshLayout.setRefreshing(false);

                        // status becomes true so the caller learns through the update extra that
                        // the cart changed; if the cart is now empty, the reload finishes the
                        // screen.
                        status = "true";
                        message_type = 0;

                        getCartList(address_id, is_fast);
                    }
                });
    }

    /**
     * Deletes one product by its cart id; on success it follows the same path as the bulk delete.
     */
    private void deleteCart(Ads ads) {

        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .cartDelete(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), ads.getCart_id(), language, settings.getCountry().getId())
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
                    }

                    @Override
                    public void onNext(TokenResponse response) {

                        snack(getResources().getString(R.string.cartDeleted));
                        swipeRefreshLayout.setRefreshing(false);

                        status = "true";
                        message_type = 0;

                        getCartList(address_id, is_fast);
                    }
                });
    }

    /**
     * Toggles the coupon: the first press with text sends it and locks the field, and the next
     * press sends an empty coupon and unlocks it.
     */
    @BindClick(R.id.apply_coupon)
    private void applyCoupon() {

        coupon = "";
        coupon_et.setError(null);

        coupon = coupon_et.getText().toString();
        // An empty field stops here and sends no request.
        if (coupon.isEmpty()) {
            snack(getResources().getString(R.string.enter_coupon));
            coupon_et.setError(getResources().getString(R.string.enter_coupon));
        } else {

            // The field keeps its text while locked, so a second press passes the empty check and
            // reaches the remove branch.
            if (isCoupon) {
                isCoupon = false;

                coupon_et.setEnabled(false);
                apply_coupon.setText(getResources().getString(R.string.removeCoupon));

                // message_type 2 makes the reply show the server's coupon message, and a refused
                // code is rolled back there.
                message_type = 2;
            } else {
                isCoupon = true;
                coupon = "";

                apply_coupon.setText(getResources().getString(R.string.apply_coupon));

                coupon_et.setError(null);
                coupon_et.setText(null);
                coupon_et.setEnabled(true);

                message_type = 0;
            }
            // The cart is recomputed in both cases so totals reflect the coupon being added or
            // removed.
            getCartList(address_id, is_fast);
        }
    }

    /**
     * Toggles points redemption with the same press-to-apply, press-to-remove pattern as the
     * coupon, after checking the entry against the balance.
     */
    @BindClick(R.id.apply_redeem)
    private void applyRedeem() {

        redeem_et.setError(null);
        redeem = "0";

        redeem = redeem_et.getText().toString();
        // Entries above the balance are refused before any request: with a balance of 100,
        // entering 150 resets redeem to "0" and marks the field.
        if (!redeem.isEmpty() && Integer.parseInt(redeem) > balance) {
            redeem = "0";
            snack(getResources().getString(R.string.enterValidPoints));
            redeem_et.setError(getResources().getString(R.string.enterValidPoints));
        } else if (!redeem.isEmpty() && !redeem.equals("0")) {

            // Only a non-empty value other than "0" reaches here; an empty field or "0" falls
            // through to the final branch.
            if (isRedeem) {
                isRedeem = false;

                redeem_et.setEnabled(false);
                apply_redeem.setText(getResources().getString(R.string.removePoints));

                message_type = 1;
            } else {
                isRedeem = true;
                redeem = "0";

                apply_redeem.setText(getResources().getString(R.string.apply_redeem));

                redeem_et.setError(null);
                redeem_et.setText(null);
                redeem_et.setEnabled(true);

                message_type = 0;
            }

            // Recomputes the cart so the discount rows and balance text match the new redeem
            // value.
            getCartList(address_id, is_fast);
        } else {
            // keep the numeric default so later requests and parsing stay valid
            redeem = "0";
            snack(getResources().getString(R.string.enter_redeem));
            redeem_et.setError(getResources().getString(R.string.enter_redeem));
        }
    }

    /**
     * Checks, in order, that an address is chosen, that it has a latitude, that fast delivery has
     * a slot when slots exist and has a date, and that the payment type is 0 or 1; the first
     * failing check shows its message and nothing is sent.
     */
    @BindClick(R.id.continueOrder)
    private void continueOrder() {

        String comment = comment_et.getText().toString();

        if (address_id == 0) {
            snack(getResources().getString(R.string.addressRequired));
        } else if (orderAddress.getLat() == 0) {
            new AlertDialog.Builder(CheckoutSelectActivity.this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.error_invalid_pickup))
                    .setMessage(getResources().getString(R.string.update_address))
                    .setImage(R.drawable.logo)
                    .setAnimation(Animation.POP)
                    .setPositiveButton(getResources().getString(R.string.update), new OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(CheckoutSelectActivity.this, AddressAddActivity.class);
                            intent.putExtra("edit", "true");
                            intent.putExtra("address", orderAddress);
                            startActivityForResult(intent, 100);
                        }
                    })
                    .build();
        } else if ((is_fast == 1 && from_time.isEmpty()) && timeArrayList.size() > 0) {
            // Reached when fast delivery is on, no slot was picked and the intent cart offered at
            // least one slot; with no slots at all this check is skipped.
            snack(getResources().getString(R.string.selectTime));
        } else if (is_fast == 1 && date.isEmpty()) {
            // Fast delivery also needs a date chosen through selectDateTime.
            snack(getResources().getString(R.string.selectDate));
        } else if (type != 0 && type != 1) {
            // Any type other than 0 and 1 is refused here, which includes the internal transfer
            // choice.
            snack(getResources().getString(R.string.paymentMethodNot));
        } else {
            Tools.log("checkout user_id ", settings.getCustomerInfo(this).getId() + " - " + settings.getCountry().getId() + "\naddress_id " + address_id + "\ntype " + type + "\nis_fast " + is_fast + "\ndate " + date + "\nfrom_time " + from_time + "\nto_time " + to_time + "\nname " + settings.getCustomerInfo(this).getName() + " " + settings.getCustomerInfo(this).getS_name() + "\nmobile " + settings.getCustomerInfo(this).getMobile() + "\ntotal_delivery " + total_delivery);

            swipeRefreshLayout.setRefreshing(true);
            // Sends every choice, the customer's name and mobile from settings, total_delivery
            // from the last cart response and the comment text.
            subscription = WebService.getInstance()
                    .getRouter()
                    .checkout(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), address_id, type, is_fast, date, from_time, to_time, settings.getCustomerInfo(this).getName(), settings.getCustomerInfo(this).getS_name(), settings.getCustomerInfo(this).getMobile(), total_delivery, coupon, redeem, comment, language, "android", "177")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CartCheckoutResp>() {
                        @Override
                        public void onCompleted() {

                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {

                            swipeRefreshLayout.setRefreshing(false);
                            snack(getResources().getString(R.string.error_server));
                        }

                        @Override
                        public void onNext(CartCheckoutResp response) {

                            // A true status means the order was placed: settings records the
                            // checkout, the stored cart count drops to 0, the success screen opens
                            // with the new order id, and this screen finishes without setting a
                            // result.
                            if (response.getError().isStatus()) {

                                settings.setCheckout(true);
                                status = "true";

                                settings.setCartCount(0);

                                Intent intent = new Intent(CheckoutSelectActivity.this, ProductSuccessActivity.class);
                                intent.putExtra("type", "1");
                                intent.putExtra("order_id", "" + response.getResponse().getId());
                                startActivity(intent);

                                finish();
                            } else if (response.getError().getCode() == 501) {
                                // Code 501 goes to Tools.apiError with the checkout error text;
                                // any other failure shows the server's description.
                                Tools.apiError(CheckoutSelectActivity.this, getResources().getString(R.string.apiError_Checkout));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }
                    });
        }
    }

    /**
     * Opens a date picker that starts at today in the default time zone and stores the chosen day
     * in date.
     */
    @BindClick(R.id.selectDateTime)
    private void selectDateTime() {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // monthOfYear counts from 0, hence the + 1; a pick with monthOfYear 2 and day
                    // 7 ends in -3-7, with no zero padding.
                    date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    tv_date.setText(date);
                    tv_date.setTextColor(getResources().getColor(R.color.red3));
                }, mYear, mMonth, mDay);

        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        datePickerDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Cancels the stored request so its callbacks do not update views of a destroyed screen;
     * earlier requests already overwritten in the field are not cancelled.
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

    /**
     * The toolbar's up arrow goes through onBackPressed so it returns the same update result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 100 covers both adding and editing an address; when that screen reports update
     * "true", the list is cleared and reloaded, since getAddress appends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (100 == requestCode && resultCode == RESULT_OK && data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
            addressArrayList.clear();
            getAddress();
        }
    }

    /**
     * Always returns RESULT_OK with status under the key update, so the caller can tell whether
     * the cart changed while this screen was open.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
