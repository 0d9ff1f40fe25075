/*
 * Lists product properties as name and value rows and lets the list be narrowed to the properties
 * that have a value. For type 1 and type 5 properties, the shown text is built from the selected
 * options. Each bind of such a row also writes the selected option ids back into the property's
 * value and reports them through onTextClick. Other properties show their value text as it is.
 * Clicking a row passes its property and position to onEditClick. mValues is what the rows show,
 * while mValuesOriginal keeps the constructor's list, so filtering always starts from the full
 * set.
 */
package com.zallatra.ui.adapters.product.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Properties;
import com.zallatra.ui.interfaces.OnProperty3ClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class ProductDisplayPropertiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<Properties> mValues;
    /**
     * Starts as the same list object as mValues. publishResults later points mValues at a new
     * list, but this field keeps the full set.
     */
    private List<Properties> mValuesOriginal;
    private final Context mContext;
    /**
     * Used both by bind, to report selections, and by row clicks, without a null check, so it must
     * be set.
     */
    OnProperty3ClickListener onProperty3ClickListener;

    public ProductDisplayPropertiesAdapter(List<Properties> items, Context context, OnProperty3ClickListener onClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        onProperty3ClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_display_property, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        if (mValues.get(position).getValue() != null && !mValues.get(position).getValue().isEmpty()) {
            // Only types 1 and 5 rebuild the shown text from their options. Other types with a
            // value show their value as it is.
            if (mValues.get(position).getType_id() == 1 || mValues.get(position).getType_id() == 5) {
                // Show the names of the selected options and store their ids as the value
                StringBuilder result = new StringBuilder();
                // Collects the ids of the selected options in option order. Its toString gives the
                // bracketed text that is stored as the value.
                List<Integer> myArrayList = new ArrayList<Integer>();
                if (mValues.get(position).getOptions() != null && mValues.get(position).getOptions().size() > 0) {
                    for (int i = 0; i < mValues.get(position).getOptions().size(); i++) {
                        // An option counts as selected only when isSelected() returns 1.
                        if (mValues.get(position).getOptions().get(i).isSelected() == 1) {
                            myArrayList.add(mValues.get(position).getOptions().get(i).getId());
                            result.append(mValues.get(position).getOptions().get(i).getName());
                            result.append("\n");
                        }
                    }

                }
                // The trailing newline is removed only when something else was appended. One
                // selected option named "Red" gives "Red\n" (length 4), which is trimmed to "Red".
                // A single option with an empty name gives "\n" (length 1), and the row shows the
                // no string.
                if (result.length() > 1) {
                    result.setLength(result.length() - 1);
                    // A selected option whose name is null appends the text "null". A lone option
                    // of that kind leaves "null" after trimming, and the row falls back to the no
                    // string.
                    if (result.toString().length() > 0 && !result.toString().equals("null")) {
                        viewHolder.value.setText(result.toString());
                    } else viewHolder.value.setText(mContext.getResources().getString(R.string.no));
                } else {
                    viewHolder.value.setText(mContext.getResources().getString(R.string.no));
                }
                // List.toString() is never empty: ids 3 and 7 give "[3, 7]" and no ids give "[]".
                // The value is therefore always overwritten, and "[]" still counts as a value for
                // the filter.
                if (myArrayList.toString().length() > 0) {
                    mValues.get(position).setValue(myArrayList.toString());
                }

                // Runs on every bind of this row, including when it scrolls back into view, and
                // passes the same id text that was just stored in the value.
                onProperty3ClickListener.onTextClick(mValues.get(position), position, myArrayList.toString());
            } else {
                viewHolder.value.setText(mValues.get(position).getValue());
            }
        } else {
            viewHolder.value.setText(mContext.getResources().getString(R.string.no));
        }
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            viewHolder.item.setText(mValues.get(position).getName());
        }

    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        }

        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView item;

        private final TextView value;


        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            item = (TextView) view.findViewById(R.id.item);
            value = (TextView) view.findViewById(R.id.value);


            // The whole row is clickable. The position is resolved when the click happens, and
            // getItem returns null for a stale position.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onProperty3ClickListener.onEditClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }

    }

    private Properties getItem(int pos) {
        // pos is NO_POSITION (-1) when the holder is no longer bound
        if (pos >= 0 && mValues.size() > pos) {
            return mValues.get(pos);
        }

        return null;
    }

    /**
     * Builds a new Filter on each call. android.widget.Filter runs performFiltering on a worker
     * thread and publishResults on the main thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The constraint text is ignored, so every run gives the same result: the
                // properties from the original list whose value is non-null and non-empty.
                ArrayList<Properties> filteredArrayNames = new ArrayList<>();

                // Keep only the properties that have a value
                for (Properties p : mValuesOriginal) {
                    if (p.getValue() != null && !p.getValue().isEmpty()) {
                        filteredArrayNames.add(p);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredArrayNames;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // mValues now points to the new list while mValuesOriginal stays as it was, so a
                // later run still sees every property. The Properties objects are shared between
                // both lists.
                mValues = (ArrayList<Properties>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
