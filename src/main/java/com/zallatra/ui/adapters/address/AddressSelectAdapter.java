/*
 * Lists addresses for picking one at checkout, marking the selected address with a checked radio
 * icon. The selection is the is_default flag on each Address in the shared list: binding reads it,
 * and a row tap rewrites it for every item and asks RecyclerView to rebind each row. The
 * OnAddressClickListener hears of the selected address through onItemClick, both when such a row
 * is bound and after a tap, and hears of edit taps through onEditClick.
 */
package com.zallatra.ui.adapters.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Address;
import com.zallatra.ui.interfaces.OnAddressClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class AddressSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Address> mValues;
    private final Context mContext;
    OnAddressClickListener onAddressClickListener;

    public AddressSelectAdapter(List<Address> items, Context context, OnAddressClickListener onAddressClickListener) {
        mValues = items;
        mContext = context;
        this.onAddressClickListener = onAddressClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address_checkout, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderTemp, final int position) {

        final ViewHolder holder = (ViewHolder) holderTemp;


        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.title.setText(mValues.get(position).getName());
        } else {
            holder.title.setText("");
        }

        if (mValues.get(position).getAddress() != null && !mValues.get(position).getAddress().isEmpty()) {
            holder.description.setText(mValues.get(position).getAddress());
        } else {
            holder.description.setText("");
        }

        // Only a value of exactly 1 counts as selected. Binding a selected row also reports it to
        // the listener, so onItemClick fires each time that row is bound or rebound, for example
        // when it scrolls back into view.
        if (mValues.get(position).getIs_default()==1) {
            holder.select.setImageResource(R.drawable.ic_radio_button_checked);
            onAddressClickListener.onItemClick(mValues.get(position), position);
        } else {
            holder.select.setImageResource(R.drawable.ic_radio_button_unchecked);
        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    private Address getItem(int adapterPosition) {

        if (adapterPosition >= 0 && mValues.size() > adapterPosition) {
            return mValues.get(adapterPosition);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView title;
        private final TextView description;
        private final ImageView select;
        private final ImageView edit;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            select = (ImageView) view.findViewById(R.id.select);
            edit = (ImageView) view.findViewById(R.id.edit);

            bindListener();
        }

        private void bindListener() {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onAddressClickListener.onEditClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no valid adapter position is ignored, since getItem returns null
                    // for -1.
                    if (getItem(getAdapterPosition()) != null) {
                        // Mark the clicked address as default and clear all others
                        for (int i=0;i<getItemCount();i++) {
                            // For three rows with row 1 tapped, the flags become 0, 1, 0 and all
                            // three rows are marked changed. The rebind of row 1 then reaches
                            // onItemClick in onBindViewHolder, in addition to the direct call
                            // below.
                            if (i==getAdapterPosition()) {
                                // getItem(i) and mValues.get(i) return the same element for an
                                // in-range i, so both lines set the flag on one object.
                                getItem(i).setIs_default(1);
                                mValues.get(i).setIs_default(1);
                            }else{
                                getItem(i).setIs_default(0);
                                mValues.get(i).setIs_default(0);
                            }
                            notifyItemChanged(i);
                        }
                        // Reports the tapped address at once, ahead of the rebinds queued by
                        // notifyItemChanged.
                        onAddressClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
