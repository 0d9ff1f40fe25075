/*
 * Shows who a profile follows, split into a users tab and a stores tab, and lets the viewer
 * unfollow entries. getFollowing loads both lists in one request and caches the response in
 * followingResponse. The isUer flag picks which of the two cached lists is copied into
 * followingArrayList, the list the adapter shows. The tab handlers and the unfollow callbacks all
 * work on that shared list and cache, and SetUpFollowing rebuilds the adapter and the empty state
 * after each load or tab change. Unfollowing a user and unfollowing a store use different
 * endpoints, and both need a login.
 */
package com.zallatra.ui.activities.customer.follow;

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
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.FollowingResp;
import com.zallatra.data.response.FollowingResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.customer.FollowingAdapter;
import com.zallatra.ui.interfaces.OnFollowClickListener;
import com.zallatra.utilities.AppActivity;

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

@BindLayout(R.layout.activity_profile_following)
public class FollowingActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    FollowingAdapter followingAdapter;

    /**
     * Cached result of the last successful load, holding both users and stores. It is null until
     * the first onNext and is read by the tab handlers and the unfollow callbacks.
     */
    FollowingResponse followingResponse;

    ArrayList<Customer> followingArrayList = new ArrayList<>();

    Subscription subscription;

    @BindView(R.id.parentLay)
    View parentLay;

    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Handed back to the calling screen under the "update" extra when this screen closes.
     */
    String status = "false";

    @BindView(R.id.stores_tv)
    TextView stores_tv;

    @BindView(R.id.users_tv)
    TextView users_tv;

    int customer_id;
    /**
     * True while the users tab is active, which is the tab shown first, and false for stores. It
     * decides which cached list fills followingArrayList, how the adapter is built, where a row
     * tap leads and which unfollow call is made.
     */
    boolean isUer = true ;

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
        Glide.with(this).load(R.raw.gif_following).into(empty_icon);

        title.setText(getString(R.string.following));

        // As on the followers screen, "42" parses to 42. Without the extra, the logged-in id is
        // used, or 0 for a guest.
        if (getIntent().getStringExtra("customer_id") != null)
            customer_id = Integer.parseInt(getIntent().getStringExtra("customer_id"));
        else customer_id = (settings.isCustomerLogin()) ? settings.getCustomerInfo(FollowingActivity.this).getId() : 0;


        // No adapter is set before the first load, because SetUpFollowing is only called from
        // onNext and from the tab handlers.
        getFollowing();



        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                followingArrayList.clear();
                getFollowing();
            }
        });


    }



    /**
     * Same request shape as the followers list: bearer token, viewer id (0 for a guest), profile
     * id, language and country id. Each successful response replaces the cached lists.
     */
    private void getFollowing() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getFollowingList(
                settings.getCustomerTokenBearer(),
                settings.isCustomerLogin() ? settings.getCustomerInfo(FollowingActivity.this).getId() : 0,
                customer_id,
                language,
                settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FollowingResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // IOExceptions flag the connection as lost; other failures only stop the
                        // spinner.
                        if (e instanceof HttpException) {
                            // HTTP errors are ignored
                        } else if (e instanceof IOException)
                            AppActivity.showConnectionStatus(false);
                        else
                            e.getMessage();
                    }

                    @Override
                    public void onNext(FollowingResp customerFollowing) {
                        if (customerFollowing.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            followingArrayList.clear();

                            followingResponse = customerFollowing.getResponse();
                            // The list is cleared here as well as on refresh, and is filled from
                            // the active tab's list. Both lists are cached for the tab handlers.
                            followingArrayList.addAll(isUer ? customerFollowing.getResponse().getUsers()
                                    : customerFollowing.getResponse().getStores());



                            // Recreating the adapter here is what shows the new rows and updates
                            // the empty state.
                            SetUpFollowing();
                        } else {
                            // Code 501 shows the following-specific API error, and any other code
                            // shows the server's description in a snackbar.
                            if (customerFollowing.getError().getCode() == 501)
                                Tools.apiError(FollowingActivity.this,getResources().getString(R.string.apiError_Following));
                            else  snack(customerFollowing.getError().getDesc());

                        }
                    }
                });

    }




    /**
     * A new adapter is created on every call because FollowingAdapter takes isUer in its
     * constructor, so a tab switch needs a fresh adapter to render the other kind of row. The
     * empty state is decided from followingArrayList after that list has been filled.
     */
    private void SetUpFollowing() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        followingAdapter = new FollowingAdapter(followingArrayList, this,isUer,
                new OnFollowClickListener() {
            @Override
            public void onItemClick(Customer customer , int position) {
                Intent i;
                // On the users tab a row is a customer profile, opening the owner screen only for
                // the viewer's own row. On the stores tab the same Customer object carries the
                // store's id, which is passed as "store_id".
                if (isUer) {
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(FollowingActivity.this).getId() == customer.getId())
                        i = new Intent(FollowingActivity.this, ProfileViewAsOwnerActivity.class);
                    else i = new Intent(FollowingActivity.this, ProfileViewAsActivity.class);
                    i.putExtra("customer_id", customer.getId()+"");
                    i.putExtra("customer", customer);
                } else {
                    i = new Intent(FollowingActivity.this, StoreDetailsActivity.class);
                    i.putExtra("store_id", customer.getId()+"");
                }
                startActivity(i);
            }

            @Override
            public void onFollowClick(Customer customer , int position) {
                // Which unfollow call is made depends on the active tab, not on the row itself.
                if (isUer)  unFollowUser(customer);
                else unFollowStore(customer);
            }
        });
        recyclerview.setAdapter(followingAdapter);

        if (followingArrayList.size() > 0) {
            empty_tv.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
        } else {
            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
            empty_tv.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
        }
    }



    /**
     * Guests are sent to login. For a logged-in customer it uses the same follow_unfollow call as
     * the followers screen, and a successful response takes the customer out of both the shown
     * list and the cached users list.
     */
    private void unFollowUser(Customer user ) {
        if (settings.isCustomerLogin()) {
            swipeRefreshLayout.setRefreshing(true);


            subscription = WebService.getInstance().getRouter().follow_unfollow(
                    settings.getCustomerTokenBearer(),
                    user.getId() ,
                    language,
                    settings.getCountry().getId())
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
                        }

                        @Override
                        public void onNext(TokenResponse response) {
                            snack(response.getError().getDesc());
                            swipeRefreshLayout.setRefreshing(false);

                            // The row is removed from the shown list and from the cached users
                            // list, so switching tabs does not bring it back. List.remove matches
                            // by Customer.equals. This runs only when the response reports success.
                            if (response.getError().isStatus()) {
                                followingArrayList.remove(user);
                                // followingResponse cannot be null here, because a row can only be
                                // shown after onNext has assigned it.
                                followingResponse.getUsers().remove(user);
                                followingAdapter.notifyDataSetChanged();
                            }
                        }
                    });


        } else Tools.goLogin2(FollowingActivity.this);
    }


    /**
     * The local customer_id shadows the profile-id field. It holds the logged-in customer's id, or
     * 0 when no customer info is stored, and is sent to storeFollow along with the store's id.
     */
    private void unFollowStore(Customer user ) {

        int customer_id = 0;
        if (settings.getCustomerInfo(FollowingActivity.this) != null){
            customer_id = settings.getCustomerInfo(FollowingActivity.this).getId();
        }



        Tools.log("follow ", "customerID " + customer_id + " - "+
                "user_id " + user.getId());
        // The login check comes after the id lookup, so a guest still gets the log line before
        // being sent to login.
        if (settings.isCustomerLogin()) {
            swipeRefreshLayout.setRefreshing(true);
            subscription = WebService.getInstance().getRouter().storeFollow(
                    settings.getCustomerTokenBearer(),
                    customer_id,
                    customer_id ,
                    user.getId(),
                    language,
                    settings.getCountry().getId())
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
                        }

                        @Override
                        public void onNext(TokenResponse response) {
                            snack(response.getError().getDesc());
                            swipeRefreshLayout.setRefreshing(false);
                            // Mirrors unFollowUser but removes the row from the cached stores
                            // list, so returning to the stores tab does not bring it back.
                            if (response.getError().isStatus()) {
                                followingArrayList.remove(user);
                                followingResponse.getStores().remove(user);
                                followingAdapter.notifyDataSetChanged();
                            }
                        }
                    });


        } else Tools.goLogin2(FollowingActivity.this);
    }

    /**
     * Restyles the two tab labels so that users is highlighted, refills the shown list from the
     * cached users and rebuilds the adapter. No new request is made.
     */
    @BindClick(R.id.users_tv)
    void users_tv() {
        stores_tv.setBackgroundResource(R.drawable.round_white_right);
        users_tv.setBackgroundResource(R.drawable.round_appcolor_left);
        stores_tv.setTextColor(getResources().getColor(R.color.gray_calender));
        users_tv.setTextColor(getResources().getColor(R.color.white));

        isUer = true;
        followingArrayList.clear();
        // Requires followingResponse from a successful load. It is null until getFollowing's
        // onNext has run, so tapping a tab earlier leaves the list empty.
        if (followingResponse != null)
            followingArrayList.addAll(followingResponse.getUsers());
        SetUpFollowing();

    }

    @BindClick(R.id.stores_tv)
    void stores_tv() {
        stores_tv.setBackgroundResource(R.drawable.round_appcolor_right);
        users_tv.setBackgroundResource(R.drawable.round_white_left);
        stores_tv.setTextColor(getResources().getColor(R.color.white));
        users_tv.setTextColor(getResources().getColor(R.color.gray_calender));

        // Works like the users handler but for stores. Because followingResponse holds both lists,
        // switching tabs needs no network call.
        isUer = false;
        followingArrayList.clear();
        if (followingResponse != null)
            followingArrayList.addAll(followingResponse.getStores());
        SetUpFollowing();
    }


    @Override
    protected void onResume() {
        super.onResume();



    }


    @Override
    protected void onDestroy() {
        // Only the most recent request is cancelled, since each call overwrites subscription.
        if (subscription != null) subscription.unsubscribe();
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
        // Both back and the up arrow end here, handing status to the caller as "update" with
        // RESULT_OK.
        Intent i = new Intent();
        i.putExtra("update",status);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
