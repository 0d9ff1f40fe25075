/*
 * Shows the logged-in customer's paid sales, loaded page by page from the web service, with an
 * optional start/end date filter and a total. getOrders is the single loader. The shared fields
 * page and loadMore decide whether a response replaces or extends orderArrayList. Pull-to-refresh,
 * filtering and reset set page to 1 and loadMore to false before calling it. Endless scrolling
 * calls it unchanged to append. Picking a start date opens the end picker, and choosing the end
 * date reloads from page 1. The last request's subscription is cancelled in onDestroy.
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

@BindLayout(R.layout.activity_store_order_list_unpaid)
public class CustomerPaidOrdersListActivity extends AppActivity implements DatePickerDialog.OnDateSetListener{

    @BindView(R.id.totalSalesLay)
    View totalSalesLay;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Owned by this activity and handed to the adapter. onNext clears it or appends to it, and the
     * adapter is refreshed afterwards.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();
    StoreOrdersUnpaidAdapter ordersAdapter;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    /**
     * Next page to request. It starts at 1 and rises by one after every successful response: a
     * fresh load asks for page 1 and leaves it at 2.
     */
    int page = 1;

    /**
     * Holds only the most recent request, which is the one onDestroy cancels.
     */
    Subscription subscription;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.price)
    TextView price;
    /**
     * Null until a date is picked. It is sent as-is in the request, so null means no lower bound.
     * The text is day-month-year with no zero padding.
     */
    String start_date;
    String end_date;
    @BindView(R.id.start_date_text)
    TextView start_date_text;
    @BindView(R.id.end_date_text)
    TextView end_date_text;
    /**
     * Tells onDateSet which field the open picker fills.
     */
    boolean isStart = true;
    @BindView(R.id.date)
    View date;
    //通过设置这个，控制是否加载更多
    boolean loadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        //如果没有登录则跳转到登录页
        if (!settings.isCustomerLogin()){
            // Without a customer login the views are never set up; the user is sent to login and
            // this screen closes.
            Tools.goLogin(this);
            finish();
        }else {
            initialization();
        }
    }

    //initialize views
    private void initialization(){
        // Removes the window background; parentLay's colour is set in onNext depending on whether
        // orders exist.
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.paidSales));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Animated icon for the empty list
        Glide.with(CustomerPaidOrdersListActivity.this).load(R.raw.gif_orders).into(empty_icon);

        //get orders list
        getOrders();

        //refresh
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this.getApplicationContext(),R.color.back_color));
        // Pull-to-refresh resets paging so the next response replaces the list instead of adding
        // to it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadMore = false;
                page = 1;
                getOrders();
            }
        });
    }

    //get orders list
    private void getOrders(){
        // The spinner is turned off again in onNext, onError and onCompleted.
        swipeRefreshLayout.setRefreshing(true);
        // The request runs on a new thread and its results come back on the main thread. The
        // customer id fills two parameters, and null dates are passed when no filter is set.
        subscription = WebService.getInstance()
                .getRouter()
                .getCustomerPaidSales(settings.getCustomerTokenBearer(), settings.getCustomerInfo(CustomerPaidOrdersListActivity.this).getId(), settings.getCustomerInfo(CustomerPaidOrdersListActivity.this).getId(), start_date, end_date, language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list, the views and page are left unchanged.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrdersResponse value) {
                        swipeRefreshLayout.setRefreshing(false);
                        //clear order list if exists
                        if (!loadMore){
                            orderArrayList.clear();
                        }
                        if (value.getResponse().getOrders() != null && value.getResponse().getOrders().getData() != null) {
                            orderArrayList.addAll(value.getResponse().getOrders().getData());
                        }
                        // This is true only when this page returned at least one order. The next
                        // response is appended only while it stays true.
                        loadMore = (value.getResponse().getOrders() != null) &&(value.getResponse().getOrders().getData() != null) &&(value.getResponse().getOrders().getData().size() > 0);
                        // A page-1 response builds a new adapter around the list, while later
                        // pages just notify it. After a refresh page is 1, so setUpStores runs
                        // again and page becomes 2.
                        if (page == 1) {
                            page++;
                            setUpStores();
                        }else {
                            page++;
                            ordersAdapter.notifyDataSetChanged();
                        }
                        if (orderArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            // Settings are reloaded from a new instance before the country is
                            // read.
                            settings = new Settings(CustomerPaidOrdersListActivity.this);
                            // The total is only shown when a country with a currency code is
                            // stored. Otherwise totalSalesLay keeps its previous visibility.
                            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                                currency.setText(settings.getCountry().getCurrency_code());
                                price.setText(value.getResponse().getTotal()+"");
                                totalSalesLay.setVisibility(View.VISIBLE);
                            }
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        }else {
                            // Empty result: white background, empty message, and both the list and
                            // the total are hidden.
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                            totalSalesLay.setVisibility(View.GONE);
                        }
                        // The date filter bar appears after the first successful response, even
                        // when that response has no orders.
                        date.setVisibility(View.VISIBLE);
                    }
                });
    }

    //setup and design stores list
    private void setUpStores(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CustomerPaidOrdersListActivity.this,RecyclerView.VERTICAL,false);
        recyclerview.setLayoutManager(layoutManager);
        // Values go into the intents as strings, such as position 3 as "3". An item tap opens the
        // details screen with type "1". A code tap opens the code screen for a result with request
        // code 2.
        ordersAdapter = new StoreOrdersUnpaidAdapter(orderArrayList,this, new OnStoreUnPaidOrderClickListener() {
            @Override
            public void onItemClick(Order order, int pos) {
                Intent intent = new Intent(CustomerPaidOrdersListActivity.this, CustomerSalesDetailsActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("order_id", order.getId()+"");
                intent.putExtra("type", "1");
                intent.putExtra("index", pos + "");
                startActivity(intent);
            }

            @Override
            public void onCodeClick(Order order, int pos) {
                Intent intent = new Intent(CustomerPaidOrdersListActivity.this, OrderViewCodeActivity.class);
                intent.putExtra("code", order.getCode()+"");
                intent.putExtra("qr", order.getQr()+"");
                intent.putExtra("index", pos+"");
                startActivityForResult(intent, 2);
            }
        });
        recyclerview.setAdapter(ordersAdapter);
        // setUpStores runs again on every page-1 response; clearing first keeps a single
        // endless-scroll listener attached.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Pagination needs at least 10 listed orders. With 7 orders, reaching the end of
                // the list sends no request.
                if (orderArrayList != null && orderArrayList.size() >= 10) {
                    //load more data
                    getOrders();
                }
            }
        });
    }

    @BindClick(R.id.start_date)
    private void start_date(){
        // The picker opens on today's date, and its result arrives in onDateSet.
        isStart = true;
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                CustomerPaidOrdersListActivity.this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setAccentColor(getResources().getColor(R.color.appcolor));
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    @BindClick(R.id.end_date)
    private void end_date(){
        // This is also called straight from onDateSet after a start date is picked, so the end
        // picker follows at once.
        isStart = false;
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                CustomerPaidOrdersListActivity.this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setAccentColor(getResources().getColor(R.color.appcolor));
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    //when date set to any textview
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (isStart) {
            // The picker's month is zero-based, hence the +1: the third month is written as 3.
            start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            start_date_text.setText(start_date);
            end_date();
        }else {
            end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            end_date_text.setText(end_date);
            // Once the end date is chosen, the list reloads from page 1 with both dates.
            FilterLay();
        }
    }

    /**
     * The start_date_btn tap also reloads the first page with whatever dates are currently set.
     */
    @BindClick(R.id.start_date_btn)
    private void FilterLay(){
        page = 1;
        loadMore = false;
        getOrders();
    }

    @BindClick(R.id.reset_lay)
    private void reset_lay(){
        // Nulling both dates removes the filter from the next request, and the labels return to
        // their placeholder strings.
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
        // Cancelling stops a pending response from touching views after the activity is gone.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow acts like back, which only finishes this activity.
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
