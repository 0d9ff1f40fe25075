/*
 * Shows a list of Properties as pill-shaped labels that the user can filter by name: red with
 * white text when the integer selected flag is 1, grey with black text otherwise. mValues is the
 * list currently shown and mValuesOriginal the full list. Both start as the same list, and
 * filtering replaces only mValues with a list of the same Properties objects, so selection flags
 * survive a search. A click updates those flags, rebinds the touched rows and reports the entry to
 * the OnPropertyClickListener. Position 0 of the shown list clears every other selection, while
 * any other row toggles itself and clears position 0.
 */
package com.zallatra.ui.adapters.product.filter;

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
import com.zallatra.ui.interfaces.OnPropertyClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterPropertyChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {
    private final Context mContext;
    OnPropertyClickListener onPropertyClickListener;
    int type;
    /**
     * The rows currently displayed; all position-based calls, including getItem and the click
     * handler, index into this list.
     */
    private List<Properties> mValues;
    /**
     * The unfiltered list that every search starts from.
     */
    private List<Properties> mValuesOriginal;


    public ProductFilterPropertyChildAdapter(
            List<Properties> items,
            Context context,
            int type,
            OnPropertyClickListener onPropertyClickListener
    ) {


        mValues = items;
        mValuesOriginal = items;

        mContext = context;
        this.onPropertyClickListener = onPropertyClickListener;
        this.type = type;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_filter_proprty_child, parent, false);
        Spork.bind(this);


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder itemHolder = (ViewHolder) holder;

        // Selection is an int here: only the value 1 counts as selected, and any other value gets
        // the grey style.
        if (mValues.get(position).isSelected() == 1) {
            itemHolder.name.setBackgroundResource(R.drawable.round_property_red);
            itemHolder.name.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            itemHolder.name.setBackgroundResource(R.drawable.round_property_gray);
            itemHolder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        }


        itemHolder.name.setText(mValues.get(position).getName());

    }

    @Override
    public int getItemCount() {

        if (mValues != null) {
            return mValues.size();
        }
        return 0;

    }

    private Properties getItem(int position) {

        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; android.widget.Filter runs performFiltering on a
        // worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Properties> result;
                // An empty query restores the full original list rather than giving an empty
                // result.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {
                    ArrayList<Properties> filteredList = new ArrayList<>();
                    // The search always runs over mValuesOriginal, not mValues, so each query is
                    // independent of the previous one; for example, "RE" matches both "Red" and
                    // "Green".
                    for (Properties row : mValuesOriginal) {

                        // case-insensitive name match
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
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
                // Swaps the shown list and redraws everything, because rows can both appear and
                // disappear.
                mValues = (ArrayList<Properties>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The position is read at click time; NO_POSITION (-1) makes getItem return
                    // null, so stale clicks are skipped.
                    if (getItem(getAdapterPosition()) != null) {

                        // The first entry clears every other selection
                        if (getAdapterPosition() == 0) {
                            // Loops only over the currently shown list, so while a filter is
                            // active the entries it hides keep their flags.
                            for (int i = 0; i < getItemCount(); i++) {

                                getItem(i).setSelected(0);
                                mValues.get(i).setSelected(0);
                                notifyItemChanged(i);

                            }


                            // Re-selects the first entry after the loop cleared it, so choosing it
                            // always leaves it as the only selected row among those shown.
                            getItem(0).setSelected(1);
                            mValues.get(0).setSelected(1);
                            notifyItemChanged(0);
                        } else {
                            if (getItem(getAdapterPosition()).isSelected() == 1) {
                                getItem(getAdapterPosition()).setSelected(0);
                                mValues.get(getAdapterPosition()).setSelected(0);

                            } else {
                                getItem(getAdapterPosition()).setSelected(1);
                                mValues.get(getAdapterPosition()).setSelected(1);
                            }
                            // A specific pick deselects the first shown entry; both that row and
                            // the clicked row are rebound so their styles update.
                            getItem(0).setSelected(0);
                            mValues.get(0).setSelected(0);
                            notifyItemChanged(0);

                            notifyItemChanged(getAdapterPosition());


                        }


                        // Reports the updated Properties object and its position in the shown
                        // list, which can differ from its index in the original list while a
                        // filter is active.
                        onPropertyClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }


    }

}
