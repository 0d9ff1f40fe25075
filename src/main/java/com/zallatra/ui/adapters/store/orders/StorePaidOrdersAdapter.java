/*
 * Shows a list of Ads objects as product cards in the item_store_best_seller layout. Each card
 * shows a name, price, currency, an optional category and creation date, and an image loaded by
 * Picasso while a progress indicator is visible. onCreateViewHolder inflates a card and creates a
 * ViewHolder that looks up its views and sets a click handler; onBindViewHolder then fills the
 * card from the item at the given position. Tapping a card starts ProductDetailsActivity with that
 * item under the "product" extra.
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
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class StorePaidOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as given; a null list gives zero cards, and getItem then returns
     * null.
     */
    private List<Ads> mValues;
    private final Context mContext;
    /**
     * Recreated on every bind and read only for the currency code.
     */
    private Settings settings;

    public StorePaidOrdersAdapter(List<Ads> items, Context context) {
        mValues = items;
        this.mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_best_seller, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        settings = new Settings(mContext);

        // The row is filled only when the name is non-empty. Otherwise every view is cleared.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.product_name.setText(mValues.get(position).getName());
            holder.price.setText(mValues.get(position).getPrice());

            if (mValues.get(position).getCategory() != null && mValues.get(position).getCategory().getName() != null && !mValues.get(position).getCategory().getName().isEmpty()) {
                holder.category.setText(mValues.get(position).getCategory().getName());
                holder.category.setVisibility(View.VISIBLE);

            } else {
                holder.category.setVisibility(View.GONE);
            }


            // The currency text is set only when both the country and its code are non-null.
            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                holder.currency.setText(settings.getCountry().getCurrency_code());
            }

            // An empty or missing creation date hides the date view with GONE; otherwise the date
            // is formatted by Tools.convertDateFull.
            if (mValues.get(position).getCreated_at() != null && !mValues.get(position).getCreated_at().isEmpty()) {
                holder.date.setText(Tools.convertDateFull(mValues.get(position).getCreated_at()));
                holder.date.setVisibility(View.VISIBLE);

            } else {
                holder.date.setVisibility(View.GONE);
            }


            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {

                // The indicator stays visible until a callback below reports an outcome; a
                // successful load and the final failure both hide it.
                holder.progress.setVisibility(View.VISIBLE);

                // Try the offline cache first, then fall back to the network
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + (getItem(position).getImage())).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {


                        holder.progress.setVisibility(View.GONE);


                    }

                    @Override
                    public void onError() {

                        // The callback fires after binding has finished, so the item is fetched
                        // again by the captured position and retried only if it still has an image
                        // path.
                        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                            // This retry has no network policy, so Picasso may load the image from
                            // the server.
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + (getItem(position).getImage())).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {


                                    holder.progress.setVisibility(View.GONE);


                                }

                                @Override
                                public void onError() {
                                    // After both attempts fail, the logo drawable replaces the
                                    // image.
                                    holder.image.setImageResource(R.drawable.logo);
                                    holder.progress.setVisibility(View.GONE);
                                }

                            });
                        }
                    }

                });
            } else {
                // Cancelling any pending request for this ImageView stops an earlier item's load
                // from replacing the logo on a recycled card.
                Picasso.with(mContext).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.logo);
                holder.progress.setVisibility(View.GONE);
            }


        } else {
            // Every view is reset, the currency included, so a recycled card does not show the
            // previous item's data when this item has no name.
            holder.product_name.setText("");
            holder.price.setText("");
            holder.currency.setText("");
            holder.category.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.logo);
            holder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cards, so onBindViewHolder is never called for it.
        return mValues != null ? mValues.size() : 0;
    }


    /**
     * Looks up the card's views once per inflated card and sets the click handler at construction.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView product_name;
        private final TextView date;
        private final TextView price;
        private final TextView category;
        private final TextView currency;
        private final ImageView image;
        private final ProgressBar progress;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            product_name = (TextView) view.findViewById(R.id.product_name);
            date = (TextView) view.findViewById(R.id.date);
            price = (TextView) view.findViewById(R.id.price);
            currency = (TextView) view.findViewById(R.id.currency);
            progress = (ProgressBar) view.findViewById(R.id.image_indicator);
            image = (ImageView) view.findViewById(R.id.product_image);
            category = (TextView) view.findViewById(R.id.category);


            bindListener();
        }

        private void bindListener() {

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A click while the card has no adapter position gives -1, which getItem turns
                    // into null, so no activity is started.
                    if (getItem(getAdapterPosition()) != null) {
                        Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                        // The Ads object itself is placed in the intent, so Ads must be
                        // Serializable or Parcelable for this putExtra overload to accept it.
                        intent.putExtra("product", getItem(getAdapterPosition()));
                        mContext.startActivity(intent);

                    }
                }
            });
        }
    }


    /**
     * Returns null for a null list or for any position outside 0 to size minus 1, such as -1 or
     * size.
     */
    private Ads getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);

        } else {
            return null;
        }
    }
}
