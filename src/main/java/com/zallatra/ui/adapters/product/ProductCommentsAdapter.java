/*
 * Binds top-level product comments into RecyclerView rows with the author, text, timestamp, star
 * rating, reply count, avatar and an optional attached image. The isDelete flag given at
 * construction shows or hides the reply button. It also gates the delete icon, together with the
 * check that the logged-in customer wrote the comment. Views are looked up and click listeners
 * wired once in the ViewHolder constructor, and onBindViewHolder refills them per position. Images
 * load through Picasso from its cache first, then from the network. Clicks call onDelete,
 * onReplyClick, onImage or onItem on the supplied listener with the item found through the
 * bounds-checked getItem.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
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

public class ProductCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount then reports 0 and getItem returns null.
     */
    private List<OffersComment> mValues;
    private final Context mContext;
    /**
     * Fixed at construction; when false no row shows delete or reply, whoever wrote the comment.
     */
    private boolean isDelete;
    OnProductCommentClickListener onOffersCommentClickListener;
    /**
     * Rebuilt on every bind and used only for the delete-icon ownership check.
     */
    Settings settings;

    public ProductCommentsAdapter(List<OffersComment> mValues, Context mContext, boolean isDelete, OnProductCommentClickListener onOffersCommentClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.isDelete = isDelete;
        this.onOffersCommentClickListener = onOffersCommentClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false leaves attaching to RecyclerView while applying the parent's layout
        // params.
        View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_product_comment, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        settings = new Settings(mContext);

        // A null or empty name clears the title so a recycled row does not show the previous
        // author.
        if (mValues.get(position).getUser().getName() != null && !mValues.get(position).getUser().getName().isEmpty()) {
            holder.title_tv.setText(mValues.get(position).getUser().getName());
        } else {
            holder.title_tv.setText("");
        }
        // A null or empty comment hides the text view entirely instead of leaving a blank line; a
        // non-empty one also makes it visible again after recycling.
        if (mValues.get(position).getComment() != null && !mValues.get(position).getComment().isEmpty()) {
            holder.subTitle_tv.setText("" + mValues.get(position).getComment());
            holder.subTitle_tv.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle_tv.setVisibility(View.GONE);
        }
        if (mValues.get(position).getCreated_at() != null)
            holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
        // The count is the size of getReplys, so 4 replies show "4"; with none the view becomes
        // INVISIBLE, which keeps its space so the row layout does not shift.
        if (mValues.get(position).getReplys() != null && mValues.get(position).getReplys().size() > 0) {
            holder.replyCount.setText(mValues.get(position).getReplys().size() + "");
            holder.replyCount.setVisibility(View.VISIBLE);
        } else {
            holder.replyCount.setVisibility(View.INVISIBLE);
        }

        // Avatar: cached copy first with the logo as placeholder, then a network attempt;
        // ic_placeholder_image is used when both fail or there is no avatar path.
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
                      // The item is checked again because this callback runs later than the bind;
                      // this request has no network policy, so it may go to the network.
                      if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !getItem(position).getUser().getImage().isEmpty()) {
                          Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage())
                            .placeholder(R.drawable.logo)
                            .into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // Second failure: the generic placeholder replaces the logo.
                                    holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                }
                            });
                      }
                  }
              });
        } else {
            holder.image.setImageResource(R.drawable.ic_placeholder_image);
        }

        // The indicator spins until one of the loads succeeds; with no image path, both views are
        // hidden.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            holder.imageComment.setVisibility(View.VISIBLE);
            holder.image_indicator.setVisibility(View.VISIBLE);
            // NetworkPolicy.OFFLINE restricts this first attempt to Picasso's cache; a miss falls
            // through to onError.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
              .networkPolicy(NetworkPolicy.OFFLINE)
              .into(holder.imageComment, new Callback() {
                  @Override
                  public void onSuccess() {
                      holder.image_indicator.setVisibility(View.GONE);
                  }

                  @Override
                  public void onError() {
                      if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                          Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                            .into(holder.imageComment, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.image_indicator.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // Both attempts failed, so the image and indicator are hidden
                                    // and the row shows only text.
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

        // Delete needs all three: a logged-in customer, matching user ids and isDelete true; any
        // other case sets GONE, which also resets recycled rows.
        if (settings.isCustomerLogin() && settings.getCustomerInfo(mContext) != null) {
            if (mValues.get(position).getUser().getId() == settings.getCustomerInfo(mContext).getId() && isDelete) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            holder.delete.setVisibility(View.GONE);
        }


        // A rate at or below zero is drawn as an empty bar, so rates 0 and -1 both show no stars,
        // while a rate of 3 shows three stars.
        if (mValues.get(position).getRate() > 0) holder.customer_rate.setRating(mValues.get(position).getRate());
        else holder.customer_rate.setRating(0);

        // Reply depends only on isDelete, not on who wrote the comment.
        if (isDelete) holder.reply.setVisibility(View.VISIBLE);
        else holder.reply.setVisibility(View.GONE);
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
     * Bounds-checked lookup: with 5 items, 0 to 4 return items, while 5 or -1 return null, which
     * the click guards rely on.
     */
    private OffersComment getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }


    /**
     * Caches the row's child views once per inflated row for reuse across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView title_tv;
        private final TextView subTitle_tv;
        private final TextView date_tv;
        private final AppCompatImageView image;
        private final AppCompatImageView imageComment;
        private final AppCompatImageView delete;
        private final View reply;
        private final TextView replyCount;
        private final AppCompatRatingBar customer_rate;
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
            reply = view.findViewById(R.id.reply);
            replyCount = view.findViewById(R.id.replyCount);
            customer_rate = view.findViewById(R.id.customer_rate);
            image_indicator = view.findViewById(R.id.image_indicator);


            // Wired once per row; each handler reads the current position when clicked rather than
            // the one it was bound with.
            bindListener();
        }

        private void bindListener() {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // During removal or pending rebind getAdapterPosition is NO_POSITION (-1);
                    // getItem returns null and the click is ignored.
                    if (getItem(getAdapterPosition()) != null)
                        onOffersCommentClickListener.onDelete(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null)
                        onOffersCommentClickListener.onReplyClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            imageComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        }
    }
}
