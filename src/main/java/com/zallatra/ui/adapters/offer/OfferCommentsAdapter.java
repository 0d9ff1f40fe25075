/*
 * Renders OffersComment records in item_product_offer rows with the commenter's name, the comment
 * text, a timestamp and an avatar. The delete icon appears only on comments written by the
 * logged-in customer. Each bind builds a fresh Settings from the context to read the login state.
 * The avatar is loaded cache-first through Picasso, then from the network, then replaced by a
 * placeholder. Three tap targets per row, the delete icon, the reply view and the row itself, each
 * forward the comment and its adapter position to a different listener method.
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
import com.zallatra.data.model.OffersComment;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnOffersCommentClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class OfferCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private List<OffersComment> mValues;
    OnOffersCommentClickListener onOffersCommentClickListener;
    private boolean isDelete = false;
    /**
     * Reassigned on every bind. It supplies the session state read by the delete-visibility check.
     */
    Settings settings;

    public OfferCommentsAdapter(List<OffersComment> items, Context context, boolean isDelete, OnOffersCommentClickListener onOffersCommentClickListener) {
        mValues = items;
        this.mContext = context;
        this.isDelete = isDelete;
        this.onOffersCommentClickListener = onOffersCommentClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_offer, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder v = (ViewHolder) holder;
        settings = new Settings(mContext);
        // Every comment must carry a user object here; a null or empty name only blanks the title.
        if (mValues.get(position).getUser().getName() != null && !mValues.get(position).getUser().getName().isEmpty()) {

            v.title_tv.setText(mValues.get(position).getUser().getName());
        } else {
            v.title_tv.setText("");
        }
        if (mValues.get(position).getComment() != null && !mValues.get(position).getComment().isEmpty()) {
            v.subTitle_tv.setVisibility(View.VISIBLE);
            v.subTitle_tv.setText("" + mValues.get(position).getComment());
        } else {
            // An empty comment hides the subtitle with GONE, so the row takes no space for it. The
            // explicit VISIBLE call above is needed because a recycled holder may have been hidden
            // earlier.
            v.subTitle_tv.setVisibility(View.GONE);

        }
        if (mValues.get(position).getCreated_at() != null) {
            // created_at is formatted by Tools.timeStamp, and a null value clears the date text.
            v.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
        } else {
            v.date_tv.setText("");
        }

        if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !getItem(position).getUser().getImage().isEmpty()) {

            // This first attempt reads only Picasso's cache. onError retries with the default
            // policy and falls back to the placeholder if that fails too.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(v.image, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !getItem(position).getUser().getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage()).placeholder(R.drawable.ic_placeholder_image).into(v.image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                v.image.setImageResource(R.drawable.ic_placeholder_image);
                            }
                        });
                    }
                }
            });

        } else {
            // Cancelling any Picasso request still tied to this ImageView stops an avatar from an
            // earlier binding of the recycled view from arriving after the placeholder is set.
            Picasso.with(mContext).cancelRequest(v.image);
            v.image.setImageResource(R.drawable.ic_placeholder_image);
        }


        // Delete is shown only when a customer is logged in and the stored customer id equals the
        // comment's user id. Guests and other users' comments hide it. Every branch sets
        // visibility explicitly, so a recycled row cannot keep the icon.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(mContext) != null) {
            if (mValues.get(position).getUser().getId() == settings.getCustomerInfo(mContext).getId()) {
                v.delete.setVisibility(View.VISIBLE);
            } else {
                v.delete.setVisibility(View.GONE);
            }
        } else {
            v.delete.setVisibility(View.GONE);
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
     * Positions from 0 to size-1 give the comment; anything else, including -1, gives null.
     */
    private OffersComment getItem(int position) {
        if (mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final AppCompatImageView delete;
        private final View reply;
        private final TextView replyCount;
        private final TextView title_tv;
        private final TextView subTitle_tv;
        private final TextView date_tv;
        private final AppCompatImageView image;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            title_tv = view.findViewById(R.id.title_tv);
            subTitle_tv = view.findViewById(R.id.subTitle_tv);
            date_tv = view.findViewById(R.id.date_tv);
            image = view.findViewById(R.id.image);
            delete = view.findViewById(R.id.delete);
            reply = view.findViewById(R.id.reply);
            replyCount = view.findViewById(R.id.replyCount);
            bindListener();
        }

        private void bindListener() {
            // Delete goes to onDelete, reply to onReplyClick, and a tap elsewhere on the row to
            // onOffer. Each handler first drops taps from a holder with no adapter position.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOffersCommentClickListener.onDelete(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOffersCommentClickListener.onReplyClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOffersCommentClickListener.onOffer(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
