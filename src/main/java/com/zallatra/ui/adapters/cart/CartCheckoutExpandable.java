/*
 * Shows a checkout cart as a two-level list: each group row is one Checkout with its name,
 * delivery fee, optional fast-delivery fee and delivery error, and each child row is one of that
 * checkout's products with image, name, quantity, price, currency, size, color and note. The
 * checkout list, the fast flag and the click listener come in through the constructor and are read
 * on every bind. As a result, changes made to that list appear once the host list view redraws.
 * Remove icons on both row kinds only call the listener, and the adapter itself never changes the
 * list. The settings field is rebuilt on every row bind and supplies the currency code shown next
 * to prices.
 */
package com.zallatra.ui.adapters.cart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Checkout;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnCheckoutClickListener;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartCheckoutExpandable extends BaseExpandableListAdapter {

    /**
     * Used as the Context for inflating rows, reading string resources, building Settings and
     * loading images with Picasso.
     */
    private final AppActivity appCompatActivity;
    /**
     * Holds the caller's list itself, not a copy, so every count and row reads whatever that list
     * holds at bind time.
     */
    private ArrayList<Checkout> cartList;
    /**
     * Only the value 1 lets group rows show the fast-delivery fee and icon; any other value hides
     * them even when a fee is present.
     */
    int fast;
    OnCheckoutClickListener onCheckoutClickListener;
    /**
     * Reassigned on every getGroupView and getChildView call, so it always reflects the stored
     * settings at the moment a row is drawn.
     */
    Settings settings;

    public CartCheckoutExpandable(AppActivity appCompatActivity,ArrayList<Checkout> checkoutsList,int fast,OnCheckoutClickListener  onCheckoutClickListener) {
        this.appCompatActivity = appCompatActivity;
        this.cartList = checkoutsList;
        this.fast = fast;
        this.onCheckoutClickListener = onCheckoutClickListener;
    }

    /**
     * Ids are not stable, which matches getGroupId and getChildId returning 0 for every position.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so the list view shows nothing.
        return cartList!=null ? cartList.size() :0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null or empty list, a null checkout or a null product list;
        // groupPosition must still be below the list size, since get throws otherwise.
        return cartList!=null && cartList.size() >0 && cartList.get(groupPosition)!=null && cartList.get(groupPosition).getProducts()!=null ? cartList.get(groupPosition).getProducts().size() :0;

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Range-checked: a position below 0 or at least the size, for example 3 in a list of 3,
        // returns null instead of throwing.
        return cartList!=null && cartList.size()> groupPosition && groupPosition>=0 ? cartList.get(groupPosition) :null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getGroup, this does no checks, so positions must be within the reported counts
        // and the product list must be non-null.
        return cartList.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new row and sets every field again.
        LayoutInflater infalInflater = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = infalInflater.inflate(R.layout.item_cart_checkout, parent, false);

        settings = new Settings(appCompatActivity);
        // With no country or no currency code, the code falls back to an empty string, so fee
        // texts end with the amount and a trailing space.
        String currencyCode = settings.getCountry() != null && settings.getCountry().getCurrency_code() != null ? settings.getCountry().getCurrency_code() : "";

        TextView deliveryFees = (TextView) rowView.findViewById(R.id.delivery_fees);
        TextView deliveryFast = (TextView) rowView.findViewById(R.id.delivery_fast);
        ImageView deliveryFastIcon = rowView.findViewById(R.id.delivery_fast_icon);
        View deliveryErrorLay =  rowView.findViewById(R.id.delivery_error_lay);
        ImageView removeFromCart = rowView.findViewById(R.id.remove_from_cart);


        // A price of "15" with code "USD" reads "<deliveryBill>: 15 USD". INVISIBLE rather than
        // GONE keeps the fee's space, so row layout does not shift between groups.
        if (cartList.get(groupPosition).getDelivery_price() != null && !cartList.get(groupPosition).getDelivery_price().isEmpty()) {
            deliveryFees.setText(appCompatActivity.getResources().getString(R.string.deliveryBill) + ": "+ cartList.get(groupPosition).getDelivery_price() + " "+ currencyCode);
            deliveryFees.setVisibility(View.VISIBLE);
        } else {
            deliveryFees.setVisibility(View.INVISIBLE);
        }

        // Both conditions are needed: a non-empty fast fee alone is hidden unless the adapter was
        // built with fast equal to 1.
        if (cartList.get(groupPosition).getFast_delivery() != null && !cartList.get(groupPosition).getFast_delivery().isEmpty() && fast == 1) {
            deliveryFast.setText(appCompatActivity.getResources().getString(R.string.delivery_fast) + ": " +cartList.get(groupPosition).getFast_delivery() + " "+ currencyCode);
            deliveryFast.setVisibility(View.VISIBLE);
            deliveryFastIcon.setVisibility( View.VISIBLE);
        } else {
            deliveryFast.setVisibility( View.INVISIBLE);
            deliveryFastIcon.setVisibility( View.INVISIBLE);
        }

        TextView deliveryError = rowView.findViewById(R.id.delivery_error);

        // A group-level error shows the error block and the store remove icon together; GONE
        // collapses both so rows without errors are shorter.
        if (cartList.get(groupPosition).getDelivery_error() != null && !cartList.get(groupPosition).getDelivery_error().isEmpty()) {
            deliveryError.setText("" +cartList.get(groupPosition).getDelivery_error());
            deliveryErrorLay.setVisibility( View.VISIBLE);
            removeFromCart.setVisibility( View.VISIBLE);
        } else {
            deliveryErrorLay.setVisibility( View.GONE);
            removeFromCart.setVisibility( View.GONE);
        }

        TextView deliveryZone = (TextView) rowView.findViewById(R.id.delivery_zone);
        deliveryZone .setText(cartList.get(groupPosition).getName() );

        // The checkout is looked up from the list when the icon is tapped, using the position
        // captured at bind time, and handed whole to onStoreRemove.
        removeFromCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckoutClickListener.onStoreRemove(cartList.get(groupPosition));
            }
        });

        return rowView;
    }

    /**
     * Products are read as Ads, so any other element type throws ClassCastException. Positions
     * must be within the counts reported above.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = infalInflater.inflate(R.layout.item_cart_checkout_product, parent, false);

        // Rebuilt here so the currency code read further down matches the current settings.
        settings = new Settings(appCompatActivity);

        ImageView product_image = rowView.findViewById(R.id.product_image);
        ImageView colorImage = (ImageView) rowView.findViewById(R.id.itemColor);
        ImageView removeFromCart = rowView.findViewById(R.id.remove_from_cart);

        RelativeLayout sizeLayout = (RelativeLayout) rowView.findViewById(R.id.sizeLay);

        RelativeLayout colorLayout = (RelativeLayout) rowView.findViewById(R.id.colorLay);
        final ProgressBar image_indicator = rowView.findViewById(R.id.image_indicator);

        TextView sizeText = rowView.findViewById(R.id.size);
        TextView productName = rowView.findViewById(R.id.product_name);
        TextView productQuantity = rowView.findViewById(R.id.product_quantity);
        TextView productPrice = rowView.findViewById(R.id.product_price);
        TextView currency = rowView.findViewById(R.id.currency);
        TextView customerNote = (TextView) rowView.findViewById(R.id.customer_note);
        TextView deliveryError= rowView.findViewById(R.id.delivery_error);
        View deliveryErrorLay =  rowView.findViewById(R.id.delivery_error_lay);


        // A product-level error shows its own message and the item remove icon; a null product
        // skips this and hides both.
        if (
                cartList.get(groupPosition).getProducts().get(childPosition) != null
                        && cartList.get(groupPosition).getProducts().get(childPosition).getDelivery_error()!=null
                        && !cartList.get(groupPosition).getProducts().get(childPosition).getDelivery_error().isEmpty()

        ) {
            deliveryError.setText("" +cartList.get(groupPosition).getProducts().get(childPosition).getDelivery_error());
            deliveryErrorLay.setVisibility( View.VISIBLE);
            removeFromCart.setVisibility( View.VISIBLE);
        } else {
            deliveryErrorLay.setVisibility( View.GONE);
            removeFromCart.setVisibility( View.GONE);
        }

        // The note is hidden when null or empty, so only products with a note take up space for
        // it.
        if (
                cartList.get(groupPosition).getProducts().get(childPosition).getCustomer_note() != null
                        && !cartList.get(groupPosition).getProducts().get(childPosition).getCustomer_note().isEmpty()
        ) {
            customerNote.setText("" + cartList.get(groupPosition).getProducts().get(childPosition).getCustomer_note());
            customerNote.setVisibility(View.VISIBLE);
        } else {
            customerNote.setVisibility(View.GONE);
        }

        // Runs after the product check on purpose: a group-level error makes the item remove icon
        // visible even when the product itself has no error and the earlier branch hid it.
        if (cartList.get(groupPosition).getDelivery_error() != null && !cartList.get(groupPosition).getDelivery_error().isEmpty() ) {
            removeFromCart.setVisibility( View.VISIBLE);
        }
        // onItemRemove gets the checkout, its group position, the product and its child position,
        // all read from the list at tap time.
        removeFromCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckoutClickListener.onItemRemove(cartList.get(groupPosition),groupPosition, cartList.get(groupPosition).getProducts().get(childPosition),childPosition);
            }
        });

        // This is the only place the progress indicator is made visible; every callback below
        // hides it again once an image or the logo is in place.
        if (cartList.get(groupPosition).getProducts().get(childPosition) != null && cartList.get(groupPosition).getProducts().get(childPosition).getImage()!=null && !cartList.get(groupPosition).getProducts().get(childPosition).getImage().isEmpty()){
            image_indicator.setVisibility(View.VISIBLE);
            Picasso.with(appCompatActivity)
                    .load(Constants.APP_BASE_IMAGE + cartList.get(groupPosition).getProducts().get(childPosition).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(product_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            image_indicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (
                                    cartList.get(groupPosition).getProducts().get(childPosition) != null && cartList.get(groupPosition).getProducts().get(childPosition).getImage()!=null && !cartList.get(groupPosition).getProducts().get(childPosition).getImage().isEmpty()

                                    )
                                Picasso.with(appCompatActivity)
                                        .load(Constants.APP_BASE_IMAGE + cartList.get(groupPosition).getProducts().get(childPosition).getImage())
                                        .networkPolicy(NetworkPolicy.OFFLINE)
                                        .placeholder(R.drawable.logo)
                                        .into(product_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                image_indicator.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                product_image.setImageResource(R.drawable.logo);
                                                image_indicator.setVisibility(View.GONE);
                                            }
                                        });
                        }
                    });
        }


        // Loads from Picasso's cache first with the logo as placeholder; with no image path the
        // logo is set directly and the indicator hidden.
        if (cartList.get(groupPosition) != null && cartList.get(groupPosition).getProducts() != null && cartList.get(groupPosition).getProducts().get(childPosition) != null && cartList.get(groupPosition).getProducts().get(childPosition).getImage()!=null && !cartList.get(groupPosition).getProducts().get(childPosition).getImage().isEmpty()
                ) {
            Picasso.with(appCompatActivity)
                    .load(Constants.APP_BASE_IMAGE + cartList.get(groupPosition).getProducts().get(childPosition).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(product_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            image_indicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            // Offline cache missed: retry with network allowed
                            if (
                                    cartList.get(groupPosition) != null && cartList.get(groupPosition).getProducts() != null
                                            && cartList.get(groupPosition).getProducts().get(childPosition) != null && cartList.get(groupPosition).getProducts().get(childPosition).getImage()!=null && !cartList.get(groupPosition).getProducts().get(childPosition).getImage().isEmpty()

                                    )
                                Picasso.with(appCompatActivity)
                                        .load(Constants.APP_BASE_IMAGE + cartList.get(groupPosition).getProducts().get(childPosition).getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(product_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                image_indicator.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Both the cache load and the network load failed,
                                                // so the logo stays as the final image.
                                                product_image.setImageResource(R.drawable.logo);
                                                image_indicator.setVisibility(View.GONE);
                                            }
                                        });
                        }
                    });

        } else {
            product_image.setImageResource(R.drawable.logo);
            image_indicator.setVisibility(View.GONE);

        }


        productName.setText(cartList.get(groupPosition).getProducts().get(childPosition).getName());


        if (cartList.get(groupPosition).getProducts() != null && cartList.get(groupPosition).getProducts().get(childPosition) != null) {
            // Prefixing with an empty string turns the value into text, so it never reaches the
            // resource-id overload of setText.
            productQuantity.setText("" + cartList.get(groupPosition).getProducts().get(childPosition).getQuantity());
        }




        // The total price wins over the unit price: a product with total 30 and price 10 shows 30.
        // With both null the text keeps its layout value.
        if (cartList.get(groupPosition).getProducts() != null && cartList.get(groupPosition).getProducts().get(childPosition).getTotal_price() != null) {
            productPrice.setText("" + cartList.get(groupPosition).getProducts().get(childPosition).getTotal_price());
        } else if (cartList.get(groupPosition).getProducts() != null && cartList.get(groupPosition).getProducts().get(childPosition).getPrice() != null) {
            productPrice.setText("" + cartList.get(groupPosition).getProducts().get(childPosition).getPrice());
        }


        // Without a currency code the currency view keeps whatever text the layout gives it.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            currency.setText(settings.getCountry().getCurrency_code());
        }

        // The size block appears only for a non-empty size value; otherwise it collapses.
        if (cartList.get(groupPosition).getProducts().get(childPosition).getSize_obj() != null && cartList.get(groupPosition).getProducts().get(childPosition).getSize_obj().getValue() != null && !cartList.get(groupPosition).getProducts().get(childPosition).getSize_obj().getValue().isEmpty()) {
            sizeText.setText(cartList.get(groupPosition).getProducts().get(childPosition).getSize_obj().getValue());
            sizeLayout.setVisibility( View.VISIBLE);
        } else {
            sizeLayout.setVisibility( View.GONE);
        }

        // The color block is shown for any non-empty color string, even when no tint ends up being
        // applied.
        if (cartList.get(groupPosition).getProducts().get(childPosition).getColor_obj() != null && cartList.get(groupPosition).getProducts().get(childPosition).getColor_obj().getColor() != null && !cartList.get(groupPosition).getProducts().get(childPosition).getColor_obj().getColor().isEmpty()) {
            // Color.parseColor throws IllegalArgumentException on unparsable text such as "#XYZ";
            // the catch logs it and the block stays visible without a tint.
            try {
                // Only values containing '#' are parsed, for example "#FF0000" tints the swatch
                // red; other strings leave the image untinted.
                if(cartList.get(groupPosition).getProducts().get(childPosition).getColor_obj().getColor().contains("#")){
                    colorImage.setColorFilter(Color.parseColor(cartList.get(groupPosition).getProducts().get(childPosition).getColor_obj().getColor().replace("-","#")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            colorLayout.setVisibility( View.VISIBLE);
        } else {
            colorLayout.setVisibility( View.GONE);
        }

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every product row counts as selectable, so taps on children reach the list view's
        // child-click handling.
        return true;
    }

}
