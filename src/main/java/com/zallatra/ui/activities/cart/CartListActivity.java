/*
 * Shows the shopping cart. A logged-in customer's cart is fetched from the server with their
 * token. A guest's locally stored cart is sent to the server as a JSON list so it can be priced.
 * Both paths fill the shared cartArrayList and cartRepResponse, then call setCartData, which
 * rebuilds the adapter, posts the item count on the event bus and switches between the filled and
 * empty layouts. Edits and deletes go to the server for customers; for guests they rewrite the
 * stored cart. Either way the cart is reloaded afterwards, and onResume reloads it on every return
 * unless a checkout has just finished.
 */
package com.zallatra.ui.activities.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Cart;
import com.zallatra.data.model.NotificationCount;
import com.zallatra.data.model.ProductBulk;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.response.CartRepResponse;
import com.zallatra.data.response.CartResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.BusProvider;
import com.zallatra.tools.Events.CartNumber;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.search.SearchActivity;
import com.zallatra.ui.adapters.cart.CartAdapter;
import com.zallatra.ui.interfaces.CartClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_cart_list)
public class CartListActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.checkoutLay)
    CardView checkoutLay;
    @BindView(R.id.totalLay)
    CardView totalLay;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.startShoppingLay)
    CardView startShoppingLay;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.itemValue)
    TextView itemValue;

    @BindView(R.id.empty_icon)
    ImageView empty_icon;
    /**
     * Rebuilt on every setCartData call. It is given cartArrayList itself, so changes to that list
     * show after notifyDataSetChanged.
     */
    CartAdapter cartAdapter;
    /**
     * Holds the rows currently shown. Each successful load clears it and refills it from the
     * response, and guest edits change it in place before it is saved back to Settings.
     */
    ArrayList<Cart> cartArrayList = new ArrayList<>();
    /**
     * Body of the most recent successful load, passed whole to the checkout screen. It stays null
     * until a load succeeds.
     */
    CartRepResponse cartRepResponse;
    /**
     * Only the latest request is kept here, because each call reassigns it, so onDestroy can
     * unsubscribe just that one.
     */
    Subscription subscription;
    /**
     * Returned as the "update" extra in onBackPressed. It becomes "true" after a server delete or
     * after checkout reports an update, so the caller can see that the cart changed.
     */
    String status = "false";


    /**
     * Only binds views and wires listeners; the first cart load happens in onResume, which runs
     * right after creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, which uses the bound toolbar, swipeRefreshLayout and
        // other views.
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

        // Loads the animated cart image from a raw resource into the empty-state icon.
        Glide.with(this).load(R.raw.gif_cart).into(empty_icon);
        title.setText(getString(R.string.cart));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Clears the list before reloading so that the onError handlers, which re-show the
            // list only when it has rows, leave it hidden after a failed manual refresh.
            @Override
            public void onRefresh() {
                cartArrayList.clear();
                if (settings.isCustomerLogin()) {
                    getCartList();
                } else {
                    getCartOffline();
                }
            }
        });
    }

    /**
     * Hides the list and shows the spinner until the response arrives; onNext or onError decides
     * what becomes visible again.
     */
    private void getCartList() {
        Tools.log("cart ", "" + settings.getCustomerInfo(this).getId());
        recyclerview.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .cartList(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                        settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CartResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (cartArrayList.size() > 0) {
                            recyclerview.setVisibility(View.VISIBLE);
                        }
                        Tools.apiError(CartListActivity.this, getResources().getString(R.string.apiError_CartList));
                    }

                    @Override
                    public void onNext(CartResponse response) {
                        // isStatus() true marks success here. Only then is the list replaced and
                        // the total shown; a failure leaves the earlier rows untouched.
                        if (response.getError().isStatus()) {
                            if (cartArrayList.size() > 0) {
                                cartArrayList.clear();
                            }
                            cartRepResponse = response.getResponse();
                            swipeRefreshLayout.setRefreshing(false);
                            cartArrayList.addAll(response.getResponse().getCart());
                            // A total of 25.5 becomes the text "25.5"; a null total blanks the
                            // price instead of showing "null".
                            price.setText((response.getResponse().getTotal() != null) ?
                                    response.getResponse().getTotal() + "" :
                                    "");
                            //setup recyclerview
                            setCartData();
                        } else {
                            // Code 501 gets the generic cart error dialog; any other failure code
                            // shows the server's own description in a snackbar.
                            if (response.getError().getCode() == 501) {
                                Tools.apiError(CartListActivity.this, getResources().getString(R.string.apiError_CartList));
                            } else {
                                snack(response.getError().getDesc());
                            }
                        }
                    }
                });
    }

    /**
     * Turns each stored guest entry into a ProductBulk of product id, quantity, colour id, size id
     * and note. The list is serialised with Gson and sent in a single request, so the server
     * returns the same CartResponse shape the customer path gets.
     */
    private void getCartOffline() {

        // Settings.getProductsCart is called again for every access in this block rather than held
        // in a local.
        if (Settings.getProductsCart(this) != null && Settings.getProductsCart(CartListActivity.this).size() > 0) {
            ArrayList<ProductBulk> productBulks = new ArrayList<>();
            for (int i = 0; i < Settings.getProductsCart(CartListActivity.this).size(); i++) {
                // Missing colour is sent as an empty string, while missing size below stays null,
                // so the two are serialised differently.
                String colorId = "";
                if (Settings.getProductsCart(CartListActivity.this).get(i).getColor_obj() != null) {
                    colorId = Settings.getProductsCart(CartListActivity.this).get(i).getColor_obj().getId() + "";
                }

                String sizeId = null;
                if (Settings.getProductsCart(CartListActivity.this).get(i).getSize_obj() != null) {
                    sizeId = Settings.getProductsCart(CartListActivity.this).get(i).getSize_obj().getId() + "";
                }

                productBulks.add(new ProductBulk(Settings.getProductsCart(CartListActivity.this).get(i).getProduct().getId(),
                        Settings.getProductsCart(CartListActivity.this).get(i).getQuantity(),
                        colorId, sizeId,
                        Settings.getProductsCart(CartListActivity.this).get(i).getNote()
                ));
            }
            String bigLis = new Gson().toJson(productBulks);
            recyclerview.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            subscription = WebService.getInstance()
                    .getRouter()
                    .cartListOffline(settings.getCountry().getId(), language, bigLis)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CartResponse>() {
                        @Override
                        public void onCompleted() {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            swipeRefreshLayout.setRefreshing(false);
                            if (cartArrayList.size() > 0) {
                                recyclerview.setVisibility(View.VISIBLE);
                            }
                            Tools.apiError(CartListActivity.this, getResources().getString(R.string.apiError_CartList));
                        }

                        @Override
                        public void onNext(CartResponse response) {
                            if (response.getError().isStatus()) {
                                if (cartArrayList.size() > 0) {
                                    cartArrayList.clear();
                                }
                                cartRepResponse = response.getResponse();
                                swipeRefreshLayout.setRefreshing(false);
                                cartArrayList.addAll(response.getResponse().getCart());
                                price.setText((response.getResponse().getTotal() != null) ?
                                        response.getResponse().getTotal() + "" :
                                        "");
                                //setup recyclerview
                                setCartData();
                            } else {
                                if (response.getError().getCode() == 501) {
                                    Tools.apiError(CartListActivity.this, getResources().getString(R.string.apiError_CartList));
                                } else {
                                    snack(response.getError().getDesc());
                                }
                            }
                        }
                    });
        } else {
            // Same empty state as in setCartData, with the badge count and bus events set to
            // zero.
            BusProvider.getInstance().post(new NotificationCount(0));
            cartCount.setText("0");
            settings.setCartCount(0);
            BusProvider.getInstance().post(new CartNumber(0));
            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
            cartCount.setVisibility(View.INVISIBLE);
            empty_tv.setVisibility(View.VISIBLE);
            startShoppingLay.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
            totalLay.setVisibility(View.GONE);
            checkoutLay.setVisibility(View.GONE);
        }
    }

    /**
     * The badge and bus events count cart lines, while the label below counts units. Lines with
     * quantities 1 and 3 give a badge of "2" and a label of "4" plus the plural string; a single
     * line with quantity 1 gives "1" plus the singular string.
     */
    private void setCartData() {
        // Rebuilding the adapter here means every reload gets a fresh adapter bound to the
        // refilled list.
        setUpCart();
        BusProvider.getInstance().post(new NotificationCount(cartArrayList.size()));
        cartCount.setText("" + cartArrayList.size());
        // The count is stored in settings as well as posted on the bus, so screens that aren't
        // subscribed can read it later.
        settings.setCartCount(cartArrayList.size());
        BusProvider.getInstance().post(new CartNumber(cartArrayList.size()));

        if (cartArrayList.size() > 0) {
            cartCount.setVisibility(View.VISIBLE);

            // The currency label is left as it was when there is no country or no currency code.
            if (settings.getCountry() != null)
                if (settings.getCountry().getCurrency_code() != null) {
                    currency.setText(settings.getCountry().getCurrency_code());
                }
            int totalCount = 0;
            for (int i = 0; i < cartArrayList.size(); i++) {
                totalCount = totalCount + cartArrayList.get(i).getQuantity();
            }

            if (totalCount == 1) {
                itemValue.setText(totalCount + " " + getResources().getString(R.string.item));
            } else {
                itemValue.setText(totalCount + " " + getResources().getString(R.string.items2));
            }

            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
            empty_tv.setVisibility(View.GONE);
            startShoppingLay.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            totalLay.setVisibility(View.VISIBLE);
            checkoutLay.setVisibility(View.VISIBLE);
        } else {
            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
            cartCount.setVisibility(View.INVISIBLE);
            empty_tv.setVisibility(View.VISIBLE);
            startShoppingLay.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
            totalLay.setVisibility(View.GONE);
            checkoutLay.setVisibility(View.GONE);
        }

    }

    /**
     * Each callback keeps the login split: customers call the server and reload, while guests
     * change cartArrayList in place, save it with Settings.setProductsCart and call getCartOffline
     * to re-price.
     */
    private void setUpCart() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);
        cartAdapter = new CartAdapter(cartArrayList, this, new CartClickListener() {
            @Override
            public void onItemClick(Cart model, int position) {
                // Every cart product is gathered so the detail screen can swipe across them.
                // Tools.getProductsList is computed twice, once for the count and once for the
                // list.
                ArrayList<Ads> ads = new ArrayList<>();

                for (int i = 0; i < cartArrayList.size(); i++) {
                    ads.add(cartArrayList.get(i).getProduct());
                }

                Intent intent = new Intent(CartListActivity.this, ProductViewActivity.class);
                // ProductsSwipe gets the tapped product id, 0, the list size and the list. The
                // tapped position and the id as a string are also passed separately.
                intent.putExtra("products", new ProductsSwipe(model.getProduct().getId() , 0 , Tools.getProductsList(ads,model.getProduct()).size(),Tools.getProductsList(ads,model.getProduct())));
                intent.putExtra("position", position);
                intent.putExtra("product_id", model.getProduct().getId()+"");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onQuantityClick(Cart model, int quantity, int position) {
                if (settings.isCustomerLogin()) {
                    editCart(model, quantity, position);
                } else {
                    // position comes from the adapter and indexes cartArrayList directly, so the
                    // two must stay in the same order.
                    cartArrayList.get(position).setQuantity(quantity);
                    cartAdapter.notifyDataSetChanged();
                    Settings.setProductsCart(CartListActivity.this, cartArrayList);
                    // Reloading replaces the local line totals with the prices the server computes
                    // for the new quantity.
                    getCartOffline();
                }
            }

            @Override
            public void onWishClick(Cart model, int position) {
                if (settings.isCustomerLogin()) {
                    Tools.playMusic(CartListActivity.this, 1);
                    likeAds(model, position);
                }
            }

            @Override
            public void onDeleteClick(Cart model, int position) {
                // Nothing is removed until the positive button is pressed; cancelling leaves the
                // cart unchanged.
                new AlertDialog.Builder(CartListActivity.this)
                        .setType(3)
                        .setTitle(getResources().getString(R.string.removeCart))
                        .setMessage(getResources().getString(R.string.removeCartMessage))
                        .setImage(R.drawable.ic_delete_comment)
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                            @Override
                            public void onClick() {
                                if (settings.isCustomerLogin()) {
                                    deleteCart(model);
                                }else{
                                    // remove(Object) drops the first element equal to model, not
                                    // the element at the tapped position.
                                    cartArrayList.remove(model);
                                    cartAdapter.notifyDataSetChanged();
                                    Settings.setProductsCart(CartListActivity.this, cartArrayList);
                                    getCartOffline();
                                }
                            }
                        }).build();
            }
        });
        recyclerview.setAdapter(cartAdapter);
    }

    /**
     * On reply, copies the model's current is_like flag onto the product at position. The new
     * value isn't read from the response, and the list isn't refreshed here.
     */
    private void likeAds(Cart model, int position) {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .setAdsLike(settings.getCustomerTokenBearer(),model.getProduct_id(), language,settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        cartArrayList.get(position).getProduct().setIs_like(model.getProduct().isIs_like());
                    }
                });
    }

    /**
     * The server deletes by the cart line id. After the reply, a snackbar confirms it, status is
     * marked as changed and the whole cart is reloaded, so the local list isn't edited by hand.
     */
    private void deleteCart(Cart model) {
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .cartDelete(settings.getCustomerTokenBearer(), settings.getCustomerInfo(CartListActivity.this).getId(),
                        model.getId(), language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        snack(getResources().getString(R.string.cartDeleted));
                        swipeRefreshLayout.setRefreshing(false);
                        status = "true";
                        getCartList();
                    }
                });
    }

    /**
     * Sends the new quantity for one cart line id. The row isn't updated locally; getCartList
     * refills every row and the total afterwards.
     */
    private void editCart(Cart model, int quantity, int position) {
        Tools.log("cart ", "user_id " + settings.getCustomerInfo(this).getId() + "\n" + model.getId() + " - quantity " + quantity);
        swipeRefreshLayout.setRefreshing(true);
        subscription = WebService.getInstance()
                .getRouter()
                .cartEdit(settings.getCustomerTokenBearer(),
                        model.getId(), quantity, language,
                        settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // reload the cart from the server
                        getCartList();
                    }
                });
    }

    /**
     * Runs on first start and on every return from another screen, so the cart is reloaded each
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A set checkout flag is cleared first so it takes effect only once, then this screen
        // closes instead of reloading.
        if(settings.isCheckout()){
            settings.setCheckout(false);
            finish();
        }else{
            if (settings.isCustomerLogin()) {
                getCartList();
            } else {
                getCartOffline();
            }
        }
    }

    @Override
    protected void onDestroy() {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed so the "update" result is set the same
        // way as with the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Guests are sent to login instead of checkout. Customers pass the last loaded response, and
     * request code 1 lets onActivityResult catch the outcome.
     */
    @BindClick(R.id.checkoutLay)
    private void checkout() {
        if (settings.isCustomerLogin()) {
            Intent intent = new Intent(this, CheckoutSelectActivity.class);
            intent.putExtra("cart", cartRepResponse);
            startActivityForResult(intent, 1);
        } else {
            Tools.goLogin2(this);
        }
    }

    /**
     * Clears the back stack down to the main screen and closes this one.
     */
    @BindClick(R.id.startShoppingLay)
    private void startShopping() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @BindClick(R.id.search)
    private void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.toolbarChat)
    private void toolbarChat() {
        Intent intent = new Intent(this, ChatListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a checkout result with RESULT_OK and update "true" causes a reload. The list is
        // cleared first so a failed reload doesn't re-show the old rows.
        if (1 == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null) {
                    if (data.getStringExtra("update").equals("true")) {
                        status = "true";
                        cartArrayList.clear();
                        getCartList();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK; the caller reads "true" or "false" from the "update"
        // extra to learn whether the cart changed.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
