/*
 * Shows Category items as single-choice rows with a radio icon, where the first row is styled as a
 * header with no image or radio icon. onBindViewHolder restyles each recycled row by position,
 * sets the radio icon from the item's selected flag and loads the image with Picasso, first from
 * the local cache and then from the network. A row click in ViewHolder rewrites the selected flag
 * of every item in the shared mValues list, refreshes every row and then reports the clicked item
 * and its position to the CategoryClickListener.
 */
package com.zallatra.ui.adapters.category;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Category;
import com.zallatra.ui.interfaces.CategoryClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class CategorySpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the click handler, which writes each item's selected flag back into this list.
     */
    private List<Category> mValues;
    private final Context mContext;
    CategoryClickListener onCategoryClickListener;
    /**
     * Layout resource inflated for every row, so any layout given must contain the view ids that
     * ViewHolder looks up.
     */
    private int layout;


    public CategorySpinnerAdapter(List<Category> mValues, Context context, int listItemLayout, CategoryClickListener categoryClickListener) {
        this.mValues = mValues;
        this.mContext = context;
        this.onCategoryClickListener = categoryClickListener;
        this.layout = listItemLayout;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder holder = (ViewHolder) holder1;
        // Both branches set visibility, color and size because holders are recycled: a holder last
        // used for row 0 has its image and radio views GONE, and the else branch must make them
        // visible again.
        if (position == 0) {
            holder.image_lay.setVisibility(View.GONE);
            holder.go.setVisibility(View.GONE);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.red3));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font16));
        } else {
            holder.image_lay.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.go.setVisibility(View.VISIBLE);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font13));
        }


        // A null or empty name clears the text, so a recycled row never keeps the previous item's
        // name.
        if (mValues.get(position).getName() != null
                && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName());
        } else {
            holder.name.setText("");
        }
        if (mValues.get(position).isSelected()) {
            holder.go.setImageResource(R.drawable.ic_checked_radio);
        } else {
            holder.go.setImageResource(R.drawable.ic_unchecked_radio);
        }
        // Row 0 never loads an image and falls to the else branch, which hides the spinner and
        // shows the logo.
        if (position != 0 && getItem(position) != null && getItem(position).getImage() != null
                && !getItem(position).getImage().isEmpty()) {// load from cache

            holder.progress.setVisibility(View.VISIBLE);
            // NetworkPolicy.OFFLINE lets Picasso serve only from its cache, so a cache miss lands
            // in onError below, which retries the same URL without that policy.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (getItem(position) != null && getItem(position).getImage() != null
                            && !getItem(position).getImage().isEmpty()) {// load from network
                        // Second attempt may use the network; if it also fails, the spinner is
                        // hidden and the logo drawable replaces the placeholder.
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo).into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.progress.setVisibility(View.GONE);
                                holder.image.setImageResource(R.drawable.logo);
                            }
                        });
                    }
                }
            });
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.logo);
        }

    }


    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than throwing.
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Returns null for any index outside the list, e.g. -1 when a holder has no adapter position,
     * so callers can skip the row.
     */
    private Category getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0)
            return mValues.get(position);
        else
            return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final ImageView image, go;
        private final ProgressBar progress;
        private final View image_lay;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image_lay = mView.findViewById(R.id.image_lay);
            name = (TextView) mView.findViewById(R.id.name);
            go = (ImageView) mView.findViewById(R.id.go);
            image = (ImageView) mView.findViewById(R.id.image);
            progress = (ProgressBar) mView.findViewById(R.id.progress);
            bindListener();
        }


        /**
         * Click is set on the whole row, once per holder, and reads the holder's current adapter
         * position at click time rather than a bound position.
         */
        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A position of -1 gives null here, so a click during a layout change does
                    // nothing.
                    if (getItem(getAdapterPosition()) != null) {
                        // Every index is visited, so after the loop exactly one item is selected;
                        // with three items and a click on index 1, items 0 and 2 become false,
                        // item 1 true, and all three rows are rebound.
                        for (int i = 0; i < getItemCount(); i++) {
                            if (i == getAdapterPosition()) {
                                getItem(i).setSelected(true);
                                mValues.get(i).setSelected(true);
                                notifyItemChanged(i);
                            } else {
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }

                        }

                        // The listener is called after the flags change, so it sees the new
                        // selection already stored in the list.
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
