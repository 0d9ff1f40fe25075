/*
 * Lets the user pick one category and returns it to the calling activity as a result. The
 * top-level list comes from the Stores object passed in the "store" extra. getSubCategoriesList
 * fetches child categories and, by its level argument, shows them in the top, sub or model list,
 * with one list visible at a time. Tapping a final entry puts category_id, category_name and
 * update="true" into the result and finishes. Back and the toolbar up button step back one list,
 * and from the top list they finish with update="false", while the search box filters whichever
 * list is visible.
 */
package com.zallatra.ui.activities.category;

import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.ui.adapters.product.add.ProductAddCategoriesAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Which list is visible is the navigation state: each handler below checks the three
 * RecyclerViews' visibility in the order top, sub, model to decide what to filter or where back
 * goes.
 */
@BindLayout(R.layout.activity_categories_list)
public class CategoryOffersAddActivity extends AppActivity {

    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.categoryRecyclerView)
    RecyclerView categoryRecyclerView;
    /**
     * Adapter for the top list; it stays null until setUpCategories runs, which happens only when
     * a store extra is present or a level-1 fetch returns, so every use checks for null.
     */
    ProductAddCategoriesAdapter categoriesAdapter;
    /**
     * Top-level categories, filled from the store extra and appended to, never replaced, by
     * level-1 fetches.
     */
    ArrayList<Category> categoryArrayList;
    Subscription subscription;
    @BindView(R.id.categorySubRecyclerView)
    RecyclerView categorySubRecyclerView;
    /**
     * Adapter for the sub list, rebuilt from scratch each time setUpSubCategories runs and null
     * until then.
     */
    ProductAddCategoriesAdapter categoriesSubAdapter;
    /**
     * Adapter for the model list, built by setUpModel; going back from the model list checks
     * categoriesSubAdapter, not this one.
     */
    ProductAddCategoriesAdapter modelAdapter;
    @BindView(R.id.modelRecyclerView)
    RecyclerView modelRecyclerView;
    @BindView(R.id.title)
    TextView title;
    /**
     * Store read from the "store" extra; null when the extra is missing.
     */
    Stores stores;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Creates the list eagerly so onCreate and the fetch callback can addAll without a null check.
     */
    public CategoryOffersAddActivity() {
        categoryArrayList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any bound field is read; the toolbar, title and lists below stay null
        // until Spork binds them.
        Spork.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        title.setText(getString(R.string.selectCategory));

        // Without a store extra the top list never gets an adapter, so it shows nothing and the
        // search handlers find no adapter to filter.
        if (getIntent().getSerializableExtra("store") != null) {
            stores = (Stores) getIntent().getSerializableExtra("store");
            // Copies the store's categories into the activity's own list, so later level-1 fetches
            // append to this list rather than to the store's.
            categoryArrayList.addAll(stores.getCategories());
            setUpCategories();
        }


        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads nothing; it only stops the spinner at once, which is
                // otherwise driven by getSubCategoriesList.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration, which the default submit
        // handling can use because the listener below returns false.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // With the next line, lets the field stretch to full width and keeps it expanded instead
        // of collapsing to an icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView magImage = searchView.findViewById(R.id.search_mag_icon);
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        magImage.setColorFilter(getResources().getColor(R.color.search_color_text));

        // filter whichever list is currently shown
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only the first visible list with a built adapter is filtered; for example, while
                // the model list shows, the top and sub checks fail on visibility and modelAdapter
                // receives the query.
                if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter(query);
                } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                    categoriesSubAdapter.getFilter().filter(query);
                } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                    modelAdapter.getFilter().filter(query);
                }
                // Returning false leaves the SearchView's default submit handling in place as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter(newText);
                } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                    categoriesSubAdapter.getFilter().filter(newText);
                } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                    modelAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        // Clearing the box also clears the visible list's filter explicitly, then resets hint and
        // query without submitting and calls hideInputType.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter("");
                } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                    categoriesSubAdapter.getFilter().filter("");
                } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                    modelAdapter.getFilter().filter("");
                }
                searchView.setQueryHint(getResources().getString(R.string.searchCategory));
                searchView.setQuery("", false);
                hideInputType();
            }
        });
    }

    private void setUpCategories() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);

        // Picking a top-level entry ends the activity at once; this listener never opens the sub
        // list.
        categoriesAdapter = new ProductAddCategoriesAdapter(categoryArrayList, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                Intent intent = new Intent();
                // The id travels as a string, for example id 42 becomes "42"; the caller reads
                // update="true" to know a choice was made.
                intent.putExtra("category_id", category.getId() + "");
                intent.putExtra("category_name", category.getName());
                intent.putExtra("update", "true");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        categoryRecyclerView.setAdapter(categoriesAdapter);
        // Resets the visible list's filter to empty so an earlier query does not narrow the
        // freshly built list; the same block follows each setup.
        if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
            categoriesAdapter.getFilter().filter("");
        } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
            categoriesSubAdapter.getFilter().filter("");
        } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
            modelAdapter.getFilter().filter("");
        }
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        // The false argument only replaces the text without submitting it.
        searchView.setQuery("", false);
        hideInputType();
    }

    /**
     * Fetches the children of category_id for the inherited language and the country from
     * settings; level 1 appends to the top list, 2 replaces the sub list, and any other value
     * replaces the model list.
     */
    private void getSubCategoriesList(String category_id, final int level) {
        swipeRefreshLayout.setRefreshing(true);
        // The request runs on a new thread and the callbacks on the main thread, which the view
        // updates in onNext require.
        subscription = WebService.getInstance().getRouter().getSubCategoriesList(language, settings.getCountry().getId(), category_id).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the spinner; the list on screen and the
                        // visible level stay as they were.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(CategoriesResponse categoriesResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (level == 1) {
                            // Appending keeps the store's categories first and adds the fetched
                            // ones after them.
                            categoryArrayList.addAll(categoriesResponse.getResponse());
                            setUpCategories();
                        } else if (level == 2) {
                            setUpSubCategories(categoriesResponse.getResponse());
                        } else {
                            setUpModel(categoriesResponse.getResponse());
                        }
                    }
                });
    }

    /**
     * The parameter shadows the field of the same name, so the fetched list goes only to the sub
     * adapter and the top list is left untouched.
     */
    private void setUpSubCategories(ArrayList<Category> categoryArrayList) {
        // Exactly one list is left visible, which the search and back handlers rely on.
        categoryRecyclerView.setVisibility(View.GONE);
        categorySubRecyclerView.setVisibility(View.VISIBLE);
        modelRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categorySubRecyclerView.setLayoutManager(linearLayoutManager);

        categoriesSubAdapter = new ProductAddCategoriesAdapter(categoryArrayList, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                // An entry with children opens them in the model list through a level-3 fetch; a
                // leaf returns the selection.
                if (category.isHas_category()) {
                    getSubCategoriesList(category.getId() + "", 3);
                } else {
                    modelRecyclerView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("category_id", category.getId() + "");
                    intent.putExtra("category_name", category.getName());
                    intent.putExtra("update", "true");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        categorySubRecyclerView.setAdapter(categoriesSubAdapter);
        // Sub was just made visible and top hidden, so this resolves to clearing the sub adapter's
        // filter.
        if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
            categoriesAdapter.getFilter().filter("");
        } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
            categoriesSubAdapter.getFilter().filter("");
        } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
            modelAdapter.getFilter().filter("");
        }
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        searchView.setQuery("", false);
        hideInputType();
    }

    /**
     * Shows fetched children as the third level; as in setUpSubCategories, the parameter shadows
     * the field.
     */
    private void setUpModel(ArrayList<Category> categoryArrayList) {
        modelRecyclerView.setVisibility(View.VISIBLE);
        categorySubRecyclerView.setVisibility(View.GONE);
        categoryRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        modelRecyclerView.setLayoutManager(linearLayoutManager);

        // Every model entry is a final choice, so this listener returns the result and finishes.
        modelAdapter = new ProductAddCategoriesAdapter(categoryArrayList, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                Intent intent = new Intent();
                intent.putExtra("category_id", category.getId() + "");
                intent.putExtra("category_name", category.getName());
                intent.putExtra("update", "true");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        modelRecyclerView.setAdapter(modelAdapter);
        if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
            categoriesAdapter.getFilter().filter("");
        } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
            categoriesSubAdapter.getFilter().filter("");
        } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
            modelAdapter.getFilter().filter("");
        }
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        searchView.setQuery("", false);
        hideInputType();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through the same level-by-level back logic as the system
            // back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // From the top list, back ends the activity; the result is still RESULT_OK, with
        // update="false" telling the caller nothing was chosen.
        if (categoryRecyclerView.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            intent.putExtra("update", "false");
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
            // From the sub list, back returns to the top list; this path needs categoriesAdapter
            // to exist, otherwise the final else finishes instead.
            categoryRecyclerView.setVisibility(View.VISIBLE);
            categorySubRecyclerView.setVisibility(View.GONE);
            modelRecyclerView.setVisibility(View.GONE);
            // Top was just made visible and categoriesAdapter was checked above, so the first
            // branch runs and clears its filter.
            if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                categoriesAdapter.getFilter().filter("");
            } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                categoriesSubAdapter.getFilter().filter("");
            } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                modelAdapter.getFilter().filter("");
            } else {
                Intent intent = new Intent();
                intent.putExtra("update", "false");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            searchView.setQueryHint(getResources().getString(R.string.searchCategory));
            searchView.setQuery("", false);
            hideInputType();
        } else if (modelRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
            // From the model list, back returns to the sub list when categoriesSubAdapter exists.
            categoryRecyclerView.setVisibility(View.GONE);
            categorySubRecyclerView.setVisibility(View.VISIBLE);
            modelRecyclerView.setVisibility(View.GONE);
            if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                categoriesAdapter.getFilter().filter("");
            } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                categoriesSubAdapter.getFilter().filter("");
            } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                modelAdapter.getFilter().filter("");
            } else {
                Intent intent = new Intent();
                intent.putExtra("update", "false");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            searchView.setQueryHint(getResources().getString(R.string.searchCategory));
            searchView.setQuery("", false);
            hideInputType();
        } else {
            // Reached when no list is visible or the adapter for the level above is null; the
            // activity finishes as if back were pressed on the top list.
            Intent intent = new Intent();
            intent.putExtra("update", "false");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
