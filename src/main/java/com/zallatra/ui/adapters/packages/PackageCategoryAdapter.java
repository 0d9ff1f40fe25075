/*
 * Binds CategoryAccounts entries to rows whose layout and visibility rules depend on the isUpgrade
 * flag fixed at construction. Each row shows name, ad counts, day counts, optional special days,
 * an HTML description and a price with the stored country's currency code. In upgrade mode the
 * expiry text and remaining-ads block are hidden and the buy block is shown. Otherwise the buy
 * block is shown only for expired entries, and the expiry text shows days left. The buy button
 * passes the entry and its adapter position to the OnCategoryAccountClickListener.
 */
package com.zallatra.ui.adapters.packages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zallatra.R;
import com.zallatra.data.model.CategoryAccounts;
import com.zallatra.tools.Settings;
import com.zallatra.tools.TextTransformer;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnCategoryAccountClickListener;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class PackageCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnCategoryAccountClickListener onPackageClickListener;
    private ArrayList<CategoryAccounts> mValues;
    private final Activity mContext;
    /**
     * Fixed per adapter instance; chooses both the row layout and the upgrade visibility branch in
     * onBindViewHolder.
     */
    private boolean isUpgrade = false;
    private Settings settings;

    public PackageCategoryAdapter(ArrayList<CategoryAccounts> items, Activity context, boolean isUpgrade, OnCategoryAccountClickListener listener) {
        this.mValues = items;
        this.mContext = context;
        this.isUpgrade = isUpgrade;
        onPackageClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The ViewHolder looks up the same ids in either layout, and onBindViewHolder calls
        // methods on every one of those views without null checks, so each layout needs all of
        // them.
        View view = LayoutInflater.from(parent.getContext()).inflate(isUpgrade?R.layout.item_category_package_upgrade:R.layout.item_category_package, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder holder = (ViewHolder) holder1;
        // Rebuilt on every bind; only its country's currency code is read, at the end of the
        // method.
        settings = new Settings(mContext);

        // A row with a null name shows an empty one.
        holder.packageName.setText(mValues.get(position).getName() != null ? mValues.get(position).getName() : "");
        // Counts are joined to the localized label with one space, e.g. 12 ads and 3 remaining
        // become "12 " and "3 " each followed by the ads string.
        holder.ads.setText(mValues.get(position).getAds()+" "+mContext.getResources().getString(R.string.ads));
        holder.remainderAds.setText(mValues.get(position).getRemaining()+" "+mContext.getResources().getString(R.string.ads));
        holder.days.setText(mValues.get(position).getDays()+" "+mContext.getResources().getString(R.string.days));
        holder.product_days.setText(mValues.get(position).getProduct_days()+" "+mContext.getResources().getString(R.string.days));

        // Upgrade rows never show expiry or remaining ads and always show the buy block.
        if (isUpgrade) {
            holder.expired.setVisibility(View.GONE);
            holder.remainderAdsLay.setVisibility(View.GONE);
            holder.buyBalance_lay.setVisibility(View.VISIBLE);
        } else {
            holder.remainderAdsLay.setVisibility(View.VISIBLE);
            // Expired entries show the expired string and keep the buy block visible.
            if (mValues.get(position).isExpired()){
                holder.expired.setVisibility(View.VISIBLE);
                holder.buyBalance_lay.setVisibility(View.VISIBLE);
                holder.expired.setText(mContext.getResources().getString(R.string.expired));
            }else {
                // A live entry prefers the remains_days text, e.g. "5" gives "5 " plus the
                // daysLeft string. Without it the count is derived from expire_at through
                // Tools.differentTime, and with neither the expiry text is hidden.
                holder.expired.setVisibility(View.VISIBLE);

                if (mValues.get(position).getRemains_days() != null && !mValues.get(position).getRemains_days().isEmpty())
                    holder.expired.setText(""+mValues.get(position).getRemains_days()+" "+mContext.getResources().getString(R.string.daysLeft));

                else {

                    if (mValues.get(position).getExpire_at() != null && !mValues.get(position).getExpire_at().isEmpty())
                        holder.expired.setText(""+ Tools.differentTime(mValues.get(position).getExpire_at())+" "+mContext.getResources().getString(R.string.daysLeft));
                    else
                        holder.expired.setVisibility(View.GONE);

                }
                // In non-upgrade mode, entries that are not expired never show the buy block.
                holder.buyBalance_lay.setVisibility(View.GONE);
            }
        }


        // Special days appear only when the text is non-empty; otherwise the view is hidden so a
        // recycled row drops an earlier value.
        if (mValues.get(position).getSpecial_product_days() != null && !mValues.get(position).getSpecial_product_days().isEmpty()) {
            holder.special.setText(mValues.get(position).getSpecial_product_days() + " " + mContext.getResources().getString(R.string.days));
            holder.special.setVisibility(View.VISIBLE);
        }else
            holder.special.setVisibility(View.GONE);


        // Sets the bare price first, or clears it; the check at the end of the method may
        // overwrite it with the currency appended.
        if (mValues.get(position).getPrice() != null && !mValues.get(position).getPrice().isEmpty())
            holder.price.setText(""+mValues.get(position).getPrice());
        else
            holder.price.setText("");

        // The description is passed through TextTransformer.fromHtml before display; a null or
        // empty one hides the view.
        if (mValues.get(position).getDescription() != null && !mValues.get(position).getDescription().isEmpty()){
            holder.desc.setText(""+ TextTransformer.fromHtml(mValues.get(position).getDescription()));
            holder.desc.setVisibility(View.VISIBLE);

        }else
            holder.desc.setVisibility(View.GONE);


        // Repeats the price check and appends the currency only when the stored country has a
        // non-empty code, e.g. price "50" with code "USD" shows "50 USD".
        if (mValues.get(position).getPrice() != null && !mValues.get(position).getPrice().isEmpty()
                && settings.getCountry() != null && settings.getCountry().getCurrency_code()!=null && !settings.getCountry().getCurrency_code().isEmpty())
            holder.price.setText(""+mValues.get(position).getPrice()+" "+settings.getCountry().getCurrency_code());
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    /**
     * Positions at or beyond the list size give null.
     */
    private CategoryAccounts getItem(int adapterPosition) {
        if (mValues.size() > adapterPosition)
            return mValues.get(adapterPosition);
        else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView packageName;
        private final TextView ads;
        private final TextView remainderAds;
        private final View remainderAdsLay;
        private final TextView days;
        private final TextView product_days;
        private final TextView special;
        private final TextView desc;
        private final TextView price;
        private final TextView expired;
        private final TextView buyBalance;
        private final MaterialRippleLayout buyBalance_lay;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            packageName = mView.findViewById(R.id.packageName);
            ads = mView.findViewById(R.id.ads);
            remainderAds = mView.findViewById(R.id.remainderAds);
            remainderAdsLay = mView.findViewById(R.id.remainderAdsLay);
            days = mView.findViewById(R.id.days);
            product_days = mView.findViewById(R.id.product_days);
            special = mView.findViewById(R.id.special);
            desc = mView.findViewById(R.id.desc);
            price = mView.findViewById(R.id.price);
            expired = mView.findViewById(R.id.expired);
            buyBalance = mView.findViewById(R.id.buyBalance);
            buyBalance_lay = mView.findViewById(R.id.buyBalance_lay);
            bindListener();
        }

        private void bindListener() {

            buyBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike PackageAdapter's buy button, no price choice is needed here; any
                    // in-range row is forwarded.
                    if (getItem(getAdapterPosition()) != null)
                        onPackageClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }


}
