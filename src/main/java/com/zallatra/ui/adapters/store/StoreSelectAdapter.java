/*
 * Lists stores as radio-style rows that a name search can narrow through getFilter.
 * mValuesOriginal keeps the full list passed to the constructor. mValues is the list on screen and
 * is replaced each time a filter publishes its results. The checked radio icon goes to the row
 * whose position equals selectedIndex, and a tap passes the store and its position to
 * OnStoresClickListener.
 */
package com.zallatra.ui.adapters.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Stores;
import com.zallatra.ui.interfaces.OnStoresClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class StoreSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<Stores> mValues;
    private List<Stores> mValuesOriginal;
    private final Context mContext;
    OnStoresClickListener onStoreClickListener ;
    /**
     * Static, so one value is shared by every StoreSelectAdapter instance. Each constructor resets
     * it to -1, meaning no row is selected.
     */
    private static int selectedIndex;


    public StoreSelectAdapter(List<Stores> items,Context context , OnStoresClickListener onStoneClick) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        onStoreClickListener = onStoneClick;
        selectedIndex = -1;
    }
    /**
     * Does not notify the adapter, so the caller must refresh the rows before the new radio state
     * shows. The index is a position in the displayed list, which after filtering can differ from
     * the store's position in the full list.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_select, parent, false);
        Spork.bind(this);


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;
          // A null or empty name clears the text, so a recycled row does not keep another store's
          // name.
          if(mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()){
             holder.name.setText(mValues.get(position).getName());
         } else {
             holder.name.setText("");
         }

        // For example, selectedIndex 2 checks row 2 and unchecks every other row, and -1 unchecks
        // all rows.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.checkbox.setImageResource(R.drawable.ic_checked_radio);

        } else {
            holder.checkbox.setImageResource(R.drawable.ic_unchecked_radio);

        }

    }

    @Override
    public int getItemCount() {
        if(mValues!=null){
            return mValues.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView checkbox;

        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            checkbox = view.findViewById(R.id.checkbox);
            bindListener();
        }
        /**
         * getAdapterPosition gives -1 when the holder has no current position; getItem then
         * returns null and the tap is ignored.
         */
        private void bindListener(){
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        onStoreClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }


    }
    /**
     * Returns null for a null list or an out-of-range index instead of throwing.
     */
    private Stores getItem(int pos){
        if(mValues!=null && mValues.size() >pos  && pos >=0){
            return mValues.get(pos);
        }
        return null;
    }
    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. android.widget.Filter runs performFiltering off
        // the UI thread and publishResults on it.
        Filter filter=new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString=charSequence.toString();
                List<Stores> result;
                // An empty query restores the full list. Any other query keeps the stores whose
                // name contains it, ignoring case. For example, "mall" matches both "City Mall"
                // and "MALL Outlet".
                if (charString.isEmpty()){
                    result=mValuesOriginal;
                }else {
                    List<Stores> filteredList=new ArrayList<>();
                    // Filtering always scans mValuesOriginal, not the current mValues, so each new
                    // query starts from the full list rather than narrowing the previous result.
                    for (Stores row:mValuesOriginal){
                        if(row.getName().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(row);

                        }
                    }

                    result=filteredList;
                }

                FilterResults filterResults=new FilterResults();
                filterResults.values=result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the displayed list for the result and redraws every row, since any number
                // of positions may have changed.
                mValues=(ArrayList<Stores>) filterResults.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
