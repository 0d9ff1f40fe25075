/*
 * Shows the customers who follow a given profile and lets the viewer follow or unfollow each of
 * them. On create, the profile id comes from the launching intent or falls back to the logged-in
 * customer. The adapter is then bound once to followersArrayList, and getFollowers fetches the
 * list on a background thread and appends it on the main thread. Swipe-to-refresh clears that
 * shared list before fetching again, because each response is appended rather than replacing the
 * contents. Tapping a row opens the owner or visitor profile screen, and the follow button goes
 * through follow, which needs a login.
 */
package com.zallatra.ui.activities.customer.follow;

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

@BindLayout(R.layout.activity_profile_followers)
public class FollowersActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * The adapter is built over followersArrayList, and the screen updates it by changing that
     * same list in place (clear, addAll) and then calling notifyDataSetChanged.
     */
    FollowerAdapter followerAdapter;

    @BindView(R.id.parentLay)
    View parentLay;

    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;

    ArrayList<Customer> followersArrayList = new ArrayList<>();

    Subscription subscription;


    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Id of the profile whose followers are listed; it is 0 when no id was passed and nobody is
     * logged in.
     */
    int customer_id;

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

        title.setText(getString(R.string.followers));

        // The extra is a string, so "42" parses to 42, and a non-numeric value would throw
        // NumberFormatException here. Without the extra, a logged-in customer with id 7 sees their
        // own followers (customer_id 7), and a guest gets 0.
        if (getIntent().getStringExtra("customer_id") != null)
            customer_id = Integer.parseInt(getIntent().getStringExtra("customer_id"));
        else customer_id = (settings.isCustomerLogin()) ? settings.getCustomerInfo(FollowersActivity.this).getId() : 0;


        // The adapter must exist before getFollowers runs, because onNext calls
        // followerAdapter.notifyDataSetChanged.
        SetUpFollowers();

        getFollowers();


        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first is what makes a refresh replace the rows. onNext only appends, so
                // without this every follower would appear twice.
                followersArrayList.clear();
                getFollowers();
            }
        });


    }


    /**
     * Sends the bearer token, the viewer's id (0 for a guest), the profile id, the language and
     * the country id. The spinner is turned on here and turned off in each callback.
     */
    private void getFollowers() {
        Tools.log("follow ", settings.getCustomerInfo(FollowersActivity.this).getId() + " - "+customer_id);
        swipeRefreshLayout.setRefreshing(true);
            subscription = WebService.getInstance().getRouter().getFollowersList(
                    settings.getCustomerTokenBearer(),
                    settings.isCustomerLogin() ? settings.getCustomerInfo(FollowersActivity.this).getId() : 0,
                    customer_id ,
                    language,
                    settings.getCountry().getId())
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
                            // Network-level IOExceptions mark the app as offline through
                            // AppActivity.showConnectionStatus; any other failure only stops the
                            // spinner.
                            if (e instanceof HttpException) {
                                // HTTP errors are ignored
                            } else if (e instanceof IOException)
                                AppActivity.showConnectionStatus(false);
                            else
                                e.getMessage();
                        }

                        @Override
                        public void onNext(FollowingNewResponse followingResponse) {
                            // isStatus true means the call succeeded, and the returned customers
                            // are appended to the list the adapter already shows.
                            if (followingResponse.getError().isStatus()) {
                                swipeRefreshLayout.setRefreshing(false);
                                followersArrayList.addAll(followingResponse.getResponse());
                                followerAdapter.notifyDataSetChanged();

                                // An empty result swaps the list for the empty-state view on a
                                // white background; otherwise the list is shown on the list
                                // background color.
                                if (followersArrayList.size() > 0) {
                                    empty_tv.setVisibility(View.GONE);
                                    recyclerview.setVisibility(View.VISIBLE);
                                    parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                                } else {
                                    parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                                    empty_tv.setVisibility(View.VISIBLE);
                                    recyclerview.setVisibility(View.GONE);
                                }

                            } else {
                                // Error code 501 shows the followers-specific API error through
                                // Tools.apiError, and every other code shows the server's
                                // description in a snackbar.
                                if (followingResponse.getError().getCode() == 501)
                                    Tools.apiError(FollowersActivity.this, getResources().getString(R.string.apiError_Followers));
                                else
                                    snack(followingResponse.getError().getDesc());

                            }
                        }
                    });

    }


    /**
     * Runs once per screen. The listener decides where a row tap leads and sends the follow button
     * to follow.
     */
    private void SetUpFollowers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        followerAdapter = new FollowerAdapter(followersArrayList, this,false,false,
                new OnFollowClickListener() {
            @Override
            public void onItemClick(Customer customer, int position) {
                Intent i;
                // The owner screen opens only when a logged-in customer taps their own row, for
                // example logged-in id 7 tapping customer 7. Everyone else goes to the visitor
                // profile.
                if (settings.isCustomerLogin() && settings.getCustomerInfo(FollowersActivity.this).getId() == customer.getId())
                    i = new Intent(FollowersActivity.this, ProfileViewAsOwnerActivity.class);
                else i = new Intent(FollowersActivity.this, ProfileViewAsActivity.class);

                // The id is passed as a string to match the getStringExtra and parseInt reading of
                // "customer_id", together with the whole Customer object.
                i.putExtra("customer_id", customer.getId()+"");
                i.putExtra("customer", customer);
                startActivity(i);
            }

            @Override
            public void onFollowClick(Customer customer, int position) {
                follow(customer);
            }
        });
        recyclerview.setAdapter(followerAdapter);
    }


    /**
     * Guests are sent to login through Tools.goLogin2. For a logged-in customer it calls
     * follow_unfollow for the tapped customer and shows the server's message in a snackbar; the
     * list is neither changed nor reloaded.
     */
    private void follow(Customer user) {
        if (settings.isCustomerLogin()) {
            swipeRefreshLayout.setRefreshing(true);


                Router apiService = WebService.getInstance().getRouter();
                Tools.log("follow ", settings.getCustomerInfo(FollowersActivity.this).getId()+" - "+user.getId());
                subscription = apiService.follow_unfollow(
                        settings.getCustomerTokenBearer(),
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
                            }
                        });


        } else Tools.goLogin2(FollowersActivity.this);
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
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both back and the toolbar up arrow just finish the screen, without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();

    }
}
