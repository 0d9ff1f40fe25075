/*
 * Lists the service packages for an ad's category so the user can subscribe to one and then repost
 * the ad, or skip straight to reposting. initialization reads the intent, derives category_id from
 * the ad's category chain and builds the list adapter. It then loads packages at once when a
 * "post" ad is passed, or first fetches the ad by "product_id" and loads packages once that reply
 * arrives. Tapping a package runs subscribeCategory, whose success leads into
 * rePostProductWithoutPackage, the same method the skip button runs. Each request is stored in the
 * shared subscription field, and every exit goes through onBackPressed, which returns status to
 * the caller.
 */
package com.zallatra.ui.activities.product;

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
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.CategoryAccounts;
import com.zallatra.data.response.CategoriesPackageResponse;
import com.zallatra.data.response.ProductDetailsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.add.ProductAddSuccessActivity;
import com.zallatra.ui.adapters.packages.PackageCategoryAdapter;
import com.zallatra.ui.interfaces.OnCategoryAccountClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_package)
public class ProductPackagesRePostActivity extends AppActivity {
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * Holds only the most recent request; each new call replaces the reference, and onDestroy
     * unsubscribes whatever it holds then.
     */
    Subscription subscription;
    PackageCategoryAdapter packageCategoryAdapter;
    /**
     * The adapter is built on this exact list instance, so the package loader refills it in place
     * rather than replacing it.
     */
    ArrayList<CategoryAccounts> categoryAccountsArrayList = new ArrayList<>();

    String product_id;
    /**
     * Becomes "true" after a successful subscription or repost, and is returned to the caller as
     * the "update" extra.
     */
    String status = "false";

    /**
     * Overwritten from the "type" extra in initialization; a missing extra leaves it null, which
     * the repost step treats like any value other than "2".
     */
    String kind = "2";
    Ads product;
    String index;
    /**
     * Used when no level of the ad's category chain has a name, and by any refresh made before the
     * ad details have arrived.
     */
    String category_id = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        this.initialization();
    }

    private void initialization() {

        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        title.setText(getString(R.string.Package));

        product = (Ads) getIntent().getSerializableExtra("post");
        index = getIntent().getStringExtra("index");
        kind = getIntent().getStringExtra("type");

        // Picks the deepest named level of the category chain: with an ad category of id 15 whose
        // parent has id 4 and no further parent, the first test fails and the second yields "4". A
        // third level without a name skips both deeper branches and falls to the ad's own
        // category.
        if (product != null && product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() != null && product.getCategory().getCategory().getCategory().getName() != null) {
            category_id = "" + product.getCategory().getCategory().getCategory().getId();
        } else if (product != null && product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() == null && product.getCategory().getCategory().getName() != null) {
            category_id = "" + product.getCategory().getCategory().getId();
        } else if (product != null && product.getCategory() != null && product.getCategory().getName() != null) {
            category_id = "" + product.getCategory().getId();
        }
        // The adapter must exist before either load path runs, because the package loader calls
        // notifyDataSetChanged on it.
        setUpCategoryPackage();

        if (product != null) {

            product_id = "" + product.getId();
            getCategoryPackages();

        } else if (getIntent().hasExtra("product_id")) {

            product_id = getIntent().getStringExtra("product_id");
            // With no ad object, category_id is only known after the details reply, so getProducts
            // starts the package load itself.
            getProducts();

        }

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads with whatever category_id holds at the moment of the pull.
                getCategoryPackages();
            }
        });
    }

    /**
     * Fetches the ad by product_id, reruns the same category derivation on the reply and then
     * loads its packages; errors are ignored, leaving the list empty.
     */
    private void getProducts() {
        subscription = WebService.getInstance().getRouter().getProductDetails(settings.getCustomerTokenBearer(),"" + product_id,settings.getCountry().getId(), language)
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
                    public void onNext(ProductDetailsResp productDetailsResp) {

                        product = productDetailsResp.getResponse();

                        if (product != null && product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() != null && product.getCategory().getCategory().getCategory().getName() != null) {
                            category_id = "" + product.getCategory().getCategory().getCategory().getId();
                        } else if (product != null && product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getCategory() == null && product.getCategory().getCategory().getName() != null) {
                            category_id = "" + product.getCategory().getCategory().getId();
                        } else if (product != null && product.getCategory() != null && product.getCategory().getName() != null) {
                            category_id = "" + product.getCategory().getId();
                        }

                        getCategoryPackages();
                    }
                });
    }

    /**
     * Loads the packages for category_id and shows them, or shows the empty view when the list
     * comes back with no items.
     */
    private void getCategoryPackages() {

        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().getCategoryPackages(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),settings.getCountry().getId(),"" + category_id, settings.getLanguage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesPackageResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(CategoriesPackageResponse response) {

                        // A true status means success; code 501 shows a dedicated error screen
                        // through Tools.apiError, and any other failure shows the server's
                        // message.
                        if (response.getError().isStatus()) {

                            // In the error branches the spinner is stopped only by onCompleted.
                            swipeRefreshLayout.setRefreshing(false);

                            categoryAccountsArrayList.clear();
                            categoryAccountsArrayList.addAll(response.getResponse().getPackages());
                            packageCategoryAdapter.notifyDataSetChanged();

                            if (categoryAccountsArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }

                        } else if (response.getError().getCode() == 501) {
                            Tools.apiError(ProductPackagesRePostActivity.this, ProductPackagesRePostActivity.this.getResources().getString(R.string.apiError_AccountsList));
                        } else {
                            snack(response.getError().getDesc());
                        }
                    }
                });
    }

    private void setUpCategoryPackage() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ProductPackagesRePostActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        // Each row click is forwarded with its package and position to subscribeCategory.
        packageCategoryAdapter = new PackageCategoryAdapter(categoryAccountsArrayList, this, true, new OnCategoryAccountClickListener() {

            @Override
            public void onItemClick(CategoryAccounts categoryAccount, int position) {

                subscribeCategory(categoryAccount, position);
            }
        });

        recyclerview.setAdapter(packageCategoryAdapter);
    }


    /**
     * Subscribes the user to the chosen package for category_id; on success the ad goes on to the
     * repost step, otherwise the server's message is shown.
     */
    private void subscribeCategory(CategoryAccounts categoryAccount, int position) {

        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().subscribePackage(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), categoryAccount.getId(), "" + category_id,settings.getCountry().getId())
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

                        if (response.getError().isStatus()) {

                            snack(getResources().getString(R.string.accountUpgraded));
                            status = "true";
                            rePostProductWithoutPackage();

                        } else {
                            snack(response.getError().getDesc());
                        }
                    }
                });
    }

    /**
     * Runs from the skip view through Spork's click binding and after a successful subscription.
     * When kind is "2" it opens the success screen with the ad and makes no request; for any other
     * kind it calls the repost endpoint and, on success, closes with status "true".
     */
    @BindClick(R.id.tv_skip)
    private void rePostProductWithoutPackage() {

        if (kind != null && kind.equals("2")) {

            Intent n = new Intent(this, ProductAddSuccessActivity.class);
            n.putExtra("product", product);
            startActivity(n);
            finish();

        } else {

            swipeRefreshLayout.setRefreshing(true);

            // product_id is set from the intent, either from the "post" or "product_id" extra.
            subscription = WebService.getInstance().getRouter().rePostProductWithoutPackage(settings.getCustomerTokenBearer(), Tools.getCustomer(this), Tools.convertInt(product_id),settings.getCountry().getId())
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

                            snack(response.getError().getDesc());
                            if (response.getError().isStatus()) {

                                status = "true";
                                // Goes through onBackPressed so that the "update" result is set
                                // before finishing.
                                onBackPressed();

                            }
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Stops the pending reply from touching this activity's views after it is destroyed.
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
        // Routes the toolbar Up button through onBackPressed so it returns the same result as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Always reports RESULT_OK; callers tell whether anything changed only from the "update"
        // extra.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
