/*
 * Lists saved addresses in a RecyclerView, each row showing the address name, the address text and
 * the flag of the address's country. onBindViewHolder fills a row from the item at its position.
 * The flag path is reached through the city and country of the address, so each link in that chain
 * is checked before use. The ViewHolder forwards taps on the row to onItemClick and taps on its
 * more button to onEditClick of the OnAddressClickListener, passing the address looked up at click
 * time.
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
import com.zallatra.app.Constants;
import com.zallatra.data.model.Address;
import com.zallatra.ui.interfaces.OnAddressClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Address> mValues;
    private final Context mContext;
    /**
     * Receives row and edit taps; it is called without a null check, so the adapter expects a
     * non-null listener.
     */
    OnAddressClickListener onAddressClickListener;

    public AddressAdapter(List<Address> items, Context context, OnAddressClickListener onAddressClickListener) {
        mValues = items;
        mContext = context;
        this.onAddressClickListener = onAddressClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderTemp, final int position) {

        final ViewHolder holder = (ViewHolder) holderTemp;


        // Both text fields are always set, empty when the value is null or empty, so recycled rows
        // do not keep an earlier address's text.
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

        // Each link of item, city, country and image path is checked in turn, and an empty path
        // counts as missing. Any gap sends the row to the else branch with the default flag.
        if (getItem(position)!=null && getItem(position).getCity()!=null && getItem(position).getCity().getCountry()!=null && getItem(position).getCity().getCountry().getImage() != null && !getItem(position).getCity().getCountry().getImage().isEmpty()) {
            // Try the cached flag first, then fall back to the network
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getCity().getCountry().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_flag_default)
                    .into(holder.flag, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // The same chain is re-checked when the cache miss is reported,
                            // because the callback runs later and reads the list again through
                            // getItem, which returns null if the position is no longer in range.
                            if (getItem(position)!=null && getItem(position).getCity()!=null && getItem(position).getCity().getCountry()!=null && getItem(position).getCity().getCountry().getImage() != null && !getItem(position).getCity().getCountry().getImage().isEmpty()) {
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + getItem(position).getCity().getCountry().getImage())
                                        .placeholder(R.drawable.ic_flag_default)
                                        .into(holder.flag, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // Both cache and network failed. The default flag is
                                                // the same drawable used as the placeholder, so the
                                                // row looks unchanged from the loading state.
                                                holder.flag.setImageResource(R.drawable.ic_flag_default);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Cancelling matters for recycled holders: a request still running for the previous
            // address could otherwise finish later and put the wrong flag into this row.
            Picasso.with(mContext).cancelRequest(holder.flag);
            holder.flag.setImageResource(R.drawable.ic_flag_default);
        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Bounds-checked lookup used by binding and clicks; out-of-range positions, including -1 from
     * getAdapterPosition, give null.
     */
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
        private final ImageView more_btn;
        private final RoundedImageView flag;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            more_btn = (ImageView) view.findViewById(R.id.more_btn);
            flag = (RoundedImageView) view.findViewById(R.id.flag);

            bindListener();
        }

        private void bindListener() {
            more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Item and position are read at tap time; if the holder has no valid position,
                    // the tap does nothing.
                    if (getItem(getAdapterPosition()) != null) {
                        onAddressClickListener.onEditClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onAddressClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
