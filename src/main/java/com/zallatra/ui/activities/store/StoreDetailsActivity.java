/*
 * Shows one store's profile page: it fetches the store from the web service one page at a time,
 * fills the header views, and lists the store's products in a grid or list. onCreate binds the
 * views and then calls initialization, which reads the store or its id from the launching intent
 * and makes the first getStoreDetails call. Each reply goes through setUpStores. That method
 * appends the page's products to the shared productsArrayList and rebuilds either the owner
 * adapter (setUpAdmin) or the customer adapter (setUp), depending on isAdmin. Reaching the bottom
 * of the scroll view requests the next page. Click handlers save product and selected_position
 * before a bottom sheet opens, so menuOption and menuOptionCart can act on that item later.
 * Actions that change the product set reset page to 1 and clear the list before they reload.
 */
package com.zallatra.ui.activities.store;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoreDetailsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.product.ProductPackagesActivity;
import com.zallatra.ui.activities.product.ProductPackagesRePostActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductDeleteActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.activities.store.create.StoreEditActivity;
import com.zallatra.ui.activities.store.follow.StoreFollowersActivity;
import com.zallatra.ui.adapters.ads.AdsAdapter;
import com.zallatra.ui.adapters.favourite.FavouriteAdapter;
import com.zallatra.ui.fragments.bottomsheet.CartBottomSheetFragment;
import com.zallatra.ui.fragments.bottomsheet.ProductOwnerBottomFragment;
import com.zallatra.ui.interfaces.OnAdsClickListener;
import com.zallatra.ui.interfaces.OnFavouriteClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.QRDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Spork applies the BindLayout, BindView and BindClick annotations when Spork.bind runs in
 * onCreate, so every bound field below is null until then.
 */
@BindLayout(R.layout.activity_store_details)
public class StoreDetailsActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.searchView)
    SearchView searchView;

    /**
     * Shown only when the loaded product list is non-empty. It holds the layout-switch button
     * whose icon is view_card_icon.
     */
    @BindView(R.id.control_lay)
    View control_lay;
    /**
     * Its icon follows the current layout mode, which grid_type() cycles through.
     */
    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;

    @BindView(R.id.title)
    TextView title;
    /**
     * Visible only when the logged-in customer owns the store. It opens StoreEditActivity for a
     * result.
     */
    @BindView(R.id.edit)
    AppCompatImageView edit;
    /**
     * The text and colour switch between follow and unfollow in both setUpStores and followLay().
     */
    @BindView(R.id.follow)
    TextView follow;
    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;
    @BindView(R.id.customer_cover)
    ImageView customer_cover;
    @BindView(R.id.chatCount)
    TextView chatCount;
    @BindView(R.id.cartCount)
    TextView cartCount;
    /**
     * Hidden until the first successful store response makes it visible.
     */
    @BindView(R.id.customer_photo_lay)
    View customer_photo_lay;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.views)
    TextView views;
    @BindView(R.id.ads)
    TextView ads;
    @BindView(R.id.follower)
    TextView follower;
    @BindView(R.id.totalView)
    TextView totalView;
    @BindView(R.id.verified_btn)
    ImageView verified_btn;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    /**
     * Shown while a store or follow request runs and hidden again in every callback.
     */
    @BindView(R.id.login_progress)
    View mProgressView;
    /**
     * Add-product button, visible only to the store owner.
     */
    @BindView(R.id.add)
    FloatingActionButton add;
    /**
     * Social-link buttons, shown only to customers who do not own the store.
     */
    @BindView(R.id.social_btn)
    View social_btn;
    @BindView(R.id.followLay)
    View followLay;
    /**
     * Hidden until the first response arrives. Its scroll position also triggers loading the next
     * page.
     */
    @BindView(R.id.login_form)
    NestedScrollView nestedSV;

    /**
     * Holds only the most recent request; each new call replaces the reference. The store's pages
     * have their own, so that paging waits for the page on its way.
     */
    Subscription subscription, storeSubscription;
    /**
     * A new instance is made on each cart click. menuOptionCart dismisses it, so onCartClick must
     * have run first.
     */
    CartBottomSheetFragment cartBottomSheetFragment;

    /**
     * Comes from the intent's "store" object or its "store_id" string. It stays 0 if neither is
     * present. Follow requests and full reloads use it.
     */
    int store_id;
    /**
     * The latest store from the server, or the one passed in the intent. If the intent carries
     * only an id, it stays null until the first response, and the click handlers below read it
     * without checking.
     */
    Stores store;
    /**
     * Products from every page loaded so far. Both adapters are built over this same list, and it
     * is cleared before any reload from page 1.
     */
    ArrayList<Ads> productsArrayList = new ArrayList<>();
    /**
     * Layout mode 1 to 4. grid is the column count handed to GridLayoutManager, and type is passed
     * to the adapters as the item style.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    /**
     * The next page to request. It goes up only after a successful reply and is set back to 1
     * together with clearing the list.
     */
    int page = 1;
    /**
     * setUpStores sets this to 1 for the store owner and 0 for everyone else.
     */
    int expired = 1;
    /**
     * True only when a customer is logged in and their id equals the id of the store's user. It
     * picks AdsAdapter over FavouriteAdapter.
     */
    boolean isAdmin = false;
    FavouriteAdapter userAdapter;
    AdsAdapter adminAdapter;

    /**
     * The item and adapter position remembered when an owner or cart bottom sheet opens.
     * menuOption, menuOptionCart and the confirmation dialogs act on these later.
     */
    Ads product;
    int selected_position = 0;
    ProductOwnerBottomFragment productOwnerFragment;
    /**
     * Reused only by onDoubleViewClick in owner mode.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first. initialization touches toolbar and searchView right away.
        Spork.bind(this);
        initialization();
    }

    /**
     * Sets up the toolbar, resolves which store to show, starts the first request, and turns the
     * search box into a tap target that opens the store's product search screen.
     */
    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // When both extras are present, the "store_id" string wins. For example, a store object
        // with id 7 plus store_id "9" requests store 9, while store still holds store 7 until the
        // reply replaces it. A non-numeric string makes parseInt throw.
        if (getIntent().getSerializableExtra("store") != null) {
            store = (Stores) getIntent().getSerializableExtra("store");
            store_id = store.getId();
        }

        if (getIntent().getStringExtra("store_id") != null) {
            store_id = Integer.parseInt(getIntent().getStringExtra("store_id"));
        }

        // The request runs asynchronously. The search view is configured below before any reply
        // reaches setUpStores on the main thread.
        getStoreDetails(store_id);


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is looked up for this activity's own component.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_ads));
        // Returning true on submit consumes the query, so no default search intent is sent. Text
        // changes return false and get the default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });

        // Tints the SearchView's inner text field, close button and magnifier icon, found by their
        // support-library ids, with a single colour.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        searchEditText.setTextColor(getResources().getColor(R.color.search_color_text));
        ImageView closeBth = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView mag_icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        closeBth.setColorFilter(getResources().getColor(R.color.search_color_text));
        mag_icon.setColorFilter(getResources().getColor(R.color.search_color_text));
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        searchText.setTextColor(getResources().getColor(R.color.search_color_text));
        // A field that cannot take focus but is clickable acts as a button. Tapping it opens
        // StoreProductsViewAsActivity with the store id as a string plus the store object, and no
        // keyboard appears.
        searchText.setFocusable(false);
        searchText.setClickable(true);

        searchText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(StoreDetailsActivity.this, StoreProductsViewAsActivity.class);
                intent.putExtra("store_id", "" + store_id);
                intent.putExtra("store", store);
                startActivity(intent);
            }

        });
        closeBth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    /**
     * Requests one page of the store using the current page value. The work runs on a new thread
     * and the callbacks run on the main thread. The reference is kept in storeSubscription so the
     * scroll listeners can tell whether a page is still on its way. For example, the first call
     * asks for page 1, and once the reply is handled page becomes 2 for the next scroll.
     */
    private void getStoreDetails(int store_id) {
        int customerID;
        // A logged-out visitor is sent as customer 0. The same id fills both customer parameters
        // of the call.
        if (settings.isCustomerLogin()) {
            customerID = settings.getCustomerInfo(this).getId();
        } else {
            customerID = 0;
        }

        Tools.log("store ", customerID + " - " + store_id);

        mProgressView.setVisibility(View.VISIBLE);
        storeSubscription = WebService.getInstance()
                .getRouter()
                .getStoreDetails(settings.getCustomerTokenBearer(), customerID, customerID, store_id, settings.getCountry().getId(), language, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreDetailsResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(StoreDetailsResponse response) {
                        // Each success path hides the progress view and reveals the content before
                        // populating it, so the first reply makes the page visible.
                        mProgressView.setVisibility(View.GONE);
                        nestedSV.setVisibility(View.VISIBLE);
                        customer_photo_lay.setVisibility(View.VISIBLE);
                        setUpStores(response.getResponse());
                        // The page advances only after onNext. After an error it stays unchanged,
                        // so the next bottom-of-scroll event asks for the same page again.
                        page++;
                    }
                });
    }

    /**
     * A null response keeps this.store, and every view keeps its previous content.
     */
    private void setUpStores(Stores store) {
        if (store != null) this.store = store;

        if (store != null) {

            // Decides ownership. For example, if the store's user has id 42 and the logged-in
            // customer is 42, isAdmin is true. A store with no user, or a logged-out visitor,
            // gives false.
            if (settings.isCustomerLogin()) {
                isAdmin = this.store.getUser() != null;
                if (isAdmin) {
                    isAdmin = this.store.getUser().getId() == settings.getCustomerInfo(this).getId();
                }
            } else {
                isAdmin = false;
            }
            // The owner gets the add and edit buttons. Others get the social buttons instead.
            if (isAdmin) {
                add.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                social_btn.setVisibility(View.GONE);
                expired = 1;
            } else {
                add.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                social_btn.setVisibility(View.VISIBLE);
                expired = 0;
            }


            title.setText(this.store.getName());
            store_name.setText(this.store.getName());


            // These styles match the ones followLay() applies when it toggles the same flag.
            if (this.store.isIs_follow()) {
                follow.setText(getResources().getString(R.string.unfollow));
                follow.setTextColor(getResources().getColor(R.color.white));
                followLay.setBackgroundResource(R.drawable.round_login);
            } else {
                follow.setText(getResources().getString(R.string.follow));
                follow.setTextColor(getResources().getColor(R.color.back_color));
                followLay.setBackgroundResource(R.drawable.round_login_border);
            }


            // Any nonzero verified flag shows the badge.
            if (this.store.getIs_verified() == 0) {
                verified_btn.setVisibility(View.GONE);
            } else {
                verified_btn.setVisibility(View.VISIBLE);
            }


            // Each counter puts its label above the number, separated by a newline.
            follower.setText(getResources().getString(R.string.followers) + "\n" + this.store.getNo_follows());
            totalView.setText(getResources().getString(R.string.totalView) + "\n" + this.store.getNo_views());
            views.setText(String.valueOf(this.store.getNo_views()));
            // The advertising total is updated only when the products block exists. Otherwise the
            // text from the previous reply stays.
            if (this.store.getProducts() != null)
                ads.setText(getResources().getString(R.string.advertising) + "\n" + this.store.getProducts().getTotal());

            // Two-step load. NetworkPolicy.OFFLINE makes Picasso try only its local cache. On a
            // miss, onError loads the same URL from the network, and if that also fails the
            // placeholder is shown. The spinner is hidden on either outcome of the second attempt.
            if (this.store.getImage() != null && !this.store.getImage().isEmpty()) {
                customer_progress.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + this.store.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(mPhoto, new Callback() {
                            @Override
                            public void onSuccess() {
                                customer_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // The image is read again from the field at callback time, because
                                // a newer reply may have replaced this.store in the meantime.
                                if (StoreDetailsActivity.this.store.getImage() != null && !StoreDetailsActivity.this.store.getImage().isEmpty()) {
                                    Picasso.with(StoreDetailsActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + StoreDetailsActivity.this.store.getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(mPhoto, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    customer_progress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    customer_progress.setVisibility(View.GONE);
                                                    mPhoto.setImageResource(R.drawable.ic_placeholder_image);
                                                }
                                            });
                                }
                            }
                        });
            } else {
                // A store with no image gets the placeholder straight away, with no spinner.
                mPhoto.setImageResource(R.drawable.ic_placeholder_image);
            }


            // The cover uses the same cache-then-network sequence without a spinner. A store with
            // no cover shows the logo, while a failed network load shows the placeholder image.
            if (this.store.getBg() != null && !this.store.getBg().isEmpty()) {
                Picasso.with(this).
                        load(Constants.APP_BASE_IMAGE + this.store.getBg()).
                        networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).
                        into(customer_cover, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                if (StoreDetailsActivity.this.store.getBg() != null && !StoreDetailsActivity.this.store.getBg().isEmpty()) {
                                    Picasso.with(StoreDetailsActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + StoreDetailsActivity.this.store.getBg())
                                            .placeholder(R.drawable.logo)
                                            .into(customer_cover, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError() {
                                                    customer_cover.setImageResource(R.drawable.ic_placeholder_image);
                                                }

                                            });
                                }
                            }

                        });
            } else {
                customer_cover.setImageResource(R.drawable.logo);
            }

            // Appends this page's items and then rebuilds the adapter over the whole list. For
            // example, page 1 with 10 items gives 10, and page 2 with 10 more gives 20, all shown
            // by a new adapter that also sets a new scroll listener. When the data is null, the
            // list and control_lay are left as they were.
            if (this.store.getProducts() != null && this.store.getProducts().getData() != null) {
                productsArrayList.addAll(this.store.getProducts().getData());
                // A later page that returns no items still leaves the list non-empty, so
                // control_lay stays visible and the adapter is rebuilt.
                if (productsArrayList != null && productsArrayList.size() > 0) {
                    control_lay.setVisibility(View.VISIBLE);
                    if (isAdmin) {
                        setUpAdmin();
                    } else {
                        setUp();
                    }
                } else {
                    control_lay.setVisibility(View.GONE);
                }
            }


            // The rate arrives as a string and is parsed into stars, so "4.5" gives 4.5. An empty
            // or missing rate gives 0, and a non-numeric string makes parseFloat throw.
            if (this.store.getRate() != null && !this.store.getRate().isEmpty()) {
                customer_rate.setRating(Float.parseFloat("" + this.store.getRate()));
            } else {
                customer_rate.setRating(0);
            }

        }
    }

    /**
     * Owner mode. It installs a grid with grid columns and an AdsAdapter built with the owner flag
     * set to true, then attaches a new scroll listener that replaces the previous one. Every
     * layout change and every loaded page calls this again.
     */
    private void setUpAdmin() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, grid));
        adminAdapter = new AdsAdapter(productsArrayList, this, true, type, new OnAdsClickListener() {
            @Override
            public void onItemClick(Ads ads, int pos) {
                Intent intent = new Intent(StoreDetailsActivity.this, ProductViewActivity.class);
                String id = String.valueOf(ads.getId());
                ProductsSwipe productsSwipe;
                // The swipe list comes from Tools.getProductsList over the loaded products and the
                // tapped ad, with start index 0. The tapped adapter position is sent separately as
                // "position".
                productsSwipe = new ProductsSwipe(ads.getId(), 0, Tools.getProductsList(productsArrayList, ads).size(), Tools.getProductsList(productsArrayList, ads));
                intent.putExtra("products", productsSwipe);
                intent.putExtra("position", pos);
                intent.putExtra("product_id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onSettingClick(ImageView view, Ads ads, int position) {
                // Remembers the item so that menuOption, which runs after the bottom sheet makes a
                // choice, knows which product to act on.
                product = ads;
                selected_position = position;
                productOwnerFragment = new ProductOwnerBottomFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", ads);
                productOwnerFragment.setArguments(bundle);
                productOwnerFragment.show(getSupportFragmentManager(), productOwnerFragment.getTag());
            }

            @Override
            public void onWishClick(Ads ads, int pos) {
                // In owner mode a like from a logged-out visitor is simply ignored. Customer mode
                // sends the visitor to the login screen instead.
                if (settings.isCustomerLogin()) {
                    likeAds(ads, pos);
                }
            }

            @Override
            public void onDoubleViewClick(Ads ads, int pos) {
                intent = new Intent(StoreDetailsActivity.this, ProductPackagesActivity.class);
                intent.putExtra("id", "" + ads.getId());
                intent.putExtra("post", ads);
                intent.putExtra("index", "" + pos);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adminAdapter);

        if (nestedSV != null) {
            nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Fires only when scrollY exactly equals the content height minus the viewport
                    // height. For example, with content 3000 px tall in a 1200 px view, that
                    // happens at scrollY 1800.
                    if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                        // Load next page whenever you are at the end of a page.
                        if (productsArrayList != null && productsArrayList.size() >= 10 && (storeSubscription == null || storeSubscription.isUnsubscribed())) {
                            // Reads the id from the loaded store, which scrolling can only reach
                            // after a reply has set it.
                            getStoreDetails(store.getId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Carries out a choice from the owner bottom sheet: 1 edit, 2 repost, 3 out of stock, 4
     * report, 5 delete, 6 pin or unpin. It dismisses productOwnerFragment first, so onSettingClick
     * must have created it. Any other value only closes the sheet.
     */
    public void menuOption(int position) {

        productOwnerFragment.dismiss();

        if (position == 1) {
            Intent intent = new Intent(StoreDetailsActivity.this, ProductEditActivity.class);
            intent.putExtra("post", product);
            // Request code 100 makes onActivityResult reload the store from page 1 when the editor
            // returns RESULT_OK.
            startActivityForResult(intent, 100);
        } else if (position == 2) {
            Intent intent = new Intent(StoreDetailsActivity.this, ProductPackagesRePostActivity.class);
            intent.putExtra("product_id", "" + product.getId());
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);
        } else if (position == 3) {
            // Asks for confirmation. Only the positive button sends the out-of-stock request for
            // the remembered product and position.
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.setOutOfStock))
                    .setMessage(getResources().getString(R.string.setOutOfStockMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(com.zallatra.utilities.dialog.Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new OnClickListener() {
                        @Override
                        public void onClick() {
                            setOutOfStock(product, selected_position);
                        }
                    })
                    .build();
        } else if (position == 4) {
            Intent intent = new Intent(StoreDetailsActivity.this, ProductReportActivity.class);
            intent.putExtra("product_id", "" + product.getId());
            intent.putExtra("product", product);
            startActivity(intent);
        } else if (position == 5) {
            Intent intent = new Intent(StoreDetailsActivity.this, ProductDeleteActivity.class);
            intent.putExtra("post", product);
            startActivityForResult(intent, 101);
        } else if (position == 6) {
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.pin_unpin))
                    .setMessage(product.getIs_pinned() == 0 ? getResources().getString(R.string.pin_message) : getResources().getString(R.string.unpin_message))
                    .setImage(R.drawable.ic_pin_product)
                    .setAnimation(com.zallatra.utilities.dialog.Animation.POP)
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

    /**
     * Sends the opposite of the remembered product's pin flag, so 0 becomes 1 and anything else
     * becomes 0. Any reply triggers a full reload instead of updating one item. Errors are
     * ignored.
     */
    private void pinProduct(Ads ads, int position) {
        subscription = WebService.getInstance()
                .getRouter()
                .pinProduct(settings.getCustomerTokenBearer(), ads.getId(), product.getIs_pinned() == 0 ? 1 : 0, settings.getCountry().getId())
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
                        // The order matters. page must be 1 before getStoreDetails reads it, and
                        // the list must be empty or setUpStores would append page 1 after the old
                        // items.
                        page = 1;
                        productsArrayList.clear();
                        getStoreDetails(store_id);
                    }
                });
    }

    /**
     * Customer mode. It installs the same grid with a FavouriteAdapter built with its flag set to
     * false, then attaches the same bottom-of-scroll paging listener as setUpAdmin.
     */
    private void setUp() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, grid));
        userAdapter = new FavouriteAdapter(productsArrayList, type, this, false, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads obj, int pos) {
                Intent intent = new Intent(StoreDetailsActivity.this, ProductViewActivity.class);
                String id = String.valueOf(obj.getId());
                ProductsSwipe productsSwipe;
                // Here the swipe covers the whole loaded list and starts at the tapped position.
                productsSwipe = new ProductsSwipe(obj.getId(), pos, productsArrayList.size(), productsArrayList);
                intent.putExtra("products", productsSwipe);
                intent.putExtra("position", pos);
                intent.putExtra("product_id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPersonClick(Ads obj, int pos) {
                // Tapping the person shows a snackbar with the store's name and does not open
                // anything.
                snack(getResources().getString(R.string.profileOpen) + " " + store.getName());
            }

            @Override
            public void onImagesClick(Ads obj, int pos) {
                // The full-screen viewer opens only for an item that has an image path.
                if (obj != null && obj.getImage() != null) {
                    Intent intent = new Intent(StoreDetailsActivity.this, ProductImage2Activity.class);
                    intent.putExtra("image", Constants.APP_BASE_IMAGE + obj.getImage());
                    startActivity(intent);
                }
            }

            @Override
            public void onCallClick(Ads obj, int pos) {
                // Calls the seller's mobile through Tools.callProduct, along with the product id.
                Tools.callProduct(StoreDetailsActivity.this, obj.getSeller().getMobile(), obj.getId());
            }

            @Override
            public void onCommentClick(Ads obj, int pos) {
                Intent intent = new Intent(StoreDetailsActivity.this, ProductCommentActivity.class);
                intent.putExtra("product", obj);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads obj, int pos) {
                if (settings.isCustomerLogin()) {
                    // Tools.chatProduct runs with the product id before the chat screen opens with
                    // the seller, the store and the product.
                    Tools.chatProduct(StoreDetailsActivity.this, obj.getId());
                    Intent intent = new Intent(StoreDetailsActivity.this, ChatDetailsActivity.class);
                    intent.putExtra("customer", obj.getSeller());
                    intent.putExtra("store", store);
                    intent.putExtra("product", obj);
                    startActivity(intent);
                } else {
                    Tools.goLogin2(StoreDetailsActivity.this);
                }
            }

            @Override
            public void onWishClick(Ads obj, int pos) {
                if (settings.isCustomerLogin()) {
                    likeAds(obj, pos);
                } else {
                    Tools.goLogin2(StoreDetailsActivity.this);
                }
            }

            @Override
            public void onCartClick(Ads ads, int position) {
                // Saves the item for menuOptionCart, which runs after the cart sheet makes its
                // choice.
                product = ads;
                selected_position = position;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads", ads);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(), cartBottomSheetFragment.getTag());
            }
        });

        recyclerView.setAdapter(userAdapter);

        if (nestedSV != null) {
            nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                        // Load next page whenever you are at the end of a page.
                        if (productsArrayList != null && productsArrayList.size() >= 10 && (storeSubscription == null || storeSubscription.isUnsubscribed())) {
                            getStoreDetails(store.getId());
                        }
                    }
                }
            });
        }

    }

    /**
     * Closes the cart sheet. Position 1 marks the remembered item as in the cart and redraws the
     * active adapter. Every position then refreshes the badges through checkCart.
     */
    public void menuOptionCart(int position) {
        cartBottomSheetFragment.dismiss();
        if (position == 1) {
            productsArrayList.get(selected_position).setIs_cart(true);
            if (isAdmin) {
                adminAdapter.notifyDataSetChanged();
            } else {
                userAdapter.notifyDataSetChanged();
            }
        }
        checkCart();
    }

    /**
     * The parameters shadow the fields of the same names. The request and the local update use the
     * values the dialog passed in.
     */
    private void setOutOfStock(Ads product, int selected_position) {
        subscription = WebService.getInstance()
                .getRouter()
                .setOutOfStock(settings.getCustomerTokenBearer(), product.getId(), settings.getCountry().getId())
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
                        // A false status shows the server's description and changes nothing
                        // locally.
                        if (!response.getError().isStatus()) {
                            snack(response.getError().getDesc());
                            return;
                        }
                        // After the server confirms, quantity is zeroed locally instead of
                        // reloading the store. Errors are ignored.
                        productsArrayList.get(selected_position).setQuantity(0);
                        if (isAdmin) {
                            adminAdapter.notifyDataSetChanged();
                        } else {
                            userAdapter.notifyDataSetChanged();
                        }
                        snack(getResources().getString(R.string.setOutOfStockDone));
                    }
                });
    }

    /**
     * On any reply, puts the same Ads object back at its position and redraws the active adapter.
     * This method does not change the like state itself. Errors are ignored.
     */
    private void likeAds(Ads ads, int position) {
        subscription = WebService.getInstance()
                .getRouter()
                .setAdsLike(settings.getCustomerTokenBearer(), ads.getId(), language, settings.getCountry().getId())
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
                        productsArrayList.set(position, ads);
                        if (isAdmin) {
                            adminAdapter.notifyDataSetChanged();
                        } else {
                            userAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * Cycles the layout mode: 1 to 2 (two columns, type 2), 2 to 3 (one column, type 3), 3 to 4
     * (one column, type 4), and 4 back to 1 (two columns, type 1). The new span and type take
     * effect when the adapter is rebuilt below.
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

        // The rebuild happens even when no products have loaded, which gives an adapter over an
        // empty list.
        if (isAdmin) {
            setUpAdmin();
        } else {
            setUp();
        }
    }

    /**
     * Shares the store's profile link. Without one, a snackbar explains that instead. The store
     * must already be loaded.
     */
    @BindClick(R.id.share)
    private void share() {
        if (store.getProfile() != null && !store.getProfile().isEmpty()) {
            Tools.share(this, store.getProfile());
        } else {
            snack(getResources().getString(R.string.noStoreAccount));
        }
    }

    /**
     * Each social button follows the same pattern: open the link through Tools.openSocial, or show
     * a snackbar saying it is missing.
     */
    @BindClick(R.id.facebook_btn)
    private void facebook_btn() {
        if (store.getFacebook() != null && !store.getFacebook().isEmpty()) {
            Tools.openSocial(this, store.getFacebook());
        } else {
            snack(getResources().getString(R.string.facebookNo));
        }
    }

    @BindClick(R.id.twitter_btn)
    private void twitter_btn() {
        if (store.getTwitter() != null && !store.getTwitter().isEmpty()) {
            Tools.openSocial(this, store.getTwitter());
        } else {
            snack(getResources().getString(R.string.twitterNo));
        }
    }

    @BindClick(R.id.google_btn)
    private void google_btn() {
        if (store.getYoutube() != null && !store.getYoutube().isEmpty()) {
            Tools.openSocial(this, store.getYoutube());
        } else {
            snack(getResources().getString(R.string.youtubeNo));
        }
    }

    /**
     * Builds a QR dialog from the store's profile string. Copy puts the string on the clipboard,
     * and Share sends the rendered bitmap together with the text.
     */
    @BindClick(R.id.qr_btn)
    void qr_btn() {

        QRDialog.Builder builder = new QRDialog.Builder(this);
        builder
                .setCode(store.getProfile())
                .setCopyButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        Tools.copy(StoreDetailsActivity.this, store.getProfile());
                    }
                })
                .setShareButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // Each share writes the QR bitmap into the device media store titled "QR",
                        // so the chooser gets a content Uri to attach.
                        // insertImage answers null when the media store refuses it; the text is
                        // shared alone then.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), builder.getBitmap(), "QR", null);
                        Uri bmpUri = path == null ? null : Uri.parse(path);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // Declared as image/png. The profile text travels in EXTRA_TEXT alongside
                        // the stream.
                        intent.setType("image/png");
                        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.qr_profile) + "\n\n" + store.getProfile());
                        startActivity(Intent.createChooser(intent, "Share"));
                    }
                })
                .build();
    }

    @BindClick(R.id.instagram_btn)
    private void instagram_btn() {
        if (store.getInstagram() != null && !store.getInstagram().isEmpty()) {
            Tools.openSocial(this, store.getInstagram());
        } else {
            snack(getResources().getString(R.string.instagramNo));
        }
    }

    /**
     * Opens the full-screen viewer with the base URL joined to the image path, even when the path
     * is empty.
     */
    @BindClick(R.id.customer_photo)
    void customer_photo() {
        Intent intent = new Intent(StoreDetailsActivity.this, ProductImage2Activity.class);
        intent.putExtra("image", Constants.APP_BASE_IMAGE + store.getImage());
        startActivity(intent);
    }

    @BindClick(R.id.customer_cover)
    void customer_cover() {
        Intent intent = new Intent(StoreDetailsActivity.this, ProductImage2Activity.class);
        intent.putExtra("image", Constants.APP_BASE_IMAGE + store.getBg());
        startActivity(intent);
    }

    /**
     * Request code 1000 reloads only if the returned data carries "update" equal to "true".
     */
    @BindClick(R.id.edit)
    private void edit() {
        Intent intent = new Intent(StoreDetailsActivity.this, StoreEditActivity.class);
        intent.putExtra("store", store);
        startActivityForResult(intent, 1000);
    }

    @BindClick(R.id.follower)
    void followers() {
        Intent intent = new Intent(this, StoreFollowersActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    /**
     * The ratings screen shares request code 1000, so it can also trigger a reload.
     */
    @BindClick(R.id.customer_rate_lay)
    void customer_rate() {
        Intent intent = new Intent(this, StoreCommentActivity.class);
        intent.putExtra("store", store);
        startActivityForResult(intent, 1000);
    }


    @BindClick(R.id.AboutUs)
    void AboutUs() {
        Intent intent = new Intent(this, StoreAboutActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }


    /**
     * Starts a chat with the store's user. Logged-out visitors are sent to login.
     */
    @BindClick(R.id.chat)
    void chat() {
        if (settings.isCustomerLogin()) {
            Intent intent = new Intent(this, ChatDetailsActivity.class);
            intent.putExtra("customer", store.getUser());
            intent.putExtra("store", store);
            startActivity(intent);
        } else {
            Tools.goLogin2(this);
        }
    }

    /**
     * Started without a result code, so returning from it does not reload the list.
     */
    @BindClick(R.id.add)
    private void add() {
        Intent intent = new Intent(StoreDetailsActivity.this, ProductAddActivity.class);
        intent.putExtra("store_id", "" + store.getId());
        intent.putExtra("store_name", store.getName());
        startActivity(intent);
    }

    @BindClick(R.id.call)
    void call() {
        Tools.call(this, store.getMobile());
    }

    /**
     * Sends the follow toggle for store_id when the customer is logged in. On any reply it flips
     * the local is_follow flag and restyles the button to match. Both branches show the response's
     * description in a snackbar.
     */
    @BindClick(R.id.followLay)
    void followLay() {
        int customerID = Tools.getCustomer(this);
        Tools.log("follow ", "customerID " + customerID + " - store_id " + store_id);
        if (settings.isCustomerLogin()) {
            mProgressView.setVisibility(View.VISIBLE);
            subscription = WebService.getInstance()
                    .getRouter()
                    .storeFollow(settings.getCustomerTokenBearer(), customerID, customerID, store_id, language, settings.getCountry().getId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TokenResponse>() {
                        @Override
                        public void onCompleted() {
                            mProgressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(TokenResponse response) {
                            mProgressView.setVisibility(View.GONE);
                            if (store.isIs_follow()) {
                                store.setIs_follow(false);
                                snack(response.getError().getDesc());
                                follow.setText(getResources().getString(R.string.follow));
                                follow.setTextColor(getResources().getColor(R.color.back_color));
                                followLay.setBackgroundResource(R.drawable.round_login_border);
                            } else {
                                store.setIs_follow(true);
                                snack(response.getError().getDesc());
                                follow.setText(getResources().getString(R.string.unfollow));
                                follow.setTextColor(getResources().getColor(R.color.white));
                                followLay.setBackgroundResource(R.drawable.round_login);
                            }
                        }
                    });

        } else {
            Tools.goLogin2(this);
        }
    }

    /**
     * Request code 1 has no branch in onActivityResult. The cart badge updates because onResume
     * calls checkCart when this screen returns.
     */
    @BindClick(R.id.shoppingCartLay)
    private void cart() {
        startActivityForResult(new Intent(this, CartListActivity.class), 1);
    }

    @BindClick(R.id.search)
    private void search() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @BindClick(R.id.toolbarChat)
    private void toolbarChat() {
        if (settings.isCustomerLogin()) {
            startActivity(new Intent(this, ChatListActivity.class));
        } else {
            Tools.goLogin2(this);
        }
    }

    /**
     * Refreshes the badges on every return to this screen, for example after the cart or chat
     * list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkCart();
    }

    /**
     * Badge counts come from settings. INVISIBLE keeps each badge's space in the toolbar. For
     * example, a cart count of 3 shows "3", and 0 hides the badge.
     */
    private void checkCart() {
        if (settings.getCartCount() > 0) {
            cartCount.setText(settings.getCartCount() + "");
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.INVISIBLE);
        }

        // Settings may hold no counts object yet. In that case the chat badge stays hidden.
        if (settings.getCounts() != null && settings.getCounts().getChats() > 0) {
            chatCount.setText(settings.getCounts().getChats() + "");
            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request 100 with RESULT_OK always reloads from page 1. Request 1000 reloads only when the
     * returned intent's "update" extra is "true". Other codes and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (100 == requestCode && resultCode == RESULT_OK) {
            page = 1;
            productsArrayList.clear();
            getStoreDetails(store_id);
        } else if (1000 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                page = 1;
                productsArrayList.clear();
                getStoreDetails(store_id);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow goes through onBackPressed, which finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes this screen directly with finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
