/*
 * Shows categories as rows with a name and an icon, and lets the user pick exactly one of them.
 * Typing a query through getFilter narrows the visible list mValues to the names that match in
 * mValuesOriginal, and publishResults swaps it in on the UI thread. Each row's icon loads through
 * Picasso from the offline cache first and then from the network, with a progress bar shown until
 * either load finishes. Clicking a row clears the selection across the full list, marks the
 * clicked row and reports the category and its visible position to the listener.
 */
package com.zallatra.ui.adapters.product.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * {@link RecyclerView.Adapter} that can display a {@link Category}.
 */
public class ProductAddCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context mContext;
    private List<Category> mValues;
    /**
     * Full list that the filter searches. The constructor sets it to the same list object as
     * mValues, so both fields point to one list until a filter result is published.
     */
    private List<Category> mValuesOriginal;

    CategoryClickListener onCategoryClickListener;

    public ProductAddCategoriesAdapter(List<Category> items, Context context, CategoryClickListener listener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        onCategoryClickListener = listener;
    }

    @Override
    public ProductAddCategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories, parent, false);
        Spork.bind(this);
        return new ProductAddCategoriesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ProductAddCategoriesAdapter.ViewHolder holder = ((ProductAddCategoriesAdapter.ViewHolder) holder1);
        // A null or empty name clears the text, so a recycled row never keeps the previous
        // category's name.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName());
        } else {
            holder.name.setText("");
        }

        if (getItem(position) != null && getItem(position).getIcon() != null && !getItem(position).getIcon().isEmpty()) {
            // The progress bar is shown before the load starts, and every success and error
            // callback below hides it again.
            holder.progress.setVisibility(View.VISIBLE);
            // Try the offline cache first, fall back to the network on failure
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getIcon()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.progress.setVisibility(View.GONE);
                    // This runs later, after the offline attempt fails, and by then a filter may
                    // have swapped mValues. The item is read again through the bounds-checked
                    // getItem, and the retry is skipped if that position no longer holds an icon.
                    if (getItem(position) != null && getItem(position).getIcon() != null && !getItem(position).getIcon().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getIcon()).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.progress.setVisibility(View.GONE);
                                // Both the cache and the network failed, so the placeholder logo
                                // stays as the final image.
                                holder.image.setImageResource(R.drawable.logo);
                            }
                        });
                    }
                }
            });

        } else {
            // With no icon there is nothing to load, so the spinner is hidden and the logo is set
            // at once.
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.logo);
        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    /**
     * Retrieval method for the data item
     */
    private Category getItem(int position) {

        // Any index outside 0..size-1 gives null instead of an exception. That covers
        // RecyclerView.NO_POSITION (-1) and positions past the end of a shorter filtered list.
        if (mValues != null && mValues.size() > position && position >= 0)
            return mValues.get(position);
        else return null;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs on the filter's worker thread
        // and publishResults runs on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Category> result;
                // An empty query restores the full list itself, not a copy of it.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {
                    List<Category> filteredList = new ArrayList<>();
                    for (Category category : mValuesOriginal) {

                        // The match is a case-insensitive substring test, so the query "sh"
                        // matches both "Shoes" and "T-Shirt". A category with a null name never
                        // matches.
                        if (category.getName() != null && category.getName().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(category);
                        }
                    }

                    result = filteredList;
                }

                // mValues is left untouched on the filter's worker thread. publishResults
                // assigns it on the UI thread before notifying.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list is swapped in here on the UI thread, and the notify call then redraws
                // every row.
                mValues = (ArrayList<Category>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final ImageView image;
        private final ProgressBar progress;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            name = (TextView) mView.findViewById(R.id.name);
            image = (ImageView) view.findViewById(R.id.image);
            progress = (ProgressBar) view.findViewById(R.id.progress);

            bindListener();
        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        // Every category in the full list is cleared first, including ones the
                        // current filter hides, so at most one category stays selected overall.
                        for (Category category : mValuesOriginal) {
                            category.setSelected(false);
                        }
                        // Each visible row is marked by whether it is the clicked one and
                        // notified, so its row is bound again.
                        for (int i = 0; i < getItemCount(); i++) {
                            if (i == getAdapterPosition()) {
                                getItem(i).setSelected(true);
                                mValues.get(i).setSelected(true);
                                notifyItemChanged(i);
                            } else {
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                        // The position passed on is the index in the filtered list, not in
                        // mValuesOriginal.
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }

    }
}
