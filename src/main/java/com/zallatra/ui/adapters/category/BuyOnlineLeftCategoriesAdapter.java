/*
 * A RecyclerView adapter shows a selectable column of categories, each with an icon, a name and a
 * highlight for the selected one. The open flag decides whether names are shown. A tap marks only
 * the tapped category as selected, clears all the others, refreshes every row and then calls the
 * CategoryClickListener. getFilter ignores its constraint and keeps, from the original list, only
 * categories whose isHas_category is true. Selection is stored on the Category objects themselves,
 * which both lists share.
 */
package com.zallatra.ui.adapters.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Category;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class BuyOnlineLeftCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context mContext;
    private List<Category> mValues;
    /**
     * This field starts as the same list object as mValues. The filter reads from it so that
     * filtering always starts from the full set.
     */
    private List<Category> mValuesOriginal;
    CategoryClickListener onCategoryClickListener;

    /**
     * When true, non-empty names are shown; when false, names are hidden and only the icons
     * remain.
     */
    private boolean open;

    public BuyOnlineLeftCategoriesAdapter(List<Category> items, Context context, boolean open, CategoryClickListener onCategoryClickListener) {
        this.mValues = items;
        this.mValuesOriginal = items;
        this.mContext = context;
        this.onCategoryClickListener = onCategoryClickListener;
        this.open = open;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories_buyonline, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final ViewHolder holder = (ViewHolder) viewHolder;

        //name
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName());

            // Visibility follows the open flag only when the name is non-empty; a row with no
            // name hides the name view.
            if (open)
                holder.name.setVisibility(View.VISIBLE);
            else
                holder.name.setVisibility(View.GONE);
        } else {
            // The text is cleared because holders are recycled. Without this, a row with no name
            // would keep an earlier row's name.
            holder.name.setText("");
            holder.name.setVisibility(View.GONE);
        }


        if (getItem(position) != null && getItem(position).getIcon() != null && !getItem(position).getIcon().isEmpty()) {
            // The spinner is shown before the load starts. Each callback below hides it again, as
            // does the no-icon branch.
            holder.progress.setVisibility(View.VISIBLE);

            // The first try reads only from the cache because of NetworkPolicy.OFFLINE. A cache
            // miss calls onError, which retries with the network allowed.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getIcon()).
                    networkPolicy(NetworkPolicy.OFFLINE).
                    placeholder(R.drawable.logo).
                    into(holder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The callback runs later, so the category at the bound position is
                            // checked again before the retry. If it has gone, the placeholder
                            // stays.
                            if (getItem(position) != null && getItem(position).getIcon() != null && !getItem(position).getIcon().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getIcon()).
                                        placeholder(R.drawable.logo).
                                        into(holder.image, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.progress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Both tries failed, so the spinner is hidden and
                                                // the logo is shown in place of the icon.
                                                holder.progress.setVisibility(View.GONE);
                                                holder.image.setImageResource(R.drawable.logo);
                                            }
                                        });
                            }
                        }
                    });

        } else {
            holder.progress.setVisibility(View.GONE);
            // A category with a null or empty icon gets the logo straight away and no load is
            // started.
            holder.image.setImageResource(R.drawable.logo);
        }


        // Both branches set both the background and the text colour. This matters because a
        // recycled holder would otherwise keep the highlight from a previously selected row.
        if (mValues.get(position).isSelected()) {
            holder.parentLay.setBackgroundColor(mContext.getResources().getColor(R.color.red3));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.parentLay.setBackgroundColor(mContext.getResources().getColor(R.color.background_list));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        }

    }


    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else
            return 0;

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final ImageView image;
        private final ProgressBar progress;
        private final View mView;
        private final View parentLay;
        private final CardView card_view;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            parentLay = view.findViewById(R.id.parentLay);
            name = (TextView) view.findViewById(R.id.name);
            image = (ImageView) view.findViewById(R.id.image);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            card_view = (CardView) view.findViewById(R.id.card_view);

            bindListener();

        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //ste to click as listener on activity
                    if (getItem(getAdapterPosition()) != null) {

                        // Every item is visited and exactly one ends up selected. For example,
                        // with 4 items and a tap on row 2, row 2 is set selected, rows 0, 1 and 3
                        // are cleared, and all 4 rows are notified to rebind.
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

                        // The listener is called only after the selection flags are updated, so it
                        // sees the tapped category already marked as selected.
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns null for any position outside 0..size-1 or for a null list. This covers NO_POSITION
     * (-1) for a tap on a row that is not laid out.
     */
    private Category getItem(int adapterPosition) {
        if (mValues != null && mValues.size() > adapterPosition && adapterPosition >= 0)
            return mValues.get(adapterPosition);
        else
            return null;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is unused. The result depends only on each category's
                // isHas_category flag, checked in the original order.
                List<Category> filteredResults = new ArrayList<>();
                for (Category category : mValuesOriginal) {
                    if (category.isHas_category())
                        filteredResults.add(category);
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always builds an ArrayList. Since the
                // kept Category objects are the same instances as in the original list, their
                // selection flags carry over into the filtered list.
                mValues = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
