/*
 * Lists cities as rows with a name and a check mark taken from each City's selected flag. When the
 * adapter is built with isAll set, each row also shows a "view all" label. A tap on that label
 * calls the listener's onItemClick, and a tap on the rest of the row calls onItemSelect. The
 * adapter never changes a selection itself; the caller updates the flags and notifies it.
 */
package com.zallatra.ui.adapters.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.City;
import com.zallatra.ui.interfaces.OnCityRegionClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class FilterCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<City> mValues;
    private final Context mContext;

    /**
     * Receives both kinds of tap with the City and its adapter position.
     */
    OnCityRegionClickListener onCityClickListener;

    /**
     * Fixed at construction and applied to every row alike, so either all rows show the label or
     * none do.
     */
    boolean isAll;

    public FilterCityAdapter(List<City> items, Context context, boolean isAll, OnCityRegionClickListener onCityClickListener) {
        mValues = items;
        mContext = context;
        this.onCityClickListener = onCityClickListener;
        this.isAll = isAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_filter, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vholder, final int position) {
        final ViewHolder holder = (ViewHolder) vholder;
        // An empty string is set for a null or empty name, so a recycled row does not keep the
        // previous city's name.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName());
        } else {
            holder.name.setText("");
        }

        // The checkbox only reflects the flag; neither click handler below sets it.
        if (mValues.get(position).isSelected()) {
            holder.checkbox.setImageResource(R.drawable.ic_checked);
        } else {
            holder.checkbox.setImageResource(R.drawable.ic_unchecked);
        }

        // Visibility is set on every bind in both branches, so recycled rows cannot keep a state
        // from another adapter setting.
        if(isAll) {
            holder.viewAll.setVisibility(View.VISIBLE);
        } else {
            holder.viewAll.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Holds the row's views, looked up once per inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final AppCompatImageView image;
        private final TextView viewAll;
        private final AppCompatImageView checkbox;
        private final ProgressBar progress;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            viewAll = view.findViewById(R.id.viewAll);
            image = view.findViewById(R.id.image);
            progress = view.findViewById(R.id.progress);
            checkbox = view.findViewById(R.id.checkbox);

            bindListener();
        }

        private void bindListener() {
            // This listener makes the label clickable, so a tap on it is consumed by the label and
            // reaches onItemClick. Android does not also fire the row's onItemSelect for that tap.
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition may be NO_POSITION (-1) during layout changes; getItem
                    // returns null for it, so the tap is dropped.
                    if (getItem(getAdapterPosition()) != null) {
                        onCityClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onCityClickListener.onItemSelect(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns null for any position outside 0 to size-1, such as the -1 that getAdapterPosition
     * reports for a detached holder.
     */
    private City getItem(int position ) {
        if(mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }
}
