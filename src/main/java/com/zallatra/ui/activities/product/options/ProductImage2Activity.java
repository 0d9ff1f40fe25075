/*
 * Shows a single image from the "image" extra in a zoomable PhotoView. Glide loads it from that
 * string as given, with no base URL added, and a progress bar stays up until the load succeeds or
 * fails. An empty string shows a placeholder instead, and a missing extra leaves the screen as
 * laid out.
 */
package com.zallatra.ui.activities.product.options;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallatra.R;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.photoview.PhotoView;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

@BindLayout(R.layout.activity_product_details_image)
public class ProductImage2Activity extends AppActivity {

    @BindView(R.id.product_image)
    PhotoView product_image;
    @BindView(R.id.product_progress)
    ProgressBar product_progress;

    String image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        initialization();
    }

    private void initialization() {
        if (getIntent().getStringExtra("image") != null) {
            image = getIntent().getStringExtra("image");
            if (image != null && !image.isEmpty()) {
                product_progress.setVisibility(View.VISIBLE);
                // Both listener methods return false, so after hiding the progress bar Glide still
                // goes on to put the loaded image or its failure result into the view.
                Glide.with(this).load(image).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        product_progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        product_progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(product_image);
            } else {
                product_image.setImageResource(R.drawable.ic_placeholder_image);
                product_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only delegates to the superclass; the Glide request is already tied to this activity's
     * lifecycle through Glide.with(this).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
