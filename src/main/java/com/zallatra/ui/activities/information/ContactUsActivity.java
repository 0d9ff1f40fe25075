/*
 * Shows a contact form, fills in name, email and phone from the logged-in customer, checks that
 * every field is filled in, and sends the message to the server. An optional "order" extra puts
 * the order reference in front of the enquiry text. A successful send shows a dialog whose OK
 * button closes the screen. The request subscription is cancelled in onDestroy.
 */
package com.zallatra.ui.activities.information;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Order;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.OnClickListener;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_contact_us)
public class ContactUsActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.enquiry)
    EditText enquiry;
    @BindView(R.id.login_progress)
    ProgressBar loading;
    /**
     * Read from the "order" intent extra. It is null when the form is not about an order, and then
     * the enquiry is sent unchanged.
     */
    Order order;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.ContactUs));
        //set toolbar _______________________________________________
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.ContactUs));
        }

        order = (Order) getIntent().getSerializableExtra("order");

        // Replaces the inherited settings field with a new instance bound to this activity.
        settings = new Settings(this);
        if (settings.isCustomerLogin() && (settings.getCustomerInfo(this) != null)) {
            // The name field gets the customer's first and second names joined by one space.
            name.setText(settings.getCustomerInfo(this).getName()+" "+settings.getCustomerInfo(this).getS_name());
            email.setText(settings.getCustomerInfo(this).getEmail());
            phone.setText(settings.getCustomerInfo(this).getMobile());
        }
    }

    @BindClick(R.id.send_message)
    private void sendMessage() {
        hideKeyboard(this, findViewById(R.id.login_form));
        // When the network is unavailable, only the connection status is shown; no field is
        // checked and nothing is sent.
        if (!Tools.isNetworkAvailable(getApplicationContext())) {
            showConnectionStatus2(false, coordinatorLayout, this);
        } else {
            // Reset errors.
            name.setError(null);
            email.setError(null);
            phone.setError(null);
            enquiry.setError(null);
            String name_str = name.getText().toString();
            String email_str = email.getText().toString();
            String phone_str = phone.getText().toString();
            String enquiry_str = enquiry.getText().toString();
            boolean cancel = false;
            // Each empty field gets its own error, and focusView ends on the last empty one in the
            // order name, email, phone, enquiry. For example, with name and phone empty, both show
            // errors and phone gets focus. cancel is set only together with focusView, so
            // requestFocus below never runs on null.
            View focusView = null;
            // Check that every field is filled in.
            if (TextUtils.isEmpty(name_str)) {
                name.setError(getString(R.string.error_field_required));
                focusView = name;
                cancel = true;
            }
            if (TextUtils.isEmpty(email_str)) {
                email.setError(getString(R.string.error_field_required));
                focusView = email;
                cancel = true;
            }
            if (TextUtils.isEmpty(phone_str)) {
                phone.setError(getString(R.string.error_field_required));
                focusView = phone;
                cancel = true;
            }
            if (TextUtils.isEmpty(enquiry_str)) {
                enquiry.setError(getString(R.string.error_field_required));
                focusView = enquiry;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                // Prefix the message with the order reference when it concerns an order.
                if (order != null) {
                    // With order id 42 the text sent is the problemRelated string, then "42)", a
                    // blank line, then the user's message.
                    enquiry_str = getResources().getString(R.string.problemRelated) + order.getId() + ")" + "\n\n" + enquiry_str;
                }
                loading.setVisibility(View.VISIBLE);
                // The country id comes from the stored settings and is sent with the four field
                // values.
                subscription = WebService.getInstance().getRouter()
                        .setMessage(name_str, email_str, phone_str, enquiry_str, settings.getCountry().getId())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TokenResponse>() {
                            @Override
                            public void onCompleted() {
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The loading view is hidden on every error. Network failures
                                // (IOException) show the connection status; other errors leave the
                                // form as it is with no message.
                                loading.setVisibility(View.GONE);
                                if (e instanceof HttpException) {
                                    HttpException response = (HttpException) e;
                                } else if (e instanceof IOException) {
                                    AppActivity.showConnectionStatus(false);
                                } else {
                                    e.getMessage();
                                }
                            }

                            @Override
                            public void onNext(TokenResponse TokenResponse) {
                                loading.setVisibility(View.GONE);

                                // The form is not cleared after sending. The dialog's OK button
                                // finishes the activity.
                                new AlertDialog.Builder(ContactUsActivity.this)
                                        .setType(3)
                                        .setTitle(getResources().getString(R.string.ContactUs))
                                        .setMessage(getResources().getString(R.string.message_sent))
                                        .setImage(R.drawable.ic_email_blue)
                                        .setAnimation(Animation.POP)
                                        .setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                                            @Override
                                            public void onClick() {
                                                finish();
                                            }
                                        })
                                        .build();
                            }
                        });

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a late response from updating views or opening a dialog after the
        // activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

}
