/*
 * Shows the signed-in customer's browsing history as a paged grid or list that can be refreshed
 * and filtered by city. initialization binds the list, sets up the adapter and loads the first
 * page through getHistory. Each later scroll, pull-to-refresh or city choice calls getHistory
 * again, and the paging state decides whether the response replaces the list or is appended to it.
 * Item callbacks open product, profile, store, comment and chat screens, send likes, or open a
 * cart bottom sheet whose result comes back through menuOptionCart. The layout toggle rebuilds the
 * adapter over the same list, so loaded rows survive a change of view.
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

public class HistoryListFragment extends FragmentApp {

    /**
     * Holds only the most recently started request (history, like or cities); onDestroyView
     * cancels just this one.
     */
    Subscription subscription;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.empty_tv)
    View empty_tv;

    /**
     * The single list shared by the adapter, the paging logic and the click callbacks; every
     * change to it is followed by notifyDataSetChanged.
     */
    ArrayList<Ads> adsArrayList = new ArrayList<>();
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    FavouriteAdapter adsAdapter;
    @BindView(R.id.textEmpty)
    TextView textEmpty;

    @BindView(R.id.citySpinner)
    Spinner citySpinner;
    /**
     * Rebuilt on every filter press, once the city list has been fetched again.
     */
    ArrayAdapter<?> cityAdapter;
    ArrayList<City> cityArrayList = new ArrayList<>();
    @BindView(R.id.titleFilter)
    TextView titleFilter;
    /**
     * Cycles 1 → 2 → 3 → 4 → 1 on each tap of the layout toggle and picks the grid and type below.
     */
    int grid_type = 1;
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;

    /**
     * Span count of the GridLayoutManager: 2 for grid_type 1 and 2, 1 for grid_type 3 and 4.
     */
    int grid = 2;
    /**
     * View type passed to FavouriteAdapter; it always equals grid_type after a toggle.
     */
    int type = 1;
    /**
     * Next page to request; starts at 1 and is increased after each successful response.
     */
    int page = 1;
    /**
     * 0 matches the "all cities" entry that setUpCity puts first in the spinner.
     */
    int city_id = 0;
    int country_id = 0;
    /**
     * True when the server reports pages beyond the one just loaded; it also makes the next
     * response append rather than replace.
     */
    boolean more = false;
    /**
     * Sent with the history request; it stays 0 when no customer is logged in.
     */
    int customer_id = 0;
    @BindView(R.id.control)
    View control;


    /**
     * The row and its position captured when the cart sheet opens, so menuOptionCart can update
     * that row afterwards.
     */
    Ads product;
    int position_selected = 0;
    CartBottomSheetFragment cartBottomSheetFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        // Mirror the layout for right-to-left Arabic
        if (language.equals("ar")) {
            view.setRotationY(180);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initialization touches any of the annotated fields.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        // Returns early when the fragment is detached, since getResources and getActivity need a
        // host.
        if (!isAdded()) return;

        textEmpty.setText(getResources().getString(R.string.noHistory));
        // Clears rows that may remain from an earlier view of this fragment, so the first response
        // starts from an empty list.
        adsArrayList.clear();

        if (settings.isCustomerLogin() && settings.getCustomerInfo(getActivity()) != null) {
            customer_id = settings.getCustomerInfo(getActivity()).getId();
        } else {
            customer_id = 0;
        }

        // The adapter must exist before getHistory, because onNext calls notifyDataSetChanged on
        // it.
        setUp();
        getHistory();

        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.back_color)
        );

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page to 1 and more to false makes the next response replace the list
                // instead of appending to it.
                page = 1;
                more = false;
                getHistory();
            }
        });

    }

    // Load one page of the history list
    private void getHistory() {

        // Only a first-page load hides the list; onNext shows it again when there are rows.
        if (page == 1) {
            recyclerView.setVisibility(View.GONE);
        }
        swipeRefreshLayout.setRefreshing(true);

        Router router = WebService.getInstance().getRouter();

        subscription = router.getHistoryList(settings.getCustomerTokenBearer(), customer_id, customer_id, settings.getCountry().getId(), city_id, language, page)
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
                        if (e instanceof IOException)
                            AppActivity.showConnectionStatus(false);
                    }

                    @Override
                    public void onNext(FavouriteResponse response) {


                        swipeRefreshLayout.setRefreshing(false);
                        // Decided before more is updated: a response for page 1 clears the list,
                        // while a page loaded during scrolling keeps the earlier rows.
                        if (!more) {
                            adsArrayList.clear();
                        }
                        // Example: with page 1 and last_page 3, more becomes true and page becomes
                        // 2; after page 3 arrives, 3 > 3 is false and loading stops.
                        more = response.getResponse().getLast_page() > page;
                        page++;
                        adsArrayList.addAll(response.getResponse().getData());
                        adsAdapter.notifyDataSetChanged();

                        // An empty result shows the empty text and hides both the list and the
                        // filter and layout controls.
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
                });

    }

    private void setUp() {

        // Called again by the layout toggle, so the span count comes from the current grid value.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), grid));
        adsAdapter = new FavouriteAdapter(adsArrayList, type, getActivity(), false, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads obj, int position) {
                Intent intent = new Intent(getActivity(), ProductViewActivity.class);

                // ProductsSwipe is given the id of the tapped ad, the size of the list returned by
                // Tools.getProductsList, and that list itself, so the product screen can swipe
                // through it.
                intent.putExtra("products", new ProductsSwipe(obj.getId(), 0, Tools.getProductsList(adsArrayList, obj).size(), Tools.getProductsList(adsArrayList, obj)));
                intent.putExtra("position", position);
                intent.putExtra("product_id", "" + obj.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }

            @Override
            public void onPersonClick(Ads obj, int position) {
                // A store id that is missing, empty or "0" marks the ad as a private seller's,
                // which opens a profile; any other value opens the store page.
                if (obj.getStore_id() == null || obj.getStore_id().isEmpty() || obj.getStore_id().equals("0")) {

                    Intent intent;
                    // The owner's version of the profile opens only when the logged-in customer is
                    // the seller; otherwise the public view opens.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(getActivity()) != null && settings.getCustomerInfo(getActivity()).getId() == obj.getSeller().getId()) {
                        intent = new Intent(getActivity(), ProfileViewAsOwnerActivity.class);
                    } else {
                        intent = new Intent(getActivity(), ProfileViewAsActivity.class);
                    }
                    intent.putExtra("customer", obj.getSeller());
                    intent.putExtra("customer_id", "" + obj.getSeller().getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
                    intent.putExtra("store", obj.getStore());
                    intent.putExtra("admin", false);
                    startActivity(intent);
                }

            }

            @Override
            public void onCallClick(Ads obj, int position) {
                Tools.callProduct(getActivity(), obj.getSeller().getMobile(),obj.getId());

            }

            @Override
            public void onImagesClick(Ads obj, int position) {

            }

            @Override
            public void onCommentClick(Ads obj, int position) {
                Intent intent = new Intent(getActivity(), ProductCommentActivity.class);
                intent.putExtra("product", obj);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads obj, int position) {
                Intent intent = new Intent(getActivity(), ChatDetailsActivity.class);
                intent.putExtra("customer", obj.getSeller());
                intent.putExtra("product", obj);
                startActivity(intent);

            }

            @Override
            public void onWishClick(Ads obj, int position) {
                // Taps from guests are ignored, because a like needs the customer token.
                if (settings.isCustomerLogin()) {
                    likeAds(obj, position);
                }

            }

            @Override
            public void onCartClick(Ads obj, int position) {

                product = obj;
                position_selected = position;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads",obj);
                cartBottomSheetFragment.setArguments(bundle);


                // The sheet is shown in the activity's fragment manager, so it is not tied to this
                // fragment's own fragment manager.
                cartBottomSheetFragment.show(getActivity().getSupportFragmentManager(), cartBottomSheetFragment.getTag());

            }

        });
        recyclerView.setAdapter(adsAdapter);

        // Because setUp runs again on each layout toggle, the old scroll listener is removed first
        // so only one listener triggers page loads.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView.getLayoutManager()) {

            @Override
            public void onLoadMore() {
                // A further page is fetched only when at least 10 rows are loaded and the last
                // response said more pages exist.
                if (adsArrayList != null && adsArrayList.size() >= 10 && more) {
                    getHistory();
                }
            }
        });

    }

    /**
     * Uses position_selected from the last cart tap; option 1 marks that row as in the cart, and
     * any other option just closes the sheet.
     */
    public void menuOptionCart(int option) {

        cartBottomSheetFragment.dismiss();

        if (option == 1) {
            adsArrayList.get(position_selected).setIs_cart(true);
            adsAdapter.notifyDataSetChanged();
        }

    }

    private void likeAds(Ads obj, int position) {

        Router router = WebService.getInstance().getRouter();

        subscription = router.setAdsLike(settings.getCustomerTokenBearer(), obj.getId(), language, settings.getCountry().getId())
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
                        // On success the same Ads object is stored back at its position and the
                        // adapter redraws; any other response leaves the list unchanged.
                        adsArrayList.set(position, obj);

                        adsAdapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Each filter tap fetches the city list again and then opens the spinner.
     */
    @BindClick(R.id.filter)
    private void filter() {
        getCities();

    }

    @BindClick(R.id.grid_type)
    private void grid_type() {
        // Each step sets the span count, the adapter type and the icon of the next mode, then
        // setUp rebuilds the list with these values.
        if (grid_type == 1) {
            grid_type = 2;
            grid = 2;
            type = 2;
            view_card_icon.setImageResource(R.drawable.ic_view_card_gray);
        } else if (grid_type == 2) {
            grid_type = 3;
            grid = 1;
            type = 3;
            view_card_icon.setImageResource(R.drawable.ic_view_list);
        } else if (grid_type == 3) {
            grid_type = 4;
            grid = 1;
            type = 4;
            view_card_icon.setImageResource(R.drawable.ic_grid_1);
        } else if (grid_type == 4) {
            grid_type = 1;
            view_card_icon.setImageResource(R.drawable.ic_view_grid);
            grid = 2;
            type = 1;
        }

        setUp();

    }

    private void getCities() {
        // Builds a separate Retrofit client on API_BASE_URL with the RxJava call adapter and Gson
        // converter, instead of using the WebService router.
        Router router = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(com.zallatra.app.Constants.API_BASE_URL)
                .build()
                .create(Router.class);
        language = settings.getLanguage();
        // Country 1 is used when no country is saved or its id is 0.
        if (settings.getCountry() != null && settings.getCountry().getId() != 0) {
            country_id = settings.getCountry().getId();
        } else {
            country_id = 1;
        }

        subscription = router.getCities(settings.getCustomerTokenBearer(), country_id, language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CityResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            String errorDescription = e.getMessage();

                        }
                    }

                    @Override
                    public void onNext(CityResponse response) {
                        cityArrayList.clear();
                        // The list is cleared first, so the "all cities" entry inserted by
                        // setUpCity is never added twice.
                        cityArrayList.addAll(response.getResponse());
                        setUpCity();

                    }
                });

    }

    private void setUpCity() {

        // The placeholder row with id 0 lets the user go back to the unfiltered history.
        City city = new City();
        city.setName(getResources().getString(R.string.allCities));
        city.setId(0);
        cityArrayList.add(0, city);
        cityAdapter = new CityAdapter(getActivity(), R.layout.item_spinner, cityArrayList);

        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.transparent));
                // Choosing the city that is already active does nothing, so rebuilding the spinner
                // or reselecting it does not reload the list.
                if (cityArrayList.get(position).getId() == city_id)
                    return;
                city_id = cityArrayList.get(position).getId();
                titleFilter.setText(cityArrayList.get(position).getName());
                // A new city resets paging, so the first response for that city replaces the
                // current rows.
                page = 1;
                more = false;
                getHistory();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // The new adapter selects a row again: the chosen city, whose selection changes nothing.
        for (int i = 0; i < cityArrayList.size(); i++)
            if (cityArrayList.get(i).getId() == city_id)
                citySpinner.setSelection(i, false);
        citySpinner.setVisibility(View.VISIBLE);
        // Opens the dropdown at once, so a single filter tap goes straight to the city list.
        citySpinner.performClick();

    }

    /**
     * Spinner adapter that shows each city's name in the item_spinner layout, both in the closed
     * spinner and in the dropdown.
     */
    public class CityAdapter extends ArrayAdapter<City> {
        /**
         * The same list object passed to the super constructor, so it includes the "all cities"
         * entry at index 0.
         */
        ArrayList<City> objects;

        public CityAdapter(Context context, int layout, ArrayList<City> objects) {
            super(context, layout, objects);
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

        /**
         * Inflates a new row on every call, ignoring convertView, and uses the fragment's layout
         * inflater.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_spinner, parent, false);
            TextView name_text = (TextView) row.findViewById(R.id.name_text);
            name_text.setText(objects.get(position).getName());
            return row;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request, if any, before the views are torn down, so its callbacks do
        // not touch views that no longer exist.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
