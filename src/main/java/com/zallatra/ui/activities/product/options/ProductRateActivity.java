/*
 * Lets a logged-in customer rate the product passed as the "product" extra; a touch on the rating
 * bar sends the rating at once. The bar's listener stores the value in Rating and calls rate for
 * any nonzero value; zero comes from the resets in onResume and after the login redirect. On
 * success, rate sets status to "true", shows a message and closes the screen after 1.5 seconds
 * through onBackPressed, which returns status as the "update" extra. Any earlier request is
 * unsubscribed before a new one starts and when the activity is destroyed.
 */
package com.zallatra.ui.activities.product.options;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_product_rate)
public class ProductRateActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.customer_rate)
    AppCompatRatingBar customer_rate;

    Subscription subscription;

    /**
     * Last value from the rating bar; 0 means nothing chosen.
     */
    float Rating = (float) 0.0;

    /**
     * Only its id is used, as the product to rate.
     */
    Ads product;

    String status = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        product = (Ads) getIntent().getSerializableExtra("product");


        customer_rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Stored before the zero check, so a reset also clears the value.
                Rating = rating;

                // The resets to 0 (onResume, logged out) are not ratings.
                if (rating == 0) {
                    return;
                }


                if (!settings.isCustomerLogin()) {
                    // Resetting to 0 calls the listener again with 0, which returns early, so it
                    // does not loop or send.
                    customer_rate.setRating((float) 0.0);
                    Tools.goLogin2(ProductRateActivity.this);

                } else {

                     rate();

                }
            }
        });

    }

    private void rate() {
        mProgressView.setVisibility(View.VISIBLE);
        // Unsubscribing stops the earlier request's callbacks, so the progress view and timer
        // follow only the latest rating.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = WebService.getInstance().getRouter().rateProduct(settings.getCustomerTokenBearer(),
                settings.getCustomerInfo(this).getId(),
                product.getId(),
                Rating,
                settings.getLanguage(),
                settings.getCountry().getId())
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
                    public void onNext(TokenResponse tokenResponse) {
                        mProgressView.setVisibility(View.GONE);

                        status = "true";

                        snack(getResources().getString(R.string.rateAdded));


                        // The total is 1500 ms and onTick does nothing, so the screen closes about
                        // 1.5 seconds after the message appears.
                        new CountDownTimer(1500, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                onBackPressed();

                            }
                        }.start();

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from login, so the user picks the rating
        // again; any listener call from this sees 0 and returns.
        customer_rate.setRating((float) 0.0);

    }

    @Override
    protected void onDestroy() {
        // Stops the callbacks from touching views or starting the close timer after the activity
        // is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Does not call super. The caller always gets RESULT_OK, with "update" "true" only after a
     * rating was saved.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("update", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
