/*
 * Shows a confirmation screen after an offer has been added. It reads three optional extras from
 * the launching intent: a "name" title, a serialized store, and a local image file path. It fills
 * the header from them, loading the store photo through Picasso from cache first and then from the
 * network, and decoding the cover picture straight from disk. The all-offers button and the back
 * or up actions finish with RESULT_OK and an "update" extra of "true" so the caller can refresh
 * its list. The my-offers button instead opens the customer's offers list and closes this screen.
 */
package com.zallatra.ui.activities.offer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.zallatra.data.model.Stores;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;

@BindLayout(R.layout.activity_store_add_success)
public class OfferAddSuccessActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;

    @BindView(R.id.customer_cover)
    ImageView store_cover;

    @BindView(R.id.customer_photo)
    ImageView store_image;

    /**
     * This layout is both a bound view and the click target of myOffers, and initialization forces
     * it visible.
     */
    @BindView(R.id.MyOffersLay)
    View MyOffersLay;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.store_name)
    TextView store_name;

    @BindView(R.id.desc)
    TextView desc;


    /**
     * Set from the "store" extra and read again inside the Picasso retry callback, so it must stay
     * assigned while the image loads.
     */
    Stores stores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initialization, because it fills every @BindView field and
        // wires the @BindClick methods; without it the views used below would be null.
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

        MyOffersLay.setVisibility(View.VISIBLE);



        // Each extra is optional; when "name" is absent the title keeps whatever text the layout
        // defines.
        if(getIntent().getStringExtra("name") != null){
            title.setText(getIntent().getStringExtra("name"));
        }

        if(getIntent().getSerializableExtra("store") != null){
            // The cast assumes the extra really is a Stores; any other Serializable stored under
            // "store" would throw ClassCastException here.
            stores = (Stores) getIntent().getSerializableExtra("store");
            if(stores != null){
                store_name.setText(stores.getName());
                // A null or empty image path skips loading entirely and shows the logo drawable,
                // leaving the progress bar in its layout state.
                if (stores.getImage() != null && !stores.getImage().isEmpty()) {
                    customer_progress.setVisibility(View.VISIBLE);
                    // The first request uses NetworkPolicy.OFFLINE, so Picasso answers only from
                    // its cache; the URL is Constants.APP_BASE_IMAGE with the store's relative
                    // image path appended.
                    Picasso.with(this).load(Constants.APP_BASE_IMAGE + stores.getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(store_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            customer_progress.setVisibility(View.GONE);
                        }

                        // A cache miss ends here, and the second request drops the offline policy
                        // so Picasso may fetch the same URL over the network.
                        @Override
                        public void onError() {
                            //Try AGAIN
                            if (stores.getImage() != null && !stores.getImage().isEmpty()) {
                                Picasso.with(OfferAddSuccessActivity.this).load(Constants.APP_BASE_IMAGE + stores.getImage())
                                        .placeholder(R.drawable.logo).into(store_image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        customer_progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Both attempts failed, so the logo replaces the
                                        // placeholder and the spinner is hidden rather than left
                                        // running.
                                        store_image.setImageResource(R.drawable.logo);
                                        customer_progress.setVisibility(View.GONE);
                                    }
                                });
                            }

                        }
                    });
                } else {
                    store_image.setImageResource(R.drawable.logo);
                }
            }

        }

        desc.setText(getResources().getString(R.string.offerAddedPending));

        // The "image" extra is a filesystem path, decoded synchronously with BitmapFactory; if the
        // file is missing the cover keeps its layout image.
        if(getIntent().getStringExtra("image") != null){
            File mainPictureFile = new File(getIntent().getStringExtra("image"));
            if (mainPictureFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(mainPictureFile.getAbsolutePath());
                store_cover.setImageBitmap(myBitmap);
            }
        }



    }

    @BindClick(R.id.allOffersLay)
    private void allOffers(){
        // Gives the same RESULT_OK plus "update"="true" result as onBackPressed, so both exits
        // tell the caller to refresh.
        Intent intent = new Intent();
        intent.putExtra("update","true");
        setResult(RESULT_OK, intent);
        finish();
    }



    @BindClick(R.id.MyOffersLay)
    private void myOffers(){
        // Starts the offers list with request code 11 and then finishes, so the list takes this
        // screen's place in the back stack.
        Intent intent = new Intent(this,OffersCustomerListActivity.class);
        startActivityForResult(intent, 11);
        finish();
    }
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
        // The toolbar up arrow is routed through onBackPressed so it returns the same refresh
        // result as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("update","true");
        setResult(RESULT_OK, intent);
        this.finish();
    }
}
