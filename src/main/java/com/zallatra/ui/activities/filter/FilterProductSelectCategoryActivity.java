/*
 * Lets a logged-in user pick a category for a product filter, then, where the server reports
 * children, a sub-category and a model. There are three stacked lists, and only one is VISIBLE at
 * a time; that visibility is the only record of the current level. Search, pull-to-refresh and
 * back all read it to decide which adapter to act on. Each list arrives through an RxJava request
 * to WebService, and a tapped item is recorded in the selection fields. Once a leaf is chosen,
 * getProperties either returns the pick to the caller at once or opens FilterProductAddActivity
 * with request code 3, whose result onActivityResult relays back.
 */
package com.zallatra.ui.activities.filter;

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
import com.zallatra.data.model.EditProduct;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.data.response.PropertiesResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.product.add.ProductAddCategoriesAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_add_category)
public class FilterProductSelectCategoryActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.categoryRecyclerView)
    RecyclerView categoryRecyclerView;

    /**
     * Third level: the models shown after a sub-category with children is chosen.
     */
    @BindView(R.id.modelRecyclerView)
    RecyclerView modelRecyclerView;

    @BindView(R.id.categorySubRecyclerView)
    RecyclerView categorySubRecyclerView;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.searchView)
    SearchView searchView;

    /**
     * The sub-category adapter and the model adapter are rebuilt from scratch each time their list
     * arrives, so a null value means that level has never been loaded on this screen.
     */
    ProductAddCategoriesAdapter categoriesSubAdapter;
    ProductAddCategoriesAdapter modelAdapter;
    /**
     * Wraps categoryArrayList directly, so refreshing the top level means mutating that list in
     * place and notifying this adapter.
     */
    ProductAddCategoriesAdapter categoriesAdapter;

    /**
     * Read from the launching intent and passed unchanged to FilterProductAddActivity.
     */
    EditProduct filter ;

    /**
     * Backing list shared with categoriesAdapter; replacing the instance instead of clearing and
     * refilling it would leave the adapter showing stale data.
     */
    ArrayList<Category> categoryArrayList =new ArrayList<>();

    /**
     * Sent as the "update" extra whenever back closes this screen; it is not reassigned in this
     * class, so the caller always receives "false" on that path.
     */
    String status ="false";
    /**
     * A null, empty or literal "null" value selects the store-independent category endpoint in
     * getCategories.
     */
    String store_id ="";
    /**
     * The selection path: categoryBase is the top-level pick, subcategory the second level and
     * model the third. ProuctCategory is whichever item was tapped last, and it is returned as the
     * "category" extra.
     */
    Category category;
    Category subcategory;
    Category model;
    Category categoryBase;
    Category ProuctCategory;
    /**
     * Copied from the last tapped item and sent back as a string, for example 1 becomes "1".
     */
    int is_online = 0;

    /**
     * Each request overwrites this field, so onDestroy can cancel only the most recent one.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initialization, which dereferences the bound toolbar, title and list
        // views.
        Spork.bind(this);

        // Without a customer login the login screen opens and this one finishes; initialization is
        // skipped, so no request is sent.
        if (!settings.isCustomerLogin()){
            Tools.goLogin(this);
            finish();
        }else {

            initialization();
        }

    }

    private void initialization() {

        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        title.setText(getString(R.string.selectCategory));

        // Any of these extras may be absent; the chain below starts at the deepest supplied level
        // that still has children.
        category = (Category) getIntent().getSerializableExtra("category");
        categoryBase = (Category)getIntent().getSerializableExtra("categoryBase");
        subcategory = (Category) getIntent().getSerializableExtra("subcategory");
        filter = (EditProduct)getIntent().getSerializableExtra("filter");
        store_id = getIntent().getStringExtra("store_id");

        // Default refresh handler only stops the spinner; the top-level branch below replaces it
        // with one that reloads.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Example: with a subcategory that has children, only its models load (index 3). If only
        // categoryBase is given, its sub-categories load. If only category is given, its children
        // are appended to categoryArrayList and shown as the top-level list.
        if(subcategory !=null && subcategory.isHas_category()) {
            getSubCategoriesList(subcategory.getId() + "", 3);
        }else if(categoryBase !=null && categoryBase.isHas_category()) {
            getSubCategoriesList(categoryBase.getId() + "", 2);
            // Visibility is switched before the response arrives, so search and back already
            // target the sub-category list while it loads.
            categorySubRecyclerView.setVisibility(View.VISIBLE);
            categoryRecyclerView.setVisibility(View.GONE);
            modelRecyclerView.setVisibility(View.GONE);

        }else if(category !=null && category.isHas_category()) {
            getSubCategoriesList(category.getId() + "", 1);
        }else {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
            // Pull-to-refresh reloads the list only when starting at the top level. It reloads only
            // while that list is showing; otherwise it just stops the spinner.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
                        getCategories();
                    }else {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                }
            });
            // The adapter must exist before getCategories runs, because its onNext calls
            // categoriesAdapter.notifyDataSetChanged.
            setUpCategories();
            getCategories();
        }


        // Uses the searchable configuration registered for this activity's own component.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        ImageView icon = searchView.findViewById(R.id.search_mag_icon);
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        icon.setColorFilter(getResources().getColor(R.color.search_color_text));
        // An unlimited width lets the field span the toolbar, and turning off iconified-by-default
        // keeps it expanded rather than collapsed to an icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));

        // Both callbacks filter only the adapter of the visible list, checked from the top level
        // down; returning false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {

                if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
                    categoriesAdapter.getFilter().filter(text);
                }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
                    categoriesSubAdapter.getFilter().filter(text);
                }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
                    modelAdapter.getFilter().filter(text);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {

                if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
                    categoriesAdapter.getFilter().filter(text);
                }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
                    categoriesSubAdapter.getFilter().filter(text);
                }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
                    modelAdapter.getFilter().filter(text);
                }
                return false;
            }
        });
        // Clears the filter on the visible list as well as the typed text, so the full list comes
        // back, and then hides the keyboard.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
                    categoriesAdapter.getFilter().filter("");
                }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
                    categoriesSubAdapter.getFilter().filter("");
                }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
                    modelAdapter.getFilter().filter("");
                }

                searchView.setQueryHint(getResources().getString(R.string.searchCategory));
                searchView.setQuery("", false);
                hideInputType();
            }
        });

    }

    /**
     * Loads the top-level categories, either for all stores or for store_id alone, using the
     * country from settings and the current language.
     */
    private void getCategories() {
        swipeRefreshLayout.setRefreshing(true);

        Observable<CategoriesResponse> req;

        if(store_id==null || store_id.isEmpty() || store_id.equals("null")) {
            req = WebService.getInstance().getRouter().getCategoriesList(settings.getCountry().getId(), language);
        }else {
            req = WebService.getInstance().getRouter().getCategoriesListStore(settings.getCountry().getId(), store_id, language);
        }

        // The request runs on a new thread and results come back on the main thread, because every
        // callback touches views.
        subscription = req.subscribeOn(Schedulers.newThread())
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
                    public void onNext(CategoriesResponse response) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Clearing in place instead of assigning a new list keeps the instance
                        // that categoriesAdapter holds, so a refresh replaces the items rather
                        // than appending to them.
                        if (categoryArrayList.size() > 0) {
                            categoryArrayList.clear();
                        }

                        categoryArrayList.addAll(response.getResponse());

                        categoriesAdapter.notifyDataSetChanged();

                        categoryRecyclerView.setVisibility(View.VISIBLE);


                    }
                });
    }

    /**
     * Shows the top-level list, hides the other two and builds its adapter over categoryArrayList;
     * a tap on an item goes to canPost.
     */
    private void setUpCategories() {
        categoryRecyclerView.setVisibility(View.VISIBLE);
        categorySubRecyclerView.setVisibility(View.GONE);
        modelRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);

        categoriesAdapter = new ProductAddCategoriesAdapter(categoryArrayList, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category p, int pos) {

                canPost(p);

            }
        });
        categoryRecyclerView.setAdapter(categoriesAdapter);

        // The top list was made VISIBLE just above, so the first branch runs and clears any filter
        // text carried over from another level.
        if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
            categoriesAdapter.getFilter().filter("");
        }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
            categoriesSubAdapter.getFilter().filter("");
        }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
            modelAdapter.getFilter().filter("");
        }

        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        searchView.setQuery("", false);
        hideInputType();
    }


    // index 1: top categories, 2: sub-categories, otherwise models
    private void getSubCategoriesList(String categoryId,int index) {
        // Uses one endpoint for every level and fetches the children of categoryId; only the index
        // decides which list shows them. For example, canPost passes 2, so the result goes to
        // setUpSubCategories.
        swipeRefreshLayout.setRefreshing(true);
        Observable<CategoriesResponse> req = WebService.getInstance().getRouter().getSubCategoriesList(language, settings.getCountry().getId(), categoryId);
        subscription = req.subscribeOn(Schedulers.newThread())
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
                    public void onNext(CategoriesResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Index 1 adds the response to whatever categoryArrayList already holds,
                        // then builds the top-level adapter over it.
                        if(index ==1) {
                            categoryArrayList.addAll(response.getResponse());
                            setUpCategories();
                        }else if(index ==2){
                            setUpSubCategories(response.getResponse());
                        }else {
                            setUpModel(response.getResponse());
                        }

                    }
                });
    }

    /**
     * Fetches the properties of a leaf category, then either closes this screen with empty detail
     * fields or opens the detail screen.
     */
    private void getProperties(Category product) {
        swipeRefreshLayout.setRefreshing(true);
        Observable<PropertiesResponse> req = WebService.getInstance().getRouter().getPropertiesByCategory(language, settings.getCountry().getId(), product.getId() + "");
        subscription = req.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PropertiesResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(PropertiesResponse response) {
                        // Returns at once only when the property list is present and empty and the
                        // product has neither the size flag nor the colour flag; for example
                        // is_size 0, is_color 0 and an empty list. A null list falls to the else
                        // branch.
                        if(response.getResponse() !=null && response.getResponse().size() == 0 &&
                                product.getIs_size() ==0 && product.getIs_color() ==0){

                            Intent intent = new Intent();
                            intent.putExtra("categories", product.getId() + "");
                            intent.putExtra("categoryBase", categoryBase);
                            intent.putExtra("subcategory", subcategory);
                            intent.putExtra("model", model);
                            intent.putExtra("category", ProuctCategory);
                            // "[]" marks each detail field as empty, and "update" set to "true" is
                            // the same marker that onActivityResult looks for in a relayed result.
                            intent.putExtra("properties", "[]");
                            intent.putExtra("sizes", "[]");
                            intent.putExtra("colors", "[]");
                            intent.putExtra("color_size", "[]");
                            intent.putExtra("color_size_name", "[]");
                            intent.putExtra("is_online", is_online + "");
                            intent.putExtra("update","true");
                            setResult(Activity.RESULT_OK,intent);

                            finish();

                        }else {
                            // Attaches the properties to the product, so the detail screen
                            // receives them inside the serialized "category" extra.
                            product.setProperties(response.getResponse());

                            Intent intent = new Intent(FilterProductSelectCategoryActivity.this,FilterProductAddActivity.class);
                            intent.putExtra("category", product);
                            intent.putExtra("categoryBase", categoryBase);
                            intent.putExtra("subcategory", subcategory);
                            intent.putExtra("model", model);
                            intent.putExtra("is_online", is_online + "");
                            intent.putExtra("filter", filter);
                            // Request code 3 is the only one that onActivityResult acts on.
                            startActivityForResult(intent, 3);


                        }
                    }
                });
    }

    /**
     * Builds a fresh adapter for the second level. A tap records the sub-category, then either
     * loads its models or, when it has none, fetches its properties.
     */
    private void setUpSubCategories(ArrayList<Category> data) {

        categoryRecyclerView.setVisibility(View.GONE);
        categorySubRecyclerView.setVisibility(View.VISIBLE);
        modelRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categorySubRecyclerView.setLayoutManager(layoutManager);

        categoriesSubAdapter = new ProductAddCategoriesAdapter(data, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category p, int pos) {

                subcategory = p;
                ProuctCategory = p;
                is_online = p.getIs_online();

                if(p.isHas_category()) {
                    getSubCategoriesList(p.getId() + "", 3);
                }else {
                    // Clears a model picked on an earlier pass, so it is not returned together
                    // with a different sub-category.
                    model = null;
                    modelRecyclerView.setVisibility(View.GONE);
                    getProperties(p);
                }


            }
        });
        categorySubRecyclerView.setAdapter(categoriesSubAdapter);


        if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
            categoriesAdapter.getFilter().filter("");
        }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
            categoriesSubAdapter.getFilter().filter("");
        }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
            modelAdapter.getFilter().filter("");
        }

        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        searchView.setQuery("", false);
        hideInputType();
    }

    /**
     * Builds a fresh adapter for the third level; models are always leaves here, so a tap goes
     * straight to getProperties.
     */
    private void setUpModel(ArrayList<Category> data) {

        modelRecyclerView.setVisibility(View.VISIBLE);
        categorySubRecyclerView.setVisibility(View.GONE);
        categoryRecyclerView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        modelRecyclerView.setLayoutManager(layoutManager);

        modelAdapter = new ProductAddCategoriesAdapter(data, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category p, int pos) {

                is_online = p.getIs_online();
                model = p ;
                ProuctCategory = p;
                getProperties(p);

            }
        });
        modelRecyclerView.setAdapter(modelAdapter);


        if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
            categoriesAdapter.getFilter().filter("");
        }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
            categoriesSubAdapter.getFilter().filter("");
        }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
            modelAdapter.getFilter().filter("");
        }

        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        searchView.setQuery("", false);
        hideInputType();
    }

    /**
     * Handles a tap on the top-level list by recording the pick as categoryBase, then either
     * loading its sub-categories or fetching properties when it has none.
     */
    private void canPost(final Category product) {

        categoryBase =product;
        ProuctCategory = product ;
        is_online = product.getIs_online();

        if(product.isHas_category()) {
            getSubCategoriesList(product.getId() + "",2);
        }else {
            categorySubRecyclerView.setVisibility(View.GONE);
            modelRecyclerView.setVisibility(View.GONE);;
            // Clears deeper picks left from an earlier path, so the returned extras match this
            // leaf.
            subcategory = null;
            model = null;
            getProperties(product);
        }

    }

    /**
     * Only an OK result for request code 3 carrying "update" equal to "true" is relayed; any other
     * result leaves this screen open at its current level.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (3==requestCode && resultCode==Activity.RESULT_OK) {

            if(data.getStringExtra("update") !=null && data.getStringExtra("update").equals("true")){
                Intent intent = new Intent();
                // Appending "" to a missing extra yields the string "null" rather than null.
                intent.putExtra("categories", data.getStringExtra("categories") + "");
                // The selection path comes from this activity's own fields, while the detail
                // strings come from the child's result.
                intent.putExtra("categoryBase", categoryBase);
                intent.putExtra("subcategory", subcategory);
                intent.putExtra("model", model);
                intent.putExtra("category", ProuctCategory);
                intent.putExtra("color_size", data.getStringExtra("color_size"));
                intent.putExtra("color_size_name", data.getStringExtra("color_size_name"));
                intent.putExtra("properties", data.getStringExtra("properties"));
                intent.putExtra("sizes", data.getStringExtra("sizes"));
                intent.putExtra("colors", data.getStringExtra("colors"));
                intent.putExtra("is_online", is_online + "");
                intent.putExtra("update",data.getStringExtra("update"));
                setResult(Activity.RESULT_OK,intent);

                finish();

            }


        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the latest request, so its callbacks cannot touch views after the activity is
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Sends the toolbar's up arrow through onBackPressed, so both ways of going back step up
        // through the same levels.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // At the top level, back closes the screen and reports "update" as status.
        if(categoryRecyclerView.getVisibility() == View.VISIBLE){
            Intent intent = new Intent();
            intent.putExtra("update",status);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
            // Returns to the top list by switching visibility on the existing adapter, with no new
            // request, then clears any leftover filter text.
            categoryRecyclerView.setVisibility(View.VISIBLE);
            categorySubRecyclerView.setVisibility(View.GONE);
            modelRecyclerView.setVisibility(View.GONE);

            if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
                categoriesAdapter.getFilter().filter("");
            }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
                categoriesSubAdapter.getFilter().filter("");
            }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
                modelAdapter.getFilter().filter("");
            }else {

                Intent intent = new Intent();
                intent.putExtra("update",status);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            searchView.setQueryHint(getResources().getString(R.string.searchCategory));
            searchView.setQuery("", false);
            hideInputType();

        }else if(modelRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
            // Returns from models to sub-categories in the same way; this needs
            // categoriesSubAdapter, which is null when the screen opened directly at the model
            // level.
            categoryRecyclerView.setVisibility(View.GONE);
            categorySubRecyclerView.setVisibility(View.VISIBLE);
            modelRecyclerView.setVisibility(View.GONE);

            if(categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter !=null){
                categoriesAdapter.getFilter().filter("");
            }else if(categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter !=null){
                categoriesSubAdapter.getFilter().filter("");
            }else if(modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter !=null){
                modelAdapter.getFilter().filter("");
            }else {

                Intent intent = new Intent();
                intent.putExtra("update",status);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            searchView.setQueryHint(getResources().getString(R.string.searchCategory));
            searchView.setQuery("", false);
            hideInputType();

        }else {

            // Reached when the parent level was never loaded. For example, a screen opened with
            // only categoryBase has no categoriesAdapter, so back from its sub-category list
            // closes the screen.
            Intent intent = new Intent();
            intent.putExtra("update",status);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }

    }



}
