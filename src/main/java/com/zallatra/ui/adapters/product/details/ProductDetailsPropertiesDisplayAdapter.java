/*
 * Lists a product's properties as name and value rows and, when built in edit mode, forwards row
 * taps to the listener for editing. For properties of type 1 or 5, the shown text is built from
 * the names of the selected options. Binding such a row also writes the selected option ids back
 * into the property and reports them through onTextClick. Other types show their stored value, and
 * a missing value shows the R.string.no text. The filter swaps the shown list for the properties,
 * taken from the list given at construction, whose value is non-empty.
 */
package com.zallatra.ui.adapters.product.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Properties;
import com.zallatra.ui.interfaces.OnProperty3ClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsPropertiesDisplayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<Properties> mValues;
    /**
     * Starts as the same list object as mValues; filtering always reads from this one, so
     * filtering twice doesn't shrink the result further.
     */
    private List<Properties> mValuesOriginal;
    private final Context mContext;
    private boolean edit;
    OnProperty3ClickListener onProperty3ClickListener;

    public ProductDetailsPropertiesDisplayAdapter( List<Properties> mValues, Context mContext, boolean edit, OnProperty3ClickListener onProperty3ClickListener) {
        this.mValues = mValues;
        this.mValuesOriginal = mValues;
        this.mContext = mContext;
        this.onProperty3ClickListener = onProperty3ClickListener;
        this.edit = edit;
    }

    // --- CREATE ---
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_details_property, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder =
                (ViewHolder) holder;

       // The stored value must be non-empty even for option-based types, or the row shows the no
       // text without looking at the options.
       if (mValues.get(position).getValue() != null && !mValues.get(position).getValue().isEmpty()){

           if (mValues.get(position).getType_id() == 1 || mValues.get(position).getType_id() == 5){
               StringBuilder stringBuilder = new StringBuilder();
               List<String> ids = new ArrayList<>();
               for(int i = 0 ; i < mValues.get(position).getOptions().size() ; i ++){

                   // Selection on options is an int flag, and only the value 1 counts as selected.
                   if(mValues.get(position).getOptions().get(i).isSelected() == 1){
                       ids.add(String.valueOf(mValues.get(position).getOptions().get(i).getId()));
                       stringBuilder.append(mValues.get(position).getOptions().get(i).getName());
                       stringBuilder.append("\n");

                   }

               }
               // Each name is followed by "\n", so this check and the trim remove the trailing
               // newline: "Red" and "Blue" give "Red\nBlue". A single empty name leaves only "\n"
               // (length 1) and shows the no text; a null name is appended as "null" and also
               // shows it.
               if (stringBuilder.length() > 1) {
                   stringBuilder.setLength(stringBuilder.length() - 1);
                   if(stringBuilder.toString().length() > 0 && !stringBuilder.toString().equals("null")){
                       viewHolder.value.setText(stringBuilder.toString());
                   }else {
                       viewHolder.value.setText(mContext.getResources().getString(R.string.no));
                   }
               }else {
                   viewHolder.value.setText(mContext.getResources().getString(R.string.no));
               }

               // The id list prints as "[4, 7]" for ids 4 and 7 and as "[]" for none; that string
               // replaces the stored value, so later binds still pass the non-empty check above.
               if(String.valueOf(ids).length() > 0){
                   mValues.get(position).setValue(String.valueOf(ids));
               }

               // Fires on every bind of such a row, so the listener hears it again each time the
               // row is scrolled back into view or rebound.
               onProperty3ClickListener.onTextClick(mValues.get(position),position,String.valueOf(ids));
           }else {
               // The literal text "null" is treated as missing, like null and the empty string.
               if(mValues.get(position).getValue() != null && !mValues.get(position).getValue().equals("null") && !mValues.get(position).getValue().isEmpty()){
                   viewHolder.value.setText(mValues.get(position).getValue());
               }else {
                   viewHolder.value.setText(mContext.getResources().getString(R.string.no));
               }
           }


        }else {
           viewHolder.value.setText(mContext.getResources().getString(R.string.no));
       }


        if(mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()){
            viewHolder.item.setText(mValues.get(position).getName());
        }else {
            // Cleared explicitly so a recycled view doesn't keep the previous row's name.
            viewHolder.item.setText("");
        }

    }


    @Override
    public int getItemCount() {

        if (mValues != null)
            return mValues.size();
        else return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        private final TextView item;
        private final TextView value;
        private final View mView;


        public ViewHolder(final View itemView) {
            super(itemView);


            mView = itemView;
            item = mView.findViewById(R.id.item);
            value = mView.findViewById(R.id.value);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // only editable adapters forward clicks on an existing item
                    if (getItem(getAdapterPosition()) != null && edit) {onProperty3ClickListener.onEditClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns null when the position is past the end of the current, possibly filtered, list.
     */
    private Properties getItem(int adapterPosition) {
        if (mValues.size() > adapterPosition) {
            return mValues.get(adapterPosition);
        } else {
            return null;
        }
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                List<Properties> tempFilteredList = new ArrayList<>();

                for (Properties properties : mValuesOriginal) {

                    if (properties.getValue() != null && !properties.getValue().isEmpty() ) {
                        tempFilteredList.add(properties);
                    }

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = tempFilteredList;

                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the shown list is replaced; mValuesOriginal still holds the full list for
                // the next filter run.
                mValues = (ArrayList<Properties>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
