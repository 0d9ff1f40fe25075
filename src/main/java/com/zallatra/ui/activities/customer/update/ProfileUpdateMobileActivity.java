/*
 * Lets a signed-in customer edit their mobile number, birth date, gender and country, then saves
 * the changes to the server. On start it fills the form from the stored customer, shows the
 * progress view and loads the country list. That list picks the country code, id and flag matching
 * the saved country. Choosing a country elsewhere, through the activity result for request 100,
 * overrides those three values. Saving joins the code and number and sends them with the other
 * fields through the shared router. On success it stores the returned customer and restarts the
 * main screen. Both network calls write the same subscription field, which is cancelled when the
 * activity is destroyed.
 */
package com.zallatra.ui.activities.customer.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.slidingswitch.SlideListener;
import com.zallatra.utilities.slidingswitch.SlidingSwitch;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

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

/**
 * Spork inflates this layout and fills the fields annotated below when Spork.bind runs in
 * onCreate.
 */
@BindLayout(R.layout.activity_profile_update_mobile)
public class ProfileUpdateMobileActivity extends AppActivity {

    @BindComponent(Cache.class)
    Cache cache;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.login_form)
    View mFormView;
    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.birth_date)
    EditText mBirthdate;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;

    @BindView(R.id.sliding_switch)
    SlidingSwitch sliding_switch;

    /**
     * Holds whichever request started last, countries or save, so onDestroy can cancel it.
     */
    Subscription subscription;
    /**
     * Server id of the chosen country as text; stays empty until the country list matches the
     * saved country or the picker returns an id.
     */
    String country_id = "";
    ArrayList<Country> countries = new ArrayList<>();

    /**
     * Holds the last date picked and seeds each new picker; it starts at the current date until a
     * date is chosen.
     */
    Calendar myCalendar;
    DatePickerDialog.OnDateSetListener date;
    Customer customer;
    /**
     * Gender sent on save: 1 for the first switch option, 2 for the second.
     */
    int gender = 1;
    /**
     * Returned to the caller under "update" on back; nothing in this class changes it from
     * "false".
     */
    String status = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initialization, because it assigns the views, the cache and the
        // click handlers that initialization uses.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        // Removes the window background, so only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);

        title.setText(getResources().getString(R.string.edit_profile));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.edit_profile));
        }

        myCalendar = Calendar.getInstance();

        // The picker's zero-based month goes straight into Calendar.MONTH, which is also
        // zero-based, so no offset is needed.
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

        mBirthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // to show date picker
                    new DatePickerDialog(ProfileUpdateMobileActivity.this, R.style.datepicker, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    // Making the field unfocusable after the first focus stops later focus changes
                    // from reopening the picker; from then on, taps go through the birth_date
                    // click handler.
                    mBirthdate.setFocusable(false);
                }
            }
        });


        // Read before the null check in updateProfile, so the gender lookup below relies on a
        // non-null stored customer.
        customer = settings.getCustomerInfo(this);
        // A stored gender of 0 leaves the default 1 and the switch untouched; 2 or 7 select the
        // second option, and any other value selects the first.
        if (customer.getGender() != 0) {
            if (customer.getGender() == 2 || customer.getGender() == 7) {
                gender = 2;
                sliding_switch.setRight(true);
            } else {
                gender = 1;
                sliding_switch.setRight(false);
            }
        }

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


        // The progress view stays up until the country request finishes, through its onNext,
        // onCompleted or onError.
        showProgress(true);
        updateProfile();
        getCountries();
    }


    /**
     * Fills the form from the stored customer; the country code and flag set here may be replaced
     * when the country list arrives.
     */
    private void updateProfile() {
        if (customer != null) {
            mBirthdate.setText(customer.getBirth_date());
            if (settings.getCountry() != null && settings.getCountry().getImage() != null && !settings.getCountry().getImage().isEmpty()){
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).into(country_flag);
            }
            if (customer.getCountry_code() != null && !customer.getCountry_code().isEmpty()) {
                countryCode.setText(customer.getCountry_code());
                // Shows the local part of the number: the code is removed first, then any plus
                // sign. For example, code "+12" and mobile "+12345" leave "345".
                String phone = customer.getMobile().replace(customer.getCountry_code(), "").replace("+", "");
                mPhone.setText(phone);
            } else {
                mPhone.setText(customer.getMobile());
            }
        }
    }


    private void updateLabel() {

        String myFormat = "dd-MM-yyyy"; //default format
        // Locale.US keeps the digits ASCII whatever the device locale; for example, 5 March 2001
        // is shown as "05-03-2001".
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        mBirthdate.setText(sdf.format(myCalendar.getTime()));

    }

    /**
     * Handles taps on the birth date field after it has lost focusability, opening the same picker
     * at the last chosen date.
     */
    @BindClick(R.id.birth_date)
    private void birth_date(){
        new DatePickerDialog(ProfileUpdateMobileActivity.this, R.style.datepicker, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        mBirthdate.setFocusable(false);
    }


    @BindClick(R.id.select_country_layout)
    void SelectCountry2() {
        Intent intent = new Intent(this, CountryCityActivity.class);
        intent.putExtra("type","1");
        startActivityForResult(intent, 100);
    }

    @BindClick(R.id.save)
    private void saveCustomerData() {
        // The network check comes first, so with no connection the form is not validated and no
        // request is sent.
        hideKeyboard(this, findViewById(R.id.login_form));

        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            showConnectionStatus2(false, coordinatorLayout, this);
        } else {
            // Store values at the time of the save attempt.
            String telephone = mPhone.getText().toString();
            String birthDate = mBirthdate.getText().toString();

            String code = countryCode.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Both checks set the same error. An empty number is flagged here, and the validator
            // runs on it as well.
            if (telephone.isEmpty()) {
                mPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mPhone;
                cancel = true;
            }

            if (!Validator.isValidMobile(telephone)) {
                mPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mPhone;
                cancel = true;
            }

            if (cancel) {
                // Only runs when a check failed, so focusView is set whenever this line is
                // reached.
                focusView.requestFocus();
            } else {
                showProgress(true);
                // Builds the full number without a plus sign; for example, code "+12" and phone
                // "345" become "12345". The code is still sent on its own, with its plus sign.
                telephone = code + telephone;
                telephone = telephone.replace("+", "");
                String lang = settings.getLanguage();
                Router router = WebService.getInstance().getRouter();
                // Runs on a new thread and delivers results on the main thread, so the callbacks
                // below can touch views directly.
                subscription = router.updatePhone(settings.getCustomerTokenBearer(),customer.getId(),lang, telephone, birthDate, gender, country_id,  code)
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
                                String msg = null;
                                // For an HTTP error, shows the "desc" field of the JSON error
                                // body. If the body can't be read, no message is shown. If it
                                // isn't valid JSON, the parser's message is shown instead.
                                if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                                    ResponseBody body = ((retrofit2.adapter.rxjava.HttpException) e).response().errorBody();
                                    if (body != null) {
                                        try {
                                            msg = body.string();
                                            JSONObject jObjError = new JSONObject(msg);
                                            msg = jObjError.getString("desc");
                                        } catch (IOException e1) {
                                            msg = null;
                                        } catch (JSONException e1) {
                                            if (e1.getMessage() != null) {
                                                msg = e1.getMessage();
                                            } else {
                                                msg = null;
                                            }
                                        }
                                    }
                                } else if (e instanceof IOException) {
                                    AppActivity.showConnectionStatus(false);
                                } else {
                                    msg = e.getMessage();
                                }
                                // Nothing is shown when no message could be found.
                                if (msg != null) {
                                    snack(msg);
                                }
                            }

                            @Override
                            public void onNext(CustomerResponse response) {
                                // Marks the customer as logged in, and replaces the stored profile
                                // only when the response carries one.
                                settings.setCustomerLogin(true);
                                if (response.getResponse() != null){
                                    settings.setCustomerInfo(ProfileUpdateMobileActivity.this,response.getResponse());
                                }
                                Intent intent = new Intent(ProfileUpdateMobileActivity.this, MainActivity.class);
                                // CLEAR_TOP removes any activities stacked above an existing
                                // MainActivity, so the user lands back on the main screen instead
                                // of returning here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        }
    }


    /**
     * Switches between the form and the spinner with a short cross-fade. Visibility is set at once
     * and again when each animation ends, so the final state holds even if the fade is cut short.
     */
    private void showProgress(final boolean show) {
        if (show) {
            // Hides the keyboard when work starts, so it doesn't cover the spinner.
            hideKeyboard(this, mFormView);
        }
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(duration).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(duration).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the request stops its callbacks from updating views or opening activities
        // after the screen is gone.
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
        // Only results for the country picker request that ended with RESULT_OK are used; each
        // extra that is missing leaves the current value as it is.
        if (100 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("code") != null) {
                // The picker returns the code without a plus sign, so one is added to match the
                // format used when saving.
                countryCode.setText("+" + data.getStringExtra("code"));
            }

            if (data.getStringExtra("country_id") != null) {
                country_id = data.getStringExtra("country_id");
            }

            if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
            }
        }
    }


    /**
     * Builds its own Retrofit client with the RxJava call adapter and Gson converter, instead of
     * the shared WebService router used for saving.
     */
    private void getCountries() {
        Retrofit adapter = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.API_BASE_URL)
                .build();
        Router router = adapter.create(Router.class);
        // Stores the language in the field inherited from AppActivity before passing it to the
        // request.
        language = settings.getLanguage();
        subscription = router.getCountries(settings.getCustomerTokenBearer(), language, 0)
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
                        if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                            retrofit2.adapter.rxjava.HttpException error = (retrofit2.adapter.rxjava.HttpException) e;
                            if (error.getMessage() != null) {
                                snack(error.getMessage());
                            }
                        } else if (e instanceof IOException) {
                            AppActivity.showConnectionStatus(false);
                        } else {
                            String error = e.getMessage();
                            if (error != null) {
                                snack(error);
                            }
                        }
                    }

                    @Override
                    public void onNext(CountriesResponse response) {
                        // Replaces the local list rather than appending, so a repeated load leaves
                        // no duplicates.
                        countries.clear();
                        countries.addAll(response.getResponse().getCountries());
                        for (int countryIndex = 0; countryIndex < response.getResponse().getCountries().size(); countryIndex++) {
                            // Looks for the country saved in settings by id; a missing saved
                            // country or an id of 0 matches nothing, and the values from
                            // updateProfile stay.
                            if (settings.getCountry() != null && settings.getCountry().getId() != 0 && response.getResponse().getCountries().get(countryIndex).getId() == settings.getCountry().getId()) {
                                if (response.getResponse().getCountries().get(countryIndex).getPhone_code() != null && !response.getResponse().getCountries().get(countryIndex).getPhone_code().isEmpty()) {
                                    countryCode.setText("+" + response.getResponse().getCountries().get(countryIndex).getPhone_code());
                                }

                                if (response.getResponse().getCountries().get(countryIndex).getId() != 0) {
                                    // The numeric id is turned into text, because country_id is
                                    // sent as a string when saving.
                                    country_id = response.getResponse().getCountries().get(countryIndex).getId() + "";
                                }

                                if (response.getResponse().getCountries().get(countryIndex).getImage() != null && !response.getResponse().getCountries().get(countryIndex).getImage().isEmpty()) {
                                    Picasso.with(ProfileUpdateMobileActivity.this).load(Constants.APP_BASE_IMAGE + response.getResponse().getCountries().get(countryIndex).getImage()).into(country_flag);
                                }
                            }
                        }
                        // Stores the full list in the shared cache so other screens can read it.
                        cache.setCountries(response.getResponse().getCountries());
                        mProgressView.setVisibility(View.INVISIBLE);
                        showProgress(false);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the caller gets the same result as
        // with the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("update",status);
        // Always returns RESULT_OK with the status flag, whether or not anything was saved.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
