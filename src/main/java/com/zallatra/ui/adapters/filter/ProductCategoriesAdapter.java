/*
 * Shows categories as image tiles with a name and a selection marker. It lets the user pick one
 * tile, or several when isMulti is set, and narrows the list with a name search through getFilter.
 * Two references are kept: mValuesOriginal, the full list passed in, and mValues, the rows
 * currently shown; filtering always searches the former and replaces the latter. Selection lives
 * in each Category's selected flag. A tap changes that flag before the CategoryClickListener is
 * called, so the listener sees the new state.
 */
package com.zallatra.ui.adapters.filter;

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

public class ProductCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently on screen. It starts as the same list object as mValuesOriginal and is
     * replaced by each filter result.
     */
    private List<Category> mValues;
    /**
     * Full, unfiltered list. Every search runs against it, and an empty query restores it.
     */
    private List<Category> mValuesOriginal;

    private Context mContext;

    /**
     * When true, taps toggle items independently. When false, a tap selects exactly the tapped row
     * among those shown.
     */
    boolean isMulti;

    CategoryClickListener onCategoryClickListener;

    public ProductCategoriesAdapter(List<Category> items, Context context, boolean isMulti, CategoryClickListener onCategoryClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        this.onCategoryClickListener = onCategoryClickListener;
        this.isMulti = isMulti;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_filter_img, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vholder, final int position) {
        final ViewHolder holder = (ViewHolder) vholder;
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName());
            // A selected tile shows its marker and a red name. Unselected tiles keep the marker's
            // space (INVISIBLE, not GONE) so the layout does not shift.
            if(mValues.get(position).isSelected()) {
                holder.select.setVisibility(View.VISIBLE);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.red3));
            } else {
                holder.select.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

        // Id 0 is the "all categories" entry, shown with a fixed icon.
        if(getItem(position) != null && getItem(position).getId() == 0) {
            // Hides the spinner a recycled row may still show, because no image load runs for this
            // entry.
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.ic_categories);
        }
        else if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            final Category item = getItem(position);
            // The spinner stays up until a Picasso callback below hides it.
            holder.progress.setVisibility(View.VISIBLE);
            // Try the cached image first, then fall back to the network.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The cached copy loaded, so the network attempt is skipped.
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The item captured at bind time is re-checked before the network
                            // attempt, so a search that changes the list does not change which
                            // image loads here.
                            if (item != null && item.getImage() != null && !item.getImage().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + item.getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.progress.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onError() {
                                                // Both loads failed, so the spinner is hidden and
                                                // the logo replaces the placeholder.
                                                holder.progress.setVisibility(View.GONE);
                                                holder.image.setImageResource(R.drawable.logo);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // With no image path there is nothing to load: the logo is shown and any spinner from
            // a previous item is hidden.
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.logo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final ImageView image;
        private final ProgressBar progress;
        /**
         * Selection marker, toggled between VISIBLE and INVISIBLE in onBindViewHolder.
         */
        private final View select;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            select = view.findViewById(R.id.select);
            progress = view.findViewById(R.id.progress);

            bindListener();
        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps whose position is NO_POSITION (-1) or otherwise out of range,
                    // because getItem returns null for them.
                    if (getItem(getAdapterPosition()) != null) {

                        // In multi mode the tap flips only this item's flag, and only this row is
                        // redrawn.
                        if(isMulti) {
                            if(getItem(getAdapterPosition()).isSelected()) {
                                getItem(getAdapterPosition()).setSelected(false);
                                mValues.get(getAdapterPosition()).setSelected(false);
                                notifyItemChanged(getAdapterPosition());
                            } else {
                                getItem(getAdapterPosition()).setSelected(true);
                                mValues.get(getAdapterPosition()).setSelected(true);
                                notifyItemChanged(getAdapterPosition());
                            }
                        } else {
                            // Single mode walks every shown row, sets the tapped one, clears the
                            // rest and redraws each. With five rows shown and a tap on row 2, rows
                            // 0, 1, 3 and 4 are cleared, and there are five notifyItemChanged
                            // calls. Categories hidden by an active search are not in mValues and
                            // keep their flag.
                            for(int i=0; i<getItemCount(); i++) {
                                if(i == getAdapterPosition()) {
                                    getItem(i).setSelected(true);
                                    mValues.get(i).setSelected(true);
                                } else {
                                    getItem(i).setSelected(false);
                                    mValues.get(i).setSelected(false);
                                }
                                notifyItemChanged(i);
                            }
                        }

                        // Also fires when a multi-mode tap deselects the item, so the listener
                        // must read isSelected to tell selection from deselection.
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Bounds-checked lookup into the shown list: with four rows, positions 0 to 3 return an item
     * and anything else returns null.
     */
    private Category getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and it reads the adapter's current mValuesOriginal
        // when it runs.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Category> result;
                // An empty query returns mValuesOriginal itself, not a copy, so the full list is
                // shown again.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {
                    List<Category> filteredList = new ArrayList<>();
                    for (Category row : mValuesOriginal) {
                        // Case-insensitive substring match: the query "Sho" keeps "Shoes" and
                        // "flip shoes" but not "Bags". Rows with a null name never match.
                        if (row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase())) {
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
                // Android's Filter runs this on the main thread after performFiltering ends on a
                // worker thread. From here on, positions index into the filtered list, and
                // notifyDataSetChanged rebinds every row.
                mValues = (ArrayList<Category>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
