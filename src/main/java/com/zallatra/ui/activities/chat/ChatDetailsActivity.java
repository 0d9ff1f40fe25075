/*
 * Shows one conversation between the logged-in customer and another customer, optionally tied to a
 * store or a product, and lets the user page through history, send text or image messages, delete
 * messages, block, and clear the chat. The setup step reads the intent extras into the shared
 * fields: id (the other party), store_id and product_id (with "0" meaning none), and is_company.
 * It fills the header and the optional store and product cards, then requests page 1. Every
 * network call runs on a new thread and delivers on the main thread, mutating the shared
 * chatArrayList, which the adapter built by SetUp also reads. The page, loading and loadmore
 * fields coordinate scroll-triggered paging. The status field is handed back to the caller when
 * the screen closes.
 */
package com.zallatra.ui.activities.chat;

import android.content.ClipboardManager;
import android.content.Context;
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Chat;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.ChatDetailsResponse;
import com.zallatra.data.response.ChatSendResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.chat.ChatDetailsAdapter;
import com.zallatra.ui.fragments.bottomsheet.ChatBottomFragment;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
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

@BindLayout(R.layout.activity_chat_details)
public class ChatDetailsActivity extends AppActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.progress) ProgressBar progress;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.setting) View setting;
    @BindView(R.id.call) View call;
    @BindView(R.id.recyclerview) RecyclerView recyclerview;
    @BindView(R.id.empty_tv) View empty_tv;
    @BindView(R.id.product_lay) View product_lay;
    @BindView(R.id.addCommentLay) View addCommentLay;
    @BindView(R.id.comment_et) EditText comment_et;
    @BindView(R.id.product_name) TextView product_name;
    @BindView(R.id.product_price) TextView product_price;
    @BindView(R.id.product_image) RoundedImageView product_image;
    @BindView(R.id.cover) ImageView cover;
    @BindView(R.id.store_name) TextView store_name;
    @BindView(R.id.store_image) RoundedImageView store_image;
    @BindView(R.id.store_lay) View store_lay;
    @BindView(R.id.swiperefresh) SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown only when the server reports is_block 1; unblockLay is shown instead when it reports
     * 2, and the message input is hidden in both cases.
     */
    @BindView(R.id.blockedLay) TextView blockedLay;
    @BindView(R.id.unblockLay) MaterialRippleLayout unblockLay;

    /**
     * Created fresh on each settings click; menuOption dismisses it, so menuOption must only run
     * after setting() has shown a sheet.
     */
    ChatBottomFragment chatBottomFragment;

    /**
     * Server-side block state copied from each successful list response: 1 shows blockedLay, 2
     * shows the unblock button, anything else shows the message input. It is also passed to the
     * bottom sheet under the key "block".
     */
    int isBlocked = 0;
    /**
     * Parsed from a String extra and sent with the list, send, delete-message and delete-chat
     * requests; blockUser does not send it.
     */
    int is_company = 0;

    Customer customer;
    ChatDetailsAdapter chatAdapter;
    /**
     * Backing list shared with ChatDetailsAdapter. Older pages are inserted at index 0 and newly
     * sent messages are appended at the end. Every mutation is followed by notifyDataSetChanged,
     * because the adapter holds this same list.
     */
    ArrayList<Chat> chatArrayList = new ArrayList<>();

    /**
     * Filled by the adapter's onDeleteClick callback and read by the copy and delete menu actions,
     * so those actions are only reachable after a message was long-selected.
     */
    Chat selectedChat;
    int selectedPosition;

    /**
     * The other party's customer id, sent as the chat partner in the list, send, block and
     * delete-chat requests. It may be set from the store's user, then from the customer extra,
     * then from the customer_id extra, each later source overwriting the earlier one.
     */
    String id;
    String name;
    /**
     * Becomes "true" after a successful block and is returned to the caller under "update" by
     * onBackPressed.
     */
    String status = "false";

    /**
     * Set from the picker result and cleared only after a successful send, so a failed image send
     * keeps the file attached for the next send.
     */
    File imagePath = null;
    String mobile;
    String comment;
    String imageCustomer;
    /**
     * Either field may hold "0", meaning the chat is not scoped to a product or store; that value
     * is sent to the server as is.
     */
    String product_id = null, store_id = null;

    /**
     * Next page to request: it starts at 1, grows by one after each successful page, and is reset
     * to 1 by refresh, block and delete-all.
     */
    int page = 1;
    /**
     * Holds the list size before a page is inserted and is then turned into the number of inserted
     * items, which is used to pick the scroll target.
     */
    int lastPosition = 0;
    private Menu menu;
    /**
     * loading blocks scroll-triggered paging while a request is running. loadmore is true only
     * when the last page returned at least one message.
     */
    boolean loading = true , loadmore = false;

    /**
     * Only the most recent request is kept, so onDestroy can cancel just that one.
     */
    Subscription subscription;

    Ads product;
    Stores store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate and before initialization, which reads the bound views.
        Spork.bind(this);

        // Without a logged-in customer the login screen opens and this activity finishes before
        // any view setup or request.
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
            // The toolbar up arrow is off; the layout's back view is bound to onBackPressed
            // instead.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }


        if (getIntent().hasExtra("is_company")) {
            // The extra is a String; Integer.parseInt throws NumberFormatException if it is not a
            // decimal integer.
            is_company = Integer.parseInt(getIntent().getStringExtra("is_company"));
        }

        // With a store extra, the partner is the store's user, or the customer extra when the
        // store has no user. store_id and the dial number come from the store.
        if (getIntent().getSerializableExtra("store") != null) {
            store = (Stores) getIntent().getSerializableExtra("store");
            if (store != null && store.getUser() != null) {
                id = "" + store.getUser().getId();
            } else if (getIntent().getSerializableExtra("customer") != null) {
                customer = (Customer) getIntent().getSerializableExtra("customer");
                id = "" + customer.getId();
            }
            store_id = "" + store.getId();
            if (store.getMobile() != null) {
                mobile = store.getMobile();
            }
            setStore();

        } else {
            // No store extra means the chat is not scoped to a store.
            store_id = "0";
        }


        // The customer extra is handled after the store and overwrites id and mobile. It also
        // fills the header and shows the call button only when is_public is 1.
        if (getIntent().getSerializableExtra("customer") != null) {
            customer = (Customer) getIntent().getSerializableExtra("customer");

            if (customer.getIs_public() == 1) {
                call.setVisibility(View.VISIBLE);
            } else {
                call.setVisibility(View.GONE);
            }

            id = "" + customer.getId();
            mobile = customer.getMobile();
            name = customer.getName() + " " + customer.getS_name();
            // The server returns a relative image path, which is joined onto
            // Constants.APP_BASE_IMAGE to form the full URL.
            imageCustomer = Constants.APP_BASE_IMAGE + customer.getImage();

            // false picks the generic placeholder rather than the brand icon when the avatar
            // cannot be loaded.
            setUser(id, name, imageCustomer, false);
        }

        // A customer_id extra overrides id and reads is_public from the customer field, so that
        // field must already hold the customer extra.
        if (getIntent().getStringExtra("customer_id") != null) {
            id = getIntent().getStringExtra("customer_id");
            if (customer.getIs_public() == 1) {
                call.setVisibility(View.VISIBLE);
            } else {
                call.setVisibility(View.GONE);
            }
        }

        // The product card appears only when the product has a non-empty name; otherwise
        // product_id becomes "0", so the chat is not scoped to the product even though the product
        // field is set.
        if (getIntent().getSerializableExtra("product") != null) {
            product = (Ads) getIntent().getSerializableExtra("product");
            product_id = "" + product.getId();

            if ((product.getName() != null && !product.getName().isEmpty())) {
                product_lay.setVisibility(View.VISIBLE);
                product_name.setText(product.getName());

                if (product.getPrice() != null && !product.getPrice().isEmpty()) {
                    // The price is followed by the selected country's currency code; for example,
                    // price "150" displays as "150", a space, then that code.
                    product_price.setText((product.getPrice() + " " + settings.getCountry().getCurrency_code()));
                    product_price.setVisibility(View.VISIBLE);
                } else {
                    product_price.setVisibility(View.GONE);
                }

                if (product.getImage() != null && !product.getImage().isEmpty()) {
                    // The first load uses NetworkPolicy.OFFLINE, which serves only Picasso's
                    // cache. On a cache miss, onError retries over the network, and a second
                    // failure shows ic_placeholder_image. setStore and setUser use the same
                    // two-step load.
                    Picasso.with(this)
                            .load(Constants.APP_BASE_IMAGE + product.getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.logo)
                            .into(product_image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    if (product.getImage() != null && !product.getImage().isEmpty()) {
                                        Picasso.with(ChatDetailsActivity.this)
                                                .load(Constants.APP_BASE_IMAGE + product.getImage())
                                                .placeholder(R.drawable.logo)
                                                .into(product_image, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        product_image.setImageResource(R.drawable.ic_placeholder_image);
                                                    }
                                                });
                                    }
                                }
                            });
                } else {
                    product_image.setImageResource(R.drawable.ic_placeholder_image);
                }

            } else {
                product_lay.setVisibility(View.GONE);
                product_id = "0";
            }
        } else {
            product_lay.setVisibility(View.GONE);
            product_id = "0";
        }



        // Starts the first page load with page still at 1, so the response path calls SetUp to
        // create the adapter.
        getChatList();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture goes through refresh, which resets paging before reloading.
                refresh();
            }
        });

    }

    /**
     * Fills the store card from the store field and shows it only when the name is non-empty. The
     * image uses the cache-first, then network, then placeholder sequence.
     */
    private void setStore() {
        if (store.getName() != null && !store.getName().isEmpty()) {
            store_lay.setVisibility(View.VISIBLE);
            store_name.setText(store.getName());

            if (store.getImage() != null && !store.getImage().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + store.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(store_image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                if (store.getImage() != null && !store.getImage().isEmpty()) {
                                    Picasso.with(ChatDetailsActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + store.getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(store_image, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    store_image.setImageResource(R.drawable.ic_placeholder_image);
                                                }
                                            });
                                }
                            }
                        });
            } else {
                store_image.setImageResource(R.drawable.ic_placeholder_image);
            }

        } else {
            store_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the header avatar does the same as tapping the author area.
     */
    @BindClick(R.id.image) private void openProfile2() {
        openProfile();
    }

    /**
     * Opens the product when one is set, else the store when one is set. Otherwise it opens the
     * partner's profile, using the owner view when the logged-in customer's id equals customer's
     * id.
     */
    @BindClick(R.id.product_lay) private void product_lay() {
        if (product != null && product_id != null) {
            Intent i = new Intent(this, ProductDetailsActivity.class);
            i.putExtra("product_id", "" + product.getId());
            startActivity(i);

        } else if (store != null && store_id != null) {
            Intent i = new Intent(this, StoreDetailsActivity.class);
            i.putExtra("store_id", "" + store_id);
            startActivity(i);
        } else {
            Intent i;
            if (settings.isCustomerLogin() && settings.getCustomerInfo(ChatDetailsActivity.this).getId() == customer.getId()) {
                i = new Intent(ChatDetailsActivity.this, ProfileViewAsOwnerActivity.class);
            } else {
                i = new Intent(ChatDetailsActivity.this, ProfileViewAsActivity.class);
            }
            i.putExtra("customer", customer);
            i.putExtra("customer_id", "" + customer.getId());
            startActivity(i);
        }
    }

    /**
     * Opens the store when one is set. Otherwise it opens the partner's profile, choosing the
     * owner view when the logged-in id matches the partner's id.
     */
    @BindClick(R.id.author) private void openProfile() {
        if (store != null && store_id != null) {
            Intent i = new Intent(this, StoreDetailsActivity.class);
            i.putExtra("store_id", "" + store_id);
            startActivity(i);
        } else {
            Intent i;
            if (settings.isCustomerLogin() && settings.getCustomerInfo(ChatDetailsActivity.this).getId() == customer.getId()) {
                i = new Intent(ChatDetailsActivity.this, ProfileViewAsOwnerActivity.class);
            } else {
                i = new Intent(ChatDetailsActivity.this, ProfileViewAsActivity.class);
            }
            i.putExtra("customer", customer);
            i.putExtra("customer_id", "" + customer.getId());
            startActivity(i);
        }
    }

    /**
     * Both picker buttons use request code 13 and differ only in the "type" extra, 1 here and 2 in
     * updatePhoto; the picked file comes back through onActivityResult.
     */
    @BindClick(R.id.photo_camera) private void photo_camera() {
        Intent i = new Intent(this, SelectImageActivity.class);
        i.putExtra("type", "" + 1);
        startActivityForResult(i, 13);
    }

    @BindClick(R.id.updatePhoto) private void updatePhoto() {
        Intent i = new Intent(this, SelectImageActivity.class);
        i.putExtra("type", "" + 2);
        startActivityForResult(i, 13);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 13 with RESULT_OK and an "update" extra equal to "true". It then
        // wraps the returned path and calls send at once, so any text already typed goes out with
        // the image.
        if(requestCode==13){
            if(resultCode==RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    imagePath = new File(data.getStringExtra("file"));
                    send();
                }
            }
        }
    }

    /**
     * Writes the header title and avatar. When name is empty it rebuilds both from the customer
     * extra. is_store only chooses the fallback drawable, and the progress spinner stays visible
     * until a load attempt ends.
     */
    private void setUser(String id, String name, String image, boolean is_store) {
        if ((name == null || name.isEmpty()) && getIntent().getSerializableExtra("customer") != null) {
            customer = (Customer) getIntent().getSerializableExtra("customer");
            if (customer != null) {
                name = customer.getName() + " " + customer.getS_name();
                image = Constants.APP_BASE_IMAGE + customer.getImage();
            }
        }

        title.setText(name);
        // image must be non-null here, because isEmpty is called on it directly.
        if (!image.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
            // A final copy is needed so the anonymous Callback can reuse the URL for the network
            // retry.
            final String finalImageCustomer = image;
            Picasso.with(this)
                    .load(image)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(this.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (!finalImageCustomer.isEmpty()) {
                                Picasso.with(ChatDetailsActivity.this)
                                        .load(finalImageCustomer)
                                        .placeholder(R.drawable.logo)
                                        .into(ChatDetailsActivity.this.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Both attempts failed: brand icon for stores,
                                                // generic placeholder otherwise.
                                                ChatDetailsActivity.this.image.setImageResource(is_store ? R.drawable.ic_brands : R.drawable.ic_placeholder_image);
                                                progress.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            this.image.setImageResource(is_store ? R.drawable.ic_brands : R.drawable.ic_placeholder_image);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of messages for the current page number. On success it prepends the page,
     * updates the paging flags, scroll position, block layout and empty state.
     */
    private void getChatList() {

        swipeRefreshLayout.setRefreshing(true);
        String productId;
        // Local copies map a null id to "0" without changing the fields, unlike send, which
        // rewrites the fields.
        if (product_id == null || product_id.equals("0")) {
            productId = "0";
        } else {
            productId = this.product_id;
        }

        String storeId;
        if (store_id == null || store_id.equals("0")) {
            storeId = "0";
        } else {
            storeId = this.store_id;
        }

        Tools.log("chat " , "id "+id +" - is_company "+is_company);

        // subscribeOn a new thread and observeOn the main thread, so all callbacks below may touch
        // views.
        subscription = WebService.getInstance().getRouter().getChatMessage(settings.getCustomerTokenBearer()
                , this.id
                , productId
                , storeId
                , language
                , page
                , is_company
                , settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChatDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing loading lets the next scroll at the top retry; page was not
                        // incremented, so the same page is requested again.
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                    }

                    @Override
                    public void onNext(ChatDetailsResponse response) {
                        if (response.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Stores the size before insertion, used below to count the inserted
                            // messages.
                            lastPosition = chatArrayList.size();
                            ArrayList<Chat> list = new ArrayList<>();
                            list.addAll(response.getResponse().getMessages().getData());
                            // The page is reversed and placed at the front. For example, with 30
                            // messages already shown, a new page of 30 fills indices 0 to 29 and
                            // the earlier ones move to 30 to 59.
                            Collections.reverse(list);
                            chatArrayList.addAll(0, list);

                            // A page with at least one message allows another fetch; an empty page
                            // ends paging until refresh resets the flag.
                            loadmore = response.getResponse().getMessages() != null && response.getResponse().getMessages().getData()!=null && response.getResponse().getMessages().getData().size()>0;


                            // Page 1 builds the adapter and scroll listener. Later pages only
                            // notify the existing adapter, which already holds chatArrayList.
                            if (page == 1) {
                                SetUp();
                            } else {
                                chatAdapter.notifyDataSetChanged();
                            }
                            loading = false;
                            page++;

                            // Now the count of inserted messages. With 30 old plus 30 new, this
                            // gives 30 and the view scrolls to index 29, the newest of the loaded
                            // page, just above the previously top message. On page 1 with 20
                            // messages, it scrolls to 19, the last item.
                            lastPosition = chatArrayList.size() - lastPosition;
                            if(!loadmore) {
                                // When the page was empty, the view jumps to the last message
                                // instead.
                                recyclerview.scrollToPosition(chatArrayList.size() - 1);
                            } else {
                                recyclerview.scrollToPosition(lastPosition - 1);
                            }

                            // Must be read on every successful page, because block and unblock
                            // reload the list to refresh this layout.
                            isBlocked = response.getResponse().getIs_block();

                            if (isBlocked == 1) {
                                blockedLay.setVisibility(View.VISIBLE);
                                unblockLay.setVisibility(View.GONE);
                                addCommentLay.setVisibility(View.GONE);
                            } else if (isBlocked == 2) {
                                blockedLay.setVisibility(View.GONE);
                                addCommentLay.setVisibility(View.GONE);
                                unblockLay.setVisibility(View.VISIBLE);
                            } else {
                                blockedLay.setVisibility(View.GONE);
                                unblockLay.setVisibility(View.GONE);
                                addCommentLay.setVisibility(View.VISIBLE);
                            }

                            // Switches between the empty text and the list according to the list
                            // size.
                            if (chatArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }

                        } else {
                            loading = false;
                            // Error code 501 goes to Tools.apiError with the list-specific
                            // message; any other code shows the server's description.
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(ChatDetailsActivity.this, getResources().getString(R.string.apiError_ChatList));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }
                    }
                });

    }

    /**
     * Creates the vertical layout manager, the adapter over chatArrayList and the paging scroll
     * listener. The page-1 response calls it, and so does send when no adapter exists yet.
     */
    private void SetUp() {
        recyclerview.setHasFixedSize(true);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        chatAdapter = new ChatDetailsAdapter(chatArrayList, this, new OnChatClickListener() {
            @Override
            public void onItemClick(Chat chat, int position) {

            }

            @Override
            public void onPersonClick(Chat chat, int position) {

            }

            @Override
            public void onDeleteClick(Chat chat, int position) {
                // A long-selected message enables the copy and delete toolbar actions through
                // showMenu.
                selectedChat = chat;
                selectedPosition = position;
                showMenu(true);

            }
        });
        recyclerview.setAdapter(chatAdapter);

        // Load older messages when scrolled to the top
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    // Paging starts only once the list holds 30 or more messages and no request is
                    // running.
                    if (chatArrayList.size() >= 30 && !loading) {
                        if (loadmore) {
                            // Set before the call so that further scroll events at the top do not
                            // start duplicate requests. It is cleared once the request finishes,
                            // whether or not it succeeded.
                            loading = true;
                            getChatList();
                        }
                    }
                }
            }
        });
    }

    /**
     * Depends on menu from onCreateOptionsMenu; the two actions are always shown or hidden
     * together.
     */
    private void showMenu(boolean show) {

        menu.findItem(R.id.action_delete).setVisible(show);
        menu.findItem(R.id.action_copy).setVisible(show);
    }

    /**
     * Sends the logged-in id twice along with the message id. On success it removes the chat from
     * the shared list and hides the actions; on failure it shows the server description.
     */
    private void deleteMessage(Chat chat, int position) {
        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().deleteChatMessage(settings.getCustomerTokenBearer()
                , settings.getCustomerInfo(ChatDetailsActivity.this).getId()
                , settings.getCustomerInfo(ChatDetailsActivity.this).getId()
                , chat.getId()
                , language
                , is_company
                , settings.getCountry().getId())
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
                        // The chat is removed by object identity, only when the server confirms.
                        // The position argument is not used.
                        if (!response.getError().isStatus()) {
                            snack(response.getError().getDesc());
                            return;
                        }
                        chatArrayList.remove(chat);
                        chatAdapter.notifyDataSetChanged();
                        showMenu(false);

                    }
                });
    }

    /**
     * Bound to the send button and also called after an image is picked. It needs either text or
     * an image, builds every field as a multipart part, clears the input, and appends the
     * server-returned message on success.
     */
    @BindClick(R.id.send) private void send() {
        comment = comment_et.getText().toString();
        // Empty text with no image sets an inline error on the input and sends nothing.
        if (comment.isEmpty() && imagePath == null) {
            comment_et.setError(getResources().getString(R.string.error_field_required));

        } else {
            swipeRefreshLayout.setRefreshing(true);
            MultipartBody.Part filePart = null;
            if (imagePath != null) {
                RequestBody requestImage = RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    filePart = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"),
                            requestImage);
                } catch (UnsupportedEncodingException e) {
                    filePart = MultipartBody.Part.createFormData("image", imagePath.getName(), requestImage);
                }
            }
            // Unlike getChatList, this rewrites the fields themselves, so a null id is stored as
            // "0" from here on.
            if (product_id == null || product_id.equals("0")) {
                product_id = "0";
            } else {
                product_id = this.product_id;
            }

            if (store_id == null || store_id.equals("0")) {
                store_id = "0";
            } else {
                store_id = this.store_id;
            }

            Tools.log("send " , settings.getCustomerInfo(ChatDetailsActivity.this).getId()+ "- "+id + "- "+this.product_id);
            // Each scalar is sent as its own text/plain part, converted with string concatenation.
            RequestBody languageBody = RequestBody.create(MediaType.parse("text/plain"), "" + language);
            RequestBody commentBody = RequestBody.create(MediaType.parse("text/plain"), "" + comment);
            RequestBody from_customer_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCustomerInfo(ChatDetailsActivity.this).getId());
            RequestBody to_customer_id = RequestBody.create(MediaType.parse("text/plain"), "" + this.id);
            RequestBody isCompanyBody = RequestBody.create(MediaType.parse("text/plain"), "" + is_company);
            RequestBody productIdBody = RequestBody.create(MediaType.parse("text/plain"), "" + this.product_id);
            RequestBody storeIdBody = RequestBody.create(MediaType.parse("text/plain"), "" + this.store_id);
            RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCountry().getId());

            // The input is cleared before the request; the text is still held in comment, so
            // onError can put it back.
            comment_et.clearFocus();
            comment_et.setText("");

            hideInputType();

            subscription = WebService.getInstance().getRouter().sendChatMessage(settings.getCustomerTokenBearer()
                    , from_customer_id
                    , to_customer_id
                    , productIdBody
                    , storeIdBody
                    , commentBody
                    , languageBody
                    , isCompanyBody
                    , country_id
                    , filePart)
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
                            // After a transport failure, the typed text is restored and a
                            // send-specific error is shown.
                            comment_et.setText(comment);
                            snack(getResources().getString(R.string.apiError_ChatSend));
                        }

                        @Override
                        public void onNext(ChatSendResponse response) {
                            if (response.getError().isStatus()) {

                                swipeRefreshLayout.setRefreshing(false);
                                // imagePath is cleared only on success, so the next plain text
                                // send does not re-attach the picture.
                                imagePath = null;

                                // The message returned by the server is appended at the end, the
                                // newest position.
                                chatArrayList.add(chatArrayList.size(), response.getResponse());
                                // The adapter can be missing if no list page has succeeded yet;
                                // SetUp then creates it over the list that now holds this message.
                                if (chatAdapter == null) {
                                    SetUp();
                                } else {
                                    chatAdapter.notifyDataSetChanged();
                                }

                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                                // The view scrolls to the bottom only when more than two messages
                                // exist.
                                if (chatArrayList.size() > 2) {
                                    recyclerview.scrollToPosition(chatArrayList.size() - 1);
                                }
                            } else {
                                if (response.getError().getCode() == 501) {
                                    Tools.apiError(ChatDetailsActivity.this, getResources().getString(R.string.apiError_ChatSend));
                                } else {
                                    snack(response.getError().getDesc());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Dials the stored number through Tools.call when one is present; the store's or the
     * customer's number, whichever was read last.
     */
    @BindClick(R.id.call) private void call() {
        if (mobile != null && !mobile.isEmpty()) {
            Tools.call(this, mobile);
        }
    }

    /**
     * Resets paging: page 1, loadmore false, and loading true so scrolling cannot start another
     * fetch. It then clears the list and reloads; the adapter is notified only when the response
     * arrives.
     */
    @BindClick(R.id.refresh) private void refresh() {
        page = 1;
        loadmore = false;
        loading = true;

        chatArrayList.clear();
        getChatList();

    }

    /**
     * The unblock button issues the same blockUser request as menu option 1.
     */
    @BindClick(R.id.unblock) private void unblock() {
        blockUser();
    }

    /**
     * Opens the options sheet, passing the current block state so the sheet can reflect it.
     */
    @BindClick(R.id.setting) private void setting() {

        chatBottomFragment = new ChatBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("block", isBlocked);
        chatBottomFragment.setArguments(bundle);
        chatBottomFragment.show(getSupportFragmentManager(), chatBottomFragment.getTag());

    }

    /**
     * Dismisses the sheet first. Position 1 blocks; position 2 asks for confirmation before
     * deleteAllChat; any other value only dismisses.
     */
    public void menuOption(int position) {
        chatBottomFragment.dismiss();
        if (position == 1) {
            blockUser();
        } else if (position == 2) {
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.deleteChat))
                    .setMessage(getResources().getString(R.string.deleteAllChatMessage))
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
     * Sends the logged-in id twice with the partner id. On success it marks status "true" and
     * reloads from page 1, so the new is_block value redraws the input area.
     */
    private void blockUser() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().blockUser(settings.getCustomerTokenBearer()
                , settings.getCustomerInfo(ChatDetailsActivity.this).getId()
                , settings.getCustomerInfo(ChatDetailsActivity.this).getId()
                , id
                , language
                , settings.getCountry().getId())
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
                        if (!response.getError().isStatus()) {
                            snack(response.getError().getDesc());
                            return;
                        }
                        status = "true";
                        page = 1;
                        chatArrayList.clear();
                        getChatList();
                    }
                });
    }

    /**
     * Deletes the conversation with the partner and then reloads from page 1 on any response,
     * without checking the response status.
     */
    private void deleteAllChat() {
        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().deleteChat(settings.getCustomerTokenBearer()
                , settings.getCustomerInfo(ChatDetailsActivity.this).getId()
                , id
                , language
                , is_company
                , settings.getCountry().getId())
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
                        page = 1;
                        chatArrayList.clear();
                        getChatList();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            // Cancels only the last request stored in subscription; earlier requests are not
            // tracked.
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so showMenu and onBackPressed can toggle and check the message actions;
        // both start hidden.
        this.menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_actions_menu, menu);
        showMenu(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the selected message's text through the ClipboardManager setText call and
                // hides the actions.
                clipboard.setText(selectedChat.getMessage());
                snack(getResources().getString(R.string.copied));
                showMenu(false);
                break;

            case R.id.action_delete:
                // Runs the server delete; the actions are hidden only after the server confirms.
                deleteMessage(selectedChat, selectedPosition);
                break;
        }
        return true;
    }

    @Override
    @BindClick(R.id.back) public void onBackPressed() {
        // While message actions are visible, back only hides them. Otherwise it returns status
        // under "update" with RESULT_OK and finishes.
        if (menu.findItem(R.id.action_delete).isVisible()) {
            showMenu(false);
        } else {
            Intent intent = new Intent();
            intent.putExtra("update", status);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
