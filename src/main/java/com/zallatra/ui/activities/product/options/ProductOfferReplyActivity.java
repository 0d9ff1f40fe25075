/*
 * Shows one product offer and its reply thread, lets a logged-in customer post or delete replies,
 * and tells the caller whether anything changed. After views are bound, initialization reads the
 * serialized "offer" extra, fills the header through setUpProduct, builds the list adapter over
 * productOfferArrayList and starts the first load. getOffers replaces both the list contents and
 * the offer field with the server's response, so the header is rebuilt after every load,
 * pull-to-refresh or posted reply. The status field starts as "false" and turns "true" after a
 * successful reply or delete; onBackPressed returns it to the caller as the "update" extra.
 */
package com.zallatra.ui.activities.product.options;

import android.content.Intent;
import android.graphics.Paint;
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
import com.zallatra.data.model.ProductOffer;
import com.zallatra.data.response.ProductOfferReplyResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.adapters.product.ProductOfferReplyAdapter;
import com.zallatra.ui.interfaces.OnProductOfferClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_offer_reply)
public class ProductOfferReplyActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.customer_image)
    ImageView customer_image;

    @BindView(R.id.customer_name)
    TextView customer_name;

    @BindView(R.id.date_tv)
    TextView date_tv;

    @BindView(R.id.product_price)
    TextView product_price;

    @BindView(R.id.product_price_offer)
    TextView product_price_offer;

    @BindView(R.id.comment_et)
    EditText comment_et;

    @BindView(R.id.product_lay)
    View product_lay;


    /**
     * Current offer: first taken from the intent extra, then replaced by the server's copy after
     * each successful load. While it is null, getOffers and sendComment do nothing.
     */
    ProductOffer offer;

    //Data
    ArrayList<ProductOffer> productOfferArrayList = new ArrayList<>();
    /**
     * The adapter is built over productOfferArrayList itself, so the list must be changed in place
     * and followed by notifyDataSetChanged; assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    ProductOfferReplyAdapter productOffersAdapter;

    /**
     * Sent back as the "update" extra: "false" until a reply is posted or deleted here, then
     * "true".
     */
    String status = "false";
    String newPrice;
    /**
     * Holds only the latest request; each of getOffers, deleteOffer and sendComment overwrites it.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initialization, because the @BindView fields stay null until
        // Spork fills them from the @BindLayout layout.
        Spork.bind(this);

        initialization();

    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        title.setText(getResources().getString(R.string.offerDetails));

        // Without the extra the header is hidden, and getOffers returns early, so the list stays
        // empty.
        if (getIntent().getSerializableExtra("offer") != null) {
            offer = (ProductOffer) getIntent().getSerializableExtra("offer");


            newPrice = getIntent().getStringExtra("newPrice");

            setUpProduct();

        } else {
            product_lay.setVisibility(View.GONE);

        }

        // The adapter must exist before the first load, because onNext calls
        // productOffersAdapter.notifyDataSetChanged.
        setUpList();

        getOffers();

        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getApplicationContext(), R.color.back_color));

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                         getOffers();

                    }
                }
        );

    }

    /**
     * Requests the replies for offer.getId() with the customer token, language and country. onNext
     * runs on the main thread and replaces the list contents, clears the input box, swaps in the
     * returned offer and rebuilds the header. A failed request only stops the spinner, and the
     * list keeps what it showed before.
     */
    private void getOffers() {
        // Without the "offer" extra there is no offer to load replies for.
        if (offer == null) return;

        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().getProductOfferReplies(settings.getCustomerTokenBearer(), offer.getId(), language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductOfferReplyResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(ProductOfferReplyResponse productOfferReplyResponse) {
                        swipeRefreshLayout.setRefreshing(false);

                        productOfferArrayList.clear();
                        // Clearing the box here is what empties the input after a reply is sent,
                        // since sendComment reloads through this method.
                        comment_et.setText(null);

                        productOfferArrayList.addAll(productOfferReplyResponse.getResponse().getReplies());
                        productOffersAdapter.notifyDataSetChanged();

                        // Later replies and reloads use this server copy's id, not the one from
                        // the intent.
                        offer = productOfferReplyResponse.getResponse();

                        setUpProduct();


                    }
                });

    }


    /**
     * Fills the header from offer. Without an offer or its user, the whole block is hidden.
     */
    private void setUpProduct() {

        if (offer != null && offer.getUser() != null) {

            product_lay.setVisibility(View.VISIBLE);

            // A null or empty name leaves the previous text in place instead of blanking it.
            if (offer.getUser().getName() != null && !offer.getUser().getName().isEmpty()) {

                customer_name.setText(offer.getUser().getName());

            }

            // The offered price is joined to the country's currency code with a space, e.g. price
            // 90 and code USD show "90 USD".
            product_price_offer.setText(offer.getPrice() + " " + settings.getCountry().getCurrency_code());

            // OR-ing the strike-through flag keeps the view's other paint flags, so the original
            // price reads as replaced by the offer.
            product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // A null or empty product price hides the field rather than showing only the currency
            // code.
            if (offer.getProduct().getPrice() != null && !offer.getProduct().getPrice().isEmpty()) {

                product_price.setText(offer.getProduct().getPrice() + " " + settings.getCountry().getCurrency_code());
                product_price.setVisibility(View.VISIBLE);


            } else {
                product_price.setVisibility(View.GONE);
            }

            // With no creation time, date_tv keeps whatever text it had.
            if (offer.getCreated_at() != null) {
                date_tv.setText(Tools.timeStamp(offer.getCreated_at()));
            }

            if (offer.getUser() != null && offer.getUser().getImage() != null && !offer.getUser().getImage().isEmpty()) {

                // First load uses NetworkPolicy.OFFLINE, so only a cached image can succeed. Its
                // onError retries with network access allowed, and only if that also fails is the
                // placeholder drawable set.
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + offer.getUser().getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(customer_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Checked again because offer may have been swapped by a later
                                // load before this callback runs.
                                if (offer.getUser() != null && offer.getUser().getImage() != null && !offer.getUser().getImage().isEmpty()) {
                                    Picasso.with(ProductOfferReplyActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + offer.getUser().getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(customer_image, new Callback() {

                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    customer_image.setImageResource(R.drawable.ic_placeholder_image);

                                                }
                                            });

                                }
                            }
                        });

            } else {

                // No image path at all: the placeholder is set directly without a request.
                customer_image.setImageResource(R.drawable.ic_placeholder_image);

            }
        } else {
            product_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a vertical list of replies. A tap on an item opens the author's profile, the reply
     * action does nothing, and delete asks for login or for confirmation first.
     */
    private void setUpList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);

        productOffersAdapter = new ProductOfferReplyAdapter(productOfferArrayList, this,
                new OnProductOfferClickListener() {

                    @Override
                    public void onItemClick(ProductOffer obj, int position) {


                        // Replies without a user are ignored on tap.
                        if (obj.getUser() != null) {
                            Intent intent;

                            // isCustomerLogin is checked first, so getCustomerInfo is read only
                            // when a customer is logged in. If the logged-in id equals the reply
                            // author's id, the owner profile screen opens; otherwise the public
                            // profile opens.
                            if (settings.isCustomerLogin() && settings.getCustomerInfo(ProductOfferReplyActivity.this).getId() == (obj.getUser().getId())) {

                                intent = new Intent(ProductOfferReplyActivity.this, ProfileViewAsOwnerActivity.class);


                            } else {

                                intent = new Intent(ProductOfferReplyActivity.this, ProfileViewAsActivity.class);

                            }

                            // The id is sent as a string, e.g. 42 becomes "42".
                            intent.putExtra("customer_id", "" + obj.getUser().getId());


                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onReplyClick(ProductOffer offers, int position) {


                    }

                    @Override
                    public void onDeleteClick(ProductOffer offers, int position) {


                        // Logged out goes to the login screen. Logged in gets a confirmation
                        // dialog, and deleteOffer runs only from its delete button; cancel does
                        // nothing.
                        if (!settings.isCustomerLogin()) {
                            Tools.goLogin2(ProductOfferReplyActivity.this);
                        } else {
                            new AlertDialog.Builder(ProductOfferReplyActivity.this)
                                    .setType(3)
                                    .setTitle(getResources().getString(R.string.deleteComment))
                                    .setMessage(getResources().getString(R.string.deleteCommentMessage))
                                    .setImage(R.drawable.ic_delete_comment)
                                    .setAnimation(Animation.POP)
                                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                                    .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            deleteOffer(offers, position);
                                        }
                                    }
                                    ).build();
                        }


                    }
                });

        recyclerview.setAdapter(productOffersAdapter);


    }


    /**
     * Sends the reply's id, with the logged-in customer's id in two parameters, to the delete
     * endpoint. On success it shows a message, drops the reply from the list and sets status to
     * "true". A failure only stops the spinner.
     */
    private void deleteOffer(ProductOffer offers, int position) {

        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().deleteProductOfferReply(settings.getCustomerTokenBearer(), offers.getId(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), settings.getLanguage(),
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
                    public void onNext(TokenResponse tokenResponse) {
                        swipeRefreshLayout.setRefreshing(false);

                        snack(getResources().getString(R.string.offerDeleted));

                        // The argument is a ProductOffer, so the remove(Object) overload runs: the
                        // first equal element is removed, and nothing changes if no element
                        // matches.
                        productOfferArrayList.remove(offers);
                        productOffersAdapter.notifyDataSetChanged();

                        status = "true";


                    }
                });

    }


    /**
     * Bound to the send icon. A logged-out user is sent to login. With an offer and non-empty
     * text, it hides the keyboard, posts the reply and, on success, sets status and reloads
     * through getOffers. The text is not trimmed, so a box holding only spaces still gets sent.
     */
    @BindClick(R.id.send_img)
    private void sendComment() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else if (offer != null) {
            // Without an offer there is nothing to reply to.
            String comment = comment_et.getText().toString();

            if (!comment.isEmpty()) {

                hideInputType();
                hideKeyboard(this, comment_et);

                swipeRefreshLayout.setRefreshing(true);
                subscription = WebService.getInstance().getRouter().replyOffer(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                        offer.getId(),
                        comment,
                        settings.getLanguage(), settings.getCountry().getId())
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
                            public void onNext(TokenResponse tokenResponse) {
                                swipeRefreshLayout.setRefreshing(false);

                                status = "true";

                                getOffers();

                            }
                        });
            } else {
                // Empty text shows a required-field error on the box, and no request is made.
                comment_et.setError(getResources().getString(R.string.error_field_required));

            }
        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so the result extra is set on both ways out.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super. The caller always gets RESULT_OK, with "update" set to "true" or
     * "false" to say whether it needs to reload.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }


}
