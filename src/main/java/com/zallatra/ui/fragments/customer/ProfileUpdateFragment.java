/*
 * Shows the signed-in customer's own details as cached in Settings: name, profile url, phone,
 * email, birth date, gender, confirmation badge, public-phone toggle and photo. It also offers
 * buttons for social links, editing and changing the password. initialization reloads the cached
 * customer and redraws everything; it runs after binding in onViewCreated and again when the edit
 * screen returns RESULT_OK with an update extra of "true". Tapping the public toggle changes its
 * icon at once and sends the new flag to the web service. A success replaces the cached customer,
 * and a failure redraws the icon from the unchanged customer.
 */
package com.zallatra.ui.fragments.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.customer.update.ChangePasswordActivity;
import com.zallatra.ui.activities.customer.update.ProfileUpdateActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.fragments.FragmentApp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileUpdateFragment extends FragmentApp {

    /**
     * Bound by Spork in onViewCreated. These hold the values that updateProfile writes.
     */
    @BindView (R.id.customer_photo)
    ImageView mPhoto;
    @BindView (R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView (R.id.userName)
    TextView userName;
    @BindView (R.id.showNumber_cb)
    ImageView showNumber_cb;
    @BindView (R.id.firstname)
    TextView mFirstName;
    @BindView (R.id.phone)
    TextView mPhone;
    @BindView (R.id.verify)
    AppCompatImageView verify;
    @BindView (R.id.email)
    TextView mEmailView;
    @BindView (R.id.birth_date)
    TextView mBirthdate;
    @BindView (R.id.gender)
    TextView gender;

    /**
     * Each of these rows wraps one optional detail, and updateProfile hides the row when that
     * detail is null or empty.
     */
    @BindView (R.id.userNameLay)
    View userNameLay;
    @BindView (R.id.phoneLay)
    View phoneLay;
    @BindView (R.id.emailLay)
    View emailLay;
    @BindView (R.id.birth_dateLay)
    View birth_dateLay;

    /**
     * customer is the copy cached in Settings. setPublicProfile replaces it on success, and every
     * click handler reads from it.
     */
    Settings settings;
    Customer customer;

    /**
     * Set only by setPublicProfile, so it tracks the most recent visibility update.
     */
    Subscription subscription;

    public ProfileUpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_update, container, false);
        // For Arabic the whole inflated view is mirrored by rotating it 180 degrees about its
        // vertical axis. language comes from FragmentApp.
        if (language.equals("ar")) {
            view.setRotationY(180);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initialization, which writes into the bound views.
        Spork.bind(this);
        initialization();
    }

    /**
     * Re-reads the cached customer every time it runs, so calling it after an edit picks up
     * whatever Settings now holds.
     */
    private void initialization() {
        settings = new Settings(getActivity());
        customer = settings.getCustomerInfo(getActivity());

        // Gender code 2 shows female, and any other value shows male.
        if (customer.getGender() == 2) {
            gender.setText(getResources().getString(R.string.female));
        } else {
            gender.setText(getResources().getString(R.string.male));
        }
        updateProfile();
    }

    /**
     * The name is written only when it exists. Each other detail sets its text and shows its row
     * only when it is non-null and non-empty; otherwise the row is set to GONE.
     */
    private void updateProfile() {
        if (customer != null) {
            if (customer.getName() != null && !customer.getName().isEmpty())
                mFirstName.setText(customer.getName() + " " + customer.getS_name());
            if (customer.getUrl() != null && !customer.getUrl().isEmpty()) {
                userName.setText(customer.getUrl());
                userNameLay.setVisibility(View.VISIBLE);
            } else
                userNameLay.setVisibility(View.GONE);


            if (customer.getMobile() != null && !customer.getMobile().isEmpty()) {
                mPhone.setText(customer.getMobile());
                phoneLay.setVisibility(View.VISIBLE);
            } else
                phoneLay.setVisibility(View.GONE);


            if (customer.getEmail() != null && !customer.getEmail().isEmpty()) {
                mEmailView.setText(customer.getEmail());
                emailLay.setVisibility(View.VISIBLE);
            } else
                emailLay.setVisibility(View.GONE);

            if (customer.getBirth_date() != null && !customer.getBirth_date().isEmpty()) {
                mBirthdate.setText(customer.getBirth_date());
                birth_dateLay.setVisibility(View.VISIBLE);
            } else
                birth_dateLay.setVisibility(View.GONE);

            // An is_confirm value of exactly 1 shows the verified icon, and any other value shows
            // the unverified icon.
            if (customer.getIs_confirm() == 1) {
                verify.setImageResource(R.drawable.verified);
            } else {
                verify.setImageResource(R.drawable.verified_not);
            }

            // The toggle icon mirrors is_public, where 1 means checked. showNumberLay and the
            // onError callback below apply the same mapping.
            if (customer.getIs_public() == 1) {
                showNumber_cb.setImageResource(R.drawable.ic_checked);
            } else {
                showNumber_cb.setImageResource(R.drawable.ic_unchecked);
            }


            // The first attempt uses NetworkPolicy.OFFLINE, so only a copy Picasso already has
            // cached can succeed. The progress bar stays visible until one of the callbacks hides
            // it.
            if (customer.getImage() != null && !customer.getImage().isEmpty()) {
                customer_progress.setVisibility(View.VISIBLE);
                Picasso.with(getActivity())
                        .load(Constants.APP_BASE_IMAGE + customer.getImage())
                        .placeholder(R.drawable.logo_landscape)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(mPhoto, new Callback() {
                            @Override
                            public void onSuccess() {
                                customer_progress.setVisibility(View.GONE);
                            }

                            // When the offline load fails, the same URL is loaded again with the
                            // default policy. If that also fails, the progress bar is hidden and a
                            // generic placeholder is shown.
                            @Override
                            public void onError() {

                                if (customer.getImage() != null && !customer.getImage().isEmpty())
                                    Picasso.with(getActivity())
                                            .load(Constants.APP_BASE_IMAGE + customer.getImage())
                                            .placeholder(R.drawable.logo_landscape)
                                            .into(mPhoto, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    customer_progress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    customer_progress.setVisibility(View.GONE);
                                                    mPhoto.setImageResource(R.drawable.ic_placeholder_image);
                                                }
                                            });
                            }
                        });

            } else {
                // With no image path, the placeholder is shown directly and the progress bar is
                // left in its layout state.
                mPhoto.setImageResource(R.drawable.ic_placeholder_image);
            }
        }
    }


    /**
     * Sends is_public (0 or 1, as chosen in showNumberLay) to updatePublicPhone, along with the
     * token, the language and the cached customer id, which fills both id arguments.
     */
    private void setPublicProfile(int is_public) {
        subscription =
                WebService.getInstance().getRouter().updatePublicPhone(
                        settings.getCustomerTokenBearer(), settings.getCustomerInfo(getActivity()).getId(), settings.getCustomerInfo(getActivity()).getId(), is_public, language)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CustomerResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            // The customer field still holds the old flag at this point, so
                            // redrawing the icon from it reverts the change made in showNumberLay.
                            @Override
                            public void onError(Throwable e) {
                                if (customer.getIs_public() == 1) {
                                    showNumber_cb.setImageResource(R.drawable.ic_checked);
                                } else {
                                    showNumber_cb.setImageResource(R.drawable.ic_unchecked);
                                }
                            }

                            // The response is stored as the logged-in customer and becomes the
                            // field that the next toggle reads. Until this runs, a second tap
                            // still sees the old flag and sends the same value again.
                            @Override
                            public void onNext(CustomerResponse response) {
                                settings.setCustomerLogin(true);
                                settings.setCustomerInfo(getActivity(), response.getResponse());
                                customer = response.getResponse();
                            }
                        });
    }


    /**
     * The social buttons open the stored link through Tools.openSocial only when the fragment has
     * an activity and the link is non-empty. Otherwise a snackbar names the missing network.
     */
    @BindClick(R.id.facebook_btn)
    private void facebook_btn() {
        if (getActivity() != null && customer.getFacebook() != null && !customer.getFacebook().isEmpty()) {
            Tools.openSocial(getActivity(), customer.getFacebook());
        } else {
            snack(getResources().getString(R.string.facebookNo));
        }
    }

    @BindClick(R.id.twitter_btn)
    private void twitter_btn() {
        if (getActivity() != null && customer.getTwitter() != null && !customer.getTwitter().isEmpty()) {
            Tools.openSocial(getActivity(), customer.getTwitter());
        } else {
            snack(getResources().getString(R.string.twitterNo));
        }
    }


    /**
     * Opens the full-size viewer with the complete image URL, built the same way as in
     * updateProfile, in the image extra.
     */
    @BindClick(R.id.customer_photo)
    void customer_photo() {
        Intent intent = new Intent(getActivity(), ProductImage2Activity.class);
        intent.putExtra("image", Constants.APP_BASE_IMAGE + customer.getImage());
        startActivity(intent);
    }


    /**
     * The direction comes from customer.getIs_public(): 1 turns the profile private and sends 0,
     * while any other value turns it public and sends 1. For example, is_public 1 shows the
     * unchecked icon and the private message, then calls setPublicProfile(0).
     */
    @BindClick(R.id.showNumber_lay)
    private void showNumberLay() {

        if (customer.getIs_public() == 1) {
            showNumber_cb.setImageResource(R.drawable.ic_unchecked);
            snack(getResources().getString(R.string.accountIsPrivate));
            setPublicProfile(0);
        } else {
            showNumber_cb.setImageResource(R.drawable.ic_checked);
            snack(getResources().getString(R.string.accountIsPublic));
            setPublicProfile(1);
        }
    }


    /**
     * This button opens the customer's youtube link.
     */
    @BindClick(R.id.google_btn)
    private void google_btn() {
        if (getActivity() != null && customer.getYoutube() != null && !customer.getYoutube().isEmpty()) {
            Tools.openSocial(getActivity(), customer.getYoutube());
        } else {
            snack(getResources().getString(R.string.youtubeNo));
        }
    }

    @BindClick(R.id.instagram_btn)
    private void instagram_btn() {
        if (getActivity() != null && customer.getInstagram() != null && !customer.getInstagram().isEmpty()) {
            Tools.openSocial(getActivity(), customer.getInstagram());
        } else {
            snack(getResources().getString(R.string.instagramNo));
        }
    }


    /**
     * A second edit control with the same behaviour as edit.
     */
    @BindClick(R.id.edit2)
    private void edit2() {
        edit();
    }


    /**
     * Request code 100 is the code that onActivityResult checks before reloading.
     */
    @BindClick(R.id.edit)
    private void edit() {
        startActivityForResult(new Intent(getActivity(), ProfileUpdateActivity.class), 100);
    }

    @BindClick(R.id.changePassword)
    private void changePassword() {
        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen reloads only for request 100, RESULT_OK and an update extra equal to "true".
        // Any other result leaves it as it was.
        if (100 == requestCode) {

            if (Activity.RESULT_OK == resultCode) {
                if (data.getStringExtra("update") != null
                        && data.getStringExtra("update").equals("true")) {
                    initialization();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling a pending visibility update keeps its callbacks from touching views after
        // they are destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
