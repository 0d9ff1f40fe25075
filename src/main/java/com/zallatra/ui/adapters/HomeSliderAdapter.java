/*
 * Feeds an auto image slider with slider rows. Each page shows an image from the shared image base
 * and opens the row's URL when tapped. An image is tried from Picasso's cache first, then from the
 * network, and falls back to the landscape logo. A row without an image shows the logo directly.
 * Links pass through the Tools helpers before an app is asked to open them.
 */
package com.zallatra.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Slider;
import com.zallatra.tools.Tools;
import com.makeramen.roundedimageview.RoundedImageView;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeSliderAdapter extends SliderViewAdapter<HomeSliderAdapter.SliderAdapterViewHolder> {

    /**
     * Held by reference. Both binding and tap handling index it by position.
     */
    private final ArrayList<Slider> mSliderItems;
    Context context;

    public HomeSliderAdapter(Context context, ArrayList<Slider> sliderItems) {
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

        // The cache-only attempt comes first. Its failure triggers the network retry.
        if(mSliderItems.get(position).getImage() != null && !mSliderItems.get(position).getImage().isEmpty()){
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
                            // The retry uses the default network policy. A second failure sets the
                            // landscape logo explicitly.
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

        // The row is read again at tap time through the captured position.
        viewHolder.banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link opens only when it is non-empty and Tools.checkURL accepts it. The Uri is
                // then built from what Tools.getUrl returns for the link, not from the raw value.
                if(mSliderItems.get(position).getUrl() != null && !mSliderItems.get(position).getUrl().isEmpty() && Tools.checkURL(mSliderItems.get(position).getUrl())) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Tools.getUrl(mSliderItems.get(position).getUrl())));
                    context.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {

        View itemView1;
        RoundedImageView banner;

        public SliderAdapterViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            // Keeps the inflated root next to the banner view.
            this.itemView1 = itemView;
        }
    }
}
