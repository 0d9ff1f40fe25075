/*
 * Lists OfferNotification entries in item_offer_notification rows, each with a name, an image and
 * an icon showing whether notifications are on for that entry. Images load cache-first through
 * Picasso with the logo as placeholder, retry over the network, and fall back to ic_brands. A row
 * tap hands the entry and its position to OnOffersNotificationClickListener.onOffer. The adapter
 * itself never changes is_notify, so the icon changes only when the data and adapter are
 * refreshed.
 */
package com.zallatra.ui.adapters.offer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.OfferNotification;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnOffersNotificationClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class OfferNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private List<OfferNotification> mValues;
    OnOffersNotificationClickListener onOffersNotificationClickListener;
    Settings settings;

    public OfferNotificationAdapter(List<OfferNotification> items, Context context, OnOffersNotificationClickListener onOffersNotificationClickListener) {
        mValues = items;
        this.mContext = context;
        this.onOffersNotificationClickListener = onOffersNotificationClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_notification, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder v = (ViewHolder) holder;
        settings = new Settings(mContext);
        // A null or empty name clears the title, so recycled rows show no stale text.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {

            v.title_tv.setText(mValues.get(position).getName());
        } else {
            v.title_tv.setText("");
        }
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {

            // The logo is shown while loading. ic_brands replaces it only if both the cache-only
            // request and the network retry fail.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(v.image, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // The entry is read again inside the callback before the load is retried
                    // without the offline policy.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo).into(v.image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                v.image.setImageResource(R.drawable.ic_brands);
                            }
                        });
                    }
                }
            });

        } else {
            // An entry without an image path skips Picasso and shows ic_brands directly.
            v.image.setImageResource(R.drawable.ic_brands);
        }
        // is_notify equal to 1 shows the checked icon; 0 or any other value shows the unchecked
        // one.
        if (mValues.get(position).getIs_notify() == 1) {
            v.notification.setImageResource(R.drawable.ic_checked);

        } else {
            v.notification.setImageResource(R.drawable.ic_unchecked);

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
     * Valid positions 0 to size-1 return the entry; -1 or an index past the end returns null.
     */
    private OfferNotification getItem(int position) {
        if (mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final AppCompatImageView notification;
        private final TextView title_tv;
        private final AppCompatImageView image;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            // In this layout the title text sits in the view with id name, not title_tv.
            title_tv = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            notification = view.findViewById(R.id.notification);
            bindListener();
        }

        private void bindListener() {
            // Only the whole row gets a click listener. The notification icon has no handler of
            // its own here.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOffersNotificationClickListener.onOffer(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
