/*
 * Binds each ordered item (an Ads entry) of one order into a RecyclerView row, showing its name
 * and price with the country currency, quantity, optional size, colour, note and delivered date, a
 * product image and a status tracker. onBindViewHolder reads the item at the given position. A
 * first switch on getStatus picks either the three-step progress tracker or the cancelled panel. A
 * second switch on getAction then runs and can override code_lay visibility. The ViewHolder wires
 * its click listeners once and resolves the item at click time through getItem. Product views open
 * ProductViewActivity, viewCode and reportOrder go to the OnDriverOrderClickListener, and RateLay
 * opens ProductCommentActivity.
 */
package com.zallatra.ui.adapters.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.model.Stores2;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.interfaces.OnDriverOrderClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

/**
 * There is a single view type, so every holder this adapter creates and binds is its own inner
 * ViewHolder.
 */
public class OrdersDetailsProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rebuilt on every bind and used only to read the country currency code for the price text.
     */
    Settings settings;
    private final Activity mContext;
    /**
     * Holds the caller's list by reference, not a copy, so the caller's changes to it show up
     * here. It may be null, in which case getItemCount reports 0.
     */
    private ArrayList<Ads> mValues;
    /**
     * Not used while binding; it is only passed through to the listener callbacks, so every row
     * reports the same Stores2.
     */
    private Stores2 stores;
    /**
     * Called without a null check from the viewCode and reportOrder clicks, so it must be non-null
     * if those views can be tapped.
     */
    private OnDriverOrderClickListener onDriverOrderClickListener;

    public OrdersDetailsProductsAdapter(ArrayList<Ads> mValues, Stores2 stores, Activity mContext, OnDriverOrderClickListener onDriverOrderClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.stores = stores;
        this.onDriverOrderClickListener = onDriverOrderClickListener;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_details_products, parent, false);
        // Runs once for each holder created, not once for the adapter, so it repeats as the
        // RecyclerView grows its pool.
        Spork.bind(this);
        return new OrdersDetailsProductsAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // This cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        final ViewHolder holder = (ViewHolder) baseHolder;
        settings = new Settings(mContext);

        // Price is written only when a name exists. Otherwise both views keep whatever text the
        // recycled holder already held. The price text is the price, a space and the currency
        // code, e.g. 25 with "USD" gives "25 USD".
        if (mValues.get(position).getName() != null) {
            holder.product_name.setText(mValues.get(position).getName());
            holder.product_price.setText(mValues.get(position).getPrice() + " " + settings.getCountry().getCurrency_code());
        }

        // The label comes from R.string.qnt, so a quantity of 3 shows as that label, ": " and 3.
        holder.quantity.setText(mContext.getResources().getString(R.string.qnt) + ": " + mValues.get(position).getQuantity());

        // The whole sizeLay is hidden in the else branch, not just the text, so a recycled row
        // never shows a previous item's size.
        if (mValues.get(position).getSize_obj() != null && mValues.get(position).getSize_obj().getValue() != null && !mValues.get(position).getSize_obj().getValue().isEmpty()) {
            holder.size.setText(mValues.get(position).getSize_obj().getValue());
            holder.sizeLay.setVisibility(View.VISIBLE);
        } else {
            holder.sizeLay.setVisibility(View.GONE);
        }

        if (mValues.get(position).getColor_obj() != null && mValues.get(position).getColor_obj().getColor() != null && !mValues.get(position).getColor_obj().getColor().isEmpty()) {
            try {
                // Only values that contain "#" or "-" reach parseColor, after every "-" becomes
                // "#". A parse failure is caught and colorLay is hidden, so no stale tint is shown.
                if(mValues.get(position).getColor_obj().getColor().contains("#") || mValues.get(position).getColor_obj().getColor().contains("-")) {
                    String colorst = mValues.get(position).getColor_obj().getColor().replace("-", "#");
                    // Example: "-FF8800" becomes "#FF8800" and is parsed to a colour. A value such
                    // as "FF-00" becomes "FF#00", which fails to parse and lands in the catch.
                    holder.color.setColorFilter(Color.parseColor(colorst));
                }
                holder.colorLay.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.colorLay.setVisibility(View.GONE);
            }
        } else {
            holder.colorLay.setVisibility(View.GONE);
        }

        // Concatenating with "" turns the note into a String for setText. An empty note hides the
        // view just as null does.
        if (mValues.get(position).getCustomer_note() != null && !mValues.get(position).getCustomer_note().isEmpty()) {
            holder.customer_note.setText("" + mValues.get(position).getCustomer_note());
            holder.customer_note.setVisibility(View.VISIBLE);
        } else {
            holder.customer_note.setVisibility(View.GONE);
        }

        // The delivered date is shown as the raw string from the model, with no parsing or
        // formatting.
        if (mValues.get(position).getDelivered_date() != null && !mValues.get(position).getDelivered_date().isEmpty()) {
            holder.date_tv.setText(mValues.get(position).getDelivered_date());
            holder.date_tv.setVisibility(View.VISIBLE);
        } else {
            holder.date_tv.setVisibility(View.GONE);
        }

        // Uses the bounds-checked getItem, so an out-of-range position falls to the else branch
        // and shows the logo. The progress indicator stays visible until one of the callbacks
        // below hides it.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            holder.image_indicator.setVisibility(View.VISIBLE);
            // Try the offline cache first, then fall back to a network load
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(holder.product_image, new Callback() {

                        @Override
                        public void onSuccess() {
                            holder.image_indicator.setVisibility(View.GONE);
                        }

                        // The cached copy was missing. The item is re-read because this runs later
                        // and the list may have changed since the bind.
                        @Override
                        public void onError() {
                            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                                // Without NetworkPolicy.OFFLINE, this second request may go to the
                                // network.
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(holder.product_image, new Callback() {

                                            @Override
                                            public void onSuccess() {
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Both loads failed, so the logo replaces the
                                                // placeholder and the spinner is hidden so the row
                                                // does not look like it is still loading.
                                                holder.product_image.setImageResource(R.drawable.logo);
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // With no image path, no request is made and the spinner is hidden right away.
            holder.product_image.setImageResource(R.drawable.logo);
            holder.image_indicator.setVisibility(View.GONE);
        }

        // Status picks how the row looks. 0 to 2 show the tracker with more steps lit as the value
        // rises. 3 to 6 hide the tracker and show the cancelled panel with a matching string. Any
        // other value changes nothing here, so a recycled holder keeps its previous tracker state.
        switch (mValues.get(position).getStatus()) {

            // Only the processing step is lit; shipped and delivered show gray checks and all four
            // connector lines are gray.
            case 0:
                holder.code_lay.setVisibility(View.VISIBLE);
                holder.progress_lay.setVisibility(View.VISIBLE);
                holder.cancelled_lay.setVisibility(View.GONE);

                holder.processing_img.setImageResource(R.drawable.ic_order_pending);
                holder.delivered_img.setImageResource(R.drawable.ic_whitecheck_gray);
                holder.shipped_img.setImageResource(R.drawable.ic_whitecheck_gray);
                holder.shipped_line.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));
                holder.shipped_line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));
                holder.delivered_line.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));
                holder.delivered_line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));

                break;
            // The shipped step is lit and its two lines take the prescription_pending colour; the
            // delivered step and its lines stay gray.
            case 1:
                holder.code_lay.setVisibility(View.VISIBLE);
                holder.progress_lay.setVisibility(View.VISIBLE);
                holder.cancelled_lay.setVisibility(View.GONE);

                holder.processing_img.setImageResource(R.drawable.ic_order_pending);
                holder.shipped_img.setImageResource(R.drawable.ic_order_shipped);
                holder.delivered_img.setImageResource(R.drawable.ic_whitecheck_gray);

                holder.shipped_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.shipped_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.delivered_line.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));
                holder.delivered_line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));

                break;
            // All three steps are lit and code_lay is hidden. The action switch below may still
            // show code_lay again.
            case 2:
                holder.code_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.VISIBLE);

                holder.processing_img.setImageResource(R.drawable.ic_order_pending);
                holder.shipped_img.setImageResource(R.drawable.ic_order_shipped);
                holder.delivered_img.setImageResource(R.drawable.ic_order_delivered);
                holder.shipped_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.shipped_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.delivered_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_delivered));
                holder.delivered_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_delivered));

                break;
            // Cases 3 to 6 differ only in the text on the cancelled panel. The tracker images are
            // not reset because progress_lay is hidden.
            case 3:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.OutOfStock));

                break;

            case 4:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.rejected));
                break;

            case 5:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.returnedOrder));
                break;
            case 6:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.cancelled));
                break;


        }
        // Set for every row regardless of status, so the rating bar never keeps a recycled row's
        // value.
        holder.customer_rate.setRating(mValues.get(position).getRate());


        // Runs after the status switch, so it has the final say on code_lay. For example, status 2
        // hides it but action 0 shows it again. Actions 1 to 4 hide it, and any other value keeps
        // what the status switch chose.
        switch (mValues.get(position).getAction()) {
            case 0:
                holder.code_lay.setVisibility(View.VISIBLE);
                break;

            case 1:
            case 2:
            case 4:
                holder.code_lay.setVisibility(View.GONE);

                break;

            case 3:

                holder.code_lay.setVisibility(View.GONE);

                break;
            default:
                break;
        }


    }

    @Override
    public int getItemCount() {
        // A null list gives 0 items, so onBindViewHolder is never called with a null mValues.
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Returns null for any index outside 0..size-1, including RecyclerView.NO_POSITION (-1), which
     * getAdapterPosition returns while a holder is being removed or before layout is done. Callers
     * check for null instead of catching exceptions.
     */
    private Ads getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        }
        return null;
    }

    /**
     * It is a non-static inner class, so it shares the adapter's mValues, mContext, stores and
     * listener. Listeners are set once per holder and find the current item at click time, so they
     * stay correct after the holder is rebound to another position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView size;
        private final AppCompatImageView color;
        private final View sizeLay;
        private final View colorLay;
        private final TextView quantity;
        private final TextView customer_note;
        private final AppCompatRatingBar customer_rate;
        private final TextView product_price;
        private final TextView product_name;
        private final AppCompatImageView product_image;
        private final ProgressBar image_indicator;
        private final TextView viewCode;
        private final TextView reportOrder;
        private final View code_lay;
        private final TextView date_tv;
        private final View RateLay;
        private final TextView cancelled_text;
        private final View cancelled_lay;
        private final View progress_lay;
        private final AppCompatImageView processing_img;
        private final AppCompatImageView shipped_img;
        private final AppCompatImageView delivered_img;
        private final View delivered_line;
        private final View delivered_line2;
        private final View shipped_line;
        private final View shipped_line2;


        public ViewHolder(View view) {

            super(view);
            mView = view;
            // Each cast assumes the matching view type in item_order_details_products. A different
            // type there throws ClassCastException when the holder is created.
            size = (TextView) view.findViewById(R.id.size);
            color = (AppCompatImageView) view.findViewById(R.id.color);
            sizeLay = view.findViewById(R.id.sizeLay);
            colorLay = view.findViewById(R.id.colorLay);
            quantity = (TextView) view.findViewById(R.id.quantity);
            customer_note = (TextView) view.findViewById(R.id.customer_note);
            customer_rate = (AppCompatRatingBar) view.findViewById(R.id.customer_rate);
            product_price = (TextView) view.findViewById(R.id.product_price);
            product_name = (TextView) view.findViewById(R.id.product_name);
            product_image = (AppCompatImageView) view.findViewById(R.id.product_image);
            image_indicator = (ProgressBar) view.findViewById(R.id.image_indicator);
            viewCode = (TextView) view.findViewById(R.id.viewCode);
            reportOrder = (TextView) view.findViewById(R.id.reportOrder);
            code_lay = view.findViewById(R.id.code_lay);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            RateLay = view.findViewById(R.id.RateLay);
            cancelled_text = (TextView) view.findViewById(R.id.cancelled_text);
            cancelled_lay = view.findViewById(R.id.cancelled_lay);
            progress_lay = view.findViewById(R.id.progress_lay);
            processing_img = (AppCompatImageView) view.findViewById(R.id.processing_img);
            shipped_img = (AppCompatImageView) view.findViewById(R.id.shipped_img);
            delivered_img = (AppCompatImageView) view.findViewById(R.id.delivered_img);
            delivered_line = view.findViewById(R.id.delivered_line);
            delivered_line2 = view.findViewById(R.id.delivered_line2);
            shipped_line = view.findViewById(R.id.shipped_line);
            shipped_line2 = view.findViewById(R.id.shipped_line2);

            // Opens the product screen for the tapped item. The ProductsSwipe gets the item id, 0,
            // and the list from Tools.getProductsList for this item along with its size. The raw
            // adapter position and the id as a String go as separate extras. Tools.getProductsList
            // is called twice, so both arguments must come from the same unchanged list.
            product_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductViewActivity.class);
                        intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(), 0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("product_id", "" + getItem(getAdapterPosition()).getId());
                        mContext.startActivity(intent);
                    }
                }
            });

            // Same navigation as the name click, so tapping the price opens the same product
            // screen.
            product_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductViewActivity.class);
                        intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(), 0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("product_id", "" + getItem(getAdapterPosition()).getId());
                        mContext.startActivity(intent);
                    }
                }
            });

            // Same navigation again, so the whole name, price and image area behaves as one link.
            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductViewActivity.class);
                        intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(), 0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("product_id", "" + getItem(getAdapterPosition()).getId());
                        mContext.startActivity(intent);
                    }
                }
            });

            // Hands the tap to the listener with the shared stores, the current item and its
            // adapter position. The null check skips taps made while the holder has no position.
            viewCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onDriverOrderClickListener.onReadCodeClick(stores, getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }

            });


            // Same pattern as viewCode, but calls onRejectClick.
            reportOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onDriverOrderClickListener.onRejectClick(stores, getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }

            });

            // Only the item is passed, under the "product" key. putExtra needs Ads to be
            // Parcelable or Serializable for this to compile.
            RateLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {


                        Intent intent = new Intent(mContext, ProductCommentActivity.class);
                        intent.putExtra("product", getItem(getAdapterPosition()));
                        mContext.startActivity(intent);
                    }
                }

            });

        }

    }
}
