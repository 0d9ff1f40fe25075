/*
 * Shows the child categories of one category in a three-column grid, loaded from the web service,
 * and lets the search field filter that list locally. The launching Intent can carry up to four
 * Category extras: "category" is the one whose children are fetched, and "baseCategory",
 * "SubCategory" and "ModelCategory" record the path taken so far and are handed on to the next
 * screen. Tapping a child that has children of its own opens another instance of this activity one
 * level deeper; any other tap opens the product list. The adapter is built before the first fetch
 * because the fetch callback notifies it. The cart and chat badges are refreshed from settings on
 * each resume.
 */
package com.zallatra.ui.activities.category;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.data.model.Category;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.adapters.search.SearchCategoryAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_category_sub_list)
public class CategoryListActivity extends AppActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.chatCount)
    TextView chatCount;
    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindComponent(Cache.class)
    Cache cache;

    /**
     * category is the level shown on this screen; the other three are path levels read from the
     * Intent, and any of them may be null.
     */
    Category category, baseCategory, subCategory, ModelCategory;
    /**
     * Stays empty unless a "category" extra arrives; in that case no fetch runs at startup, but a
     * pull-to-refresh would still send this empty id.
     */
    String category_id = "";
    SearchCategoryAdapter categoriesAdapter;
    /**
     * Owned by this activity and passed to the adapter, so it is cleared and refilled in place
     * rather than replaced, keeping the adapter's reference valid.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * Holds only the most recent fetch, so onDestroy can unsubscribe it and the callbacks no
     * longer touch the views.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before initialization, which reads the bound views and the cache.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSubCategoriesList();
            }
        });

        // Keys are case-sensitive and must match the putExtra calls below, including the
        // capitalised "SubCategory" and "ModelCategory".
        category = (Category) getIntent().getSerializableExtra("category");
        baseCategory = (Category) getIntent().getSerializableExtra("baseCategory");
        subCategory = (Category) getIntent().getSerializableExtra("SubCategory");
        ModelCategory = (Category) getIntent().getSerializableExtra("ModelCategory");

        // Must run before getSubCategoriesList, whose onNext calls notifyDataSetChanged on the
        // adapter created here.
        setUpCategories();


        if (subCategory != null) {
            cache.setSubCategory(subCategory);
        }

        if (category != null) {
            title.setText(category.getName());
            category_id = category.getId() + "";
            getSubCategoriesList();
        }


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        // Both callbacks filter the already-loaded list on the client. They return false, so the
        // SearchView also performs its default submit action using the searchable info set above.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                categoriesAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                categoriesAdapter.getFilter().filter(newText);
                return false;
            }
        });

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        ImageView search_mag_icon = searchView.findViewById(R.id.search_mag_icon);
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        search_mag_icon.setColorFilter(getResources().getColor(R.color.search_color_text));

        EditText search_src_text = searchView.findViewById(R.id.search_src_text);
        search_src_text.setHintTextColor(getResources().getColor(R.color.search_color_text));
        search_src_text.setTextColor(getResources().getColor(R.color.search_color_text));
        // Replaces the default close behaviour so that clearing also resets the adapter filter and
        // shows the full list again.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoriesAdapter.getFilter().filter("");
                searchView.setQueryHint(getResources().getString(R.string.searchCategory));
                searchView.setQuery("", false);
                hideInputType();
            }
        });

    }

    /**
     * Shows the spinner, then requests the children of category_id for the current language and
     * country. The work runs on a new thread and results arrive on the main thread, where the
     * views may be changed. On error the spinner is hidden and the old list stays.
     */
    private void getSubCategoriesList() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getSubCategoriesList(language, settings.getCountry().getId(), category_id).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(CategoriesResponse CategoriesResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Replaces the list contents with the response instead of appending, so a
                        // refresh leaves no duplicates.
                        categoryArrayList.clear();
                        categoryArrayList.addAll(CategoriesResponse.getResponse());
                        categoriesAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void setUpCategories() {
        hideInputType();
        RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(this, 3);
        recyclerview.setLayoutManager(recyclerViewLayoutManager);
        // The tapped child's position in the extras follows the path depth. At the top level,
        // where subCategory is null, it becomes "SubCategory". One level down, with subCategory
        // set and ModelCategory null, it becomes "ModelCategory". With both set, neither extra is
        // added.
        categoriesAdapter = new SearchCategoryAdapter(categoryArrayList, this, R.layout.item_categories_sub_list, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                if (category != null && category.isHas_category()) {
                    cache.setSubCategory(category);
                    Intent intent = new Intent(CategoryListActivity.this, CategoryListActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("baseCategory", baseCategory);
                    if (subCategory == null) {
                        intent.putExtra("SubCategory", category);
                    } else if (ModelCategory == null) {
                        intent.putExtra("ModelCategory", category);
                    }
                    // Request code 9 is matched in onActivityResult.
                    startActivityForResult(intent, 9);
                } else {
                    Intent intent = new Intent(CategoryListActivity.this, ProductsListActivity.class);
                    intent.putExtra("category", category);
                    // For products, the second level passes on the existing subCategory together
                    // with the tapped child as "ModelCategory". The top level passes the tapped
                    // child as "SubCategory".
                    if (subCategory == null) {
                        intent.putExtra("SubCategory", category);
                    } else if (ModelCategory == null) {
                        intent.putExtra("SubCategory", subCategory);
                        intent.putExtra("ModelCategory", category);
                    }
                    intent.putExtra("baseCategory", baseCategory);
                    startActivityForResult(intent, 9);
                }
            }

        });
        recyclerview.setAdapter(categoriesAdapter);
    }

    @BindClick(R.id.viewAll)
    private void viewAll() {
        Intent intent = new Intent(CategoryListActivity.this, ProductsListActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("baseCategory", baseCategory);
        if (subCategory != null) {
            intent.putExtra("SubCategory", category);
        }
        startActivityForResult(intent, 9);
    }

    @BindClick(R.id.cart)
    private void cart() {
        Intent intent = new Intent(this, CartListActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.search)
    private void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.chat)
    private void toolbarChat() {
        // Chat needs a logged-in customer; otherwise the login flow is started instead.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(this);
        } else {
            Intent intent = new Intent(this, ChatListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not once in onCreate, so counts changed in the cart or chat
        // screens show on return.
        checkCart();
    }

    private void checkCart() {
        // INVISIBLE rather than GONE keeps the badge's layout space, so the toolbar does not shift
        // when the count reaches zero.
        if (settings.getCartCount() > 0) {
            cartCount.setText("" + settings.getCartCount());
            cartCount.setVisibility(View.VISIBLE);

        } else {
            cartCount.setVisibility(View.INVISIBLE);
        }

        // Counts may be null, so it is checked before the chat number is read.
        if (settings.getCounts() != null && settings.getCounts().getChats() > 0) {
            chatCount.setText("" + settings.getCounts().getChats());
            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops a late response from updating the swipe
        // layout or the adapter of a finished activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (9 == requestCode) {
            if (resultCode == RESULT_OK) {
                if (ModelCategory != null) {
                    ModelCategory = null;
                } else if (subCategory != null) {
                    subCategory = null;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow takes the same path as the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    @BindClick(R.id.back_button)
    public void onBackPressed() {
        finish();
    }

}
