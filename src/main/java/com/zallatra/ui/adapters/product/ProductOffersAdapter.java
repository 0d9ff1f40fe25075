/*
 * Lists price offers on a product. Each row shows the bidder's name and avatar, the price with the
 * country's currency code, a date, a reply count, and reply and delete controls. Binding reads
 * login, customer and country data from a new Settings each time. Delete shows only on the
 * logged-in customer's own offers, and reply shows only on rows with a named user. Avatars load
 * through Picasso from the offline cache first, then the network, then a placeholder. Taps on the
 * row, reply or delete go to OnProductOfferClickListener with the offer and its adapter position.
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
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductOffer;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnProductOfferClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's list is kept by reference. A null list reports zero items from getItemCount.
     */
    private List<ProductOffer> mValues;
    private final Context mContext;
    OnProductOfferClickListener onProductOfferClickListener;



    private Ads product;



    /**
     * Rebuilt on every bind so that each row reads the current login, customer and country data.
     */
    Settings settings;


    public ProductOffersAdapter(Ads product, List<ProductOffer> items, Context context, OnProductOfferClickListener  onProductOfferClickListener) {

        mValues = items;
        mContext = context;
        this.onProductOfferClickListener = onProductOfferClickListener;
        this.product=product;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_offer, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        final ViewHolder viewHolder = ((ViewHolder) holder);
        settings= new Settings(mContext);

        // Fields are set only when the user has a non-empty name. Otherwise the row is cleared so
        // the recycled views don't keep the previous row's contents.
        if (mValues.get(position).getUser() != null && mValues.get(position).getUser().getName() != null
                && !mValues.get(position).getUser().getName().isEmpty()) {

            viewHolder.title_tv.setText(mValues.get(position).getUser().getName());


            // With a currency code, the code is added after the price. For example, price 25 with
            // code EUR gives "25 EUR". Otherwise the price is shown alone.
            if (settings.getCountry()!=null && settings.getCountry().getCurrency_code()!=null){

                viewHolder.subTitle_tv.setText(mValues.get(position).getPrice()+" "+settings.getCountry().getCurrency_code());
            }else {

                viewHolder.subTitle_tv.setText(""+mValues.get(position).getPrice());

            }

            if (mValues.get(position).getCreated_at()!=null){
                viewHolder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            }


            // Shows the number of replies, so 3 replies shows "3". With no replies the badge
            // becomes INVISIBLE, which keeps its space in the layout, unlike GONE.
            if (mValues.get(position).getReplys()!=null && mValues.get(position).getReplys().size()>0){
                viewHolder.replyCount.setText(""+mValues.get(position).getReplys().size());
                viewHolder.replyCount.setVisibility(View.VISIBLE);

            }else {
                viewHolder.replyCount.setVisibility(View.INVISIBLE);

            }






            // Try the offline cache first, then fall back to the network
            if (getItem(position) != null && getItem(position).getUser()!=null && getItem(position).getUser().getImage()!=null &&
                    !getItem(position).getUser().getImage().isEmpty()) {
                // OFFLINE limits Picasso to cached images. A miss reaches onError, which retries
                // over the network.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage()).networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo).into(viewHolder.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Checks the item at the captured position again, because the callback
                        // runs after the bind and the row may have changed.
                        if (getItem(position) != null && getItem(position).getUser()!=null && getItem(position).getUser().getImage()!=null &&
                                !getItem(position).getUser().getImage().isEmpty()) {
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getUser().getImage())
                                    .placeholder(R.drawable.logo).into(viewHolder.image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // Both the cache and the network failed, so the generic
                                    // placeholder replaces the logo.
                                    viewHolder.image.setImageResource(R.drawable.ic_placeholder_image);
                                }
                            });
                        }
                    }
                });
            } else {
                viewHolder.image.setImageResource(R.drawable.ic_placeholder_image);

            }


            // Shows delete only when a customer is logged in and their id equals the offer
            // author's id.
            if(settings.isCustomerLogin() && mValues.get(position).getUser()!=null && mValues.get(position).getUser().getId() == settings.getCustomerInfo(mContext).getId() ){

                viewHolder.delete.setVisibility(View.VISIBLE);

            }else {
                viewHolder.delete.setVisibility(View.GONE);
            }


            // Reply is offered only for rows with a named user. The else branch hides it.
            viewHolder.reply.setVisibility(View.VISIBLE);


        } else {
            // Every field the named branch sets is reset here, so a recycled view shows none of
            // its earlier row.
            viewHolder.title_tv.setText("");
            viewHolder.subTitle_tv.setText("");
            viewHolder.date_tv.setText("");
            viewHolder.replyCount.setVisibility(View.INVISIBLE);
            // Cancelling stops a pending avatar load for the view's previous row from landing
            // here.
            Picasso.with(mContext).cancelRequest(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.ic_placeholder_image);
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.reply.setVisibility(View.GONE);
        }

    }



    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        }
        return 0;

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title_tv;
        private final TextView subTitle_tv;
        private final TextView date_tv;
        private final AppCompatImageView image;
        private final AppCompatImageView delete;
        private final View reply;
        private final TextView replyCount;
        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            title_tv = (TextView) view.findViewById(R.id.title_tv);
            subTitle_tv = (TextView) view.findViewById(R.id.subTitle_tv);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            image = (AppCompatImageView) view.findViewById(R.id.image);
            delete = (AppCompatImageView) view.findViewById(R.id.delete);
            reply = (View) view.findViewById(R.id.reply);
            replyCount = (TextView) view.findViewById(R.id.replyCount);






            bindListener();
        }


        private void bindListener() {


            // Each click handler looks up the offer at tap time. The -1 of an unbound holder maps
            // to null, and the tap is dropped.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getItem(getAdapterPosition()) != null)
                        onProductOfferClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });


            // Reply taps go to onReplyClick. Opening the reply flow is left to the listener.
            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getItem(getAdapterPosition()) != null)
                        onProductOfferClickListener.onReplyClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without braces, this if guards only the next statement, which is the
                    // listener call.
                    if (getItem(getAdapterPosition()) != null)

                    onProductOfferClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });


        }
    }


    /**
     * Returns null when position is negative or at or beyond the list size.
     */
    private ProductOffer getItem(int position) {
        // Returns null for positions outside 0 to size-1, which covers the -1 given by an unbound
        // holder.
        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }


}
