/*
 * Collects the current, new and confirmation passwords, checks them locally, and only then sends
 * them to the change-password endpoint with the stored bearer token and customer id. The request
 * runs on a new thread and its result comes back on the main thread. On success the remembered
 * login entry is updated, a toast is shown and the screen closes. A 401 signs the user out and
 * opens login, and other failures show a message or the connection status. The single subscription
 * field is cancelled in onDestroy so no callback reaches the views after the screen is gone.
 */
package com.zallatra.ui.activities.customer.update;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.tools.Validator;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Form for changing the signed-in customer's password: the current one, the new one and its
 * confirmation. Started with no extras from the profile settings and the driver profile.
 */
@BindLayout(R.layout.activity_change_password)
public class ChangePasswordActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.old_password)
    EditText mOldPasswordView;
    @BindView(R.id.password)
    EditText mPasswordView;
    @BindView(R.id.confirm_password)
    EditText mConfirmPasswordView;
    @BindView(R.id.login_progress)
    View mProgressView;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork.bind applies the layout and fills the bound view fields, so it has to run before
        // initialization touches the toolbar or any other view.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        // Dropping the window background leaves only the layout's own background to be drawn.
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.changePasswordTitle));
        }
    }

    @BindClick(R.id.save)
    private void changePassword() {
        hideKeyboard(this, findViewById(R.id.login_form));
        // With no network nothing is validated or sent; only the connection status is shown.
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            showConnectionStatus2(false, coordinatorLayout, this);
            return;
        }

        // Errors from an earlier attempt are cleared so that a field which is now correct no
        // longer shows one.
        mOldPasswordView.setError(null);
        mPasswordView.setError(null);
        mConfirmPasswordView.setError(null);
        String oldPassword = mOldPasswordView.getText().toString();
        final String password = mPasswordView.getText().toString();
        String confirmPassword = mConfirmPasswordView.getText().toString();

        // Each failing check overwrites focusView, so focus ends on the last failing field in the
        // order old, new, confirm; e.g. an empty old password and a new one of "abc" mark both
        // fields, and focus goes to the new password.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(oldPassword)) {
            mOldPasswordView.setError(getString(R.string.error_field_required));
            focusView = mOldPasswordView;
            cancel = true;
        }
        // isPasswordValid needs more than four characters, so "abcd" fails and "abcde" passes; the
        // confirmation is compared only once the new password itself passes.
        if (TextUtils.isEmpty(password) || !Validator.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        } else if (!password.equals(confirmPassword)) {
            mConfirmPasswordView.setError(getString(R.string.passwordsNotMatch));
            focusView = mConfirmPasswordView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return;
        }

        mProgressView.setVisibility(View.VISIBLE);
        // password is final because onNext reads it to update the remembered login; the customer
        // id comes from the stored customer info.
        subscription = WebService.getInstance().getRouter()
                .customerChangePassword(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(),
                        language, oldPassword, password)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        // The spinner is hidden in every callback, since a finished request
                        // reaches onNext and then onCompleted, while a failed one reaches only
                        // onError.
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);
                        String error = null;
                        if (e instanceof HttpException) {
                            // An expired session signs out and opens login, as the activation
                            // screens do.
                            if (((HttpException) e).code() == 401) {
                                settings.logout();
                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                                return;
                            }
                            // Any other HTTP error reads the body as JSON and shows its
                            // error_message; a missing body, an unreadable body or a body without
                            // that key falls back to the generic server error.
                            ResponseBody body = ((HttpException) e).response().errorBody();
                            try {
                                error = body != null ? new JSONObject(body.string()).getString("error_message")
                                        : getString(R.string.error_server);
                            } catch (IOException | JSONException e1) {
                                error = getString(R.string.error_server);
                            }
                        } else if (e instanceof IOException) {
                            // A network failure leaves error null, so only the connection status
                            // appears and no snackbar is shown.
                            showConnectionStatus(false);
                        } else {
                            // getMessage may return null, in which case the null check below shows
                            // nothing.
                            error = e.getMessage();
                        }
                        if (error != null) {
                            snack(error);
                        }
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        mProgressView.setVisibility(View.GONE);
                        // isStatus marks success; the toast prefers the server's description and
                        // uses passwordChanged when that is null or empty.
                        if (response.getError().isStatus()) {
                            // The remembered password is replaced before finish, so the "login as"
                            // list holds the new one.
                            updateSavedPassword(password);
                            toast(response.getError().getDesc() != null && !response.getError().getDesc().isEmpty()
                                    ? response.getError().getDesc() : getString(R.string.passwordChanged));
                            finish();
                        } else {
                            // On a rejected change the screen stays open and shows the server's
                            // description.
                            snack(response.getError().getDesc());
                        }
                    }
                });
    }

    /**
     * Keeps the "login as" list usable: LoginActivity logs a remembered user in with the password
     * stored with it, which would otherwise still be the old one.
     */
    private void updateSavedPassword(String password) {
        // Every stored entry with the signed-in customer's id is changed, then the whole list is
        // written back; with no stored list nothing is written.
        ArrayList<Customer> users = Settings.getUsersLogin(this);
        if (users == null) {
            return;
        }
        int customerId = settings.getCustomerInfo(this).getId();
        for (Customer user : users) {
            if (user.getId() == customerId) {
                user.setPassword_app(password);
            }
        }
        Settings.setUsersLogin(this, users);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so both close this screen the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
