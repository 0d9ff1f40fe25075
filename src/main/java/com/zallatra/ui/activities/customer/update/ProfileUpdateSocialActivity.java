/*
 * Lets a user who arrived from a social sign-in complete their profile and submit it to the social
 * login endpoint. The form is prefilled from the Customer passed as the "customer" intent extra. A
 * country list is then loaded to resolve the country id for the current phone code, and the list
 * is cached. Choosing another code goes through CountryCityActivity under request code 100, and
 * onActivityResult writes back the same country_Code and country_id fields that the save reads. A
 * successful save stores the returned customer and opens either the activation screen or the main
 * screen.
 */
package com.zallatra.ui.activities.customer.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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
import com.zallatra.data.response.SignUpResponse;
import com.zallatra.tools.Tools;
import com.zallatra.tools.Validator;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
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

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Spork.bind in onCreate inflates the layout named here and fills the annotated view fields and
 * the Cache component, so none of them can be used before that call.
 */
@BindLayout(R.layout.activity_profile_update_social)
public class ProfileUpdateSocialActivity extends AppActivity {

    @BindComponent(Cache.class)
    Cache cache;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.firstname)
    EditText mFirstName;
    @BindView(R.id.lastname)
    EditText mLastName;
    @BindView(R.id.email)
    AppCompatEditText mEmailView;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.customer_photo)
    ImageView mPhoto;
    @BindView(R.id.phone)
    EditText mPhone;
    /**
     * These defaults are sent with the save unless the customer's own code, the country list or a
     * picked country replaces them; country_id is kept as a string because it goes into the
     * request that way.
     */
    String country_id = "1";
    String country_Code = "20";
    @BindView(R.id.login_form)
    View mFormView;
    @BindView(R.id.login_progress)
    View mProgressView;
    /**
     * Holds the full mobile number, "+" and all, from the moment the save starts, so the success
     * callback can pass it on to the activation screen.
     */
    String myPhone = "";
    /**
     * Replaced in full each time the country list arrives; nothing else in this class reads it.
     */
    ArrayList<Country> countries = new ArrayList<>();
    /**
     * Starts at 1, and the switch listener sets it to 1 or 2; it is sent unchanged as the gender
     * parameter of the save.
     */
    int gender = 1;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    /**
     * Nothing in this class reassigns it, so onBackPressed reports this initial value.
     */
    String status = "false";
    @BindView(R.id.sliding_switch)
    SlidingSwitch sliding_switch;
    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;
    /**
     * Read from the intent in initialization; the save dereferences it for the provider ids and
     * image, so it must be present before the save button is used.
     */
    Customer customer;
    /**
     * This field holds only the latest call, since both the country load and the save assign it.
     * onDestroy cancels only that one.
     */
    Subscription subscription;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before initialization, which touches the bound views straight away.
        Spork.bind(this);
        initialization();
    }

    private void initialization(){
        // Removes the window's own background, so only the layout's background is drawn behind the
        // content.
        this.getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.updateAccount));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.updateAccount));
        }
        // The switch reports which option was chosen, and only through this listener does gender
        // change afterwards.
        sliding_switch.setSlideListener(new SlideListener() {
            @Override
            public void onFirstOptionSelected() {
                gender = 1;
            }
            @Override
            public void onSecondOptionSelected() { gender = 2; }
        });

        // The names, email and photo URL are copied into the form, but the phone field is left for
        // the user to enter.
        customer = (Customer) getIntent().getSerializableExtra("customer");
        if(customer != null) {
            gender = 1;
            sliding_switch.setRight(false);
            mFirstName.setText(customer.getName());
            mLastName.setText(customer.getS_name());
            mEmailView.setText(customer.getEmail());
            if(customer.getImage() != null && !customer.getImage().isEmpty()) {
                customer_progress.setVisibility(View.VISIBLE);
                // The first attempt reads only from Picasso's cache (NetworkPolicy.OFFLINE), and
                // the progress spinner hides on success.
                Picasso.with(ProfileUpdateSocialActivity.this).load(customer.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(mPhoto,new Callback() {
                            @Override
                            public void onSuccess() {
                                    customer_progress.setVisibility(View.GONE);
                                }
                            @Override
                            public void onError() {
                                    // A cache miss falls through to a second load that may use the
                                    // network; if that also fails, the spinner hides and the
                                    // placeholder is shown.
                                    if (customer.getImage() != null && !customer.getImage().isEmpty()) {
                                        Picasso.with(ProfileUpdateSocialActivity.this).load(customer.getImage())
                                                .placeholder(R.drawable.ic_placeholder_image).into(mPhoto, new Callback() {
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

            }else {
                mPhoto.setImageResource(R.drawable.ic_placeholder_image);
            }
            // Storing the customer's code in country_Code lets getCountries find the matching
            // country id; without a code, the default code and id stay in use.
            if(customer.getCountry_code() != null && !customer.getCountry_code().isEmpty()){
                countryCode.setText("+" + customer.getCountry_code());
                country_Code = customer.getCountry_code();
            }
        }
        // This runs after the prefill, so it looks up the country id for the country code taken
        // from the customer.
        getCountries();
    }

    /**
     * Request code 100 is the one onActivityResult checks; the "type" extra of "1" tells the
     * picker which list to show.
     */
    @BindClick(R.id.ln_country_code)
    void SelectCountry2(){
        Intent dialogIntent = new Intent(this, CountryCityActivity.class);
        dialogIntent.putExtra("type", "1");
        startActivityForResult(dialogIntent,100);
    }

    @BindClick(R.id.save)
    private void saveCustomerData() {
        hideKeyboard(this, findViewById(R.id.login_form));
        // When there is no connection, only the connection notice is shown and no field is
        // validated.
        if(!Tools.isNetworkAvailable(getApplicationContext())){
            showConnectionStatus2(false,coordinatorLayout,this);
        }else {
            mEmailView.setError(null);
            String email = mEmailView.getText().toString();
            String firstname = mFirstName.getText().toString();
            String lastname = mLastName.getText().toString();
            String phone = mPhone.getText().toString();
            boolean cancel = false;
            View focusView = null;

            // Each failing check sets its own error and overwrites focusView, so the last failing
            // field in this order gets focus; with an empty first name and a bad email, the email
            // field is focused.
            if (firstname.isEmpty()) {
                mFirstName.setError(getString(R.string.error_invalid_firstname));
                focusView = mFirstName;
                cancel = true;
            }
            if (lastname.isEmpty()) {
                mLastName.setError(getString(R.string.error_invalid_lastname));
                focusView = mLastName;
                cancel = true;
            }
            if (phone.isEmpty()) {
                mPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mPhone;
                cancel = true;
            }
            // Runs even when the phone field is empty, so an empty phone can have its error set by
            // both checks.
            if (!Validator.isValidMobile(phone)) {
                mPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mPhone;
                cancel = true;
            }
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
            // No request is sent while any check has failed.
            if (cancel) {
                focusView.requestFocus();
            } else {
                showProgress(true);
                // The code text may hold a "+", from the prefill or the picker, or not, when set
                // from the country list; with "+20" and phone 1001234567, mobile is
                // "+201001234567" and the request gets "201001234567".
                String mobile = countryCode.getText() + phone;

                Tools.log("social data ",language + " - " + customer.getProvider() + " - " + customer.getProvider_id() + " - "+ customer.getFacebook_id() + " - "+customer.getGoogle_id() + " - "+ email + " - "+ firstname + " - "+ lastname + " - "+customer.getImage() + " - "+ country_id + " - "+ gender + " - "+ country_Code + " - "+ mobile);
                // Uses the shared WebService router, unlike getCountries, and passes the provider,
                // Facebook, Google and Twitter fields straight from the intent's customer.
                Observable<SignUpResponse> call = WebService.getInstance().getRouter()
                        .customerLoginSocial(settings.getLanguage(), customer.getProvider(), customer.getProvider_id(),customer.getFacebook_id(),customer.getGoogle_id(),customer.getTwitter_token(),customer.getTwitter_secret(),
                                email, firstname, lastname, customer.getImage(), country_id, gender, country_Code, mobile.replace("+",""));
                myPhone = mobile;
                // The request runs on a new background thread and its callbacks run on the main
                // thread, so they can update views directly.
                subscription = call.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SignUpResponse>() {
                            @Override
                            public void onCompleted() {
                                showProgress(false);
                            }
                            @Override
                            public void onError(Throwable e) {
                                showProgress(false);

                                String error = null;
                                // For an HTTP error, the "desc" field of the JSON error body is
                                // shown; if the body cannot be read, nothing is shown; if it is
                                // not JSON, the parser's message is shown. A plain IOException
                                // shows the connection notice instead of a message.
                                if (e instanceof HttpException) {
                                    ResponseBody body = ((HttpException) e).response().errorBody();
                                    if (body != null) {
                                        try {
                                            JSONObject jObjError = new JSONObject(body.string());
                                            error = jObjError.getString("desc");
                                        } catch (IOException ignored) {
                                        } catch (JSONException jsonException) {
                                            if (jsonException.getMessage() != null)
                                                error = jsonException.getMessage();
                                        }
                                    }
                                } else if (e instanceof IOException)
                                    showConnectionStatus(false);
                                else
                                    error = e.getMessage();
                                // Any other throwable shows its message, but only when that
                                // message is not null.
                                if (error != null)
                                    snack(error);
                            }
                            @Override
                            public void onNext(SignUpResponse response) {
                                // isStatus() true means the sign-in succeeded. A user with
                                // is_confirm 0, or a response without a customer, stays logged out and goes to activation with login
                                // "5". Anyone else is logged in and sent to the main screen. The
                                // activity finishes in both cases.
                                if (response.getError().isStatus()){
                                    if(response.getResponse() != null){
                                        // The customer and token are saved before the confirmation
                                        // check, so they are stored even on the path that leaves
                                        // the user logged out.
                                        settings.setCustomerInfo(ProfileUpdateSocialActivity.this, response.getResponse());
                                        settings.setCustomerToken(response.getResponse().getToken());
                                    }
                                    if(response.getResponse() == null || response.getResponse().getIs_confirm() == 0){
                                        settings.setCustomerLogin(false);
                                        Intent intent = new Intent(ProfileUpdateSocialActivity.this, ActivationAccountActivity.class);
                                        // The activation screen gets the number without "+", which
                                        // matches the mobile value that was sent.
                                        myPhone = myPhone.replace("+","");
                                        intent.putExtra("mobile",myPhone);
                                        intent.putExtra("login","5");
                                        ProfileUpdateSocialActivity.this.startActivity(intent);
                                    }else {
                                        settings.setCustomerLogin(true);
                                        Intent intent = new Intent(ProfileUpdateSocialActivity.this, MainActivity.class);
                                        // Together these flags clear any activities above an
                                        // existing MainActivity instead of stacking a new one on
                                        // top.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ProfileUpdateSocialActivity.this.startActivity(intent);
                                    }
                                    finish();
                                }else
                                    snack(response.getError().getDesc());
                            }
                        });
            }
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // The keyboard is hidden only when the progress view is shown; hiding the progress view
        // leaves it alone.
        if (show) hideKeyboard(this, mFormView);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once, and the end listener sets it again after the fade, so the
        // final state does not depend on the animation running to its end.
        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        // Fades over the platform's short animation time, to alpha 0 when showing progress and to
        // alpha 1 when restoring the form.
        mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save still in flight is cancelled here, so none of its callbacks run once the activity
        // is destroyed.
        if(subscription != null){
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the result of the country picker (request 100) with RESULT_OK is handled; each extra is
     * applied only when present, so a result without a flag leaves the current flag image as it
     * is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && resultCode == Activity.RESULT_OK) {
            if(data.getStringExtra("code") != null) {
                country_Code = data.getStringExtra("code");
                countryCode.setText("+" + data.getStringExtra("code"));
            }
            if(data.getStringExtra("country_id") != null) {
                country_id = data.getStringExtra("country_id");
            }
            // The flag extra is a path appended to Constants.APP_BASE_IMAGE; an empty string loads
            // nothing.
            if(data.getStringExtra("flag") != null) {
                if(!data.getStringExtra("flag").isEmpty())
                    Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
            }

        }
    }

    private void getCountries() {
        // A new Retrofit instance is built on each call, with Gson conversion and RxJava adapters,
        // against Constants.API_BASE_URL.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.API_BASE_URL)
                .build();

        Router request = retrofit.create(Router.class);
        // This also sets the inherited language field that the save's log line reads.
        language = settings.getLanguage();
        // Sends the customer's bearer token, the language and 0; like the save, it subscribes on a
        // new thread and delivers on the main thread.
        subscription = request.getCountries(settings.getCustomerTokenBearer(), language,0).
                subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<CountriesResponse>() {
                            @Override
                            public void onCompleted() {
                                // Each outcome calls showProgress(false), so the form is visible
                                // and the spinner hidden once the list request ends.
                                showProgress(false);
                            }
                            @Override
                            public void onError(Throwable e) {
                                showProgress(false);
                                if (e instanceof HttpException) {
                                    HttpException httpException = ((HttpException) e);
                                    if (httpException.getMessage() != null)
                                        snack(httpException.getMessage());
                                } else if (e instanceof IOException)
                                    showConnectionStatus(false);
                                else if (e.getMessage() != null)
                                    snack(e.getMessage());
                            }
                            @Override
                            public void onNext(CountriesResponse response) {
                                // Clearing first keeps the list from growing across repeated
                                // loads.
                                countries.clear();
                                countries.addAll(response.getResponse().getCountries());

                                for (int i = 0; i < response.getResponse().getCountries().size(); i++) {
                                    // Every country with the current phone code is applied, so the last
                                    // match in the list wins. It sets the id for that code, and it
                                    // shows the code without a leading
                                    // "+".
                                    if(country_Code.equals(response.getResponse().getCountries().get(i).getPhone_code())) {

                                        if (response.getResponse().getCountries().get(i).getPhone_code() != null)
                                            if (!response.getResponse().getCountries().get(i).getPhone_code().isEmpty()) {
                                                countryCode.setText(response.getResponse().getCountries().get(i).getPhone_code());
                                                country_Code = response.getResponse().getCountries().get(i).getPhone_code();
                                            }
                                        // The numeric id becomes a string by concatenation, so an
                                        // id of 7 is sent later as "7".
                                        country_id = response.getResponse().getCountries().get(i).getId() + "";

                                        // The flag is loaded only for a matching country that has
                                        // a non-empty image path.
                                        if (response.getResponse().getCountries().get(i).getImage() != null)
                                            if (!response.getResponse().getCountries().get(i).getImage().isEmpty())
                                                Picasso.with(ProfileUpdateSocialActivity.this).load(Constants.APP_BASE_IMAGE + response.getResponse().getCountries().get(i).getImage()).into(country_flag);
                                    }
                                }
                                // The full list is stored in Cache whether or not a matching entry was
                                // found.
                                cache.setCountries(response.getResponse().getCountries());
                                mProgressView.setVisibility(View.INVISIBLE);
                                // Ends with the form visible and the progress view GONE, which
                                // replaces the INVISIBLE set just above.
                                showProgress(false);
                            }
                        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Every way back reports RESULT_OK, with the "update" extra carrying status, then
        // finishes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update",status);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }
}
