/*
 * Shows a product report thread for one product, letting a logged-in customer read earlier report
 * messages and send new ones with text, an image, or both. checkLogin reads the product from the
 * intent or fetches it, then loads the first page of messages. Scrolling to the top loads older
 * pages, which are put in front of the list. send posts a report and appends the returned message
 * to the end. The fields page, loadmore, loading and lastPosition are shared by getChatList and
 * the scroll listener and are reset by refresh and pull-to-refresh. If the customer is not logged
 * in, the login screen is opened and the whole setup runs again in onResume.
 */
package com.zallatra.ui.activities.product.options;

import android.content.Intent;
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
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Chat;
import com.zallatra.data.response.ChatSendResponse;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.ReportProductResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.adapters.product.ProductReportChatAdapter;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.zallatra.utilities.AppActivity;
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
public class ProductReportActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.comment_et)
    EditText comment_et;
    @BindView(R.id.product_image)
    ImageView product_image;
    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.product_price)
    TextView product_price;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.product_lay)
    View product_lay;
    @BindView(R.id.photo_gallery)
    ImageView photo_gallery;
    @BindView(R.id.photo_camera)
    ImageView photo_camera;

    /**
     * Created again by SetUp each time page 1 loads; it is backed by chatArrayList itself, so
     * changes to that list are shown after notifyDataSetChanged.
     */
    ProductReportChatAdapter chatAdapter;
    /**
     * Set from the "product" intent extra or from the getProductDetails response in setUpProduct.
     */
    Ads product;

    /**
     * Messages in display order, oldest first: older pages are put in front and newly sent
     * messages are added at the end.
     */
    ArrayList<Chat> chatArrayList = new ArrayList<>();

    /**
     * Holds only the most recent request, so onDestroy can cancel only that one.
     */
    Subscription subscription;
    /**
     * Sent back unchanged as the "update" extra in onBackPressed.
     */
    String status = "false";

    /**
     * Id used for every request; the "product" extra, if present, overrides the "product_id"
     * extra.
     */
    String product_id = "";

    /**
     * Image picked through SelectImageActivity; it is non-null only between a successful pick and
     * a successful send.
     */
    File imagePath = null;
    /**
     * Set when the login screen is opened, so that onResume runs checkLogin again once.
     */
    boolean isLogin = false;


    /**
     * Next page to request; starts at 1 and goes up by one after each response.
     */
    int page = 1;
    /**
     * Holds the list size before a response is merged, then the number of messages that response
     * added.
     */
    int lastPosition = 0;
    /**
     * Starts true, so the scroll listener cannot ask for a page until the first response arrives.
     */
    boolean loading = true;
    /**
     * False means the next response replaces the list; after a response, true only if that page
     * had data.
     */
    boolean loadmore = false;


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
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        checkLogin();
    }

    /**
     * The photo buttons are hidden first, whether or not the customer is logged in. Product
     * details are shown or fetched before the login check, so the header fills in even for guests.
     */
    private void checkLogin() {
        photo_gallery.setVisibility(View.GONE);
        photo_camera.setVisibility(View.GONE);

        if (getIntent().getStringExtra("product_id") != null) {
            product_id = getIntent().getStringExtra("product_id");
        }
        if (getIntent().getSerializableExtra("product") != null) {
            product = (Ads) getIntent().getSerializableExtra("product");
            product_id = product.getId() + "";
            setUpProduct(product);
        } else {
            getProducts();
        }
        // Message loading and the refresh listener are set up only for a logged-in customer;
        // otherwise onResume runs this method again after returning from login.
        if (settings.isCustomerLogin()) {
            SetUp();
            getChatList();
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Resetting page and loadmore makes the next response clear the list
                            // and scroll to the newest message.
                            page = 1;
                            loadmore = false;
                            getChatList();
                        }
                    }
            );
        } else {
            isLogin = true;
            Tools.goLogin2(this);
        }
    }


    /**
     * Only fills the header through setUpProduct; on error the spinner just stops and the header
     * stays as it was.
     */
    private void getProducts() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getProductDetails(settings.getCustomerTokenBearer(), product_id, settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductDetailsResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ProductDetailsResp response) {
                        swipeRefreshLayout.setRefreshing(false);
                        setUpProduct(response.getResponse());
                    }
                });
    }

    private void setUpProduct(Ads ads) {
        this.product = ads;
        // The title shows the id even when the product has no name and the header layout stays
        // hidden.
        title.setText(getResources().getString(R.string.reportProductId) + " (" + product.getId() + ")");
        if (product.getName() != null && !product.getName().isEmpty()) {
            product_lay.setVisibility(View.VISIBLE);
            product_name.setText(product.getName());
            if (product.getPrice() != null && !product.getPrice().isEmpty()) {
                // For example, a price of "25" with currency code "USD" is shown as "25 USD".
                product_price.setText(product.getPrice() + " " + settings.getCountry().getCurrency_code());
                product_price.setVisibility(View.VISIBLE);
            } else {
                product_price.setVisibility(View.GONE);
            }
            if (product.getImage() != null && !product.getImage().isEmpty()) {
                // Try the cached image first, then fall back to the network
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + product.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(product_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                if (product.getImage() != null && !product.getImage().isEmpty()) {
                                    Picasso.with(ProductReportActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + product.getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(product_image, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    product_image.setImageResource(R.drawable.logo);
                                                }
                                            });
                                }
                            }
                        });
            } else {
                // A missing image gets ic_placeholder_image, while a failed load falls back to the
                // logo.
                product_image.setImageResource(R.drawable.ic_placeholder_image);
            }
        } else {
            product_lay.setVisibility(View.GONE);
        }
    }

    @BindClick(R.id.photo_gallery)
    private void updatePhoto() {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("type", "2");
        // Request code 13 is matched in onActivityResult.
        startActivityForResult(intent, 13);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 13:
                if (resultCode == RESULT_OK) {
                    // Only a result with "update" equal to "true" is used, and its "file" extra is
                    // taken as the image path.
                    if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                        imagePath = new File(data.getStringExtra("file"));
                        // Sends right away, together with any text already typed in comment_et.
                        send();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getChatList() {
        swipeRefreshLayout.setRefreshing(true);
        // The request uses the current page; whether the result replaces or extends the list
        // depends on loadmore.
        subscription = WebService.getInstance().getRouter().getReportProduct(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), product_id, language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReportProductResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(ReportProductResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // When the list is replaced, lastPosition becomes 0 and the view scrolls
                        // to the newest message at the bottom.
                        boolean replace = !loadmore;
                        if (replace) {
                            chatArrayList.clear();
                        }
                        lastPosition = chatArrayList.size();

                        // Older messages arrive newest first; prepend them in chronological order
                        ArrayList<Chat> olderMessages = new ArrayList<>();
                        olderMessages.addAll(response.getResponse().getData());

                        Collections.reverse(olderMessages);
                        chatArrayList.addAll(0, olderMessages);
                        // An empty page turns loadmore off, which stops the scroll listener from
                        // asking for more.
                        loadmore = response.getResponse() != null && response.getResponse().getData() != null && response.getResponse().getData().size() > 0;
                        if (page == 1) {
                            // On page 1 the adapter is rebuilt over the list, so
                            // notifyDataSetChanged is needed only for later pages.
                            SetUp();
                        } else {
                            chatAdapter.notifyDataSetChanged();
                        }
                        loading = false;
                        page++;
                        // Example: with 30 messages shown and 20 older ones added, lastPosition
                        // becomes 50 - 30 = 20, so the view scrolls to index 19, the newest of the
                        // added messages, just above the message that was on top before.
                        lastPosition = chatArrayList.size() - lastPosition;
                        if (replace) {
                            recyclerview.scrollToPosition(chatArrayList.size() - 1);
                        } else {
                            recyclerview.scrollToPosition(Math.max(lastPosition - 1, 0));
                        }
                        // Shows the empty view instead of the list when there are no messages.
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
     * Uses a top-to-bottom layout so the oldest message is at index 0. The click callbacks do
     * nothing.
     */
    private void SetUp() {
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        chatAdapter = new ProductReportChatAdapter(chatArrayList, this, new OnChatClickListener() {
            @Override
            public void onItemClick(Chat message, int position) {

            }

            @Override
            public void onPersonClick(Chat message, int position) {

            }


            @Override
            public void onDeleteClick(Chat message, int position) {


            }


        });
        recyclerview.setAdapter(chatAdapter);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page of older messages when scrolled to the top
                int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                // Paging starts only once at least 30 messages are loaded, so a first page with
                // fewer messages never leads to more requests.
                if (firstVisibleItem == 0 && chatArrayList.size() >= 30) {
                    // Setting loading before the request stops further scroll events from starting
                    // a second request for the same page.
                    if (!loading && loadmore) {
                        loading = true;
                        getChatList();
                    }
                }
            }
        });

    }

    @BindClick(R.id.send_fab)
    private void send() {

        // A report needs text or a picked image; with neither, an error is shown on the text field
        // and nothing is sent.
        if (comment_et.getText().toString().isEmpty() && imagePath == null) {
            comment_et.setError(getResources().getString(R.string.error_field_required));
        } else {
            String comment = comment_et.getText().toString();
            swipeRefreshLayout.setRefreshing(true);
            // Stays null when no image was picked, so the request then has no image part.
            MultipartBody.Part bodyFile = null;
            if (imagePath != null) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    // The file name is URL-encoded as UTF-8. The catch keeps the raw name, but it
                    // should not run, because UTF-8 is always supported.
                    bodyFile = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), fileBody);
                } catch (UnsupportedEncodingException e) {
                    bodyFile = MultipartBody.Part.createFormData("image", imagePath.getName(), fileBody);
                }
            }
            RequestBody comment_rb = RequestBody.create(MediaType.parse("text/plain"), comment + "");
            RequestBody id = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId() + "");
            // product_id is set from the intent, either from the "product" or "product_id" extra.
            RequestBody productIdBody = RequestBody.create(MediaType.parse("text/plain"), product_id + "");
            // Every part is plain text: the customer id, the product id, the comment and the
            // country id.
            RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCountry().getId() + "");
            hideInputType();
            subscription = WebService.getInstance().getRouter().productReport(settings.getCustomerTokenBearer(), id, productIdBody, comment_rb, country_id, bodyFile)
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
                            Tools.apiError(ProductReportActivity.this, getResources().getString(R.string.apiError_ChatSend));
                        }

                        @Override
                        public void onNext(ChatSendResponse response) {
                            // isStatus() true means success. Only then are the picked image and
                            // the text cleared, so a failed send keeps them for another try.
                            if (response.getError().isStatus()) {
                                swipeRefreshLayout.setRefreshing(false);
                                imagePath = null;
                                comment_et.clearFocus();
                                comment_et.setText("");
                                // The returned message is added at the end, after the messages
                                // already loaded.
                                chatArrayList.add(chatArrayList.size(), response.getResponse());
                                chatAdapter.notifyDataSetChanged();
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                                // Scrolls to the new message only when the list has more than two
                                // items.
                                if (chatArrayList.size() > 2) {
                                    recyclerview.scrollToPosition(chatArrayList.size() - 1);
                                }
                            } else {
                                // Error code 501 shows the generic send error; any other error
                                // shows the server's description in a snackbar.
                                if (response.getError().getCode() == 501) {
                                    Tools.apiError(ProductReportActivity.this, getResources().getString(R.string.apiError_ChatSend));
                                } else {
                                    snack(response.getError().getDesc());
                                }
                            }
                        }
                    });
        }
    }


    @BindClick(R.id.refresh_tv)
    private void refresh() {
        // Clears the list at once and requests page 1 again, so it does the same as
        // pull-to-refresh but also empties the screen first.
        page = 1;
        loadmore = false;
        chatArrayList.clear();
        getChatList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isLogin is cleared before checkLogin, which sets it again if the customer is still not
        // logged in; this way each return from login is checked once.
        if (isLogin) {
            isLogin = false;
            checkLogin();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the last stored request so its callbacks cannot touch views after the activity
        // is destroyed.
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
        // The home button is hidden in initialization, but if a home event arrives it goes back in
        // the same way as the back arrow.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @BindClick(R.id.back_arrow)
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update", status);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
