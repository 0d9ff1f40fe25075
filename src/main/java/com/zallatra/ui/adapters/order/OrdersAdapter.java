/*
 * Shows a list of orders as item_order rows in a RecyclerView and filters them by status.
 * onCreateViewHolder inflates a row and wraps it in ViewHolder. The ViewHolder constructor looks
 * up each child view once and attaches click listeners, which find the tapped order by adapter
 * position and pass it to the OnOrderClickListener. onBindViewHolder fills a row from mValues:
 * product name, price and image, shipment and delivery info, a status timeline or a cancelled
 * banner, and the payment type. getFilter replaces mValues with a subset of mValuesOriginal, so
 * binding, counting and clicks all read the current mValues.
 */
package com.zallatra.ui.adapters.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Order;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.interfaces.OnOrderClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Recreated on every onBindViewHolder call and read only there, to get the country's currency
     * code.
     */
    Settings settings;
    /**
     * List currently shown. getItemCount, getItem and onBindViewHolder read it, and publishResults
     * replaces it with each filter result.
     */
    private List<Order> mValues;
    /**
     * Unfiltered list that every filter pass starts from. It is the same list object the
     * constructor received, not a separate copy.
     */
    private List<Order> mValuesOriginal;
    private final Context mContext;
    /**
     * Receives rate, code, report and view-order taps, together with the order and its adapter
     * position.
     */
    OnOrderClickListener onOrderClickListener;


    /**
     * The caller's list becomes both the shown list and the unfiltered list. No filter has run
     * yet, so both fields hold the same reference.
     */
    public OrdersAdapter(List<Order> items, Context context, OnOrderClickListener onOrderClickListener) {
        mValues = items;
        mValuesOriginal = mValues;
        this.mContext = context;
        this.onOrderClickListener = onOrderClickListener;

    }


    /**
     * Holds the views of one item_order row. They are found once here, so binding does no view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final View status_lay;
        private final View RateLay;
        private final AppCompatRatingBar customer_rate;
        private final TextView orderId;
        private final TextView product_price;
        private final TextView OrderDate;
        private final TextView viewOrder;
        private final TextView viewCode;
        private final TextView report;
        private final TextView shipmentNo;
        private final View shipmentLay;
        private final ImageView product_image;
        private final ProgressBar image_indicator;
        private final TextView product_name;
        private final TextView online;
        private final TextView cancelled_text;
        private final View cancelled_lay;
        private final View progress_lay;
        private final ImageView processing_img;
        private final ImageView shipped_img;
        private final ImageView delivered_img;
        private final View delivered_line;
        private final View delivered_line2;
        private final View shipped_line;
        private final View shipped_line2;
        private final TextView status;
        private final View deliverLay;
        private final TextView deliverDate;
        private final View fastLay;
        private final TextView dateTime;
        private final View details_lay;

        /**
         * bindListener runs last because its listeners are attached to fields that must already be
         * assigned above.
         */
        public ViewHolder(View v) {
            super(v);
            mView = v;
            status_lay = v.findViewById(R.id.status_lay);
            RateLay = v.findViewById(R.id.RateLay);
            customer_rate = v.findViewById(R.id.customer_rate);
            orderId = v.findViewById(R.id.OrderId);
            product_price = v.findViewById(R.id.product_price);
            OrderDate = v.findViewById(R.id.OrderDate);
            viewOrder = v.findViewById(R.id.viewOrder);
            viewCode = v.findViewById(R.id.viewCode);
            report = v.findViewById(R.id.report);


            shipmentNo = v.findViewById(R.id.shipmentNo);

            shipmentLay = v.findViewById(R.id.shipmentLay);
            product_image = v.findViewById(R.id.product_image);
            image_indicator = v.findViewById(R.id.image_indicator);

            product_name = v.findViewById(R.id.product_name);
            online = v.findViewById(R.id.online);
            cancelled_text = v.findViewById(R.id.cancelled_text);
            cancelled_lay = v.findViewById(R.id.cancelled_lay);
            progress_lay = v.findViewById(R.id.progress_lay);
            processing_img = v.findViewById(R.id.processing_img);
            shipped_img = v.findViewById(R.id.shipped_img);
            delivered_img = v.findViewById(R.id.delivered_img);

            delivered_line = v.findViewById(R.id.delivered_line);
            delivered_line2 = v.findViewById(R.id.delivered_line2);
            shipped_line = v.findViewById(R.id.shipped_line);
            shipped_line2 = v.findViewById(R.id.shipped_line2);
            status = v.findViewById(R.id.status);


            deliverLay = v.findViewById(R.id.deliverLay);
            deliverDate = v.findViewById(R.id.deliverDate);

            fastLay = v.findViewById(R.id.fastLay);
            dateTime = v.findViewById(R.id.dateTime);
            details_lay = v.findViewById(R.id.details_lay);

            bindListener();
        }

        /**
         * Each listener reads getAdapterPosition when the tap happens instead of capturing a
         * position, so a recycled or moved holder reports the order it currently shows. getItem
         * returns null for NO_POSITION (-1), so a tap on a row with no position does nothing.
         */
        private void bindListener() {
            RateLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getProduct() != null) {
                        Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                        intent.putExtra("product", getItem(getAdapterPosition()).getProduct());
                        mContext.startActivity(intent);
                    }
                }
            });

            RateLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOrderClickListener.onRateClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            viewCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOrderClickListener.onCodeClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOrderClickListener.onReportClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });


            viewOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOrderClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });


        }

    }


    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself.
     * viewType is ignored, so every row uses the same layout and ViewHolder type.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder creates only ViewHolder instances. Most branches
     * below set both outcomes of a view (text or cleared, visible or gone), because the holder may
     * still show a previously bound order.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder baseHolder, int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;

        settings = new Settings(mContext);

        // The name is only written when the order has a product with a name; otherwise it is cleared.
        if (mValues.get(position).getProduct() != null && mValues.get(position).getProduct().getName() != null) {
            holder.product_name.setText(mValues.get(position).getProduct().getName());
        } else {
            holder.product_name.setText("");
        }


        // The shipment number is shown only when it is non-null and non-empty. Otherwise the whole
        // shipment layout is hidden and its old text stays out of sight.
        if (mValues.get(position).getShipment_num() != null && !mValues.get(position).getShipment_num().isEmpty()) {
            holder.shipmentNo.setText(mValues.get(position).getShipment_num());
            holder.shipmentLay.setVisibility(View.VISIBLE);

        } else {
            holder.shipmentLay.setVisibility(View.GONE);
        }


        // Same rule as the shipment block: an empty or missing delivered date hides the delivery
        // layout instead of showing blank text.
        if (mValues.get(position).getDelivered_date() != null && !mValues.get(position).getDelivered_date().isEmpty()) {
            holder.deliverDate.setText(mValues.get(position).getDelivered_date());
            holder.deliverLay.setVisibility(View.VISIBLE);

        } else {
            holder.deliverLay.setVisibility(View.GONE);
        }


        // Example: id 57 shows the orderId2 string followed by " (57)".
        holder.orderId.setText(mContext.getResources().getString(R.string.orderId2) + " (" + mValues.get(position).getId() + ")");
        // The raw created_at value goes through Tools.convertDateDriver before it is shown.
        holder.OrderDate.setText(Tools.convertDateDriver(mValues.get(position).getCreated_at()));

        // Only the value 1 shows the fast marker. Any other value, including 0, hides it.
        if (mValues.get(position).getIs_fast() == 1) {
            holder.fastLay.setVisibility(View.VISIBLE);

        } else {
            holder.fastLay.setVisibility(View.GONE);
        }

        // The text builds up in steps: date alone, then date plus from_time, then date plus
        // from_time and to_time. For example, date D, from F and to T give "D\t-\tF : T". A
        // to_time without a from_time is never shown.
        if (mValues.get(position).getDate() != null && !mValues.get(position).getDate().isEmpty()) {
            holder.dateTime.setText(mValues.get(position).getDate());
            holder.dateTime.setVisibility(View.VISIBLE);
            if (mValues.get(position).getFrom_time() != null && !mValues.get(position).getFrom_time().isEmpty()) {
                holder.dateTime.setText(mValues.get(position).getDate() + "\t-\t" + mValues.get(position).getFrom_time());

                if (mValues.get(position).getTo_time() != null && !mValues.get(position).getTo_time().isEmpty()) {
                    holder.dateTime.setText(mValues.get(position).getDate() + "\t-\t" + mValues.get(position).getFrom_time() + " : " + mValues.get(position).getTo_time());
                }

            }
        } else {
            holder.dateTime.setVisibility(View.GONE);
        }

        // The else branch resets every product-dependent view, so a recycled row does not keep the
        // previous product's price, rating or image.
        if (mValues.get(position).getProduct() != null) {
            // The price needs both a stored country and its currency code. For example, price 25
            // with code ABC shows "25 ABC"; otherwise the price is blanked.
            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null)
                holder.product_price.setText(mValues.get(position).getProduct().getPrice() + " " + settings.getCountry().getCurrency_code());
            else
                holder.product_price.setText("");
            holder.customer_rate.setRating(mValues.get(position).getProduct().getRate());

            if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getImage() != null && !getItem(position).getProduct().getImage().isEmpty()) {
                holder.image_indicator.setVisibility(View.VISIBLE);
                // Kept in a final local so the retry in onError can load the same URL as the cache
                // attempt.
                final String imageUrl = Constants.APP_BASE_IMAGE + getItem(position).getProduct().getImage();

                // Try the cached image first, then fall back to the network
                Picasso.with(this.mContext)
                        .load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.product_image, new Callback() {
                            // The progress indicator is hidden in each final outcome: here on a
                            // cache hit, and below on network success or on final failure.
                            @Override
                            public void onSuccess() {
                                holder.image_indicator.setVisibility(View.GONE);
                            }

                            // A cache miss or read error under NetworkPolicy.OFFLINE ends up here.
                            // It retries the same URL with Picasso's default policy, which may use
                            // the network.
                            @Override
                            public void onError() {
                                Picasso.with(mContext)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.logo)
                                        .into(holder.product_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Both attempts failed, so the logo is set directly
                                                // instead of relying on the placeholder.
                                                holder.product_image.setImageResource(R.drawable.logo);
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        });

            } else {
                // Cancelling a pending request for this ImageView stops a load started for an
                // earlier order on a recycled row from replacing the logo later.
                Picasso.with(mContext).cancelRequest(holder.product_image);
                holder.product_image.setImageResource(R.drawable.logo);
                holder.image_indicator.setVisibility(View.GONE);
            }
        } else {
            holder.product_price.setText("");
            // A rating of 0 empties the bar when the order has no product.
            holder.customer_rate.setRating(0);
            Picasso.with(mContext).cancelRequest(holder.product_image);
            holder.product_image.setImageResource(R.drawable.logo);
            holder.image_indicator.setVisibility(View.GONE);
        }

        // Statuses 0 to 2 draw a three-step timeline, lighting each step's image and its
        // connecting lines. Statuses 3 to 6 hide the timeline and show the cancelled banner with a
        // reason text. A status outside 0 to 6 matches no case and changes none of these views.
        switch (mValues.get(position).getStatus()) {
            // Pending: only the first step's image is set, and all four connecting lines stay
            // gray.
            case 0:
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

            // Shipped: the first two steps are lit, the shipped lines take the pending color, and
            // the delivered lines stay gray.
            case 1:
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

            // Delivered: all three images are lit, and the delivered lines take their own color.
            case 2:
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

            // Cases 3 to 6 change only the banner text. The timeline images keep their old values,
            // which do not show because progress_lay is hidden.
            case 3:
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.OutOfStock));


                break;
            case 4:
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.rejected));

                break;
            case 5:
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.returnedOrder));

                break;
            case 6:
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.cancelled_satus));

                break;


        }


        // Sets the badge background, the label and the row background color for each status.
        // Statuses 3, 4 and 6 share the failed badge and the red background; 5 uses the returned
        // badge with gray.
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


        } else


        if (mValues.get(position).getStatus() == 3) {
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


        // Only 0 counts as cash on delivery. Any other payment type value shows the online payment
        // label.
        if (mValues.get(position).getPayment_type() == 0) {
            holder.online.setText(mContext.getResources().getString(R.string.cod));
        } else {
            holder.online.setText(mContext.getResources().getString(R.string.onlinePayment));

        }

    }


    /**
     * A null list reports zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        if (mValues != null) return mValues.size();
        return 0;
    }

    /**
     * Bounds-checked lookup used by the click handlers and by image binding. It returns null for a
     * null list, for a negative position such as NO_POSITION, or for an index past the end, such
     * as position 5 in a 5-item list.
     */
    @Nullable
    private Order getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }

    }


    /**
     * Returns a new Filter on each call. The key is compared only with "0", so any non-empty key
     * other than "0" selects non-pending orders. Example: statuses 0, 2, 0, 6 give two orders for
     * "0" and two for "1", and an empty key brings back all four.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String Key = constraint.toString();
                List<Order> result;
                if (Key.isEmpty()) {
                    // An empty key returns the original list object itself, not a copy, so mValues
                    // and mValuesOriginal share a reference again afterwards.
                    result = mValuesOriginal;
                } else {
                    // "0" keeps pending orders, any other key keeps the rest
                    List<Order> lstFiltered = new ArrayList<>();
                    for (Order order : mValuesOriginal) {
                        if (Key.equals("0")) {
                            if (order.getStatus() == 0) lstFiltered.add(order);
                        } else {
                            if (order.getStatus() != 0) lstFiltered.add(order);
                        }
                    }
                    result = lstFiltered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread. Replacing mValues before notifying makes
                // RecyclerView rebind every visible row from the new list.
                mValues = (ArrayList<Order>) results.values;
                notifyDataSetChanged();
            }
        };
    }


}
