/*
 * Shows search suggestion strings in a RecyclerView, with each row inflated from the
 * popular-search item layout. Row 0 is styled as a "search for" entry and may show the country
 * image from Settings. Every other row shows the plain string with secondary-text coloring. A tap
 * resolves the holder's adapter position through getItem and passes the string to the
 * OnStringClickListener given at construction.
 */
package com.zallatra.ui.adapters.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.tools.Settings;
import com.zallatra.ui.interfaces.OnStringClickListener;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class SearchAutoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so the adapter sees any later changes the caller makes to this list; a
     * null list gives zero rows.
     */
    private List<String> mValues;
    private final Context mContext;
    OnStringClickListener onStringClickListener;
    /**
     * Reassigned on every bind, but only read while binding row 0.
     */
    Settings settings;
    public SearchAutoAdapter(List<String> items, Context context, OnStringClickListener onStringClickListener) {
        mValues = items;
        mContext = context;
        this.onStringClickListener=onStringClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_popular, parent, false);
        // Runs each time a holder is created, not once per adapter.
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        settings=new Settings(mContext);
        // Row 0 echoes the query: with values ["shoes", "bag"], row 0 reads the searchfor2 string,
        // a space, then "shoes". Clearing the filter removes the tint that later rows put on a
        // holder that gets recycled into this row.
        if (position==0){
            viewHolder.title_tv.setTextColor(mContext.getResources().getColor(R.color.back_color));
            viewHolder.title_tv.setText(mContext.getResources().getString(R.string.searchfor2)+" "+mValues.get(position));
            viewHolder.arrow_img.clearColorFilter();

            // The country image path is appended to Constants.APP_BASE_IMAGE, and the load runs
            // only when both the country and its image are present.
            if (settings.getCountry()!=null&&settings.getCountry().getImage()!=null){
                Picasso.with(mContext).
                        load(Constants.APP_BASE_IMAGE+settings.getCountry().getImage())
                        .into(viewHolder.search_img);
            }
            else {
                viewHolder.arrow_img.setImageResource(R.drawable.ic_search);
            }

        }
        else {
            viewHolder.title_tv.setText(""+mValues.get(position));
            // A recycled holder may still have a pending load from row 0. Cancelling it keeps that
            // image from landing here, and the drawables captured in the holder restore the
            // layout's original icons.
            Picasso.with(mContext).cancelRequest(viewHolder.search_img);
            viewHolder.search_img.setImageDrawable(viewHolder.search_default_drawable);
            viewHolder.arrow_img.setImageDrawable(viewHolder.arrow_default_drawable);
            viewHolder.title_tv.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryText));
            viewHolder.arrow_img.setColorFilter(mContext.getResources().getColor(R.color.colorSecondaryText));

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

    /**
     * Returns null for any position outside the list, including -1 from getAdapterPosition when
     * the holder is no longer bound, so the click handler can skip the tap.
     */
    private String getItem(int position) {

        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView title_tv;
        private final ImageView search_img;
        private final ImageView arrow_img;
        /**
         * Both defaults are captured from the freshly inflated layout so that later binds can undo
         * row-0 changes.
         */
        private final Drawable search_default_drawable;
        private final Drawable arrow_default_drawable;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title_tv = (TextView) view.findViewById(R.id.title_tv);
            search_img = (ImageView) view.findViewById(R.id.search_img);
            arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
            search_default_drawable = search_img.getDrawable();
            arrow_default_drawable = arrow_img.getDrawable();

            bindListener();
        }

        private void bindListener(){
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getItem(getAdapterPosition()) != null) {
                        onStringClickListener.onItemClick(getItem(getAdapterPosition()));
                    }
                }
            });
        }
    }

}
