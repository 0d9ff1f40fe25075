/*
 * Shows a searchable list of countries fetched from the server and saves the chosen one in the
 * shared settings before opening StartUpActivity. initialization wires the toolbar, language
 * buttons, pull-to-refresh and search box, then starts the first getCountries call; later loads in
 * the same instance come from a swipe. Each load refills the countries list and, when the result
 * is non-empty, builds a fresh adapter over it, which the search box then filters. Tapping a
 * language button writes that language to settings and restarts the screen, so the list is fetched
 * again in that language.
 */
package com.zallatra.ui.activities.country;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.data.model.Country;
import com.zallatra.data.response.CountriesResponse;
import com.zallatra.ui.activities.registration.StartUpActivity;
import com.zallatra.ui.adapters.CountryAdapter;
import com.zallatra.ui.interfaces.OnCountryClickListener;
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

@BindLayout(R.layout.activity_countries_list_selection)
public class CountrySelectionActivity extends AppActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.recyclerview) RecyclerView recyclerview;
    @BindView(R.id.swiperefresh) SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.English) TextView English;
    @BindView(R.id.Arabic) TextView Arabic;
    @BindView(R.id.searchView) SearchView searchView;
    Intent intent;
    CountryAdapter adapter;
    String code;
    /**
     * Shared list refilled in place by each load and handed to every new CountryAdapter; it starts
     * empty, so adapter stays null until a load returns at least one country.
     */
    ArrayList<Country> countries = new ArrayList<>();
    /**
     * Holds the latest countries request so onBackPressed and onDestroy can cancel it; each
     * getCountries call overwrites it.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound here, so this must run before initialization, which touches every bound
        // view.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.countrySelect));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(R.string.countrySelect));
        }
        // Only "ar" selects Arabic; a null or any other stored value falls to selectEnglish, which
        // also overwrites the stored language with the first configured value.
        if (settings.getLanguage() != null && settings.getLanguage().equals("ar")) {
            selectArabic();
        } else {
            selectEnglish();
        }
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCountries();
            }
        });

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE removes the width cap so the field can stretch to all the space its
        // layout gives; not iconified keeps it open without a tap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.searchCountry));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter exists only after a non-empty load, so a query typed before that is
                // not applied.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
                // Returning false leaves the SearchView free to run its default handling of text
                // changes.
                return false;
            }
        });
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));

        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        ImageView close = searchView.findViewById(R.id.search_close_btn);
        ImageView search = searchView.findViewById(R.id.search_mag_icon);

        close.setColorFilter(getResources().getColor(R.color.search_color_text));
        search.setColorFilter(getResources().getColor(R.color.search_color_text));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text without submitting it; the filter is reset to an empty query
                // separately so the full list returns.
                searchView.setQuery("", false);
                searchView.setQueryHint(getResources().getString(R.string.searchCountry));
                if (adapter != null)
                    adapter.getFilter().filter("");
                hideInputType();
            }
        });
        // The first load runs only once every listener is in place.
        getCountries();
    }

    private void getCountries() {
        swipeRefreshLayout.setRefreshing(true);
        // A new Retrofit client is built on every call, using the base URL constant, Gson for
        // bodies and RxJava for the returned Observable.
        Router router = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .baseUrl(com.zallatra.app.Constants.API_BASE_URL).build().create(Router.class);

        // Refreshes the inherited language field from settings so the request uses the language
        // last picked on this screen.
        language = settings.getLanguage();
        // The request runs on a new thread and results arrive on the main thread, where the
        // callbacks update views.
        subscription = router.getCountries(settings.getCustomerTokenBearer(), language, 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CountriesResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // HTTP errors and any other non-I/O failure show the exception message in
                        // a toast; I/O failures use the inherited connection-status display
                        // instead.
                        if (e instanceof HttpException) {
                            Toast.makeText(CountrySelectionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            Toast.makeText(CountrySelectionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onNext(CountriesResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Cleared before refilling so a refresh does not append duplicates to the
                        // earlier result.
                        countries.clear();
                        countries.addAll(response.getResponse().getCountries());
                        setUpCountriesAdapter();
                        // An empty result builds no new adapter, so any adapter left from an
                        // earlier load is asked to redraw instead.
                        if (countries.isEmpty() && adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
    }

    private void setUpCountriesAdapter() {
        // A null or empty list leaves the previous adapter, if any, in place.
        if (countries != null && countries.size() > 0) {

            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(llm);

            adapter = new CountryAdapter(countries, this, "2", new OnCountryClickListener() {
                @Override
                public void onCountry(Country country, int position) {
                    intent = new Intent();
                    // The chosen country and the selected flag are saved before StartUpActivity
                    // starts, and finish removes this screen from the back stack.
                    settings.setCountry(country);
                    settings.setCountrySelected(true);
                    startActivity(new Intent(CountrySelectionActivity.this, StartUpActivity.class));
                    finish();
                }
            });
            recyclerview.setAdapter(adapter);
        }
    }

    @BindClick(R.id.English)
    private void English() {
        // Applies the choice, then finishes and relaunches this activity with its original intent,
        // so onCreate runs again and fetches countries in the new language.
        selectEnglish();
        finish();
        startActivity(getIntent());
    }

    private void selectEnglish() {
        English.setBackgroundColor(getResources().getColor(R.color.back_color));
        Arabic.setBackgroundColor(getResources().getColor(R.color.whiteoff2));
        English.setTextColor(getResources().getColor(R.color.white));
        Arabic.setTextColor(getResources().getColor(R.color.black));
        // Stores the first entry of the language values array; selectArabic stores the second.
        String lang = getResources().getStringArray(R.array.pref_Language_list_values)[0];
        settings.setLanguage(lang);
    }

    @BindClick(R.id.Arabic)
    private void Arabic() {
        selectArabic();
        finish();
        startActivity(getIntent());
    }

    private void selectArabic() {
        English.setBackgroundColor(getResources().getColor(R.color.whiteoff2));
        Arabic.setBackgroundColor(getResources().getColor(R.color.back_color));
        English.setTextColor(getResources().getColor(R.color.black));
        Arabic.setTextColor(getResources().getColor(R.color.white));

        String lang = getResources().getStringArray(R.array.pref_Language_list_values)[1];
        settings.setLanguage(lang);
    }

    /**
     * Also bound as the click handler of the back icon, so both paths cancel the pending request
     * and return RESULT_OK with update set to "false".
     */
    @BindClick(R.id.iconBackRegistration)
    @Override
    public void onBackPressed() {
        if (subscription != null)
            subscription.unsubscribe();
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
        // Cancels an unfinished request so its callbacks do not touch views of a destroyed
        // activity.
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
