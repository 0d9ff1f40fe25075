/*
 * Lists stores with name, image, rating and ad count, and filters them by name. mValuesOriginal
 * keeps the list given to the constructor, and the filter always builds its result from that list.
 * publishResults then replaces mValues, so binding, getItemCount and getItem all work on the
 * filtered list. Taps on the "more" button go to onSettingClick together with that button view,
 * and taps on the row go to onItemClick. isPubic hides the "more" button. Images load cache-first,
 * then over the network, and fall back to ic_logo.
 */
package com.zallatra.ui.adapters.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Stores;
import com.zallatra.ui.interfaces.OnStoreClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context mContext;
    OnStoreClickListener onStoreClickListener;
    private List<Stores> mValues;
    /**
     * Starts as the same list object as mValues; the filter never replaces it, so an empty query
     * restores every store.
     */
    private List<Stores> mValuesOriginal;
    /**
     * True hides the per-row "more" button.
     */
    private boolean isPubic;
    private boolean ads_Count;

    public StoreAdapter(List<Stores> items, Context context, boolean isPubic, boolean ads_Count, OnStoreClickListener onStoreClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        this.onStoreClickListener = onStoreClickListener;
        this.isPubic = isPubic;
        this.ads_Count = ads_Count;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;

        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder1.name.setText(mValues.get(position).getName());
        }
        // Checks the position through getItem before anything is loaded; the mValues.get calls in
        // the load are only reached once that check has passed.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            holder1.progress.setVisibility(View.VISIBLE);

            // Try the cached image first, then fall back to loading it from the network
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_logo).into(holder1.image, new Callback() {
                @Override
                public void onSuccess() {
                    holder1.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The callback may run after a filter has swapped mValues, so the position is
                    // checked again against the current list before the retry.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        // Without the OFFLINE policy this request may use the network.
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                                .placeholder(R.drawable.ic_logo).
                                into(holder1.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder1.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Both loads failed, so the logo used as the placeholder
                                        // is kept as the final image.
                                        holder1.progress.setVisibility(View.GONE);
                                        holder1.image.setImageResource(R.drawable.ic_logo);
                                    }
                                });
                    }
                }
            });

        } else {
            // Without an image path no request is made, and the logo is shown directly.
            holder1.progress.setVisibility(View.GONE);
            holder1.image.setImageResource(R.drawable.ic_logo);
        }

        // Public views hide the "more" button; the else branch restores it on recycled holders.
        if (isPubic) {
            holder1.more.setVisibility(View.GONE);

        } else {
            holder1.more.setVisibility(View.VISIBLE);
        }
        // Joining with an empty string makes the value text whatever getNo_adds returns, so it is
        // not sent to a setText overload such as the int resource-id one; 12 shows as "12".
        holder1.adsCount.setText("" + mValues.get(position).getNo_adds());
        // A null or empty rate is shown as "0".
        if (mValues.get(position).getRate() != null && !mValues.get(position).getRate().isEmpty()) {
            holder1.rate.setText("" + mValues.get(position).getRate());
        } else {
            holder1.rate.setText("0");
        }
        holder1.adsCount.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    private Stores getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; Android runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Stores> result;

                // An empty query returns the original list object itself, not a copy.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {
                    List<Stores> filteredList = new ArrayList<>();
                    for (Stores o : mValuesOriginal) {
                        // Case-insensitive substring match, and stores with a null name never
                        // match; the query "CaF" matches "Blue Cafe" because "blue cafe" contains
                        // "caf".
                        if (o.getName() != null && o.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(o);
                        }

                    }
                    result = filteredList;
                }

                // mValues is not assigned here. The list is returned so publishResults can set it
                // on the main thread and redraw.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs the result to be an ArrayList, and for an empty query the result
                // is the constructor's list, so that list must be an ArrayList.
                // notifyDataSetChanged redraws every row against the new list.
                mValues = (ArrayList<Stores>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Inner class so its listeners can use getItem and the adapter's onStoreClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView name;
        private final TextView rate;
        private final TextView adsCount;
        private final ImageView more;
        private final ImageView image;
        private final ProgressBar progress;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            name = (TextView) view.findViewById(R.id.name);
            more = (ImageView) view.findViewById(R.id.more);
            image = (ImageView) view.findViewById(R.id.image);
            rate = (TextView) view.findViewById(R.id.rate);
            progress = view.findViewById(R.id.progress);
            adsCount = view.findViewById(R.id.adsCount);

            bindListener();

        }

        private void bindListener() {
            // Passes the "more" view itself along with the store and its current position.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null)
                        onStoreClickListener.onSettingClick(more, getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            // The position is read at click time, and clicks are ignored when getItem returns null
            // for a stale or -1 position.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null)
                        onStoreClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                }
            });


        }

    }

}
