/*
 * Lets a customer choose which offers they receive notifications for. getOfferNotificationLists
 * fills offersList from the web service, and each item's is_notify flag is then flipped locally,
 * either by tapping a row or through the apply-all control. isAll records whether no item has
 * is_notify 0 and drives the checkbox icon. Nothing is sent until applyNotification posts the ids
 * of flagged items as a JSON array and then closes the screen on success.
 */
package com.zallatra.ui.activities.offer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.OfferNotification;
import com.zallatra.data.response.OffersNotificationResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.offer.OfferNotificationAdapter;
import com.zallatra.ui.interfaces.OnOffersNotificationClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.gson.Gson;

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

@BindLayout(R.layout.activity_offer_notification_list)
public class OffersNotificationsActivity extends AppActivity {

    /**
     * Shared with the adapter; taps and apply-all change the items' flags in place.
     */
    ArrayList<OfferNotification> offersList = new ArrayList<>();
    OfferNotificationAdapter offersAdapter;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.parentLay)
    View parentLay;
    Subscription subscription;
    @BindView(R.id.checkbox)
    ImageView check;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Rebuilt from scratch on every apply, so it holds only the ids currently flagged.
     */
    ArrayList<Integer> offersIdsList = new ArrayList<>();
    @BindView(R.id.title)
    TextView title;
    /**
     * True when no loaded item has is_notify 0. It decides whether the apply-all control checks or
     * unchecks everything.
     */
    boolean isAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getString(R.string.offersNotification));
        // The adapter is created before the first load because onNext and the refresh listener
        // both call notifyDataSetChanged on it.
        setUpOffers();
        getOfferNotificationLists();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing discards any unsaved toggles and reloads the server's flags.
                offersList.clear();
                offersAdapter.notifyDataSetChanged();
                getOfferNotificationLists();
            }
        });
    }

    private void getOfferNotificationLists() {
        swipeRefreshLayout.setRefreshing(true);
        // The customer id is sent twice, with 0 substituted when no customer info is stored.
        subscription = WebService.getInstance().getRouter()
                .getOfferNotificationLists(settings.getCustomerTokenBearer(),
                        (settings.getCustomerInfo(OffersNotificationsActivity.this) != null) ?
                                settings.getCustomerInfo(OffersNotificationsActivity.this).getId() : 0,
                        (settings.getCustomerInfo(OffersNotificationsActivity.this) != null) ?
                                settings.getCustomerInfo(OffersNotificationsActivity.this).getId() : 0,
                        settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OffersNotificationResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Only I/O failures are reported, as a lost connection; other errors just
                        // stop the spinner.
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(OffersNotificationResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The response replaces the list rather than appending, since this screen
                        // has no paging.
                        offersList.clear();
                        offersList.addAll(response.getResponse());

                        offersAdapter.notifyDataSetChanged();
                        if (offersList.size() > 0) {
                            isAll = true;
                            // Example: flags [1, 0, 1] leave isAll false and show the unchecked
                            // icon. An empty response hides parentLay and leaves isAll and the
                            // icon as they were.
                            for (int i = 0; i < offersList.size(); i++) {
                                if (offersList.get(i).getIs_notify() == 0) {
                                    isAll = false;
                                }
                            }
                            if (isAll) {
                                check.setImageResource(R.drawable.ic_checked);
                                isAll = true;
                            } else {
                                check.setImageResource(R.drawable.ic_unchecked);
                                isAll = false;
                            }
                            parentLay.setVisibility(View.VISIBLE);
                        } else {
                            parentLay.setVisibility(View.GONE);
                        }

                    }
                });
    }


    private void setUpOffers() {
        LinearLayoutManager llm = new LinearLayoutManager(OffersNotificationsActivity.this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(llm);
        offersAdapter = new OfferNotificationAdapter(offersList, this, new OnOffersNotificationClickListener() {
            @Override
            public void onOffer(OfferNotification offers, int pos) {
                // Flips the tapped item: 0 becomes 1, and any other value becomes 0.
                if (offersList.get(pos).getIs_notify() == 0) {
                    offersList.get(pos).setIs_notify(1);
                } else {
                    offersList.get(pos).setIs_notify(0);
                }
                // Recomputes isAll after each tap so the apply-all icon matches the list.
                isAll = true;
                for (OfferNotification item : offersList) {
                    if (item.getIs_notify() == 0) {
                        isAll = false;
                    }
                }
                check.setImageResource(isAll ? R.drawable.ic_checked : R.drawable.ic_unchecked);
                offersAdapter.notifyDataSetChanged();
            }

        });
        recyclerview.setAdapter(offersAdapter);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @BindClick(R.id.applyAll)
    private void applyAll() {
        // Sets every item to the opposite of the current isAll state. The icon and isAll toggle
        // even when the list is empty.
        if (isAll) {
            check.setImageResource(R.drawable.ic_unchecked);
            isAll = false;
            for (int i = 0; i < offersList.size(); i++) {
                offersList.get(i).setIs_notify(0);
            }
        } else {
            check.setImageResource(R.drawable.ic_checked);
            isAll = true;
            for (int i = 0; i < offersList.size(); i++) {
                offersList.get(i).setIs_notify(1);
            }
        }
        offersAdapter.notifyDataSetChanged();
    }

    @BindClick(R.id.applyNotification)
    private void applyNotification() {
        offersIdsList.clear();
        // Collects ids whose flag is exactly 1. For example, items (4, 1), (7, 0) and (9, 1)
        // serialize to "[4,9]".
        for (int i = 0; i < offersList.size(); i++) {
            if (offersList.get(i).getIs_notify() == 1) {
                offersIdsList.add(offersList.get(i).getId());
            }
        }
        String offersIdsListS = new Gson().toJson(offersIdsList);
        swipeRefreshLayout.setRefreshing(true);
        Tools.log("offer notification ", Tools.getCustomer(OffersNotificationsActivity.this) + "\n" + offersIdsListS);

        // Sends the chosen ids together with the customer value (passed twice) and the country.
        // The spinner shows until a callback arrives.
        subscription = WebService.getInstance().getRouter()
                .setOfferNotificationLists(settings.getCustomerTokenBearer(),
                        Tools.getCustomer(OffersNotificationsActivity.this),
                        Tools.getCustomer(OffersNotificationsActivity.this),
                        offersIdsListS, settings.getCountry().getId(), language)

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
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // On success the screen closes through onBackPressed, which simply
                        // finishes.
                        onBackPressed();
                    }
                });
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
        // The toolbar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back only finishes this screen, so unsaved toggles are discarded.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
