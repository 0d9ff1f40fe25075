/*
 * Shows a paged, pull-to-refresh list of offers from the web service, filtered by category, by
 * city and region, or by nearest location. getOffers requests the page held in `page` using the
 * current filter strings and coordinates. Its onNext either replaces or appends results, depending
 * on `more`. It builds the adapter on the first page and only notifies it on later pages. Refresh,
 * resume, accepted filter results from onActivityResult and adding an offer reset paging to page 1
 * and call getOffers again, while an endless scroll listener requests further pages. The activity
 * is hosted inside a MainActivity (reached through getParent) for its title, cart check and tab
 * switching.
 */
package com.zallatra.ui.activities.offer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.Offers;
import com.zallatra.data.model.OffersSwipe;
import com.zallatra.data.response.OfferResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.category.CategoryOffersFilterActivity;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.offer.OffersAdapter;
import com.zallatra.ui.interfaces.OnOffersClickListener;
import com.zallatra.utilities.AppActivity;
import com.google.android.material.appbar.AppBarLayout;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_offer_list)
public class OffersListActivity extends AppActivity {
    /**
     * Shared by reference with the adapter and handed to the detail screen, so it is cleared and
     * refilled in place rather than replaced.
     */
    ArrayList<Offers> offersList = new ArrayList<>();
    OffersAdapter offersAdapter;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.categoriesFilter)
    TextView categoriesFilter;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.NotificationLay)
    View NotificationLay;
    @BindView(R.id.cityFilter)
    TextView cityFilter;
    Category category;
    /**
     * The three filter strings start as "[]" and are passed unchanged to getOffersList. Only the
     * category and city results in onActivityResult change them, and picking "nearest" resets
     * cities and regions back to "[]".
     */
    String cities = "[]";
    String regions = "[]";
    String categories = "[]";
    /**
     * Coordinates stay 0 unless "nearest" is picked in the city filter; picking specific cities
     * sets them back to 0.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Next page to request. It is reset to 1 to start over and incremented after each successful
     * response.
     */
    int page = 1;
    Subscription subscription;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    /**
     * True when the last response carried at least one offer. onLoadMore uses it to decide whether
     * to fetch again, and onNext uses it to decide between appending (true) and replacing (false)
     * the list.
     */
    boolean more = false;

    /**
     * Like results only surface as a message; the list itself is not changed here.
     */
    Tools.ToolsCallBackOffer toolsCallBackOffer;

    @BindView(R.id.app_bar)
    AppBarLayout control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        // The notification-settings entry is shown only to logged-in customers.
        if (settings.isCustomerLogin()) {
            NotificationLay.setVisibility(View.VISIBLE);
        } else {
            NotificationLay.setVisibility(View.GONE);
        }

        // A call to getParent() must return a MainActivity, otherwise the cast below fails.
        Glide.with(this).load(R.raw.gif_offers).into(empty_icon);
        ((MainActivity) getParent()).changeTitle(getResources().getString(R.string.Offers));
        getOffers();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing `more` makes the next onNext replace the list instead of appending to
                // stale items.
                page = 1;
                more = false;
                getOffers();
            }
        });

        toolsCallBackOffer = new Tools.ToolsCallBackOffer() {
            @Override
            public void setOnReturnLike(int offerId, boolean like, String msg) {
                Tools.showMessage(OffersListActivity.this, msg);
            }
        };
    }

    private void getOffers() {
        // Every subscriber callback turns the spinner off again, whether the request succeeds,
        // errors or completes.
        swipeRefreshLayout.setRefreshing(true);
        // The request runs on a new thread and its results are delivered on the main thread so the
        // views can be touched. The subscription is kept so onDestroy can cancel it.
        subscription = WebService.getInstance().getRouter()
                .getOffersList(settings.getCustomerTokenBearer(), Tools.getCustomer(OffersListActivity.this)
                        , Tools.getCustomer(OffersListActivity.this), settings.getCountry().getId(),
                        categories, cities, regions, latitude, longitude, language, 1, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OfferResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(OfferResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Example: page 1 returns 10 offers, so the list is replaced, `more`
                        // becomes true and `page` becomes 2. A scroll then loads page 2 with 4
                        // offers, which are appended for 14 in total, and `page` becomes 3. An
                        // empty page 3 sets `more` to false and stops further loads.
                        if (!more) {
                            offersList.clear();
                        }
                        offersList.addAll(response.getResponse().getData());
                        more = (response.getResponse().getData() != null) && (response.getResponse().getData().size() > 0);
                        // The check runs before the increment, so only the first-page response
                        // rebuilds the adapter and scroll listener; later pages just notify the
                        // existing adapter.
                        if (page == 1) {
                            page++;
                            setUpOffers();
                        } else {
                            page++;
                            offersAdapter.notifyDataSetChanged();
                        }
                        // Switches between the list and the empty-state view, with matching
                        // background colours.
                        if (offersList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));

                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }

                        // The app bar is made visible once a response has been handled.
                        control.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Runs on every page-1 response, so the layout manager, adapter and scroll listener are
     * rebuilt each time the list starts over.
     */
    private void setUpOffers() {
        LinearLayoutManager llm = new LinearLayoutManager(OffersListActivity.this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(llm);
        offersAdapter = new OffersAdapter(offersList, this, new OnOffersClickListener() {
            @Override
            public void onOffer(Offers offers, int pos) {
                Intent intent = new Intent(OffersListActivity.this, OffersDetails2Activity.class);
                // The detail screen receives the whole list and the tapped position, plus the id
                // again as a string.
                OffersSwipe offersSwipe = new OffersSwipe(offers.getId(), pos, offersList.size(), offersList);
                intent.putExtra("offers", offersSwipe);
                intent.putExtra("position", pos);
                intent.putExtra("offer_id", offers.getId() + "");
                startActivity(intent);
            }

            @Override
            public void onLike(Offers offers, int pos) {
                // Liking requires a logged-in customer; otherwise the login screen is opened.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(OffersListActivity.this);
                } else {
                    Tools.likeOffer(settings.getCustomerInfo(OffersListActivity.this).getId() + "", offers.getId() + "", OffersListActivity.this, toolsCallBackOffer);
                }
            }

            @Override
            public void onShare(Offers offers, int pos) {
                Tools.share(OffersListActivity.this, offers.getLink());
            }

            @Override
            public void onComment(Offers offers, int pos) {
                Intent intent = new Intent(OffersListActivity.this, OfferCommentActivity.class);
                intent.putExtra("offer", offers);
                startActivity(intent);
            }
        });
        recyclerview.setAdapter(offersAdapter);
        // Removes the previous endless-scroll listener so that rebuilding on each refresh does not
        // stack listeners and fire duplicate page loads.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // A next page is requested only after at least 10 offers are loaded and the last
                // page was non-empty. For example, a first page of 7 offers never paginates.
                if (offersList != null && offersList.size() >= 10 && more) {
                    getOffers();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The hosting MainActivity rechecks the cart each time this tab resumes.
        super.onResume();
        ((MainActivity) getParent()).checkCart2();
        // Reloads from page 1 only if offers are already shown, so the first resume does not
        // repeat the load started in initialization. A non-empty list means onNext already built
        // the adapter.
        if (offersList.size() > 0) {
            offersList.clear();
            offersAdapter.notifyDataSetChanged();
            page = 1;
            getOffers();
        }
    }

    /**
     * Request code 100 is handled in onActivityResult and reloads the list when the add screen
     * reports an update.
     */
    @BindClick(R.id.addOffer)
    private void addOffer() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(OffersListActivity.this);
        } else {
            Intent intent = new Intent(OffersListActivity.this, OfferAddActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Request code 9 is answered in onActivityResult. The currently chosen category is passed
     * along.
     */
    @BindClick(R.id.categoriesFilter)
    private void categoriesFilter() {
        Intent intent = new Intent(OffersListActivity.this, CategoryOffersFilterActivity.class);
        intent.putExtra("categories", category);
        startActivityForResult(intent, 9);
    }

    /**
     * Request code 8 is answered in onActivityResult, the same way for the city filter.
     */
    @BindClick(R.id.cityFilterLay)
    private void cityFilterLay() {
        Intent intent = new Intent(OffersListActivity.this, FilterCityActivity.class);
        intent.putExtra("categories", category);
        startActivityForResult(intent, 8);
    }

    @BindClick(R.id.NotificationLay)
    private void OffersNotifications() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(OffersListActivity.this);
        } else {
            startActivity(new Intent(OffersListActivity.this, OffersNotificationsActivity.class));
        }
    }

    /**
     * Cancels a pending offers request so its callbacks do not run against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back switches the host to tab 0 instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        ((MainActivity) getParent()).switchTab(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only when the result carries update="true"; any other result leaves the
        // list untouched.
        if (100 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                offersList.clear();
                if (offersAdapter != null) {
                    offersAdapter.notifyDataSetChanged();
                }
                page = 1;
                getOffers();
            }
        } else if (9 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                if (data.getStringExtra("id") != null) {
                    categories = data.getStringExtra("id");
                    category = (Category) data.getSerializableExtra("category");
                    if (data.getStringExtra("name") != null && !data.getStringExtra("name").isEmpty()) {
                        // Only a bracketed, non-empty name is shown as is. For example, "[Food]"
                        // is displayed, while "[]" or a plain name shows the all-categories label.
                        if (data.getStringExtra("name").matches("\\[.+]")) {
                            categoriesFilter.setText("" + data.getStringExtra("name"));
                        } else {
                            categoriesFilter.setText(getResources().getString(R.string.allCategories));
                        }
                    } else {
                        categoriesFilter.setText(getResources().getString(R.string.allCategories));
                    }
                    // Starts over from page 1 so the new category filter applies to the whole
                    // list.
                    offersList.clear();
                    if (offersAdapter != null) {
                        offersAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    getOffers();
                }
            }
        } else if (8 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                if (data.getStringExtra("id") != null) {
                    // "Nearest" drops any city and region selection and filters by the returned
                    // coordinates, parsing each one only if it is present. Otherwise the chosen
                    // cities and regions are used and the coordinates are zeroed.
                    if (data.getStringExtra("nearest").equals("true")) {
                        cities = "[]";
                        regions = "[]";
                        if (data.getStringExtra("LAT") != null) {
                            latitude = Double.parseDouble(data.getStringExtra("LAT"));
                        }
                        if (data.getStringExtra("LNG") != null) {
                            longitude = Double.parseDouble(data.getStringExtra("LNG"));
                        }
                        cityFilter.setText(getResources().getString(R.string.nearest));
                    } else {
                        latitude = 0;
                        longitude = 0;
                        cities = data.getStringExtra("id");
                        regions = data.getStringExtra("region_id");
                    }
                    if (data.getStringExtra("name") != null && !data.getStringExtra("name").isEmpty()) {
                        // Strips brackets for display, e.g. "[A, B]" becomes "A, B". This replaces
                        // the "nearest" label whenever a name is returned.
                        String cityFilterS = data.getStringExtra("name").replace("[", "").replace("]", "");
                        cityFilter.setText(cityFilterS);
                    }
                    Tools.log("region ",regions);
                    Tools.log("cities ",cities);
                    offersList.clear();
                    if (offersAdapter != null) {
                        offersAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    getOffers();
                }
            }
        }
    }
}
