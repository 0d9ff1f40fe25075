/*
 * Shows colours as tinted swatches with a name, and lets the user select one at a time.
 * onBindViewHolder turns each colour string into an ARGB value for the swatch's colour filter. It
 * adds an opaque alpha to values shorter than the full #AARRGGBB form. A click marks only the
 * clicked row as selected, notifies every row and passes the colour and its position to the
 * listener.
 */
package com.zallatra.ui.adapters.product.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Color;
import com.zallatra.ui.interfaces.Color2ClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Color}.
 */
public class ProductAddColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<Color> mValues;
    private Color2ClickListener onColorClickListener;

    public ProductAddColorAdapter(List<Color> items, Context context, Color2ClickListener listener) {
        mValues = items;
        mContext = context;
        onColorClickListener = listener;
    }

    @Override
    public ProductAddColorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_add_color, parent, false);
        Spork.bind(this);
        return new ProductAddColorAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ProductAddColorAdapter.ViewHolder holder = ((ProductAddColorAdapter.ViewHolder) holder1);

        if (mValues.get(position) != null && mValues.get(position).getColor() != null && !mValues.get(position).getColor().isEmpty()) {
            // Quotes and spaces are stripped so that parseColor gets a plain hex string.
            String color = mValues.get(position).getColor().replace("\"", "").replace(" ", "");
            // The length is taken from the raw value, before the quotes and spaces are removed.
            int length = mValues.get(position).getColor().length();
            // Short values carry no alpha, so prefix an opaque one
            if (length < 9) {
                // For example, "#FF0000" has length 7, so it becomes "#FFFF0000", which is opaque
                // red in #AARRGGBB form.
                color = "#FF" + color.replace("#", "");
                holder.item.setColorFilter(android.graphics.Color.parseColor(color));
            } else {
                holder.item.setColorFilter(android.graphics.Color.parseColor(color));
            }
        } else {
            // With no colour, the tint is removed so a recycled row doesn't show the previous
            // swatch's colour.
            holder.item.clearColorFilter();
        }

        if (mValues.get(position) != null && mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName());
        } else {
            holder.name.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    /**
     * Retrieval method for the data item
     */
    private Color getItem(int position) {

        // Only the upper bound is checked here. The click handler rules out NO_POSITION before
        // calling it.
        if (mValues.size() > position)
            return mValues.get(position);
        else return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final ImageView item;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            name = (TextView) mView.findViewById(R.id.name);
            item = (ImageView) mView.findViewById(R.id.item);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && getItem(getAdapterPosition()) != null) {
                        // Single choice: the clicked row is set selected, every other row is
                        // cleared, and each row is notified so that it rebinds.
                        for (int i = 0; i < getItemCount(); i++) {
                            if (i == getAdapterPosition()) {
                                getItem(i).setSelected(true);
                                mValues.get(i).setSelected(true);
                                notifyItemChanged(i);
                            } else {
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                        // The listener gets the selected colour and its adapter position.
                        onColorClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
