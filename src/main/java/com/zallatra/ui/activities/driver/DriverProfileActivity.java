/*
 * Shows the signed-in driver's profile and is the entry point to editing it, changing the
 * password, opening settings, chat, notifications and signing out. onCreate binds the layout,
 * views and clicks, then either sends a logged-out user to login or runs initialization, which
 * reads the cached customer from settings and fills the views through updateProfile. The edit and
 * settings screens are started with request codes 100 and 101, and onActivityResult matches those
 * codes to reload the profile or restart the main screen. Sign-out asks for confirmation, calls
 * the logout endpoint, and clears the local session in both onNext and onError.
 */
package com.zallatra.ui.activities.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.update.ChangePasswordActivity;
import com.zallatra.ui.activities.information.AppSettingActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_profile)
public class DriverProfileActivity extends AppActivity {

    public static final String REFRESH = "refresh";
    /**
     * Customer read from settings in initialization; while it is null, updateProfile leaves every
     * view as it is and the photo click does nothing.
     */
    Customer customer;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userNameLay)
    View userNameLay;
    @BindView(R.id.verify)
    AppCompatImageView verify;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;


    @BindView(R.id.emailLay)
    View emailLay;
    @BindView(R.id.email)
    TextView mEmailView;
    @BindView(R.id.phoneLay)
    View phoneLay;
    @BindView(R.id.phone)
    TextView mPhone;
    @BindView(R.id.firstname)
    TextView mFirstName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything touches the bound fields or the toolbar, because the views and
        // click handlers exist only after binding.
        Spork.bind(this);
        // A logged-out user is sent to login and this screen closes, so initialization and the
        // settings reads never run for them.
        if (!settings.isCustomerLogin()) {
            Tools.goLogin(this);
            finish();
        } else {
            initialization();
        }
    }

    private void initialization() {
        // Clears the window background so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        title.setText(getResources().getString(R.string.profile));
        // Re-read on every call, so calling initialization again after an edit shows the values
        // that were just saved.
        customer = settings.getCustomerInfo(this);
        updateProfile();
    }

    private void updateProfile() {
        if (customer == null)
            return;
        // The name row is only written when the name is non-empty; otherwise it keeps the text it
        // already had.
        if (customer.getName() != null && !customer.getName().isEmpty()) {
            mFirstName.setText(customer.getName() + " " + customer.getS_name());
        }
        // Each optional row is shown only when its value is non-null and non-empty, and is set to
        // GONE otherwise so it takes no space in the layout.
        if (customer.getUrl() != null && !customer.getUrl().isEmpty()) {
            userName.setText(customer.getUrl());
            userNameLay.setVisibility(View.VISIBLE);
        } else {
            userNameLay.setVisibility(View.GONE);
        }
        if (customer.getMobile() != null && !customer.getMobile().isEmpty()) {
            mPhone.setText(customer.getMobile());
            phoneLay.setVisibility(View.VISIBLE);
        } else {
            phoneLay.setVisibility(View.GONE);
        }
        if (customer.getEmail() != null && !customer.getEmail().isEmpty()) {
            mEmailView.setText(customer.getEmail());
            emailLay.setVisibility(View.VISIBLE);
        } else {
            emailLay.setVisibility(View.GONE);
        }
        // Only the exact value 1 shows the verified icon; any other value, such as 0 or 2, shows
        // the not-verified one.
        if (customer.getIs_confirm() == 1) {
            verify.setImageResource(R.drawable.verified);
        } else {
            verify.setImageResource(R.drawable.verified_not);
        }
        // The first request uses NetworkPolicy.OFFLINE, so Picasso may answer it only from its
        // caches; on a miss its onError fires and starts a second request with the default policy.
        // The URL is the base path plus the stored name, e.g. image "a.jpg" gives APP_BASE_IMAGE +
        // "a.jpg".
        if (customer.getImage() != null && !customer.getImage().isEmpty()) {
            //show progress
            customer_progress.setVisibility(View.VISIBLE);
            //load pic from cache first, fall back to network on failure
            Picasso
                    .with(this)
                    .load(Constants.APP_BASE_IMAGE + customer.getImage())
                    .placeholder(R.drawable.logo_landscape)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(mPhoto, new Callback() {
                        // Cache hit: the photo is in place, so the spinner shown above is hidden.
                        @Override
                        public void onSuccess() {
                            //hide progress
                            customer_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // Reads the image again from the current customer field, which
                            // initialization may have replaced by the time this callback runs.
                            if (customer.getImage() != null && !customer.getImage().isEmpty()) {

                                Picasso
                                        .with(DriverProfileActivity.this)
                                        .load(Constants.APP_BASE_IMAGE + customer.getImage())
                                        .placeholder(R.drawable.logo_landscape)
                                        .into(mPhoto, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                //hide progress
                                                customer_progress.setVisibility(View.GONE);
                                            }

                                            // The network load also failed, so the spinner is
                                            // hidden and a fixed placeholder replaces the
                                            // landscape logo shown while loading.
                                            @Override
                                            public void onError() {
                                                //hide progress
                                                customer_progress.setVisibility(View.GONE);
                                                //set placeholder
                                                mPhoto.setImageResource(R.drawable.ic_placeholder_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            //set placeholder
            mPhoto.setImageResource(R.drawable.ic_placeholder_image);
        }

    }

    @BindClick(R.id.customer_photo)
    void customer_photo() {
        if (customer == null)
            return;
        // Builds the full-size image URL the same way the photo loader does; with an empty image
        // name it is just the base path.
        Intent intent = new Intent(this, ProductImage2Activity.class);
        intent.putExtra("image", Constants.APP_BASE_IMAGE + customer.getImage());
        startActivity(intent);
    }

    @BindClick(R.id.notification_icon)
    void notification_icon() {
        Intent intent = new Intent(this, DriverNotificationsActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.chat_icon)
    void chat_icon() {
        Intent intent = new Intent(this, ChatListActivity.class);
        startActivity(intent);
    }

    /**
     * Delegates to edit so both buttons open the update screen with the same request code.
     */
    @BindClick(R.id.edit2)
    private void edit2() {
        edit();
    }

    @BindClick(R.id.edit)
    private void edit() {
        Intent intent = new Intent(this, DriverProfileUpdateActivity.class);
        // Request code 100 is what onActivityResult checks to decide whether to reload the
        // profile.
        startActivityForResult(intent, 100);
    }

    @BindClick(R.id.changePassword)
    private void changePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.settingLay)
    private void settingLay() {
        Intent intent = new Intent(this, AppSettingActivity.class);
        // Request code 101 routes the settings result to the language branch in onActivityResult.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the result is OK and the extra "update" is the string "true";
        // initialization then rereads settings and refills every view.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null) {
                if (data.getStringExtra("update").equals("true")) {
                    initialization();
                }
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data.getStringExtra("lang") != null) {
                if (data.getStringExtra("lang").equals("true")) {
                    // language changed: restart the main screen
                    finish();
                    // finish() does not end this method, so the new DriverMainActivity is still
                    // launched from here.
                    startActivity(new Intent(this, DriverMainActivity.class));
                }
            }
        }
    }

    @BindClick(R.id.signOut)
    private void SignOut() {
        // The cancel button has a null listener, and only the positive button leads to logout.
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.SignOut))
                .setMessage(getResources().getString(R.string.SignOutMessage))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(
                        getResources().getString(R.string.SignOut),
                        new OnClickListener() {
                            @Override
                            public void onClick() {
                                logout();
                            }
                        })
                .build();

    }

    /**
     * Collects the bearer token, language, push token, country id, the platform string "android"
     * and the customer id, and sends them in one logout call.
     */
    private void logout() {
        String token = settings.getCustomerTokenBearer();
        String lang = settings.getLanguage();
        String pushToken = settings.getCustomerPushNotificationToken();
        int countryId = settings.getCountry().getId();
        String client_platform = "android";
        // Concatenating with an empty string turns the numeric id into text, e.g. id 42 becomes
        // "42".
        String Client_id = "" + settings.getCustomerInfo(this).getId();
        // The request runs on a new background thread, and its callbacks are delivered on the main
        // thread, so they can start activities and change views.
        WebService.getInstance().getRouter().logout(token, lang, pushToken, client_platform, Client_id, countryId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    // Completion alone does nothing; the session is cleared only in onNext or
                    // onError.
                    @Override
                    public void onCompleted() {
                    }

                    // A failed request still signs the user out locally, with the same steps as a
                    // successful one.
                    @Override
                    public void onError(Throwable e) {
                        ((DriverMainActivity) getParent()).stopLocation();
                        // The login flag is cleared, so the check in onCreate sends the user to
                        // login if this screen is opened again.
                        settings.setCustomerLogin(false);
                        settings.logout();
                        Intent intent = new Intent(DriverProfileActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    // The response content is ignored; its arrival alone triggers the local
                    // sign-out.
                    @Override
                    public void onNext(TokenResponse empty) {
                        ((DriverMainActivity) getParent()).stopLocation();
                        settings.setCustomerLogin(false);
                        settings.logout();
                        Intent intent = new Intent(DriverProfileActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // Back press asks before exiting, and confirming finishes only this activity rather than
        // signing the user out.
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle(getResources().getString(R.string.existApp))
                .setMessage(getResources().getString(R.string.ExistAsk))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(
                        getResources().getString(R.string.exit),
                        new OnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        })
                .build();
    }
}
