/*
 * Shows the settings screen and saves changes to it: sound and push-notification switches,
 * language, country, and links to the terms, privacy, contact and about screens. initialization
 * fills the views from the stored settings. Turning push on or off also fetches the FCM token and
 * sends it to the server through setUserToken. Choosing a country starts CountryCityActivity with
 * request code 100. onActivityResult then stores the new Country, waits one second and, for a
 * logged-in customer, clears the cart on the server before leaving. Leaving either restarts
 * MainActivity, when the screen was opened with the "changeCountry" extra, or finishes with "lang"
 * set to "true".
 */
package com.zallatra.ui.activities.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Country;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.chat.ChatDetailsAdminActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.fragments.bottomsheet.LanguageBottomSheetFragment;
import com.zallatra.utilities.AppActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_setting)
public class AppSettingActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.languageText)
    TextView languageText;
    @BindView(R.id.countryText)
    TextView countryText;
    @BindView(R.id.CountryIcon)
    ImageView CountryIcon;
    @BindView(R.id.CountryLay)
    View CountryLay;
    @BindView(R.id.loading_indicator)
    View loadingView;

    @BindView(R.id.sound_effect)
    SwitchCompat sound_effect;
    @BindView(R.id.notification_effect)
    SwitchCompat notification_effect;

    @BindView(R.id.soundIcon)
    ImageView soundIcon;
    @BindView(R.id.notificationIcon)
    ImageView notificationIcon;

    @BindView(R.id.appVersion)
    TextView appVersion;
    LanguageBottomSheetFragment languageBottomSheetFragment;
    /**
     * Set when the intent carries "changeCountry". It decides whether a finished country change
     * restarts MainActivity or returns a result. It also makes a cancelled country pick close this
     * screen.
     */
    Boolean changeCountry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.action_settings));
        //set toolbar _______________________________________________
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.action_settings));
        }
        // With this extra the country picker opens at once, before the switches and texts below
        // are filled in.
        if (getIntent().hasExtra("changeCountry")) {
            CountryLay();
            changeCountry = true;
        }

        // The switch is set before its listener is attached, so setting the stored value does not
        // run the listener and save it again.
        sound_effect.setChecked(settings.isSoundEffect());
        soundIcon.setImageResource(settings.isSoundEffect() ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
        sound_effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.setSoundEffect(b);
                soundIcon.setImageResource(b ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
            }
        });

        notification_effect.setChecked(settings.isPushNotification());
        notificationIcon.setImageResource(settings.isPushNotification() ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_off);
        notification_effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.setPushNotification(b);
                notificationIcon.setImageResource(b ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_off);
                // Each toggle fetches the current FCM token. If the task fails, the token is
                // neither stored nor sent, but the switch value has already been saved above. On
                // success the token is saved through a new Settings instance and sent with allow
                // flag 1 for on and 0 for off.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }

                                // Get new FCM registration token
                                final String token = task.getResult();
                                Settings tinyDB = new Settings(getApplicationContext());
                                tinyDB.setCustomerPushNotificationToken(token);
                                setUserToken(token, b ? 1 : 0);
                            }
                        });
            }
        });

        // Any language code other than "en" is shown as Arabic.
        if (settings.getLanguage().equals("en")) {
            languageText.setText(getResources().getString(R.string.English));
        } else {
            languageText.setText(getResources().getString(R.string.Arabic));
        }
        // The country row is hidden for a logged-in customer whose getIs_driver() is 1, and shown
        // in every other case.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(this).getIs_driver() == 1) {
            CountryLay.setVisibility(View.GONE);
        } else {
            CountryLay.setVisibility(View.VISIBLE);
        }

        // Falls back to the Egypt label when no country or country name is stored. The flag below
        // is loaded only when an image path is stored.
        if (settings.getCountry() != null && settings.getCountry().getName() != null) {
            countryText.setText(settings.getCountry().getName());
        } else {
            countryText.setText(getResources().getString(R.string.Egypt));
        }
        if (settings.getCountry() != null && settings.getCountry().getImage() != null) {
            Picasso.with(this).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage())
                    .into(CountryIcon);
        }
        appVersion.setText("1.0.177");
    }

    private void setUserToken(String token, int isAllowPush) {
        // Both the customer id and the country id are request parameters, so without either one
        // nothing is sent.
        if (settings.getCustomerInfo(this) == null || settings.getCountry() == null) {
            return;
        }
        // This shares the subscription field with clearCart. The response and any error are
        // ignored.
        subscription = WebService.getInstance().getRouter()
                .setToken(settings.getCustomerTokenBearer(), settings.getLanguage(), token, settings.getCustomerInfo(this).getId() + "", "android", isAllowPush, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TokenResponse tokenResponseResponse) {
                    }
                });
    }

    @BindClick(R.id.CountryLay)
    private void CountryLay() {
        Intent intent = new Intent(this, CountryCityActivity.class);
        intent.putExtra("type", "1");
        // Request code 100 is what onActivityResult checks to handle the picked country.
        startActivityForResult(intent, 100);
    }

    @BindClick(R.id.LanguageLay)
    private void Language() {
        languageBottomSheetFragment = new LanguageBottomSheetFragment();
        languageBottomSheetFragment.show(getSupportFragmentManager(), languageBottomSheetFragment.getTag());
    }

    @BindClick(R.id.TermsLay)
    private void Terms() {

        Intent intent = new Intent(this, TermsActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.privacyLay)
    private void privacy() {

        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.ContactUsLay)
    private void ContactUs() {

        Intent intent = new Intent(this, ChatDetailsAdminActivity.class);
        startActivity(intent);
    }

    @BindClick(R.id.AboutUslay)
    private void AboutUs() {

        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * Public, so code outside this class can close the language sheet. When change is true, the
     * screen finishes with "lang" set to "true" for the caller to act on; when false, only the
     * sheet is dismissed.
     */
    public void language(boolean change) {
        languageBottomSheetFragment.dismiss();
        if (change) {
            Intent intent = new Intent();
            intent.putExtra("lang", "true");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Filled from the country picker's result in onActivityResult.
     */
    String country_id;
    String city_id;
    String country_code;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result whose "update" is not "true" does nothing. Any other request code or result
        // code falls to the else branch.
        if (100 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                if (data.getStringExtra("name") != null) {
                    countryText.setText(data.getStringExtra("name"));
                    if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                        Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag"))
                                .into(CountryIcon);
                    }
                }
                // When the result has no "country_id", the value kept from an earlier result is
                // used for the new Country.
                if (data.getStringExtra("country_id") != null) {
                    country_id = data.getStringExtra("country_id");
                }
                city_id = data.getStringExtra("city_id");
                country_code = data.getStringExtra("code");

                // A fresh Country built from the result extras replaces the stored one. The "code"
                // extra becomes its phone code, and its currency code comes from "currency_code".
                Country country = new Country();
                country.setId(Integer.parseInt(country_id));
                country.setName(data.getStringExtra("name"));
                country.setImage(data.getStringExtra("flag"));
                country.setCurrency_code(data.getStringExtra("currency_code"));
                country.setPhone_code(data.getStringExtra("code"));
                settings.setCountry(country);

                loadingView.setVisibility(View.VISIBLE);
                snack(getResources().getString(R.string.countryChanged));
                // A single one-second countdown: onFinish runs once after 1000 ms, leaving the
                // snackbar and loading view on screen before the screen moves on.
                new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // For a logged-in customer, clearCart hides the loading view and
                        // navigates. A guest navigates here directly.
                        if (settings.isCustomerLogin()) {
                            clearCart();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            if (changeCountry) {
                                Intent mainIntent = new Intent(AppSettingActivity.this, MainActivity.class);
                                // CLEAR_TOP with NEW_TASK brings MainActivity to the front and
                                // clears the activities above it in its task.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("lang", "true");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }.start();
            }
        } else {
            // When the screen was opened to change country and the picker was cancelled, it closes
            // with "lang" set to "false".
            if (changeCountry) {
                Intent intent = new Intent();
                intent.putExtra("lang", "false");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    Subscription subscription;

    private void clearCart() {
        // Runs after settings.setCountry, so the request carries the new country id. Navigation
        // happens only in onNext; on error the loading view is hidden and the user stays on this
        // screen.
        subscription = WebService.getInstance().getRouter()
                .cartClear(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), "Android", language, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TokenResponse TokenResponse) {
                        loadingView.setVisibility(View.GONE);
                        if (changeCountry) {
                            Intent mainIntent = new Intent(AppSettingActivity.this, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainIntent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("lang", "true");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, unlike the language and country paths.
        finish();
    }

}
