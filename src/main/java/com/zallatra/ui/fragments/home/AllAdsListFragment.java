/*
 * Home section that lists ad categories from the server. When the view is created, an adapter is
 * attached over an empty list, and then the home ad list for the stored country and the current
 * language is requested. While the request runs, the content is hidden and a progress bar shows. A
 * successful response refills the list in place, shows the content, and shows the "view all" card
 * only when the list is not empty. Tapping a category records it in Cache and opens
 * ProductsListActivity for it. "View all" clears the cached selection and opens the same screen
 * with all-ads flags.
 */
package com.zallatra.ui.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.data.model.Category;
import com.zallatra.data.response.CategoriesResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.adapters.ads.AllAdsAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AllAdsListFragment extends FragmentApp {

    @BindView(R.id.loading_indicator)
    ProgressBar loading_indicator;

    @BindView(R.id.parentLay)
    View parentLay;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.viewAll_lay)
    CardView viewAll_lay;

    @BindComponent(Cache.class)
    Cache cache;

    AllAdsAdapter categoriesAdapter;

    Settings settings;
    /**
     * The adapter keeps this exact list, so onNext clears and refills it and then calls
     * notifyDataSetChanged instead of assigning a new list.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_all_ads, container, false);
        if (language.equals("ar")) {
            rootView.setRotationY(180);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes whenever a request was started, even if it has already finished, so
        // callbacks cannot touch views after they are destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void initialization() {
        settings = new Settings(getActivity());
        // The adapter must exist before the request starts, because onNext calls
        // notifyDataSetChanged on categoriesAdapter.
        setUpCategories();
        getCategories();
    }

    private void getCategories() {
        // The content stays hidden until a response arrives; on an error only the progress bar is
        // removed, so parentLay remains gone.
        parentLay.setVisibility(View.GONE);
        loading_indicator.setVisibility(View.VISIBLE);


        subscription = WebService.getInstance()
                .getRouter()
                .getHomeAllAdsList(settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                        loading_indicator.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading_indicator.setVisibility(View.GONE);
                        if (e instanceof HttpException) {
                            HttpException response = ((HttpException) e);
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            String s = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(CategoriesResponse response) {
                        loading_indicator.setVisibility(View.GONE);
                        categoryArrayList.clear();
                        // For example, an empty response hides the view-all card but still shows
                        // parentLay with an empty list.
                        if (response.getResponse().size() > 0) {
                            viewAll_lay.setVisibility(View.VISIBLE);
                        } else {
                            viewAll_lay.setVisibility(View.GONE);
                        }

                        parentLay.setVisibility(View.VISIBLE);

                        categoryArrayList.addAll(response.getResponse());
                        categoriesAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void setUpCategories() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        categoriesAdapter = new AllAdsAdapter(categoryArrayList, getActivity(), new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                // The tapped category becomes the cached name, and the subcategory and model are
                // cleared so an earlier narrower selection does not carry over.
                cache.setCategoryName(category);
                cache.setSubCategory(null);
                cache.setModel(null);

                Intent I = new Intent(getActivity(), ProductsListActivity.class);
                // The same category object is passed as both the current and the base category.
                I.putExtra("category", category);
                I.putExtra("baseCategory", category);
                startActivity(I);
            }
        });
        recyclerview.setAdapter(categoriesAdapter);


    }

    @BindClick(R.id.viewAll_lay)
    private void viewAll() {
        // This clears all four cache entries, including the category, which item clicks leave
        // unchanged.
        cache.setCategory(null);
        cache.setCategoryName(null);
        cache.setSubCategory(null);
        cache.setModel(null);
        Intent I = new Intent(getActivity(), ProductsListActivity.class);
        // These string flags tell ProductsListActivity to show all ads; is_online is passed as the
        // text "0", not a number.
        I.putExtra("is_online", "0");
        I.putExtra("all_ads", "all_ads");
        startActivity(I);
    }


}
