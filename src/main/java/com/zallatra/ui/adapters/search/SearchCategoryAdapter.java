/*
 * Lists Category rows using a layout chosen by the caller. Each row shows the name, prefixed by
 * the parent's name when one exists, plus an ad count and an image loaded through Picasso. The
 * adapter is also Filterable: the filter always searches the list given at construction and swaps
 * in the matches as the visible list. So mValues is what is shown, while mValuesOriginal stays the
 * full source. A tap maps the adapter position through getItem and sends both the category and
 * that position to the CategoryClickListener.
 */
package com.zallatra.ui.adapters.search;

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

public class SearchCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The list currently shown; getItem, onBindViewHolder and getItemCount all read it.
     * publishResults replaces it.
     */
    private List<Category> mValues;
    /**
     * The full list every query searches. It starts as the same reference as mValues, so an empty
     * query hands that same list back.
     */
    private List<Category> mValuesOriginal;
    private final Context mContext;
    CategoryClickListener onCategoryClickListener;
    /**
     * Layout resource id inflated for every row, so different screens can reuse this adapter with
     * their own row design.
     */
    private int layout;
    public SearchCategoryAdapter(List<Category> items, Context context, int layout, CategoryClickListener onCategoryClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        this.onCategoryClickListener=onCategoryClickListener;
        this.layout=layout;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            // When the parent has a non-empty name, both names are joined with " - ", as in "Cars
            // - Sedans"; otherwise only the category's own name is shown.
            if (mValues.get(position).getParent() != null && !mValues.get(position).getParent().getName().isEmpty()) {
                viewHolder.name.setText(mValues.get(position).getParent().getName()+" - "+mValues.get(position).getName());

            } else {
                viewHolder.name.setText("" + mValues.get(position).getName());

            }
        }
        // The ad count is turned into text by concatenating it with an empty string, and the view
        // is forced visible on every bind.
        viewHolder.adsCount.setText("" + mValues.get(position).getNo_adds());
        viewHolder.adsCount.setVisibility(View.VISIBLE);
        // The image loads in two stages. The first stage uses NetworkPolicy.OFFLINE, so Picasso
        // serves only a cached copy, and the progress bar stays visible until a stage finishes.
        if (this.getItem(position) != null && (this.getItem(position).getImage() != null) && !this.getItem(position).getImage().isEmpty()) {
            viewHolder.progress.setVisibility(View.VISIBLE);

            Picasso.with(mContext).
                    load(Constants.APP_BASE_IMAGE + this.getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.progress.setVisibility(View.GONE);

                        }

                        // On a cache miss, the item at the bind-time position is looked up again,
                        // because the list may have been filtered since. The load is then retried
                        // with the network allowed. If that also fails, the spinner is hidden and
                        // the logo is shown.
                        @Override
                        public void onError() {
                            if (getItem(position) != null && (getItem(position).getImage() != null) && !getItem(position).getImage().isEmpty()) {
                                Picasso.with(mContext).
                                        load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(viewHolder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                viewHolder.progress.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onError() {
                                                viewHolder.progress.setVisibility(View.GONE);
                                                viewHolder.image.setImageResource(R.drawable.logo);
                                            }
                                        });
                            }

                        }
                    });
        } else {
            // With no image path, the logo replaces whatever image the recycled holder last
            // showed.
            viewHolder.progress.setVisibility(View.GONE);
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
     * Bounds-checked lookup that returns null for out-of-range positions, including the -1 that
     * getAdapterPosition reports for an unbound holder.
     */
    private Category getItem(int position) {

        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Category> result;
                // An empty query returns the original list itself, not a copy, which restores
                // every row.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {
                    List<Category> filteredList = new ArrayList<>();
                    // Rows keep their original order. For example, the query "CAR" lowercases to
                    // "car" and keeps a row named "Cars".
                    for (Category row : mValuesOriginal) {
                        // match on the name, the Arabic name or the English name
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getAr_name().toLowerCase().contains(charString.toLowerCase()) || row.getEn_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the visible list is replaced, and the full rebind shows the result;
                // mValuesOriginal is untouched, so the next query still searches every category.
                mValues = (ArrayList<Category>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final TextView adsCount;
        private final ImageView image;
        private final ProgressBar progress;
        private final CardView card_view;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.name);
            adsCount = (TextView) view.findViewById(R.id.adsCount);
            image = (ImageView) view.findViewById(R.id.image);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            card_view = (CardView) view.findViewById(R.id.card_view);

            bindListener();
        }

        private void bindListener(){
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getItem(getAdapterPosition()) != null) {
                        // The position sent is the holder's position in the currently visible
                        // list, which may be a filtered subset.
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });
        }
    }

}
