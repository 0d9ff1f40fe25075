/*
 * Android screen where a customer picks and subscribes either to an account plan or to a package
 * inside a category, switching between two tabs. The accounts tab fills a horizontal list through
 * getAccounts. The category tab fills a category picker through getCategories, and picking a
 * category stores its id in category_id and loads that category's packages through
 * getCategoryPackages. The three lists are shared by reference with their adapters, so each
 * response clears and refills them before notifying. A successful subscription sets status to
 * "true" and, two seconds later, calls onBackPressed, which hands status back to the caller as the
 * "update" extra.
 */
package com.zallatra.ui.activities.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.zallatra.data.model.Accounts;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.CategoryAccounts;
import com.zallatra.data.response.AccountsResponse;
import com.zallatra.data.response.CategoriesPackageResponse;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.category.CategorySpinnerAdapter;
import com.zallatra.ui.adapters.customer.AccountsAdapter;
import com.zallatra.ui.adapters.packages.PackageCategoryAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.OnAccountsClickListener;
import com.zallatra.ui.interfaces.OnCategoryAccountClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_profile_accounts_list)
public class AccountsListActivity extends AppActivity {
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerview_accounts)
    RecyclerView recyclerview_accounts;

    @BindView(R.id.recyclerview_category)
    RecyclerView recyclerview_category;

    @BindView(R.id.recyclerview_category_package)
    RecyclerView recyclerview_category_package;

    /**
     * Empty-state view shared by the accounts list and the package list; whichever loader ran last
     * decides whether it shows.
     */
    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.accounts_tab)
    TextView accounts_tab;

    /**
     * Tab header for categories; besides acting as a button, its text is replaced by the picked
     * category's name, first on tap and then by the name the server returns.
     */
    @BindView(R.id.category_tab)
    TextView category_tab;

    /**
     * These lists are passed to the adapters in the setUp methods and are only ever cleared and
     * refilled in place, so the adapters keep seeing the same instances; assigning a new list here
     * would leave an adapter drawing the old one.
     */
    ArrayList<Accounts> accountsArrayList = new ArrayList<>();
    ArrayList<CategoryAccounts> categoryAccountsArrayList = new ArrayList<>();
    ArrayList<Category> categoryArrayList = new ArrayList<>();

    AccountsAdapter accountsAdapter;
    CategorySpinnerAdapter categorySpinnerAdapter;

    PackageCategoryAdapter packageCategoryAdapter;
    /**
     * Holds the subscription of the most recent network call; every loader overwrites it, and
     * onDestroy unsubscribes whichever one it holds then.
     */
    Subscription subscription;
    CountDownTimer countDownTimer;
    /**
     * Kept as text, "false" or "true", because it travels back to the caller as the "update"
     * string extra; any successful subscribe call turns it to "true".
     */
    String status = "false";
    /**
     * Category whose packages are listed and subscribed to; "0" until it comes from the
     * "category_id" intent extra or from a tapped category's id, and it is sent as a string to
     * both getCategoryPackages and subscribePackage.
     */
    String category_id = "0";

    /**
     * Chooses what swipe-to-refresh reloads: true reloads accounts, false reloads categories;
     * accounts_tab sets it true and categorySelection sets it false.
     */
    boolean isAccounts = true;
    /**
     * Sent as the type argument of subscribeAccount; nothing in this class changes it from 1.
     */
    int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initialization, because the setup code dereferences the bound views
        // straight away.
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
        // When the extra is absent the screen opens on the category side, the same as passing
        // false.
        if (getIntent().hasExtra("isAccounts")) {
            isAccounts = getIntent().getBooleanExtra("isAccounts", false);
        } else {
            isAccounts = false;
        }

        title.setText(getString(R.string.Package));
        // Adapters are created before any request starts, because each response callback calls
        // notifyDataSetChanged on them.
        setUpAccounts();
        setUpCategory();
        setUpCategoryPackage();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // Reloads the list for the side in isAccounts; when the screen was opened with a
        // category_id, categorySelection has set isAccounts false, so a pull reloads categories
        // rather than packages.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isAccounts) {
                    getAccounts();
                } else {
                    getCategories();
                }
            }
        });
        // With a category given by the caller the picker is skipped: the category tab is styled as
        // selected, the package list is shown, and its packages load at once.
        if (getIntent().hasExtra("category_id")) {
            category_id = getIntent().getStringExtra("category_id");
            recyclerview_category.setVisibility(View.GONE);
            recyclerview_category_package.setVisibility(View.VISIBLE);
            categorySelection();
            getCategoryPackages();
        } else {
            if (isAccounts) {
                accounts_tab();
            } else {
                categoryTab();
            }
        }
    }

    /**
     * Fetches the account plans for the customer's token, country and language off the main thread
     * and handles the result on the main thread.
     */
    private void getAccounts() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getAccountsList(settings.getCustomerTokenBearer(), settings.getCountry().getId(),language)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AccountsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable responseThrowable) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(AccountsResponse accountsResponse) {
                        // A true status marks success; only then is the list replaced and the
                        // adapter told about it.
                        if (accountsResponse.getError().isStatus()) {
                            swipeRefreshLayout.setRefreshing(false);
                            accountsArrayList.clear();
                            accountsArrayList.addAll(accountsResponse.getResponse());
                            accountsAdapter.notifyDataSetChanged();
                        } else {
                            // Code 501 goes to Tools.apiError with the accounts-list message; any
                            // other failure shows the server's description in a snackbar, and the
                            // old list stays in place.
                            if (accountsResponse.getError().getCode() == 501) {
                                Tools.apiError(AccountsListActivity.this, getResources().getString(R.string.apiError_AccountsList));
                            } else {
                                snack(accountsResponse.getError().getDesc());
                            }
                        }
                        // Runs on success and failure alike, so after a failed call visibility
                        // follows whatever the list already held, e.g. an empty list shows
                        // empty_tv.
                        if (accountsArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview_accounts.setVisibility(View.VISIBLE);
                        } else {
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview_accounts.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void setUpAccounts() {
        // Horizontal, so account plans scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_accounts.setLayoutManager(linearLayoutManager);
        accountsAdapter = new AccountsAdapter(accountsArrayList, AccountsListActivity.this, new OnAccountsClickListener() {
            @Override
            public void onItemClick(Accounts accounts, int position) {
                // A tap sends the subscription request straight away, with no confirmation step.
                subscribeAccount(accounts, position);
            }
        });
        recyclerview_accounts.setAdapter(accountsAdapter);
    }

    /**
     * Loads categories for the country and language; unlike the other loaders it reads the
     * response list without checking an error status.
     */
    private void getCategories() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getCategoriesList(settings.getCountry().getId(),language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(CategoriesResponse categoriesResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (categoryArrayList.size() > 0) {
                            categoryArrayList.clear();
                        }
                        categoryArrayList.addAll(categoriesResponse.getResponse());
                        // The placeholder goes in at index 0 after the real items are added, so
                        // real categories sit at positions 1 and up; e.g. 3 fetched categories
                        // give a list of 4 with the placeholder first. Because of it the list is
                        // never empty after a successful load, so categoryTab will not refetch.
                        categoryArrayList.add(0, new Category(0, getResources().getString(R.string.selectCategory), true));
                        categorySpinnerAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void setUpCategory() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_category.setLayoutManager(linearLayoutManager);
        categorySpinnerAdapter = new CategorySpinnerAdapter(categoryArrayList, AccountsListActivity.this, R.layout.item_categories_with_sub, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                category_tab.setText(category.getName());
                // Position 0 is the placeholder: tapping it only sets the tab text to the
                // select-category label and keeps the picker open.
                if (position != 0) {
                    category_id = "" + category.getId();
                    // The picker hides at once, while the package list only becomes visible once
                    // getCategoryPackages gets a successful response.
                    recyclerview_category.setVisibility(View.GONE);
                    getCategoryPackages();
                }
            }
        });
        recyclerview_category.setAdapter(categorySpinnerAdapter);
    }

    private void getCategoryPackages() {
        swipeRefreshLayout.setRefreshing(true);
        // Sends the token, the customer id, country, category_id and the stored language, and
        // expects back the category's name and its packages.
        subscription = WebService.getInstance().getRouter().getCategoryPackages(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), settings.getCountry().getId(), category_id, settings.getLanguage())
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
                    public void onNext(CategoriesPackageResponse categoriesResponse) {
                        if (categoriesResponse.getError().isStatus()) {
                            // Takes the tab title from the server, which names the category even
                            // when it came from the intent and was never tapped.
                            category_tab.setText(categoriesResponse.getResponse().getName());
                            swipeRefreshLayout.setRefreshing(false);
                            categoryAccountsArrayList.clear();
                            categoryAccountsArrayList.addAll(categoriesResponse.getResponse().getPackages());
                            packageCategoryAdapter.notifyDataSetChanged();
                            // Visibility of the package list and empty view changes only on
                            // success; on failure both keep their previous state.
                            if (categoryAccountsArrayList.size() > 0) {
                                empty_tv.setVisibility(View.GONE);
                                recyclerview_category_package.setVisibility(View.VISIBLE);
                            } else {
                                empty_tv.setVisibility(View.VISIBLE);
                                recyclerview_category_package.setVisibility(View.GONE);
                            }
                        } else {
                            if (categoriesResponse.getError().getCode() == 501) {
                                Tools.apiError(AccountsListActivity.this, getResources().getString(R.string.apiError_AccountsList));
                            } else {
                                snack(categoriesResponse.getError().getDesc());
                            }
                        }
                    }
                });
    }

    private void setUpCategoryPackage() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_category_package.setLayoutManager(linearLayoutManager);
        // Tapping a package subscribes to it within the current category_id.
        packageCategoryAdapter = new PackageCategoryAdapter(categoryAccountsArrayList, AccountsListActivity.this, true, new OnCategoryAccountClickListener() {
            @Override
            public void onItemClick(CategoryAccounts accounts, int position) {
                subscribeCategory(accounts, position);
            }
        });
        recyclerview_category_package.setAdapter(packageCategoryAdapter);
    }

    private void subscribeAccount(Accounts accounts, int position) {
        // Logs the customer and account ids before the request goes out.
        Tools.log("subscribeAccount ", "user_id " + settings.getCustomerInfo(this).getId() + " - account_id " + accounts.getId());
        swipeRefreshLayout.setRefreshing(true);
        // Subscribes the customer to the account plan, passing the country, the type field and the
        // language.
        subscription = WebService.getInstance().getRouter().subscribeAccount(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), accounts.getId(), settings.getCountry().getId(), type, language)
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
                        if (tokenResponse.getError().isStatus()) {
                            snack(getResources().getString(R.string.accountUpgraded));
                            status = "true";
                            // Runs 2000 ms in total with ticks every 1000 ms that do nothing, then
                            // leaves the screen through onBackPressed so the caller gets status
                            // "true"; it is kept in a field so onDestroy can cancel it.
                            countDownTimer = new CountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    onBackPressed();
                                }
                            }.start();
                        } else {
                            snack(tokenResponse.getError().getDesc());
                        }
                    }
                });
    }

    private void subscribeCategory(CategoryAccounts accounts, int position) {
        Tools.log("subscribeCategory ", "id " + settings.getCustomerInfo(this).getId() + " -package_id " + accounts.getId() + " -category_id " + category_id);
        swipeRefreshLayout.setRefreshing(true);
        // Same flow as subscribeAccount, but calls subscribePackage with the package id and
        // category_id and sends no type or language.
        subscription = WebService.getInstance().getRouter().subscribePackage(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), accounts.getId(), category_id, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // Transport failures here open a dialog instead of failing silently; the
                    // message is "" + e.getCause(), so an exception without a cause shows the text
                    // "null".
                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        new AlertDialog.Builder(AccountsListActivity.this)
                                .setType(3)
                                .setTitle(getResources().getString(R.string.packagePrice))
                                .setMessage("" + e.getCause())
                                .setImage(R.drawable.ic_ads_large)
                                .setAnimation(Animation.POP)
                                .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                })
                                .build();
                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (tokenResponse.getError().isStatus()) {
                            snack(getResources().getString(R.string.accountUpgraded));
                            status = "true";
                            countDownTimer = new CountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    onBackPressed();
                                }
                            }.start();
                        } else {
                            snack(tokenResponse.getError().getDesc());
                        }
                    }
                });
    }

    /**
     * Runs both on a tap, through Spork, and directly from initialization. It highlights the
     * accounts tab and hides both category lists. Accounts already loaded are shown again without
     * a network call, and only an empty list triggers getAccounts.
     */
    @BindClick(R.id.accounts_tab)
    private void accounts_tab() {

        category_tab.setBackgroundColor(getResources().getColor(R.color.white));
        accounts_tab.setBackgroundColor(getResources().getColor(R.color.back_color));
        category_tab.setTextColor(getResources().getColor(R.color.gray_calender));
        accounts_tab.setTextColor(getResources().getColor(R.color.white));
        // Hidden first so no empty state from the category side carries over; getAccounts sets it
        // again once its response arrives.
        empty_tv.setVisibility(View.GONE);
        recyclerview_category.setVisibility(View.GONE);
        recyclerview_category_package.setVisibility(View.GONE);
        isAccounts = true;
        if (accountsArrayList.size() > 0) {
            empty_tv.setVisibility(View.GONE);
            recyclerview_accounts.setVisibility(View.VISIBLE);
        } else {
            getAccounts();
        }

    }

    /**
     * Styles the category side, then shows the picker and fetches categories only while the list
     * is still empty. The package list is not touched here, so a package list already on screen
     * stays visible under the picker.
     */
    @BindClick(R.id.category_tab)
    private void categoryTab() {
        categorySelection();
        recyclerview_category.setVisibility(View.VISIBLE);
        if (categoryArrayList.size() > 0) {
            empty_tv.setVisibility(View.GONE);
            recyclerview_category.setVisibility(View.VISIBLE);
        } else {
            getCategories();
        }
    }

    /**
     * Styling and state shared by the category tab and the intent-with-category path; it does not
     * touch either category list, so each caller decides which of them to show.
     */
    private void categorySelection() {
        category_tab.setBackgroundColor(getResources().getColor(R.color.back_color));
        accounts_tab.setBackgroundColor(getResources().getColor(R.color.white));
        category_tab.setTextColor(getResources().getColor(R.color.white));
        accounts_tab.setTextColor(getResources().getColor(R.color.gray_calender));
        empty_tv.setVisibility(View.GONE);
        recyclerview_accounts.setVisibility(View.GONE);
        isAccounts = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unsubscribing keeps a late response from touching views of a destroyed activity, and
     * cancelling the timer keeps onFinish from calling onBackPressed after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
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
        // The home item is the up arrow enabled in initialization; it leaves through onBackPressed
        // so the result is set the same way as on a hardware back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every way out ends here: the up arrow, the back key and the post-subscription timer. It
     * always reports RESULT_OK with the status string under "update" and calls finish itself
     * instead of the superclass method.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }

}
