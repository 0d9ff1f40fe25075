/*
 * A RecyclerView adapter lists categories, each with a title showing its name and ad count and a
 * nested product grid built with CategoriesProductAdapter. getFilter ignores its constraint. It
 * rebuilds mValues from mValuesOriginal, keeping only the categories that have at least one
 * product, and refreshes the whole list. A tap on the row or on its viewAll text sends the
 * category and its position to the OnCategoryProductClickListener.
 */
package com.zallatra.ui.adapters.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Category;
import com.zallatra.ui.interfaces.OnCategoryProductClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class BuyOnlineCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context mContext;
    private ArrayList<Category> mValues;
    /**
     * This field starts as the same list object as mValues. The filter always reads from it, so
     * each filtering pass starts from the full set even after mValues has been replaced.
     */
    private ArrayList<Category> mValuesOriginal;
    OnCategoryProductClickListener onCategoryClickListener;


    /**
     * The span count for the nested GridLayoutManager. For example, 2 lays products out two per
     * row.
     */
    private int grid;


    public BuyOnlineCategoriesAdapter(ArrayList<Category> items, Context context, int grid, OnCategoryProductClickListener onCategoryProductClickListener) {
        this.mValues = items;
        this.mValuesOriginal = items;
        this.mContext = context;
        this.onCategoryClickListener = onCategoryProductClickListener;
        this.grid = grid;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_buyonline_details, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        final ViewHolder holder = (ViewHolder) viewHolder;

        //name
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            // For example, the name "Cars" with 12 ads gives "Cars (12)". The count is appended as
            // returned by getAds.
            holder.name.setText(mValues.get(position).getName() + " (" + mValues.get(position).getAds() + ")");
        }


        if (mValues.get(position).getProducts() != null && mValues.get(position).getProducts().getData() != null && mValues.get(position).getProducts().getData().size() > 0) {
            holder.recyclerview.setVisibility(View.VISIBLE);
            // Each bind builds a new layout manager and a new nested adapter for this category's
            // products, so a recycled holder never keeps the previous category's grid.
            holder.recyclerview.setLayoutManager(new GridLayoutManager(mContext, grid));
            CategoriesProductAdapter categoriesProductAdapter = new CategoriesProductAdapter(mValues.get(position).getProducts().getData(), mContext);
            holder.recyclerview.setAdapter(categoriesProductAdapter);
        } else {
            // A category whose products, product data or data list is null or empty hides its
            // nested grid.
            holder.recyclerview.setVisibility(View.GONE);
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

        private final RecyclerView recyclerview;
        private final TextView name;
        private final TextView viewAll;
        private final View mView;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            name = (TextView) view.findViewById(R.id.name);
            viewAll = (TextView) view.findViewById(R.id.viewAll);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);


            bindListener();

        }

        private void bindListener() {
            // The viewAll text and the whole row make the same listener call, so both report the
            // category at the current adapter position.
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ste to click as listener on activity

                    if (getItem(getAdapterPosition()) != null) {
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ste to click as listener on activity

                    if (getItem(getAdapterPosition()) != null) {
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns null for any position outside 0..size-1 or for a null list. This covers NO_POSITION
     * (-1) when a tap arrives for a row that is not laid out.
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
                // The constraint is never read, so any filter string gives the same result. For
                // example, categories with 0, 2 and 5 products leave only the last two.
                ArrayList<Category> filteredResults = new ArrayList<>();
                for (Category category : mValuesOriginal) {
                    if (category.getProducts() != null && category.getProducts().getData() != null && category.getProducts().getData().size() > 0)
                        filteredResults.add(category);
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only mValues is replaced. mValuesOriginal keeps the full list for the next pass,
                // and notifyDataSetChanged rebinds every row.
                mValues = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
