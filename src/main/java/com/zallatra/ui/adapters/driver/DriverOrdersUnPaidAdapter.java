/*
 * Shows a list of Order objects as rows with total price, currency, customer name and photo,
 * address, date, phone, order id and a colour-coded status. Each bind reads the order from mValues
 * and, for the customer fields, through the bounds-checked getItem. Row taps go from the
 * ViewHolder to the OnStoreUnPaidOrderClickListener given to the constructor, together with the
 * order and its adapter position. Customer photos are loaded with Picasso from cache only first,
 * then from the network, then replaced by a placeholder.
 */
package com.zallatra.ui.adapters.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Order;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnStoreUnPaidOrderClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class DriverOrdersUnPaidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Invoked on every row tap with no null check, so the constructor must receive a non-null
     * listener.
     */
    OnStoreUnPaidOrderClickListener OnStoreOrderClickListener;
    private List<Order> mValues;
    private Settings settings;

    public DriverOrdersUnPaidAdapter(List<Order> mValues, Context c, OnStoreUnPaidOrderClickListener onStoreOrderClickListener) {
        this.mValues = mValues;
        mContext = c;
        this.OnStoreOrderClickListener = onStoreOrderClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver_order_unpaid, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        // A new Settings is built on every bind. Its country supplies the currency text.
        settings = new Settings(mContext);

        // The price is set only for a non-empty total_price. Otherwise the price text is
        // cleared.
        if (mValues.get(position).getTotal_price() != null && !mValues.get(position).getTotal_price().isEmpty()) {
            viewHolder.price.setText("" + mValues.get(position).getTotal_price());
        } else {
            viewHolder.price.setText("");
        }

        // When the country or its code is missing, the currency view is left unchanged. It keeps
        // whatever text the layout or an earlier bind gave it.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            viewHolder.currency.setText(settings.getCountry().getCurrency_code());
        }

        // The name is cleared first, so a user without a name does not show the name from a row
        // this view displayed before.
        viewHolder.name.setText("");
        if (getItem(position) != null && getItem(position).getUser() != null) {
            if (mValues.get(position).getUser() != null && mValues.get(position).getUser().getName() != null && !mValues.get(position).getUser().getName().isEmpty()) {
                viewHolder.name.setText(mValues.get(position).getUser().getName());
            }

            if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !getItem(position).getUser().getImage().isEmpty()) {
                // The cache-only first attempt gives a fast result for photos already fetched.
                // Success needs no further work, because Picasso has already set the image.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(viewHolder.customer_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Runs after the bind has returned, so the order at the captured position
                        // is checked again before the network retry.
                        if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !getItem(position).getUser().getImage().isEmpty()) {

                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage())
                                    .placeholder(R.drawable.ic_placeholder_image).into(viewHolder.customer_image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // When both the cache and the network attempt fail, the
                                    // placeholder is set.
                                    viewHolder.customer_image.setImageResource(R.drawable.ic_placeholder_image);
                                }
                            });
                        }
                    }
                });
            } else {
                // Cancelling any pending request on this recycled ImageView stops a load started
                // by an earlier bind from overwriting the placeholder.
                Picasso.with(mContext).cancelRequest(viewHolder.customer_image);
                viewHolder.customer_image.setImageResource(R.drawable.ic_placeholder_image);
            }

        } else {
            // Reached only when the order or its user is missing. An order whose user has no image
            // gets the placeholder in the inner else above.
            viewHolder.customer_image.setImageResource(R.drawable.ic_placeholder_image);
        }

        // The address is shown only when non-empty, after passing through Tools.removeWords with
        // "null". Otherwise the view is hidden.
        if (mValues.get(position).getAddress() != null && mValues.get(position).getAddress().getAddress() != null && !mValues.get(position).getAddress().getAddress().isEmpty()) {
            viewHolder.address.setText(Tools.removeWords(mValues.get(position).getAddress().getAddress(), "null"));
            viewHolder.address.setVisibility(View.VISIBLE);
        } else {
            viewHolder.address.setVisibility(View.GONE);
        }

        if (mValues.get(position).getCreated_at() != null && !mValues.get(position).getCreated_at().isEmpty()) {
            // A non-empty created_at is formatted by Tools.convertDateDriver. A missing or empty
            // value clears the date text.
            viewHolder.date_tv.setText(Tools.convertDateDriver(mValues.get(position).getCreated_at()));
        } else {
            viewHolder.date_tv.setText("");
        }

        // The phone is hidden when missing or empty, so recycled rows do not show an old number.
        if (mValues.get(position).getMobile() != null && !mValues.get(position).getMobile().isEmpty()) {
            viewHolder.phone.setText(mValues.get(position).getMobile());
            viewHolder.phone.setVisibility(View.VISIBLE);
        } else {
            viewHolder.phone.setVisibility(View.GONE);
        }

        // Produces the orderId2 string followed by the id in parentheses, for example " (42)" for
        // order 42.
        viewHolder.orderId.setText(mContext.getResources().getString(R.string.orderId2) + " (" + mValues.get(position).getId() + ")");

        // Each status from 0 to 6 sets its own badge drawable, label and background tint. Statuses
        // 3, 4 and 6 share the failed drawable and the red tint but have different labels. Any
        // other value sets nothing, so a recycled row keeps its previous status styling.
        if (mValues.get(position).getStatus() == 0) {
            viewHolder.status_lay.setBackgroundResource(R.drawable.round_order_pending);
            viewHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorOrange_light));
            viewHolder.status.setText(mContext.getResources().getString(R.string.pending));
        } else if (mValues.get(position).getStatus() == 1) {
            viewHolder.status_lay.setBackgroundResource(R.drawable.round_order_collected);
            viewHolder.status.setText(mContext.getResources().getString(R.string.shipped));
            viewHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorBlue_light));
        } else if (mValues.get(position).getStatus() == 2) {
            viewHolder.status_lay.setBackgroundResource(R.drawable.round_order_delivered);
            viewHolder.status.setText(mContext.getResources().getString(R.string.delivered));
            viewHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen_light));
        } else if (mValues.get(position).getStatus() == 3) {
            viewHolder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            viewHolder.status.setText(mContext.getResources().getString(R.string.OutOfStock));
            viewHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        } else if (mValues.get(position).getStatus() == 4) {
            viewHolder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            viewHolder.status.setText(mContext.getResources().getString(R.string.rejected));
            viewHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        } else if (mValues.get(position).getStatus() == 5) {
            viewHolder.status_lay.setBackgroundResource(R.drawable.round_order_returned);
            viewHolder.status.setText(mContext.getResources().getString(R.string.returnedOrder));
            viewHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorGray_light));
        } else if (mValues.get(position).getStatus() == 6) {
            viewHolder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            viewHolder.status.setText(mContext.getResources().getString(R.string.cancelled_satus));
            viewHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Returns null for a null list or any position outside 0 to size-1. This also covers -1 from
     * getAdapterPosition.
     */
    private Order getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Caches the row's views and attaches the tap listener once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final TextView orderId;
        private final TextView date_tv;
        private final TextView address;
        private final TextView phone;
        private final TextView status;
        private final View status_lay;
        private final View details_lay;
        private final TextView price;
        private final TextView currency;
        private final ImageView customer_image;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            orderId = view.findViewById(R.id.orderId);
            date_tv = view.findViewById(R.id.date_tv);
            address = view.findViewById(R.id.address);
            phone = view.findViewById(R.id.phone);
            status = view.findViewById(R.id.status);
            status_lay = view.findViewById(R.id.status_lay);
            details_lay = view.findViewById(R.id.details_lay);
            price = view.findViewById(R.id.price);
            currency = view.findViewById(R.id.currency);
            customer_image = view.findViewById(R.id.customer_image);

            bindListener();
        }

        private void bindListener() {
            // The position is resolved at tap time through getAdapterPosition rather than captured
            // at bind. This keeps it correct after items move.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a row being removed gives position -1. getItem turns that into
                    // null, so the listener is not called.
                    if (getItem(getAdapterPosition()) != null) {
                        OnStoreOrderClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }
    }
}
