/*
 * Shows one slider banner. newInstance stores a Slider and a position in the arguments bundle, and
 * onCreate reads them back. After Spork binds the view, the banner image is loaded from cache
 * first, then from the network, and falls back to the bundled logo. Tapping the banner opens the
 * slide's URL when it is non-empty and passes Tools.checkURL.
 */
package com.zallatra.ui.fragments.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Slider;
import com.zallatra.tools.Tools;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindView;

public class SliderFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_POSITION = "0";

    int position = 0;



    @BindView(R.id.banner)
    RoundedImageView banner;

    private Slider mParam1;


    /**
     * Values go into the arguments Bundle rather than into fields, so the framework restores them
     * when it recreates the fragment; the Slider is stored with putParcelable.
     */
    public static SliderFragment newInstance(Slider mParam1, int position) {

        SliderFragment fragment = new SliderFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, mParam1);
        args.putInt(ARG_POSITION, position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParam1 keeps its null default and position stays 0.
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.item_slider_home, container, false);
        return view;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Spork fills banner here, before initialization uses it.
        Spork.bind(this);
        initialization();
    }


    /**
     * Loads the banner with the same offline-first sequence as the home tiles: cache only, then
     * network, then the logo_landscape drawable when both fail or when no image name is set.
     */
    private void initialization() {
        //set banner image
        if (mParam1.getImage() != null && !mParam1.getImage().isEmpty()) {
            // launch image
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + mParam1.getImage())
                    .placeholder(R.drawable.logo_landscape)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(banner, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (mParam1.getImage() != null && !mParam1.getImage().isEmpty()) {
                                // launch image
                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + mParam1.getImage())
                                        .placeholder(R.drawable.logo_landscape)
                                        .into(banner, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // The cached load and the network load both failed,
                                                // so the logo is set explicitly.
                                                banner.setImageResource(R.drawable.logo_landscape);
                                            }
                                        });
                            }
                        }
                    });

        } else {
            banner.setImageResource(R.drawable.logo_landscape);
        }


        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a non-empty URL that Tools.checkURL accepts is opened with ACTION_VIEW; for
                // any other URL the tap does nothing.
                if(mParam1.getUrl()!=null&&!mParam1.getUrl().isEmpty()){

                    if(Tools.checkURL(mParam1.getUrl())){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mParam1.getUrl()));
                        startActivity(i);
                    }

                }
            }
        });

    }

}
