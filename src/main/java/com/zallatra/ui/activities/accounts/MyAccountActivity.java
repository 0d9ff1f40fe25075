/*
 * Shows the signed-in customer's account screen. It has an ad-usage summary and two tabs: one
 * lists accounts with their category packages, the other lists categories with packages the
 * customer can subscribe to. getAccount fetches all of this in one request and refills the shared
 * lists that the adapters from setUpAccount and setUpCategories were built over, so those setup
 * calls must come before the first response. Tapping a category package calls subscribeCategory,
 * which posts the subscription and then fetches the account again. The status string goes back to
 * the caller on back press, so the caller can tell whether a subscription went through.
 */
package com.zallatra.ui.activities.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Account;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.CategoryAccounts;
import com.zallatra.data.response.AccountDetailsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.adapters.category.CategoriesAccountAdapter;
import com.zallatra.ui.adapters.customer.MyAccountAdapter;
import com.zallatra.ui.adapters.packages.PackageCategoryAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.OnAccountClickListener;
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

@BindLayout(R.layout.activity_profile_myaccount)
public class MyAccountActivity extends AppActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.progress)
    TextView progress;

    @BindView(R.id.activeAds)
    TextView activeAds;

    @BindView(R.id.remainderAds)
    TextView remainderAds;

    @BindView(R.id.progressAds)
    ProgressBar progressAds;

    @BindView(R.id.recyclerviewAccounts)
    RecyclerView recyclerviewAccounts;

    @BindView(R.id.recyclerview_categories)
    RecyclerView recyclerview_categories;

    @BindView(R.id.recyclerview_accounts_packages)
    RecyclerView recyclerview_accounts_packages;

    @BindView(R.id.recyclerview_categories_packages)
    RecyclerView recyclerview_categories_packages;

    @BindView(R.id.parentLay)
    View parentLay;

    @BindView(R.id.accounts_tab)
    TextView accounts_tab;

    @BindView(R.id.category_tab)
    TextView category_tab;

    @BindView(R.id.accounts_packages)
    CardView accounts_packages;

    @BindView(R.id.categories_packages)
    CardView categories_packages;


    @BindView(R.id.categories_layout)
    View categories_layout;

    @BindView(R.id.accounts_layout)
    View accounts_layout;


    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both lists are shared with adapters created once, so they are cleared and refilled in place,
     * never replaced, to keep the adapters pointing at live data.
     */
    ArrayList<Account> accountsArrayList = new ArrayList<>();
    ArrayList<Category> categoryArrayList = new ArrayList<>();

    MyAccountAdapter myAccountAdapter;
    CategoriesAccountAdapter categoriesAdapter;
    /**
     * Rebuilt each time an account is shown, over that account's own category list.
     */
    CategoriesAccountAdapter accountCategoriesAdapter;
    PackageCategoryAdapter packageCategoryAdapter;
    /**
     * The category whose packages are on screen; every path that shows category packages sets it
     * first, so subscribeCategory can read its id.
     */
    Category selectedCategory;

    /**
     * Holds only the most recent request; a new request overwrites it, so onDestroy can cancel
     * only the latest one.
     */
    Subscription subscription;

    /**
     * Stays "false" until a subscribe call reaches onNext, then becomes "true"; onBackPressed
     * returns it as the "update" extra.
     */
    String status = "false";
    /**
     * allAdsValue and remainderAdsValue come from the server, and activeAdsValue is derived from
     * them in setAds.
     */
    int allAdsValue = 0;
    int activeAdsValue = 0;
    int remainderAdsValue = 0;
    /**
     * Tracks the visible tab; it decides whether a refetch rebuilds category packages and is
     * passed on to AccountsListActivity.
     */
    boolean isAccounts = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, which uses the bound views straight away.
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

        title.setText(getString(R.string.MyAccount));


        // Adapters are created before the first fetch, because onNext calls notifyDataSetChanged
        // on them.
        setUpAccount();
        setUpCategories();

        getAccount();


        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Pull-to-refresh reloads the whole screen through the same request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAccount();
            }
        });
    }


    private void getAccount() {


        // The spinner is shown here and every callback hides it again; on error the screen keeps
        // whatever data it already had.
        swipeRefreshLayout.setRefreshing(true);

        // The request runs on a new thread and results are delivered on the main thread, so the
        // callbacks can touch views.
        subscription = WebService.getInstance().getRouter().
                getMyAccountData(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), language).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<AccountDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(AccountDetailsResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Both lists are emptied before refilling, so a refresh replaces the data
                        // rather than appending to it.
                        accountsArrayList.clear();
                        categoryArrayList.clear();
                        accountsArrayList.addAll(response.getResponse().getAccounts());
                        if (accountsArrayList.size() > 0) {
                            // The first account is marked selected and its packages are shown
                            // further down, so the highlight matches the visible packages after
                            // each refresh.
                            accountsArrayList.get(0).setSelected(true);
                            recyclerviewAccounts.setVisibility(View.VISIBLE);
                        } else {
                            recyclerviewAccounts.setVisibility(View.GONE);
                        }
                        myAccountAdapter.notifyDataSetChanged();


                        // The first category is flagged selected, and category_tab relies on this
                        // flag to decide whether to show its packages.
                        categoryArrayList.addAll(response.getResponse().getCategories_packages());
                        if (categoryArrayList.size() > 0) {
                            categoryArrayList.get(0).setSelected(true);
                        }
                        categoriesAdapter.notifyDataSetChanged();
                        // Category packages are rebuilt here only while the category tab is
                        // visible; otherwise category_tab builds them when the user switches.
                        if (!isAccounts) {
                            if (categoryArrayList.size() > 0) {
                                selectedCategory = categoryArrayList.get(0);
                                setCategoryPackages(selectedCategory);
                            } else {
                                categories_packages.setVisibility(View.GONE);
                            }
                        }


                        allAdsValue = response.getResponse().getAll();
                        remainderAdsValue = response.getResponse().getRemains();
                        // The content layout is revealed by the first successful response.
                        parentLay.setVisibility(View.VISIBLE);
                        setAds();

                        // With no accounts, the accounts package card keeps whatever visibility it
                        // had before.
                        if (accountsArrayList.size() > 0) {
                            setAccountsPackages(accountsArrayList.get(0));
                        }


                    }
                });
    }


    private void setUpAccount() {


        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerviewAccounts.setLayoutManager(horizontalLayoutManager);

        myAccountAdapter = new MyAccountAdapter(accountsArrayList, this, new OnAccountClickListener() {
            @Override
            public void onItemClick(Account data, int pos) {

                setAccountsPackages(data);
            }
        });
        recyclerviewAccounts.setAdapter(myAccountAdapter);

    }



    /**
     * Builds a new adapter over the account's categories each time and hides the card when that
     * list is empty. Tapping an item with a non-null category opens ProductsListActivity and
     * passes that same value as both "category" and "baseCategory"; other taps do nothing.
     */
    private void setAccountsPackages(Account account) {


        LinearLayoutManager pLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_accounts_packages.setLayoutManager(pLayoutManager);

        accountCategoriesAdapter = new CategoriesAccountAdapter(account.getCats(), this,R.layout.item_categories_account, new CategoryClickListener() {
            @Override
            public void onItemClick(Category data, int pos) {
                if (data != null) {
                    if (data.getCategory() != null) {
                        //Open products list

                        Intent main = new Intent(MyAccountActivity.this, ProductsListActivity.class);
                        main.putExtra("category", data.getCategory());
                        main.putExtra("baseCategory", data.getCategory());
                        startActivity(main);
                    }
                }
            }
        });
        recyclerview_accounts_packages.setAdapter(accountCategoriesAdapter);


        if (account.getCats().size()>0){
            accounts_packages.setVisibility(View.VISIBLE);
        }else{
            accounts_packages.setVisibility(View.GONE);
        }

    }



    /**
     * Set up once; every tap on a category replaces selectedCategory and rebuilds the package list
     * below it.
     */
    private void setUpCategories() {

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_categories.setLayoutManager(horizontalLayoutManager);

        categoriesAdapter = new CategoriesAccountAdapter(categoryArrayList, this, R.layout.item_category_account, new CategoryClickListener() {
            @Override
            public void onItemClick(Category data, int pos) {
                selectedCategory=data;
                setCategoryPackages(data);
            }
        });
        recyclerview_categories.setAdapter(categoriesAdapter);

    }


    /**
     * Builds a new adapter over the category's packages and hides the card when there are none. A
     * tap on a package goes to subscribeCategory.
     */
    private void setCategoryPackages(Category data) {
        LinearLayoutManager pLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_categories_packages.setLayoutManager(pLayoutManager);

        packageCategoryAdapter = new PackageCategoryAdapter(data.getPackages(), this, false, new OnCategoryAccountClickListener() {
            @Override
            public void onItemClick(CategoryAccounts data, int pos) {

              subscribeCategory(data,pos);

            }
        });
        recyclerview_categories_packages.setAdapter(packageCategoryAdapter);


        if (data.getPackages().size()>0){
            categories_packages.setVisibility(View.VISIBLE);
        }else{
            categories_packages.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the tapped package id with selectedCategory's id as a string. On any reply, status
     * becomes "true" and the account is fetched again; the upgrade snackbar appears only when the
     * reply's error status flag is true. On error, status is left unchanged.
     */
    private void subscribeCategory(CategoryAccounts data, int pos) {


        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().
                subscribePackage(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), data.getId(),selectedCategory.getId()+"", settings.getCountry().getId()).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<TokenResponse>() {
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
                        }

                        status = "true";

                        getAccount();
                    }
                });
    }


    /**
     * Active ads are derived as all minus remaining. With all = 10 and remains = 3, active is 7,
     * the bar gets max 10 and progress 7, and the progress label shows 10.
     */
    private void setAds() {
        activeAdsValue = allAdsValue - remainderAdsValue;
        activeAds.setText(activeAdsValue + "");
        remainderAds.setText(remainderAdsValue + "");
        progress.setText(allAdsValue + "");
        progressAds.setMax(allAdsValue);
        progressAds.setProgress(activeAdsValue);
    }


    /**
     * Styles the accounts tab as selected and shows its layout; no data is reloaded.
     */
    @BindClick(R.id.accounts_tab)
    private void accounts_tab() {
        isAccounts=true;
        accounts_tab.setBackgroundColor(getResources().getColor(R.color.back_color));
        category_tab.setBackgroundColor(getResources().getColor(R.color.white));

        accounts_tab.setTextColor(getResources().getColor(R.color.white));
        category_tab.setTextColor(getResources().getColor(R.color.gray_calender));

        accounts_layout.setVisibility(View.VISIBLE);
        categories_layout.setVisibility(View.GONE);
    }

    @BindClick(R.id.category_tab)
    private void category_tab() {
        // Mirrors accounts_tab with colours swapped, then refreshes the package list for the
        // category tab.
        isAccounts=false;
        accounts_tab.setBackgroundColor(getResources().getColor(R.color.white));
        category_tab.setBackgroundColor(getResources().getColor(R.color.back_color));

        accounts_tab.setTextColor(getResources().getColor(R.color.gray_calender));
        category_tab.setTextColor(getResources().getColor(R.color.white));

        accounts_layout.setVisibility(View.GONE);
        categories_layout.setVisibility(View.VISIBLE);

        // Packages are rebuilt only while the first category still carries the selected flag;
        // otherwise the package list already on screen is kept.
        if (categoryArrayList.size()>0){
            if (categoryArrayList.get(0).isSelected()) {
                // The shown packages belong to this category, so subscribing must use it
                selectedCategory=categoryArrayList.get(0);
                setCategoryPackages(categoryArrayList.get(0));
            }
        }

    }


    /**
     * Opens AccountsListActivity for the current tab; request code 100 is matched in
     * onActivityResult.
     */
    @BindClick(R.id.upgrade)
    private void upgrade() {

        Intent intent = new Intent(this, AccountsListActivity.class);
        intent.putExtra("isAccounts",isAccounts);
        startActivityForResult(intent, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Refetches only when the returned "update" extra equals "true"; other results
                // leave the screen as it is.
                if (data.getStringExtra("update")!=null &&data.getStringExtra("update").equals("true")){
                    accountsArrayList.clear();
                    categoryArrayList.clear();
                    getAccount();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending request, so its callbacks do not touch the views of a destroyed
        // activity.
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
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so the result extra is set there as
            // well.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always finishes with RESULT_OK and the current status, so the caller can decide whether to
     * reload.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
