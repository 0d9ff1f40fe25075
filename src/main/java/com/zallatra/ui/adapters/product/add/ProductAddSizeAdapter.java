/*
 * Lists Size entries by their size text and lets the user pick exactly one of them. A tap marks
 * the tapped Size as selected and every other Size in the shared list as not selected. Each row is
 * then redrawn, and the tapped item and its position are passed to the SizeClickListener.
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

public class ProductAddSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Size> mValues;
    private final Context mContext;
    private SizeClickListener onSizeClickListener;


    public ProductAddSizeAdapter(List<Size> items, Context context, SizeClickListener onSizeClickListener) {
        mValues = items;
        mContext = context;
        this.onSizeClickListener = onSizeClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_add_size, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

        ViewHolder viewHolder = (ViewHolder) holder;

        // Null or empty size text blanks the label, which also clears any text left from the row
        // this recycled view showed before.
        if (mValues.get(i).getSize() != null && !mValues.get(i).getSize().isEmpty()) {
            viewHolder.name.setText(mValues.get(i).getSize());
        } else {
            viewHolder.name.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows, so no bind call reaches mValues.get.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView name;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.name);



            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder with no current position reports -1, for which getItem returns
                    // null, so such a tap changes nothing and the listener is not called.
                    if (getItem(getAdapterPosition()) != null) {
                        for (int i=0;i<getItemCount();i++)

                        {
                            // Single choice: with three sizes and a tap on row 0, row 0 becomes
                            // true, rows 1 and 2 become false, and all three rows are redrawn.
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
                        // Called after the loop, so the item passed in is already marked selected
                        // and all others are cleared.
                        onSizeClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });
        }

    }


    /**
     * Returns null instead of throwing when the position is negative or beyond the end of the
     * list.
     */
    private Size getItem(int position) {
        if (position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }
}
