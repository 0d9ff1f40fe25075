/*
 * Shows the logged-in customer's chat conversations in a paged, pull-to-refresh list and lets them
 * open a conversation, open the other participant's profile, delete one conversation or clear them
 * all. onResume resets to page 1 and calls getChatList. Each successful page is appended to
 * chatArrayList, advances page, and sets loadMore from the response's last page. A scroll listener
 * installed in SetUp then fetches further pages while loadMore holds. The first page builds the
 * adapter over the shared list, and later pages and deletions only notify it; each request stores
 * its Subscription in one field that onDestroy cancels.
 */
package com.zallatra.ui.activities.chat;

import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Chat;
import com.zallatra.data.response.ChatResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.chat.ChatAdapter;
import com.zallatra.ui.fragments.bottomsheet.ChatBottomFragment;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_chat_list)
public class ChatListActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * The list is handed to ChatAdapter in SetUp and afterwards only changed in place (clear,
     * addAll, remove), each time followed by a new SetUp or a notifyDataSetChanged so the rows
     * match it.
     */
    ArrayList<Chat> chatArrayList = new ArrayList<>();
    ChatAdapter chatAdapter;
    /**
     * Holds only the most recent request, since getChatList, deleteChat and deleteAllChat each
     * overwrite it, so onDestroy can cancel just that last one.
     */
    Subscription subscription;
    EndlessRecyclerOnScrollListener scrollListener;

    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.empty_icon)
    ImageView empty_icon;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Nothing in this class assigns it again, so onBackPressed always returns "false" as the
     * update extra.
     */
    String status = "false";
    /**
     * The 1-based number of the next page to request; it rises by one only after a page loads
     * successfully.
     */
    int page = 1;
    /**
     * isRefresh decides whether getChatList shows the spinner and is only ever set to false here.
     * loadMore is true only while the server reports pages beyond the last one loaded.
     */
    boolean isRefresh = false, loadMore = false;
    ChatBottomFragment chatBottomFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        // Calling finish() inside onCreate makes Android skip onStart and onResume, so getChatList
        // never runs without a logged-in customer.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Loads the animated raw resource into the icon of the empty-state view.
        Glide.with(this).load(R.raw.gif_chat).into(empty_icon);

        title.setText(getString(R.string.chat));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets paging and empties the list. Clearing loadMore first means a
                // scroll during the reload cannot request page 2 before page 1 arrives.
                page = 1;
                chatArrayList.clear();
                isRefresh = false;
                loadMore = false;
                getChatList();
            }
        });
    }

    /**
     * Requests page `page` for the current customer, language and country on a new thread and
     * handles the response on the main thread. It is called for the first page, for each
     * scroll-triggered page, and after a clear-all.
     */
    private void getChatList() {
        Tools.log("chat ", "user_id " + settings.getCustomerInfo(this).getId()
                + " - country " + settings.getCountry().getId());
        // Shows the spinner whenever isRefresh is false, which is every call in this class.
        swipeRefreshLayout.setRefreshing(isRefresh ? false : true);
        subscription = WebService.getInstance().getRouter().getChatList(
                settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this).getId(),
                settings.getCustomerInfo(this).getId(),
                language,
                settings.getCountry().getId(),
                page
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        isRefresh = false;
                        if (chatArrayList.isEmpty()) {
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                        snack(getResources().getString(R.string.apiError_ChatList));
                    }

                    @Override
                    public void onNext(ChatResponse response) {

                        // A true status marks success; any other response leaves the list, page
                        // and loadMore untouched.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);

                            // This clear is needed because onResume resets page to 1 without
                            // emptying the list. Without it, returning to the screen would append
                            // page 1 a second time.
                            if (page == 1) {
                                chatArrayList.clear();
                            }

                            chatArrayList.addAll(response.getResponse().getData());
                            // For example, with last_page 3 and page 1 the result is true. After
                            // page 3 loads, 3 > 3 is false and scrolling stops fetching. A null
                            // meta also ends paging.
                            loadMore = response.getResponse().getMeta() != null
                                    && response.getResponse().getMeta().getLast_page() > page;

                            // The first page rebuilds the adapter and layout manager. Later pages
                            // only notify the existing adapter, which wraps this same list, so the
                            // SetUp of the first page must have created it.
                            if (page == 1) {
                                SetUp();
                            } else {
                                chatAdapter.notifyDataSetChanged();
                            }

                            // Advanced only on success, so after an error the next attempt asks
                            // for the same page again.
                            page++;
                            isRefresh = false;

                            if (chatArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }

                        } else if (response.getError().getCode() == 501) {
                            Tools.apiError(ChatListActivity.this, getResources().getString(R.string.apiError_ChatList));
                        } else {
                            snack(response.getError().getDesc());
                        }
                    }
                });
    }

    /**
     * Installs a vertical layout manager, a new ChatAdapter with click, profile and delete
     * callbacks over chatArrayList, and a fresh paging scroll listener.
     */
    private void SetUp() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(chatArrayList, this, new OnChatClickListener() {
            @Override
            public void onItemClick(Chat chat, int position) {
                Intent intent;
                // Admin and company chats open the admin details screen with only the is_company
                // and chat extras. Other chats open ChatDetailsActivity with the other participant
                // and any product or store attached.
                if (chat.getIs_admin() == 1 || chat.getIs_company() == 1) {
                    intent = new Intent(ChatListActivity.this, ChatDetailsAdminActivity.class);
                } else {
                    intent = new Intent(ChatListActivity.this, ChatDetailsActivity.class);
                    // When the current customer sent the chat, the other participant is the
                    // receiver, otherwise the sender. The full customer object is passed only when
                    // it has a name, else just its id as a string under customer_id.
                    if (chat.getSender_id() == settings.getCustomerInfo(ChatListActivity.this).getId()) {
                        if (chat.getReceiver() != null && chat.getReceiver().getName() != null) {
                            intent.putExtra("customer", chat.getReceiver());
                        } else {
                            intent.putExtra("customer_id", "" + chat.getReceiver_id());
                        }
                    } else {
                        if (chat.getSender() != null && chat.getSender().getName() != null) {
                            intent.putExtra("customer", chat.getSender());
                        } else {
                            intent.putExtra("customer_id", "" + chat.getSender_id());
                        }
                    }
                    // Product and store extras are added only when they exist and carry a name.
                    if (chat.getProduct() != null && chat.getProduct().getName() != null) {
                        intent.putExtra("product", chat.getProduct());
                    }
                    if (chat.getStore() != null && chat.getStore().getName() != null) {
                        intent.putExtra("store", chat.getStore());
                    }
                }
                intent.putExtra("is_company", "" + chat.getIs_company());
                intent.putExtra("chat", chat);
                // When the details screen closes, onResume reloads page 1, so the list reflects
                // any change made there.
                startActivityForResult(intent, 100);
            }

            @Override
            public void onPersonClick(Chat chat, int position) {

                // Admin chats open no profile. For others, the profile of the other participant is
                // opened in owner view when its id equals the current customer's id, and in the
                // public view otherwise.
                if (chat.getIs_admin() == 0) {
                    Intent intent;
                    if (chat.getSender_id() == settings.getCustomerInfo(ChatListActivity.this).getId()) {
                        if (settings.isCustomerLogin() && settings.getCustomerInfo(ChatListActivity.this).getId()
                                == chat.getReceiver().getId()) {
                            intent = new Intent(ChatListActivity.this, ProfileViewAsOwnerActivity.class);
                        } else {
                            intent = new Intent(ChatListActivity.this, ProfileViewAsActivity.class);
                        }
                        intent.putExtra("customer", chat.getReceiver());
                        intent.putExtra("customer_id", "" + chat.getReceiver().getId());
                    } else {
                        if (settings.isCustomerLogin() && settings.getCustomerInfo(ChatListActivity.this).getId()
                                == chat.getSender().getId()) {
                            intent = new Intent(ChatListActivity.this, ProfileViewAsOwnerActivity.class);
                        } else {
                            intent = new Intent(ChatListActivity.this, ProfileViewAsActivity.class);
                        }
                        intent.putExtra("customer", chat.getSender());
                        intent.putExtra("customer_id", "" + chat.getSender().getId());
                    }
                    startActivity(intent);
                }

            }

            @Override
            public void onDeleteClick(final Chat chat, int position) {
                // Only non-admin chats can be deleted. The confirmation dialog calls deleteChat
                // when the delete button is pressed, and cancel does nothing.
                if (chat.getIs_admin() == 0) {
                    new AlertDialog.Builder(ChatListActivity.this)
                            .setType(3)
                            .setTitle(getResources().getString(R.string.clearChat))
                            .setMessage(getResources().getString(R.string.clearChatMessage))
                            .setImage(R.drawable.ic_delete_comment)
                            .setAnimation(Animation.POP)
                            .setNegativeButton(getResources().getString(R.string.cancel), null)
                            .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                                @Override
                                public void onClick() {
                                    deleteChat(chat);
                                }
                            })
                            .build();
                }
            }
        });
        recyclerview.setAdapter(chatAdapter);
        // The previous listener is replaced on every SetUp call. It pages only while loadMore is
        // true, which stops requests past the last page.
        if (scrollListener != null) {
            recyclerview.removeOnScrollListener(scrollListener);
        }
        // The listener measures scrolling through the layout manager created just above, so it
        // must be built after setLayoutManager.
        scrollListener = new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (chatArrayList == null) {
                    return;
                }
                if (loadMore) {
                    getChatList();
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);
    }

    /**
     * Deletes one conversation on the server and, on success, removes that chat from the local
     * list instead of fetching it again.
     */
    private void deleteChat(final Chat chat) {
        swipeRefreshLayout.setRefreshing(true);
        // The other participant of the conversation
        int receiver_id = chat.getSender_id() == settings.getCustomerInfo(this).getId()
                ? chat.getReceiver_id() : chat.getSender_id();
        // The other participant's id is sent as a string together with the chat's is_company
        // value, which selects the kind of conversation to delete.
        subscription = WebService.getInstance().getRouter().deleteChat(
                settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this).getId(),
                receiver_id + "",
                language,
                chat.getIs_company(),
                settings.getCountry().getId()
        )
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
                        swipeRefreshLayout.setRefreshing(false);
                        // On a failed status the server's description is shown and the list keeps
                        // the chat.
                        if (!response.getError().isStatus()) {
                            snack(response.getError().getDesc());
                            return;
                        }
                        // Removal goes by equality with the tapped Chat object. The empty view is
                        // then toggled, so deleting the last row shows the empty state.
                        chatArrayList.remove(chat);
                        chatAdapter.notifyDataSetChanged();
                        snack(getResources().getString(R.string.chatDeleted));
                        if (chatArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        } else {
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Opens the chat bottom sheet with block set to 0 and keeps it in chatBottomFragment, which
     * menuOption later dismisses.
     */
    @BindClick(R.id.chat_menu_ll)
    private void setting() {
        chatBottomFragment = new ChatBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("block", 0);
        chatBottomFragment.setArguments(bundle);
        chatBottomFragment.show(getSupportFragmentManager(), chatBottomFragment.getTag());
    }

    /**
     * It dismisses the sheet first, so chatBottomFragment must already be set by setting(). A
     * value of 1 opens the blocked list and 2 asks before clearing all chats; any other value only
     * closes the sheet.
     */
    public void menuOption(int v) {
        chatBottomFragment.dismiss();
        if (v == 1) {
            startActivityForResult(new Intent(this, BlockedListActivity.class), 100);
        } else if (v == 2) {
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.clearChat))
                    .setMessage(getResources().getString(R.string.clearAllMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                        @Override
                        public void onClick() {
                            deleteAllChat();
                        }
                    })
                    .build();
        }
    }

    /**
     * Clears every conversation of the current customer on the server. On success it resets paging
     * and reloads from page 1 rather than emptying the list locally.
     */
    private void deleteAllChat() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().clearChat(
                settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this).getId(),
                settings.getCustomerInfo(this).getId(),
                language,
                settings.getCountry().getId()
        )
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

                        // The reset mirrors the pull-to-refresh listener, so the reload starts
                        // from the first page with loadMore off.
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);

                            page = 1;
                            chatArrayList.clear();
                            isRefresh = false;
                            loadMore = false;
                            getChatList();
                        } else if (response.getError().getCode() == 501) {
                            Tools.apiError(ChatListActivity.this, getResources().getString(R.string.apiError_ChatClear));
                        } else {
                            snack(response.getError().getDesc());
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load of the screen also happens here, since onCreate does not fetch. The list
        // is not cleared here; the page-1 branch of onNext clears it when the response arrives.
        page = 1;
        loadMore = false;
        getChatList();
    }

    @Override
    protected void onDestroy() {
        // Cancels the last stored request so its callbacks do not touch views after the activity
        // is gone.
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
        // Handle item selection
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it returns the same result as the
        // back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with the update extra and finishes directly without calling the
        // superclass method.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update", status);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
