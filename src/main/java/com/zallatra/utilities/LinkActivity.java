/*
 * Shows a looping left-right animation of the icon while it turns an inbound link into the
 * matching app screen. onCreate uses AppLinks to unwrap an App Links target URL into the intent's
 * data, then routes every launch through onNewIntent. onNewIntent picks the link text, sets the
 * app language from the first path segment, and hands the URI to handleData, which chooses the
 * destination by substring matching. Anything that does not match ends at MainActivity. onPause
 * finishes the activity and stops the animation loop.
 */
package com.zallatra.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import bolts.AppLinks;

import com.zallatra.R;
import com.zallatra.data.model.Customer;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;

import rx.Subscription;

public class LinkActivity extends AppActivity {


    private Subscription subscription;

    private Customer customerInfo;
    /**
     * Kept as a field so onPause can cancel it, which is also what stops the restart loop below.
     */
    private AnimatorSet animSet;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        animSet = new AnimatorSet();

        customerInfo = settings.getCustomerInfo(this);


        // Moves the icon from -100 to +100 pixels on X in 1000 ms, and animator1 moves it back, so
        // one full pass is a 2000 ms sweep right and then left.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.icon), View.TRANSLATION_X, -100, 100);
        animator.setRepeatCount(0);
        animator.setDuration(1000L);

        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(findViewById(R.id.icon), View.TRANSLATION_X, 100, -100);
        animator1.setRepeatCount(0);
        animator1.setDuration(1000L);

        // before() makes the two sweeps run one after the other rather than at the same time.
        animSet.play(animator).before(animator1);

        // Loop the animation until it is cancelled
        animSet.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel() calls onAnimationCancel and then onAnimationEnd, so this flag
            // is what keeps a cancelled set from restarting itself.
            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {

                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (!mCanceled) {

                    // Restarting from the end callback gives an endless loop, and onAnimationStart
                    // clears the flag again on each pass.
                    animation.start();
                }
            }
        });

        animSet.start();


        // Returns null when the intent carries no App Links data, which sends the flow to the
        // plain-intent branch.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this,
                        getIntent());
        if (targetUrl != null) {

            Intent intent = getIntent();
            // Swaps the wrapper link for the real target URL so that onNewIntent parses the
            // destination and not the wrapper.
            intent.setData(Uri.parse(targetUrl.toString()));

            // Called directly so a first launch and a later delivered intent share one routing
            // path.
            this.onNewIntent(intent);

        } else {

            if (getIntent() != null){

            this.onNewIntent(getIntent());

            }

        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Finishing here drops this screen as soon as a destination opens, so back navigation does
        // not land on it again.
        finish();

        // Cancelling sets mCanceled in the listener, which ends the restart loop.
        animSet.cancel();

        if (subscription != null) {
            subscription.unsubscribe();
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String action = intent.getAction();
        String data = null;
        String chDat = null;
        if (intent.getData() != null) {
            // Defaults to the last path segment, which is null for an empty path; in that case the
            // link goes to MainActivity.
            data = intent.getData().getLastPathSegment();

            String q = intent.getData().getEncodedQuery();

            if (q != null) {
                if (q.contains("product_id") || q.contains("path") || q.contains("manufacturer_id")) {
                    // A query naming product_id, path or manufacturer_id replaces the segment, for
                    // example "product_id=5". Most handleData branches recompute their id from the
                    // URI, so here data mostly acts as a non-null gate.
                    data = intent.getData().getEncodedQuery();
                }
            }

            // The first path segment carries the language code
            if (intent.getData().getPathSegments() != null) {
                // The language is read only when there are at least two segments: "/ar/store/12"
                // yields "ar", while a lone "/store" leaves the language unchanged.
                if (intent.getData().getPathSegments().size() >= 2) {
                    chDat = intent.getData().getPathSegments().get(0);
                }
            }
        }
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            if (chDat != null) {
                // "ar" in any case selects entry 1 of pref_Language_list_values, and any other
                // first segment selects entry 0.
                if (chDat.equalsIgnoreCase("ar")) {
                    settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[1]);
                } else {
                    settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[0]);
                }
            }
            handleData(data, intent.getData());

        } else {

            startActivity(new Intent(this, MainActivity.class));

        }
    }


    /**
     * The checks run in order and the first match wins, so a path containing "store" beats the
     * later branches. The store, profile and product branches strip their fixed URL prefix and
     * keep every digit left over: a remainder of "/42" becomes "42".
     */
    private void handleData(String data, Uri uri) {
        if (uri.toString().toLowerCase().contains("https://marketplace.example/en/store") || uri.getPath().toLowerCase().contains("store")) {
            data = uri.toString().replace("https://marketplace.example/en/store", "").replaceAll("[^0-9]", "");

            Intent intent = new Intent(this, StoreDetailsActivity.class);

            intent.putExtra("store_id", data);

            startActivity(intent);

        } else if (uri.toString().toLowerCase().contains("https://marketplace.example/en/profile") || uri.getPath().toLowerCase().contains("profile")) {

            data = uri.toString().replace("https://marketplace.example/en/profile", "").replaceAll("[^0-9]", "");

            Intent intent = new Intent(this, ProfileViewAsActivity.class);

            intent.putExtra("customer_id", data);

            startActivity(intent);

        } else if (uri.toString().toLowerCase().contains("https://marketplace.example/en/eg/product_view") || uri.getPath().toLowerCase().contains("product_view")) {

            data = uri.toString().replace("https://marketplace.example/en/eg/product_view", "").replaceAll("[^0-9]", "");

            Intent intent = new Intent(this, ProductDetailsActivity.class);

            intent.putExtra("product_id", data);

            startActivity(intent);

        } else if (uri.toString().contains("route=account/order/info")) {

            // Only the fixed prefix ending in "order_id=" is removed, with no digit filtering, so
            // "…order_id=77" passes "77".
            data = uri.toString().replace("https://www.marketplace.example/index.php?route=account/order/info&order_id=", "");

            Intent intent = new Intent(this, OrdersDetailsActivity.class);

            intent.putExtra("order_id", data);

            startActivity(intent);

        } else if (uri.toString().contains("https://marketplace.example/assets/images/qrcodes")) {

            Intent intent = new Intent(this, ProductImage2Activity.class);

            // QR-code image links pass the whole URL as the image.
            intent.putExtra("image", uri.toString());

            startActivity(intent);

        } else {

            startActivity(new Intent(this, MainActivity.class));

        }

    }

}
