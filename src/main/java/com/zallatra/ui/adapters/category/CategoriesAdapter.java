/*
 * Binds a filterable list of Category objects to RecyclerView rows inflated from a caller-chosen
 * layout, each showing a name, an optional store-count badge and a picture. The picture is the
 * banner when the adapter is in store mode and the item has one, otherwise the item's image, and
 * with neither the logo is shown. Picasso loads it from its cache first, retries over the network
 * on a miss and falls back to the logo, hiding the progress spinner at the end. getFilter narrows
 * the displayed list by a case-insensitive name match against the list given at construction, and
 * a row tap hands the item and its position to the listener.
 */
package com.zallatra.ui.adapters.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Category;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * List currently displayed; the filter replaces it with its result on each publish.
     */
    private List<Category> mValues;
    /**
     * The full list passed to the constructor; every filter pass starts from it, so shortening the
     * query widens the result again.
     */
    private final List<Category> mValuesOriginal;
    private final Context mContext;
    CategoryClickListener onCategoryClickListener;
    private int layout;
    /**
     * When true, a non-empty banner takes precedence over the image in onBindViewHolder.
     */
    private boolean isStore;

    public CategoriesAdapter(List<Category> items, Context context, int layout, boolean isStore, CategoryClickListener onCategoryClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        this.onCategoryClickListener = onCategoryClickListener;
        this.layout = layout;
        this.isStore = isStore;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;

        // A null or empty name sets empty text so a recycled row does not keep an older name.
        if ((mValues.get(position).getName() != null) && (!mValues.get(position).getName().isEmpty())) {
            holder.name.setText(mValues.get(position).getName());
        } else {
            holder.name.setText("");
        }

        // The badge shows the store count only when it is positive, e.g. 3 shows "3"; zero or less
        // hides it.
        if (mValues.get(position).getNo_stores() > 0) {
            holder.adsCount.setText("" + mValues.get(position).getNo_stores());
            holder.adsCount.setVisibility(View.VISIBLE);
        } else {
            holder.adsCount.setVisibility(View.GONE);
        }

        // Store mode with a non-empty banner loads the banner; otherwise the image branch below is
        // tried, so a store item without a banner still shows its image.
        if ((isStore) && (getItem(position) != null) && (getItem(position).getBanner() != null) && (!getItem(position).getBanner().isEmpty())) {
            holder.progress.setVisibility(View.VISIBLE);
            // The first attempt is cache-only under NetworkPolicy.OFFLINE; a miss reaches onError,
            // which retries without that policy.
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getBanner())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_logo)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The item is read again at callback time through the bounds-checked
                            // getItem, because a filter may have replaced the list since the bind.
                            if ((getItem(position) != null) && (getItem(position).getBanner() != null) && (!getItem(position).getBanner().isEmpty())) {
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + getItem(position).getBanner())
                                        .placeholder(R.drawable.ic_logo)
                                        .into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                holder.progress.setVisibility(View.GONE);
                                                holder.image.setImageResource(R.drawable.ic_logo);
                                            }
                                        });
                            }
                        }
                    });
        } else if ((getItem(position) != null) && (getItem(position).getImage() != null) && (!getItem(position).getImage().isEmpty())) {
            holder.progress.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_logo)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if ((getItem(position) != null) && (getItem(position).getImage() != null) && (!getItem(position).getImage().isEmpty())) {
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                        .placeholder(R.drawable.ic_logo)
                                        .into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                holder.progress.setVisibility(View.GONE);
                                                holder.image.setImageResource(R.drawable.ic_logo);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // No banner or image available: hide the spinner and show the logo so a recycled row
            // does not keep an older picture.
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.ic_logo);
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
     * Returns null for a null list or a position outside 0..size-1, such as -1 from
     * getAdapterPosition, so callers test for null instead of catching exceptions.
     */
    private Category getItem(int position) {
        if (mValues != null) {
            if (mValues.size() > position && position >= 0) {
                return mValues.get(position);
            }
            return null;
        } else {
            return null;
        }

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built per call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread, so mValues is reassigned only on the main
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Category> result;
                // An empty query restores the full original list itself rather than a copy.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {

                    List<Category> filteredList = new ArrayList<>();
                    for (Category row : mValuesOriginal) {

                        // Both sides are lowercased, so the query "shoe" matches a category named
                        // "Shoes & Bags".
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                // The result carries the list that publishResults assigns to mValues.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mValues = (ArrayList<Category>) filterResults.values;
                // The whole list may have changed, so every row is rebound.
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final TextView adsCount;
        private final ProgressBar progress;
        private final CardView card_view;
        private final ImageView image;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            progress = view.findViewById(R.id.progress);
            card_view = view.findViewById(R.id.card_view);
            adsCount = view.findViewById(R.id.adsCount);
            bindListener();
        }

        /**
         * The position is read at click time; a tap while the row has no valid position gives null
         * from getItem and is ignored.
         */
        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });
        }
    }
}
