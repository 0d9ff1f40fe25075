/*
 * Bottom sheet that asks for an email address and requests a password reset for it. The address is
 * read from the email_sign_in_button field when the send button is clicked or the enter key fires,
 * then checked locally and sent with customerForgetPassword. The request runs off the main thread
 * and delivers its result on the main thread. There the progress bar is hidden, and either the
 * host LoginActivity is told to stop its social progress or an error is shown. The subscription
 * field lets onDestroyView cancel a request that is still running.
 */
package com.zallatra.ui.fragments.customer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Validator;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.utilities.AppActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPasswordFragment extends BottomSheetDialogFragment {

    String email;


    /**
     * Holds the latest reset request so it can be cancelled. Each send replaces it.
     */
    Subscription subscription;

    View view;


    @BindView(R.id.login_progress)
    ProgressBar login_progress;


    @BindView(R.id.email_sign_in_button)
    EditText email_sign_in_button;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this); // call always
        initialization();
    }


    private void initialization() {

        if (!isAdded()) {
            return;
        }



        email_sign_in_button.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the id given when the enter key is pressed instead of an IME action
                // button. Returning true consumes the event so nothing else handles it.
                if (id == EditorInfo.IME_NULL) {
                   send();
                    return true;
                }
                return false;
            }
        });

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgetpassword, container, false);
        return view;
    }

    /**
     * Unsubscribing before the view is torn down stops onNext or onError from touching the
     * progress bar or the activity after they are gone.
     */
    @Override
    public void onDestroyView() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }


    @BindClick(R.id.send_btn)
    private void send() {

        email = email_sign_in_button.getText().toString();


        // An empty field or a malformed address each set an error on the field and send nothing.
        // Only an address that passes Validator.isEmailValid reaches the network.
        if (email.isEmpty()) {
            email_sign_in_button.setError(getResources().getString(R.string.error_field_required));
        } else if (!Validator.isEmailValid(email)) {
            email_sign_in_button.setError(getResources().getString(R.string.error_invalid_email));
        }  else {

            login_progress.setVisibility(View.VISIBLE);

            // subscribeOn starts the call on a new thread, and observeOn moves the callbacks to
            // the main thread, which the view updates require.
            subscription = WebService.getInstance().getRouter().customerForgetPassword(email)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TokenResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            login_progress.setVisibility(View.GONE);

                            // Stays null when no message can be found, and then no snackbar is
                            // shown.
                            String error_message = null;
                            if (e instanceof HttpException) {
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                if (body != null) {
                                    // A server error body is expected to be JSON with an
                                    // "error_message" string, which is shown as is. If the body
                                    // cannot be read, error_message stays null and nothing is
                                    // shown. If the body is not JSON or lacks the key, a fixed
                                    // incorrect-password text is shown instead.
                                    try {
                                        JSONObject jsonObject = new JSONObject(body.string());
                                        error_message = jsonObject.getString("error_message");
                                    } catch (IOException ex) {
                                    } catch (JSONException e1) {
                                        error_message = getString(R.string.error_incorrect_password);
                                    }
                                }
                            } else if (e instanceof IOException) {
                                // Network failures such as a lost connection go to the app-wide
                                // connection indicator instead of a snackbar, and the method
                                // returns early.
                                AppActivity.showConnectionStatus(false);
                                return;
                            } else error_message = e.getMessage();
                            if (error_message != null) {

                                Snackbar.make(getActivity().findViewById(android.R.id.content), error_message, Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onNext(TokenResponse customersResponse) {
                            // A successful reply hides the progress bar and casts the host to
                            // LoginActivity to turn its social progress off. The reply content
                            // itself is not read.
                            login_progress.setVisibility(View.GONE);
                            ((LoginActivity) getActivity()).showProgressSocial(false);
                        }
                    });
        }

    }




}
