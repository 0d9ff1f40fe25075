/*
 * Shows the report conversation for one order and, when one is known, one product, and lets the
 * user post text and image messages to it. The order and product ids come from the launching
 * intent and go with every request. getChatList fetches pages of messages and puts each page above
 * the ones already shown; send posts one multipart message and adds the server's copy at the
 * bottom. page, last_page, loading and loadmore are shared between the fetch callback and the
 * scroll listener installed by setUp, so older pages are requested one at a time. Images picked
 * through SelectImageActivity come back in onActivityResult and are sent at once.
 */
package com.zallatra.ui.activities.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Chat;
import com.zallatra.data.model.Order;
import com.zallatra.data.response.ChatSendResponse;
import com.zallatra.data.response.ReportProductOrderResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.adapters.order.OrderChatAdapter;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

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

@BindLayout(R.layout.activity_order_chat_product)
public class OrderProductChatActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.product_lay)
    View product_lay;
    @BindView(R.id.product_image)
    ImageView product_image;
    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.product_price)
    TextView product_price;
    @BindView(R.id.comment_et)
    EditText comment_et;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.cover)
    ImageView cover;
    OrderChatAdapter chatAdapter;
    /**
     * Backing list handed to the adapter; fetched pages are inserted at index 0 and sent messages
     * appended at the end, so the adapter must be notified after every change.
     */
    ArrayList<Chat> chatArrayList = new ArrayList<>();
    Order order;
    Ads product;
    /**
     * Holds only the most recent request, since each fetch and each send overwrites it; that is
     * the one onDestroy cancels.
     */
    Subscription subscription;
    /**
     * Returned as the "update" extra by onBackPressed; nothing in this class changes it from
     * "false".
     */
    String status = "false";
    Tools.ToolsCallBack toolsCallBack;
    /**
     * Image attached to the next send; it is cleared only after a successful send, so a failed
     * send keeps the image.
     */
    File imagePath = null;
    /**
     * Next page number to request, starting at 1; it goes up after each page arrives and goes back
     * to 1 on pull-to-refresh.
     */
    int page = 1;
    /**
     * Holds the list size before a page is inserted, then the number of messages that page added.
     */
    int lastPosition = 0;
    int last_page = 0;
    /**
     * Starts true so the scroll listener can't request another page until the first response or
     * error clears it.
     */
    boolean loading = true;
    /**
     * True while page is below the server's last_page, meaning older messages remain.
     */
    boolean loadmore = false;
    /**
     * Both ids stay 0 when the intent supplies none, and are still sent as 0 in both requests.
     */
    int product_id = 0;
    int order_id = 0;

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
            // The up arrow is hidden here, although onOptionsItemSelected still handles the home
            // item.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // A Serializable Order takes priority; the "order_id" string extra is parsed only when it
        // is absent.
        if (getIntent().getSerializableExtra("order") != null) {
            order = (Order) getIntent().getSerializableExtra("order");
            title.setText(getResources().getString(R.string.reportOrderId) + " (" + order.getId() + ")");
            order_id = order.getId();

        } else {
            if (getIntent().getStringExtra("order_id") != null && !getIntent().getStringExtra("order_id").isEmpty()) {
                // parseInt throws NumberFormatException unless the extra is a plain integer: "12"
                // gives 12, but "12a" makes onCreate fail.
                order_id = Integer.parseInt(getIntent().getStringExtra("order_id"));
                title.setText(getResources().getString(R.string.reportOrderId) + " (" + order_id + ")");
            }

        }

        if (getIntent().getStringExtra("product_id") != null && !getIntent().getStringExtra("product_id").isEmpty()) {
            product_id = Integer.parseInt(getIntent().getStringExtra("product_id"));
        }
        // A product extra overrides the product_id parsed above, because setUpProduct copies the
        // product's own id.
        if (getIntent().getSerializableExtra("product") != null) {
            product = (Ads) getIntent().getSerializableExtra("product");
            setUpProduct();
        } else {
            product_lay.setVisibility(View.GONE);
        }

        // This first load runs while loading is still true, so scroll-triggered paging stays
        // blocked until it finishes.
        getChatList();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes onNext clear the list and rebuild the adapter instead
                // of prepending.
                page = 1;
                getChatList();

            }
        });

        // When Tools delivers an image through this callback, the image is stored and sent at
        // once, together with whatever text is in comment_et.
        toolsCallBack = new Tools.ToolsCallBack() {
            @Override
            public void setOnReturnRegularBase64Image(int requestCode, String image, File file, Bitmap bit) {
                imagePath = file;
                send();

            }

        };


    }

    private void setUpProduct() {
        // Overwrites product_id, so later fetches and sends use this product's id, including a
        // product that arrives in a chat response.
        product_id = product.getId();
        // A product without a name hides the whole card, even if it has a price or an image.
        if (product.getName() != null && !product.getName().isEmpty()) {
            product_lay.setVisibility(View.VISIBLE);
            product_name.setText(product.getName());
            if (product.getPrice() != null && !product.getPrice().isEmpty()) {
                // The price is followed by the selected country's currency code, so "25" and "USD"
                // show as "25 USD".
                product_price.setText(product.getPrice() + " " + settings.getCountry().getCurrency_code());
                product_price.setVisibility(View.VISIBLE);
            } else {
                product_price.setVisibility(View.GONE);
            }
            if (product.getImage() != null && !product.getImage().isEmpty()) {

                // The first attempt reads only Picasso's cache; the network load in onError runs
                // when the image isn't cached, and the logo is shown if that also fails.
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + product.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(product_image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {//Try again online if cache fails
                                if (product.getImage() != null && !product.getImage().isEmpty()) {
                                    Picasso.with(OrderProductChatActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + product.getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(product_image, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    //load default image
                                                    product_image.setImageResource(R.drawable.logo);
                                                }
                                            });

                                }
                            }
                        });
            } else {
                product_image.setImageResource(R.drawable.logo);
            }
        } else {
            product_lay.setVisibility(View.GONE);
        }

    }


    @BindClick(R.id.photo_camera)
    private void photo_camera() {
        Intent intent = new Intent(this, SelectImageActivity.class);
        // The camera button passes type "1" and the gallery button below passes "2"; both use
        // request code 13, so onActivityResult handles them the same way.
        intent.putExtra("type", "1");
        startActivityForResult(intent, 13);

    }

    @BindClick(R.id.photo_gallery)
    private void updatePhoto() {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 13);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // Only results whose "update" extra equals "true" are used; the file path from them is
            // sent immediately, together with any typed comment.
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                imagePath = new File(data.getStringExtra("file"));
                send();

            }


        }
    }

    /**
     * Loads the current page of report messages and prepends them to the list.
     */
    private void getChatList() {

        Tools.log("chat order ", "user_id " + settings.getCustomerInfo(this).getId() + " - order_id " + order_id + " - product_id " + product_id);
        // The spinner stays on until the response, error or completion callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getReportOrderProduct(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), order_id, product_id, language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReportProductOrderResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                        Tools.log("error ", String.valueOf(e.getCause()));
                    }

                    @Override
                    public void onNext(ReportProductOrderResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Page 1 replaces the list; later pages are added to it.
                        if (page == 1) {
                            chatArrayList.clear();
                        }

                        // Saves the size before insertion so the number of added rows can be
                        // worked out further down.
                        lastPosition = chatArrayList.size();
                        last_page = response.getResponse().getReports().getLast_page();

                        ArrayList<Chat> chats = new ArrayList<>();
                        chats.addAll(response.getResponse().getReports().getData());
                        // The page is reversed and then inserted at index 0, so the server's last
                        // item in this page ends up first on screen, above all messages already
                        // loaded.
                        Collections.reverse(chats);
                        chatArrayList.addAll(0, chats);


                        // Example: loading page 2 of a last_page of 3 leaves loadmore true; page 3
                        // of 3 sets it false and stops scroll paging.
                        loadmore = page < last_page;
                        if (page == 1) {
                            // Page 1 builds a new adapter and scroll listener via setUp; later
                            // pages only notify the existing adapter.
                            setUp();
                        } else {
                            chatAdapter.notifyDataSetChanged();
                        }
                        loading = false;
                        // page now holds the next page to ask for, which is why the check below
                        // compares it with 2 to detect the first load.
                        page++;
                        // Example: 30 messages shown and a page of 20 arrives; the size becomes
                        // 50, so lastPosition is 50 - 30 = 20.
                        lastPosition = chatArrayList.size() - lastPosition;
                        // After the first page, the view jumps to the bottom of the list.
                        if (page == 2) {
                            recyclerview.scrollToPosition(chatArrayList.size() - 1);
                        } else {
                            // Index lastPosition - 1 is the last row of the newly inserted block,
                            // row 19 in the example above, which sits just above the messages that
                            // were at the top before.
                            recyclerview.scrollToPosition(lastPosition - 1);
                        }


                        if (chatArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        } else {
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }

                        // A product in the response replaces the current one and refreshes both
                        // the card and product_id.
                        if (response.getResponse() != null && response.getResponse().getProduct() != null) {
                            product = response.getResponse().getProduct();
                            setUpProduct();
                        }


                    }
                });
    }

    /**
     * Sets up the recycler view; scrolling to the top loads the next page.
     */
    private void setUp() {
        recyclerview.setHasFixedSize(true);
        // A plain top-to-bottom layout, so what appears on screen follows the order of
        // chatArrayList exactly.
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        // The click callbacks are empty, so tapping a message does nothing here.
        chatAdapter = new OrderChatAdapter(chatArrayList, this, new OnChatClickListener() {
            @Override
            public void onItemClick(Chat p, int pos) {

            }

            @Override
            public void onDeleteClick(Chat p, int pos) {

            }

            @Override
            public void onPersonClick(Chat p, int pos) {

            }
        });
        recyclerview.setAdapter(chatAdapter);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging starts only when the top row is visible and at least 30 messages are
                // loaded; with fewer, no older page is requested even if loadmore is true.
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && chatArrayList.size() >= 30) {
                    if (!loading && loadmore) {
                        // loading is set before the request so repeated scroll events can't start
                        // overlapping fetches.
                        loading = true;
                        getChatList();
                    }
                }
            }


        });
    }

    /**
     * Sends the comment and the selected image, if any, as a new report message.
     */
    @BindClick(R.id.send)
    private void send() {
        // Empty text is accepted only when an image is attached; with neither, the field shows an
        // error and nothing is sent.
        if (comment_et.getText().toString().isEmpty() && imagePath == null) {
            comment_et.setError(getResources().getString(R.string.error_field_required));
        } else {
            swipeRefreshLayout.setRefreshing(true);


            MultipartBody.Part body = null;
            if (imagePath != null) {
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    // The file name is URL-encoded as UTF-8; on UnsupportedEncodingException the
                    // raw name is used instead.
                    body = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), requestFile);
                } catch (UnsupportedEncodingException e) {
                    body = MultipartBody.Part.createFormData("image", imagePath.getName(), requestFile);
                }

            }
            Tools.log("send report ", "user_id " + settings.getCustomerInfo(this).getId() + " - order_id " + order_id + " - product_id " + product_id + " - comment " + comment_et.getText().toString());
            // Every form field is a text/plain part; the empty-string prefix turns numbers into
            // text, so an order_id of 7 is sent as "7".
            RequestBody comment = RequestBody.create(MediaType.parse("text/plain"), "" + comment_et.getText().toString());
            RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCustomerInfo(this).getId());
            // order and product here are local parts that shadow the fields of the same names
            // inside this method.
            RequestBody order = RequestBody.create(MediaType.parse("text/plain"), "" + order_id);
            RequestBody product = RequestBody.create(MediaType.parse("text/plain"), "" + product_id);
            RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCountry().getId());
            hideInputType();

            subscription = WebService.getInstance().getRouter().reportOrderProduct(settings.getCustomerTokenBearer(), user_id, order, product, comment, country_id, body)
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
                            snack(getResources().getString(R.string.apiError_ChatSend));
                        }

                        @Override
                        public void onNext(ChatSendResponse response) {
                            // A true status means success: the form is reset and the returned
                            // message is appended at the bottom. Otherwise the server's
                            // description is shown, and the text and image are kept so the user
                            // can try again.
                            if (response.getError().isStatus()) {
                                swipeRefreshLayout.setRefreshing(false);
                                imagePath = null;
                                comment_et.clearFocus();
                                comment_et.setText("");
                                chatArrayList.add(chatArrayList.size(), response.getResponse());
                                // If no page has loaded yet there is no adapter, so setUp creates
                                // one around the list.
                                if (chatAdapter == null) {
                                    setUp();
                                } else {
                                    chatAdapter.notifyDataSetChanged();
                                }
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                                // The view scrolls to the newest message only when there are more
                                // than two.
                                if (chatArrayList.size() > 2) {
                                    recyclerview.scrollToPosition(chatArrayList.size() - 1);
                                }


                            } else {
                                snack("" + response.getError().getDesc());
                            }


                        }
                    });
        }
    }

    @BindClick(R.id.refresh)
    private void refresh() {
        // recreate rebuilds the activity from the same intent, so the ids and the chat list are
        // loaded again from page 1.
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request so its callbacks don't touch views after the activity is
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
        // Handle the menu item
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back_layout view and the system back action both end here, returning RESULT_OK with
     * status as "update".
     */
    @BindClick(R.id.back_layout)
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(Activity.RESULT_OK, intent);
        finish();


    }
}
