/*
 * Lists a store's unpaid sales in a paged, pull-to-refresh list, with an optional date range as a
 * filter. Every fetch goes through getOrders. It requests one page for the store passed in the
 * launching intent. On the main thread it then either replaces or appends to orderArrayList,
 * depending on loadMore, and advances page. A page-1 response builds the adapter and the
 * endless-scroll listener, while later pages only notify the adapter. Refresh, filter, reset and
 * an "update" result from the code screen each set page to 1 and loadMore to false before fetching
 * again, so the list starts over.
 */
package com.zallatra.ui.activities.store.order;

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
import com.zallatra.data.response.OrdersResponse;
import com.zallatra.tools.Settings;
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

@BindLayout(R.layout.activity_store_order_list_unpaid)
public class StoreUnPaidOrdersListActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Holds the most recent request so that onDestroy can unsubscribe it.
     */
    Subscription subscription;
    /**
     * Set by onDateSet as day-month-year with a one-based month. It is null until a date is picked
     * or after reset_lay, and it is sent as-is with every request.
     */
    String start_date;
    String end_date;
    /**
     * The next page to request. It starts at 1 and is incremented after each response that reaches
     * onNext.
     */
    int page = 1;
    /**
     * Records which picker opened last, so that onDateSet knows which bound to write.
     */
    boolean isStart = true;
    /**
     * When true, the next response is appended to the list instead of replacing it. onNext sets it
     * from whether the last page had any orders.
     */
    boolean loadMore = false;
    /**
     * Read from the "store" intent extra. Its id goes with every request and it is forwarded to
     * the details screen.
     */
    Stores store;
    StoreOrdersUnpaidAdapter ordersAdapter;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.date)
    View date;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.start_date_text)
    TextView start_date_text;
    @BindView(R.id.end_date_text)
    TextView end_date_text;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.totalSalesLay)
    View totalSalesLay;

    /**
     * The one list the adapter displays. It is cleared and refilled in place, so the adapter sees
     * changes after a notify.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initialization, which uses the bound views straight away.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.UnpaidSales));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //empty_icon
        Glide.with(this).load(R.raw.gif_orders).into(empty_icon);
        //get data
        store = (Stores) getIntent().getSerializableExtra("store");
        // store must already be read at this point, because the request uses store.getId().
        getOrders();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Pull-to-refresh restarts at page 1 with loadMore false, so onNext clears the list and
        // rebuilds the adapter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore = false;
                page = 1;
                getOrders();
            }
        });


    }

    private void getOrders() {
        // The spinner is switched off in each of onNext, onError and onCompleted.
        swipeRefreshLayout.setRefreshing(true);

        // The request runs on a new thread. Results are observed on the main thread because every
        // callback touches views.
        subscription = WebService.getInstance()
                .getRouter()
                .getStoreUnpaidSales(settings.getCustomerTokenBearer(), store.getId(), start_date, end_date, language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error changes nothing else: page, loadMore and the current list keep
                        // their values.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrdersResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Not appending means a fresh load, so earlier rows are dropped before the
                        // new page is added.
                        if (!loadMore) {
                            orderArrayList.clear();
                        }
                        // If orders or its data is null, nothing is added. On a fresh load the
                        // list then stays empty.
                        if (response.getResponse().getOrders() != null && response.getResponse().getOrders().getData() != null) {
                            orderArrayList.addAll(response.getResponse().getOrders().getData());
                        }
                        // Becomes true only when this page held at least one order. A page with no
                        // orders sets it to false.
                        loadMore = response.getResponse().getOrders() != null && response.getResponse().getOrders().getData() != null && response.getResponse().getOrders().getData().size() > 0;
                        // For example, the first response moves page from 1 to 2 and builds the
                        // adapter. A scroll-triggered fetch then requests page 2, appends to the
                        // list, notifies, and moves page to 3.
                        if (page == 1) {
                            page++;
                            setUpStores();
                        } else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }

                        // A non-empty list shows the rows and, when the country has a currency
                        // code, the total-sales bar.
                        if (orderArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            // Settings is recreated here so that the currency comes from the
                            // currently stored country.
                            settings = new Settings(StoreUnPaidOrdersListActivity.this);
                            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                                currency.setText(settings.getCountry().getCurrency_code());
                                // The total is taken from the response, not summed from the loaded
                                // rows.
                                price.setText("" + response.getResponse().getTotal());
                                totalSalesLay.setVisibility(View.VISIBLE);
                            }


                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            // With no orders, the empty view replaces both the list and the total.
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                            totalSalesLay.setVisibility(View.GONE);
                        }

                        // The date bar appears only after the first response arrives, whether or
                        // not it has orders.
                        date.setVisibility(View.VISIBLE);


                    }
                });
    }

    /**
     * Runs on every page-1 response, so each refresh, filter or reset builds a new adapter over
     * the same orderArrayList.
     */
    private void setUpStores() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        ordersAdapter = new StoreOrdersUnpaidAdapter(orderArrayList, StoreUnPaidOrdersListActivity.this, new OnStoreUnPaidOrderClickListener() {
            @Override
            public void onItemClick(Order order, int position) {
                // Opens the details screen, passing type "2" and the row position as a string.
                Intent intent = new Intent(StoreUnPaidOrdersListActivity.this, StorePaidOrdersDetailsActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("store", store);
                intent.putExtra("type", "2");
                intent.putExtra("index", "" + position);
                startActivity(intent);
            }

            @Override
            public void onCodeClick(Order order, int position) {
                // Opens the code screen for a result with request code 2, which onActivityResult
                // checks for.
                Intent intent = new Intent(StoreUnPaidOrdersListActivity.this, OrderViewCodeActivity.class);
                intent.putExtra("code", "" + order.getCode());
                intent.putExtra("qr", "" + order.getQr());
                intent.putExtra("index", "" + position);
                startActivityForResult(intent, 2);
            }
        });
        recyclerview.setAdapter(ordersAdapter);

        // Clearing first stops repeated rebuilds from stacking several load-more listeners.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // More pages are fetched only once at least 10 orders are loaded. For example,
                // with 7 orders, scrolling to the end requests nothing.
                if (orderArrayList != null && orderArrayList.size() >= 10) {
                    getOrders();
                }
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads from page 1 only for request 2 with RESULT_OK and an "update" extra
        // equal to "true".
        if (2 == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null) {
                    String update = data.getStringExtra("update");
                    if (update.equals("true")) {
                        loadMore = false;
                        page = 1;
                        getOrders();
                    }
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
        // Unsubscribing stops a pending response from updating views after the activity is gone.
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
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @BindClick(R.id.start_date)
    private void start_date() {
        // Tells onDateSet to write start_date. The picker opens on today's date.
        isStart = true;
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @BindClick(R.id.end_date)
    private void end_date() {
        // Tells onDateSet to write end_date.
        isStart = false;
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Picking a date only stores and shows it. No fetch happens until FilterLay is tapped.
     */
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        if (isStart) {
            // monthOfYear is zero-based, so day 7 of monthOfYear 0 becomes "7-1-" followed by the
            // year.
            start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            start_date_text.setText(start_date);
        } else {
            end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

            end_date_text.setText(end_date);
        }
    }

    @BindClick(R.id.FilterLay)
    private void FilterLay() {

        // Applies whatever dates are currently set, starting again from the first page.
        loadMore = false;
        page = 1;
        getOrders();
    }

    @BindClick(R.id.reset_lay)
    private void reset_lay() {
        // Null dates are sent as-is on the reload, and the labels go back to their placeholder
        // strings.
        start_date = null;
        end_date = null;
        start_date_text.setText(getResources().getString(R.string.startdate));
        end_date_text.setText(getResources().getString(R.string.endDate));
        loadMore = false;
        page = 1;
        getOrders();
    }

}
