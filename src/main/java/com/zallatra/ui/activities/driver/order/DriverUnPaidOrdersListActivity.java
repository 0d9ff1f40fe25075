/*
 * Shows a driver's unpaid sales, fetched page by page from the web service, and the reported sales
 * total with the stored country's currency code. The list can be filtered by an optional start and
 * end date and by a payment type. getOrders is the only fetch path. Refresh swipes, date picks,
 * reset, payment-type choices and a changed detail screen start again from page 1, and the scroll
 * listener calls it to append the next page. The shared fields page, loadMore and orderArrayList
 * decide whether a response replaces or extends the list, and the adapter built on the first page
 * reads that same list.
 */
package com.zallatra.ui.activities.driver.order;

import android.app.Activity;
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
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.driver.DriverOrdersUnPaidAdapter;
import com.zallatra.ui.fragments.bottomsheet.OrdersBottomFragment;
import com.zallatra.ui.interfaces.OnStoreUnPaidOrderClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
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
public class DriverUnPaidOrdersListActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {

    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.start_date_text)
    TextView start_date_text;
    @BindView(R.id.end_date_text)
    TextView end_date_text;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.date)
    View date;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.totalSalesLay)
    View totalSalesLay;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.ordersFilter)
    TextView ordersFilter;
    @BindView(R.id.ordersFilterLay)
    View ordersFilterLay;
    @BindView(R.id.title)
    TextView title;

    /**
     * Holds only the latest request, which is the one onDestroy cancels.
     */
    Subscription subscription;
    DriverOrdersUnPaidAdapter ordersAdapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same object.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();
    /**
     * Next page number to request; it starts at 1 and goes up by one after every response.
     */
    int page = 1;
    /**
     * Payment type sent to the server: 2 for all orders, 0 for cash, 1 for online, as set in
     * menuOption.
     */
    int payment_type = 2;
    /**
     * Null until the user picks a date, and sent as null then; a picked date is day-month-year
     * without zero padding, so day 5 with zero-based month 2 becomes "5-3-" followed by the year.
     */
    String start_date;
    String end_date;
    /**
     * Tells onDateSet whether the picker result belongs to the start date or the end date.
     */
    boolean isStart = true;

    OrdersBottomFragment ordersBottomFragment;

    /**
     * True when the last response carried at least one order; while false, the next response
     * replaces the list instead of appending to it.
     */
    boolean loadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        // A user who is not logged in is sent to login and the screen closes before any view setup
        // or fetch.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);

        // toolbar
        title.setText(getResources().getString(R.string.UnpaidOrders));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // No up arrow is shown, though onOptionsItemSelected still handles the home item.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        Glide.with(DriverUnPaidOrdersListActivity.this)
                .load(R.raw.gif_orders)
                .into(empty_icon);

        // The first fetch runs with page 1 and loadMore false, so its response builds the adapter.
        getOrders();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Pull-to-refresh resets paging so the response replaces the list and rebuilds the
        // adapter.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            loadMore = false;
            getOrders();
        });
    }

    private void getOrders() {

        // The spinner starts here, and each of the three subscriber callbacks turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // The request runs on a new thread and its results arrive on the main thread, where the
        // views are changed.
        subscription = WebService.getInstance().getRouter().driverUnpaidSales(
                settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(DriverUnPaidOrdersListActivity.this).getId(),
                start_date,
                end_date,
                payment_type,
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
                    public void onError(Throwable throwable) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OrdersResponse ordersResponse) {
                        swipeRefreshLayout.setRefreshing(false);

                        // A fresh load drops the old rows, while a page loaded on scroll keeps
                        // them.
                        if (!loadMore) {
                            orderArrayList.clear();
                        }

                        orderArrayList.addAll(ordersResponse.getResponse().getOrders().getData());

                        // Paging continues only while pages are non-empty, so an empty page stops
                        // any further scroll fetches.
                        loadMore = (ordersResponse.getResponse().getOrders() != null) &&
                                (ordersResponse.getResponse().getOrders().getData() != null) &&
                                (ordersResponse.getResponse().getOrders().getData().size() > 0);

                        // Only the first page builds the adapter and scroll listener; later pages
                        // just notify. After the first response page is 2, so the next scroll asks
                        // for page 2.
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

                            // Settings are re-read so the currency code matches the stored
                            // country.
                            settings = new Settings(DriverUnPaidOrdersListActivity.this);
                            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                                currency.setText(settings.getCountry().getCurrency_code());
                                // The total comes from the response, not from summing the loaded
                                // rows.
                                price.setText("" + ordersResponse.getResponse().getTotal());
                                totalSalesLay.setVisibility(View.VISIBLE);
                            }
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));

                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }

                        // The date filter bar appears after any successful response, even an empty
                        // one, so the user can change the range.
                        date.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setUpStores() {

        // This runs on every page-1 response, so a refresh or a new filter rebuilds the layout
        // manager and adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);

        // A row tap opens the details screen with the order, the string flags type "1" and unPaid
        // "true", and the row position as a string.
        ordersAdapter = new DriverOrdersUnPaidAdapter(orderArrayList, this, new OnStoreUnPaidOrderClickListener() {
            @Override
            public void onItemClick(Order order, int position) {
                Intent intent = new Intent(DriverUnPaidOrdersListActivity.this, DriverUnPaidOrdersDetailsActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("type", "1");
                intent.putExtra("unPaid", "true");
                intent.putExtra("index", "" + position);
                startActivity(intent);
            }

            @Override
            public void onCodeClick(Order order, int position) {
            }
        });

        recyclerview.setAdapter(ordersAdapter);
        // Removing old listeners keeps a rebuild from adding a second endless-scroll listener.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Scrolling fetches more only when at least 10 rows are loaded and the last page
                // was non-empty; a first page of 7 orders never triggers a second request.
                if (orderArrayList != null && orderArrayList.size() >= 10 && loadMore) {
                    getOrders();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK and an "update" extra of "true" reloads. The list is
        // cleared and the adapter notified first, so old rows vanish before the reload from page
        // 1.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getStringExtra("update") != null) {
                    if (data.getStringExtra("update").equals("true")) {
                        orderArrayList.clear();
                        if (ordersAdapter != null) ordersAdapter.notifyDataSetChanged();
                        page = 1;
                        getOrders();
                    }
                }
            }
        }
    }

    /**
     * Opens the picker on today's date; its result then leads on to the end-date picker.
     */
    @BindClick(R.id.start_date)
    private void start_date() {
        isStart = true;
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @BindClick(R.id.end_date)
    private void end_date() {
        isStart = false;
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(getResources().getColor(R.color.appcolor));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar months are zero-based, hence the +1 in both branches.
        if (isStart) {
            start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            start_date_text.setText(start_date);
            // Choosing a start date opens the end-date picker straight away; the list is filtered
            // only once the end date is set.
            end_date();
        } else {
            end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            end_date_text.setText(end_date);
            FilterLay();
        }
    }

    /**
     * Resets paging so the filtered response replaces the list and the adapter is rebuilt.
     */
    private void FilterLay() {
        page = 1;
        loadMore = false;
        getOrders();
    }

    @BindClick(R.id.reset_lay)
    private void reset_lay() {
        // With both dates null the request goes out without a range, and the labels go back to
        // their placeholder texts.
        start_date = null;
        end_date = null;
        start_date_text.setText(getResources().getString(R.string.startdate));
        end_date_text.setText(getResources().getString(R.string.endDate));
        FilterLay();
    }

    @BindClick(R.id.ordersFilter)
    private void ordersFilter() {
        ordersBottomFragment = new OrdersBottomFragment();
        ordersBottomFragment.show(getSupportFragmentManager(), ordersBottomFragment.getTag());
    }

    /**
     * Expects the sheet opened by ordersFilter to exist. Positions 1, 2 and 3 map to payment types
     * 2, 0 and 1 and reload the list, while any other value only dismisses the sheet.
     */
    public void menuOption(int pos) {
        ordersBottomFragment.dismiss();
        if (pos == 1) {
            payment_type = 2;
            ordersFilter.setText(getResources().getString(R.string.allOrders));
            FilterLay();
        } else if (pos == 2) {
            payment_type = 0;
            ordersFilter.setText(getResources().getString(R.string.cash));
            FilterLay();
        } else if (pos == 3) {
            payment_type = 1;
            ordersFilter.setText(getResources().getString(R.string.online));
            FilterLay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request stops its callbacks from touching views after the screen
        // is destroyed.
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
        // The home item goes through the same exit confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back does not close the screen at once: it asks first, only the positive button
        // finishes, and cancel leaves the screen open.
        new AlertDialog.Builder(DriverUnPaidOrdersListActivity.this)
                .setType(3)
                .setTitle(getResources().getString(R.string.existApp))
                .setMessage(getResources().getString(R.string.ExistAsk))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.exit), new OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                })
                .build();
    }

}
