/*
 * Lets the user choose which categories to filter offers by, then returns that choice to the
 * calling activity as a result Intent. The list comes from a Category passed in under the
 * "categories" extra. When that extra is missing or its list is empty, the list comes from the
 * categories API for the user's country and language instead. The categories list is shared state:
 * the adapter, the select-all toggle and apply all read and change the selected flags of the same
 * Category objects. isAll tracks whether the header checkbox shows everything chosen. Apply
 * returns the selection with update "true", while back or Up returns update "false".
 */
package com.zallatra.ui.activities.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.data.model.Category;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.ui.adapters.filter.FilterCategoryAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_filter_categories_list)
public class CategoryOffersFilterActivity extends AppActivity {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.parentLay)
    View parentLay;

    /**
     * Header checkbox image, whose drawable every path that changes isAll switches to match.
     */
    @BindView(R.id.checkbox)
    ImageView check;


    FilterCategoryAdapter adapter;
    Subscription subscription;
    Intent intent;
    Category category;

    /**
     * Holds the same Category objects the adapter displays, so a flag changed here shows in the
     * list after notifyDataSetChanged.
     */
    ArrayList<Category> categories = new ArrayList<>();
    /**
     * Rebuilt on each apply and filled only when isAll is false.
     */
    ArrayList<Integer> ids = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    /**
     * True means every category counts as chosen, and apply then sends "[]" instead of an id list.
     */
    boolean isAll = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.categorySelect));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // The list is read under the "categories" key, while apply writes it back under
        // "category".
        category = (Category) intent.getSerializableExtra("categories");

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        // A pull to refresh reloads from the server, and onNext then marks every item selected, so
        // any choice made on this screen is lost.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategoriesList();
            }
        });

        // Reuses a selection passed in: the header starts checked and is unchecked once any item
        // is found unselected. For example, flags true, false, true leave isAll false and the
        // header unchecked.
        if (category != null && category.getCategories_list()!=null && category.getCategories_list().size()>0) {
            check.setImageResource(R.drawable.ic_checked);
            isAll = true;
            categories.addAll(category.getCategories_list());
            for (int i=0;i<category.getCategories_list().size();i++){
                if (!categories.get(i).isSelected()) {
                    check.setImageResource(R.drawable.ic_unchecked);
                    isAll = false;
                }
            }

            setUp();
        }
        else
            getCategoriesList();
    }

    private void getCategoriesList() {
        // Hides the select-all and apply area while loading; setUp shows it again.
        parentLay.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(com.zallatra.app.Constants.API_BASE_URL)
                .build();

        Router router = retrofit.create(Router.class);
        language = settings.getLanguage();
        // The request runs on a new thread and results arrive on the main thread, so the
        // subscriber can touch views. The subscription is kept so that back and onDestroy can
        // cancel it.
        subscription = router.getCategoriesList(settings.getCountry().getId(), language)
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
                    public void onNext(CategoriesResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A fresh load replaces the list and selects every item, matching the
                        // checked header set just below.
                        categories.clear();
                        check.setImageResource(R.drawable.ic_checked);
                        isAll = true;
                        categories.addAll(response.getResponse());
                        for (int i=0;i<categories.size();i++){
                            categories.get(i).setSelected(true);
                        }
                        setUp();
                    }
                });

    }

    private void setUp() {
        parentLay.setVisibility(View.VISIBLE);
        // With an empty list no adapter is set, though the select-all area is still shown.
        if (categories != null && categories.size() > 0) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Each call builds a new adapter over the shared categories list.
            adapter = new FilterCategoryAdapter(categories, this, new CategoryClickListener() {
                @Override
                public void onItemClick(Category category, int position) {
                    // Any tap clears the all-selected state, even when the tap leaves every item
                    // selected, so apply will then send an explicit id list.
                    check.setImageResource(R.drawable.ic_unchecked);
                    isAll = false;
                    // Flips only the tapped item, using position as an index into the shared list.
                    if (categories.get(position).isSelected()){
                        categories.get(position).setSelected(false);
                    } else {
                        categories.get(position).setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @BindClick(R.id.selectAll)
    private void applyAll(){
        // Sets every item to the opposite of the current header state and flips the header to
        // match.
        if (isAll){
            check.setImageResource(R.drawable.ic_unchecked);
            isAll = false;
            for (int i=0;i<categories.size();i++){
                categories.get(i).setSelected(false);
            }
        } else {
            check.setImageResource(R.drawable.ic_checked);
            isAll = true;
            for (int i=0;i<categories.size();i++){
                categories.get(i).setSelected(true);
            }
        }
        // adapter stays null until a non-empty list has been set up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @BindClick(R.id.applyView)
    private void apply(){
        ids.clear();
        names.clear();
        String s;
        // When all are chosen, the "id" extra is "[]" and names stays empty. Otherwise
        // ids.toString() gives text such as "[3, 7]" for selected ids 3 and 7, with names holding
        // the matching names. With no item selected, ids is empty and s is also "[]".
        if (isAll){
            s = "[]";
        }else {
            for (int i=0;i<categories.size();i++){
                if (categories.get(i).isSelected()) {
                    ids.add(categories.get(i).getId());
                    names.add(categories.get(i).getName());
                }
            }
            s = ids.toString();
        }
        // Wraps the list, with its current flags, in a new Category so the selection travels with
        // the result.
        category = new Category();
        category.setCategories_list(categories);
        intent = new Intent();
        intent.putExtra("category", category);
        intent.putExtra("id", s);
        intent.putExtra("name", names.toString());
        intent.putExtra("update", "true");
        // RESULT_OK is set both here and on back; the "update" extra is what tells the two apart.
        setResult(Activity.RESULT_OK, intent);
        finish();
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
        // Cancels a load still in flight before finishing.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        intent = new Intent();
        intent.putExtra("update", "false");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending load from delivering to views of a destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
