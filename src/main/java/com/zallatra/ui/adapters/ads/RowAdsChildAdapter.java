/*
 * Displays the items of one home-screen row as image tiles, each with a single text label. The row
 * type id, fixed at construction, decides whether the label shows a price with the selected
 * country's currency code, is hidden, or shows the item name. Images load through Picasso, first
 * from the cache and then from the network. A tap on a tile passes the item and its position to
 * the RowChildClickListener supplied by the parent adapter.
 */
package com.zallatra.ui.adapters.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.RowItemsData;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.RowChildClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class RowAdsChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Recreated on each bind, so a changed country shows up in the currency code the next time a
     * tile is bound.
     */
    Settings settings;
    private List<RowItemsData> mValues;
    private RowChildClickListener rowChildClickListener;
    /**
     * Type id of the parent row, used only to choose the label.
     */
    private int type;

    public RowAdsChildAdapter(List<RowItemsData> mValues, int type, Context mContext, RowChildClickListener rowChildClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.rowChildClickListener = rowChildClickListener;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_sub_price, parent, false);
        Spork.bind(this);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holder1 = (ViewHolder) holder;

        settings=new Settings(mContext);
        // Type 2 shows the price with currency, type 5 hides the label, others show the name
        if (type == 2) {
            if (mValues.get(position).getPrice() != null && !mValues.get(position).getPrice().isEmpty()) {

                // For example, price "120" with currency code "EUR" gives "120 EUR"; with no
                // country it gives "120 " and keeps the trailing space.
                holder1.price.setText(mValues.get(position).getPrice() + " " + (settings.getCountry()!=null?settings.getCountry().getCurrency_code():""));
            } else {
                // A missing price clears the label so that a recycled tile does not show an old
                // value.
                holder1.price.setText("");
            }
            holder1.price.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            holder1.price.setVisibility(View.GONE);
        } else {
            holder1.price.setVisibility(View.VISIBLE);
            if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {

                // Prefixing an empty string builds the label text from the name; a null or empty
                // name clears the label instead.
                holder1.price.setText("" + mValues.get(position).getName());
            } else {
                holder1.price.setText("");
            }


        }


        // The logo is both the placeholder and the final fallback when neither the cache-only
        // request nor the later network request succeeds.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(holder1.image, new Callback() {
                @Override
                public void onSuccess() {

                    // The spinner is hidden on each outcome, success or failure.
                    holder1.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {


                    // The item is rechecked through getItem because this callback runs after the
                    // request, when the position may no longer be in the list.
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo).into(holder1.image, new Callback() {
                            @Override
                            public void onSuccess() {

                                holder1.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder1.progress.setVisibility(View.GONE);
                                holder1.image.setImageResource(R.drawable.logo);
                            }
                        });
                    }
                }
            });
        } else {
            // With no image path, no load is started and the logo is shown right away.
            holder1.progress.setVisibility(View.GONE);
            holder1.image.setImageResource(R.drawable.logo);
        }
    }


    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Returns null for a null list or an index outside the list, including NO_POSITION (-1) from a
     * holder that is no longer bound, so taps on such holders are ignored.
     */
    private RowItemsData getItem(int position) {
        if (mValues == null || mValues.size() <= position || position < 0) {
            return null;
        } else {
            return mValues.get(position);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView price;
        private final RoundedImageView image;
        private final ProgressBar progress;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            price = view.findViewById(R.id.price);
            image = view.findViewById(R.id.image);
            progress = view.findViewById(R.id.progress);
            bindListener();
        }

        /**
         * The listener is attached once per holder and looks up the item at tap time through
         * getAdapterPosition, so it follows the holder when it is reused.
         */
        private void bindListener() {


            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        rowChildClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());

                    }

                }
            });

        }
    }

}
