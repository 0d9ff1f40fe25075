/*
 * Lets a user delete one of their product posts after picking delete reasons. The product arrives
 * either as a serialized "post" extra or is fetched by product_id, and both paths end in
 * setupProduct filling the header card. The reasons are fetched into deleteList, the same list the
 * adapter shows, so appending and notifying refreshes the screen. The delete click gathers the
 * selected reason ids and posts them with the product id, and a success sets status to "true".
 * onBackPressed returns RESULT_OK with status and the caller's index, so the caller can tell
 * whether to refresh.
 */
package com.zallatra.ui.activities.product.options;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.AdsDelete;
import com.zallatra.data.response.DeleteReasonsResponse;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.ads.AdsDeleteAdapter;
import com.zallatra.utilities.AppActivity;
import com.google.gson.Gson;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_delete)
public class ProductDeleteActivity extends AppActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.product_lay)
    View product_lay;
    @BindView(R.id.product_image)
    ImageView product_image;
    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.product_price)
    TextView product_price;

    AdsDeleteAdapter adsDeleteAdapter;
    /**
     * Backing list handed to the adapter in setUpList; getReasonsList appends to this same
     * instance, so it must not be replaced by a new list.
     */
    ArrayList<AdsDelete> deleteList = new ArrayList<>();
    /**
     * Ids of the checked reasons, cleared and rebuilt on each delete click.
     */
    ArrayList<Integer> selectedReasonIds = new ArrayList<>();

    /**
     * index and product_id come from intent extras and stay null when absent; status is the
     * "update" flag sent back to the caller, "false" until a delete succeeds.
     */
    String index, product_id,status = "false";
    Ads ads;
    /**
     * Holds the subscription of the latest request; each request replaces the previous reference.
     */
    Subscription subscription;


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

        title.setText(getString(R.string.deleteReason));

        // index is never used here except to be echoed back in the result as "object".
        if (getIntent().getStringExtra("index") != null) {
            index = getIntent().getStringExtra("index");
        }

        if (getIntent().getStringExtra("product_id") != null) {
            product_id = getIntent().getStringExtra("product_id");
        }

        // A passed "post" is shown at once; otherwise the product is loaded by product_id, and ads
        // stays null until that request answers.
        if (getIntent().getSerializableExtra("post") != null) {
            ads = (Ads) getIntent().getSerializableExtra("post");
            setupProduct();
        } else {
            getProducts();
        }

        // The adapter must exist before getReasonsList starts, because its onNext calls
        // notifyDataSetChanged on it.
        setUpList();

        getReasonsList();
    }

    /**
     * Shows the header card only when the product has a non-empty name; the price gets the
     * country's currency code appended, e.g. price "250" with code "USD" gives "250 USD".
     */
    private void setupProduct() {

        if (ads.getName() != null && !ads.getName().isEmpty()) {
            product_lay.setVisibility(View.VISIBLE);
            product_name.setText(ads.getName());

            if (ads.getPrice() != null && !ads.getPrice().isEmpty()) {
                product_price.setText(ads.getPrice() + " " + settings.getCountry().getCurrency_code());

                product_price.setVisibility(View.VISIBLE);
            } else {
                product_price.setVisibility(View.GONE);
            }

            if (ads.getImage() != null && !ads.getImage().isEmpty()) {
                // First asks Picasso for a cached copy only (NetworkPolicy.OFFLINE); on a miss,
                // onError retries over the network, and only when that also fails is the logo set.
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + ads.getImage()).networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(product_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                if (ads.getImage() != null && !ads.getImage().isEmpty()) {
                                    Picasso.with(ProductDeleteActivity.this).load(Constants.APP_BASE_IMAGE + ads.getImage())
                                            .placeholder(R.drawable.logo).into(product_image, new com.squareup.picasso.Callback() {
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

    /**
     * Fetches the product by product_id for the current country and language; onError does
     * nothing, so on failure ads stays null and delete() returns early.
     */
    private void getProducts() {
        subscription = WebService.getInstance().getRouter().getProductDetails(
                settings.getCustomerTokenBearer(), product_id, settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductDetailsResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ProductDetailsResp response) {
                        ads = response.getResponse();
                        setupProduct();
                    }
                });
    }

    /**
     * Loads the delete reasons for the current language and country; the progress view is hidden
     * on both completion and error.
     */
    private void getReasonsList() {


        subscription = WebService.getInstance().getRouter().getReasonsList(settings.getLanguage()
                , settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeleteReasonsResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(DeleteReasonsResponse response) {
                        // Appends instead of replacing, so the list reference held by the adapter
                        // stays valid.
                        deleteList.addAll(response.getResponse());

                        adsDeleteAdapter.notifyDataSetChanged();
                    }
                });
    }



    private void setUpList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        adsDeleteAdapter = new AdsDeleteAdapter(deleteList, this);
        recyclerview.setAdapter(adsDeleteAdapter);
    }

    /**
     * Collects the ids of the reasons marked selected, skipping null entries, then posts the
     * delete with a progress view shown until the request ends.
     */
    @BindClick(R.id.delete)
    private void delete() {
        selectedReasonIds.clear();
        // This local list shadows the field and is read from the adapter, whose items carry the
        // checked state.
        List<AdsDelete> deleteList = adsDeleteAdapter.getDeleteList();
        for (int i = 0; i < deleteList.size(); i++) {

            AdsDelete adsDelete = deleteList.get(i);

            if (adsDelete != null) {
                if (adsDelete.isSelected()) {
                    selectedReasonIds.add(adsDelete.getId());
                }
            }
        }

        // ads is set from the "post" extra or by getProducts; until then there is nothing to delete.
        if (ads == null) return;
        Tools.log("productDelete ","product "+ads.getId()+" - "+selectedReasonIds.toString());

        settings = new Settings(this);
        mProgressView.setVisibility(View.VISIBLE);
        // Reason ids are sent as ArrayList.toString(), e.g. ids 3 and 7 give "[3, 7]", and "[]"
        // when nothing is checked; the customer id comes from the stored customer info.
        subscription = WebService.getInstance().getRouter().productDelete(
                settings.getCustomerTokenBearer()
                , settings.getCustomerInfo(this).getId()
                , ads.getId()
                , selectedReasonIds.toString()
                , settings.getLanguage()
                , settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TokenResponse response) {

                        Tools.log("json ",new Gson().toJson(response));

                        mProgressView.setVisibility(View.GONE);
                        snack(getResources().getString(R.string.postDeleted));
                        // Makes onBackPressed report "update" as "true".
                        status = "true";

                        // Waits one second, while the snackbar is on screen, then leaves through
                        // onBackPressed so the result carries the new status.
                        new CountDownTimer(1000, 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                onBackPressed();
                            }
                        }.start();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow leaves the same way as back, so the result is set on both paths.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets RESULT_OK on every back or up exit, with status as "update" and index as "object" (null
     * if no index was passed); the caller must read "update" to know whether the post was deleted.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update", status);
        returnIntent.putExtra("object", index);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
