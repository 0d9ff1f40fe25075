/*
 * Displays countries with a name, a flag and either a phone code or a selection radio, and filters
 * them by name or phone code. type "1" shows the radio and hides the code. Any other type shows
 * the code and hides the radio. mValuesOriginal holds the constructor's list, and filter results
 * replace mValues. Each flag is first tried from Picasso's offline cache, then from the network if
 * that fails, with a default flag shown until one loads. Row clicks pass the country at the
 * current position in mValues to the listener.
 */
package com.zallatra.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Country;
import com.zallatra.ui.interfaces.OnCountryClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<Country> mValues;
    private Context mContext;
    /**
     * Static, so it is shared by every instance. Each constructor resets it to -1, which clears
     * the selection of any adapter already showing. It indexes mValues, so after filtering it
     * refers to a position in the filtered list.
     */
    private static int selectedIndex;
    private List<Country> mValuesOriginal;
    private OnCountryClickListener onCountryClickListener;
    /**
     * Compared with "1" in every bind, so it must not be null.
     */
    String type;


    public CountryAdapter(List<Country> items, Context context, String type, OnCountryClickListener onCountryClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        this.type = type;
        this.onCountryClickListener = onCountryClickListener;
        selectedIndex = -1;
    }


    /**
     * Does not notify the adapter. Rows show the new selection only when they are bound again.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;
        holder.country_name.setText(mValues.get(position).getName());
        if (type.equals("1")) {
            holder.country_code.setVisibility(View.GONE);
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.country_code.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.GONE);
        }
        // -1 means no row is selected. Every other row gets the unchecked icon, so recycled rows
        // drop a stale check.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.selected.setImageResource(R.drawable.ic_radio_button_checked);
        } else {
            holder.selected.setImageResource(R.drawable.ic_radio_button_unchecked);
        }
        // A missing or empty phone code is shown as the fixed fallback "+962".
        if (mValues.get(position).getPhone_code() != null && !mValues.get(position).getPhone_code().isEmpty()) {
            holder.country_code.setText("+" + mValues.get(position).getPhone_code());
        } else {
            holder.country_code.setText("+962");
        }
        // Cancelling the holder's previous load and resetting the image stops a recycled row from
        // showing another country's flag.
        Picasso.with(mContext).cancelRequest(holder.country_flag);
        holder.country_flag.setImageResource(R.drawable.ic_flag_default);
        if (getItem(position) != null)
            if (mValues.get(position).getImage() != null) {
                if (!mValues.get(position).getImage().isEmpty()) {
                    // The first attempt reads only Picasso's offline cache, with no network
                    // access.
                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.ic_flag_default)
                            .into(holder.country_flag, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // On a cache miss, the flag is loaded again with the normal
                                    // network policy. The row is re-checked because the list may
                                    // have changed since this bind.
                                    if (getItem(position) != null)
                                        if (mValues.get(position).getImage() != null) {
                                            if (!mValues.get(position).getImage().isEmpty()) {
                                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage())
                                                        .placeholder(R.drawable.ic_flag_default)
                                                        .into(holder.country_flag, new Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {
                                                                // If the network load also fails, the default flag
                                                                // stays.
                                                                holder.country_flag.setImageResource(R.drawable.ic_flag_default);
                                                            }
                                                        });
                                            }
                                        }
                                }

                            });
                }
            }
    }


    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }


    private Country getItem(int index) {
        // A null list or an index outside 0 to size-1 yields null, so callers can skip the row.
        if (mValues != null) {
            if (mValues.size() > index && index >= 0) {
                return mValues.get(index);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // Filter Class
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Country> filtered;
                // An empty query returns the original list instance itself.
                if (charString.isEmpty()) {
                    filtered = mValuesOriginal;
                } else {
                    List<Country> filteredList = new ArrayList<>();
                    for (Country row : mValuesOriginal) {
                        // match on name or phone code
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || (row.getPhone_code() != null && row.getPhone_code().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast requires the constructor's list to be an ArrayList, since an empty
                // query returns that same list.
                mValues = (ArrayList<Country>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView country_code;
        private final TextView country_name;
        private final View mView;
        private final ImageView country_flag;
        private final ImageView selected;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            selected = view.findViewById(R.id.selected);
            country_code = view.findViewById(R.id.country_code);
            country_name = view.findViewById(R.id.country_name);
            country_flag = view.findViewById(R.id.country_flag);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clicks made while the row has no valid position find no country and are
                    // ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        onCountryClickListener.onCountry(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });
        }

    }
}
