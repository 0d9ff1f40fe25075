/*
 * Shows a short success screen whose content depends on the "type" extra: "1" for a placed order,
 * "2" for an added product, and anything else for an edited product. The order and edit cases use
 * a one-second CountDownTimer to move on by themselves. The order case opens order details, and
 * the edit case returns an "update" result to the caller. The added-product case waits for a tap
 * on the continue card, which returns to MainActivity. Back cancels the order timer before
 * finishing.
 */
package com.zallatra.ui.activities.product.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zallatra.R;
import com.zallatra.data.model.Ads;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;

@io.github.sporklibrary.android.annotations.BindLayout(R.layout.activity_product_add_success)
public class ProductSuccessActivity extends AppActivity {


    @io.github.sporklibrary.android.annotations.BindView(R.id.continue_lay)
    CardView continue_lay;
    @io.github.sporklibrary.android.annotations.BindView(R.id.image)
    ImageView image;
    /**
     * Taken from the "order_id" extra and forwarded only in the type "1" case.
     */
    String order_id;
    Ads product;
    @io.github.sporklibrary.android.annotations.BindView(R.id.text)
    TextView text;
    String type;
    /**
     * Kept in a field so onBackPressed can cancel it; only the type "1" timer is stored here.
     */
    CountDownTimer orderTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);


        initialization();
    }

    private void initialization() {

        this.type = getIntent().getStringExtra("type");
        this.order_id = getIntent().getStringExtra("order_id");
        // The type is compared as a string, and the null test guards the equals call; "1" selects
        // the order case.
        if (this.type != null && !this.type.isEmpty() && this.type.equals("1")) {
            this.continue_lay.setVisibility(View.GONE);
            this.text.setText(getResources().getString(R.string.orderSuccess));
            this.image.setImageResource(R.drawable.ic_cart_done);

            // Total time and interval are both 1000 ms, so onFinish runs about one second later
            // and onTick gets at most one tick.
            this.orderTimer = new CountDownTimer(1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(ProductSuccessActivity.this, OrdersDetailsActivity.class);
                    // Passes the order id and the current product field along to the order details
                    // screen.
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("product", product);
                    startActivity(intent);
                    // Finishing here keeps this screen off the back stack, so back from order
                    // details skips it.
                    finish();


                }
            }.start();

        } else if (this.type != null && !this.type.isEmpty() && this.type.equals("2")) {
            // The continue card is shown only for type "2", where it is the way on besides back.
            this.continue_lay.setVisibility(View.VISIBLE);
            this.text.setText(getResources().getString(R.string.productAdded));
            this.image.setImageResource(R.drawable.ic_cart_done);
        } else {
            this.continue_lay.setVisibility(View.GONE);
            this.text.setText(getResources().getString(R.string.productEdited));
            this.image.setImageResource(R.drawable.ic_cart_edit);
            // Without a product extra no timer starts, and the screen stays until the user leaves.
            if (getIntent().getSerializableExtra("product") != null) {
                this.product = (Ads) getIntent().getSerializableExtra("product");
                new CountDownTimer(1000,1000) {
                    @Override
                    public void onFinish() {
                        Intent intent = new Intent();
                        // The same string-valued "update" extra that ProductAddSuccessActivity
                        // returns on back.
                        intent.putExtra("update", "true");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onTick(long j) {

                    }
                }.start();
            }
        }
    }

    @io.github.sporklibrary.android.annotations.BindClick({R.id.continue_lay})
    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK removes the activities above an existing MainActivity, so home
        // is not stacked on top of the product screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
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
        // Cancels the pending move to order details so it does not start after the user has backed
        // out.
        if (this.orderTimer != null) {
            this.orderTimer.cancel();
        }
        finish();
    }


}
