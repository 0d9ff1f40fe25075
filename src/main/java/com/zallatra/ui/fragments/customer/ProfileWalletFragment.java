/*
 * Shows the customer's wallet balance and a pull-to-refresh list of rewards. The balance is first
 * read from the customer info stored in Settings. It is re-fetched from the server on refresh or
 * after BalanceActivity returns an update flag, and each fetched record is written back into
 * Settings. Rewards load when the view is created and again on each refresh, refilling one shared
 * list and rebuilding the adapter. Both requests run on a new thread, deliver on the main thread,
 * and are kept in fields so onDestroyView can cancel them.
 */
package com.zallatra.ui.fragments.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Reward;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.data.response.RewardResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.customer.BalanceActivity;
import com.zallatra.ui.adapters.RewardAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileWalletFragment extends FragmentApp {

    @BindView(R.id.balance)
    TextView balance;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    RewardAdapter rewardAdapter;
    /**
     * The same list instance is passed to every adapter built in setUp, so each response clears
     * and refills it in place rather than replacing it.
     */
    ArrayList<Reward> rewardArrayList = new ArrayList<>();

    Settings settings;

    /**
     * Each field is overwritten by its next request, so onDestroyView can only cancel the latest
     * reward request and the latest customer request.
     */
    Subscription subscription, customerSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_wallet, container, false);
        // The language value comes from FragmentApp; when it is "ar", the whole root view is
        // mirrored by turning it 180 degrees around the vertical axis.
        if (language.equals("ar")) {
            rootView.setRotationY(180);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding fills the annotated views and wires the buyCredits click, so it must come before
        // initialization, which writes to balance.
        Spork.bind(this);
        initialization();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads both the stored customer record and the rewards, but only the
                // reward request turns the spinner off again.
                getCustomer();
                getRewardList();
            }
        });
        // The first load fetches rewards only; the balance shown at this point is the one already
        // stored in Settings.
        getRewardList();
    }

    private void initialization() {
        settings = new Settings(getActivity());
        // Prefixing an empty string turns the wallet value into text, whatever its numeric type.
        balance.setText("" + settings.getCustomerInfo(getActivity()).getWallet());
    }

    /**
     * Called after each reward response, so it creates a new layout manager and adapter each time
     * over the same rewardArrayList.
     */
    private void setUp() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        rewardAdapter = new RewardAdapter(rewardArrayList, getActivity());
        recyclerView.setAdapter(rewardAdapter);
    }

    /**
     * Request code 100 is how onActivityResult recognises the return from BalanceActivity.
     */
    @BindClick(R.id.buyCredits)
    private void buyBalance() {
        startActivityForResult(new Intent(getActivity(), BalanceActivity.class), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is re-fetched only for request code 100 with RESULT_OK and an "update" extra
        // equal to "true"; a value of "false" or no extra leaves the shown balance unchanged.
        if ((100 == requestCode) && (resultCode == Activity.RESULT_OK)) {
            if ((data.getStringExtra("update") != null) && (data.getStringExtra("update").equals("true"))) {
                getCustomer();
            }
        }
    }

    private void getCustomer() {
        // The request sends the bearer token, the stored customer id, the country id and the
        // language from Settings.
        customerSubscription = WebService.getInstance()
                .getRouter()
                .getCustomer(settings.getCustomerTokenBearer(), settings.getCustomerInfo(getActivity()).getId(), settings.getCountry().getId(), settings.getLanguage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CustomerResponse customerResponse) {
                        // The fresh record is saved before it is shown, so a later initialization
                        // reads the updated wallet rather than the old one.
                        settings.setCustomerInfo(getActivity(), customerResponse.getResponse());
                        balance.setText("" + customerResponse.getResponse().getWallet());
                    }
                });
    }

    private void getRewardList() {
        // The spinner is switched on before the request and switched off again in onNext,
        // onCompleted and onError.
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .getRewardList(settings.getCustomerTokenBearer(), settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RewardResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof HttpException) {
                            HttpException response = ((HttpException) e);
                        } else if (e instanceof IOException) {
                            // Only IOException produces visible feedback, the offline connection
                            // status; other errors just end the spinner.
                            AppActivity.showConnectionStatus(false);
                        } else {
                            String s = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(RewardResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing before adding keeps a refresh from appending duplicates of
                        // rewards already listed.
                        rewardArrayList.clear();
                        rewardArrayList.addAll(response.getResponse());
                        setUp();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super stops late callbacks from touching the balance view, spinner or
        // list after the view is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (customerSubscription != null && !customerSubscription.isUnsubscribed()) {
            customerSubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
