/*
 * Lets a logged-in customer walk down a category tree for a product filter and returns the chosen
 * path to the caller as an activity result. Three RecyclerViews hold top categories, subcategories
 * and models. The setUp methods show one of them and hide the other two, and the search box,
 * refresh gesture and back button all use that visibility to decide which list to act on. Each tap
 * either fetches the next level through getSubCategoriesList or, on a leaf, calls getProperties.
 * getProperties either returns at once or opens FilterProductAddActivity with request code 3 and
 * forwards its result. Intent extras can start the screen at a deeper level.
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
public class FilterProductSelectStoreActivity extends AppActivity {

    @BindView(R.id.searchView)
    SearchView searchView;

    @BindView(R.id.categoryRecyclerView)
    RecyclerView categoryRecyclerView;

    @BindView(R.id.categorySubRecyclerView)
    RecyclerView categorySubRecyclerView;

    @BindView(R.id.modelRecyclerView)
    RecyclerView modelRecyclerView;


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Backing list for categoriesAdapter. getCategories clears and refills it in place, and a
     * level-1 fetch appends to it, so the adapter keeps the same list object and only needs
     * notifyDataSetChanged.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * One adapter per list. Each stays null until its setUp method runs, which is why every
     * search, refresh and back handler checks for null before using it. The sub and model adapters
     * are rebuilt on every fetch.
     */
    ProductAddCategoriesAdapter categoriesAdapter, categoriesSubAdapter, modelAdapter;
    /**
     * Holds only the latest request, because each fetch overwrites it; onDestroy can therefore
     * cancel only the most recent one.
     */
    Subscription subscription;

    /**
     * Sent as the "update" extra whenever the user backs out. Nothing in this class reassigns it,
     * so a back-out result carries "false", while a completed selection carries "true".
     */
    String status = "false";

    /**
     * Current selection path. canPost sets categoryBase on a top-level tap, and taps in the lower
     * lists set subcategory and model. Each lower level is set back to null when a leaf is reached
     * above it, so the returned extras describe only the levels actually chosen.
     */
    Category categoryBase;
    Category subcategory;
    Category model;
    /**
     * Whichever item was tapped last at any level; returned under the "category" extra.
     */
    Category ProuctCategory;

    @BindView(R.id.title)
    TextView title;

    /**
     * Filter supplied by the caller and passed on to FilterProductAddActivity.
     */
    EditProduct filter;
    /**
     * Starts empty but is overwritten from the intent and becomes null when no "store_id" extra is
     * given. getCategories treats null and empty alike and falls back to the country-wide list.
     */
    String store_id = "";
    /**
     * Copied from the most recently tapped category and returned as a string, so 1 becomes "1".
     */
    int is_online = 0;
    /**
     * Starting category from the intent; initialization only uses it to choose the level-1 start.
     */
    Category category;
    /**
     * Binds the views, then sets the screen up only for a logged-in customer. Otherwise it hands
     * off to Tools.goLogin and finishes, so initialization never runs without a customer login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);


        if (settings.isCustomerLogin() == false) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }

    }

    /**
     * Reads the starting path from the intent and chooses where to begin, deepest first. A
     * subcategory with children loads its models (level 3), a base category with children loads
     * its subcategories (level 2), and a category with children loads level 1. Otherwise the full
     * top-level list is fetched. The search box is then styled and wired to the visible list.
     */
    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        title.setText(getString(R.string.selectCategory));

        // Any of these extras may be absent and leave the field null; each branch below tests for
        // null before calling isHas_category.
        category = (Category) getIntent().getSerializableExtra("category");
        categoryBase =(Category) getIntent().getSerializableExtra("categoryBase");
        subcategory =(Category) getIntent().getSerializableExtra("subcategory");

        filter = (EditProduct) getIntent().getSerializableExtra("filter");

        store_id = getIntent().getStringExtra("store_id");

        // Default refresh handler that only stops the spinner. Only the top-level branch below
        // replaces it with one that refetches, so on a deeper starting level the pull gesture just
        // dismisses the indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Example: launched with subcategory id 12 (has children) and categoryBase also set, only
        // this branch runs. It requests the children of 12 at level 3, so the screen opens on the
        // model list, and categoryBase is kept for the result.
        if (subcategory != null && subcategory.isHas_category()) {
            getSubCategoriesList(subcategory.getId() + "", 3);

        } else if (categoryBase != null && categoryBase.isHas_category()) {
            getSubCategoriesList(categoryBase.getId() + "", 2);
            // Unlike the other branches, this one shows the subcategory list before the response
            // arrives; setUpSubCategories repeats these visibility changes once data is in.
            categorySubRecyclerView.setVisibility(View.VISIBLE);
            categoryRecyclerView.setVisibility(View.GONE);
            modelRecyclerView.setVisibility(View.GONE);
        } else if (category != null && category.isHas_category()) {
            // Level 1 appends the children to categoryArrayList and shows them as the top-level
            // list, so taps there go through canPost.
            getSubCategoriesList(category.getId() + "", 1);

        } else {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
            // Refetches only while the top-level list is showing and its adapter exists; on the
            // deeper lists the gesture is cancelled straight away.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                        getCategories();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            // setUpCategories must run before getCategories, because onNext there calls
            // notifyDataSetChanged on categoriesAdapter, which is null until setUpCategories
            // builds it.
            setUpCategories();
            getCategories();
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Attaches this activity's searchable configuration from SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));

        // Internal SearchView views looked up by their appcompat ids. closeButton is also given
        // the clear handler further down.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        ImageView magImage = searchView.findViewById(R.id.search_mag_icon);

        // Tint the search icons
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        magImage.setColorFilter(getResources().getColor(R.color.search_color_text));

        // Integer.MAX_VALUE lets the SearchView stretch across the full available width instead of
        // being capped.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        // Both submitting and every keystroke send the query to the filter of the first visible
        // list whose adapter exists, checked in the order top level, subcategories, models.
        // Returning false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter(query);
                } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                    categoriesSubAdapter.getFilter().filter(query);
                } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                    modelAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                    categoriesAdapter.getFilter().filter(query);
                } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                    categoriesSubAdapter.getFilter().filter(query);
                } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                    modelAdapter.getFilter().filter(query);
                }
                return false;
            }
        });

        // Clearing passes an empty query to the visible list's filter, empties the box without
        // submitting, and calls hideInputType.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter!= null) {
                    categoriesAdapter.getFilter().filter("");
                } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter!= null) {
                    categoriesSubAdapter.getFilter().filter("");
                } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter!= null) {
                    modelAdapter.getFilter().filter("");
                }
                searchView.setQueryHint(getResources().getString(R.string.searchCategory));
                searchView.setQuery("", false);
                hideInputType();
            }
        });




    }

    /**
     * Fetches top-level categories for the stored country and language, using the store endpoint
     * when store_id is non-empty. The spinner is turned off on completion, on error and on each
     * result, so a failed request leaves the previous list on screen as it was.
     */
    private void getCategories() {

        swipeRefreshLayout.setRefreshing(true);

        Observable<CategoriesResponse> responseObservable;
        if(store_id != null && !store_id.isEmpty()){
            responseObservable = WebService.getInstance().getRouter().getCategoriesListStore(
                    settings.getCountry().getId(),store_id, language);
        }else {
            responseObservable = WebService.getInstance().getRouter().getCategoriesList(
                    settings.getCountry().getId(), language);
        }

        // Network work runs on a new thread and results arrive on the main thread, where the
        // callbacks touch views.
        subscription = responseObservable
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
                    public void onNext(CategoriesResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Cleared and refilled in place rather than replaced, because
                        // categoriesAdapter holds this same list object. A refresh therefore shows
                        // exactly the latest response, with no duplicates.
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
     * Shows the top-level list, hides the other two, and builds a fresh adapter over
     * categoryArrayList whose taps go to canPost. It then resets the visible list's filter with an
     * empty query and clears the search box.
     */
    private void setUpCategories() {
        categoryRecyclerView.setVisibility(View.VISIBLE);
        categorySubRecyclerView.setVisibility(View.GONE);
        modelRecyclerView.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoriesAdapter = new ProductAddCategoriesAdapter(categoryArrayList, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                canPost(category);
            }
        });
        categoryRecyclerView.setAdapter(categoriesAdapter);

        if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
            categoriesAdapter.getFilter().filter("");
        } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter!= null) {
            categoriesSubAdapter.getFilter().filter("");
        } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
            modelAdapter.getFilter().filter("");
        }
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        searchView.setQuery("", false);
        hideInputType();
    }

    /**
     * Fetches the children of category id and dispatches them by level: 1 appends to the top-level
     * list, 2 builds the subcategory list, and any other value builds the model list. Example:
     * canPost on an item with children passes 2, and a tap there on an item with children passes
     * 3, which lands in the last branch.
     */
    private void getSubCategoriesList(String id, int level) {

        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getSubCategoriesList(language, settings.getCountry().getId(), id)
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
                    public void onNext(CategoriesResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (level == 1) {
                            // Appends without clearing, so entries already in categoryArrayList
                            // stay ahead of the new ones.
                            categoryArrayList.addAll(response.getResponse());
                            setUpCategories();
                        } else if (level == 2) {
                            setUpSubCategories(response.getResponse());
                        } else {
                            setUpModel(response.getResponse());
                        }
                    }

                });

    }

    /**
     * Loads the properties of a leaf category. If the response is a non-null empty list and the
     * category needs neither size nor color, the selection is final. The path is returned at once,
     * with empty JSON arrays for properties, sizes, colors and both color_size extras, and this
     * screen finishes. Otherwise the properties are attached to the category and
     * FilterProductAddActivity collects the rest.
     */
    private void getProperties(Category category) {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getPropertiesByCategory(language, settings.getCountry().getId(), category.getId() + "")
                .subscribeOn(Schedulers.newThread())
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

                        // Example: a category with is_size 0, is_color 0 and a response of []
                        // returns immediately. The same category with is_size 1, or any response
                        // with entries, goes on to FilterProductAddActivity; so does a null
                        // response list, which is stored as the properties.
                        if (response.getResponse() != null && response.getResponse().size() == 0 && category.getIs_size() == 0 && category.getIs_color() == 0) {
                            Intent returnIntent = new Intent();
                            // The category id travels as a string under "categories", alongside
                            // the Category objects for each chosen level.
                            returnIntent.putExtra("categories", category.getId() + "");
                            returnIntent.putExtra("categoryBase", categoryBase);
                            returnIntent.putExtra("subcategory", subcategory);
                            returnIntent.putExtra("model", model);
                            returnIntent.putExtra("category", ProuctCategory );
                            returnIntent.putExtra("properties", "[]");
                            returnIntent.putExtra("sizes", "[]");
                            returnIntent.putExtra("colors", "[]");
                            returnIntent.putExtra("color_size", "[]");
                            returnIntent.putExtra("color_size_name", "[]");
                            returnIntent.putExtra("is_online", is_online + "");
                            returnIntent.putExtra("update", "true");
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } else {


                            category.setProperties(response.getResponse());
                            Intent intent = new Intent(FilterProductSelectStoreActivity.this, FilterProductAddActivity.class);
                            intent.putExtra("category", category);
                            intent.putExtra("categoryBase", categoryBase);
                            intent.putExtra("subcategory", subcategory);
                            intent.putExtra("model", model);
                            intent.putExtra("is_online", is_online + "");
                            intent.putExtra("filter", filter);
                            // Request code 3 is the only one onActivityResult acts on when
                            // forwarding the add screen's result.
                            startActivityForResult(intent, 3);
                        }
                    }

                });
    }

    /**
     * Shows the given subcategories with a new adapter. A tap records the item as subcategory and
     * as the product category and takes its is_online. An item with children then loads its models
     * at level 3, while a leaf goes straight to getProperties.
     */
    private void setUpSubCategories(ArrayList<Category> subCategories) {

        categoryRecyclerView.setVisibility(View.GONE);
        categorySubRecyclerView.setVisibility(View.VISIBLE);
        modelRecyclerView.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        categorySubRecyclerView.setLayoutManager(layoutManager);
        categoriesSubAdapter = new ProductAddCategoriesAdapter(subCategories, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                subcategory = category;
                ProuctCategory = category;
                is_online = category.getIs_online();
                if (category.isHas_category()) {
                    getSubCategoriesList(category.getId() + "", 3);
                } else {
                    // Cleared so that a model picked earlier under another subcategory is not
                    // returned with this path.
                    model = null;
                    modelRecyclerView.setVisibility(View.GONE);
                    getProperties(category);
                }
            }
        });
        categorySubRecyclerView.setAdapter(categoriesSubAdapter);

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
     * Shows the given models with a new adapter. A tap records the item as model and product
     * category, takes its is_online and always calls getProperties; isHas_category is not checked
     * at this level.
     */
    private void setUpModel(ArrayList<Category> modelsList) {

        modelRecyclerView.setVisibility(View.VISIBLE);
        categorySubRecyclerView.setVisibility(View.GONE);
        categoryRecyclerView.setVisibility(View.GONE);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        modelRecyclerView.setLayoutManager(layoutManager);
        modelAdapter = new ProductAddCategoriesAdapter(modelsList, this, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                is_online = category.getIs_online();
                model = category;
                ProuctCategory = category;
                getProperties(category);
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

    /**
     * Handles a tap on the top-level list: the item becomes categoryBase and the product category.
     * An item with children loads its subcategories at level 2. A leaf hides the lower lists,
     * clears subcategory and model left from an earlier pass, and loads properties.
     */
    private void canPost(Category category) {
        this.categoryBase = category;
        this.ProuctCategory = category;
        is_online = category.getIs_online();
        if (category.isHas_category()) {
            getSubCategoriesList(category.getId() + "", 2);
        } else {
            categorySubRecyclerView.setVisibility(View.GONE);
            modelRecyclerView.setVisibility(View.GONE);
            subcategory = null;
            model = null;
            getProperties(category);
        }

    }


    /**
     * Acts only on request code 3 with RESULT_OK and an "update" extra equal to "true". In that
     * case the add screen's categories, properties, sizes, colors and color_size values are copied
     * into a new result, together with this screen's own path and is_online. This screen then
     * finishes so the caller receives both. Any other result leaves the screen open on its current
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {

                    // The null check has to come first because equals is then called on the extra;
                    // a missing "update" extra skips the forward.
                    if(data.getStringExtra("update") != null) {
                        if (data.getStringExtra("update").equals("true")) {

                            Intent returnIntent = new Intent();
                            // Appending "" turns a missing extra into the string "null" rather
                            // than a null extra.
                            returnIntent.putExtra("categories", data.getStringExtra("categories") + "");
                            returnIntent.putExtra("categoryBase", categoryBase);
                            returnIntent.putExtra("subcategory", subcategory);
                            returnIntent.putExtra("model", model);
                            returnIntent.putExtra("category", ProuctCategory);
                            returnIntent.putExtra("color_size", data.getStringExtra("color_size"));
                            returnIntent.putExtra("color_size_name", data.getStringExtra("color_size_name"));
                            returnIntent.putExtra("properties", data.getStringExtra("properties"));
                            returnIntent.putExtra("sizes", data.getStringExtra("sizes"));
                            returnIntent.putExtra("colors", data.getStringExtra("colors"));
                            returnIntent.putExtra("is_online", is_online + "");
                            returnIntent.putExtra("update", data.getStringExtra("update"));
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unsubscribing stops the latest request's callbacks from reaching views after the activity is
     * gone; earlier subscriptions were already replaced in the field and are not touched here.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes back one level, chosen by visibility. From the top list it returns RESULT_OK with
     * update set to status and finishes. From subcategories it shows the top list again, and from
     * models it shows subcategories again, each time resetting the filter and clearing the search
     * box. Any other state finishes with the same back-out result.
     */
    @Override
    public void onBackPressed() {
        if (categoryRecyclerView.getVisibility() == View.VISIBLE) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("update", status);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {

            categoryRecyclerView.setVisibility(View.VISIBLE);
            categorySubRecyclerView.setVisibility(View.GONE);
            modelRecyclerView.setVisibility(View.GONE);

            if (categoryRecyclerView.getVisibility() == View.VISIBLE && categoriesAdapter != null) {
                categoriesAdapter.getFilter().filter("");
            } else if (categorySubRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
                categoriesSubAdapter.getFilter().filter("");
            } else if (modelRecyclerView.getVisibility() == View.VISIBLE && modelAdapter != null) {
                modelAdapter.getFilter().filter("");
            } else {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("update", status);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            searchView.setQueryHint(getResources().getString(R.string.searchCategory));
            searchView.setQuery("", false);
            hideInputType();

        } else if (modelRecyclerView.getVisibility() == View.VISIBLE && categoriesSubAdapter != null) {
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

                Intent returnIntent = new Intent();
                returnIntent.putExtra("update", status);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            searchView.setQueryHint(getResources().getString(R.string.searchCategory));
            searchView.setQuery("", false);
            hideInputType();
        } else {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("update", status);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        }

    }


}
