/*
 * Shows stores as filterable rows with an icon, a name and a selection marker, and reports taps to
 * an OnStoresClickListener. mValuesOriginal holds the full list and mValues the shown rows, which
 * the Filter replaces with a name-matched subset or the full list. Both lists hold the same Stores
 * objects, so each store's selected flag is shared between them. Row 0 acts as an exclusive choice
 * and other rows as independent toggles; each tap rebinds the changed rows, then calls the
 * listener.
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
import com.zallatra.data.model.Stores;
import com.zallatra.ui.interfaces.OnStoresClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class ProductStoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context mContext;
    OnStoresClickListener onStoresClickListener;
    private List<Stores> mValues;
    /**
     * Full list; queries are matched against it, and its first element is the entry the click
     * handler clears when another store is tapped.
     */
    private List<Stores> mValuesOriginal;

    public ProductStoresAdapter(List<Stores> mValues, Context context, OnStoresClickListener onStoresClickListener) {
        this.mValues = mValues;
        // The same reference as mValues until a filter publishes a result.
        this.mValuesOriginal = mValues;
        this.mContext = context;
        this.onStoresClickListener = onStoresClickListener;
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
        // A store with id 0 shows the gray store icon with no download; this is checked before the
        // image path, so that store's image is never loaded.
        if (getItem(position) != null && getItem(position).getId() == 0) {
            finalHoler.progress.setVisibility(View.GONE);
            finalHoler.image.setImageResource(R.drawable.ic_store_gray);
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
                    // The item is re-read at this position because mValues may have been replaced
                    // by a filter since binding; getItem gives null for a position past the new
                    // end, and then no network attempt is made.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                .placeholder(R.drawable.logo).into(finalHoler.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                finalHoler.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // Both attempts failed, so the spinner is hidden and the logo is
                                // shown instead.
                                finalHoler.progress.setVisibility(View.GONE);
                                finalHoler.image.setImageResource(R.drawable.logo);
                            }
                        });


                    }
                }
            });

        } else {
            // A null or empty image path, or a position outside the list, shows the logo without
            // any request.
            finalHoler.progress.setVisibility(View.GONE);
            finalHoler.image.setImageResource(R.drawable.logo);
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Returns null rather than throwing for a negative position (such as the -1 getAdapterPosition
     * gives a holder with no current position) or one at or past the end.
     */
    private Stores getItem(int position) {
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
                // Names are matched case-insensitively as substrings, e.g. "mart" matches "Mart"
                // and "SuperMart"; a store with a null name never matches.
                String charString = charSequence.toString();
                List<Stores> result;

                // An empty query returns the full list reference itself, which restores every row.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {

                    ArrayList<Stores> filteredList = new ArrayList<>();

                    for (Stores loadItem : mValuesOriginal) {

                        if (loadItem.getName() != null && loadItem.getName().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(loadItem);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;


            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Swaps in the result and rebinds every row; the Stores objects and their flags
                // are shared with mValuesOriginal.
                mValues = (ArrayList<Stores>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }


    /**
     * Holds one row's views and attaches its click handler once at creation, so the handler reads
     * the row's position when tapped.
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

                    // A holder with no current position gives -1, getItem returns null, and the
                    // tap is ignored.
                    if (getItem(getAdapterPosition()) != null) {

                        // The first entry excludes all others; any other entry deselects the first one
                        if (getAdapterPosition() == 0) {
                            // This loop clears only the rows in the current list, which may be a
                            // filtered subset, so stores hidden by the filter keep their flags;
                            // row 0 is then set true rather than toggled, so tapping it twice
                            // leaves it selected.
                            for (int i = 0; i < mValues.size(); i++) {
                                getItem(i).setSelected(false);

                                mValues.get(i).setSelected(false);

                                notifyItemChanged(i);
                            }

                            getItem(0).setSelected(true);

                            mValues.get(0).setSelected(true);

                        } else {
                            // Other rows toggle independently; e.g. tapping row 2 twice selects
                            // it, then deselects it. "All" is cleared either way, so deselecting
                            // the last store leaves no row selected.
                            if (getItem(getAdapterPosition()).isSelected()) {
                                getItem(getAdapterPosition()).setSelected(false);

                                mValues.get(getAdapterPosition()).setSelected(false);
                            } else {
                                getItem(getAdapterPosition()).setSelected(true);

                                mValues.get(getAdapterPosition()).setSelected(true);
                            }

                            // The "All" entry heads the full list, which a filter may leave out.
                            mValuesOriginal.get(0).setSelected(false);

                            // Rebinds row 0 of the shown list so its cleared flag is drawn
                            // wherever that row is visible.
                            notifyItemChanged(0);
                        }

                        // Rebinds the tapped row; the listener then gets the item and its position
                        // in the shown list, not its index in the full list.
                        notifyItemChanged(getAdapterPosition());
                        onStoresClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
