/*
 * Lists purchasable account packages. Each row shows name, price, duration, special-ad count,
 * balance and currency, plus a nested vertical list of the package's categories. onBindViewHolder
 * fills the texts from the Accounts item and from the country stored in Settings, and builds a new
 * CategoriesAccountAdapter per row whose category taps open ProductsListActivity. Tapping a row's
 * buy button passes the item and its position to the OnAccountsClickListener.
 */
package com.zallatra.ui.adapters.customer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Accounts;
import com.zallatra.data.model.Category;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.adapters.category.CategoriesAccountAdapter;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.zallatra.ui.interfaces.OnAccountsClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class AccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Accounts> mValues;
    private final Context mContext;
    private OnAccountsClickListener onAccountsClickListener;
    Settings settings;
    /**
     * Reassigned on every bind that has categories, so it refers to the adapter of the last such
     * row bound rather than to any particular row.
     */
    CategoriesAccountAdapter categoriesAdapter;


    public AccountsAdapter(List<Accounts> items, final Context ctx, OnAccountsClickListener OnAccountsClickListener) {
        mValues = items;
        mContext = ctx;
        onAccountsClickListener = OnAccountsClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_upgrade, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;
        settings = new Settings(mContext);

        // The name gates the whole text block: with a null or empty name, every text view,
        // currency included, is cleared instead.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.packageName.setText(mValues.get(position).getName());

            // Price comes from the nested price object when its string is non-empty, otherwise it
            // falls back to the raw balance. For example, no price and a balance of 50 shows "50";
            // with neither, the field is blank.
            if (mValues.get(position).getPrice() != null && mValues.get(position).getPrice().getPrice() != null && !mValues.get(position).getPrice().getPrice().isEmpty()) {
                holder.price.setText(mValues.get(position).getPrice().getPrice() + "");
            }else {
                holder.price.setText(mValues.get(position).getBalance() != null ? mValues.get(position).getBalance() + "" : "");
            }

            // Only exactly 1 takes the singular day string; 0 and every other count take the
            // plural. For example, 3 gives "3 " plus the days string.
            if (mValues.get(position).getDays() == 1) {
                holder.duration.setText(mValues.get(position).getDays() + " " + mContext.getResources().getString(R.string.day));
            } else {
                holder.duration.setText(mValues.get(position).getDays() + " " + mContext.getResources().getString(R.string.days));
            }

            holder.adsCount.setText(mValues.get(position).getAdds() + " " + mContext.getResources().getString(R.string.specialAds));
            holder.balance.setText(mValues.get(position).getBalance() != null ? mValues.get(position).getBalance() + " " + mContext.getResources().getString(R.string.balanceTitle) : "");

            // Currency is written only when the stored country has a non-empty code; otherwise
            // this bind does not set the view.
            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null && !settings.getCountry().getCurrency_code().isEmpty()) {
                holder.currency.setText("" + settings.getCountry().getCurrency_code());
            }
        } else {
            holder.packageName.setText("");
            holder.price.setText("");
            holder.duration.setText("");
            holder.adsCount.setText("");
            holder.balance.setText("");
            holder.currency.setText("");
        }

        // A null or empty category list hides the nested list. Otherwise a new layout manager and
        // a new adapter are attached on every bind, replacing whatever the recycled holder
        // carried.
        if(mValues.get(position).getCategories() != null && mValues.get(position).getCategories().size() > 0){
            holder.recyclerview_categories.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            holder.recyclerview_categories.setLayoutManager(layoutManager);

            categoriesAdapter = new CategoriesAccountAdapter(mValues.get(position).getCategories(), mContext, R.layout.item_categories_account_small,
                    new CategoryClickListener() {
                        @Override
                        public void onItemClick(Category item, int position) {

                            // Categories with no category value are ignored; otherwise the value
                            // is passed to ProductsListActivity under the "category" extra.
                            if(item != null && item.getCategory() != null) {
                                Intent intent = new Intent(mContext, ProductsListActivity.class);
                                intent.putExtra("category", item.getCategory());
                                mContext.startActivity(intent);
                            }
                        }
                    });
            holder.recyclerview_categories.setAdapter(categoriesAdapter);
        }
        else {
            holder.recyclerview_categories.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, which keeps onBindViewHolder's direct indexing from
        // running on null.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null for a null list or any position outside 0..size-1, such as the -1 that
     * getAdapterPosition gives for an unbound holder.
     */
    private Accounts getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView packageName;
        private final TextView adsCount;
        private final TextView duration;
        private final TextView price;
        private final TextView balance;
        private final TextView currency;
        private final TextView buyBalance;
        private final RecyclerView recyclerview_categories;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            packageName = view.findViewById(R.id.packageName);

            adsCount = view.findViewById(R.id.adsCount);
            duration = view.findViewById(R.id.duration);
            price = view.findViewById(R.id.price);
            balance = view.findViewById(R.id.balance);
            currency = view.findViewById(R.id.currency);
            buyBalance = view.findViewById(R.id.buyBalance);
            recyclerview_categories = view.findViewById(R.id.recyclerview_categories);

            bindListener();
        }

        private void bindListener() {

            // The buy button reports the item at the holder's current position, checked through
            // getItem so that a tap resolving to no item is dropped.
            buyBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onAccountsClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
