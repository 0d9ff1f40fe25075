/*
 * Binds a list of Ads items into rows that each show one ordered product: name, price with
 * currency, quantity, an optional size and colour swatch, and a thumbnail. onBindViewHolder reads
 * each item both straight from mValues and through the bounds-checked getItem. The thumbnail click
 * listener in ViewHolder resolves the row through getItem and getAdapterPosition at tap time and
 * opens a full image screen. Thumbnails load with Picasso from cache only first, then from the
 * network, then fall back to the logo.
 */
package com.zallatra.ui.adapters.driver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class DriverOrdersProductsUnPaidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for string resources, Settings, Picasso and starting the image activity.
     */
    private final Context mContext;
    private List<Ads> mValues;
    Settings settings;

    public DriverOrdersProductsUnPaidAdapter(List<Ads> mValues, Context c) {
        this.mValues = mValues;
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver_order_details_products, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        // A new Settings is built on every bind, and its country supplies the currency code for
        // the price.
        settings=new Settings(mContext);

        // Name and price are set together when the name is non-null, and cleared otherwise. The price is
        // followed by the currency code of the country stored in Settings, e.g. "12.5 " + code.
        if (mValues.get(position).getName() != null) {
            viewHolder.product_name.setText(mValues.get(position).getName());
            viewHolder.product_price.setText(mValues.get(position).getPrice() + " " + settings.getCountry().getCurrency_code());
        } else {
            viewHolder.product_name.setText("");
            viewHolder.product_price.setText("");
        }

        // Produces text such as the qnt string followed by ": 3" for a quantity of 3.
        viewHolder.quantity.setText(mContext.getResources().getString(R.string.qnt) + ": " + mValues.get(position).getQuantity());

        // Size is shown only when the size object and its value are non-null and non-empty.
        // Otherwise the row is hidden, so a recycled view does not keep an earlier item's size.
        if (mValues.get(position).getSize_obj() != null && mValues.get(position).getSize_obj().getValue() != null && !mValues.get(position).getSize_obj().getValue().isEmpty()) {
            viewHolder.size.setText(mValues.get(position).getSize_obj().getValue());
            viewHolder.sizeLay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sizeLay.setVisibility(View.GONE);
        }

        if (mValues.get(position).getColor_obj() != null && mValues.get(position).getColor_obj().getColor() != null && !mValues.get(position).getColor_obj().getColor().isEmpty()) {
            try {
                // A tint is applied only when the string contains "#", after any "-" is replaced
                // with "#". If parsing fails, the exception is logged and the row stays visible
                // with the swatch's existing tint.
                if (mValues.get(position).getColor_obj().getColor().contains("#")) {
                    String color = mValues.get(position).getColor_obj().getColor().replace("-", "#");
                    viewHolder.color.setColorFilter(Color.parseColor(color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.colorLay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.colorLay.setVisibility(View.GONE);
        }

        // The first request uses NetworkPolicy.OFFLINE, so only a cached copy can succeed. The
        // spinner is hidden once an image is shown.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            viewHolder.image_indicator.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(viewHolder.product_image, new Callback() {
                @Override
                public void onSuccess() {
                    viewHolder.image_indicator.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Re-reads the item at the captured position, because this callback runs after
                    // the bind has returned. The retry drops the offline policy so the image can
                    // come from the network.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo).into(viewHolder.product_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.image_indicator.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // When both cache and network fail, the logo is shown and the
                                // spinner is hidden.
                                viewHolder.product_image.setImageResource(R.drawable.logo);
                                viewHolder.image_indicator.setVisibility(View.GONE);
                            }
                        });


                    }
                }
            });
        } else {
            // With no item or no image path, the logo is shown directly and no request is made.
            viewHolder.product_image.setImageResource(R.drawable.logo);
            viewHolder.image_indicator.setVisibility(View.GONE);
        }

        // The code, read-code, enter-code and reject controls in the shared row layout are hidden
        // for every row of this adapter.
        viewHolder.readCode.setVisibility(View.GONE);
        viewHolder.enterCode.setVisibility(View.GONE);
        viewHolder.reject.setVisibility(View.GONE);
        viewHolder.code_lay.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated layout and attaches the thumbnail click handler
     * there rather than in each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView quantity;
        private final TextView product_price;
        private final TextView product_name;
        private final ImageView product_image;
        private final ProgressBar image_indicator;

        private final View sizeLay;
        private final TextView size;

        private final View colorLay;
        private final ImageView color;
        private final View code_lay;
        private final TextView readCode;
        private final TextView enterCode;
        private final TextView reject;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            code_lay=view.findViewById(R.id.code_lay);
            size=view.findViewById(R.id.size);
            color=view.findViewById(R.id.color);
            sizeLay=view.findViewById(R.id.sizeLay);
            colorLay=view.findViewById(R.id.colorLay);
            quantity = (TextView) view.findViewById(R.id.quantity);
            product_price = (TextView) view.findViewById(R.id.product_price);
            product_name = (TextView) view.findViewById(R.id.product_name);
            product_image = (ImageView) view.findViewById(R.id.product_image);
            image_indicator = (ProgressBar) view.findViewById(R.id.image_indicator);

            readCode=view.findViewById(R.id.readCode);
            enterCode=view.findViewById(R.id.enterCode);
            reject=view.findViewById(R.id.reject);


            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return -1 for a row being removed. getItem maps that
                    // to null, so no activity starts. The full URL is passed under the "image"
                    // extra.
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getImage() != null) {
                        Intent i = new Intent(mContext, ProductImage2Activity.class);
                        i.putExtra("image", Constants.APP_BASE_IMAGE + getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(i);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a null list or any position outside 0 to size-1. For a list of 3, positions
     * -1 and 3 both give null.
     */
    private Ads getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        } else {
            return null;
        }
    }

}
