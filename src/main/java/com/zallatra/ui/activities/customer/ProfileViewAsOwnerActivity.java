/*
 * Shows the signed-in customer's own profile with a paged, searchable grid of their ads, and the
 * owner actions on each ad. initialization sets up the search view and starts two requests:
 * getCustomer fills the header, and getAds loads pages into adsActiveArrayList, which the adapter
 * built by setUp draws. The fields keyword, page, more and count are shared paging state; a
 * search, pin, edit or repost resets them before getAds runs again, and the scroll listener asks
 * for the next page only while more is true. Tapping an ad's settings icon stores that ad and its
 * index, which menuOption and the requests it starts read later. Results from the edit, repost and
 * delete screens come back through onActivityResult.
 */
package com.zallatra.ui.activities.customer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.follow.FollowersActivity;
import com.zallatra.ui.activities.customer.follow.FollowingActivity;
import com.zallatra.ui.activities.customer.update.ProfileUpdateActivity;
import com.zallatra.ui.activities.product.ProductPackagesActivity;
import com.zallatra.ui.activities.product.ProductPackagesRePostActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.product.options.ProductDeleteActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.adapters.ads.AdsAdapter;
import com.zallatra.ui.fragments.bottomsheet.ProductOwnerBottomFragment;
import com.zallatra.ui.interfaces.OnAdsClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.QRDialog;
import com.google.gson.Gson;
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
 * Spork.bind in onCreate inflates this layout and fills the BindView fields and BindClick handlers
 * declared below.
 */
@BindLayout(R.layout.activity_profile_viewas_owner)
public class ProfileViewAsOwnerActivity extends AppActivity {

    /**
     * subscription holds whichever customer, pin, out-of-stock or like request started last, each
     * one overwriting the one before; adsSubscription holds only the ads page request, so getAds
     * can cancel it.
     */
    Subscription subscription, adsSubscription;
    /**
     * Only onDoubleViewClick uses this field; the other navigation methods build local intents.
     */
    Intent intent;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.firstname)
    TextView firstname;
    @BindView(R.id.follower)
    TextView follower;
    @BindView(R.id.following)
    TextView following;
    @BindView(R.id.ads)
    TextView ads;
    @BindView(R.id.chatCount)
    TextView chatCount;
    @BindView(R.id.cartCount)
    TextView cartCount;

    @BindView(R.id.view_card_icon)
    AppCompatImageView view_card_icon;

    @BindView(R.id.recyclerviewActive)
    RecyclerView recyclerviewActive;
    AdsAdapter adsActiveAdapter;
    /**
     * The adapter is built over this same list object, which is cleared, appended to or changed in
     * place and then announced with notifyDataSetChanged rather than replaced.
     */
    ArrayList<Ads> adsActiveArrayList = new ArrayList<>();

    @BindView(R.id.searchView)
    SearchView searchView;

    @BindView(R.id.parentLay)
    NestedScrollView parentLay;
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.control)
    View control;

    /**
     * Set only by setupCustomer; the social, share, QR and photo handlers read it directly, so the
     * customer request must have succeeded before any of them runs.
     */
    Customer customer;

    /**
     * grid_type is the step in the four-step view cycle of grid_type(), grid is the column count
     * given to GridLayoutManager, and type is the item style given to AdsAdapter; at the start
     * that means two columns with style 1.
     */
    int grid_type = 1;
    int grid = 2;
    int type = 1;
    /**
     * page is the next page to request, not the last one loaded, because onNext increments it
     * after each answer.
     */
    int page = 1;
    int count = 1;
    /**
     * more is true while the server's last page is beyond the page just loaded; at the start of
     * onNext it also decides whether the answer is appended (true) or replaces the list (false).
     */
    boolean more = false;
    ProductOwnerBottomFragment productOwnerFragment;
    /**
     * product and selected_position are stored when an ad's settings icon is tapped, and
     * menuOption and its dialogs read them later.
     */
    Ads product;
    int selected_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before initialization, which uses the bound views straight away.
        Spork.bind(this);

        initialization();

    }

    /**
     * Current search text, sent with every ads page request; the search listeners and the close
     * button replace it.
     */
    String keyword = "";

    private void initialization() {
        // The toolbar becomes the action bar with no up arrow; the layout's own back buttons
        // handle leaving the screen.
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Ties the view to this activity's searchable configuration, and the maximum width lets
        // the field stretch across the toolbar.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Not iconified, so the text field shows open at once instead of hiding behind the
        // magnifier icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_ads));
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

        // The inner text field, close button and magnifier icon are found by appcompat's own ids
        // so they can be tinted with search_color_text.
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        editText.setTextColor(getResources().getColor(R.color.search_color_text));

        ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);

        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchIcon.setColorFilter(getResources().getColor(R.color.search_color_text));

        // Every submit and every text change starts a new search: page goes back to 1 and more to
        // false, so the next onNext replaces the list. Typing "abc" fires three changes; each
        // getAds cancels the request before it, so only the results for "abc" stay.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // Qualified because the parameter has the same name as the field.
                ProfileViewAsOwnerActivity.this.keyword = keyword;
                page = 1;
                more = false;
                count = 0;
                getAds();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                keyword = newText;
                Tools.log("keyword ", keyword);

                page = 1;
                more = false;
                count = 0;
                getAds();

                // Returning false leaves SearchView free to take its default action on the change
                // as well.
                return false;
            }
        });

        closeButton.setColorFilter(getResources().getColor(R.color.search_color_text));
        searchIcon.setColorFilter(getResources().getColor(R.color.search_color_text));

        editText.setHintTextColor(getResources().getColor(R.color.search_color_text));
        editText.setTextColor(getResources().getColor(R.color.search_color_text));

        // Clearing the query and resetting paging here brings back the unfiltered list. The false
        // argument keeps setQuery from submitting. Clearing a typed query fires the text listener,
        // which reloads already, so only an empty query reloads here.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = "";
                page = 1;
                more = false;
                count = 0;
                if (searchView.getQuery().length() > 0) searchView.setQuery("", false);
                else getAds();
            }
        });


        // The header and ads requests start together; neither waits for the other's result.
        title.setText(getString(R.string.profile));
        getCustomer();
        getAds();

    }

    /**
     * The whole profile layout stays hidden until the customer request succeeds. An HTTP error
     * shows its message, and an IOException reports a connection problem.
     */
    private void getCustomer() {
        mProgressView.setVisibility(View.VISIBLE);
        parentLay.setVisibility(View.GONE);

        // The customer is picked by the stored bearer token and id, with country and language. The
        // request runs on a new thread and the answer comes back on the main thread, so the
        // callbacks can touch views.
        subscription = WebService.getInstance()
                .getRouter()
                .getCustomer(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId(),
                        settings.getCountry().getId(),
                        language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (e instanceof HttpException) {

                            //We had non-2XX http error
                            HttpException httpException = (HttpException) e;
                            snack(httpException.getMessage());
                        } else {
                            if (e instanceof IOException) {
                                showConnectionStatus(false);
                            }
                        }
                    }

                    @Override
                    public void onNext(CustomerResponse customerResponse) {


                        // The body carries its own status. On success the layout is shown and
                        // filled. On failure, code 501 goes to Tools.apiError with the profile
                        // error text and any other code shows the server's description; in both
                        // failure cases the layout stays hidden.
                        if (customerResponse.getError().isStatus()) {
                            parentLay.setVisibility(View.VISIBLE);
                            setupCustomer(customerResponse.getResponse());
                        } else {
                            if (customerResponse.getError().getCode() == 501) {
                                Tools.apiError(ProfileViewAsOwnerActivity.this, getResources().getString(R.string.apiError_GetProfile));
                            } else {

                                snack(customerResponse.getError().getDesc());
                            }
                        }


                    }
                });
    }

    /**
     * Fills the header; each counter has its label and number on two lines, for example the
     * followers label, a line break, then 12.
     */
    private void setupCustomer(Customer customer) {
        this.customer = customer;
        firstname.setText(this.customer.getName() + " " + this.customer.getS_name());

        follower.setText(getResources().getString(R.string.followers) + "\n" + this.customer.getFollwers_count());
        following.setText(getResources().getString(R.string.following) + "\n" + this.customer.getFollwing_count());
        ads.setText(getResources().getString(R.string.advertising) + "\n" + this.customer.getNo_adds());


        // The photo loads in two steps: first from Picasso's cache only (OFFLINE); on a miss it
        // tries again over the network, and a second failure shows the placeholder. The spinner
        // shows only while one of these loads runs. With no image name the placeholder is set at
        // once and the spinner is left as it is.
        if (this.customer.getImage() != null && !this.customer.getImage().isEmpty()) {
            customer_progress.setVisibility(View.VISIBLE);
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + this.customer.getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_placeholder_image)
                    .into(mPhoto, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            customer_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (ProfileViewAsOwnerActivity.this.customer.getImage() != null
                                    && !ProfileViewAsOwnerActivity.this.customer.getImage().isEmpty()) {
                                Picasso.with(ProfileViewAsOwnerActivity.this).load(Constants.APP_BASE_IMAGE + ProfileViewAsOwnerActivity.this.customer.getImage())
                                        .placeholder(R.drawable.ic_placeholder_image)
                                        .into(mPhoto, new com.squareup.picasso.Callback() {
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
            mPhoto.setImageResource(R.drawable.ic_placeholder_image);
        }

    }

    /**
     * Each social button opens the matching link from the customer through Tools.openSocial, or
     * shows a snackbar naming the missing account when the link is null or empty.
     */
    @BindClick(R.id.facebook_btn)
    private void facebook_btn() {

        if (customer.getFacebook() != null && !customer.getFacebook().isEmpty()) {
            Tools.openSocial(this, customer.getFacebook());
        } else {
            snack(getResources().getString(R.string.facebookNo));
        }
    }

    @BindClick(R.id.twitter_btn)
    private void twitter_btn() {

        if (customer.getTwitter() != null && !customer.getTwitter().isEmpty()) {
            Tools.openSocial(this, customer.getTwitter());
        } else {
            snack(getResources().getString(R.string.twitterNo));
        }
    }

    @BindClick(R.id.google_btn)
    private void google_btn() {

        // This button reads the customer's YouTube link.
        if (customer.getYoutube() != null && !customer.getYoutube().isEmpty()) {
            Tools.openSocial(this, customer.getYoutube());
        } else {
            snack(getResources().getString(R.string.youtubeNo));
        }
    }

    @BindClick(R.id.instagram_btn)
    private void instagram_btn() {

        if (customer.getInstagram() != null && !customer.getInstagram().isEmpty()) {
            Tools.openSocial(this, customer.getInstagram());
        } else {
            snack(getResources().getString(R.string.instagramNo));
        }
    }

    @BindClick(R.id.share)
    void share() {
        Tools.share(this, customer.getUrl());
    }

    @BindClick(R.id.qr_btn)
    void qr_btn() {

        QRDialog.Builder builder = new QRDialog.Builder(this);
        builder.setCode(customer.getUrl())
                .setCopyButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        Tools.copy(ProfileViewAsOwnerActivity.this, customer.getUrl());
                    }
                })
                .setShareButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // Each tap of Share adds a new picture titled "QR" to the device's media
                        // store.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                                builder.getBitmap(), "QR", null);
                        // insertImage answers null when the media store refuses it; the text is
                        // shared alone then.
                        Uri screenshotUri = path == null ? null : Uri.parse(path);

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/png");
                        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().
                                getString(R.string.qr_profile) + "\n\n" + customer.getUrl());
                        startActivity(Intent.createChooser(intent, "Share"));
                    }
                })
                .build();

    }

    /**
     * Loads one page of the customer's active ads for the current keyword. The first page builds
     * the grid through setUp, and later pages are appended to the same list. With last_page 3 the
     * calls go: page 1 gives more true and page 2, page 2 gives more true and page 3, page 3 gives
     * more false, and scrolling stops asking for pages.
     */
    private void getAds() {

        mProgressView.setVisibility(View.VISIBLE);
        // A new search cancels the page still on its way, so only the latest keyword answers.
        if (adsSubscription != null) {
            adsSubscription.unsubscribe();
        }
        adsSubscription = WebService.getInstance()
                .getRouter()
                .getMyAds(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId() + "",
                        settings.getCountry().getId(),
                        language, keyword, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdsResp>() {
                    @Override
                    public void onCompleted() {
                        // The spinner is hidden when the request ends, whether it completed or
                        // failed.
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(AdsResp adsResp) {
                        // The list is cleared after a new search; after resetAdds, more is true
                        // but the list has already been emptied.
                        if (!more)
                            adsActiveArrayList.clear();
                        mProgressView.setVisibility(View.GONE);
                        adsActiveArrayList.addAll(adsResp.getResponse().getActive().getData());

                        // Compared with the page just loaded, before it is incremented below.
                        more = adsResp.getResponse().getActive().getLast_page() > page;
                        // The first page builds the layout manager and adapter over the list;
                        // later pages only tell the existing adapter that the list grew.
                        if (page == 1) {
                            page++;
                            setUp();
                        } else {
                            page++;
                            adsActiveAdapter.notifyDataSetChanged();
                        }

                        // The grid and its controls appear once there is at least one ad; an empty
                        // result leaves their visibility as it was.
                        if (adsActiveArrayList.size() > 0) {
                            recyclerviewActive.setVisibility(View.VISIBLE);
                            control.setVisibility(View.VISIBLE);
                        }

                        count = adsActiveArrayList.size();
                    }
                });

    }

    /**
     * Builds a fresh layout manager with grid columns and a fresh adapter with style type over the
     * same list, so switching views needs no reload. It runs after the first page and on each view
     * switch. Each call also sets a new scroll listener in place of the old one.
     */
    private void setUp() {

        recyclerviewActive.setLayoutManager(new GridLayoutManager(this, grid));

        adsActiveAdapter = new AdsAdapter(adsActiveArrayList,
                this,
                true,
                type,
                new OnAdsClickListener() {
                    @Override
                    public void onItemClick(Ads ads, int index) {

                        Intent intent = new Intent(ProfileViewAsOwnerActivity.this, ProductViewActivity.class);
                        // The product screen gets the tapped ad's id, the list
                        // Tools.getProductsList builds from the loaded ads and that ad, and the
                        // size of that list.
                        intent.putExtra("products", new ProductsSwipe(
                                ads.getId(),
                                0,
                                Tools.getProductsList(adsActiveArrayList, ads)
                                        .size(),
                                Tools.getProductsList(adsActiveArrayList, ads)));

                        intent.putExtra("position", index);

                        intent.putExtra("product_id", ads.getId() + "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onSettingClick(ImageView v, Ads ads, int index) {

                        // menuOption receives only an option number, so the chosen ad and its
                        // position are kept here for it.
                        product = ads;
                        selected_position = index;
                        productOwnerFragment = new ProductOwnerBottomFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", ads);
                        productOwnerFragment.setArguments(bundle);
                        productOwnerFragment.show(getSupportFragmentManager(), productOwnerFragment.getTag());
                    }

                    @Override
                    public void onWishClick(Ads ads, int index) {
                        likeAds(false, ads, index);
                    }

                    @Override
                    public void onDoubleViewClick(Ads ads, int index) {

                        // The packages screen gets the ad, its id and list position as strings,
                        // and type "1".
                        intent = new Intent(ProfileViewAsOwnerActivity.this, ProductPackagesActivity.class);
                        intent.putExtra("post", ads);

                        intent.putExtra("id", ads.getId() + "");
                        intent.putExtra("index", "" + index);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    }
                });

        recyclerviewActive.setAdapter(adsActiveAdapter);

        if (parentLay != null)
            parentLay.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // load the next page once scrolled to the bottom
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())
                            && adsActiveArrayList.size() > 0 && more) {
                        getAds();
                    }
                }
            });

    }

    /**
     * Maps the bottom sheet's option to an action on the stored ad: 1 edit and 2 repost (request
     * 100, full reload when updated), 3 out of stock after confirmation, 4 report, 5 delete
     * (request 101, the item is removed by index), and 6 pin or unpin after confirmation. The
     * sheet and the stored ad must exist, which onSettingClick ensures.
     */
    public void menuOption(int index) {

        productOwnerFragment.dismiss();
        if (index == 1) {
            //edit
            Intent intent = new Intent(ProfileViewAsOwnerActivity.this, ProductEditActivity.class);
            intent.putExtra("post", product);
            // Request code 100 is also used for editing the profile, so any of these results with
            // an "update" flag reloads the ad list.
            startActivityForResult(intent, 100);
        } else if (index == 2) {
            //repost
            Intent intent = new Intent(ProfileViewAsOwnerActivity.this, ProductPackagesRePostActivity.class);
            intent.putExtra("product_id", product.getId() + "");
            intent.putExtra("post", product);
            startActivityForResult(intent, 100);
        } else if (index == 3) {
            //out of stock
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
        } else if (index == 4) {
            //report
            Intent intent = new Intent(ProfileViewAsOwnerActivity.this, ProductReportActivity.class);
            intent.putExtra("product_id", product.getId() + "");
            intent.putExtra("product", product);
            startActivity(intent);
        } else if (index == 5) {
            //delete
            Intent intent = new Intent(ProfileViewAsOwnerActivity.this, ProductDeleteActivity.class);
            intent.putExtra("post", product);
            intent.putExtra("index", "" + selected_position);
            startActivityForResult(intent, 101);
        } else if (index == 6) {
            //pin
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

    /**
     * Sends the flipped pin flag: is_pinned 0 sends 1, any other value sends 0. The flag is read
     * from the stored product, which is the same ad menuOption passes in. Any answer reloads the
     * list from page 1 instead of changing the one item.
     */
    private void pinProduct(Ads ads, int index) {

        subscription = WebService.getInstance()
                .getRouter()
                .pinProduct(settings.getCustomerTokenBearer(),
                        ads.getId(),
                        product.getIs_pinned() == 0 ? 1 : 0,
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

                        resetAdds();
                    }
                });
    }

    /**
     * Starts the ad list again from page 1. The list is emptied here, so even though more is true,
     * onNext appends to an empty list, which gives the same result as replacing it.
     */
    private void resetAdds() {
        page = 1;
        more = true;
        count = 0;
        adsActiveArrayList.clear();
        getAds();
    }

    private void setOutOfStock(Ads ads, int index) {
        // On a successful status only the local item changes: its quantity becomes 0 and the grid
        // redraws, with no reload. The position is the one stored when the settings icon was
        // tapped.
        subscription = WebService.getInstance()
                .getRouter()
                .setOutOfStock(settings.getCustomerTokenBearer(),
                        ads.getId(),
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
                        if (!response.getError().isStatus()) {
                            snack(response.getError().getDesc());
                            return;
                        }

                        // Relies on the list still holding that ad at the stored position when the
                        // answer arrives.
                        adsActiveArrayList.get(index).setQuantity(0);
                        adsActiveAdapter.notifyDataSetChanged();
                        snack(getResources().getString(R.string.setOutOfStockDone));
                    }
                });
    }

    private void likeAds(boolean checked, Ads ads, int index) {
        // Sends a like request for the ad; on an answer it logs the response as JSON, puts the
        // same ad object back at its position and redraws.
        subscription = WebService.getInstance()
                .getRouter()
                .setAdsLike(settings.getCustomerTokenBearer(),
                        ads.getId(),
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
                        Tools.log("json ", new Gson().toJson(response));

                        adsActiveArrayList.set(index, ads);

                        adsActiveAdapter.notifyDataSetChanged();


                    }
                });
    }

    @BindClick(R.id.filter)
    private void add() {
        Intent intent = new Intent(ProfileViewAsOwnerActivity.this, ProductAddActivity.class);
        startActivity(intent);
    }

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
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes need RESULT_OK and an "update" extra equal to "true". Code 100 reloads the
        // ads; code 101 removes the ad at the position returned in "object", which must be a
        // numeric string or parseInt throws NumberFormatException.
        if (100 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                resetAdds();
            }
        } else if (101 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                adsActiveArrayList.remove(Integer.parseInt(data.getStringExtra("object")));
                adsActiveAdapter.notifyDataSetChanged();
            }
        }

    }

    @BindClick(R.id.cart)
    private void cart() {
        // Opened with request code 1, which onActivityResult does not handle; the cart badge is
        // refreshed by onResume instead.
        startActivityForResult(new Intent(ProfileViewAsOwnerActivity.this, CartListActivity.class), 1);
    }

    @BindClick(R.id.search)
    private void search() {
        startActivity(new Intent(ProfileViewAsOwnerActivity.this, SearchActivity.class));
    }

    @BindClick(R.id.toolbarChat)
    private void toolbarChat() {
        // Opens the chat list only for a signed-in customer, and otherwise sends the user to login
        // through Tools.goLogin2.
        if (settings.isCustomerLogin())
            startActivity(new Intent(ProfileViewAsOwnerActivity.this, ChatListActivity.class));
        else
            Tools.goLogin2(ProfileViewAsOwnerActivity.this);
    }

    @BindClick(R.id.customer_photo)
    void customer_photo() {
        Intent intent = new Intent(ProfileViewAsOwnerActivity.this, ProductImage2Activity.class);
        // The full image address is the app's image base followed by the customer's image name.
        intent.putExtra("image", Constants.APP_BASE_IMAGE + customer.getImage());
        startActivity(intent);
    }


    @BindClick(R.id.edit)
    private void edit() {
        // Shares request code 100 with ad edit and repost, so an "update" result from the profile
        // editor reloads the ad list.
        startActivityForResult(new Intent(ProfileViewAsOwnerActivity.this, ProfileUpdateActivity.class), 100);
    }

    @BindClick(R.id.Following)
    private void Following() {
        startActivity(new Intent(ProfileViewAsOwnerActivity.this, FollowingActivity.class));
    }

    @BindClick(R.id.Follower)
    private void Follower() {
        startActivity(new Intent(ProfileViewAsOwnerActivity.this, FollowersActivity.class));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on each return to this screen, for example after leaving the cart.
        checkCart();
    }

    /**
     * Copies the cart and chat counts from settings onto the toolbar badges. A count of zero, or
     * missing chat counts, hides the badge with INVISIBLE, which keeps its space in the layout.
     */
    private void checkCart() {


        if (settings.getCartCount() > 0) {
            cartCount.setText(settings.getCartCount() + "");
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.INVISIBLE);
        }

        if (settings.getCounts() != null) {
            if (settings.getCounts().getChats() > 0) {
                chatCount.setText(settings.getCounts().getChats() + "");
                chatCount.setVisibility(View.VISIBLE);
            } else {
                chatCount.setVisibility(View.INVISIBLE);
            }
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }
    }

    @BindClick(R.id.back)
    private void back() {
        // Goes through onBackPressed, so the on-screen back button and the system back both end in
        // finish().
        this.onBackPressed();
    }

    @Override
    @BindClick(R.id.btn_back)
    public void onBackPressed() {
        finish();
    }

}
