/*
 * Shows a driver one order and lets them attach a receipt image to it. The order passed in the
 * launching Intent supplies the id and the owning store or user. A details request then replaces
 * it with the server copy, which fills the header, the totals and a list of stores followed by
 * users; pull-to-refresh reruns that request. When the "type" extra is "1", an attach button opens
 * a bottom sheet, menuOption starts image selection under request code 13, and the returned file
 * is uploaded as a multipart receipt. Both network subscriptions run on a new thread, deliver on
 * the main thread and are cancelled in onDestroy.
 */
package com.zallatra.ui.activities.driver.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.zallatra.data.model.Stores2;
import com.zallatra.data.response.DriverOrderDetailsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.adapters.driver.DriverOrdersDetailsAdapter;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.zallatra.ui.interfaces.OnDriverOrderDetailsClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_order_unpaid_details)
public class DriverUnPaidOrdersDetailsActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.orderId)
    TextView orderId;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.mobile)
    TextView mobile;
    @BindView(R.id.mobile_lay)
    View mobile_lay;
    @BindView(R.id.date_tv)
    TextView date_tv;
    @BindView(R.id.detailsLay)
    View detailsLay;
    @BindView(R.id.dateTime)
    TextView dateTime;
    @BindView(R.id.dateTimeImage)
    ImageView dateTimeImage;
    @BindView(R.id.vat)
    TextView vat;
    @BindView(R.id.vat_lay)
    View vat_lay;
    @BindView(R.id.services)
    TextView services;
    @BindView(R.id.services_lay)
    View services_lay;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.phone_lay)
    View phone_lay;
    @BindView(R.id.user_comment)
    TextView user_comment;
    @BindView(R.id.user_comment_lay)
    View user_comment_lay;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.commission)
    TextView commission;
    @BindView(R.id.commission_currency)
    TextView commission_currency;
    @BindView(R.id.subTotal)
    TextView subTotal;
    @BindView(R.id.subTotal_currency)
    TextView subTotal_currency;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.orderTotal)
    CardView orderTotal;
    @BindView(R.id.online)
    TextView online;
    @BindView(R.id.navigate)
    ImageView navigate;
    @BindView(R.id.delivery)
    TextView delivery;
    @BindView(R.id.delivery_currency)
    TextView delivery_currency;
    @BindView(R.id.speedOrderFees)
    TextView speedOrderFees;
    @BindView(R.id.speedOrderFees_currency)
    TextView speedOrderFees_currency;
    /**
     * Starts as the Intent's order and is replaced by each successful details response. Later
     * taps, the next refresh and the upload all read whichever copy is current.
     */
    Order order;

    @BindView(R.id.attachFile)
    TextView attachFile;
    /**
     * A new sheet is created on each attach tap. menuOption dismisses this field, so it relies on
     * updatePhoto having run first.
     */
    AttachBottomFragment attachFragment;
    @BindView(R.id.redeem_points_lay)
    View redeem_points_lay;
    @BindView(R.id.redeem_points)
    TextView redeem_points;
    @BindView(R.id.redeem_points_currency)
    TextView redeem_points_currency;
    @BindView(R.id.coupon)
    TextView coupon;
    @BindView(R.id.coupon_currency)
    TextView coupon_currency;
    @BindView(R.id.reward_points)
    TextView reward_points;
    @BindView(R.id.reward_points_currency)
    TextView reward_points_currency;

    @BindView(R.id.total_user)
    TextView total_user;
    @BindView(R.id.total_seller)
    TextView total_seller;
    @BindView(R.id.total_currency_seller)
    TextView total_currency_seller;
    @BindView(R.id.total_currency_user)
    TextView total_currency_user;

    DriverOrdersDetailsAdapter driverOrdersDetailsAdapter;

    /**
     * The adapter is given this same list. Each response clears it and refills it with stores
     * first and users after them.
     */
    ArrayList<Stores2> storesArrayList = new ArrayList<>();
    /**
     * Overwritten in initialization by the Intent's "type" extra, which may be null, so every
     * check tests for null first.
     */
    String type = "1";
    File imagePath = null;
    /**
     * Holds the raw "unPaid" extra. isUnPaid becomes true only when that extra is exactly "true";
     * a missing extra gives false, not the field default.
     */
    String unPaid = "true";
    /**
     * initialization sets only one of storeId and userId from the order, and the other keeps "0".
     * The upload sends both.
     */
    String storeId = "0";
    String userId = "0";
    boolean isUnPaid = true;

    /**
     * Kept so that onDestroy can cancel a pending request.
     */
    Subscription subscription;
    Subscription uploadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Spork.bind must run before any bound view or click field is touched.
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        // Without a customer login the screen redirects to login and finishes. The return skips
        // all view setup and the network request.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(DriverUnPaidOrdersDetailsActivity.this);
            finish();
            return;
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
        // The order extra must be present, because the store lookup just below reads it straight
        // away.
        order = (Order) getIntent().getSerializableExtra("order");
        type = getIntent().getStringExtra("type");
        unPaid = getIntent().getStringExtra("unPaid");
        isUnPaid = unPaid != null && unPaid.equals("true");
        // A store order records the store id; otherwise the user's id is used. For example, a
        // store with id 42 gives storeId "42" and leaves userId "0".
        if (order.getStore() != null)
            storeId = order.getStore().getId() + "";
        else
            userId = order.getUser().getId() + "";

        // The attach button appears only for type "1". A missing extra or any other value hides
        // it.
        if (type != null && type.equals("1"))
            attachFile.setVisibility(View.VISIBLE);
        else
            attachFile.setVisibility(View.GONE);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // A pull gesture reruns the same details request for the current order id.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders();
            }
        });
        // Initial load. setUpStore needs the server response, so nothing is drawn before it
        // arrives.
        getOrders();
    }

    /**
     * Turns the spinner on and asks the server for details of the current order. The request sends
     * the bearer token, the logged-in driver's id, the order id as text, the app language and the
     * country id.
     */
    private void getOrders() {
        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();
        Tools.log("order_id ", settings.getCustomerInfo(this).getId() + " - " + order.getId());
        subscription = router.driverOrdersDetails(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), "" + order.getId(), language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DriverOrderDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        // All three callbacks turn the spinner off, so it stops whether the
                        // request ends normally or fails.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Falls back to the exception's toString when it has no localized message,
                        // so the snackbar never gets a null text.
                        snack(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                    }

                    @Override
                    public void onNext(DriverOrderDetailsResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing first keeps a refresh from appending duplicates to the list the
                        // adapter shares.
                        storesArrayList.clear();
                        storesArrayList.addAll(response.getResponse().getStores());
                        // This loop copies each store entry's id into its store_id. The user
                        // entries are added after the loop, so they keep whatever store_id they
                        // came with.
                        for (int i = 0; i < storesArrayList.size(); i++)
                            storesArrayList.get(i).setStore_id(storesArrayList.get(i).getId());
                        storesArrayList.addAll(response.getResponse().getUsers());
                        if (storesArrayList.size() > 0)
                            recyclerview.setVisibility(View.VISIBLE);
                        else
                            recyclerview.setVisibility(View.GONE);

                        // The response object becomes the order. setUpStore then redraws every
                        // field and rebuilds the list from it.
                        order = response.getResponse();
                        setUpStore();
                    }
                });
    }

    /**
     * Fills the screen from the current order. Rows with a visibility branch are shown or hidden
     * on every call, but name, date and address text are only written when a value is present, so
     * a refresh that lacks one keeps the earlier text.
     */
    private void setUpStore() {

        if (order.getF_name() != null && !order.getF_name().isEmpty())
            name.setText(order.getF_name() + " " + order.getS_name());

        if (order.getUser_comment() != null && !order.getUser_comment().isEmpty()) {
            // Builds a two-colour line: the localized label in one colour, then a colon and the
            // comment text in another.
            user_comment.setText(Html.fromHtml("<font color='#009789'>" + getString(R.string.userComment) + "</font>: <font color='#0f294e'>" + order.getUser_comment() + "</font>"));
            user_comment_lay.setVisibility(View.VISIBLE);
        } else
            user_comment_lay.setVisibility(View.GONE);


        // The creation timestamp is reformatted by Tools.convertDateDriver before display.
        if (order.getCreated_at() != null && !order.getCreated_at().isEmpty())
            date_tv.setText(Tools.convertDateDriver(order.getCreated_at()));

        if (order.getAddress()!=null && order.getAddress().getMobile() != null && !order.getAddress().getMobile().isEmpty()) {
            mobile.setText(order.getAddress().getMobile());
            mobile_lay.setVisibility(View.VISIBLE);
        } else
            mobile_lay.setVisibility(View.GONE);


        if (order.getAddress()!=null && order.getAddress().getPhone() != null && !order.getAddress().getPhone().isEmpty()) {
            phone.setText(order.getAddress().getPhone());
            phone_lay.setVisibility(View.VISIBLE);
        } else
            phone_lay.setVisibility(View.GONE);

        // The id is wrapped in parentheses; for example, id 1057 shows as "(1057)".
        orderId.setText("(" + order.getId() + ")");


        if (order.getAddress() != null && order.getAddress().getAddress() != null && !order.getAddress().getAddress().isEmpty()) {
            address.setText(Tools.removeWords(order.getAddress().getAddress(), "null"));
            // The navigate icon appears for any non-zero latitude, the same rule the address tap
            // uses to open the map. When the address text is empty, the icon keeps its layout
            // visibility.
            if (order.getAddress() != null && order.getAddress().getLat() != 0) {
                navigate.setVisibility(View.VISIBLE);
            } else {
                navigate.setVisibility(View.GONE);
            }
        }

        // The row is hidden for null, empty, "0" or the text "null". The comparison is on exact
        // text, so a value such as "0.00" would still show the row.
        if (order.getPoints_redeem_price() != null && !order.getPoints_redeem_price().isEmpty() && !order.getPoints_redeem_price().equals("0") && !order.getPoints_redeem_price().equals("null")) {
            redeem_points.setText(order.getPoints_redeem_price());
            redeem_points_lay.setVisibility(View.VISIBLE);
        } else
            redeem_points_lay.setVisibility(View.GONE);


        // Uses the same hidden-value rule as the redeem row, and appends the country currency code
        // after the amount.
        if (order.getVat_amount() != null && !order.getVat_amount().isEmpty() && !order.getVat_amount().equals("0") && !order.getVat_amount().equals("null")) {
            vat.setText(order.getVat_amount() + " " + settings.getCountry().getCurrency_code());
            vat_lay.setVisibility(View.VISIBLE);
        } else
            vat_lay.setVisibility(View.GONE);

        if (order.getService_amount() != null && !order.getService_amount().isEmpty() && !order.getService_amount().equals("0") && !order.getService_amount().equals("null")) {
            services.setText(order.getService_amount() + " " + settings.getCountry().getCurrency_code());
            services_lay.setVisibility(View.VISIBLE);
        } else
            services_lay.setVisibility(View.GONE);

        // The fast-order icon shows only when is_fast is exactly 1.
        if (order.getIs_fast() == 1) {
            dateTimeImage.setVisibility(View.VISIBLE);
        } else {
            dateTimeImage.setVisibility(View.GONE);
        }

        // The text grows with each field present. Date D alone gives "D", adding from-time F gives
        // "D\t-\tF", and adding to-time T gives "D\t-\tF : T". A to-time without a from-time is
        // ignored.
        if (order.getDate() != null && !order.getDate().isEmpty()) {
            dateTime.setText(order.getDate());
            if (order.getFrom_time() != null && !order.getFrom_time().isEmpty()) {
                dateTime.setText(order.getDate() + "\t-\t" + order.getFrom_time());
                if (order.getTo_time() != null && !order.getTo_time().isEmpty()) {
                    dateTime.setText(order.getDate() + "\t-\t" + order.getFrom_time() + " : " + order.getTo_time());
                }
            }
            dateTime.setVisibility(View.VISIBLE);
        } else {
            dateTime.setVisibility(View.GONE);
        }

        // A payment_type of 0 means cash on delivery; any other value is shown as online payment.
        if (order.getPayment_type() == 0)
            online.setText(getResources().getString(R.string.cod));
        else
            online.setText(getResources().getString(R.string.onlinePayment));

        // The totals card and the details block become visible only once a response has been
        // drawn.
        orderTotal.setVisibility(View.VISIBLE);
        detailsLay.setVisibility(View.VISIBLE);

        // Amounts are shown as the server's strings without parsing, with "0" in place of null.
        delivery.setText(order.getDelivery_price() != null ? order.getDelivery_price() : "0");
        subTotal.setText(order.getTotal() != null ? order.getTotal() : "0");

        total_seller.setText(order.getTotal_store() != null ? order.getTotal_store() : "0");
        total_user.setText(order.getTotal_user() != null ? order.getTotal_user() : "0");


        commission.setText(order.getTotal_commission() != null ? order.getTotal_commission() : "0");
        speedOrderFees.setText(order.getSpeed_fees() != null ? order.getSpeed_fees() : "0");
        coupon.setText(order.getCoupon() != null ? order.getCoupon() : "0");
        reward_points.setText(order.getReward_points() != null ? order.getReward_points() : "0");
        // Currency labels are set only when a country and its code exist. Reward points get the
        // points label instead of a currency.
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


        // A new layout manager and adapter are built on every response. The adapter receives the
        // shared list, the current order and the isUnPaid flag.
        LinearLayoutManager layoutManager = new LinearLayoutManager(DriverUnPaidOrdersDetailsActivity.this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        // All four item callbacks are empty, so deliver, reject and code taps in the list do
        // nothing on this screen.
        driverOrdersDetailsAdapter = new DriverOrdersDetailsAdapter(storesArrayList, DriverUnPaidOrdersDetailsActivity.this, order, isUnPaid, new OnDriverOrderDetailsClickListener() {
            @Override
            public void onDeliverClick(Stores2 stores2, Ads ad, int pos) {

            }

            @Override
            public void onRejectClick(Stores2 stores2, Ads ad, int pos) {

            }

            @Override
            public void onEnterCodeClick(Stores2 stores2, Ads ad, int pos) {

            }
            @Override
            public void onReadCodeClick(Stores2 stores2, Ads ad, int pos) {

            }
        });
        recyclerview.setAdapter(driverOrdersDetailsAdapter);
    }

    @BindClick(R.id.attachFile)
    private void updatePhoto() {
        attachFragment = new AttachBottomFragment();
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    /**
     * Options 1 and 2 both open SelectImageActivity under request code 13, passing the option on
     * as its "type" extra. Any other value just closes the sheet.
     */
    public void menuOption(int type) {
        attachFragment.dismiss();
        if (type == 1) {
            Intent intent = new Intent(DriverUnPaidOrdersDetailsActivity.this, SelectImageActivity.class);
            intent.putExtra("type", "1");
            startActivityForResult(intent, 13);
        } else if (type == 2) {
            Intent intent = new Intent(DriverUnPaidOrdersDetailsActivity.this, SelectImageActivity.class);
            intent.putExtra("type", "2");
            startActivityForResult(intent, 13);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 13 with RESULT_OK and an "update" extra equal to "true" is handled.
        // Cancelled or unrelated results are ignored.
        if (requestCode == 13
                && resultCode == Activity.RESULT_OK
                && data.getStringExtra("update") != null
                && data.getStringExtra("update").equals("true")) {
            // The "file" extra is read as a local path, kept in imagePath and uploaded straight
            // away.
            imagePath = new File(data.getStringExtra("file"));
            uploadReceipt(imagePath);

        }
    }

    @BindClick(R.id.phone)
    private void phone() {
        // Dials the address phone shown in this row. Nothing happens when it is null or empty.
        if (order.getAddress() != null && order.getAddress().getPhone() != null && !order.getAddress().getPhone().isEmpty()) {
            Tools.call(DriverUnPaidOrdersDetailsActivity.this, order.getAddress().getPhone());
        }
    }

    /**
     * Latitude exactly 0 is treated as no location, so the tap does nothing in that case.
     */
    @BindClick(R.id.address)
    private void address() {
        if (order.getAddress() != null && order.getAddress().getLat() != 0) {
            Tools.openMap(DriverUnPaidOrdersDetailsActivity.this, order.getAddress().getLat(), order.getAddress().getLng());
        }
    }


    /**
     * Sends the image as an "image" form part, together with plain-text parts for the driver,
     * order, store, user and country ids. storeId and userId come from initialization, so one of
     * them is normally "0".
     */
    private void uploadReceipt(File imagePath) {

        RequestBody file = RequestBody.create(MediaType.parse("image/*"), imagePath);
        MultipartBody.Part fileToUpload;

        try {
            // The file name is URL-encoded as UTF-8, so "my receipt.jpg" is sent as
            // "my+receipt.jpg". If encoding throws, the raw name is used instead.
            fileToUpload = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), file);
        } catch (UnsupportedEncodingException e) {
            fileToUpload = MultipartBody.Part.createFormData("image", imagePath.getName(), file);
        }

        RequestBody driver_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
        RequestBody order_id = RequestBody.create(MediaType.parse("text/plain"), order.getId() + "");
        RequestBody store_id = RequestBody.create(MediaType.parse("text/plain"), storeId);
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCountry().getId() + "");
        // The refresh spinner doubles as the upload progress indicator.
        swipeRefreshLayout.setRefreshing(true);

        // The order is not reloaded after upload. A failed upload or a refusal shows its message.
        uploadSubscription = WebService.getInstance().getRouter().driverAttachReceipt(settings.getCustomerTokenBearer(), driver_id, order_id, store_id, user_id, country_id, fileToUpload)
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
                        snack(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                    }

                    @Override
                    public void onNext(TokenResponse result) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Only a reply whose error status is false shows its description. A
                        // successful upload shows nothing.
                        if (!result.getError().isStatus()) {
                            snack(result.getError().getDesc());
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
        // Cancels both requests so their callbacks do not touch views after the activity is gone.
        if (subscription != null)
            subscription.unsubscribe();
        if (uploadSubscription != null)
            uploadSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
