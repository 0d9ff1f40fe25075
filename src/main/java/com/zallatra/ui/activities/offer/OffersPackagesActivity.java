/*
 * Shows the packages loaded from the server and returns the user's choice to the calling activity
 * as a result intent. initialization reads the intent extras, builds the list adapter and then
 * starts two requests. One sets isFreeOffer from the free-offer check, and the other fills
 * packageArrayList, which swipe-to-refresh reloads. Picking a package or skipping finishes with
 * "update" set to "true" plus a package_id and type. Back and the toolbar home button finish with
 * only the current status. onDestroy cancels both stored subscriptions.
 */
package com.zallatra.ui.activities.offer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Package;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.OfferAdsResponse;
import com.zallatra.data.response.PackageResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.packages.PackageAdapter;
import com.zallatra.ui.interfaces.OnPackageClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_package)

public class OffersPackagesActivity extends AppActivity
{
    // # define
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
    @BindView(R.id.btn_skip)
    CardView btn_skip;

    // # Variables **************************************************************************************
    PackageAdapter packageAdapter;
    /**
     * The same list instance is handed to PackageAdapter, so getPackages changes it in place and
     * notifies the adapter rather than replacing the reference.
     */
    ArrayList<Package> packageArrayList = new ArrayList<>();
    Stores store;
    String index;
    String name;
    String image;
    Subscription subscription;
    Subscription freeSubscription;
    /**
     * Travels as the "update" extra in the strings "true" or "false", not as a boolean.
     */
    String status="false";
    /**
     * No shown code changes this, so every result carries type "1".
     */
    int type =1;
    /**
     * initialization overwrites this default with the "type" extra, which is null when the caller
     * did not supply it.
     */
    String kind ="2";
    /**
     * Stays false until the free-offer request's onNext reports otherwise. If that request fails
     * or has not yet answered, skip shows the no-free-packages dialog.
     */
    boolean isFreeOffer=false;
    // **************************************************************************************

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization because it binds the views that initialization uses.
        Spork.bind(this);
        initialization();

    }

    // # init views
    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getString(R.string.Package));

        // # variables
        store = (Stores) getIntent().getSerializableExtra("store");
        index=getIntent().getStringExtra("index");
        name=getIntent().getStringExtra("name");
        image=getIntent().getStringExtra("image");
        kind=getIntent().getStringExtra("type");

        // The adapter must exist before getPackages runs, because its onNext calls
        // packageAdapter.notifyDataSetChanged.
        setUpPackages();
        // Each request stores its handle in its own subscription field, and each one toggles
        // the same spinner. The one that finishes first hides the spinner.
        getPackagesFree();
        getPackages();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // A refresh reloads only the package list; the free-offer flag keeps the value from
               // the first check.
               getPackages();
            }
        });
    }
    @BindClick(R.id.btn_skip)
    private void skip(){
        // Skipping is allowed only when a free offer exists, and it reports package_id "0" in
        // place of a real package id.
        if (isFreeOffer){
        status="true";
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update",status);
        returnIntent.putExtra("package_id","0");
        returnIntent.putExtra("type",""+type);
        setResult(RESULT_OK, returnIntent);
        finish();
        }
        else{new AlertDialog.Builder(this)
                .setType(1)
                .setTitle(getResources().getString(R.string.no_free_packages))
                .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                    @Override
                    public void onClick() {

                    }
                })
                .build();
        }


    }

    // # get list packages
    private void getPackages() {
        // The spinner is shared with the free-offer request, so either request finishing can hide
        // it.
        swipeRefreshLayout.setRefreshing(true);
        // Cancelling the previous request means repeated swipes cannot leave two responses writing
        // into packageArrayList out of order.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = WebService.getInstance().getRouter().getPackagesList(settings.getCustomerTokenBearer(),
                settings.getCountry().getId(),1,language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PackageResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // HTTP and other failures show a snackbar. Only an IOException shows
                        // the connection status.
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            snack(getResources().getString(R.string.apiError_Package));
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String error = e.getMessage();
                            snack(getResources().getString(R.string.apiError_Package));
                        }
                    }

                    @Override
                    public void onNext(PackageResponse response) {
                        // A true status means success. Only then is the list replaced; otherwise
                        // the current items stay on screen.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            packageArrayList.clear();
                            packageArrayList.addAll(response.getResponse());
                            packageAdapter.notifyDataSetChanged();
                            // An empty response swaps the list for the empty view, and a non-empty
                            // one does the reverse.
                            if (packageArrayList.size()>0){
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            }
                            else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }
                        } else {
                            // Error code 501 goes to Tools.apiError with a fixed message, and any
                            // other code shows the server's own description in a snackbar.
                            if (response.getError().getCode()==501){
                                Tools.apiError(OffersPackagesActivity.this,getResources().getString(R.string.apiError_Package));
                            }else
                                snack(response.getError().getDesc());
                        }
                    }
                });
    }
// # get Offer free
    private void getPackagesFree() {
        swipeRefreshLayout.setRefreshing(true);
        // The handle is not cancelled before reassignment, because only initialization starts this
        // request.
        freeSubscription = WebService.getInstance().getRouter().getPackagesFree(settings.getCustomerTokenBearer(),
                settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OfferAdsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike getPackages, HTTP and other failures here show nothing; only an
                        // IOException shows the connection status.
                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String error = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(OfferAdsResponse response) {
                        // This is the only place isFreeOffer is set, and it keeps its last value
                        // for the life of the activity.
                        isFreeOffer=response.getResponse().isHas_free_offers();
                    }
                });
    }
    // # setup package
    private void setUpPackages() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);
        packageAdapter = new PackageAdapter(packageArrayList, this, new OnPackageClickListener() {
            @Override
            public void onItemClick(Package item, int position,int id) {
                // The id comes from the adapter and is sent as a string, so an id of 12 becomes
                // package_id "12".
                Tools.log("package ",item.getName()+" "+id);
                status="true";
                Intent returnIntent = new Intent();
                returnIntent.putExtra("update",status);
                returnIntent.putExtra("package_id",""+id);
                returnIntent.putExtra("type",""+type);
                setResult(RESULT_OK, returnIntent);
                finish();
                }
        });
        recyclerview.setAdapter(packageAdapter);
    }
    // # Life cycle activity
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Both requests are cancelled so that neither callback touches views or calls finish after
        // the activity is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (freeSubscription != null) {
            freeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar home button goes through onBackPressed, so it returns the same
                // result as the system back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onBackPressed() {
        // No package_id is included, so the caller sees only whether status had become "true".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update",status);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

}
