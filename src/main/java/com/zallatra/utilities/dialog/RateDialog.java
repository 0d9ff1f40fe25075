/*
 * Shows a rating popup for one product, with an optional name, an optional remote image, a rating
 * bar, an optional comment box and two buttons. The Builder collects texts, type, listeners and
 * starting values. build wires the views so that rating changes and the typed comment are written
 * back into the builder's own fields, which the positive callback can read through getRate and
 * getComment. build shows the dialog and returns a RateDialog copied at build time, so later
 * rating changes reach only the builder.
 */
package com.zallatra.utilities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class RateDialog {
    private String negativeButtonText;
    private String positiveButtonText;
    private String product_name;
    private String product_image;
    private float rate = 0;
    private String comment;
    private Dialog dialog;
    private Activity activity;
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;
    /**
     * The constructor overwrites this with the builder's value, whose default is 0, so this
     * initializer never shows through.
     */
    private int type = 1;

    public RateDialog(Builder builder) {
        this.comment = builder.comment;
        this.product_name = builder.product_name;
        this.product_image = builder.product_image;
        this.dialog = builder.dialog;
        this.rate = builder.rate;
        this.type = builder.type;
        this.positiveButtonText = builder.positiveButtonText;
        this.negativeButtonText = builder.negativeButtonText;
        this.activity = builder.activity;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.negativeButtonListener = builder.negativeButtonListener;
    }

    public static class Builder {
        private String positiveButtonText;
        private String negativeButtonText;
        private String comment;
        private Dialog dialog;
        private String product_name;
        private String product_image;
        private float rate = 0;
        /**
         * The default 0 hides the comment box; only a value of 1 shows it.
         */
        private int type = 0;
        private Activity activity;
        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        public String getComment() {
            return comment;
        }

        public Builder setProductName(String product_name) {
            this.product_name = product_name;
            return this;
        }

        public String getProductName() {
            return product_name;
        }

        public Builder setProductImage(String product_image) {
            this.product_image = product_image;
            return this;
        }

        public String getProductImage() {
            return product_image;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * The positive button gets a click handler only when a non-empty text is given here;
         * otherwise it keeps the layout's own text and gets no handler from this code.
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener positiveButtonListener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        /**
         * The negative text is applied even when null, which leaves the button with an empty
         * label.
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener negativeButtonListener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        public Builder setRate(float rate) {
            this.rate = rate;
            return this;
        }

        public float getRate() {
            return rate;
        }

        /**
         * Only usable after build has created the dialog.
         */
        public Builder dismiss() {
            this.dialog.dismiss();
            return this;
        }

        public RateDialog build() {
            final Dialog dialog = new Dialog(activity, R.style.PopTheme);
            // Keeping the dialog in the builder lets dismiss close it later.
            this.dialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_rate);
            final TextView product_name = (TextView) dialog.findViewById(R.id.product_name);
            final EditText et_message = (EditText) dialog.findViewById(R.id.et_message);
            final ImageView productImage = (ImageView) dialog.findViewById(R.id.productImage);
            final TextView bt_negative = (TextView) dialog.findViewById(R.id.bt_negative);
            final TextView bt_positive = (TextView) dialog.findViewById(R.id.bt_positive);
            final AppCompatRatingBar customerRate = (AppCompatRatingBar) dialog.findViewById(R.id.customer_rate);
            // The name is shown only when it is non-null and non-empty; otherwise the view is set
            // to GONE and takes no space.
            if (this.product_name != null) {
                if (!this.product_name.equals("")) {
                    product_name.setVisibility(View.VISIBLE);
                    product_name.setText(this.product_name);
                } else {
                    product_name.setVisibility(View.GONE);
                }
            } else {
                product_name.setVisibility(View.GONE);
            }
            if (type == 1) {
                et_message.setVisibility(View.VISIBLE);
            } else {
                et_message.setVisibility(View.GONE);
            }


            // Every change is stored in the builder's rate, whether or not the user made it, so
            // getRate returns the latest value while the dialog is open.
            customerRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    rate = rating;
                }
            });

            if (this.positiveButtonText != null && !this.positiveButtonText.equals("")) {
                bt_positive.setText(this.positiveButtonText);

                if (positiveButtonListener != null) {
                    bt_positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The typed text is saved into the builder before the callback runs,
                            // so the callback can read it through getComment; an empty box stores
                            // an empty string. Both branches then call the listener and dismiss.
                            comment = et_message.getText().toString();
                            if (comment.length() > 0) {
                                et_message.setText(comment);
                                positiveButtonListener.onClick();
                                dialog.dismiss();

                            } else {
                                positiveButtonListener.onClick();
                                dialog.dismiss();
                            }

                        }
                    });
                } else {
                    bt_positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // The negative button always gets a handler: it runs the listener if there is one,
            // then closes the dialog.
            bt_negative.setText(negativeButtonText);

            if (negativeButtonListener != null) {
                bt_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonListener.onClick();
                        dialog.dismiss();
                    }
                });
            } else {
                bt_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // The first load uses Picasso's OFFLINE policy, so it is served only from cache. If
            // that fails, a second load without the policy fetches over the network, and if that
            // also fails the logo is set directly. The logo is also the placeholder while loading,
            // and the path is appended to the app's base image address.
            if (product_image != null && !product_image.isEmpty()) {
                productImage.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(Constants.APP_BASE_IMAGE + this.product_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(productImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        if (product_image != null && !product_image.isEmpty()) {
                            Picasso.with(activity).load(Constants.APP_BASE_IMAGE + product_image).placeholder(R.drawable.logo).into(productImage, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    productImage.setImageResource(R.drawable.logo);
                                }
                            });
                        }
                    }
                });

            } else {
                productImage.setVisibility(View.GONE);
            }
            // The dialog is shown only when an activity is present, and exceptions from show are
            // printed so build still returns.
            try {
                if (activity != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The copy is taken here, so it holds the starting rate and comment, not what the user
            // enters later.
            return new RateDialog(this);
        }
    }
}
