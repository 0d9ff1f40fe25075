/*
 * Shows driver locations fetched page by page from the server, either as a scrolling list or as
 * pins on a Google map, switched by two tabs. getDriverLocation loads the page held in page,
 * appends it to locationsArrayList (clearing it first for page 1) and advances page; the scroll
 * listener loads more while page does not pass last_page, and swipe-to-refresh starts again at
 * page 1. The map arrives asynchronously in onMapReady, which centres it on the device position
 * and plots mBenzMarkersArray. Choosing the map tab copies the loaded list into that array and
 * plots it again.
 */
package com.zallatra.ui.activities.driver;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Locations;
import com.zallatra.data.response.DriverLocationsResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.driver.DriverLocationsAdapter;
import com.zallatra.ui.interfaces.DriverLocationsClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_locations)
public class DriversLocationsActivity extends AppActivity implements OnMapReadyCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.count)
    TextView count;
    @BindView(R.id.mapView_tv)
    TextView mapView_tv;
    @BindView(R.id.listView_tv)
    TextView listView_tv;
    @BindView(R.id.mapView_lay)
    View mapView_lay;
    @BindView(R.id.mapView_indicator)
    View mapView_indicator;
    @BindView(R.id.listView_indicator)
    View listView_indicator;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * The adapter is built in setUp over locationsArrayList; every change to that list is followed
     * by notifyDataSetChanged.
     */
    DriverLocationsAdapter driverLocationsAdapter;
    ArrayList<Locations> locationsArrayList = new ArrayList<>();

    /**
     * Null until onMapReady, so plotMarkers checks it before drawing.
     */
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * Device coordinates used to centre the map; they stay 0, 0 when GPS gives no fix.
     */
    double lat, lng;
    MarkerOptions markerOptions;
    /**
     * The locations drawn as markers; refilled only when the map tab is chosen, so pages loaded
     * later show up on the map only after the tab is chosen again.
     */
    private ArrayList<Locations> mBenzMarkersArray = new ArrayList<>();
    /**
     * Links each added marker to its location. Entries are cleared whenever the markers are plotted again.
     */
    private HashMap<Marker, Locations> mMarkersHashMap;

    /**
     * page is the next page to request and last_page comes from the latest response; starting at 1
     * and 0 keeps onLoadMore from fetching before the first response.
     */
    int page = 1, last_page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activate view binding
        Spork.bind(this);
        // Created before initialization, because plotMarkers clears this map.
        mMarkersHashMap = new HashMap<Marker, Locations>();
        initialization();
    }

    /**
     * Main method that all object is declaring in it
     */
    @SuppressWarnings("ConstantConditions")
    private void initialization() {
        //activate custom tool bar action bar
        title.setText(getResources().getString(R.string.driver_locations));
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        //setting back button in toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.driver_locations));
        }
        // setUp must come first: the response handler calls notifyDataSetChanged on the adapter
        // that setUp creates.
        setUp();
        getDriverLocation();
        markerOptions = new MarkerOptions();
        // Only requests the map; drawing happens later in onMapReady.
        setUpMap();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to 1 makes onNext clear the list before adding the fresh first page.
                page = 1;
                getDriverLocation();
            }
        });
    }

    /**
     * Plotting driver locations on map according to coordinates
     *
     * @param markersArray Array list of Locations objects
     */
    private void plotMarkers(ArrayList<Locations> markersArray) {
        Tools.log("markers ", mBenzMarkersArray.size() + " - " + "");
        // Removes old pins and their map entries first, so plotting the same list twice leaves no
        // duplicates.
        if (mMap != null) {
            mMap.clear();
            mMarkersHashMap.clear();
        }
        if (markersArray.size() > 0) {
            for (Locations myMarker : markersArray) {
                // Create user marker with custom icon and other options
                MarkerOptions markerOption = new MarkerOptions()
                        .position(new LatLng(myMarker.getLatitude(), myMarker.getLongitude()));
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                markerOption.title("" + myMarker.getAddress());
                // If the map is not ready, it is requested again and plotting stops at the first
                // marker; onMapReady then plots mBenzMarkersArray in full.
                if (mMap != null) {
                    Marker currentMarker = mMap.addMarker(markerOption);
                    mMarkersHashMap.put(currentMarker, myMarker);
                } else {
                    setUpMap();
                    return;
                }
            }
        }
    }

    /**
     * Fragment setting version of map  and add marker
     */
    private void setUpMap() {
        // Expects a SupportMapFragment with id map in the layout.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // use the normal map type
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // From Android M the my-location layer is enabled only if coarse location is granted;
        // earlier versions get permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }

        // Retrieving longlatitude variable from phone by GPS check
        GPS_Tracker gps = new GPS_Tracker(DriversLocationsActivity.this);
        // Check if GPS enabled
        if (gps.canGetLocation()) {
            // Without a fix lat and lng keep their previous values; the camera then zooms to level
            // 10 around that point.
            lat = gps.getLatitude();
            lng = gps.getLongitude();
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lng)).zoom(10).build();
        mMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
        // Returning true consumes the click, so the map's default reaction of opening the info
        // window and moving the camera does not happen.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        // Draws whatever was copied into the marker array before the map became ready.
        plotMarkers(mBenzMarkersArray);
    }

    /**
     * It is related to the RecyclerView List Method
     */
    private void getDriverLocation() {
        // The refresh spinner shows for both pull-to-refresh and scroll loads.
        swipeRefreshLayout.setRefreshing(true);
        WebService.getInstance().getRouter().
                getDriverLocation(settings.getCustomerTokenBearer(), page, language, settings.getCountry().getId()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DriverLocationsResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        Tools.log("driver locations ", "" + e.getMessage());
                        snack(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                    }

                    @Override
                    public void onNext(DriverLocationsResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (page == 1) {
                            locationsArrayList.clear();
                        }
                        // page advances after each successful response: with last_page 3, loading
                        // page 1 leaves page at 2, and after page 3 page becomes 4, which stops
                        // further loads.
                        last_page = response.getResponse().getLast_page();
                        page++;
                        if (response.getResponse().getData() != null) {
                            locationsArrayList.addAll(response.getResponse().getData());
                        }
                        // Shows how many items are loaded so far against the total, for example
                        // "20/57".
                        count.setText(response.getResponse().getTo() + "/" + response.getResponse().getTotal());
                        driverLocationsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * setup setting recycler view it and adapter
     */
    private void setUp() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Item clicks are accepted but do nothing.
        driverLocationsAdapter = new DriverLocationsAdapter(locationsArrayList, this, new DriverLocationsClickListener() {
            @Override
            public void onItemClick(Locations item, int position) {

            }
        });
        recyclerView.setAdapter(driverLocationsAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // page already points at the next page to load
                if (page <= last_page) {
                    // Each scroll to the end triggers at most one load per passing check; a failed
                    // load leaves page unchanged, so the next scroll retries the same page.
                    getDriverLocation();
                }
            }
        });
    }

    @BindClick(R.id.mapView_lay)
    void map_lay() {
        // Map tab: highlight its label and indicator, grey the list tab, and swap the list for the
        // map.
        mapView_indicator.setBackgroundColor(getResources().getColor(R.color.appcolor));
        listView_indicator.setBackgroundColor(getResources().getColor(R.color.white));
        mapView_tv.setTextColor(getResources().getColor(R.color.appcolor));
        listView_tv.setTextColor(getResources().getColor(R.color.gray_calender));
        listView_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_gray, 0, 0, 0);
        mapView_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map, 0, 0, 0);
        recyclerView.setVisibility(View.GONE);
        mapView_lay.setVisibility(View.VISIBLE);
        // Takes a fresh copy of everything loaded so far before plotting.
        mBenzMarkersArray.clear();
        mBenzMarkersArray.addAll(locationsArrayList);
        plotMarkers(mBenzMarkersArray);
    }

    @BindClick(R.id.listView_lay)
    void list_lay() {
        // List tab: highlights itself and hides the map; markers already drawn stay on the map.
        mapView_indicator.setBackgroundColor(getResources().getColor(R.color.white));
        listView_indicator.setBackgroundColor(getResources().getColor(R.color.appcolor));
        mapView_tv.setTextColor(getResources().getColor(R.color.gray_calender));
        listView_tv.setTextColor(getResources().getColor(R.color.appcolor));
        listView_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list, 0, 0, 0);
        mapView_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map_gray, 0, 0, 0);
        recyclerView.setVisibility(View.VISIBLE);
        mapView_lay.setVisibility(View.GONE);
    }

    /**
     * Click the back button in the action bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes without setting any result.
        finish();
    }
}
