/*
 * Shows a popup that back press and outside touches cannot close, offering three actions. The
 * privacy view opens WebViewActivity on top and leaves the dialog open. The positive button runs
 * the caller's allow listener and then dismisses, while the negative button only dismisses. The
 * returned PermissionsDialog holds only the activity and the listener.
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

public class PermissionsDialog {

    private Activity activity;
    private OnClickListener allowButtonListener;

    public PermissionsDialog(Builder builder) {
        this.activity = builder.activity;
        this.allowButtonListener = builder.allowButtonListener;
    }


    /**
     * The Builder that allows for a fluent creation of a PermissionsDialog.
     */
    public static class Builder {
        private Activity activity;
        private OnClickListener allowButtonListener;

        /**
         * Basic constructor.
         *
         * @param activity the activity hosting the dialog
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAllowButton(final OnClickListener allowButtonListener) {
            this.allowButtonListener = allowButtonListener;
            return this;
        }

        public PermissionsDialog build() {

            Dialog dialog = new Dialog(activity, R.style.PopTheme);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Because it is not cancelable, one of the two buttons is the only way to close it.
            dialog.setCancelable(false);

            dialog.setContentView(R.layout.dialog_location_permission);
            final TextView btNegative = dialog.findViewById(R.id.bt_negative);
            final TextView btPositive = dialog.findViewById(R.id.bt_positive);
            TextView tvPrivacy = dialog.findViewById(R.id.bt_privacy);

            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts WebViewActivity with no extras and does not dismiss, so the dialog is
                    // still showing when the user returns.
                    activity.startActivity(new Intent(activity, WebViewActivity.class));
                }
            });

            // allowButtonListener is called without a null check, so setAllowButton must be called
            // before build() for this tap to work.
            btPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allowButtonListener.onClick();
                    dialog.dismiss();
                }
            });

            btNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            // A View keeps a single click listener, so this assignment replaces the one set above;
            // it does the same work, running the allow listener and then dismissing.
            btPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allowButtonListener.onClick();

                    dialog.dismiss();
                }
            });

            dialog.show();
            return new PermissionsDialog(this);
        }
    }
}
