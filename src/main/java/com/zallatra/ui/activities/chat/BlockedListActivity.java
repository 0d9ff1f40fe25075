/*
 * Shows the signed-in customer's blocked users in a pull-to-refresh list, and a tap on a row
 * unblocks that user. The list is loaded through the web router on a new thread and handled on the
 * main thread. Results are appended to a list that the adapter reads directly, and each change is
 * followed by an adapter notify plus a swap between the empty view and the list. A successful
 * unblock flips a status string, which goes back to the caller as the "update" extra when the
 * screen closes.
 */
package com.zallatra.ui.activities.chat;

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
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.FollowingNewResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.chat.BlockedUserAdapter;
import com.zallatra.ui.interfaces.OnChatBlockClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_chat_blocked_list)
public class BlockedListActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Holds only the most recent request, so onDestroy can cancel just that one; starting a new
     * load or unblock replaces the reference.
     */
    Subscription subscription;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.empty)
    TextView empty;
    /**
     * The adapter is built on this same list object, so rows change only through edits here
     * followed by notifyDataSetChanged.
     */
    ArrayList<Customer> chatArrayList = new ArrayList<>();
    BlockedUserAdapter blockedUserAdapter;
    /**
     * Sent back as the "update" result extra; it becomes "true" after at least one successful
     * unblock, so the caller can tell whether the list changed.
     */
    String status = "false";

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
        title.setText(getString(R.string.blockedList));
        empty.setText(getString(R.string.noBlockedList));
        // SetUp must run before getBlockedList because the load callback calls
        // notifyDataSetChanged on the adapter that SetUp creates.
        SetUp();
        getBlockedList();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the reload removes stale rows at once; without the
                // clear, the reload's addAll would duplicate every entry.
                chatArrayList.clear();
                blockedUserAdapter.notifyDataSetChanged();
                getBlockedList();
            }
        });
    }

    private void getBlockedList() {
        // The spinner is turned off by onCompleted or onError; on a success response it is also
        // cleared early in onNext.
        this.swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getBlockList(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FollowingNewResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        swipeRefreshLayout.setRefreshing(false);
                        snack(getResources().getString(R.string.apiError_BlockedList));
                    }

                    @Override
                    public void onNext(FollowingNewResponse response) {

                        // Server-side failures arrive as a normal response with a false status:
                        // code 501 goes to Tools.apiError, any other code shows the server's
                        // description in a snackbar, and the current list stays as it was.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Appends rather than replaces, which relies on the refresh path
                            // having cleared the list first.
                            chatArrayList.addAll(response.getResponse());
                            blockedUserAdapter.notifyDataSetChanged();

                            // For example, zero returned users shows the empty message and hides
                            // the list; one or more does the reverse.
                            if (chatArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }

                        } else {
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(BlockedListActivity.this, getResources().getString(R.string.apiError_BlockedList));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }

                    }
                });
    }

    private void SetUp() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        blockedUserAdapter = new BlockedUserAdapter(chatArrayList, this, new OnChatBlockClickListener() {
            @Override
            public void onItemClick(Customer selected, int position) {
                // Any row tap unblocks at once, with no confirmation step.
                unBlockUser(selected);
            }
        });
        recyclerview.setAdapter(blockedUserAdapter);

    }

    private void unBlockUser(final Customer selectedChat) {
        this.swipeRefreshLayout.setRefreshing(true);

        // Uses the blockUser route with the selected customer's id turned into a string; a
        // transport error only stops the spinner and shows no message.
        subscription = WebService.getInstance().getRouter().blockUser(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), selectedChat.getId() + "", language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (!response.getError().isStatus()) {
                            snack(response.getError().getDesc());
                            return;
                        }
                        snack(getResources().getString(R.string.userUnBlocked));
                        // Removes by object, so the row matching this Customer instance goes; the
                        // empty view appears only when this was the last entry.
                        chatArrayList.remove(selectedChat);
                        blockedUserAdapter.notifyDataSetChanged();
                        if (chatArrayList.isEmpty()) {
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                        status = "true";

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the pending callbacks from touching views after the activity is
        // destroyed.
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

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK, and the toolbar home button goes through here too; the
        // caller reads "update" to decide whether to reload.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }

}
