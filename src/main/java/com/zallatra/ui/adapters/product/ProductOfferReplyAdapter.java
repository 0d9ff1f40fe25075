/*
 * Lists replies to a product offer. Each row shows the author's name and avatar, the reply text, a
 * date and a delete icon. onBindViewHolder builds a fresh Settings on each bind to learn whether a
 * customer is logged in and who that customer is. The delete icon shows only when that customer's
 * id matches the reply author's id. Avatars load through Picasso from Constants.APP_BASE_IMAGE
 * plus the user's image path, trying the offline cache before the network and falling back to a
 * placeholder. Row and delete taps go to OnProductOfferClickListener with the item and its adapter
 * position.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.ProductOffer;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnProductOfferClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductOfferReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's list is kept by reference. A null list reports zero items, and getItem returns
     * null for it.
     */
    private List<ProductOffer> mValues;
    private final Context mContext;
    OnProductOfferClickListener onProductOfferClickListener;


    /**
     * Recreated on every bind, so each row reads the current login and customer data.
     */
    Settings settings;


    public ProductOfferReplyAdapter( List<ProductOffer> items, Context context, OnProductOfferClickListener  onProductOfferClickListener) {
        mValues = items;
        mContext = context;
        this.onProductOfferClickListener = onProductOfferClickListener;
    }




    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_comment_reply, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        final ViewHolder viewHolder = ((ViewHolder) holder);
        settings= new Settings(mContext);

        // The author name is shown only when the user has a non-empty name. Otherwise the row
        // shows the reply, date and own delete with an empty name and the placeholder avatar.
        if (mValues.get(position).getUser() != null && mValues.get(position).getUser().getName() != null
                && !mValues.get(position).getUser().getName().isEmpty()) {

            viewHolder.title_tv.setText(mValues.get(position).getUser().getName());


            // Concatenating with "" turns the reply into a String whatever its type.
            viewHolder.subTitle_tv.setText(""+mValues.get(position).getReply());


            if (mValues.get(position).getCreated_at()!=null){
                viewHolder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            }



            // Try the offline cache first, then fall back to the network
            if (getItem(position) != null && getItem(position).getUser()!=null && getItem(position).getUser().getImage()!=null &&
                    !getItem(position).getUser().getImage().isEmpty()) {
                // NetworkPolicy.OFFLINE lets Picasso answer only from its caches. A cache miss
                // calls onError below instead of going to the network.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage()).networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo).into(viewHolder.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // The callback runs after the bind, so the item at the bind-time position
                        // is checked again before the network load. If it no longer has an image,
                        // nothing more is loaded.
                        if (getItem(position) != null && getItem(position).getUser()!=null && getItem(position).getUser().getImage()!=null &&
                                !getItem(position).getUser().getImage().isEmpty()) {
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage())
                                    .placeholder(R.drawable.logo).into(viewHolder.image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // Reached when the network load also fails. The generic
                                    // placeholder replaces the logo shown while loading.
                                    viewHolder.image.setImageResource(R.drawable.ic_placeholder_image);
                                }
                            });
                        }
                    }
                });
            } else {
                // A user with no image path gets the placeholder directly, so no request is made.
                viewHolder.image.setImageResource(R.drawable.ic_placeholder_image);

            }


            // Delete needs both the logged-in flag and stored customer info before the ids are
            // compared. For example, author id 7 with customer id 7 shows delete, while customer
            // id 8 hides it.
            if(settings.isCustomerLogin() && settings.getCustomerInfo(mContext)!=null){

                if(mValues.get(position).getUser().getId() == settings.getCustomerInfo(mContext).getId()){
                    viewHolder.delete.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.delete.setVisibility(View.GONE);

                }



            }else {
                viewHolder.delete.setVisibility(View.GONE);

            }


        } else {
            viewHolder.title_tv.setText("");
            viewHolder.subTitle_tv.setText(""+mValues.get(position).getReply());
            if (mValues.get(position).getCreated_at()!=null){
                viewHolder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            } else {
                viewHolder.date_tv.setText("");
            }
            // Cancelling first keeps a load started for this view's previous row from replacing
            // the placeholder.
            Picasso.with(mContext).cancelRequest(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.ic_placeholder_image);
            // The null user check comes first, so the id comparison is reached only when a user is
            // present.
            viewHolder.delete.setVisibility(mValues.get(position).getUser() != null && settings.isCustomerLogin() && settings.getCustomerInfo(mContext) != null
                    && mValues.get(position).getUser().getId() == settings.getCustomerInfo(mContext).getId() ? View.VISIBLE : View.GONE);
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
     * Looks up its views once when it is created, and binds its click handlers in the same place,
     * so recycled rows reuse the same listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {



        private final TextView title_tv;
        private final TextView subTitle_tv;
        private final TextView date_tv;
        private final AppCompatImageView image;
        private final AppCompatImageView delete;


        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            title_tv = (TextView) view.findViewById(R.id.title_tv);
            subTitle_tv = (TextView) view.findViewById(R.id.subTitle_tv);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            image = (AppCompatImageView) view.findViewById(R.id.image);
            delete = (AppCompatImageView) view.findViewById(R.id.delete);


            bindListener();
        }



        private void bindListener() {



            // Clicks find the item at tap time through getAdapterPosition, so a holder without a
            // position (-1) sends nothing.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null){

                        onProductOfferClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null){

                        onProductOfferClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });


        }
    }


    /**
     * Returns null for a null list and for any position outside 0 to size-1.
     */
    private ProductOffer getItem(int position) {
        if (mValues!=null && mValues.size() > position && position>=0) {
            return mValues.get(position);
        }
        return null;
    }


}
