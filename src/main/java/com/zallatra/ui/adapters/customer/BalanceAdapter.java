/*
 * Lists balance packages, showing each package's name, points, price and the currency code of the
 * country stored in Settings. onBindViewHolder fills each row from its Balance item, and a tap on
 * the row's buy button passes that item and its current position to the OnBalanceClickListener.
 */
package com.zallatra.ui.adapters.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Balance;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnBalanceClickListener;

import io.github.sporklibrary.Spork;

import java.util.List;

public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Balance> mValues;
    private final Context mContext;
    private OnBalanceClickListener onBalanceClickListener;
    Settings settings;


    public BalanceAdapter(List<Balance> items, final Context ctx, OnBalanceClickListener OnBalanceClickListener) {
        mValues = items;
        mContext = ctx;
        onBalanceClickListener = OnBalanceClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_balance, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;
        settings = new Settings(mContext);

        // Everything depends on the name: when it is null or empty, no view is written in this
        // bind.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.packageName.setText(mValues.get(position).getName());


            // Points get the localized points label appended, e.g. "120" becomes "120 " plus the
            // points string. Null or empty points blank the field.
            if (mValues.get(position).getPoints() != null && !mValues.get(position).getPoints().isEmpty()) {
                holder.packagePoints.setText(mValues.get(position).getPoints() + " " + mContext.getResources().getString(R.string.points));
            } else {
                holder.packagePoints.setText("");
            }

            // The balance view shows the package price string from the nested price object. It is
            // blank when the price object is missing or its string is null or empty.
            if (mValues.get(position).getPrice() != null && mValues.get(position).getPrice().getPrice() != null && !mValues.get(position).getPrice().getPrice().isEmpty()) {
                holder.balance.setText(mValues.get(position).getPrice().getPrice() + "");
            } else {
                holder.balance.setText("");
            }
            // Currency is set only when the stored country has a non-empty code.
            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null && !settings.getCountry().getCurrency_code().isEmpty()) {
                holder.currency.setText("" + settings.getCountry().getCurrency_code());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so bind never indexes a null list.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null for a null list or a position outside 0..size-1, including the -1 that
     * getAdapterPosition returns for an unbound holder.
     */
    private Balance getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView packageName;
        private final TextView balance;
        private final TextView currency;
        private final TextView packagePoints;
        private final TextView buyBalance;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            packageName = view.findViewById(R.id.packageName);

            balance = view.findViewById(R.id.balance);
            currency = view.findViewById(R.id.currency);
            packagePoints = view.findViewById(R.id.packagePoints);
            buyBalance = view.findViewById(R.id.buyBalance);
            bindListener();
        }

        private void bindListener() {

            // The position is read at tap time, so a recycled holder reports the item it currently
            // shows. Taps that resolve to no item are dropped.
            buyBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onBalanceClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
