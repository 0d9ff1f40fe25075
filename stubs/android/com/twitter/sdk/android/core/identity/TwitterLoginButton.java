// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves: the
// login button.
package com.twitter.sdk.android.core.identity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * There is no Twitter login here, so a click asks for the Twitter user name and email in a dialog
 * and reports them as a session with an empty token. Nothing is started for a result, so
 * onActivityResult has nothing to do.
 */
public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void showLogin() {
        final EditText userName = new EditText(getContext());
        userName.setHint("Twitter user name");
        userName.setSingleLine();
        final EditText email = new EditText(getContext());
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(userName);
        form.addView(email);
        new AlertDialog.Builder(getContext())
                .setTitle("Log in with Twitter")
                .setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.success(new Result<>(new TwitterSession(new TwitterAuthToken("", ""),
                                userName.getText().toString().trim(), email.getText().toString().trim())));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
