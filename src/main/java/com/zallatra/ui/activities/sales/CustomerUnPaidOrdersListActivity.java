/*
 * Shows the logged-in customer's unpaid sales orders in a paged list with pull-to-refresh and an
 * optional start and end date filter. Every load goes through getOrders. It cancels any request
 * still running and fetches the page number held in page. It then either replaces orderArrayList
 * or appends to it, depending on loadMore. Refresh, filter, reset and an "update" result from the
 * code screen all set page back to 1 and loadMore to false before loading. Picking a start date
 * opens the end picker, and picking the end date applies the filter.
 */
package com.zallatra.ui.activities.sales;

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
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.order.OrderViewCodeActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.store.orders.StoreOrdersUnpaidAdapter;
import com.zallatra.ui.interfaces.OnStoreUnPaidOrderClickListener;
import com.zallatra.utilities.AppActivity;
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

/**
 * Implements the date-set listener so both date pickers report back here, and isStart tells which
 * one was open.
 */
@BindLayout(R.layout.activity_store_order_list_unpaid)
public class CustomerUnPaidOrdersListActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.empty_icon)
    AppCompatImageView state_icon;
    @BindView(R.id.date)
    View date;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.totalSalesLay)
    View totalSalesLay;
    @BindView(R.id.start_date_text)
    TextView start_date_text;
    @BindView(R.id.end_date_text)
    TextView end_date_text;


    /**
     * Holds the current request so that a new load, or onDestroy, can cancel it before it
     * delivers.
     */
    Subscription subscription;

    /**
     * The same list instance is given to the adapter, and it is cleared and refilled in place
     * rather than replaced.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();
    StoreOrdersUnpaidAdapter ordersAdapter;
    /**
     * True while the start-date picker is open and false for the end-date picker; onDateSet reads
     * it to pick which field gets the date.
     */
    boolean isStart = true;

    /**
     * Next page to request; it starts at 1, goes up by one after each delivered response, and is
     * reset to 1 for any fresh load.
     */
    int page = 1;

    /**
     * Dates as day-month-year strings without zero padding, or null when not chosen; they are sent
     * to the server as they are.
     */
    String start_date, end_date;

    /**
     * When false, the next response replaces the list instead of appending to it; each response
     * recomputes it as true only if that page held at least one order.
     */
    boolean loadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);


        // A customer who is not logged in is sent to login, and the activity finishes without
        // setting up the toolbar or loading anything.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }


    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.UnpaidSales));

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Glide.with(this).load(R.raw.gif_orders).into(state_icon);

        // First load runs with page 1, loadMore false and both dates null, so it is unfiltered.
        getOrders();

        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting paging before loading makes the response replace the list with page 1.
                loadMore = false;
                page = 1;
                getOrders();
            }
        });
    }

    private void getOrders() {
        // The spinner shows for scroll loads too, and each of the three callbacks hides it.
        swipeRefreshLayout.setRefreshing(true);
        // Cancelling the earlier request means only the latest one's callbacks change the list,
        // page and loadMore.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = WebService.getInstance()
                .getRouter()
                .getCustomerUnpaidSales(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                        settings.getCustomerInfo(this).getId(), start_date, end_date, language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only the spinner is hidden; list, page and loadMore stay as
                        // they were, so the next load asks for the same page.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrdersResponse ordersResponse) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Uses the loadMore value left by the previous response or by a reset; for
                        // example, a refresh sets it false, so page 1 replaces the old rows.
                        if (!loadMore) {
                            orderArrayList.clear();
                        }
                        // Missing or empty data makes this false and adds nothing to the list.
                        loadMore = ordersResponse.getResponse().getOrders() != null &&
                                ordersResponse.getResponse().getOrders().getData() != null &&
                                ordersResponse.getResponse().getOrders().getData().size() > 0;
                        if (loadMore) {
                            orderArrayList.addAll(ordersResponse.getResponse().getOrders().getData());
                        }

                        // A page-1 response builds a new adapter and scroll listener, and later
                        // pages only notify it; page goes up either way, so after the first
                        // response it is 2.
                        if (page == 1) {
                            page += 1;
                            setUpStores();
                        } else {
                            page += 1;
                            ordersAdapter.notifyDataSetChanged();
                        }

                        if (orderArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            settings = new Settings(CustomerUnPaidOrdersListActivity.this);
                            // The total row appears only when the country has a currency code;
                            // otherwise the list shows without it.
                            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                                currency.setText(settings.getCountry().getCurrency_code());
                                // Appending "" turns the numeric total into text for the TextView.
                                price.setText(ordersResponse.getResponse().getTotal() + "");
                                totalSalesLay.setVisibility(View.VISIBLE);
                            }

                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            // Empty state hides both the list and the total row.
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                            totalSalesLay.setVisibility(View.GONE);
                        }

                        // The date filter row is shown only after a response arrives, never on
                        // error.
                        date.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setUpStores() {
        // Runs on every page-1 response, so each refresh or filter replaces the layout manager and
        // adapter.
        LinearLayoutManager l = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(l);
        ordersAdapter = new StoreOrdersUnpaidAdapter(orderArrayList, this, new OnStoreUnPaidOrderClickListener() {
            @Override
            public void onItemClick(Order order, int i) {
                // Detail screen gets the order itself, plus its id, the fixed type "2" and its
                // position, each as a string.
                Intent intent = new Intent(CustomerUnPaidOrdersListActivity.this, CustomerSalesDetailsActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("order_id", order.getId() + "");
                intent.putExtra("type", "2");
                intent.putExtra("index", i + "");
                startActivity(intent);
            }

            @Override
            public void onCodeClick(Order order, int i) {
                Intent intent = new Intent(CustomerUnPaidOrdersListActivity.this, OrderViewCodeActivity.class);
                intent.putExtra("code", order.getCode() + "");
                intent.putExtra("qr", order.getQr() + "");
                intent.putExtra("index", i + "");
                // Request code 2 is the one onActivityResult checks to decide on a reload.
                startActivityForResult(intent, 2);
            }
        });
        recyclerview.setAdapter(ordersAdapter);

        // Clearing first keeps exactly one endless-scroll listener, even though this method runs
        // again on every page-1 load.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // More pages are requested only once at least 10 orders are listed; for example, a
                // first page of 7 orders never triggers a second request.
                if (orderArrayList != null && orderArrayList.size() >= 10) {
                    getOrders();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only for request 2, RESULT_OK and an "update" extra equal to "true";
        // any other result leaves the list as it is.
        if (2 == requestCode) {
            if (android.app.Activity.RESULT_OK == resultCode) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    loadMore = false;
                    page = 1;
                    getOrders();
                }
            }
        }
    }

    @BindClick(R.id.start_date_text)
    private void start_date() {
        isStart = true;
        // Each picker opens on today's date, not on the date chosen before.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @BindClick(R.id.end_date_text)
    private void end_date() {
        isStart = false;
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (isStart) {
            // monthOfYear is zero-based, hence the +1; day 5 with month index 2 in year Y gives
            // "5-3-Y".
            start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            start_date_text.setText(start_date);
            // Choosing a start date goes straight on to the end-date picker.
            end_date();
        } else {
            end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            end_date_text.setText(end_date);
            // Choosing the end date applies the filter at once through the same path as the filter
            // button.
            FilterLay();

        }
    }

    @BindClick(R.id.FilterLay)
    private void FilterLay() {
        // Reloads page 1 with the current dates, and either one may still be null.
        loadMore = false;
        page = 1;
        getOrders();
    }

    @BindClick(R.id.reset_lay)
    private void reset_lay() {
        // Clearing both dates removes the filter, and the labels go back to their placeholder
        // strings.
        start_date = null;
        end_date = null;
        start_date_text.setText(getResources().getString(R.string.startdate));
        end_date_text.setText(getResources().getString(R.string.endDate));
        loadMore = false;
        page = 1;

        getOrders();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a late response from touching views after the activity is
        // destroyed.
        if (subscription != null) {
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
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back, which simply finishes this screen.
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
