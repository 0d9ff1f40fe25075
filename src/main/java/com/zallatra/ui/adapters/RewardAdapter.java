/*
 * Lists rewards in a RecyclerView. Each row shows the reward's points with a localized suffix, and
 * its price followed by the currency code of the country held in Settings. Rows read the list
 * directly by position, and a null list is shown as empty.
 */
package com.zallatra.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.data.model.Reward;
import com.zallatra.tools.Settings;

import io.github.sporklibrary.Spork;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced with a new Settings on every bind. It is used only for the currency code.
     */
    Settings settings;
    private List<Reward> mValues;
    private final Context mContext;

    public RewardAdapter(List<Reward> items, Context context) {
        this.mValues = items;
        this.mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView points;
        private final TextView value;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            points = view.findViewById(R.id.points);
            value = view.findViewById(R.id.value);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, parent, false);
        Spork.bind(this);
        return new RewardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder always builds this adapter's ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) holder;

        settings = new Settings(mContext);

        // The points text is written only when the reward has non-empty points. Otherwise this
        // TextView is cleared.
        if (mValues.get(position).getPoint() != null && mValues.get(position).getPoint().getPoints() != null && !mValues.get(position).getPoint().getPoints().isEmpty()) {
            viewHolder.points.setText(mValues.get(position).getPoint().getPoints() + " " + mContext.getResources().getString(R.string.points));
        } else {
            viewHolder.points.setText("");
        }

        // For example, a price of "5" with currency code "USD" shows "5 USD". A null or empty
        // price clears the text, so a recycled row keeps no old value.
        if (mValues.get(position).getPrice() != null && !mValues.get(position).getPrice().isEmpty())
            viewHolder.value.setText(mValues.get(position).getPrice() + " " +  settings.getCountry().getCurrency_code());
        else
            viewHolder.value.setText("");

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing.
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    private Reward getItem(int position) {
        // A position at or beyond the list size gives null instead of an exception.
        if (mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }
}
