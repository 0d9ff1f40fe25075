/*
 * Lets the user choose a city filter (selected cities, regions inside one city, all cities, or the
 * nearest location) and hands it back to the caller as string extras on the activity result.
 * getCities loads the country's cities into cityArrayList, and setUp binds them to the city list.
 * Clicking a city that has regions swaps in the region list built by setUpRegions. The flags
 * isAll, isNearest and isRegion are set and reset by the click handlers, and apply() reads them to
 * decide what to pack. Back from the region list returns to cities, while back from the city list
 * finishes with update "false".
 */
package com.zallatra.ui.activities.filter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.City;
import com.zallatra.data.response.CityResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.filter.FilterCityAdapter;
import com.zallatra.ui.interfaces.OnCityRegionClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.zallatra.utilities.PermissionUtils;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Spork fills the annotated views and click bindings only when onCreate calls Spork.bind, so these
 * fields are null before that call.
 */
@BindLayout(value = R.layout.activity_filter_cities_list)
public class FilterCityActivity extends AppActivity {
    @BindView(R.id.applyAll)
    View applyAll;

    @BindView(R.id.nearest)
    View nearest;

    @BindView(R.id.apply_lay)
    MaterialRippleLayout apply_lay;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.check)
    ImageView check;
    @BindView(R.id.checkbox)
    AppCompatImageView checkbox;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    FilterCityAdapter filterCityAdapter;

    /**
     * Stays null until a city with regions opens the region list, which is why every notify on it
     * is null-checked.
     */
    FilterCityAdapter filterRegionAdapter;

    @BindView(R.id.recyclerview_region)
    RecyclerView recyclerview_region;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview_city;

    /**
     * The selected flags on these City objects are the city selection that apply() reads.
     */
    ArrayList<City> cityArrayList = new ArrayList<>();
    /**
     * Scratch lists that apply() clears and rebuilds on each press; they hold nothing between
     * presses.
     */
    ArrayList<Integer> ids = new ArrayList<>();
    ArrayList<City> regionArrayList = new ArrayList<>();
    ArrayList<Integer> regionsIds = new ArrayList<>();
    ArrayList<String> regionsName = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    Subscription subscription;
    Intent intent;
    /**
     * isNearest marks nearest mode, isAll the all-cities checkbox, and isRegion that the region
     * list has been opened; while isRegion is set, clicking another city opens no second region
     * list.
     */
    boolean isNearest = false;
    boolean isAll = false;
    boolean isRegion = false;

    /**
     * id and region_id are JSON arrays of integer ids that go straight into the result, with "[]"
     * as the empty default.
     */
    String name = "", id = "[]", region_id = "[]";
    /**
     * Set only by nearest(); otherwise they stay 0.0 and are sent as "0.0".
     */
    double lat, lng;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.filterByCity));
        // Defaults, so applying before any change sends the all-cities name with two empty arrays.
        name = getResources().getString(R.string.allCities);
        id = "[]";
        region_id = "[]";

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCities();
            }
        });
        // Swipe-to-refresh calls the same fetch, and each call replaces the stored subscription.
        getCities();
    }



    /**
     * Requests the cities for the country in settings, using the customer bearer token and
     * language; the request runs on a new thread and results come back on the main thread so views
     * can be touched.
     */
    private void getCities() {
        swipeRefreshLayout.setRefreshing(true);

        subscription = WebService.getInstance().getRouter().getCities(settings.getCustomerTokenBearer(), settings.getCountry().getId(), language).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CityResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // HTTP errors and any other non-IO error are logged and shown as a toast,
                        // while an IOException shows the connection status instead.
                        if (e instanceof HttpException) {
                            Tools.log("cities error ", String.valueOf(e));
                            Toast.makeText(FilterCityActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            Tools.log("cities error ", String.valueOf(e));
                            Toast.makeText(FilterCityActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(CityResponse data) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing before addAll makes a refresh replace the list rather than
                        // append to it.
                        cityArrayList.clear();
                        cityArrayList.addAll(data.getResponse());
                        // The apply, all and nearest controls are made visible here, once a list
                        // has loaded.
                        applyAll.setVisibility(View.VISIBLE);
                        nearest.setVisibility(View.VISIBLE);
                        apply_lay.setVisibility(View.VISIBLE);
                        // Builds a fresh adapter on each successful load.
                        setUp();
                    }
                });
    }

    private void setUp() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerview_city.setLayoutManager(layoutManager);
        // The third argument is true for the city list, while the region adapter gets false.
        filterCityAdapter = new FilterCityAdapter(cityArrayList, this, true, new OnCityRegionClickListener() {
            @Override
            public void onItemClick(City filter, int position) {

                // A city click leaves nearest and all modes, so their check mark and checkbox are
                // cleared.
                check.setVisibility(View.GONE);
                checkbox.setImageResource(R.drawable.ic_unchecked);

                settings.setCity(filter);
                isNearest = false;
                isAll = false;
                // This click does not toggle the city's selected flag. If the city has no regions,
                // isRegion still becomes true while the city list stays shown, so the next back
                // press only resets the flag and a second one finishes.
                if (!isRegion) {
                    isRegion = true;
                    if (filter.getRegions() != null && filter.getRegions().size() > 0)
                        setUpRegions(filter.getRegions());
                }
            }

            @Override
            public void onItemSelect(City filter, int position) {
                settings.setCity(filter);
                isRegion = false;
                check.setVisibility(View.GONE);
                checkbox.setImageResource(R.drawable.ic_unchecked);
                isNearest = false;
                isAll = false;

                // Toggles the city's selection, and several cities can be selected at once.
                cityArrayList.get(position).setSelected(!cityArrayList.get(position).isSelected());
                filterCityAdapter.notifyDataSetChanged();

                // Region choices are cleared so regions picked under an earlier city are not sent
                // with the new selection.
                for (int i = 0; i < regionArrayList.size(); i++) {
                    regionArrayList.get(i).setSelected(false);
                }
                if (filterRegionAdapter != null)
                    filterRegionAdapter.notifyDataSetChanged();
                region_id = "[]";
            }
        });
        recyclerview_city.setAdapter(filterCityAdapter);
    }

    /**
     * Hides the city list and the all-cities control, and copies the given regions into
     * regionArrayList for a new adapter. Both callbacks just toggle the region's selected flag.
     */
    private void setUpRegions(ArrayList<City> regionsList) {
        recyclerview_city.setVisibility(View.GONE);
        recyclerview_region.setVisibility(View.VISIBLE);
        applyAll.setVisibility(View.GONE);

        regionArrayList.clear();
        regionArrayList.addAll(regionsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerview_region.setLayoutManager(layoutManager);
        filterRegionAdapter = new FilterCityAdapter(regionArrayList, this, false, new OnCityRegionClickListener() {
            @Override
            public void onItemClick(City filter, int position) {
                regionArrayList.get(position).setSelected(!regionArrayList.get(position).isSelected());
                filterRegionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemSelect(City filter, int position) {
                regionArrayList.get(position).setSelected(!regionArrayList.get(position).isSelected());
                filterRegionAdapter.notifyDataSetChanged();
            }
        });
        recyclerview_region.setAdapter(filterRegionAdapter);
    }

    @BindClick(R.id.apply_lay)
    private void apply() {
        ids.clear();
        regionsName.clear();
        regionsIds.clear();
        cityNames.clear();

        // In all or nearest mode these loops are skipped, and id and region_id keep the "[]" set
        // by applyAll() or nearest().
        if (!isAll && !isNearest) {
            for (int i = 0; i < cityArrayList.size(); i++) {
                if (cityArrayList.get(i).isSelected()) {
                    ids.add(cityArrayList.get(i).getId());
                    cityNames.add(cityArrayList.get(i).getName());
                    // Reassigned on each match, so name ends as the list's toString of all
                    // selected names, for example "[Alpha, Beta]"; with nothing selected, name
                    // keeps its earlier value.
                    name = cityNames.toString();
                }
            }
            // Gson turns ids [3, 7] into "[3,7]", and an empty list into "[]".
            id = new Gson().toJson(ids);

            // Regions count only when zero or one city is selected; with two cities, region_id is
            // forced to "[]". Selected regions replace name with the region names.
            if (cityArrayList != null && (ids.size() == 0 || ids.size() == 1)) {
                for (int i = 0; i < regionArrayList.size(); i++) {
                    if (regionArrayList.get(i).isSelected()) {
                        regionsIds.add(regionArrayList.get(i).getId());
                        regionsName.add(regionArrayList.get(i).getName());
                        name = regionsName.toString();
                    }
                }
                region_id = new Gson().toJson(regionsIds);
            } else
                region_id = "[]";
        }

        Tools.log("json cities ", id);
        Tools.log("json regions ", region_id);

        // Every extra is a string, so the flag and the coordinates are turned into text by
        // concatenation, for example "true" and "0.0".
        intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("region_id", region_id);
        intent.putExtra("name", name);
        intent.putExtra("update", "true");
        intent.putExtra("nearest", isNearest + "");
        intent.putExtra("LAT", lat + "");
        intent.putExtra("LNG", lng + "");
        setResult(RESULT_OK, intent);
        finish();
    }

    @BindClick(R.id.applyAll)
    private void applyAll() {
        name = getResources().getString(R.string.allCities);
        isNearest = false;
        isRegion = false;
        recyclerview_city.setVisibility(View.VISIBLE);
        recyclerview_region.setVisibility(View.GONE);
        check.setVisibility(View.GONE);

        ids.clear();
        regionsIds.clear();
        settings.setCity(new City());
        if (isAll) {
            checkbox.setImageResource(R.drawable.ic_unchecked);
            isAll = false;
            for (int i = 0; i < cityArrayList.size(); i++) {
                cityArrayList.get(i).setSelected(false);
            }
        } else {
            checkbox.setImageResource(R.drawable.ic_checked);
            isAll = true;
            for (int i = 0; i < cityArrayList.size(); i++) {
                cityArrayList.get(i).setSelected(true);
            }
        }

        if (filterCityAdapter != null)
            filterCityAdapter.notifyDataSetChanged();

        for (int i = 0; i < regionArrayList.size(); i++) {
            regionArrayList.get(i).setSelected(false);
        }
        if (filterRegionAdapter != null)
            filterRegionAdapter.notifyDataSetChanged();

        id = "[]";
        region_id = "[]";
    }

    @BindClick(R.id.nearest)
    private void nearest() {
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.LOCATION_PERMISSIONS, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
            }
        } else {

            GPS_Tracker gpsTracker = new GPS_Tracker(this);
            // With a location, it stores the coordinates, enters nearest mode and clears every
            // city and region selection. Without one, it opens the system location settings.
            if (gpsTracker.canGetLocation()) {
                lat = gpsTracker.getLatitude();
                lng = gpsTracker.getLongitude();

                checkbox.setImageResource(R.drawable.ic_unchecked);
                recyclerview_city.setVisibility(View.VISIBLE);
                recyclerview_region.setVisibility(View.GONE);
                isAll = false;
                isRegion = false;
                isNearest = true;
                check.setVisibility(View.VISIBLE);

                ids.clear();
                regionsIds.clear();
                name = getResources().getString(R.string.nearest);

                for (int i = 0; i < cityArrayList.size(); i++) {
                    cityArrayList.get(i).setSelected(false);
                }
                if (filterCityAdapter != null)
                    filterCityAdapter.notifyDataSetChanged();

                for (int i = 0; i < regionArrayList.size(); i++) {
                    regionArrayList.get(i).setSelected(false);
                }
                if (filterRegionAdapter != null)
                    filterRegionAdapter.notifyDataSetChanged();

                id = "[]";
                region_id = "[]";
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled here; it goes through onBackPressed so it gets
        // the same two-step back behaviour.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving the region list returns to cities without finishing, and the region selections
        // are kept.
        if (isRegion) {
            isRegion = false;
            recyclerview_city.setVisibility(View.VISIBLE);
            recyclerview_region.setVisibility(View.GONE);
            applyAll.setVisibility(View.VISIBLE);
        } else {
            if (subscription != null)
                subscription.unsubscribe();
            // Leaving from the city list sends update "false" and id "[]", but region_id carries
            // its current value.
            intent = new Intent();
            intent.putExtra("update", "false");
            intent.putExtra("nearest", "false");
            intent.putExtra("id", "[]");
            intent.putExtra("region_id", region_id);
            intent.putExtra("name", getResources().getString(R.string.allCities));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
