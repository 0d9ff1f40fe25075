/*
 * Displays a driver's recorded locations in a RecyclerView, one row per location, showing its
 * address, creation time and raw coordinates, and lets the list be narrowed by address text. The
 * constructor stores the given list in both mValuesOriginal and mValues. getFilter rebuilds
 * mValues from mValuesOriginal on each query, while binding, counting and clicks read only
 * mValues. Tapping a row passes that location and its position to the click listener given at
 * construction.
 */
package com.zallatra.ui.adapters.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Locations;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.DriverLocationsClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class DriverLocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements Filterable {

    private final Context mContext;

    private DriverLocationsClickListener driverLocationsClickListener;

    /**
     * mValues is the list currently shown; mValuesOriginal is the unfiltered list that every
     * filter query starts from.
     */
    private List<Locations> mValues;
    private List<Locations> mValuesOriginal;



    public DriverLocationsAdapter(List<Locations> items, Context context, DriverLocationsClickListener driverLocationsClickListener) {
        mValues = items;
        mContext = context;
        // Both fields start as the same list object, so until a filter result is published the
        // shown list and the source list are one and the same.
        mValuesOriginal = items;
        this.driverLocationsClickListener = driverLocationsClickListener;

    }


    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_driver_location, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }




    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ViewHolder mHolder = ((ViewHolder) holder);

        // The address falls back in three steps: the stored address text, then a lookup by
        // Tools.getAddress from the coordinates, then the noAddress2 string. The lookup runs again
        // each time a row without a stored address is bound.
        if (mValues.get(position).getAddress() != null && !mValues.get(position).getAddress().isEmpty()) {
            mHolder.address.setText(mValues.get(position).getAddress());
        } else {
            String address = Tools.getAddress(mContext,
                    mValues.get(position).getLatitude(),
                    mValues.get(position).getLongitude());
            if ((address != null && !address.isEmpty())) {
                mHolder.address.setText(address);
            } else {
                mHolder.address.setText(mContext.getResources().getString(R.string.noAddress2));
            }
        }


        if (mValues.get(position).getCreated_at()!= null && !mValues.get(position).getCreated_at().isEmpty()) {
            mHolder.date.setText(Tools.convertDateFull(mValues.get(position).getCreated_at()));
        } else {
            // Rows are recycled, so the date is cleared explicitly; otherwise a reused view would
            // keep the previous row's date.
            mHolder.date.setText("");
        }

        // Concatenating with an empty string turns each coordinate into its text form for display.
        mHolder.latitude.setText(mValues.get(position).getLatitude() + "");
        mHolder.longitude.setText(mValues.get(position).getLongitude() + "");

    }



    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        return 0;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView address;

        private final TextView date;


        private final TextView latitude;

        private final TextView longitude;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            address = (TextView) mView.findViewById(R.id.address);
            date = (TextView) mView.findViewById(R.id.date);
            latitude = (TextView) mView.findViewById(R.id.latitude);
            longitude = (TextView) mView.findViewById(R.id.longitude);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be -1 while the layout is changing; getItem returns
                    // null for that, so the tap is ignored rather than reported with a bad index.
                    if (getItem(getAdapterPosition()) != null) {
                        driverLocationsClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing.
     */
    private Locations getItem(int position) {
        if (mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter runs performFiltering on a worker thread and then delivers the
                // result to publishResults on the UI thread.
                String charString = charSequence.toString();
                List<Locations> resultList;

                // An empty query restores the whole original list. Otherwise the match is a
                // case-insensitive substring test: the query "main" matches the address "12 Main
                // St". A row whose address is null never matches a non-empty query.
                if (charString.isEmpty()) {
                    resultList = mValuesOriginal;
                } else {
                    List<Locations> filteredList = new ArrayList<>();

                    for (Locations row : mValuesOriginal) {

                        // match on the stored address text
                        if (row.getAddress() != null && row.getAddress().toLowerCase().contains(charString.toLowerCase())) {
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
                // Swaps in the filtered list and redraws every row; from here on, positions passed
                // to clicks index into the filtered list.
                mValues = (ArrayList<Locations>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
