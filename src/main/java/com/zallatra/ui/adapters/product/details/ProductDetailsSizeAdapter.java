/*
 * Shows the sizes available for one color of a product as rounded labels, and after a tap keeps
 * only the tapped size selected. Each bind shows or hides the size text and picks the label
 * background. The label is grey when the color's quantity is zero, the app color when the size is
 * selected, and plain otherwise. A click marks the tapped size selected, clears the rest, rebinds
 * every row and then reports the size and its position to the listener.
 */
package com.zallatra.ui.adapters.product.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.ColorSizeQuantity;
import com.zallatra.data.model.SizeQuantity;
import com.zallatra.ui.interfaces.SizeDetailsClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductDetailsSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SizeQuantity> mValues;
    private SizeDetailsClickListener onSizeClickListener;
    private final Context mContext;
    /**
     * Color-level record shared by all rows; only its quantity is read, to grey out every size
     * when it is zero.
     */
    private ColorSizeQuantity colorSizeQuantity;

    public ProductDetailsSizeAdapter(ColorSizeQuantity colorSizeQuantity, List<SizeQuantity> mValues, Context mContext, SizeDetailsClickListener onSizeClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.colorSizeQuantity = colorSizeQuantity;
        this.onSizeClickListener = onSizeClickListener;
    }

    // --- CREATE ---
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_display_size_quantity, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder =
                (ViewHolder) holder;

        // The label is hidden rather than left blank when the size object or its value is missing
        // or empty.
        if (mValues.get(position).getSize_obj() != null && mValues.get(position).getSize_obj().getValue() != null && !mValues.get(position).getSize_obj().getValue().isEmpty()) {
            viewHolder.item.setText(mValues.get(position).getSize_obj().getValue());
            viewHolder.item.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item.setVisibility(View.GONE);

        }

        // Checked before the selected flag, so with a zero quantity a selected size is still drawn
        // grey with white text.
        if (colorSizeQuantity.getQuantity() == 0) {
            viewHolder.item.setBackgroundResource(R.drawable.round_size_display_gray);
            viewHolder.item.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (mValues.get(position).isSelected()) {
            viewHolder.item.setBackgroundResource(R.drawable.round_size_display_appcolor);
            viewHolder.item.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.item.setBackgroundResource(R.drawable.round_size_display);
            viewHolder.item.setTextColor(mContext.getResources().getColor(R.color.black));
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
        private final View mView;

        public ViewHolder(final View itemView) {
            super(itemView);


            mView = itemView;
            item = mView.findViewById(R.id.item);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // first we check if our item is not null   this means we found a size item
                    if (getItem(getAdapterPosition()) != null) {
                        // Every row is notified because the previously selected position isn't
                        // stored; rebinding all rows lets each one pick its background from the
                        // updated flags.
                        for (int i = 0; i < getItemCount(); i++) {
                            // we will be looping and updating our values, we only want one item to be selected all the time,
                            // so every other item gets deselected.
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
                        // The listener receives the item after its selected flag is already set to
                        // true.
                        onSizeClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });

        }
    }

    private SizeQuantity getItem(int adapterPosition) {
        // The lower bound makes RecyclerView's NO_POSITION (-1), returned while a row is being
        // removed or laid out, give null, so such a click is ignored.
        if (adapterPosition >= 0 && mValues.size() > adapterPosition) {
            return mValues.get(adapterPosition);
        } else {
            return null;
        }
    }
}
