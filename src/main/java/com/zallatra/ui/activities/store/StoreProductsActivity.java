/*
 * Shows the logged-in customer's products for one store, passed in as the "store" intent extra, as
 * a paged, searchable list split into active, passive and expired tabs. getAds fetches one page
 * for the current keyword, tab and page number, fills the shared adsArrayList and the three tab
 * totals, and setUp rebuilds the RecyclerView adapter and the scroll listener that asks for
 * further pages. Search, swipe-to-refresh, tab clicks, pinning and some returning screens all go
 * through resetAds, which restarts at page 1. The per-item settings sheet stores the chosen
 * product and index, and menuOption later acts on them.
 */
package com.zallatra.ui.activities.store;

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
import com.zallatra.data.model.Stores;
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

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_products_list)
public class StoreProductsActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.ActiveAdds)
    TextView ActiveAdds;
    @BindView(R.id.PassiveAdds)
    TextView PassiveAdds;
    @BindView(R.id.ExpiredAdds)
    TextView ExpiredAdds;
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.control_lay)
    View control_lay;
    @BindView(R.id.login_form)
    NestedScrollView nestedSV;
    @BindView(R.id.searchView)
    SearchView searchView;
    /**
     * Created in onSettingClick; menuOption dismisses it, so menuOption depends on a settings
     * click having happened first.
     */
    ProductOwnerBottomFragment productOwnerFragment;
    /**
     * Product chosen through the settings sheet; menuOption and its dialogs act on this object
     * together with selected_position.
     */
    Ads product;
    /**
     * Backing list shared by every adapter that setUp builds, so appends and removals show after a
     * notify or rebuild without copying.
     */
    ArrayList<Ads> adsArrayList = new ArrayList<>();
    AdsAdapter adapter;
    /**
     * Layout cycle state from 1 to 4 that grid_type() steps through; grid is the column count and
     * type is the value handed to AdsAdapter.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    /**
     * Selected tab: 1 active, 2 passive, any other value expired; it decides which part of each
     * response fills the list.
     */
    int addType = 1;
    /**
     * Page number sent with the next request; onNext advances it after each response, and resetAds
     * puts it back to 1.
     */
    int page = 1;
    /**
     * True while the last response reported more items than it returned; it gates scroll loading
     * and decides whether the next response appends.
     */
    boolean more = false;
    boolean clear = true;
    String keyword = "";
    int selected_position=0;
    Stores store;
    Intent intent;
    Subscription subscription, adsSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        // Without a customer login the screen closes straight after opening login, so
        // initialization and its first request run only for logged-in customers.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }

    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.MyProducts));
        }

        title.setText(getString(R.string.MyProducts));

        // Held for the whole screen: getAds sends its id with each request and addAds passes its
        // id and name on.
        store = (Stores) getIntent().getSerializableExtra("store");

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Lets the search field take the full toolbar width instead of the default maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_ads));
        // Submit and each text change both store the keyword and reload from page 1, so typing
        // starts a request per change; getAds cancels the one in flight.
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                resetAds();
                // Returning true marks the submit as handled here.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                keyword = query;
                resetAds();
                return false;
            }
        });

        // Get The ImageView For Clear Search Text
        ImageView closeButton        = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView magIcon            = (ImageView) searchView.findViewById(R.id.search_mag_icon);

        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        magIcon.setColorFilter(getResources().getColor(R.color.search_color_text));

        // Get The EditText For Set Text Color
        EditText searchTextView      = (EditText) searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.search_color_text));
        searchTextView.setTextColor(getResources().getColor(R.color.search_color_text));
        // on Click Close Button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Clears the visible query without submitting it, then empties the keyword and
                  // reloads the unfiltered first page.
                  searchView.setQuery("", false);
                  keyword="";
                  resetAds();

            }
        });

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAds();
            }
        });

        // Builds the adapter over the empty list before the first response arrives.
        setUp();
        getAds();
    }

    // request Ads
    private void getAds() {
        swipeRefreshLayout.setRefreshing(true);

        // A new search, tab or refresh cancels the request still on its way, so only the latest
        // answers.
        if (adsSubscription != null) {
            adsSubscription.unsubscribe();
        }
        adsSubscription = WebService.getInstance()
                .getRouter()
                .getStoreProducts(settings.getCustomerTokenBearer(),settings.getCustomerInfo(this).getId(),settings.getCustomerInfo(this).getId(),store.getId(),settings.getCountry().getId(),language,page,keyword)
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

                    }

                    @Override
                    public void onNext(AdsResp response) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Advanced before the list is filled, so a following scroll load asks for
                        // the page after the one just shown.
                        page = page + 1;

                        // Uses the value of more left by the previous response: resetAds sets it
                        // false, so a fresh load replaces the list, while a scroll load, only
                        // started when more was true, appends.
                        if (!more) {
                            adsArrayList.clear();
                        }
                        // All three tab counters are refreshed from each response, whichever tab
                        // is selected; each label is the tab name, a line break and the total.
                        if(response.getResponse().getActive()!=null)
                            ActiveAdds.setText(getResources().getString(R.string.ActiveAdds)+"\n"+response.getResponse().getActive().getTotal());

                        if(response.getResponse().getPassive()!=null)
                            PassiveAdds.setText(getResources().getString(R.string.PassiveAdds)+"\n"+response.getResponse().getPassive().getTotal());

                        if(response.getResponse().getExpired()!=null)
                            ExpiredAdds.setText(getResources().getString(R.string.ExpiredAdds)+"\n"+response.getResponse().getExpired().getTotal());

                        // For the selected tab, more becomes true only when the page has data and
                        // its size is below the total. Example: 10 items with a total of 25 gives
                        // more true; 5 items with a total of 5, or no data, gives false.
                        if(addType==1){
                            more = !(response.getResponse().getActive().getData() == null || response.getResponse().getActive().getData().size() >= response.getResponse().getActive().getTotal());
                            if (response.getResponse().getActive().getData() != null)
                                adsArrayList.addAll(response.getResponse().getActive().getData());
                        }else if(addType==2){
                            more = !(response.getResponse().getPassive().getData() == null || response.getResponse().getPassive().getData().size() >= response.getResponse().getPassive().getTotal());
                            if (response.getResponse().getPassive().getData() != null)
                                adsArrayList.addAll(response.getResponse().getPassive().getData());
                        }else{
                            more = !(response.getResponse().getExpired().getData() == null || response.getResponse().getExpired().getData().size() >= response.getResponse().getExpired().getTotal());
                            if (response.getResponse().getExpired().getData() != null)
                                adsArrayList.addAll(response.getResponse().getExpired().getData());
                        }


                        // With clear true, setUp builds a new adapter and layout manager over the
                        // filled list instead of only notifying the existing adapter.
                        if (clear) {
                            setUp();
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // An empty result hides both the list and the control bar.
                        if (adsArrayList.size() > 0) {
                            recyclerview.setVisibility(View.VISIBLE);
                            control_lay.setVisibility(View.VISIBLE);
                        } else {
                            recyclerview.setVisibility(View.GONE);
                            control_lay.setVisibility(View.GONE);
                        }

                    }
                });


    }

    private void setUp() {
        // A new GridLayoutManager is made each time so a change of grid from grid_type() takes
        // effect.
        recyclerview.setLayoutManager(new GridLayoutManager(this, grid));
        adapter = new AdsAdapter(adsArrayList, this,
                true, type, new OnAdsClickListener() {
            @Override
            public void onItemClick(Ads post, int index) {
                // The viewer gets the list that Tools.getProductsList builds from the loaded
                // products and the tapped one, its size, and the tapped item's index.
                ProductsSwipe obj = new ProductsSwipe(post.getId(),0,Tools.getProductsList(adsArrayList,post).size(),Tools.getProductsList(adsArrayList,post));
                Intent intent = new Intent(StoreProductsActivity.this, ProductViewActivity.class);
                intent.putExtra("products", obj);
                intent.putExtra("position", index);
                intent.putExtra("product_id", "" + post.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onSettingClick(ImageView view, Ads post, int index) {
                product=post;
                // Remembered so menuOption and its dialog callbacks can refer to this row after
                // the sheet closes.
                selected_position=index;
                productOwnerFragment = new ProductOwnerBottomFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", product);
                productOwnerFragment.setArguments(bundle);
                productOwnerFragment.show(getSupportFragmentManager(), productOwnerFragment.getTag());
            }

            @Override
            public void onWishClick(Ads post, int index) {
                // The response handler puts the same product object back at this index and
                // refreshes the adapter.
                likeAds(true,post,index);
            }

            @Override
            public void onDoubleViewClick(Ads post,int selected_index) {
                // Stored in the intent field rather than a local; the id and index are sent as
                // strings.
                intent = new Intent(StoreProductsActivity.this, ProductPackagesActivity.class);
                intent.putExtra("id",""+post.getId());
                intent.putExtra("index",""+selected_index);
                intent.putExtra("post",post);
                startActivity(intent);

            }
        });
        recyclerview.setAdapter(adapter);

        if (nestedSV != null) {
            nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // load the next page once scrolled to the bottom
                    int scrollViewHeight = v.getMeasuredHeight();
                    View childView = v.getChildAt(0);
                    // Fires only when the scroll reaches the exact bottom: content height minus
                    // viewport height. Example: content 2000 and viewport 800 trigger at scrollY
                    // 1200.
                    if (scrollY == childView.getMeasuredHeight() - scrollViewHeight) {
                        // Loads the next page only when at least 10 items are shown and the last
                        // response reported more.
                        if (adsArrayList.size() >= 10 && more) {
                            getAds();
                        }
                    }
                }
            });
        }
    }


    /**
     * Acts on the product and index saved in onSettingClick: 1 edit and 2 repost return through
     * request 100, 3 confirms out of stock, 4 opens a report, 5 deletes through request 101, and 6
     * confirms a pin toggle.
     */
    public void menuOption(int optionId) {
        productOwnerFragment.dismiss();
        if (1 == optionId) {
            Intent intent = new Intent(this, ProductEditActivity.class);
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);

        } else if (2 == optionId) {
            Intent intent = new Intent(this, ProductPackagesRePostActivity.class);
            intent.putExtra("product_id", ""+product.getId());
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);

         } else if (3 == optionId) {
            // The confirmed action reuses the stored product and index, so the local quantity
            // change hits the row that opened the sheet.
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.setOutOfStock))
                    .setMessage(getResources().getString(R.string.setOutOfStockMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new com.zallatra.utilities.dialog.OnClickListener() {
                        @Override
                        public void onClick() {
                             setOutOfStock(product,selected_position);
                        }
                    }).build();


        } else if (4 == optionId) {
            Intent intent = new Intent(this, ProductReportActivity.class);
            intent.putExtra("product_id", ""+product.getId());
            intent.putExtra("product", product);
            startActivity(intent);

        } else if (5 == optionId) {
            Intent intent = new Intent(this, ProductDeleteActivity.class);
            intent.putExtra("post", product);
            startActivityForResult(intent, 101);

        }else if (6 == optionId) {
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.pin_unpin))
                    .setMessage((product.getIs_pinned() == 0 ? getResources().getString(R.string.pin_message) : getResources().getString(R.string.unpin_message)))
                    .setImage(R.drawable.ic_pin_product)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new com.zallatra.utilities.dialog.OnClickListener() {
                        @Override
                        public void onClick() {
                              pinProduct(product,selected_position);
                        }
                    }).build();


        }
    }

    private void pinProduct(Ads product, int selected_post) {
        subscription = WebService.getInstance()
                .getRouter()
                .pinProduct(settings.getCustomerTokenBearer(),product.getId(),(product.getIs_pinned()==0?1:0),settings.getCountry().getId())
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
                          // Reloads from page 1 after the server answers, so the list shows the
                          // new pin state as the server returns it.
                          resetAds();

                    }
                });

    }

    private void setOutOfStock(Ads product, int selected_post) {
        subscription = WebService.getInstance()
                .getRouter()
                .setOutOfStock(settings.getCustomerTokenBearer(),product.getId(),settings.getCountry().getId())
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
                        // A false status in the response's error object means the change was
                        // refused; its description is shown and the list stays as it is.
                        if (!tokenResponse.getError().isStatus()) {
                            snack(tokenResponse.getError().getDesc());
                            return;
                        }
                        // On success only the local row changes: its quantity becomes 0 and the
                        // adapter redraws without a new request.
                        adsArrayList.get(selected_post).setQuantity(0);
                        adapter.notifyDataSetChanged();

                    }
                });

    }

    private void likeAds(boolean isLiked,Ads product,int selected_post) {
         subscription = WebService.getInstance()
                .getRouter()
                .setAdsLike(settings.getCustomerTokenBearer(),product.getId(),language,settings.getCountry().getId())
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
                        // Writes the same product object back at its index and redraws the
                        // adapter.
                        adsArrayList.set(selected_post, product);
                        adapter.notifyDataSetChanged();

                    }
                });
    }

    @BindClick(R.id.add_ads)
    private void addAds() {
        Intent intent = new Intent(this, ProductAddActivity.class);
        // The store id is sent as a string; a successful result comes back through request 100 and
        // reloads the list.
        intent.putExtra("store_id", ""+store.getId());
        intent.putExtra("store_name", store.getName());
        startActivityForResult(intent, 100);

    }

    /**
     * Each tab handler highlights its own tab in red with white text, greys the other two, sets
     * addType and reloads from page 1.
     */
    @BindClick(R.id.ActiveAdds)
    private void ActiveAdds() {
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ActiveAdds.setTextColor(getResources().getColor(R.color.white));
        PassiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        addType = 1;
        resetAds();
    }

    @BindClick(R.id.PassiveAdds)
    private void PassiveAdds() {
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ActiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        PassiveAdds.setTextColor(getResources().getColor(R.color.white));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        addType = 2;
        resetAds();
    }

    @BindClick(R.id.ExpiredAdds)
    private void ExpiredAdds() {
        ActiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        PassiveAdds.setBackgroundColor(getResources().getColor(R.color.back_color));
        ExpiredAdds.setBackgroundColor(getResources().getColor(R.color.red3));
        ActiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        PassiveAdds.setTextColor(getResources().getColor(R.color.gray_calender));
        ExpiredAdds.setTextColor(getResources().getColor(R.color.white));
        addType = 3;
        resetAds();
    }

    /**
     * Cycles four layouts: 1 to 2 keeps two columns with type 2, 2 to 3 gives one column with type
     * 3, 3 to 4 keeps one column with type 4, and 4 back to 1 gives two columns with type 1.
     */
    @BindClick(R.id.view_type)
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

        // Rebuilds layout manager and adapter over the current list, so switching layout does not
        // refetch.
        setUp();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100, used by add, edit and repost, reloads from page 1 when the result is OK.
        if (100 == requestCode && resultCode == RESULT_OK) {
            resetAds();
        } else if (101 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null) {
                if (data.getStringExtra("update").equals("true")) {
                    // parseInt yields an int, so this removes the item at that index, which
                    // ProductDeleteActivity returns in the "object" extra.
                    adsArrayList.remove(Integer.parseInt(data.getStringExtra("object")));
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Restarts paging: page 1, more false so the next response replaces the list, and clear true
     * so setUp rebuilds the adapter.
     */
    private void resetAds() {
        page = 1;
        more = false;
        clear = true;
        getAds();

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
        // Drops focus from the search field, then finishes the screen directly without the default
        // back handling.
        searchView.clearFocus();
        finish();
    }
}
