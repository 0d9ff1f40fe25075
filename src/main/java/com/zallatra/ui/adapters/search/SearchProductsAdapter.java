/*
 * Lists Ads items in the recent-search row layout with a title and a Picasso image, and opens
 * ProductViewActivity when a row is tapped. Each image is first requested from Picasso's cache and
 * fetched over the network only if that fails. A progress bar shows until a load ends, and the
 * logo is the fallback. The click handler sends the tapped ad's id and adapter position, plus a
 * ProductsSwipe built from what Tools.getProductsList returns for the whole list and the tapped
 * ad.
 */
package com.zallatra.ui.adapters.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class SearchProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and passed whole to Tools.getProductsList on each click.
     */
    private ArrayList<Ads> mValues;
    private final Context mContext;
    public SearchProductsAdapter(ArrayList<Ads> items, Context context) {
        mValues = items;
        mContext = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_recently, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // A null or empty name clears the title, so a recycled row drops the previous item's name.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            viewHolder.title_tv.setText(mValues.get(position).getName());
        } else {
            viewHolder.title_tv.setText("");
        }
        // The image loads in two stages. The progress bar is shown first and hidden by whichever
        // stage ends the load.
        if (this.getItem(position) != null && (this.getItem(position).getImage() != null) && !this.getItem(position).getImage().isEmpty()) {
            viewHolder.category_indicator.setVisibility(View.VISIBLE);
            // With NetworkPolicy.OFFLINE, only a cached copy can satisfy this request; a cache
            // miss goes to onError.
            Picasso.with(mContext).
                    load(Constants.APP_BASE_IMAGE + this.getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.category_indicator.setVisibility(View.GONE);
                        }

                        // The item is looked up again at the bind-time position because the list
                        // may have changed since binding. The retry drops the offline policy, and
                        // if it still fails, the logo is shown.
                        @Override
                        public void onError() {
                            if (getItem(position)!=null && (getItem(position).getImage() != null) && !getItem(position).getImage().isEmpty()) {
                                Picasso.with(mContext).
                                        load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(viewHolder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                viewHolder.category_indicator.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onError() {
                                                viewHolder.category_indicator.setVisibility(View.GONE);
                                                viewHolder.image.setImageResource(R.drawable.logo);
                                            }
                                        });
                            }

                        }
                    });
        } else {
            // With no image path, the logo replaces whatever the recycled holder last showed.
            viewHolder.category_indicator.setVisibility(View.GONE);
            viewHolder.image.setImageResource(R.drawable.logo);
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
     * Bounds-checked lookup that returns null for out-of-range positions, including -1 from
     * getAdapterPosition.
     */
    private Ads getItem(int position) {

        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView title_tv;
        private final ProgressBar category_indicator;
        private final AppCompatImageView image;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title_tv = (TextView) view.findViewById(R.id.title_tv);
            category_indicator = (ProgressBar) view.findViewById(R.id.category_indicator);
            image = (AppCompatImageView) view.findViewById(R.id.image);
            bindListener();
        }

        private void bindListener(){
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getItem(getAdapterPosition()) != null) {
                        Intent intent=new Intent(mContext, ProductViewActivity.class);
                        // The ProductsSwipe is built from four values: the tapped ad's id, a
                        // literal 0, the size of the list Tools.getProductsList(mValues, ad)
                        // returns, and that list itself. That call is evaluated twice with the
                        // same arguments.
                        intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(),0, Tools.getProductsList(mValues,getItem(getAdapterPosition())).size(),Tools.getProductsList(mValues,getItem(getAdapterPosition()))));
                        // The adapter position and the id, turned into a String by concatenation,
                        // go in as separate extras next to the ProductsSwipe.
                        intent.putExtra("position",getAdapterPosition());
                        intent.putExtra("product_id",getItem(getAdapterPosition()).getId()+"");
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

}
