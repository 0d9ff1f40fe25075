/*
 * Builds and shows a popup for adding a product to the cart. The Builder collects the product, an
 * optional comment and two click callbacks. build() inflates the add-to-cart layout, fills the
 * name and picture from the product, wires both buttons, shows the dialog and wraps the builder's
 * values in an AddToCartDialog. Each button runs its callback and then closes the dialog. The
 * product picture is requested from Picasso's cache first and fetched again without that
 * restriction only if the first attempt fails.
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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Holds a copy of the builder's fields taken at the end of build(). Text the user types after that
 * is not reflected here; it only reaches the Builder.
 */
public class AddToCartDialog {

    private Ads ads;
    private Dialog dialog;
    private Activity activity;
    private String comment, quantity;
    private OnClickListener positiveButtonListener;
    private OnClickListener negativeButtonListener;

    public AddToCartDialog(Builder builder){
        this.comment = builder.comment;
        this.quantity = builder.quantity;
        this.ads = builder.product;
        this.dialog = builder.dialog;
        this.activity = builder.activity;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.negativeButtonListener = builder.negativeButtonListener;
    }

    /**
     * Setters return the same builder for chaining. The click handlers created in build() keep a
     * reference to this builder and write the typed text back into its comment field.
     */
    public static class Builder{
        private String comment, quantity;
        private Ads product;
        private Activity activity;
        private Dialog dialog;
        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;

        public Builder(Activity activity){
            this.activity = activity;
        }

        public Builder setComment(String comment){
            this.comment = comment;
            return this;
        }

        /**
         * Before a positive tap this returns whatever setComment stored. After the tap it returns
         * the text read from the message field, which is an empty string if nothing was typed.
         */
        public String getComment(){
            return this.comment;
        }

        public Builder setProduct(Ads ads){
            this.product = ads;
            return this;
        }

        public Ads getProduct(){
            return this.product;
        }

        public String getQuantity(){
            return quantity;
        }

        public Builder setPositiveButton(OnClickListener positiveButtonListener){
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener negativeButtonListener){
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        /**
         * build() must have run first, because dialog is only assigned there; before that the
         * field is null.
         */
        public Builder dismiss(){
            this.dialog.dismiss();
            return this;
        }

        public AddToCartDialog build(){
            // This popup always uses the pop theme; unlike AlertDialog it has no animation option.
            final Dialog dialog = new Dialog(activity, R.style.PopTheme);
            this.dialog = dialog;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only what the add-to-cart layout draws
            // itself, without the default dialog frame behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_add_to_cart);

            TextView tvName = dialog.findViewById(R.id.product_name);
            final EditText etMessage = dialog.findViewById(R.id.et_message);
            final ImageView productImage = dialog.findViewById(R.id.productImage);
            TextView btNegative = dialog.findViewById(R.id.bt_negative);
            TextView btPositive = dialog.findViewById(R.id.bt_positive);
            AppCompatRatingBar mRatingBar = dialog.findViewById(R.id.customer_rate);

            // The name view is hidden when there is no product or it has no name, rather than
            // showing empty text.
            if (product != null && product.getName() != null){
                tvName.setText(product.getName());
                tvName.setVisibility(View.VISIBLE);
            } else {
                tvName.setVisibility(View.GONE);
            }

            btPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This assigns the Builder's comment field, not the AddToCartDialog copy, so
                    // callers must read the typed text through the builder's getComment().
                    comment = etMessage.getText().toString();
                    // Both branches notify the listener and close the dialog; a non-empty comment
                    // is simply written back into the field first.
                    if (comment.length() > 0) {
                        etMessage.setText(comment);
                        // The callback runs before dismiss, so it can still read getComment(). A
                        // listener must have been given through setPositiveButton, since it is
                        // called without a null check.
                        positiveButtonListener.onClick();
                        dialog.dismiss();
                    }else{
                        positiveButtonListener.onClick();
                        dialog.dismiss();
                    }
                }
            });

            btNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This also needs a listener from setNegativeButton; the callback runs first
                    // and then the dialog closes.
                    negativeButtonListener.onClick();
                    dialog.dismiss();
                }
            });

            if (product != null){
                // A null or empty image name hides the picture instead of requesting a URL made of
                // the base path alone.
                if (product.getImage() != null && !product.getImage().isEmpty()){
                    // The URL is Constants.APP_BASE_IMAGE followed by the image name; for a name
                    // "p1.png" that prefix is simply followed by "p1.png". The logo is shown while
                    // the image loads.
                    productImage.setVisibility(View.VISIBLE);
                    // try the cached image first, then fall back to the network
                    Picasso.with(activity)
                            .load(Constants.APP_BASE_IMAGE + product.getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.logo)
                            .into(productImage,  new Callback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                    // The product is checked again before the retry. This second
                                    // request has no offline policy, so Picasso may fetch the
                                    // image over the network.
                                    if (product != null && product.getImage() != null && !product.getImage().isEmpty()){
                                        Picasso.with(activity)
                                                .load(Constants.APP_BASE_IMAGE + product.getImage())
                                                .placeholder(R.drawable.logo)
                                                .into(productImage,  new Callback() {

                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // If the network request fails as well, the logo
                                                        // drawable becomes the final picture.
                                                        productImage.setImageResource(R.drawable.logo);
                                                    }

                                                });
                                    }
                                }
                            });
                } else {
                    productImage.setVisibility(View.GONE);
                }
            } else {
                productImage.setVisibility(View.GONE);
            }

            // show() is skipped when there is no activity. Any exception it throws is printed, so
            // build() still returns a wrapper even if nothing appeared.
            try {
                if (activity != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The wrapper copies the builder's fields at this moment, so later changes to the
            // Builder are not seen through it.
            return new AddToCartDialog(this);
        }
    }

}
