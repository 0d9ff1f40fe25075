/*
 * Shows a product's slider images as plain inflated pages without fragments, and opens the full
 * product image screen when one is tapped. instantiateItem builds each page, adds it to the
 * container and returns the view itself as the page key. isViewFromObject compares against that
 * key, and destroyItem removes the view. No pager state is kept: saveState returns null and
 * restoreState ignores its input, so pages are rebuilt after a restore.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Slider;
import com.zallatra.ui.activities.product.options.ProductImageActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductViewSliderImageAdapter extends PagerAdapter {

    /**
     * Passed whole to ProductImageActivity on a banner tap; when it is null, taps do nothing.
     */
    private Ads product;
    private Context context;
    private ArrayList<Slider> mValues;
    private LayoutInflater inflater;

    public ProductViewSliderImageAdapter(Context context, ArrayList<Slider> mValues, Ads product) {
        this.context = context;
        this.mValues = mValues;
        this.product = product;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching; the view is inserted into the container at the end of this
        // method.
        View view = inflater.inflate(R.layout.item_slider_wrap, container, false);
        ImageView banner = (ImageView) view.findViewById(R.id.banner);
        final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading_indicator);
        // Loading is skipped for a null entry or an empty image path, which leaves the layout's
        // default banner and indicator in place.
        if(mValues.get(position) != null && mValues.get(position).getImage() != null && !mValues.get(position).getImage().isEmpty()) {
            // Cache-only attempt first: the spinner is hidden on success, and on failure a network
            // attempt follows.
            Picasso.with(context).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                    .placeholder(R.drawable.logo_landscape)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(banner, new Callback() {
                        @Override
                        public void onSuccess() {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if(mValues.get(position) != null && mValues.get(position).getImage()!=null && !mValues.get(position).getImage().isEmpty()) {
                                Picasso.with(context).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                                        .placeholder(R.drawable.logo_landscape)
                                        .into(banner, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                loading.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // After both attempts fail, the spinner is hidden
                                                // and the landscape logo replaces the image.
                                                loading.setVisibility(View.GONE);
                                                banner.setImageResource(R.drawable.logo_landscape);
                                            }
                                        });
                            }
                        }
                    });
        }
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( product!=null) {
                    Intent intent = new Intent(context, ProductImageActivity.class);
                    intent.putExtra("product", product);
                    context.startActivity(intent);
                }


            }
        });

        // The view must be in the container before it is returned, since the pager only lays out
        // views added there; index 0 puts it first among the children.
        container.addView(view, 0);
        return view;
    }
}
