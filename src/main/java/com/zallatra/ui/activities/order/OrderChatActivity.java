/*
 * Shows a paged conversation about one order and posts new text or image messages to it. The order
 * id comes from either the "order" or the "order_id" extra. getChatList loads one page per call:
 * page 1 replaces the list and builds the adapter, and later pages are inserted at the top when
 * the user scrolls up to the first item. send uploads the typed text and any pending imagePath
 * through reportOrder and appends the returned message at the bottom. Images come back from
 * SelectImageActivity under request code 13 and are sent immediately.
 */
package com.zallatra.ui.activities.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.zallatra.data.model.Chat;
import com.zallatra.data.model.Order;
import com.zallatra.data.response.ChatResponse;
import com.zallatra.data.response.ChatSendResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.adapters.order.OrderChatAdapter;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_order_chat)

public class OrderChatActivity extends AppActivity {
    // # define
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.comment_et)
    EditText comment_et;
    @BindView(R.id.cover)
    ImageView cover;
    // # Variables  **************************************************************
    OrderChatAdapter chatAdapter;
    /**
     * Each page is reversed and inserted at index 0, and each sent message is appended at the end.
     * Older pages therefore sit above newer content, and the list is shared with OrderChatAdapter.
     */
    ArrayList<Chat> chatArrayList = new ArrayList<>();
    /**
     * Holds only the most recently started list or send request, which is the one onDestroy can
     * cancel.
     */
    Subscription subscription;
    Order order;
    String order_id;
    String status = "false";
    /**
     * The next page to request. It increases only after a successful response, and a swipe refresh
     * resets it to 1.
     */
    int page = 1;
    /**
     * getChatList first stores the list size before the insert here and then replaces it with the
     * number of items the page added.
     */
    int selectedPosition, lastPosition = 0;
    /**
     * loading starts true, so scrolling cannot trigger a load before the first page arrives.
     * loadmore is true only while the last page returned at least one message.
     */
    boolean loading = true, loadmore = false;
    /**
     * The pending attachment. It is cleared only after a successful send, so a failed send keeps
     * it for the next attempt.
     */
    File imagePath = null;
    Tools.ToolsCallBack toolsCallBack;

    // **************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    // # init views
    private void initialization() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        if (getIntent().getSerializableExtra("order") != null) {
            order = (Order) getIntent().getSerializableExtra("order");
            title.setText(getResources().getString(R.string.reportOrderId)+" ("+order.getId()+")");
            order_id = order.getId()+"";
        }
        // When both extras are present, this string id overrides the one taken from the Order
        // object.
        if (getIntent().getStringExtra("order_id") != null) {
            order_id = getIntent().getStringExtra("order_id");
            title.setText(getResources().getString(R.string.reportOrderId)+" ("+order_id+")");
        }
        //  #Chat
        getChatList();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, onNext clears the list and rebuilds the adapter through
                // setUp.
                page=1;
                getChatList();
            }
        });
        // Sets the attachment and sends at once, so any text already typed goes out with the
        // image.
        toolsCallBack =new Tools.ToolsCallBack() {
            @Override
            public void setOnReturnRegularBase64Image(int requestCode, String image, File file, Bitmap bitmap) {
                imagePath = file;
                send();
            }

        };

    }

    @BindClick(R.id.photo_camera)
    private void photo_camera() {
        Intent intent = new Intent(OrderChatActivity.this, SelectImageActivity.class);
        intent.putExtra("type", "1");
        // Both buttons use request code 13 and differ only in the "type" extra ("1" or "2"), so
        // onActivityResult handles their results the same way.
        startActivityForResult(intent, 13);
    }

    @BindClick(R.id.updatePhoto)
    private void updatePhoto() {
        Intent intent = new Intent(OrderChatActivity.this, SelectImageActivity.class);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 13);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == RESULT_OK) {
            // Sends only when the picker returned "update" equal to "true"; the null check keeps
            // equals from being called on a missing extra.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                imagePath = new File(data.getStringExtra("file"));
                send();
            }
        }
    }

    @BindClick(R.id.refresh)
    private void refresh() {
        // Recreating resets every field, so the order id is re-read from the intent and the chat
        // reloads from page 1.
        recreate();
    }
    // # GET CHAT LIST
    private void getChatList() {
        Tools.log("chat order ",settings.getCustomerInfo(this).getId()+" - "+order_id);
        swipeRefreshLayout.setRefreshing(true);
        // The new handle replaces the field without cancelling the request it held before.
        subscription = WebService.getInstance().getRouter().getOrderReports(settings.getCustomerTokenBearer(),""+ order_id, language, page,
                settings.getCountry().getId())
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
                        // loading is reset so a later scroll can retry; page is unchanged, so the
                        // retry asks for the same page.
                        loading = false;
                    }

                    @Override
                    public void onNext(ChatResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (page == 1) {
                            chatArrayList.clear();
                        }
                        // Example: 30 items and a page of 20 give lastPosition 30, then 50 - 30 =
                        // 20, so the view scrolls to index 19, the lowest of the newly inserted
                        // older messages. On page 1 the list was just cleared, so lastPosition
                        // starts at 0 and the scroll lands on the last item.
                        lastPosition = chatArrayList.size();
                        List<Chat> messages = new ArrayList<>();
                        if (response.getResponse() != null && response.getResponse().getData() != null) {
                            messages.addAll(response.getResponse().getData());
                        }
                        Collections.reverse(messages);
                        chatArrayList.addAll(0, messages);
                        // An empty or missing page stops further scroll-triggered loads until a
                        // refresh finds data again.
                        loadmore = response.getResponse() != null && response.getResponse().getData() != null && response.getResponse().getData().size() > 0;
                        // Page 1 builds a new adapter and layout manager through setUp; later
                        // pages only notify the existing adapter.
                        if (page == 1) {
                            setUp();
                        } else {
                            chatAdapter.notifyDataSetChanged();
                        }
                        loading = false;
                        page++;
                        lastPosition = chatArrayList.size() - lastPosition;
                        // When no more pages remain, the view jumps to the newest message at the
                        // bottom.
                        if (!loadmore)
                            recyclerview.scrollToPosition(chatArrayList.size() - 1);
                        else
                            recyclerview.scrollToPosition(lastPosition - 1);
                        if (chatArrayList.size()>0){
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        }
                        else {
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                    }
                });
    }
    // # Setup recyclerview
    private void setUp() {
        // Fixed size tells RecyclerView that item changes do not alter the view's own dimensions.
        recyclerview.setHasFixedSize(true);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        // Every click callback has an empty body, so tapping a message does nothing.
        chatAdapter = new OrderChatAdapter(chatArrayList, this, new OnChatClickListener() {
            @Override
            public void onItemClick(Chat item, int position) {

            }

            @Override
            public void onPersonClick(Chat item, int position) {
            }

            @Override
            public void onDeleteClick(Chat item, int position) {
            }

        });
        recyclerview.setAdapter(chatAdapter);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads older messages only when item 0 is visible and the list holds at least 30
                // items. Setting loading to true before the call blocks repeat requests while one
                // is in flight.
                int loadPos = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (loadPos == 0 && chatArrayList.size() >= 30) {
                    if (!loading && loadmore) {
                        loading = true;
                        getChatList();
                    }
                }
            }
        });
    }
    // # SEND CHAT TO ORDER
    @BindClick(R.id.send)
    private void send() {
        // Either text or an image is enough to send. The field error appears only when both are
        // missing.
        if (comment_et.getText().toString().isEmpty() && imagePath == null)
            comment_et.setError(getResources().getString(R.string.error_field_required));
        else {
            swipeRefreshLayout.setRefreshing(true);
            MultipartBody.Part part = null;
            if (imagePath != null) {
                RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    // The file name is URL-encoded as UTF-8 for the multipart "image" field.
                    // Because UTF-8 support is required in Java, the catch branch is only a
                    // fallback to the raw name.
                    part = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), reqFile);
                } catch (UnsupportedEncodingException e) {
                    part = MultipartBody.Part.createFormData("image", imagePath.getName(), reqFile);
                }
            }

            // The text part is always sent, and it is an empty string when only an image is
            // attached.
            RequestBody message = RequestBody.create(MediaType.parse("text/plain"), ""+comment_et.getText().toString());
            RequestBody customer_id = RequestBody.create(MediaType.parse("text/plain"), ""+settings.getCustomerInfo(this).getId());
            RequestBody order_id_req = RequestBody.create(MediaType.parse("text/plain"), ""+order_id);
            RequestBody countryId = RequestBody.create(MediaType.parse("text/plain"), ""+settings.getCountry().getId());
            Tools.log("chat message  ","customer_id  "+settings.getCustomerInfo(this).getId()+" -order_id  "+order_id+" -message  "+message);
            hideInputType();

            subscription = WebService.getInstance().getRouter().reportOrder(settings.getCustomerTokenBearer(), customer_id, order_id_req, message, countryId
                    , part)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ChatSendResponse>() {
                        @Override
                        public void onCompleted() {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onNext(ChatSendResponse response) {
                            // On success the attachment and typed text are cleared and the
                            // server's message object is appended at the bottom.
                            if (response.getError().isStatus()) {
                                swipeRefreshLayout.setRefreshing(false);
                                imagePath = null;
                                comment_et.clearFocus();
                                comment_et.setText("");
                                chatArrayList.add(chatArrayList.size(), response.getResponse());
                                // The adapter can still be null when the first page never loaded,
                                // for example after a failed request, so setUp creates it here.
                                if (chatAdapter == null) {
                                    setUp();
                                } else {
                                    chatAdapter.notifyDataSetChanged();
                                }
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                                // Scrolls to the newest message only when the list holds more than
                                // two items.
                                if (chatArrayList.size() > 2) {
                                    recyclerview.scrollToPosition(chatArrayList.size() - 1);
                                }

                            } else {
                                // Code 501 goes to Tools.apiError with a fixed message, and any
                                // other code shows the server's description.
                                if (response.getError().getCode()==501){
                                    Tools.apiError(OrderChatActivity.this,getResources().getString(R.string.apiError_ChatSend));
                                }else
                                snack(response.getError().getDesc());
                            }
                        }
                    });
        }
    }
    // # Life cycle activity

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only the request stored last is cancelled, and only when it is still active.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * The back view and the system back key share this handler, and status is never changed in
     * this class, so "update" is always "false".
     */
    @BindClick(R.id.back)
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update", status);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
