/*
 * Shows a product's color choices as tappable cards and, after a tap, leaves only the tapped one
 * selected. Each bind tints the swatch image from the item's color string and shows or hides the
 * color name. It also paints the card red3 with white text or white with black text, depending on
 * the item's selected flag. A click sets that flag on the tapped item and clears it on every other
 * item in the shared list, asks each row to rebind so the styling follows the flags, and then
 * reports the tapped item and its position to the listener.
 */
package com.zallatra.ui.adapters.product.details;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.ColorSizeQuantity;
import com.zallatra.ui.interfaces.ColorDetailsClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductDetailsColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor is kept as is, so selection flags set by clicks land on
     * the caller's objects.
     */
    private List<ColorSizeQuantity> mValues;
    private ColorDetailsClickListener onColorClickListener;
    private final Context mContext;


    public ProductDetailsColorAdapter( List<ColorSizeQuantity> mValues, Context mContext, ColorDetailsClickListener onColorClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.onColorClickListener = onColorClickListener;
    }

    // --- CREATE ---
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_filter_color_multi, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder =
                (ViewHolder) holder;

        // Tints only when there is a color object with a non-empty color string; otherwise the
        // filter is cleared so a recycled view doesn't keep the previous row's tint.
        if (mValues.get(position).getColor_obj() != null && mValues.get(position).getColor_obj().getColor() != null && !mValues.get(position).getColor_obj().getColor().isEmpty()) {
            // Whitespace is stripped before parsing, so " # ff0000 " is parsed as "#ff0000".
            String colorString = mValues.get(position).getColor_obj().getColor().replaceAll("\\s","");
            try {
                viewHolder.item.setColorFilter(Color.parseColor(colorString));
            } catch (IllegalArgumentException iae) {
                viewHolder.item.setColorFilter(Color.parseColor("#00FFFFFF"));
            }

        } else {
            viewHolder.item.clearColorFilter();
        }

        // The name view is hidden, not emptied, when the color object or its name is missing or
        // empty, so the card shrinks to the swatch.
        if(mValues.get(position).getColor_obj() != null && mValues.get(position).getColor_obj().getName() != null && !mValues.get(position).getColor_obj().getName().isEmpty()){
            viewHolder.color_name.setText(mValues.get(position).getColor_obj().getName());
            viewHolder.color_name.setVisibility(View.VISIBLE);

        }else {
            viewHolder.color_name.setVisibility(View.GONE);
        }

        // The selected flag is set only by the click handler below, so before any tap the styling
        // follows whatever flags the list arrived with.
        if (mValues.get(position).isSelected()) {
            viewHolder.check.setVisibility(View.GONE);
            viewHolder.card_view.setCardBackgroundColor(mContext.getResources().getColor(R.color.red3));
            viewHolder.color_name.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.check.setVisibility(View.GONE);
            viewHolder.card_view.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.color_name.setTextColor(mContext.getResources().getColor(R.color.black));

        }
    }


    @Override
    public int getItemCount() {

        // A null list is treated as empty rather than failing.
        if (mValues != null)
            return mValues.size();
        else return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        private final ImageView check;
        private final ImageView item;
        private final TextView color_name;
        private final View mView;
        private final CardView card_view;


        public ViewHolder(final View itemView) {
            super(itemView);


            mView = itemView;
            check = mView.findViewById(R.id.check);
            item = mView.findViewById(R.id.item);
            card_view = mView.findViewById(R.id.card_view);
            color_name = mView.findViewById(R.id.color_name);


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // here we want to check if an item on our list match, this mean that we found a color
                    if (getItem(getAdapterPosition()) != null) {
                        // Every row is notified, not just the old and new choice, because the
                        // previously selected position isn't stored anywhere.
                        for (int i = 0; i < getItemCount(); i++) {
                            // we will be looping and updating our values, we only want one item to be selected all the time,
                            // so every other item gets deselected.
                            if (i == getAdapterPosition()) {
                                getItem(i).setSelected(true);
                                mValues.get(i).setSelected(true);
                                notifyItemChanged(i);
                            }
                            else {
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                        // Called after the flags are updated, so the listener receives the item
                        // with its selected flag already true.
                        onColorClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns null when the position is past the end of the list, which the click handler uses to
     * ignore the tap.
     */
    private ColorSizeQuantity getItem(int adapterPosition) {
        if (mValues.size() > adapterPosition) {
            return mValues.get(adapterPosition);
        } else {
            return null;
        }
    }

}
