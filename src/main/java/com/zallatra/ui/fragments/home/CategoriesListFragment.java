/*
 * Shows a three-column grid of categories for the country stored in Settings, with
 * pull-to-refresh, a server-side search and taps that open either a sub-category or a product
 * screen. getCategories fills two lists from one response: categoryArrayList, which the adapter
 * shows and which search results overwrite, and categoryTempList, a copy of the full load that the
 * search clear button copies back. Views are bound in onViewCreated before initialization runs,
 * and the adapter is created before the first request, since every request callback notifies it.
 * Both Rx subscriptions are cancelled in onDestroyView so no callback reaches views that are being
 * torn down.
 */
package com.zallatra.ui.fragments.home;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Category;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.data.response.SearchResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.category.CategoryListActivity;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.adapters.search.SearchCategoryAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoriesListFragment extends FragmentApp {

    @BindComponent(Cache.class)
    Cache cache;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.country_flag)
    ImageView country_flag;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    Settings settings;

    /**
     * Holds the latest query text, set on every text change, including one-character text that
     * starts no search.
     */
    String keyword = "";

    private SearchCategoryAdapter categoriesAdapter;
    /**
     * Passed to the adapter and only ever changed in place with clear and addAll, each followed by
     * notifyDataSetChanged; the field is never reassigned.
     */
    private ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * Snapshot of the last full category load; search never writes to it, so clearing the search
     * can restore the grid without a new request.
     */
    private ArrayList<Category> categoryTempList = new ArrayList<>();

    Subscription subscription;
    private Subscription searchSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops pending onNext and onError calls from touching the refresh layout
        // or adapter after the view is destroyed.
        if (subscription != null) subscription.unsubscribe();
        if (searchSubscription != null) searchSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_category_list, container, false);
        // For "ar" the whole layout is mirrored by rotating it 180 degrees around its vertical
        // axis.
        if (language.equals("ar")) {
            view.setRotationY(180);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @BindView and @BindComponent fields; initialization reads every bound view, so
        // it must run after this.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        settings = new Settings(getActivity());

        // The adapter must exist before getCategories, because its callbacks call
        // notifyDataSetChanged on it.
        setUpCategories();
        getCategories();

        // The flag is tried first from Picasso's offline cache only; a cache miss goes to onError,
        // which retries over the network, and a second failure or a country without an image hides
        // the flag.
        if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
            Picasso.with(getActivity()).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_flag).into(country_flag, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // Not in the offline cache: load the flag from the network
                    if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
                        Picasso.with(getActivity()).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).placeholder(R.drawable.ic_flag).into(country_flag, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                country_flag.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

        } else {
            country_flag.setVisibility(View.GONE);
        }


        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the full list into both lists, so any search results on screen
                // are replaced while the query text stays in the box.
                getCategories();
            }
        });


        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // Returning false leaves submit to SearchView's default handling; searching here
                // is driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                CategoriesListFragment.this.keyword = keyword;
                // Only two or more characters search: typing "a" just stores the keyword and keeps
                // the current grid, "ab" calls getSearchList. Deleting back to "a" or to empty
                // does not restore the full list; only the clear button does.
                if (CategoriesListFragment.this.keyword.length() > 1) {
                    getSearchList(CategoriesListFragment.this.keyword);
                }
                return false;
            }
        });

        // The inner text field and icons are looked up by id so their text, hint and icon colours
        // can be set.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        searchEditText.setTextColor(getResources().getColor(R.color.search_color_text));

        final ImageView clearButton = searchView.findViewById(R.id.search_close_btn);
        final ImageView searchiconbutton = searchView.findViewById(R.id.search_mag_icon);
        clearButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchiconbutton.setColorFilter(getResources().getColor(R.color.search_color_text));

        // Clearing the search restores the full category list
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search still in flight is cancelled first, otherwise its onNext could
                // overwrite the list restored just below.
                if (searchSubscription != null) searchSubscription.unsubscribe();
                swipeRefreshLayout.setRefreshing(false);
                categoryArrayList.clear();
                categoryArrayList.addAll(categoryTempList);
                categoriesAdapter.notifyDataSetChanged();
                searchView.setQueryHint(getResources().getString(R.string.searchCategory));
                // Setting an empty query without submitting also fires onQueryTextChange with "",
                // whose length 0 starts no search.
                searchView.setQuery("", false);
                hideInputType();
            }
        });
    }

    private void getSearchList(String keyword) {
        // The refresh spinner doubles as the search progress indicator.
        swipeRefreshLayout.setRefreshing(true);
        // Search results replace only the displayed list. An earlier search still running is
        // cancelled so it cannot deliver after this one.
        if (searchSubscription != null) searchSubscription.unsubscribe();
        // Besides the keyword, the country id, the language and the customer values, every
        // argument is a fixed literal on each call.
        searchSubscription = WebService.getInstance().getRouter().getSearchList(settings.getCustomerTokenBearer(), Tools.getCustomer(getActivity()), Tools.getCustomer(getActivity()), settings.getCountry().getId(), keyword, 1, "[]", "[]", "[]", "", "", 0, 1, language).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SearchResponse>() {
            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed search empties only the shown list; categoryTempList is kept, so the
                // clear button can still bring the full grid back. Only an IOException also
                // reports the connection as lost.
                categoryArrayList.clear();
                categoriesAdapter.notifyDataSetChanged();
                if (e instanceof IOException) {
                    AppActivity.showConnectionStatus(false);
                }
            }

            @Override
            public void onNext(SearchResponse searchResponse) {
                swipeRefreshLayout.setRefreshing(false);
                categoryArrayList.clear();
                // Only the categories part of the search response is shown.
                categoryArrayList.addAll(searchResponse.getResponse().getCategories().getData());
                categoriesAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getCategories() {
        // With no saved country nothing is requested and the grid keeps whatever it already shows.
        if (settings.getCountry() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getCategoriesList(settings.getCountry().getId(), language).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CategoriesResponse>() {
            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                } else if (e instanceof IOException) {
                    AppActivity.showConnectionStatus(false);
                } else {
                    e.getMessage();
                }
            }

            @Override
            public void onNext(CategoriesResponse categoriesResponse) {
                // Both lists are cleared and refilled from the same response, so the backup always
                // mirrors the latest full load.
                categoryArrayList.clear();
                categoryTempList.clear();
                swipeRefreshLayout.setRefreshing(false);
                categoryArrayList.addAll(categoriesResponse.getResponse());
                categoryTempList.addAll(categoriesResponse.getResponse());
                categoriesAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setUpCategories() {
        // Three columns per row.
        recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        categoriesAdapter = new SearchCategoryAdapter(categoryArrayList, getActivity(), R.layout.item_categories_sub_list, new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {

                // A category with sub-categories opens CategoryListActivity, any other opens
                // ProductsListActivity; in both cases the tapped category is sent as both the
                // "category" and "baseCategory" extras.
                if (category.isHas_category()) {
                    Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("baseCategory", category);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ProductsListActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("baseCategory", category);
                    startActivity(intent);
                }
            }
        });
        recyclerview.setAdapter(categoriesAdapter);
    }
}
