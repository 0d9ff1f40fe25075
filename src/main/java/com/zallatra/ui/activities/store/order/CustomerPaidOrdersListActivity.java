/*
 * Shows a store's paid sales orders in a paged list for a logged-in customer, with an optional
 * start/end date filter and a total sales figure. getOrders sends one page request built from the
 * shared page counter and date fields. Its callback replaces or extends orderArrayList, advances
 * page and switches between the list and the empty view. A page-1 response rebuilds the adapter
 * and endless-scroll listener through setUpStores, while later pages only notify the existing
 * adapter. Refresh, filter and reset all set page back to 1 and call getOrders again; the date
 * pickers only change the fields the next request reads.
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

@BindLayout(R.layout.activity_store_order_list_unpaid)
public class CustomerPaidOrdersListActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Backing list for the adapter: setUpStores hands this same instance to
     * StoreOrdersUnpaidAdapter, so clearing or appending here must be followed by a notify or a
     * rebuild for the rows on screen to match.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;

    /**
     * Null until the first successful page-1 response, which is why filter and reset check it
     * before notifying.
     */
    StoreOrdersUnpaidAdapter ordersAdapter;

    @BindView(R.id.start_date_text)
    TextView start_date_text;
    @BindView(R.id.end_date_text)
    TextView end_date_text;
    @BindView(R.id.date)
    View date;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page number to request; each response advances it by one, whether or not it carried
     * orders.
     */
    int page = 1;
    /**
     * isStart tells onDateSet which of the two date fields a picker result belongs to; loadMore
     * records whether the last response carried any orders.
     */
    boolean isStart = true, loadMore = false;
    /**
     * Both stay null until a date is picked and are passed as they are to getStorePaidSales.
     */
    String start_date, end_date;
    /**
     * Read from the "store" intent extra and used for the request and passed on to the details
     * screen.
     */
    Stores store;
    /**
     * Holds only the latest request, since each getOrders call overwrites it; onDestroy
     * unsubscribes this one.
     */
    Subscription subscription;

    @BindView(R.id.totalSalesLay)
    View totalSalesLay;

    @BindView(R.id.price)
    TextView price;

    @BindView(R.id.currency)
    TextView currency;

    @BindView(R.id.parentLay)
    View parentLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        // Without a customer login the activity hands off to login and finishes before
        // initialization, so no views are set up and no request is made.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.paidSales));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Glide.with(this)
                .load(R.raw.gif_orders)
                .into(empty_icon);

        // Required: getOrders calls store.getId() on this value.
        store = (Stores) getIntent().getSerializableExtra("store");

        // The first request runs with page 1 and both dates null.
        getOrders();

        //refresh
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.
                setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting loadMore and page together makes the next response take the
                        // page-1 path, which clears the list and rebuilds the adapter.
                        loadMore = false;
                        page = 1;
                        getOrders();
                    }
                });
    }

    private void getOrders() {
        swipeRefreshLayout.setRefreshing(true);

        // Each call sends the current page, dates, language and country id, runs the network work
        // on a new thread and delivers results on the main thread so the callbacks can touch
        // views.
        subscription = WebService.getInstance().getRouter()
                .getStorePaidSales(
                        settings.getCustomerTokenBearer(),
                        store.getId(),
                        start_date,
                        end_date,
                        language,
                        page,
                        settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersResponse>() {

                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(OrdersResponse response) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Both conditions must hold to clear here; the swipe refresh sets both,
                        // while filter and reset empty the list themselves before calling.
                        if (!loadMore && page == 1) {
                            orderArrayList.clear();
                        }
                        if (response.getResponse().getOrders() != null && response.getResponse().getOrders().getData() != null) {
                            orderArrayList.addAll(response.getResponse().getOrders().getData());
                        }
                        // A null or empty page ends the append chain; only a page-1 response
                        // replaces the list.
                        loadMore = response.getResponse().getOrders() != null && response.getResponse().getOrders().getData() != null && response.getResponse().getOrders().getData().size() > 0;

                        // Example: the first response moves page from 1 to 2 and builds the
                        // adapter; the next scroll load requests page 2, appends, moves page to 3
                        // and only notifies.
                        if (page == 1) {
                            page++;
                            setUpStores();
                        } else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }
                        if (orderArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            // Settings is re-created from this activity before reading the
                            // country, and the currency and total are shown only when a stored
                            // country has a currency code; otherwise the total row keeps whatever
                            // visibility it had.
                            settings = new Settings(CustomerPaidOrdersListActivity.this);
                            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                                currency.setText(settings.getCountry().getCurrency_code());
                                price.setText(response.getResponse().getTotal() + "");

                                totalSalesLay.setVisibility(View.VISIBLE);
                            }
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));

                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                            totalSalesLay.setVisibility(View.GONE);
                        }

                        // The date filter bar appears after the first successful response, whether
                        // or not it held orders.
                        date.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Runs on every page-1 response, so a refresh or filter builds a new layout manager and
     * adapter over the same list.
     */
    private void setUpStores() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        ordersAdapter = new StoreOrdersUnpaidAdapter(orderArrayList, this,
                new OnStoreUnPaidOrderClickListener() {

                    @Override
                    public void onItemClick(Order order, int position) {
                        // The position goes out as text under "index", along with the order, the
                        // store and a fixed "type" of "1".
                        Intent intent = new Intent(CustomerPaidOrdersListActivity.this, StorePaidOrdersDetailsActivity.class);
                        intent.putExtra("order", order);
                        intent.putExtra("store", store);
                        intent.putExtra("type", "1");
                        intent.putExtra("index", position + "");
                        startActivity(intent);
                    }

                    @Override
                    public void onCodeClick(Order order, int position) {
                        Intent intent = new Intent(CustomerPaidOrdersListActivity.this, OrderViewCodeActivity.class);
                        intent.putExtra("code", order.getCode() + "");
                        intent.putExtra("qr", order.getQr() + "");
                        intent.putExtra("index", position + "");
                        // Started for a result with request code 2.
                        startActivityForResult(intent, 2);
                    }

                });
        recyclerview.setAdapter(ordersAdapter);
        // Clearing first keeps a single endless-scroll listener after repeated rebuilds.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Further pages are requested only once the list holds at least 10 orders; for
                // example, a first page of 7 orders never triggers a second request from
                // scrolling.
                if (orderArrayList != null && orderArrayList.size() >= 10) {
                    getOrders();
                }
            }
        });
    }

    @BindClick(R.id.start_date)
    private void start_date() {
        // Both pickers open on today's date and share this activity as listener; isStart is set
        // first so onDateSet knows which field to fill.
        isStart = true;
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @BindClick(R.id.end_date)
    private void end_date() {
        isStart = false;
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    // Dates are sent as day-month-year
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (isStart) {
            // monthOfYear is zero-based, hence the +1; day and month are not zero-padded.
            start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            start_date_text.setText(start_date);
        } else {
            end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            end_date_text.setText(end_date);
        }
    }

    @BindClick(R.id.FilterLay)
    private void FilterLay() {
        // Only re-requests with the dates already chosen; the list is emptied and notified first
        // so old rows disappear while the request runs, and page 1 makes the response rebuild the
        // adapter.
        orderArrayList.clear();
        if (ordersAdapter != null) ordersAdapter.notifyDataSetChanged();
        page = 1;
        getOrders();
    }

    @BindClick(R.id.reset_lay)
    private void reset_lay() {

        // Clearing both dates and restoring the placeholder texts, then reloading page 1, sends
        // the request with no dates.
        start_date = null;
        end_date = null;
        start_date_text.setText(getResources().getString(R.string.startdate));
        end_date_text.setText(getResources().getString(R.string.endDate));

        orderArrayList.clear();
        if (ordersAdapter != null) ordersAdapter.notifyDataSetChanged();
        page = 1;
        getOrders();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the latest request so its callbacks no longer reach the views of this destroyed
        // activity.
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

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar up arrow goes through onBackPressed, which here just finishes.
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
