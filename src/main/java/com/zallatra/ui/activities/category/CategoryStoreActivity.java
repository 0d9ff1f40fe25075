/*
 * Shows the categories for the user's country and language in a three-column grid, lets the user
 * narrow them with a search query, and returns the tapped category to the calling activity.
 * onCreate sets up the toolbar, starts the first load, wires pull to refresh and styles the search
 * field. Each successful load builds a new CategoriesAdapter, and the search callbacks filter
 * through whichever adapter is current. A tap sets a result with update "true" and finishes, while
 * back or Up sets one with update "false".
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Category;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.ui.adapters.category.CategoriesAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_categories_list)
public class CategoryStoreActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.categoryRecyclerView)
    RecyclerView recyclerview;

    @BindView(R.id.searchView)
    SearchView searchView;

    Subscription subscription;
    /**
     * Cleared on refresh and on each successful load, but setUpCategories gives the response list
     * itself to the adapter, so this list is not what the grid shows.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * Stays null until the first load succeeds, which is why every search path checks it before
     * filtering.
     */
    CategoriesAdapter categoriesAdapter;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getString(R.string.selectCategory));
        // The first load starts before the refresh listener is attached; getCategories turns the
        // spinner on itself.
        getCategories();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                categoryArrayList.clear();
                getCategories();
            }
        });
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        // The close button and magnifier icon are looked up by their ids inside SearchView and
        // tinted with the same color as the query text above.
        ImageView icon = searchView.findViewById(R.id.search_close_btn);
        ImageView searchViewIcon = searchView.findViewById(R.id.search_mag_icon);
        icon.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchViewIcon.setColorFilter(getResources().getColor(R.color.search_color_text));
        // Attaches the searchable configuration registered for this activity's component, if there
        // is one.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the field take the full available width and keeps it expanded rather than collapsed
        // to an icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        // Filtering runs both on submit and on every text change, so the grid narrows as the user
        // types. Returning false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter(s);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
        // Replaces the close button's click handling: an empty query resets the filter to show all
        // categories, the hint is set again, and hideInputType is called.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter("");
                }
                searchView.setQueryHint(getResources().getString(R.string.searchCategory));
                hideInputType();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a load still running so its callbacks do not reach destroyed views.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void getCategories() {
        swipeRefreshLayout.setRefreshing(true);
        // Uses the shared router from WebService, with settings and language taken from
        // AppActivity. The request runs on a new thread and the subscriber runs on the main
        // thread.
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
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            // Only I/O failures are shown to the user, as a connection status.
                            showConnectionStatus(false);

                        } else {
                            String error = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(CategoriesResponse categoriesResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (categoryArrayList.size() > 0) {
                            categoryArrayList.clear();
                        }
                        // Each success builds a new adapter over the categories in the response.
                        setUpCategories(categoriesResponse.getResponse());
                    }
                });
    }


    /**
     * The parameter shadows the field of the same name, so the adapter holds the response list
     * rather than the field.
     */
    private void setUpCategories(ArrayList<Category> categoryArrayList) {
        recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        categoriesAdapter = new CategoriesAdapter(categoryArrayList, this, R.layout.item_categories_sub_list, false, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                Intent intent = new Intent();
                // The id is sent as a String, so id 12 becomes "12", and the name and update
                // "true" are sent alongside it.
                intent.putExtra("category_id", "" + category.getId());
                intent.putExtra("category_name", category.getName());
                intent.putExtra("update", "true");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        recyclerview.setAdapter(categoriesAdapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Backing out still reports RESULT_OK; a caller can tell this from a pick only by update
        // "false" and the absent category extras.
        Intent intent = new Intent();
        intent.putExtra("update", "false");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
