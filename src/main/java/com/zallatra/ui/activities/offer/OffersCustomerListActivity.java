/*
 * Lists the signed-in customer's own offers in pages. getOffers asks for the page held in page,
 * and onNext either replaces the list (page 1) or appends to it, then advances page and sets more.
 * Pull-to-refresh and a changed offer after editing reset page to 1, and scrolling asks for the
 * next page while more is true and at least ten offers are held. Row taps open details or
 * comments, share or like, and the more button hands the row's offer to menuOption through offer.
 * Deleting goes to the server first and removes the row only on success, and a 401 from either
 * request signs the user out.
 */
package com.zallatra.ui.activities.offer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Offers;
import com.zallatra.data.response.OfferResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.adapters.EndlessRecyclerOnScrollListener;
import com.zallatra.ui.adapters.offer.OffersMyAdapter;
import com.zallatra.ui.fragments.bottomsheet.MenuBottomFragment;
import com.zallatra.ui.interfaces.OnOffers2ClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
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
 * "My offers": the signed-in customer's offers, pending ones included, page by page. Each row's
 * more button opens MenuBottomFragment, which calls back menuOption (1 edit, 2 delete). Started with
 * no extras from the profile and from OfferAddSuccessActivity. MenuBottomFragment recognises this
 * host by its simple class name, so the name must stay as it is.
 */
@BindLayout(R.layout.activity_offers_customer_list)
public class OffersCustomerListActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.empty_icon)
    AppCompatImageView empty_icon;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Passed to OffersMyAdapter in setUpOffers; every change to it here is followed by
     * notifyDataSetChanged.
     */
    ArrayList<Offers> offersList = new ArrayList<>();
    OffersMyAdapter offersAdapter;
    /**
     * Holds only the most recent request, list or delete, and onDestroy cancels that one.
     */
    Subscription subscription;
    MenuBottomFragment menuFragment;
    /**
     * The offer whose more button was tapped last; menuOption acts on it.
     */
    Offers offer;
    /**
     * Next page to request. A reload sets it back to 1, which also makes onNext replace the list.
     */
    int page = 1;
    /**
     * True while the last page returned offers, so scrolling may ask for the next one.
     */
    boolean more = false;
    Tools.ToolsCallBackOffer toolsCallBackOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        // Without a signed-in customer, Tools.goLogin is called and the screen finishes at once;
        // initialization never runs, so no request is made.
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.myOffersTitle));
        }

        // Glide plays the offers animation in the empty-state icon.
        Glide.with(this).load(R.raw.gif_offers).into(empty_icon);

        toolsCallBackOffer = new Tools.ToolsCallBackOffer() {
            @Override
            public void setOnReturnLike(int offerId, boolean like, String msg) {
                // The adapter has already flipped the row; only the server's message is shown.
                Tools.showMessage(OffersCustomerListActivity.this, msg);
            }
        };

        // The adapter is created before the first request because onNext calls
        // notifyDataSetChanged on it.
        setUpOffers();
        getOffers();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes onNext clear the list before adding the fresh
                // results.
                page = 1;
                getOffers();
            }
        });
    }

    private void getOffers() {
        // The refresh spinner is also the loading indicator for every request on this screen.
        swipeRefreshLayout.setRefreshing(true);
        // The same customer id is sent twice, and the last list argument is built as a one-item
        // bracketed list, e.g. customer 42 gives "[42]".
        int customerId = settings.getCustomerInfo(this).getId();
        subscription = WebService.getInstance().getRouter()
                .getOffersMyList(settings.getCustomerTokenBearer(), customerId, customerId,
                        settings.getCountry().getId(), "[]", "[]", "[]", "[" + customerId + "]", language, page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OfferResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Among HTTP errors only a 401 is acted on; any other one just stops the
                        // spinner.
                        if (e instanceof HttpException) {
                            if (((HttpException) e).code() == 401) {
                                goLogin();
                            }
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        }
                    }

                    @Override
                    public void onNext(OfferResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (page == 1) {
                            offersList.clear();
                        }
                        // A null response or null data counts as an empty page.
                        ArrayList<Offers> data = response.getResponse() != null ? response.getResponse().getData() : null;
                        // more follows whether this page had any offers; e.g. a page of 10 sets it
                        // true and page becomes 2, while an empty page sets it false and leaves
                        // the list as it was.
                        more = data != null && data.size() > 0;
                        if (more) {
                            offersList.addAll(data);
                        }
                        // page advances even after an empty page, so the next request asks for the
                        // page after that one.
                        page++;
                        offersAdapter.notifyDataSetChanged();
                        // Runs after every load, so the empty view appears when page 1 comes back
                        // empty.
                        showEmpty();
                    }
                });
    }

    /**
     * Swaps between the list and the empty view, with the background colour following.
     */
    private void showEmpty() {
        if (offersList.size() > 0) {
            empty_tv.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            parentLay.setBackgroundColor(getResources().getColor(R.color.background_list));
        } else {
            parentLay.setBackgroundColor(getResources().getColor(R.color.white));
            empty_tv.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
        }
    }

    private void setUpOffers() {
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(llm);
        offersAdapter = new OffersMyAdapter(offersList, this, new OnOffers2ClickListener() {
            @Override
            public void onOffer(Offers offers, int position) {
                Intent intent = new Intent(OffersCustomerListActivity.this, OffersDetailsActivity.class);
                // The id is sent as a string under "offer_id".
                intent.putExtra("offer_id", offers.getId() + "");
                startActivity(intent);
            }

            @Override
            public void onLike(Offers offers, int position) {
                // Both ids are sent as strings, and the result arrives in
                // toolsCallBackOffer.setOnReturnLike.
                Tools.likeOffer(settings.getCustomerInfo(OffersCustomerListActivity.this).getId() + "", offers.getId() + "",
                        OffersCustomerListActivity.this, toolsCallBackOffer);
            }

            @Override
            public void onComment(Offers offers, int position) {
                Intent intent = new Intent(OffersCustomerListActivity.this, OfferCommentActivity.class);
                intent.putExtra("offer", offers);
                startActivity(intent);
            }

            @Override
            public void onShare(Offers offers, int position) {
                Tools.share(OffersCustomerListActivity.this, offers.getLink());
            }

            @Override
            public void onMore(ImageView imageView, Offers offers, int position) {
                // Kept for menuOption, which runs after the sheet's edit or delete button.
                offer = offers;
                menuFragment = new MenuBottomFragment();
                menuFragment.show(getSupportFragmentManager(), menuFragment.getTag());
            }
        });
        recyclerview.setAdapter(offersAdapter);
        // The listener works from the layout manager set above, so setLayoutManager must come
        // first.
        recyclerview.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Pages hold 10 offers, so fewer than 10 means there is nothing more to ask for.
                if (offersList.size() >= 10 && more) {
                    getOffers();
                }
            }
        });
    }

    /**
     * Called by MenuBottomFragment with 1 (edit) or 2 (delete) for the offer kept by onMore.
     */
    public void menuOption(int option) {
        // The sheet is dismissed first, whichever option was picked.
        menuFragment.dismiss();

        // Any value other than 1 takes the delete path.
        if (option == 1) {
            Intent intent = new Intent(this, OfferEditActivity.class);
            intent.putExtra("offer", offer);
            // Request code 100 is matched in onActivityResult to reload after an edit.
            startActivityForResult(intent, 100);
        } else {
            // Deletion waits for this dialog's positive button; cancel does nothing.
            new AlertDialog.Builder(this)
                    .setType(3)
                    .setTitle(getResources().getString(R.string.deleteOfferTitle))
                    .setMessage(getResources().getString(R.string.deleteOfferMessage))
                    .setImage(R.drawable.ic_delete_comment)
                    .setAnimation(Animation.POP)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                        @Override
                        public void onClick() {
                            // offer is read when the button is pressed, so it is the offer kept by
                            // the last onMore.
                            deleteOffer(offer);
                        }
                    }).build();
        }
    }

    private void deleteOffer(final Offers offers) {
        // The same refresh spinner serves as the indicator for the delete request.
        swipeRefreshLayout.setRefreshing(true);
        int customerId = settings.getCustomerInfo(this).getId();
        subscription = WebService.getInstance().getRouter()
                .offerDelete(settings.getCustomerTokenBearer(), customerId, customerId, offers.getId(),
                        language, settings.getCountry().getId())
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
                        // The same 401 handling applies as in the list request; other HTTP errors
                        // only stop the spinner, and the offer stays listed.
                        if (e instanceof HttpException) {
                            if (((HttpException) e).code() == 401) {
                                goLogin();
                            }
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.getError().isStatus()) {
                            // The offer leaves the list only once the server has deleted it.
                            offersList.remove(offers);
                            offersAdapter.notifyDataSetChanged();
                            // showEmpty switches to the empty view once the last offer has been
                            // deleted.
                            showEmpty();
                            snack(getResources().getString(R.string.offerDeleted));
                        } else {
                            // A refused delete shows the server's description and keeps the row.
                            snack(response.getError().getDesc());
                        }
                    }
                });
    }

    /**
     * An expired session signs out and opens login, as the activation screens do.
     */
    private void goLogin() {
        settings.logout();
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        // NEW_TASK is needed because the activity is started from the application context;
        // CLEAR_TOP removes any activities above an existing login screen in that task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // This screen is finished too, so it is not left behind the login screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OfferEditActivity always answers RESULT_OK; "update" says whether the offer changed.
        if (100 == requestCode && resultCode == RESULT_OK && data != null
                && "true".equals(data.getStringExtra("update"))) {
            // Reloading from page 1 replaces the whole list, so the edited offer shows its new
            // data.
            page = 1;
            getOffers();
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
        // Up and back both just close the screen.
        finish();
    }
}
