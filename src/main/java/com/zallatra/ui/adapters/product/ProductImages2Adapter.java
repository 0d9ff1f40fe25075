/*
 * Shows Slider images in a RecyclerView, with a close button on each row and a check icon on the
 * one selected row. The selection is kept in a static field, so every instance of this adapter
 * shares it, and constructing a new adapter resets it to -1, meaning no selection. Images load
 * from Picasso's cache first, then from the network; the logo is the placeholder and the last
 * fallback. Close and row clicks go to the supplied OnProductImage2ClickListener.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Slider;
import com.zallatra.ui.interfaces.OnProductImage2ClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductImages2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Slider> mValues;
    private final Context mContext;

    /**
     * -1 means no selection; setSelectedIndex does not refresh rows itself, so the caller must
     * notify the adapter before the check icon moves.
     */
    private static int selectedIndex;

    OnProductImage2ClickListener onProductImageClickListener;

    public ProductImages2Adapter(List<Slider> mValues, Context mContext, OnProductImage2ClickListener onProductImageClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.onProductImageClickListener = onProductImageClickListener;
        // Resets the shared selection for every instance, not only this one.
        selectedIndex = -1;
    }

    public void setSelectedIndex(int selectedIndex) {
        ProductImages2Adapter.selectedIndex = selectedIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_product_image, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;

        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            // First attempt is cache-only (NetworkPolicy.OFFLINE); a miss falls through to
            // onError, which retries without that policy.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
              .networkPolicy(NetworkPolicy.OFFLINE)
              .placeholder(R.drawable.logo)
              .into(holder.image, new Callback() {
                  @Override
                  public void onSuccess() {
                  }

                  @Override
                  public void onError() {
                      if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                          Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                            .placeholder(R.drawable.logo)
                            .into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // Both attempts failed, so the logo is left in place as the
                                    // image.
                                    holder.image.setImageResource(R.drawable.logo);
                                }
                            });
                      }
                  }
              });
        } else {
            // Cancelling the pending request stops an earlier load started for this recycled view
            // from replacing the logo later.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.logo);
        }

        // Only the row at selectedIndex shows the check; with selectedIndex 2, rows 0, 1 and 3
        // hide it.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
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
     * Returns null for any position outside the list, including -1 (NO_POSITION); with 3 items,
     * position 3 gives null.
     */
    private Slider getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        } else {
            return null;
        }
    }


    /**
     * Holds the image, close and check views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final AppCompatImageView image;
        private final AppCompatImageView close;
        private final AppCompatImageView check;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image = view.findViewById(R.id.image);
            close = view.findViewById(R.id.close);
            check = view.findViewById(R.id.check);

            bindListener();
        }

        private void bindListener() {

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A NO_POSITION click during removal or rebind gives a null item and is
                    // ignored.
                    if (getItem(getAdapterPosition()) != null)
                        onProductImageClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler has no null check, so onItemClick may receive a null item and
                    // position -1 when the row has no current position.
                    onProductImageClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
