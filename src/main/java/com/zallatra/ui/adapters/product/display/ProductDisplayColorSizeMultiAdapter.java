/*
 * Lists color, size and quantity combinations, each in an item_product_filter_color_size_quantity
 * row with a tinted swatch, an optional size section, a quantity and a remove button. Binding
 * reads the ColorSize at the position and strips whitespace from its color name. The name is then
 * parsed into a tint, the size section is shown or hidden, and the quantity is written. Pressing
 * remove passes the row's current ColorSize and position to the ColorSizeClickListener given to
 * the constructor. The adapter does not change its own list.
 */
package com.zallatra.ui.adapters.product.display;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.ColorSize;
import com.zallatra.ui.interfaces.ColorSizeClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductDisplayColorSizeMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ColorSize> mValues;
    private final Context mContext;
    private final Category category;
    /**
     * Receives the remove clicks of every row and is called without a null check, so it must be
     * set before a row can be clicked.
     */
    private ColorSizeClickListener onColorClickListener;

    public ProductDisplayColorSizeMultiAdapter(List<ColorSize> items, Category category, Context context, ColorSizeClickListener onColorClickListener) {
        mValues = items;
        mContext = context;
        this.category = category;
        this.onColorClickListener = onColorClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_filter_color_size_quantity, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        if (mValues.get(position).getColor_name() != null && !mValues.get(position).getColor_name().isEmpty()) {
            // Whitespace is removed before parsing, so "# 00 80 FF" becomes "#0080FF".
            String colorName =mValues.get(position).getColor_name().replaceAll("\\s","");
            try {
                viewHolder.item.setColorFilter(Color.parseColor(colorName));
            } catch (IllegalArgumentException e) {
                // An unreadable color string leaves the swatch untinted and the bind goes on.
                viewHolder.item.clearColorFilter();
            }
        }

        // A null or empty size hides both the size block and its divider line, so an entry with
        // only a color shows no blank size slot.
        if (mValues.get(position).getSize_name() != null && !mValues.get(position).getSize_name().isEmpty()) {
            viewHolder.size.setText("" +mValues.get(position).getSize_name());
            // Both views are set back to VISIBLE because a recycled holder may have hidden them
            // for an earlier row.
            viewHolder.sizeLay.setVisibility(View.VISIBLE);
            viewHolder.sizeLay_line.setVisibility(View.VISIBLE);
        }else {
            viewHolder.sizeLay.setVisibility(View.GONE);
            viewHolder.sizeLay_line.setVisibility(View.GONE);
        }
        // A missing quantity is written as empty text, so a recycled row does not keep the
        // previous row's number.
        if (mValues.get(position).getQuantity() != null && !mValues.get(position).getQuantity().isEmpty()) {
            viewHolder.quantity.setText(""+mValues.get(position).getQuantity());
        }else viewHolder.quantity.setText("");



    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        }

        return 0;
    }

    /**
     * Finds the row's views once for each inflated layout and wires the remove button a single
     * time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView item;
        private final ImageView remove;
        private final TextView size;
        private final TextView quantity;
        private final View sizeLay;
        private final View sizeLay_line;

        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            item = (ImageView) view.findViewById(R.id.item);
            size = (TextView) view.findViewById(R.id.size);
            quantity = (TextView) view.findViewById(R.id.quantity);
            remove = (ImageView) view.findViewById(R.id.remove);
            sizeLay = view.findViewById(R.id.sizeLay);
            sizeLay_line = view.findViewById(R.id.sizeLay_line);

            // The listener is attached once per holder, not on each bind. It therefore looks up
            // the item by the holder's adapter position when the click happens, not by a captured
            // index.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {

                        // The item passed is the one getItem has just checked for null at the same
                        // adapter position.
                        onColorClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });

        }

    }

    /**
     * Returns null for any position outside the list, so the click handler ignores clicks on rows
     * that are no longer bound.
     */
    private ColorSize getItem(int pos) {
        // pos is NO_POSITION (-1) when the holder is no longer bound
        if (pos >= 0 && mValues.size() > pos) {
            return mValues.get(pos);
        }

        return null;
    }

}
