/*
 * Binds a list of Ads to small category-style rows showing a name, a sold-out marker and an image,
 * and opens the product screen when a row is tapped. The image is loaded through Picasso from its
 * cache first, retried over the network on a miss, and replaced by the logo when both fail or no
 * image path is set. On a tap, the tapped ad and the list Tools.getProductsList derives from it
 * are packed into a ProductsSwipe extra, together with the position and the product id.
 */
package com.zallatra.ui.adapters.category;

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
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class CategoriesProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows follow this list in order; getItemCount treats null as empty.
     */
    private ArrayList<Ads> mValues;
    private final Context mContext;

    public CategoriesProductAdapter(ArrayList<Ads> items, Context context) {
        mValues = items;
        mContext = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_small, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;

        // The sold-out marker shows for a quantity of zero or less, e.g. 0 shows it and 1 hides
        // it.
        if (mValues.get(position).getQuantity() > 0) {
            holder.soldOut.setVisibility(View.GONE);
        } else {
            holder.soldOut.setVisibility(View.VISIBLE);
        }
        // A null or empty name sets empty text so a recycled row does not keep an older name.
        if ((mValues.get(position).getName() != null) && (!mValues.get(position).getName().isEmpty())) {
            holder.name.setText(mValues.get(position).getName());
        } else {
            holder.name.setText("");
        }

        // Only an ad with a non-empty image path is loaded; the rest go to the else branch and get
        // the logo.
        if ((getItem(position) != null) && (getItem(position) != null) && (getItem(position).getImage() != null) && (!getItem(position).getImage().isEmpty())) {
            // NetworkPolicy.OFFLINE limits the first attempt to Picasso's cache; a miss triggers
            // onError, which retries with network access allowed.
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if ((getItem(position) != null) && (getItem(position) != null) && (getItem(position).getImage() != null) && (!getItem(position).getImage().isEmpty())) {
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
                                                holder.progress.setVisibility(View.GONE);
                                                holder.image.setImageResource(R.drawable.logo);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Cancelling the pending request for this ImageView stops a load from an earlier
            // binding of a recycled row from replacing the logo.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.logo);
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
     * Returns null for a null list or an index outside 0..size-1, which the click handler relies
     * on when getAdapterPosition is -1.
     */
    private Ads getItem(int position) {
        if (mValues != null) {
            if (mValues.size() > position && position >= 0) {
                return mValues.get(position);
            }
            return null;
        } else {
            return null;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final ProgressBar progress;
        private final ImageView image;
        private final ImageView soldOut;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            soldOut = view.findViewById(R.id.soldOut);
            image = view.findViewById(R.id.image);
            progress = view.findViewById(R.id.progress);
            bindListener();
        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while the row has no valid adapter position are ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        Intent in = new Intent(mContext, ProductViewActivity.class);
                        // ProductsSwipe receives the ad id, 0, the size of the list from
                        // Tools.getProductsList, and that same list; the position and the id as a
                        // string travel as separate extras.
                        in.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(), 0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                        in.putExtra("position", getAdapterPosition());
                        in.putExtra("product_id", "" + getItem(getAdapterPosition()).getId());
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not
                        // an Activity, such as an application context.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(in);
                    }

                }
            });
        }
    }
}
