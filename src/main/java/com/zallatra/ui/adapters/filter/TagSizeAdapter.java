/*
 * Shows a list of Size entries as tag chips in the item_tag layout, labelled with each size's
 * value. A tapped entry and its adapter position go to the SizeClickListener supplied at
 * construction. The same list object the caller passed in is read on every bind.
 */
package com.zallatra.ui.adapters.filter;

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

public class TagSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private List<Size> mValues;
    SizeClickListener sizeClickListener;


    public TagSizeAdapter(List<Size> items, Context context, SizeClickListener sizeClickListener) {
        mValues = items;
        this.mContext = context;
        this.sizeClickListener = sizeClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder v = (ViewHolder) holder;
        // An empty or null value writes an empty string rather than leaving the text alone, so a
        // reused holder cannot show another size's label.
        if (mValues.get(position).getValue() != null && !mValues.get(position).getValue().isEmpty()) {
            v.tag.setText("" + mValues.get(position).getValue());
        } else {
            v.tag.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // With no list at all the adapter reports zero rows.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Returns the size at a valid index and null otherwise. With a list of 2, index 1 gives the
     * second size, while index 2 or -1 give null.
     */
    private Size getItem(int position) {
        if (mValues != null) {
            if (mValues.size() > position && position >= 0) {
                return mValues.get(position);
            }
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tag;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            tag = view.findViewById(R.id.tag);
            bindListener();
        }

        private void bindListener() {

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check drops taps from a holder whose adapter position is -1,
                    // meaning it is not bound to any row at that moment.
                    if (getItem(getAdapterPosition()) != null) {
                        sizeClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
