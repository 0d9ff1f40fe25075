/*
 * Binds a list of Package objects to rows of item_profile_package, each showing name, views,
 * points, a price with currency, a special marker and a nested horizontal PackagePriceAdapter over
 * the package's types. The chosen price id lives in each row's ViewHolder. onBindViewHolder seeds
 * it from types already flagged as selected, and a click in the nested list overwrites it and
 * swaps the displayed price. The buy button then hands the package, its adapter position and that
 * id to the OnPackageClickListener, or shows a snack asking for a price while the id is still 0.
 */
package com.zallatra.ui.adapters.packages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Package;
import com.zallatra.data.model.PackageType;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnPackageClickListener;
import com.zallatra.ui.interfaces.OnPackagePriceClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives buy clicks as (package, adapter position, chosen price id), and only once the row
     * holds a non-zero id.
     */
    private OnPackageClickListener onPackageClickListener;
    private ArrayList<Package> mValues;
    private final Activity mContext;
    // id of the price last picked in a nested price list, 0 while nothing is picked
    private int package_id=0;
    private Settings settings;

    public PackageAdapter(ArrayList<Package> items, Activity context, OnPackageClickListener listener) {
        this.mValues = items;
        this.mContext = context;
        onPackageClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_package, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder holder = (ViewHolder) holder1;

        // Rebuilt on every bind and read below only for the country's currency code.
        settings = new Settings(mContext);
        // A rebound row keeps the type picked before: its id is the one the buy button sends.
        holder.package_id = 0;
        // Scans all types, so if several are flagged the last one wins. The price's id is
        // preferred: a selected type with id 3 whose price has id 7 yields 7, while one with no
        // price object yields 3.
        if (mValues.get(position).getTypes() != null)
            for (PackageType type : mValues.get(position).getTypes())
                if (type.isSelected())
                    holder.package_id = type.getPrice() != null ? type.getPrice().getId() : type.getId();

        // A package with a null or empty name skips everything below, including the text,
        // currency, marker and nested list updates.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()){

            holder.packageName.setText(mValues.get(position).getName());
            // Numbers are joined to a localized label with one space, e.g. 250 views become "250 "
            // followed by the doubleView string.
            holder.views.setText(""+mValues.get(position).getViews()+" "+mContext.getResources().getString(R.string.doubleView));
            holder.packagePoints.setText(""+mValues.get(position).getBalance()+" "+mContext.getResources().getString(R.string.balanceTitle));


            if (mValues.get(position).getTypes() != null && mValues.get(position).getTypes().size() > 0) {

                // Before any pick the first type's price text is shown, not the selected type's. A
                // null price object or null price text falls back to the package balance.
                if(mValues.get(position).getTypes().get(0).getPrice()!=null && mValues.get(position).getTypes().get(0).getPrice().getPrice()!=null && mValues.get(position).getTypes().size() > 0)
                    holder.balance.setText(""+mValues.get(position).getTypes().get(0).getPrice().getPrice());

                else
                    holder.balance.setText(""+mValues.get(position).getBalance());



                // Currency appears only when the package has types and the stored country has a
                // non-empty code; otherwise it is cleared so a recycled row shows none.
                if (settings.getCountry() != null && settings.getCountry().getCurrency_code()!=null && !settings.getCountry().getCurrency_code().isEmpty())
                    holder.currency.setText(""+settings.getCountry().getCurrency_code());
                else
                    holder.currency.setText("");

            } else {
                holder.balance.setText(""+mValues.get(position).getBalance());
                holder.currency.setText("");
            }


            // Only 0 hides the marker; any other is_special value shows it.
            if (mValues.get(position).getIs_special() == 0)
                holder.offer_new.setVisibility(View.GONE);
            else
                holder.offer_new.setVisibility(View.VISIBLE);


            // A fresh layout manager and nested adapter are made on each bind. The nested adapter
            // receives the package's own types list, so the selection flags it sets stay on these
            // PackageType objects and are read back by the scan above on the next bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerview.setLayoutManager(linearLayoutManager);
            PackagePriceAdapter packagePriceCategoryAdapter = new PackagePriceAdapter(mValues.get(position).getTypes(), mContext, new OnPackagePriceClickListener() {
                @Override
                public void onItemClick(PackageType item, int position) {
                    if(item.getPrice()!=null)
                        holder.package_id = item.getPrice().getId();
                    else
                        holder.package_id = item.getId();

                    if(item.getPrice()!=null && item.getPrice().getPrice()!=null)
                        holder.balance.setText(""+item.getPrice().getPrice());
                    else
                        holder.balance.setText(""+mContext.getResources().getString(R.string.priceNotAvailable));

                }
            });
            holder.recyclerview.setAdapter(packagePriceCategoryAdapter);
        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    /**
     * Positions at or beyond the list size give null rather than an item.
     */
    private Package getItem(int adapterPosition) {
        if (mValues.size() > adapterPosition)
            return mValues.get(adapterPosition);
        else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView packageName;
        private final TextView views;
        private final RecyclerView recyclerview;
        private final TextView balance;
        private final TextView currency;
        private final TextView packagePoints;
        private final TextView buyBalance;
        private final AppCompatImageView offer_new;
        /**
         * Per-row chosen id; 0 means no price is picked, which blocks the buy click.
         */
        private int package_id = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            packageName = mView.findViewById(R.id.packageName);
            views = mView.findViewById(R.id.views);
            recyclerview = mView.findViewById(R.id.recyclerview);
            balance = mView.findViewById(R.id.balance);
            currency = mView.findViewById(R.id.currency);
            packagePoints = mView.findViewById(R.id.packagePoints);
            buyBalance = mView.findViewById(R.id.buyBalance);
            offer_new = mView.findViewById(R.id.offer_new);
            bindListener();
        }

        private void bindListener() {

            buyBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both an in-range item and a non-zero id are required; otherwise the user is
                    // told to select a price and the listener is not called.
                    if (getItem(getAdapterPosition()) != null && package_id!=0)
                        onPackageClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition(), package_id);
                    else
                        Tools.snack(mContext, mContext.getResources().getString(R.string.selectPrice));
                }
            });
        }
    }


}
