/*
 * Verifies a phone number through Firebase phone authentication and then confirms the account
 * activation with the app's web service. On creation it reads the flow type, activation tokens and
 * mobile number from the intent, falling back to the stored customer's mobile. It prefixes "+" to
 * that number and starts verification. The Firebase callbacks either store the verification id and
 * resend token or complete sign-in automatically. A typed code, from the pin field or the validate
 * button, is combined with the stored verification id and signed in. Success sets mPhoneVerified
 * and calls activateAccount, which posts to the backend and then returns a result to the caller or
 * opens the customer or driver main screen. The same type value decides what the back button does,
 * and the Rx subscription is released in onDestroy.
 */
package com.zallatra.ui.activities.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.response.CustomerResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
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

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_registration_activation)
public class ActivationAccountOldActivity extends AppActivity {

    private static final String TAG = "ActivationAccountAct";
    /**
     * Bundle key under which mVerificationInProgress survives recreation of the activity.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    /**
     * Result extra set to "true" after a successful activation in the type 10 flow, or "false"
     * when the user backs out.
     */
    public static final String VERIFIED = "verify";
    public static final String UPDATED = "update";
    public static final String MOBILE = "mobile";
    /**
     * Request code that onActivityResult matches before checking the VERIFIED extra.
     */
    public static final int CODE = 1010;
    /**
     * Set true when verification starts and cleared by the completed and failed callbacks.
     */
    private boolean mVerificationInProgress = false;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Filled only by onCodeSent; activateAccountService does nothing with a typed code until this
     * is non-empty.
     */
    private String mVerificationId;
    /**
     * Token from onCodeSent, passed back to Firebase when the user asks for a new SMS.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    @BindView(R.id.txt_pin_entry)
    PinEntryEditText ActivationCode_et;

    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.ResendCode_tv)
    TextView ResendCode_tv;

    @BindView(R.id.ActivationText_tv)
    TextView ActivationText_tv;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.codeText_tv)
    TextView codeText_tv;

    @BindView(R.id.parentLay)
    ScrollView parentLay;


    /**
     * Both tokens default to empty when the intent lacks them and are forwarded unchanged to
     * activateAccountNew.
     */
    String random_activation = "";
    String verification_code = "";
    String VerifyCode;
    String mobile;
    /**
     * Parsed from the "login" extra. 10 means hand a result back to the caller, and 5 means back
     * navigation returns to LoginActivity.
     */
    int type = 0;
    /**
     * Becomes true only after Firebase sign-in succeeds, and activateAccount checks it first.
     */
    private boolean mPhoneVerified = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must happen before Initialization, which touches the bound views straight away.
        Spork.bind(this);

        Initialization(savedInstanceState);
    }

    private void Initialization(Bundle savedInstanceState)
    {
        settings = new Settings(this);

        ResendCode_tv.setText(Html.fromHtml("<font color='#ffffff'>" + "<b><u>"+getString(R.string.resendCode) + "</u></b>"+ "</font>"));

        // Restores the in-progress flag early; Android also calls onRestoreInstanceState itself
        // after onStart.
        if (savedInstanceState != null)
            onRestoreInstanceState(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // The callbacks must be assigned before startPhoneNumberVerification below passes them to
        // Firebase.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                showProgress(false);
                mVerificationInProgress = false;
                if (credential.getSmsCode() != null) {
                    ActivationCode_et.setText(credential.getSmsCode());
                }
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                mVerificationInProgress = false;
                showProgress(false);
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Snackbar.make(findViewById(android.R.id.content), "Invalid phone number.",
                            Snackbar.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Verification failed.",
                            Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                mVerificationId = verificationId;
                mResendToken = token;
                showProgress(false);
            }
        };


        if ( getIntent().getStringExtra("login")!=null)
        {
            // The extra arrives as a string and must hold a decimal integer, for example "10"
            // gives type 10. A non-numeric value makes parseInt throw.
            type =  Integer.parseInt(getIntent().getStringExtra("login"));
        }

        if ( getIntent().getStringExtra("random_activation")!=null)
        {
            random_activation = getIntent().getStringExtra("random_activation");
        }

        if ( getIntent().getStringExtra("verification_code")!=null)
        {
            verification_code = getIntent().getStringExtra("verification_code");
        }
        if ( getIntent().getStringExtra("mobile")!=null)
        {

            // The "+" makes the number international, for example an extra of "123" becomes
            // "+123". Verification starts only on this branch or the fallback below.
            mobile = "+" + getIntent().getStringExtra("mobile");
            startPhoneNumberVerification(mobile);
            ActivationText_tv.setText(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.ActivationText)  + "</font>" + "\n"+"<font color='#2196F3'>" + "<b><u>"+mobile + "</u></b>"+ "</font>"));

        }else if (settings != null && settings.getCustomerInfo(this) != null && settings.getCustomerInfo(this).getMobile() != null){

            ActivationText_tv.setText(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.ActivationText)  + "</font>" + "\n"+"<font color='#2196F3'>" + "<b><u>"+"+"+settings.getCustomerInfo(this).getMobile() + "</u></b>"+ "</font>"));

            mobile="+"+settings.getCustomerInfo(this).getMobile();

            startPhoneNumberVerification(mobile);
        }

        if (ActivationCode_et != null) {
            ActivationCode_et.setAnimateText(true);
            // A completed pin takes the same path as the validate button.
            ActivationCode_et.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence code) {
                    activateAccountService();
                }
            });
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Only the in-progress flag is saved, while the verification id and resend token are not.
        out.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    private void startPhoneNumberVerification(String phoneNumber) {
        // Asks Firebase to send an SMS to the number, allowing 60 seconds for auto-retrieval.
        // Passing the activity ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks

        mVerificationInProgress = true;
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Builds a credential from the id given in onCodeSent and the typed code. The check itself
        // happens at sign-in.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // Same request as startPhoneNumberVerification, plus the resend token, so Firebase sends a
        // fresh SMS instead of reusing the pending one.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The completion listener is bound to this activity, so it is dropped once the activity
        // stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        mProgressView.setVisibility(View.GONE);
                        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                        mProgressView.animate().setDuration(shortAnimTime).alpha(
                                1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mProgressView.setVisibility(View.GONE);
                            }
                        });

                        // mPhoneVerified must be set before activateAccount runs. Otherwise
                        // activateAccount would route straight back into activateAccountService.
                        if (task.isSuccessful()) {
                            task.getResult().getUser();
                            settings.setCustomerLogin(true);
                            mPhoneVerified = true;
                            activateAccount();
                        } else {

                            // Only a wrong code is reported, as an error on the pin field, and
                            // other failures show nothing here.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                ActivationCode_et.setError("Invalid code.");
                            }
                        }
                    }
                });
    }


    @BindClick(R.id.ActivationAccount_btn)
    private void activateAccount() {
        if (!mPhoneVerified) {
            activateAccountService();
            return;
        }

        Tools.log("register id ",settings.getCustomerInfo(this).getId()+" -is_confirm "+1);

        showProgress(true);

        // Sends the customer id, a confirm flag of 1, both intent tokens and the language. The
        // request runs on a new thread and delivers to the main thread for UI work. The
        // subscription is kept so that onDestroy can cancel it.
        subscription = WebService.getInstance().getRouter()
                .activateAccountNew(settings.getCustomerInfo(this).getId(), 1, random_activation, verification_code, language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber <CustomerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);

                        if (e instanceof HttpException) {
                            // A 401 reply logs the customer out and restarts at LoginActivity on a
                            // cleared task.
                            if (((HttpException) e).code() == 401) {


                                Settings settings = new Settings(getApplicationContext());
                                settings.logout();

                                finish();
                                Intent goToHome = new Intent(getApplicationContext(), LoginActivity.class);
                                goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                goToHome.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(goToHome);

                            } else {
                                Snackbar.make(findViewById(android.R.id.content), "Activation failed.",
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        } else if (e instanceof IOException) {
                            // Network error
                            showConnectionStatus(false);
                        }
                    }

                    @Override
                    public void onNext(CustomerResponse customerResponse) {
                        // Logs the whole response as JSON.
                        Tools.log("json ", new Gson().toJson(customerResponse));
                        showProgress(false);

                        settings.setCustomerLogin(true);

                        // Stores the returned customer before the is_driver checks below read it
                        // back from settings.
                        settings.setCustomerInfo(ActivationAccountOldActivity.this, customerResponse.getResponse());

                        // In the type 10 flow the caller receives VERIFIED "true" with an empty
                        // MOBILE extra.
                        if (type == 10)
                        {
                            Intent intentResult = new Intent();
                            intentResult.putExtra(MOBILE, "");
                            intentResult.putExtra(VERIFIED, "true");
                            setResult(RESULT_OK, intentResult);
                            ActivationAccountOldActivity.this.finish();
                        }else {

                            // A pending login redirect for a non-driver just finishes, which
                            // returns to the screen that asked for login. Every other case clears
                            // the flag and opens the main screen that matches is_driver.
                            if (settings.isRedirectLogin() && settings.getCustomerInfo(ActivationAccountOldActivity.this).getIs_driver() == 0) {
                                settings.setRedirectLogin(false);
                                finish();
                            } else {
                                settings.setRedirectLogin(false);
                                if (settings.getCustomerInfo(ActivationAccountOldActivity.this).getIs_driver() == 0) {
                                    Intent i = new Intent(ActivationAccountOldActivity.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(ActivationAccountOldActivity.this, DriverMainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                                ActivationAccountOldActivity.this.finish();
                            }
                        }
                    }
                });
    }



    /**
     * Sets visibility at once so the fade is visible, then sets it again when the animation ends
     * so the final state holds. The fade runs over the platform's short animation time.
     */
    private void showProgress(final boolean show) {

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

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
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button behaves exactly like the back button.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // In the type 5 flow the customer login flag is cleared and LoginActivity is reopened.
        // Otherwise the caller receives VERIFIED "false".
        if (type == 5)
        {
            settings.setCustomerLogin(false);
            Intent myIntent = new Intent(this, LoginActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
        }else {
            Intent intentResult = new Intent();
            intentResult.putExtra(MOBILE, "");
            intentResult.putExtra(VERIFIED, "false");
            setResult(RESULT_OK, intentResult);
        }
        this.finish();
    }


    /**
     * Shows the dimmer, requests a new SMS with the stored resend token and announces it at once,
     * without waiting for Firebase's answer.
     */
    @BindClick(R.id.Resend_btn)
    private void resendActivationCode() {

            // Show only a dimmer view
            mProgressView.setVisibility(View.VISIBLE);
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(View.VISIBLE);
                }
            });
            resendVerificationCode(mobile, mResendToken);
            snack(getResources().getString(R.string.resendDone));


    }

    @BindClick(R.id.btnValidate)
    private void activateAccountService() {

        hideKeyboard(this, coordinatorLayout);

        if (!Tools.isNetworkAvailable(getApplicationContext())) //code to check the internet connection
        {
            showConnectionStatus2(false, coordinatorLayout, this);
        }else {

            VerifyCode = ActivationCode_et.getText().toString();

            if (mVerificationId != null && !mVerificationId.isEmpty()) {
                verifyPhoneNumberWithCode(mVerificationId, VerifyCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child screen started with CODE that reports VERIFIED "true" closes this screen too.
        if (CODE == requestCode) {
            if(resultCode == RESULT_OK){
                if (data.getStringExtra(VERIFIED) != null && data.getStringExtra(VERIFIED).equals("true"))
                {
                    finish();
                }
            }
        }

    }


    /**
     * Holds the activation request so that onDestroy can cancel it.
     */
    Subscription subscription;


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
        // Unsubscribing stops onNext or onError from running against a destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }


}
