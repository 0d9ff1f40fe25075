/*
 * Shows the signed-in customer's profile hub: count badges for following, followers, favourites,
 * addresses, accounts, stores, offers, orders, sales, paid and unpaid sales and recent views, plus
 * tappable sections that open the matching screens. In onViewCreated it binds views and clicks
 * with Spork, reads the cached customer from Settings and then fetches a fresh copy from the web
 * service. Pull-to-refresh repeats that fetch. A successful response replaces both the Settings
 * cache and the customer field, and then setUpCustomer redraws the badges. The request
 * subscription is kept so onDestroyView can cancel it before the views go away.
 */
package com.zallatra.ui.fragments.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.accounts.MyAccountActivity;
import com.zallatra.ui.activities.address.AddressListActivity;
import com.zallatra.ui.activities.address.AddressSellerActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.customer.RecentViewListActivity;
import com.zallatra.ui.activities.customer.follow.FollowersActivity;
import com.zallatra.ui.activities.customer.follow.FollowingActivity;
import com.zallatra.ui.activities.favourite.FavouriteListActivity;
import com.zallatra.ui.activities.offer.OffersCustomerListActivity;
import com.zallatra.ui.activities.order.OrdersListActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.sales.CustomerPaidOrdersListActivity;
import com.zallatra.ui.activities.sales.CustomerSalesListActivity;
import com.zallatra.ui.activities.sales.CustomerUnPaidOrdersListActivity;
import com.zallatra.ui.activities.store.StoreListActivity;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.utilities.AppActivity;
import com.google.android.material.snackbar.Snackbar;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileFragment extends FragmentApp {


    /**
     * Count badges. Each one stays in its layout state until setUpCustomer fills it from a fetched
     * customer.
     */
    @BindView(R.id.following_count)
    TextView following_count;
    @BindView(R.id.myAccount_count)
    TextView myAccount_count;
    @BindView(R.id.myAddress_count)
    TextView myAddress_count;
    @BindView(R.id.follower_count)
    TextView follower_count;
    @BindView(R.id.myFavorite_count)
    TextView myFavorite_count;
    @BindView(R.id.myStore_count)
    TextView myStore_count;
    @BindView(R.id.myOffers_count)
    TextView myOffers_count;
    @BindView(R.id.myOrders_count)
    TextView myOrders_count;
    @BindView(R.id.mySales_count)
    TextView mySales_count;
    @BindView(R.id.paidSales_count)
    TextView paidSales_count;
    @BindView(R.id.unPaidSales_count)
    TextView unPaidSales_count;
    @BindView(R.id.recentView_count)
    TextView recentView_count;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * customer starts as the copy cached in Settings and is replaced by each successful fetch. The
     * profile click handler reads its id from here.
     */
    Settings settings;
    Customer customer;
    /**
     * Holds the latest getCustomer request. Each refresh overwrites it, so onDestroyView cancels
     * only the newest one.
     */
    private Subscription subscription;


    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // For Arabic the whole inflated view is mirrored by rotating it 180 degrees about its
        // vertical axis. language comes from FragmentApp.
        if (language.equals("ar")) {
            view.setRotationY(180);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Spork fills the @BindView fields and wires the @BindClick methods. Every view access
        // below depends on this running first.
        Spork.bind(this);
        settings = new Settings(getActivity());
        customer = settings.getCustomerInfo(getActivity());

        // A detached fragment stops here, skipping the refresh listener and the first fetch.
        // settings and customer have already been assigned by this point.
        if (!isAdded()) {
            return;
        }

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));
        // Each pull-to-refresh gesture issues a new request through getCustomer.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getCustomer();
            }
        });
        // Badges are only drawn from a fetched response, not from the cached customer, so this
        // first fetch is what fills them.
        getCustomer();
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps a late response from reaching callbacks that touch views and
        // getActivity after the view is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Requests the current customer using the bearer token, the cached customer id, the country id
     * and the language. The callbacks then update the spinner, the cache and the badges.
     */
    private void getCustomer() {

        // Clears the indicator as soon as a request starts, so a pull gesture shows no spinner
        // while the call is in flight. Each callback clears it again.
        swipeRefreshLayout.setRefreshing(false);

        Observable<CustomerResponse> requestCall =
                WebService.getInstance().getRouter().getCustomer(
                        settings.getCustomerTokenBearer(), settings.getCustomerInfo(getActivity()).getId(), settings.getCountry().getId(), language);


        // The network call runs on a new thread, and results are delivered on the main thread so
        // the callbacks can change views.
        subscription = requestCall.subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                        // HTTP error responses leave the screen unchanged. Only I/O failures, such
                        // as a lost connection, are reported through AppActivity's connection
                        // status.
                        if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                            retrofit2.adapter.rxjava.HttpException response = (retrofit2.adapter.rxjava.HttpException) e;
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(CustomerResponse response) {
                        swipeRefreshLayout.setRefreshing(false);

                        // A response is applied only when its error object reports a true status.
                        // Otherwise the cached customer and the badges stay as they were.
                        if (response.getError().isStatus()) {
                            customer = response.getResponse();
                            // Storing the response in Settings means later reads of the cache,
                            // such as share, see the refreshed customer.
                            settings.setCustomerInfo(getActivity(), response.getResponse());
                            setUpCustomer();
                        }
                    }
                });
    }

    /**
     * Applies the same rule to all twelve counters: a value above zero is written as text and its
     * badge shown, while zero or below hides the badge with GONE so it takes no space. For
     * example, a following count of 3 shows "3" and a count of 0 removes the badge.
     */
    private void setUpCustomer() {

        if (customer.getFollwing_count() > 0) {
            // Concatenating with an empty string turns the count into a String, since an int
            // passed straight to setText would be read as a string resource id.
            following_count.setText("" + customer.getFollwing_count());
            following_count.setVisibility(View.VISIBLE);
        } else {
            following_count.setVisibility(View.GONE);
        }

        if (customer.getFollwers_count() > 0) {
            follower_count.setText("" + customer.getFollwers_count());
            follower_count.setVisibility(View.VISIBLE);
        } else {
            follower_count.setVisibility(View.GONE);
        }

        if (customer.getFavorite_count() > 0) {
            myFavorite_count.setText("" + customer.getFavorite_count());
            myFavorite_count.setVisibility(View.VISIBLE);
        } else {
            myFavorite_count.setVisibility(View.GONE);
        }

        if (customer.getAddresses_count() > 0) {
            myAddress_count.setText("" + customer.getAddresses_count());
            myAddress_count.setVisibility(View.VISIBLE);
        } else {
            myAddress_count.setVisibility(View.GONE);
        }

        if (customer.getAccounts_count() > 0) {
            myAccount_count.setText("" + customer.getAccounts_count());
            myAccount_count.setVisibility(View.VISIBLE);
        } else {
            myAccount_count.setVisibility(View.GONE);
        }

        if (customer.getStores_count() > 0) {
            myStore_count.setText("" + customer.getStores_count());
            myStore_count.setVisibility(View.VISIBLE);
        } else {
            myStore_count.setVisibility(View.GONE);
        }

        if (customer.getOffers_count() > 0) {
            myOffers_count.setText("" + customer.getOffers_count());
            myOffers_count.setVisibility(View.VISIBLE);
        } else {
            myOffers_count.setVisibility(View.GONE);
        }

        if (customer.getOrders_count() > 0) {
            myOrders_count.setText("" + customer.getOrders_count());
            myOrders_count.setVisibility(View.VISIBLE);
        } else {
            myOrders_count.setVisibility(View.GONE);
        }

        if (customer.getSales_count() > 0) {
            mySales_count.setText("" + customer.getSales_count());
            mySales_count.setVisibility(View.VISIBLE);
        } else {
            mySales_count.setVisibility(View.GONE);
        }

        if (customer.getPaid_sales_count() > 0) {
            paidSales_count.setText("" + customer.getPaid_sales_count());
            paidSales_count.setVisibility(View.VISIBLE);
        } else {
            paidSales_count.setVisibility(View.GONE);
        }

        if (customer.getUnpaid_sales_count() > 0) {
            unPaidSales_count.setText("" + customer.getUnpaid_sales_count());
            unPaidSales_count.setVisibility(View.VISIBLE);
        } else {
            unPaidSales_count.setVisibility(View.GONE);
        }

        if (customer.getRecently_view_count() > 0) {
            recentView_count.setText("" + customer.getRecently_view_count());
            recentView_count.setVisibility(View.VISIBLE);
        } else {
            recentView_count.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the owner's view of the profile, passing the id as a string extra named customer_id.
     * The id comes from the customer field, so it is the cached one until a fetch replaces it.
     */
    @BindClick(R.id.profile_layout)
    private void Profile() {
        Intent intent = new Intent(getActivity(), ProfileViewAsOwnerActivity.class);
        intent.putExtra("customer_id", "" + customer.getId());
        startActivity(intent);
    }


    /**
     * This handler and the list-screen handlers after it each start one activity with no extras,
     * so no customer data is passed from here.
     */
    @BindClick(R.id.following_layout)
    private void Following() {
        startActivity(new Intent(getActivity(), FollowingActivity.class));
    }

    @BindClick(R.id.follower_layout)
    private void Follower() {
        startActivity(new Intent(getActivity(), FollowersActivity.class));
    }

    @BindClick(R.id.favorite_layout)
    private void FavAdvertising() {
        startActivity(new Intent(getActivity(), FavouriteListActivity.class));
    }

    @BindClick(R.id.myAddress_layout)
    private void Address() {
        startActivity(new Intent(getActivity(), AddressListActivity.class));
    }

    /**
     * The seller address section has no count badge, unlike the buyer address list above it.
     */
    @BindClick(R.id.myAddressSeller_layout)
    private void myAddressSellerLay() {
        startActivity(new Intent(getActivity(), AddressSellerActivity.class));
    }

    @BindClick(R.id.myAccount_layout)
    private void Account() {
        startActivity(new Intent(getActivity(), MyAccountActivity.class));
    }

    @BindClick(R.id.myStore_layout)
    private void MyStore() {
        startActivity(new Intent(getActivity(), StoreListActivity.class));
    }

    @BindClick(R.id.myOffers_layout)
    private void MyOffers() {
        startActivity(new Intent(getActivity(), OffersCustomerListActivity.class));
    }

    @BindClick(R.id.myOrders_layout)
    private void MyOrders() {
        startActivity(new Intent(getActivity(), OrdersListActivity.class));
    }

    @BindClick(R.id.mySales_layout)
    private void salesLay() {
        startActivity(new Intent(getActivity(), CustomerSalesListActivity.class));
    }

    @BindClick(R.id.paidSales_layout)
    private void PaidSales() {
        startActivity(new Intent(getActivity(), CustomerPaidOrdersListActivity.class));
    }

    @BindClick(R.id.unPaidSales_layout)
    private void UnpaidSales() {
        startActivity(new Intent(getActivity(), CustomerUnPaidOrdersListActivity.class));
    }

    @BindClick(R.id.recentView_layout)
    private void RecentView() {
        startActivity(new Intent(getActivity(), RecentViewListActivity.class));
    }


    /**
     * The add button opens product creation directly, with no extras.
     */
    @BindClick(R.id.btn_add)
    private void add() {
        startActivity(new Intent(getActivity(), ProductAddActivity.class));
    }


    /**
     * Re-reads the customer from Settings instead of using the customer field, so it sees whatever
     * was cached last. A non-empty url is handed to Tools.share. A null or empty url shows a long
     * snackbar with the noStoreAccount message instead.
     */
    @BindClick(R.id.share_btn)
    private void share() {
        settings = new Settings(getActivity());
        if (settings.getCustomerInfo(getActivity()).getUrl() != null && !settings.getCustomerInfo(getActivity()).getUrl().isEmpty()) {
            Tools.share(getActivity(), settings.getCustomerInfo(getActivity()).getUrl());
        } else {
            Snackbar.make(getView(), getResources().getString(R.string.noStoreAccount), Snackbar.LENGTH_LONG).show();
        }
    }
}
