/*
 * Owner dashboard for one store: shows counts for products, paid, unpaid, total and best-selling
 * sales, orders, followers and views, and links to the screen behind each count. The store id
 * comes from the intent's "store" object or, if present, its "store_id" string extra;
 * getStoreDetails then fetches fresh details through WebService on a background thread and, on the
 * main thread, replaces the store field and calls setUpStore. Every navigation handler passes the
 * current store field on, so it forwards the fetched copy once the response has arrived. The
 * RxJava subscription is kept so onDestroy can cancel a request still running.
 */
package com.zallatra.ui.activities.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoreDetailsResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.store.follow.StoreFollowersActivity;
import com.zallatra.ui.activities.store.order.StoreBestSellerActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersListActivity;
import com.zallatra.ui.activities.store.order.StorePaidOrdersListActivity;
import com.zallatra.ui.activities.store.order.StoreTotalSalesActivity;
import com.zallatra.ui.activities.store.order.StoreUnPaidOrdersListActivity;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store)
public class StoreActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    // counts
    @BindView(R.id.products_count)
    TextView products_count;
    @BindView(R.id.paidSales_count)
    TextView paidSales_count;
    @BindView(R.id.unPaidSales_count)
    TextView unPaidSales_count;
    @BindView(R.id.totalSales_count)
    TextView totalSales_count;
    @BindView(R.id.bestSeller_count)
    TextView bestSeller_count;
    @BindView(R.id.mySales_count)
    TextView mySales_count;
    @BindView(R.id.follower_count)
    TextView follower_count;
    @BindView(R.id.totalView_count)
    TextView totalView_count;

    /**
     * Starts as the intent's copy, which may be null, and is replaced by the server copy in
     * onNext; the click handlers forward whichever copy is held.
     */
    Stores store;
    /**
     * Held only so onDestroy can cancel the request; otherwise its callbacks could touch views
     * after the activity is gone.
     */
    Subscription subscription;


    /**
     * 0 when neither extra is present, and that 0 is still sent to the server.
     */
    int store_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();

    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.MyStore));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.MyStore));
        }
        store = (Stores) getIntent().getSerializableExtra("store");
        if (store != null) {
            store_id = store.getId();
        }
        // The string extra wins over the store object's id; for example "store_id" = "42" requests
        // store 42 whatever object was passed. The value must be a numeric string for parseInt.
        if (getIntent().hasExtra("store_id")) {
            store_id = Integer.parseInt(getIntent().getStringExtra("store_id"));
        }
        getStoreDetails(store_id);

    }

    /**
     * Each counter is shown only when its value is above zero, so a count of 0 hides its label
     * instead of showing "0"; requires store to be non-null.
     */
    private void setUpStore() {

        title.setText(store.getName());
        if (store.getProducts() != null && store.getProducts().getTotal() > 0) {
            products_count.setText(store.getProducts().getTotal() + "");
            products_count.setVisibility(View.VISIBLE);
        } else {
            products_count.setVisibility(View.GONE);
        }
        if (store.getPaid_sales_count() > 0) {
            paidSales_count.setText(store.getPaid_sales_count() + "");
            paidSales_count.setVisibility(View.VISIBLE);
        } else {
            paidSales_count.setVisibility(View.GONE);
        }
        if (store.getUnpaid_sales_count() > 0) {
            unPaidSales_count.setText(store.getUnpaid_sales_count() + "");
            unPaidSales_count.setVisibility(View.VISIBLE);
        } else {
            unPaidSales_count.setVisibility(View.GONE);
        }
        if (store.getTotal_sales_count() > 0) {
            totalSales_count.setText(store.getTotal_sales_count() + "");
            totalSales_count.setVisibility(View.VISIBLE);
        } else {
            totalSales_count.setVisibility(View.GONE);
        }
        if (store.getBest_sales_count() > 0) {
            bestSeller_count.setText(store.getBest_sales_count() + "");
            bestSeller_count.setVisibility(View.VISIBLE);
        } else {
            bestSeller_count.setVisibility(View.GONE);
        }
        if (store.getSales_count() > 0) {
            mySales_count.setText(store.getSales_count() + "");
            mySales_count.setVisibility(View.VISIBLE);
        } else {
            mySales_count.setVisibility(View.GONE);
        }
        if (store.getFollowers_count() > 0) {
            follower_count.setText(store.getFollowers_count() + "");
            follower_count.setVisibility(View.VISIBLE);
        } else {
            follower_count.setVisibility(View.GONE);
        }
        if (store.getNo_views() > 0) {
            totalView_count.setText(store.getNo_views() + "");
            totalView_count.setVisibility(View.VISIBLE);
        } else {
            totalView_count.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches store details and refreshes the counts; the spinner is started here and stopped in
     * every callback, so it ends whether the call succeeds, fails or completes.
     */
    private void getStoreDetails(int store_id) {
        // Stays 0 for a guest; a logged-in customer's id is read from settings, inherited from the
        // base activity, and is sent in two parameters of the request.
        int customer_id = 0;
        if (settings.isCustomerLogin()) {
            customer_id = settings.getCustomerInfo(this).getId();
        }

        swipeRefreshLayout.setRefreshing(true);
        // The request runs on a new thread and its callbacks are delivered on the main thread,
        // where the views can be changed.
        subscription = WebService
                .getInstance()
                .getRouter()
                .getStoreDetails(settings.getCustomerTokenBearer(), customer_id, customer_id, store_id, settings.getCountry().getId(), language, 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the store field keeps the intent's copy and the counts keep
                        // their previous state; no error is shown.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(StoreDetailsResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null payload clears the store field, so the click handlers will then
                        // forward null.
                        store = response.getResponse();
                        if (store != null && store.getProducts() != null) {
                            products_count.setText(store.getProducts().getTotal() + "");
                        }
                        if (store != null) {
                            setUpStore();
                        }
                    }
                });
    }

    /**
     * Opens the store details screen with "admin" set to true, marking that the owner is viewing
     * it.
     */
    @BindClick(R.id.storesLay)
    void goStoresList() {
        Intent intent = new Intent(this, StoreDetailsActivity.class);
        intent.putExtra("store", store);
        intent.putExtra("admin", true);
        startActivity(intent);
    }

    @BindClick(R.id.paidSalesLay)
    void goPaidSales() {
        Intent intent = new Intent(this, StorePaidOrdersListActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    @BindClick(R.id.unPaidSalesLay)
    void goUnPaidSales() {
        Intent intent = new Intent(this, StoreUnPaidOrdersListActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    @BindClick(R.id.totalSalesLay)
    void goTotalSales() {
        Intent intent = new Intent(this, StoreTotalSalesActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    @BindClick(R.id.bestSellerLay)
    void goBestSeller() {
        Intent intent = new Intent(this, StoreBestSellerActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    @BindClick(R.id.followersLay)
    void goFollowers() {
        Intent intent = new Intent(this, StoreFollowersActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    @BindClick(R.id.myOrdersLay)
    void goMyOrders() {
        Intent intent = new Intent(this, StoreOrdersListActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }


    @BindClick(R.id.myProductsLay)
    void goMyProducts() {
        Intent intent = new Intent(this, StoreProductsActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    /**
     * Unlike the other handlers this one checks store for null before reading the profile link.
     */
    @BindClick(R.id.share)
    void shareMyStore() {
        if (store != null && store.getProfile() != null && !store.getProfile().isEmpty()) {
            Tools.share(this, store.getProfile());
        } else {
            snack(getResources().getString(R.string.storehasNoLink));
        }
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

    @Override
    protected void onDestroy() {
        // Cancels a request that has not finished so its callbacks no longer run.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Does nothing until a store is known; the id is sent as a string, in the same form this
     * screen reads its own "store_id" extra.
     */
    @BindClick(R.id.add_prod)
    private void addProduct() {
        if (store == null) {
            return;
        }
        Intent intent = new Intent(this, ProductAddActivity.class);
        intent.putExtra("store_id", store.getId() + "");
        intent.putExtra("store_name", store.getName());
        startActivity(intent);
    }


}
