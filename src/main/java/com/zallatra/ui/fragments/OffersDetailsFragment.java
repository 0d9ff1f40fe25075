/*
 * Loads one offer from the web service by the id passed in its arguments and fills a scrolling
 * detail screen with its text, counts, images, address and a small map pin. onViewCreated binds
 * the views and then calls initialization, which starts the request and asks for the map; the
 * response and the map can arrive in either order, so setUpOffers and onMap share the offers,
 * mMap, markerOptions, lat and lng fields to place the pin whichever comes first. Click handlers
 * then open the image, store, dialer, share sheet, like request or comments, all reading the
 * loaded offers object.
 */
package com.zallatra.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Offers;
import com.zallatra.data.response.OfferDetailsResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.offer.OfferCommentActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.utilities.AppActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also listens for map taps, which hand the offer location to an external maps app because
 * gestures on the embedded map are turned off.
 */
public class OffersDetailsFragment extends Fragment implements GoogleMap.OnMapClickListener {


    /**
     * Stays 0 for guests; getOfferDetails replaces it with the logged-in customer's id before the
     * request.
     */
    int customer_id = 0;

    @BindView(R.id.date_tv)
    TextView date_tv;

    @BindView(R.id.Count)
    TextView Count;

    @BindView(R.id.offer_image)
    AppCompatImageView offer_image;

    @BindView(R.id.offer_image_indicator)
    ProgressBar offer_image_indicator;

    @BindView(R.id.valid)
    TextView valid;
    @BindView(R.id.offer_name)
    TextView offer_name;
    @BindView(R.id.description)
    TextView description;

    @BindView(R.id.ViewCount)
    TextView ViewCount;
    @BindView(R.id.LikeCount)
    TextView LikeCount;
    @BindView(R.id.brand_name)
    TextView brand_name;
    @BindView(R.id.like_btn)
    AppCompatImageView like_btn;

    @BindView(R.id.brand_image)
    AppCompatImageView brand_image;

    @BindView(R.id.address_lay)
    View address_lay;


    @BindView(R.id.address)
    TextView address;

    @BindView(R.id.OfferLay)
    ScrollView OfferLay;

    @BindView(R.id.mapLay)
    View mapLay;

    @BindView(R.id.login_progress)
    ProgressBar loading;


    /**
     * Created in onAttach, so it is ready before onCreate and every later lifecycle step that
     * reads login, country or language.
     */
    Settings settings;
    /**
     * Held so onDestroyView can cancel a request still in flight.
     */
    Subscription subscription;
    String offer_id;
    /**
     * Null until the first response arrives; every click handler and map tap reads it.
     */
    Offers offers;


    /**
     * Built in initialization and passed to Tools.likeOffer by LikeLay to receive the like result.
     */
    Tools.ToolsCallBackOffer toolsCallBackOffer;


    /**
     * Null until the map fragment reports it is ready; setUpOffers uses this to choose between
     * drawing the pin now or waiting.
     */
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * One options object is reused for every marker, so each draw just overwrites its position and
     * icon.
     */
    MarkerOptions markerOptions;

    /**
     * Location waiting for the map; onMap reads it when the map becomes ready, and it is still 0,0
     * if the map beats the response.
     */
    double lat = 0, lng = 0;




    /**
     * The offer id travels in the arguments bundle so it is restored with the fragment when the
     * system recreates it.
     */
    public static OffersDetailsFragment newInstance(String offer_id) {
        OffersDetailsFragment fragment = new OffersDetailsFragment();
        Bundle args = new Bundle();
        args.putString("offer_id", offer_id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settings = new Settings(getContext());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offer_id = getArguments().getString("offer_id");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offer_details, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must happen before initialization, because the callbacks it sets up and
        // setUpOffers write to the bound views.
        Spork.bind(this);
        initialization();

    }


    @Override
    public void onDestroyView() {
        // Cancelling here stops onNext from writing to views that no longer exist after the view
        // is torn down.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }


    private void initialization() {


        if (getArguments() != null) {

            offer_id = getArguments().getString("offer_id");
            // The request starts before the map is set up, but its result is delivered on the main
            // thread, so setUpOffers cannot run until this method has returned and markerOptions
            // and mapFragment exist.
            getOfferDetails();
        }




        // Initialize new Maps
        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // If this callback fires before the response, onMap pins 0,0 until setUpOffers clears the
        // map and redraws at the real location.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });


        toolsCallBackOffer = new Tools.ToolsCallBackOffer() {
            @Override
            public void setOnReturnLike(int id, boolean isSuccess, String message) {

                loading.setVisibility(View.GONE);


                // On failure only the progress bar is hidden and the icon and flag keep their old
                // state.
                if (isSuccess) {

                    // The new state is the flip of the old one, for example is_like false becomes
                    // true with the filled icon and the Liked message.
                    if (!offers.isIs_like()) {

                        Tools.showMessage(getActivity(), getActivity().getResources().getString(R.string.Liked));
                        like_btn.setImageResource(R.drawable.ic_like_social);
                        offers.setIs_like(true);


                    } else {

                        Tools.showMessage(getActivity(), getActivity().getResources().getString(R.string.UnLiked));
                        like_btn.setImageResource(R.drawable.ic_like_social_black);
                        offers.setIs_like(false);

                    }


                }

            }
        };


    }


    private void getOfferDetails() {

        Router router = WebService.getInstance().getRouter();


        // Guests send customer id 0; the same id is passed in two parameters of the request.
        if (settings.isCustomerLogin()) {
            customer_id = settings.getCustomerInfo(getActivity()).getId();
        }


        Tools.log("offer ", "" + customer_id + " - " + settings.getCountry().getId() + " - " + offer_id);

        subscription = router.getOfferDetails(
                settings.getCustomerTokenBearer(),
                customer_id,
                customer_id,
                settings.getCountry().getId(),
                offer_id,
                settings.getLanguage()
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OfferDetailsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // As on the offer screen, a lost connection shows its banner and any other error
                    // its message.
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            // Some exceptions carry no message, so the exception's own string is
                            // shown instead.
                            Tools.showMessage(getActivity(), e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }

                    @Override
                    public void onNext(OfferDetailsResponse offerDetailsResponse) {

                        // Replaces any earlier offer; every later handler uses this object.
                        offers = offerDetailsResponse.getResponse();
                        setUpOffers();

                    }
                });


    }


    private void setUpOffers() {

        // Each text field is set only when the data has a value, so missing values leave whatever
        // the layout shows by default.
        if (offers.getCreated_at() != null && !offers.getCreated_at().isEmpty()) {
            date_tv.setText(Tools.timeStamp(offers.getCreated_at()));
        }


        if (offers.getStore() != null && offers.getStore().getName() != null && !offers.getStore().getName().isEmpty()) {
            brand_name.setText(offers.getStore().getName());
        }

        // String concatenation turns the numeric counts into text, for example 12 views become
        // "12".
        ViewCount.setText("" + offers.getViewers());
        LikeCount.setText("" + offers.getLikes());

        description.setText(TextTransformer.fromHtml(offers.getDesc()));
        offer_name.setText("" + offers.getName());


        if (offers.getExpire_date() != null && !offers.getExpire_date().isEmpty()) {
            valid.setText(getActivity().getResources().getString(R.string.expireIn) + " " + Tools.convertDateExpire(offers.getExpire_date()));
        }

        // The address row shows the city alone, or "city - region" when a region name is also
        // present, and is hidden when there is no city name.
        if (offers.getCity() != null && offers.getCity().getName() != null && !offers.getCity().getName().isEmpty()) {
            address_lay.setVisibility(View.VISIBLE);
            address.setText("" + offers.getCity().getName());

            if (offers.getRegion() != null && offers.getRegion().getName() != null && !offers.getRegion().getName().isEmpty()) {
                address.setText(offers.getCity().getName() + " - " + offers.getRegion().getName());
            }


        } else {
            address_lay.setVisibility(View.GONE);
        }


        // The comment badge is hidden at zero and otherwise shows the count after a leading space.
        if (offers.getComments() > 0) {
            Count.setVisibility(View.VISIBLE);
            Count.setText(" " + offers.getComments());
        } else {
            Count.setVisibility(View.GONE);
        }


        if (offers.getStore() != null && offers.getStore().getImage() != null && !offers.getStore().getImage().isEmpty()) {


            // The store logo is first tried from Picasso's offline cache only; a miss triggers the
            // onError path, which loads it again from the network.
            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + offers.getStore().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(brand_image, new Callback() {
                        @Override
                        public void onSuccess() {


                        }

                        @Override
                        public void onError() {

                            if (offers.getStore() != null && offers.getStore().getImage() != null && !offers.getStore().getImage().isEmpty()) {


                                Picasso.with(getActivity())
                                        .load(Constants.APP_BASE_IMAGE + offers.getStore().getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(brand_image, new Callback() {
                                            @Override
                                            public void onSuccess() {


                                            }

                                            @Override
                                            public void onError() {

                                                // When the network load also fails the generic
                                                // brands icon replaces the placeholder.
                                                brand_image.setImageResource(R.drawable.ic_brands);


                                            }
                                        });


                            }


                        }
                    });


        }


        if (offers.getImage() != null && !offers.getImage().isEmpty()) {

            // The spinner stays visible until one of the two load attempts succeeds or the final
            // attempt fails.
            offer_image_indicator.setVisibility(View.VISIBLE);

            Picasso.with(getActivity())
                    .load(Constants.APP_BASE_IMAGE + offers.getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(offer_image, new Callback() {
                        @Override
                        public void onSuccess() {


                            offer_image_indicator.setVisibility(View.GONE);


                        }

                        @Override
                        public void onError() {


                            if (offers.getImage() != null && !offers.getImage().isEmpty()) {


                                Picasso.with(getActivity()).load(Constants.APP_BASE_IMAGE + offers.getImage()).placeholder(R.drawable.logo).into(offer_image, new Callback() {
                                    @Override
                                    public void onSuccess() {


                                        offer_image_indicator.setVisibility(View.GONE);


                                    }

                                    @Override
                                    public void onError() {


                                        // Falls back to the app logo so the image area is never
                                        // left empty, and the spinner is hidden on every outcome.
                                        offer_image.setImageResource(R.drawable.logo);
                                        offer_image_indicator.setVisibility(View.GONE);


                                    }
                                });


                            }


                        }
                    });


        }


        // The unliked state uses the gray icon here, while a successful unlike in the callback
        // uses the black one.
        if (offers.isIs_like()) {
            like_btn.setImageResource(R.drawable.ic_like_social);
        } else {
            like_btn.setImageResource(R.drawable.ic_like_social_gray);
        }


        // The whole detail layout is revealed only after every field above has been filled.
        OfferLay.setVisibility(View.VISIBLE);

        // The offer's own coordinates win over the store's; a value of exactly 0 in either
        // latitude or longitude counts as missing, and with neither source the map row is hidden.
        if (offers.getLat() != 0 && offers.getLng() != 0) {

            mapLay.setVisibility(View.VISIBLE);

            // With the map already ready the old pin is cleared and the new one drawn at zoom 15;
            // otherwise the location is parked in lat and lng for onMap.
            if (mMap != null) {
                mMap.clear();
                markerOptions.position(new LatLng(offers.getLat(), offers.getLng()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(offers.getLat(), offers.getLng()), 15.0f));


            } else {

                lat = offers.getLat();
                lng = offers.getLng();
                // Registers another ready callback, so onMap can run more than once; each run
                // reads lat and lng as they stand when it fires.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        onMap(googleMap);
                    }
                });


            }


        } else if (offers.getStore() != null && offers.getStore().getLat() != 0 && offers.getStore().getLng() != 0) {
            mapLay.setVisibility(View.VISIBLE);
            if (mMap != null) {
                mMap.clear();
                markerOptions.position(new LatLng(offers.getStore().getLat(), offers.getStore().getLng()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(offers.getStore().getLat(), offers.getStore().getLng()), 15.0f));


            } else {

                lat = offers.getStore().getLat();
                lng = offers.getStore().getLng();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        onMap(googleMap);
                    }
                });


            }
        } else {
            mapLay.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the map, centres it at zoom 15 on the pending lat and lng, routes taps to onMapClick
     * and disables all gestures so the map acts as a static preview.
     */
    private void onMap(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0f)); // Zoom to the offer location
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0f));


    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Uses the same priority as setUpOffers: offer coordinates first, then store coordinates,
        // and nothing happens when both are missing.
        if (offers.getLat() != 0 && offers.getLng() != 0) {

            // The query carries the coordinates and the offer name as a label, for example lat
            // 30.1, lng 31.2 and name Sale give "loc:30.1,31.2 (Sale)".
            String map = "http://maps.google.com/maps?q=loc:" + offers.getLat() + "," + offers.getLng() + " (" + offers.getName() + ")";
            Tools.navigate(getActivity(), map);

        } else if (offers.getStore() != null && offers.getStore().getLat() != 0 && offers.getStore().getLng() != 0) {
            String map = "http://maps.google.com/maps?q=loc:" + offers.getStore().getLat() + "," + offers.getStore().getLng() + " (" + offers.getName() + ")";
            Tools.navigate(getActivity(), map);

        }

    }


    @BindClick(R.id.offer_image)
    private void displayImage() {

        // Opens the full-screen viewer only when the offer has an image, passing the full URL
        // built from the base image path.
        if (offers.getImage() != null && !offers.getImage().isEmpty()) {

            Intent intent = new Intent(getActivity(), ProductImage2Activity.class);
            intent.putExtra("image", Constants.APP_BASE_IMAGE + offers.getImage());
            startActivity(intent);

        }


    }


    @BindClick(R.id.brand_image)
    private void goStore1() {
        // Logo taps reuse the store-name handler.
        if (offers.getStore() != null) {
            goStore();
        }

    }


    @BindClick(R.id.brand_name)
    private void goStore() {

        if (offers.getStore() != null) {
            Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
            // The store id is sent as a string extra.
            intent.putExtra("store_id", "" + offers.getStore().getId());
            startActivity(intent);
        }

    }


    @BindClick(R.id.address_lay)
    private void call() {


        // Tapping the address row dials the offer's own number, falls back to the store's, and
        // does nothing when neither is set.
        if (offers.getMobile() != null && !offers.getMobile().isEmpty()) {


            Tools.call(getActivity(), offers.getMobile());


        } else if (offers.getStore() != null && offers.getStore().getMobile() != null && !offers.getStore().getMobile().isEmpty()) {


            Tools.call(getActivity(), offers.getStore().getMobile());


        }

    }


    @BindClick(R.id.ShareLay)
    private void ShareLay() {


        Tools.share(getActivity(), offers.getLink());


    }


    @BindClick(R.id.LikeLay)
    private void LikeLay() {

        // Liking needs a logged-in customer; the progress bar stays up until the like callback
        // hides it, and guests are sent to the login screen instead.
        if (settings.isCustomerLogin()) {
            loading.setVisibility(View.VISIBLE);
            Tools.likeOffer("" + settings.getCustomerInfo(getActivity()).getId(), "" + offers.getId(), getActivity(), toolsCallBackOffer);
        } else {
            Tools.goLogin2(getActivity());
        }


    }


    @BindClick(R.id.CommentLay)
    private void CommentLay() {

        Intent intent = new Intent(getActivity(), OfferCommentActivity.class);
        // The whole loaded offer object is handed to the comments screen rather than just its id.
        intent.putExtra("offer", offers);
        startActivity(intent);


    }


}
