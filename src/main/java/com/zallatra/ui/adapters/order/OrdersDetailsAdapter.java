/*
 * Renders one card per store or seller in a driver's order detail screen. Each card shows contact
 * details, a status-coloured date, price lines and a nested list of that store's products.
 * onBindViewHolder fills a row from the shared mValues list and builds a fresh
 * OrdersDetailsProductsAdapter whose callbacks are forwarded to the screen's
 * OnDriverOrderClickListener. Click handlers in ViewHolder look the item up by adapter position at
 * click time, so they stay correct after views are recycled. sendComment posts a customer note
 * through the web Router, then writes the note back into mValues and rebinds the row.
 */
package com.zallatra.ui.adapters.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Stores2;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnDriverOrderClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Renders a list of Stores2 entries with one item_order_details card per entry, each hosting its
 * own nested product list.
 */
public class OrdersDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity mContext;
    /**
     * Receives every code, reject and read-code action from the row and from the nested product
     * lists.
     */
    OnDriverOrderClickListener onDriverOrderClickListener;
    /**
     * The caller's list is kept by reference, so later changes to it show here after a notify
     * call, and note updates from sendComment write into the caller's objects.
     */
    private List<Stores2> mValues;
    /**
     * Assigned only in onBindViewHolder, so it is null until the first row has been bound;
     * sendComment reads it for the token and country.
     */
    private Settings settings;
    /**
     * Sent with every note request so the server can match the note to this order.
     */
    private String OrderId;
    /**
     * Overwritten on every bind, so it holds the nested adapter of the row bound most recently,
     * not of any particular row.
     */
    OrdersDetailsProductsAdapter ordersDetailsProductsAdapter;


    /**
     * The listener must be non-null, because the click handlers and the nested adapter callbacks
     * call it without a null check.
     */
    public OrdersDetailsAdapter(String OrderId, List<Stores2> items, Activity context, OnDriverOrderClickListener onDriverOrderClickListener) {
        mValues = items;
        mContext = context;
        this.onDriverOrderClickListener = onDriverOrderClickListener;
        this.OrderId = OrderId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder mholder = (ViewHolder) holder;
        // A new Settings is built on each bind and replaces the field, so the currency and
        // customer checks below see the latest stored values.
        settings = new Settings(mContext);


        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty())
            mholder.store_name.setText(mValues.get(position).getName());
        else mholder.store_name.setText("");


        // Uses the first non-empty address in this order: store address, then seller address, then
        // the generic address. Each is passed through Tools.removeWords with "null" before
        // display.
        if (mValues.get(position).getStore_address() != null && !mValues.get(position).getStore_address().isEmpty())
            mholder.store_address.setText(Tools.removeWords(mValues.get(position).getStore_address(), "null"));
        else if (mValues.get(position).getSeller_address() != null && !mValues.get(position).getSeller_address().isEmpty())
            mholder.store_address.setText(Tools.removeWords(mValues.get(position).getSeller_address(), "null"));
        else if (mValues.get(position).getAddress() != null && !mValues.get(position).getAddress().isEmpty())
            mholder.store_address.setText(Tools.removeWords(mValues.get(position).getAddress(), "null"));
        else mholder.store_address.setText("");

        if (mValues.get(position).getMobile() != null && !mValues.get(position).getMobile().isEmpty())
            mholder.store_phone.setText(mValues.get(position).getMobile());
        else mholder.store_phone.setText("");


        // The timestamp is reformatted by Tools.convertDateDriver; its colour is set further down
        // from the status.
        if (mValues.get(position).getUpdated_at() != null && !mValues.get(position).getUpdated_at().isEmpty())
            mholder.date_tv.setText(Tools.convertDateDriver(mValues.get(position).getUpdated_at()));
        else mholder.date_tv.setText("");


        if (mValues.get(position).getTotal() != null && !mValues.get(position).getTotal().isEmpty())
            mholder.subTotal.setText(mValues.get(position).getTotal() + "");
        else mholder.subTotal.setText("");

        // The whole comment card is hidden when there is no note, so a recycled row never shows
        // another store's note.
        if (mValues.get(position).getCustomer_note() != null && !mValues.get(position).getCustomer_note().isEmpty()) {
            mholder.comment.setText(mValues.get(position).getCustomer_note());
            mholder.comment_layout.setVisibility(View.VISIBLE);
        } else mholder.comment_layout.setVisibility(View.GONE);


        if (mValues.get(position).getDelivery_price() != null && !mValues.get(position).getDelivery_price().isEmpty())
            mholder.delivery.setText(mValues.get(position).getDelivery_price() + "");

        if (mValues.get(position).getTotal_price() != null && !mValues.get(position).getTotal_price().isEmpty())
            mholder.total.setText(mValues.get(position).getTotal_price() + "");

        // Only null falls back to "0"; an empty string is shown as it is.
        mholder.speedOrderFees.setText(mValues.get(position).getSpeed_fees() != null ? mValues.get(position).getSpeed_fees() : "0");


        // All six currency labels are set only when customer info, country and currency code all
        // exist; otherwise they keep whatever text they already had.
        if (settings.getCustomerInfo(mContext) != null && settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
            mholder.subTotal_currency.setText(settings.getCountry().getCurrency_code());
            mholder.delivery_currency.setText(settings.getCountry().getCurrency_code());
            mholder.total_currency.setText(settings.getCountry().getCurrency_code());
            mholder.speedOrderFees_currency.setText(settings.getCountry().getCurrency_code());
            mholder.coupon_discount_currency.setText(settings.getCountry().getCurrency_code());
            mholder.redeem_points_currency.setText(settings.getCountry().getCurrency_code());
        }

        // Status 0 shows the code button with a clock icon in secondary text colour. Status 1
        // keeps the button and shows a delivered icon in red. Any other value hides the button and
        // uses the delivered icon in the price colour. The icon tint and the date text colour
        // always match.
        if (mValues.get(position).getStatus() == 0) {
            mholder.viewCode.setVisibility(View.VISIBLE);
            mholder.clock.setImageResource(R.drawable.ic_time);
            mholder.clock.setColorFilter(mContext.getResources().getColor(R.color.colorSecondaryText));
            mholder.date_tv.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
        } else if (mValues.get(position).getStatus() == 1) {
            mholder.viewCode.setVisibility(View.VISIBLE);
            mholder.clock.setImageResource(R.drawable.ic_delivered);
            mholder.clock.setColorFilter(mContext.getResources().getColor(R.color.red3));
            mholder.date_tv.setTextColor(mContext.getResources().getColor(R.color.red3));
        } else {
            mholder.viewCode.setVisibility(View.GONE);
            mholder.clock.setImageResource(R.drawable.ic_delivered);
            mholder.clock.setColorFilter(mContext.getResources().getColor(R.color.price));
            mholder.date_tv.setTextColor(mContext.getResources().getColor(R.color.price));
        }

        // vat
        if (mValues.get(position).getVat_amount() != null && !mValues.get(position).getVat_amount().isEmpty() && !mValues.get(position).getVat_amount().equals("null")) {
            // Besides null and empty, the literal text "null" also counts as absent. The amount
            // and the currency code share one view, separated by a space, so "12.5" is shown as
            // "12.5 " followed by the code.
            mholder.vat.setText(mValues.get(position).getVat_amount() + " " + settings.getCountry().getCurrency_code());
            mholder.vat_lay.setVisibility(View.VISIBLE);
        } else mholder.vat_lay.setVisibility(View.GONE);

        // services
        if (mValues.get(position).getService_amount() != null && !mValues.get(position).getService_amount().isEmpty() && !mValues.get(position).getService_amount().equals("null")) {
            // Uses the same absent rules and formatting as the VAT line; the row is hidden when
            // there is no amount.
            mholder.services.setText(mValues.get(position).getService_amount() + " " + settings.getCountry().getCurrency_code());
            mholder.services_lay.setVisibility(View.VISIBLE);
        } else mholder.services_lay.setVisibility(View.GONE);

        // redeem_points_lay
        if (mValues.get(position).getPoints_redeem_price() != null && !mValues.get(position).getPoints_redeem_price().isEmpty() && !mValues.get(position).getPoints_redeem_price().equals("null")) {
            // Shown without a code appended, because redeem_points_currency is filled separately
            // in the currency block above.
            mholder.redeem_points.setText(mValues.get(position).getPoints_redeem_price());
            mholder.redeem_points_lay.setVisibility(View.VISIBLE);
        } else mholder.redeem_points_lay.setVisibility(View.GONE);

        // coupon_lay
        if (mValues.get(position).getCoupon_value() != null && !mValues.get(position).getCoupon_value().isEmpty() && !mValues.get(position).getCoupon_value().equals("null")) {
            // The coupon value is shown bare, as redeem points are; its currency goes into
            // coupon_discount_currency.
            mholder.coupon_discount.setText(mValues.get(position).getCoupon_value());
            mholder.coupon_lay.setVisibility(View.VISIBLE);
        } else mholder.coupon_lay.setVisibility(View.GONE);


        // A new vertical layout manager and product adapter are attached on every bind, so the
        // nested list always shows the products of the store at this position, even in a recycled
        // view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mholder.recyclerview.setLayoutManager(layoutManager);

        // The nested adapter gets this row's product list and its Stores2 entry, and every product
        // action is passed on to the outer listener.
        ordersDetailsProductsAdapter = new OrdersDetailsProductsAdapter(mValues.get(position).getProducts(), mValues.get(position), mContext, new OnDriverOrderClickListener() {
            @Override
            public void onReadCodeClick(Stores2 stores, Ads ads, int productPosition) {
                // reports the store's position, not the product's
                onDriverOrderClickListener.onReadCodeClick(stores, ads, position);
            }

            // Unlike read-code, this passes on the position the product adapter supplies, which
            // shadows the store position.
            @Override
            public void onEnterCodeClick(Stores2 stores, Ads ads, int position) {
                onDriverOrderClickListener.onEnterCodeClick(stores, ads, position);
            }

            @Override
            public void onRejectClick(Stores2 stores, Ads ads, int position) {
                // Passes on the product adapter's position unchanged, as enter-code does.
                onDriverOrderClickListener.onRejectClick(stores, ads, position);
            }
        });
        mholder.recyclerview.setAdapter(ordersDetailsProductsAdapter);


    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so an adapter built with null items shows no rows.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    /**
     * Hides the send button and shows the spinner while the note request runs. On error both are
     * swapped back so the user can try again. On success only the spinner is hidden, and the
     * button stays gone.
     */
    private void sendComment(final AppCompatImageView sendButton, final ProgressBar loading_indicator, final Stores2 store, final int adapterPosition, final String comment) {
        sendButton.setVisibility(View.GONE);
        loading_indicator.setVisibility(View.VISIBLE);

        Router router = WebService.getInstance().getRouter();

        // Stores with a region greater than 0 use the store note endpoint; zero or negative
        // regions use the seller endpoint. Both send the bearer token, order id, store id, note
        // and country id.
        Observable<TokenResponse> service = store.getStore_region() > 0 ?
                router.noteOrderStore(settings.getCustomerTokenBearer(), OrderId, store.getId(), comment, settings.getCountry().getId())
                : router.noteOrderSeller(settings.getCustomerTokenBearer(), OrderId, store.getId(), comment, settings.getCountry().getId());

        // The request runs on a new thread and its callbacks are delivered on the main thread, so
        // the view changes inside them happen on the UI thread.
        service.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendButton.setVisibility(View.VISIBLE);
                        loading_indicator.setVisibility(View.GONE);

                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {
                        loading_indicator.setVisibility(View.GONE);

                        // A negative position, such as -1 when the view was detached, skips the
                        // write-back. For position 2 with note "ring bell", entry 2 gets that note
                        // and row 2 is rebound, which makes its comment card visible with that
                        // text.
                        if (adapterPosition >= 0) {
                            getItem(adapterPosition).setCustomer_note(comment);
                            mValues.get(adapterPosition).setCustomer_note(comment);
                            notifyItemChanged(adapterPosition);
                        }

                    }
                });
    }


    /**
     * Returns null for out-of-range positions, including -1, so callers can test for null instead
     * of catching IndexOutOfBoundsException.
     */
    private Stores2 getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }


    /**
     * Holds the views of one store card, looked up once per inflated view. The click listeners are
     * attached here rather than in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView store_name;
        private final TextView store_address;
        private final TextView store_phone;
        private final AppCompatImageView clock;
        private final AppCompatImageView navigate;
        private final TextView date_tv;
        private final TextView viewCode;
        private final RecyclerView recyclerview;
        private final TextView subTotal;
        private final TextView subTotal_currency;
        private final TextView total;
        private final TextView total_currency;
        private final TextView delivery_currency;
        private final TextView speedOrderFees;
        private final TextView speedOrderFees_currency;
        private final TextView delivery;


        private final TextView comment;
        private final CardView comment_layout;

        private final AppCompatImageView sendButton;
        private final ProgressBar loading_indicator;
        private final TextView services;
        private final View services_lay;
        private final TextView vat;
        private final View vat_lay;
        private final TextView redeem_points;
        private final TextView redeem_points_currency;
        private final View redeem_points_lay;

        private final View coupon_lay;
        private final TextView coupon_discount;
        private final TextView coupon_discount_currency;


        /**
         * Every id looked up here must exist in item_order_details. The final fields are assigned
         * once here and reused each time this holder is rebound.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            redeem_points = view.findViewById(R.id.redeem_points);
            redeem_points_currency = view.findViewById(R.id.redeem_points_currency);
            redeem_points_lay = view.findViewById(R.id.redeem_points_lay);

            coupon_lay = view.findViewById(R.id.coupon_lay);
            coupon_discount = view.findViewById(R.id.coupon_discount);
            coupon_discount_currency = view.findViewById(R.id.coupon_discount_currency);

            store_name = view.findViewById(R.id.store_name);
            store_address = view.findViewById(R.id.store_address);
            store_phone = view.findViewById(R.id.store_phone);
            clock = view.findViewById(R.id.clock);
            navigate = view.findViewById(R.id.navigate);
            date_tv = view.findViewById(R.id.date_tv);
            viewCode = view.findViewById(R.id.viewCode);
            recyclerview = view.findViewById(R.id.recyclerview);
            subTotal_currency = view.findViewById(R.id.subTotal_currency);
            subTotal = view.findViewById(R.id.subTotal);
            total = view.findViewById(R.id.total);
            total_currency = view.findViewById(R.id.total_currency);
            delivery_currency = view.findViewById(R.id.delivery_currency);
            speedOrderFees = view.findViewById(R.id.speedOrderFees);
            speedOrderFees_currency = view.findViewById(R.id.speedOrderFees_currency);
            delivery = view.findViewById(R.id.delivery);


            comment_layout = view.findViewById(R.id.comment_layout);
            comment = view.findViewById(R.id.comment);
            sendButton = view.findViewById(R.id.sendButton);
            loading_indicator = view.findViewById(R.id.loading_indicator);
            services = view.findViewById(R.id.services);
            services_lay = view.findViewById(R.id.services_lay);
            vat = view.findViewById(R.id.vat);
            vat_lay = view.findViewById(R.id.vat_lay);


            // Listeners are attached once per holder; each one reads the current adapter position
            // when clicked, so it follows whatever item the view shows at that time.
            bindListener();
        }

        private void bindListener() {

            // The code button sends the whole store with a null Ads, because this action is for
            // the store rather than for a single product.
            viewCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null)
                        onDriverOrderClickListener.onReadCodeClick(getItem(getAdapterPosition()), null, getAdapterPosition());
                }
            });
            // Seller coordinates come first when the seller latitude is non-zero, then the store's
            // own coordinates. A latitude of exactly 0 counts as missing, and with neither
            // available a no-location snackbar appears.
            store_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getSeller_latitude() != 0) {
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getSeller_latitude(), getItem(getAdapterPosition()).getSeller_longitude());
                    } else if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getLatitude() != 0) {
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getLatitude(), getItem(getAdapterPosition()).getLongitude());
                    } else
                        Tools.snack(mContext, mContext.getResources().getString(R.string.noLocationStore));
                }
            });
            // Uses the same coordinate order and snackbar fallback as tapping the address, so both
            // controls open the same map location.
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getSeller_latitude() != 0) {
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getSeller_latitude(), getItem(getAdapterPosition()).getSeller_longitude());
                    } else if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getLatitude() != 0) {
                        Tools.openMap(mContext, getItem(getAdapterPosition()).getLatitude(), getItem(getAdapterPosition()).getLongitude());

                    } else
                        Tools.snack(mContext, mContext.getResources().getString(R.string.noLocationStore));


                }
            });
            // The dial action needs a non-empty mobile number; otherwise the tap does nothing.
            store_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getMobile() != null && !getItem(getAdapterPosition()).getMobile().isEmpty())
                        Tools.call(mContext, getItem(getAdapterPosition()).getMobile());
                }
            });


        }

    }


}
