/*
 * Lists the accounts that a store follows, taken from the serialized "store" extra, and lets the
 * user open a listed customer's profile or send a follow/unfollow request for them. The adapter is
 * created over followersArrayList before the first fetch, so getFollowers can append results and
 * call notifyDataSetChanged. Swipe-to-refresh clears the list and runs the fetch again. Network
 * calls subscribe on a new thread and deliver on the main thread, with the swipe spinner shown
 * while a request runs. The latest subscription is cancelled in onDestroy.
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
 * Uses the same layout as StoreFollowersActivity but shows the following title and calls the
 * store-following endpoint.
 */
@BindLayout(R.layout.activity_profile_followers)
public class StoreFollowingActivity extends AppActivity {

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
     * Although named for followers, this holds the customers the store follows. It is shared with
     * the adapter by reference, so it must be changed in place rather than replaced.
     */
    ArrayList<Customer> followersArrayList = new ArrayList<>();
    /**
     * Only the most recent request is kept here. A later fetch or follow call replaces it, so
     * onDestroy can cancel only the last one.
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

        // Glide plays the animated raw resource in the empty-state icon.
        Glide.with(this).load(R.raw.gif_following).into(empty_icon);
        title.setText(getString(R.string.following));
        // Creates followerAdapter before getFollowers runs, because onNext and onRefresh both call
        // notifyDataSetChanged on it.
        SetUpFollowers();

        // With no "store" extra there is no first fetch, and onRefresh does nothing.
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
                            // Clears before fetching because onNext appends. Skipping this would
                            // list every followed account twice after a refresh.
                            followersArrayList.clear();
                            followerAdapter.notifyDataSetChanged();
                            getFollowers();

                        }
                    }
                }
        );
    }

    private void getFollowers() {

        // The spinner stays on until onNext, onCompleted or onError turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // The request passes the bearer token, the store's id, the language and the selected
        // country's id.
        subscription = WebService.getInstance().getRouter().getStoreFollowingList(settings.getCustomerTokenBearer(), store.getId(), language, settings.getCountry().getId())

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
                        // Only an IOException leads to visible feedback, through
                        // showConnectionStatus(false). Other errors just stop the spinner.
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

                        // The response is appended to the list, which is empty on first load and
                        // after the clear in onRefresh.
                        followersArrayList.addAll(response.getResponse());

                        followerAdapter.notifyDataSetChanged();

                        // For example, 0 accounts give a white background, the empty view and a
                        // hidden list; 5 accounts hide the empty view and show the list on the
                        // list background.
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

        // The listener sends row taps to a profile screen and follow taps to follow.
        followerAdapter = new FollowerAdapter(followersArrayList, StoreFollowingActivity.this, false, true, new OnFollowClickListener() {
            @Override
            public void onItemClick(Customer item, int Position) {

                Intent intent;
                // A logged-in customer tapping their own entry gets the owner's view of the
                // profile; anyone else gets the public profile view.
                if (settings.isCustomerLogin() && settings.getCustomerInfo(StoreFollowingActivity.this).getId() == item.getId())
                    intent = new Intent(StoreFollowingActivity.this, ProfileViewAsOwnerActivity.class);
                else
                    intent = new Intent(StoreFollowingActivity.this, ProfileViewAsActivity.class);

                // The customer id travels as a string; for example, 42 becomes "42".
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
     * Sends a follow/unfollow request with only the tapped customer's id. The list is not fetched
     * again afterwards.
     */
    private void follow(Customer item) {

        swipeRefreshLayout.setRefreshing(true);
        Router router = WebService.getInstance().getRouter();

        // Logs the current customer id and the target customer id, joined by " - ".
        Tools.log("follow ", settings.getCustomerInfo(StoreFollowingActivity.this).getId() + " - " + item.getId());
        subscription = router.follow_unfollow(settings.getCustomerTokenBearer(), item.getId(), language, settings.getCountry().getId()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {


                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A network-level IOException shows the connection status. Any other error
                        // shows the generic R.string.error_server message.
                        if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            snack(getResources().getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {

                        // Shows the description from the response's error field as a snackbar when
                        // the call succeeds.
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
        // Unsubscribing stops a late response from reaching the views of a destroyed activity. The
        // isUnsubscribed check skips requests that are already finished or cancelled.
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

            // Sends the up arrow through onBackPressed, so both ways out only finish the activity.
            onBackPressed();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without setting a result for the caller.
        finish();
    }


}
