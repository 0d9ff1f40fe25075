/*
 * Shows the signed-in customer's stored profile in an editable form, checks the edits and sends
 * them to the server. Form values come from the customer held in settings, and a country list
 * request then fills in the phone code, country id and flag. When the user saves with a changed
 * mobile number or country, the number is first sent to ActivationAccountActivity (request 14);
 * its answer either accepts the new number or restores the old one, and the save then runs again.
 * A new photo is picked through a bottom sheet and SelectImageActivity (request 13) and uploaded
 * as a multipart request. Leaving the screen returns an "update" extra, which is "true" once a
 * photo upload or profile save has succeeded.
 */
package com.zallatra.ui.activities.customer.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.CountriesResponse;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Tools;
import com.zallatra.tools.Validator;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.slidingswitch.SlideListener;
import com.zallatra.utilities.slidingswitch.SlidingSwitch;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_profile_update)
public class ProfileUpdateActivity extends AppActivity {

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    /**
     * Receives the full country list once getCountries succeeds.
     */
    @BindComponent(Cache.class)
    Cache cache;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.email)
    AppCompatEditText mEmailView;
    @BindView(R.id.firstname)
    EditText mFirstName;
    @BindView(R.id.lastname)
    EditText mLastName;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.birth_date)
    EditText mBirthdate;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    @BindView(R.id.userName)
    EditText userName;
    @BindView(R.id.verify)
    AppCompatImageView verify;
    /**
     * Created by updatePhoto; menuOption dismisses it, so menuOption must only be called after
     * updatePhoto has shown the sheet.
     */
    AttachBottomFragment attachFragment;
    /**
     * Reassigned by every request this screen starts; initialization starts getCountries last, so
     * while the screen loads it refers to the country request.
     */
    Subscription subscription;
    /**
     * National part of the last verified mobile, with no country code or '+'. saveCustomerData
     * compares the typed number against it to decide whether verification is needed.
     */
    String newPhone;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.title)
    TextView title;
    /**
     * Country chosen for the form, kept as a string. It starts empty and is filled from the
     * country list, from a request-100 result, or from NewCountry_id when the list fails to load
     * or verification is declined.
     */
    String country_id = "";
    ArrayList<Country> countries = new ArrayList<>();
    /**
     * Shared by the focus listener and the click handler, so both ways of opening the picker write
     * into the same calendar.
     */
    DatePickerDialog.OnDateSetListener date;
    Calendar myCalendar;
    /**
     * Baseline country id and phone code taken from the stored profile; onActivityResult puts them
     * back when the number is not verified.
     */
    String NewCountry_id, NewCode;
    Customer customer;
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.login_form)
    View mFormView;
    /**
     * Sent as 1 or 2 with the save. A stored gender of 2 or 7 maps to 2, any other non-zero value
     * maps to 1, and 0 keeps the default of 1.
     */
    int gender = 1;
    @BindView(R.id.sliding_switch)
    SlidingSwitch sliding_switch;
    /**
     * Mirrors the checkbox and is sent as 1 or 0 in the save request.
     */
    boolean showMobile = true;
    @BindView(R.id.showNumber_cb)
    CheckBox showNumber_cb;
    @BindView(R.id.facebookSocial)
    EditText facebookSocial;
    @BindView(R.id.twitterSocial)
    EditText twitterSocial;
    @BindView(R.id.instagramSocial)
    EditText instagramSocial;
    @BindView(R.id.youtubeSocial)
    EditText youtubeSocial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initialization, which reads the bound views at once.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {

        getWindow().setBackgroundDrawable(null);

        title.setText(getResources().getString(R.string.edit_profile));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.edit_profile));
        }

// Date Picker
        myCalendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar.MONTH, so the values are copied straight
        // in; the picker's next opening starts from this date.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        // The first focus opens the picker and then makes the field non-focusable. Later taps then
        // go to the birth_date click handler, which opens the same picker, so no keyboard is used
        // for this field.
        mBirthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    new DatePickerDialog(ProfileUpdateActivity.this, R.style.datepicker, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    mBirthdate.setFocusable(false);
                }
            }
        });

        showNumber_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showMobile = b;
            }
        });

        // Gender is read without a null check here, so a stored customer is assumed to be present.
        customer = settings.getCustomerInfo(this);
        // set gender
        if (customer.getGender() != 0) {
            if (customer.getGender() == 2 || customer.getGender() == 7) {
                gender = 2;
                sliding_switch.setRight(true);
            } else {
                gender = 1;
                sliding_switch.setRight(false);
            }
        }
        // The first option maps to 1 and the second to 2, matching setRight(true) for gender 2
        // above.
        sliding_switch.setSlideListener(new SlideListener() {
            @Override
            public void onFirstOptionSelected() {
                gender = 1;
            }

            @Override
            public void onSecondOptionSelected() {
                gender = 2;
            }
        });

        // The progress view stays up until the country request ends; updateProfile runs first so
        // that NewCountry_id is already set if that request fails and falls back to it.
        showProgress(true);
        updateProfile();
        getCountries();
    }

    /*************************************************************************************************/
    /***********************************     update image     ****************************************/
    /*************************************************************************************************/
    private void changeProfileImage(File file) {
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // MultipartBody.Part is used to send the image
        MultipartBody.Part body;
        try {
            // The file name is URL-encoded as UTF-8 for the multipart header; the catch only keeps
            // the raw name if encoding throws.
            body = MultipartBody.Part.createFormData("image",
                    URLEncoder.encode(file.getName(), "utf-8"), requestFile);
        } catch (UnsupportedEncodingException e) {
            body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        }
        // The id is read again from settings, not from the customer field, and sent as a
        // plain-text part beside the image.
        RequestBody customer_id = RequestBody.create(MediaType.parse("text/plain"),
                settings.getCustomerInfo(this).getId() + "");
        // The request runs on a new thread and its callbacks come back on the main thread, where
        // views may be touched.
        subscription = WebService.getInstance().getRouter()
                .updateProfileImage(settings.getCustomerTokenBearer(), customer_id, body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                        customer_progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        customer_progress.setVisibility(View.GONE);
                        Tools.log("image ", "error");
                    }

                    @Override
                    public void onNext(CustomerResponse customerResponse) {
                        // Stores the server's updated customer only when the response carries one.
                        customer_progress.setVisibility(View.GONE);
                        if (customerResponse.getResponse() != null)
                            settings.setCustomerInfo(ProfileUpdateActivity.this, customerResponse.getResponse());

                        // Marks the screen as changed, so onBackPressed reports "true" even if the
                        // user then leaves without saving.
                        status = "true";
                    }
                });
    }

    /**
     * Fills the form from the customer loaded in initialization; no request is made here.
     */
    private void updateProfile() {
        if (customer != null) {
            mFirstName.setText(customer.getName());
            mLastName.setText(customer.getS_name());
            userName.setText(customer.getUrl());
            mEmailView.setText(customer.getEmail());
            facebookSocial.setText(customer.getFacebook());
            instagramSocial.setText(customer.getInstagram());
            twitterSocial.setText(customer.getTwitter());
            youtubeSocial.setText(customer.getGoogle());
            // Changing the checkbox fires the listener set in initialization, which copies the
            // state into showMobile.
            if (customer.getIs_public() == 1)
                showNumber_cb.setChecked(true);
            else
                showNumber_cb.setChecked(false);
            if (customer.getIs_confirm() == 1)
                verify.setImageResource(R.drawable.verified);
            else
                verify.setImageResource(R.drawable.verified_not);
            mBirthdate.setText(customer.getBirth_date());
            // set image
            if (customer.getImage() != null && !customer.getImage().isEmpty()) {
                customer_progress.setVisibility(View.VISIBLE);
                // Tries Picasso's local cache only first, which is the OFFLINE policy; on a miss,
                // onError repeats the load with network access. Every final outcome hides the
                // spinner, and a second failure leaves the placeholder.
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + customer.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.ic_placeholder_image)
                        .into(mPhoto, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                customer_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                //Try again online if cache failed
                                if (customer.getImage() != null && !customer.getImage().isEmpty()) {
                                    Picasso.with(ProfileUpdateActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + customer.getImage())
                                            .placeholder(R.drawable.ic_placeholder_image)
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
                            }
                        });
            } else {
                mPhoto.setImageResource(R.drawable.ic_placeholder_image);
            }
            // set country
            if (settings.getCountry() != null && settings.getCountry().getImage() != null && !settings.getCountry().getImage().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage())
                        .into(country_flag);
            }
            // set mobile
            if (customer.getCountry_code() != null && !customer.getCountry_code().isEmpty()) {
                countryCode.setText(customer.getCountry_code());
                NewCode = customer.getCountry_code();
                NewCountry_id = customer.getCountry_id() + "";
                newPhone = customer.getMobile();
                newPhone = newPhone.replaceFirst(customer.getCountry_code(), "");
                newPhone = newPhone.replace("+", "");
                mPhone.setText(newPhone);
            } else {
                // With no stored code the full mobile goes into the field and the baseline stays
                // unset, so the first save takes the verification path.
                mPhone.setText(customer.getMobile());
            }
        }
    }

    private void updateLabel() {
        // For 5 March 1990 this gives "05-03-1990"; Locale.US keeps the digits ASCII whatever the
        // device locale.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        mBirthdate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Swaps the form and the progress view, which are always shown oppositely. Visibility is set
     * at once and set again when each fade ends; showing the progress also hides the keyboard.
     */
    private void showProgress(final boolean show) {
        if (show)
            AppActivity.hideKeyboard(this, mFormView);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    /*************************************************************************************************/
    /*******************************     listeners and functions     *********************************/
    /*************************************************************************************************/

    @BindClick(R.id.birth_date)
    private void birth_date() {
        // Tap path for the birth date once the field is no longer focusable; it opens the picker
        // at the date last chosen.
        new DatePickerDialog(this, R.style.datepicker, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        mBirthdate.setFocusable(false);
    }

    @BindClick(R.id.customer_photo)
    private void updatePhoto() {
        // The sheet gets an empty bundle; the choice made in it comes back through menuOption.
        attachFragment = new AttachBottomFragment();
        Bundle bundle = new Bundle();
        attachFragment.setArguments(bundle);
        attachFragment.show(getSupportFragmentManager(), attachFragment.getTag());
    }

    /**
     * Options 1 and 2 open SelectImageActivity with type "1" or "2" under request code 13; any
     * other value only closes the sheet.
     */
    public void menuOption(int option) {

        attachFragment.dismiss();
        if (option == 1) {
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.putExtra("type", "1");
            startActivityForResult(intent, 13);
        } else if (option == 2) {
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.putExtra("type", "2");
            startActivityForResult(intent, 13);
        }
    }

    @BindClick(R.id.country_code)
    void SelectCountry2() {
    }

    /*************************************************************************************************/
    /*********************************************   Main   ******************************************/
    /*************************************************************************************************/

    @BindClick(R.id.save)
    private void saveCustomerData() {
        //hide keyboard
        AppActivity.hideKeyboard(this, findViewById(R.id.login_form));
        // check internet connection
        boolean netStatus = Tools.isNetworkAvailable(getApplicationContext());
        // When offline, only a connection message is shown and the form is left as it is.
        if (!netStatus) {
            //show snack
            showConnectionStatus2(false, coordinatorLayout, this);
        } else {
            mEmailView.setError(null);
            String email = mEmailView.getText().toString();
            String firstName = mFirstName.getText().toString();
            String lastName = mLastName.getText().toString();
            String mobile = mPhone.getText().toString();
            String birth_date = mBirthdate.getText().toString();
            String country_code = countryCode.getText().toString();
            String facebook = facebookSocial.getText().toString();
            String twitter = twitterSocial.getText().toString();
            String instagram = instagramSocial.getText().toString();
            String youtube = youtubeSocial.getText().toString();
            // Removes leading zeros but keeps a lone zero: "0501234567" becomes "501234567" and
            // "000" becomes "0", because (?!$) stops the match before the last character.
            String mobile2 = mobile.replaceFirst("^0+(?!$)", "");
            // Every check runs, so all failing fields get an error; focusView ends on the last
            // failing one in the order first name, last name, phone, email.
            boolean cancel = false;
            View focusView = null;

            // check if the first name is empty
            if (firstName.isEmpty()) {
                mFirstName.setError(getString(R.string.error_invalid_firstname));
                focusView = mFirstName;
                cancel = true;
            }
            // check if the last name is empty
            if (lastName.isEmpty()) {
                mLastName.setError(getString(R.string.error_invalid_lastname));
                focusView = mLastName;
                cancel = true;
            }
            //check if the mobile is empty
            if (mobile2.isEmpty()) {
                mPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mPhone;
                cancel = true;
            }
            //check if the mobile is valid
            if (!Validator.isValidMobile(mobile2)) {
                mPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mPhone;
                cancel = true;
            }
            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
                mEmailView.setError(getString(R.string.error_field_required));
                focusView = mEmailView;
                cancel = true;
            }
            if (!Validator.isEmailValid(email)) {
                mEmailView.setError(getString(R.string.error_invalid_email));
                focusView = mEmailView;
                cancel = true;
            }
            if (cancel) {
                // There was an error; focus the last form field with an error.
                focusView.requestFocus();
            } else {
                // check mobile number
                if (mobile2.equals(newPhone) && country_id.equals(NewCountry_id)) {
                    showProgress(true);
                    // Joins code and national part and removes '+': "+966" and "501234567" give
                    // "966501234567".
                    mobile = countryCode.getText() + mobile2;
                    mobile = mobile.replace("+", "");
                    String language = settings.getLanguage();
                    // City, latitude and longitude are not editable here; they are resent from the
                    // stored customer.
                    subscription = WebService.getInstance().getRouter()
                            .updateProfile(settings.getCustomerTokenBearer(), customer.getId(), language, email, firstName, lastName, mobile,
                                    birth_date, gender, customer.getCity_id(), country_id, country_code, facebook, twitter,
                                    instagram, youtube, showMobile ? 1 : 0, customer.getLat(), customer.getLng())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CustomerResponse>() {
                                @Override
                                public void onCompleted() {
                                    showProgress(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showProgress(false);
                                    String error = null;
                                    // For HTTP errors the message is the "desc" field of the JSON
                                    // error body. A body that cannot be parsed uses the JSON
                                    // exception's message, and a read failure leaves error null,
                                    // so no snack is shown.
                                    if (e instanceof HttpException) {
                                        ResponseBody body = ((HttpException) e).response().errorBody();
                                        if (body != null) {
                                            try {
                                                String messageError = body.string();
                                                error = new JSONObject(messageError).getString("desc");
                                            } catch (IOException e1) {
                                                error = null;
                                            } catch (JSONException e1) {
                                                error = e1.getMessage() != null ? e1.getMessage() : null;
                                            }
                                        }

                                    } else if (e instanceof IOException) { //Any IO problems such as network failure
                                        //show snack
                                        AppActivity.showConnectionStatus(false);
                                    } else {
                                        error = e.getMessage();
                                    }

                                    if (error != null) {
                                        //show snack
                                        snack(error);
                                    }

                                }

                                @Override
                                public void onNext(CustomerResponse customerResponse) {
                                    // Stores the server's copy of the customer, marks the screen
                                    // as changed, then closes it through onBackPressed so the
                                    // caller gets "true".
                                    if (customerResponse.getResponse() != null)
                                        settings.setCustomerInfo(ProfileUpdateActivity.this, customerResponse.getResponse());
                                    status = "true";
                                    onBackPressed();
                                }
                            });

                } else {
                    // Sends the full number, with no '+', for verification under request 14; the
                    // save resumes in onActivityResult.
                    mobile = countryCode.getText() + mobile2;
                    mobile = mobile.replace("+", "");
                    Intent intent = new Intent(this, ActivationAccountActivity.class);
                    intent.putExtra("login", "10");
                    intent.putExtra("mobile", mobile);
                    startActivityForResult(intent, 14);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent request is held, and it is cancelled when the screen is destroyed,
        // so its callbacks do not touch views afterwards.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uploads only when the picker returned RESULT_OK with "update" set to "true". The local
        // file is shown at once while the upload runs.
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("update") != null && data.getStringExtra("update").equals("true")) {
                    changeProfileImage(new File(data.getStringExtra("file")));
                    mPhoto.setImageURI(Uri.fromFile(new File(data.getStringExtra("file"))));
                    customer_progress.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 14) {
            if (data.getStringExtra("verify") != null && data.getStringExtra("verify").equals("true")) {
                Tools.log("mobile ", newPhone + " - " + mPhone.getText().toString());
                newPhone = mPhone.getText().toString().replaceFirst("^0+(?!$)", "");
                NewCountry_id = country_id;
            } else {
                mPhone.setText(newPhone);
                countryCode.setText(NewCode);
                country_id = NewCountry_id;
            }
            saveCustomerData();
        } else if (100 == requestCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("code") != null)
                countryCode.setText("+" + data.getStringExtra("code"));
            if (data.getStringExtra("country_id") != null)
                country_id = data.getStringExtra("country_id");
            if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                Picasso.with(this)
                        .load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag"))
                        .into(country_flag);
            }
        }
    }

    private void getCountries() {
        // Uses its own Retrofit instance with Gson conversion and Rx call adapters on
        // API_BASE_URL, not the shared WebService router.
        Retrofit nRetrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.API_BASE_URL)
                .build();

        Router nRouter = nRetrofit.create(Router.class);

        language = settings.getLanguage();
        subscription = nRouter.getCountries(settings.getCustomerTokenBearer(), language, 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CountriesResponse>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        // Falls back to the baseline country so that an unchanged number can still
                        // pass the save check.
                        if (country_id.isEmpty() && NewCountry_id != null)
                            country_id = NewCountry_id;
                        String error;
                        // HTTP errors show their message in a snack and network errors show the
                        // connection status; other errors show nothing.
                        if (e instanceof HttpException) {
                            error = e.getMessage();
                            if (error != null)
                                snack(error);
                        } else if (e instanceof IOException) { //Any IO problems such as network failure
                            showConnectionStatus(false);
                        } else {
                            error = e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(CountriesResponse countriesResponse) {
                        // Replaces the list, then looks for the entry whose id equals the
                        // customer's country id. That entry supplies the '+'-prefixed phone code,
                        // a non-zero country id and the flag, each only if present. The customer's
                        // country object is assumed to be non-null.
                        countries.clear();
                        countries.addAll(countriesResponse.getResponse().getCountries());

                        for (int i = 0; i < countriesResponse.getResponse().getCountries().size(); i++) {
                            if (countriesResponse.getResponse().getCountries().get(i).getId() == customer.getCountry().getId()) {
                                if (countriesResponse.getResponse().getCountries().get(i).getPhone_code() != null && !countriesResponse.getResponse().getCountries().get(i).getPhone_code().isEmpty()) {
                                    countryCode.setText("+" + countriesResponse.getResponse().getCountries().get(i).getPhone_code());
                                }
                                if (countriesResponse.getResponse().getCountries().get(i).getId() != 0) {
                                    country_id = countriesResponse.getResponse().getCountries().get(i).getId() + "";
                                }
                                if (countriesResponse.getResponse().getCountries().get(i).getImage() != null && !countriesResponse.getResponse().getCountries().get(i).getImage().isEmpty()) {
                                    Picasso.with(ProfileUpdateActivity.this)
                                            .load(Constants.APP_BASE_IMAGE + countriesResponse.getResponse().getCountries().get(i).getImage())
                                            .into(country_flag);
                                }
                            }
                        }
                        // The full list is stored in the cache, not only the matched country.
                        cache.setCountries(countriesResponse.getResponse().getCountries());

                        mProgressView.setVisibility(View.INVISIBLE);
                        showProgress(false);
                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so the result extra is still set.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Becomes "true" after a successful photo upload or profile save; onBackPressed returns it to
     * the caller.
     */
    String status = "false";

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK; the caller tells whether anything changed only from the
        // "update" value.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update", status);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
