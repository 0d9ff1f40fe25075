/*
 * Shows sizes as chips and keeps their selected flags, where the first entry means all sizes and
 * rules out the rest. A click updates the shared Size objects in mValues and asks RecyclerView to
 * rebind the affected chips. It then reports the clicked size and its position to the
 * SizeClickListener.
 */
package com.zallatra.ui.adapters.product.filter;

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

public class ProductFilterSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, so the flags set on click are seen by the list's owner.
     */
    private List<Size> mValues;

    private SizeClickListener onSizeClickListener;

    public ProductFilterSizeAdapter(List<Size> items, Context ctx, SizeClickListener onSizeClickListener) {
        mValues = items;
        mContext = ctx;
        this.onSizeClickListener = onSizeClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_display_size, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder holder = (ViewHolder) holder1;

        // A null or empty value clears the chip text.
        if (mValues.get(position).getValue() != null && !mValues.get(position).getValue().isEmpty()) {
            holder.item.setText(mValues.get(position).getValue());
        } else {
            holder.item.setText("");
        }

        // Selected chips get the app-colour background with white text; the rest get the plain
        // outline with black text.
        if (mValues.get(position).isSelected()) {
            holder.item.setBackgroundResource(R.drawable.round_size_display_appcolor);
            holder.item.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.item.setBackgroundResource(R.drawable.round_size_display);
            holder.item.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    private Size getItem(final int position) {
        return mValues.size() > position ? mValues.get(position) : null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final TextView item;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            item = view.findViewById(R.id.item);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && getItem(getAdapterPosition()) != null) {
                        // The first entry means "all sizes" and excludes the others
                        if (getAdapterPosition() == 0) {
                            // Clears every entry, index 0 included, and schedules each for rebind,
                            // then turns index 0 back on; getItem(i) and mValues.get(i) are the
                            // same object.
                            for (int i = 0; i < mValues.size(); i++) {
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }
                            getItem(0).setSelected(true);
                            mValues.get(0).setSelected(true);
                        } else {
                            // Sizes past index 0 toggle on their own; turning off the only chosen
                            // size leaves nothing selected, because index 0 is not turned back on.
                            if (getItem(getAdapterPosition()).isSelected()) {
                                getItem(getAdapterPosition()).setSelected(false);
                                mValues.get(getAdapterPosition()).setSelected(false);
                            } else {
                                getItem(getAdapterPosition()).setSelected(true);
                                mValues.get(getAdapterPosition()).setSelected(true);
                            }
                            // Any pick past index 0 switches the all entry off and redraws it.
                            getItem(0).setSelected(false);
                            mValues.get(0).setSelected(false);
                            notifyItemChanged(0);
                        }
                        // The clicked chip is redrawn in every case, and the listener then gets
                        // the Size with its flag already changed.
                        notifyItemChanged(getAdapterPosition());
                        onSizeClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
