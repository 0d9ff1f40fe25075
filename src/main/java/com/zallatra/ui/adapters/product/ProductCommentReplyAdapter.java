/*
 * Binds a list of OffersComment replies into RecyclerView rows, showing the author's name, the
 * comment text, a timestamp, an optional attached image, the author's avatar and a delete icon.
 * The delete icon appears only on replies written by the logged-in customer. onCreateViewHolder
 * inflates a row and builds a ViewHolder whose constructor wires the click listeners once;
 * onBindViewHolder then fills that holder for each position. Both image loads try Picasso's cache
 * first and retry over the network if that fails. Clicks go back to the supplied
 * OnProductCommentClickListener through getItem, which ignores positions outside the list.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.OffersComment;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnProductCommentClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductCommentReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and may be null; in that case getItemCount reports 0 and getItem returns
     * null.
     */
    private List<OffersComment> mValues;
    private final Context mContext;

    /**
     * Receives onImage, onItem and onDelete from row clicks, called only after getItem confirms
     * the row still maps to an item.
     */
    OnProductCommentClickListener onOffersCommentClickListener;
    /**
     * Rebuilt on every bind and read only to decide whether the delete icon appears.
     */
    Settings settings;

    public ProductCommentReplyAdapter(List<OffersComment> mValues, Context mContext, OnProductCommentClickListener onOffersCommentClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.onOffersCommentClickListener = onOffersCommentClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_comment_reply, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        settings = new Settings(mContext);

        // A null or empty name clears the title, so a recycled row does not keep the previous
        // author's name.
        if (mValues.get(position).getUser().getName() != null && !mValues.get(position).getUser().getName().isEmpty()) {
            holder.title_tv.setText(mValues.get(position).getUser().getName());
        } else {
            holder.title_tv.setText("");
        }
        // The concatenation turns the comment into a String through String.valueOf before setText.
        holder.subTitle_tv.setText("" + mValues.get(position).getComment());
        if (mValues.get(position).getCreated_at() != null)
            holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));

        // The progress indicator stays visible until a load succeeds; with no image path, both
        // views are hidden so the row shows only text.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            holder.imageComment.setVisibility(View.VISIBLE);
            holder.image_indicator.setVisibility(View.VISIBLE);
            // NetworkPolicy.OFFLINE makes Picasso serve only cached copies; a cache miss lands in
            // onError below.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.imageComment, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image_indicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The item is checked again because this callback runs later than the
                            // bind; the second request has no network policy, so Picasso may fetch
                            // from the network.
                            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                        .into(holder.imageComment, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Both attempts failed, so the image and its
                                                // indicator are hidden.
                                                holder.imageComment.setVisibility(View.GONE);
                                                holder.image_indicator.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            holder.imageComment.setVisibility(View.GONE);
            holder.image_indicator.setVisibility(View.GONE);
        }


        // Delete shows only when a customer is logged in and this reply's user id equals that
        // customer's id; every other case sets GONE explicitly, which also resets recycled rows.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(mContext) != null) {
            if (mValues.get(position).getUser().getId() == settings.getCustomerInfo(mContext).getId()) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            holder.delete.setVisibility(View.GONE);
        }


        // The avatar follows the same cache-then-network order, with the logo as placeholder;
        // ic_placeholder_image is used after a second failure or when there is no avatar path.
        if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !getItem(position).getUser().getImage().isEmpty()) {
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !getItem(position).getUser().getImage().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            holder.image.setImageResource(R.drawable.ic_placeholder_image);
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

    /**
     * Bounds-checked lookup: for a list of 3, positions 0 to 2 return items, while 3 or -1 return
     * null, which the click handlers rely on.
     */
    private OffersComment getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }


    /**
     * Looks up the row's child views once per inflated row, so binding reuses them instead of
     * searching the layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView title_tv;
        private final TextView subTitle_tv;
        private final TextView date_tv;
        private final AppCompatImageView image;
        private final AppCompatImageView imageComment;
        private final AppCompatImageView delete;
        private final ProgressBar image_indicator;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title_tv = view.findViewById(R.id.title_tv);
            subTitle_tv = view.findViewById(R.id.subTitle_tv);
            date_tv = view.findViewById(R.id.date_tv);
            image = view.findViewById(R.id.image);
            imageComment = view.findViewById(R.id.imageComment);
            delete = view.findViewById(R.id.delete);
            image_indicator = view.findViewById(R.id.image_indicator);


            // Listeners are attached here, once per row, not in onBindViewHolder; they read the
            // current position at click time.
            bindListener();
        }

        private void bindListener() {

            imageComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while a row is removed or
                    // pending rebind; getItem then gives null and the click is dropped.
                    if (getItem(getAdapterPosition()) != null)
                        onOffersCommentClickListener.onImage(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null)
                        onOffersCommentClickListener.onItem(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null)
                        onOffersCommentClickListener.onDelete(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
