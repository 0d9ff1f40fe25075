/*
 * Shows Customer rows in the item_following layout with a display name, a follow or unfollow label
 * and a Picasso-loaded image; the follow button is never hidden here. Binding reads each row from
 * the list. A tap on the button flips isIs_follow on that entry, rebinds the row and reports it to
 * OnFollowClickListener, and a tap on the row only reports it. Images are tried from Picasso's
 * cache, then loaded again without that limit, then replaced by a placeholder. Every position the
 * listeners use goes through getItem.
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
public class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // The caller's list itself, not a copy: follow toggles write into its Customer objects, and a
    // null list gives zero rows.
    private List<Customer> mValues;
    private final Context mContext;
    private final boolean isUer;
    // Used by both click listeners without a null check, so it must be set before rows are tapped.
    private OnFollowClickListener onFollowClickListener;


    public FollowingAdapter(List<Customer> mValues, Context mContext, boolean isUer, OnFollowClickListener onFollowClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.isUer = isUer;
        this.onFollowClickListener = onFollowClickListener;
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
        // A null or empty name clears the text even when s_name is set. Otherwise s_name is
        // appended only if non-empty: "A" and "B" give "A B", while "A" and "" give "A".
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.username.setText(mValues.get(position).getName());
            if (mValues.get(position).getS_name() != null &&!mValues.get(position).getS_name().isEmpty())
                holder.username.setText(mValues.get(position).getName()+" " + mValues.get(position).getS_name());
        } else {
            holder.username.setText("");
        }
        // On bind the label follows isIs_follow.
        holder.follow_btn.setText(mContext.getString(mValues.get(position).isIs_follow() ? R.string.unfollow : R.string.follow));

        // The first request may only read Picasso's cache (OFFLINE); the logo shows meanwhile, and
        // success hides the progress bar.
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
                                // The second load failed too, so the generic placeholder is set
                                // and the spinner is hidden.
                                holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                holder.progress.setVisibility(View.GONE);
                            }
                        });
                }
            });
        else {
            // Cancelling first means a load started earlier for this recycled holder cannot later
            // replace the placeholder set below.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_placeholder_image);
            holder.progress.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        return 0;
    }


    // Yields null for any position outside the list, including the -1 getAdapterPosition can
    // return, so callers test for null instead of catching an exception.
    private Customer getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0)
            return mValues.get(pos);
        return null;
    }

    // Looks up the row's views once and attaches listeners that resolve the current adapter
    // position on each click.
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
                    // The model flag is toggled first and the label is set to match.
                    // notifyItemChanged redraws the row from the model, and the listener then
                    // receives the entry with its updated isIs_follow.
                    if (getItem(getAdapterPosition()) != null){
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
            // A row tap passes the entry and its position along without touching its follow state.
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
