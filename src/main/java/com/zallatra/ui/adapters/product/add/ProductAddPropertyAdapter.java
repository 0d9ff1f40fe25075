/*
 * Shows a list of Properties rows, each with a name and either an arrow or a checkbox image,
 * depending on the type given to the constructor. Tapping a row changes the isSelected flag on the
 * models in the shared list mValues. With type 5 it toggles that one row between 1 and 0.
 * Otherwise it sets the tapped row to 1 and every other row to 0. Changed rows are redrawn through
 * notifyItemChanged, and then the listener is told which item and position were tapped.
 */
package com.zallatra.ui.adapters.product.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Properties;
import com.zallatra.ui.interfaces.OnPropertyClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductAddPropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is shared with the caller and not copied, so selection flags written here show up
     * on the caller's Properties objects.
     */
    private List<Properties> mValues;
    private final Context mContext;
    OnPropertyClickListener onPropertyClickListener;
    /**
     * Display and click mode; any value other than 5 gives single selection with the arrow shown.
     */
    int type;


    public ProductAddPropertyAdapter(List<Properties> items, Context context, int type, OnPropertyClickListener onPropertyClickListener) {
        mValues = items;
        mContext = context;
        this.onPropertyClickListener = onPropertyClickListener;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_add_proprty, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {


        ViewHolder viewHolder = (ViewHolder) holder;
        // type 5 allows multiple selection with checkboxes
        if (type == 5) {
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.checkbox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkbox.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }


        // The checkbox image is set for every row, even while hidden, so a recycled view never
        // keeps the previous row's checked state; 1 means checked and any other value unchecked.
        if (mValues.get(i).isSelected() == 1) {
            viewHolder.checkbox.setImageResource(R.drawable.ic_checked);
        } else {
            viewHolder.checkbox.setImageResource(R.drawable.ic_unchecked);
        }


        viewHolder.name.setText(mValues.get(i).getName());


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind a row from it.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView name;
        private final AppCompatImageView arrow, checkbox;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.name);
            arrow = (AppCompatImageView) view.findViewById(R.id.arrow);
            checkbox = (AppCompatImageView) view.findViewById(R.id.checkbox);


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder has no current
                    // position, such as during a pending layout update; getItem then gives null
                    // and the tap is ignored.
                    if (getItem(getAdapterPosition()) != null) {

                        if (type == 5) {
                            // Only the tapped row is toggled, so other rows keep their state; a
                            // row at 1 becomes 0, and any other value becomes 1.
                            if (getItem(getAdapterPosition()).isSelected() == 1) {
                                getItem(getAdapterPosition()).setSelected(0);
                                mValues.get(getAdapterPosition()).setSelected(0);
                                notifyItemChanged(getAdapterPosition());

                            } else {
                                getItem(getAdapterPosition()).setSelected(1);
                                mValues.get(getAdapterPosition()).setSelected(1);

                                notifyItemChanged(getAdapterPosition());


                            }
                        } else {
                            // normal selection
                            for (int i = 0; i < getItemCount(); i++) {
                                // Example with four rows and a tap on row 2: rows 0, 1 and 3 are
                                // set to 0, row 2 is set to 1, and all four rows are redrawn so
                                // the old selection's checkbox image is cleared.
                                if (i == getAdapterPosition()) {
                                    getItem(i).setSelected(1);
                                    mValues.get(i).setSelected(1);
                                    notifyItemChanged(i);
                                } else {
                                    getItem(i).setSelected(0);
                                    mValues.get(i).setSelected(0);
                                    notifyItemChanged(i);
                                }
                            }
                        }

                        // Runs after the flags are updated, so the listener sees the item's new
                        // isSelected value.
                        onPropertyClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });
        }

    }


    /**
     * Bounds-checked lookup that returns null for a negative or past-the-end position instead of
     * throwing.
     */
    private Properties getItem(int position) {
        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }
}
