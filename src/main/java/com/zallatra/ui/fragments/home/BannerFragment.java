/*
 * Shows one banner image and opens the banner's link when it is tapped. newInstance packs a
 * RowItemsData and a position into the arguments, which onCreate reads back. Once the view exists,
 * the image is loaded with Picasso, first from cache only and then from the network, and the logo
 * is shown if both attempts fail or there is no image path. The progress bar is hidden in each of
 * these outcomes. Tapping opens the link through ACTION_VIEW only when one is set.
 */
package com.zallatra.ui.fragments.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.RowItemsData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindView;

public class BannerFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_POSITION = "0";


    @BindView(R.id.banner)
    RoundedImageView banner;

    @BindView(R.id.loading_indicator)
    ProgressBar loading;

    /**
     * Set only from the arguments in onCreate; it supplies the image path and the click link.
     */
    private RowItemsData mParam1;
    int position = 0;


    public BannerFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the data through setArguments lets the framework restore it when it recreates the
     * fragment, which the empty constructor alone cannot do.
     */
    public static BannerFragment newInstance(RowItemsData rowItemsData, int position) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, rowItemsData);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_slider_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        loading.setVisibility(View.VISIBLE);
        // A null or empty image path skips loading entirely and goes straight to the logo with the
        // spinner hidden.
        if ((mParam1.getImage() != null) && (!mParam1.getImage().isEmpty())) {

            // Try the cached image first, then fall back to the network
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + mParam1.getImage())
                    .placeholder(R.drawable.logo_landscape)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(banner, new Callback() {
                        @Override
                        public void onSuccess() {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The same non-empty check is repeated before the retry.
                            if ((mParam1.getImage() != null) && (!mParam1.getImage().isEmpty())) {
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + mParam1.getImage())
                                        .placeholder(R.drawable.logo_landscape)
                                        .into(banner, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                loading.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // When both attempts fail, the spinner is hidden and
                                                // the logo is set explicitly.
                                                loading.setVisibility(View.GONE);
                                                banner.setImageResource(R.drawable.logo_landscape);
                                            }
                                        });

                            }
                        }
                    });
        } else {
            loading.setVisibility(View.GONE);
            banner.setImageResource(R.drawable.logo_landscape);
        }

        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null or empty link makes taps do nothing.
                if ((mParam1.getLink() != null) && (!mParam1.getLink().isEmpty())) {
                    // The link string is parsed as a URI, and the system picks whichever app
                    // handles ACTION_VIEW for it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mParam1.getLink()));
                    startActivity(browserIntent);
                }
            }
        });
    }


}
