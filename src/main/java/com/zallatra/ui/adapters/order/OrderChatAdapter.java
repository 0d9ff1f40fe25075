/*
 * Shows an order's chat messages as bubbles in a RecyclerView, placing each message on the right
 * or the left by comparing its sender with the customer stored in Settings. Every bind reads the
 * caller's list, mValues, at the bound position. Text, dates and seen marks go straight into the
 * holder's views. Attached images load through Picasso, from the local cache first and then from
 * the network. The holder's listeners look up the message again when touched: taps on an image
 * open ProductImage2Activity with the full image address, and long presses on right-side views
 * send the message and its position to the OnChatClickListener.
 */
package com.zallatra.ui.adapters.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Chat;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

/**
 * The adapter is declared over the generic RecyclerView.ViewHolder, so onBindViewHolder casts to
 * the inner ViewHolder; that cast holds because onCreateViewHolder only ever creates that
 * subclass.
 */
public class OrderChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps the caller's list reference, so changes the caller makes show up here only
     * once RecyclerView is notified of them.
     */
    private List<Chat> mValues;
    private final Context mContext;
    private OnChatClickListener onChatClickListener;
    /**
     * This field is replaced with a new Settings on every bind and is read only inside
     * onBindViewHolder.
     */
    Settings settings;

    public OrderChatAdapter(List<Chat> values, Context context, OnChatClickListener onChatClickListener) {
        mValues = values;
        mContext = context;
        this.onChatClickListener = onChatClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_bubble, parent, false);
        // Spork binds the adapter's members here, and it does so once for each holder created, not
        // once per adapter.
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
        ViewHolder holder = (ViewHolder) holder1;
        settings = new Settings(mContext);
        // A message is the customer's own only when both tests pass. For example, with a stored
        // customer id of 7, a chat with user_id 7 and admin_id 0 goes to the right, while user_id
        // 7 with admin_id 3 goes to the left as an admin reply.
        if(this.mValues.get(position).getUser_id() == settings.getCustomerInfo(mContext).getId()
                && this.mValues.get(position).getAdmin_id() == 0) {
            holder.layRight.setVisibility(View.VISIBLE);
            holder.layLeft.setVisibility(View.GONE);
            // Holders are reused, so the other side's layouts must be hidden explicitly, or a
            // bubble bound earlier would stay visible.
            holder.layLeft2.setVisibility(View.GONE); // image
            // An image-only message has a null or empty comment, so its text view is hidden and
            // only the image layout shows.
            if (this.mValues.get(position).getComment() != null && !this.mValues.get(position).getComment().isEmpty()) {
                holder.titleRight.setText(this.mValues.get(position).getComment());
                holder.titleRight.setVisibility(View.VISIBLE); // comment
            } else {
                holder.titleRight.setVisibility(View.GONE); // comment
            }

            // getItem bounds-checks the position and returns null instead of throwing, so an
            // out-of-range position simply hides the image layout.
            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                holder.layRight2.setVisibility(View.VISIBLE); // image
                // The address is APP_BASE_IMAGE joined to the message's relative image path. With
                // NetworkPolicy.OFFLINE, Picasso only reads its cache, and a cache miss arrives in
                // onError below.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.imageRight, new Callback() {

                            @Override
                            public void onSuccess() {
                            }

                            // The callback runs later, so the item at the captured position is
                            // checked again before the network request; if the list no longer has
                            // it, nothing is loaded.
                            @Override
                            public void onError() {
                                // not in the offline cache, load from the network
                                if (getItem(position) != null && getItem(position).getImage() != null
                                        && !getItem(position).getImage().isEmpty())
                                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.imageRight, new Callback() {

                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError() {
                                                    // When the network load fails as well, the logo
                                                    // replaces the placeholder as the final image.
                                                    holder.imageRight.setImageResource(R.drawable.logo);
                                                }
                                            });
                            }
                        });
            } else {
                holder.layRight2.setVisibility(View.GONE); // image
            }
        } else {
            // This branch covers every message that fails the ownership test, whether it comes
            // from an admin or from a different user id.
            holder.layRight.setVisibility(View.GONE);
            holder.layRight2.setVisibility(View.GONE); // image
            if (this.mValues.get(position).getComment() != null && !this.mValues.get(position).getComment().isEmpty()) {
                holder.titleLeft.setText(this.mValues.get(position).getComment());
                holder.titleLeft.setVisibility(View.VISIBLE); // comment
            } else {
                holder.titleLeft.setVisibility(View.GONE); // comment
            }

            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                holder.layLeft2.setVisibility(View.VISIBLE); // image
                // On this side, a message with an image hides the text bubble completely, so any
                // comment it carries is not shown. On the right side, layRight stays visible next
                // to the image.
                holder.layLeft.setVisibility(View.GONE);
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.imageLeft, new Callback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                // not in the offline cache, load from the network
                                if (getItem(position) != null && getItem(position).getImage() != null
                                        && !getItem(position).getImage().isEmpty())
                                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.imageLeft, new Callback() {

                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError() {
                                                    holder.imageLeft.setImageResource(R.drawable.logo);
                                                }
                                            });
                            }
                        });
            } else {
                // With no image, the text bubble is shown. Its comment may still be hidden above
                // if empty, leaving only the date.
                holder.layLeft.setVisibility(View.VISIBLE);
                holder.layLeft2.setVisibility(View.GONE); // image
            }
        }

        // All four date views get the same formatted time because only the layouts for one side
        // are visible. When created_at is null or empty, these views are left unchanged.
        if (this.mValues.get(position).getCreated_at() != null && !this.mValues.get(position).getCreated_at().isEmpty()) {
            holder.dateRight.setText(Tools.timeStamp(this.mValues.get(position).getCreated_at()));
            holder.dateLeft.setText(Tools.timeStamp(this.mValues.get(position).getCreated_at()));
            holder.dateRight2.setText(Tools.timeStamp(this.mValues.get(position).getCreated_at()));
            holder.dateLeft2.setText(Tools.timeStamp(this.mValues.get(position).getCreated_at()));
        }

        // Only the value 1 counts as seen; 0 or any other value shows the not-seen icon. Seen
        // marks exist only on the right-side views, so the customer's own messages are the only
        // ones that show them.
        if (this.mValues.get(position).getIs_seen() == 1) {
            holder.is_seen_img_right.setImageResource(R.drawable.ic_seen_icon);
            holder.is_seen_img_right2.setImageResource(R.drawable.ic_seen_icon);
        } else {
            holder.is_seen_img_right.setImageResource(R.drawable.ic_seen_icon_not);
            holder.is_seen_img_right2.setImageResource(R.drawable.ic_seen_icon_not);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder with it.
        if (this.mValues != null)
            return this.mValues.size();
        else
            return 0;
    }

    private Chat getItem(int position) {
        // Negative positions return null as well. This covers NO_POSITION (-1), which
        // getAdapterPosition returns while a holder is not attached to an adapter position, so the
        // listeners do nothing in that case.
        if (this.mValues != null && this.mValues.size() > position && position >= 0)
            return this.mValues.get(position);
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The root view is kept only to look up the child views in the constructor.
         */
        private final View mView;
        private final TextView titleLeft;
        private final TextView titleRight;
        private final TextView dateLeft;
        private final TextView dateRight;
        private final TextView dateLeft2;
        private final TextView dateRight2;
        private final ImageView imageLeft;
        private final ImageView imageRight;
        private final ImageView is_seen_img_right;
        private final ImageView is_seen_img_right2;
        private final View layRight;
        private final View layLeft;
        /**
         * layRight and layLeft hold the text bubbles, while layRight2 and layLeft2 hold the image
         * bubbles; onBindViewHolder switches between them.
         */
        private final View layRight2; // image layout
        private final View layLeft2; // image layout

        public ViewHolder(View view) {
            super(view);
            mView = view;
            layRight = mView.findViewById(R.id.layRight);
            layRight2 = mView.findViewById(R.id.layRight2); // image
            titleRight = mView.findViewById(R.id.titleRight);
            imageLeft = mView.findViewById(R.id.imageLeft);
            imageRight = mView.findViewById(R.id.imageRight);
            dateRight = mView.findViewById(R.id.dateRight);
            layLeft = mView.findViewById(R.id.layLeft);
            layLeft2 = mView.findViewById(R.id.layLeft2); // image
            titleLeft = mView.findViewById(R.id.titleLeft);
            dateLeft = mView.findViewById(R.id.dateLeft);
            dateRight2 = mView.findViewById(R.id.dateRight2);
            dateLeft2 = mView.findViewById(R.id.dateLeft2);
            is_seen_img_right = mView.findViewById(R.id.is_seen_img_right);
            is_seen_img_right2 = mView.findViewById(R.id.is_seen_img_right2);
            // The listeners are attached once per holder, not per bind, so each one resolves its
            // message at touch time through getAdapterPosition instead of keeping a bound item.
            bindListener();
        }

        private void bindListener() {

            // left image click
            imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the holder's current adapter position, so a tap
                    // after the list has shifted opens the image of whatever message is now in
                    // that row.
                    if (getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        // The extra carries the same full address that the bubble loaded, built
                        // from APP_BASE_IMAGE and the relative path.
                        intent.putExtra("image", Constants.APP_BASE_IMAGE + getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(intent);
                    }
                }
            });

            // right image click
            imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        intent.putExtra("image", Constants.APP_BASE_IMAGE + getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(intent);
                    }
                }
            });

            // delete right image chat
            imageRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        // The listener receives the message and its current adapter position.
                        // Removing the row and notifying the adapter is left to the listener.
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                    // Returning true consumes the long press, so the tap listener on the same
                    // view does not run when the finger is released.
                    return true;
                }
            });


            // delete right message chat
            layRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed, unlike the image's handler
                    // above, which returns true.
                    return false;
                }
            });


            // delete right image chat
            layRight2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        // The image bubble's container gives the same delete action as the image
                        // itself, so a long press around the image still reaches the listener.
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                    return false;
                }
            });

        }
    }
}
