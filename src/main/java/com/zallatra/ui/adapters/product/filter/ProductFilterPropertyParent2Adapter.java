/*
 * Binds a list of filter properties to rows. Each row shows the property's name, a horizontal
 * nested list of its options from ProductFilterPropertyChildAdapter, a text summary of the chosen
 * options and an "all" toggle button. The Properties objects in mValues are shared, mutable state.
 * Option clicks and toggle clicks set their selected flags in place, and the next bind reads those
 * flags back to style the toggle and rebuild the summary. Every change is reported up through the
 * outer listener's onItemListClick, with the chosen option ids given as a list string such as "[3,
 * 7]".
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

public class ProductFilterPropertyParent2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference and not copied, so selection flags written here are visible to whoever
     * passed the list in.
     */
    private List<Properties> mValues;
    private Settings settings;

    OnPropertyClickListener onPropertyClickListener;
    /**
     * Reassigned on every bind, so it refers only to the child adapter of the row bound last; each
     * row's RecyclerView keeps its own instance.
     */
    ProductFilterPropertyChildAdapter productPropertyOptionsAdapter;

    public ProductFilterPropertyParent2Adapter(List<Properties> items, Context ctx, OnPropertyClickListener onPropertyClickListener) {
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

        // A null or empty name clears the label, so a recycled holder does not keep its earlier
        // text.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.specification_name.setText(mValues.get(position).getName());
        } else {
            holder.specification_name.setText("");
        }
        // A fresh layout manager and child adapter are built on each bind, so a recycled holder
        // never keeps the options of the row it showed before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerview.setLayoutManager(layoutManager);
        // The child adapter gets the property's own options list, so pos in the callback indexes
        // that same list; the callback captures this bind's position and holder.
        productPropertyOptionsAdapter = new ProductFilterPropertyChildAdapter(mValues.get(position).getOptions(), mContext, mValues.get(position).getType_id(), new OnPropertyClickListener() {
            @Override
            public void onItemClick(Properties properties, int pos) {

                // Copies the clicked option's new flag into the shared model, so the summary below
                // and later binds see it.
                mValues.get(position).getOptions().get(pos).setSelected(properties.isSelected());
                // Picking a single option means the property is no longer "all", so the parent
                // flag drops to 0 and the toggle is restyled as outlined at once, without waiting
                // for a rebind.
                mValues.get(position).setSelected(0);
                holder.allProperties.setBackgroundResource(R.drawable.round_all_red);
                holder.allProperties.setTextColor(mContext.getResources().getColor(R.color.red3));

                if (mValues.get(position).getOptions() != null) {
                    ArrayList<Integer> propertyIds = new ArrayList<>();
                    ArrayList<String> propertyString = new ArrayList<>();
                    for (int j = 0; j < mValues.get(position).getOptions().size(); j++) {
                        if (mValues.get(position).getOptions().get(j).isSelected() == 1) {
                            propertyIds.add(mValues.get(position).getOptions().get(j).getId());
                            propertyString.add(mValues.get(position).getOptions().get(j).getName());
                        }
                    }
                    // List.toString gives "[Red, Blue]", and stripping the brackets leaves "Red,
                    // Blue"; with nothing chosen the result is empty and the label falls back to
                    // the all string.
                    String all = propertyString.toString().replace("[", "").replace("]", "");
                    if (all.isEmpty()) {
                        all = mContext.getResources().getString(R.string.all);
                    }
                    holder.all.setText(all);
                    // Ids go out as a list string, for example "[3, 7]", or "[]" when every option
                    // is off; the option position argument is always 0 here.
                    onPropertyClickListener.onItemListClick(mValues.get(position), position, 0, propertyIds.toString());
                }

            }

            @Override
            public void onItemListClick(Properties properties, int position, int optionPosition, String optionName) {

            }
        });
        holder.recyclerview.setAdapter(productPropertyOptionsAdapter);

        // A parent flag of 1 fills the toggle and whitens its text; any other value keeps the
        // outlined red style.
        if (mValues.get(position).isSelected() == 0) {
            holder.allProperties.setBackgroundResource(R.drawable.round_all_red);
            holder.allProperties.setTextColor(mContext.getResources().getColor(R.color.red3));
        } else {
            holder.allProperties.setBackgroundResource(R.drawable.round_all_red_fill);
            holder.allProperties.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // With options A, B and C and only A and C chosen, the summary reads "A, C". All three
        // chosen or none chosen both show the all string, because selectAll stays true only when
        // no option is unset.
        if (mValues.get(position).getOptions() != null && mValues.get(position).getOptions().size() > 0) {
            ArrayList<String> propertyString = new ArrayList<>();
            boolean selectAll = true;
            for (int j = 0; j < mValues.get(position).getOptions().size(); j++) {
                if (mValues.get(position).getOptions().get(j).isSelected() == 1) {
                    String name = mValues.get(position).getOptions().get(j).getName();
                    propertyString.add(name);
                } else
                    selectAll = false;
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

    /**
     * Returns null for a position at or past the end, and the click handlers use that to ignore
     * the click.
     */
    private Properties getItem(final int position) {
        return mValues.size() > position ? mValues.get(position) : null;
    }

    /**
     * Looks up the row's views once and installs the click handlers, which read getAdapterPosition
     * at click time and so follow the row as items move.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView all;
        private final View mView;
        private final View clickLay;
        private final TextView allProperties;
        private final TextView specification_name;
        private final RecyclerView recyclerview;

        public ViewHolder(View view) {
            super(view);
            mView = view;


            allProperties = view.findViewById(R.id.allProperties);
            specification_name = view.findViewById(R.id.specification_name);
            recyclerview = view.findViewById(R.id.recyclerview_property);
            clickLay = view.findViewById(R.id.clickLay);
            all = view.findViewById(R.id.all);
            // Flips the parent flag and copies it onto every option. Turning it off clears all
            // options and reports "[]". Turning it on selects all options and reports all their
            // ids, such as "[3, 7, 9]". Either way the summary reads the all string.
            allProperties.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        if (mValues.get(getAdapterPosition()).isSelected() == 1) {
                            getItem(getAdapterPosition()).setSelected(0);
                            mValues.get(getAdapterPosition()).setSelected(0);
                            // The rebind this schedules runs after the handler returns, so it sees
                            // the option flags changed by the loop below and rebuilds the child
                            // list from them.
                            notifyItemChanged(getAdapterPosition());
                            // A null options list has nothing to clear.
                            for (int i = 0; mValues.get(getAdapterPosition()).getOptions() != null && i < mValues.get(getAdapterPosition()).getOptions().size(); i++) {
                                mValues.get(getAdapterPosition()).getOptions().get(i).setSelected(0);
                            }
                            onPropertyClickListener.onItemListClick(mValues.get(getAdapterPosition()), getAdapterPosition(), 0, "[]");
                        } else {
                            getItem(getAdapterPosition()).setSelected(1);
                            mValues.get(getAdapterPosition()).setSelected(1);
                            notifyItemChanged(getAdapterPosition());
                            ArrayList<Integer> propertyIds = new ArrayList<>();
                            for (int i = 0; mValues.get(getAdapterPosition()).getOptions() != null && i < mValues.get(getAdapterPosition()).getOptions().size(); i++) {
                                mValues.get(getAdapterPosition()).getOptions().get(i).setSelected(1);
                                propertyIds.add(mValues.get(getAdapterPosition()).getOptions().get(i).getId());
                            }
                            onPropertyClickListener.onItemListClick(mValues.get(getAdapterPosition()), getAdapterPosition(), 0, propertyIds.toString());
                        }
                        all.setText(mContext.getResources().getString(R.string.all));
                    }
                }
            });
            // Tapping the row area passes the whole property and its position to the outer
            // listener's onItemClick and leaves selection untouched.
            clickLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        onPropertyClickListener.onItemClick(mValues.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }

    }
}
