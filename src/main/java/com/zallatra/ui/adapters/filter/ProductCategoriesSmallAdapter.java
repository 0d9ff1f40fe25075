/*
 * Shows categories as filterable rows with an icon, a name and a selection marker, and reports
 * taps to a CategoryClickListener. Two list references are kept: mValuesOriginal is the full list,
 * and mValues is what the rows show, which the Filter replaces with a matching subset or the full
 * list. Selection lives in each Category's own selected flag, so the filtered list and the full
 * list share it and selections outlast a new query. A tap updates the flags, asks RecyclerView to
 * rebind the changed rows through notifyItemChanged, then calls the listener, and onBindViewHolder
 * turns the flags back into marker and text colour.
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

public class ProductCategoriesSmallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context mContext;
    /**
     * When true, a tap toggles only the tapped category; when false, a tap makes it the only
     * selected category across the full list.
     */
    boolean isMulti;
    CategoryClickListener onCategoryClickListener;
    /**
     * Rows currently shown; publishResults replaces it, so it may be a subset of mValuesOriginal
     * that holds the same Category objects.
     */
    private List<Category> mValues;
    /**
     * Full, unfiltered list; every query is matched against it, and an empty query restores it.
     */
    private List<Category> mValuesOriginal;

    public ProductCategoriesSmallAdapter(List<Category> mValues, Context context, boolean isMulti, CategoryClickListener onCategoryClickListener) {
        this.mValues = mValues;
        // Both fields start as the same list reference, so until a filter publishes a result they
        // are one and the same list.
        this.mValuesOriginal = mValues;
        this.mContext = context;
        this.onCategoryClickListener = onCategoryClickListener;
        this.isMulti = isMulti;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_filter_img, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder finalHoler = (ViewHolder) holder;

        // Items with a null or empty name get a blank name, a hidden marker and black text.
        // Selected rows show the marker and red3 text. Other rows hide the marker with INVISIBLE,
        // which keeps its space so the row does not shift.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            finalHoler.name.setText(mValues.get(position).getName());
            if (mValues.get(position).isSelected()) {
                finalHoler.select.setVisibility(View.VISIBLE);
                finalHoler.name.setTextColor(mContext.getResources().getColor(R.color.red3));

            } else {
                finalHoler.select.setVisibility(View.INVISIBLE);
                finalHoler.name.setTextColor(mContext.getResources().getColor(R.color.black));

            }
        } else {
            finalHoler.name.setText("");
            finalHoler.select.setVisibility(View.INVISIBLE);
            finalHoler.name.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // An id of 0 gets the fixed categories icon instead of a download, with the spinner
        // hidden; this check runs before the image check, so an id-0 item never loads its image
        // path.
        if (getItem(position) != null && getItem(position).getId() == 0) {
            finalHoler.progress.setVisibility(View.GONE);
            finalHoler.image.setImageResource(R.drawable.ic_categories);
        } else if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            // The spinner stays visible until one of the load callbacks below hides it.
            finalHoler.progress.setVisibility(View.VISIBLE);

            // Try the offline cache first, then fall back to the network
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(finalHoler.image, new Callback() {
                @Override
                public void onSuccess() {
                    finalHoler.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The item is read again at the same position because a filter may have
                    // replaced mValues since binding; getItem returns null for a position past the
                    // new end, and then no network attempt is made.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                .placeholder(R.drawable.logo).into(finalHoler.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                finalHoler.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // Both attempts failed, so the spinner is hidden and the logo
                                // takes the image's place.
                                finalHoler.progress.setVisibility(View.GONE);
                                finalHoler.image.setImageResource(R.drawable.logo);
                            }
                        });


                    }
                }
            });

        } else {
            // No usable image path (null or empty), or the position is outside the list, so the
            // logo is shown without any request.
            finalHoler.progress.setVisibility(View.GONE);
            finalHoler.image.setImageResource(R.drawable.logo);
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView draws no rows.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing, for a negative position
     * (including the -1 that getAdapterPosition gives a holder with no current position) or one at
     * or past the end.
     */
    private Category getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is matched case-insensitively as a substring of the name, e.g. "sho"
                // matches both "Shoes" and "Fashion Shows"; a null name never matches.
                String charString = charSequence.toString();
                List<Category> filtered;

                // An empty query hands back the full list reference itself, not a new list.
                if (charString.isEmpty()) {
                    filtered = mValuesOriginal;
                } else {

                    ArrayList<Category> filteredList = new ArrayList<>();

                    for (Category loadItem : mValuesOriginal) {

                        if (loadItem.getName() != null && loadItem.getName().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(loadItem);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;


            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Swaps in the result and rebinds every row; the Category objects and their
                // selected flags are the same ones held in mValuesOriginal.
                mValues = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }


    /**
     * Holds one row's views and attaches the click handler once, when the row view is created, so
     * the handler reads the row's position at tap time rather than at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final ImageView image;

        private final View select;
        private final TextView name;
        private final ProgressBar progress;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.name);
            image = (ImageView) view.findViewById(R.id.image);
            select = view.findViewById(R.id.select);
            progress = (ProgressBar) view.findViewById(R.id.progress);

            bindListener();
        }


        private void bindListener() {

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A row with no current position gives -1, getItem returns null for it, and
                    // the tap is ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        // Multi mode flips only the tapped item; getItem and mValues.get return
                        // the same element here, and notifyItemChanged rebinds that row with its
                        // new colour.
                        if (isMulti) {
                            if (getItem(getAdapterPosition()).isSelected()) {
                                getItem(getAdapterPosition()).setSelected(false);

                                mValues.get(getAdapterPosition()).setSelected(false);
                                notifyItemChanged(getAdapterPosition());
                            } else {
                                getItem(getAdapterPosition()).setSelected(true);

                                mValues.get(getAdapterPosition()).setSelected(true);
                                notifyItemChanged(getAdapterPosition());
                            }
                        } else {
                            // Single mode first clears every category in the full list, including
                            // ones the filter hides, so at most one stays selected overall.
                            for (Category category : mValuesOriginal) {
                                category.setSelected(false);
                            }
                            // Then it walks the shown rows, selecting only the tapped one and
                            // rebinding each; e.g. with rows 0 to 2 shown and row 1 tapped, row 1
                            // turns red and rows 0 and 2 turn black.
                            for (int i = 0; i < getItemCount(); i++) {
                                if (i == getAdapterPosition()) {
                                    getItem(i).setSelected(true);

                                    mValues.get(i).setSelected(true);
                                } else {
                                    getItem(i).setSelected(false);

                                    mValues.get(i).setSelected(false);
                                }

                                notifyItemChanged(i);
                            }
                        }

                        // The listener gets the tapped item and its position in the shown list,
                        // which differs from its index in the full list while a filter is active.
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
