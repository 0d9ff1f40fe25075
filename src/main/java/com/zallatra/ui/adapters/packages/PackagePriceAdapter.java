/*
 * Shows a list of PackageType entries as single text rows of item_profile_package_price. Each row
 * is labelled with its day count when it has one and drawn red when flagged as selected, gray
 * otherwise; entries without price text read priceNotAvailable. Tapping an entry that has price
 * text makes it the only selected entry, asks every row to rebind so the backgrounds follow, and
 * then reports the entry and its position to the OnPackagePriceClickListener. Selection state
 * lives only in the PackageType objects' flags, which stay on the list passed in by the caller.
 */
package com.zallatra.ui.adapters.packages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.PackageType;
import com.zallatra.ui.interfaces.OnPackagePriceClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class PackagePriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called only for entries with non-empty price text, after the selection flags have been
     * updated.
     */
    OnPackagePriceClickListener onPackagePriceClickListener;
    private final Context mContext;
    private List<PackageType> mValues;
    private int layout;

    /**
     * The caller's list object is kept, not copied, so flags set on click are visible to whoever
     * built the list.
     */
    public PackagePriceAdapter(ArrayList<PackageType> items, Context context, OnPackagePriceClickListener listener) {
        this.mValues = items;
        this.mContext = context;
        onPackagePriceClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_package_price, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder holder = (ViewHolder) holder1;


        // Both a price object and non-empty price text are needed for the day label and the
        // selection colour; anything else gets the gray not-available look.
        if (mValues.get(position).getPrice()!=null && mValues.get(position).getPrice().getPrice()!=null && !mValues.get(position).getPrice().getPrice().isEmpty()){

            // With no days text the label keeps whatever it showed before.
            if (mValues.get(position).getDays() != null && !mValues.get(position).getDays().isEmpty())
                holder.name.setText(mValues.get(position).getDays() + " " + mContext.getResources().getString(R.string.days));

            if(mValues.get(position).isSelected())
                holder.name.setBackgroundResource(R.drawable.round_red3);
            else
                holder.name.setBackgroundResource(R.drawable.round_gray_price);
        }else {
            holder.name.setText(mContext.getResources().getString(R.string.priceNotAvailable));
            holder.name.setBackgroundResource(R.drawable.round_gray_price);
        }


    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    /**
     * Positions at or beyond the list size give null, which the click check treats as no entry.
     */
    private PackageType getItem(int adapterPosition) {
        if (mValues.size() > adapterPosition)
            return mValues.get(adapterPosition);
        else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            name = mView.findViewById(R.id.name);
            bindListener();
        }

        private void bindListener() {

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on entries whose price object is null or whose price text is null or
                    // empty do nothing, so the listener only receives entries with a price.
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getPrice() != null && getItem(getAdapterPosition()).getPrice().getPrice()!=null && !getItem(getAdapterPosition()).getPrice().getPrice().isEmpty()) {
                      // select only the clicked price and refresh every row
                      for (int i = 0; i < getItemCount(); i++) {
                            // With three entries and a tap on position 1, the flags become false,
                            // true, false and all three rows are rebound, so the old highlight is
                            // removed.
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

                        // Runs after the flags change, so the listener already sees the new
                        // selection.
                        onPackagePriceClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });
        }
    }


}
