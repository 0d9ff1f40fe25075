/*
 * Lists colour, size and quantity entries as rows. Each row has a tinted colour swatch, an
 * optional size section and a quantity label. onBindViewHolder chooses between two sources for
 * both the colour and the size, and it hides the size section and its divider when neither source
 * gives a size. Only the remove button of each row responds to clicks. It reports the entry and
 * its position to the listener, and the adapter leaves its own list unchanged.
 */
package com.zallatra.ui.adapters.product.add;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.ColorSize;
import com.zallatra.ui.interfaces.ColorSizeClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ColorSize}.
 */
public class ProductAddColorSizeMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Category category;
    private final Context mContext;
    private List<ColorSize> mValues;
    private ColorSizeClickListener onColorClickListener;

    public ProductAddColorSizeMultiAdapter(List<ColorSize> items, Category category, Context context, ColorSizeClickListener listener) {
        mValues = items;
        mContext = context;
        this.category = category;
        onColorClickListener = listener;
    }

    @Override
    public ProductAddColorSizeMultiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_filter_color_size_quantity, parent, false);
        Spork.bind(this);
        return new ProductAddColorSizeMultiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ProductAddColorSizeMultiAdapter.ViewHolder holder = ((ProductAddColorSizeMultiAdapter.ViewHolder) holder1);

        // The colour name takes priority, and the nested colour object's value is used only when
        // there is no name. In both cases, whitespace is removed before Color.parseColor.
        if (mValues.get(position).getColor_name() != null && !mValues.get(position).getColor_name().isEmpty()) {
            String colorString = mValues.get(position).getColor_name();
            colorString = colorString.replaceAll("\\s", ""); //remove spaces.
            holder.item.setColorFilter(Color.parseColor(colorString));
        } else if (mValues.get(position).getColor_obj() != null) {
            // A colour object with a null or empty value sets no tint at all.
            if (mValues.get(position).getColor_obj().getColor() != null && !mValues.get(position).getColor_obj().getColor().isEmpty()) {
                String colorString = mValues.get(position).getColor_obj().getColor();
                colorString = colorString.replaceAll("\\s", ""); //remove spaces.
                holder.item.setColorFilter(Color.parseColor(colorString));
            }
        }


        // The size name wins over the size object's value. When neither is present, the size text
        // and its divider line are both hidden.
        if (mValues.get(position).getSize_name() != null && !mValues.get(position).getSize_name().isEmpty()) {

            // Appending "" turns the value into a String before setText.
            holder.size.setText(mValues.get(position).getSize_name() + "");
            holder.sizeLay.setVisibility(View.VISIBLE);
            holder.sizeLay_line.setVisibility(View.VISIBLE);
        } else if (mValues.get(position).getSize_obj() != null && mValues.get(position).getSize_obj().getValue() != null
                && !mValues.get(position).getSize_obj().getValue().isEmpty()) {
            holder.size.setText(mValues.get(position).getSize_obj().getValue() + "");
            holder.sizeLay.setVisibility(View.VISIBLE);
            holder.sizeLay_line.setVisibility(View.VISIBLE);
        } else {
            holder.sizeLay.setVisibility(View.GONE);
            holder.sizeLay_line.setVisibility(View.GONE);
        }


        // The quantity is shown as stored, and a null or empty value clears the label.
        if (mValues.get(position).getQuantity() != null && !mValues.get(position).getQuantity().isEmpty())
            holder.quantity.setText(mValues.get(position).getQuantity() + "");
        else holder.quantity.setText("");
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
    private ColorSize getItem(int position) {

        // Negative positions and positions past the end both give null. A click from a row whose
        // adapter position is NO_POSITION (-1), for example a row that is being removed, is
        // therefore ignored.
        if (position >= 0 && mValues.size() > position)
            return mValues.get(position);
        else return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView size, quantity;
        private final ImageView remove, item;
        private final View sizeLay, sizeLay_line;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            item = (ImageView) mView.findViewById(R.id.item);
            size = (TextView) mView.findViewById(R.id.size);
            quantity = (TextView) mView.findViewById(R.id.quantity);
            remove = (ImageView) mView.findViewById(R.id.remove);

            sizeLay = (View) mView.findViewById(R.id.sizeLay);
            sizeLay_line = (View) mView.findViewById(R.id.sizeLay_line);

            // Only the remove icon gets a listener, so tapping elsewhere on the row does nothing.
            // The adapter changes neither mValues nor the notifications here, so any removal must
            // happen in the listener.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onColorClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
