/*
 * Builds and shows a configurable alert popup. Its window theme comes from an Animation value and
 * its layout from an integer type. The Builder collects texts, colors, a drawable id, an image
 * name and two click callbacks. build() creates the Dialog, picks the layout, shows or hides each
 * view according to which values were set, wires the buttons, loads the picture, shows the dialog
 * and wraps the values in an AlertDialog. For types 2, 5, 22 and 33 an input field appears, and
 * the positive button proceeds only when that field is non-empty.
 */
package com.zallatra.utilities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Holds a copy of the builder's values taken at the end of build(). It is not updated when the
 * user later types into the input field; that text is only available from the Builder.
 */
public class AlertDialog {

    private Dialog dialog;
    private Activity activity;
    private int backgroundColor;
    private int positiveButtonColor;
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;
    private String title, message, positiveButtonText, negativeButtonText, hint, pic, et_message;
    private int stock = 0, image, type, negativeButtonColor, positiveButtonTextColor, titleColor, messageColor, negativeButtonTextColor;
    private boolean cancelable;
    private Animation animation;

    public AlertDialog(Builder builder){
        this.title = builder.title;
        this.dialog = builder.dialog;
        this.message = builder.message;
        this.hint = builder.hint;
        this.et_message = builder.et_message;
        this.stock = builder.stock;
        this.positiveButtonText = builder.positiveButtonText;
        this.negativeButtonText = builder.negativeButtonText;
        this.activity = builder.activity;
        this.pic = builder.pic;
        this.image = builder.image;
        this.animation = builder.animation;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.negativeButtonListener = builder.negativeButtonListener;
        this.positiveButtonColor = builder.positiveButtonColor;
        this.negativeButtonColor = builder.negativeButtonColor;
        this.backgroundColor = builder.backgroundColor;
        this.positiveButtonTextColor = builder.positiveButtonTextColor;
        this.negativeButtonTextColor = builder.negativeButtonTextColor;
        this.titleColor = builder.titleColor;
        this.messageColor = builder.messageColor;
        this.cancelable = builder.cancelable;
        this.type = builder.type;
    }

    public static class Builder{

        /**
         * stock and type default to 0 and cancelable to true. The image id and every color field
         * use 0 to mean "not set", in which case the layout's own value stays.
         */
        private int stock = 0;
        private int type = 0;
        /**
         * titleColor and messageColor are color values passed straight to setTextColor.
         * positiveButtonTextColor and negativeButtonTextColor are color resource ids that are
         * resolved through AppCompatResources.
         */
        private int image, messageColor, negativeButtonTextColor, positiveButtonColor, positiveButtonTextColor, negativeButtonColor, backgroundColor, titleColor;
        private boolean cancelable = true;
        private String title, message, positiveButtonText, et_message, negativeButtonText, hint, pic;
        private Activity activity;
        private Dialog dialog;
        private Animation animation;
        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;

        public Builder(Activity activity){
            this.activity = activity;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        /**
         * Before a successful positive tap this returns the value given to setEtMessage. After
         * such a tap on an input type it returns the typed text.
         */
        public String getText(){
            return this.et_message;
        }

        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        public Builder setHint(String hint){
            this.hint = hint;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener positiveButtonListener){
            this.positiveButtonText = text;
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener negativeButtonListener){
            this.negativeButtonText = text;
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        public Builder setImage(int image){
            this.image = image;
            return this;
        }

        public Builder setPic(String pic){
            this.pic = pic;
            return this;
        }

        /**
         * For types 2, 5 and 22 this value becomes the input field's hint; for type 33 it is
         * prefilled as the field's text.
         */
        public Builder setEtMessage(String et_message){
            this.et_message = et_message;
            return this;
        }

        public Builder setStockCount(int stock){
            this.stock = stock;
            return this;
        }

        public Builder setAnimation(Animation animation){
            this.animation = animation;
            return this;
        }

        public Builder setPositiveButtonColor(int color){
            this.positiveButtonColor = color;
            return this;
        }

        public Builder setNegativeButtonColor(int color){
            this.negativeButtonColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color){
            this.backgroundColor = color;
            return this;
        }

        public Builder setPositiveButtonTextColor(int color){
            this.positiveButtonTextColor = color;
            return this;
        }

        public Builder setNegativeButtonTextColor(int color){
            this.negativeButtonTextColor = color;
            return this;
        }

        public Builder setTitleColor(int color){
            this.titleColor = color;
            return this;
        }

        public Builder setMessageColor(int color){
            this.messageColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        /**
         * build() must have run first, because dialog is only assigned there.
         */
        public Builder dismiss(){
            this.dialog.dismiss();
            return this;
        }

        /**
         * The type selects the layout and input behaviour in build(). 2 uses the default layout
         * with a text input. 3 and 6 use their own layouts. 4 uses dialog_product, and 5 uses
         * dialog_product with a text input. 22 adds a phone input and 33 a number input. Any other
         * value uses the default layout without input.
         */
        public Builder setType(int type){
            this.type = type;
            return this;
        }

        public AlertDialog build(){

            Dialog dialog;

            // A null or unset animation falls through to the plain Dialog constructor with the
            // default theme.
            if (this.animation == Animation.POP){
                dialog = new Dialog(activity, R.style.PopTheme);
            } else if (this.animation == Animation.SIDE){
                dialog = new Dialog(activity, R.style.SideTheme);
            } else if (this.animation == Animation.SLIDE){
                dialog = new Dialog(activity, R.style.SlideTheme);
            } else if (this.animation == Animation.ZOOM){
                dialog = new Dialog(activity, R.style.ZoomTheme);
            } else {
                dialog = new Dialog(activity);
            }
            // The dialog is kept on the builder so dismiss() can close it later.
            this.dialog = dialog;

            // Removing the window title leaves tv_title in the layout as the only title shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);

            // Types 22 and 33, and any unlisted value including 0, fall to the default layout, the
            // same one type 2 uses.
            if(this.type == 2){
                dialog.setContentView(R.layout.dialog);
            } else if(this.type == 3){
                dialog.setContentView(R.layout.dialog2);
            } else if(this.type == 4 || this.type == 5){
                dialog.setContentView(R.layout.dialog_product);
            } else if(this.type == 6){
                dialog.setContentView(R.layout.dialog3);
            } else {
                dialog.setContentView(R.layout.dialog);
            }

            // The code below calls methods on each of these views without null checks, so every
            // layout chosen above must define all of these ids.
            CardView negativeLay = dialog.findViewById(R.id.lay_negative);
            View separator = dialog.findViewById(R.id.v_separator);
            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            final EditText etMessage = dialog.findViewById(R.id.et_message);
            ImageView imageView = dialog.findViewById(R.id.iv_image);
            ImageView productImage = dialog.findViewById(R.id.productImage);
            TextView btNegative = dialog.findViewById(R.id.bt_negative);
            TextView btPositive = dialog.findViewById(R.id.bt_positive);

            // A null or empty message hides the message view. A messageColor of 0 keeps the
            // layout's text color.
            if (this.message != null) {
                if (!this.message.equals("")) {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(message);
                    if (this.messageColor != 0){
                        tvMessage.setTextColor(messageColor);
                    }
                } else {
                    tvMessage.setVisibility(View.GONE);
                }
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            // For example, type 33 with setEtMessage("3") opens a number keyboard with 3 already
            // in the field. Type 22 with the same value opens a phone keyboard and shows 3 only as
            // a hint.
            if ((this.type == 5) || (this.type == 2) || (this.type == 22) || (this.type == 33)) {
                etMessage.setVisibility(View.VISIBLE);

                if (this.type == 22) {
                /* phone number input */
                    etMessage.setInputType(InputType.TYPE_CLASS_PHONE);
                    etMessage.setHint(et_message);
                } else if (this.type == 33) {
                /* numeric input, prefilled */
                    etMessage.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etMessage.setText(et_message);

                } else {
                /* plain text input */
                    etMessage.setInputType(InputType.TYPE_CLASS_TEXT);
                    etMessage.setHint(et_message);
                }
            } else {
                etMessage.setVisibility(View.GONE);
            }

            // The separator is shown and hidden together with the title, so an absent title leaves
            // no dividing line.
            if (this.title != null) {
                if (!this.title.equals("")) {
                    separator.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(title);
                    if (this.titleColor != 0){
                        tvTitle.setTextColor(titleColor);
                    }
                } else {
                    separator.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                }
            } else {
                separator.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
            }

            // With no positive text, the button keeps its layout text and gets no click handler
            // here.
            if(this.positiveButtonText != null && !this.positiveButtonText.equals("")){
                btPositive.setText(this.positiveButtonText);
                if (this.positiveButtonTextColor != 0){
                    // The stored value is treated as a color resource id and resolved to a color
                    // state list, unlike titleColor.
                    btPositive.setTextColor(AppCompatResources.getColorStateList(activity, this.positiveButtonTextColor));
                }

                if(this.positiveButtonListener != null){
                    btPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This list must stay the same as the one that shows the input field.
                            // Otherwise a visible field would skip validation, or a hidden one
                            // would be validated.
                            if (type == 2 || type == 5 || type == 22 || type == 33) {
                                // This stores into the Builder's et_message, which getText()
                                // returns. The AlertDialog copy keeps its build-time value.
                                et_message = etMessage.getText().toString();

                                if (et_message.length() > 0) {
                                    etMessage.setText(et_message);
                                    if (messageColor != 0){
                                        tvMessage.setTextColor(messageColor);
                                    }
                                    // The callback runs before dismiss, so it can read getText().
                                    // The dialog closes only after a non-empty entry.
                                    positiveButtonListener.onClick();
                                    dialog.dismiss();
                                } else {
                                    // Empty input shows the invalid_inputs string as the field's
                                    // error and leaves the dialog open for another attempt.
                                    etMessage.setError(activity.getResources().getString(R.string.invalid_inputs));
                                }

                            }else {
                                positiveButtonListener.onClick();
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // A text without a listener still gets a button that just closes the dialog.
                    btPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // A null negative text hides the whole negative button card. An empty string keeps the
            // card visible but sets neither its text nor a click handler.
            if(this.negativeButtonText != null){
                negativeLay.setVisibility(View.VISIBLE);
                if (!this.negativeButtonText.equals("")){
                    btNegative.setText(this.negativeButtonText);
                    if (this.negativeButtonTextColor != 0){
                        btNegative.setTextColor(AppCompatResources.getColorStateList(activity, this.negativeButtonTextColor));
                    }

                    if(this.negativeButtonListener != null){
                        btNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                negativeButtonListener.onClick();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        btNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } else {
                negativeLay.setVisibility(View.GONE);
            }

            // image is a drawable resource id; 0 hides the icon view.
            if (this.image != 0){
                imageView.setImageResource(image);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // The image name is appended to Constants.APP_BASE_IMAGE. A null or empty name hides
            // productImage, and the logo is shown as the placeholder while loading.
            if (pic != null && !pic.isEmpty()) {
                productImage.setVisibility(View.GONE);
                productImage.setVisibility(View.VISIBLE);
                // try the cached image first, then fall back to the network
                Picasso.with(activity)
                        .load(Constants.APP_BASE_IMAGE + pic)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(productImage,  new Callback() {
                            @Override
                            public void onSuccess() {}

                            @Override
                            public void onError() {
                                // The retry drops the offline policy so the image can be fetched
                                // from the network, still with the logo as placeholder.
                                if (pic != null && !pic.isEmpty()) {
                                    Picasso.with(activity)
                                            .load(Constants.APP_BASE_IMAGE + pic)
                                            .placeholder(R.drawable.logo)
                                            .into(productImage,  new Callback() {
                                                @Override
                                                public void onSuccess() {}

                                                @Override
                                                public void onError() {
                                                    // A second failure leaves the logo as the final
                                                    // picture.
                                                    productImage.setImageResource(R.drawable.logo);
                                                }

                                            });
                                }
                            }
                        });
            } else {
                productImage.setVisibility(View.GONE);
            }

            // show() is skipped without an activity, and its exceptions are printed, so build()
            // still returns the wrapper.
            try {
                if (activity != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The wrapper copies the builder's fields at this point, including et_message before
            // any typing.
            return new AlertDialog(this);
        }

    }

}
