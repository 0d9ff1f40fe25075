/*
 * Shows a quantity picker popup for adding an item to a cart, set up through the nested Builder.
 * The Builder collects settings. build() then creates a Dialog with a theme chosen from the
 * Animation value, inflates dialog_picker, limits the picker to the stock count, links two
 * clickable views to the caller's listeners and shows the dialog at once. The chosen quantity
 * lives in the Builder's picker_number, which the picker listener keeps current after build(), so
 * callers read it through Builder.getPicker(). The CartDialog returned by build() only holds a
 * copy of the settings taken at that moment.
 */
package com.zallatra.utilities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.zallatra.R;

public class CartDialog {

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private Dialog dialog;

    private Activity activity;
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;
    private Animation animation;
    private int image;
    private int stock = 0;
    private int picker_number = 0;
    private boolean cancelable;
    private int type;
    private int positiveButtonColor;
    private int negativeButtonColor;
    private int backgroundColor;
    private int positiveButtonTextColor;
    private int negativeButtonTextColor;
    private int titleColor;
    private int messageColor;

    /**
     * Copies the builder's settings once, so later changes to the builder, including quantities
     * the user picks afterwards, never reach this object.
     */
    public CartDialog(Builder builder) {
        this.dialog = builder.dialog;
        this.message = builder.message;
        this.picker_number = builder.picker_number;
        this.stock = builder.stock;
        this.positiveButtonText = builder.positiveButtonText;
        this.activity = builder.activity;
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

    /**
     * The Builder that allows for a fluent creation of a CartDialog.
     */
    public static class Builder {
        private Activity activity;
        private Dialog dialog;
        private Animation animation;

        private String message;
        private String positiveButtonText;
        private int type = 0;
        private int image;
        private int stock = 0;
        private int picker_number = 0;
        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;

        private int positiveButtonColor;
        private int negativeButtonColor;
        private int backgroundColor;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private int titleColor;
        private int messageColor;

        private boolean cancelable = true;

        /**
         * Basic constructor.
         *
         * @param activity the activity hosting the dialog
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }


        /**
         * Returns the current quantity. After build() this is the value the picker shows, kept
         * current by the value-change listener; before build() it is whatever setPicker stored.
         */
        public int getPicker() {
            return picker_number;
        }

        /**
         * Initial quantity; it only takes effect when set before build(), which clamps it into
         * 1..stock.
         */
        public Builder setPicker(int picker_number) {
            this.picker_number = picker_number;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(final String text,
                                         final OnClickListener positiveButtonListener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener negativeButtonListener) {
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        /**
         * Drawable resource id; 0, the default, makes build() hide the image view instead of
         * showing it.
         */
        public Builder setImage(int image) {
            this.image = image;
            return this;
        }

        /**
         * Upper bound of the picker and the number appended to the message text; it must be set
         * before build() to be used.
         */
        public Builder setStockCount(int stock) {
            this.stock = stock;
            return this;
        }

        public Builder setAnimation(Animation animation) {
            this.animation = animation;
            return this;
        }

        public Builder setPositiveButtonColor(int positiveButtonColor) {
            this.positiveButtonColor = positiveButtonColor;
            return this;
        }

        public Builder setNegativeButtonColor(int negativeButtonColor) {
            this.negativeButtonColor = negativeButtonColor;
            return this;
        }

        /**
         * Color resource id, not a packed color value: build() resolves it with
         * AppCompatResources.getColorStateList, and 0 keeps the card color from the layout.
         */
        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setPositiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder setNegativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Works only after build(), because the dialog field is created there; until then it is
         * null.
         */
        public Builder dismiss() {
            this.dialog.dismiss();
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Each call creates and shows a new Dialog and replaces the dialog field, so dismiss()
         * afterwards acts on the most recent one.
         */
        public CartDialog build() {

            // Each matched Animation value maps to its own style; null or any value not matched
            // here falls through to the unthemed Dialog constructor.
            if (animation == Animation.POP)
                dialog = new Dialog(activity, R.style.PopTheme);
            else if (animation == Animation.SIDE)
                dialog = new Dialog(activity, R.style.SideTheme);
            else if (animation == Animation.SLIDE)
                dialog = new Dialog(activity, R.style.SlideTheme);
            else if (animation == Animation.ZOOM)
                dialog = new Dialog(activity, R.style.ZoomTheme);
            else
                dialog = new Dialog(activity);

            // Removing the title feature has to happen before setContentView. The transparent
            // window background lets the layout's card, not the default dialog frame, define what
            // is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // When cancelable is false, back press and outside touches do nothing, and only the
            // two clickable views below can close the dialog.
            dialog.setCancelable(cancelable);

            // findViewById searches the layout inflated by this call, so the lookups must follow
            // it, and each id is used below without a null check.
            dialog.setContentView(R.layout.dialog_picker);
            final TextView tvMessage = dialog.findViewById(R.id.tv_message);
            final NumberPicker picker = dialog.findViewById(R.id.picker);
            final ImageView ivImage = dialog.findViewById(R.id.iv_image);
            final TextView btPositive = dialog.findViewById(R.id.bt_positive);
            CardView card = dialog.findViewById(R.id.cv_background_alertdialog);

            // The range is 1..stock, so a stock of 5 offers 1 to 5. setValue clamps picker_number
            // into this range, so the default 0 shows as 1. The field then takes the shown value.
            picker.setMinValue(1);
            picker.setMaxValue(stock);
            picker.setValue(picker_number);
            picker_number = picker.getValue();
            // Writes each new value into the builder field, which is how getPicker() reports the
            // user's choice; the CartDialog returned below keeps the value from build time.
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    picker_number = i1;
                }
            });

            tvMessage.setText(message);
            // The text shown is the max_stock3 string inside a black font tag, then a space and
            // the stock count. With stock 5 it reads as that string followed by 5; Html.fromHtml
            // turns the tag into styled text.
            tvMessage.setText(Html.fromHtml("<font color='#000000'>" + activity.getResources().getString(R.string.max_stock3) + "</font> " + stock));

            // Captures this call's Dialog, so the listeners below dismiss the dialog they belong
            // to even if build() runs again and replaces the field.
            Dialog finalDialog = dialog;
            // Runs the caller's positive listener before dismissing. positiveButtonListener must
            // have been set because it is called without a null check, and if it throws, the
            // dialog stays open.
            btPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    positiveButtonListener.onClick();
                    finalDialog.dismiss();
                }
            });

            // The message view doubles as the negative action: a tap runs negativeButtonListener,
            // which must be set, then dismisses.
            tvMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    negativeButtonListener.onClick();
                    finalDialog.dismiss();
                }
            });

            if (image != 0) {
                ivImage.setImageResource(image);
                ivImage.setVisibility(View.VISIBLE);
            } else {
                ivImage.setVisibility(View.GONE);
            }

            if (backgroundColor != 0) {
                card.setCardBackgroundColor(AppCompatResources.getColorStateList(activity, backgroundColor));
            }

            // An exception from show() is printed rather than thrown, so build() still returns an
            // object even when nothing appears on screen.
            try {
                finalDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new CartDialog(this);
        }
    }
}
