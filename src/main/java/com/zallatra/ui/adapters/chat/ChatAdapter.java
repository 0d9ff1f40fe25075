/*
 * Renders a list of Chat conversations into rows of R.layout.item_chat for a RecyclerView. For
 * each row it chooses the title, avatar, last-message preview, linked product and store strips,
 * date and read state. onCreateViewHolder inflates a row and builds a ViewHolder that looks up its
 * child views once and attaches three click handlers. onBindViewHolder fills those views from
 * mValues, comparing sender ids with the customer id read from Settings and loading several images
 * with Picasso from the cache first, then from the network. Clicks are passed to the
 * OnChatClickListener given at construction, with the item looked up again through getItem at the
 * holder's current adapter position.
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
import com.zallatra.data.model.Chat;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

/**
 * The adapter is declared over the generic RecyclerView.ViewHolder, but every holder it creates is
 * the inner ViewHolder, which onBindViewHolder relies on when it casts.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Replaced with a new Settings on every bind and used only to read the current customer's id
     * for the sender, store-owner and read-state comparisons.
     */
    Settings settings;
    /**
     * Held by reference to the list passed in, so outside changes to that list show up on the next
     * bind or count; getItemCount and getItem treat a null list as empty.
     */
    private List<Chat> mValues;
    /**
     * Called from the ViewHolder click handlers without a null check, so it must be non-null
     * whenever the rows can be tapped.
     */
    private OnChatClickListener onChatClickListener;

    public ChatAdapter(List<Chat> items, Context c, OnChatClickListener onChatClickListener) {
        mValues = items;
        mContext = c;
        this.onChatClickListener = onChatClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches and detaches row views itself;
        // parent is still passed so the row's layout params come from the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        // The cast holds because onCreateViewHolder only ever returns the inner ViewHolder,
        // whatever the view type.
        final ViewHolder holder = (ViewHolder) holder1;
        settings = new Settings(mContext);
        // A null or empty message text shows the R.string.imageSent string in the preview instead
        // of a blank line.
        if (mValues.get(position).getMessage() == null || mValues.get(position).getMessage().isEmpty()) {
            holder.subTitle_tv.setText(mContext.getResources().getString(R.string.imageSent));
        } else {
        holder.subTitle_tv.setText(mValues.get(position).getMessage());
        }
        // The preview is made visible before the branches below because a recycled row may still
        // have it GONE from a deleted-user row; those branches hide it again when needed.
        holder.subTitle_tv.setVisibility(View.VISIBLE);
        // The admin flag is checked before the company flag, and both take priority over the
        // sender and receiver logic; either one gives the row a fixed title and the app logo.
        if (mValues.get(position).getIs_admin() == 1) {
            holder.title_tv.setText(mContext.getResources().getString(R.string.app_admin));
            holder.image.setImageResource(R.drawable.ic_logo);
        } else if (mValues.get(position).getIs_company() == 1) {
            holder.title_tv.setText(mContext.getResources().getString(R.string.app_company));
            holder.image.setImageResource(R.drawable.ic_logo);
        } else {
            // When the current customer sent the last message, the row shows the receiver;
            // otherwise it shows the sender. For example, a customer id of 42 and a sender_id of
            // 42 selects the receiver branch.
            if (mValues.get(position).getSender_id() == settings.getCustomerInfo(mContext).getId()) {
                // The receiver is used only if it exists and has a non-empty name; otherwise the
                // else branch below clears the title and shows the placeholder avatar.
                if (mValues.get(position).getReceiver() != null && mValues.get(position).getReceiver().getName() != null && !mValues.get(position).getReceiver().getName().isEmpty()) {
                    // For a deleted receiver the preview is hidden. The title is the server's
                    // receiver error message when one is present, or R.string.deleted_receiver
                    // otherwise.
                    if (mValues.get(position).getReceiver_deleted() == 1) {
                        holder.subTitle_tv.setVisibility(View.GONE);
                        holder.image.setImageResource(R.drawable.ic_placeholder_image);
                        holder.progress.setVisibility(View.GONE);
                        if (mValues.get(position).getReceiver_error_msg() != null && !mValues.get(position).getReceiver_error_msg().isEmpty()) {
                            holder.title_tv.setText(mValues.get(position).getReceiver_error_msg());
                        } else {
                            holder.title_tv.setText(mContext.getResources().getString(R.string.deleted_receiver));
                        }
                    } else {
                        holder.subTitle_tv.setVisibility(View.VISIBLE);
                        // The title joins the first name and s_name with one space.
                        holder.title_tv.setText(mValues.get(position).getReceiver().getName() + " " + mValues.get(position).getReceiver().getS_name());
                        if (mValues.get(position).getReceiver().getImage() == null || mValues.get(position).getReceiver().getImage().isEmpty()) {
                            holder.image.setImageResource(R.drawable.ic_placeholder_image);
                            holder.progress.setVisibility(View.GONE);
                        } else {
                            // The spinner stays visible until Picasso calls back; both callbacks
                            // hide it, and the error callback also puts the placeholder back.
                            holder.progress.setVisibility(View.VISIBLE);
                            // Image fields hold a path that is appended to
                            // Constants.APP_BASE_IMAGE to build the full URL; this receiver avatar
                            // is loaded with Picasso's default network policy rather than from the
                            // cache only.
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getReceiver().getImage()).into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                    holder.progress.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } else {
                    holder.title_tv.setText("");
                    holder.image.setImageResource(R.drawable.ic_placeholder_image);
                    holder.progress.setVisibility(View.GONE);
                }
            } else if (mValues.get(position).getSender() != null && mValues.get(position).getSender().getName() != null && !mValues.get(position).getSender().getName().isEmpty()) {
                // Same handling as the deleted receiver, but it reads the sender's flag and error
                // message and falls back to R.string.deleted_sender.
                if (mValues.get(position).getSender_deleted() == 1) {
                    holder.subTitle_tv.setVisibility(View.GONE);
                    holder.image.setImageResource(R.drawable.ic_placeholder_image);
                    holder.progress.setVisibility(View.GONE);
                    if (mValues.get(position).getSender_error_msg() != null && !mValues.get(position).getSender_error_msg().isEmpty()) {
                        holder.title_tv.setText(mValues.get(position).getSender_error_msg());
                    } else {
                        holder.title_tv.setText(mContext.getResources().getString(R.string.deleted_sender));
                    }
                } else {
                    holder.subTitle_tv.setVisibility(View.VISIBLE);
                    holder.title_tv.setText(mValues.get(position).getSender().getName() + " " + mValues.get(position).getSender().getS_name());
                    // Reads the item through getItem, which returns null for a position outside
                    // the list, so an empty image path or a missing item falls back to the
                    // placeholder.
                    if (getItem(position) == null || getItem(position).getSender() == null || getItem(position).getSender().getImage() == null || getItem(position).getSender().getImage().isEmpty()) {
                        holder.image.setImageResource(R.drawable.ic_placeholder_image);
                        holder.progress.setVisibility(View.GONE);
                    } else {

                        //****************from cache with network fallback*********************************
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE
                                + getItem(position).getSender().getImage())
                                .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image)
                                .into(holder.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.progress.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onError() {
                                        // This callback can run after the list has changed, so the
                                        // item at the captured position is checked again before a
                                        // second, network-allowed load is made; if that load fails
                                        // too, the placeholder is set and the spinner hidden.
                                        if (getItem(position) == null || getItem(position).getSender() == null || getItem(position).getSender().getImage() == null || getItem(position).getSender().getImage().isEmpty()) {
                                        } else {
                                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE
                                                    + getItem(position).getSender().getImage())
                                                    .placeholder(R.drawable.ic_placeholder_image)
                                                    .into(holder.image, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            holder.progress.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                                            holder.progress.setVisibility(View.GONE);
                                                        }
                                                    });
                                        }

                                    }
                                });
                    }
                }
            } else {
                holder.title_tv.setText("");
                holder.image.setImageResource(R.drawable.ic_placeholder_image);
                holder.progress.setVisibility(View.GONE);
            }
        }
        // The date text comes from created_at formatted by Tools.timeStamp and is set in every
        // branch, so recycled rows never keep an old date.
        holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
        // A deleted product still shows the product strip, with the server's error message or
        // R.string.deleted_product and the logo in place of the product image.
        if (mValues.get(position).getProduct_deleted() == 1) {
            holder.product_lay.setVisibility(View.VISIBLE);
            if (mValues.get(position).getProduct_error_msg() != null && !mValues.get(position).getProduct_error_msg().isEmpty()) {
                holder.product_name.setText(mValues.get(position).getProduct_error_msg());
            } else {
                holder.product_name.setText(mContext.getResources().getString(R.string.deleted_product));
            }
            holder.product_image.setImageResource(R.drawable.logo);
        } else {
            // The strip is shown only for a product with a non-empty name; without one it is
            // hidden, which also clears a strip left visible by a recycled row.
            if (mValues.get(position).getProduct() != null && mValues.get(position).getProduct().getName() != null && !mValues.get(position).getProduct().getName().isEmpty()) {
                holder.product_name.setText(mValues.get(position).getProduct().getName());
                holder.product_lay.setVisibility(View.VISIBLE);
                if (mValues.get(position).getProduct() != null && mValues.get(position).getProduct().getImage() != null && !mValues.get(position).getProduct().getImage().isEmpty()) {
                    // The product image is read from the cache only at first; on a miss the
                    // callback checks the item again and reloads from the network, and the logo is
                    // set if that also fails.
                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getProduct().getImage()).networkPolicy(NetworkPolicy.OFFLINE)
                            .into(holder.product_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getImage() != null && !getItem(position).getProduct().getImage().isEmpty()) {
                                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getImage()).into(holder.product_image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                holder.product_image.setImageResource(R.drawable.logo);

                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    holder.product_image.setImageResource(R.drawable.logo);
                }
            } else {
                holder.product_lay.setVisibility(View.GONE);
            }
        }
        // The store block runs after the person block on purpose, because in one case below it
        // overwrites the title and avatar chosen above, including those for admin and company
        // rows.
        if (mValues.get(position).getStore_deleted() == 1) {
            holder.store_lay.setVisibility(View.VISIBLE);
            if (mValues.get(position).getStore_error_msg() != null && !mValues.get(position).getStore_error_msg().isEmpty()) {
                holder.store_name.setText(mValues.get(position).getStore_error_msg());
            } else {
                holder.store_name.setText(mContext.getResources().getString(R.string.deleted_store));
            }
            holder.store_image.setImageResource(R.drawable.logo);
        } else {
            if (mValues.get(position).getStore() != null && mValues.get(position).getStore().getName() != null && !mValues.get(position).getStore().getName().isEmpty()) {
                // user_id is a String, so the customer id is turned into a string before
                // comparing. For example, a customer id of 42 matches "42"; a user_id of "7" or
                // null counts as someone else's store, and that store's name and image then
                // replace the row title and avatar while the store strip is hidden.
                if (mValues.get(position).getStore().getUser_id() == null || !mValues.get(position).getStore().getUser_id().equals(settings.getCustomerInfo(mContext).getId() + "")) {
                    holder.store_lay.setVisibility(View.GONE);
                    holder.subTitle_tv.setVisibility(View.VISIBLE);
                    holder.title_tv.setText(mValues.get(position).getStore().getName() + "");
                    // Same cache-first loading as the sender avatar. Picasso cancels an earlier
                    // pending request into the same ImageView when a new one is made, so this
                    // store image replaces any person avatar still loading for the row.
                    if (getItem(position) == null || getItem(position).getStore() == null || getItem(position).getStore().getImage() == null || getItem(position).getStore().getImage().isEmpty()) {
                        holder.image.setImageResource(R.drawable.ic_placeholder_image);
                        holder.progress.setVisibility(View.GONE);
                    } else {

                        //****************from cache with network fallback*********************************
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE
                                + getItem(position).getStore().getImage())
                                .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image)
                                .into(holder.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.progress.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onError() {
                                        // The store image is checked again at the captured
                                        // position before the network retry, because the list may
                                        // have changed since the first request was made.
                                        if (getItem(position) == null || getItem(position).getStore() == null || getItem(position).getStore().getImage() == null || getItem(position).getStore().getImage().isEmpty()) {
                                        } else {
                                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE
                                                    + getItem(position).getStore().getImage())
                                                    .placeholder(R.drawable.ic_placeholder_image)
                                                    .into(holder.image, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            holder.progress.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                                            holder.progress.setVisibility(View.GONE);
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                } else {
                    // When the customer owns the store, the title and avatar keep the other
                    // person, and the store appears only in its own strip with its name and image.
                    holder.store_name.setText(mValues.get(position).getStore().getName());
                    holder.store_lay.setVisibility(View.VISIBLE);
                    if (mValues.get(position).getStore() != null && mValues.get(position).getStore().getImage() != null && !mValues.get(position).getStore().getImage().isEmpty()) {
                        // Cache-only first, then a network retry on error; the logo is the final
                        // fallback for the store strip.
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getStore().getImage())
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(holder.store_image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        if (getItem(position) != null && getItem(position).getStore() != null && getItem(position).getStore().getImage() != null && !getItem(position).getStore().getImage().isEmpty()) {
                                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getStore().getImage()).into(holder.store_image, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    holder.progress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    holder.store_image.setImageResource(R.drawable.logo);


                                                }
                                            });
                                        }
                                    }
                                });
                    } else {
                        holder.store_image.setImageResource(R.drawable.logo);
                    }
                }


            } else {
                // With no named store the strip is hidden, so a recycled row does not show another
                // chat's store.
                holder.store_lay.setVisibility(View.GONE);
            }

        }

        // An unread chat is highlighted only when the customer received the last message: new
        // badge, green date and notification background. An unread message the customer sent gets
        // the normal look with the seen icon visible.
        if (mValues.get(position).getIs_seen() == 0) {
            if (mValues.get(position).getSender_id() != settings.getCustomerInfo(mContext).getId()) {
                holder.is_new.setVisibility(View.VISIBLE);
                holder.is_seen_img.setVisibility(View.GONE);
                holder.date_tv.setTextColor(mContext.getResources().getColor(R.color.green));
                holder.parentLay.setBackgroundColor(mContext.getResources().getColor(R.color.notification_color));
            } else {
                holder.parentLay.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.is_new.setVisibility(View.GONE);
                holder.is_seen_img.setVisibility(View.VISIBLE);
                holder.date_tv.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
            }
        } else {
            // reset the highlight a recycled unread row may still carry
            holder.parentLay.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.date_tv.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
            holder.is_new.setVisibility(View.GONE);
            holder.is_seen_img.setVisibility(View.VISIBLE);
        }
        // The tick drawable is chosen separately from its visibility. The customer's own messages
        // show ic_seen_icon when is_seen or is_admin_seen is 1; for example, is_seen 0 with
        // is_admin_seen 1 still shows ic_seen_icon. Received messages always get ic_seen_icon_not.
        if (mValues.get(position).getSender_id() == settings.getCustomerInfo(mContext).getId()) {
            if (mValues.get(position).getIs_seen() == 1 || mValues.get(position).getIs_admin_seen() == 1) {
                holder.is_seen_img.setImageResource(R.drawable.ic_seen_icon);
            }else {
                holder.is_seen_img.setImageResource(R.drawable.ic_seen_icon_not);
            }

        } else {
            holder.is_seen_img.setImageResource(R.drawable.ic_seen_icon_not);

        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is bound.
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Returns null instead of throwing for any position outside 0 to size minus one, including
     * RecyclerView.NO_POSITION (-1), which getAdapterPosition returns while a holder is not bound
     * to a current position.
     */
    private Chat getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }

    /**
     * Declared as an inner class so its click handlers can reach the adapter's getItem and
     * onChatClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        final ImageView image;
        final ProgressBar progress;
        private final RoundedImageView product_image;
        private final RoundedImageView store_image;
        private final View imgLay;
        private final View parentLay;
        private final View product_lay;
        private final View store_lay;
        private final TextView date_tv;
        private final TextView is_new;
        private final ImageView is_seen_img;
        private final TextView subTitle_tv;
        private final TextView title_tv;
        private final TextView product_name;
        private final TextView store_name;

        /**
         * Child views are looked up once for each inflated row and kept in fields, so binding
         * never searches the view tree again.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            parentLay = view.findViewById(R.id.parentLay);
            store_name = view.findViewById(R.id.store_name);
            store_image = view.findViewById(R.id.store_image);
            store_lay = view.findViewById(R.id.store_lay);
            product_name = view.findViewById(R.id.product_name);
            product_lay = view.findViewById(R.id.product_lay);
            product_image = view.findViewById(R.id.product_image);
            imgLay = view.findViewById(R.id.imgLay);
            title_tv = (TextView) view.findViewById(R.id.title_tv);
            subTitle_tv = (TextView) view.findViewById(R.id.subTitle_tv);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            image = (ImageView) view.findViewById(R.id.image);
            is_new = (TextView) view.findViewById(R.id.is_new);
            is_seen_img = (ImageView) view.findViewById(R.id.is_seen_img);
            // Listeners are attached once for each holder rather than on each bind, so they read
            // the position when the click happens instead of capturing it.
            bindListener();

        }

        private void bindListener() {
            // A tap on the image area goes to onPersonClick, which is separate from a tap on the
            // rest of the row.
            imgLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when the adapter position no longer maps to an item, for
                    // example while the row is being removed.
                    if (getItem(getAdapterPosition()) != null) {


                        onChatClickListener.onPersonClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            // A tap anywhere else on the row goes to onItemClick with the current item and
            // position.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {


                        onChatClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            // A long press goes to onDeleteClick. Returning true consumes the event, so the normal
            // click handler does not also fire when the finger lifts.
            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                    return true;
                }
            });
        }
    }

}
