/*
 * Shows one product's comments and the customer's rating, and lets a logged-in customer rate,
 * comment, attach an image, delete a comment or open replies. initialization reads the intent
 * extras, shows the product header when possible and calls getComments, which fills the shared
 * commentsList and builds the adapter. Rating, commenting and image uploads clear commentsList and
 * fetch it again; a deletion removes the item locally instead. The status field becomes "true"
 * after a successful comment, image upload or deletion, and onBackPressed returns it to the caller
 * as the "update" extra. The subscription field holds the most recently started request, which
 * onDestroy unsubscribes.
 */
package com.zallatra.ui.activities.product.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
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
import com.zallatra.ui.adapters.product.ProductCommentsAdapter;
import com.zallatra.ui.interfaces.OnProductCommentClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.RateDialog;
import com.makeramen.roundedimageview.RoundedImageView;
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

@BindLayout(R.layout.activity_product_comment_list)
public class ProductCommentActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.product_lay)
    View product_lay;
    @BindView(R.id.product_image)
    RoundedImageView product_image;
    @BindView(R.id.product_name)
    TextView product_name;
    @BindView(R.id.product_price)
    TextView product_price;
    @BindView(R.id.product_price_offer)
    TextView product_price_offer;

    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    @BindView(R.id.comment_et)
    EditText comment_et;

    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;


    /**
     * Either "false" or "true", returned as the "update" extra on back; a rating sent without a
     * comment leaves it unchanged.
     */
    String status = "false";

    /**
     * Comes from the server's product rate, from the customer's own comment rate when that rate is
     * 0, or from the rate dialog; rate() and sendComment() send whatever it holds.
     */
    float Rating=0;
    String comment;
    /**
     * Starts from the "product_id" string extra and stays 0 when neither extra supplies an id; a
     * product extra with a name overwrites it.
     */
    int product_id=0;
    /**
     * The adapter is built on this same list instance, so changing it and calling
     * notifyDataSetChanged updates the screen; every reload clears it first because onNext
     * appends.
     */
    ArrayList<OffersComment> commentsList = new ArrayList<>();
    Subscription subscription;

    /**
     * Set from the "product" extra, or later from the first comments response that carries a
     * product while this is still null.
     */
    Ads product;

    /**
     * Receives the outcome of Tools.deleteComment from onDelete in the adapter listener.
     */
    Tools.ToolsCallBackComment toolsCallBackComment;


    /**
     * Set from the image picker's result and uploaded by sendCommentImage; sendComment also
     * attaches it if it is still set; both reset it to null after success.
     */
    File imagePath=null;

    /**
     * Stays null until the first non-empty comment list arrives, hence the null checks before
     * notifying it.
     */
    ProductCommentsAdapter productCommentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork binds the annotated layout and view fields here; initialization uses those views,
        // so it must run after this call.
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
        title.setText(getResources().getString(R.string.addComment));

        // Null when the caller passed no product extra.
        product = (Ads) getIntent().getSerializableExtra("product");
        if (getIntent().getStringExtra("product_id")!=null){
            // Integer.parseInt throws NumberFormatException if the extra is not a plain integer,
            // for example "12a".
            product_id = Integer.parseInt(getIntent().getStringExtra("product_id"));
        }

        // The header stays hidden when there is no usable product; a later comments response may
        // still fill it in through setUpProduct.
        if (product==null || product.getName()==null || product.getName().isEmpty()){
            product_image.setImageResource(R.drawable.ic_placeholder_image);

            product_lay.setVisibility(View.GONE);

        }else {
            product_id = product.getId();
            setUpProduct();
        }
        getComments();


        toolsCallBackComment = new Tools.ToolsCallBackComment() {
            @Override
            public void setOnReturnComment(OffersComment offersComment, int type_click, boolean status1, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                // Only type_click 1 with a true status counts as a finished deletion; the returned
                // comment is removed locally without a refetch. Any other outcome just shows the
                // message.
                if (status1 && type_click==1) {
                    snack(getResources().getString(R.string.CommentDeleted));
                    commentsList.remove(offersComment);
                    productCommentsAdapter.notifyDataSetChanged();
                    status="true";
                } else {
                    snack(msg);
                }
            }
        };



        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.back_color));

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // onNext appends with addAll, so without this clear a refresh would show
                        // every comment twice.
                        commentsList.clear();
                        getComments();
                    }
                }
        );


    }


    private void getComments() {
        // Each of onCompleted, onError and onNext turns the spinner off again.
        swipeRefreshLayout.setRefreshing(true);

        // The request runs on a new thread and its results arrive on the main thread, where views
        // may be touched.
        subscription = WebService.getInstance()
                .getRouter()
                .productCommentsList(
                        settings.getCustomerTokenBearer(),
                        Tools.getCustomer(this),
                        product_id
                        ,settings.getCountry().getId()
                        ,language)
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
                        // A pull-to-refresh has already cleared the list, so notifying here
                        // redraws it empty rather than showing stale rows.
                        if (productCommentsAdapter!=null) productCommentsAdapter.notifyDataSetChanged();
                        snack(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                    }

                    @Override
                    public void onNext(CommentsResp resp) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Rating keeps its previous value when the response body is missing.
                        if (resp.getResponse()!=null) Rating = resp.getResponse().getRate();

                        Tools.log("Rating ",Rating+"");

                        if (resp.getResponse()!=null && resp.getResponse().getComments()!=null && resp.getResponse().getComments().size()>0){
                            Tools.log("product ","reviews");
                            // An empty or missing comment list creates no adapter on the first
                            // load; an existing adapter is only refreshed.
                            commentsList.addAll(resp.getResponse().getComments());
                            // Each non-empty result builds a fresh adapter, which replaces any
                            // earlier one on the RecyclerView.
                            setUpList();
                        } else if (productCommentsAdapter!=null) {
                            productCommentsAdapter.notifyDataSetChanged();
                        }
                        // The rating bar is only filled for logged-in customers.
                        if (settings.isCustomerLogin()){

                            // Without a product rate, fall back to the customer's own comment rate
                            if (Rating==0){
                                // When the customer has several comments, the last match wins:
                                // rates 3 then 5 leave the bar and Rating at 5. Rating is set too,
                                // so a later send uses it.
                                for (int i=0;i<commentsList.size();i++){
                                    if (commentsList.get(i).getUser()!=null && commentsList.get(i).getUser().getId()==settings.getCustomerInfo(ProductCommentActivity.this).getId())
                                    {
                                        customer_rate.setRating(commentsList.get(i).getRate());
                                        Rating = commentsList.get(i).getRate();

                                    }
                                }
                            }else {
                                customer_rate.setRating(Rating);
                            }
                        }

                        // Covers an activity opened with only "product_id": the header is built
                        // from the server's product the first time one arrives.
                        if (resp.getResponse()!=null && resp.getResponse().getProduct()!=null && product==null){
                            product = resp.getResponse().getProduct();
                            setUpProduct();
                        }


                    }
                });

    }

    private void setUpProduct() {
        product_lay.setVisibility(View.VISIBLE);


        product_name.setText(product.getName());

        // The price and the country's currency code are joined with a space.
        product_price.setText(product.getPrice() + " " + settings.getCountry().getCurrency_code());

        // The offer price view is always hidden on this screen.
        product_price_offer.setVisibility(View.GONE);

        // NetworkPolicy.OFFLINE reads only from Picasso's cache; if the image is not cached,
        // onError makes a second request with the default policy, and if that fails too the logo
        // is shown.
        if (product.getImage()!=null && !product.getImage().isEmpty()){
            // Try the cached image first, then load from the network
            Picasso.with(ProductCommentActivity.this)
                    .load(Constants.APP_BASE_IMAGE+product.getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(product_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }
                        @Override
                        public void onError() {
                            if (product.getImage()!=null && !product.getImage().isEmpty()){
                                Picasso.with(ProductCommentActivity.this)
                                        .load(Constants.APP_BASE_IMAGE+product.getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(product_image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }
                                            @Override
                                            public void onError() {
                                                product_image.setImageResource(R.drawable.logo);

                                            }
                                        });
                            }
                        }
                    });
        }
        else{
            product_image.setImageResource(R.drawable.ic_placeholder_image);
        }
    }

    /**
     * Sends Rating with no comment text. On success the list and rate are fetched again; on error
     * the spinner just stops and no message is shown.
     */
    private void rate() {


        swipeRefreshLayout.setRefreshing(true);


        subscription = WebService.getInstance()
                .getRouter()
                .rateProduct(
                        settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(ProductCommentActivity.this).getId(),
                        product_id
                        ,Rating
                        ,settings.getLanguage()
                        ,settings.getCountry().getId()
                        )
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
                    public void onNext(TokenResponse resp) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The list is cleared before the refetch because getComments appends.
                        commentsList.clear();
                        getComments();


                    }
                });

    }


    /**
     * Called from getComments only when comments were returned, so the adapter always starts with
     * a non-empty list.
     */
    private void setUpList() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(mLayoutManager);

         productCommentsAdapter = new ProductCommentsAdapter(commentsList, this,true, new OnProductCommentClickListener() {
            @Override
            public void onItem(OffersComment offersComment, int id) {


                // Tapping a comment that has no user does nothing.
                if (offersComment.getUser()!=null){
                    Intent intent;
                    // A logged-in customer tapping their own comment gets the owner's profile
                    // screen; anyone else gets the public one.
                    if (settings.isCustomerLogin() && settings.getCustomerInfo(ProductCommentActivity.this).getId()==offersComment.getUser().getId()){
                        intent = new Intent(ProductCommentActivity.this, ProfileViewAsOwnerActivity.class);}
                    else
                    {
                        intent = new Intent(ProductCommentActivity.this, ProfileViewAsActivity.class);
                    }
                    // The id is passed as a String extra.
                    intent.putExtra("customer_id",""+offersComment.getUser().getId());
                    startActivity(intent);
                }

            }

            @Override
            public void onImage(OffersComment offersComment, int id) {
                Intent intent = new Intent(ProductCommentActivity.this,ProductImage2Activity.class);
                // The comment's image path is relative and is prefixed with the app's image base
                // URL.
                intent.putExtra("image",Constants.APP_BASE_IMAGE+offersComment.getImage());
                startActivity(intent);

            }

            @Override
            public void onDelete(OffersComment offersComment, int id) {
                // Guests cannot delete; the spinner is turned off by toolsCallBackComment when
                // Tools reports back.
                if (settings.isCustomerLogin()){
                    swipeRefreshLayout.setRefreshing(true);
                    int user_id = settings.getCustomerInfo(ProductCommentActivity.this).getId();
                Tools.deleteComment(offersComment,user_id,settings.getLanguage(),ProductCommentActivity.this,toolsCallBackComment);}
            }



            @Override
            public void onReplyClick(OffersComment offersComment, int pos) {

                Intent intent = new Intent(ProductCommentActivity.this,ProductCommentReplyActivity.class);
                intent.putExtra("product",product);
                intent.putExtra("comment",offersComment);
                // Request code 21 is handled in onActivityResult, which reloads the list when the
                // reply screen returns "update" as "true".
                startActivityForResult(intent,21);


            }
        });

        recyclerview.setAdapter(productCommentsAdapter);

        // The scroll is posted so that it runs after the new adapter's rows are laid out, which
        // leaves the view at the newest end.
        if (commentsList.size()>0){
            scrollView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
        }

    }


    /**
     * Guests go to login; logged-in customers get the rate dialog, which shows the product's name
     * and image once the product is set.
     */
    @BindClick(R.id.rate_btn)
    private void RateLay() {
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(ProductCommentActivity.this);
        }else {
            RateDialog.Builder builder = new RateDialog.Builder(this);
            builder.setType(2)
                    .setProductName(product != null ? product.getName() : null)
                    .setProductImage(product != null ? product.getImage() : null)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.Rate), new OnClickListener() {
                        @Override
                        public void onClick() {

                            // The dialog's text is copied into comment_et because sendComment
                            // reads the text from that field, not from the comment field.
                            comment = builder.getComment();
                            comment_et.setText(comment);
                            // Rating is set before either path, so both sendComment and rate()
                            // send the rate chosen in the dialog.
                            Rating = builder.getRate();

                            // An empty dialog comment sends only the rating.
                            if (builder.getComment()!=null && !builder.getComment().isEmpty()){
                                sendComment();
                            }else {
                                rate();
                            }
                        }

                    })
                    .build();
        }
    }

    /**
     * Both picker buttons use request code 13 and differ only in the "type" extra.
     */
    @BindClick(R.id.photo_camera)
    private void photo_camera() {
        Intent intent = new Intent(ProductCommentActivity.this,SelectImageActivity.class);
        intent.putExtra("type","1");
        startActivityForResult(intent,13);
    }
    @BindClick(R.id.updatePhoto)
    private void updatePhoto() {
        Intent intent = new Intent(ProductCommentActivity.this,SelectImageActivity.class);
        intent.putExtra("type","2");
        startActivityForResult(intent,13);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // For request 13 the upload starts only when the picker returns "update" as "true"
        // together with a "file" path.
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {

                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    imagePath=new File(data.getStringExtra("file"));
                    sendCommentImage();

                }
            }
        }else if (requestCode == 21) {
            // For request 21 (replies) the list is cleared and fetched again when the reply screen
            // reports a change.
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    commentsList.clear();
                    getComments();
                }
            }
        }

    }

    @BindClick(R.id.sendComment)
    private void sendComment() {

        // Guests are sent to login and nothing is sent.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(ProductCommentActivity.this);
        }else{

            comment = comment_et.getText().toString();
            // Empty text puts an error on the field and shows a snackbar, and no request is made;
            // whitespace alone is not empty here.
            if (comment.isEmpty()){
                comment_et.setError(getResources().getString(R.string.addComment));
                snack(getResources().getString(R.string.addComment));
                return;
            }


            MultipartBody.Part partImage = null;

            // The image part is optional. Its file name is URL-encoded as UTF-8, and the raw name
            // is used if encoding throws.
            if (imagePath != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    partImage = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), requestFile);
                } catch (UnsupportedEncodingException e) {
                    partImage = MultipartBody.Part.createFormData("image", imagePath.getName(), requestFile);
                }
            }


            // The keyboard is hidden before the upload starts so that the spinner and later
            // snackbars are visible.
            hideInputType();
            hideKeyboard(ProductCommentActivity.this, comment_et);

            // Every text field is sent as a text/plain part built by string concatenation; a
            // Rating of 4 is sent as "4.0" because it is a float.
            RequestBody id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCustomerInfo(ProductCommentActivity.this).getId());
            RequestBody product_id2 = RequestBody.create(MediaType.parse("text/plain"), "" + product_id);

            RequestBody comment2 = RequestBody.create(MediaType.parse("text/plain"), "" + comment);
            RequestBody rate = RequestBody.create(MediaType.parse("text/plain"), "" + Rating);

            RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCountry().getId());

            swipeRefreshLayout.setRefreshing(true);

            subscription = WebService.getInstance()
                    .getRouter()
                    .AddProductComment(
                            settings.getCustomerTokenBearer(),
                            id,
                            id,
                            product_id2,comment2,rate,country_id,
                            partImage)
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
                            snack(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                        }

                        @Override
                        public void onNext(TokenResponse resp) {
                            swipeRefreshLayout.setRefreshing(false);

                            // Success marks the screen as changed, empties the field and the
                            // pending image, then reloads the list.
                            status="true";

                            comment_et.setText(null);
                            imagePath=null;
                            commentsList.clear();
                            getComments();

                        }
                    });
        }
    }

    /**
     * Uploads only the picked image for this product, with no text or rate, using the same
     * multipart fields as sendComment apart from those two.
     */
    private void sendCommentImage() {

        if (!settings.isCustomerLogin()) {
            Tools.goLogin2(ProductCommentActivity.this);
        }else{


            MultipartBody.Part partImage = null;

            // onActivityResult sets imagePath just before calling this, so an image part is
            // normally present.
            if (imagePath != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imagePath);
                try {
                    partImage = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), requestFile);
                } catch (UnsupportedEncodingException e) {
                    partImage = MultipartBody.Part.createFormData("image", imagePath.getName(), requestFile);
                }
            }


            hideInputType();
            hideKeyboard(ProductCommentActivity.this, comment_et);

            RequestBody id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCustomerInfo(ProductCommentActivity.this).getId());
            RequestBody product_id2 = RequestBody.create(MediaType.parse("text/plain"), "" + product_id);

            RequestBody country_id = RequestBody.create(MediaType.parse("text/plain"), "" + settings.getCountry().getId());

            // The spinner stays on until one of the three callbacks below turns it off.
            swipeRefreshLayout.setRefreshing(true);

            subscription = WebService.getInstance()
                    .getRouter()
                    .AddProductCommentImage(
                            settings.getCustomerTokenBearer(),
                            id,
                            id,
                            product_id2,country_id,
                            partImage)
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
                            snack(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                        }

                        @Override
                        public void onNext(TokenResponse resp) {
                            swipeRefreshLayout.setRefreshing(false);

                            // Like a text comment, a successful image upload marks the screen as
                            // changed and reloads the list.
                            status="true";

                            comment_et.setText(null);
                            imagePath=null;
                            commentsList.clear();
                            getComments();

                        }
                    });
        }
    }




    @Override
    protected void onDestroy() {
        // Unsubscribing stops the latest request from calling back into views that are being
        // destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the "update" result is set on that
        // path too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {

        // The result code is always RESULT_OK; callers decide whether to reload from the "update"
        // extra.
        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();

    }



}
