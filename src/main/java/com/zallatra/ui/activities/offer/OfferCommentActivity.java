/*
 * Displays the comments on one offer, taken from the "offer" extra, and lets a signed-in customer
 * add or delete comments or open a commenter's profile. All comments live in commentsList, which
 * the adapter shows by reference. The list fetch, the add call and the delete call each mutate
 * commentsList in place and then notify the adapter. Each network call is an RxJava subscription
 * that runs on a new thread, delivers on the main thread, and drives the swipe-refresh spinner. A
 * pull-to-refresh and a successful add both clear the list before calling getComments, because
 * that method appends the server response rather than replacing it.
 */
package com.zallatra.ui.activities.offer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Offers;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.response.OffersCommentResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.adapters.offer.OfferCommentsAdapter;
import com.zallatra.ui.interfaces.OnOffersCommentClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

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

@BindLayout(R.layout.activity_offer_comment_list)
public class OfferCommentActivity extends AppActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.comment_et)
    EditText comment_et;


    /**
     * Must be supplied through the "offer" extra, because getComments and sendComment read its id
     * without a null check.
     */
    Offers offers;
    /**
     * Shared by reference with the adapter, so changes are made in place and followed by
     * notifyDataSetChanged rather than by swapping the list.
     */
    ArrayList<OffersComment> commentsList = new ArrayList<>();
    OfferCommentsAdapter offerCommentsAdapter;
    /**
     * Holds only the most recently started request; each new call overwrites it.
     */
    Subscription subscription;
    /**
     * Stays 0 when no customer is logged in or the stored customer info is null, and that value is
     * what the list request sends.
     */
    int user_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.about_dalili));
        }
        title.setText(getResources().getString(R.string.addComment));
        if(getIntent().getSerializableExtra("offer") != null){
            offers = (Offers) getIntent().getSerializableExtra("offer");
        }

        if (settings.isCustomerLogin()) {
            if (settings.getCustomerInfo(this) != null) {
                user_id = settings.getCustomerInfo(this).getId();
            }
        }

        // The adapter must exist before getComments runs, since its onNext calls
        // offerCommentsAdapter.notifyDataSetChanged.
        setUpList();
        getComments();

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because onNext appends with addAll; without it every
                // refresh would repeat each comment once more.
                commentsList.clear();
                offerCommentsAdapter.notifyDataSetChanged();
                getComments();
            }
        });
    }


    private void getComments(){
        swipeRefreshLayout.setRefreshing(true);
        // Sends the bearer token, offer id, current user id, language and country id; the spinner
        // stays on until onNext, onCompleted or onError turns it off.
        subscription = WebService.getInstance().getRouter().getOffersCommentList(settings.getCustomerTokenBearer(),offers.getId(),user_id,settings.getLanguage(),settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OffersCommentResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Only an IOException shows the connection status; HTTP and any other
                        // errors just stop the spinner and leave the list as it was.
                        if (e instanceof HttpException) {
                            // We had non-2XX http error
                            HttpException httpException = (HttpException) e;
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                            // A network or conversion error happened
                        } else {
                            e.getMessage();
                        }
                    }
                    @Override
                    public void onNext(OffersCommentResponse response) {
                        swipeRefreshLayout.setRefreshing(false);
                        commentsList.addAll(response.getResponse());
                        offerCommentsAdapter.notifyDataSetChanged();
                        // With the list empty after the append, for example a response of zero
                        // comments on a cleared list, the empty view shows and the RecyclerView
                        // hides.
                        if(commentsList.size() > 0){
                            empty_tv.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        }else{
                            empty_tv.setVisibility(View.VISIBLE);
                            recyclerview.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void setUpList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);

        offerCommentsAdapter = new OfferCommentsAdapter(commentsList, this,true, new OnOffersCommentClickListener() {
            @Override
            public void onOffer(OffersComment offersComment, int position) {
                Intent intent;
                // Opens the owner version of the profile only when a customer is logged in and the
                // stored customer's id equals the comment author's id; every other case opens the
                // public profile.
                if(settings.isCustomerLogin() && settings.getCustomerInfo(OfferCommentActivity.this).getId() == offersComment.getUser().getId()){
                    intent = new Intent(OfferCommentActivity.this, ProfileViewAsOwnerActivity.class);
                } else {
                    intent = new Intent(OfferCommentActivity.this, ProfileViewAsActivity.class);
                }
                // The author id is sent as a String built by concatenation, so the receiving
                // screen must read "customer_id" as a string.
                intent.putExtra("customer_id", "" + offersComment.getUser().getId());
                startActivity(intent);
            }

            @Override
            public void onDelete(OffersComment offersComment, int pos) {
                // Guests get no dialog at all; for a logged-in customer the delete only runs from
                // the positive button, and cancel just closes the dialog.
                if (settings.isCustomerLogin()){
                    new AlertDialog.Builder(OfferCommentActivity.this)
                            .setType(3)
                            .setTitle(getResources().getString(R.string.deleteComment))
                            .setMessage(getResources().getString(R.string.deleteCommentMessage))
                            .setImage(R.drawable.ic_delete_comment)
                            .setAnimation(Animation.POP)
                            .setNegativeButton(getResources().getString(R.string.cancel), null)
                            .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                                @Override
                                public void onClick() {
                                    deleteComment(offersComment, pos);
                                }
                            }).build();
                }

            }

            // Reply clicks are received from the adapter but cause no action here.
            @Override
            public void onReplyClick(OffersComment offersComment, int pos) {

            }
        });
        recyclerview.setAdapter(offerCommentsAdapter);
    }



    private void deleteComment(OffersComment offersComment, int pos){
        swipeRefreshLayout.setRefreshing(true);
        // Sends the comment id and the logged-in customer's id, passed in two argument positions,
        // along with token, language and country.
        subscription = WebService.getInstance().getRouter().deleteOfferComment(settings.getCustomerTokenBearer(), offersComment.getId(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), settings.getLanguage(), settings.getCountry().getId())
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
                        Tools.showMessage(OfferCommentActivity.this, getResources().getString(R.string.CommentDeleted));
                        // Removes by object equality with remove(Object), so the position argument
                        // is not consulted and the list is updated locally without a refetch.
                        commentsList.remove(offersComment);
                        offerCommentsAdapter.notifyDataSetChanged();


                    }
                });
    }

    @BindClick(R.id.sendBt)
    private void sendComment(){
        if (!settings.isCustomerLogin()) {
            // Guests are sent to the login screen, and nothing typed is sent.
            Tools.goLogin2(this);
        } else {
            String commentStr = comment_et.getText().toString();
            // Only a zero-length string is rejected; text made only of spaces is still posted.
            if(!commentStr.isEmpty()){
                hideInputType();
                hideKeyboard(this, comment_et);
                swipeRefreshLayout.setRefreshing(true);
                // The offer id is turned into a String by concatenation, while the customer id
                // goes in twice as an int.
                subscription = WebService.getInstance().getRouter().AddOfferComment(settings.getCustomerTokenBearer(),""+ offers.getId(), settings.getCustomerInfo(this).getId(), settings.getCustomerInfo(this).getId(), settings.getLanguage(),commentStr, settings.getCountry().getId())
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
                                // On success the input is cleared and the whole list is cleared
                                // and fetched again, so the new comment appears as the server
                                // returns it.
                                comment_et.setText("");
                                commentsList.clear();
                                offerCommentsAdapter.notifyDataSetChanged();
                                getComments();
                                snack(getResources().getString(R.string.CommentAdded));
                            }
                        });
            }else{
                // An empty submission shows the required-field error on the input box instead of
                // calling the server.
                comment_et.setError(getResources().getString(R.string.error_field_required));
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
        // Finishes without calling setResult, so the caller gets the default cancelled result.
        finish();
    }
}
