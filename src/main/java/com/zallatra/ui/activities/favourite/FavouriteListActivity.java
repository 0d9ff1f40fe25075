/*
 * Shows the signed-in customer's favourite ads in a paged grid or list that can be refreshed by
 * swiping. getFavourite fetches one page at a time into the shared adsArrayList. The first page
 * builds the adapter through setUp, and later pages, requested by the endless scroll listener
 * while more is true, are appended and the adapter is notified. Row callbacks open the product,
 * store or profile, image, comment and chat screens, and un-liking removes the row. The cart sheet
 * reports back through menuOptionCart, and the layout button cycles four display modes by
 * rebuilding the adapter over the same list.
 */
package com.zallatra.ui.activities.favourite;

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
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.FavouriteResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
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
public class FavouriteListActivity extends AppActivity {
    /**
     * attributes
     */
    Subscription subscription;
    /**
     * Stays null until the first page arrives and setUp runs, so code that notifies it must only
     * run after that.
     */
    FavouriteAdapter adsAdapter;
    /**
     * The single list behind every adapter that setUp builds, so switching layouts keeps the items
     * already loaded.
     */
    ArrayList<Ads> adsArrayList = new ArrayList<>();
    /**
     * Current layout mode, from 1 to 4, advanced by grid_type().
     */
    int grid_type = 1;
    /**
     * Span count for the GridLayoutManager: 2 columns in modes 1 and 2, 1 column in modes 3 and 4.
     */
    int grid = 2;
    /**
     * Row style passed to FavouriteAdapter, kept equal to the layout mode.
     */
    int type = 1;
    /**
     * Next page to request: starts at 1, goes up by one after each successful response, and resets
     * to 1 on refresh.
     */
    int page = 1;
    /**
     * True when the last page returned at least 10 items, which is the condition for loading
     * another page on scroll.
     */
    boolean more = false;
    CartBottomSheetFragment cartBottomSheetFragment;
    /**
     * Row and item remembered by onCartClick so that menuOptionCart can update that row once the
     * sheet answers.
     */
    int position_selected = 0;
    Ads product;
    /**
     * binders
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.control)
    View control;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before initialization(), which reads the bound views straight
        // away.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.FavAdvertising));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.FavAdvertising));
        }
        // animated empty-state icon from raw resources
        Glide.with(FavouriteListActivity.this)
                .load(R.raw.gif_favourite)
                .into(empty_icon);

        // page is still 1 here, so this response goes through the setUp branch and creates the
        // adapter.
        getFavourite();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging and empties the list before the request, so stale rows
                // vanish, and the page == 1 response builds a fresh adapter.
                page = 1;
                more = false;
                adsArrayList.clear();
                if (adsAdapter != null) {
                    adsAdapter.notifyDataSetChanged();
                }
                getFavourite();
            }
        });
    }

    private void getFavourite() {
        // The spinner shows for both first loads and later pages, and every callback below turns
        // it off.
        swipeRefreshLayout.setRefreshing(true);
        // Network work runs on a new thread and callbacks run on the main thread. The field only
        // holds the latest request, and likeAds overwrites it too.
        subscription = WebService.getInstance().getRouter().getFavouritesList(settings.getCustomerTokenBearer(), settings.getCustomerInfo(FavouriteListActivity.this).getId(),settings.getCustomerInfo(FavouriteListActivity.this).getId(),language, page, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavouriteResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, page and the list are left unchanged, so the next scroll or
                        // refresh asks for the same page again.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(FavouriteResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.getResponse().getData() != null) {
                            adsArrayList.addAll(response.getResponse().getData());
                        }
                        // A page of 10 items sets more to true and allows another load on scroll,
                        // while 7 items or null data set it to false and stop paging.
                        more = response.getResponse().getData() != null && response.getResponse().getData().size() >= 10;
                        // page == 1 means a first load or a refresh: the adapter is built and page
                        // becomes 2. Later pages only notify the existing adapter.
                        if (page == 1) {
                            page++;
                            setUp();
                        } else {
                            page++;
                            adsAdapter.notifyDataSetChanged();
                        }

                        // Switches between the list and the empty state, and swaps the parent
                        // background colour to match.
                        if (adsArrayList.size() > 0) {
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

    /**
     * setting up FavouriteAdapter and RecyclerView
     */
    private void setUp() {
        // Rebuilds the layout manager and adapter from the current grid and type. It runs on the
        // first page and on every layout toggle.
        recyclerView.setLayoutManager(new GridLayoutManager(FavouriteListActivity.this, grid));
        adsAdapter = new FavouriteAdapter(adsArrayList, type, FavouriteListActivity.this, true, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads item, int position) {
                Intent intent = new Intent(FavouriteListActivity.this, ProductViewActivity.class);
                // Passes the product list built by Tools from the loaded favourites and its size
                // so ProductViewActivity can swipe through them. The id is also sent as a string.
                intent.putExtra("products", new ProductsSwipe(item.getId(), 0, Tools.getProductsList(adsArrayList, item).size(), Tools.getProductsList(adsArrayList, item)));
                intent.putExtra("position", position);
                intent.putExtra("product_id", item.getId() + "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPersonClick(Ads item, int position) {
                // A store id that is non-null, non-empty and not "0" marks a store ad, which opens
                // the store page. Any other value opens the seller's profile.
                if (item.getStore_id() != null && !item.getStore_id().isEmpty() && !item.getStore_id().equals("0")) {
                    //store
                    Intent intent = new Intent(FavouriteListActivity.this, StoreDetailsActivity.class);
                    intent.putExtra("store", item.getStore());
                    intent.putExtra("admin", false);
                    startActivity(intent);
                } else {
                    Intent intent;
                    // The owner view opens only when a customer is logged in and their id equals
                    // the seller's id. Every other case gets the public profile.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(FavouriteListActivity.this).getId() == item.getSeller().getId()) {
                        //my account
                        intent = new Intent(FavouriteListActivity.this, ProfileViewAsOwnerActivity.class);
                    } else {
                        //custom account
                        intent = new Intent(FavouriteListActivity.this, ProfileViewAsActivity.class);
                    }
                    intent.putExtra("customer", item.getSeller());
                    intent.putExtra("customer_id", item.getSeller().getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onImagesClick(Ads item, int position) {
                // Skipped when the item or its image path is null. The full image address is
                // Constants.APP_BASE_IMAGE followed by the stored path.
                if (item != null && item.getImage() != null) {
                    Intent intent_favorite = new Intent(FavouriteListActivity.this, ProductImage2Activity.class);
                    intent_favorite.putExtra("image", Constants.APP_BASE_IMAGE + item.getImage());
                    startActivity(intent_favorite);
                }
            }

            @Override
            public void onCallClick(Ads item, int position) {
                // No call is attempted when the seller has no mobile number.
                if (item.getSeller().getMobile() != null) {
                    Tools.callProduct(FavouriteListActivity.this, item.getSeller().getMobile(), item.getId());
                }
            }

            @Override
            public void onCommentClick(Ads item, int position) {
                Intent intent = new Intent(FavouriteListActivity.this, ProductCommentActivity.class);
                intent.putExtra("product", item);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads item, int position) {
                // Tools.chatProduct is called with the product id before the chat screen opens.
                Tools.chatProduct(FavouriteListActivity.this, item.getId());
                Intent intent = new Intent(FavouriteListActivity.this, ChatDetailsActivity.class);
                intent.putExtra("product", item);
                intent.putExtra("customer", item.getSeller());
                startActivity(intent);
            }

            @Override
            public void onWishClick(Ads item, int position) {
                // In this list the wish button un-likes the ad, and success removes it from the
                // list.
                likeAds(item, position);
            }


            @Override
            public void onCartClick(Ads item, int position) {

                // Stores the item and position before showing the sheet, so menuOptionCart knows
                // which row to mark.
                product = item;
                position_selected = position;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads", item);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(), cartBottomSheetFragment.getTag());
            }


        });


        recyclerView.setAdapter(adsAdapter);
        // setUp runs again on every layout toggle, and clearing first keeps endless listeners from
        // stacking up and each firing getFavourite.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Loads only when something is already loaded and the last page was full, so an
                // empty list or a short page stops paging.
                if (adsArrayList != null && !adsArrayList.isEmpty() && more) {
                    //ready to add
                    getFavourite();

                }
            }
        });
    }

    /**
     * Expects onCartClick to have run first, since it dismisses the sheet created there. Option 1
     * marks the remembered row as in the cart, and other options only close the sheet.
     */
    public void menuOptionCart(int position) {
        cartBottomSheetFragment.dismiss();
        if (position == 1) {
            adsArrayList.get(position_selected).setIs_cart(true);
            adsAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Sends the like toggle for the ad. On success it removes the item by equality rather than by
     * position and refreshes the adapter, while errors are ignored and the row stays.
     */
    private void likeAds(Ads item, int position) {
        subscription = WebService.getInstance().getRouter().setAdsLike(settings.getCustomerTokenBearer(), item.getId(), language, settings.getCountry().getId())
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
                        adsArrayList.remove(item);
                        adsAdapter.notifyDataSetChanged();

                    }
                });
    }

    /**
     * cycles through the list layout types
     */
    @BindClick(R.id.grid_type)
    private void grid_type() {
        // Cycles 1 to 2 (2 columns, style 2), 2 to 3 (1 column, style 3), 3 to 4 (1 column, style
        // 4), and 4 back to 1 (2 columns, style 1), updating the button icon each time.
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
        }else if (grid_type == 4){
            grid_type = 1;
            view_card_icon.setImageResource(R.drawable.ic_view_grid);
            grid = 2;
            type = 1;
        }
        // Rebuilds the adapter with the new span and style. The loaded items, page and more stay
        // as they are.
        setUp();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels only the request held in subscription, which is the most recent one started.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves the same as back.
            onBackPressed();  // Implemented by activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
