/*
 * Shows a pick-list screen for a country, then optionally a city and a region, and returns the
 * choice to the caller as a result Intent. The "type" extra picks the starting list: "1" loads
 * countries from the web service, and any other value loads cities straight away. Requests run
 * through RxJava on a new thread and report back on the main thread, and the Subscription is kept
 * so that back navigation and destruction can cancel it. Three RecyclerViews share the screen with
 * one visible at a time, and search, back handling and the click listeners read that visibility or
 * the level and isBack fields to find the active list. Each selection path and the final back
 * press end with setResult(RESULT_OK) and finish().
 */
package com.zallatra.ui.activities.country;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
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
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.City;
import com.zallatra.data.model.Country;
import com.zallatra.data.response.CityResponse;
import com.zallatra.data.response.CountriesResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.CityAdapter;
import com.zallatra.ui.adapters.CountryAdapter;
import com.zallatra.ui.interfaces.OnCityClickListener;
import com.zallatra.ui.interfaces.OnCountryClickListener;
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

@BindLayout(R.layout.activity_countries_city_list)
public class CountryCityActivity extends AppActivity {
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.header_text)
    TextView header_text;


    @BindView(R.id.recyclerview_country)
    RecyclerView recyclerview_country;

    @BindView(R.id.recyclerview_city)
    RecyclerView recyclerview_city;

    @BindView(R.id.recyclerview_region)
    RecyclerView recyclerview_region;

    @BindView(R.id.searchView)
    SearchView searchView;


    /**
     * One list instance is kept for the whole screen; each load clears and refills it, and it is
     * the list handed to CountryAdapter.
     */
    ArrayList<Country> countries = new ArrayList<>();

    CountryAdapter countryAdapter;
    CityAdapter cityAdapter;
    CityAdapter regionAdapter;
    Intent intent;

    /**
     * "1" means the country list, "3" means cities of the country stored in settings, and any
     * other value means cities of the customer's own country.
     */
    String type = "1";
    /**
     * The country selection is copied into the result extras; these stay empty strings when the
     * screen opened straight on cities, because no country click set them.
     */
    String code = "";
    String country_id = "";
    String country_name = "";
    String image = "";
    String currency_code = "";
    /**
     * Null until a city is tapped; the path that finishes straight from a country sets them to "".
     */
    String city_id ;
    String city_name ;

    /**
     * Only a region tap sets these, so results from the country or city paths carry null here.
     */
    String region_id;
    String region_name;
    /**
     * When isBack is true, the next back press leaves the screen; when false, it first returns one
     * list, chosen by level (1 country, 2 city, 3 region).
     */
    boolean isBack = true;
    int level = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds only the latest request; each getCountries or getCities call overwrites it.
     */
    Subscription subscription;
    /**
     * Sent with the country request; it is 1 by default and 0 whenever the caller supplies any
     * "register" extra, whatever its value.
     */
    int register = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come first because initialization uses the bound toolbar, search view and
        // lists.
        Spork.bind(this);
        initialization();

    }


    private void initialization() {

        // Removes the window background, so no extra layer is drawn underneath the layout.
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.countrySelect));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the source that matches type, not the list currently shown;
                // for example, with type "2" on the region list, getCities runs and setUpCities
                // switches the screen back to cities.
                if (type.equals("1")) {
                    getCountries();
                } else {
                    getCities();
                }
            }
        });

        // type changes only when the extra is present and otherwise stays "1"; header_text is
        // shown only for the country list.
        if (getIntent().getStringExtra("type") != null) {
            type = getIntent().getStringExtra("type");
            if (type.equals("1")) {
                header_text.setVisibility(View.VISIBLE);
            } else {
                header_text.setVisibility(View.GONE);
            }
        }
        if (getIntent().getStringExtra("register")!=null){
            register = 0;
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration, which is what a
        // handled-false submit would fall back to.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The maximum width lets the field stretch across the toolbar, and non-iconified keeps it
        // open rather than collapsed to an icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint(type.equals("1") ? getResources().getString(R.string.searchCountry) : getResources().getString(R.string.selectCity));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering goes to whichever list is visible, with the region adapter as the
                // fallback when neither of the others is; the null checks skip lists that have not
                // been built yet.
                if (recyclerview_country.getVisibility() == View.VISIBLE) {
                    if (countryAdapter != null) {
                        countryAdapter.getFilter().filter(query);
                    }
                } else if (recyclerview_city.getVisibility() == View.VISIBLE) {
                    if (cityAdapter != null) {
                        cityAdapter.getFilter().filter(query);
                    }
                } else {
                    if (regionAdapter != null) {
                        regionAdapter.getFilter().filter(query);
                    }
                }
                // Returning true marks the submit as handled, so SearchView does not run its own
                // submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (recyclerview_country.getVisibility() == View.VISIBLE) {
                    if (countryAdapter != null) {
                        countryAdapter.getFilter().filter(query);
                    }
                } else if (recyclerview_city.getVisibility() == View.VISIBLE) {
                    if (cityAdapter != null) {
                        cityAdapter.getFilter().filter(query);
                    }
                } else {
                    if (regionAdapter != null) {
                        regionAdapter.getFilter().filter(query);
                    }
                }
                // Returning false leaves SearchView free to do its default work on text changes.
                return false;
            }
        });

        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_mag_icon);

        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchButton.setColorFilter(getResources().getColor(R.color.search_color_text));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text without submitting, then resets the visible list's filter with
                // an empty query so all items show again.
                searchView.setQuery("", false);
                if (recyclerview_country.getVisibility() == View.VISIBLE) {
                    if (countryAdapter != null) {
                        countryAdapter.getFilter().filter("");
                    }
                } else if (recyclerview_city.getVisibility() == View.VISIBLE) {
                    if (cityAdapter != null) {
                        cityAdapter.getFilter().filter("");
                    }
                } else {
                    if (regionAdapter != null) {
                        regionAdapter.getFilter().filter("");
                    }
                }
                hideInputType();
            }
        });


        // Both starting lists begin with isBack true, so a back press there closes the screen.
        if (type.equals("1")) {
            isBack = true;
            title.setText(getResources().getString(R.string.countrySelect));
            getCountries();
        } else {
            isBack = true;
            title.setText(getResources().getString(R.string.selectCity));
            getCities();

        }
    }

    private void getCountries() {
        swipeRefreshLayout.setRefreshing(true);
        // Sends the bearer token, language and register flag; the call runs on a new thread, and
        // observeOn the main thread lets the callbacks update views.
        subscription = WebService.getInstance().getRouter().getCountries(settings.getCustomerTokenBearer(),language,register).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CountriesResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // I/O failures show the connection status, other failures their message;
                        // the refresh indicator is stopped for every error.
                        if (e instanceof HttpException) {
                            // HTTP error responses are reported with the exception's own message.
                            Toast.makeText(CountryCityActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }   else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String msg = e.getMessage();
                            Toast.makeText(CountryCityActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(CountriesResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing first makes a pull-to-refresh replace the list instead of
                        // appending a second copy.
                        countries.clear();
                        countries.addAll(response.getResponse().getCountries());
                        setUpCountries();

                    }
                });
    }


    private void getCities() {
        // The customer's stored country id is the default source of the city list.
        int country_id = settings.getCustomerInfo(this).getCountry_id();
        // type "3" lists the cities of the selected country instead of the customer's own
        if (type.equals("3")){
            country_id = settings.getCountry().getId();
        }
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance().getRouter().getCities(settings.getCustomerTokenBearer(),country_id,language).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CityResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (e instanceof HttpException) {
                            Toast.makeText(CountryCityActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }   else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            String msg = e.getMessage();
                            Toast.makeText(CountryCityActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(CityResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The payload goes to setUpCities, which also switches the visible list to
                        // cities.
                        setUpCities(response.getResponse());

                    }
                });
    }








    /**
     * Builds the country adapter only when the list has entries, then highlights the country
     * stored in settings; with an empty list the loop does not run, and the previous adapter, if
     * any, is kept.
     */
    private void setUpCountries() {
        if (countries != null) {
            if (countries.size() > 0) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerview_country.setLayoutManager(linearLayoutManager);
                countryAdapter = new CountryAdapter(countries, this, "1", new OnCountryClickListener() {
                    @Override
                    public void onCountry(Country country, int position) {
                        // The tapped row is highlighted before the selection is read, in case the
                        // screen stays open on the city list.
                        countryAdapter.setSelectedIndex(position);
                        countryAdapter.notifyDataSetChanged();
                        intent = new Intent();
                        // A missing or empty phone code falls back to a fixed code, so the "code"
                        // extra is never empty.
                        if (country.getPhone_code()!=null&&!country.getPhone_code().isEmpty()){
                            code = country.getPhone_code();
                        }else {
                            code = "962";
                        }
                        country_id = country.getId()+"";
                        country_name = country.getName();
                        image = country.getImage();
                        currency_code = country.getCurrency_code();
                        Tools.log("country1  " ,country_id+" - "+country_name+" - "+country_id+" - "+currency_code+" - "+code);
                        // The screen drills into cities only when the country carries a non-empty
                        // city list and type is not "1"; with type "1", a tap always returns at
                        // once.
                        if (country.getCities()!=null&&country.getCities().size()>0&&!type.equals("1")){
                            level = 2;
                            isBack = false;
                            setUpCities(country.getCities());
                        }else {
                            intent = new Intent();
                            // Clears any earlier city so the result describes a country-only
                            // choice.
                            city_id = "";
                            city_name = "";
                            intent.putExtra("code",code+"");
                            intent.putExtra("flag",image);
                            intent.putExtra("name",country_name);
                            intent.putExtra("currency_code",currency_code);
                            intent.putExtra("country_id",country_id);
                            intent.putExtra("city_id",city_id);
                            intent.putExtra("city_name",city_name);
                            intent.putExtra("region_id",region_id);
                            intent.putExtra("region_name",region_name);
                            // "true" marks a real selection; the back path sends "false" with no
                            // other extras.
                            intent.putExtra("update","true");
                            setResult(RESULT_OK,intent);
                            finish();

                        }
                    }
                });
                recyclerview_country.setAdapter(countryAdapter);
            }

        }

        // Matches by id and calls setSelectedIndex for each match, so with duplicate ids the last
        // match stays selected.
        if (settings.getCountry()!=null&&settings.getCountry().getName()!=null){
            for (int i = 0;i<countries.size();i++){
                if (settings.getCountry()!=null&& settings.getCountry().getId() == countries.get(i).getId()){
                    countryAdapter.setSelectedIndex(i);
                    countryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Switches the screen to the city list and builds a new adapter on each call, replacing the
     * previous one and its filter.
     */
    private void setUpCities(ArrayList<City> cities) {
        Tools.log("cities " ,cities.size()+"");
        title.setText(getResources().getString(R.string.selectCity));
        searchView.setQueryHint(getResources().getString(R.string.selectCity));
        recyclerview_country.setVisibility(View.GONE);
        recyclerview_city.setVisibility(View.VISIBLE);
        recyclerview_region.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_city.setLayoutManager(linearLayoutManager);
        cityAdapter = new CityAdapter(cities, this, new OnCityClickListener() {
            @Override
            public void onItemClick(City city, int position) {
                city_id = city.getId()+"";
                city_name = city.getName();
                // A city with a non-empty region list opens the regions unless type is "1";
                // otherwise the tap returns immediately.
                if (city.getRegions()!=null&&city.getRegions().size()>0&&!type.equals("1")){
                    level = 3;
                    isBack = false;
                    setUpRegions(city.getRegions());
                }else {
                    // When cities came from getCities, the country fields here are still their
                    // empty-string defaults.
                    intent = new Intent();
                    intent.putExtra("code",code+"");
                    intent.putExtra("flag",image);
                    intent.putExtra("name",country_name);
                    intent.putExtra("currency_code",currency_code);
                    intent.putExtra("country_id",country_id);
                    intent.putExtra("city_id",city_id);
                    intent.putExtra("city_name",city_name);
                    intent.putExtra("region_id",region_id);
                    intent.putExtra("region_name",region_name);
                    intent.putExtra("update","true");
                    setResult(RESULT_OK,intent);
                    finish();

                }
            }
        });
        recyclerview_city.setAdapter(cityAdapter);
    }


    /**
     * Regions use the City model and CityAdapter, so they are filtered and clicked the same way as
     * cities.
     */
    private void setUpRegions(ArrayList<City> regions) {
        Tools.log("regions " ,regions.size()+"");
        title.setText(getResources().getString(R.string.regiosnSelect));
        searchView.setQueryHint(getResources().getString(R.string.regiosnSelect));
        recyclerview_country.setVisibility(View.GONE);
        recyclerview_city.setVisibility(View.GONE);
        recyclerview_region.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview_region.setLayoutManager(linearLayoutManager);
        regionAdapter = new CityAdapter(regions, this, new OnCityClickListener() {
            @Override
            public void onItemClick(City region, int position) {
                intent = new Intent();
                // The region is stored in the fields before the extras are built, so the result
                // carries the tapped region together with the earlier country and city.
                region_id = region.getId()+"";
                region_name = region.getName();
                intent.putExtra("code",code+"");
                intent.putExtra("flag",image);
                intent.putExtra("name",country_name);
                intent.putExtra("currency_code",currency_code);
                intent.putExtra("country_id",country_id);
                intent.putExtra("city_id",city_id);
                intent.putExtra("city_name",city_name);
                intent.putExtra("region_id",region_id);
                intent.putExtra("region_name",region_name);
                intent.putExtra("update","true");
                setResult(RESULT_OK,intent);
                finish();

            }
        });
        recyclerview_region.setAdapter(regionAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through the same level-aware back logic.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // Steps back one list level (region -> city -> country) before leaving the screen
    @Override
    public void onBackPressed() {
        // Cancels any pending request so a late response cannot rebuild a list after navigation;
        // the spinner is stopped here because an unsubscribed Subscriber receives neither
        // onCompleted nor onError.
        if (subscription != null) {
            subscription.unsubscribe();
            swipeRefreshLayout.setRefreshing(false);
        }
        if (!isBack){
            // From cities, back shows the country list again and the next back press leaves the
            // screen.
            if (level == 2){
                isBack = true;
                title.setText(getResources().getString(R.string.countrySelect));
                searchView.setQueryHint(getResources().getString(R.string.countrySelect));
                recyclerview_country.setVisibility(View.VISIBLE);
                recyclerview_city.setVisibility(View.GONE);
                recyclerview_region.setVisibility(View.GONE);
            }
            // From regions, back shows the city list but sets isBack to true and leaves level at
            // 3, so the following back press closes the screen instead of returning to countries.
            if (level == 3){
                isBack = true;
                title.setText(getResources().getString(R.string.selectCity));
                searchView.setQueryHint(getResources().getString(R.string.selectCity));
                recyclerview_country.setVisibility(View.GONE);
                recyclerview_city.setVisibility(View.VISIBLE);
                recyclerview_region.setVisibility(View.GONE);
            }
        }else {
            // Leaving without a choice still returns RESULT_OK; callers tell it apart by "update"
            // being "false" and the selection extras being absent.
            intent = new Intent();
            intent.putExtra("update","false");
            setResult(RESULT_OK,intent);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before destruction keeps a pending callback from touching views of a
        // finished activity.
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
