/*
 * Runs one support chat thread with the admin or a company, picked by the "is_company" extra, for
 * a logged-in customer. Messages load in batches, and each batch is reversed and prepended so
 * older pages sit above newer ones; reaching the top fetches the next page. Text or a picked image
 * goes out as a multipart request and lands at the bottom. A message's delete control reveals copy
 * and delete menu items that act on the remembered selection. The page, loading and loadmore
 * fields are the paging state shared by the load, scroll and refresh paths.
 */
package com.zallatra.ui.activities.chat;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Chat;
import com.zallatra.data.response.ChatDetailsResponse;
import com.zallatra.data.response.ChatSendResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.adapters.chat.ChatDetailsAdapter;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_chat_details_admin)
public class ChatDetailsAdminActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.addCommentLay)
    View addCommentLay;
    @BindView(R.id.comment_et)
    EditText comment_et;
    Subscription subscription;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_tv)
    View empty_tv;
    ArrayList<Chat> chatArrayList = new ArrayList<>();
    ChatDetailsAdapter chatAdapter;
    /**
     * Set by the adapter's delete callback and read later by the copy and delete menu items, so
     * those items act on whichever message was tapped last.
     */
    Chat selectedChat;
    /**
     * Returned as the "update" result extra; nothing in this screen changes it, so it always reads
     * "false".
     */
    String status = "false";
    String comment;
    /**
     * An image picked through SelectImageActivity; it stays set after a failed send and is cleared
     * only when a send succeeds, so the next send attaches it again.
     */
    File imagePath = null;
    /**
     * Next page to request, starting at 1; it advances only after a response that arrived while
     * loading was true.
     */
    int page = 1;
    /**
     * True while a page request is in flight; it starts true so the first response advances page
     * from 1 to 2, and the scroll listener checks it to avoid overlapping loads.
     */
    boolean loading = true;
    /**
     * Whether another older page is expected; its final value after each load is true only when
     * the batch held 30 or more messages.
     */
    boolean loadmore = false;
    private Menu menu;
    int selectedPosition;
    /**
     * Used first as the list size before a batch is prepended and then as the batch size, which is
     * the index just below the new rows.
     */
    int lastPosition = 0;
    /**
     * 1 selects the company thread and anything else the admin thread; it is passed to the load,
     * send and delete requests.
     */
    int is_company = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        // Without a login the screen opens the login flow and closes, so none of the views or
        // requests are set up.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        if (getIntent().hasExtra("is_company")) {
            // The extra is read as a string and parsed, so a non-numeric value makes parseInt
            // throw; without the extra the thread is the admin one and the toolbar title keeps its
            // layout text.
            is_company = Integer.parseInt(getIntent().getStringExtra("is_company"));
            title.setText(getString(is_company == 1 ? R.string.app_company : R.string.app_admin));
        }

        getChatList();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @BindClick(R.id.photo_camera)
    private void photo_camera() {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("type", "1");
        // Both image buttons share request code 13 and differ only in the "type" extra, so
        // onActivityResult handles them the same way.
        startActivityForResult(intent, 13);
    }

    @BindClick(R.id.updatePhoto)
    private void updatePhoto() {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 13);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 13 && resultCode == RESULT_OK) {
            // A picked image is sent straight away, together with whatever text is in the input
            // field.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                imagePath = new File(data.getStringExtra("file"));
                send();
            }
        }
    }

    private void getChatList() {
        this.swipeRefreshLayout.setRefreshing(true);
        // The chat id is sent as "0" here and in send.
        subscription = WebService.getInstance().getRouter().getChatMessageAdmin(settings.getCustomerTokenBearer(), 0 + "", language, page, is_company, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                    }

                    @Override
                    public void onNext(ChatDetailsResponse response) {

                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Worked example: with 30 messages shown and a batch of 30 arriving,
                            // lastPosition becomes 30 and the list grows to 60. lastPosition then
                            // becomes 60 − 30 = 30, and the list scrolls to index 29, the newest
                            // of the prepended messages, which keeps the reader at the join.
                            lastPosition = chatArrayList.size();

                            ArrayList<Chat> tempList = new ArrayList<>();
                            tempList.addAll(response.getResponse().getMessages().getData());

                            // Reversed before prepending, so the batch's last received item ends
                            // up first in the list, above every message already shown.
                            Collections.reverse(tempList);
                            chatArrayList.addAll(0, tempList);

                            // This non-empty check picks the scroll target just below; the 30-item
                            // check later overwrites it.
                            loadmore = response.getResponse().getMessages() != null && response.getResponse().getMessages().getData() != null && response.getResponse().getMessages().getData().size() > 0;

                            // The first page builds the adapter and scroll listener; later pages
                            // only notify the existing adapter.
                            if (page == 1) {
                                setUpChat();
                            } else {
                                chatAdapter.notifyDataSetChanged();
                            }
                            lastPosition = chatArrayList.size() - lastPosition;


                            if (!loadmore) {
                                // When the batch was empty, the view jumps to the newest message
                                // at the bottom.
                                recyclerview.scrollToPosition(chatArrayList.size() - 1);
                            } else {
                                recyclerview.scrollToPosition(lastPosition - 1);
                            }


                            if (chatArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }
                        } else {
                            // A false status leaves the list untouched: code 501 goes to
                            // Tools.apiError, and other codes show the server's description.
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(ChatDetailsAdminActivity.this, getResources().getString(R.string.apiError_ChatList));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }

                        // Runs for failed responses too, so a response without a message list
                        // leaves loadmore false and stops further paging until a refresh.
                        loadmore = response.getResponse() != null && response.getResponse().getMessages() != null && response.getResponse().getMessages().getData() != null && response.getResponse().getMessages().getData().size() >= 30;
                        // The page advances only while loading is set; onError clears loading
                        // without advancing, so a failed page is retried with the same number on
                        // the next scroll.
                        if (loading) {
                            page++;
                        }
                        loading = false;
                    }
                });
    }

    private void setUpChat() {
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        chatAdapter = new ChatDetailsAdapter(chatArrayList, this, new OnChatClickListener() {
            @Override
            public void onDeleteClick(Chat selectedChat, int position) {
                // Remembered for the menu items; showMenu dereferences menu, so the options menu
                // must already have been created.
                ChatDetailsAdminActivity.this.selectedChat = selectedChat;
                ChatDetailsAdminActivity.this.selectedPosition = position;
                showMenu(true);
            }

            @Override
            public void onItemClick(Chat selectedChat, int position) {

            }

            @Override
            public void onPersonClick(Chat selectedChat, int position) {

            }
        });
        recyclerview.setAdapter(chatAdapter);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fetches an older page when the top row is visible and at least 30 messages are
                // held. The loading check stops a second request while one is pending, and
                // loadmore stops requests once a short batch has arrived.
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && chatArrayList.size() >= 30) {
                    if (!loading && loadmore) {
                        loading = true;
                        getChatList();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.chat_actions_menu, menu);
        // The copy and delete items start hidden and appear only after a message's delete control
        // is tapped.
        showMenu(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_copy:
                // Copies the remembered message's text, then hides the items again.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(selectedChat.getMessage());
                snack(getResources().getString(R.string.copied));
                showMenu(false);

                break;
            case R.id.action_delete:
                // Deletion acts on the last message selected through the adapter; the items stay
                // visible until the server confirms.
                deleteMessage(selectedChat, selectedPosition);
                break;
            default:
                break;
        }

        // Returns true for every item, including ones not handled in the switch.
        return true;
    }


    private void showMenu(boolean visible) {
        menu.findItem(R.id.action_delete).setVisible(visible);
        menu.findItem(R.id.action_copy).setVisible(visible);
    }

    private void deleteMessage(final Chat chat, final int position) {
        this.swipeRefreshLayout.setRefreshing(true);
        // A transport error only stops the spinner, leaving the message and the menu items in
        // place.
        subscription = WebService.getInstance().getRouter().deleteChatMessage(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), chat.getId(), language, is_company, settings.getCountry().getId())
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
                        // Removes by object equality, then hides the menu items so they cannot act
                        // on the removed message.
                        chatArrayList.remove(chat);
                        chatAdapter.notifyDataSetChanged();
                        showMenu(false);
                    }
                });
    }

    @BindClick(R.id.send)
    private void send() {
        comment = comment_et.getText().toString();

        // Sends when there is text or an image; an empty field with no image only shows a
        // required-field error.
        if (!comment.isEmpty() || imagePath != null) {

            this.swipeRefreshLayout.setRefreshing(true);

            MultipartBody.Part imagePart = null;


            if (imagePath != null) {
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    // The file name is URL-encoded as UTF-8, and the fallback uses the raw name.
                    // The fallback can only be reached through the checked exception, and UTF-8 is
                    // always available on the JVM.
                    imagePart = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), imageBody);

                } catch (UnsupportedEncodingException e) {
                    imagePart = MultipartBody.Part.createFormData("image", imagePath.getName(), imageBody);
                }

            }

            // Each field goes as a text/plain part; chat id, delete-post and reply-to are fixed at
            // "0".
            RequestBody languageBody = RequestBody.create(MediaType.parse("text/plain"), language + "");
            RequestBody commentBody = RequestBody.create(MediaType.parse("text/plain"), comment + "");
            RequestBody customerIDBody = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
            RequestBody chatIDBody = RequestBody.create(MediaType.parse("text/plain"), 0 + "");
            RequestBody isCompanyBody = RequestBody.create(MediaType.parse("text/plain"), is_company + "");
            RequestBody deletePostBody = RequestBody.create(MediaType.parse("text/plain"), 0 + "");
            RequestBody replyToBody = RequestBody.create(MediaType.parse("text/plain"), 0 + "");
            RequestBody countryIdBody = RequestBody.create(MediaType.parse("text/plain"), settings.getCountry().getId() + "");

            // The input is cleared before the request so the user sees the text leave. onError
            // puts the saved text back, while a false-status response does not.
            comment_et.clearFocus();
            comment_et.setText("");
            hideInputType();
            subscription = WebService.getInstance().getRouter().sendChatMessageAdmin(settings.getCustomerTokenBearer(), customerIDBody, chatIDBody, commentBody, languageBody, isCompanyBody, deletePostBody, replyToBody, countryIdBody, imagePart)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ChatSendResponse>() {
                        @Override
                        public void onCompleted() {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable error) {
                            swipeRefreshLayout.setRefreshing(false);
                            comment_et.setText(comment);
                            snack(getResources().getString(R.string.apiError_ChatSend));
                        }

                        @Override
                        public void onNext(ChatSendResponse response) {

                            if (response.getError().isStatus()) {
                                swipeRefreshLayout.setRefreshing(false);
                                imagePath = null;
                                // Appends the message returned by the server at the bottom; if no
                                // page has loaded yet, setUpChat runs here so the adapter exists
                                // before any notify.
                                chatArrayList.add(chatArrayList.size(), response.getResponse());
                                if (chatAdapter == null) {
                                    setUpChat();
                                } else {
                                    chatAdapter.notifyDataSetChanged();
                                }
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                                // The view scrolls to the bottom only once more than two messages
                                // are held.
                                if (chatArrayList.size() > 2) {
                                    recyclerview.scrollToPosition(chatArrayList.size() - 1);
                                }
                            } else {
                                if (response.getError().getCode() == 501) {
                                    Tools.apiError(ChatDetailsAdminActivity.this, getResources().getString(R.string.apiError_ChatSend));
                                } else {
                                    snack(response.getError().getDesc());
                                }
                            }

                        }
                    });
        } else {
            comment_et.setError(getResources().getString(R.string.error_field_required));
        }
    }

    @BindClick(R.id.sub_header)
    private void refresh() {
        // Resets paging to the first page, and setting loading true lets the response advance page
        // to 2. Clearing the list makes the reload start fresh, with setUpChat building a new
        // adapter.
        page = 1;
        loadmore = false;
        loading = true;
        chatArrayList.clear();
        getChatList();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only the latest request is cancelled; unsubscribing keeps its callbacks from touching
        // views after the activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @BindClick(R.id.toolbar_back)
    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the "update" extra; the toolbar back view is bound to this
        // same method.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
