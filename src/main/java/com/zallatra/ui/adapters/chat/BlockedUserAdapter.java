/*
 * Lists Customer entries in the item_following row layout, with the row button labelled with the
 * unBlock string, the name joined from getName and getS_name, and an avatar loaded by Picasso,
 * first from the local cache and then from the network, falling back to ic_placeholder_image. The
 * adapter keeps no selection state and does not change its list; a tap on the button hands the
 * customer and its position to the OnChatBlockClickListener, which decides what follows.
 */
package com.zallatra.ui.adapters.chat;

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
import com.zallatra.ui.interfaces.OnChatBlockClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class BlockedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<Customer> mValues;
    private final Context mContext;
    private OnChatBlockClickListener onChatClickListener;


    public BlockedUserAdapter(List<Customer> mValues, Context mContext, OnChatBlockClickListener onChatClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.onChatClickListener = onChatClickListener;
    }


    @Override
    public BlockedUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following, parent, false);
        Spork.bind(this);
        return new BlockedUserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final BlockedUserAdapter.ViewHolder holder = (BlockedUserAdapter.ViewHolder) holder1;

        // The button label is set only in this branch, so a row whose name is null or empty keeps
        // the label it already had.
        if (mValues.get(position).getName() != null
                && !mValues.get(position).getName().isEmpty()) {
            holder.follow_btn.setText(mContext.getString(R.string.unBlock));
            // First name and s_name are joined with one space, e.g. "Ann" and "Lee" give "Ann
            // Lee".
            holder.username.setText(mValues.get(position).getName() + " " + mValues.get(position).getS_name());
        } else {
            holder.username.setText("");
        }


        if (getItem(position) != null && getItem(position).getImage() != null
                && !getItem(position).getImage().isEmpty()) {// load from cache

            // Offline-only cache lookup; a cache miss goes to onError, which retries the same URL
            // with the network allowed.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (getItem(position) != null && getItem(position).getImage() != null
                            && !getItem(position).getImage().isEmpty()) {// load from network
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // Both the cache and network loads failed, so the generic
                                // placeholder replaces the logo placeholder and the spinner is
                                // hidden.
                                holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                holder.progress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            // No image path, so no request is made and the placeholder is shown directly.
            holder.image.setImageResource(R.drawable.ic_placeholder_image);
            holder.progress.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Returns null for an index outside the list, including -1 for a holder that is no longer
     * bound.
     */
    private Customer getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0)
            return mValues.get(position);
        else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView username, follow_btn;
        private final ProgressBar progress;
        private final ImageView image;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            username = (TextView) mView.findViewById(R.id.username);
            follow_btn = (TextView) mView.findViewById(R.id.follow_btn);
            progress = (ProgressBar) mView.findViewById(R.id.progress);
            image = (ImageView) mView.findViewById(R.id.image);
            bindListener();
        }


        private void bindListener() {
            // Only the button is clickable, not the whole row, and the position is read when the
            // tap happens.
            follow_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a holder with no current position gives null here and is ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        onChatClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }
    }


}
