/*
 * Shows the products of one order to a driver as RecyclerView rows, one row per Ads item.
 * onCreateViewHolder inflates a row, and the ViewHolder sets its click handlers once. Each handler
 * looks up the item the row shows at click time through getItem(getAdapterPosition()), so a
 * recycled row acts on its current item. onBindViewHolder fills in the text, options and image,
 * then shows or hides sections by the item's status; a second switch on the item's action can then
 * override the code section. Code, reject and deliver clicks go to the listener with the store and
 * position, while chat and image clicks start activities directly.
 */
package com.zallatra.ui.adapters.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Order;
import com.zallatra.data.model.Stores2;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.order.OrderProductChatActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.interfaces.OnDriverOrderDetailsClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class DriverOrdersProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing rows for the list. getItemCount reports 0 when this is null, so onBindViewHolder is
     * never asked for a row then and can index it directly.
     */
    private List<Ads> mValues;
    /**
     * Replaced with a new Settings on every bind and read only for the country's currency code.
     */
    Settings settings;
    /**
     * Passed unchanged to each listener callback, so every row reports the same store.
     */
    private Stores2 stores;
    /**
     * Attached to the chat intent as the "order" extra, shared by every row.
     */
    private Order order;
    /**
     * Used to start activities, read resources and colours, and as the Picasso context.
     */
    private final Activity mContext;
    /**
     * Receives read-code, enter-code, reject and deliver clicks; it is not null-checked before
     * use.
     */
    private OnDriverOrderDetailsClickListener onDriverOrderClickListener;

    public DriverOrdersProductsAdapter(List<Ads> items, Stores2 stores2, Order order, Activity context, OnDriverOrderDetailsClickListener onDriverOrderClickListener) {
        mValues = items;
        mContext = context;
        this.stores = stores2;
        this.order = order;
        this.onDriverOrderClickListener = onDriverOrderClickListener;
    }

    /**
     * Caches the row's views once, so binds only change their content and visibility. Listeners
     * set here outlive rebinding, which is why they resolve the item on each click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView size;
        private final AppCompatImageView color;
        private final View sizeLay;
        private final View colorLay;
        private final TextView quantity;
        private final TextView product_price;
        private final TextView customer_note;
        private final TextView product_name;
        private final AppCompatImageView product_image;
        private final ProgressBar image_indicator;
        private final TextView reportProduct;
        private final TextView enterCode;
        private final TextView readCode;
        private final TextView reject;
        private final TextView attachID;
        private final View code_lay;
        private final TextView reported_message;
        private final View reported_message_lay;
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
            size = view.findViewById(R.id.size);
            color = view.findViewById(R.id.color);
            sizeLay = view.findViewById(R.id.sizeLay);
            colorLay = view.findViewById(R.id.colorLay);
            quantity = view.findViewById(R.id.quantity);
            product_price = view.findViewById(R.id.product_price);
            customer_note = view.findViewById(R.id.customer_note);
            product_name = view.findViewById(R.id.product_name);
            product_image = view.findViewById(R.id.product_image);
            image_indicator = view.findViewById(R.id.image_indicator);
            readCode = view.findViewById(R.id.readCode);
            enterCode = view.findViewById(R.id.enterCode);
            reportProduct = view.findViewById(R.id.reportProduct);
            reject = view.findViewById(R.id.reject);
            attachID = view.findViewById(R.id.attachID);
            code_lay = view.findViewById(R.id.code_lay);
            reported_message = view.findViewById(R.id.reported_message);
            reported_message_lay = view.findViewById(R.id.reported_message_lay);
            cancelled_text = view.findViewById(R.id.cancelled_text);
            cancelled_lay = view.findViewById(R.id.cancelled_lay);
            progress_lay = view.findViewById(R.id.progress_lay);
            processing_img = view.findViewById(R.id.processing_img);
            shipped_img = view.findViewById(R.id.shipped_img);
            delivered_img = view.findViewById(R.id.delivered_img);
            delivered_line = view.findViewById(R.id.delivered_line);
            delivered_line2 = view.findViewById(R.id.delivered_line2);
            shipped_line = view.findViewById(R.id.shipped_line);
            shipped_line2 = view.findViewById(R.id.shipped_line2);

            // Opens the product chat only when the row has an item and that item's image field is
            // non-null; the product and the adapter's order go along as extras.
            reportProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be -1 while the layout is changing; getItem returns
                    // null for it, so the click does nothing.
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getImage() != null) {
                        Intent intent = new Intent(mContext, OrderProductChatActivity.class);
                        intent.putExtra("product", getItem(getAdapterPosition()));
                        intent.putExtra("order", order);
                        mContext.startActivity(intent);
                    }
                }
            });

            // The full image address is Constants.APP_BASE_IMAGE followed by the item's image
            // path, the same address the bind step loads.
            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getImage() != null) {
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        intent.putExtra("image", Constants.APP_BASE_IMAGE + getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(intent);
                    }
                }
            });

            // Passes the store, the current item and its adapter position to the listener. The
            // position is read again here, after the null check, rather than reused.
            readCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onDriverOrderClickListener.onReadCodeClick(stores, getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            // Same forwarding as read-code, but to onEnterCodeClick.
            enterCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onDriverOrderClickListener.onEnterCodeClick(stores, getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            // Same forwarding, to onRejectClick. The button is visible only for status 1.
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onDriverOrderClickListener.onRejectClick(stores, getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            // The attachID button reports onDeliverClick. Like reject, it is shown only for status
            // 1.
            attachID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onDriverOrderClickListener.onDeliverClick(stores, getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed for layout parameters, but attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_driver_order_details_products, viewGroup, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder2, final int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        final ViewHolder holder = (ViewHolder)holder2;
        settings = new Settings(mContext);
        // When the name is null, both name and price are cleared. The price reads as the price, a
        // space and the country's currency code, e.g. 25 and "X" give "25 X".
        if (mValues.get(position).getName() != null) {
            holder.product_name.setText(mValues.get(position).getName());
            holder.product_price.setText(mValues.get(position).getPrice() + " " + settings.getCountry().getCurrency_code());
        } else {
            holder.product_name.setText("");
            holder.product_price.setText("");
        }
        // The label is the qnt string, a colon, a space and the quantity; for example, label "L"
        // and quantity 3 give "L: 3".
        holder.quantity.setText(mContext.getResources().getString(R.string.qnt) + ": " + mValues.get(position).getQuantity());

        // Both branches set visibility so a recycled row drops the previous item's message.
        // INVISIBLE keeps the message's space in the layout, unlike the GONE used for the other
        // optional parts.
        if (mValues.get(position).getComment() != null && !mValues.get(position).getComment().isEmpty()) {
            holder.reported_message.setText(mValues.get(position).getComment());
            holder.reported_message.setVisibility(View.VISIBLE);
        } else {
            holder.reported_message.setVisibility(View.INVISIBLE);
        }

        // Size is shown only when the size object exists and its value is non-null and non-empty;
        // otherwise its whole layout is removed with GONE.
        if (mValues.get(position).getSize_obj() != null && mValues.get(position).getSize_obj().getValue() != null && !mValues.get(position).getSize_obj().getValue().isEmpty()) {
            holder.size.setText(mValues.get(position).getSize_obj().getValue());
            holder.sizeLay.setVisibility(View.VISIBLE);
        } else {
            holder.sizeLay.setVisibility(View.GONE);
        }
        // The colour layout is shown for any non-empty colour string. Only a string containing '#'
        // sets a tint, so other strings show the layout without changing the current tint.
        if (mValues.get(position).getColor_obj() != null && mValues.get(position).getColor_obj().getColor() != null && !mValues.get(position).getColor_obj().getColor().isEmpty()) {
            try {
                if (mValues.get(position).getColor_obj().getColor().contains("#")) {
                    // Every '-' is turned into '#' before parsing. If Color.parseColor rejects the
                    // result, the exception is logged, the tint is cleared and the layout stays
                    // visible.
                    String col = mValues.get(position).getColor_obj().getColor().replace("-", "#");
                    holder.color.setColorFilter(Color.parseColor(col));
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.color.clearColorFilter();
            }
            holder.colorLay.setVisibility(View.VISIBLE);
        } else {
            holder.colorLay.setVisibility(View.GONE);
        }

        // Concatenating with "" turns the note into a String for setText.
        if (mValues.get(position).getCustomer_note() != null && !mValues.get(position).getCustomer_note().isEmpty()) {
            holder.customer_note.setText("" + mValues.get(position).getCustomer_note());
            holder.customer_note.setVisibility(View.VISIBLE);
        } else {
            holder.customer_note.setVisibility(View.GONE);
        }

        // Loading runs in two stages. The first try uses NetworkPolicy.OFFLINE, so Picasso serves
        // it only from its cache. On failure it retries with network access allowed. If that fails
        // too, it shows the logo. The indicator stays visible until one of these ends.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            holder.image_indicator.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).
                    placeholder(R.drawable.logo).
                    into(holder.product_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image_indicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // position is the final value captured at bind time. The item at that
                            // index is checked again before the network retry, since the list may
                            // have changed while the cached load failed.
                            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo).
                                        into(holder.product_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                holder.product_image.setImageResource(R.drawable.logo);
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // With no image path, the logo is set at once and no load is started.
            holder.product_image.setImageResource(R.drawable.logo);
            holder.image_indicator.setVisibility(View.GONE);
        }

        // Statuses 0 to 2 show the progress tracker with its steps coloured by stage. Statuses 3
        // to 6 hide it and show the cancelled layout with a status text instead. Any other value
        // changes none of these views, so they keep whatever an earlier bind set.
        switch (mValues.get(position).getStatus()) {
            // Pending: only the processing step is lit, and every line is grey. The code section
            // is shown, but the deliver and reject buttons are hidden.
            case 0:
                holder.code_lay.setVisibility(View.VISIBLE);
                holder.attachID.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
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
            // Shipped: the shipped step and its lines are lit. This is the only status that shows
            // the deliver and reject buttons.
            case 1:
                holder.attachID.setVisibility(View.VISIBLE);
                holder.reject.setVisibility(View.VISIBLE);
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
            // Delivered: every step is lit, and the code section and both buttons are hidden.
            case 2:
                holder.code_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.VISIBLE);
                holder.attachID.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.processing_img.setImageResource(R.drawable.ic_order_pending);
                holder.shipped_img.setImageResource(R.drawable.ic_order_shipped);
                holder.delivered_img.setImageResource(R.drawable.ic_order_delivered);
                holder.shipped_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.shipped_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.delivered_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_delivered));
                holder.delivered_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_delivered));
                break;
            // Statuses 3 to 6 differ only in the text shown: OutOfStock, rejected, returnedOrder
            // and cancelled_satus.
            case 3:
                holder.attachID.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.OutOfStock));
                break;
            case 4:
                holder.attachID.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.rejected));
                break;
            case 5:
                holder.attachID.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.returnedOrder));
                break;
            case 6:
                holder.attachID.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);
                holder.cancelled_text.setText(mContext.getResources().getString(R.string.cancelled_satus));
                break;
        }

        // Runs after the status switch and has the final say on the code section only. For
        // example, status 1 with action 3 first shows code_lay, then hides it, while deliver and
        // reject stay visible. Action 0 shows the section unless status is 2. Actions outside 0 to
        // 4 leave the status switch's choice.
        switch (mValues.get(position).getAction()) {
            case 0:
                if (mValues.get(position).getStatus() != 2) {
                    holder.code_lay.setVisibility(View.VISIBLE);
                } else {
                    holder.code_lay.setVisibility(View.GONE);
                }
                break;
            case 1:
                holder.code_lay.setVisibility(View.GONE);
                break;
            case 2:
                holder.code_lay.setVisibility(View.GONE);
                break;
            case 3:
                holder.code_lay.setVisibility(View.GONE);
                break;
            case 4:
                holder.code_lay.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind any row.
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Returns null for a null list, a negative position such as -1 from getAdapterPosition, or an
     * index at or past the end. Callers check for null instead of catching
     * IndexOutOfBoundsException.
     */
    private Ads getItem(int position) {
        if (mValues == null || mValues.size() <= position || position < 0) {
            return null;
        }
        return mValues.get(position);
    }
}
