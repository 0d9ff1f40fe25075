/*
 * Shows a list of offer comments in a RecyclerView, one item_product_comment row each, and
 * forwards taps on a row to an OnOffersCommentClickListener. onBindViewHolder fills each row from
 * the OffersComment at that position: author name, comment text, time, avatar and star rating. It
 * also shows the delete icon on rows whose author id matches the logged-in customer. Avatars are
 * looked up in Picasso's cache first and fetched over the network only when that fails. Each
 * ViewHolder wires its click handlers once, when it is created, and looks up the comment through
 * getItem at click time from the holder's current adapter position.
 */
package com.zallatra.ui.adapters.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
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

public class StoreCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear once the
     * adapter is notified.
     */
    private List<OffersComment> mValues;
    private final Context mContext;
    OnOffersCommentClickListener onOffersCommentClickListener;
    /**
     * Rebuilt from mContext on every bind, so login state and customer info are read fresh for
     * each row.
     */
    Settings settings;



    public StoreCommentsAdapter(List<OffersComment> items, Context context, OnOffersCommentClickListener onOffersCommentClickListener) {
        mValues = items;
        mContext = context;
        this.onOffersCommentClickListener = onOffersCommentClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_comment, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        settings = new Settings(mContext);

        // An empty or null name clears the title, so a recycled row never keeps the previous
        // author's name.
        if (mValues.get(position).getUser().getName() != null && !mValues.get(position).getUser().getName().isEmpty()) {
            holder.title_tv.setText(mValues.get(position).getUser().getName());

        } else {
            holder.title_tv.setText("");
        }

        // A missing body hides the text view with GONE rather than emptying it, so the row
        // collapses instead of keeping a blank line.
        if (mValues.get(position).getComment() != null && !mValues.get(position).getComment().isEmpty()) {
            holder.subTitle_tv.setText(""+mValues.get(position).getComment());
            holder.subTitle_tv.setVisibility(View.VISIBLE);
        }else {
            holder.subTitle_tv.setVisibility(View.GONE);
        }


        if (mValues.get(position).getCreated_at() != null ) {
            holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
        }



        // Only a non-empty image path is loaded, appended to Constants.APP_BASE_IMAGE.
        // NetworkPolicy.OFFLINE limits this first request to Picasso's cache, so onError fires on
        // a cache miss and the nested request below fetches the image over the network.
        if (getItem(position) != null && getItem(position).getUser() != null && getItem(position).getUser().getImage() != null && !mValues.get(position).getUser().getImage().isEmpty()) {
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + mValues.get(position).getUser().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_placeholder_image)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            //Try again online if cache failed
                            if (getItem(position) != null && getItem(position).getUser() != null  && getItem(position).getUser().getImage() != null   && !mValues.get(position).getUser().getImage().isEmpty()) {
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + mValues.get(position).getUser().getImage())
                                        .placeholder(R.drawable.ic_placeholder_image)
                                        .into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // When the network load also fails, the placeholder
                                                // drawable is set explicitly.
                                                holder.image.setImageResource(R.drawable.ic_placeholder_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Without a path, any pending load into this recycled ImageView is cancelled, so an
            // avatar requested for an earlier row cannot arrive late and replace the placeholder.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_placeholder_image);
        }

        // The delete icon's visibility is changed only when a customer is logged in and their info
        // is present. It is then visible only on rows whose user id equals that customer's id.
        if(settings.isCustomerLogin()){
            if (settings.getCustomerInfo(mContext)!=null){
                if (mValues.get(position).getUser().getId() == settings.getCustomerInfo(mContext).getId()){
                    holder.delete.setVisibility(View.VISIBLE);
                }else{
                    holder.delete.setVisibility(View.GONE);
                }

            }
        }
        // A rate of 4 shows four stars. A rate of 0 or below hides the bar.
        if(mValues.get(position).getRate() > 0){
            holder.customer_rate.setRating(mValues.get(position).getRate());
            holder.customer_rate.setVisibility(View.VISIBLE);
        }else{

            holder.customer_rate.setVisibility(View.GONE);
        }

        // The reply control is hidden on every row, so its click handler cannot be reached through
        // this adapter.
        holder.reply.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title_tv, subTitle_tv,date_tv;
        private final AppCompatImageView delete, image;
        private final View mView;
        private final TextView replyCount;
        private final View reply; private final AppCompatRatingBar customer_rate;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title_tv = (TextView) view.findViewById(R.id.title_tv);
            subTitle_tv = (TextView) view.findViewById(R.id.subTitle_tv);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            image = (AppCompatImageView) view.findViewById(R.id.image);
            delete = (AppCompatImageView) view.findViewById(R.id.delete);
            reply = view.findViewById(R.id.reply);
            replyCount = view.findViewById(R.id.replyCount);
            customer_rate = view.findViewById(R.id.customer_rate);

            bindListener();
        }

        /**
         * Handlers are attached once per holder and look up the item at click time, so they stay
         * correct after the holder is rebound to another position. getAdapterPosition returns -1
         * (NO_POSITION) when the holder has no current position; getItem then returns null and the
         * click is dropped.
         */
        private void bindListener() {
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

            // Tapping anywhere else on the row reports the comment through onOffer.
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

    /**
     * A bounds-checked lookup: a null list, a negative index or an index past the end gives null
     * instead of throwing. For example, with 3 comments, pos 3 and pos -1 both return null.
     */
    private OffersComment getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        }
        return null;
    }
}
