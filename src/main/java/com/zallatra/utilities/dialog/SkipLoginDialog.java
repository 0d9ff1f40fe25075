/*
 * Shows a popup that cannot be cancelled, with three buttons: one starts WebViewActivity, allow
 * runs the caller's callback and then closes, and the negative button only closes. The Builder
 * holds the activity and the allow callback; build wires and shows the dialog and returns a
 * SkipLoginDialog copying them.
 */
package com.zallatra.utilities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zallatra.R;
import com.zallatra.ui.activities.information.WebViewActivity;

public class SkipLoginDialog {
 
    private Activity activity;
    private OnClickListener allowButtonListener;

    public SkipLoginDialog(Builder builder) {
        this.activity = builder.activity;
        this.allowButtonListener = builder.allowButtonListener;
    }

    public static class Builder { 
        private Activity activity;
        private OnClickListener allowButtonListener;

        public Builder(Activity activity) {
            this.activity = activity;
        } 
 

        /**
         * Set this before the allow button is tapped, because its handler calls the listener
         * without a null check.
         */
        public Builder setAllowButton(OnClickListener allowButtonListener) {
            this.allowButtonListener = allowButtonListener;
            return this;
        }

 

        public SkipLoginDialog build() {
            final Dialog dialog = new Dialog(activity, R.style.PopTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back press cannot close the dialog, so the user has to choose a button.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_skip_login);
            TextView bt_negative = (TextView) dialog.findViewById(R.id.bt_negative);
            TextView bt_positive =  dialog.findViewById(R.id.bt_positive);
            TextView bt_privacy =  dialog.findViewById(R.id.bt_privacy);


            // The dialog stays open while WebViewActivity starts on top of it.
            bt_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open the privacy terms page
                    activity.startActivity(new Intent(activity, WebViewActivity.class));
                }
            });
            bt_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allowButtonListener.onClick();
                    dialog.dismiss();
                }
            });

            bt_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            // This second assignment replaces the identical handler above, so the allow button
            // still runs the callback once and then closes.
            bt_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allowButtonListener.onClick();
                    dialog.dismiss();
                }
            });

            // show runs without a guard, so failures go up to the caller.
            dialog.show();
            return new SkipLoginDialog(this);
        }
    }
}
