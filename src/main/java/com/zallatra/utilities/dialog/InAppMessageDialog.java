/*
 * Shows a notification as a popup with a title, a message, an optional image and two actions.
 * build() picks the _en or _ar text from the notification's other_data according to the language
 * stored in Settings. It loads the image through Picasso, from cache first and from the network
 * second, and shows the dialog at once. Tapping the content area opens the notification's link
 * when one is set and otherwise runs the positive listener; the close button runs the close
 * listener; both then dismiss.
 */
package com.zallatra.utilities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Notifications;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class InAppMessageDialog {

    Notifications inAppMessage;
    private Activity activity;
    private OnClickListener positiveButtonListener;
    private OnClickListener closeButtonListener;

    public InAppMessageDialog(Builder builder) {
        this.activity = builder.activity;
        this.inAppMessage = builder.inAppMessage;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.closeButtonListener = builder.closeButtonListener;
    }


    /**
     * The Builder that allows for a fluent creation of an InAppMessageDialog.
     */
    public static class Builder {
        Notifications inAppMessage;
        private Activity activity;
        private OnClickListener positiveButtonListener;
        private OnClickListener closeButtonListener;

        /**
         * Basic constructor.
         *
         * @param activity the activity hosting the dialog
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }


        public Builder setInAppMessage(final Notifications inAppMessage) {
            this.inAppMessage = inAppMessage;
            return this;
        }

        public Notifications getInAppMessage() {
            return this.inAppMessage;
        }

        public Builder setPositiveButton(final OnClickListener positiveButtonListener) {
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setCloseButton(final OnClickListener closeButtonListener) {
            this.closeButtonListener = closeButtonListener;
            return this;
        }


        public InAppMessageDialog build() {

            Dialog dialog = new Dialog(activity, R.style.PopTheme);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_in_app_message);

            final View view = dialog.findViewById(R.id.iv_lay);
            final TextView tv_title = dialog.findViewById(R.id.tv_title);
            final TextView tv_message = dialog.findViewById(R.id.tv_message);
            final ImageView iv_image = dialog.findViewById(R.id.iv_image);
            final ProgressBar loading_indicator = dialog.findViewById(R.id.loading_indicator);
            final FloatingActionButton btnClose = dialog.findViewById(R.id.close);
            Settings settings = new Settings(activity);

            // With no message set, every view keeps its layout defaults.
            if (inAppMessage != null) {

                // Language "en" reads the _en fields, and any other language reads the _ar fields.
                // A null or empty value in the chosen field leaves the layout text with no
                // fallback, so with language en, an empty title_en and a filled title_ar, the
                // title stays unchanged.
                if (inAppMessage.getOther_data() != null && settings.getLanguage().equals("en") && inAppMessage.getOther_data().getTitle_en() != null && !inAppMessage.getOther_data().getTitle_en().isEmpty())
                    tv_title.setText(inAppMessage.getOther_data().getTitle_en() + "");
                else if (inAppMessage.getOther_data() != null && !settings.getLanguage().equals("en") && inAppMessage.getOther_data().getTitle_ar() != null && !inAppMessage.getOther_data().getTitle_ar().isEmpty())
                    tv_title.setText(inAppMessage.getOther_data().getTitle_ar() + "");


                // The message body follows the same language rule as the title.
                if (inAppMessage.getOther_data() != null && settings.getLanguage().equals("en") && inAppMessage.getOther_data().getContent_en() != null && !inAppMessage.getOther_data().getContent_en().isEmpty())
                    tv_message.setText(inAppMessage.getOther_data().getContent_en() + "");
                else if (inAppMessage.getOther_data() != null && !settings.getLanguage().equals("en") && inAppMessage.getOther_data().getContent_ar() != null && !inAppMessage.getOther_data().getContent_ar().isEmpty())
                    tv_message.setText(inAppMessage.getOther_data().getContent_ar() + "");


                // The image path is appended to Constants.APP_BASE_IMAGE; the loading indicator
                // stays visible until one of the callbacks below hides it.
                if (inAppMessage.getOther_data() != null && inAppMessage.getOther_data().getImage() != null && !inAppMessage.getOther_data().getImage().isEmpty()) {
                    iv_image.setVisibility(View.VISIBLE);
                    loading_indicator.setVisibility(View.VISIBLE);

                    // NetworkPolicy.OFFLINE limits this first attempt to Picasso's cache; the logo
                    // drawable fills the view in the meantime.
                    Picasso.with(activity).load(Constants.APP_BASE_IMAGE + inAppMessage.getOther_data().getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(iv_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            loading_indicator.setVisibility(View.GONE);
                        }

                        // The retry reads the builder's inAppMessage field when the callback
                        // fires, not the value seen when build() ran.
                        @Override
                        public void onError() {
                            //Try again online if cache failed
                            Picasso.with(activity)
                                    .load(Constants.APP_BASE_IMAGE + InAppMessageDialog.Builder.this.inAppMessage.getOther_data().getImage()).placeholder(R.drawable.logo)
                                    .into(iv_image, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            loading_indicator.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            // When both attempts fail, the image view is set to
                                            // GONE along with the indicator, so it takes no space
                                            // in the layout.
                                            loading_indicator.setVisibility(View.GONE);
                                            iv_image.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });

                } else {
                    // With no image path, both views are hidden, so neither an empty frame nor a
                    // spinner shows.
                    loading_indicator.setVisibility(View.GONE);
                    iv_image.setVisibility(View.GONE);
                }
            }

            // closeButtonListener is called without a null check, so it must be set before the
            // button can be tapped; dismissal follows the listener.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeButtonListener.onClick();
                    dialog.dismiss();
                }
            });

            // The content area acts as the main action. A non-empty link goes to Tools.openSocial
            // and skips the positive listener; without a link the positive listener runs and must
            // be set. inAppMessage is read here without a null check, and the dialog closes in
            // both cases.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (inAppMessage.getOther_data() != null && inAppMessage.getOther_data().getLink() != null && !inAppMessage.getOther_data().getLink().isEmpty())
                        Tools.openSocial(activity, inAppMessage.getOther_data().getLink());
                    else {
                        positiveButtonListener.onClick();
                    }
                    dialog.dismiss();
                }
            });

            // setCancelable is never called, so Dialog's default applies and back press can close
            // the popup without either listener running.
            dialog.show();
            return new InAppMessageDialog(this);
        }
    }
}
