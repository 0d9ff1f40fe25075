/*
 * Shows a driver's paid orders as a paged list with a sales total, filtered by an optional date
 * range and a payment type. onCreate checks the login, then initialization sets up the toolbar and
 * pull-to-refresh and calls getOrders. Each response fills orderArrayList and advances page; a
 * page-1 response also builds the adapter and the endless-scroll listener. The fields page,
 * loadMore, start_date, end_date and payment_type make up the request state, and the date, reset
 * and menu filters reload through FilterLay. onDestroy unsubscribes the pending request.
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
import com.zallatra.data.response.OrdersResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.driver.DriverOrdersUnPaidAdapter;
import com.zallatra.ui.fragments.bottomsheet.OrdersBottomFragment;
import com.zallatra.ui.interfaces.OnStoreUnPaidOrderClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;
import java.util.Calendar;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_order_unpaid)
public class DriverPaidOrdersListActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {


    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds only the latest request, because each getOrders call overwrites it, so onDestroy can
     * cancel only that one.
     */
    Subscription subscription;
    DriverOrdersUnPaidAdapter ordersAdapter;
    /**
     * Passed to the adapter in setUpStores; every change to it is followed by notifyDataSetChanged
     * so the list view stays in step.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    /**
     * Next page number to request; it starts at 1, goes up by one after each successful response
     * and is set back to 1 whenever the query restarts.
     */
    int page = 1;
    //payment type 0 for cash - 1 for online - 2 for all
    int payment_type = 2;


    //start date end date filter
    @BindView(R.id.date)
    View date;
    @BindView(R.id.start_date_text)
    TextView start_date_text;
    @BindView(R.id.end_date_text)
    TextView end_date_text;
    /**
     * Null means no date bound is sent; when set, each holds day-month-year with no zero padding,
     * built in onDateSet.
     */
    String start_date, end_date;


    //filter lay
    @BindView(R.id.ordersFilter)
    TextView ordersFilter;
    OrdersBottomFragment ordersBottomFragment;

    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.currency)
    TextView currency;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.totalSalesLay)
    View totalSalesLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        // Without a customer login the screen goes to login and finishes, so initialization never
        // runs and no request is sent.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(DriverPaidOrdersListActivity.this);
            finish();
        } else
            initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.paidOrders));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(false);


        Glide.with(DriverPaidOrdersListActivity.this).load(R.raw.gif_orders).into(empty_icon);

        getOrders();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears the rows at once so stale orders vanish during the reload; page 1
                        // with loadMore false makes onNext treat the answer as a fresh first page
                        // and rebuild the adapter.
                        orderArrayList.clear();
                        if (ordersAdapter != null) ordersAdapter.notifyDataSetChanged();
                        page = 1;
                        loadMore = false;
                        getOrders();
                    }
                }
        );

    }


    private void getOrders() {
        // Each of the three subscriber callbacks turns the spinner off again.
        swipeRefreshLayout.setRefreshing(true);
        // Work runs on a new thread and the results arrive on the main thread, so the callbacks
        // may touch views directly.
        subscription = WebService.getInstance().getRouter().driverPaidSales(settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(DriverPaidOrdersListActivity.this).getId(),
                start_date, end_date, payment_type, language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only stops the spinner; the list, page and loadMore
                        // keep their old values.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrdersResponse ordersResponse) {

                        swipeRefreshLayout.setRefreshing(false);
                        // loadMore here still holds the previous response's value: false means a
                        // new query whose rows replace the list, and true means a scroll request
                        // whose rows are appended.
                        if (!loadMore)
                            orderArrayList.clear();


                        if (ordersResponse.getResponse().getOrders() != null &&
                                ordersResponse.getResponse().getOrders().getData() != null)
                            orderArrayList.addAll(ordersResponse.getResponse().getOrders().getData());
                        // True only when this page returned at least one order, so an empty page
                        // stops the scroll listener from asking for more.
                        loadMore = (ordersResponse.getResponse().getOrders()) != null &&
                                (ordersResponse.getResponse().getOrders().getData()) != null &&
                                (ordersResponse.getResponse().getOrders().getData().size() > 0);

                        // On page 1 the adapter is built and page becomes 2; a scroll request for
                        // page 2 then only notifies and moves page to 3. Because FilterLay and
                        // refresh set page back to 1, every new query rebuilds the adapter.
                        if (page == 1) {
                            page++;
                            setUpStores();
                        } else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }


                        // The shown total comes from the server response, not from summing the
                        // loaded rows.
                        if (orderArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);

                            //total price
                            price.setText("" + ordersResponse.getResponse().getTotal());
                            totalSalesLay.setVisibility(View.VISIBLE);
                            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                                currency.setText(settings.getCountry().getCurrency_code());
                            }

                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                            totalSalesLay.setVisibility(View.GONE);
                        }
                        // The date bar stays hidden until the first successful response, whether
                        // or not it had orders.
                        date.setVisibility(View.VISIBLE);

                    }
                });
    }

    private void setUpStores() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DriverPaidOrdersListActivity.this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        // Tapping a row opens the details screen with the order and string extras, where the index
        // is the row position as text.
        ordersAdapter = new DriverOrdersUnPaidAdapter(orderArrayList, DriverPaidOrdersListActivity.this, new OnStoreUnPaidOrderClickListener() {
            @Override
            public void onItemClick(Order item, int position) {
                Intent intent = new Intent(DriverPaidOrdersListActivity.this, DriverUnPaidOrdersDetailsActivity.class);
                intent.putExtra("order", item);
                intent.putExtra("type", "2");
                intent.putExtra("unPaid", "false");
                intent.putExtra("index", "" + position);
                startActivity(intent);
            }

            @Override
            public void onCodeClick(Order item, int position) {

            }
        });
        recyclerview.setAdapter(ordersAdapter);
        // Clearing first keeps each adapter rebuild from stacking scroll listeners that would each
        // call getOrders.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Further pages load only when at least 10 rows are shown and the last page was
                // not empty. For example, a first page of 7 orders never triggers a second
                // request.
                if (orderArrayList != null && orderArrayList.size() >= 10 && loadMore) {
                    getOrders();
                }
            }
        });
    }

    /**
     * Tells onDateSet whether the picked date is the start or the end of the range.
     */
    boolean isStart = true;

    @BindClick(R.id.start_date)
    private void start_date() {
        isStart = true;
        Calendar now = Calendar.getInstance();
        // The picker opens on today's date.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                DriverPaidOrdersListActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        dpd.setAccentColor(DriverPaidOrdersListActivity.this.getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }


    @BindClick(R.id.end_date)
    private void end_date() {
        isStart = false;
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                DriverPaidOrdersListActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        dpd.setAccentColor(DriverPaidOrdersListActivity.this.getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear is zero-based, hence the +1. Picking a start date opens the end picker right
        // away, and only an end pick reloads. If the end picker is dismissed, the new start_date
        // is still sent with the next refresh.
        if (isStart) {
            start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

            start_date_text.setText(start_date);
            end_date();
        } else {
            end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            end_date_text.setText(end_date);
            FilterLay();
        }

    }

    /**
     * Rows are not cleared here; the old ones stay on screen until the page-1 response replaces
     * them.
     */
    private void FilterLay() {
        loadMore = false;
        page = 1;
        getOrders();
    }

    /**
     * Set from each response in onNext and reset to false when a new query starts.
     */
    boolean loadMore = false;

    @BindClick(R.id.reset_lay)
    private void reset_lay() {
        // Both bounds go back to null, so the reload sends no date range, and the labels show
        // their placeholder text again.
        start_date = null;
        end_date = null;
        start_date_text.setText(getResources().getString(R.string.startdate));
        end_date_text.setText(getResources().getString(R.string.endDate));
        FilterLay();

    }

    @BindClick(R.id.ordersFilter)
    private void ordersFilter() {
        // A new sheet is made on each tap; menuOption dismisses the one stored last, so this must
        // run before menuOption.
        ordersBottomFragment = new OrdersBottomFragment();
        ordersBottomFragment.show(getSupportFragmentManager(), ordersBottomFragment.getTag());
    }

    //filter menu option
    //dismiss the fragment
    public void menuOption(int option) {
        // Options 1, 2 and 3 map to payment_type 2, 0 and 1; any other value only closes the sheet
        // without reloading.
        ordersBottomFragment.dismiss();
        if (option == 1) {
            //all orders
            payment_type = 2;
            ordersFilter.setText(getResources().getString(R.string.allOrders));
            FilterLay();
        } else if (option == 2) {
            //cash

            payment_type = 0;
            ordersFilter.setText(getResources().getString(R.string.cash));
            FilterLay();
        } else if (option == 3) {
            //online

            payment_type = 1;
            ordersFilter.setText(getResources().getString(R.string.online));
            FilterLay();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an "update" extra equal to "true" reloads from page 1.
        if (2 == requestCode && resultCode == RESULT_OK) {

            // page 1 makes onNext rebuild the adapter; loadMore is not reset, but the list was
            // already cleared, so the result is the same.
            if (data.getStringExtra("update") != null &&
                    data.getStringExtra("update").equals("true")) {
                orderArrayList.clear();
                if (ordersAdapter != null) ordersAdapter.notifyDataSetChanged();
                page = 1;
                getOrders();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a late response from touching the views of a destroyed activity.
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
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; only the positive button finishes the activity, and
        // cancel leaves it open.
        new com.zallatra.utilities.dialog.AlertDialog.Builder(DriverPaidOrdersListActivity.this)
                .setType(3)
                .setTitle(getResources().getString(R.string.existApp))
                .setMessage(getResources().getString(R.string.ExistAsk)).setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.exit), new OnClickListener() {
                    @Override
                    public void onClick() {
                        DriverPaidOrdersListActivity.this.finish();
                    }
                }).build();
    }
}
