/*
 * Shows a store's comments and lets a logged-in customer rate the store and post a comment.
 * onCreate binds the views, then reads the store id from a string extra or from a serialized
 * Stores extra, and the Stores extra wins when both are present. With a non-zero id it builds the
 * list, fills the header and starts a fetch. Every fetch goes through getStoreDetails, which
 * appends server comments to commentsList, the list the adapter draws from. A successful post or
 * rating sets status to "true", which onBackPressed hands back to the caller as the "update"
 * extra.
 */
package com.zallatra.ui.activities.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.model.Stores;
import com.zallatra.data.response.StoreCommentsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.adapters.store.StoreCommentsAdapter;
import com.zallatra.ui.interfaces.OnOffersCommentClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_store_comment_list)
public class StoreCommentActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.comment_et)
    EditText comment_et;
    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;
    @BindView(R.id.store_image)
    ImageView store_image;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.login_progress)
    View mProgressView;


    /**
     * Holds only the most recently started request, because each network call overwrites it;
     * onDestroy cancels whatever it holds at that moment.
     */
    Subscription subscription;
    /**
     * Header data; null until the intent extra or a fetch response supplies a store.
     */
    Stores store ;
    /**
     * Sent by both rate() and sendComment(). The rating bar listener updates it, and so does a
     * fetch that finds the logged-in customer's own comment.
     */
    float rating = 0;
    /**
     * Zero means no id was found, and then the list, the header, the first fetch and the
     * pull-to-refresh are never set up.
     */
    int store_id = 0 ;
    StoreCommentsAdapter storeCommentsAdapter ;
    /**
     * The adapter is given this same list object, so any change here shows only after
     * notifyDataSetChanged is called.
     */
    ArrayList<OffersComment> commentsList = new ArrayList<>();
    /**
     * Kept as a string because it is passed back as the "update" result extra; it starts as
     * "false".
     */
    String status ="false";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, which uses the bound views right away.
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
        title.setText(getResources().getString(R.string.Rate));
        // The string extra is converted first; a serialized store then overrides it. For example,
        // store_id "12" together with a store whose id is 7 ends with store_id 7.
        if (getIntent().getStringExtra("store_id") != null){
            store_id = Tools.convertInt(getIntent().getStringExtra("store_id"));
        }
        if (getIntent().getSerializableExtra("store") != null){
            store = (Stores)getIntent().getSerializableExtra("store");
            store_id = store.getId();
        }
        // The adapter is created only inside this branch, so the refresh listener that uses it is
        // registered here too.
        if (store_id != 0){
            setUpList();
            setUpStore();
            getStoreDetails();
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.back_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared first because getStoreDetails appends to it rather than
                // replacing it.
                commentsList.clear();
                storeCommentsAdapter.notifyDataSetChanged();
                getStoreDetails();
            }
        });
        }
        // Registered even when store_id is 0. Each rating change sends a rate request at once,
        // with no separate confirm step.
        customer_rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating = v;
                rate();
            }
        });
    }

    /**
     * Does nothing when store is null. It is called again after a fetch returns store data, so the
     * header can appear late.
     */
    private void setUpStore() {
        if (store != null){
            store_name.setText(store.getName());
            if (store.getImage() != null && !store.getImage().isEmpty()) {
                // Try the cached image first, then fall back to the network
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + store.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(store_image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Second attempt without the offline policy, so Picasso may go to
                                // the network this time.
                                if (store.getImage() != null && !store.getImage().isEmpty()) {
                                    Picasso.with(StoreCommentActivity.this).load(Constants.APP_BASE_IMAGE + store.getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(store_image, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    // Both the cached load and the network load failed,
                                                    // so the fixed placeholder is shown.
                                                    store_image.setImageResource(R.drawable.ic_placeholder_image);
                                                }
                                            });
                                }
                            }
                        });
            }else  store_image.setImageResource(R.drawable.ic_placeholder_image);
        }
    }

    private void setUpList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        // The adapter draws from the shared commentsList and reports taps, deletes and reply
        // clicks back through these callbacks.
        storeCommentsAdapter = new StoreCommentsAdapter(commentsList, this, new OnOffersCommentClickListener() {
            @Override
            public void onOffer(OffersComment comment, int pos) {
                Intent intent;
                // A comment with no user opens no profile.
                if (comment.getUser() == null) return;
                // The owner view opens only when a customer is logged in and their id matches the
                // comment's author. Every other case opens the public profile view.
                if (comment.getUser() != null && settings.isCustomerLogin() &&
                        settings.getCustomerInfo(StoreCommentActivity.this).getId() == comment.getUser().getId()){
                     intent = new Intent(StoreCommentActivity.this,
                            ProfileViewAsOwnerActivity.class);
                }else {
                     intent = new Intent(StoreCommentActivity.this,
                            ProfileViewAsActivity.class);
                }
                // The id is sent as a string, built by appending "" to the int.
                intent.putExtra("customer_id", comment.getUser().getId()+"");
                startActivity(intent);
            }

            @Override
            public void onDelete(OffersComment comment, int pos) {
                  // A confirmation dialog; deleteComment runs only from its positive button.
                  new AlertDialog.Builder(StoreCommentActivity.this)
                        .setType(3)
                        .setTitle(getResources().getString(R.string.deleteComment))
                        .setMessage(getResources().getString(R.string.deleteCommentMessage))
                        .setImage(R.drawable.ic_delete_comment)
                        .setAnimation(Animation.POP)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                            @Override
                            public void onClick() {
                                deleteComment(comment, pos);
                            }
                        })
                        .build();
            }

            @Override
            public void onReplyClick(OffersComment comment, int pos) {
                if (settings.isCustomerLogin()){
                }

            }
        });
        recyclerview.setAdapter(storeCommentsAdapter);
    }

    private void deleteComment(OffersComment comment, int pos) {
        // The customer id is passed in two arguments, followed by store_id, the language and the
        // country id.
        subscription = WebService.getInstance().getRouter().storeDeleteComment(settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this).getId(),
                settings.getCustomerInfo(this).getId(),
                store_id,settings.getLanguage(),settings.getCountry().getId())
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
                        Tools.showMessage(StoreCommentActivity.this,getResources().getString(R.string.CommentDeleted));
                        // Removes the comment locally by object, without a refetch, so the list
                        // changes without reloading from the server.
                        commentsList.remove(comment);
                        storeCommentsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Hides the keyboard, starts the refresh spinner and requests the comments. A response appends
     * to commentsList, picks out the customer's own rating and refreshes the header. Callers clear
     * commentsList first, or the results would be duplicated.
     */
    private void getStoreDetails() {
        hideInputType();
        hideKeyboard(this,comment_et);
        // Stays 0 for a logged-out visitor; it is sent in two arguments of the request.
        int user_id = 0 ;
        if (settings .isCustomerLogin()){
            user_id = settings.getCustomerInfo(this).getId();
        }
        // The spinner is stopped in each of the three callbacks, so it stops on success, on
        // completion and on error.
        swipeRefreshLayout.setRefreshing(true);
        Tools.log("store " ,user_id + " - "+store_id+" - "+settings.getCountry().getId() );

        subscription = WebService.getInstance().getRouter().getStoreComments(settings.getCustomerTokenBearer() ,
                user_id,user_id,store_id,settings.getCountry().getId() ,language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreCommentsResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(StoreCommentsResp response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Appends to the list; the caller is expected to have cleared it already.
                        commentsList.addAll(response.getResponse().getComments());
                        storeCommentsAdapter.notifyDataSetChanged();
                        if (commentsList != null && commentsList.size() > 0){
                            // Pick up the logged-in customer's own rating
                            for (int i = 0 ; i < commentsList.size() ; i++){
                                if (settings.isCustomerLogin()&& commentsList.get(i).getUser() != null &&
                                        settings.getCustomerInfo(StoreCommentActivity.this).getId() == commentsList.get(i).getUser().getId()){
                                    Tools.log("my rate ", commentsList.get(i).getRate()+"");
                                    // If the customer has several comments, the last match wins.
                                    // For example, own rates 3 then 5 leave rating at 5.
                                    rating = commentsList.get(i).getRate() ;
                                }
                            }
                        }
                        // A store in the response replaces the current one and redraws the header.
                        // A missing store leaves the old header as it was.
                        if (response.getResponse().getStore() != null){
                            store = response.getResponse().getStore() ;
                            setUpStore();
                        }

                    }
                });
    }
    /**
     * Bound to the add button. A logged-out user is sent to login, and empty text shows a
     * required-field error on the input without sending anything.
     */
    @BindClick(R.id.add_comment)
    private void sendComment(){
        if (settings.isCustomerLogin()){
            String comment = comment_et.getText().toString();
            if (!comment.isEmpty()){
                mProgressView.setVisibility(View.VISIBLE);
                subscription = WebService.getInstance().getRouter().storeComment(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(this).getId(),
                        settings.getCustomerInfo(this).getId(),
                        store_id ,comment,rating,
                        settings.getLanguage(),settings.getCountry().getId())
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
                                Tools.showMessage(StoreCommentActivity.this, getResources().getString(
                                        e instanceof IOException ? R.string.error_connection : R.string.error_server));
                            }

                            @Override
                            public void onNext(TokenResponse response) {
                                mProgressView.setVisibility(View.GONE);
                                // On success the input is emptied, status is marked for the
                                // caller, and the list is cleared before the reload so the new
                                // comment shows without duplicates.
                                comment_et.setText(null);
                                status = "true";
                                commentsList.clear();
                                getStoreDetails();
                            }
                        });

            }else comment_et.setError(getResources().getString(R.string.error_field_required));
        }else Tools.goLogin2(this);

    }
    /**
     * Sends the current rating field. A logged-out user is sent to login instead, and no request
     * is made.
     */
    private void rate(){
        if (settings.isCustomerLogin()){
            mProgressView.setVisibility(View.VISIBLE);
            subscription = WebService.getInstance().getRouter().storeRate(settings.getCustomerTokenBearer(),
                    settings.getCustomerInfo(this).getId(),
                    settings.getCustomerInfo(this).getId(),
                    store_id ,rating,
                    settings.getLanguage(),settings.getCountry().getId())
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
                            // Success handling matches sendComment: empty the input, set status,
                            // then clear the list and reload.
                            comment_et.setText(null);
                            status = "true";
                            commentsList.clear();
                            getStoreDetails();
                        }
                    });

        }else Tools.goLogin2(this);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through the same path as the back button, so both return the
        // result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the caller tells whether anything changed only by
        // reading the "update" extra.
        Intent intent = new Intent();
        intent.putExtra("update" ,status );
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request so its callbacks do not touch views after the activity is
        // gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
