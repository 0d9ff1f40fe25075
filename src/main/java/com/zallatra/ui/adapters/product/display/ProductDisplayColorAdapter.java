/*
 * Shows a list of color strings as tinted swatches in a RecyclerView, one
 * item_product_display_color row per string. The adapter keeps the list it was given and reads it
 * on every bind. Each bind removes whitespace from the string, parses it as an Android color and
 * tints the row's image with it. The image stays untinted when the string is null, empty or not a
 * readable color.
 */
package com.zallatra.ui.adapters.product.display;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class ProductDisplayColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> mValues;
    private final Context mContext;

    public ProductDisplayColorAdapter(ArrayList<String> items, Context context) {
        mValues = items;
        mContext = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_display_color, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        // Cleared first because rows are recycled; otherwise a row whose string is empty or
        // unreadable would keep the tint of the row it showed before.
        viewHolder.item.clearColorFilter();
        if (mValues.get(position) != null && !mValues.get(position).isEmpty()) {
            // Whitespace is removed before parsing, so "# 00 80 FF" becomes "#0080FF".
            String colorName =mValues.get(position).replaceAll("\\s","");
            try {
                viewHolder.item.setColorFilter(Color.parseColor(colorName));
            } catch (IllegalArgumentException e) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // such as "#12". The swatch then stays untinted and the bind goes on.
                viewHolder.item.clearColorFilter();
            }
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        if (mValues != null) {
            return mValues.size();
        }

        return 0;
    }

    /**
     * Finds the swatch ImageView once for each inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView item;

        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            item = (ImageView) view.findViewById(R.id.item);

        }

    }

    /**
     * Returns null when pos is at or past the end of the list.
     */
    private String getItem(int pos) {
        if (mValues.size() > pos) {
            return mValues.get(pos);
        }

        return null;
    }

}
