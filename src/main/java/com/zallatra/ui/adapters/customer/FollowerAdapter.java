/*
 * Shows a list of Customer rows in the item_following layout, each with a name, a follow or
 * unfollow label and a profile image loaded by Picasso. onBindViewHolder draws a row from its list
 * entry. The view holder's click listeners flip that entry's isIs_follow flag in place, redraw the
 * row and pass the entry and its position to OnFollowClickListener. Images are read from Picasso's
 * cache first and fetched again without that limit only if it fails, ending on a fixed
 * placeholder. getItem guards every position the listeners read, so a stale or missing position
 * does nothing.
 */
package com.zallatra.ui.adapters.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Customer;
import com.zallatra.ui.interfaces.OnFollowClickListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

@SuppressWarnings({"RedundantIfStatement"})
public class FollowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Held by reference, not copied: follow toggles change the Customer objects inside the
    // caller's list, and a null list counts as zero rows.
    private List<Customer> mValues;
    private final Context mContext;
    private final boolean Following;
    // When true, the follow button is hidden on every bind, so only the row tap is left.
    private final boolean isStore;
    // Called from both click listeners without a null check, so it must be non-null once rows can
    // be clicked.
    private OnFollowClickListener onFollowClickListener;


    public FollowerAdapter(List<Customer> mValues, Context mContext, boolean Following, boolean isStore, OnFollowClickListener onFollowClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.Following = Following;
        this.onFollowClickListener = onFollowClickListener;
        this.isStore = isStore;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_following, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder2, final int position) {
        ViewHolder holder = (ViewHolder) holder2;
        // The follow label and the username are set from the model for rows whose name is non-empty;
        // otherwise the username is cleared and the label still follows the model.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            if (mValues.get(position).isIs_follow())
                holder.follow_btn.setText(mContext.getString(R.string.unfollow));
            else holder.follow_btn.setText(mContext.getString(R.string.follow));
            // s_name is appended only when non-null; a name "A" with s_name "B" reads "A B", and
            // an empty s_name still adds the space.
            holder.username.setText(mValues.get(position).getName() + (mValues.get(position).getS_name() != null ? " " + mValues.get(position).getS_name() : ""));
        } else {
            holder.username.setText("");
            holder.follow_btn.setText(mContext.getString(mValues.get(position).isIs_follow() ? R.string.unfollow : R.string.follow));
        }
        // NetworkPolicy.OFFLINE makes this first request read only from Picasso's cache; the logo
        // drawable shows while it runs, and the progress bar is hidden once the image lands.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty())
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo).into(holder.image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty())
                        Picasso.with(mContext)
                                .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                .placeholder(R.drawable.logo).into(holder.image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // Both loads failed, so the generic placeholder replaces the logo
                                // and the spinner stops.
                                holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                holder.progress.setVisibility(View.GONE);
                            }
                        });
                }
            });
        else {
            // With no image path, no request is made: the placeholder is shown and the progress
            // bar is hidden at once. Any pending load into this view is cancelled first.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_placeholder_image);
            holder.progress.setVisibility(View.GONE);
        }
        // isStore is fixed for the adapter, so every row gets the same button visibility.
        if (isStore)
            holder.follow_btn.setVisibility(View.GONE);
        else holder.follow_btn.setVisibility(View.VISIBLE);
    }


    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        return 0;
    }


    // Returns null instead of throwing for out-of-range positions; with 3 entries, pos 3 and
    // RecyclerView.NO_POSITION (-1, which getAdapterPosition can return) both give null.
    private Customer getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0)
            return mValues.get(pos);
        return null;
    }

    // Caches the row's views and wires its listeners once. The listeners look up their row through
    // getAdapterPosition at click time, so a recycled holder acts on the row it currently shows.
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView username;
        private final TextView follow_btn;
        private final ProgressBar progress;
        private final ImageView image;

        public ViewHolder(View view) {
            super(view);
            this.mView = view;
            this.username = view.findViewById(R.id.username);
            this.follow_btn = view.findViewById(R.id.follow_btn);
            this.progress = view.findViewById(R.id.progress);
            this.image = view.findViewById(R.id.image);
            bindListener();
        }

        private void bindListener() {
            follow_btn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view) {
                    // The flag is flipped on the model and the label is updated at once;
                    // notifyItemChanged then rebinds the row from the model. The listener is
                    // called last, so it gets the entry in its new state: a followed entry arrives
                    // with isIs_follow false.
                    if (getItem(getAdapterPosition()) != null) {
                        if (getItem(getAdapterPosition()).isIs_follow()) {
                            getItem(getAdapterPosition()).setIs_follow(false);
                            follow_btn.setText(mContext.getString(R.string.follow));
                        } else {
                            getItem(getAdapterPosition()).setIs_follow(true);
                            follow_btn.setText(mContext.getString(R.string.unfollow));
                        }
                        notifyItemChanged(getAdapterPosition());
                        onFollowClickListener.onFollowClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            // A tap elsewhere on the row only reports the entry and leaves its follow state alone.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null)
                        onFollowClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
