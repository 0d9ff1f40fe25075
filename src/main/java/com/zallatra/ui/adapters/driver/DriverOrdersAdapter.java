/*
 * Renders orders in a RecyclerView as cards showing customer name, order id, creation time,
 * delivery slot, payment kind and a coloured status badge. The isDriver flag passed to the
 * constructor controls whether the address and phone rows can appear; when it is false, both rows
 * are always hidden. onBindViewHolder reads one Order from mValues and sets each view, hiding rows
 * whose data is missing. A tap goes through getItem and reaches the listener with the order and
 * its position.
 */
package com.zallatra.ui.adapters.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Order;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnStoreOrderClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class DriverOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * When false, the address and phone rows are hidden for every order, whatever data the order
     * holds.
     */
    boolean isDriver;
    /**
     * The field shares its name with its interface type. Where it is used as an expression, such
     * as the call in bindListener, Java resolves the name to this field.
     */
    OnStoreOrderClickListener OnStoreOrderClickListener;


    private List<Order> mValues;

    public DriverOrdersAdapter(List<Order> items, Context context, boolean isDriver, OnStoreOrderClickListener listener) {
        mValues = items;
        mContext = context;
        OnStoreOrderClickListener = listener;
        this.isDriver = isDriver;
    }


    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_driver_order, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ViewHolder mHolder = ((ViewHolder) holder);




        // Only the first name is checked for presence; the second name is appended after a single
        // space.
        if ((mValues.get(position).getF_name() != null && !mValues.get(position).getF_name().isEmpty())) {
            mHolder.name.setText(mValues.get(position).getF_name() + " " + mValues.get(position).getS_name());
        } else {
            mHolder.name.setText("");
        }

        // The address row is shown only for a driver, and only when the order has an address
        // object with non-empty text. The literal word "null" is passed to Tools.removeWords along
        // with the address before the result is displayed.
        if (mValues.get(position).getAddress() != null &&
                mValues.get(position).getAddress().getAddress() != null &&
                !mValues.get(position).getAddress().getAddress().isEmpty() && isDriver) {
            mHolder.address.setText(Tools.removeWords(mValues.get(position).getAddress().getAddress(),
                    "null"));
            mHolder.address_lay.setVisibility(View.VISIBLE);

        } else {
            mHolder.address_lay.setVisibility(View.GONE);
        }


        if (mValues.get(position).getCreated_at()!= null && !mValues.get(position).getCreated_at().isEmpty()) {
            mHolder.date_tv.setText(Tools.convertDateDriver(mValues.get(position).getCreated_at()));
        } else {
            // Cleared explicitly so a recycled view does not keep the previous order's time.
            mHolder.date_tv.setText("");
        }


        if ((mValues.get(position).getMobile() != null &&
                !mValues.get(position).getMobile().isEmpty()) && isDriver) {
            mHolder.phone.setText(mValues.get(position).getMobile());
            mHolder.phone_lay.setVisibility(View.VISIBLE);

        } else {
            mHolder.phone_lay.setVisibility(View.GONE);
        }


        // The result is the orderId2 label followed by the id in parentheses; for id 42 the suffix
        // is " (42)".
        mHolder.orderId.setText(mContext.getResources().getString(R.string.orderId2) + " " +
                "(" + mValues.get(position).getId() + ")");

        // Only the value 1 shows the fast-delivery badge; every other value hides it.
        if (mValues.get(position).getIs_fast() == 1) {
            mHolder.fastLay.setVisibility(View.VISIBLE);
        } else {
            mHolder.fastLay.setVisibility(View.GONE);
        }


        // The slot text is built up in stages. With date D alone it reads "D". With from-time F it
        // reads "D\t-\tF". With to-time T as well it reads "D\t-\tF : T". A to-time is used only
        // when a from-time is also present, and without a date the whole row is hidden.
        if (mValues.get(position).getDate() != null && !mValues.get(position).getDate().isEmpty()) {
            mHolder.dateTime.setText(mValues.get(position).getDate());
            if (mValues.get(position).getFrom_time() != null && !mValues.get(position).getFrom_time().isEmpty()) {
                mHolder.dateTime.setText(mValues.get(position).getDate() + "\t-\t"  +
                        mValues.get(position).getFrom_time());
                if (mValues.get(position).getTo_time() != null && !mValues.get(position).getTo_time().isEmpty()) {
                    mHolder.dateTime.setText(mValues.get(position).getDate() + "\t-\t"  +
                            mValues.get(position).getFrom_time() + " : " + mValues.get(position).getTo_time());

                }
            }
            mHolder.dateTime.setVisibility(View.VISIBLE);
        } else {
            mHolder.dateTime.setVisibility(View.GONE);
        }


        // Payment type 0 shows the cash-on-delivery label; any other value shows the
        // online-payment label.
        if (mValues.get(position).getPayment_type() == 0) {
            mHolder.online.setText(mContext.getResources().getString(R.string.cod));
        } else {
            mHolder.online.setText(mContext.getResources().getString(R.string.onlinePayment));
        }


        // Status codes 0 to 6 each set the badge drawable, the label and the card's background
        // colour. Codes 3, 4 and 6 share the failed drawable and the red background but have
        // different labels. Any other code leaves these three views as they were before this bind.
        if (mValues.get(position).getStatus() == 0)//pending
        {
            mHolder.status_lay.setBackgroundResource(R.drawable.round_order_pending);
            mHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorOrange_light));
            mHolder.status.setText(mContext.getResources().getString(R.string.pending));
        } else if (mValues.get(position).getStatus() == 1)//collected
        {
            mHolder.status_lay.setBackgroundResource(R.drawable.round_order_collected);
            mHolder.status.setText(mContext.getResources().getString(R.string.shipped));
            mHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorBlue_light));
        } else if (mValues.get(position).getStatus() == 2)//delivered
        {
            mHolder.status_lay.setBackgroundResource(R.drawable.round_order_delivered);
            mHolder.status.setText(mContext.getResources().getString(R.string.delivered));
            mHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen_light));
        } else if (mValues.get(position).getStatus() == 3)//out of stock
        {
            mHolder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            mHolder.status.setText(mContext.getResources().getString(R.string.OutOfStock));
            mHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        } else if (mValues.get(position).getStatus() == 4)//canceled
        {
            mHolder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            mHolder.status.setText(mContext.getResources().getString(R.string.cancelled));
            mHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        } else if (mValues.get(position).getStatus() == 5)//returned
        {
            mHolder.status_lay.setBackgroundResource(R.drawable.round_order_returned);
            mHolder.status.setText(mContext.getResources().getString(R.string.returnedOrder));
            mHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorGray_light));
        }else if (mValues.get(position).getStatus() == 6)//canceled
        {
            mHolder.status_lay.setBackgroundResource(R.drawable.round_order_failed);
            mHolder.status.setText(mContext.getResources().getString(R.string.cancelled_satus));
            mHolder.details_lay.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed_light));
        }



    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        return 0;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView orderId;
        private final TextView date_tv;
        private final TextView name;
        private final TextView address;
        private final TextView phone;
        private final TextView dateTime;
        private final TextView status;
        private final TextView online;

        private final View fastLay;
        private final View details_lay;

        private final View status_lay;

        private final View address_lay;

        private final View phone_lay;


        /**
         * View lookups happen once per holder, here, and the bind pass then reuses these
         * references for every row the holder shows.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) mView.findViewById(R.id.name);
            orderId = (TextView) mView.findViewById(R.id.orderId);
            date_tv = (TextView) mView.findViewById(R.id.date_tv);
            address = (TextView) mView.findViewById(R.id.address);
            address_lay = mView.findViewById(R.id.address_lay);
            phone = (TextView) mView.findViewById(R.id.phone);
            online = (TextView) mView.findViewById(R.id.online);
            fastLay = mView.findViewById(R.id.fastLay);
            dateTime = (TextView) mView.findViewById(R.id.dateTime);
            status_lay = mView.findViewById(R.id.status_lay);
            phone_lay = mView.findViewById(R.id.phone_lay);
            status = (TextView) mView.findViewById(R.id.status);
            details_lay = mView.findViewById(R.id.details_lay);
            bindListener();
        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A position of -1, given while the layout is changing, or any out-of-range
                    // index yields null from getItem, so no click is reported.
                    if (getItem(getAdapterPosition()) != null) {
                        OnStoreOrderClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }


    }

    /**
     * Unlike getItem in the locations adapter, this one also tolerates a null list and returns
     * null in that case.
     */
    private Order getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }
}
