/*
 * Shows a store's paid sales as a paged list with a sales total, optionally narrowed to a start
 * and end date. onCreate checks for a customer login, then initialization reads the store from the
 * intent and calls getOrders, which fetches one page off the main thread and handles the response
 * on it. The fields page and loadMore carry paging state between calls: a page-1 response rebuilds
 * the list's adapter, and later pages append to the same list. Pull-to-refresh, reset, the filter
 * button and returning from the code screen all go back to page 1 and fetch again.
 */
package com.zallatra.ui.activities.store.order;

import android.annotation.SuppressLint;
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
public class StorePaidOrdersListActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {

	@BindView(R.id.parentLay)
	View parentLay;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.recyclerview)
	RecyclerView recyclerview;
	@BindView(R.id.empty_icon)
	AppCompatImageView empty_icon;
	@BindView(R.id.empty_tv)
	View empty_tv;
	@BindView(R.id.date)
	View date;
	@BindView(R.id.swiperefresh)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.start_date_text)
	TextView start_date_text;
	@BindView(R.id.end_date_text)
	TextView end_date_text;
	@BindView(R.id.currency)
	TextView currency;
	@BindView(R.id.price)
	TextView price;
	@BindView(R.id.totalSalesLay)
	View totalSalesLay;
	/**
	 * Null until the first page-1 response reaches setUpStores, so FilterLay and reset_lay check
	 * it before notifying.
	 */
	StoreOrdersUnpaidAdapter ordersAdapter;
	/**
	 * The adapter is given this same list, so it is only changed in place and never reassigned.
	 */
	ArrayList<Order> orderArrayList = new ArrayList<>();
	/**
	 * Next page to request; each response raises it by one, and every reload sets it back to 1.
	 */
	int page = 1;
	Subscription subscription;
	Stores store;
	/**
	 * Tells onDateSet which of the two date fields the open picker fills.
	 */
	boolean isStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Spork.bind(this);
		// settings is inherited from AppActivity; without a customer login the screen opens login
		// and closes without building views or sending a request.
		if (!settings.isCustomerLogin()) {
			Tools.goLogin(this);
			finish();
		} else {
			initialization();
		}
	}


	/**
	 * Passed to the server as they are: null until a date is picked, and null again after
	 * reset_lay.
	 */
	String start_date, end_date;

	private void initialization() {

		getWindow().setBackgroundDrawable(null);
		title.setText(getResources().getString(R.string.paidSales));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Glide.with(this).load(R.raw.gif_orders)
				.into(empty_icon);

		// getOrders reads store.getId(), so the launching intent must carry a "store" extra.
		store = (Stores) getIntent().getSerializableExtra("store");

		getOrders();


		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing loadMore makes the next response replace the list instead of appending
				// to it.
				loadMore = false;
				page = 1;
				getOrders();
			}
		});
	}

	boolean loadMore = false;

	/**
	 * Builds the request from the store id, the chosen dates, the inherited settings and language,
	 * and page. The subscription is kept so onDestroy can cancel it.
	 */
	private void getOrders() {
		swipeRefreshLayout.setRefreshing(true);

		subscription = WebService.getInstance().getRouter()
				.getStorePaidSales(settings.getCustomerTokenBearer(),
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
						// With loadMore false, as on the first load or any reload, the old rows
						// are dropped before the new page is added.
						if (!loadMore) {
							orderArrayList.clear();
						}
						if (response.getResponse().getOrders() != null && response.getResponse().getOrders().getData() != null) {
							orderArrayList.addAll(response.getResponse().getOrders().getData());
						}

						// Stays true only while the latest page had rows, so the next response
						// appends; a page 2 with 10 orders keeps it true.
						loadMore = response.getResponse().getOrders() != null && response.getResponse().getOrders().getData() != null && response.getResponse().getOrders().getData().size() > 0;

						// A page-1 response builds the layout manager, adapter and scroll listener
						// afresh; later pages only refresh the existing adapter. Either way page
						// moves on, e.g. from 1 to 2.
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

							// settings is rebuilt from this activity before the country's currency
							// code is read.
							settings = new Settings(StorePaidOrdersListActivity.this);

							// The total row is shown only when a currency code is known; otherwise
							// it keeps whatever visibility it had.
							if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
								currency.setText(settings.getCountry().getCurrency_code());
								price.setText(response.getResponse().getTotal() + "");
								totalSalesLay.setVisibility(View.VISIBLE);
							}

							parentLay.setBackgroundColor(StorePaidOrdersListActivity.this.getResources().getColor(R.color.background_list));
						} else {
							parentLay.setBackgroundColor(StorePaidOrdersListActivity.this.getResources().getColor(R.color.white));
							empty_tv.setVisibility(View.VISIBLE);
							recyclerview.setVisibility(View.GONE);
							totalSalesLay.setVisibility(View.GONE);
						}
						date.setVisibility(View.VISIBLE);
					}
				});
	}

	private void setUpStores() {

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerview.setLayoutManager(layoutManager);

		// Item taps open the details screen with the order, the store, type "1" and the index as a
		// string. Code taps open the code screen for a result under request code 2.
		ordersAdapter = new StoreOrdersUnpaidAdapter(orderArrayList, this, new OnStoreUnPaidOrderClickListener() {
			@Override
			public void onItemClick(Order order, int index) {
				Intent intent = new Intent(StorePaidOrdersListActivity.this, StorePaidOrdersDetailsActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("store", store);
				intent.putExtra("type", "1");
				intent.putExtra("index", index + "");
				startActivity(intent);
			}

			@Override
			public void onCodeClick(Order order, int index) {
				Intent orderViewCodeActivity = new Intent(StorePaidOrdersListActivity.this, OrderViewCodeActivity.class);
				orderViewCodeActivity.putExtra("code", order.getCode() + "");
				orderViewCodeActivity.putExtra("qr", order.getQr() + "");
				orderViewCodeActivity.putExtra("index", index + "");
				startActivityForResult(orderViewCodeActivity, 2);
			}
		});
		recyclerview.setAdapter(ordersAdapter);

		// setUpStores runs on every page-1 response, so earlier listeners are removed first;
		// otherwise each one would start its own load on scroll.
		recyclerview.clearOnScrollListeners();
		recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
			@Override
			public void onLoadMore() {
				// Further pages are requested only once the list holds at least 10 orders.
				if (orderArrayList != null && orderArrayList.size() >= 10) {
					getOrders();
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 matches the screen opened from onCodeClick; any result from it, whatever
		// resultCode is, reloads from page 1.
		if (2 == requestCode) {
			loadMore = false;
			page = 1;
			getOrders();
		}
	}

	@SuppressLint("NonConstantResourceId")
	@BindClick(R.id.start_date)
	private void start_date() {
		isStart = true;
		Calendar now = Calendar.getInstance();
		DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		dpd.setAccentColor(getResources().getColor(R.color.appcolor));
		dpd.show(getFragmentManager(), "Datepickerdialog");
	}

	@SuppressLint("NonConstantResourceId")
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
		if (isStart) {
			// The picker's month is zero-based, so one is added: dayOfMonth 7 with monthOfYear 0
			// gives "7-1-" and then the year. Picking a date only stores it, and the filter button
			// sends it.
			start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			start_date_text.setText(start_date);
		} else {
			end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			end_date_text.setText(end_date);
		}
	}


	@SuppressLint("NonConstantResourceId")
	@BindClick(R.id.FilterLay)
	private void FilterLay() {
		// The old rows are cleared and the adapter notified so they disappear before the page-1
		// request goes out.
		orderArrayList.clear();
		if (ordersAdapter != null) ordersAdapter.notifyDataSetChanged();
		page = 1;
		getOrders();
	}

	@SuppressLint("NonConstantResourceId")
	@BindClick(R.id.reset_lay)
	private void reset_lay() {

		// With both dates null the next request has no date range; the labels return to their
		// placeholder strings.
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
		// Only the latest request is held, so only it can be cancelled here; this stops its
		// callbacks from touching views after the activity is destroyed.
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
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Both the back key and the toolbar up arrow simply close this screen.
		finish();
	}


}
