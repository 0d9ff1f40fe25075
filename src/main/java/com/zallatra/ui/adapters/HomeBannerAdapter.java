/*
 * Feeds an auto image slider with banner rows. Each page shows an image from the shared image base
 * and, when tapped, opens the row's link in an app that can view it. An image is tried from
 * Picasso's cache first, then from the network, and falls back to the landscape logo. A row
 * without an image shows the logo directly, and the slider has as many pages as the list has rows.
 */
package com.zallatra.ui.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.RowItemsData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeBannerAdapter extends SliderViewAdapter<HomeBannerAdapter.SliderAdapterViewHolder> {

    /**
     * Held by reference. The bind and click code index it with the position they were given.
     */
    private final ArrayList<RowItemsData> mSliderItems;
    Context context;

    public HomeBannerAdapter(Context context, ArrayList<RowItemsData> sliderItems) {
        this.mSliderItems = sliderItems;
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the layout root's own layout parameters are ignored.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slider_home, null);
        return new SliderAdapterViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterViewHolder viewHolder, final int position) {

        if(mSliderItems.get(position).getImage() != null && !mSliderItems.get(position).getImage().isEmpty()){
            // The cache-only attempt avoids a network request when the image is already cached.
            // Its failure starts the network retry below.
            Picasso.with(context)
                    .load(Constants.APP_BASE_IMAGE + mSliderItems.get(position).getImage())
                    .placeholder(R.drawable.logo_landscape)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(viewHolder.banner, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The retry uses the default network policy. If it fails too, the
                            // landscape logo is set explicitly.
                            if(mSliderItems.get(position).getImage() != null && !mSliderItems.get(position).getImage().isEmpty()) {
                                Picasso.with(context)
                                        .load(Constants.APP_BASE_IMAGE + mSliderItems.get(position).getImage())
                                        .placeholder(R.drawable.logo_landscape)
                                        .into(viewHolder.banner, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                viewHolder.banner.setImageResource(R.drawable.logo_landscape);
                                            }
                                        });
                            }
                        }
                    });
        } else viewHolder.banner.setImageResource(R.drawable.logo_landscape);

        // The listener looks the row up again at tap time by the captured position. A null or
        // empty link makes the tap do nothing.
        viewHolder.banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSliderItems.get(position).getLink() != null && !mSliderItems.get(position).getLink().isEmpty()) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mSliderItems.get(position).getLink()));
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                        // No installed app can open this link, so the tap does nothing.
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {

        /**
         * Holds the inflated root. banner is the only child looked up.
         */
        View itemView1;
        RoundedImageView banner;

        public SliderAdapterViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            this.itemView1 = itemView;
        }
    }
}
