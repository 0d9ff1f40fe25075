/*
 * Lists Category items in the recent-search row layout with a name and a Picasso-loaded image, and
 * opens ProductsListActivity for the tapped category. Image loading tries Picasso's cache first,
 * then the network, and finally falls back to the logo. A progress bar shows while loading. The
 * list is held by reference and read through the bounds-checked getItem, which also lets the click
 * handler ignore taps on a holder whose position is no longer valid.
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
import com.zallatra.data.model.Category;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class SearchRecentlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<Category> mValues;
    private final Context mContext;
    public SearchRecentlyAdapter(List<Category> items, Context context) {
        mValues = items;
        mContext = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_recently, parent, false);
        // Runs each time a holder is created.
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // A null or empty name clears the title, so a recycled row does not keep an earlier
        // category's name.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            viewHolder.title_tv.setText(mValues.get(position).getName());
        } else {
            viewHolder.title_tv.setText("");
        }
        // The image loads in two stages, and the progress bar stays visible until one of them
        // finishes.
        if (this.getItem(position) != null && (this.getItem(position).getImage() != null) && !this.getItem(position).getImage().isEmpty()) {
            viewHolder.category_indicator.setVisibility(View.VISIBLE);
            // NetworkPolicy.OFFLINE limits the first attempt to Picasso's cache; a miss triggers
            // onError.
            Picasso.with(mContext).
                    load(Constants.APP_BASE_IMAGE + this.getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.category_indicator.setVisibility(View.GONE);
                        }

                        // The item is fetched again at the position captured at bind time, and the
                        // load is retried with network access. If that also fails, the spinner is
                        // hidden and the logo is set.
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
            // With no image path, the logo overwrites the recycled holder's previous image.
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
     * Returns null for positions outside the list, including the -1 that getAdapterPosition
     * reports for an unbound holder.
     */
    private Category getItem(int position) {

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
                        Intent intent=new Intent(mContext, ProductsListActivity.class);
                        // The same tapped Category goes into both the "baseCategory" and
                        // "category" extras; putExtra with an object needs it to be Parcelable or
                        // Serializable.
                        intent.putExtra("baseCategory",getItem(getAdapterPosition()));
                        intent.putExtra("category",getItem(getAdapterPosition()));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

}
