/*
 * Shows Size entries as rounded chips and keeps one of them selected at a time. Each chip's label
 * comes from the value, falling back to size_name, and its background and text color follow the
 * Size's selected flag. A tap sets that flag on the tapped Size only and clears it on all others
 * in the shared list. Every row is then redrawn so the old chip loses its highlight, and the
 * tapped item and position are reported to the SizeClickListener.
 */
package com.zallatra.ui.adapters.product.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Size;
import com.zallatra.ui.interfaces.SizeClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductAddSizeMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Size> mValues;
    /**
     * Used in onBindViewHolder to resolve the white and black text colors.
     */
    private final Context mContext;
    private SizeClickListener onSizeClickListener;


    public ProductAddSizeMultiAdapter(List<Size> items, Context context, SizeClickListener onSizeClickListener) {
        mValues = items;
        mContext = context;
        this.onSizeClickListener = onSizeClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_display_size_multi, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

        ViewHolder viewHolder = (ViewHolder) holder;

        // Label priority is value when non-empty, otherwise size_name when non-empty, otherwise
        // blank; for example, a null value with size_name "M" shows M.
        if (mValues.get(i).getValue() != null && !mValues.get(i).getValue().isEmpty()) {
            viewHolder.item.setText(mValues.get(i).getValue() + "");
        } else if (mValues.get(i).getSize_name() != null && !mValues.get(i).getSize_name().isEmpty()) {
            viewHolder.item.setText(mValues.get(i).getSize_name() + "");
        } else {
            viewHolder.item.setText("");
        }


        // Both branches set the background and the text color, because a recycled chip would
        // otherwise keep the highlight of the row it showed before.
        if (mValues.get(i).isSelected()) {
            viewHolder.item.setBackgroundResource(R.drawable.round_size_display_appcolor);
            viewHolder.item.setTextColor(mContext.getResources().getColor(R.color.white));

        } else {
            viewHolder.item.setBackgroundResource(R.drawable.round_size_display);
            viewHolder.item.setTextColor(mContext.getResources().getColor(R.color.black));
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never reads from it.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView item;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            item = (TextView) view.findViewById(R.id.item);


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps on a holder without a current position (-1) find no item and are
                    // ignored.
                    if (getItem(getAdapterPosition()) != null) {

                        // Loops over all rows rather than only the previous selection, because the
                        // adapter does not store which row was selected; with n rows, one tap
                        // rebinds all n.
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
                        // Runs after every flag is updated, so the listener receives the tapped
                        // Size already marked selected.
                        onSizeClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });
        }

    }


    /**
     * Bounds-checked lookup that returns null for out-of-range positions, including -1.
     */
    private Size getItem(int position) {
        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }
}
