/*
 * A RecyclerView adapter shows a list of Ads as cells with a price and an image, using the
 * item_category_sub_price layout. For each row, onBindViewHolder writes the price followed by the
 * currency code of the country stored in Settings. It then loads the image with Picasso in up to
 * two tries, first from cache only and then with the network, and shows the logo drawable if both
 * fail. A tap on a row goes through the bounds-checked getItem and reaches the
 * OnProductClickListener with the ad and its adapter position.
 */
package com.zallatra.ui.adapters.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnProductClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class AllAdsSubCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The list may be null. getItemCount then returns 0, so onBindViewHolder, which indexes the
     * list directly, is never reached for a null list.
     */
    private List<Ads> mValues;
    OnProductClickListener onProductClickListener;
    /**
     * A new Settings object is created on every bind in onBindViewHolder, so the currency code
     * reflects the stored country at bind time.
     */
    Settings settings;

    public AllAdsSubCategoriesAdapter(List<Ads> items, Context context, OnProductClickListener onProductClickListener) {
        this.mValues = items;
        this.mContext = context;
        this.onProductClickListener = onProductClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_sub_price, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder type.
        final ViewHolder holder = (ViewHolder) viewHolder;

        settings = new Settings(mContext);

        //price
        if (mValues.get(position).getPrice() != null && !mValues.get(position).getPrice().isEmpty()) {
            // Price then a space then the country's currency code, e.g. "250" and "USD" give "250
            // USD". With no stored country the text ends in a bare space. A null or empty price
            // clears the text view.
            holder.price.setText(mValues.get(position).getPrice() + " " + (settings.getCountry() != null ? settings.getCountry().getCurrency_code() : ""));
        } else {
            // Holders are recycled, so the text must be cleared here or the price from an earlier
            // row would stay visible.
            holder.price.setText("");
        }

        // The image URL is Constants.APP_BASE_IMAGE with the item's image path appended. A missing
        // or empty path takes the logo branch below.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            // NetworkPolicy.OFFLINE limits this first try to the cache. On a cache miss, onError
            // runs and starts the second try with the network allowed.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).
                    networkPolicy(NetworkPolicy.OFFLINE).
                    placeholder(R.drawable.logo).
                    into(holder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // This callback runs after the load finishes, so the item at the bound
                            // position is checked again before the retry. If it no longer exists,
                            // the placeholder stays in place.
                            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                                // The retry has no network policy set, so Picasso may fetch the
                                // image over the network.
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).
                                        placeholder(R.drawable.logo).
                                        into(holder.image, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Both tries failed, so the spinner is hidden and
                                                // the logo replaces whatever the image view held.
                                                holder.progress.setVisibility(View.GONE);
                                                holder.image.setImageResource(R.drawable.logo);
                                            }
                                        });
                            }
                        }
                    });

        } else {
            holder.progress.setVisibility(View.GONE);
            // Cancelling any pending request on this recycled image view stops an earlier load
            // from finishing later and overwriting the logo.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.logo);
        }


    }


    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else
            return 0;

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView price;
        private final RoundedImageView image;
        private final ProgressBar progress;
        private final View mView;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            price = (TextView) view.findViewById(R.id.price);
            image = (RoundedImageView) view.findViewById(R.id.image);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            bindListener();

        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ste to click as listener on activity

                    if (getItem(getAdapterPosition()) != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is not laid out. getItem returns null for -1, so such a tap is ignored.
                        onProductClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns null for any position outside 0..size-1 or for a null list. For example, with 3
     * items, position 3 or -1 gives null.
     */
    private Ads getItem(int adapterPosition) {
        if (mValues != null && mValues.size() > adapterPosition && adapterPosition >= 0)
            return mValues.get(adapterPosition);
        else
            return null;
    }

}
