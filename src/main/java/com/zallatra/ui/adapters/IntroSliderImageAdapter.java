/*
 * Builds intro pager pages that show either a tutorial image or an embedded video. A page with an
 * image path loads it through Picasso, cache first and then network, and hides a progress
 * indicator once loading ends either way. Any other page takes its video link, reduces it to an
 * id, and shows the embed HTML from Tools.getYoutubeEmbedded in a WebView. instantiateItem adds
 * each page view to the container, destroyItem removes it again, and the view itself serves as the
 * page key.
 */
package com.zallatra.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Tutorial;
import com.zallatra.tools.Tools;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IntroSliderImageAdapter extends PagerAdapter {

    private Activity mContext;
    private ArrayList<Tutorial> tutorials;

    public IntroSliderImageAdapter(ArrayList<Tutorial> tutorials, Activity context) {
        this.mContext = context;
        this.tutorials = tutorials;
    }

    @Override
    public int getCount() {
        return tutorials.size();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {

        Tutorial tutorial = tutorials.get(position);

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(R.layout.item_intro_image, container, false);

        final RoundedImageView banner = itemView.findViewById(R.id.img_slider);
        final RelativeLayout webLayout = itemView.findViewById(R.id.videoView);
        final ProgressBar loading = itemView.findViewById(R.id.loading_indicator);
        final WebView webView = itemView.findViewById(R.id.webView);

        // The indicator starts visible on every page. Each branch below is responsible for hiding
        // it.
        loading.setVisibility(View.VISIBLE);

        // Taking the image branch also hides the video layout, so the image is shown and the video
        // area is not.
        if (tutorial != null && tutorial.getImage() != null && !tutorial.getImage().isEmpty()) {
                banner.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.GONE);
                Picasso.with(mContext)
                        .load(Constants.APP_BASE_IMAGE + tutorial.getImage())
                        .placeholder(R.drawable.logo_landscape)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(banner, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The indicator is hidden only after the image arrives. Until then
                                // the placeholder logo stays.
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // On a cache miss the image is fetched again with the default
                                // network policy. If that fails, the indicator is hidden and the
                                // logo is set in place of the image.
                                if (tutorial != null && tutorial.getImage() != null && !tutorial.getImage().isEmpty()) {
                                    Picasso.with(mContext)
                                            .load(Constants.APP_BASE_IMAGE + tutorial.getImage())
                                            .placeholder(R.drawable.logo_landscape)
                                            .into(banner, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    loading.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    loading.setVisibility(View.GONE);
                                                    banner.setImageResource(R.drawable.logo_landscape);
                                                }
                                            });
                                }
                            }
                        });
        }else {

            // Both watch-link prefixes are removed so only the id remains; a share link ending in
            // abc123 yields abc123. A link in any other form passes through unchanged.
            String vid = tutorial.getVideo().replace("https://www.youtube.com/watch?v=","").replace("https://youtu.be/", "");

            // No load wait is tracked for the video, so the indicator is hidden at once and the
            // banner gives way to the WebView.
            loading.setVisibility(View.GONE);
            banner.setImageResource(R.drawable.logo_landscape);
            banner.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            // JavaScript is turned on for the embedded player page. Overview mode together with a
            // wide viewport scales the page to the view's width.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.loadData(Tools.getYoutubeEmbedded(vid), "text/html", "utf-8");
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webView.setWebViewClient(new WebViewClient());
        }

        // The page must be attached here, because the pager expects instantiateItem to add the
        // view itself.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, which instantiateItem returns as the key object.
        return view.equals(object);
    }
}
