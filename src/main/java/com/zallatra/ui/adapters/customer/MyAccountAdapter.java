/*
 * Lists Account plans in the item_profile_myaccount layout, showing the type name, used and
 * remaining ad counts, a price in the current country's currency or a free label, an expiry date
 * and an expired badge. A tap on a row makes it the only selected account, redraws every row so
 * the selection line moves, and then reports the account to OnAccountClickListener. The selection
 * lives in each Account's selected flag, which onBindViewHolder reads back.
 */
package com.zallatra.ui.adapters.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Account;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnAccountClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class MyAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Account> mValues;
    private final Context mContext;
    /**
     * Rebuilt on every bind; used only for the currency code shown after the price.
     */
    Settings settings;
    /**
     * Called from the row click without a null check.
     */
    OnAccountClickListener onAccountClickListener;


    public MyAccountAdapter(List<Account> mValues, Context mContext, OnAccountClickListener onAccountClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.onAccountClickListener = onAccountClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_myaccount, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder2, final int position) {
        final ViewHolder holder = (ViewHolder) holder2;
        settings = new Settings(mContext);

        // INVISIBLE, not GONE, so the badge's space stays in the layout whether or not the plan
        // has expired.
        if (mValues.get(position).isExpired())
            holder.expired.setVisibility(View.VISIBLE);
        else holder.expired.setVisibility(View.INVISIBLE);

        if (mValues.get(position).getObj() != null && mValues.get(position).getObj().getName() != null && !mValues.get(position).getObj().getName().isEmpty())
            holder.accountType.setText(mValues.get(position).getObj().getName());
        else holder.accountType.setText("");
        // The active count is all minus remains: all 10 and remains 4 shows 6.
        holder.accountActiveAds.setText((mValues.get(position).getAll() - mValues.get(position).getRemains()) + "");
        holder.remainderAds.setText(mValues.get(position).getRemains() + "");
        // A null, empty or "0" price shows the free label; any other value gets a space and the
        // country's currency code appended, so "25" shows as "25 " followed by the code.
        if (mValues.get(position).getPrice() != null && !mValues.get(position).getPrice().isEmpty() && !mValues.get(position).getPrice().equals("0"))
            holder.price.setText(mValues.get(position).getPrice() + " " + settings.getCountry().getCurrency_code());
        else holder.price.setText(mContext.getResources().getString(R.string.free));

        // The date is formatted by Tools.convertDateAccount; with no expire_at the field is hidden
        // but keeps its space.
        if (mValues.get(position).getExpire_at() != null && !mValues.get(position).getExpire_at().isEmpty()) {
            holder.accountExpire.setText(Tools.convertDateAccount(mValues.get(position).getExpire_at()));
            holder.accountExpire.setVisibility(View.VISIBLE);
        } else holder.accountExpire.setVisibility(View.INVISIBLE);

        // The line marks the selected account, and GONE takes it out of the layout on the other
        // rows.
        if (mValues.get(position).isSelected())
            holder.viewLine.setVisibility(View.VISIBLE);
        else holder.viewLine.setVisibility(View.GONE);


    }


    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        return 0;
    }


    /**
     * Returns null for positions outside the list, such as -1 from getAdapterPosition.
     */
    private Account getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0)
            return mValues.get(pos);
        return null;
    }

    /**
     * Binds the row views once and makes a tap on the whole row select it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView accountType;
        private final TextView expired;
        private final TextView remainderAds;
        private final TextView accountActiveAds;
        private final TextView accountExpire;
        private final View viewLine;
        private final TextView price;


        public ViewHolder(View view) {
            super(view);
            this.mView = view;
            this.viewLine = view.findViewById(R.id.viewLine);
            this.accountType = view.findViewById(R.id.accountType);
            this.expired = view.findViewById(R.id.expired);
            this.remainderAds = view.findViewById(R.id.remainderAds);
            this.accountActiveAds = view.findViewById(R.id.accountActiveAds);
            this.accountExpire = view.findViewById(R.id.accountExpire);
            this.price = view.findViewById(R.id.price);
            this.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Single selection: only the entry at the clicked position is set true and all
                    // others false, and every row is notified so the old line clears. With 3 rows
                    // and a tap on row 1, rows 0 and 2 become false and row 1 true; the chosen
                    // account is then reported.
                    for (int i = 0; i < getItemCount(); i++) {
                        if (getItem(i) != null && i == getAdapterPosition()) {
                            getItem(i).setSelected(true);
                            mValues.get(i).setSelected(true);
                        } else {
                            getItem(i).setSelected(false);
                            mValues.get(i).setSelected(false);
                        }
                        notifyItemChanged(i);
                    }
                    onAccountClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
        }

    }
}
