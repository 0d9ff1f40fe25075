/*
 * Shows a paged list of ads from the web service for the current customer, country and chosen
 * city, with pull-to-refresh, endless scrolling, four switchable layouts and a city filter
 * spinner. onViewCreated binds the views and calls initialization, which sets customer_id, builds
 * the adapter in setUp and loads the first page through getTimeline. The fields page, more and
 * city_id are shared state: a refresh or a city change resets page to 1 and more to false so the
 * next response replaces the list, while a scroll load keeps more true and appends. Item callbacks
 * open product, store, profile, comment and chat screens, send likes, or open a cart bottom sheet
 * whose result returns through menuOptionCart.
 */
package com.zallatra.ui.fragments.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.City;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.CityResponse;
import com.zallatra.data.response.FavouriteResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.favourite.FavouriteAdapter;
import com.zallatra.ui.fragments.FragmentApp;
import com.zallatra.ui.fragments.bottomsheet.CartBottomSheetFragment;
import com.zallatra.ui.interfaces.OnFavouriteClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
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

public class TimeLineListFragment extends FragmentApp {

    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.control)
    View control;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    ArrayList<Ads> adsArrayList = new ArrayList<>();

    ArrayList<City> cityArrayList = new ArrayList<>();

    FavouriteAdapter adsAdapter;

    /**
     * grid_type walks a cycle of four layouts (1→2→3→4→1); grid is the span count given to
     * GridLayoutManager and type is the view style passed to FavouriteAdapter, both applied only
     * when setUp runs again.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;

    /**
     * page is the next page to request, and more is true only while the last response reported a
     * later page; city_id 0 is the "all cities" entry that setUpCity adds, and customer_id is 0
     * when nobody is logged in.
     */
    int page = 1;
    int city_id = 0 ,country_id = 0;
    boolean more = false;
    int customer_id = 0 ;

    /**
     * Holds only the most recent request: getTimeline, likeAds and getCities each overwrite it, so
     * onDestroyView cancels just the last one started.
     */
    Subscription subscription;

    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;

    @BindView(R.id.textEmpty)
    TextView textEmpty;

    @BindView(R.id.titleFilter)
    TextView titleFilter;

    @BindView(R.id.citySpinner)
    Spinner citySpinner;

    ArrayAdapter<?> cityAdapter;

    CartBottomSheetFragment cartBottomSheetFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        // For Arabic the whole root view is mirrored by a 180 degree turn about the Y axis.
        if (language.equals("ar"))
            view.setRotationY(180);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to happen before initialization, since setUp and getTimeline use the bound
        // views at once.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {

        // Stops here if the fragment is not attached, because the steps below need getActivity().
        if (!isAdded())
            return;

        // customer_id falls back to 0 when the customer is not logged in or no stored info exists,
        // and that 0 is sent to the timeline request.
        if(settings.isCustomerLogin() && settings.getCustomerInfo(getActivity()) != null)
            customer_id = settings.getCustomerInfo(getActivity()).getId();
        else
            customer_id = 0;

        setUp();

        getTimeline();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1, and more false makes it replace the list.
                page = 1;
                more = false;
                getTimeline();
            }
        });

    }

    private void getTimeline() {
        // Only a first-page load hides the list until the response arrives; later pages append
        // while the current items stay visible.
        if (page == 1)
            recyclerView.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(true);

         // customer_id is passed in two argument slots, the country comes from settings, city_id 0
         // requests all cities, and page picks which page to fetch.
         subscription = WebService.getInstance().getRouter().getTimelineList(settings.getCustomerTokenBearer(), customer_id,customer_id,settings.getCountry().getId(),city_id,language,page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavouriteResponse>() {
                               @Override
                               public void onCompleted() {
                                   swipeRefreshLayout.setRefreshing(false);
                               }

                               @Override
                               public void onError(Throwable e) {
                                   swipeRefreshLayout.setRefreshing(false);
                                   // Only connection failures are reported to the user; any other
                                   // error just stops the refresh spinner and leaves the list
                                   // unchanged.
                                   if (e instanceof IOException)
                                       AppActivity.showConnectionStatus(false);
                               }

                               @Override
                               public void onNext(FavouriteResponse response) {

                                   // The list is only cleared here, so this check decides whether
                                   // the response replaces the current items or is appended to
                                   // them: a city change (more reset to false) replaces them, a
                                   // scroll load (more still true) appends.
                                   if (!more){
                                       adsArrayList.clear();
                                   }

                                   // For example, with last_page 3: the page 1 response sets more
                                   // true and page to 2; the page 3 response sets more to 3 > 3,
                                   // false, and page to 4, so onLoadMore stops asking.
                                   more = response.getResponse().getLast_page() > page ;
                                   page++;

                                   swipeRefreshLayout.setRefreshing(false);

                                   adsArrayList.addAll(response.getResponse().getData());
                                   adsAdapter.notifyDataSetChanged();

                                   // The empty message depends on the whole accumulated list, not
                                   // on this page alone, so an empty later page keeps earlier
                                   // items shown.
                                   if (adsArrayList.size() > 0) {
                                       empty_tv.setVisibility(View.GONE);
                                       recyclerView.setVisibility(View.VISIBLE);
                                       control.setVisibility(View.VISIBLE);
                                   } else {
                                       empty_tv.setVisibility(View.VISIBLE);
                                       recyclerView.setVisibility(View.GONE);
                                       control.setVisibility(View.GONE);
                                   }
                               }
                           }
                );
    }

    /**
     * Remember which item's cart sheet is open, so menuOptionCart can update that row once the
     * sheet reports back.
     */
    Ads product ;
    int position_selected = 0;
    private void setUp() {

        // setUp runs again on every layout switch, so it makes a new layout manager and adapter
        // from the current grid and type each time while reusing the same adsArrayList, so loaded
        // items stay.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), grid));

        adsAdapter = new FavouriteAdapter(adsArrayList, type, getActivity(), false, new OnFavouriteClickListener() {

            @Override
            public void onItemClick(Ads ads, int position) {
                Intent intent = new Intent(getActivity(), ProductViewActivity.class);
                // The product pager gets the list built by Tools.getProductsList from the loaded
                // items and the clicked ad, plus its size, along with the clicked position and id.
                intent.putExtra("products", new ProductsSwipe(ads.getId(), 0, Tools.getProductsList(adsArrayList,ads).size(), Tools.getProductsList(adsArrayList,ads)));
                intent.putExtra("position", position);
                intent.putExtra("product_id", ads.getId() + "");
                startActivity(intent);
            }

            @Override
            public void onPersonClick(Ads ads, int position) {

                // A store_id that is null, empty or "0" counts as no store, and the seller's
                // profile opens instead of the store page.
                if (ads.getStore_id() != null && !ads.getStore_id().isEmpty() && !ads.getStore_id().equals("0")){
                    Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
                    intent.putExtra("store", ads.getStore());
                    intent.putExtra("admin", false);
                    startActivity(intent);
                }else {
                    Intent intent ;
                    // The owner's view of the profile opens only when the logged-in customer's id
                    // equals the seller's id; everyone else gets the visitor view.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(getActivity()) != null && settings.getCustomerInfo(getActivity()).getId() == ads.getSeller().getId()){
                        intent = new Intent(getActivity(), ProfileViewAsOwnerActivity.class);
                    }else {
                        intent = new Intent(getActivity(), ProfileViewAsActivity.class);
                    }
                    intent.putExtra("customer", ads.getSeller());
                    intent.putExtra("customer_id", ads.getSeller().getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onCallClick(Ads ads, int position) {
                Tools.callProduct(getActivity(), ads.getSeller().getMobile(), ads.getId());
            }

            @Override
            public void onCommentClick(Ads ads, int position) {
                Intent intent = new Intent(getActivity(), ProductCommentActivity.class);
                intent.putExtra("product", ads);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads ads, int position) {
                 Intent intent = new Intent(getActivity(), ChatDetailsActivity.class);
                 intent.putExtra("customer", ads.getSeller());
                 intent.putExtra("product", ads);
                 if (ads.getStore() != null)
                     intent.putExtra("store", ads.getStore());
                 startActivity(intent);
            }

            @Override
            public void onWishClick(Ads ads, int position) {
                // Likes are sent only for a logged-in customer; otherwise the tap does nothing.
                if (settings.isCustomerLogin()) {
                    likeAds(ads, position);

                }
            }

            @Override
            public void onImagesClick(Ads ads, int position) {

            }

            @Override
            public void onCartClick(Ads product, int position_selected) {
                // The parameters shadow the fragment fields of the same names, so the outer
                // instance is named explicitly to store them.
                TimeLineListFragment.this.product = product;
                TimeLineListFragment.this.position_selected = position_selected;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads", product);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getActivity().getSupportFragmentManager(), cartBottomSheetFragment.getTag());
            }

        });
        recyclerView.setAdapter(adsAdapter);

        // Clearing first matters because setUp runs again on each layout switch; without it every
        // switch would add one more listener, and each would call getTimeline on the same scroll.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // The next page loads only when at least 10 items are shown and the last response
                // reported more pages.
                if (adsArrayList != null && adsArrayList.size() >= 10 && more)
                    getTimeline();

            }
        });

    }

    /**
     * Called with the user's choice from the sheet opened in onCartClick, which must have run
     * first, since cartBottomSheetFragment is set only there; option 1 marks the remembered item
     * as in the cart and redraws.
     */
    public void menuOptionCart(int option) {
        cartBottomSheetFragment.dismiss();
        if (option == 1) {
            adsArrayList.get(position_selected).setIs_cart(true);
            adsAdapter.notifyDataSetChanged();
        }
    }
    private void likeAds(final Ads ads, int position) {

        subscription = WebService.getInstance().getRouter().setAdsLike(settings.getCustomerTokenBearer(), ads.getId(),language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {

                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {

                               }

                               @Override
                               public void onNext(TokenResponse tokenResponse) {

                                   // The response body is not read: the same ads object is put
                                   // back at its position and the adapter redrawn.
                                   adsArrayList.set(position, ads);
                                   adsAdapter.notifyDataSetChanged();
                               }

                           }
                );

    }

    @BindClick(R.id.btnFilter)
    private void filter() {
        getCities();
    }

    @BindClick(R.id.grid_type)
    private void grid_type() {
        // Each tap moves to the next layout: 1 gives span 2 with type 2, 2 gives span 1 with type
        // 3, 3 gives span 1 with type 4, and 4 returns to span 2 with type 1.
        if (grid_type == 1) {
            grid_type = 2;
            grid = 2 ;
            type = 2;
            view_card_icon.setImageResource(R.drawable.ic_view_card_gray);
        } else if (grid_type == 2) {
            grid_type = 3;
            grid = 1 ;
            type = 3;
            view_card_icon.setImageResource(R.drawable.ic_view_list);
        } else if (grid_type == 3) {
            grid_type = 4;
            grid = 1 ;
            type = 4;
            view_card_icon.setImageResource(R.drawable.ic_grid_1);
        }else if (grid_type == 4) {
            grid_type = 1;
            view_card_icon.setImageResource(R.drawable.ic_view_grid);
            grid = 2 ;
            type = 1;
        }

        // Rebuilds the layout manager and adapter so the new span and type take effect.
        setUp();

    }

    private void getCities() {

        // The city request uses a Retrofit client built here against Constants.API_BASE_URL with
        // RxJava calls and Gson parsing, not the shared WebService router.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(com.zallatra.app.Constants.API_BASE_URL)
                .build();

        Router router = retrofit.create(Router.class);

          language = settings.getLanguage();

        // Without a stored country, or with country id 0, cities are fetched for country 1.
        if (settings.getCountry() !=  null && settings.getCountry().getId() !=  0)
            country_id = settings.getCountry().getId();
        else
            country_id = 1;

        subscription = router.getCities(settings.getCustomerTokenBearer(),country_id,language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CityResponse>() {

                    @Override
                    public void onError(Throwable e) {

                        // Only connection failures reach the user; HTTP errors and any other error
                        // leave the spinner unchanged.
                        if (e instanceof HttpException) {
                            HttpException response = (HttpException) e;

                        } else if (e instanceof IOException){
                            AppActivity.showConnectionStatus(false);
                        }else {
                            String errorMessage = e.getMessage();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(CityResponse response) {
                        // Replaces the previous city list before setUpCity adds the "all cities"
                        // entry at the front, so repeated filter taps do not pile up entries.
                        cityArrayList.clear();
                        cityArrayList.addAll(response.getResponse());
                        setUpCity();
                    }
                });
    }

    private void setUpCity() {

        // The added entry has id 0, the same value city_id starts with, so choosing it fetches the
        // timeline with no city filter.
        City city = new City();
        city.setName(getResources().getString(R.string.allCities));
        city.setId(0);
        cityArrayList.add(0,city);

        cityAdapter = new CityAdapter(getActivity(),R.layout.item_spinner, cityArrayList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {

                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.transparent));
                // Choosing the city already in effect does nothing, which also keeps the
                // programmatic selection below from starting a second load.
                if (cityArrayList.get(position).getId() == city_id)
                    return;

                // A new city updates the filter title and resets paging, so the response clears
                // the old items instead of appending to them.
                city_id = cityArrayList.get(position).getId();
                titleFilter.setText(cityArrayList.get(position).getName());

                page = 1;
                more = false;

                getTimeline();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // The new adapter selects a row again: the chosen city, whose selection changes nothing.
        for (int i = 0; i < cityArrayList.size(); i++)
            if (cityArrayList.get(i).getId() == city_id)
                citySpinner.setSelection(i, false);
        // The spinner is shown and its drop-down opened at once, so one tap on the filter button
        // goes straight to the city list.
        citySpinner.setVisibility(View.VISIBLE);
        citySpinner.performClick();
    }

    /**
     * Gives both the closed spinner and its drop-down rows the same item_spinner layout showing
     * each city's name.
     */
    public class CityAdapter extends ArrayAdapter<City> {

        ArrayList<City> objects;

        public CityAdapter(Context context, int textViewResourceId, ArrayList<City> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            // Every call inflates a fresh row from item_spinner and fills its name_text label from
            // the list at that position.
            View row = getLayoutInflater().inflate(R.layout.item_spinner, parent, false);
            TextView label = row.findViewById(R.id.name_text);

            label.setText(objects.get(position).getName());

            return row;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the last request still running, so its callbacks do not touch views that are
        // being destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
