/*
 * Lets the signed-in user edit the profile held in settings. The form is filled from the stored
 * customer, and the country list is fetched to resolve the current dialing code and flag. A save
 * sends the fields through Router.updateDriverProfile, but a changed phone or country first goes
 * to ActivationAccountActivity (request 14), whose result adopts or reverts the new values before
 * the save runs again. The photo is changed through a bottom sheet, SelectImageActivity (request
 * 13) and a separate multipart upload, and the country through CountryCityActivity (request 100).
 * A successful save or upload sets status to "true", which onBackPressed hands back to the caller.
 */
package com.zallatra.ui.activities.driver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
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
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Tools;
import com.zallatra.tools.Validator;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.zallatra.utilities.AppActivity;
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
import java.util.ArrayList;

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

@BindLayout(R.layout.activity_driver_profile_update)

public class DriverProfileUpdateActivity extends AppActivity {

    /**
     * Handle of the country-list request and later of the profile-update request; onDestroy
     * unsubscribes whatever it holds at that point.
     */
    Subscription subscription;

    /**
     * Handle of the photo upload started by changeProfileImage, kept apart from subscription so
     * onDestroy can cancel both.
     */
    Subscription imageSubscription;

    /**
     * Injected by Spork.bind; getCountries stores each fetched country list here.
     */
    @BindComponent(Cache.class)
    Cache cache;

    @BindView(R.id.verify)
    AppCompatImageView verify;

    @BindView(R.id.country_code)
    TextView countryCode;

    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.customer_progress)
    ProgressBar customer_progress;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.customer_photo)
    ImageView mPhoto;

    @BindView(R.id.firstname)
    EditText mFirstName;

    @BindView(R.id.lastname)
    EditText mLastName;

    @BindView(R.id.email)
    AppCompatEditText mEmailView;

    @BindView(R.id.phone)
    EditText mPhone;

    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.login_form)
    View mFormView;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    /**
     * Profile read from settings in initialization; it supplies the id and city sent on save and
     * the country that getCountries looks for.
     */
    Customer customer;

    /**
     * Photo-source sheet created in updatePhoto; menuOption dismisses it, so menuOption needs
     * updatePhoto to have run first.
     */
    AttachBottomFragment attachFragment;

    /**
     * Id of the country currently chosen in the form, as text. It stays empty until getCountries
     * finds the customer's country, a country is picked under request 100, or the country request
     * fails and it falls back to NewCountry_id.
     */
    String country_id = "";

    /**
     * Countries from the last successful getCountries response.
     */
    ArrayList<Country> countries = new ArrayList<>();

    /**
     * NewCode, NewCountry_id and newPhone are the confirmed dialing code, country id and local
     * number that saveCustomerData compares the form against; status is the "true"/"false" text
     * returned as the update extra.
     */
    String NewCode,  NewCountry_id, status = "false", newPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initialization: it inflates the layout and injects the views,
        // the cache and the click handlers that the rest of the class uses.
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

        customer = settings.getCustomerInfo(this);

        // The form stays hidden behind the spinner until the country request reports back, since
        // each getCountries callback calls showProgress(false).
        showProgress(true);
        updateProfile();
        getCountries();
    }

    /**
     * Uploads f as a multipart "image" part, with the customer id as a plain-text part. The file
     * name is URL-encoded as UTF-8, so "my photo.jpg" is sent as "my+photo.jpg". The raw name is
     * used if that encoding is rejected. Success saves the returned customer to settings and sets
     * status to "true"; an error is only logged. Both paths hide the photo spinner that
     * onActivityResult shows, as well as the main progress.
     */
    private void changeProfileImage(File f) {
        RequestBody image_body = RequestBody.create(MediaType.parse("image/*"), f);
        MultipartBody.Part image = null;
        try {
             image = MultipartBody.Part.createFormData("image",
                    URLEncoder.encode(f.getName(), "utf-8"), image_body);
        } catch (UnsupportedEncodingException e) {
             image = MultipartBody.Part.createFormData("image",
                    f.getName(), image_body);
        }


        RequestBody customer_id = RequestBody.create(MediaType.parse("text/plain"),
                settings.getCustomerInfo(this).getId()+"");


        // The request runs on a new thread and its callbacks arrive on the main thread, where they
        // touch views.
        imageSubscription = WebService.getInstance().getRouter().
                updateProfileImage(settings.getCustomerTokenBearer(), customer_id, image).
                subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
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
                        Tools.log("image " , "error");
                    }

                    @Override
                    public void onNext(CustomerResponse response) {
                        customer_progress.setVisibility(View.GONE);
                        if (response.getResponse() != null){
                            settings.setCustomerInfo(DriverProfileUpdateActivity.this, response.getResponse());
                        }
                        status = "true";
                    }
                });
    }

    /**
     * Copies the stored customer into the form and sets the baseline used by the change check;
     * with no stored customer the form stays empty and the baseline fields stay null.
     */
    private void updateProfile(){
        if (customer != null){

                mFirstName.setText(customer.getName());
                mLastName.setText(customer.getS_name());
                mEmailView.setText(customer.getEmail());

                // An is_confirm value of 1 shows the verified badge; any other value shows the
                // unverified one.
                if (customer.getIs_confirm() == 1){
                    verify.setImageResource(R.drawable.verified);
                }else {
                    verify.setImageResource(R.drawable.verified_not);
                }

                if (customer.getImage() != null && !customer.getImage().isEmpty()){
                    customer_progress.setVisibility(View.VISIBLE);
                    // Try the offline cache first, then fall back to the network
                    Picasso.with(this).load(Constants.APP_BASE_IMAGE + customer.getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(mPhoto
                            , new Callback() {
                        @Override
                        public void onSuccess() {
                            customer_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // Second attempt without the offline policy, so Picasso may fetch the
                            // image from the network. If that also fails, the placeholder is set,
                            // so every path ends with the spinner hidden.
                            if (customer.getImage() != null && !customer.getImage().isEmpty()){
                                Picasso.with(DriverProfileUpdateActivity.this).load(Constants.APP_BASE_IMAGE + customer.getImage())
                                        .placeholder(R.drawable.ic_placeholder_image).into(mPhoto
                                        , new Callback() {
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

                // The flag here comes from the country stored in settings; getCountries may
                // replace it once the list arrives.
                if (settings.getCountry() != null){
                    if (settings.getCountry().getImage() != null && !settings.getCountry().getImage().isEmpty()){
                        Picasso.with(this).load(Constants.APP_BASE_IMAGE + settings.getCountry().getImage()).into(country_flag);
                    }
                }

                // The stored mobile includes the dialing code, so the code is removed to leave the
                // local part for mPhone. For example, mobile "+966501234567" with code "966" gives
                // "+501234567" after replaceFirst and "501234567" once the plus is dropped.
                // Without a stored code the full mobile is shown and newPhone stays null, so any
                // later save sees a phone change.
                if (customer.getCountry_code() != null && !customer.getCountry_code().isEmpty()){
                    countryCode.setText(customer.getCountry_code());

                    NewCode = customer.getCountry_code();

                    NewCountry_id = customer.getCountry_id()+"";

                    newPhone = customer.getMobile();

                    newPhone = newPhone.replaceFirst(customer.getCountry_code(),"");
                    newPhone = newPhone.replace("+","");

                    mPhone.setText(newPhone);

                }else {
                    mPhone.setText(customer.getMobile());
                }

        }
    }

    /**
     * Opens the country picker with type "1"; the chosen code, id and flag come back under request
     * 100 in onActivityResult.
     */
    @BindClick(R.id.select_country)
    void SelectCountry2(){

        Intent intent = new Intent(this,CountryCityActivity.class);
        intent.putExtra("type","1");
        startActivityForResult(intent,100);

    }

    /**
     * Shows the photo-source sheet with an empty argument bundle; the user's choice comes back
     * through menuOption.
     */
    @BindClick(R.id.image_lay)
    private void updatePhoto(){

        attachFragment = new AttachBottomFragment();
        Bundle bundle;
        bundle = new Bundle();
        attachFragment.setArguments(bundle);

        attachFragment.show(getSupportFragmentManager(),
                attachFragment.getTag());

    }

    /**
     * Dismisses the sheet before acting. Options 1 and 2 both open SelectImageActivity under
     * request 13 and differ only in the type extra; any other value just closes the sheet.
     */
    public void menuOption(int option) {

        attachFragment.dismiss();

        if (option == 1){

            Intent intent = new Intent(this,SelectImageActivity.class);
            intent.putExtra("type","1");
            startActivityForResult(intent,13);

        }else if (option == 2){

            Intent intent = new Intent(this,SelectImageActivity.class);
            intent.putExtra("type","2");
            startActivityForResult(intent,13);

        }

    }


    /**
     * Validates the form, then either routes a phone or country change to verification or sends
     * the update. Without a network only the connection status is shown. It is called again from
     * onActivityResult once verification ends.
     */
    @BindClick(R.id.update_btn)
    private void saveCustomerData(){

        hideKeyboard(this,findViewById(R.id.login_form));

        if (!Tools.isNetworkAvailable(getApplicationContext())){

            showConnectionStatus2(false,coordinatorLayout,this);

        }else {

            // Reset errors.
            mFirstName.setError(null);
            mLastName.setError(null);
            mPhone.setError(null);
            mEmailView.setError(null);

            // Store values at the time of the save attempt.
            String email = mEmailView.getText().toString();
            String firstname = mFirstName.getText().toString();
            String lastname = mLastName.getText().toString();
            String mobile = mPhone.getText().toString();
            String code = countryCode.getText().toString();

            // Strip leading zeros, keeping a single "0"
            mobile = mobile.replaceFirst("^0+(?!$)", "");

            // By here mobile has lost its leading zeros: "0501234567" becomes "501234567" and
            // "000" becomes "0". This stripped form is what gets validated, compared with newPhone
            // and sent.
            boolean cancel = false;
            View focusView = null;

            // Each failing check sets its error and overwrites focusView, so focus goes to the
            // last failing field in the order first name, last name, phone, email. An empty phone
            // or email also runs its format check, which may replace the first message.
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

            if (mobile.isEmpty()) {
                mPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mPhone;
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
            }
            if (!Validator.isEmailValid(email)) {
                mEmailView.setError(getString(R.string.error_invalid_email));
                focusView = mEmailView;
                cancel = true;
            }


            if (cancel) {
                // There was an error; don't attempt the update and focus the last form field with an error.
                focusView.requestFocus();
            } else {

                // A changed phone or country has to be verified first
                if (!TextUtils.equals(newPhone, mobile) || !TextUtils.equals(country_id, NewCountry_id)){

                    // Any change sends the full number, dialing code plus local part with no plus,
                    // to ActivationAccountActivity with login "10": "+966" and "501234567" give
                    // "966501234567". While country_id is still empty because the list has not
                    // loaded, it differs from a set NewCountry_id, and this branch is taken as
                    // well.
                    String phone = (countryCode.getText() + mobile).replace("+","");

                    Intent intent = new Intent(this, ActivationAccountActivity.class);
                    intent.putExtra("login","10");
                    intent.putExtra("mobile",phone);
                    startActivityForResult(intent,14);

                    // Returning leaves the form visible with no request started; the save resumes
                    // when request 14 comes back.
                    return;
                }

                showProgress(true);

                // Built the same way as the number sent for verification.
                String new_phone = (countryCode.getText() + mobile).replace("+","");

                String language = settings.getLanguage();

                // Sends the stored customer's id and city together with the form's country_id and
                // the shown code text, such as "+966", next to the joined number.
                subscription = WebService.getInstance().getRouter().updateDriverProfile(
                        settings.getCustomerTokenBearer(),
                        customer.getId(),
                        language,
                        email,
                        firstname,
                        lastname,
                        new_phone,
                        customer.getCity_id(),
                        country_id,code).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CustomerResponse>() {
                            @Override
                            public void onCompleted() {
                                showProgress(false);
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                showProgress(false);
                                // The server's text is read from the "desc" field of a JSON error
                                // body. If the body cannot be read, no message is set and nothing
                                // is shown. A body that is not JSON shows the parser's message. A
                                // network IOException shows the connection status instead of a
                                // snackbar.
                                String message = null;
                                if (e instanceof HttpException) {
                                    ResponseBody body = ((HttpException) e).response().errorBody();
                                    if (body != null)
                                    {
                                        try {
                                            String responseStr = body.string();
                                            JSONObject responseObject = new JSONObject(responseStr);
                                            message = responseObject.getString("desc");
                                        } catch (IOException ignored) {
                                        } catch (JSONException jsonException) {
                                            if (jsonException.getMessage() != null)
                                            {
                                                message = jsonException.getMessage();
                                            }
                                        }
                                    }
                                } else if (e instanceof IOException) {
                                    showConnectionStatus(false);
                                    return;
                                } else {
                                    message = e.getMessage();
                                }
                                if (message != null)
                                {
                                    snack(message);
                                }
                            }

                            @Override
                            public void onNext(CustomerResponse response) {
                                // Saves the returned customer, marks status "true" and leaves the
                                // screen, so the caller receives update "true".
                                if (response.getResponse() != null){
                                    settings.setCustomerInfo(DriverProfileUpdateActivity.this, response.getResponse());
                                }
                                status = "true";
                                onBackPressed();
                            }
                        });
            }

        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // The keyboard is hidden only when progress is shown. The form and spinner fade in
        // opposite directions over the platform's short animation time.
        if (show){
            hideKeyboard(this, mFormView);
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before each fade and set again when it ends, so the final state does
        // not depend on the alpha reaching its target.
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled only when the screen is destroyed, so they survive the pauses
        // caused by the image picker or the verification screen.
        if (subscription != null){
            subscription.unsubscribe();
        }
        if (imageSubscription != null){
            imageSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the results of the three screens this activity starts: 13 for the photo, 14 for
        // verification and 100 for the country.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == RESULT_OK) {

            // SelectImageActivity reports a chosen image with update "true" and its path in file.
            // The upload starts, the local file is shown at once, and the spinner stays until the
            // upload callbacks hide it.
            if (data.getStringExtra("update") != null){
                if (data.getStringExtra("update").equals("true")){
                    changeProfileImage(new File(data.getStringExtra("file")));
                    mPhoto.setImageURI(Uri.fromFile(new File(data.getStringExtra("file"))));
                    customer_progress.setVisibility(View.VISIBLE);
                }
            }


        }else if (requestCode == 14){

            // Handled for any result code. With verify "true", the edited number without leading
            // zeros, the country id and the code become the new baseline, so the saveCustomerData
            // call below finds no change and sends the update. Otherwise, including when no data
            // comes back, the form is reset to the baseline before that save runs, so name and
            // email edits are still submitted.
            if (data != null && data.getStringExtra("verify") != null){
                if (data.getStringExtra("verify").equals("true")){

                    Tools.log("mobile " , newPhone + " - " + mPhone.getText().toString());
                    newPhone = mPhone.getText().toString().replaceFirst("^0+(?!$)", "");
                    NewCountry_id = country_id;
                    NewCode = countryCode.getText().toString();
                }else {
                    mPhone.setText(newPhone);
                    countryCode.setText(NewCode);
                    country_id = NewCountry_id;
                }
            }else {
                mPhone.setText(newPhone);
                countryCode.setText(NewCode);
                country_id = NewCountry_id;
            }

            saveCustomerData();

        }else if (100 == requestCode && resultCode == RESULT_OK){

            // The picked code is shown with a leading plus and the picked id replaces country_id.
            // Missing extras leave the current values in place.
            if (data.getStringExtra("code") != null){
                countryCode.setText("+" + data.getStringExtra("code"));
            }
            if (data.getStringExtra("country_id") != null){
                country_id = data.getStringExtra("country_id");
            }

            if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()){
                Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag")).into(country_flag);
            }
        }
    }


    /**
     * Fetches the country list through a Retrofit client built here with the RxJava adapter and
     * Gson converter on Constants.API_BASE_URL. The result is used to show the customer's dialing
     * code and flag and to fill the cache. The language setting is stored in language before the
     * call.
     */
    private void getCountries() {

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.API_BASE_URL)
                .build();

        Router retrofit_api = retrofit.create(Router.class);

        language = settings.getLanguage();

        subscription = retrofit_api.getCountries(settings.getCustomerTokenBearer(),
                language, 0).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<CountriesResponse>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                        showProgress(false);
                        // When no country was resolved yet, country_id falls back to the baseline
                        // id from updateProfile. An unchanged country then compares equal at save
                        // time instead of triggering verification.
                        if (country_id.isEmpty() && NewCountry_id != null)
                            country_id = NewCountry_id;
                        if (e instanceof HttpException) {
                            if (e.getMessage() != null)
                                snack(e.getMessage());
                        } else if (e instanceof IOException) {
                            showConnectionStatus(false);
                        } else {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onNext(CountriesResponse response) {

                        // The list is replaced rather than appended, so repeated responses leave
                        // no duplicates.
                        countries.clear();

                        countries.addAll(response.getResponse().getCountries());

                        for (int i = 0 ; i < response.getResponse().getCountries().size() ; i++){

                            // Matches on the id of the country stored with the customer. A match
                            // sets the plus-prefixed phone code, country_id and the flag, but an
                            // id of 0 is not copied. The loop has no break, so with duplicate ids
                            // the last match wins.
                            if (response.getResponse().getCountries().get(i).getId() == customer.getCountry().getId()){

                                if (response.getResponse().getCountries().get(i).getPhone_code() != null){
                                    if (!response.getResponse().getCountries().get(i).getPhone_code().isEmpty()){
                                        countryCode.setText("+"+response.getResponse().getCountries().get(i).getPhone_code());
                                    }
                                }

                                if (response.getResponse().getCountries().get(i).getId() != 0){
                                    country_id = response.getResponse().getCountries().get(i).getId()+"";
                                }

                                if (response.getResponse().getCountries().get(i).getImage() != null){
                                    if (!response.getResponse().getCountries().get(i).getImage().isEmpty()){
                                        Picasso.with(DriverProfileUpdateActivity.this).load(Constants.APP_BASE_IMAGE +response.getResponse().getCountries().get(i).getImage()).into(country_flag);
                                    }
                                }

                            }
                        }


                        cache.setCountries(response.getResponse().getCountries());

                        // INVISIBLE is replaced by GONE straight away in showProgress(false),
                        // which onCompleted calls once more.
                        mProgressView.setVisibility(View.INVISIBLE);
                        showProgress(false);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Back, the toolbar home button and a successful save all end here, reporting RESULT_OK with
     * update set to status. That value is "false" unless an upload or save succeeded.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("update",status);
        setResult(RESULT_OK,intent);
        finish();
    }
}
