/*
 * Runs the customer sign-up screen. It collects name, email, password, mobile, birth date, gender
 * and an optional profile photo, checks them, and sends them as one multipart request through the
 * web service router using RxJava. On start it loads the country list and preselects the country
 * whose three-letter ISO code matches the phone network's country. The country picker and the
 * image picker report back through onActivityResult with request codes 6 and 13, writing the
 * gender, country_code, country_id and imagePath fields that attemptSignUp later reads. After a
 * successful registration the customer is stored in Settings, and the screen moves on to
 * activation, back to the caller, a cart sync, or the main or driver home screen.
 */
package com.zallatra.ui.activities.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Cart;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.ProductBulk;
import com.zallatra.data.response.CountriesResponse;
import com.zallatra.data.response.SignUpResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.tools.Validator;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.information.TermsActivity;
import com.zallatra.ui.activities.information.WebViewActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.SkipLoginDialog;
import com.zallatra.utilities.slidingswitch.SlideListener;
import com.zallatra.utilities.slidingswitch.SlidingSwitch;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Spork inflates this layout and binds the annotated views and click handlers, but only once
 * Spork.bind runs in onCreate.
 */
@BindLayout(R.layout.activity_regitration_sign_up)
public class SignUpActivity extends AppActivity {

    @BindView(R.id.firstname)
    EditText mFirstName;
    @BindView(R.id.lastname)
    EditText mLastName;
    @BindView(R.id.password)
    EditText mPasswordView;
    @BindView(R.id.email)
    EditText mEmailView;

    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.birth_date)
    EditText mBirthdate;
    /**
     * Moving this switch rewrites the gender field through the listener set in Initialization.
     */
    @BindView(R.id.sliding_switch)
    SlidingSwitch sliding_switch;
    /**
     * Shows the selected dial code with a leading "+", while country_flag shows that country's
     * image; tapping either one opens the country picker.
     */
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;

    @BindView(R.id.loading_indicator)
    ProgressBar loading_indicator;
    @BindView(R.id.parentLay)
    View parentLay;
    /**
     * Terms checkbox; attemptSignUp refuses to send anything while it is unchecked.
     */
    @BindView(R.id.BySigningUp)
    CheckBox BySigningUp;

    @BindView(R.id.customer_image)
    RoundedImageView customer_image;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    /**
     * Gender code sent to the API: "1" for the switch's first option and "2" for the second,
     * starting at "1" until the switch moves.
     */
    String gender = "1";
    /**
     * Dial code used to prefix the mobile number. A value from the picker carries a leading "+",
     * which attemptSignUp strips before use; a value from getCountries does not.
     */
    String country_code = "20";
    /**
     * Country id sent with the registration, replaced by the auto-detected or picked country.
     */
    String country_id = "1";
    String birth_date;
    /**
     * Text built by the date picker as day-month-year without zero padding; attemptSignUp reads
     * the field text, not this value.
     */
    String date = "";
    ArrayList<Country> countries = new ArrayList<>();
    /**
     * Photo chosen through SelectImageActivity; while it stays null the request carries no image
     * part.
     */
    File imagePath = null;
    /**
     * Set by updatePhoto; menuOption dismisses it, so updatePhoto must have run before menuOption
     * is called.
     */
    AttachBottomFragment attachFragment;
    /**
     * Holds whichever request started last: countries, sign-up or cart sync. Each new request
     * overwrites it, and onDestroy cancels only the one held here.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before Initialization, because it attaches listeners to them.
        Spork.bind(this);
        Initialization();

    }

    /**
     * initialization
     */
    private void Initialization() {


        // Keeps the gender field in step with the switch; nothing else writes gender.
        sliding_switch.setSlideListener(new SlideListener() {
            @Override
            public void onFirstOptionSelected() {
                gender = "1";
            }

            @Override
            public void onSecondOptionSelected() {
                gender = "2";
            }
        });

        // Pressing Enter in the password field arrives as IME_NULL and submits the form. Other
        // editor actions return false, so the default handling still applies.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_NULL) {
                    attemptSignUp();
                    return true;
                }
                return false;
            }
        });


        // Runs asynchronously; until the response arrives, the default country_code and country_id
        // stay in effect.
        getCountries();



    }


    @BindClick(R.id.birth_date)
    private void selectDateTime() {
        // The picker opens on today's date in the device time zone.
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int years = c.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog;
        datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
            // monthOfYear is zero-based, hence the +1; choosing 7 March 1995 yields the text
            // "7-3-1995".
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //Save calendar date
                date = dayOfMonth + "-" + (monthOfYear + 1)
                        + "-" + year;

                mBirthdate.setText(date);

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        // Clears the window background so only the Holo dialog content is drawn.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();


    }


    /**
     * The flag and the dial code open the same picker.
     */
    @BindClick(R.id.country_flag)
    private void SelectCountry2() {
        SelectCountry();
    }

    @BindClick(R.id.country_code)
    private void SelectCountry() {

        // Request code 6 routes the picker's result to the country branch of onActivityResult.
        Intent intent = new Intent(SignUpActivity.this, CountryCityActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("register", "true");
        startActivityForResult(intent, 6);

    }

    /**
     * navigate to Sign In page
     */
    @BindClick(R.id.goToSignIn)
    private void goToSignIn() {
        // Finishing here keeps the sign-up screen out of the back stack behind the login screen.
        Intent mainIntent = new Intent(SignUpActivity.this, LoginActivity.class);
        startActivity(mainIntent);
        finish();


    }

    @BindClick(R.id.goTerms)
    private void goTerms() {
        Intent mainIntent = new Intent(SignUpActivity.this, TermsActivity.class);
        startActivity(mainIntent);
    }

    @BindClick(R.id.privacyLay)
    private void privacyLay() {
        Intent mainIntent = new Intent(SignUpActivity.this, WebViewActivity.class);
        startActivity(mainIntent);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, which always lands on
        // StartUpActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Continues as a guest. The cart count, the stored badge count and the launcher badge are all
     * reset to zero first.
     */
    @BindClick(R.id.skip)
    private void skip() {


        settings.setCartCount(0);
        Settings.setBadgeCount(this, 0);
        ShortcutBadger.applyCount(this, 0);

        // A guest who has skipped before leaves at once; the first skip marks the flag and shows
        // the skip dialog instead. In both cases, a pending redirect-login flag is cleared and the
        // screen just finishes, returning to whoever opened it rather than opening MainActivity.
        if (settings.isSkipped()) {
            if (settings.isRedirectLogin()) {
                settings.setRedirectLogin(false);
            } else {
                startActivity(new Intent(SignUpActivity.this, MainActivity.class));
            }
            finish();

        } else {
            settings.setSkipped(true);

            // The dialog's allow button performs the same exit as the already-skipped branch
            // above.
            SkipLoginDialog.Builder builder = new SkipLoginDialog.Builder(SignUpActivity.this);
            builder.setAllowButton(new OnClickListener() {
                @Override
                public void onClick() {
                    if (settings.isRedirectLogin()) {
                        settings.setRedirectLogin(false);
                    } else {
                        startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                    }
                    finish();

                }
            }).build();


        }


    }

    @Override
    public void onBackPressed() {

        // Back always goes to StartUpActivity and closes this screen, whatever opened it.
        startActivity(new Intent(SignUpActivity.this, StartUpActivity.class));
        finish();
    }

    @BindClick(R.id.email_sign_up_button)
    private void attemptSignUp() {

        hideKeyboard(SignUpActivity.this, findViewById(R.id.login_form));

        // With no network, the request is never built and no field is validated.
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            showConnectionStatus2(false, coordinatorLayout, SignUpActivity.this);
            return;
        }



        // The terms checkbox is checked before field validation, so errors on the fields appear
        // only after it is ticked.
        if(!BySigningUp.isChecked()){
            snackWhite(coordinatorLayout,getResources().getString(R.string.terms_and_conditionsAggree));

            return;

        }


        // Only the email and password errors are reset here before the checks run again.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the sign up attempt.

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String firstname = mFirstName.getText().toString();
        String lastname = mLastName.getText().toString();
        String mobile = mPhone.getText().toString();
        birth_date = mBirthdate.getText().toString();
        // Strips leading zeros but keeps one zero if the input is all zeros, e.g. "0100123"
        // becomes "100123" and "000" becomes "0".
        mobile = mobile.replaceFirst("^0+(?!$)", "");


        // Each failed check sets its own error and overwrites focusView, so focus lands on the
        // last failing field in this order: first name, last name, password, mobile, email, birth
        // date.
        boolean cancel = false;
        View focusView = null;

        // Check for a first name.
        if(firstname.isEmpty()){
            mFirstName.setError(getString(R.string.error_invalid_firstname));
            focusView = mFirstName;
            cancel = true;
        }

        if(lastname.isEmpty()){
            mLastName.setError(getString(R.string.error_invalid_lastname));
            focusView = mLastName;
            cancel = true;
        }

        // Rejects an empty password, then defers to Validator's own password rule.
        if (TextUtils.isEmpty(password) || !Validator.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (!Validator.isValidMobile(mobile)) {
            mPhone.setError(getString(R.string.error_invalid_phone));
            focusView = mPhone;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!Validator.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }



        // Check for a birth date.
        if (TextUtils.isEmpty(birth_date)) {
            mBirthdate.setError(getString(R.string.error_field_required));
            focusView = mBirthdate;
            cancel = true;
        }

        // Any failed check stops the request here, and no network call is made.
        if (cancel) {
            // There was an error;

            focusView.requestFocus();
        } else {
            // Perform the user sign up attempt.

            showProgress(true);
            hideKeyboard(SignUpActivity.this, findViewById(R.id.login_form));

            // Joins the dial code and the local number with no "+"; e.g. country_code "+20" and
            // mobile "100123" give "20100123". The field itself keeps the stripped code for later
            // attempts.
            country_code = country_code.replace("+", "");
            mobile = country_code + mobile;
            mobile = mobile.replace("+", "");



            // Logs every submitted field except the password.
            Tools.log("register ", email + " - " + firstname + " - " + lastname + " - " + mobile + " - gender " + gender
                    + " - " + birth_date + " - country_code " + country_code + " - country_id " + country_id);



            //////////////////// body request send image from mobile
            MultipartBody.Part filePart = null;
            // The photo goes in a part named "image" with its file name URL-encoded as UTF-8; if
            // that encoding is reported as unsupported, the raw name is used instead.
            if (imagePath != null) {
                if (imagePath.getName() != null) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imagePath);
                    try {
                        filePart = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), fileBody);
                    } catch (UnsupportedEncodingException e) {
                        filePart = MultipartBody.Part.createFormData("image", imagePath.getName(), fileBody);
                    }
                }
            }


            // Each text field is wrapped as its own text/plain part, in the same order as the
            // customerRegister parameters.
            RequestBody email_request = RequestBody.create(MediaType.parse("text/plain"), "" + email);
            RequestBody password_request = RequestBody.create(MediaType.parse("text/plain"), "" + password);
            RequestBody firstnameData = RequestBody.create(MediaType.parse("text/plain"), "" + firstname);
            RequestBody lastnameData = RequestBody.create(MediaType.parse("text/plain"), "" + lastname);
            RequestBody mobileData = RequestBody.create(MediaType.parse("text/plain"), "" + mobile);
            RequestBody gender_data = RequestBody.create(MediaType.parse("text/plain"), "" + gender);
            RequestBody birth_date_data = RequestBody.create(MediaType.parse("text/plain"), "" + birth_date);
            RequestBody country_code_data = RequestBody.create(MediaType.parse("text/plain"), "" + country_code);
            RequestBody country_id_data = RequestBody.create(MediaType.parse("text/plain"), "" + country_id);
            // Fixed platform and app version values are sent with every registration.
            RequestBody platform = RequestBody.create(MediaType.parse("text/plain"), "android");
            RequestBody version = RequestBody.create(MediaType.parse("text/plain"), "177");




            // Cancels any earlier request still running, so a double tap does not deliver two
            // responses.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            // The request runs on a new thread and the callbacks run on the main thread, where
            // they can update views.
            subscription = WebService.getInstance().getRouter().customerRegister(email_request, password_request, firstnameData, lastnameData, mobileData, gender_data, birth_date_data,
                    country_code_data, country_id_data, platform, version, filePart).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SignUpResponse>() {
                        @Override
                        public void onCompleted() {

                            // The progress UI is hidden on both completion and error; the success
                            // path itself only navigates.
                            showProgress(false);
                        }

                        @Override
                        public void onError(Throwable e) {

                            showProgress(false);
                            // IOException means the request never reached the server, so the
                            // connection banner is shown. Any other failure, including HTTP
                            // errors, gets the generic registration error.
                            if (e instanceof IOException) {
                                showConnectionStatus2(false, coordinatorLayout, SignUpActivity.this);
                            } else {
                                Tools.apiError(SignUpActivity.this, getResources().getString(R.string.apiError_Register));
                            }

                        }

                        @Override
                        public void onNext(SignUpResponse response) {

                            new Gson().toJson(response);

                            // The status flag inside the response's error object marks success;
                            // when it is false, the error code and description explain the
                            // failure.
                            if (response.getError().isStatus()) {
                                boolean isNewCustomer = true;
                                // Remembered logins are kept as a list in Settings. The new
                                // customer is appended with the typed password only if no stored
                                // entry has the same id; e.g. stored ids 4 and 9 with response id
                                // 9 leave the list unchanged, while id 12 appends it.
                                ArrayList<Customer> customer = new ArrayList<>();
                                if (Settings.getUsersLogin(SignUpActivity.this) != null && Settings.getUsersLogin(SignUpActivity.this).size() > 0) {
                                    customer.addAll(Settings.getUsersLogin(SignUpActivity.this));
                                    for (int i = 0; i < customer.size(); i++) {
                                        if(customer.get(i).getId() == response.getResponse().getId()){
                                            isNewCustomer = false;
                                        }

                                    }

                                    ////////////////////////////////////////////// new customer
                                    if(isNewCustomer) {

                                        Customer newCustomer = response.getResponse();
                                        newCustomer.setPassword_app(password);
                                        customer.add(newCustomer);
                                        Settings.setUsersLogin(SignUpActivity.this, customer);
                                    }



                                } else {
                                    ///////////////////////////////////// list empty
                                    Customer firstCustomer = response.getResponse();
                                    firstCustomer.setPassword_app(password);
                                    customer.add(firstCustomer);
                                    Settings.setUsersLogin(SignUpActivity.this, customer);
                                }

                                // Saved as the current customer whether or not it was already in
                                // the stored list.
                                settings.setCustomerInfo(SignUpActivity.this, response.getResponse());


                                // A null or empty token leaves any previously stored token in
                                // place.
                                if (response.getResponse().getToken() != null && !response.getResponse().getToken().isEmpty()) {
                                    settings.setCustomerToken(response.getResponse().getToken());
                                }

                                // An unconfirmed account (is_confirm 0) goes to the activation
                                // screen with the mobile number, both codes and the password. The
                                // login flag is not set on this path.
                                if (response.getResponse().getIs_confirm() == 0) {

                                    Intent intent = new Intent(SignUpActivity.this, ActivationAccountActivity.class);
                                    intent.putExtra("mobile", response.getResponse().getMobile());
                                    intent.putExtra("random_activation", response.getResponse().getRandom_activation());
                                    intent.putExtra("verification_code", response.getResponse().getVerification_code());
                                    intent.putExtra("phone", response.getResponse().getMobile());
                                    intent.putExtra("password", password);
                                    intent.putExtra("login_register", "true");
                                    startActivity(intent);
                                    finish();

                                } else {
                                    // Only a confirmed account is marked as logged in here.
                                    settings.setCustomerLogin(true);

                                    // When another screen asked for a login, the flag is cleared
                                    // and this screen closes, returning control to that screen.
                                    if (settings.isRedirectLogin()) {
                                        settings.setRedirectLogin(false);
                                        finish();

                                    }

                                    else {
                                        /////////////////////////////////////////////// check have products cart
                                        if (Settings.getProductsCart(SignUpActivity.this) != null && Settings.getProductsCart(SignUpActivity.this).size() > 0) {
                                            syncCart();
                                        } else {

                                            // is_driver 0 opens the customer home and any other
                                            // value the driver home; both clear the task above
                                            // them.
                                            if (response.getResponse().getIs_driver() == 0) {
                                                settings.setDriverLogin(false);
                                                Intent mainIntent = new Intent(SignUpActivity.this, MainActivity.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainIntent);
                                                finish();


                                            } else {
                                                settings.setDriverLogin(true);
                                                Intent mainIntent = new Intent(SignUpActivity.this, DriverMainActivity.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainIntent);
                                                finish();


                                            }
                                        }

                                    }


                                }
                            } else {
                                // Error code 501 shows the generic registration error; any other
                                // code shows the server's own description.
                                if (response.getError().getCode() == 501) {
                                    Tools.apiError(SignUpActivity.this, getResources().getString(R.string.apiError_Register));
                                } else {
                                    snackWhite(coordinatorLayout, response.getError().getDesc());

                                }
                            }


                        }
                    });


        }
    }


    /**
     * Sync Cart with API
     */
    private void syncCart() {

        // Builds one ProductBulk per local cart line. A missing colour becomes an empty string and
        // a missing size becomes null.
        ArrayList<ProductBulk> productBulks = new ArrayList<>();

        for (int i = 0; i < Settings.getProductsCart(this).size(); i++) {
            String color_id = "";
            String size_id = null;
            if (Settings.getProductsCart(this).get(i).getColor_obj() != null) {
                color_id = Settings.getProductsCart(this).get(i).getColor_obj().getId() + "";
            }
            if (Settings.getProductsCart(this).get(i).getSize_obj() != null) {
                size_id = Settings.getProductsCart(this).get(i).getSize_obj().getId() + "";
            }

            productBulks.add(new ProductBulk(Settings.getProductsCart(this).get(i).getProduct().getId(), Settings.getProductsCart(this).get(i).getQuantity()
                    , color_id, size_id, Settings.getProductsCart(this).get(i).getNote()));
        }


        // The whole cart is sent as a single JSON string parameter.
        String cartMulti = new Gson().toJson(productBulks);


        // Relies on the token, customer info and country that were just stored, so it must run
        // after the registration success handling.
        subscription = WebService.getInstance().getRouter().cartAddBulk(settings.getCustomerTokenBearer(), settings.getCustomerInfo(SignUpActivity.this).getId(), settings.getCountry().getId(), cartMulti, language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onNext(TokenResponse response) {

                        // The local cart is emptied only after the server accepts the bulk add.
                        Settings.setProductsCart(SignUpActivity.this, new ArrayList<Cart>());


                        // Chooses the home screen from the stored customer's is_driver value, the
                        // same rule used after registration.
                        if (settings.getCustomerInfo(SignUpActivity.this).getIs_driver() == 0) {
                            settings.setDriverLogin(false);
                            Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        } else {
                            settings.setDriverLogin(true);
                            Intent intent = new Intent(SignUpActivity.this, DriverMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);


                        }
                        finish();

                    }

                    // Nothing to do here, since onNext already navigates and finishes.
                    @Override
                    public void onCompleted() {

                    }

                    // A failed sync keeps the local cart and still routes by is_driver, so the
                    // user is never stuck on this screen.
                    @Override
                    public void onError(Throwable e) {

                        boolean driver = settings.getCustomerInfo(SignUpActivity.this).getIs_driver() != 0;
                        settings.setDriverLogin(driver);
                        Intent intent = new Intent(SignUpActivity.this, driver ? DriverMainActivity.class : MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });

    }


    /**
     * Update photo
     */
    @BindClick(R.id.updatePhoto)
    private void edit() {
        updatePhoto();
    }


    @BindClick(R.id.updatePhotoProfile)
    private void updatePhoto() {
        // Shows the attach sheet and keeps a reference so menuOption can dismiss it.
        attachFragment = new AttachBottomFragment();
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    /**
     * Menu types 1 and 2 both open SelectImageActivity, differing only in the "type" extra, with
     * request code 13. Any other value just closes the sheet.
     */
    public void menuOption(int menuType) {



        attachFragment.dismiss();


        if (menuType == 1) {
            Intent imgIntent = new Intent(SignUpActivity.this, SelectImageActivity.class);
            imgIntent.putExtra("type", "1");
            startActivityForResult(imgIntent, 13);
        }
        else if (menuType == 2) {
            Intent imgIntent = new Intent(SignUpActivity.this, SelectImageActivity.class);
            imgIntent.putExtra("type", "2");
            startActivityForResult(imgIntent, 13);

        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked code is stored with a "+" that attemptSignUp strips later. The flag is
        // fetched with Picasso from the image base URL only when a non-empty path is returned.
        if (6 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("code") != null) {
                countryCode.setText("+" + data.getStringExtra("code"));
                country_code = "+" + data.getStringExtra("code");
                if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {

                    Picasso.with(SignUpActivity.this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
                }

            }
            // The country id is updated on its own, even if no code came back.
            if (data.getStringExtra("country_id") != null) {
                country_id = data.getStringExtra("country_id");
            }
        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    imagePath = new File(data.getStringExtra("file"));
                    customer_image.setImageURI(Uri.fromFile(imagePath));
                }
            }

        }
    }


    /**
     * get Countries
     */
    private void getCountries() {

        // Runs once from Initialization; a successful response may overwrite the default dial code
        // and country id.
        subscription = WebService.getInstance().getRouter().getCountries(settings.getCustomerTokenBearer(), language, 0).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CountriesResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {

                        // Only IOException shows the connection status; other failures leave the
                        // default country values unchanged.
                        if (error instanceof retrofit2.adapter.rxjava.HttpException) {
                            HttpException httpError = (HttpException) error;

                        } else if (error instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            error.getMessage();
                        }
                    }


                    @Override
                    public void onNext(CountriesResponse response) {


                        countries.clear();
                        countries.addAll(response.getResponse().getCountries());
                        // Converts the network's two-letter country code to ISO3 for matching. A
                        // MissingResourceException, or no TelephonyManager, leaves it null and
                        // skips preselection.
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String countryCodeValue = null;
                        if (tm != null) {
                            try {
                                countryCodeValue = new Locale("", tm.getNetworkCountryIso()).getISO3Country();
                            } catch (MissingResourceException e) {
                                countryCodeValue = null;
                            }
                        }

                        // The first country whose iso3 matches wins, and the loop stops there; the
                        // stored code has no "+", unlike the picker path.
                        for (int i = 0; i < countries.size(); i++) {
                            if (countryCodeValue != null) {
                                Tools.log("countryCodeValue ", countryCodeValue + " - " + countries.get(i).getIso3());
                                if (countries.get(i).getIso3() != null && countries.get(i).getIso3().equals(countryCodeValue)) {


                                    countryCode.setText("+" + countries.get(i).getPhone_code());
                                    country_code = "" + countries.get(i).getPhone_code();
                                    country_id = "" + countries.get(i).getId();

                                    if (countries.get(i).getImage() != null && !countries.get(i).getImage().isEmpty()) {

                                        Picasso.with(SignUpActivity.this).load(Constants.APP_BASE_IMAGE + countries.get(i).getImage()).into(country_flag);
                                    }
                                    break;
                                }
                            }
                        }

                    }
                });


    }

    @BindClick(R.id.language)
    private void language() {

        // Switches to index 1 of the language values when the current language is "en", otherwise
        // to index 0. recreate() then reloads the screen with the new resources.
        if (settings.getLanguage().equals("en"))
            settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[1]);
        else
            settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[0]);

        recreate();
    }


    /**
     * Shows the progress UI and hides the login screen form.
     */
    private void showProgress(final boolean show) {
        // Swaps the form and the spinner with a short fade. Visibility is set both at once and
        // again when each animation ends, so the final state matches show.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        parentLay.setVisibility(show ? View.GONE : View.VISIBLE);
        parentLay.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parentLay.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        loading_indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        loading_indicator.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loading_indicator.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Any return to this screen after a login has been recorded closes it straight away.
        if (settings.isCustomerLogin()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the last request so its callbacks cannot start activities or touch views after
        // destruction.
        if (subscription != null) {
            subscription.unsubscribe();
        }


    }
}
