/*
 * Shows the replies under one product comment, lets a logged-in customer post a reply with an
 * optional picture, and lets them delete replies. onCreate binds the views, then initialization
 * reads the product and comment ids (or a serialized comment and product) from the intent, draws
 * the parent comment as a header, builds the list and fetches the replies. getComments refills the
 * shared commentsList from the server and can fill the header when no comment came with the
 * intent. sendComment builds a multipart request from the text field and the picture chosen
 * through onActivityResult, then reloads the list on success. The status string becomes "true"
 * after a successful post or delete, and it is handed back to the caller when the screen closes.
 */
package com.zallatra.ui.activities.product.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.response.CommentsResp;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.adapters.product.ProductCommentReplyAdapter;
import com.zallatra.ui.interfaces.OnProductCommentClickListener;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_comment_reply)
public class ProductCommentReplyActivity extends AppActivity {

    /**
     * Holds the latest request. getComments and sendComment both overwrite it, and onDestroy
     * unsubscribes whatever it holds at that point.
     */
    Subscription subscription;

    @BindView(R.id.product_lay)
    View product_lay;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter is built on this same list instance, so code changes it in place and then calls
     * notifyDataSetChanged rather than swapping in a new list.
     */
    ArrayList<OffersComment> commentsList = new ArrayList<>();

    ProductCommentReplyAdapter productCommentReplyAdapter;

    @BindView(R.id.comment_et)
    EditText comment_et;

    /**
     * Set in onActivityResult from the picker's "file" extra and attached to the next reply. It is
     * reset to null once the server answers a send.
     */
    File imagePath = null;

    /**
     * Returned to the caller as the "update" extra in onBackPressed. It starts as "false" and is
     * set to "true" after a successful reply or deletion.
     */
    String status = "false";

    /**
     * Both ids go with every list and reply request. They stay 0 unless the intent supplies them.
     */
    int product_id=0,comment_id=0;
    @BindView(R.id.customer_image)
    ImageView customer_image;


    @BindView(R.id.date_tv)
    TextView date_tv;

    @BindView(R.id.customer_name)
    TextView customer_name;

    @BindView(R.id.customer_comment)
    TextView customer_comment;

    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;

    @BindView(R.id.imageComment)
    ImageView imageComment;


    /**
     * The parent comment shown in the header. It is null until it comes from the intent or from
     * the first replies response.
     */
    OffersComment comment;

    /**
     * Read from the intent only when a serialized comment is present, and used there only for its
     * id.
     */
    Ads product;

    @BindView(R.id.addCommentLay)
    View addCommentLay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, since it fills every @BindView field that initialization
        // touches.
        Spork.bind(this);

        initialization();
    }


    /**
     * Wires the screen in an order that matters: ids and header first, then the key and delete
     * callbacks, then the adapter, and only then the first fetch.
     */
    private void initialization() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        title.setText(getResources().getString(R.string.productReviews));

        // Ids from plain string extras are read first. When a serialized comment is passed, the
        // branch below replaces them with the ids of the product and comment objects.
        if (getIntent().getStringExtra("product_id") != null) {
            product_id=Tools.convertInt(getIntent().getStringExtra("product_id"));
        }

        if (getIntent().getStringExtra("comment_id") != null) {
            comment_id=Tools.convertInt(getIntent().getStringExtra("comment_id"));
        }

        // The serialized comment path expects a "product" extra as well, because product.getId()
        // is read unconditionally here.
        if(getIntent().getSerializableExtra("comment")!=null){

            product=(Ads)getIntent().getSerializableExtra("product");
            comment = (OffersComment)getIntent().getSerializableExtra("comment");
            product_id =product.getId();
            comment_id =comment.getId();
            // The header is drawn only for a comment with non-empty text.
            if(comment != null && comment.getComment() != null && !comment.getComment().isEmpty()) {

                setUpComment();
            }
        }else {
            // With no serialized comment the header starts hidden. setUpComment can still show it
            // later when getComments receives a comment.
            product_lay.setVisibility(View.GONE);
        }

        // Shows the replies embedded in the passed comment straight away. The onNext of
        // getComments clears the list and replaces them with the server's list.
        if (comment != null && comment.getReplys() != null) {
            commentsList.addAll(comment.getReplys());
        }


        // The reply box is shown only to a logged-in customer, because sending reads that
        // customer's id.
        if(settings.isCustomerLogin()){
            addCommentLay.setVisibility(View.VISIBLE);
        }else {

            addCommentLay.setVisibility(View.GONE);
        }

        // Enter or D-pad center on key-down sends the reply, and returning true consumes the key
        // so no newline is typed. Key-up events and other keys return false and pass through.
        comment_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        sendComment();
                        return true;
                    }
                return false;
            }
        });
        // Receives the result of Tools.deleteComment. Only a successful result with type 1 removes
        // the reply, matched through OffersComment equality by ArrayList.remove(Object). Any other
        // result just shows msg.
        toolsCallBackComment = new Tools.ToolsCallBackComment() {
            @Override
            public void setOnReturnComment(OffersComment comment, int type, boolean status, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                if (status && type==1) {

                    snack(getResources().getString(R.string.CommentDeleted));
                    commentsList.remove(comment);
                    productCommentReplyAdapter.notifyDataSetChanged();
                    ProductCommentReplyActivity.this.status = "true";
                } else {

                    snack(msg);

                }
            }
        };


        // Turns off the spinner that onDelete started before calling Tools.deleteComment.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clearing here empties the list while the request runs. The adapter is notified
                // only when onNext refills it.
                commentsList.clear();
                getComments();
            }
        });
        // Must precede getComments, since onNext calls notifyDataSetChanged on
        // productCommentReplyAdapter.
        setUpList();
        getComments();

    }

    Tools.ToolsCallBackComment toolsCallBackComment;

    /**
     * Needs a non-null comment. A comment without a user leaves the name unset.
     */
    private void setUpComment() {

        // Shows the header even when it was hidden at start, so a comment loaded later by
        // getComments becomes visible.
        product_lay.setVisibility(View.VISIBLE);
        if(comment.getUser()!=null&&comment.getUser().getName()!=null&&!comment.getUser().getName().isEmpty()){
            customer_name.setText(comment.getUser().getName());
        }
        if(comment.getComment()!=null&&!comment.getComment().isEmpty()){
            customer_comment.setText(""+ comment.getComment());
            customer_comment.setVisibility(View.VISIBLE);

        }else {
            customer_comment.setVisibility(View.GONE);

        }
        if(comment.getCreated_at()!=null){
            // Tools.timeStamp formats the raw created_at value for display.
            date_tv.setText(Tools.timeStamp(comment.getCreated_at()));

        }

        if (comment.getUser() != null && comment.getUser().getImage() != null && !comment.getUser().getImage().isEmpty()) {
            // Tries the Picasso disk and memory cache first with NetworkPolicy.OFFLINE. onError
            // then retries from the network, and if that also fails it falls back to the
            // placeholder drawable.
            Picasso.with(this)
                    .load(Constants.APP_BASE_IMAGE + comment.getUser().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(customer_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Not in cache: load from the network
                            if (comment.getUser() != null && comment.getUser().getImage() != null && !comment.getUser().getImage().isEmpty()) {
                                Picasso.with(ProductCommentReplyActivity.this)
                                        .load(Constants.APP_BASE_IMAGE + comment.getUser().getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(customer_image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                customer_image.setImageResource(R.drawable.ic_placeholder_image);
                                            }
                                        });
                            }


                        }
                    });

        } else {
            customer_image.setImageResource(R.drawable.ic_placeholder_image);
        }



        // Same cache-then-network scheme for the comment's attached picture. Here a second failure
        // hides the view instead of showing a placeholder.
        if(comment.getImage()!=null&& !comment.getImage().isEmpty()){
            imageComment.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(Constants.APP_BASE_IMAGE + comment.getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(imageComment, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Not in cache: load from the network
                            if (comment.getImage() != null && !comment.getImage().isEmpty()) {
                                Picasso.with(ProductCommentReplyActivity.this)
                                        .load(Constants.APP_BASE_IMAGE + comment.getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(imageComment, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                imageComment.setVisibility(View.GONE);
                                            }
                                        });
                            }


                        }
                    });
        }else {
            imageComment.setVisibility(View.GONE);

        }

        // A rate of 0 or less leaves the rating bar untouched, so no stars are set.
        if(comment.getRate()>0){
            customer_rate.setRating(comment.getRate());
        }

    }

    /**
     * Requests the replies for product_id and comment_id in the current language and country. The
     * work runs on a new thread and the results arrive on the main thread, where every callback
     * stops the spinner.
     */
    private void getComments() {

        swipeRefreshLayout.setRefreshing(true);



        subscription = WebService.getInstance().getRouter().productRepliesList(settings.getCustomerTokenBearer(),Tools.getCustomer(this), product_id,settings.getCountry().getId(),comment_id,language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentsResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onNext(CommentsResp response) {

                        swipeRefreshLayout.setRefreshing(false);

                        commentsList.clear();
                        // A missing or empty list in the response leaves the list empty, since it
                        // was cleared just above.
                        if (response.getResponse() != null && response.getResponse().getComments() != null && response.getResponse().getComments().size() > 0) {
                            commentsList.addAll(response.getResponse().getComments());
                        }
                        productCommentReplyAdapter.notifyDataSetChanged();
                        // The header is filled from the response only when no comment exists yet,
                        // so a comment passed in the intent is never replaced.
                        if (response.getResponse() != null && response.getResponse().getComment() != null && comment==null) {
                            comment= response.getResponse().getComment();
                            setUpComment();
                        }

                    }


                });


    }


    private void setUpList() {

        // Builds the adapter over the shared commentsList and routes each row action to profile,
        // image viewer or delete.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);
        productCommentReplyAdapter = new ProductCommentReplyAdapter(commentsList, this, new OnProductCommentClickListener() {
            @Override
            public void onItem(OffersComment commentModel, int position) {

                if (commentModel.getUser() != null) {
                    Intent intent;
                    // Opens the owner's profile screen when the reply's user id equals the
                    // logged-in customer's id. Any other user opens the public profile. Replies
                    // without a user do nothing.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(ProductCommentReplyActivity.this).getId() == commentModel.getUser().getId()) {
                        intent = new Intent(ProductCommentReplyActivity.this, ProfileViewAsOwnerActivity.class);
                    } else {
                        intent = new Intent(ProductCommentReplyActivity.this, ProfileViewAsActivity.class);
                    }
                    intent.putExtra("customer_id", commentModel.getUser().getId() + "");
                    startActivity(intent);
                }

            }

            @Override

            public void onImage(OffersComment commentModel, int position) {

                Intent intent = new Intent(ProductCommentReplyActivity.this, ProductImage2Activity.class);
                // The viewer gets the full URL, built from the base image address and the reply's
                // relative image path.
                intent.putExtra("image", Constants.APP_BASE_IMAGE+commentModel.getImage() );
                startActivity(intent);


            }

            @Override
            public void onDelete(OffersComment commentModel, int position) {

                // Deleting needs a logged-in customer, whose id is passed to Tools.deleteComment.
                // The spinner is stopped later in toolsCallBackComment.
                if (settings.isCustomerLogin()) {
                    swipeRefreshLayout.setRefreshing(true);
                    Tools.deleteComment(commentModel, settings.getCustomerInfo(ProductCommentReplyActivity.this).getId(),settings.getLanguage(),ProductCommentReplyActivity.this,toolsCallBackComment);
                }

            }

            @Override
            public void onReplyClick(OffersComment commentModel, int position) {


            }


        });
        recyclerview.setAdapter(productCommentReplyAdapter);
    }

    /**
     * Both picker buttons start the same activity with request code 13 and differ only in the
     * "type" extra, so onActivityResult handles them alike.
     */
    @BindClick(R.id.photo_camera)
    private void photo_camera() {
        Intent intent=new Intent(this, SelectImageActivity.class);
        intent.putExtra("type","1");
        startActivityForResult(intent,13);
    }

    @BindClick(R.id.updatePhoto)
    private void updatePhoto() {
        Intent intent=new Intent(this, SelectImageActivity.class);
        intent.putExtra("type","2");
        startActivityForResult(intent,13);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==13 && resultCode==RESULT_OK)
        {
            // Only a result whose "update" extra equals "true" replaces imagePath. Any other
            // result keeps the previously chosen picture.
            if(data.getStringExtra("update")!=null && data.getStringExtra("update").equals("true")){

                imagePath=new File(data.getStringExtra("file"));
            }

        }

    }


    /**
     * Posts the typed reply as multipart form parts, with the optional picture added as the
     * "image" part.
     */
    @BindClick(R.id.sendComment)
    private void sendComment() {

        String editComment=comment_et.getText().toString();

        // Empty text sends nothing and instead marks the field with an error and a snackbar.
        if(!editComment.isEmpty()) {
            MultipartBody.Part fileToUpload = null;
            if(imagePath!=null){

                // The file name is URL-encoded as UTF-8 for the form part. If that encoding is
                // rejected, the raw name is used instead.
                RequestBody fileBody= RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    fileToUpload = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(),"utf-8"), fileBody);
                }catch (UnsupportedEncodingException e){
                    fileToUpload = MultipartBody.Part.createFormData("image", imagePath.getName(), fileBody);

                }
            }



            // Every text field travels as a text/plain part, and the numbers are turned into
            // strings by concatenation.
            RequestBody customer_id = RequestBody.create(MediaType.parse("text/plain"), settings.getCustomerInfo(this).getId()+"");

            RequestBody Item_Id = RequestBody.create(MediaType.parse("text/plain"),  ""+product_id);
            RequestBody comment_Id = RequestBody.create(MediaType.parse("text/plain"),  ""+comment_id);

            RequestBody comment = RequestBody.create(MediaType.parse("text/plain"),  ""+editComment);
            RequestBody country = RequestBody.create(MediaType.parse("text/plain"),  ""+settings.getCountry().getId());

            // Hides the keyboard before showing the spinner so the list is not covered while the
            // request runs.
            hideInputType();
            hideKeyboard(this, comment_et);
            swipeRefreshLayout.setRefreshing(true);
            subscription = WebService.getInstance().getRouter().AddProductCommentReply(settings.getCustomerTokenBearer(), customer_id,customer_id,Item_Id,comment_Id,comment,country, fileToUpload)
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
                            // The server's description is shown and the input and picture are
                            // cleared on every response, whether it succeeded or not.
                            snack(response.getError().getDesc());
                            comment_et.setText(null);
                            imagePath = null;


                            // Only a success marks the screen as changed and reloads the replies,
                            // so the new reply appears from the server's list.
                            if (response.getError().isStatus()) {
                                status = "true";
                                getComments();
                            }




                        }


                    });

        }else {

            comment_et.setError(getResources().getString(R.string.addComment));
            snack(getResources().getString(R.string.addComment));

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed so it returns the same result as
            // the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the pending callbacks, which touch views, from running after the screen is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK. The caller tells from "update" ("true" or "false")
        // whether a reply was added or deleted here.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }

}
