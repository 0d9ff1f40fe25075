/*
 * Shows a list of categories as rows, each with a name, a remote image and a checked or unchecked
 * box, and passes row taps to the CategoryClickListener given to the constructor. The caller owns
 * the list and each Category's selected flag. The adapter only reads that flag when binding, so a
 * change made elsewhere shows up once the caller notifies the adapter. Images come through Picasso
 * from Constants.APP_BASE_IMAGE joined to the category's image path, trying the local cache before
 * the network.
 */
package com.zallatra.ui.adapters.filter;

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

public class FilterCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor stores this reference as given, not a copy, and getItemCount treats a null
     * list as empty.
     */
    private List<Category> mValues;
    private final Context mContext;

    /**
     * Called from each row's click handler with the tapped Category and its adapter position.
     */
    CategoryClickListener onCategoryClickListener;

    public FilterCategoryAdapter(List<Category> items, Context context, CategoryClickListener onCategoryClickListener) {
        mValues = items;
        mContext = context;
        this.onCategoryClickListener = onCategoryClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_categories_sub, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vholder, final int position) {
        final ViewHolder holder = (ViewHolder) vholder;
        // A null or empty name is bound as an empty string, so a recycled row does not keep the
        // text of the item it showed before.
        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.name.setText(mValues.get(position).getName());
        } else {
            holder.name.setText("");
        }

        // The URL is a plain concatenation with no separator added: for an image path "cat/a.png"
        // Picasso loads APP_BASE_IMAGE + "cat/a.png".
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            // Try the cached image first, then fall back to the network.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // The second attempt drops the offline-only policy, so Picasso may now
                            // fetch over the network. The item is looked up again through getItem,
                            // which returns null when the bound position is out of range.
                            if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // When the network load fails too, the row ends on
                                                // the logo rather than staying on whatever the
                                                // failed request left.
                                                holder.image.setImageResource(R.drawable.logo);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Cancelling matters for recycled holders: a load started for the row's previous item
            // could otherwise finish later and overwrite the logo.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.logo);
        }

        // The check icon only mirrors the item's selected flag; tapping a row does not change it
        // here.
        if (mValues.get(position).isSelected()) {
            holder.checkbox.setImageResource(R.drawable.ic_checked);
        } else {
            holder.checkbox.setImageResource(R.drawable.ic_unchecked);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder for it.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Looks up the row's views once per inflated layout and reuses them across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView name;
        private final AppCompatImageView image;
        private final ProgressBar progress;
        private final AppCompatImageView checkbox;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            progress = view.findViewById(R.id.progress);
            checkbox = view.findViewById(R.id.checkbox);

            bindListener();
        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // detached or the data changed after the last layout. getItem turns that into
                    // null, so such a tap is ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        onCategoryClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Bounds-checked lookup: with three items, positions 0 to 2 return an item, while 3 or -1
     * return null.
     */
    private Category getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }
}
