/*
 * Shows a list of customers in a RecyclerView, one row per customer with full name, email, mobile
 * and a picture. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder, which
 * reads the customer at the bound position from the shared list. The inner ViewHolder reads the
 * same list through getItem when a row or its delete icon is tapped, and hands the customer and
 * its position to the OnFollowClickListener. Pictures are loaded with Picasso in two steps, cache
 * only first and network second, before falling back to a fixed drawable.
 */
package com.zallatra.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Customer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnFollowClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class UsersLoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list held as passed in, not copied. It may be null, which getItemCount treats as
     * empty, but binding and getItem expect it to be non-null.
     */
    private List<Customer> mValues;
    private final Context mContext;
    Settings settings;
    private OnFollowClickListener onFollowClickListener;

    public UsersLoginAdapter(List<Customer> items, Context context, OnFollowClickListener onFollowClickListener) {
        mValues = items;
        mContext = context;
        this.onFollowClickListener = onFollowClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_users_login, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderTemp, final int position) {

        final ViewHolder holder = (ViewHolder) holderTemp;
        settings = new Settings(mContext);


        // Every branch writes a value, empty text included, because holders are recycled and a row
        // would otherwise keep the previous customer's text. A null second name becomes empty, so
        // name "Ana" with no s_name shows "Ana " with a trailing space.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName() + " " + (mValues.get(position).getS_name()!=null?mValues.get(position).getS_name():""));
        } else {
            holder.name.setText("");
        }

        if (mValues.get(position).getEmail() != null && !mValues.get(position).getEmail().isEmpty()) {
            holder.email.setText(mValues.get(position).getEmail() + "");
        } else {
            holder.email.setText("");
        }

        if (mValues.get(position).getMobile() != null && !mValues.get(position).getMobile().isEmpty()) {
            holder.mobile.setText(mValues.get(position).getMobile() + "");
        } else {
            holder.mobile.setText("");
        }

        // The first request uses NetworkPolicy.OFFLINE, so it can succeed only from Picasso's
        // caches; on a cache miss it calls onError.
        if (mValues.get(position).getImage() != null && !mValues.get(position).getImage().isEmpty()) {
            // Try the cached image first, then fall back to the network
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // Runs later, after the cache miss, and re-reads the item at the
                            // captured position before retrying without the offline policy, which
                            // lets Picasso fetch from the network.
                            if (mValues.get(position).getImage() != null && !mValues.get(position).getImage().isEmpty()) {
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // The network load failed as well, so the row ends
                                                // with the generic placeholder instead of the logo
                                                // shown while loading.
                                                holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // With no image path, any pending request is cancelled and the placeholder is set directly.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_placeholder_image);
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
     * Returns null rather than throwing for positions outside the list, which covers
     * RecyclerView.NO_POSITION (-1) that getAdapterPosition returns for a holder not currently
     * bound to an item.
     */
    private Customer getItem(int adapterPosition) {

        if (adapterPosition >= 0 && mValues.size() > adapterPosition) {
            return mValues.get(adapterPosition);
        }
        return null;
    }

    /**
     * Inner, not static, so its click handlers can call getItem and reach the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final TextView email;
        private final TextView mobile;
        private final ImageView delete;
        private final ImageView image;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            name = (TextView) view.findViewById(R.id.name);
            email = (TextView) view.findViewById(R.id.email);
            mobile = (TextView) view.findViewById(R.id.mobile);
            delete = (ImageView) view.findViewById(R.id.delete);
            image = (ImageView) view.findViewById(R.id.image);


            bindListener();
        }

        private void bindListener() {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time, not at bind time, so it reflects
                    // the holder's current place in the adapter; taps on a holder with no valid
                    // position are ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        onFollowClickListener.onFollowClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onFollowClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
