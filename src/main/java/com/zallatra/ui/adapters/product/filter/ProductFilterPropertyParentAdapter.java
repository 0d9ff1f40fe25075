/*
 * Binds filter properties to rows like the other parent adapter, but has no separate toggle.
 * Instead it puts an "All" option at the front of each property's option list and writes that
 * longer list back into the model. The nested ProductFilterPropertyChildAdapter shows the options.
 * Its clicks update the shared Properties objects in place and forward the chosen ids to the outer
 * OnPropertyClickListener, and each bind reads those flags back to rebuild the summary text.
 */
package com.zallatra.ui.adapters.product.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Properties;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnPropertyClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterPropertyParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<Properties> mValues;
    private Settings settings;

    OnPropertyClickListener onPropertyClickListener;
    /**
     * Reassigned on each bind and keeps only the list of the row bound last; each row keeps its
     * own list through the model's setOptions call.
     */
    private ArrayList<Properties> options = new ArrayList<>();
    ProductFilterPropertyChildAdapter productPropertyOptionsAdapter;

    public ProductFilterPropertyParentAdapter(List<Properties> items, Context ctx, OnPropertyClickListener onPropertyClickListener) {
        mValues = items;
        mContext = ctx;
        this.onPropertyClickListener = onPropertyClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_filter_property, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder holder = (ViewHolder) holder1;
        settings = new Settings(mContext);

        // With a null or empty name the label is left as it was.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.specification_name.setText(mValues.get(position).getName());
        }

        // Prepend a selected "All" option to this property's options
        options = new ArrayList<>();
        // getOptions must not be null here, since addAll needs a collection; copying into a new
        // list means the insert below does not touch the list object the model held before.
        options.addAll(mValues.get(position).getOptions());
        String allName = mContext.getResources().getString(R.string.all);
        // This check stops a second insert on rebind. On the first bind [Red(5), Blue(6)] becomes
        // [All(0), Red, Blue]. Later binds find id 0 with the all name at index 0 and skip the
        // insert.
        if (options.isEmpty() || options.get(0).getId() != 0 || !allName.equals(options.get(0).getName())) {
            options.add(0, new Properties(0, allName, 1));
        }
        mValues.get(position).setOptions(options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerview.setLayoutManager(layoutManager);
        // The child adapter and its callback work on the list that includes the All entry, so pos
        // 0 refers to that entry.
        productPropertyOptionsAdapter = new ProductFilterPropertyChildAdapter(mValues.get(position).getOptions(), mContext, mValues.get(position).getType_id(), new OnPropertyClickListener() {
            @Override
            public void onItemClick(Properties properties, int pos) {
                // Stores the clicked option's flag in the shared model and drops the parent flag
                // to 0, since a single pick is no longer "all".
                mValues.get(position).getOptions().get(pos).setSelected(properties.isSelected());
                mValues.get(position).setSelected(0);

                if (mValues.get(position).getOptions() != null) {
                    ArrayList<Integer> propertyIds = new ArrayList<>();
                    ArrayList<String> propertyString = new ArrayList<>();
                    // The All entry is counted like any other option, so with All and Red(5)
                    // chosen the ids are "[0, 5]" and the label reads "All, Red".
                    for (int j = 0; j < mValues.get(position).getOptions().size(); j++) {
                        if (mValues.get(position).getOptions().get(j).isSelected() == 1) {
                            propertyIds.add(mValues.get(position).getOptions().get(j).getId());
                            propertyString.add(mValues.get(position).getOptions().get(j).getName());
                        }
                    }
                    String all = propertyString.toString().replace("[", "").replace("]", "");
                    if (all.isEmpty()) {
                        all = mContext.getResources().getString(R.string.all);
                    }
                    holder.all.setText(all);
                    onPropertyClickListener.onItemListClick(mValues.get(position), position, 0, propertyIds.toString());
                }
            }

            @Override
            public void onItemListClick(Properties properties, int position, int optionPosition, String optionName) {

            }
        });
        holder.recyclerview.setAdapter(productPropertyOptionsAdapter);


        if (mValues.get(position).getOptions() != null && mValues.get(position).getOptions().size() > 0) {
            ArrayList<String> propertyString = new ArrayList<>();
            boolean selectAll = true;
            // Index 0 always sets selectAll to false, so the all label appears only when nothing
            // after index 0 is chosen; with Red and Blue both chosen it reads "Red, Blue".
            for (int j = 0; j < mValues.get(position).getOptions().size(); j++) {
                // Index 0 is the inserted "All" entry, which stays out of the summary, so the
                // summary names the chosen options, or reads "All" when none is chosen.
                if (j > 0) {
                    if (mValues.get(position).getOptions().get(j).isSelected() == 1) {
                        String name = mValues.get(position).getOptions().get(j).getName();
                        propertyString.add(name);
                    } else
                        selectAll = false;
                } else {
                    selectAll = false;
                }
            }
            String all = propertyString.toString().replace("[", "").replace("]", "");
            if (all.isEmpty() || selectAll) {
                all = mContext.getResources().getString(R.string.all);
            }
            holder.all.setText(all);
        } else {
            holder.all.setText(mContext.getResources().getString(R.string.all));
        }
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    private Properties getItem(final int position) {
        return mValues.size() > position ? mValues.get(position) : null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView all;
        private final View mView;
        private final View clickLay;
        private final TextView specification_name;
        private final RecyclerView recyclerview;

        public ViewHolder(View view) {
            super(view);
            mView = view;


            specification_name = view.findViewById(R.id.specification_name);
            recyclerview = view.findViewById(R.id.recyclerview_property);
            clickLay = view.findViewById(R.id.clickLay);
            all = view.findViewById(R.id.all);
            clickLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is skipped, so a tap during a pending layout or after removal
                    // does not index into the list.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && getItem(getAdapterPosition()) != null) {
                        onPropertyClickListener.onItemClick(mValues.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });


        }

    }
}
