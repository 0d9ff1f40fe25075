/*
 * Binds a list of Order objects to rows of the item_store_order_unpaid layout, showing the
 * customer name, order id, creation date, a fast-order icon, driver name and photo, a colour-coded
 * status badge, the scheduled date and time window, the total, the currency and the payment type.
 * onCreateViewHolder inflates a row and builds a ViewHolder, whose constructor looks up the child
 * views and attaches the click handlers once. onBindViewHolder then fills those views from the
 * order at the given position. Clicks on the whole row, and clicks on the viewCode label, go to
 * the OnStoreUnPaidOrderClickListener given to the constructor, along with the order and its
 * adapter position.
 */
package com.zallatra.ui.adapters.store.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class StoreOrdersUnpaidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as given and read by index on every bind and click; a null list
     * yields zero rows, and getItem then returns null.
     */
    private List<Order> mValues;
    private final Context mContext;
    /**
     * Both click handlers call this listener without a null check, so the constructor needs a
     * non-null listener.
     */
    OnStoreUnPaidOrderClickListener onStoreUnPaidOrderClickListener;
    /**
     * Recreated on every bind and read only for the country's currency code.
     */
    private Settings settings;

    public StoreOrdersUnpaidAdapter(List<Order> items, Context context, OnStoreUnPaidOrderClickListener onStoreUnPaidOrderClickListener) {
        mValues = items;
        this.mContext = context;
        this.onStoreUnPaidOrderClickListener = onStoreUnPaidOrderClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_order_unpaid, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        settings = new Settings(mContext);

        // When the first name is null or empty, the name view is cleared.
        if (mValues.get(position).getF_name() != null && !mValues.get(position).getF_name().isEmpty()) {
            // Only the first name is checked; the surname is appended after a single space exactly
            // as returned.
            holder.name.setText(mValues.get(position).getF_name() + " " + mValues.get(position).getS_name());
        } else {
            holder.name.setText("");
        }

        if (mValues.get(position).getCreated_at() != null && !mValues.get(position).getCreated_at().isEmpty()) {
            holder.date_tv.setText(Tools.convertDateDriver(mValues.get(position).getCreated_at()));
        }


        // Produces the orderId2 string followed by the id in parentheses, so order id 57 shows as
        // that text plus "(57)".
        holder.orderId.setText(mContext.getResources().getString(R.string.orderId2) + "(" + mValues.get(position).getId() + ")");


        // Only an is_fast value of exactly 1 shows dateTimeImage; any other value hides it with
        // GONE, so it takes no space in the row.
        if (mValues.get(position).getIs_fast() == 1) {
            holder.dateTimeImage.setVisibility(View.VISIBLE);
        } else {
            holder.dateTimeImage.setVisibility(View.GONE);
        }

        // Only the first driver entry is used. A null or empty list,
        // or a null first entry, gives the generic driver_name text and the tinted car icon.
        if (mValues.get(position).getDriver() != null && mValues.get(position).getDriver().size() > 0 && mValues.get(position).getDriver().get(0) != null) {
            if (mValues.get(position).getDriver().get(0).getName() != null && !mValues.get(position).getDriver().get(0).getName().isEmpty()) {
                holder.driver_name.setText(mValues.get(position).getDriver().get(0).getName());
            } else {
                holder.driver_name.setText(mContext.getResources().getString(R.string.driver_name));

            }
            // Re-reads the order through the bounds-checked getItem and requires a non-empty image
            // path, which is appended to Constants.APP_BASE_IMAGE to form the URL; the
            // clearColorFilter call removes the back_color tint that a recycled row may still
            // carry from the ic_car fallback.
            if (getItem(position) != null && getItem(position).getDriver() != null && getItem(position).getDriver().get(0) != null && getItem(position).getDriver().get(0).getImage() != null && !mValues.get(position).getDriver().get(0).getImage().isEmpty()) {
                // Try the offline cache first, then fall back to the network
                holder.driver_image.clearColorFilter();
                // The logo placeholder is shown until this cache-only request reports back through
                // the callback.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getDriver().get(0).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(holder.driver_image, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                        // The callback runs after binding has finished, so the order is looked up
                        // again by the captured position; if it no longer has an image path, no
                        // network retry is made.
                        if (getItem(position) != null && getItem(position).getDriver() != null && getItem(position).getDriver().get(0) != null && getItem(position).getDriver().get(0).getImage() != null && !mValues.get(position).getDriver().get(0).getImage().isEmpty()) {
                            // This second request has no network policy, so Picasso may fetch the
                            // image from the server this time.
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getDriver().get(0).getImage()).placeholder(R.drawable.logo).into(holder.driver_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    // When both the cache attempt and the network attempt fail,
                                    // the row falls back to the same tinted car icon used when
                                    // there is no image path.
                                    holder.driver_image.setImageResource(R.drawable.ic_car);
                                    holder.driver_image.setColorFilter(mContext.getResources().getColor(R.color.back_color));
                                }

                            });
                        }

                    }

                });

            } else {
                // Cancelling any pending request for this ImageView stops an earlier order's load,
                // started before the view was recycled, from overwriting the fallback icon.
                Picasso.with(mContext).cancelRequest(holder.driver_image);
                holder.driver_image.setImageResource(R.drawable.ic_car);
                holder.driver_image.setColorFilter(mContext.getResources().getColor(R.color.back_color));
            }

        } else {
            holder.driver_name.setText(mContext.getResources().getString(R.string.driver_name));
            Picasso.with(mContext).cancelRequest(holder.driver_image);
            holder.driver_image.setImageResource(R.drawable.ic_car);
            holder.driver_image.setColorFilter(mContext.getResources().getColor(R.color.back_color));
        }


        // Status codes map to a badge drawable, a label and a light background: 0 is pending on
        // orange, 1 shipped on blue, 2 delivered on green, 5 returned on gray, and 3 (OutOfStock),
        // 4 (rejected) and 6 (cancelled) share the failed badge on red.
        if (mValues.get(position).getStatus() == 0) {
            holder.status_lay.setBackgroundResource(R.drawable.round_order_pending);
            holder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorOrange_light));

            holder.status.setText(mContext.getResources().getString(R.string.pending));
        } else if (mValues.get(position).getStatus() == 1) {
            holder.status_lay.setBackgroundResource(R.drawable.round_order_collected);
            holder.status.setText(mContext.getResources().getString(R.string.shipped));
            holder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorBlue_light));
        } else if (mValues.get(position).getStatus() == 2) {
            holder.status_lay.setBackgroundResource(R.drawable.round_order_delivered);
            holder.status.setText(mContext.getResources().getString(R.string.delivered));
            holder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen_light));
        } else if (mValues.get(position).getStatus() == 3) {
            holder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            holder.status.setText(mContext.getResources().getString(R.string.OutOfStock));
            holder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        } else if (mValues.get(position).getStatus() == 4) {
            holder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            holder.status.setText(mContext.getResources().getString(R.string.rejected));
            holder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        } else if (mValues.get(position).getStatus() == 5) {
            holder.status_lay.setBackgroundResource(R.drawable.round_order_returned);
            holder.status.setText(mContext.getResources().getString(R.string.returnedOrder));
            holder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorGray_light));
        } else if (mValues.get(position).getStatus() == 6) {
            holder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            holder.status.setText(mContext.getResources().getString(R.string.cancelled_satus));
            holder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        }


        // The text is built in steps: the date alone, then the date plus from_time, then the full
        // window, and to_time is only shown when from_time is present; for example, date D, from F
        // and to T give D, tab, dash, tab, F : T.
        if (mValues.get(position).getDate() != null) {
            holder.dateTime.setText(mValues.get(position).getDate());

            if (mValues.get(position).getFrom_time() != null && !mValues.get(position).getFrom_time().isEmpty()) {
                holder.dateTime.setText(mValues.get(position).getDate() + "\t-\t" + mValues.get(position).getFrom_time());

                if (mValues.get(position).getTo_time() != null && !mValues.get(position).getTo_time().isEmpty()) {
                    holder.dateTime.setText(mValues.get(position).getDate() + "\t-\t" + mValues.get(position).getFrom_time() + " : " + mValues.get(position).getTo_time());
                }
            }

            holder.dateTime.setVisibility(View.VISIBLE);

        } else {
            holder.dateTime.setVisibility(View.GONE);
        }


        // Concatenating with an empty string forces the String overload of setText, so a numeric
        // total is shown as digits and is never taken as a string resource id.
        holder.price.setText("" + mValues.get(position).getTotal());

        // The currency view is written only when both the country and its currency code are
        // non-null.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            holder.currency.setText(settings.getCountry().getCurrency_code());
        }

        // A payment_type of 0 gets the cod string; every other value, not just 1, gets
        // onlinePayment.
        if (mValues.get(position).getPayment_type() == 0) {
            holder.online.setText(mContext.getResources().getString(R.string.cod));
        } else {
            holder.online.setText(mContext.getResources().getString(R.string.onlinePayment));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called for it.
        return mValues != null ? mValues.size() : 0;
    }


    /**
     * Looks up the row's child views once per inflated row and wires the click handlers at
     * construction, so binding never has to reattach them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView dateTimeImage;
        private final TextView date_tv;
        private final TextView name;
        private final TextView driver_name;

        private final TextView orderId;
        /**
         * viewCode is looked up only so its click handler can be attached; onBindViewHolder never
         * changes its content.
         */
        private final TextView viewCode;
        private final TextView price;
        private final TextView currency;
        private final TextView status;
        private final TextView online;

        private final TextView dateTime;

        private final View status_lay;
        private final View details_lay;

        private final ImageView driver_image;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            driver_image = (ImageView) view.findViewById(R.id.driver_image);
            driver_name = (TextView) view.findViewById(R.id.driver_name);
            name = (TextView) view.findViewById(R.id.name);
            orderId = (TextView) view.findViewById(R.id.orderId);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            online = (TextView) view.findViewById(R.id.online);
            dateTimeImage = (ImageView) view.findViewById(R.id.dateTimeImage);
            dateTime = (TextView) view.findViewById(R.id.dateTime);
            viewCode = (TextView) view.findViewById(R.id.viewCode);
            price = (TextView) view.findViewById(R.id.price);
            currency = (TextView) view.findViewById(R.id.currency);
            status = (TextView) view.findViewById(R.id.status);

            status_lay = (View) view.findViewById(R.id.status_lay);
            details_lay = (View) view.findViewById(R.id.details_lay);

            bindListener();
        }

        /**
         * Both handlers read getAdapterPosition at click time rather than a position captured at
         * bind time, so they act on the row's current order even after items have moved.
         */
        private void bindListener() {
            viewCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row has
                    // no current position; getItem turns -1 or any index past the end into null,
                    // so such a click is ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        onStoreUnPaidOrderClickListener.onCodeClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onStoreUnPaidOrderClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });
        }
    }


    /**
     * A bounds-checked lookup: with three orders, positions 0 to 2 return an order, while -1 or 3
     * return null, and a null list always returns null.
     */
    private Order getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);

        } else {
            return null;
        }
    }
}
