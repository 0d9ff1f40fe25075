/*
 * Lets a signed-in customer delete their account. The submit button opens a confirmation dialog,
 * its positive button calls deleteUser, and the server's answer decides what happens to the local
 * session. The settings object from the base activity supplies the token, language, push token,
 * customer id and country id for the request, and it is also what sign-out clears. Success swaps
 * the form for a success panel and signs out three seconds later. A 401 signs out at once, and any
 * other error only shows a toast.
 */
package com.zallatra.ui.activities.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_account_delete)
public class DeleteAccountActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.title)
    TextView title ;

    @BindView(R.id.success_lay)
    View success_lay ;

    @BindView(R.id.accountDeleted)
    TextView accountDeleted ;

    @BindView(R.id.parentLay)
    View parentLay ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The annotated view fields stay unset until this bind runs, so it must come before
        // initialization, which touches toolbar and title.
        Spork.bind(this);

        initialization() ;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        // The toolbar shows the activity label, while the separate title view shows the
        // delete-account string.
        toolbar.setTitle(getTitle());
        title.setText(R.string.deleteAccount);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @BindClick(R.id.submit)
    private void submit(){
        // Nothing is sent until the user confirms: only the positive button has a listener, and it
        // is the sole caller of deleteUser.
        new AlertDialog.Builder(this)
                .setType(3)
                .setTitle( getResources().getString(R.string.deleteAccount))
                .setMessage( getResources().getString(R.string.deleteAccountMessage))
                .setImage(R.drawable.ic_signout)
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel),null)
                .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                    @Override
                    public void onClick() {
                        deleteUser();
                    }
                }).build();
    }

    private void deleteUser(){
        // The progress view stays visible until onError or onNext hides it; onCompleted leaves it
        // alone.
        mProgressView.setVisibility(View.VISIBLE);

        // The request is subscribed on a new thread and observed on the main thread, because every
        // callback changes views or starts activities. The customer id is turned into a string by
        // concatenation, and the platform is sent as the literal android.
        WebService.getInstance().getRouter().deleteUser(settings.getCustomerTokenBearer(),settings.getLanguage(),settings.getCustomerPushNotificationToken(),"android",settings.getCustomerInfo(this).getId()+"",settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressView.setVisibility(View.GONE);

                        // An ended session (401) still signs the user out locally and opens login.
                        // Any other failure leaves the account and the local session in place, and
                        // the user is told that the request did not go through.
                        if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                            settings.setCustomerLogin(false);
                            settings.logout();

                            Intent i = new Intent(DeleteAccountActivity.this, LoginActivity.class);
                            // Clearing the task means back cannot return to screens of the
                            // signed-out account.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(DeleteAccountActivity.this, String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(TokenResponse result) {
                        // The form and spinner are hidden and the success panel shown before any
                        // text is chosen, so the panel keeps its layout text unless the
                        // description below replaces it.
                        parentLay.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        success_lay.setVisibility(View.VISIBLE);

                        // When the response carries an error description, that text becomes the
                        // message shown to the user. Sign-out and the redirect follow in every case.
                        if (result.getError()!=null && result.getError().getDesc()!=null) {
                            accountDeleted.setText(result.getError().getDesc());
                        }

                            // Runs for three seconds with one-second ticks. onTick does nothing
                            // and only onFinish matters, which gives the user time to read the
                            // panel before being signed out.
                            new CountDownTimer(3000, 1000)
                            {
                                public void onTick(long millisUntilFinished) {}
                                public void onFinish() {
                                    // Same sign-out and redirect as the 401 path in onError.
                                    settings.setCustomerLogin(false);
                                    settings.logout();

                                    Intent i = new Intent(DeleteAccountActivity.this, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            }.start();
                    }
                });

    }
}
