/*
 * Shows a store's total sales as a paged list of sold items with a sales total, optionally bounded
 * by a start and end date. initialization reads the store from the intent and calls getProducts,
 * which fetches a page in the background and updates the list on the main thread, using page and
 * loadMore to choose between rebuilding and appending. Choosing a start date opens the end-date
 * picker, and choosing the end date reloads from page 1; refresh and reset also restart at page 1.
 * No login check runs here before the first request.
 */
package com.zallatra.ui.activities.store.order;

import android.annotation.SuppressLint;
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
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.BestSellerResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.store.orders.StoreBestSellerAdapter;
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

@BindLayout(R.layout.activity_store_total_sales)
public class StoreTotalSalesActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {

	@BindView(R.id.parentLay)
	View parentLay;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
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
	 * Created by setUp on each page-1 response and only notified on later pages.
	 */
	StoreBestSellerAdapter storeBestSellerAdapter;
	/**
	 * The adapter shows this same list; onNext clears it in place when loadMore is false.
	 */
	ArrayList<Ads> productsArrayList = new ArrayList<>();
	int page = 1;
	Subscription subscription;
	Stores store;
	/**
	 * True only while the last page had rows, so the next response appends; every reload sets it
	 * false so the list is replaced.
	 */
	boolean loadMore = false;
	boolean isStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Spork.bind(this);
		// Spork.bind has to come first so the bound views exist before initialization uses them.
		initialization();
	}

	String start_date, end_date;

	private void initialization() {

		getWindow().setBackgroundDrawable(null);
		title.setText(getResources().getString(R.string.totalSales));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.totalSales));
		}

		Glide.with(this).load(R.raw.gif_orders)
				.into(empty_icon);


		// getProducts reads store.getId(), so the launching intent must carry a "store" extra.
		store = (Stores) getIntent().getSerializableExtra("store");

		getProducts();

		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMore = false;
				page = 1;
				getProducts();
			}
		});
	}

	/**
	 * Sends the store id, the chosen dates (null when unset), the language, page and the country
	 * id, and keeps the subscription for onDestroy.
	 */
	private void getProducts() {
		swipeRefreshLayout.setRefreshing(true);

		subscription = WebService.getInstance().getRouter()
				.getStoreTotalSales(settings.getCustomerTokenBearer(),
						store.getId(),
						start_date,
						end_date,
						language,
						page,
						settings.getCountry().getId())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BestSellerResponse>() {
					@Override
					public void onCompleted() {
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onError(Throwable e) {
						swipeRefreshLayout.setRefreshing(false);

					}

					@Override
					public void onNext(BestSellerResponse response) {
						swipeRefreshLayout.setRefreshing(false);
						if (!loadMore) {
							productsArrayList.clear();
						}
						if (response.getResponse().getSales() != null && response.getResponse().getSales().getData() != null) {
							productsArrayList.addAll(response.getResponse().getSales().getData());
						}

						// A page 3 returning 10 rows keeps loadMore true; an empty or missing page
						// sets it false.
						loadMore = response.getResponse().getSales() != null && response.getResponse().getSales().getData() != null && response.getResponse().getSales().getData().size() > 0;

						// A page-1 response rebuilds the layout manager, adapter and scroll
						// listener, while other pages just refresh the adapter. page then moves
						// on, so after page 1 the next call asks for page 2.
						if (page == 1) {
							page++;
							setUp();
						} else {
							page++;
							storeBestSellerAdapter.notifyDataSetChanged();
						}

						if (productsArrayList.size() > 0) {
							empty_tv.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);

							settings = new Settings(StoreTotalSalesActivity.this);

							// settings has just been rebuilt from this activity; the total row
							// appears only when a currency code is known.
							if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
								currency.setText(settings.getCountry().getCurrency_code());
								price.setText(response.getResponse().getTotal() + "");
								totalSalesLay.setVisibility(View.VISIBLE);
							}

							parentLay.setBackgroundColor(StoreTotalSalesActivity.this.getResources().getColor(R.color.background_list));
						} else {
							parentLay.setBackgroundColor(StoreTotalSalesActivity.this.getResources().getColor(R.color.white));
							empty_tv.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
							totalSalesLay.setVisibility(View.GONE);
						}

						date.setVisibility(View.VISIBLE);
					}
				});
	}


	private void setUp() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		storeBestSellerAdapter = new StoreBestSellerAdapter(productsArrayList, this);
		recyclerView.setAdapter(storeBestSellerAdapter);
		// setUp runs on every page-1 response, so earlier scroll listeners are removed before the
		// new one is added.
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
			@Override
			public void onLoadMore() {

				// Further pages are requested only once the list holds at least 10 items.
				if (productsArrayList != null && productsArrayList.size() >= 10) {
					getProducts();
				}
			}
		});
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
			// gives "7-1-" and then the year. end_date() then opens the second picker right away.
			start_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			start_date_text.setText(start_date);
			end_date();
		} else {
			end_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			end_date_text.setText(end_date);
			// Picking the end date applies the filter at once, with no separate button press.
			FilterLay();
		}
	}


	@SuppressLint("NonConstantResourceId")
	@BindClick(R.id.FilterLay)
	private void FilterLay() {
		// The list is not cleared here; resetting loadMore makes the next onNext replace its
		// contents.
		loadMore = false;
		page = 1;
		getProducts();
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
		loadMore = false;
		page = 1;
		getProducts();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels only the latest request, so its callbacks do not touch views after the activity
		// is destroyed.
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
		finish();
	}


}
