/*
 * Shows the result screen after a store is added, filling the toolbar title, store name,
 * description, logo and cover from string extras on the launching intent. The "type" extra picks
 * where images come from. With "2", "image" and "cover" are paths appended to
 * Constants.APP_BASE_IMAGE and loaded with Picasso, first from its caches and then from the
 * network. With "1", they are local file paths decoded into bitmaps. Leaving by the up arrow or by
 * back returns RESULT_OK with an "update" extra of "true".
 */
package com.zallatra.ui.activities.store.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;

@BindLayout(R.layout.activity_store_add_success)
public class StoreAddSuccessActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.desc)
    TextView desc;
    @BindView(R.id.customer_photo)
    ImageView store_image;
    @BindView(R.id.customer_cover)
    ImageView store_cover;
    @BindView(R.id.title)
    TextView title;
    /**
     * Starts empty but becomes null when the intent has no "desc" extra, which the check in
     * initialization allows for.
     */
    String descText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork fills the @BindView fields here, so initialization must run after this call. The
        // content view itself comes from the @BindLayout annotation on the class.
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

        // The name goes into both the title and the store name view. With no "name" extra, both
        // keep whatever text the layout gives them.
        if (getIntent().getStringExtra("name")!= null){
            title.setText(getIntent().getStringExtra("name"));
            store_name.setText(getIntent().getStringExtra("name"));
        }
        descText = getIntent().getStringExtra("desc");

        // The description is set only for a non-null, non-empty value that is not the literal text
        // "null". For example, "null" or "" leaves the layout's default text in place.
        if (descText != null && !descText.isEmpty() && !descText.equals("null"))
            desc.setText(getIntent().getStringExtra("desc"));

        // With no "type" extra, or a value other than "1" or "2", no image is loaded and both
        // image views keep their layout drawables.
        if (getIntent().getStringExtra("type" ) != null) {
            if (getIntent().getStringExtra("type" ).equals("2")) {

                if (getIntent().getStringExtra("image") != null && !getIntent().getStringExtra("image").isEmpty()) {
                    // The first request uses NetworkPolicy.OFFLINE, so Picasso only reads what it
                    // already has cached. A cache miss calls onError, which repeats the same URL
                    // without that policy so it can reach the network.
                    Picasso.with(StoreAddSuccessActivity.this)
                            .load(Constants.APP_BASE_IMAGE + getIntent().getStringExtra("image"))
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.ic_placeholder_image)
                            .into(store_image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                    // Repeats the outer check on the same, unchanged intent, so it
                                    // passes whenever this callback runs.
                                    if (getIntent().getStringExtra("image") != null && !getIntent().getStringExtra("image").isEmpty()) {
                                        Picasso.with(StoreAddSuccessActivity.this)
                                                .load(Constants.APP_BASE_IMAGE + getIntent().getStringExtra("image"))
                                                .placeholder(R.drawable.ic_placeholder_image)
                                                .into(store_image, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // Reached only when both the cached and the network
                                                        // attempt fail, leaving the placeholder as the final
                                                        // image.
                                                        store_image.setImageResource(R.drawable.ic_placeholder_image);

                                                    }
                                                });
                                    }

                                }
                            });
                } else
                    store_image.setImageResource(R.drawable.ic_placeholder_image);

                // The cover follows the same cache-first, network-second order as the logo, with
                // R.drawable.logo as both the placeholder and the final fallback.
                if (getIntent().getStringExtra("cover") != null && !getIntent().getStringExtra("cover").isEmpty()) {
                    Picasso.with(StoreAddSuccessActivity.this)
                            .load(Constants.APP_BASE_IMAGE + getIntent().getStringExtra("cover"))
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.logo)
                            .into(store_cover, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    if (getIntent().getStringExtra("cover") != null && !getIntent().getStringExtra("cover").isEmpty()) {
                                        Picasso.with(StoreAddSuccessActivity.this)
                                                .load(Constants.APP_BASE_IMAGE + getIntent().getStringExtra("cover"))
                                                .placeholder(R.drawable.logo)
                                                .into(store_cover, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        store_cover.setImageResource(R.drawable.logo);

                                                    }
                                                });

                                    }
                                }
                            });
                } else
                    store_cover.setImageResource(R.drawable.logo);
            } else {
                // Here the extras are file paths on the device. A missing file skips the view, so
                // it keeps its layout drawable.
                if (getIntent().getStringExtra("type" ).equals("1")) {
                    if (getIntent().getStringExtra("image") != null) {
                        File photoImage = new File(getIntent().getStringExtra("image"));
                        if (photoImage.exists()) {
                            // decodeFile reads the whole file at full size, with no sampling
                            // options.
                            Bitmap myBitmap = BitmapFactory.decodeFile(photoImage.getAbsolutePath());
                            store_image.setImageBitmap(myBitmap);
                        }
                    }
                    if (getIntent().getStringExtra("cover") != null) {
                        File coverFile = new File(getIntent().getStringExtra("cover"));
                        if (coverFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
                            store_cover.setImageBitmap(myBitmap);
                        }
                    }
                }
            }
        }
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
        // Routes the toolbar's up arrow through onBackPressed, so both ways out return the same
        // result.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // The caller receives this result intent and can read the "update" extra from it.
        Intent intent = new Intent();
        intent.putExtra("update", "true");
        setResult(RESULT_OK, intent);
        // Calls finish instead of super.onBackPressed, so the RESULT_OK set just above is the
        // result the activity closes with.
        finish();
    }

}
