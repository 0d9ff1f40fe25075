/*
 * Drives the customer sign-in screen. The user types a phone number (prefixed with a dialling
 * code) or an email plus password, or picks a remembered account, and goLogin sends the
 * credentials through WebService's router with RxJava, handling the reply on the main thread. A
 * successful reply is stored in Settings, and unconfirmed accounts are sent to
 * ActivationAccountActivity. Confirmed accounts first upload any locally held cart via syncCart,
 * and then LoginAfterSync opens MainActivity or DriverMainActivity. Social sign-in results arrive
 * in onActivityResult and are passed to LoginWithFragment, while getCountries presets the dialling
 * code from the network country; goLogin, syncCart and getCountries all store their request in the
 * one subscription field that onDestroy unsubscribes.
 */
package com.zallatra.ui.activities.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Cart;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.ProductBulk;
import com.zallatra.data.response.CountriesResponse;
import com.zallatra.data.response.LoginResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.tools.Validator;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.adapters.UsersLoginAdapter;
import com.zallatra.ui.fragments.LoginWithFragment;
import com.zallatra.ui.fragments.customer.ForgetPasswordFragment;
import com.zallatra.ui.interfaces.OnFollowClickListener;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.DividerItemDecoration;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.SkipLoginDialog;
import com.zallatra.utilities.slidingswitch.SlideListener;
import com.zallatra.utilities.slidingswitch.SlidingSwitch;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 */
@BindLayout(R.layout.activity_regitration_login)
public class LoginActivity extends AppActivity {

    /**
     * Dialling code prepended to a typed phone number in phone mode; it starts as the literal "20"
     * and is replaced by getCountries (digits only) or by the country picker result (with a
     * leading "+").
     */
    String countryCode = "20";
    /**
     * True while the sliding switch is on its first option; attemptLogin reads it to decide
     * whether countryCode is prepended.
     */
    boolean isMobile = true;
    // UI references.
    @BindView(R.id.email)
    EditText mEmailView;
    @BindView(R.id.password)
    EditText mPasswordView;
    @BindView(R.id.email_lay)
    TextInputLayout email_lay;
    @BindView(R.id.loading_indicator)
    ProgressBar loading_indicator;
    @BindView(R.id.success_lay)
    View success_lay;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.rememberMe)
    CheckBox rememberMe;
    @BindView(R.id.loginAs)
    View loginAs;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.customer_name)
    TextView customer_name;
    @BindView(R.id.country_code)
    TextView country_code;
    @BindView(R.id.parentLay)
    View parentLay;
    @BindView(R.id.Lay1)
    View Lay1;
    @BindView(R.id.country_flag)
    AppCompatImageView country_flag;
    /**
     * Looked up from the layout in Initialization; onActivityResult forwards social sign-in
     * results to it, so it has to be found before any such result arrives.
     */
    LoginWithFragment loginWithFragment;
    @BindView(R.id.sliding_switch)
    SlidingSwitch sliding_switch;
    /**
     * Created only in forgetPassword; showProgressSocial dismisses it, so that method relies on
     * the fragment having been created first.
     */
    ForgetPasswordFragment forgetPasswordFragment;
    UsersLoginAdapter usersLoginAdapter;
    /**
     * Holds the most recently started request; goLogin, syncCart and getCountries each overwrite
     * it, and onDestroy unsubscribes whatever it holds at that point.
     */
    Subscription subscription;
    /**
     * Refilled from the server's country list in getCountries and scanned to match the device's
     * network country.
     */
    ArrayList<Country>countries=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        Initialization();


    }

    /**
     * When a customer is already logged in, this opens the driver or customer home according to
     * is_driver and finishes without wiring any views. Otherwise it fetches countries, restores
     * remember-me, sets up the switch, the saved accounts and enter-key submit, and handles an
     * auto-login hand-off.
     */
    private void Initialization() {
        loginWithFragment = (LoginWithFragment) getSupportFragmentManager()
                .findFragmentById(R.id.login_with);

        if (settings.isCustomerLogin()) {
            if (settings.getCustomerInfo(LoginActivity.this).getIs_driver() == 0) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(LoginActivity.this, DriverMainActivity.class));
            }
            finish();
        } else {
            getCountries();
            rememberMe.setChecked(settings.isRemember());
            // Remember-me is saved on every toggle, and goLogin reads the checkbox after a
            // successful reply to decide whether to remember the account.
            rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setRemember(isChecked);
                }
            });


            // Each option changes both the keyboard type and the hint; email mode also hides the
            // flag and dialling-code views.
            sliding_switch.setSlideListener(new SlideListener() {
                @Override
                public void onFirstOptionSelected() {
                    isMobile = true;
                    country_flag.setVisibility(View.VISIBLE);
                    country_code.setVisibility(View.VISIBLE);
                    mEmailView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    email_lay.setHint(getResources().getString(R.string.prompt_phone));
                }

                @Override
                public void onSecondOptionSelected() {
                    isMobile = false;
                    country_flag.setVisibility(View.GONE);
                    country_code.setVisibility(View.GONE);
                    mEmailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    email_lay.setHint(getResources().getString(R.string.prompt_email));
                }
            });

            // The saved-accounts list appears only when Settings holds at least one remembered
            // customer.
            if (Settings.getUsersLogin(this) != null && Settings.getUsersLogin(this).size() > 0) {
                loginAs.setVisibility(View.VISIBLE);
                setUpUsers();
            } else {
                loginAs.setVisibility(View.GONE);
            }

            // A key-down of Enter or D-pad centre on the password field submits the form;
            // returning true consumes the event so the key is not handled again.
            mPasswordView.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                        // Perform action on key press
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });


            // When the intent carries login_register, the form is hidden and a welcome with the
            // passed customer name is shown. Once the 1500 ms timer finishes, goLogin runs with
            // the passed phone and password; the 1000 ms ticks do nothing.
            if (getIntent().hasExtra("login_register")) {
                Lay1.setVisibility(View.GONE);
                success_lay.setVisibility(View.VISIBLE);
                customer_name.setText(getResources().getString(R.string.welcome)
                        + ", " + getIntent().getStringExtra("customer_name"));

                new CountDownTimer(1500, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        goLogin(getIntent().getStringExtra("phone"), getIntent().getStringExtra("password"));
                    }

                }.start();
            }
        }
    }

    /**
     * Copies the remembered accounts into a local list shown by the adapter. Tapping an entry logs
     * in with its stored email and password_app, and the remove action deletes it from the list
     * and writes the shorter list back to Settings.
     */
    private void setUpUsers() {
        final ArrayList<Customer> customerArrayList = new ArrayList<>();
        customerArrayList.addAll(Settings.getUsersLogin(LoginActivity.this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));

        usersLoginAdapter = new UsersLoginAdapter(customerArrayList, this, new OnFollowClickListener() {
            @Override
            public void onItemClick(Customer customer, int position) {
                // The spinner appears before the saved account's login starts; goLogin's callbacks
                // hide it again.
                showProgress(true);

                goLogin(customer.getEmail(), customer.getPassword_app());
            }

            @Override
            public void onFollowClick(Customer customer, int position) {
                // The removal is persisted at once, so the account stays gone the next time this
                // screen is built.
                customerArrayList.remove(customer);
                usersLoginAdapter.notifyDataSetChanged();
                Settings.setUsersLogin(LoginActivity.this, customerArrayList);
            }
        });
        recyclerview.setAdapter(usersLoginAdapter);
    }


    /**
     * Dispatches by request code. Code 6 is the country picker started in SelectCountry,
     * RC_SIGN_IN is Google sign-in, 140 goes to loginTwButton, and any other code falls to
     * mCallbackManager. Every branch except the picker shows the progress view first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (6 == requestCode) {
            // The picker's code is stored with a leading "+", so code "44" gives countryCode
            // "+44". The flag image is loaded only when a non-empty path came back.
            if (resultCode == RESULT_OK && data.getStringExtra("code") != null) {
                country_code.setText("+" + data.getStringExtra("code"));
                countryCode = "+" + data.getStringExtra("code");

                if (data.getStringExtra("flag") != null && !data.getStringExtra("flag").isEmpty()) {
                    Picasso.with(this).load(Constants.APP_BASE_IMAGE + data.getStringExtra("flag"))
                            .into(country_flag);
                }
            }

        } else if (requestCode == LoginWithFragment.RC_SIGN_IN) {
            // Only a successful result with an account calls signInSocial, passing the account id
            // twice and an empty photo URL when the account has none. The spinner is hidden right
            // after the hand-off.
            showProgress(true);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null)
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null)
                        loginWithFragment.signInSocial(
                                acct.getGivenName(), acct.getFamilyName(),
                                acct.getEmail(), acct.getPhotoUrl() != null
                                        ? acct.getPhotoUrl().toString() : "", "Gmail",
                                acct.getId(), "", acct.getId(), "","");

                }
            showProgress(false);
        } else if (requestCode == 140) {
            showProgress(true);
            loginWithFragment.loginTwButton.onActivityResult(requestCode, resultCode, data);

        } else {
            showProgress(true);
            loginWithFragment.mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * The toolbar home button opens StartUpActivity and closes this screen instead of going back
     * through the task stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(LoginActivity.this, StartUpActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @BindClick(R.id.sign_up)
    private void goToSignUp() {
        startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
    }


    /**
     * Toggles the stored language. When it is "en", the second entry of pref_Language_list_values
     * is stored; otherwise the first is stored. recreate() then rebuilds the screen with the new
     * setting.
     */
    @BindClick(R.id.language)
    private void language() {
        if (settings.getLanguage().equals("en"))
            settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[1]);
        else
            settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[0]);

        recreate();
    }

    /**
     * Clears the stored cart count and the launcher badge before leaving. The first skip marks the
     * session as skipped and shows SkipLoginDialog, which proceeds only from its allow button;
     * later skips proceed at once. Proceeding finishes this screen and opens MainActivity, unless
     * the redirect-login flag was set, in which case the flag is cleared and the screen underneath
     * comes back.
     */
    @BindClick(R.id.skip)
    private void skip() {
        settings.setCartCount(0);
        Settings.setBadgeCount(LoginActivity.this, 0);
        ShortcutBadger.applyCount(LoginActivity.this, 0);

        if (settings.isSkipped()) {
            if (settings.isRedirectLogin()) {
                settings.setRedirectLogin(false);
            } else {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
            finish();
        } else {
            // Skipped is stored before the dialog appears, so the next skip goes straight through
            // even if this dialog was left without pressing allow.
            settings.setSkipped(true);
            new SkipLoginDialog.Builder(LoginActivity.this).setAllowButton(new OnClickListener() {
                @Override
                public void onClick() {
                    if (settings.isRedirectLogin()) {
                        settings.setRedirectLogin(false);
                    } else {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                    finish();
                }
            }).build();
        }
    }

    /**
     * Connectivity is checked before a fresh ForgetPasswordFragment is created, so the dialog is
     * never opened offline; showProgressSocial later dismisses the instance stored here.
     */
    @BindClick(R.id.forgetPassword)
    private void forgetPassword() {
        hideKeyboard(this, findViewById(R.id.login_form));
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            showConnectionStatus2(false, coordinatorLayout, this);
        } else {
            forgetPasswordFragment = new ForgetPasswordFragment();
            forgetPasswordFragment.show(getSupportFragmentManager(), forgetPasswordFragment.getTag());
        }
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid password, missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    @BindClick(R.id.loginNow)
    private void attemptLogin() {
        // The keyboard is hidden and connectivity checked before any validation, so an offline tap
        // only shows the connection status.
        hideKeyboard(this, findViewById(R.id.login_form));
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            showConnectionStatus2(false, coordinatorLayout, this);
        } else {
            // Reset errors.
            mEmailView.setError(null);
            mPasswordView.setError(null);
            // Store values at the time of the login attempt.
            final String email = mEmailView.getText().toString();
            final String password = mPasswordView.getText().toString();
            // Both checks always run so both errors can show at once. Because the email check runs
            // last, focusView ends on the email field when both fail; for example, an empty email
            // and an empty password put focus on the email field.
            boolean cancel = false;
            View focusView = null;
            // Check for a valid password.
            if (TextUtils.isEmpty(password) || !Validator.isPasswordValid(password)) {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                cancel = true;
            }
            // Check that the email or phone field is filled.
            if (TextUtils.isEmpty(email)) {
                mEmailView.setError(getString(R.string.error_field_required));
                focusView = mEmailView;
                cancel = true;
            }
            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                showProgress(true);
                // In phone mode, leading zeros of the typed number are removed before countryCode
                // is prepended. With countryCode "20" and input "0100123", the identifier sent is
                // "20100123"; a field of only zeros keeps one zero.
                if (isMobile) {
                    goLogin(countryCode + email.replaceFirst("^0+(?!$)", ""), password);
                } else {
                    goLogin(email , password);
                }
            }
        }
    }

    /**
     * Sends the identifier and password with the current language and the selected country id. The
     * request runs on a new thread and its callbacks run on the main thread, so the handlers can
     * touch views. The password is captured so it can be stored on the customer and passed on to
     * activation.
     */
    private void goLogin(final String email, final String password) {
        // Leading zeros are removed here too, so the saved-account and login_register paths are
        // normalised the same way. The lookahead keeps a final zero, so "000" becomes "0".
        String phone = email.replaceFirst("^0+(?!$)", "");
        subscription = WebService
                .getInstance()
                .getRouter()
                .customerLogin(language, phone, password, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showProgress(false);
                        String localizedMessage = null;
                        if (throwable instanceof HttpException) {
                            HttpException e = (HttpException) throwable;
                            ResponseBody responseBody = e.response().errorBody();
                            try {
                                localizedMessage = responseBody.string();
                                JSONObject jsonObject = new JSONObject(localizedMessage);
                                localizedMessage = jsonObject.getString("error_message");
                            } catch (IOException ignored) {
                                localizedMessage = null;
                            } catch (JSONException e1) {
                                if (e.code() == 500)
                                    localizedMessage = getString(R.string.error_server);
                                else
                                    localizedMessage = null;
                            }
                        } else if (throwable instanceof IOException) {
                            showConnectionStatus(false);
                            return;
                        } else localizedMessage = throwable.getMessage();

                        // A message containing "interceptor com.zallatra" is shown as a connection
                        // problem instead of a toast; a null message shows nothing.
                        if (localizedMessage != null &&
                                localizedMessage.contains("interceptor com.zallatra")) {
                            AppActivity.showConnectionStatus(false);
                        } else if (localizedMessage != null) {
                            toast("Login: " + localizedMessage);
                        }
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        showProgress(false);
                        settings.setCustomerInfo(LoginActivity.this, new Customer());
                        // A true status with a user object means the credentials matched. The
                        // token from the error block and the typed password are put on the
                        // customer before it is saved.
                        if (loginResponse.getError().isStatus()) {
                            if (loginResponse.getResponse().getUser() != null) {
                                Customer customer = loginResponse.getResponse().getUser();
                                customer.setToken(loginResponse.getError().getToken());
                                customer.setPassword_app(password);
                                settings.setCustomerInfo(LoginActivity.this, customer);
                                settings.setCustomerToken(loginResponse.getError().getToken());
                                // Remember-me appends the customer to the saved accounts only when
                                // no saved entry has the same id, so logging in twice with one
                                // account keeps a single entry.
                                if (rememberMe.isChecked()) {
                                    boolean addNew = true;
                                    ArrayList<Customer> customerArrayList = new ArrayList<>();
                                    if (Settings.getUsersLogin(LoginActivity.this) != null
                                            && Settings.getUsersLogin(LoginActivity.this).size() > 0) {
                                        customerArrayList.addAll(Settings.getUsersLogin(LoginActivity.this));
                                        for (int i = 0; i < customerArrayList.size(); i++) {
                                            if (customerArrayList.get(i).getId()
                                                    == loginResponse.getResponse().getUser().getId()) {
                                                addNew = false;
                                            }
                                        }
                                        if (addNew) {
                                            customerArrayList.add(customer);
                                            Settings.setUsersLogin(LoginActivity.this, customerArrayList);
                                        }
                                    } else {
                                        customerArrayList.add(customer);
                                        Settings.setUsersLogin(LoginActivity.this, customerArrayList);
                                    }
                                }
                                // is_confirm 0 sends the user to activation: the login flag is
                                // cleared, and ActivationAccountActivity receives the codes,
                                // mobile, user id and password with login_register set. Otherwise
                                // the login flag is set, and any local cart is uploaded before
                                // routing.
                                if (loginResponse.getResponse().getUser().getIs_confirm() == 0) {
                                    settings.setCustomerLogin(false);

                                    startActivity(new Intent(LoginActivity.this,
                                            ActivationAccountActivity.class)

                                            .putExtra("random_activation", loginResponse.getRandom_activation())
                                            .putExtra("mobile", loginResponse.getResponse().getUser().getMobile())
                                            .putExtra("verification_code", loginResponse.getVerification_code())
                                            .putExtra("phone", loginResponse.getResponse().getUser().getMobile())
                                            .putExtra("user_id", loginResponse.getResponse().getUser_id())
                                            .putExtra("password", password)
                                            .putExtra("login_register", "true")
                                    );
                                    finish();
                                } else {
                                    settings.setCustomerLogin(true);

                                    if (Settings.getProductsCart(LoginActivity.this) != null
                                            && Settings.getProductsCart(LoginActivity.this).size() > 0) {
                                        syncCart();
                                    } else {
                                        LoginAfterSync();
                                    }

                                }
                            } else {
                                // A true status without a user object also goes to activation, but
                                // here random_activation, mobile and verification_code are read
                                // from the response block instead of the top level.
                                settings.setCustomerLogin(false);
                                startActivity(new Intent(LoginActivity.this,
                                        ActivationAccountActivity.class)

                                        .putExtra("random_activation", loginResponse.getResponse().getRandom_activation())
                                        .putExtra("mobile", loginResponse.getResponse().getMobile())
                                        .putExtra("verification_code", loginResponse.getResponse().getVerification_code())
                                        .putExtra("phone", loginResponse.getResponse().getMobile())
                                        .putExtra("user_id", loginResponse.getResponse().getUser_id())
                                        .putExtra("password", password)
                                        .putExtra("login_register", "true")
                                );
                                finish();
                            }
                        } else {
                            // On a false status, code 0 with a mobile number in the response is
                            // handled like an unconfirmed account and 501 shows the login API
                            // error; any other code shows the server's description in a snackbar.
                            if (loginResponse.getError().getCode() == 0 && loginResponse.getResponse() != null && loginResponse.getResponse().getMobile() != null) {
                                settings.setCustomerLogin(false);
                                startActivity(new Intent(LoginActivity.this,
                                        ActivationAccountActivity.class)

                                        .putExtra("random_activation", loginResponse.getResponse().getRandom_activation())
                                        .putExtra("mobile", loginResponse.getResponse().getMobile())
                                        .putExtra("phone", loginResponse.getResponse().getMobile())
                                        .putExtra("verification_code", loginResponse.getResponse().getVerification_code())
                                        .putExtra("user_id", loginResponse.getResponse().getUser_id())
                                        .putExtra("password", password)
                                        .putExtra("login_register", "true")
                                );
                                finish();
                            } else if (loginResponse.getError().getCode() == 501) {
                                Tools.apiError(LoginActivity.this, getResources().getString(R.string.apiError_login));
                            } else
                                snackWhite(coordinatorLayout, loginResponse.getError().getDesc());
                        }
                    }
                });
    }

    /**
     * Converts each locally stored cart line into a ProductBulk of product id, quantity, colour
     * id, size id and note. The list is serialised with Gson and posted in one cartAddBulk call
     * using the freshly stored token and customer id.
     */
    private void syncCart() {
        ArrayList<ProductBulk> productBulks = new ArrayList<>();
        for (int i = 0; i < Settings.getProductsCart(this).size(); i++) {
            // An absent colour is sent as an empty string while an absent size stays null; a
            // colour with id 7 becomes "7".
            String color_id = "";
            String size_id = null;

            if (Settings.getProductsCart(this).get(i).getColor_obj() != null)
                color_id = "" + Settings.getProductsCart(this).get(i).getColor_obj().getId();
            if (Settings.getProductsCart(this).get(i).getSize_obj() != null)
                size_id = "" + Settings.getProductsCart(this).get(i).getSize_obj().getId();

            productBulks.add(new ProductBulk(Settings.getProductsCart(this).get(i).getProduct().getId(),
                    Settings.getProductsCart(this).get(i).getQuantity(), color_id,
                    size_id, Settings.getProductsCart(this).get(i).getNote()));
        }

        String json_product_sync = new Gson().toJson(productBulks);

        subscription = WebService.getInstance()
                .getRouter()
                .cartAddBulk(settings.getCustomerTokenBearer(),
                        settings.getCustomerInfo(LoginActivity.this).getId()
                        , settings.getCountry().getId(), json_product_sync,
                        language
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Both outcomes continue to LoginAfterSync, so a failed upload never blocks
                    // the login; the local cart is cleared there either way.
                    @Override
                    public void onError(Throwable throwable) {
                        LoginAfterSync();
                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {

                        LoginAfterSync();
                    }
                });
    }

    /**
     * Empties the local cart, then takes one of two routes. If the redirect flag is set, it clears
     * that flag, sets loggedNow and finishes back to the screen underneath. Otherwise it opens the
     * home chosen by is_driver with CLEAR_TOP and NEW_TASK, after storing the matching
     * driver-login flag.
     */
    private void LoginAfterSync() {
        Settings.setProductsCart(LoginActivity.this, new ArrayList<Cart>());
        if (settings.isRedirectLogin()) {
            settings.setRedirectLogin(false);
            settings.setLoggedNow(true);
            finish();
        } else {
            if (settings.getCustomerInfo(LoginActivity.this).getIs_driver() == 0) {
                settings.setDriverLogin(false);
                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            } else {
                settings.setDriverLogin(true);
                Intent mainIntent = new Intent(LoginActivity.this, DriverMainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
            finish();
        }
    }


    /**
     * Fetches the country list and presets the dialling code and flag from the first country whose
     * iso3 matches the device's network country. An IOException shows the connection status; other
     * errors leave countryCode unchanged.
     */
    private void getCountries() {
        subscription = WebService
                .getInstance()
                .getRouter()
                .getCountries(
                        settings.getCustomerTokenBearer(),
                        language, 0
                )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CountriesResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            HttpException e = (HttpException) throwable;
                        } else if (throwable instanceof IOException) {
                            showConnectionStatus(false);
                            return;
                        } else throwable.getMessage();

                    }

                    @Override
                    public void onNext(CountriesResponse countriesResponse) {
                        countries.clear();
                        countries.addAll(countriesResponse.getResponse().getCountries());

                        String networkCountryIso = null;
                        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            try {
                                // The network's two-letter ISO code is converted to three letters
                                // to compare with iso3, so "de" gives "DEU". A code without a
                                // three-letter form throws MissingResourceException and leaves no
                                // match.
                                networkCountryIso = new Locale("", telephonyManager.getNetworkCountryIso()).getISO3Country().toUpperCase();
                            } catch (MissingResourceException e) {
                                networkCountryIso = null;
                            }
                        }

                        for (int i = 0; i < countries.size(); i++) {
                            if (networkCountryIso != null && countries.get(i).getIso3() != null && countries.get(i).getIso3().equals(networkCountryIso)) {
                                country_code.setText("" + countries.get(i).getPhone_code());
                                countryCode = "" + countries.get(i).getPhone_code();

                                if (countries.get(i).getImage() != null && !countries.get(i).getImage().isEmpty()) {
                                    Picasso.with(LoginActivity.this).load(Constants.APP_BASE_IMAGE + countries.get(i).getImage())
                                            .into(country_flag);
                                }
                                // Stops at the first matching country, so a later entry with the
                                // same iso3 cannot override it.
                                break;
                            }
                        }


                    }
                });
    }


    /**
     * Tapping either the code text or the flag opens the same picker.
     */
    @BindClick(R.id.country_code)
    private void SelectCountry2() {
        SelectCountry();
    }

    @BindClick(R.id.country_flag)
    private void SelectCountry() {
        Intent intent = new Intent(LoginActivity.this, CountryCityActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("register", "true");

        // Request code 6 routes the picker's result to the first branch of onActivityResult; the
        // type and register extras are passed to CountryCityActivity.
        startActivityForResult(intent, 6);
    }


    /**
     * Shows the reset-link message and dismisses forgetPasswordFragment, so it expects
     * forgetPassword to have created that fragment.
     */
    public void showProgressSocial(boolean showProgress) {
        snackWhite(coordinatorLayout,getResources().getString(R.string.resetLinkSent));
        forgetPasswordFragment.dismiss();
    }
    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // Fade the progress spinner in or out.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The whole form is hidden while loading and restored afterwards. The spinner's visibility
        // is set before its fade and again when the fade ends, so it finishes in the state that
        // show asks for.
        parentLay.setVisibility(show ? View.GONE : View.VISIBLE);
        loading_indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        loading_indicator.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loading_indicator.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Back always leads to StartUpActivity instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(LoginActivity.this, StartUpActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored login flag is already set when this screen returns to the front, it closes
        // itself.
        if (settings.isCustomerLogin()) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the latest request from delivering callbacks to a destroyed
        // activity.
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

}
