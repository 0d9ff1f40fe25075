/*
 * Shows the signed-in customer's own ads in one of three tabs (active, passive, expired), loaded
 * page by page from the web service into a RecyclerView with search, pull-to-refresh and loading
 * at the end of the scroll. Every fresh load goes through resetAdds, which resets page, more and
 * clear and then calls getAds. getAds appends the list for the tab chosen by addType, rebuilds the
 * adapter through setUp on the first response, and refreshes the three tab counters. setUp also
 * installs the scroll listener that asks for the next page. onSettingClick stores the chosen ad in
 * product and selected_position before showing the owner bottom sheet, and menuOption acts on
 * those two fields.
 */
package com.zallatra.ui.activities.customer;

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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.AdsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductPackagesActivity;
import com.zallatra.ui.activities.product.ProductPackagesRePostActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.product.options.ProductDeleteActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.adapters.ads.AdsAdapter;
import com.zallatra.ui.fragments.bottomsheet.ProductOwnerBottomFragment;
import com.zallatra.ui.interfaces.OnAdsClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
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

@BindLayout(R.layout.activity_profile_myadvertising)
public class ProfileMyAdvertisingActivity extends AppActivity {
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * subscription holds the latest request of any kind (list, pin, out of stock, like), while
     * adsSubscription holds only the list load; getAds uses it to cancel a running load, and the
     * scroll listener uses it to tell whether one is still in flight.
     */
    Subscription subscription;
    Subscription adsSubscription;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.login_form)
    NestedScrollView nestedSV;
    AdsAdapter adapter;

    @BindView(R.id.parentLay)
    View parentLay;
    Intent intent;
    ArrayList<Ads> adsArrayList = new ArrayList<>();
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.searchView)
    SearchView searchView;


    /**
     * grid_type walks 1, 2, 3, 4 and back to 1 in grid_type(); grid is the GridLayoutManager span
     * count and type is the item style passed to AdsAdapter.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    /**
     * addType picks the tab and which section of the response getAds reads: 1 active, 2 passive, 3
     * expired. page is the next page number to request.
     */
    int addType = 1;
    int page = 1;

    @BindView(R.id.PassiveAdds)
    TextView PassiveAdds;
    @BindView(R.id.ActiveAdds)
    TextView ActiveAdds;
    @BindView(R.id.ExpiredAdds)
    TextView ExpiredAdds;
    /**
     * Totals shown under the tab names, refreshed on each response; expiredCount keeps its
     * previous value when a response has no expired section.
     */
    int passiveCount = 0, activeCount = 0, expiredCount = 0;
    /**
     * more is true while the server reports another page; when false, onNext treats the response
     * as a fresh first page and clears the list. clear stays true until the first response after a
     * reset, so that response rebuilds the adapter instead of only notifying it.
     */
    boolean more = false;
    boolean clear = true;
    String keyword = "";
    /**
     * product and selected_position are written in onSettingClick and read later by menuOption and
     * by its dialog callbacks.
     */
    ProductOwnerBottomFragment productOwnerFragment;
    Ads product;
    int selected_position = 0;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork fills the @BindView fields and wires the @BindClick methods, so it has to run
        // before initialization, which touches the toolbar, title, tabs and search view straight
        // away.
        Spork.bind(this);

        initialization();
    }

    //Initialization
    private void initialization() {
        //set setting in toolbar
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getResources().getString(R.string.myProducts));
        // The extra arrives as a string and is parsed, so non-numeric text throws
        // NumberFormatException. Values 1 to 3 style a tab and load it through the tab method; any
        // other number styles nothing and starts no load until the user acts.
        if (getIntent().hasExtra("addType")) {
            addType = Integer.parseInt(getIntent().getStringExtra("addType"));
            if (addType == 1) {
                this.ActiveAdds();
            } else if (addType == 2) {
                this.PassiveAdds();
            } else if (addType == 3) {
                this.ExpiredAdds();
            }
        } else {
            // Without the extra the default addType of 1 is loaded, but no tab gets the selected
            // styling.
            this.resetAdds();
        }


        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lifting the width limit lets the search field stretch across the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        searchView.setQueryHint(getResources().getString(R.string.search_ads));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Empty submits are ignored. Returning true marks the submit as handled by this
            // listener.
            public boolean onQueryTextSubmit(String query) {
                if (query.length() > 0) {
                    keyword = query;
                   resetAdds();
                }
                return true;
            }

            // Every keystroke restarts from page 1. Earlier loads are cancelled in getAds, so only
            // the response for the latest text reaches the list.
            public boolean onQueryTextChange(String newText) {
                keyword = newText;
                resetAdds();
                return false;
            }
        });
        // Changing View Attributes
        ImageView closeButtonImage = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        ImageView magButtonImage = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        closeButtonImage.setColorFilter(getResources().getColor(R.color.search_color_text));
        magButtonImage.setColorFilter(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = "";
                // The list area stays hidden until the next response makes it visible again in
                // onNext.
                parentLay.setVisibility(View.GONE);
                // Clearing a typed query fires the text listener, which reloads already.
                if (searchView.getQuery().length() > 0) searchView.setQuery("", false);
                else resetAdds();
            }
        });


        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.back_color));
        // Pull to refresh reloads from page 1 with the current tab and keyword.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                resetAdds();
            }
        });
    }

    //get all Ads
    private void getAds() {
        // The spinner is turned off again in each of onCompleted, onError and onNext.
        swipeRefreshLayout.setRefreshing(true);
        // Cancelling the running load keeps a late response for an older tab, keyword or page from
        // being added after a reset.
        if (adsSubscription != null) {
            adsSubscription.unsubscribe();
        }
        // The request runs on a new thread and its callbacks on the main thread, because they
        // update views. settings and language come from AppActivity; the customer id is sent as a
        // string.
        subscription = WebService.getInstance().getRouter().getMyAds(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId() + "", settings.getCountry().getId(), language, keyword, page)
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
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                        } else if (e instanceof IOException) {
                            // IOException covers connectivity failures, which switch the shared
                            // connection indicator to offline.
                            AppActivity.showConnectionStatus(false);
                        } else {
                            String error = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(AdsResp adsResp) {
                        swipeRefreshLayout.setRefreshing(false);
                        // After resetAdds, more is false, so the first page replaces the old rows;
                        // later pages are appended only because the previous response set more to
                        // true.
                        if (!more) {
                            adsArrayList.clear();
                        }
                        // The page counter moves forward before the last page is compared, so
                        // "more" asks whether the server has the page just counted.
                        // With last_page 3, the first response sets page to 2 and more to true.
                        page = page + 1;
                        swipeRefreshLayout.setRefreshing(false);
                        if (addType == 1) {
                            more = adsResp.getResponse().getActive().getLast_page() >= page;
                            adsArrayList.addAll(adsResp.getResponse().getActive().getData());
                        } else if (addType == 2) {
                            more = adsResp.getResponse().getPassive().getLast_page() >= page;
                            adsArrayList.addAll(adsResp.getResponse().getPassive().getData());
                        } else {
                            // When the response has no expired section, nothing is added and more
                            // keeps its previous value.
                            if(adsResp.getResponse().getExpired()!=null) {
                                more = adsResp.getResponse().getExpired().getLast_page() >= page;
                                adsArrayList.addAll(adsResp.getResponse().getExpired().getData());
                            }
                        }
                        // The first response after a reset builds a fresh adapter and layout;
                        // later pages only ask the existing adapter to redraw.
                        if (clear) {
                            setUp();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        passiveCount = adsResp.getResponse().getPassive().getTotal();
                        activeCount = adsResp.getResponse().getActive().getTotal();
                        if(adsResp.getResponse().getExpired()!=null){
                            expiredCount = adsResp.getResponse().getExpired().getTotal();
                        }

                        // Each tab label is its name, a line break, then its total, for example
                        // "Active" over "12".
                        PassiveAdds.setText(getResources().getString(R.string.PassiveAdds) + "\n" + passiveCount);
                        ActiveAdds.setText(getResources().getString(R.string.ActiveAdds) + "\n" + activeCount);
                        ExpiredAdds.setText(getResources().getString(R.string.ExpiredAdds) + "\n" + expiredCount);
                        // Cleared so the next page from the scroll listener appends instead of
                        // rebuilding.
                        clear = false;
                        parentLay.setVisibility(View.VISIBLE);
                    }
                });
        adsSubscription = subscription;
    }

    //setup adapter
    private void setUp() {
        // A new layout manager and adapter are created on each call. That is how grid_type applies
        // a new span count and item style to the rows already loaded, without asking the server
        // again.
        recyclerview.setLayoutManager(new GridLayoutManager(this, grid));
        adapter = new AdsAdapter(adsArrayList, this, true, type, new OnAdsClickListener() {
            // Opens the product viewer with a ProductsSwipe built from the list and the tapped ad,
            // plus the row position and the id as a string.
            public void onItemClick(Ads post, int position) {
                Intent intent = new Intent(ProfileMyAdvertisingActivity.this, ProductViewActivity.class);
                intent.putExtra("products", new ProductsSwipe(post.getId(), 0, Tools.getProductsList(adsArrayList, post).size(), Tools.getProductsList(adsArrayList, post)));
                intent.putExtra("position", position);
                intent.putExtra("product_id", "" + post.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onSettingClick(ImageView imageView, Ads post, int position) {
                product = post;
                selected_position = position;
                productOwnerFragment = new ProductOwnerBottomFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", post);
                productOwnerFragment.setArguments(bundle);
                productOwnerFragment.show(getSupportFragmentManager(), productOwnerFragment.getTag());

            }

            public void onWishClick(Ads post, int position) {
                likeAds(post, position);
            }

            // Opens the packages screen for this ad; id and index travel as strings and type is
            // fixed to "1".
            public void onDoubleViewClick(Ads post, int position) {
                intent = new Intent(ProfileMyAdvertisingActivity.this, ProductPackagesActivity.class);
                intent.putExtra("post", post);
                intent.putExtra("id", post.getId() + "");
                intent.putExtra("index", position + "");
                intent.putExtra("type", "1");

                startActivity(intent);
            }
        });
        recyclerview.setAdapter(adapter);
        // The scroll container is optional in the layout. Setting the listener again on each setUp
        // replaces the previous one instead of adding another.
        if (nestedSV != null) {
            nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom is reached when the scroll offset equals content height minus
                    // viewport height, for example 3000 minus 1800 gives 1200. The test is exact
                    // equality.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // The next page loads only when the server reported one and no list load
                        // is running, so repeated scroll events at the bottom start a single
                        // request.
                        if (more && (adsSubscription == null || adsSubscription.isUnsubscribed())) {
                            getAds();
                        }

                    }
                }
            });
        }
    }

    /**
     * Positions 1 to 6 mean edit, repost, out of stock, report, delete and pin toggle; other
     * values only dismiss the sheet. onSettingClick must have run first, because
     * productOwnerFragment and product are set there.
     */
    public void menuOption(int position) {
        productOwnerFragment.dismiss();

        if (position == 1) {
            Intent intent = new Intent(this, ProductEditActivity.class);
            intent.putExtra("post", product);
            // Request code 100 is shared with repost and add; onActivityResult reloads the list
            // when "update" is "true".
            startActivityForResult(intent, 100);
        } else if (position == 2) {
            Intent intent = new Intent(this, ProductPackagesRePostActivity.class);
            intent.putExtra("product_id", product.getId() + "");
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);
        } else if (position == 3) {
            // Asks for confirmation; only the positive button sends the out-of-stock request for
            // the saved ad.
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.setOutOfStock))
                    .setMessage(getResources().getString(R.string.setOutOfStockMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                        @Override
                        public void onClick() {
                            setOutOfStock(product, selected_position);
                        }
                    })
                    .build();

        } else if (position == 4) {
            Intent intent = new Intent(this, ProductReportActivity.class);
            intent.putExtra("product_id", product.getId() + "");
            intent.putExtra("product", product);
            startActivity(intent);
        } else if (position == 5) {
            Intent intent = new Intent(this, ProductDeleteActivity.class);
            intent.putExtra("post", product);
            intent.putExtra("index", "" + selected_position);
            // Request code 101 leads onActivityResult to remove a single row, using the index
            // returned in the "object" extra.
            startActivityForResult(intent, 101);
        } else if (position == 6) {
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.pin_unpin))
                    .setMessage(product.getIs_pinned() == 0 ? getResources().getString(R.string.pin_message) : getResources().getString(R.string.unpin_message))
                    .setImage(R.drawable.ic_pin_product)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                        @Override
                        public void onClick() {
                            pinProduct(product, selected_position);
                        }
                    })
                    .build();

        }
    }

    private void pinProduct(Ads ads, int position) {
        // The flag sent is the inverse of the current pin state: 0 becomes 1 and anything else
        // becomes 0. It is read from the product field, which menuOption also passes in as ads.
        subscription = WebService.getInstance().getRouter().pinProduct(settings.getCustomerTokenBearer(), ads.getId(), product.getIs_pinned() == 0 ? 1 : 0, settings.getCountry().getId())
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
                       // On success the whole list reloads from page 1, so the new pin state
                       // shows.
                       resetAdds();
                    }
                });
    }

    private void setOutOfStock(Ads ads, int position) {
        subscription = WebService.getInstance().getRouter().setOutOfStock(settings.getCustomerTokenBearer(), ads.getId(), settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            snack(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {
                        // A false status means the server refused; its description is shown and
                        // the local item is left unchanged.
                        if (!tokenResponse.getError().isStatus()) {
                            snack(tokenResponse.getError().getDesc());
                            return;
                        }
                        // Here only the selected local item is marked out of stock,
                        // with no reload.
                        ads.setQuantity(0);
                        adapter.notifyDataSetChanged();
                        snack(getResources().getString(R.string.setOutOfStockDone));
                    }
                });
    }

    //call new ads
    private void resetAdds() {
        // All three flags must be reset before getAds, because onNext reads more and clear. For
        // example, after three pages page is 4, and this returns it to 1.
        page = 1;
        more = false;
        clear = true;
        getAds();
    }

    //get active ads product only
    @BindClick(R.id.ActiveAdds)
    private void ActiveAdds() {
        // The chosen tab gets the red3 background with white text and the other two are dimmed;
        // the tab is then reloaded from its first page.
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ActiveAdds.setTextColor(getResources().getColor(R.color.white));
        PassiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        addType = 1;
        resetAdds();
    }

    //get Passive products
    @BindClick(R.id.PassiveAdds)
    private void PassiveAdds() {
        // Same pattern with the passive tab highlighted; addType 2 makes getAds read the passive
        // section.
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ActiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        PassiveAdds.setTextColor(getResources().getColor(R.color.white));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        addType = 2;
        resetAdds();
    }

    //get Expired products
    @BindClick(R.id.ExpiredAdds)
    private void ExpiredAdds() {
        // Same pattern with the expired tab highlighted; addType 3 reads the expired section,
        // which may be absent.
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        ActiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        PassiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.white));
        addType = 3;
        resetAdds();
    }

    //like product to add/remove to list
    private void likeAds(Ads post, int position) {
        subscription = WebService.getInstance().getRouter().setAdsLike(settings.getCustomerTokenBearer(), post.getId(), language, settings.getCountry().getId())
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
                    public void onNext(TokenResponse likeResponse) {
                        // The response is only logged. The same ad object is written back at its
                        // position and the list redrawn, so position must still be a valid index
                        // in adsArrayList when the response arrives.
                        Tools.log("json ", new Gson().toJson(likeResponse));
                        adsArrayList.set(position, post);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @BindClick(R.id.addAds)
    private void addAds() {
        // A result with "update" set to "true" reloads the list, through request code 100.
        startActivityForResult(new Intent(this, ProductAddActivity.class), 100);
    }

    @BindClick(R.id.grid_type)
    private void grid_type() {
        // The cycle goes 1 to 2 (span 2, type 2), 2 to 3 (span 1, type 3), 3 to 4 (span 1, type
        // 4), then 4 back to 1 (span 2, type 1), with a matching toolbar icon.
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

        // Rebuilds the adapter over the rows already loaded; no request is made.
        setUp();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Only the exact string "true" in "update" triggers a reload; an absent or other
                // value leaves the list as it is.
                if (data.getStringExtra("update") != null) {
                    if (data.getStringExtra("update").equals("true")) {
                        resetAdds();
                    }
                }
            }
        } else if (101 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data.getStringExtra("update") != null) {
                    if (data.getStringExtra("update").equals("true")) {
                        // The index is parsed to an int so that remove(int) drops the row at that
                        // position rather than looking for an equal object.
                        adsArrayList.remove(Integer.parseInt(data.getStringExtra("object")));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions are cancelled so no callback touches the views of a destroyed
        // activity; subscription may point to a like, pin or out-of-stock request rather than the
        // list load.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (adsSubscription != null) {
            adsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Back closes this screen directly with finish.
     */
    public void onBackPressed() {
        finish();
    }
}
