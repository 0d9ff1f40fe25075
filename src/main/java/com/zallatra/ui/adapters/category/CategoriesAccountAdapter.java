/*
 * Binds a list of Category objects to RecyclerView rows inflated from a caller-chosen layout. Each
 * row shows a name, an optional ads-count badge, an icon and, for the item_category_account
 * layout, a selection line. The name and icon come from the item's nested category when that has a
 * non-empty name, otherwise from the item itself, and a row with neither shows blank text and the
 * logo. Icons load through Picasso from its cache first, then over the network on a miss, then
 * fall back to the logo, toggling a progress spinner along the way. Tapping a row marks only that
 * item selected in the shared list, rebinds every row so the line moves, and then reports the item
 * and its position to the listener.
 */
package com.zallatra.ui.adapters.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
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

public class CategoriesAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list held by reference, not copied, so the selection flags written on click land in
     * the caller's own Category objects.
     */
    private List<Category> mValues;
    private final Context mContext;
    /**
     * Receives the clicked item and its adapter position, called only after the selection flags
     * have been updated.
     */
    CategoryClickListener onCategoryClickListener;
    /**
     * Layout resource inflated for every row; onBindViewHolder compares it with
     * R.layout.item_category_account to decide whether the selection line is managed.
     */
    private int layout;


    public CategoriesAccountAdapter(List<Category> items, Context context, int layout, CategoryClickListener onCategoryClickListener) {
        mValues = items;
        mContext = context;
        this.layout = layout;
        this.onCategoryClickListener=onCategoryClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;

        // The badge appears only for a positive count, e.g. 5 ads shows "5", while 0 or less hides
        // it with GONE so it takes no space; the else branch also clears a badge left on a
        // recycled row.
        if (mValues.get(position).getAds()>0){
            holder.adsCount.setText(""+mValues.get(position).getAds());
            holder.adsCount.setVisibility(View.VISIBLE);
        }else {
            holder.adsCount.setVisibility(View.GONE);
        }

        // First case: the nested category exists and has a non-empty name, so its name and icon
        // are used; a null nested category or blank name falls through to the item's own name
        // below.
        if ((mValues.get(position).getCategory()!=null)&&(mValues.get(position).getCategory().getName()!=null)  && (!mValues.get(position).getCategory().getName().isEmpty())) {
            holder.name.setText(mValues.get(position).getCategory().getName());

            if ((mValues.get(position).getCategory().getIcon()!=null) && (!mValues.get(position).getCategory().getIcon().isEmpty())) {
                // The spinner stays visible until one of the Picasso callbacks hides it.
                holder.progress.setVisibility(View.VISIBLE);
                // NetworkPolicy.OFFLINE limits this first attempt to Picasso's cache, so a cached
                // icon appears without a network request; a cache miss lands in onError.
                Picasso.with(mContext)
                        .load(Constants.APP_BASE_IMAGE + mValues.get(position).getCategory().getIcon())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // The retry drops the offline policy so Picasso may fetch the icon
                                // over the network; if that also fails the spinner is hidden and
                                // the logo is shown.
                                if ((mValues.get(position).getCategory().getIcon() != null) && (!mValues.get(position).getCategory().getIcon().isEmpty())) {
                                    Picasso.with(mContext)
                                            .load(Constants.APP_BASE_IMAGE + mValues.get(position).getCategory().getIcon())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.image, new Callback() {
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
            }

            // getItem returns null instead of throwing for an out-of-range position. When the
            // nested icon is missing or empty, the else branch hides the spinner and sets the logo
            // so a recycled row does not keep the previous row's picture.
            if ((getItem(position)!=null) &&(getItem(position)!=null)
                    && (getItem(position).getCategory()!=null)
                    && (getItem(position).getCategory().getIcon()!=null)
                    && (!getItem(position).getCategory().getIcon().isEmpty())) {
                holder.progress.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(Constants.APP_BASE_IMAGE + getItem(position).getCategory().getIcon())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // The callback runs later than the bind, so the item is looked up
                                // again through the bounds-checked getItem before retrying with
                                // network access.
                                if ((getItem(position)!=null) &&(getItem(position)!=null)
                                        && (getItem(position).getCategory()!=null)
                                        && (getItem(position).getCategory().getIcon()!=null)
                                        && (!getItem(position).getCategory().getIcon().isEmpty())) {
                                    Picasso.with(mContext)
                                            .load(Constants.APP_BASE_IMAGE + getItem(position).getCategory().getIcon())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.image, new Callback() {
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

        }else if ((mValues.get(position).getName()!=null)  && (!mValues.get(position).getName().isEmpty())) {
            // Second case: no usable nested category name, so the item's own name and its own icon
            // are shown.
            holder.name.setText(mValues.get(position).getName());

            if ((getItem(position)!=null)  ) {
                // A missing or empty own icon shows the logo with the spinner hidden; otherwise
                // the same cache-first, then network, then logo sequence is used.
                if (getItem(position).getIcon() != null && !getItem(position).getIcon().isEmpty()) {
                    holder.progress.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(Constants.APP_BASE_IMAGE + getItem(position).getIcon())
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.logo)
                            .into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    if ((getItem(position)!=null)  && (getItem(position).getIcon() != null) && (!getItem(position).getIcon().isEmpty())) {
                                        Picasso.with(mContext)
                                                .load(Constants.APP_BASE_IMAGE + getItem(position).getIcon())
                                                .placeholder(R.drawable.logo)
                                                .into(holder.image, new Callback() {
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
        } else {
            // Third case: neither name is usable. Any pending Picasso request for this ImageView
            // is cancelled first so a load started for an earlier binding cannot replace the logo
            // set here.
            holder.name.setText("");
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.logo);
        }

        // Only the item_category_account layout manages the selection line; with other layouts
        // viewLine is left untouched. The line follows the item's selected flag, which the click
        // listener sets.
        if (layout==R.layout.item_category_account){
            if (mValues.get(position).isSelected()){
                holder.viewLine.setVisibility(View.VISIBLE);
            }else {
                holder.viewLine.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of failing.
        if (mValues != null) {
            return mValues.size();
        } else {

            return 0;
        }
    }

    /**
     * Bounds-checked lookup: returns null for a null list or for a position outside 0..size-1,
     * e.g. -1 (RecyclerView.NO_POSITION) or size, rather than throwing.
     */
    private Category getItem(int position) {
        if (mValues != null) {
            if (mValues.size() > position && position >= 0) {
                return mValues.get(position);
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * Looks up the row's child views once per inflated row so binding does not search the view
     * tree again; findViewById gives null for viewLine in layouts without that id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final TextView adsCount;
        private final ProgressBar progress;
        private final AppCompatImageView image;
        private final View viewLine;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            viewLine = view.findViewById(R.id.viewLine);
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            progress = view.findViewById(R.id.progress);
            adsCount = view.findViewById(R.id.adsCount);
            // The click listener is attached once per holder, not on each bind, and reads the
            // current position at click time through getAdapterPosition.
            bindListener();
        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks while the row has no valid adapter position, for which
                    // getItem returns null.
                    if (getItem(getAdapterPosition())!=null) {
                        // Exactly one item ends up selected: tapping position 2 of 4 sets item 2
                        // to true and items 0, 1 and 3 to false, and notifyItemChanged on each
                        // index rebinds it so the line follows the flag.
                        for (int i = 0; i < getItemCount(); i++) {
                            if (getItem(i)!=null  ) {
                                if (i == getAdapterPosition()) {
                                    getItem(i).setSelected(true);
                                    mValues.get(i).setSelected(true);
                                } else {
                                    getItem(i).setSelected(false);
                                    mValues.get(i).setSelected(false);
                                }
                                notifyItemChanged(i);
                            }
                            else
                            {
                                getItem(i).setSelected(false);
                                mValues.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }

                        }
                        // Called after the loop, so the listener already sees the new selection in
                        // the list.
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()),getAdapterPosition());
                    }

                }
            });
        }
    }
}
