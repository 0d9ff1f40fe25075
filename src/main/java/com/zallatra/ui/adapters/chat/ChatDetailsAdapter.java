/*
 * Renders a chat thread as a RecyclerView list in which each row inflates one bubble layout
 * holding four containers: a text bubble and an image bubble for each of the right and left sides.
 * onBindViewHolder picks the side by comparing the message's sender id with the current customer's
 * id from Settings. It then picks the image or text container by whether the message has an image
 * path, so exactly one container is visible. Image bubbles load through Glide from
 * Constants.APP_BASE_IMAGE plus the path, and tapping either image opens ProductImage2Activity
 * with that same URL. Long presses on the right-side views pass the message and its position to
 * the OnChatClickListener's onDeleteClick.
 */
package com.zallatra.ui.adapters.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Chat;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.interfaces.OnChatClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ChatDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, kept as the same reference the caller passed in. It may be null, in which case
     * getItemCount reports 0 and no row is bound.
     */
    private List<Chat> mValues;
    private final Context mContext;
    private OnChatClickListener onChatClickListener;
    /**
     * Rebuilt from mContext on every bind and read only there, to get the current customer's id.
     */
    Settings settings;


    public ChatDetailsAdapter(List<Chat> items, final Context ctx, OnChatClickListener OnChatClickListener) {
        mValues = items;
        mContext = ctx;
        onChatClickListener = OnChatClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType, so the side and the content type
        // are chosen later in onBindViewHolder by toggling visibility.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_bubble, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;
        settings = new Settings(mContext);
        // messages sent by the current customer are shown on the right side
        if(mValues.get(position).getSender_id() == settings.getCustomerInfo(mContext).getId()){
            // Holders are recycled, so each branch below sets all four containers explicitly;
            // otherwise a container left visible by a previous item would show alongside the new
            // one.
            holder.layLeft.setVisibility(View.GONE);
            holder.layLeft2.setVisibility(View.GONE);
            // getItem is bounds-checked and returns null out of range. An image counts as present
            // only when its path is non-null and non-empty, otherwise the row falls to the text
            // bubble.
            if(getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()){
                holder.layRight.setVisibility(View.GONE);
                holder.layRight2.setVisibility(View.VISIBLE);

                // The URL is the base prefix joined to the stored path, e.g. a path of "a.jpg"
                // loads APP_BASE_IMAGE + "a.jpg". The listener only steps in on failure.
                Glide.with(mContext)
                        .load(Constants.APP_BASE_IMAGE+getItem(position).getImage())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the app logo is shown. Returning true keeps Glide's
                                // own failure handling from replacing it afterwards.
                                holder.imageRight.setImageResource(R.drawable.logo);

                                return true;
                            }



                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // Returning false lets Glide place the loaded drawable into
                                // imageRight as usual.
                                return false;
                            }



                        })
                        .into(holder.imageRight);
            }
            else {
                // No image: the right text bubble is shown and the right image bubble hidden.
                holder.layRight.setVisibility(View.VISIBLE);
                holder.layRight2.setVisibility(View.GONE);
            }
        }
        else {
            // Messages from anyone else use the left side, mirroring the branch above with the
            // left containers.
            holder.layRight.setVisibility(View.GONE);
            holder.layRight2.setVisibility(View.GONE);
            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                holder.layLeft2.setVisibility(View.VISIBLE);
                holder.layLeft.setVisibility(View.GONE);

                Glide.with(mContext)
                        .load(Constants.APP_BASE_IMAGE+getItem(position).getImage())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Same fallback as the right side: logo on failure, with Glide's
                                // own failure handling skipped.
                                holder.imageLeft.setImageResource(R.drawable.logo);

                                return true;
                            }



                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // As on the right side, returning false lets Glide deliver the
                                // drawable to imageLeft normally.
                                return false;
                            }



                        })
                        .into(holder.imageLeft);
            }
            else {
                holder.layLeft.setVisibility(View.VISIBLE);
                holder.layLeft2.setVisibility(View.GONE);
            }
        }

        // The same formatted timestamp goes to all four date views, since only one container is
        // visible at a time. When created_at is null or empty, none of them is set in this bind.
        if (mValues.get(position).getCreated_at() != null && !mValues.get(position).getCreated_at().isEmpty()) {
            holder.dateRight.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            holder.dateLeft.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            holder.dateRight2.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            holder.dateLeft2.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
        }

        // Both title views receive the message regardless of side; when the message is null or
        // empty, both are hidden.
        if(mValues.get(position).getMessage() != null && !mValues.get(position).getMessage().isEmpty()){
            holder.titleRight.setText(mValues.get(position).getMessage());
            holder.titleLeft.setText(mValues.get(position).getMessage());

            holder.titleRight.setVisibility(View.VISIBLE);
            holder.titleLeft.setVisibility(View.VISIBLE);

        }
        else {
            holder.titleRight.setVisibility(View.GONE);
            holder.titleLeft.setVisibility(View.GONE);

        }

        // Only the value 1 counts as seen; 0 and any other value show the not-seen icon. Both
        // right-side icons are set because the right text bubble and the right image bubble each
        // carry one.
        if(mValues.get(position).getIs_seen() == 1){
            holder.is_seen_img_right.setImageResource(R.drawable.ic_seen_icon);
            holder.is_seen_img_right2.setImageResource(R.drawable.ic_seen_icon);

        }else {
            holder.is_seen_img_right.setImageResource(R.drawable.ic_seen_icon_not);
            holder.is_seen_img_right2.setImageResource(R.drawable.ic_seen_icon_not);
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder, which indexes mValues directly, is
        // never reached with a null list.
        if(mValues != null) {
            return mValues.size();
        }else {
            return 0;
        }
    }

    /**
     * Bounds-checked lookup that returns null for a null list or an out-of-range position. For
     * example, RecyclerView.NO_POSITION (-1), which getAdapterPosition returns for a holder that
     * is no longer bound, falls through to null.
     */
    private Chat getItem(int position) {
        if(mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }else {
            return null;
        }
    }


    /**
     * Looks up each child view once at creation and attaches listeners once. The listeners read
     * getAdapterPosition when the event fires, so a recycled holder acts on the item it currently
     * shows rather than the one it was created for.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final View layRight;
        private final View layRight2;

        private final TextView titleRight;

        private final ImageView imageLeft;
        private final ImageView imageRight;

        private final TextView dateRight;

        private final View layLeft;
        private final View layLeft2;

        private final TextView titleLeft;

        private final TextView dateLeft;
        private final TextView dateRight2;
        private final TextView dateLeft2;

        private final ImageView is_seen_img_right;
        private final ImageView is_seen_img_right2;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            layRight = view.findViewById(R.id.layRight);
            layRight2 = view.findViewById(R.id.layRight2);

            titleRight = view.findViewById(R.id.titleRight);

            imageLeft = view.findViewById(R.id.imageLeft);
            imageRight = view.findViewById(R.id.imageRight);

            dateRight = view.findViewById(R.id.dateRight);

            layLeft = view.findViewById(R.id.layLeft);
            layLeft2 = view.findViewById(R.id.layLeft2);

            titleLeft = view.findViewById(R.id.titleLeft);

            dateLeft = view.findViewById(R.id.dateLeft);
            dateRight2 = view.findViewById(R.id.dateRight2);
            dateLeft2 = view.findViewById(R.id.dateLeft2);

            is_seen_img_right = view.findViewById(R.id.is_seen_img_right);
            is_seen_img_right2 = view.findViewById(R.id.is_seen_img_right2);

            bindListener();
        }

        private void bindListener() {
            // Tapping either image opens ProductImage2Activity with the full image URL under the
            // "image" extra. When the position resolves to no item, for example after the row was
            // removed, the tap does nothing.
            imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        intent.putExtra("image", Constants.APP_BASE_IMAGE+getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(intent);
                    }
                }
            });
            imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        intent.putExtra("image", Constants.APP_BASE_IMAGE+getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(intent);
                    }
                }
            });

            // Long-pressing an own-message view (the right image or either right container) passes
            // the item and its current position to onDeleteClick. Left-side views get no
            // long-press handler.
            imageRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(getItem(getAdapterPosition()) != null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()),getAdapterPosition());

                    }
                    // Returning true consumes the long press, so the view's click listener does
                    // not also run on release.
                    return true;
                }
            });
            // Unlike the right image, this returns false, so the long press is reported as not
            // consumed.
            layRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(getItem(getAdapterPosition()) != null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()),getAdapterPosition());

                    }
                    return false;
                }
            });
            layRight2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(getItem(getAdapterPosition()) != null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()),getAdapterPosition());

                    }
                    return false;
                }
            });
        }
    }
}
