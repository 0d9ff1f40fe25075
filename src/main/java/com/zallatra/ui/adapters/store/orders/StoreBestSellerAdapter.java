/*
 * Shows best-selling ads as product rows with name, price, currency, category, date and image, and
 * opens ProductViewActivity when a row is tapped. Each bind reads the row's Ads item plus a fresh
 * Settings, which supplies the country's currency code. The image is looked up in Picasso's cache
 * first and then over the network. A progress bar stays visible until one of the loads finishes.
 * The click handler packs the displayed list and the tapped item into the Intent extras for the
 * product screen.
 */
package com.zallatra.ui.adapters.store.orders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class StoreBestSellerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>   {

    /**
     * Held by reference. The click handler reads it at tap time to build the list sent to the
     * product screen.
     */
    private ArrayList<Ads> mValues;
    private final Context mContext;
    private Settings settings;
    public StoreBestSellerAdapter(ArrayList<Ads> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_best_seller, parent, false);
        Spork.bind(this);


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        // Recreated on every bind, so a change of country shows the new currency code the next
        // time a row binds.
        settings = new Settings(mContext);

        // Price, category, currency and date are set only when the product has a name, so a
        // nameless row has them cleared instead.
        if(mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()){
            holder.product_name.setText(mValues.get(position).getName());
            holder.price.setText(mValues.get(position).getPrice());

            // The category label is shown only when the ad has a category with a non-empty name;
            // otherwise it is hidden so no stale label remains.
            if(mValues.get(position).getCategory() != null  && mValues.get(position).getCategory().getName()!=null && !mValues.get(position).getCategory().getName().isEmpty()){
                holder.category.setText(mValues.get(position).getCategory().getName());
                holder.category.setVisibility(View.VISIBLE);
            }else{
                holder.category.setVisibility(View.GONE);
            }
            // If the country or its currency code is missing, the currency text is left as it was.
            if(settings.getCountry() != null && settings.getCountry().getCurrency_code() != null){
                holder.currency.setText(settings.getCountry().getCurrency_code());
            }


            // Tools.convertDateDriver formats created_at for display. A null or empty value hides
            // the date view.
            if(mValues.get(position).getCreated_at() != null && !mValues.get(position).getCreated_at().isEmpty()){
                holder.date.setText(Tools.convertDateDriver(mValues.get(position).getCreated_at()));
                holder.date.setVisibility(View.VISIBLE);
            }else{
                holder.date.setVisibility(View.GONE);
            }

        }else{
            holder.product_name.setText("");
            holder.price.setText("");
            holder.currency.setText("");
            holder.category.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
        }

        // Only a non-empty image path is loaded, appended to Constants.APP_BASE_IMAGE. The
        // progress bar is made visible before the request, and each success or final-failure
        // callback hides it again.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty() ) {

                holder.progress.setVisibility(View.VISIBLE);
                // NetworkPolicy.OFFLINE restricts this first request to Picasso's cache, so a
                // cache miss lands in onError below.
                Picasso.with(mContext)
                        .load(Constants.APP_BASE_IMAGE+getItem(position).getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                //Try again online if cache failed
                                if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty() ) {
                                    Picasso.with(mContext)
                                            .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.image, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    holder.progress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    // When the network load also fails, the logo is set
                                                    // as a fallback and the progress bar is hidden, so
                                                    // the row does not stay in a loading state.
                                                    holder.image.setImageResource(R.drawable.logo);
                                                    holder.progress.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }
                        });
            } else {
                // With no image path, any pending load into this recycled view is cancelled, so an
                // image requested for an earlier row cannot arrive late. The logo and a hidden
                // progress bar are set directly.
                Picasso.with(mContext).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.logo);
                holder.progress.setVisibility(View.GONE);
            }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if(mValues!=null){
            return mValues.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView product_name,date,price, currency;
        private final ImageView image;
        private final ProgressBar progress;
        private final TextView category;


        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            product_name = view.findViewById(R.id.product_name);
            date = view.findViewById(R.id.date);
            price = view.findViewById(R.id.price);
            currency = view.findViewById(R.id.currency);
            progress = view.findViewById(R.id.image_indicator);
            image = view.findViewById(R.id.product_image);
            category = view.findViewById(R.id.category);

            bindListener();
        }
        /**
         * The handler is attached once per holder and looks up the item at click time. A -1
         * adapter position makes getItem return null, so the tap does nothing.
         */
        private void bindListener(){
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        Intent intent = new Intent(mContext, ProductViewActivity.class);
                        // ProductsSwipe is built from the tapped ad's id, 0, and the list that
                        // Tools.getProductsList derives from mValues and the tapped ad, together
                        // with that list's size. The list is computed twice, once for its size and
                        // once as the value passed.
                        intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(),0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                        intent.putExtra("position", getAdapterPosition());
                        // The id is also sent as a String, built by concatenating it onto an empty
                        // string.
                        intent.putExtra("product_id", ""+getItem(getAdapterPosition()).getId());
                        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // Context that is not an Activity, so this start works whatever kind of
                        // Context the adapter was given.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });

        }
    }
    /**
     * A bounds-checked lookup: a null list, a negative index or an index past the end returns
     * null. For example, with 5 ads, pos 5 gives null.
     */
    private Ads getItem(int pos){
        if(mValues!=null && mValues.size() >pos  && pos >=0){
            return mValues.get(pos);
        }
        return null;
    }

}
