/*
 * Shows a confirmation screen after a product is submitted, built from the Ads object passed in
 * the "product" extra. onCreate binds the views, then initialization fills the title, the store
 * name and two images. Each image is first loaded from cache only, then retried over the network,
 * and finally replaced by a bundled drawable. Two clickable text views lead on to the add-product
 * or product-details screen, carrying the same Ads object and closing this screen. Up and back
 * both finish with an "update" result.
 */
package com.zallatra.ui.activities.product.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

/**
 * The layout comes from this annotation rather than a setContentView call; Spork.bind in onCreate
 * applies it together with the view and click bindings below.
 */
@io.github.sporklibrary.android.annotations.BindLayout(R.layout.activity_store_add_success)
public class ProductAddSuccessActivity extends AppActivity {
    @io.github.sporklibrary.android.annotations.BindView(R.id.MyOffersLay)
    View MyOffersLay;
    @io.github.sporklibrary.android.annotations.BindView(R.id.allOffers)
    TextView allOffers;
    @io.github.sporklibrary.android.annotations.BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @io.github.sporklibrary.android.annotations.BindView(R.id.desc)
    TextView desc;
    @io.github.sporklibrary.android.annotations.BindView(R.id.myOffers)
    TextView myOffers;
    /**
     * Bound to the customer_cover view, but it shows the product's own image rather than a
     * customer photo.
     */
    @io.github.sporklibrary.android.annotations.BindView(R.id.customer_cover)
    ImageView store_cover;

    /**
     * Shows the image of the product's user, with customer_progress visible over it while that
     * image loads.
     */
    @io.github.sporklibrary.android.annotations.BindView(R.id.customer_photo)
    ImageView store_image;

    @io.github.sporklibrary.android.annotations.BindView(R.id.store_name)
    TextView store_name;
    @io.github.sporklibrary.android.annotations.BindView(R.id.title)
    TextView title;
    @io.github.sporklibrary.android.annotations.BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Read from the "product" extra and may be null; both click handlers forward it unchanged to
     * the next screen.
     */
    Ads product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initialization, because every view field stays null until Spork fills it
        // here.
        Spork.bind(this);

        initialization();
    }

    private void initialization() {


        setSupportActionBar(toolbar);
        // Set after setSupportActionBar so the toolbar, now acting as the action bar, shows the
        // activity title.
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The offers row is forced visible whatever the layout says, since it holds both onward
        // links.
        this.MyOffersLay.setVisibility(View.VISIBLE);
        // A missing extra leaves product null, which skips every name and image step below but
        // still sets the three fixed labels at the end.
        this.product = (Ads) getIntent().getSerializableExtra("product");

        if (this.product != null) {
            this.title.setText(this.product.getName());
            this.store_name.setText(this.product.getName());
            // Null and empty paths both fall through to logo_landscape, so no request is ever
            // built from the base URL alone.
            if (this.product.getImage() != null &&
                    !this.product.getImage().isEmpty()
            ) {
                // The first attempt is cache-only (NetworkPolicy.OFFLINE): with base B and image
                // "x.jpg" it asks for B + "x.jpg" without touching the network, and onError below
                // retries online.
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + this.product.getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(this.store_cover, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        //Try again online if cache failed
                        if (ProductAddSuccessActivity.this.product.getImage() != null && !ProductAddSuccessActivity.this.product.getImage().isEmpty()) {
                            // The second request drops the offline policy so Picasso may fetch
                            // over the network; if that also fails, the logo drawable is set.
                            Picasso.with(ProductAddSuccessActivity.this).load(Constants.APP_BASE_IMAGE + ProductAddSuccessActivity.this.product.getImage()).placeholder(R.drawable.logo).into(ProductAddSuccessActivity.this.store_cover, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    ProductAddSuccessActivity.this.store_cover.setImageResource(R.drawable.logo);
                                }
                            });
                        }
                    }
                });
            } else {
                this.store_cover.setImageResource(R.drawable.logo_landscape);
            }
            if (this.product.getUser() != null && this.product.getUser().getImage() != null && !this.product.getUser().getImage().isEmpty()) {
                // The progress bar is shown before the load and hidden in the success callbacks
                // and in the final failure callback.
                this.customer_progress.setVisibility(View.VISIBLE);
                // Follows the same cache-then-network order as the cover image, but for the user's
                // photo.
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + this.product.getUser().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(this.store_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        ProductAddSuccessActivity.this.customer_progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        //Try again online if cache failed
                        if (ProductAddSuccessActivity.this.product.getUser() != null && ProductAddSuccessActivity.this.product.getUser().getImage() != null && !ProductAddSuccessActivity.this.product.getUser().getImage().isEmpty()) {
                            Picasso.with(ProductAddSuccessActivity.this).load(Constants.APP_BASE_IMAGE + ProductAddSuccessActivity.this.product.getUser().getImage()).placeholder(R.drawable.logo).into(ProductAddSuccessActivity.this.store_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    ProductAddSuccessActivity.this.customer_progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    ProductAddSuccessActivity.this.store_image.setImageResource(R.drawable.logo);
                                    ProductAddSuccessActivity.this.customer_progress.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            } else {
                // With no user photo there is nothing to load, so the progress bar is hidden at
                // once.
                this.store_image.setImageResource(R.drawable.logo);
                this.customer_progress.setVisibility(View.GONE);
            }
        }
        // These labels are set outside the product block, so they appear even when no product was
        // passed; the views named for offers are reused as product links.
        this.desc.setText(getResources().getString(R.string.ProductAddedPending));
        this.myOffers.setText(getResources().getString(R.string.productDetails));
        this.allOffers.setText(getResources().getString(R.string.addProduct));
    }


    @io.github.sporklibrary.android.annotations.BindClick(R.id.allOffers)
    private void allOffers() {
        // Reopens the add screen with the same product; finish() removes this screen so back from
        // there does not land here again.
        Intent intent = new Intent(this, ProductAddActivity.class);
        intent.putExtra("product", this.product);
        startActivity(intent);
        finish();
    }

    @io.github.sporklibrary.android.annotations.BindClick({R.id.myOffers})
    private void myOffers() {
        // Opens the details screen for the same Ads object and also closes this one.
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("product", this.product);
        startActivity(intent);
        finish();
    }





    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is enabled in initialization(). Routing it to
        // onBackPressed makes up and back return the same result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with "update" set to the string "true", not a boolean
        // extra, so a caller reading it must compare strings.
        Intent intent = new Intent();
        intent.putExtra("update", "true");
        setResult(RESULT_OK, intent);
        finish();
    }


}
