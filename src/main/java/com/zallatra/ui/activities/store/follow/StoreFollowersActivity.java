/*
 * Lists the customers who follow a store, taken from the serialized "store" extra, and lets the
 * user open a follower's profile or send a follow/unfollow request for them. initialization builds
 * the adapter over followersArrayList before the first fetch, so each response can be appended and
 * shown with notifyDataSetChanged. Swipe-to-refresh clears the list and fetches again. Both the
 * fetch and the follow call subscribe on a new thread and deliver on the main thread, showing the
 * swipe spinner while in flight. After each fetch, the list size decides whether the list or the
 * empty view is shown.
 */
package com.zallatra.ui.activities.store.follow;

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
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.FollowingNewResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.adapters.customer.FollowerAdapter;
import com.zallatra.ui.interfaces.OnFollowClickListener;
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

/**
 * Uses the same layout as StoreFollowingActivity and differs mainly in the endpoint it calls and
 * the title it shows.
 */
@BindLayout(R.layout.activity_profile_followers)
public class StoreFollowersActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    FollowerAdapter followerAdapter;
    /**
     * This list is handed to the adapter by reference and is only ever changed in place with clear
     * and addAll. That is why notifyDataSetChanged is enough for the adapter to see new data.
     */
    ArrayList<Customer> followersArrayList = new ArrayList<>();
    /**
     * Holds only the most recent request; each fetch or follow call overwrites it.
     */
    Subscription subscription;
    Stores store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        initialization();
    }

    private void initialization() {

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Glide plays the raw animated resource in the empty-state icon.
        Glide.with(this).load(R.raw.gif_following).into(empty_icon);
        title.setText(getString(R.string.followers));

        // Must run before getFollowers, because onNext calls notifyDataSetChanged on
        // followerAdapter.
        SetUpFollowers();

        // Without a "store" extra, no request is made and the screen stays as the layout draws it.
        // Pull-to-refresh then does nothing either.
        store = (Stores) getIntent().getSerializableExtra("store");
        if (store != null) {
            getFollowers();
        }

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (store != null) {
                            // Clearing first matters because onNext appends. Without this, each
                            // refresh would add a second copy of the same followers.
                            followersArrayList.clear();
                            followerAdapter.notifyDataSetChanged();
                            getFollowers();

                        }
                    }
                }
        );
    }

    private void getFollowers() {
        // The spinner is turned on here and turned off again in onNext, onCompleted and onError.
        swipeRefreshLayout.setRefreshing(true);
        // The request carries the customer bearer token, the store id, the current language and
        // the selected country id.
        subscription = WebService.getInstance().getRouter().getStoreFollowersList(settings.getCustomerTokenBearer(), store.getId(), language, settings.getCountry().getId())

                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FollowingNewResponse>() {
                    @Override
                    public void onCompleted() {

                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Only an IOException, such as a failed connection, gives the user
                        // feedback, through showConnectionStatus(false). For every other error the
                        // spinner is simply stopped.
                        if (e instanceof HttpException) {
                            HttpException response = (HttpException) e;
                        } else {
                            if (e instanceof IOException) {
                                showConnectionStatus(false);
                            } else {
                                String message = e.getMessage();
                            }
                        }
                    }

                    @Override
                    public void onNext(FollowingNewResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Appends to whatever the list already holds, which is empty on first load
                        // and after the clear in onRefresh.
                        followersArrayList.addAll(response.getResponse());

                        followerAdapter.notifyDataSetChanged();

                        // For example, an empty response leaves the size at 0, so the background
                        // turns white, the empty view appears and the list is hidden. Three
                        // followers switch to the list background and show the list.
                        if (followersArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                    }
                });

    }

    private void SetUpFollowers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        recyclerview.setLayoutManager(linearLayoutManager);

        // The listener handles two events: tapping a row opens a profile, and tapping a row's
        // follow control calls follow.
        followerAdapter = new FollowerAdapter(followersArrayList, StoreFollowersActivity.this, false, true, new OnFollowClickListener() {
            @Override
            public void onItemClick(Customer item, int Position) {

                Intent intent;
                // The owner's view opens only when a customer is logged in and their id equals the
                // tapped customer's id. Otherwise the public profile view opens.
                if (settings.isCustomerLogin() && settings.getCustomerInfo(StoreFollowersActivity.this).getId() == item.getId())
                    intent = new Intent(StoreFollowersActivity.this, ProfileViewAsOwnerActivity.class);
                else
                    intent = new Intent(StoreFollowersActivity.this, ProfileViewAsActivity.class);

                // The id is sent as a string built by concatenation; for example, id 42 becomes
                // "42".
                intent.putExtra("customer_id", "" + item.getId());

                startActivity(intent);
            }

            @Override
            public void onFollowClick(Customer item, int Postion) {
                follow(item);
            }
        });

        recyclerview.setAdapter(followerAdapter);

    }

    /**
     * Sends the request with only the tapped customer's id. The followers list is not fetched
     * again afterwards.
     */
    private void follow(Customer item) {
        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();

        // Logs the current customer's id and the target id, for example "7 - 42".
        Tools.log("follow ", settings.getCustomerInfo(StoreFollowersActivity.this).getId() + " - " + item.getId());
        subscription = router.follow_unfollow(settings.getCustomerTokenBearer(), item.getId(), language, settings.getCountry().getId()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {


                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed follow request only stops the spinner; no message is shown.
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(TokenResponse response) {

                        // Shows the description from the response's error field as a snackbar,
                        // even on this success path.
                        snack(response.getError().getDesc());
                        swipeRefreshLayout.setRefreshing(false);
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
        if (item.getItemId() == android.R.id.home) {

            // Reaches onBackPressed, which closes the screen without setting a result.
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
