/*
 * Shows one slider image in a zoomable PhotoView, with a progress indicator while it loads.
 * newInstance packs a Slider and a position into the argument bundle, onCreate reads them back,
 * and onViewCreated binds the views before starting the load. Picasso fetches the image from the
 * base image path plus the slider's image name and hands the bitmap to a Target. The Target sets
 * the bitmap on the PhotoView and hides the indicator, while a failed load or an absent image path
 * only hides the indicator.
 */
package com.zallatra.ui.fragments.product;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Slider;
import com.zallatra.utilities.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindView;

public class ProductSliderZoomFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_POSITION = "0";

    private Slider slider;
    int position = 0;

    /**
     * Keeps a strong reference to the anonymous Target for the fragment's lifetime, because
     * Picasso holds targets weakly and could otherwise drop the callback before it fires.
     */
    private Target target;

    @BindView(R.id.loading_indicator)
    ProgressBar loading;

    @BindView(R.id.banner)
    PhotoView banner;

    /**
     * Stores the arguments in a Bundle instead of fields so they survive when the system recreates
     * the fragment through its no-argument constructor.
     */
    public static ProductSliderZoomFragment newInstance(Slider slider, int position) {
        ProductSliderZoomFragment fragment = new ProductSliderZoomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, slider);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance, since without arguments slider stays
        // null and initialization dereferences it.
        if (getArguments() != null) {
            slider = getArguments().getParcelable(ARG_PARAM1);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.item_slider_zoom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Spork fills the BindView fields from the inflated view, so this must run before
        // initialization touches loading or banner.
        Spork.bind(this);

        initialization();
    }

    private void initialization() {
        // The indicator is shown up front, and every exit path below hides it again: the loaded,
        // failed and no-image paths.
        loading.setVisibility(View.VISIBLE);

        // A null or empty image name skips the network request entirely.
        if (slider.getImage() != null && !slider.getImage().isEmpty()) {
            Picasso.with(getActivity())
                    .load(slider.getId() == 0 ? Constants.APP_BASE_IMAGE + slider.getImage() :
                            Constants.APP_BASE_IMAGE + slider.getImage())
                    .into(target = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The load can finish after the fragment is detached, when getActivity
                            // returns null, so the callback returns before touching the window or
                            // the views.
                            if (getActivity() == null) {
                                return;
                            }
                            DisplayMetrics metrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


                            banner.setImageBitmap(bitmap);

                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // On failure the banner keeps whatever it showed before, and only the
                            // indicator is hidden.
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        } else {
            loading.setVisibility(View.GONE);
        }

    }

}
