/*
 * Shows the offers customers have posted on one product and lets a logged-in customer post a new
 * offer, delete an offer, open the poster's profile or open a reply screen. onCreate binds the
 * views, then initialization reads the intent extras, resolves the customer id, builds the list
 * adapter and starts the first fetch. Each fetch replaces the list contents and redraws the
 * product header from the server's product. Sending or deleting sets status to "true", and the
 * back handler returns it as "update". Network calls run on a new thread and deliver results on
 * the main thread, so their callbacks can touch views directly.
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
import com.zallatra.data.model.ProductOffer;
import com.zallatra.data.response.ProductOfferResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.adapters.product.ProductOffersAdapter;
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

@BindLayout(R.layout.activity_product_offer)
public class ProductOfferActivity extends AppActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.product_lay)
    View product_lay;
    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.product_price)
    TextView product_price;
    @BindView(R.id.product_image)
    ImageView product_image;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.comment_et)
    EditText comment_et;

    /**
     * The adapter is built around this list and the list is never reassigned, so clearing,
     * refilling or removing in place is what the adapter sees after notifyDataSetChanged.
     */
    ArrayList<ProductOffer> productOfferArrayList = new ArrayList<>();
    ProductOffersAdapter productOffersAdapter;

    /**
     * Holds only the most recent request; each fetch, send or delete overwrites it, and onDestroy
     * unsubscribes whichever one is current.
     */
    Subscription subscription;

    /**
     * Taken from the "product_id" extra, then overwritten from the product's id whenever
     * setUpProduct runs with a product; sent with the fetch and send requests.
     */
    String product_id;
    Ads product;
    String newPrice;

    // Returned to the caller as "update" so it knows whether offers changed
    String status = "false";
    /**
     * Stays 0 for a guest; this value is sent as the customer in the fetch and delete calls.
     */
    int customerID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initialization, which uses the toolbar, list and refresh
        // views.
        Spork.bind(this);

        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        title.setText(getResources().getString(R.string.offerDetails));

        // Get Products Data from intent
        if (getIntent().getSerializableExtra("product_id") != null)
            product_id = getIntent().getStringExtra("product_id");

        // With a product extra the header is drawn at once and product_id is taken from it;
        // without one the header stays hidden until a fetch returns a product.
        if (getIntent().getSerializableExtra("product") != null) {
            product = (Ads) getIntent().getSerializableExtra("product");
            setUpProduct();
        } else product_lay.setVisibility(View.GONE);

        // A customer id is used only when logged in and the stored info exists; otherwise the id
        // is 0.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(this) != null) {
            customerID = settings.getCustomerInfo(this) != null ? settings.getCustomerInfo(this).getId() : 0;
        } else {
            customerID = 0;
        }

        // The adapter must exist before getOffers, because its onNext calls notifyDataSetChanged
        // on it.
        setUpList();

        getOffers();

        /*
         *
         * Reload Customer Offers on refresh
         *
         * */
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Pull-to-refresh reruns the same fetch with the same product_id and customerID.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOffers();
            }
        });
    }


    /**
     * Runs at start when a product extra exists and again after every successful fetch; a null
     * product hides the header.
     */
    private void setUpProduct() {

        // The numeric id is turned into a string, e.g. id 42 gives "42".
        if (product != null) product_id = "" + product.getId();
        newPrice = getIntent().getStringExtra("newPrice");

        if (product != null) {
            product_lay.setVisibility(View.VISIBLE);
            if (product.getName() != null && !product.getName().isEmpty()) {
                product_name.setText(product.getName());
            }
            if (product.getPrice() != null && !product.getPrice().isEmpty()) {
                // Appends the country's currency code after the price; the price line is left
                // unchanged when the price is null or empty.
                product_price.setText(product.getPrice() + " " + settings.getCountry().getCurrency_code());
            }
            // Try the cached image first, then fall back to the network
            if (product.getImage() != null && !product.getImage().isEmpty()) {
                // The OFFLINE policy reads only from Picasso's cache; if the image is not cached,
                // onError retries without that policy, and if that also fails the logo is shown.
                Picasso.with(ProductOfferActivity.this)
                        .load(Constants.APP_BASE_IMAGE + product.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo)
                        .into(product_image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                if (product.getImage() != null && !product.getImage().isEmpty()) {
                                    Picasso.with(ProductOfferActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + product.getImage())
                                            .placeholder(R.drawable.logo).into(product_image, new Callback() {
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
                product_image.setImageResource(R.drawable.logo);
            }
        } else {
            product_lay.setVisibility(View.GONE);
        }
    }

    /*
     *
     * Get Customer Offers
     *
     * */
    private void getOffers() {
        // The spinner is turned off again by whichever callback fires: onNext, onError or
        // onCompleted.
        swipeRefreshLayout.setRefreshing(true);
        // Sends the bearer token, customer id, product id, language and country id.
        subscription = WebService.getInstance().getRouter()
                .getProductOffer(settings.getCustomerTokenBearer(), customerID, product_id, language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductOfferResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only stop the spinner, so the list keeps whatever it showed
                        // before.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ProductOfferResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing before addAll makes each fetch replace the list rather than
                        // append to it, so repeated refreshes never duplicate rows.
                        productOfferArrayList.clear();
                        productOfferArrayList.addAll(response.getResponse().getOffers());
                        productOffersAdapter.notifyDataSetChanged();
                        // The server's product replaces the intent's product, and the header is
                        // redrawn from it.
                        product = response.getResponse().getProduct();
                        setUpProduct();
                    }
                });
    }


    /*
     *
     * Set up List
     *
     * */
    private void setUpList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ProductOfferActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);
        // The adapter receives the product field as it stands at this point, which is null when no
        // product extra was passed.
        productOffersAdapter = new ProductOffersAdapter(product, productOfferArrayList, this, new OnProductOfferClickListener() {
            @Override
            public void onItemClick(ProductOffer productOffer, int position) {
                if (productOffer.getUser() != null) {
                    Intent intent;
                    // When the logged-in customer's id equals the offer poster's id, the owner
                    // version of the profile screen opens; otherwise the public one.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(ProductOfferActivity.this).getId() == productOffer.getUser().getId()) {
                        intent = new Intent(ProductOfferActivity.this, ProfileViewAsOwnerActivity.class);
                    } else {
                        intent = new Intent(ProductOfferActivity.this, ProfileViewAsActivity.class);
                    }
                    if (productOffer.getUser() != null) {
                        // The poster's id is passed as a string under "customer_id".
                        intent.putExtra("customer_id", "" + productOffer.getUser().getId());
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteClick(ProductOffer productOffer, int position) {
                // Guests are sent to login instead of being shown the delete dialog.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(ProductOfferActivity.this);
                } else {
                    // The offer is deleted only from the positive button; cancel passes no
                    // listener.
                    new AlertDialog.Builder(ProductOfferActivity.this)
                            .setType(3)
                            .setTitle(getResources().getString(R.string.deleteComment))
                            .setMessage(getResources().getString(R.string.deleteCommentMessage))
                            .setImage(R.drawable.ic_delete_comment)
                            .setAnimation(Animation.POP)
                            .setNegativeButton(getResources().getString(R.string.cancel), null)
                            .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                                @Override
                                public void onClick() {
                                    deleteOffer(productOffer, position);
                                }
                            })
                            .build();
                }
            }

            @Override
            public void onReplyClick(ProductOffer productOffer, int position) {
                Intent intent = new Intent(ProductOfferActivity.this, ProductOfferReplyActivity.class);
                intent.putExtra("offer",productOffer);
                // Request code 18 is the case handled in onActivityResult.
                startActivityForResult(intent, 18);
            }
        });

        recyclerview.setAdapter(productOffersAdapter);
    }


    /*
     *
     * Delete Offer
     *
     * */
    private void deleteOffer(ProductOffer productOffers, int position) {
        Tools.log("delete offer ", productOffers.getId() + " - " + customerID);
        swipeRefreshLayout.setRefreshing(true);
        // Sends the offer's id with customerID in two argument positions, plus the language and
        // country id.
        subscription = WebService.getInstance().getRouter()
                .deleteProductOffer(settings.getCustomerTokenBearer(), productOffers.getId(), customerID, customerID, settings.getLanguage(), settings.getCountry().getId())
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
                        // The failure message is shown; the list is not changed.
                        snack("" + e.getMessage());
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        snack(getResources().getString(R.string.offerDeleted));
                        // Removes by object, using equals, rather than by the position argument.
                        productOfferArrayList.remove(productOffers);
                        productOffersAdapter.notifyDataSetChanged();
                        // Marks that offers changed, so the caller is told on back.
                        status = "true";
                    }
                });
    }


    /*
     *
     * Send Comment
     *
     * */
    @BindClick(R.id.send_lay)
    private void sendComment() {
        // A guest is routed to login and nothing is sent.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(ProductOfferActivity.this);
        } else {
            // A guest sent to log in comes back here as a customer.
            customerID = settings.getCustomerInfo(this).getId();
            // Blank input does not send; it puts a required-field error on the text box instead.
            String offer = comment_et.getText().toString();
            if (!offer.isEmpty()) {
                hideInputType();
                hideKeyboard(ProductOfferActivity.this, comment_et);
                swipeRefreshLayout.setRefreshing(true);
                // The product's current price is sent alongside the text, or an empty string when
                // there is no product.
                subscription = WebService.getInstance().getRouter()
                        .sendProductOffer(settings.getCustomerTokenBearer(), customerID, product_id, settings.getCountry().getId(),
                                product != null ? product.getPrice() : "", offer, settings.getLanguage())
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
                                // After a successful send the box is cleared, the server's
                                // description text is shown, and the list is refetched so the new
                                // offer appears.
                                status = "true";
                                comment_et.setText(null);
                                snack("" + response.getError().getDesc());
                                getOffers();
                            }
                        });
            } else comment_et.setError(getResources().getString(R.string.error_field_required));
        }
    }

    /**
     * Only the reply screen's result, request code 18, is acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18: // Reply
                if (RESULT_OK == resultCode) {
                    // The list is refetched only when the reply screen returns RESULT_OK with
                    // "update" set to "true".
                    if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                        getOffers();
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
     *
     * Override Methods
     *
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so the result is set the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Every exit through back returns RESULT_OK; "update" is "false" unless a send or delete
        // succeeded.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops callbacks from the last request reaching views after the activity is
        // gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
