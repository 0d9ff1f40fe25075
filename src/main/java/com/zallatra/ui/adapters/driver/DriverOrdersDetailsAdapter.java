/*
 * Binds a list of Stores2 entries into driver order detail rows. Each row shows a store's name,
 * address, phone, update date and money fields, and nests a vertical list of that store's
 * products, which DriverOrdersProductsAdapter drives. onCreateViewHolder inflates
 * item_driver_order_details, the ViewHolder looks up its views and attaches its click handlers
 * once, and onBindViewHolder fills the views for the current position. The row's code buttons and
 * every callback from the nested product adapter are forwarded to the one
 * OnDriverOrderDetailsClickListener given to the constructor, and the row-level callbacks pass
 * null for the Ads argument. Address, navigate and phone clicks are handled here by opening a map,
 * showing a snack message or starting a call through Tools.
 */
package com.zallatra.ui.adapters.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Order;
import com.zallatra.data.model.Stores2;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnDriverOrderDetailsClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class DriverOrdersDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity mContext;
    /**
     * One Stores2 per row. The click handlers read it through getItem, so a null list yields no
     * callbacks rather than an exception.
     */
    private List<Stores2> mValues;
    /**
     * Replaced with a new Settings on every bind, so the currency code shown always comes from a
     * Settings instance built during that bind.
     */
    private Settings settings;
    /**
     * Receives both the row's own code-button clicks and the relayed clicks from each nested
     * product adapter.
     */
    OnDriverOrderDetailsClickListener onDriverOrderClickListener;
    /**
     * Overwritten on every bind, so it only refers to the nested adapter of the most recently
     * bound row.
     */
    DriverOrdersProductsAdapter driverOrdersProductsAdapter;
    /**
     * Not read by this adapter itself; it is handed unchanged to each nested product adapter.
     */
    private Order order;
    /**
     * When true, the read-code and enter-code buttons are hidden on every row, whatever the row's
     * status.
     */
    boolean isUnPaid;

    public DriverOrdersDetailsAdapter(List<Stores2> mValues, Activity mContext, Order order, boolean isUnPaid, OnDriverOrderDetailsClickListener onDriverOrderClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.order = order;
        this.isUnPaid = isUnPaid;
        this.onDriverOrderClickListener = onDriverOrderClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver_order_details, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {
        // The cast holds because onCreateViewHolder returns only this adapter's ViewHolder type.
        final DriverOrdersDetailsAdapter.ViewHolder holder = (DriverOrdersDetailsAdapter.ViewHolder) baseHolder;
        settings = new Settings(mContext);

        // Text fields such as this one are set only when the value is present; when it is absent,
        // setText is not called and the view keeps whatever text it already had.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty())
            holder.store_name.setText(mValues.get(position).getName());

        // The seller address is preferred. The store address is used only when the seller address
        // is null or empty, and both pass through Tools.removeWords with the word "null" before
        // they are displayed.
        if (mValues.get(position).getSeller_address() != null && !mValues.get(position).getSeller_address().isEmpty())
            holder.store_address.setText(Tools.removeWords(mValues.get(position).getSeller_address(), "null"));
        else if (mValues.get(position).getStore_address() != null && !mValues.get(position).getStore_address().isEmpty())
            holder.store_address.setText(Tools.removeWords(mValues.get(position).getStore_address(), "null"));

        if (mValues.get(position).getMobile() != null && !mValues.get(position).getMobile().isEmpty())
            holder.store_phone.setText(Tools.removeWords(mValues.get(position).getMobile(), "null"));

        if (mValues.get(position).getUpdated_at() != null && !mValues.get(position).getUpdated_at().isEmpty())
            holder.date_tv.setText(Tools.convertDateDriver(mValues.get(position).getUpdated_at()));

        // The amount strings are shown as stored, and the currency code goes into a separate view
        // set further down.
        if (mValues.get(position).getTotal() != null && !mValues.get(position).getTotal().isEmpty())
            holder.subTotal.setText("" + mValues.get(position).getTotal());

        if (mValues.get(position).getDelivery_price() != null && !mValues.get(position).getDelivery_price().isEmpty())
            holder.delivery.setText("" + mValues.get(position).getDelivery_price());

        if (mValues.get(position).getTotal_user() != null && !mValues.get(position).getTotal_user().isEmpty())
            holder.total_user.setText("" + mValues.get(position).getTotal_user());

        if (mValues.get(position).getTotal_store() != null && !mValues.get(position).getTotal_store().isEmpty())
            holder.total_seller.setText("" + mValues.get(position).getTotal_store());

        if (mValues.get(position).getCommission() != null && !mValues.get(position).getCommission().isEmpty())
            holder.commission.setText("" + mValues.get(position).getCommission());

        if (mValues.get(position).getSpeed_fees() != null && !mValues.get(position).getSpeed_fees().isEmpty())
            holder.speedOrderFees.setText("" + mValues.get(position).getSpeed_fees());

        // The optional amounts are hidden not only when null or empty but also when they hold the
        // literal text "null". The explicit GONE branch matters because holders are recycled, and
        // without it a row without points could still show the layout of a previously bound row
        // that had them.
        if (mValues.get(position).getPoints_redeem_price() != null && !mValues.get(position).getPoints_redeem_price().isEmpty()
                && !mValues.get(position).getPoints_redeem_price().equals("null")) {
            holder.redeem_points.setText(mValues.get(position).getPoints_redeem_price());
            holder.redeem_points_lay.setVisibility(View.VISIBLE);
        } else {
            holder.redeem_points_lay.setVisibility(View.GONE);
        }

        if (mValues.get(position).getCoupon_value() != null && !mValues.get(position).getCoupon_value().isEmpty()
                && !mValues.get(position).getCoupon_value().equals("null")) {
            holder.coupon_discount.setText(mValues.get(position).getCoupon_value());
            holder.coupon_lay.setVisibility(View.VISIBLE);
        } else {
            holder.coupon_lay.setVisibility(View.GONE);
        }

        if (mValues.get(position).getVat_amount() != null && !mValues.get(position).getVat_amount().isEmpty()
                && !mValues.get(position).getVat_amount().equals("null")) {
            // VAT and service amounts carry the currency inline. For example, a VAT of "2.5" with
            // a country currency code of "USD" is shown as "2.5 USD", and when getCountry() is
            // null it is shown as plain "2.5".
            holder.vat.setText(mValues.get(position).getVat_amount() + (settings.getCountry() != null ? " " + settings.getCountry().getCurrency_code() : ""));
            holder.vat_lay.setVisibility(View.VISIBLE);
        } else {
            holder.vat_lay.setVisibility(View.GONE);
        }

        if (mValues.get(position).getService_amount() != null && !mValues.get(position).getService_amount().isEmpty()
                && !mValues.get(position).getService_amount().equals("null")) {
            holder.services.setText(mValues.get(position).getService_amount() + (settings.getCountry() != null ? " " + settings.getCountry().getCurrency_code() : ""));
            holder.services_lay.setVisibility(View.VISIBLE);
        } else {
            holder.services_lay.setVisibility(View.GONE);
        }

        // The currency labels are filled only when customer info, a country and its currency code
        // are all non-null, so with no country the labels keep their layout text.
        if (settings.getCustomerInfo(mContext) != null && settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            holder.subTotal_currency.setText(settings.getCountry().getCurrency_code());
            holder.delivery_currency.setText(settings.getCountry().getCurrency_code());
            holder.total_currency_user.setText(settings.getCountry().getCurrency_code());
            holder.total_currency_seller.setText(settings.getCountry().getCurrency_code());
            holder.commission_currency.setText(settings.getCountry().getCurrency_code());
            holder.speedOrderFees_currency.setText(settings.getCountry().getCurrency_code());
            holder.coupon_discount_currency.setText(settings.getCountry().getCurrency_code());
            holder.redeem_points_currency.setText(settings.getCountry().getCurrency_code());
        }

        // Status picks the row's look. With 0, both code buttons are shown with the time icon in
        // the secondary text colour. With 1, both are shown with the delivered icon in red3. Any
        // other value hides the buttons and shows the delivered icon in the price colour.
        if (mValues.get(position).getStatus() == 0) {
            holder.readCode.setVisibility(View.VISIBLE);
            holder.enterCode.setVisibility(View.VISIBLE);

            holder.clock.setImageResource(R.drawable.ic_time);
            holder.clock.setColorFilter(mContext.getResources().getColor(R.color.colorSecondaryText));
            holder.date_tv.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
        } else if (mValues.get(position).getStatus() == 1) {
            holder.readCode.setVisibility(View.VISIBLE);
            holder.enterCode.setVisibility(View.VISIBLE);
            holder.clock.setImageResource(R.drawable.ic_delivered);
            holder.clock.setColorFilter(mContext.getResources().getColor(R.color.red3));
            holder.date_tv.setTextColor((mContext.getResources().getColor(R.color.red3)));
        } else {
            holder.readCode.setVisibility(View.GONE);
            holder.enterCode.setVisibility(View.GONE);
            holder.clock.setImageResource(R.drawable.ic_delivered);
            holder.clock.setColorFilter(mContext.getResources().getColor(R.color.price));
            holder.date_tv.setTextColor(mContext.getResources().getColor(R.color.price));
        }

        // A fresh LinearLayoutManager and a fresh nested adapter are created on every bind, so a
        // recycled holder's inner list always reflects the products of the row being bound.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        holder.recyclerview.setLayoutManager(linearLayoutManager);
        // The anonymous listener relays all four product-level callbacks to the outer listener,
        // leaving their arguments unchanged, so the host only has to listen in one place.
        driverOrdersProductsAdapter = new DriverOrdersProductsAdapter(mValues.get(position).getProducts(), mValues.get(position), order, mContext, new OnDriverOrderDetailsClickListener() {
            @Override
            public void onReadCodeClick(Stores2 stores2, Ads ads, int position1) {
                onDriverOrderClickListener.onReadCodeClick(stores2, ads, position1);
            }

            @Override
            public void onEnterCodeClick(Stores2 stores2, Ads ads, int position1) {
                onDriverOrderClickListener.onEnterCodeClick(stores2, ads, position1);
            }

            @Override
            public void onRejectClick(Stores2 stores2, Ads ads, int position1) {
                onDriverOrderClickListener.onRejectClick(stores2, ads, position1);
            }

            @Override
            public void onDeliverClick(Stores2 stores2, Ads ads, int position1) {
                onDriverOrderClickListener.onDeliverClick(stores2, ads, position1);
            }
        });
        holder.recyclerview.setAdapter(driverOrdersProductsAdapter);

        // This runs after the status block on purpose. It overrides the visibility chosen there,
        // so unpaid orders never show the code buttons, even at status 0 or 1.
        if (isUnPaid) {
            holder.readCode.setVisibility(View.GONE);
            holder.enterCode.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list was given, so RecyclerView binds no rows.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Returns null for any position outside the list, including the -1 that getAdapterPosition
     * reports for a holder that no longer has a position. The click handlers use this as their
     * guard.
     */
    private Stores2 getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }

    /**
     * Holds the row's views. The lookups and listener attachment happen once per holder, while the
     * content changes on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView redeem_points;
        private final TextView redeem_points_currency;
        private final View redeem_points_lay;
        private final View coupon_lay;
        private final TextView coupon_discount;
        private final TextView coupon_discount_currency;
        private final TextView services;
        private final View services_lay;
        private final TextView vat;
        private final View vat_lay;
        private final TextView store_name;
        private final TextView store_address;
        private final TextView store_phone;
        private final AppCompatImageView clock;
        /**
         * Only given a click handler in this adapter and not changed during binding.
         */
        private final AppCompatImageView navigate;
        private final TextView date_tv;
        private final TextView readCode;
        private final TextView enterCode;
        private final RecyclerView recyclerview;
        private final TextView subTotal;
        private final TextView total_seller;
        private final TextView total_user;
        private final TextView commission;
        private final TextView delivery;
        private final TextView speedOrderFees;
        private final TextView subTotal_currency;
        private final TextView delivery_currency;
        private final TextView total_currency_user;
        private final TextView total_currency_seller;
        private final TextView commission_currency;
        private final TextView speedOrderFees_currency;

        /**
         * Every view is looked up by id once here, and the handlers are attached at the end so
         * that all the views they use are already assigned.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            redeem_points = mView.findViewById(R.id.redeem_points);
            redeem_points_currency = mView.findViewById(R.id.redeem_points_currency);
            redeem_points_lay = mView.findViewById(R.id.redeem_points_lay);
            coupon_lay = mView.findViewById(R.id.coupon_lay);
            coupon_discount = mView.findViewById(R.id.coupon_discount);
            coupon_discount_currency = mView.findViewById(R.id.coupon_discount_currency);
            services = mView.findViewById(R.id.services);
            services_lay = mView.findViewById(R.id.services_lay);
            vat = mView.findViewById(R.id.vat);
            vat_lay = mView.findViewById(R.id.vat_lay);
            store_name = mView.findViewById(R.id.store_name);
            store_address = mView.findViewById(R.id.store_address);
            store_phone = mView.findViewById(R.id.store_phone);
            clock = mView.findViewById(R.id.clock);
            navigate = mView.findViewById(R.id.navigate);
            date_tv = mView.findViewById(R.id.date_tv);
            readCode = mView.findViewById(R.id.readCode);
            enterCode = mView.findViewById(R.id.enterCode);
            recyclerview = mView.findViewById(R.id.recyclerview);
            subTotal = mView.findViewById(R.id.subTotal);
            total_seller = mView.findViewById(R.id.total_seller);
            total_user = mView.findViewById(R.id.total_user);
            commission = mView.findViewById(R.id.commission);
            delivery = mView.findViewById(R.id.delivery);
            speedOrderFees = mView.findViewById(R.id.speedOrderFees);
            subTotal_currency = mView.findViewById(R.id.subTotal_currency);
            delivery_currency = mView.findViewById(R.id.delivery_currency);
            total_currency_user = mView.findViewById(R.id.total_currency_user);
            total_currency_seller = mView.findViewById(R.id.total_currency_seller);
            commission_currency = mView.findViewById(R.id.commission_currency);
            speedOrderFees_currency = mView.findViewById(R.id.speedOrderFees_currency);

            bindListener();
        }

        /**
         * Each handler reads getAdapterPosition at click time rather than capturing a position at
         * creation, so a recycled holder reports the row it currently shows.
         */
        private void bindListener() {
            readCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row-level code clicks pass null for Ads, which separates them from
                    // product-level clicks that come through the nested adapter.
                    if (getItem(getAdapterPosition()) != null)
                        onDriverOrderClickListener.onReadCodeClick(getItem(getAdapterPosition()), null, getAdapterPosition());
                }
            });

            enterCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null)
                        onDriverOrderClickListener.onEnterCodeClick(getItem(getAdapterPosition()), null, getAdapterPosition());
                }
            });

            store_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the latitude is compared with 0 to decide whether a location exists.
                    // For example, a seller latitude of 0 with a store latitude of 30.1 opens the
                    // map at the store's latitude and longitude. When both latitudes are 0, or the
                    // item is null, the noLocationStore message is shown instead.
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getSeller_latitude() != 0)
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getSeller_latitude(), getItem(getAdapterPosition()).getSeller_longitude());
                    else if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getLatitude() != 0)
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getLatitude(), getItem(getAdapterPosition()).getLongitude());
                    else
                        Tools.snack(mContext, mContext.getResources().getString(R.string.noLocationStore));
                }
            });

            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same choice as the address click: seller coordinates first, then store
                    // coordinates, then the no-location message.
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getSeller_latitude() != 0)
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getSeller_latitude(), getItem(getAdapterPosition()).getSeller_longitude());
                    else if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getLatitude() != 0)
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getLatitude(), getItem(getAdapterPosition()).getLongitude());
                    else
                        Tools.snack(mContext, mContext.getResources().getString(R.string.noLocationStore));
                }
            });

            store_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialling uses getMobile() as stored rather than the text shown in
                    // store_phone, and nothing happens when the number is null or empty.
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getMobile() != null && !getItem(getAdapterPosition()).getMobile().isEmpty())
                        Tools.call(mContext, getItem(getAdapterPosition()).getMobile());
                }
            });
        }
    }
}
