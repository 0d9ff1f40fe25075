/*
 * Shows a two-pane screen for online shopping: a list of top-level categories, a pane with the
 * selected category's subcategories, and a grid of online products, plus a city filter and a
 * toggle that resizes the panes. After view binding, initialization wires three adapters to three
 * shared ArrayLists and starts two requests. getCategories fills the category list and
 * getProductsList fills the product grid; each is an RxJava subscription that works on a new
 * thread and delivers on the main thread. The cities and regions strings, the selected position
 * and parentCategory are shared state, read by both requests and by the click handlers that start
 * ProductsListActivity. Both subscriptions are cancelled in onDestroyView, so no callback touches
 * the views after they are destroyed.
 */
package com.zallatra.ui.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.data.response.ProductsFilterResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.adapters.category.BuyOnlineCategoriesAdapter;
import com.zallatra.ui.adapters.category.BuyOnlineLeftCategoriesAdapter;
import com.zallatra.ui.adapters.category.CategoriesProductAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.OnCategoryProductClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuyOnlineFragment extends FragmentApp {

    @BindView(R.id.categories_lay)
    View categories_lay;
    @BindView(R.id.products_lay)
    View products_lay;
    @BindView(R.id.left_lay)
    LinearLayout left_lay;
    @BindView(R.id.right_lay)
    LinearLayout right_lay;
    @BindView(R.id.recyclerview_category)
    RecyclerView recyclerview_category;
    @BindView(R.id.recyclerview_subcategory)
    RecyclerView recyclerview_subcategory;
    @BindView(R.id.recyclerview_all)
    RecyclerView recyclerview_all;

    @BindView(R.id.hide)
    FloatingActionButton hide;
    @BindView(R.id.cityFilter)
    TextView cityFilter;
    @BindView(R.id.selectCityLay)
    View selectCityLay;
    @BindView(R.id.All)
    TextView All;
    @BindView(R.id.name)
    TextView name ;
    @BindView(R.id.viewAll)
    View viewAll ;
    /**
     * Set when a category in the left list is clicked and sent as an extra to
     * ProductsListActivity. It stays null until the first click, so viewAll() would send null
     * extras before then.
     */
    Category parentCategory;
    @BindView(R.id.allProducts)
    View allProducts ;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.swiperefresh_subcategory)
    SwipeRefreshLayout swiperefresh_subcategory;

    /**
     * These lists are changed in place with clear and addAll, and then notifyDataSetChanged is
     * called on the adapter that was built with each one.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    ArrayList<Category> categorySubArrayList = new ArrayList<>();
    BuyOnlineLeftCategoriesAdapter categoriesAdapter ;
    BuyOnlineCategoriesAdapter SubCategoriesAdapter ;

    ArrayList<Ads> productsArrayList = new ArrayList<>();
    CategoriesProductAdapter categoriesProductAdapter ;

    /**
     * grid is the column count for the product grid and is also passed to the subcategory adapter:
     * 2 while the panes are open and 3 when collapsed. position -1 means no category is selected,
     * and customer_id stays 0 unless a logged-in customer is found.
     */
    int grid = 2, customer_id = 0, position = -1, page = 1;
    /**
     * isOpen tracks the pane layout that hide() toggles. isViewAll is true while the All pane is
     * showing, so tapping All again does not refetch.
     */
    boolean isOpen = true, isViewAll = false;
    /**
     * Sent as list-style filter strings: "[]" means no filter, and a saved city with id 5 becomes
     * "[5]".
     */
    String cities = "[]",regions = "[]";
    Subscription subscription, productsSubscription;
    Settings settings;
    /**
     * Filled from the nearest choice in the filter result and reset to 0.0 when a specific city is
     * chosen.
     */
    double latitude = 0.0, longitude = 0.0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_home_buy_online_list, container, false);
        // A rotation of 180 degrees around Y mirrors the whole layout horizontally when language
        // is "ar".
        if(language.equals("ar")){
            view.setRotationY(180);
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before initialization, because initialization reads the @BindView
        // fields right away.
        Spork.bind( this);
        initialization();
    }

    private void initialization() {
        settings = new Settings(getActivity());
        // A saved city with a name preselects the filter; otherwise cities stays "[]".
        if(settings.getCity()!=null && settings.getCity().getName() != null) {
            cities = "["+ settings.getCity().getId() +"]";
            cityFilter.setText(settings.getCity().getName());
        }
        // The adapters must exist before getCategories and getProductsList run, since their onNext
        // callbacks call notifyDataSetChanged on them.
        setUpCategories();
        setUpSubCategories();
        setUpAll();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));
        swiperefresh_subcategory.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));

        // Pulling the product pane reloads products only.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshViews();
            }
        });
        swiperefresh_subcategory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the subcategory pane empties the categories, hides the panes and
                // refetches. position is kept, so the old selection is restored in onNext if it
                // still fits.
                if (categoryArrayList.size() > 0)
                    categoryArrayList.clear();
                left_lay.setVisibility(View.GONE);
                viewAll.setVisibility(View.GONE);
                recyclerview_subcategory.setVisibility(View.GONE);
                hide.setVisibility(View.GONE);
                recyclerview_all.setVisibility(View.GONE);
                getCategories();
            }
        });
        getCategories();
        getProductsList();
    }

    private void refreshViews() {
        left_lay.setVisibility(View.GONE);
        viewAll.setVisibility(View.GONE);
        allProducts.setVisibility(View.GONE);
        recyclerview_subcategory.setVisibility(View.GONE);
        hide.setVisibility(View.GONE);
        recyclerview_all.setVisibility(View.GONE);
        productsArrayList.clear();
        getProductsList();
    }

    private void getCategories(){
        Tools.log("getBuyOnlineList cities ", cities +" - regions "+regions +" - position "+position);

        // The spinner is turned off in every callback, so it stops on success, error or
        // completion.
        swiperefresh_subcategory.setRefreshing(true);
        // A new request cancels the one still running, so only the most recent call answers.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = WebService.getInstance().getRouter()
                .getBuyOnlineList(settings.getCustomerTokenBearer(),settings.getCountry().getId(),cities,regions ,language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                        swiperefresh_subcategory.setRefreshing(false);
                    }
                    @Override
                    public void onError(Throwable e) {
                        swiperefresh_subcategory.setRefreshing(false);
                        Tools.log("getBuyOnlineList onError ", e.getCause() +" ");
                    }
                    @Override
                    public void onNext(CategoriesResponse response) {
                        swiperefresh_subcategory.setRefreshing(false);
                        // The response replaces the whole list instead of appending to it.
                        if (categoryArrayList.size() > 0)
                            categoryArrayList.clear();
                        categoryArrayList.addAll(response.getResponse());
                        Tools.log("getBuyOnlineList size ", categoryArrayList.size() +" ");

                        // Restores the selection by index. With position 2 and five categories
                        // returned, item 2 is selected again and its subcategories are shown. If
                        // only two come back, 2 < 2 fails and the list just redraws with no
                        // selection.
                        if (position != -1 && position < categoryArrayList.size()) {
                            categoryArrayList.get(position).setSelected(true);
                            categoriesAdapter.notifyDataSetChanged();
                            // The old subcategories are cleared only when the restored category
                            // has a non-empty child list.
                            if (categoryArrayList.size() > 0 && categoryArrayList.get(position).getCategories()!=null && categoryArrayList.get(position).getCategories().size()>0) {
                                if (categorySubArrayList.size() > 0)
                                    categorySubArrayList.clear();
                            }
                            name.setText(getResources().getString(R.string.All)+ " "+categoryArrayList.get(position).getName()+" "+ getResources().getString(R.string.products));
                            viewAll.setVisibility(View.VISIBLE);
                            categories_lay.setVisibility(View.VISIBLE);
                            recyclerview_subcategory.setVisibility(View.VISIBLE);
                            if (categoryArrayList.get(position).getCategories() != null)
                                categorySubArrayList.addAll(categoryArrayList.get(position).getCategories());
                            SubCategoriesAdapter.notifyDataSetChanged();
                        }else{
                            categoriesAdapter.notifyDataSetChanged();
                        }
                        // The category pane and the toggle become visible after any response,
                        // including an empty one.
                        left_lay.setVisibility(View.VISIBLE);
                        hide.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setUpCategories() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerview_category.setLayoutManager(mLayoutManager);
        // isOpen is passed when the adapter is built, which is why hide() builds the adapters
        // again after toggling.
        categoriesAdapter = new BuyOnlineLeftCategoriesAdapter(categoryArrayList,getActivity(), isOpen, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category ,int position) {
                // The category and its index are stored for later requests, for getCategories to
                // restore the selection, and for the extras in viewAll().
                parentCategory = category;
                BuyOnlineFragment.this.position = position ;
                isViewAll = false;
                categories_lay.setVisibility(View.VISIBLE);
                products_lay.setVisibility(View.GONE);
                // Takes the highlight off the All tab, because a category is now the active
                // choice.
                All.setBackgroundColor(getResources().getColor(R.color.background_list));
                All.setTextColor(getResources().getColor(R.color.black));
                // If the category has children they replace the subcategory list. If not, the list
                // and View All are hidden, but the list keeps its old contents.
                if (category.getCategories()!=null && category.getCategories().size()>0) {
                    if (categorySubArrayList.size() > 0)
                        categorySubArrayList.clear();
                    name.setText(getResources().getString(R.string.All)+ " "+category.getName()+" "+ getResources().getString(R.string.products));
                    viewAll.setVisibility(View.VISIBLE);
                    recyclerview_subcategory.setVisibility(View.VISIBLE);
                    categorySubArrayList.addAll(category.getCategories());
                    SubCategoriesAdapter.notifyDataSetChanged();
                }else {
                    viewAll.setVisibility(View.GONE);
                    recyclerview_subcategory.setVisibility(View.GONE);
                }
            }
        });
        recyclerview_category.setAdapter(categoriesAdapter);
    }

    private void setUpSubCategories() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerview_subcategory.setLayoutManager(mLayoutManager);
        SubCategoriesAdapter = new BuyOnlineCategoriesAdapter(categorySubArrayList,getActivity(), grid,new OnCategoryProductClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                // The tapped subcategory is sent as both "category" and "SubCategory", and the
                // clicked parent category as "baseCategory". "is_online" is passed as the string
                // "1".
                Intent pageIntent = new Intent(getActivity(), ProductsListActivity.class);
                pageIntent.putExtra("category", category);
                pageIntent.putExtra("baseCategory", parentCategory);
                pageIntent.putExtra("SubCategory", category);
                pageIntent.putExtra("is_online", "1");
                startActivity(pageIntent);
            }
            @Override
            public void onViewAllClick(Category category, int position) {

            }
        });
        recyclerview_subcategory.setAdapter(SubCategoriesAdapter);
    }

    private void setUpAll(){
        // grid is read only when this runs, so a change to grid takes effect only after setUpAll
        // is called again.
        recyclerview_all.setLayoutManager(new GridLayoutManager(getActivity(), grid));
        categoriesProductAdapter = new CategoriesProductAdapter(productsArrayList,getActivity());
        recyclerview_all.setAdapter(categoriesProductAdapter);
    }

    @BindClick(R.id.viewAll)
    private void viewAll() {
        Intent pageIntent = new Intent(getActivity(), ProductsListActivity.class);
        pageIntent.putExtra("category",parentCategory);
        pageIntent.putExtra("baseCategory",parentCategory);
        pageIntent.putExtra("is_online", "1");
        startActivity(pageIntent);
    }
    @BindClick(R.id.allProducts)
    private void viewAllProducts() {
            Intent pageIntent = new Intent(getActivity(), ProductsListActivity.class);
            pageIntent.putExtra("is_online", "1");
            startActivity(pageIntent);
    }

    @BindClick(R.id.All)
    private void All() {
        All.setBackgroundColor(getResources().getColor(R.color.red3));
        All.setTextColor(getResources().getColor(R.color.white));
        categories_lay.setVisibility(View.GONE);
        products_lay.setVisibility(View.VISIBLE);
        if (categoryArrayList.size() > 0) {
            for (int i = 0; i < categoryArrayList.size(); i++) {
                categoryArrayList.get(i).setSelected(false);
            }
            categoriesAdapter.notifyDataSetChanged();
        }
        if (!isViewAll) {
            productsArrayList.clear();
            getProductsList();
        }
        isViewAll = true;
    }

    private void getProductsList(){
        // The spinner is turned off in every callback, so it stops whether the request succeeds or
        // fails.
        swipeRefreshLayout.setRefreshing(true);

        // customer_id is overwritten only when a logged-in customer is found; nothing in this
        // class sets it back to 0.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(getActivity()) != null)
            customer_id = settings.getCustomerInfo(getActivity()).getId();
        Router router = WebService.getInstance().getRouter();
        // As in getCategories, a new products request cancels the one still running.
        if (productsSubscription != null) {
            productsSubscription.unsubscribe();
        }
        // customer_id is passed twice, followed by the country, the cities and regions filters,
        // language, "1" and page.
        productsSubscription = router.getProductsListOnline(settings.getCustomerTokenBearer(), customer_id,
               customer_id,settings.getCountry().getId(),cities,regions,language,"1",
                        page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductsFilterResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onNext(ProductsFilterResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing here as well makes the grid show only this response. If any
                        // level of the nested response is null, the grid ends up empty.
                        productsArrayList.clear();

                        if (response.getResponse()!=null && response.getResponse().getProducts_data()!=null && response.getResponse().getProducts_data().getData()!=null)
                            productsArrayList.addAll(response.getResponse().getProducts_data().getData());
                        categoriesProductAdapter.notifyDataSetChanged();
                        recyclerview_all.setVisibility(View.VISIBLE);
                        left_lay.setVisibility(View.VISIBLE);
                        allProducts.setVisibility(View.VISIBLE);
                        hide.setVisibility(View.VISIBLE);
                        // The chosen category's subcategories come back too.
                        if (parentCategory != null && parentCategory.getCategories() != null && parentCategory.getCategories().size() > 0) {
                            viewAll.setVisibility(View.VISIBLE);
                            recyclerview_subcategory.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @BindClick(R.id.hide)
    private void hide() {
        // Collapsing sets layout weights of 0.85 and 0.15 on the two panes, switches All to the
        // short label and uses three grid columns. Reopening restores weights of 0.6 and 0.4 and
        // two columns.
        if (isOpen) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 0.85f);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f);
            left_lay.setLayoutParams(param);
            right_lay.setLayoutParams(param2);
            All.setText(getResources().getString(R.string.all));
            OvershootInterpolator interpolator = new OvershootInterpolator();
            // rotation sets an absolute angle, so the button turns to 180. On reopen it animates
            // from 180 to -360, a 540-degree turn back.
            ViewCompat.animate(hide)
                    .rotation(180.0F)
                    .withLayer()
                    .setDuration(300L)
                    .setInterpolator(interpolator)
                    .start();
            grid = 3;
            isOpen = false;
        } else {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 0.6f);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.4f);
            left_lay.setLayoutParams(param);
            right_lay.setLayoutParams(param2);
            All.setText(getResources().getString(R.string.allProducts2));
            OvershootInterpolator interpolator = new OvershootInterpolator();
            ViewCompat.animate(hide)
                    .rotation(-360.0F)
                    .withLayer()
                    .setDuration(300L)
                    .setInterpolator(interpolator)
                    .start();
            grid = 2;
            isOpen = true;
        }
        // The adapters are rebuilt so they pick up the new grid and isOpen values. The same lists
        // are reused, so their contents are kept.
        setUpCategories();
        setUpSubCategories();
        setUpAll();
    }

    @BindClick(R.id.selectCityLay)
    private void filter() {
        Intent intent = new Intent(getActivity(), FilterCityActivity.class);
        // The request code 8 must match the check in onActivityResult.
        startActivityForResult(intent, 8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filters change only for request 8 with RESULT_OK, an "update" of "true" and a non-null
        // "id". Any other combination inside this branch does nothing.
        if (8 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null) {
                if (data.getStringExtra("update").equals("true")) {
                    if (data.getStringExtra("id") != null) {
                        // Nearest clears the city and region filters and stores the coordinates if
                        // they are present. Otherwise "id" and "region_id" are used as filter
                        // strings exactly as received.
                        if(data.getStringExtra("nearest").equals("true")) {
                            cities = "[]";
                            regions = "[]";
                            if(data.getStringExtra("LAT")!=null)
                                latitude = Double.parseDouble(data.getStringExtra("LAT"));
                            if(data.getStringExtra("LNG")!=null)
                                longitude = Double.parseDouble(data.getStringExtra("LNG"));
                            cityFilter.setText(getResources().getString(R.string.nearest));
                        }else {
                            latitude = 0.0;
                            longitude = 0.0;
                            cities = data.getStringExtra("id");
                            regions = data.getStringExtra("region_id");
                        }
                        // Brackets are stripped for display, so "[A, B]" shows as "A, B". This
                        // label overwrites the nearest label when both are set.
                        if(data.getStringExtra("name")!=null) {
                            String names =data.getStringExtra("name");
                            names = names.replace("[","");
                            names = names.replace("]","");
                            cityFilter.setText(names);
                        }
                        // Only products are reloaded; the category list keeps the filters it last
                        // loaded with.
                        refreshViews();
                    }
                }
            }
        }else{
            // Any other request code, or a result that is not RESULT_OK, resets the filters and
            // page to their defaults, hides the panes and reloads products.
            cities = "[]";
            regions = "[]";
            page = 1;
            left_lay.setVisibility(View.GONE);
            viewAll.setVisibility(View.GONE);
            allProducts.setVisibility(View.GONE);
            recyclerview_subcategory.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            recyclerview_all.setVisibility(View.GONE);
            refreshViews();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the callbacks from touching the views after they are destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (productsSubscription != null && !productsSubscription.isUnsubscribed()) {
            productsSubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
