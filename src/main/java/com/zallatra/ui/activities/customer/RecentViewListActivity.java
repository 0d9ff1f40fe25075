/*
 * Shows the current customer's recently viewed ads in a paged, pull-to-refresh list that can
 * switch between grid and list layouts, and sends taps on each item to product, store or seller,
 * call, comment, chat, like and cart actions. onCreate binds the views, and initialization then
 * asks for page 1. getHistory's subscriber adds results to historyArrayList, the one list the
 * adapter also holds. The first page builds the adapter through setUp, and later pages only notify
 * it. The layout toggle rebuilds the adapter over that same list without fetching again. The
 * subscription field holds the latest request, and onDestroy cancels it.
 */
package com.zallatra.ui.activities.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.FavouriteResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.favourite.FavouriteAdapter;
import com.zallatra.ui.fragments.bottomsheet.CartBottomSheetFragment;
import com.zallatra.ui.interfaces.OnFavouriteClickListener;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_profile_favourite_list)
public class RecentViewListActivity extends AppActivity {
    @BindView(R.id.parentLay)
    View parentLay;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;

    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.empty)
    TextView empty;

    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.control)
    View control;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Built only in setUp, so it stays null until the first page arrives or the layout toggle is
     * pressed; later-page responses and menuOptionCart call notifyDataSetChanged on it.
     */
    FavouriteAdapter historyAdapter;
    /**
     * The adapter holds this same list, so every change made here must be followed by
     * notifyDataSetChanged before the screen shows it.
     */
    ArrayList<Ads> historyArrayList = new ArrayList<>();
    /**
     * Only the most recent request is kept; each getHistory or likeAds call overwrites it, so
     * onDestroy can cancel only the last one.
     */
    Subscription subscription;
    /**
     * grid_type is the toggle state and cycles 1, 2, 3, 4. grid is the GridLayoutManager span
     * count, and type is the display mode passed to the adapter; both are set from grid_type.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    /**
     * The next page to request; it goes up by one after each response and goes back to 1 on
     * pull-to-refresh.
     */
    int page = 1;
    /**
     * True only when the last response held at least 10 items; it gates load-more and decides
     * whether the next response appends or replaces.
     */
    boolean more = false;
    /**
     * Holds the position of the item whose cart sheet is open, set in onCartClick and read by
     * menuOptionCart.
     */
    int position_selected = 0;
    CartBottomSheetFragment cartBottomSheetFragment;
    Ads product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, because initialization uses the bound toolbar, text and
        // refresh views.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.RecentView));
        empty.setText(getResources().getString(R.string.recentEmpty));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.RecentView));
        }

        Glide.with(this)
                .load(R.raw.gif_recently)
                .into(empty_icon);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        empty.setText(getResources().getString(R.string.noHistory));
        // The first request asks for page 1, so its onNext takes the setUp path and creates the
        // adapter.
        getHistory();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.back_color));
        // Pull to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 and emptying the list makes the refresh response rebuild the
                // adapter and replace the content instead of adding to it.
                page = 1;
                historyArrayList.clear();
                getHistory();
            }
        });
    }

    private void getHistory() {
        // The spinner shows for the first load, for refresh and for load-more, and each subscriber
        // callback turns it off again.
        swipeRefreshLayout.setRefreshing(true);
        // When there is no customer info, 0 is sent in both customer id slots.
        subscription = WebService.getInstance().getRouter().getHistoryList(
                settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this) != null ? settings.getCustomerInfo(this).getId() : 0,
                settings.getCustomerInfo(this) != null ? settings.getCustomerInfo(this).getId() : 0,
                settings.getCountry().getId(),
                0,
                language,
                page)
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
                        // An error clears nothing; the empty state shows only when no items have
                        // loaded yet, so a failed load-more keeps the rows already shown.
                        if (historyArrayList.isEmpty()) {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            control.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(FavouriteResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Uses the more flag from the previous response: if that page had fewer
                        // than 10 items, any old rows are dropped and this response replaces them.
                        if (historyArrayList.size() > 0 && !more)
                            historyArrayList.clear();
                        // For example, 10 returned items set more to true, 7 items set it to
                        // false, and null data also sets it to false.
                        RecentViewListActivity.this.more = response.getResponse().getData() != null && response.getResponse().getData().size() >= 10;
                        if (response.getResponse().getData() != null)
                            historyArrayList.addAll(response.getResponse().getData());
                        // The page number always goes up. For example, after the first response
                        // page becomes 2 and setUp builds the adapter; after that, the added rows
                        // need only a notify.
                        if (page == 1) {
                            page++;
                            setUp();
                        } else {
                            page++;
                            historyAdapter.notifyDataSetChanged();
                        }
                        // Picks the content state or the empty state from the total rows now held,
                        // not from this response alone.
                        if (historyArrayList.size() > 0) {
                            empty_tv.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            control.setVisibility(View.VISIBLE);
                            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));

                        } else {
                            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            control.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void setUp() {
        // The span count comes from grid: 2 for toggle states 1 and 2, and 1 for states 3 and 4.
        recyclerView.setLayoutManager(new GridLayoutManager(this, grid));
        // Each call makes a new adapter over the same historyArrayList, so switching layouts keeps
        // the loaded rows and the page position.
        historyAdapter = new FavouriteAdapter(historyArrayList, type, this,false, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads product, int position) {
                Intent intent = new Intent(RecentViewListActivity.this, ProductViewActivity.class);
                // The swipe data is built from the list that Tools.getProductsList returns for the
                // tapped product, together with that list's size and the product id.
                intent.putExtra("products", new ProductsSwipe(product.getId(), 0,
                        Tools.getProductsList(historyArrayList, product).size(),
                        Tools.getProductsList(historyArrayList, product)));
                intent.putExtra("position", position);
                intent.putExtra("product_id", product.getId() + "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPersonClick(Ads product, int position) {
                // The store screen opens only when store_id is non-null, non-empty and not "0";
                // otherwise the seller's profile opens.
                if (product.getStore_id() != null && !product.getStore_id().isEmpty() && !product.getStore_id().equals("0")) {
                    Intent intent = new Intent(RecentViewListActivity.this, StoreDetailsActivity.class);
                    intent.putExtra("store", product.getStore());
                    intent.putExtra("store_id", product.getStore().getId() + "");
                    intent.putExtra("admin", false);
                    startActivity(intent);
                } else {
                    Intent intent;
                    // The owner version of the profile opens when a customer is logged in and
                    // their id equals the seller's id; otherwise the public version opens.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(RecentViewListActivity.this).getId() == product.getSeller().getId())
                        intent = new Intent(RecentViewListActivity.this, ProfileViewAsOwnerActivity.class);
                    else
                        intent = new Intent(RecentViewListActivity.this, ProfileViewAsActivity.class);
                    intent.putExtra("customer", product.getSeller());
                    intent.putExtra("customer_id", product.getSeller().getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onCallClick(Ads product, int position) {
                Tools.call(RecentViewListActivity.this, product.getSeller().getMobile());
            }

            @Override
            public void onCommentClick(Ads product, int position) {
                Intent intent = new Intent(RecentViewListActivity.this, ProductCommentActivity.class);
                intent.putExtra("product", product);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads product, int position) {
                Intent intent = new Intent(RecentViewListActivity.this, ChatDetailsActivity.class);
                intent.putExtra("customer", product.getSeller());
                intent.putExtra("product", product);
                startActivity(intent);
            }

            @Override
            public void onWishClick(Ads product, int position) {
                likeAds(product, position);
            }

            @Override
            public void onCartClick(Ads product, int position) {
                // Saves the item and its position so that menuOptionCart can mark the right row
                // once the sheet reports its result.
                RecentViewListActivity.this.product=product;
                position_selected = position;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads", product);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(),
                        cartBottomSheetFragment.getTag());

            }

            @Override
            public void onImagesClick(Ads product, int position) {
            }
        });
        recyclerView.setAdapter(historyAdapter);

        // setUp runs again on each layout toggle, so old scroll listeners are removed first;
        // otherwise each one would fire its own page request.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Asks for the next page only when at least 10 rows have loaded and the last
                // response was a full page.
                if (historyArrayList != null && historyArrayList.size() >= 10)
                    if (more)
                        getHistory();
            }
        });
    }

    /**
     * Always closes the cart sheet. Only menuId 1 marks the saved row as in the cart and refreshes
     * the list.
     */
    public void menuOptionCart(int menuId) {
        cartBottomSheetFragment.dismiss();
        if (menuId == 1) {
            historyArrayList.get(position_selected).setIs_cart(true);
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the like request for this product. On success it puts the same product back at its
     * position and refreshes the list; on error the list is left unchanged.
     */
    private void likeAds(Ads product, int position) {
        subscription = WebService.getInstance().getRouter().
                setAdsLike(settings.getCustomerTokenBearer(),
                        product.getId(),
                        language,
                        settings.getCountry().getId())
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
                    public void onNext(TokenResponse response) {
                        historyArrayList.set(position,product);
                        historyAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Cycles the layout: 1 to 2 (2 spans, type 2), 2 to 3 (1 span, type 3), 3 to 4 (1 span, type
     * 4), and 4 back to 1 (2 spans, type 1). setUp then rebuilds the list without fetching again.
     */
    @BindClick(R.id.grid_type)
    private void grid_type() {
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels only the latest request, so a callback from it cannot touch views after the
        // activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button takes the same path as the back key, which here just finishes
        // the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
