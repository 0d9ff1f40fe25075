/*
 * Lists the balance packages offered for the stored country and lets the customer subscribe to one
 * with a tap. initialization attaches the adapter to the shared packageArrayList before the first
 * fetch, because the fetch callback notifies that adapter without a null check; pull-to-refresh
 * repeats the fetch. A tap sends a subscribe request, and its response sets status to "true" and
 * leaves the screen. Both exits, the back button and the toolbar up arrow, go through
 * onBackPressed, which returns status to the caller as the "update" extra.
 */
package com.zallatra.ui.activities.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Balance;
import com.zallatra.data.response.BalanceResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.customer.BalanceAdapter;
import com.zallatra.ui.interfaces.OnBalanceClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// balance list + subscribe
@BindLayout(R.layout.activity_profile_balance)
public class BalanceActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds whichever request ran last; fetches and subscribe calls both overwrite it.
     */
    Subscription subscription;
    ArrayList<Balance> packageArrayList = new ArrayList<>();
    BalanceAdapter balanceAdapter;
    /**
     * Returned as the "update" result extra; stays "false" unless a subscribe request produced a
     * response.
     */
    String status = "false";
    /**
     * Sent as the type argument of every subscribeBalance call; nothing here changes it.
     */
    int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getString(R.string.balanceTitle));
        // Must come before getPackages, since onNext calls notifyDataSetChanged on balanceAdapter
        // without checking for null.
        setUpPackages();
        getPackages();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPackages();
            }
        });

    }

    private void getPackages() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter()
                .getBalanceList(settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BalanceResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // HTTP errors show nothing; only I/O failures reach the connection-status
                        // display, and other errors produce no visible message.
                        if (e instanceof HttpException) {
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }

                    }

                    @Override
                    public void onNext(BalanceResponse response) {
                        // Cleared before the status check whatever the outcome; the adapter is
                        // notified only in the success branch.
                        packageArrayList.clear();

                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);

                            packageArrayList.addAll(response.getResponse());
                            balanceAdapter.notifyDataSetChanged();
                            // Toggles between the list and the empty-state view; for example zero
                            // packages hides the RecyclerView and shows empty_tv.
                            if (packageArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }
                        } else {
                            // Code 501 shows the fixed balance error through Tools.apiError; any
                            // other failing code shows the server's description in a snackbar. In
                            // these branches the spinner is stopped by onCompleted.
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(BalanceActivity.this, getResources().getString(R.string.apiError_Balance));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }
                    }
                });

    }


    private void setUpPackages() {
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(llm);

        // Created once, over packageArrayList; a tap on a row forwards that Balance to subscribe.
        balanceAdapter = new BalanceAdapter(packageArrayList, this, new OnBalanceClickListener() {
            @Override
            public void onItemClick(Balance balance, int pos) {
                subscribe(balance);
            }
        });
        recyclerview.setAdapter(balanceAdapter);

    }

    private void subscribe(Balance balance) {
        swipeRefreshLayout.setRefreshing(true);
        // Sends the bearer token, stored customer id, tapped balance id, type, language and
        // country id, all read from settings except the balance and type.
        subscription = WebService.getInstance().getRouter()
                .subscribeBalance(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(BalanceActivity.this).getId(),
                        balance.getId(),
                        type, language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed subscribe only stops the spinner; status stays unchanged and
                        // the screen stays open.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(TokenResponse response) {

                        // Any response, whatever its error flag, shows its description, sets
                        // status to "true" and leaves through onBackPressed.
                        snack(response.getError().getDesc());
                        swipeRefreshLayout.setRefreshing(false);

                        status = "true";
                        onBackPressed();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow takes the same exit as the back button, so it also returns the update
            // result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Tells the caller whether a subscription went through, as the string "true" or "false"
        // rather than a boolean.
        intent.putExtra("update", status);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
