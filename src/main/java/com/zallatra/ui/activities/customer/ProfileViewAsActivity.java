/*
 * Shows another customer's profile header together with a paged grid of that customer's active
 * ads. onCreate binds the views and calls initialization, which reads the customer id from the
 * intent and starts two independent requests: getCustomer fills the header through setupCustomer,
 * and getAds loads ads into adsArrayList, which the FavouriteAdapter built in setUp displays. The
 * page and more fields, together with the scroll listener installed in setUp, drive paging, and
 * grid_type rebuilds the same list in another layout. The follow, like and cart actions change the
 * customer or the list in place, and checkCart refreshes the toolbar badges from settings.
 */
package com.zallatra.ui.activities.customer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.AdsResp;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.BusProvider;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.follow.FollowersActivity;
import com.zallatra.ui.activities.customer.follow.FollowingActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.adapters.favourite.FavouriteAdapter;
import com.zallatra.ui.fragments.bottomsheet.CartBottomSheetFragment;
import com.zallatra.ui.interfaces.OnFavouriteClickListener;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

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

/**
 * The layout is set from this annotation when Spork.bind runs in onCreate.
 */
@BindLayout(R.layout.activity_profile_viewas)
public class ProfileViewAsActivity extends AppActivity {

    /**
     * Fields annotated with BindView are filled by Spork.bind in onCreate, so any use of them
     * before that call sees null.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.login_form) NestedScrollView nestedSV;
    @BindView(R.id.followLay) View followLay;
    @BindView(R.id.callLay) View callLay;
    @BindView(R.id.customer_photo) ImageView mPhoto;
    @BindView(R.id.login_progress) View mProgressView;
    @BindView(R.id.customer_progress) ProgressBar customer_progress;
    @BindView(R.id.follow) TextView follow;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.firstname) TextView firstname;
    @BindView(R.id.cartCount) TextView cartCount;
    @BindView(R.id.chatCount) TextView chatCount;

    /**
     * Each request stores its Subscription here, overwriting the previous one, so only the latest
     * request is referenced. The ads' pages have their own, so that paging waits for the page on
     * its way.
     */
    Subscription subscription, adsSubscription;
    /**
     * Comes from the intent extra when one is given, then is replaced in setupCustomer by the
     * profile the server returns; the click handlers below read it.
     */
    Customer customer;
    /**
     * Handed to FavouriteAdapter in setUp as the adapter's list, so code here changes this list in
     * place and then calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    ArrayList<Ads> adsArrayList = new ArrayList<>();

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    FavouriteAdapter adsAdapter;
    @BindView(R.id.view_card_icon) AppCompatImageView view_card_icon;
    /**
     * grid_type holds the current step of the four-step layout cycle in grid_type(); grid is the
     * column count given to GridLayoutManager, and type is the item layout passed to the adapter.
     * The start values 1, 2 and 1 match the state that step 4 returns to.
     */
    int grid_type = 1;
    int grid=2;
    int type = 1;
    /**
     * Number of the next page getAds will request; it starts at 1 and onNext increments it after
     * each response.
     */
    int page = 1;
    /**
     * True when the last response reported more pages than the one just loaded; onNext also reads
     * it to choose between appending and replacing.
     */
    boolean more = false;

    /**
     * Kept as a string: getCustomer parses it to an int, while getMyAds receives it unchanged.
     */
    String customer_id;

    /**
     * Remember which ad opened the cart bottom sheet, so that menuOptionCart can update that row
     * after the sheet closes.
     */
    Ads product;
    int position_selected = 0;
    CartBottomSheetFragment cartBottomSheetFragment;

    @BindView(R.id.searchView) SearchView searchView;

    @BindView(R.id.control)
    View control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialization touches the bound views, so Spork.bind has to run before it.
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {

        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // When both extras are present the customer_id string wins, because it is read second; a
        // customer with id 7 plus a customer_id of "9" makes every request use 9.
        if (getIntent().getSerializableExtra("customer") != null) {
            customer = (Customer) getIntent().getSerializableExtra("customer");
            customer_id = "" + customer.getId();
        }

        if (getIntent().getStringExtra("customer_id") != null) {
            customer_id = getIntent().getStringExtra("customer_id");
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Configures the search view from this activity's searchable info, which SearchManager
        // looks up by component name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_ads));
        // Returning true from submit marks the query as handled, so no default search action runs;
        // text changes return false.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.search_color_text));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.search_color_text));
        ImageView search_btn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        ImageView search_mag_icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        search_btn.setColorFilter(getResources().getColor(R.color.search_color_text));
        search_mag_icon.setColorFilter(getResources().getColor(R.color.search_color_text));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        searchEditText.setTextColor(getResources().getColor(R.color.search_color_text));

        // With the field unfocusable a tap brings up no keyboard, and the click opens
        // ProfileAdvertisingActivity with both the id and the customer object.
        searchEditText.setFocusable(false);
        searchEditText.setClickable(true);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileViewAsActivity.this, ProfileAdvertisingActivity.class);
                intent.putExtra("customer_id", customer_id);
                intent.putExtra("customer", customer);
                startActivity(intent);
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        title.setText(getString(R.string.profile));

        // The two requests run at the same time and neither waits for the other; the header and
        // the ads can arrive in either order.
        getCustomer();
        getAds();

    }

    /**
     * Shows the progress view and hides the scroll view; the scroll view is shown again only when
     * a successful profile response arrives.
     */
    private void getCustomer() {
        mProgressView.setVisibility(View.VISIBLE);
        nestedSV.setVisibility(View.GONE);
        // A null customer_id is sent as id 0.
        subscription = WebService.getInstance().getRouter().getCustomerProfile(settings.getCustomerTokenBearer(), customer_id != null ? Integer.parseInt(customer_id) : 0, settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // HTTP errors are dropped quietly, while an IOException means no
                        // connection and is reported through showConnectionStatus(false).
                        if (e instanceof HttpException) {
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(CustomerResponse response) {
                        // A status of true in the response's error object marks success; any other
                        // result leaves the scroll view hidden.
                        if (response.getError().isStatus()) {
                            nestedSV.setVisibility(View.VISIBLE);
                            setupCustomer(response.getResponse());
                        } else {
                            // Code 501 goes to Tools.apiError with the profile-specific message,
                            // and every other failure code shows the server's description in a
                            // snackbar.
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(ProfileViewAsActivity.this, getResources().getString(R.string.apiError_GetProfile));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the intent's customer with the server copy, then fills in the name, photo, follow
     * button and call section from it.
     */
    private void setupCustomer(Customer customer) {
        this.customer = customer;
        firstname.setText(this.customer.getName() + " " + this.customer.getS_name());
        // The photo is loaded in two steps: first from Picasso's cache only
        // (NetworkPolicy.OFFLINE), and if that fails, again from the network. The spinner is
        // hidden after either outcome of the second try, and the placeholder is set when that try
        // fails too.
        if (this.customer.getImage() != null && !this.customer.getImage().isEmpty()) {
            customer_progress.setVisibility(View.VISIBLE);
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + this.customer.getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(mPhoto, new Callback() {
                @Override
                public void onSuccess() {
                    customer_progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Here customer is the method's parameter, the same object that was just
                    // stored in this.customer.
                    if (customer.getImage() != null && !customer.getImage().isEmpty()) {
                        Picasso.with(ProfileViewAsActivity.this).load(Constants.APP_BASE_IMAGE + customer.getImage()).placeholder(R.drawable.ic_placeholder_image).into(mPhoto, new Callback() {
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
        } else
            mPhoto.setImageResource(R.drawable.ic_placeholder_image);

        // If the viewer already follows this customer, the button offers "unfollow" on a filled
        // background; otherwise it offers "follow" on a bordered one. followLay() switches between
        // the same two styles.
        if (customer.isIs_follow()) {
            follow.setText(getResources().getString(R.string.unfollow));
            follow.setTextColor(getResources().getColor(R.color.white));
            followLay.setBackgroundResource(R.drawable.round_login);
        } else {
            follow.setText(getResources().getString(R.string.follow));
            follow.setTextColor(getResources().getColor(R.color.back_color));
            followLay.setBackgroundResource(R.drawable.round_login_border);
        }

        // The call section appears only when is_public is exactly 1; any other value, 0 included,
        // hides it.
        if (customer.getIs_public() == 1) {
            callLay.setVisibility(View.VISIBLE);
        } else
            callLay.setVisibility(View.GONE);

    }

    /**
     * Each social button opens the stored link through Tools.openSocial when that link is
     * non-empty, and otherwise shows the matching "not available" snackbar.
     */
    @BindClick(R.id.facebook_btn)
    private void facebook_btn() {
        if (customer.getFacebook() != null && !customer.getFacebook().isEmpty())
            Tools.openSocial(this, customer.getFacebook());
        else
            snack(getResources().getString(R.string.facebookNo));
    }

    @BindClick(R.id.twitter_btn)
    private void twitter_btn() {
        if (customer.getTwitter() != null && !customer.getTwitter().isEmpty())
            Tools.openSocial(this, customer.getTwitter());
        else
            snack(getResources().getString(R.string.twitterNo));
    }

    /**
     * Although this handler is bound to google_btn, it opens the customer's YouTube link.
     */
    @BindClick(R.id.google_btn)
    private void google_btn() {
        if (customer.getYoutube() != null && !customer.getYoutube().isEmpty())
            Tools.openSocial(this, customer.getYoutube());
        else
            snack(getResources().getString(R.string.youtubeNo));
    }

    @BindClick(R.id.instagram_btn)
    private void instagram_btn() {
        if (customer.getInstagram() != null && !customer.getInstagram().isEmpty())
            Tools.openSocial(this, customer.getInstagram());
        else
            snack(getResources().getString(R.string.instagramNo));
    }

    /**
     * The following and followers screens receive the id of the customer object as a string, not
     * the customer_id field.
     */
    @BindClick(R.id.followingList)
    void following() {
        Intent intent = new Intent(this, FollowingActivity.class);
        intent.putExtra("customer_id", "" + customer.getId());
        startActivity(intent);
    }

    @BindClick(R.id.followersList)
    void followers() {
        Intent intent = new Intent(this, FollowersActivity.class);
        intent.putExtra("customer_id", "" + customer.getId());
        startActivity(intent);
    }

    /**
     * Opening a chat needs a logged-in viewer; otherwise Tools.goLogin2 is shown.
     */
    @BindClick(R.id.chat)
    void chat() {
        if (!settings.isCustomerLogin())
            Tools.goLogin2(this);
        else {
            Intent intent = new Intent(this, ChatDetailsActivity.class);
            intent.putExtra("customer", customer);
            startActivity(intent);
        }
    }

    @BindClick(R.id.share)
    void share() {
        Tools.share(this, customer.getUrl());
    }

    @BindClick(R.id.call)
    void call() {
        Tools.call(this, customer.getMobile());
    }

    /**
     * Sends the same follow_unfollow request for both directions, and the local state flips only
     * when the server reports success. For example, with is_follow true, a successful response
     * sets it to false and the label back to "follow"; a failed status changes nothing except
     * hiding the progress view.
     */
    @BindClick(R.id.follow)
    void followLay() {
        if (settings.isCustomerLogin()) {
            Tools.log("follow ", "" + customer.getId());
            mProgressView.setVisibility(View.VISIBLE);
            // Overwrites the shared subscription field, so from here on it refers only to this
            // request.
            subscription = WebService.getInstance().getRouter().follow_unfollow(settings.getCustomerTokenBearer(), customer.getId(), language, settings.getCountry().getId())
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
                            if (response.getError().isStatus()) {
                                if (customer.isIs_follow()) {
                                    customer.setIs_follow(false);
                                    snack(getResources().getString(R.string.userUnfollowed));
                                    follow.setText(getResources().getString(R.string.follow));
                                    follow.setTextColor(getResources().getColor(R.color.back_color));
                                    followLay.setBackgroundResource(R.drawable.round_login_border);
                                } else {
                                    customer.setIs_follow(true);
                                    snack(getResources().getString(R.string.userfollowed));
                                    follow.setText(getResources().getString(R.string.unfollow));
                                    follow.setTextColor(getResources().getColor(R.color.white));
                                    followLay.setBackgroundResource(R.drawable.round_login);
                                }
                            }
                        }
                    });
        } else
            Tools.goLogin2(this);
    }

    /**
     * Requests page `page` of the customer's ads, with an empty string as the fifth argument. Only
     * this method writes adsSubscription, and the scroll listener checks that field before it asks
     * for another page.
     */
    private void getAds() {
        mProgressView.setVisibility(View.VISIBLE);
        Tools.log("getMyAds ", "" + customer_id);
        adsSubscription = WebService.getInstance().getRouter().getMyAds(settings.getCustomerTokenBearer(), customer_id, settings.getCountry().getId(), language, "", page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdsResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onNext(AdsResp resp) {

                        // On a fresh load (more false) old rows are cleared before the new ones
                        // are added; on a page fetched by scrolling (more true) the new rows are
                        // appended.
                        if (adsArrayList.size() > 0 && !more)
                            adsArrayList.clear();

                        // Computed before page is incremented. With last_page 3: page 1 gives more
                        // true and page becomes 2; page 2 gives true and 3; page 3 gives false and
                        // 4, which stops paging. A missing active section gives false.
                        more = resp.getResponse().getActive() != null && resp.getResponse().getActive().getLast_page() > page;

                        if (resp.getResponse().getActive() != null)
                            adsArrayList.addAll(resp.getResponse().getActive().getData());
                        // The first page creates the adapter and layout through setUp; later pages
                        // only tell the existing adapter that its list has grown.
                        if (page == 1) {
                            page++;
                            setUp();
                        } else {
                            page++;
                            adsAdapter.notifyDataSetChanged();
                        }
                        mProgressView.setVisibility(View.GONE);

                        // The grid and its controls show only when at least one ad has been
                        // loaded; otherwise both are hidden.
                        if (adsArrayList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            control.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            control.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * Creates a new layout manager and adapter each time it runs: after the first page and on each
     * layout switch. Because the adapter shares adsArrayList, a switch needs no reload.
     */
    private void setUp() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, grid));
        adsAdapter = new FavouriteAdapter(adsArrayList, type, this, false, new OnFavouriteClickListener() {
            @Override
            public void onItemClick(Ads obj, int pos) {


                Intent intent = new Intent(ProfileViewAsActivity.this, ProductViewActivity.class);
                // The swipe data is built from Tools.getProductsList(adsArrayList, obj), with the
                // starting position 0 and the size of that same list.
                intent.putExtra("products", new ProductsSwipe(obj.getId(), 0, Tools.getProductsList(adsArrayList, obj).size(), Tools.getProductsList(adsArrayList, obj)));
                intent.putExtra("position", 0);
                intent.putExtra("product_id", obj.getId() + "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            }

            @Override
            public void onPersonClick(Ads obj, int pos) {
                // Shows the seller's name in a snackbar and opens nothing.
                snack(getResources().getString(R.string.profileOpen) + " " + obj.getSeller().getName());
            }

            @Override
            public void onCallClick(Ads obj, int pos) {
                Tools.callProduct(ProfileViewAsActivity.this, obj.getSeller().getMobile(), obj.getId());
            }

            @Override
            public void onCommentClick(Ads obj, int pos) {
                Intent intent = new Intent(ProfileViewAsActivity.this, ProductCommentActivity.class);
                intent.putExtra("product", obj);
                startActivity(intent);
            }

            @Override
            public void onChatClick(Ads obj, int pos) {
                // When the viewer is logged out, tapping chat does nothing. When logged in,
                // Tools.chatProduct is called before the chat screen opens with the seller and the
                // ad.
                if (settings.isCustomerLogin()) {
                    Tools.chatProduct(ProfileViewAsActivity.this, obj.getId());
                    Intent intent = new Intent(ProfileViewAsActivity.this, ChatDetailsActivity.class);
                    intent.putExtra("customer", obj.getSeller());
                    intent.putExtra("product", obj);
                    startActivity(intent);
                }
            }

            @Override
            public void onWishClick(Ads ads, int pos) {
                // Liking needs a logged-in viewer; otherwise Tools.goLogin2 is shown.
                if (settings.isCustomerLogin())
                    likeAds(ads, pos);
                else
                    Tools.goLogin2(ProfileViewAsActivity.this);
            }

            @Override
            public void onCartClick(Ads ads, int pos) {
                // Saves the ad and its position before the sheet opens, because menuOptionCart
                // later reads position_selected to mark that row.
                product = ads;
                position_selected = pos;
                cartBottomSheetFragment = new CartBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ads", ads);
                cartBottomSheetFragment.setArguments(bundle);
                cartBottomSheetFragment.show(getSupportFragmentManager(), cartBottomSheetFragment.getTag());
            }

            @Override
            public void onImagesClick(Ads ads, int pos) {

            }

        });
        recyclerView.setAdapter(adsAdapter);
        if (nestedSV != null) {
            // Reaching the bottom means scrollY equals the content height minus the viewport
            // height; for example, content 3000 px high in a 1200 px viewport triggers at scrollY
            // 1800.
            nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // The next page is fetched only once at least 10 ads are loaded, while the
                        // last response said more pages follow and no page is on its way. Setting
                        // more to true makes onNext append rather than replace.
                        if (adsArrayList != null && adsArrayList.size() >= 10 && more && (adsSubscription == null || adsSubscription.isUnsubscribed())) {
                            more = true;
                            getAds();
                        }
                    }
                }
            });
        }

    }

    /**
     * Expects onCartClick to have created cartBottomSheetFragment. It dismisses the sheet, and pos
     * 1 marks the remembered ad as in the cart; every pos refreshes the badges.
     */
    public void menuOptionCart(int pos) {
        cartBottomSheetFragment.dismiss();
        if (pos == 1) {
            adsArrayList.get(position_selected).setIs_cart(true);
            adsAdapter.notifyDataSetChanged();
        }
        checkCart();
    }

    /**
     * Whatever the response's status, onNext puts the passed ad back at pos and redraws the list;
     * onError changes nothing.
     */
    private void likeAds(Ads product, int pos) {
        subscription = WebService.getInstance().getRouter().setAdsLike(settings.getCustomerTokenBearer(), product.getId(), language, settings.getCountry().getId())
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
                        adsArrayList.set(pos, product);
                        adsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Moves through four layouts: 1 to 2 (two columns, type 2), 2 to 3 (one column, type 3), 3 to
     * 4 (one column, type 4), and 4 back to 1 (two columns, type 1). The icon is updated to match,
     * and setUp rebuilds the grid from the ads already loaded.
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
    protected void onPause() {
        super.onPause();
        // Unregisters this activity from the BusProvider event bus each time it pauses.
        BusProvider.getInstance().unregister(this);
    }

    @BindClick(R.id.cart)
    private void cart() {
        Intent intent = new Intent(this, CartListActivity.class);
        // Starts the cart screen with request code 1; onResume runs checkCart when this screen
        // comes back, so the badge reflects any change made there.
        startActivityForResult(intent, 1);
    }

    @BindClick(R.id.search)
    private void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.toolbarChat)
    private void toolbarChat() {
        if (settings.isCustomerLogin()) {
            Intent intent = new Intent(this, ChatListActivity.class);
            startActivity(intent);
        } else
            Tools.goLogin2(this);
    }

    @BindClick(R.id.customer_photo)
    void customer_photo() {
        Intent intent = new Intent(this, ProductImage2Activity.class);
        // Shows the full photo by joining the base image URL with the customer's stored image
        // path.
        intent.putExtra("image", Constants.APP_BASE_IMAGE + customer.getImage());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badges each time the activity returns to the foreground.
        checkCart();
    }

    /**
     * Both badges read their counts from settings, not from a request. INVISIBLE keeps each
     * badge's layout space while it is hidden, and the chat badge also stays hidden when settings
     * has no counts object.
     */
    private void checkCart() {
        if (settings.getCartCount() > 0) {
            cartCount.setText("" + settings.getCartCount());
            cartCount.setVisibility(View.VISIBLE);
        } else
            cartCount.setVisibility(View.INVISIBLE);

        if (settings.getCounts() != null && settings.getCounts().getChats() > 0) {
            chatCount.setText("" + settings.getCounts().getChats());
            chatCount.setVisibility(View.VISIBLE);
        } else
            chatCount.setVisibility(View.INVISIBLE);
    }

    @BindClick(R.id.back)
    private void back() {
        onBackPressed();
    }

    /**
     * Bound to the cancel view as well, and in both cases simply finishes this activity.
     */
    @Override
    @BindClick(R.id.cancel)
    public void onBackPressed() {
        finish();
    }

}
