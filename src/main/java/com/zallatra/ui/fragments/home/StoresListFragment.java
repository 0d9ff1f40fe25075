/*
 * Shows a three-column grid of categories fetched from the web service for the country stored in
 * Settings. A search box filters the grid through the adapter, a pull-to-refresh gesture reloads
 * it, and a floating button opens the store-creation screen. onViewCreated binds the annotated
 * views before initialization runs, and initialization builds the adapter before the first
 * request, because the refresh, search and network callbacks all use categoriesAdapter. The
 * adapter and the network subscriber share categoryArrayList, which is cleared and refilled in
 * place, each time followed by notifyDataSetChanged. The pending request is kept in subscription
 * and released in onDestroyView.
 */
package com.zallatra.ui.fragments.home;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Category;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.store.StoreCategoryListActivity;
import com.zallatra.ui.activities.store.create.StoreAddActivity;
import com.zallatra.ui.adapters.category.CategoriesAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoresListFragment extends FragmentApp {
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.country_flag)
    ImageView country_flag;
    @BindView(R.id.add)
    FloatingActionButton add;
    Settings settings;

    /**
     * List given to CategoriesAdapter; the code only clears and refills this one instance, never
     * reassigns it, and calls notifyDataSetChanged after each change.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    CategoriesAdapter categoriesAdapter;
    /**
     * Holds only the latest request; each getCategories call overwrites it, so onDestroyView can
     * unsubscribe only the most recent one.
     */
    Subscription subscription;
    @BindView(R.id.searchView)
    SearchView searchView;

    public StoresListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_category_list, container, false);

        // When language is "ar" the whole inflated view is mirrored around its vertical axis by a
        // 180 degree Y rotation.
        if (language.equals("ar")) {
            view.setRotationY(180);
        }
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initialization, which dereferences the bound views such as add,
        // country_flag, swipeRefreshLayout and searchView.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        settings = new Settings(getActivity());
        add.setVisibility(View.VISIBLE);
        // Try the cached flag first, then fall back to the network
        if (settings.getCountry() != null && settings.getCountry().getImage() != null)
            Picasso.with(getActivity()).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_flag)
                    .into(country_flag, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // Reached when the flag is not in Picasso's cache under the OFFLINE
                        // policy; repeats the null checks and loads the same URL again with the
                        // default network policy.
                        @Override
                        public void onError() {
                            if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
                                Picasso.with(getActivity()).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).placeholder(R.drawable.ic_flag)
                                        .into(country_flag, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // Both the cached and the network load failed, so
                                                // the flag is removed from the layout instead of
                                                // leaving the placeholder shown.
                                                country_flag.setVisibility(View.GONE);
                                            }
                                        });

                            }
                        }
                    });
        else
            country_flag.setVisibility(View.GONE);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the grid at once so old items are not shown while the new request runs;
                // onNext clears the list again before adding the response.
                if (categoryArrayList.size() > 0) {
                    categoryArrayList.clear();
                    categoriesAdapter.notifyDataSetChanged();
                }
                getCategories();
            }
        });

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(getActivity().SEARCH_SERVICE);
        // Points the SearchView at the searchable configuration of the hosting activity, looked up
        // by that activity's component name.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the search field stretch to the full width available to it.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCategory));
        // Set the query text listener that will receive callbacks
        // when the text in the SearchView changes, or is submitted.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Return false if you have not handled the query,
                // so it can be handled by SearchView (opens suggestions drop down).
                categoriesAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Return false if you have not handled the new text value
                // so it can be handled by AutoComplete (opens suggestions drop drown list).
                categoriesAdapter.getFilter().filter(newText);
                return false;
            }
        });
        // Change Search View text color
        ((EditText) searchView.findViewById(R.id.search_src_text))
                .setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text))
                .setTextColor(getResources().getColor(R.color.search_color_text));
        // Change Search Close and Magnifier button icon color
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView magnifierButton = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        magnifierButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        // Replaces the default close action: filtering with an empty string clears the filter, the
        // hint is restored, the query is emptied without submitting it (false), and hideInputType
        // is called.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoriesAdapter.getFilter().filter("");
                searchView.setQueryHint(getResources().getString(R.string.searchCategory));
                searchView.setQuery("", false);
                hideInputType();
            }
        });
        // setUpCategories must run first, because the response handler and the search listeners
        // call methods on categoriesAdapter.
        setUpCategories();
        getCategories();
    }

    /**
     * Requests the categories for the stored country id and the current language, running the call
     * on a new thread and delivering results on the main thread. The spinner is switched on here
     * and off in onNext, onCompleted and onError. settings.getCountry() is used without the null
     * check the flag code makes, so a country must already be stored.
     */
    private void getCategories() {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().
                getCategoriesHomeList(settings.getCountry().getId()
                        , language).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()
                ).subscribe(new Subscriber<CategoriesResponse>() {
            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);

                // Only an IOException, a network or conversion failure, calls
                // showConnectionStatus(false); other errors just stop the spinner.
                if (e instanceof HttpException) {
                    // We had non-2XX http error
                    HttpException err = (HttpException) e;
                } else if (e instanceof IOException) {
                    // A network or conversion error happened

                    AppActivity.showConnectionStatus(false);
                } else {
                    // Unknown error
                    e.getMessage();

                }
            }

            @Override
            public void onNext(CategoriesResponse res) {
                // Replaces the existing items rather than appending to them; for example, 12 shown
                // items followed by a 12-item response leaves 12, not 24.
                if (categoryArrayList.size() > 0)
                    categoryArrayList.clear();
                swipeRefreshLayout.setRefreshing(false);
                categoryArrayList.addAll(res.getResponse());
                categoriesAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setUpCategories() {
        // Three columns per row; for example, 7 categories fill rows of 3, 3 and 1.
        recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        categoriesAdapter = new CategoriesAdapter(categoryArrayList, getActivity(), R.layout.item_categories_sub_list, true
                , new CategoryClickListener() {
            // Opens StoreCategoryListActivity with the clicked Category under the extra
            // "category"; putExtra accepts it only as a Parcelable or Serializable.
            @Override
            public void onItemClick(Category category, int position) {
                Intent intent = new Intent(getActivity(), StoreCategoryListActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);

            }


        });
        recyclerview.setAdapter(categoriesAdapter);
    }

    /**
     * Logged-in customers go to StoreAddActivity in create mode, with the extra "edit" set to the
     * string "false" and request code 100, which onActivityResult matches. Anyone else is sent to
     * the login flow through Tools.goLogin2.
     */
    @BindClick(R.id.add)
    private void addStore() {
        if (settings.isCustomerLogin()) {
            Intent intent = new Intent(getActivity(), StoreAddActivity.class);
            intent.putExtra("edit", "false");
            startActivityForResult(intent, 100);
        } else {
            Tools.goLogin2(getActivity());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when request 100 returns RESULT_OK with a string extra "update" equal to
        // "true". data is read without a null check, so that activity must return an Intent along
        // with RESULT_OK.
        if (100 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                categoryArrayList.clear();
                // The null check allows for a result that arrives while categoriesAdapter has not
                // yet been created.
                if (categoriesAdapter != null)
                    categoriesAdapter.notifyDataSetChanged();
                getCategories();
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the request still in flight so its callbacks do not reach views being torn down;
        // the check skips a subscription that has already ended.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDestroyView();
    }


}
