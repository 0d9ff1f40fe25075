/*
 * Verifies the user's phone number with Firebase phone authentication and then confirms the
 * account with the backend. Initialization reads the intent extras, starts a 120-second resend
 * countdown and asks Firebase to send an SMS code to the mobile number. A completed PIN, or the
 * validate button, builds a credential from the stored verification id and signs in. Only a
 * successful sign-in sets mPhoneVerified, which lets activateAccount call the activation web
 * service. The response is saved in settings and decides whether to return a result, close, or
 * reopen the login screen.
 */
package com.zallatra.ui.activities.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Cache;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.PinEntryEditText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;
import io.github.sporklibrary.annotations.BindComponent;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_login_activation)
public class ActivationAccountActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title )
    TextView title;
    @BindComponent(Cache.class)
    Cache cache;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.txt_pin_entry)
    PinEntryEditText ActivationCode_et;
    @BindView(R.id.ResendCode_tv)
    TextView ResendCode_tv;

    /**
     * Last code read from the PIN field by activateAccountService; only passed on to
     * verifyPhoneNumberWithCode.
     */
    String VerifyCode;
    @BindView(R.id.parentLay)
    ScrollView parentLay;
    @BindView(R.id.counter)
    TextView counter;
    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.verifyPhone)
    TextView verifyPhone;

    @BindView(R.id.ActivationText_tv)
    TextView ActivationText_tv;
    String country_id = "";
    String country_name = "";
    String country_mobile = "";
    /**
     * Counts SMS sends. Starting at 1 with the guard tries < 2 allows exactly one resend: the
     * first tap raises it to 2, and later taps only restart the countdown.
     */
    int tries = 1;
    /**
     * Both values come from the intent and are sent unchanged to the activation endpoint.
     */
    String random_activation = "", verification_code = "";
    String phone = "";
    String customer_name = "";
    String password = "";
    /**
     * Set from the "login" extra; the value 10 makes a successful activation return a result to
     * the caller instead of opening another screen.
     */
    int type = 0;
    /**
     * Defaults to 0; activateAccount replaces it with the saved customer's id when one exists.
     */
    int user_id = 0;
    MyCount counterDown;
    Subscription subscription;
    public static final String UPDATED = "update";
    public static final String VERIFIED = "verify";
    public static final String MOBILE = "mobile";

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    String mobile;
    private boolean mVerificationInProgress = false;
    /**
     * Gate for activateAccount; it becomes true only after Firebase sign-in with the phone
     * credential succeeds.
     */
    private boolean mPhoneVerified = false;
    private FirebaseAuth mAuth;
    /**
     * Filled by onCodeSent; until then activateAccountService has no id to check the typed code
     * against and does nothing.
     */
    private String mVerificationId;
    /**
     * Also filled by onCodeSent; resendVerificationCode passes it so Firebase sends a new SMS to
     * the same number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork must bind the views and components before Initialization, which uses toolbar,
        // title and the other bound fields at once.
        Spork.bind(this);
        Initialization(savedInstanceState);
    }

    private void Initialization(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.verificationCode));
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(getResources().getString(R.string.verificationCode));
        }
        // Restores mVerificationInProgress here because Initialization runs from onCreate, before
        // the system's own restore call.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        if (getIntent().hasExtra("login_register")) {
            phone = getIntent().getStringExtra("phone");
            password = getIntent().getStringExtra("password");
        }
        if (getIntent().hasExtra("user_id")) {
            // The extra must be a decimal string; if it is missing as a string or not numeric,
            // parseInt throws and the activity fails to start.
            user_id = Integer.parseInt(getIntent().getStringExtra("user_id"));
        }
        if (getIntent().getStringExtra("login") != null) {
            type = Integer.parseInt(getIntent().getStringExtra("login")
            );
        }
        if(getIntent().getStringExtra("random_activation")!=null) {
            random_activation = getIntent().getStringExtra("random_activation");
        }
        if(getIntent().getStringExtra("verification_code")!=null) {
            verification_code = getIntent().getStringExtra("verification_code");
        }
        if(getIntent().getStringExtra("country_id")!=null) {
            country_id = getIntent().getStringExtra("country_id");
        }
        if(getIntent().getStringExtra("country_name")!=null) {
            country_name = getIntent().getStringExtra("country_name");
        }
        if(getIntent().getStringExtra("country_mobile")!=null) {
            country_mobile = getIntent().getStringExtra("country_mobile");
        }
        // The countdown starts at once, so the resend link stays hidden until the first 120
        // seconds have passed.
        startCounter();
        mAuth = FirebaseAuth.getInstance();
        // Firebase calls these back on the main thread, bound to this activity by
        // startPhoneNumberVerification and resendVerificationCode.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                showProgress(false);
                mVerificationInProgress = false;
                // On automatic or instant verification the SMS code may be null; the field is
                // filled only when a code came with the credential.
                if (credential.getSmsCode() != null) { ActivationCode_et.setText(credential.getSmsCode()); }
                // Signs in straight away, so the user never has to type or confirm the code.
                signInWithPhoneAuthCredential(credential);
            }
            @Override
            public void onVerificationFailed(FirebaseException e) {
                mVerificationInProgress = false;
                showProgress(false);
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Snackbar.make(findViewById(android.R.id.content), "" + e.getMessage(), Snackbar.LENGTH_SHORT ).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // A too-many-requests error gets a fixed message; other failures show the
                    // exception message.
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.", Snackbar.LENGTH_SHORT ).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "" + e.getMessage(), Snackbar.LENGTH_SHORT ).show();
                }
            }
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Stored so a code typed later can be matched with this session in
                // verifyPhoneNumberWithCode.
                mVerificationId = verificationId;
                mResendToken = token;
                showProgress(false);
            }
        };
        if (getIntent().getStringExtra(MOBILE) != null) {
            mobile = getIntent().getStringExtra(MOBILE);
            // Strips every "+" and then adds one at the front, so "123" and "+123" both become
            // "+123", the form passed to Firebase.
            mobile = mobile.replace("+", "");
            mobile = "+" + mobile;
            ActivationText_tv.setText(Html.fromHtml("<font color='#000000'>" +
                    getString(R.string.verifyTitle2) + "</font> <font color='#ad0051'><b><u>" + mobile + "</u></b></font>"));
            // Without a MOBILE extra no SMS is requested, mVerificationId stays null, and code
            // entry has no effect.
            startPhoneNumberVerification(mobile);
        }
        // attach a listener to check for entries in pin code Text edit
        if (ActivationCode_et != null) {
            ActivationCode_et.setAnimateText(true);
            ActivationCode_et.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence code) {
                    ActivationCode_et.setError(null);
                    // Waits 1.5 s after the last digit and then validates; the ticks do nothing,
                    // and only onFinish matters.
                    new CountDownTimer(1500, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                        @Override
                        public void onFinish() {
                            activateAccountService();
                        }
                    }.start();
                }
            });
        }
    }

    private void startCounter() {
        // Cancels any running timer first so two countdowns never write to the counter text at
        // once.
        if (counterDown != null) {
            counterDown.cancel();
        }
        // Runs 120,000 ms and ticks each 1,000 ms; MyCount formats each tick and shows the resend
        // link when it ends.
        counterDown =new MyCount(120000, 1000);
        counterDown.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the in-progress flag across configuration changes; onRestoreInstanceState reads it
        // back under the same key.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    private void startPhoneNumberVerification(String phoneNumber) {
        // Firebase either sends an SMS and reports onCodeSent, or verifies on its own and reports
        // onVerificationCompleted; a failure goes to onVerificationFailed.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
        mVerificationInProgress = true;
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
            // Null or empty input is ignored silently, without an error on the field.
            if (
                    verificationId!=null   &&  !verificationId.isEmpty()
                            && code!=null  && !code.isEmpty()
            ) {
                try {
                    // getCredential can throw for a malformed id or code; the catch shows the
                    // exception's cause in a centred toast, and only when there is a cause.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                    signInWithPhoneAuthCredential(credential);
                } catch (Exception e) {

                    Throwable ex = e.getCause();
                    if (ex != null && !ex.toString().isEmpty()) {
                        Toast toast = Toast.makeText(ActivationAccountActivity.this, "" +  e.getCause(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }

    }

    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        // The same request as startPhoneNumberVerification plus the resend token, so Firebase
        // treats it as a forced resend for the same number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,// Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(ActivationAccountActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Hides the progress view right away whatever the outcome; the animation
                        // listener sets GONE again when it ends.
                        mProgressView.setVisibility(View.GONE);
                        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                        mProgressView.animate().setDuration(shortAnimTime).alpha(1)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mProgressView.setVisibility(View.GONE);
                                    }
                                });
                        if (task.isSuccessful()) {
                            mPhoneVerified = true;
                            // Calls the activation step directly; mPhoneVerified is set first so
                            // activateAccount goes past its gate.
                            activateAccount();
                        } else {
                            try {
                                // Rethrows the task's exception so the catch blocks below can sort
                                // it by type; requireNonNull turns a null exception into a
                                // NullPointerException, which the general catch shows as a toast.
                                throw Objects.requireNonNull(task.getException());
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                Throwable ex = e.getCause();
                                if (ex != null && !ex.toString().isEmpty()) {
                                    // Invalid-credential errors go on the PIN field: the cause if
                                    // it has one, otherwise the message if that is not empty.
                                    ActivationCode_et.setError("" + e.getCause().toString());
                                } else {
                                    if (e.getMessage() != null && !e.getMessage().toString().isEmpty()) {
                                        ActivationCode_et.setError("" + e.getMessage().toString());
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(ActivationAccountActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    @BindClick(R.id.ActivationAccount_btn)
    private void activateAccount() {
        // A tap before phone verification does not call the backend; it starts code validation,
        // which calls back here once sign-in succeeds.
        if (!mPhoneVerified) {
            activateAccountService();
            return;
        }
        // A saved customer with a non-zero id takes priority over the user_id from the intent.
        if(settings.getCustomerInfo(this)!=null && settings.getCustomerInfo(this).getId()!=0) {
            user_id = settings.getCustomerInfo(this).getId();
        }
        Tools.log("register id ",user_id+" -is_confirm "+1);
        showProgress(true);
        // The request runs on a new thread and results come back on the main thread; the
        // subscription is kept so onDestroy can cancel it.
        subscription = WebService.getInstance()
                .getRouter().activateAccountNew(user_id,1,random_activation,verification_code,language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CustomerResponse>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        if (e instanceof HttpException) {
                            int code = ((HttpException) e).code();
                            // A 401 logs the user out and starts LoginActivity with a cleared
                            // task; other HTTP codes show the error message.
                            if (code == 401) {
                                new Settings(getApplicationContext()).logout();
                                finish();
                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(i);
                            } else {
                                Toast.makeText(ActivationAccountActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (e instanceof IOException) {
                            // Network failures such as timeouts reach here as IOException and only
                            // update the connection status view.
                            showConnectionStatus(false);
                        }
                    }
                    @Override
                    public void onNext(CustomerResponse response) {
                        customer_name = response.getResponse().getName();
                        Tools.log("json ", new Gson().toJson(response));
                        showProgress(false);
                        // The returned customer is saved and marked logged in before the routing
                        // below, which reads settings again.
                        settings.setCustomerLogin(true);
                        settings.setCustomerInfo(ActivationAccountActivity.this,response.getResponse());
                        // Example: with "login" = "10" the caller receives RESULT_OK with VERIFIED
                        // "true" and an empty MOBILE, and this screen closes.
                        if (type==10) {
                            Intent intent = new Intent();
                            intent.putExtra(MOBILE, "");
                            intent.putExtra(VERIFIED, "true");
                            setResult(RESULT_OK, intent);
                            ActivationAccountActivity.this.finish();

                        } else if(settings.isRedirectLogin() && settings.getCustomerInfo(ActivationAccountActivity.this).getIs_driver()==0) {
                            settings.setRedirectLogin(false);
                            finish();
                        }
                         else {
                            settings.setRedirectLogin(false);
                            // In every other case the login flag set above is cleared again, and
                            // LoginActivity gets the phone, password and name with login_register
                            // "true".
                            settings.setCustomerLogin(false);
                            Intent intent = new Intent(ActivationAccountActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            intent.putExtra("phone",phone);
                            intent.putExtra("password",password);
                            intent.putExtra("customer_name",customer_name);
                            intent.putExtra("login_register","true");
                            startActivity(intent);
                            ActivationAccountActivity.this.finish();
                        }
                    }
                });
    }
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade so the view shows at once when show is true, and set
        // again when the fade ends.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it returns the same "not verified"
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Leaving without verifying clears the login flag and reports VERIFIED "false" with the
        // mobile number, which is null if no MOBILE extra was given.
        settings.setCustomerLogin(false);
        Intent intent = new Intent();
        intent.putExtra(MOBILE,mobile);
        intent.putExtra(VERIFIED,"false");
        setResult(RESULT_OK, intent);
        finish();

    }
    @BindClick(R.id.verifyPhone)
    private void updateNumber() {
        onBackPressed();
    }
    @BindClick(R.id.Resend_btn)
    private void resendActivationCode() {
        // The countdown restarts on every tap, even when no SMS is sent any more because the
        // single resend has been used.
        startCounter();
        if(tries<2) {
            ResendCode_tv.setVisibility(View.GONE);
            tries = tries + 1;
            mProgressView.setVisibility(View.VISIBLE);
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.animate().setDuration(shortAnimTime).alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(View.VISIBLE);
                }
            });
            resendVerificationCode(mobile,mResendToken);
        }
    }
    @BindClick(R.id.btnValidate)
    private void activateAccountService() {
        // Hides the keyboard first so the snackbar or the field error is not covered.
        hideKeyboard(ActivationAccountActivity.this, coordinatorLayout);
        if (Tools.isNetworkAvailable(this.getApplicationContext()) == false) {
            showConnectionStatus2(false, coordinatorLayout, ActivationAccountActivity.this);
        }
        else {
            VerifyCode = ActivationCode_et.getText().toString();
            // Does nothing until onCodeSent has stored an id, so a tap before the SMS is sent only
            // hides the keyboard.
            if(mVerificationId!=null && !mVerificationId.isEmpty())
            { verifyPhoneNumberWithCode(mVerificationId, VerifyCode); }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            // Cancels any pending activation request so its callbacks do not run on a finished
            // activity.
            subscription.unsubscribe();
        }
    }

    /**
     * Inner class because it updates the counter and resend views of this activity; startCounter
     * creates it.
     */
    public class MyCount extends CountDownTimer {


        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ResendCode_tv.setVisibility(View.VISIBLE);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 95,000 ms left gives 95 seconds, that is 1 minute and 35 seconds, shown as
            // "01:35".
            int seconds = (int) (millisUntilFinished / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            counter.setText("" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
        }
    }
}
