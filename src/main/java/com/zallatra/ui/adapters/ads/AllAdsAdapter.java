/*
 * Displays a vertical list of categories in which each row shows the category name, an icon loaded
 * with Picasso and a nested horizontal list of that category's products. onBindViewHolder fills
 * the row and builds a new AllAdsSubCategoriesAdapter for the nested list. Tapping a product there
 * starts ProductViewActivity, while tapping the row or its viewAll label reports the Category to
 * the CategoryClickListener. Binding, the image callbacks and the click handlers all read the
 * shared mValues list, most of them through the bounds-checked getItem.
 */
package com.zallatra.ui.adapters.ads;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.adapters.category.AllAdsSubCategoriesAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.OnProductClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class AllAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Replaced on every bind, so it only refers to the nested adapter created for the most
     * recently bound row.
     */
    AllAdsSubCategoriesAdapter categoriesAdapter;
    CategoryClickListener onCategoryClickListener;
    /**
     * Backing list, kept by reference; when it is null, getItemCount reports zero rows.
     */
    private List<Category> mValues;

    public AllAdsAdapter(List<Category> mValues, Context mContext, CategoryClickListener onCategoryClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.onCategoryClickListener = onCategoryClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_ads_parent, parent, false);
        Spork.bind(this);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        // A null or empty name clears the text so that a recycled row does not keep the previous
        // category's name.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {

            holder1.name.setText(mValues.get(position).getName());
        } else {
            holder1.name.setText("");
        }
        if (getItem(position) != null && getItem(position).getIcon() != null && !getItem(position).getIcon().isEmpty()) {
            // The spinner is shown before loading and hidden by every Picasso outcome below, while
            // the logo placeholder fills the image.
            holder1.progress.setVisibility(View.VISIBLE);
            // Try the cached image first, then fall back to the network
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getIcon()).
                    networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(holder1.image, new Callback() {
                        @Override
                        public void onSuccess() {

                            holder1.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {


                            // The item is checked again because this callback runs later and
                            // rereads the list through getItem at the bound position, which
                            // returns null if that position is now out of range.
                            if (getItem(position) != null && getItem(position).getIcon() != null && !getItem(position).getIcon().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getIcon()).placeholder(R.drawable.logo).into(holder1.image, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        holder1.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // When neither the cache nor the network yields the icon,
                                        // the spinner is hidden and the logo stays as the final
                                        // image.
                                        holder1.progress.setVisibility(View.GONE);
                                        holder1.image.setImageResource(R.drawable.logo);
                                    }
                                });
                            }
                        }
                    });
        } else {
            // With no icon path, no load is started and the logo is shown without a spinner.
            holder1.progress.setVisibility(View.GONE);
            holder1.image.setImageResource(R.drawable.logo);
        }

        // The nested list is shown only when the category has at least one product; otherwise it
        // is hidden, which also clears a list left on a recycled row.
        if (mValues.get(position).getProducts() != null && mValues.get(position).getProducts().getData() != null && mValues.get(position).getProducts().getData().size() > 0) {
            holder1.recyclerview.setVisibility(View.VISIBLE);
            // More than three products use a horizontal grid with two rows, so 4 products fill two
            // columns of two; up to three products stay in a single horizontal line.
            if (mValues.get(position).getProducts().getData() != null && mValues.get(position).getProducts().getData().size() > 3)
                holder1.recyclerview.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false));
            else {

                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);

                holder1.recyclerview.setLayoutManager(layoutManager);
            }

            // The click callback captures this row's bind position and uses it to reread the
            // product list from mValues on each tap.
            categoriesAdapter = new AllAdsSubCategoriesAdapter(mValues.get(position).getProducts().getData(), mContext, new OnProductClickListener() {
                @Override
                public void onItemClick(Ads ads, int position1) {

                    Intent intent = new Intent(mContext, ProductViewActivity.class);
                    // The extras pass the clicked product's id, the result of
                    // Tools.getProductsList for this row's products and that result's size, then
                    // the tapped child position and the id as a String.
                    intent.putExtra("products", new ProductsSwipe(ads.getId(), 0, Tools.getProductsList(mValues.get(position).getProducts().getData(), ads).size(), Tools.getProductsList(mValues.get(position).getProducts().getData(), ads)));
                    intent.putExtra("position", position1);
                    intent.putExtra("product_id", ads.getId() + "");
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                }
            });
            holder1.recyclerview.setAdapter(categoriesAdapter);

        } else {
            holder1.recyclerview.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Returns null instead of throwing for a null list or an index outside 0..size-1, including
     * RecyclerView.NO_POSITION (-1) from getAdapterPosition on a holder that is no longer bound.
     */
    private Category getItem(int position) {
        if (mValues == null || mValues.size() <= position || position < 0) {
            return null;
        } else {
            return mValues.get(position);
        }
    }


    /**
     * Inner class, so its click handlers can reach the adapter's getItem and
     * onCategoryClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView viewAll;
        private final TextView name;
        private final ProgressBar progress;
        private final RecyclerView recyclerview;
        private final AppCompatImageView image;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            viewAll = view.findViewById(R.id.viewAll);
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            progress = view.findViewById(R.id.progress);
            recyclerview = view.findViewById(R.id.recyclerview);
            // Listeners are set once per holder and look up the item at click time through
            // getAdapterPosition, so they stay correct when the holder is reused for another row.
            bindListener();
        }

        private void bindListener() {
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onCategoryClickListener
                                .onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }

                }
            });
            // The whole row and the viewAll label report the same Category and position to the
            // listener.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onCategoryClickListener
                                .onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }

                }
            });
        }
    }

}
