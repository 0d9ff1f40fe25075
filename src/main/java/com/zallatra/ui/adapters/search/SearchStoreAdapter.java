/*
 * Shows store search results in a RecyclerView, with each row giving a store name and image, and
 * passes row taps to an OnStoreClickListener. onCreateViewHolder inflates item_following and
 * builds a ViewHolder, which finds its views and attaches the row click listener. onBindViewHolder
 * then fills that holder from the Stores entry at the bound position. Images are first requested
 * from Picasso's cache only (NetworkPolicy.OFFLINE), then again with network allowed if that
 * fails, and ic_brands is shown when there is no image path or both loads fail.
 */
package com.zallatra.ui.adapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Stores;
import com.zallatra.ui.interfaces.OnStoreClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class SearchStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;

    /**
     * Kept as the same list object the caller passed in, not copied; getItemCount and getItem
     * treat a null list as empty.
     */
    private List<Stores> mValues;
    private OnStoreClickListener onStoreClickListener;

    public SearchStoreAdapter(List<Stores> items, Context context, OnStoreClickListener onStoreClickListener) {
        mValues = items;
        mContext = context;
        this.onStoreClickListener = onStoreClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_following, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;

        // The row layout has a follow button that this list does not use, so it is hidden whenever
        // a name is shown.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder1.follow_btn.setVisibility(View.GONE);
            holder1.username.setText(mValues.get(position).getName());
        } else {
            // Holders are recycled, so the text is cleared to avoid showing the previous row's
            // name.
            holder1.username.setText("");
        }

        // getItem returns null for an out-of-range position, so this checks the index and that the
        // image path is non-empty before a load is built.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            // The spinner stays visible until one of the Picasso callbacks hides it.
            holder1.progress.setVisibility(View.VISIBLE);
            // Try the cached image first, then fall back to loading it from the network
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo).into(holder1.image, new Callback() {
                @Override
                public void onSuccess() {
                    holder1.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The callback can run after the list has changed, so the captured position is
                    // checked again; for example, if the list shrank from 5 to 3 items, position 4
                    // gives null and no second load is made.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        // This second request has no network policy, so Picasso may fetch the
                        // image over the network.
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                .placeholder(R.drawable.logo).
                                into(holder1.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder1.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Both the cache-only load and the network load failed, so
                                        // the brand icon replaces the placeholder.
                                        holder1.image.setImageResource(R.drawable.ic_brands);
                                        holder1.progress.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            });

        } else {
            // Without an image path no request is made, and the fallback icon is set at once with
            // the spinner hidden.
            holder1.image.setImageResource(R.drawable.ic_brands);
            holder1.progress.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    private Stores getItem(int pos) {
        // Returns null for negative positions, such as -1 from getAdapterPosition when a holder is
        // no longer bound, and for pos >= size; with 3 items, pos 3 gives null.
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Inner class so its click handler can reach getItem and the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView username;
        private final TextView follow_btn;
        private final ImageView image;
        private final ProgressBar progress;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            username = (TextView) view.findViewById(R.id.username);
            follow_btn = view.findViewById(R.id.follow_btn);
            progress = view.findViewById(R.id.progress);
            image = (ImageView) view.findViewById(R.id.image);

            bindListener();

        }

        private void bindListener() {


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind time, so it
                    // reflects moves; the null check skips clicks on holders that have no valid
                    // position.
                    if (getItem(getAdapterPosition()) != null)
                        onStoreClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                }
            });


        }

    }

}
