/*
 * Shows a list of Properties as rows with a name and a checked or unchecked icon, using the same
 * name filter as the pill adapter: mValues is what is shown, mValuesOriginal the full list, and
 * filtering swaps only mValues for a list of the same objects. Unlike the pill adapter, every row
 * acts as an independent checkbox. A click flips that entry's flag between 1 and 0, rebinds the
 * row and reports the entry to the OnPropertyClickListener, and no entry has a special role.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Properties;
import com.zallatra.ui.interfaces.OnPropertyClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterPropertyChildDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {


    private final Context mContext;
    OnPropertyClickListener onPropertyClickListener;
    int type;
    /**
     * The displayed rows; getItem and the click handler index into this list.
     */
    private List<Properties> mValues;
    /**
     * The unfiltered list that each search starts from; because the filtered lists hold the same
     * objects, checks made during a search stay set on the original entries.
     */
    private List<Properties> mValuesOriginal;


    public ProductFilterPropertyChildDialogAdapter(
            List<Properties> items,
            Context context,
            int type,
            OnPropertyClickListener onPropertyClickListener
    ) {


        this.mValues = items;
        this.mValuesOriginal = items;
        this.mContext = context;
        this.onPropertyClickListener = onPropertyClickListener;
        this.type = type;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_add_proprty, parent, false);
        Spork.bind(this);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder itemHolder = (ViewHolder) holder;

        // Only a flag of 1 shows the checked icon; any other value shows the unchecked one.
        if (mValues.get(position).isSelected() == 1) {
            itemHolder.checkbox.setImageResource(R.drawable.ic_checked);
        } else {
            itemHolder.checkbox.setImageResource(R.drawable.ic_unchecked);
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
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Properties> result;
                // An empty query brings back the full original list.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {
                    ArrayList<Properties> filteredList = new ArrayList<>();
                    // Matching is case-insensitive on the name and always runs over
                    // mValuesOriginal, so "BL" matches "Blue" and "black".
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
                // Replaces the shown list and redraws everything, because the row count may
                // change.
                mValues = (ArrayList<Properties>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView arrow;
        private final View mView;
        private final TextView name;
        private final AppCompatImageView checkbox;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            arrow = view.findViewById(R.id.arrow);
            checkbox = view.findViewById(R.id.checkbox);


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The position is read at click time; NO_POSITION (-1) makes getItem return
                    // null, so the click is ignored.
                    if (getItem(getAdapterPosition()) != null) {


                        // Flips only the clicked entry, leaving every other flag as it is; e.g. 1
                        // becomes 0 and 0 becomes 1.
                        if (getItem(getAdapterPosition()).isSelected() == 1) {
                            getItem(getAdapterPosition()).setSelected(0);
                            mValues.get(getAdapterPosition()).setSelected(0);
                            notifyItemChanged(getAdapterPosition());

                        } else {
                            getItem(getAdapterPosition()).setSelected(1);
                            mValues.get(getAdapterPosition()).setSelected(1);
                            notifyItemChanged(getAdapterPosition());

                        }


                        // Reports the updated object and its position in the shown, possibly
                        // filtered, list.
                        onPropertyClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }


    }

}
