/*
 * Shows cities in a RecyclerView and narrows them by a case-insensitive substring of the name.
 * mValuesOriginal keeps the list given to the constructor, while mValues is what the rows display.
 * Filtering builds a new list from the original and swaps it into mValues, and an empty query
 * restores the original list itself. A row click looks up the city at the row's current position
 * in mValues and passes it, with that position, to the listener.
 */
package com.zallatra.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.City;
import com.zallatra.ui.interfaces.OnCityClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The displayed list. It starts as the constructor's list and is replaced by each filter
     * result.
     */
    private List<City> mValues;
    private final Context mContext;
    /**
     * The full list, used as the source for every filter pass. Filtering only reads it.
     */
    private List<City> mValuesOriginal;
    private OnCityClickListener onCityClickListener;


    public CityAdapter(List<City> items, Context context, OnCityClickListener onCityClickListener) {
        mValues = items;
        mContext = context;
        mValuesOriginal = items;
        this.onCityClickListener = onCityClickListener;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_select, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // A null or empty name shows as blank text rather than what a recycled row already had.
        mHolder.city_name.setText("");
        // A city with a null or empty name keeps the blank text set above.
        if (mValues.get(position).getName() != null) {
            if (!mValues.get(position).getName().isEmpty()) {
                mHolder.city_name.setText(mValues.get(position).getName());
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }


    /**
     * Returns null outside 0 to size-1. This includes -1 (RecyclerView.NO_POSITION), which
     * getAdapterPosition returns while a row has no position.
     */
    private City getItem(int index) {
        if (mValues.size() > index && index >= 0) {
            return mValues.get(index);
        } else {
            return null;
        }
    }

    // Filter Class
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<City> resultList;
                // An empty query returns the original list instance, not a copy.
                if (charString.isEmpty()) {
                    resultList = mValuesOriginal;
                } else {
                    List<City> filteredList = new ArrayList<>();
                    for (City row : mValuesOriginal) {
                        // name match condition
                        if (row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast requires the constructor's list to be an ArrayList, because an empty
                // query hands that same list back here.
                mValues = (ArrayList<City>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView city_name;
        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            city_name = view.findViewById(R.id.city_name);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The guard skips clicks that arrive while the row has no valid position.
                    if (getItem(getAdapterPosition()) != null) {
                        onCityClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });
        }

    }
}
