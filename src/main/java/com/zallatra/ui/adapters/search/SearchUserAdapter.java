/*
 * Shows customer search results, each row with a full name, ad count, follow or unfollow label and
 * avatar, and passes taps to an OnFollowClickListener. Binding fills the text from the Customer at
 * the position and picks the button label from is_follow. Avatars load cache-first and then over
 * the network, and fall back to ic_placeholder_image. The follow button flips is_follow on the
 * model itself when settings reports a logged-in customer, and it reports the click to the
 * listener whether or not that happens. settings is created in onBindViewHolder and read by the
 * click handler, so a row must have been bound before its button is tapped, which holds for any
 * visible row.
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
import com.zallatra.data.model.Customer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnFollowClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Package-private, and replaced with a new Settings instance on every bind; the follow click
     * handler reads whichever instance was created last.
     */
    Settings settings;
    private List<Customer> mValues;
    private OnFollowClickListener onFollowClickListener;

    public SearchUserAdapter(List<Customer> items, Context context, OnFollowClickListener onFollowClickListener) {
        mValues = items;
        mContext = context;
        this.onFollowClickListener = onFollowClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        settings = new Settings(mContext);
        // The ads count is filled only when the name is non-empty, in the same branch as the name.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            // First name and s_name are joined with a space; for "first" and "last" this gives
            // "first last", and a null s_name gives "first " with a trailing space.
            holder1.username.setText(mValues.get(position).getName() + " " + ((mValues.get(position).getS_name() != null) ? mValues.get(position).getS_name() : ""));

            // Shows the number from getNo_adds, followed by a space and the localized ads string.
            holder1.adsCount.setText(mValues.get(position).getNo_adds() + " " + mContext.getResources().getString(R.string.ads));
        } else {
            holder1.username.setText("");
            // Both fields are cleared because recycled holders would otherwise keep the previous
            // row's text.
            holder1.adsCount.setText("");
        }
        // A followed customer shows the unfollow label, so the button always offers the opposite
        // of the current state.
        if (mValues.get(position).isIs_follow()) {
            holder1.follow_btn.setText(mContext.getString(R.string.unfollow));
        } else {
            holder1.follow_btn.setText(mContext.getString(R.string.follow));
        }

        // Same guard as getItem: the position must be in range and the image path non-empty before
        // Picasso is called.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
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
                    // The callback can arrive after the list has changed, so the position is
                    // checked again before the network request is built.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        // This retry has no OFFLINE policy, so Picasso may go to the network.
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                .placeholder(R.drawable.logo).
                                into(holder1.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder1.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Both loads failed, so the generic placeholder image is
                                        // shown and the spinner is hidden.
                                        holder1.image.setImageResource(R.drawable.ic_placeholder_image);
                                        holder1.progress.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            });

        } else {
            // With no image path, no request is made and the placeholder is set directly.
            holder1.image.setImageResource(R.drawable.ic_placeholder_image);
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

    private Customer getItem(int pos) {
        // Returns null for -1 (no adapter position) and for any pos >= size, so callers can skip
        // stale clicks.
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        } else {
            return null;
        }
    }


    /**
     * Inner class so its handlers can use getItem, settings and the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView username;
        private final TextView adsCount;
        private final TextView follow_btn;
        private final ImageView image;
        private final ProgressBar progress;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            username = (TextView) view.findViewById(R.id.username);
            adsCount = (TextView) view.findViewById(R.id.adsCount);
            follow_btn = (TextView) view.findViewById(R.id.follow_btn);
            progress = view.findViewById(R.id.progress);
            image = (ImageView) view.findViewById(R.id.image);

            bindListener();

        }

        private void bindListener() {


            follow_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        // Toggle the follow state locally only when a customer is logged in
                        if (settings.isCustomerLogin()) {
                            // The label is set here for immediate feedback; notifyItemChanged then
                            // rebinds the row, which sets the label again from the changed model.
                            if (getItem(getAdapterPosition()).isIs_follow()) {
                                getItem(getAdapterPosition()).setIs_follow(false);
                                follow_btn.setText(mContext.getString(R.string.follow));
                            } else {
                                getItem(getAdapterPosition()).setIs_follow(true);
                                follow_btn.setText(mContext.getString(R.string.unfollow));
                            }
                            notifyItemChanged(getAdapterPosition());

                        }

                        // Runs after any toggle, so the listener sees the new value; for example,
                        // if is_follow was false and a customer is logged in, the listener
                        // receives a Customer with is_follow true. When no customer is logged in,
                        // the model is passed unchanged.
                        onFollowClickListener.onFollowClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });


            // A tap anywhere else on the row opens the item through onItemClick; the button's own
            // listener handles taps on the button itself.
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
