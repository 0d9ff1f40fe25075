/*
 * Builds a product filter panel with three category levels (category, subcategory, model), color,
 * size, store and property choices, a price range, a search keyword, and toggles for online status
 * and seller type, and asks the server for a live result count whenever a choice changes.
 * Selections live in the fragment's lists and flags, and the keyword and chosen category levels
 * are also kept in the shared Cache, which initialization and update read back to restore earlier
 * picks. A click on a category level goes to that level's click handler, which rewrites
 * category_id and then calls getProductsFilter. When refresh_list is set, the count reply also
 * calls filterListResponse, which reloads the colors, sizes, stores and properties for the chosen
 * category. apply and clear hand the final filter strings to the hosting ProductsListActivity.
 */
package com.zallatra.ui.fragments.filter;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Color;
import com.zallatra.data.model.Properties;
import com.zallatra.data.model.PropertiesOptions;
import com.zallatra.data.model.Size;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.data.response.FilterListResponse;
import com.zallatra.data.response.ProductsFilterResp;
import com.zallatra.data.response.ProductsFilterResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.adapters.filter.ProductCategoriesAdapter;
import com.zallatra.ui.adapters.filter.ProductStoresAdapter;
import com.zallatra.ui.adapters.filter.ProductUsersAdapter;
import com.zallatra.ui.adapters.product.filter.ProductFilterColorAdapter;
import com.zallatra.ui.adapters.product.filter.ProductFilterPropertyParentAdapter;
import com.zallatra.ui.adapters.product.filter.ProductFilterSizeAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.ColorClickListener;
import com.zallatra.ui.interfaces.OnPropertyClickListener;
import com.zallatra.ui.interfaces.OnStoresClickListener;
import com.zallatra.ui.interfaces.SizeClickListener;
import com.zallatra.utilities.dialog.CategoryListDialog;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.PropertyListDialog;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The host must be a ProductsListActivity, since apply, clear and close cast getActivity() to it
 * and call its updateFilter and hideFilter.
 */
public class FilterProductFragment extends FragmentApp {


    /**
     * Bundle key under which newInstance stores the response it is given.
     */
    private static final String FILTER = "describable_key";
    /**
     * subscription holds the category-list and filter-list requests, and productsSubscription
     * holds the result-count request; onDestroyView releases both.
     */
    Subscription subscription, productsSubscription;

    /**
     * Injected by Spork.bind in onViewCreated, so it is null until then; it carries the keyword
     * and the chosen category, subcategory and model that initialization, updateCategory and the
     * setUp methods restore from.
     */
    @BindComponent(Cache.class)
    Cache cache;

    /**
     * Ids of the selected colors, rebuilt by checkColorSize before every request and sent only
     * while allColors is false.
     */
    ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Color rows on screen; after filterListResponse, index 0 is the "All" entry whenever the list
     * is not empty.
     */
    ArrayList<Color> colorArrayList = new ArrayList<>();
    ArrayList<Size> sizeArrayList = new ArrayList<>();
    /**
     * Selected color objects without the index-0 "All" entry, handed to the activity by apply and
     * clear.
     */
    ArrayList<Color>  colorSelectedArrayList = new ArrayList<>();
    ArrayList<Size>  sizeSelectedArrayList = new ArrayList<>();
    ArrayList<Integer> sizeList = new ArrayList<>();
    /**
     * Properties the properties adapter shows and edits; setUpProperties refills it from
     * propertiesArrayList.
     */
    ArrayList<Properties> propertiesList = new ArrayList<>();
    /**
     * One entry per property with options, serialized by Gson into the properties string that both
     * requests send.
     */
    ArrayList<PropertiesOptions> propertiesListStringSelected = new ArrayList<>();
    /**
     * Cleared by apply and clear; apply sends its contents only while allUsers is false.
     */
    ArrayList<Integer> usersList = new ArrayList<>();
    ArrayList<Stores> storesArrayList = new ArrayList<>();
    ArrayList<Integer> storesList = new ArrayList<>();
    ArrayList<Integer> catList = new ArrayList<>();
    /**
     * Top-level categories; once filled, index 0 holds the "All" entry with id 0, which
     * setCategoryClick and clear index directly.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * Subcategories of the chosen category, with "All" (id 0) at index 0 after setUpSubCategories.
     */
    ArrayList<Category> categorySubArrayList = new ArrayList<>();
    /**
     * Models of the chosen subcategory, with "All" (id 0) at index 0 after setUpModel; more than
     * one model can be selected at a time.
     */
    ArrayList<Category> categoryModelArrayList = new ArrayList<>();
    /**
     * Properties as last received by filterListResponse; setUpProperties copies them into
     * propertiesList.
     */
    private ArrayList<Properties> propertiesArrayList = new ArrayList<>();

    ProductCategoriesAdapter categoriesAdapter;
    ProductCategoriesAdapter categoriesSubAdapter;
    ProductCategoriesAdapter modelAdapter;
    ProductUsersAdapter usersAdapter;
    ProductStoresAdapter storesAdapter;
    ProductFilterColorAdapter productColorAdapter;
    ProductFilterSizeAdapter productSizeAdapter;
    ProductFilterPropertyParentAdapter propertiesAdapter;

    /**
     * When true, the next count reply also runs filterListResponse to reload colors, sizes, stores
     * and properties. Category clicks set it to true, while option clicks set it to false so the
     * user's current option picks are not wiped out.
     */
    boolean refresh_list = true;
    boolean isModel = true;
    /**
     * Whether the current category level offers colors and sizes; setUpColor and setUpSize hide
     * their rows while these are false.
     */
    boolean is_color=false;
    boolean is_size=false;
    /**
     * Each all* flag being true makes the matching filter go out as "[]", so no restriction is
     * applied for it.
     */
    boolean allProperties=true;
    boolean allSizes=true;
    boolean allColors=true;
    boolean allUsers=true;
    boolean allStores=true;
    /**
     * Track which level's "All" entry is the active choice; each category click handler and clear
     * set them.
     */
    boolean isAllCategories=true;
    boolean isAllSubCategories=true;
    boolean isAllModels=true;
    /**
     * is_online is "0" or "1" as set by the two toggles; category_id is a bracketed id list such
     * as "[12]" or "[5, 9]", and "[]" means no category.
     */
    String is_online="0",properties="",min_price="",max_price="",category_id = "[]",keyword="";
    /**
     * categoryBase and subcategory are read without null checks by the "All" branches of
     * setSubCategoryClick and setModelClick, so a parent level must have been chosen before those
     * branches run.
     */
    Category categoryBase,subcategory,model;
    ProductsFilterResp categoryProductResp;
    Intent intent;
    /**
     * seller_type is 0 for all products, 1 for users only and 2 for stores only, as set by the
     * three toggles.
     */
    int seller_type = 0;
    /**
     * Set to 2 after a category pick and to 3 after a subcategory pick; getSubCategoriesList uses
     * it to decide which row a reply fills.
     */
    int level = 1;

    @BindView(R.id.radio_online)
    TextView radio_online;

    @BindView(R.id.radio_all)
    TextView radio_all;

    @BindView(R.id.allProducts)
    TextView allProducts;

    @BindView(R.id.usersOnly)
    TextView usersOnly;

    @BindView(R.id.storesOnly)
    TextView storesOnly;

    @BindView(R.id.currency)
    TextView currency;

    @BindView(R.id.total)
    TextView total;

    @BindView(R.id.allSelectedCategory)
    TextView allSelectedCategory;

    @BindView(R.id.allSelectedSubCategory)
    TextView allSelectedSubCategory;

    @BindView(R.id.allSelectedModel)
    TextView allSelectedModel;

    @BindView(R.id.categoryLay)
    CardView categoryLay;

    @BindView(R.id.categorySubLay)
    CardView categorySubLay;

    @BindView(R.id.modelLay)
    CardView modelLay;

    @BindView(R.id.colorLay)
    CardView colorLay;

    @BindView(R.id.sizeLay)
    CardView sizeLay;

    @BindView(R.id.storesLay)
    CardView storesLay;

    @BindView(R.id.usersLay)
    CardView usersLay;

    @BindView(R.id.propertiesLay)
    View propertiesLay;

    @BindView(R.id.searchView)
    SearchView searchView;

    @BindView(R.id.recyclerview_color)
    RecyclerView recyclerview_color;

    @BindView(R.id.recyclerview_size)
    RecyclerView recyclerview_size;

    @BindView(R.id.recyclerview_users)
    RecyclerView recyclerview_users;

    @BindView(R.id.recyclerview_stores)
    RecyclerView recyclerview_stores;

    @BindView(R.id.recyclerview_properties)
    RecyclerView recyclerview_properties;

    @BindView(R.id.recyclerview_category)
    RecyclerView recyclerview_category;

    @BindView(R.id.recyclerview_subcategory)
    RecyclerView recyclerview_subcategory;

    @BindView(R.id.recyclerview_modelCategory)
    RecyclerView recyclerview_model;

    @BindView(R.id.minPrice)
    EditText minPrice;

    @BindView(R.id.maxPrice)
    EditText maxPrice;

    /**
     * Spork.bind must come before initialization, because the bound views and the cache are still
     * null until it runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments go through newInstance instead.
     */
    public FilterProductFragment() {

    }

    /**
     * Stores the response in the argument bundle under FILTER.
     */
    public static FilterProductFragment newInstance(ProductsFilterResp categoryProducts){
        FilterProductFragment fragment = new FilterProductFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FILTER, categoryProducts);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only inflates the layout; all binding and setup wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_filter , container, false);
    }


    /**
     * Restores the saved state, configures the search box, and loads the category row, either from
     * Settings or from the server. Color, size and property rows are set up from whatever the
     * lists hold now.
     */
    private void initialization(){

        // Prefixes the price label with the country's currency code when one is known.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null){
            currency.setText(getResources().getString(R.string.definePrice) + " " +settings.getCountry().getCurrency_code());
        }

        // A cached response restores the online toggle. Calling radio_all or radio_online also
        // sends a first count request.
        if (cache.getProductsFilterResp() != null){
            categoryProductResp = cache.getProductsFilterResp();

            // Turns the numeric flag into the "0"/"1" string used everywhere else.
            is_online = categoryProductResp.getOnline()+"";

            if (is_online.equals("0")) {
                radio_all();
            }else{
                radio_online();
            }


            // With empty lists these setUp calls just hide their rows; the rows are filled once
            // filterListResponse delivers data.
            setUpColor();
            setUpSize();
            setUpProperties();
        }

        // Wires the search box to the activity's searchable configuration and lets it fill the
        // full width.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_title));
        // Each keystroke updates both keyword and the cached keyword, and submit additionally
        // hides the keyboard. Neither sends a count request; the keyword reaches the activity only
        // through apply or clear.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                keyword = query;
                cache.setKeyword(keyword);
                hideInputType();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keyword = newText;
                cache.setKeyword(keyword);
                return true;
            }
        });
        ((EditText)searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText)searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));

        // The close and magnifier icons are looked up by the support library's own view ids so
        // they can be tinted.
        ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);

        ImageView searchIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);

        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchIcon.setColorFilter(getResources().getColor(R.color.search_color_text));

        // Replaces the default close behavior: it empties the query, removes the hint, hides the
        // keyboard and resets the keyword in both places.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchView.setQueryHint("");
                hideInputType();
                cache.setKeyword("");
                keyword="";
                cache.setKeyword(keyword);

            }
        });

        // Refills the box with a keyword typed on an earlier visit. setQuery with submit=false
        // still reaches onQueryTextChange, which writes the same value back.
        if (cache.getKeyword() != null && !cache.getKeyword().isEmpty()) {
            keyword= cache.getKeyword();
            searchView.setQuery(keyword, false);
        }


        // The adapter must exist before either branch below fills categoryArrayList, since both
        // call notifyDataSetChanged on it and updateCategory uses it.
        setUpCategories();

        // A category list saved in Settings avoids a network call; otherwise getCategories fetches
        // the list and does the same steps in its reply.
        if (Settings.getCategoriesList(getActivity()) != null  && Settings.getCategoriesList(getActivity()).size() > 0){
            categoryArrayList.clear();
            categoryArrayList.addAll(Settings.getCategoriesList(getActivity()));
            // Inserting "All" with id 0 at index 0 is what setCategoryClick, clear and apply rely
            // on when they treat id 0 or index 0 as "no category".
            categoryArrayList.add(0, new Category(0 , getResources().getString(R.string.all), true));
            categoriesAdapter.notifyDataSetChanged();
            categoryLay.setVisibility(View.VISIBLE);
            updateCategory();
        }else{
            getCategories();
        }

    }

    /**
     * Fetches the top-level categories for the current country and language; errors are ignored,
     * so the category row stays hidden if the call fails.
     */
    private void getCategories(){
        subscription = WebService.getInstance()
                .getRouter()
                .getAllCategories(settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CategoriesResponse categoriesResp) {

                        // Replaces the list contents in place so the adapter, which holds this
                        // same list, sees the new rows.
                        if (categoryArrayList.size() > 0)
                            categoryArrayList.clear();

                        categoryArrayList.addAll(categoriesResp.getResponse());
                        categoryArrayList.add(0, new Category(0 , getResources().getString(R.string.all), true));
                        categoriesAdapter.notifyDataSetChanged();
                        categoryLay.setVisibility(View.VISIBLE);
                        updateCategory();
                    }
                });
    }

    /**
     * Finds the cached category by id, marks only that one selected and replays setCategoryClick,
     * which rebuilds the subcategory row and through it restores any cached subcategory and model.
     * When the cache holds no category, the list is left untouched.
     */
    public void updateCategory(){

        if (categoryArrayList.size() > 0 && cache.getCategoryName() != null){
            for (int i=0;i<categoryArrayList.size();i++) {
                if (categoryArrayList.get(i).getId() == cache.getCategoryName().getId()) {

                    // setCategoryClick sets these same flags again from the category, so their
                    // value here only matters until that call.
                    is_color = categoryArrayList.get(i).getIs_color() != 0;
                    is_size = categoryArrayList.get(i).getIs_size() != 0;
                    categoryArrayList.get(i).setSelected(true);
                    allSelectedCategory.setText(categoryArrayList.get(i).getName());
                    setCategoryClick(categoryArrayList.get(i));
                } else
                    categoryArrayList.get(i).setSelected(false);

                categoriesAdapter.notifyDataSetChanged();
            }
        }

    }

    private void setUpCategories(){
        LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(getActivity() , RecyclerView.HORIZONTAL , false);
        recyclerview_category.setLayoutManager(linearLayoutManager);
        // Hides the lower rows first, so only the rows that setCategoryClick shows again for the
        // new category remain visible.
        categoriesAdapter = new ProductCategoriesAdapter(categoryArrayList,getActivity(),false,new CategoryClickListener() {
            @Override
            public void onItemClick(Category category,int position) {
                allSelectedCategory.setText(category.getName());
                modelLay.setVisibility(View.GONE);
                categorySubLay.setVisibility(View.GONE);
                setCategoryClick(category);

            }
        });
        recyclerview_category.setAdapter(categoriesAdapter);
    }

    /**
     * Applies a top-level choice: id 0 resets every level and filters on nothing, while any other
     * id filters on that category and opens its subcategories. Both branches set refresh_list and
     * request a count, so the option rows are reloaded for the new choice.
     */
    private void setCategoryClick(Category category){
        modelLay.setVisibility(View.GONE);
        // "All" shows both colors and sizes and drops every cached level, so a later
        // updateCategory restores nothing.
        if (category.getId() == 0){
            categoryBase = null;
            is_color = true;
            is_size = true;
            cache.setCategoryName(null);
            cache.setSubCategory(null);
            cache.setModel(null);
            categorySubLay.setVisibility(View.GONE);
            isAllCategories = true;
            isAllSubCategories = false;
            isAllModels = false;
            category_id = "[]";
            for (int i=0;i<categoryArrayList.size();i++)
                categoryArrayList.get(i).setSelected(false);
            // Assumes the list is non-empty with "All" at index 0, which holds whenever the list
            // was filled by initialization or getCategories.
            categoryArrayList.get(0).setSelected(true);

            for (int i=0;i<categorySubArrayList.size();i++)
                categorySubArrayList.get(i).setSelected(false);

            if (categoriesSubAdapter != null)
                categoriesSubAdapter.notifyDataSetChanged();

            for (int i=0;i<categoryModelArrayList.size();i++)
                categoryModelArrayList.get(i).setSelected(false);

            if (modelAdapter != null)
                modelAdapter.notifyDataSetChanged();

            categoriesAdapter.notifyDataSetChanged();
            // With category_id "[]", the reply's filterListResponse loads the options for all
            // categories.
            refresh_list = true;
            getProductsFilter();
        }else{

            categoryArrayList.get(0).setSelected(false);
            is_color = category.getIs_color() != 0;
            is_size = category.getIs_size() != 0;
            categoryBase = category;
            category_id = category_id.replace("[", "");
            category_id = category_id.replace("]", "");
            // Whatever was there before is replaced, e.g. a category with id 12 gives "[12]".
            category_id = "["+category.getId()+"]";

            isModel = false;
            isAllCategories = false;
            level = 2;
            categoriesAdapter.notifyDataSetChanged();

            for (int i=0;i<categorySubArrayList.size();i++)
                categorySubArrayList.get(i).setSelected(false);

            if (categoriesSubAdapter != null)
                categoriesSubAdapter.notifyDataSetChanged();

            for (int i=0;i<categoryModelArrayList.size();i++)
                categoryModelArrayList.get(i).setSelected(false);

            if (modelAdapter != null)
                modelAdapter.notifyDataSetChanged();

            // Subcategories come from the category object itself, not from the server. Without
            // any, the row is hidden and the cached subcategory is dropped, so it cannot be
            // restored under a different category.
            if (category.isHas_category() && category.getCategories() != null && category.getCategories().size() > 0){
                setUpSubCategories(category.getCategories());
            }else{
                categorySubLay.setVisibility(View.GONE);
                cache.setSubCategory(null);
            }
            // The new category is cached only after setUpSubCategories has run; that method
            // restores a cached subcategory only if its id also appears in the new list.
            refresh_list = true;
            getProductsFilter();
            cache.setCategoryName(category);

        }

    }

    //SUBCATEGORIES BY CATEGORY ID

    private void getSubCategoriesList(int category_id){
        // Fetches the children of the given id. level decides the target: at 2 the reply fills the
        // subcategory row, at 3 the model row, and an empty reply hides that row and clears its
        // cache entry.
        subscription = WebService.getInstance()
                .getRouter()
                .getSubCategoriesList(language , settings.getCountry().getId(), category_id + "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CategoriesResponse categoryResponse) {

                        if (level == 2){
                            if (categoryResponse.getResponse() != null && categoryResponse.getResponse().size() > 0){
                                setUpSubCategories(categoryResponse.getResponse());
                            }else{
                                categorySubLay.setVisibility(View.GONE);
                                cache.setSubCategory(null);
                            }
                        }
                        if (level == 3){
                            if (categoryResponse.getResponse() != null && categoryResponse.getResponse().size() > 0){
                                setUpModel(categoryResponse.getResponse());
                            }else{
                                modelLay.setVisibility(View.GONE);
                                cache.setModel(null);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds the subcategory row with a fresh adapter and "All" at index 0, then re-selects the
     * cached subcategory by id and replays its click.
     */
    private void setUpSubCategories(ArrayList<Category> response){
        categorySubArrayList.clear();
        categorySubArrayList.addAll(response);
        categorySubArrayList.add(0, new Category(0 , getResources().getString(R.string.all), true));
        categorySubLay.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(getActivity() , RecyclerView.HORIZONTAL , false);
        recyclerview_subcategory.setLayoutManager(linearLayoutManager);
        categoriesSubAdapter = new ProductCategoriesAdapter(categorySubArrayList,getActivity(),false,new CategoryClickListener() {
            @Override
            public void onItemClick(Category category,int position) {
                modelLay.setVisibility(View.GONE);
                allSelectedSubCategory.setText(category.getName());
                setSubCategoryClick(category);
            }
        });
        recyclerview_subcategory.setAdapter(categoriesSubAdapter);

        // Replaying setSubCategoryClick also moves level to 3, opens the models and sends another
        // count request for the restored subcategory.
        if (categorySubArrayList.size() > 0 && cache.getSubCategory() != null){
            for (int i=0;i<categorySubArrayList.size();i++) {
                if (categorySubArrayList.get(i).getId() == cache.getSubCategory().getId()){
                    categorySubArrayList.get(i).setSelected(true);
                    categoriesSubAdapter.notifyDataSetChanged();
                    setSubCategoryClick(categorySubArrayList.get(i));
                    allSelectedSubCategory.setText(categorySubArrayList.get(i).getName());
                }
            }
        }

    }

    /**
     * Applies a subcategory choice: "All" falls back to the parent category, while a real
     * subcategory filters on itself and opens its models.
     */
    private void setSubCategoryClick(Category category){
        if (category.getId() == 0){
            // Falls back to the parent's color and size flags and id, e.g. parent 12 gives "[12]".
            // categoryBase must be set, which setCategoryClick does before this row can appear.
            is_color = categoryBase.getIs_color() != 0;
            is_size = categoryBase.getIs_size() != 0;
            modelLay.setVisibility(View.GONE);
            isAllCategories = false;
            isAllSubCategories = true;
            isAllModels = false;
            category_id = "["+categoryBase.getId()+"]";
            for (int i=0;i<categorySubArrayList.size();i++)
                categorySubArrayList.get(i).setSelected(false);
            categorySubArrayList.get(0).setSelected(true);

            subcategory = null;
            cache.setSubCategory(null);
            cache.setModel(null);

            if (categoryModelArrayList.size() > 0) {
                for (int i = 0; i < categoryModelArrayList.size(); i++) {
                    categoryModelArrayList.get(i).setSelected(false);
                }
            }
            if (modelAdapter != null)
                modelAdapter.notifyDataSetChanged();

            refresh_list = true;
            getProductsFilter();
            categoriesSubAdapter.notifyDataSetChanged();
        }else{
            // Picking a real subcategory turns off its "All" entry and narrows the filter to it.
            categorySubArrayList.get(0).setSelected(false);
            is_color = category.getIs_color() != 0;
            is_size = category.getIs_size() != 0;
            subcategory = category;
            // The subcategory id replaces the parent's, e.g. subcategory 40 gives "[40]".
            category_id = "["+category.getId()+"]";
            isModel = false;
            isAllSubCategories = false;
            level = 3;
            categoriesSubAdapter.notifyDataSetChanged();

            // The earlier models are cleared before the new row is built, so the cached model
            // that setUpModel selects again stays selected.
            for (int i=0;i<categoryModelArrayList.size();i++)
                categoryModelArrayList.get(i).setSelected(false);

            if (modelAdapter != null)
                modelAdapter.notifyDataSetChanged();

            // Models come from the subcategory object. Without any, the model row is hidden and
            // the cached model is cleared.
            if (category.isHas_category() && category.getCategories() != null && category.getCategories().size() > 0){
                setUpModel(category.getCategories());
            }else{
                modelLay.setVisibility(View.GONE);
                cache.setModel(null);
            }

            refresh_list = true;
            getProductsFilter();

            // Cached after setUpModel, for the same reason as the category: a cached model is
            // restored only if it exists under the new subcategory.
            cache.setSubCategory(category);
        }
    }


    //MODEL BY SUBCATEGORY ID

    private void setUpModel(ArrayList<Category> categories){
        // Rebuilds the model row with "All" at index 0, then re-selects the cached model by id and
        // replays setModelClick.
        categoryModelArrayList.clear();
        categoryModelArrayList.addAll(categories);
        categoryModelArrayList.add(0, new Category(0 , getResources().getString(R.string.all), true));
        modelLay.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(getActivity() , RecyclerView.HORIZONTAL , false);
        recyclerview_model.setLayoutManager(linearLayoutManager);
        modelAdapter = new ProductCategoriesAdapter(categoryModelArrayList,getActivity(),true,new CategoryClickListener() {
            @Override
            public void onItemClick(Category category,int position) {
                // Keeps the clicked model and writes the clicked item back into its slot before
                // setModelClick reads the selection of every row.
                model = category;
                allSelectedModel.setText(category.getName());
                categoryModelArrayList.set(position , category );
                setModelClick(category);
            }
        });

        recyclerview_model.setAdapter(modelAdapter);

        // Only one model is cached, so at most one model is restored here even though the row
        // allows several.
        if (categoryModelArrayList.size() > 0 && cache.getModel() != null){
            for (int i=0;i<categoryModelArrayList.size();i++) {
                if (categoryModelArrayList.get(i).getId() == cache.getModel().getId()){
                    categoryModelArrayList.get(i).setSelected(true);
                    modelAdapter.notifyDataSetChanged();
                    setModelClick(categoryModelArrayList.get(i));
                }
            }
        }
    }

    /**
     * Applies a model choice. "All" goes back to the subcategory's id, and a real model makes
     * category_id the list of every model currently selected. Both branches end with a count
     * request, but refresh_list is set to true here, so the option rows are reloaded too.
     */
    private void setModelClick(Category category){
        isAllCategories = false;
        isAllSubCategories = false;
        if (category.getId() == 0){
            // subcategory must be set, which setSubCategoryClick does before the model row can
            // appear.
            is_color = subcategory.getIs_color() != 0;
            is_size = subcategory.getIs_size() != 0;
            model = null;
            cache.setModel(null);
            isAllModels = true;
            category_id = "["+subcategory.getId()+"]";
            for (int i=0;i<categoryModelArrayList.size();i++)
                categoryModelArrayList.get(i).setSelected(false);

            categoryModelArrayList.get(0).setSelected(true);
            modelAdapter.notifyDataSetChanged();

            refresh_list = true;
        }else{
            categoryModelArrayList.get(0).setSelected(false);
            is_color = category.getIs_color() != 0;
            is_size = category.getIs_size() != 0;
            // Collects every selected model, not just the clicked one, because the model row
            // allows several picks at once.
            ArrayList<Integer> modelsId = new ArrayList<>();
            ArrayList<String> modelsName = new ArrayList<>();

            for (int i=0;i<categoryModelArrayList.size();i++) {
                if (categoryModelArrayList.get(i).isSelected()){
                    modelsId.add(categoryModelArrayList.get(i).getId());
                    modelsName.add(categoryModelArrayList.get(i).getName());
                }
            }

            modelAdapter.notifyDataSetChanged();

            // The list's toString gives e.g. "[Alpha, Beta]", which becomes "Alpha, Beta" once the
            // brackets are removed; an empty list gives "[]", which becomes "" and then shows the
            // "All" label.
            String modelsLabel = modelsName.toString();
            modelsLabel = modelsLabel.replace("[" , "");
            modelsLabel = modelsLabel.replace("]" , "");
            if (modelsLabel.isEmpty()){
                modelsLabel = getResources().getString(R.string.all);
            }
            allSelectedModel.setText(modelsLabel);

            // Gives e.g. "[5, 9]". With nothing selected, the subcategory is filtered, as under "All".
            category_id = modelsId.isEmpty() ? "["+subcategory.getId()+"]" : modelsId.toString();

            isModel = false;
            isAllModels = false;
            refresh_list = true;
        }

        getProductsFilter();
    }


    /**
     * Builds the current filter and asks the server for page 1, only to show the result count. If
     * refresh_list is set, the reply also reloads the option lists for category_id.
     */
    private void getProductsFilter(){
        catList.clear();
        propertiesListStringSelected.clear();
        if (propertiesList != null && propertiesList.size() > 0){
            for (int i=0;i<propertiesList.size();i++) {
                if (propertiesList.get(i).getOptions() != null && propertiesList.get(i).getOptions().size() > 0) {
                    // A property whose first option has isSelected() == 1 goes out with "[]".
                    // Otherwise its chosen value is sent. Properties without options are left out
                    // of the list.
                    if (propertiesList.get(i).getOptions().get(0).isSelected() == 1) {
                        propertiesListStringSelected.add(new PropertiesOptions(propertiesList.get(i).getId(), "[]"));
                    } else {
                        propertiesListStringSelected.add(new PropertiesOptions(propertiesList.get(i).getId(), propertiesList.get(i).getValue()));
                    }
                }
            }
        }
        properties = new Gson().toJson(propertiesListStringSelected);
        // Rebuilds the id lists from the rows' selection states before they are turned into
        // strings.
        checkColorSize();



        String finalColor = "[]";
        String finalSizes = "[]";
        String finalStores = "[]";

        // ArrayList.toString gives the bracketed form the server receives, e.g. ids 3 and 8 give
        // "[3, 8]". An empty selection also gives "[]".
        if (allColors){
            finalColor = "[]";
        }
        else
            finalColor = colorList.toString();

        if (allSizes){
            finalSizes = "[]";
        }
        else
            finalSizes = sizeList.toString();

        if (allStores){
            finalStores = "[]";
        }
        else
            finalStores = storesList.toString();

        // The price fields are sent exactly as typed, so a blank field goes out as an empty
        // string.
        min_price = minPrice.getText().toString();
        max_price = maxPrice.getText().toString();

        Tools.log("getProductsList "  , "categories "+category_id + "\n"
                + "properties "+properties + "\n"
                + "size "+finalSizes+ "\n"
                + "colors "+finalColor+ "\n"
                + "Stores "+finalStores+ "\n"
                + "min_price " + min_price + " - max_price "+ max_price + " - keyword " + keyword + " - is_online " + is_online + " - seller_type " + seller_type);

        allProperties  =true;

        // A newer count replaces the one on its way, so the screen's end releases every request.
        if (productsSubscription != null) {
            productsSubscription.unsubscribe();
        }
        productsSubscription = WebService.getInstance()
                .getRouter()
                .filterProductsList(settings.getCountry().getId(),category_id ,properties,finalSizes, finalColor, finalStores, min_price, max_price, "", language , is_online , seller_type , 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductsFilterResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ProductsFilterResponse productsFilterResp) {

                        categoryProductResp = productsFilterResp.getResponse();

                        total.setVisibility(View.VISIBLE);
                        // Shows the count as "to/total" from the paging data, e.g. to 20 and total
                        // 135 give ": 20/135" after the result label.
                        total.setText(getResources().getString(R.string.search_result) + ": " + categoryProductResp.getProducts_data().getTo() + "/" + categoryProductResp.getProducts_data().getTotal());

                        // The flag is reset before the reload, so later count replies don't reload
                        // the options again until a category click sets it.
                        if (refresh_list) {
                            refresh_list = false;
                            filterListResponse(category_id);
                        }
                    }
                });
    }


    /**
     * Loads the colors, sizes, stores and properties available for the given category ids and
     * rebuilds those rows. Any earlier selection in them is discarded.
     */
    private void filterListResponse(String category_id){

        Tools.log("filterListResponse category ", category_id + "");
        Tools.log("is_size ", is_size + " - is_color "+is_color+ " - seller_type " + seller_type);

        // Cancels whatever request subscription still holds, which can also be a category-list
        // request, so only this reply updates the rows.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = WebService.getInstance()
                .getRouter()
                .getListByCategory(language,settings.getCountry().getId(), category_id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FilterListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        }

                    @Override
                    public void onNext(FilterListResponse categoryDetailsResp) {

                        // The lists are cleared and refilled in place, so the adapters rebuilt by
                        // the setUp calls below see the new rows.
                        colorArrayList.clear();
                        sizeArrayList.clear();
                        colorSelectedArrayList.clear();
                        sizeSelectedArrayList.clear();
                        colorArrayList.addAll(categoryDetailsResp.getResponse().getColors());
                        sizeArrayList.addAll(categoryDetailsResp.getResponse().getSizes());
                        // "All" is added only when there are real entries, so an empty row stays
                        // empty and gets hidden. It comes selected, so no earlier pick filters.
                        allSizes = true;
                        allColors = true;
                        if (sizeArrayList.size() > 0)
                            sizeArrayList.add(0, new Size(getResources().getString(R.string.all), true));

                        if (colorArrayList.size() > 0)
                            colorArrayList.add(0, new Color(getResources().getString(R.string.all), true));

                        // These show the rows only when the category chain set is_size and
                        // is_color. Otherwise the rows stay hidden even though their lists are
                        // filled.
                        setUpSize();
                        setUpColor();

                        storesArrayList.clear();
                        storesArrayList.addAll(categoryDetailsResp.getResponse().getStores());
                        // With seller_type 1 (users only) or no stores, the row is hidden and gets
                        // no "All" entry; setUpStores still builds its adapter.
                        if (storesArrayList.size() > 0 && seller_type != 1){
                            storesArrayList.add(0, new Stores(0,getResources().getString(R.string.all), true));
                            storesLay.setVisibility(View.VISIBLE);
                        }else{
                            storesLay.setVisibility(View.GONE);
                        }
                        setUpStores();


                        // setUpProperties then copies these into propertiesList; with an empty
                        // list the properties row is hidden.
                        propertiesArrayList.clear();
                        propertiesArrayList.addAll(categoryDetailsResp.getResponse().getProperties());
                        setUpProperties();

                    }
                });
    }

    /**
     * Copies propertiesArrayList into propertiesList and builds a fresh adapter. When
     * propertiesArrayList is empty, only the row is hidden and propertiesList keeps its contents,
     * so clearing propertiesList alone is undone by this call while propertiesArrayList still
     * holds items.
     */
    private void setUpProperties(){
        if (propertiesArrayList != null && propertiesArrayList.size() > 0) {
            propertiesList.clear();
            propertiesList.addAll(propertiesArrayList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL, false);
            recyclerview_properties.setLayoutManager(linearLayoutManager);
            // A property can be edited in two ways: onItemClick opens a dialog and onItemListClick
            // takes an inline choice. Both end with a count request that leaves the option rows as
            // they are.
            propertiesAdapter = new ProductFilterPropertyParentAdapter(propertiesList, getActivity(), new OnPropertyClickListener() {
                @Override
                public void onItemClick(Properties property, int position) {
                    allProperties = false;

                    PropertyListDialog.Builder builder = new PropertyListDialog.Builder(getActivity());
                    builder.setProperty(property).setTitle(getResources().getString(R.string.addOffer)).setNegativeButton(null).setPositiveButton(new OnClickListener() {
                        @Override
                        public void onClick() {
                            // The property edited in the dialog replaces the entry at its position
                            // before the count request reads the selections.
                            propertiesList.set(position , builder.getProperty());
                            propertiesAdapter.notifyDataSetChanged();
                            // With is_color false, the color row stays hidden the next time
                            // setUpColor runs, until a category click sets the flag again.
                            refresh_list = false;
                            is_color = false;
                            getProductsFilter();
                        }
                    }).build();

                }

                @Override
                public void onItemListClick(Properties property, int position, int itemPosition, String value) {
                    allProperties = false;
                    // Stores the chosen value and the options with their selection marks, which
                    // getProductsFilter reads to decide between the value and "[]".
                    propertiesList.get(position).setValue(value);
                    propertiesList.get(position).setOptions(property.getOptions());
                    refresh_list = false;
                    is_color = false;
                    getProductsFilter();
                }
            });
            recyclerview_properties.setAdapter(propertiesAdapter);
            propertiesLay.setVisibility(View.VISIBLE);
        }else{
            propertiesLay.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the color row only when there are colors and the category allows them; otherwise the
     * row is hidden.
     */
    private void setUpColor() {
        if (colorArrayList.size() > 0 && is_color) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            recyclerview_color.setLayoutManager(linearLayoutManager);
            productColorAdapter = new ProductFilterColorAdapter(colorArrayList, getActivity(), new ColorClickListener() {
                @Override
                public void onItemClick(Color color, int position) {

                    // Position 0 is "All": it clears every other color and sends "[]". Any other
                    // position turns off "All" and takes the state the clicked color carries. If
                    // every specific color ends up deselected, colorList is empty and still goes
                    // out as "[]".
                    if (position == 0){
                        for (int i = 0; i< colorArrayList.size(); i++) {
                            colorArrayList.get(i).setSelected(false);
                        }
                        colorArrayList.get(0).setSelected(true);
                        allColors = true;
                    }else{
                        colorArrayList.get(0).setSelected(false);
                        allColors = false;
                        colorArrayList.get(position).setSelected(color.isSelected());
                    }

                    // refresh_list false keeps the reply from reloading the rows and wiping the
                    // choice just made.
                    refresh_list = false;
                    getProductsFilter();

                }
            });
            recyclerview_color.setAdapter(productColorAdapter);
            colorLay.setVisibility(View.VISIBLE);
        } else {
            colorLay.setVisibility(View.GONE);
        }

    }


    /**
     * Same pattern as setUpColor, for sizes gated by is_size.
     */
    private void setUpSize(){
        if (sizeArrayList.size() > 0 && is_size) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            recyclerview_size.setLayoutManager(linearLayoutManager);
            productSizeAdapter = new ProductFilterSizeAdapter(sizeArrayList, getActivity(), new SizeClickListener() {
                @Override
                public void onItemClick(Size size, int position) {

                    // "All" at position 0 resets the other sizes; any other position turns off
                    // "All" and keeps the clicked size's own selection state.
                    if (position == 0){
                        for (int i = 0; i< sizeArrayList.size(); i++) {
                            sizeArrayList.get(i).setSelected(false);
                        }
                        sizeArrayList.get(0).setSelected(true);
                        allSizes = true;
                    }else{
                        sizeArrayList.get(0).setSelected(false);
                        allSizes = false;
                        sizeArrayList.get(position).setSelected(size.isSelected());
                    }

                    refresh_list = false;
                    getProductsFilter();


                }
            });
            recyclerview_size.setAdapter(productSizeAdapter);
            sizeLay.setVisibility(View.VISIBLE);
        } else {
            sizeLay.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike colors and sizes, the store adapter is always rebuilt; whether the row is visible is
     * decided by filterListResponse.
     */
    private void setUpStores(){
        LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerview_stores.setLayoutManager(linearLayoutManager);
        storesAdapter = new ProductStoresAdapter(storesArrayList, getActivity(), new OnStoresClickListener() {
            @Override
            public void onItemClick(Stores stores, int position) {

                // "All" at position 0 resets the stores; any other position turns off "All", and
                // checkColorSize later leaves out the id-0 entry.
                if (position == 0){
                    for (int i = 0; i< storesArrayList.size(); i++) {
                        storesArrayList.get(i).setSelected(false);
                    }
                    storesArrayList.get(0).setSelected(true);
                    allStores = true;
                }else{
                    storesArrayList.get(0).setSelected(false);
                    allStores = false;
                    storesArrayList.get(position).setSelected(stores.isSelected());
                }
                refresh_list = false;
                getProductsFilter();

            }
        });
        recyclerview_stores.setAdapter(storesAdapter);
    }

    /**
     * Turns the online toggle to "all" and sends a count request. initialization and clear also
     * call it directly.
     */
    @BindClick(R.id.radio_all) void radio_all() {
        is_online = "0";
        radio_all.setBackgroundResource(R.drawable.round_property_red);
        radio_online.setBackgroundResource(R.drawable.round_property_gray);
        radio_all.setTextColor(getResources().getColor(R.color.white));
        radio_online.setTextColor(getResources().getColor(R.color.black));
        refresh_list = false;
        getProductsFilter();

    }

    /**
     * Turns the online toggle to "online only" (is_online "1") and sends a count request.
     */
    @BindClick(R.id.radio_online) void radio_online() {
        is_online = "1";
        radio_all.setBackgroundResource(R.drawable.round_property_gray);
        radio_online.setBackgroundResource(R.drawable.round_property_red);
        radio_all.setTextColor(getResources().getColor(R.color.black));
        radio_online.setTextColor(getResources().getColor(R.color.white));
        refresh_list = false;
        getProductsFilter();
    }


    /**
     * Users only; the stores row is hidden only at the next filterListResponse, because this
     * method sends a count request without refresh_list.
     */
    @BindClick(R.id.usersOnly) void usersOnly(){
        seller_type = 1;
        allProducts.setBackgroundResource(R.drawable.round_property_gray);
        usersOnly.setBackgroundResource(R.drawable.round_property_red);
        storesOnly.setBackgroundResource(R.drawable.round_property_gray);
        allProducts.setTextColor(getResources().getColor(R.color.black));
        usersOnly.setTextColor(getResources().getColor(R.color.white));
        storesOnly.setTextColor(getResources().getColor(R.color.black));
        refresh_list = false;
        getProductsFilter();

    }

    /**
     * Resets the seller type to 0, which clear also relies on.
     */
    @BindClick(R.id.allProducts) void allProducts(){
        seller_type = 0;
        allProducts.setBackgroundResource(R.drawable.round_property_red);
        usersOnly.setBackgroundResource(R.drawable.round_property_gray);
        storesOnly.setBackgroundResource(R.drawable.round_property_gray);
        allProducts.setTextColor(getResources().getColor(R.color.white));
        usersOnly.setTextColor(getResources().getColor(R.color.black));
        storesOnly.setTextColor(getResources().getColor(R.color.black));
        refresh_list = false;
        getProductsFilter();
    }

    /**
     * Stores only (seller_type 2).
     */
    @BindClick(R.id.storesOnly) void storesOnly(){
        seller_type = 2;
        allProducts.setBackgroundResource(R.drawable.round_property_gray);
        usersOnly.setBackgroundResource(R.drawable.round_property_gray);
        storesOnly.setBackgroundResource(R.drawable.round_property_red);
        allProducts.setTextColor(getResources().getColor(R.color.black));
        usersOnly.setTextColor(getResources().getColor(R.color.black));
        storesOnly.setTextColor(getResources().getColor(R.color.white));
        refresh_list = false;
        getProductsFilter();
    }


    /**
     * Opens a single-choice dialog over the categories. Confirming replaces the list with the
     * dialog's result and replays setCategoryClick for the selected entry.
     */
    @BindClick(R.id.allSelectedCategory) void allSelectedCategory(){

        final CategoryListDialog.Builder builder = new CategoryListDialog.Builder(getActivity());
        builder
        .setCategories(categoryArrayList)
        .setTitle(getResources().getString(R.string.selectCategory))
        .setMulti(false)
        .setNegativeButton(null)
        .setPositiveButton(new OnClickListener() {
            @Override
            public void onClick() {
                // The copy is taken before categoryArrayList is cleared, so the refill still works
                // if the dialog hands back the same list it was given.
                ArrayList<Category> newList = new ArrayList<>(builder.getCategories());
                categoryArrayList.clear();
                categoryArrayList.addAll(newList);
                categoriesAdapter.notifyDataSetChanged();
                for (int i=0;i<categoryArrayList.size();i++) {
                    if (categoryArrayList.get(i).isSelected()) {
                        setCategoryClick(categoryArrayList.get(i));
                        allSelectedCategory.setText(categoryArrayList.get(i).getName());
                    }
                }
            }
        }).build();
    }

    @BindClick(R.id.allSelectedSubCategory) void allSelectedSubCategory(){

        final CategoryListDialog.Builder builder = new CategoryListDialog.Builder(getActivity());
        builder
                .setCategories(categorySubArrayList)
                .setTitle(getResources().getString(R.string.selectSubCategory))
                .setMulti(false)
                .setNegativeButton(null)
                .setPositiveButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // Same flow as the category dialog, replaying setSubCategoryClick for the
                        // selected subcategory.
                        ArrayList<Category> newList = new ArrayList<>(builder.getCategories());
                        categorySubArrayList.clear();
                        categorySubArrayList.addAll(newList);
                        categoriesSubAdapter.notifyDataSetChanged();
                        for (int i=0;i<categorySubArrayList.size();i++) {
                            if (categorySubArrayList.get(i).isSelected()) {
                                setSubCategoryClick(categorySubArrayList.get(i));
                                allSelectedSubCategory.setText(categorySubArrayList.get(i).getName());
                            }
                        }
                    }
                }).build();
    }

    /**
     * Multi-choice dialog over the models. Every selected model replays setModelClick, and each
     * replay recomputes category_id from all selected models and sends its own count request.
     */
    @BindClick(R.id.allSelectedModel) void selectModel(){

        final CategoryListDialog.Builder builder = new CategoryListDialog.Builder(getActivity());
        builder
                .setCategories(categoryModelArrayList)
                .setTitle(getResources().getString(R.string.selectModel))
                .setMulti(true)
                .setNegativeButton(null)
                .setPositiveButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        ArrayList<Category> newList = new ArrayList<>(builder.getCategories());
                        categoryModelArrayList.clear();
                        categoryModelArrayList.addAll(newList);
                        modelAdapter.notifyDataSetChanged();
                        for (int i=0;i<categoryModelArrayList.size();i++) {
                            if (categoryModelArrayList.get(i).isSelected()) {
                                setModelClick(categoryModelArrayList.get(i));
                            }
                        }
                    }
                }).build();
    }

    /**
     * Turns the current selections into the final filter strings, saves the chosen category levels
     * in the cache, and passes everything to the activity. The keyword comes from the cache, which
     * the search box keeps current.
     */
    @BindClick(R.id.apply) void apply(){
        catList.clear();
        usersList.clear();
        storesList.clear();

        propertiesListStringSelected.clear();
        // Same property encoding as in getProductsFilter, so the count shown matches what the
        // activity receives.
        if (propertiesList != null && propertiesList.size() > 0){
            for (int i=0;i<propertiesList.size();i++) {
                if (propertiesList.get(i).getOptions() != null && propertiesList.get(i).getOptions().size() > 0){
                    if (propertiesList.get(i).getOptions().get(0).isSelected() == 1) {
                        propertiesListStringSelected.add(new PropertiesOptions(propertiesList.get(i).getId(), "[]"));
                    }else{
                        propertiesListStringSelected.add(new PropertiesOptions(propertiesList.get(i).getId() , propertiesList.get(i).getValue()));
                    }
                }
            }
        }

        properties = new Gson().toJson(propertiesListStringSelected);

        boolean isCategoryHasValue = false;
        // The "All" entry (id 0) does not count as a value. If more than one entry is selected,
        // the last one in the list is the one cached.
        if (categoryArrayList != null && categoryArrayList.size() > 0){
            for (int i=0;i<categoryArrayList.size();i++) {
                if (categoryArrayList.get(i).isSelected()) {
                    if (categoryArrayList.get(i).getId() != 0){
                        cache.setCategoryName(categoryArrayList.get(i));
                        isCategoryHasValue = true;
                    }
                }
            }
        }

        boolean isSubCategoryHasValue = false;
        if (categorySubArrayList != null && categorySubArrayList.size() > 0){
            for (int i=0;i<categorySubArrayList.size();i++) {
                if (categorySubArrayList.get(i).isSelected()) {
                    if (categorySubArrayList.get(i).getId() != 0){
                        cache.setSubCategory(categorySubArrayList.get(i));
                        isSubCategoryHasValue = true;
                    }
                }
            }
        }

        boolean isModelHasValue = false;
        if (categoryModelArrayList != null && categoryModelArrayList.size() > 0){
            for (int i=0;i<categoryModelArrayList.size();i++) {
                if (categoryModelArrayList.get(i).isSelected()) {
                    if (categoryModelArrayList.get(i).getId() != 0){
                        cache.setModel(categoryModelArrayList.get(i));
                        isModelHasValue = true;
                    }
                }
            }
        }

        // A level without a real selection is removed from the cache, so updateCategory won't
        // restore an old choice for it.
        if (!isCategoryHasValue){
            cache.setCategoryName(null);
        }
        if (!isSubCategoryHasValue){
            cache.setSubCategory(null);
        }
        if (!isModelHasValue){
            cache.setModel(null);
        }

        // Also rebuilds storesList, which was cleared above, from the store rows.
        checkColorSize();

        String finalColor = "[]";
        String finalSizes = "[]";
        String finalUsers = "[]";
        String finalStores = "[]";

        min_price = minPrice.getText().toString();
        max_price = maxPrice.getText().toString();

        if (allColors){
            finalColor = "[]";
        }
        else
            finalColor = colorList.toString();

        if (allSizes){
            finalSizes = "[]";
        }
        else
            finalSizes = sizeList.toString();

        // The users filter is sent only while allUsers is false.
        if (allUsers){
            finalUsers = "[]";
        }
        else
            finalUsers = usersList.toString();

        if (allStores){
            finalStores = "[]";
        }
        else
            finalStores = storesList.toString();

        Tools.log("apply" ,  "\n"
                +"keyword: " + cache.getKeyword() + "\n"
                +"category_id: " + category_id + "\n"
                +"finalProperties: " + properties + "\n"
                +"finalSizes: " + finalSizes + "\n"
                +"finalColor: " + finalColor +  "\n"

                +"is_online: " + is_online);
        ((ProductsListActivity) getActivity()).updateFilter(
                cache.getKeyword(),
                category_id,
                properties,
                finalSizes,
                sizeSelectedArrayList,
                finalColor,
                colorSelectedArrayList,
                finalUsers,
                finalStores,
                min_price,
                max_price,
                is_online,
                false ,
                seller_type);
    }

    /**
     * Rebuilds the selected-id lists and the selected-object lists from the rows. Id lists include
     * any selected row, while the object lists for the activity skip index 0, the "All" entry.
     */
    private void checkColorSize(){
        sizeList.clear();
        colorList.clear();
        colorSelectedArrayList.clear();
        sizeSelectedArrayList.clear();
        storesList.clear();
        if(sizeArrayList.size()>0) {
            for (int i = 0; i < sizeArrayList.size(); i++) {
                if (sizeArrayList.get(i).isSelected())
                    sizeList.add(sizeArrayList.get(i).getId());

                if (sizeArrayList.get(i).isSelected() && i>0)
                    sizeSelectedArrayList.add(sizeArrayList.get(i));
            }
        }

        if(colorArrayList.size()>0) {
            for (int i = 0; i < colorArrayList.size(); i++) {
                if (colorArrayList.get(i).isSelected())
                    colorList.add(colorArrayList.get(i).getId());

                if (colorArrayList.get(i).isSelected() && i>0)
                    colorSelectedArrayList.add(colorArrayList.get(i));
            }
        }

        // The selected stores' ids, leaving out the "All" entry (id 0).
        if(storesArrayList.size()>0) {
            for (int i = 0; i < storesArrayList.size(); i++) {
                if (storesArrayList.get(i).isSelected() && storesArrayList.get(i).getId() != 0)
                    storesList.add(storesArrayList.get(i).getId());
            }
        }
    }

    /**
     * Asks the activity to hide the panel; the selections stay as they are.
     */
    @BindClick(R.id.close) void close(){
        ((ProductsListActivity) getActivity()).hideFilter();
    }

    /**
     * Resets every filter to its default and sends the activity empty values. The category list
     * holds the "All" entry at index 0 once it has loaded.
     */
    @BindClick(R.id.clear) public void clear(){
        intent = new Intent();
        intent = new Intent();
        sizeList.clear();
        colorList.clear();
        usersList.clear();
        storesList.clear();
        colorSelectedArrayList.clear();
        sizeSelectedArrayList.clear();
        propertiesList.clear();
        // propertiesList is emptied first, but this call refills it when propertiesArrayList still
        // holds items; the row is hidden further down in either case.
        setUpProperties();
        category_id = "[]";
        categoryBase = null;
        is_color = true;
        is_size = true;
        cache.setCategoryName(null);
        cache.setSubCategory(null);
        cache.setModel(null);
        categorySubLay.setVisibility(View.GONE);
        modelLay.setVisibility(View.GONE);
        isAllCategories = true;
        isAllModels = false;
        isAllSubCategories = false;
        min_price = "";
        max_price = "";
        maxPrice.setText(null);
        minPrice.setText(null);
        // Selects "All" only if the categories have loaded, so an empty list is left alone.
        for (int i=0;i<categoryArrayList.size();i++)
            categoryArrayList.get(i).setSelected(false);
        if (categoryArrayList.size() > 0)
            categoryArrayList.get(0).setSelected(true);

        for (int i=0;i<categorySubArrayList.size();i++)
            categorySubArrayList.get(i).setSelected(false);

        if (categoriesSubAdapter != null)
            categoriesSubAdapter.notifyDataSetChanged();

        for (int i=0;i<categoryModelArrayList.size();i++)
            categoryModelArrayList.get(i).setSelected(false);

        for (int i=0;i<colorArrayList.size();i++)
            colorArrayList.get(i).setSelected(false);

        for (int i=0;i<sizeArrayList.size();i++)
            sizeArrayList.get(i).setSelected(false);

        for (int i=0;i<storesArrayList.size();i++)
            storesArrayList.get(i).setSelected(false);

        if (modelAdapter != null)
            modelAdapter.notifyDataSetChanged();

        if (categoriesAdapter != null)
            categoriesAdapter.notifyDataSetChanged();


        if (propertiesAdapter != null)
            propertiesAdapter.notifyDataSetChanged();

        if (productColorAdapter != null)
            productColorAdapter.notifyDataSetChanged();

        if (productSizeAdapter != null)
            productSizeAdapter.notifyDataSetChanged();

        if (storesAdapter != null)
            storesAdapter.notifyDataSetChanged();

        // Each of these calls sends a count request with the reset state: seller type 0 and
        // is_online "0".
        allProducts();
        radio_all();
        colorLay.setVisibility(View.GONE);
        sizeLay.setVisibility(View.GONE);
        propertiesLay.setVisibility(View.GONE);

        // Only the count is hidden; the keyword is kept and goes to the activity with every other
        // filter empty, the flag true and seller type 0.
        total.setVisibility(View.GONE);
        ((ProductsListActivity) getActivity()).updateFilter(keyword, "[]", "[]", "[]" , sizeSelectedArrayList, "[]", colorSelectedArrayList, "[]", "[]", "", "", is_online, true ,0);
    }

    /**
     * Sets the online flag without changing the toggles' look or sending a request. When asked, it
     * also replays the cached category chain through updateCategory.
     */
    public void update(String online , boolean isUpdateCategory) {
        this.is_online = online;

        if (isUpdateCategory){
            updateCategory();
        }

    }

    /**
     * Releases both pending requests first, because their callbacks use views and getResources()
     * that are no longer valid once the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (productsSubscription != null) {
            productsSubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
