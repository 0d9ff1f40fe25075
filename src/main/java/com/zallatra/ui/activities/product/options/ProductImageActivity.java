/*
 * Full-screen viewer for either a product's images or a single offer image, chosen by which
 * serialized extra arrives, with "product" checked first. A product with an images list is shown
 * in a ViewPager slider with a circle indicator; otherwise its single image is loaded through
 * Picasso into a PhotoView with a progress bar. setUpTimer can add auto-sliding: a java.util.Timer
 * ticks on a background thread and a main-looper Handler moves the pager, sharing currentPage with
 * the page listener. onDestroy and onBackPressed both cancel and null the timer, and the Handler
 * ignores any tick that arrives after that.
 */
package com.zallatra.ui.activities.product.options;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Offers;
import com.zallatra.data.model.Slider;
import com.zallatra.ui.adapters.product.ProductSliderImageZoomAdapter;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@BindLayout(R.layout.activity_product_details_image)
public class ProductImageActivity extends AppActivity {

    @BindView(R.id.product_image_slider)
    ViewPager product_image_slider;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.product_image)
    PhotoView product_image;
    @BindView(R.id.product_progress)
    ProgressBar product_progress;
    @BindView(R.id.image_lay)
    View image_lay;
    @BindView(R.id.slider_lay)
    View slider_lay;

    Ads product;
    Offers offers;
    ArrayList<Slider> sliderArrayList = new ArrayList<>();
    ProductSliderImageZoomAdapter productImagesAdapter;
    /**
     * Picasso keeps only a weak reference to a Target, so storing it in this field keeps the
     * callback reachable until the load finishes.
     */
    Target imageTarget;

    /**
     * Page index shared by the page-change listener and the auto-slide Handler.
     */
    int currentPage;
    Timer timer;
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);

        initialization();
    }

    /**
     * If neither extra is present, nothing is loaded and the layout stays as inflated.
     */
    private void initialization() {
        if (getIntent().getSerializableExtra("product") != null) {
            product = (Ads) getIntent().getSerializableExtra("product");
            setUpProduct();
        } else if (getIntent().getSerializableExtra("offer") != null) {
            offers = (Offers) getIntent().getSerializableExtra("offer");
            setUpOffer();
        }
    }

    private void setUpProduct() {

        // A non-empty images list takes priority over the single image field.
        if (product.getImages() != null && product.getImages().size() > 0) {
            slider_lay.setVisibility(View.VISIBLE);
            image_lay.setVisibility(View.GONE);
            sliderArrayList.addAll(product.getImages());
            setUpImages();

        } else {
            slider_lay.setVisibility(View.GONE);
            image_lay.setVisibility(View.VISIBLE);
            if (product.getImage() != null && !product.getImage().isEmpty()) {
                product_progress.setVisibility(View.VISIBLE);
                // The single image is loaded from the base image URL plus its name; the progress
                // bar is hidden on both success and failure.
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + product.getImage())
                        .into(imageTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int height = bitmap.getHeight() * displayMetrics.widthPixels / bitmap.getWidth();

                                product_image.setImageBitmap(bitmap);
                                product_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                product_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });

            } else {
                // A product with no image name shows the placeholder image.
                product_image.setImageResource(R.drawable.ic_placeholder_image);
                product_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offers always use the single-image layout, and the loaded view is sized to the screen width
     * with a height that keeps the bitmap's aspect ratio.
     */
    private void setUpOffer() {
        slider_lay.setVisibility(View.GONE);
        image_lay.setVisibility(View.VISIBLE);

        if (offers.getImage() != null && !offers.getImage().isEmpty()) {
            product_progress.setVisibility(View.VISIBLE);
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + offers.getImage())
                    .into(imageTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            // Multiplying before dividing keeps integer precision: an 800x600
                            // bitmap on a 1080-pixel-wide screen gives 600 * 1080 / 800 = 810.
                            int height = bitmap.getHeight() * displayMetrics.widthPixels / bitmap.getWidth();

                            product_image.setImageBitmap(bitmap);
                            product_progress.setVisibility(View.GONE);
                            product_image.getLayoutParams().width = displayMetrics.widthPixels;
                            product_image.getLayoutParams().height = height;
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            product_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });

        } else {
            // An offer without an image shows the logo, while a product without one shows the
            // placeholder.
            product_image.setImageResource(R.drawable.logo);
            product_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Waits five seconds, then starts a Timer that fires every five seconds on a background
     * thread; the page change is handed to a Handler on the main looper, because views may only be
     * touched on the main thread.
     */
    private void setUpTimer() {
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 5000);
                // Each tick advances currentPage while it is below the image count, and otherwise
                // resets it to 0 and rebuilds the slider; the timer check drops ticks that arrive
                // after the timer was cancelled.
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (timer != null) {
                            // With 3 images, currentPage steps to 1, 2, then 3; at 3 this test
                            // fails, so the next tick starts over from page 0.
                            if (currentPage < product.getImages().size()) {
                                currentPage++;
                                product_image_slider.setCurrentItem(currentPage, true);
                            } else {
                                currentPage = 0;
                                setUpImages();
                            }
                        }
                    }
                };
            }
        }.start();
    }


    /**
     * Builds a fresh adapter over sliderArrayList and binds the indicator to the pager; the
     * offscreen limit equals the image count, so every page stays loaded.
     */
    private void setUpImages() {

        productImagesAdapter = new ProductSliderImageZoomAdapter(getSupportFragmentManager(), sliderArrayList);
        product_image_slider.setAdapter(productImagesAdapter);
        indicator.setViewPager(product_image_slider);
        product_image_slider.setOffscreenPageLimit(sliderArrayList.size());

        // Forwards scroll and state events to the indicator and keeps currentPage in step with
        // manual swipes, so auto-sliding continues from the page the user is on.
        product_image_slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
                indicator.onPageScrolled(pos, arg1, arg2);
                currentPage = pos;
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
                indicator.onPageScrollStateChanged(pos);
            }
        });
    }

    /**
     * Cancels the timer before closing, and calls finish() directly instead of the superclass
     * method.
     */
    @Override
    public void onBackPressed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        finish();
    }
}
