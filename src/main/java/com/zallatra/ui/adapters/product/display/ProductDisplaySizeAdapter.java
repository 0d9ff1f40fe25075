/*
 * Shows a list of size names as text rows in a RecyclerView, one item_product_display_size row per
 * string. Binding writes the string at the position into the row's text, or empty text for a null
 * or empty string. The list is read directly on each bind, and a null list gives no rows.
 */
package com.zallatra.ui.adapters.product.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductDisplaySizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mValues;
    private final Context mContext;

    public ProductDisplaySizeAdapter(List<String> items, Context context) {
        mValues = items;
        mContext = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_display_size, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        if (mValues.get(position) != null && !mValues.get(position).isEmpty()) {
            viewHolder.item.setText(mValues.get(position));
        } else {
            // Blanked on purpose, so a recycled row does not keep the size it showed before.
            viewHolder.item.setText("");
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
     * Finds the row's text and border views once for each inflated layout, so binding does not
     * search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView item_border;
        private final TextView item;

        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            item_border = (ImageView) view.findViewById(R.id.item_border);
            item = (TextView) view.findViewById(R.id.item);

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
