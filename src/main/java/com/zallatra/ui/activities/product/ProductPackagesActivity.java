/*
 * Shows the packages available for an ad passed in by the caller, and subscribes that ad to
 * whichever package the user taps. The adapter is created over a shared list before the first
 * fetch, and each successful fetch replaces the list's contents. A successful subscription sets
 * status to "true" and leaves through skip(), which either opens the success screen or returns to
 * the caller. Leaving through back or the toolbar returns RESULT_OK with "update" set to status,
 * which tells the caller whether a subscription went through.
 */
package com.zallatra.ui.activities.product;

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
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Package;
import com.zallatra.data.response.PackageResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.add.ProductAddSuccessActivity;
import com.zallatra.ui.adapters.packages.PackageAdapter;
import com.zallatra.ui.interfaces.OnPackageClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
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
public class ProductPackagesActivity extends AppActivity {

     @BindView(R.id.title)
    TextView title;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.btn_skip)
    CardView btn_skip;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    String index;

    ArrayList<Package> packageArrayList = new ArrayList<>();
    PackageAdapter packageAdapter;
    Subscription subscription;
    /**
     * The ad received as the "post" extra; its id goes with every subscription request and it is
     * forwarded to the success screen.
     */
    Ads ads;
    /**
     * Held as the string "true" or "false" because it is returned as the "update" extra.
     */
    String status = "false";
    /**
     * Sent as the type argument of every subscription request; nothing here changes it from 1.
     */
    int type = 1;
    /**
     * Overwritten in initialization by the "type" extra, which may be null; only the value "2"
     * shows the skip button and routes skip() to the success screen.
     */
    String kind = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getString(R.string.Package));
        ads = (Ads) getIntent().getSerializableExtra("post");
        index = getIntent().getStringExtra("index");
        kind = getIntent().getStringExtra("type");
        if (kind != null && kind.equals("2")) {
            btn_skip.setVisibility(View.VISIBLE);
        } else {
            btn_skip.setVisibility(View.GONE);
        }
        // The adapter must exist before the first response arrives, because onNext only notifies
        // it.
        setUpPackages();
        getPackages();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the whole list, since this screen has no paging.
                getPackages();

            }
        });
    }


    @BindClick(R.id.btn_skip)
    private void skip() {
        // When kind is "2" the ad is forwarded to the success screen and this activity finishes
        // without setting a result; otherwise onBackPressed returns status to the caller.
        if (kind != null && kind.equals("2")) {
            Intent intent = new Intent(this, ProductAddSuccessActivity.class);
            intent.putExtra("product", ads);
            startActivity(intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    private void getPackages() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .getPackagesList(settings.getCustomerTokenBearer(), settings.getCountry().getId(), 0, language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<PackageResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // HTTP failures only stop the spinner; network failures show the
                        // connection status, and anything else shows the exception message, where
                        // String.valueOf turns a null message into "null".
                        if (e instanceof HttpException) {
                            // HTTP errors are not reported here
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            snack(String.valueOf(e.getMessage()));
                        }
                    }

                    @Override
                    public void onNext(PackageResponse response) {

                        // Only a successful status replaces the list; code 501 goes to the shared
                        // API error handler and any other failure shows the server's description,
                        // leaving the previous list in place.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            packageArrayList.clear();
                            packageArrayList.addAll(response.getResponse());
                            packageAdapter.notifyDataSetChanged();
                            // Example: a successful response with no packages clears the old ones
                            // and shows the empty view instead of the list.
                            if (packageArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }

                        } else if (response.getError().getCode() == 501) {
                            Tools.apiError(ProductPackagesActivity.this, getResources().getString(R.string.apiError_Package));
                        } else {
                            snack(response.getError().getDesc());
                        }

                    }
                });
    }

    private void setUpPackages() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        packageAdapter = new PackageAdapter(packageArrayList, this, new OnPackageClickListener() {
            @Override
            public void onItemClick(Package aPackage, int pos, int id) {
                Tools.log("package ", aPackage.getName() + " " + id);
                // The id comes from the adapter along with the package and is what the server
                // receives as the package id.
                subscribe(aPackage, id);

            }
        });
        recyclerview.setAdapter(packageAdapter);
    }

    private void subscribe(Package aPackage, int id) {
        Tools.log("subscribe package ", "user_id " + settings.getCustomerInfo(this).getId() + " -product_id " + ads.getId() + " -package_id " + id);
        // Storing the request in subscription lets onDestroy cancel it if the activity closes
        // first.
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .subscribePackage(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), ads.getId(), id, type, settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                        new AlertDialog.Builder(ProductPackagesActivity.this)
                                .setType(3)
                                .setTitle(getResources().getString(R.string.packagePrice))
                                .setMessage("" + e.getCause())
                                .setImage(R.drawable.ic_ads_large)
                                .setAnimation(Animation.POP)
                                .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                                    @Override
                                    public void onClick() {
                                    }
                                })
                                .build();

                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        // The server's description is shown whatever the outcome, before the
                        // status is checked.
                        snack(response.getError().getDesc());
                        swipeRefreshLayout.setRefreshing(false);
                        // A refused subscription leaves the screen open with the server's message.
                        if (!response.getError().isStatus()) return;
                        // Setting status before skip() matters when kind is not "2": skip() then
                        // calls onBackPressed, which returns this "true" to the caller.
                        status = "true";
                        skip();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the last request started, so its callbacks do not touch views after destruction.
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
            onBackPressed();  // close this activity and return to previous activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Every exit through here reports RESULT_OK, so the caller can tell a subscription from a
        // plain back press only by the "update" extra.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
