/*
 * Shows one store's products in a grid or list that the user can search, pull to refresh, page
 * through by scrolling, and switch between four layouts. The store id comes from the Serializable
 * "store" extra or the String "store_id" extra. getStoreDetails is the one loader that search,
 * clear, swipe, scroll and certain activity results call, each after resetting page and more. The
 * fields page, more and keyword carry paging and query state between calls, and adsArrayList is
 * the list the adapter is built over and that every response writes into. setUpStores must run
 * before getStoreDetails, and again whenever the layout changes.
 */
package com.zallatra.ui.activities.store;

import android.app.Activity;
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
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoreDetailsResponse;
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

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_profile_advertising)
public class StoreProductsViewAsActivity extends AppActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    // Recycler view items
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * Rebuilt by setUpStores each time the layout changes; row clicks come back through the
     * listener given there.
     */
    FavouriteAdapter productsAdapter;
    /**
     * Product whose cart sheet was last opened.
     */
    Ads product;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    Stores store;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;
    @BindView(R.id.control_lay)
    View control_lay;
    /**
     * Layout step from 1 to 4, advanced by grid_type(); grid is the span count and type the view
     * type passed to the adapter for that step.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    int count = 1;
    /**
     * Next page to request; reset to 1 before a fresh load and advanced only after a response that
     * carries products.
     */
    int page = 1;
    /**
     * True when the last page had at least 10 products, so more may follow; while false, the next
     * response replaces the list instead of appending to it.
     */
    boolean more = false;
    int store_id;
    /**
     * Search text sent with every request, set from the search view and cleared by its close
     * button.
     */
    String keyword = "";
    /**
     * Adapter position of the product whose cart sheet is open, read by menuOptionCart.
     */
    int position_selected = 0;
    CartBottomSheetFragment cartBottomSheetFragment;
    ArrayList<Ads> adsArrayList = new ArrayList<>();
    /**
     * The page request in flight; getStoreDetails cancels it before starting another, so a late
     * reply cannot land after a newer one.
     */
    Subscription subscription;
    private Subscription likeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork inflates the layout from the class annotation and fills the view fields, so this
        // must run before initialization touches any view.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getResources().getString(R.string.products));
        // A passed store sets the title and the id; a "store_id" string extra, if also present,
        // overrides that id, and Integer.parseInt throws NumberFormatException if it is not
        // numeric.
        if (getIntent().getSerializableExtra("store") != null) {
            store = (Stores) getIntent().getSerializableExtra("store");
            title.setText(store.getName() + " " + getResources().getString(R.string.products));
            store_id = store.getId();
        }
        if (getIntent().getStringExtra("store_id") != null) {
            store_id = Integer.parseInt(getIntent().getStringExtra("store_id"));
        }

        // The adapter must exist before the first response, because onNext calls
        // productsAdapter.notifyDataSetChanged().
        setUpStores();
        getStoreDetails();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The maximum width lets the search view fill the toolbar instead of keeping its default
        // cap, and not iconifying keeps the text field open.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_ads));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView does not launch its
                // own search intent from the searchable info.
                keyword = query;
                page = 1;
                count = 0;
                more = false;
                getStoreDetails();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke reloads from page 1; since getStoreDetails unsubscribes the
                // previous request, only the reply for the latest text is shown.
                keyword = newText;
                more = false;
                page = 1;
                count = 0;
                getStoreDetails();
                return false;
            }
        });
        // These are AppCompat's internal ids for the search view's close button, icon and text
        // field, looked up here to tint them in the search colour.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView magIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        magIcon.setColorFilter(getResources().getColor(R.color.search_color_text));
        EditText txt = searchView.findViewById(R.id.search_src_text);
        txt.setHintTextColor(getResources().getColor(R.color.search_color_text));
        txt.setTextColor(getResources().getColor(R.color.search_color_text));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets to page 1 with no keyword so the unfiltered product list comes
                // back.
                keyword = "";
                searchView.setQuery("", false);
                page = 1;
                count = 0;
                more = false;
                getStoreDetails();
            }
        });

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts over; more = false makes the reply replace the list
                // rather than append to it.
                page = 1;
                more = false;
                count = 0;
                getStoreDetails();
            }
        });
    }

    private void getStoreDetails() {
        // The list is hidden while loading and shown again only in onNext, so after an error it
        // stays hidden until the next successful load.
        recyclerview.setVisibility(View.GONE);
        // A logged-in customer's id is sent in two of the request parameters; a guest sends 0 for
        // both.
        int seller_id = 0;
        if(settings.isCustomerLogin()){
            seller_id = settings.getCustomerInfo(this).getId();
        }
        // Programmatic loads show the spinner too, not only pulls.
        swipeRefreshLayout.setRefreshing(true);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Network work runs on a new thread and results come back on the main thread, where views
        // can be touched.
        subscription = WebService.getInstance()
                .getRouter()
                .getStoreProducts(
                        settings.getCustomerTokenBearer(), seller_id, seller_id, store_id, settings.getCountry().getId(),
                        language, page,
                        keyword, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreDetailsResponse>() {
                               @Override
                               public void onCompleted() {
                                   swipeRefreshLayout.setRefreshing(false);
                               }

                               @Override
                               public void onError(Throwable e) {
                                   swipeRefreshLayout.setRefreshing(false);
                               }

                               @Override
                               public void onNext(StoreDetailsResponse storesResponse) {
                                   swipeRefreshLayout.setRefreshing(false);
                                   // On a fresh load (more false) the old rows are dropped first;
                                   // on a scroll-triggered load they are kept and the new page is
                                   // appended.
                                   if (!more)
                                       adsArrayList.clear();
                                   if (storesResponse.getResponse().getProducts() != null && storesResponse.getResponse().getProducts().getData() != null) {
                                       // Ten counts as a full page: a first page of 10 sets more
                                       // true and page 2, then a second page of 4 is appended,
                                       // sets more false and page 3, and further scrolling
                                       // requests nothing.
                                       more = storesResponse.getResponse().getProducts().getData().size() >= 10;
                                       adsArrayList.addAll(storesResponse.getResponse().getProducts().getData());
                                       productsAdapter.notifyDataSetChanged();
                                       page++;
                                   } else {
                                       // With no product data paging stops and page is left
                                       // unchanged.
                                       more = false;
                                   }
                                   // The layout toggle bar and the list are shown only when at
                                   // least one product is loaded.
                                   if (adsArrayList != null && adsArrayList.size() > 0) {
                                       control_lay.setVisibility(View.VISIBLE);
                                       recyclerview.setVisibility(View.VISIBLE);
                                   } else {
                                       recyclerview.setVisibility(View.GONE);
                                       control_lay.setVisibility(View.GONE);
                                   }

                               }
                           }
                );
    }

    private void setUpStores() {

        // Span count comes from grid: 2 for layouts 1 and 2, 1 for layouts 3 and 4.
        recyclerview.setLayoutManager(new GridLayoutManager(this, grid));
        productsAdapter = new FavouriteAdapter(adsArrayList, type, this, false, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads product, int position) {
                Intent intent = new Intent(StoreProductsViewAsActivity.this, ProductViewActivity.class);
                // ProductViewActivity gets the clicked id, the result of Tools.getProductsList for
                // this list and product, and that result's size, plus the adapter position.
                intent.putExtra("products", new ProductsSwipe(
                                product.getId(),
                                0,
                                Tools.getProductsList(adsArrayList, product).size(),
                                Tools.getProductsList(adsArrayList, product)
                        )
                );
                intent.putExtra("position", position);
                intent.putExtra("product_id", "" + product.getId());
                // CLEAR_TOP with SINGLE_TOP reuses a ProductViewActivity already in the task and
                // drops the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void onPersonClick(Ads product, int position) {
                // The store name is appended only when a Stores object was passed in; with only a
                // store_id extra the message is shown alone.
                snack(getResources().getString(R.string.profileOpen) + (store != null ? " " + store.getName() : ""));
            }

            @Override
            public void onImagesClick(Ads product, int position) {
                // Skipped when there is no image path; otherwise the relative path is joined to
                // Constants.APP_BASE_IMAGE.
                if (product != null && product.getImage() != null) {
                    Intent intent = new Intent(StoreProductsViewAsActivity.this, ProductImage2Activity.class);
                    intent.putExtra("image", Constants.APP_BASE_IMAGE + product.getImage());
                    startActivity(intent);
                }
            }

            @Override
            public void onCallClick(Ads product, int position) {
                Tools.callProduct(StoreProductsViewAsActivity.this, product.getSeller().getMobile(), product.getId());
            }

            @Override
            public void onCommentClick(Ads product, int position) {
                Intent intent = new Intent(StoreProductsViewAsActivity.this, ProductCommentActivity.class);
                intent.putExtra("product", product);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads product, int position) {
                // Chat needs a logged-in customer; guests are sent to login instead.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(StoreProductsViewAsActivity.this);
                } else {
                    Tools.chatProduct(StoreProductsViewAsActivity.this, product.getId());
                    Intent intent = new Intent(StoreProductsViewAsActivity.this, ChatDetailsActivity.class);
                    intent.putExtra("customer", product.getSeller());
                    // store is null here when the screen was opened with only a store_id extra.
                    intent.putExtra("store", store);
                    intent.putExtra("product", product);
                    startActivity(intent);
                }
            }

            @Override
            public void onWishClick(Ads product, int position) {
                // Liking also needs a logged-in customer.
                if (!settings.isCustomerLogin()) {
                    Tools.goLogin2(StoreProductsViewAsActivity.this);
                } else {
                    likeAds(product,position);
                }
            }

            @Override
            public void onCartClick(Ads product, int position) {
                // ADD OR REMOVE Ad In Cart
                StoreProductsViewAsActivity.this.product = product;
                // The product and its position are saved before the sheet opens so menuOptionCart
                // can update the right row later.
                position_selected = position;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads",product);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(), cartBottomSheetFragment.getTag());
            }
        }
        );
        recyclerview.setAdapter(productsAdapter);

        // Because setUpStores runs again on every layout change, old endless-scroll listeners are
        // removed first, or each rebuild would add another loader.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Loads only when at least one full page is present and the last page was full;
                // getStoreDetails itself cancels any load still running.
                if (adsArrayList != null && adsArrayList.size() >= 10 && more) {
                    getStoreDetails();
                }
            }
        });
    }

    /**
     * Needs onCartClick to have run first, since that creates the sheet; an id of 1 marks the
     * saved row as in the cart, any other id only closes the sheet, and position_selected must
     * still index adsArrayList, so a reload in between can point it at another row.
     */
    public void menuOptionCart(int id) {
        cartBottomSheetFragment.dismiss();
        if(id == 1){
            adsArrayList.get(position_selected).setIs_cart(true);
            productsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the like for one product; on success the same object is written back at its position
     * and the list redrawn, while errors are ignored.
     */
    private void likeAds(Ads product,int position) {
        likeSubscription = WebService.getInstance()
                .getRouter()
                .setAdsLike(settings.getCustomerTokenBearer(),
                        product.getId(), language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                               @Override
                               public void onCompleted() {
                                   // nothing
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // nothing
                               }

                               @Override
                               public void onNext(TokenResponse tokenResponse) {
                                   adsArrayList.set(position,product);
                                   productsAdapter.notifyDataSetChanged();
                               }
                           }
                );
    }

    @BindClick(R.id.grid_type)
    private void grid_type() {
        // Cycles 1 to 2 to 3 to 4 and back to 1: layouts 1 and 2 use two columns, 3 and 4 one
        // column, and the adapter type always equals the new step.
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
        // Rebuilds the layout manager and adapter over the same list, so already loaded products
        // stay.
        setUpStores();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling both requests stops their callbacks from touching views after the activity is
        // gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (likeSubscription != null) {
            likeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 reloads on any OK result; request 1000 reloads only when the result carries
        // update equal to "true", and both keep the current keyword.
        if (100 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                page = 1;
                more = false;
                getStoreDetails();
            }
        } else if (1000 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getStringExtra("update") != null) {
                    if (data.getStringExtra("update").equals("true")) {
                        page = 1;
                        more = false;
                        getStoreDetails();
                    }
                }
            }
        }
    }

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
        // Back just finishes, without setting a result.
        finish();
    }
}
