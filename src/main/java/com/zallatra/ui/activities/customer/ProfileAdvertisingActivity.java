/*
 * Shows a paged, searchable list of one customer's ads, taking the customer id from the launching
 * intent's "customer" object or "customer_id" string. getAds fetches one page for the current
 * keyword and page number. It replaces adsArrayList when more is false and appends to it when more
 * is true. The first page builds the adapter through setUp, and later pages only refresh it.
 * Search changes, the close button and swipe-to-refresh reset paging to page 1, while the endless
 * scroll listener requests the next page; layout buttons rebuild the adapter, and item callbacks
 * open other screens, send likes or show a cart sheet that reports back through menuOptionCart.
 */
package com.zallatra.ui.activities.customer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.AdsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.favourite.FavouriteAdapter;
import com.zallatra.ui.fragments.bottomsheet.CartBottomSheetFragment;
import com.zallatra.ui.interfaces.OnFavouriteClickListener;
import com.zallatra.utilities.AppActivity;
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

@BindLayout(R.layout.activity_profile_advertising)
public class ProfileAdvertisingActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * Created in setUp, so it stays null until the first page arrives or a layout button is
     * pressed.
     */
    FavouriteAdapter adsAdapter;
    /**
     * The adapter reads this same list object, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<Ads> adsArrayList = new ArrayList<>();
    /**
     * Span count for the GridLayoutManager: 1 for the list and card modes, 2 for the grid mode.
     */
    int grid = 1;
    /**
     * Item style passed to FavouriteAdapter: 1 for list, 2 for card, 3 for grid.
     */
    int type = 1;

    /**
     * Holds the page request in flight; getAds unsubscribes it before starting another, so a
     * response for an older keyword or page is not delivered after a newer request begins.
     */
    Subscription subscription;
    Subscription likeSubscription;
    EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Next page to request. onNext increments it after each successful load, so after page 1 has
     * loaded it holds 2.
     */
    int page = 1;
    /**
     * Set to 0 on each reset and to the list size after each loaded page.
     */
    int count = 1;
    /**
     * Id of the logged-in customer, or 0 when nobody is logged in.
     */
    int customerID = 0;
    /**
     * True while the server reports pages beyond the last one fetched. It gates onLoadMore and, in
     * onNext, decides between appending and replacing the list.
     */
    boolean more = false;
    String keyword = "";
    /**
     * Id sent to getMyAds; it stays empty unless the intent supplies one.
     */
    String customer_id = "";
    Customer customer;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.control_lay)
    View control;
    @BindView(R.id.view_list_icon)
    AppCompatImageView view_list_icon;
    @BindView(R.id.view_grid_icon)
    AppCompatImageView view_grid_icon;
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;

    @BindView(R.id.searchView)
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    /**
     * Initializing all views and variables
     */
    private void initialization() {

        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getResources().getString(R.string.products));
        // A "customer" extra sets both the id and a title with the customer's name. A
        // "customer_id" string, checked afterwards, overrides that id when both extras are
        // present.
        if (getIntent().getSerializableExtra("customer") != null) {
            customer = (Customer) getIntent().getSerializableExtra("customer");
            customer_id = "" + customer.getId();
            title.setText(customer.getName() + " " + getResources().getString(R.string.products));
        }

        if (getIntent().getStringExtra("customer_id") != null) {
            customer_id = getIntent().getStringExtra("customer_id");

        }

        if (settings.isCustomerLogin() && settings.getCustomerInfo(this) != null) {
            customerID = settings.getCustomerInfo(this) != null ? settings.getCustomerInfo(this).getId() : 0;
        } else {
            customerID = 0;
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        // Links the search view to this activity's searchable configuration and lets it take the
        // full toolbar width.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_ads));
        // Both submit and every keystroke restart at page 1 with more cleared, so onNext replaces
        // the list instead of appending to it. Each keystroke sends a request, and getAds cancels
        // the previous one.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                page = 1;
                count = 0;
                more = false;
                getAds();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keyword = newText;
                page = 1;
                count = 0;
                more = false;
                getAds();

                // Returning false lets the SearchView keep its default handling of text changes,
                // while the true returned on submit marks the query as handled here.
                return false;
            }
        });

        // These child views are looked up by the AppCompat SearchView's own ids so they can be
        // tinted with the search text color.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        ImageView searchViewIcon = searchView.findViewById(R.id.search_mag_icon);
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchViewIcon.setColorFilter(getResources().getColor(R.color.search_color_text));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        searchEditText.setTextColor(getResources().getColor(R.color.search_color_text));


        // Clearing the text also resets the keyword and reloads the unfiltered first page. A typed
        // query is reloaded by the text listener that clearing it fires, so only an empty one here.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = "";
                if (searchView.getQuery().length() > 0) searchView.setQuery("", false);
                else {
                    page = 1;
                    count = 0;
                    more = false;
                    getAds();
                }
            }
        });

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.back_color));
        // A pull hides the list until the response decides visibility again: onNext shows it only
        // when items exist, and onError shows it only if older items remain.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                count = 0;
                more = false;
                recyclerview.setVisibility(View.GONE);
                getAds();
            }
        });
        // The first page of the user's ads loads when the screen opens; a search reloads it.
        getAds();
    }

    /**
     * Loading ADSProduct from server
     */

    private void getAds() {

        // The spinner appears for every request, including next pages triggered by scrolling.
        swipeRefreshLayout.setRefreshing(true);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The request runs on a new thread, and its callbacks are delivered on the main thread
        // because they touch views.
        subscription = WebService.getInstance().getRouter().getMyAds(settings.getCustomerTokenBearer(), customer_id, settings.getCountry().getId(), language, keyword, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdsResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Restores the list that swipe-to-refresh hid if it still holds items. IO
                        // errors show the connection status, and other errors show no message.
                        if (adsArrayList.size() > 0) {
                            recyclerview.setVisibility(View.VISIBLE);
                        }
                        if (e instanceof HttpException) {
                            HttpException response = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(AdsResp response) {
                        // On a reset, more is false, so the old results are cleared before the new
                        // page is added.
                        if (!more) {
                            adsArrayList.clear();
                        }

                        // Example: with last_page 3, loading page 1 sets more to true and page to
                        // 2; page 2 appends and keeps more true; page 3 appends, sets more to
                        // false and leaves page at 4.
                        more = (response.getResponse().getActive().getLast_page() > page);
                        swipeRefreshLayout.setRefreshing(false);

                        adsArrayList.addAll(response.getResponse().getActive().getData());
                        // The first page builds the adapter and scroll listener. Later pages only
                        // notify, because the adapter already shares adsArrayList. Both branches
                        // advance page.
                        if (page == 1) {
                            page++;
                            setUp();
                        } else {
                            page++;
                            adsAdapter.notifyDataSetChanged();
                        }

                        // The layout toggle bar is hidden along with the list when there are no
                        // ads.
                        if (adsArrayList.size() > 0) {
                            recyclerview.setVisibility(View.VISIBLE);
                            control.setVisibility(View.VISIBLE);
                        } else {
                            recyclerview.setVisibility(View.GONE);
                            control.setVisibility(View.GONE);
                        }
                        count = adsArrayList.size();
                    }
                });
    }

    /**
     * initialization RecyclerView for another user's product
     */
    private void setUp() {
        // Builds a new layout manager and adapter each time it is called, both after the first
        // page and on every layout change. Loaded items survive because the same list is reused.
        recyclerview.setLayoutManager(new GridLayoutManager(this, grid));
        adsAdapter = new FavouriteAdapter(adsArrayList, type, this, false, new OnFavouriteClickListener() {

            @Override
            public void onItemClick(Ads product, int position) {

                Intent intent = new Intent(ProfileAdvertisingActivity.this, ProductViewActivity.class);
                // Passes the product id, the list that Tools.getProductsList derives from the
                // loaded ads with that list's size, and the clicked position.
                intent.putExtra("products", new ProductsSwipe(product.getId(), 0, Tools.getProductsList(adsArrayList, product).size(), Tools.getProductsList(adsArrayList, product)));
                intent.putExtra("position", position);
                intent.putExtra("product_id", "" + product.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            }

            @Override
            public void onPersonClick(Ads product, int position) {
                snack(getResources().getString(R.string.profileOpen) + " " + product.getSeller().getName());
            }

            @Override
            public void onImagesClick(Ads product, int position) {
                // Opens the image viewer only when the ad has an image path, prefixing it with
                // Constants.APP_BASE_IMAGE to form the full address.
                if (product != null && product.getImage() != null) {
                    Intent intent = new Intent(ProfileAdvertisingActivity.this, ProductImage2Activity.class);
                    intent.putExtra("image", Constants.APP_BASE_IMAGE + product.getImage());
                    startActivity(intent);
                }

            }

            @Override
            public void onCallClick(Ads product, int position) {
                Tools.callProduct(ProfileAdvertisingActivity.this, product.getSeller().getMobile(), product.getId());
            }

            @Override
            public void onCommentClick(Ads product, int position) {

                Intent intent = new Intent(ProfileAdvertisingActivity.this, ProductCommentActivity.class);
                intent.putExtra("product", product);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads product, int position) {

                // Does nothing for a guest. For a logged-in user, Tools.chatProduct is called
                // before the chat screen opens with the seller and the ad.
                if (settings.isCustomerLogin()) {
                    Tools.chatProduct(ProfileAdvertisingActivity.this, product.getId());
                    Intent intent = new Intent(ProfileAdvertisingActivity.this, ChatDetailsActivity.class);
                    intent.putExtra("customer", product.getSeller());
                    intent.putExtra("product", product);
                    startActivity(intent);
                }
            }

            @Override
            public void onWishClick(Ads product, int position) {
                // Liking needs a logged-in customer; a guest is sent to the login screen instead.
                if (settings.isCustomerLogin()) {
                    likeAds(product, position);
                } else {
                    Tools.goLogin2(ProfileAdvertisingActivity.this);
                }
            }

            @Override
            public void onCartClick(Ads product_one, int position) {

                // Remembers the ad and its row so menuOptionCart can mark the right item once the
                // sheet reports back.
                product = product_one;
                position_selected = position;

                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();

                bundle.putSerializable("ads", product_one);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(), cartBottomSheetFragment.getTag());
            }
        });
        recyclerview.setAdapter(adsAdapter);
        // Removes the previous scroll listener before adding the new one, so repeated setUp calls
        // do not stack listeners that would each trigger a load.
        if (scrollListener != null) {
            recyclerview.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Loads only when more is true. If a request is still running, getAds cancels it
                // and asks for the same page again, because page only advances in onNext.
                if (adsArrayList != null && more) {
                    getAds();
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);
    }

    ///////////////////////////////////////////////////////////CART
    Ads product;
    int position_selected = 0;
    CartBottomSheetFragment cartBottomSheetFragment;

    /**
     * Called with the chosen menu id from the cart sheet. It needs onCartClick to have created the
     * sheet first. Id 1 marks the remembered row as in the cart and redraws the list.
     */
    public void menuOptionCart(int idMenu) {
        cartBottomSheetFragment.dismiss();
        if (idMenu == 1) {
            adsArrayList.get(position_selected).setIs_cart(true);
            adsAdapter.notifyDataSetChanged();
        }
    }
    ///////////////////////////////////////////////////////////CART

    /*Like Ads*/
    private void likeAds(Ads product, int position) {

        // Sends a like for the ad with the bearer token, language and country, using the same
        // threading as getAds.
        likeSubscription = WebService.getInstance().getRouter().setAdsLike(settings.getCustomerTokenBearer(), product.getId(), language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // IO errors show the connection status, and any other error shows its
                        // message, which String.valueOf turns into "null" when absent.
                        if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            snack(String.valueOf(e.getMessage()));
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        // The response is only logged as JSON. The ad passed in is written back at
                        // its position, and the adapter is refreshed.
                        Tools.log("json ", new Gson().toJson(response));
                        adsArrayList.set(position, product);
                        adsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Highlights the list icon, greys the other two, and rebuilds the adapter as a single column
     * in list style.
     */
    @BindClick(R.id.view_list)
    private void view_list() {
        view_card_icon.setImageResource(R.drawable.ic_view_card_gray);
        view_grid_icon.setImageResource(R.drawable.ic_view_grid_gray);
        view_list_icon.setImageResource(R.drawable.ic_view_list);

        grid = 1;
        type = 1;
        setUp();
    }

    /**
     * Card mode keeps one column but uses item style 2.
     */
    @BindClick(R.id.view_card)
    private void view_card() {

        view_card_icon.setImageResource(R.drawable.ic_view_card);
        view_list_icon.setImageResource(R.drawable.ic_view_list_gray);
        view_grid_icon.setImageResource(R.drawable.ic_view_grid_gray);

        grid = 1;
        type = 2;
        setUp();
    }

    /**
     * Grid mode uses two columns and item style 3.
     */
    @BindClick(R.id.view_grid)
    private void view_grid() {

        view_card_icon.setImageResource(R.drawable.ic_view_card_gray);
        view_list_icon.setImageResource(R.drawable.ic_view_list_gray);
        view_grid_icon.setImageResource(R.drawable.ic_view_grid);

        grid = 2;
        type = 3;
        setUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels both requests so their callbacks do not touch views after the activity is
        // destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (likeSubscription != null) {
            likeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
