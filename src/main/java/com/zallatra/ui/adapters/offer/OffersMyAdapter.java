/*
 * Turns a list of Offers into rows of the item_offer_myoffers layout. Each row shows the store
 * name and logo, the offer name and image, view and like counts, a date line with optional city
 * and region, the like state, and a pending or approved status. Images are loaded with Picasso,
 * first from cache and then from the network, ending on a drawable placeholder. ViewHolder wires
 * each row's tap areas to the OnOffers2ClickListener, passing the current item and its adapter
 * position. A like tap changes the Offers object in the shared list in place and then asks
 * RecyclerView to rebind that row.
 */
package com.zallatra.ui.adapters.offer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Offers;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnOffers2ClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

/**
 * Holds the shared list; getItemCount and getItem treat a null list as empty, while
 * onBindViewHolder indexes it directly.
 */
public class OffersMyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mContext;
    /**
     * Receives every row action; it is called without a null check, so a listener must be
     * supplied.
     */
    OnOffers2ClickListener onOffersClickListener;
    private List<Offers> mValues;

    /**
     * The list is kept by reference, not copied, so a like toggle changes the caller's Offers
     * objects.
     */
    public OffersMyAdapter(List<Offers> items, Activity mContext, OnOffers2ClickListener onOffersClickListener) {
        mValues = items;
        this.mContext = mContext;
        this.onOffersClickListener = onOffersClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_myoffers, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        final ViewHolder holder = (ViewHolder) viewHolder;

        // A missing store, a null name or an empty name all clear the text, so a recycled row
        // never keeps the previous offer's store name.
        if (mValues.get(position).getStore() != null && mValues.get(position).getStore().getName() != null && !mValues.get(position).getStore().getName().isEmpty()) {
            holder.brand_name.setText(mValues.get(position).getStore().getName());
        } else {
            holder.brand_name.setText("");
        }

        if (mValues.get(position).getName() != null && !mValues.get(position).getName().isEmpty()) {
            holder.offer_name.setText(mValues.get(position).getName() + "");
        } else {
            holder.offer_name.setText("");
        }

        // The counts are turned into Strings, e.g. 12 shows as "12"; a bare int passed to setText
        // would be read as a string resource id.
        holder.ViewCount.setText(mValues.get(position).getViewers() + "");
        holder.LikeCount.setText(mValues.get(position).getLikes() + "");

        // The date line is only shown when created_at is present and is cleared otherwise. It is then widened step by step:
        // the timestamp alone, then with the city, then with the city and region, e.g.
        // "<time>\t\t(CityA - RegionB)". A region is only shown when a city is shown.
        if (mValues.get(position).getCreated_at() != null && !mValues.get(position).getCreated_at().isEmpty()) {
            holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));

            if (mValues.get(position).getCity() != null && mValues.get(position).getCity().getName() != null && !mValues.get(position).getCity().getName().isEmpty()) {
                holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()) + "\t\t(" + mValues.get(position).getCity().getName() + ")");
                if (mValues.get(position).getRegion() != null && mValues.get(position).getRegion().getName() != null && !mValues.get(position).getRegion().getName().isEmpty()) {
                    holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()) + "\t\t(" + mValues.get(position).getCity().getName() + " - " + mValues.get(position).getRegion().getName() + ")");
                }
            }
        } else {
            holder.date_tv.setText("");
        }


        // Images are loaded from the offline cache first, falling back to the network on failure.
        if (getItem(position) != null && getItem(position).getStore() != null && getItem(position).getStore().getImage() != null && !getItem(position).getStore().getImage().isEmpty()) {
            // NetworkPolicy.OFFLINE makes this first request use only Picasso's cache; a cache
            // miss goes to onError, which makes the real network request.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getStore().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_brands).into(holder.brand_image, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // The item is looked up again because this callback runs after binding has
                    // finished; getItem returns null for a position that no longer fits the list,
                    // so no request is made then.
                    if (getItem(position) != null && getItem(position).getStore() != null && getItem(position).getStore().getImage() != null && !getItem(position).getStore().getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getStore().getImage()).placeholder(R.drawable.ic_brands).into(holder.brand_image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // The network request also failed, so the row keeps the generic
                                // brands icon.
                                holder.brand_image.setImageResource(R.drawable.ic_brands);
                            }
                        });
                    }
                }
            });
        } else {
            // With no store image path, no request is made and the placeholder icon is set
            // directly.
            holder.brand_image.setImageResource(R.drawable.ic_brands);
        }

        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            // The progress indicator stays visible until a load succeeds or the network retry
            // fails.
            holder.offer_image_indicator.setVisibility(View.VISIBLE);

            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo_landscape).into(holder.offer_image, new Callback() {
                @Override
                public void onSuccess() {
                    // The cached copy loaded, so no network request follows and the indicator is
                    // hidden.
                    holder.offer_image_indicator.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo_landscape).into(holder.offer_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.offer_image_indicator.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.offer_image_indicator.setVisibility(View.GONE);
                                // Both the cache and network requests failed; the landscape logo
                                // is shown in place of the offer image.
                                holder.offer_image.setImageResource(R.drawable.logo_landscape);
                            }
                        });
                    }
                }
            });
        } else {
            // With no image path, the indicator is hidden at once and the logo is shown, clearing
            // any image left from a recycled row.
            holder.offer_image_indicator.setVisibility(View.GONE);
            holder.offer_image.setImageResource(R.drawable.logo_landscape);
        }

        // The filled icon marks an offer the user has liked and the black icon marks one they have
        // not; the LikeLay handler sets the same icons when toggling.
        if (mValues.get(position).isIs_like()) {
            holder.LikeIcon.setImageResource(R.drawable.ic_like_social);
        } else {
            holder.LikeIcon.setImageResource(R.drawable.ic_like_social_black);
        }

        // Only an is_active of 0 counts as pending, shown in orange; any other value, including
        // negatives, shows approved.
        if (mValues.get(position).getIs_active() == 0) {
            holder.status.setText(mContext.getResources().getString(R.string.pending));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
        } else {
            holder.status.setText(mContext.getResources().getString(R.string.approved));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.price));
        }
    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();
        else return 0;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range index, e.g. with 3
     * items, positions 3 and -1 both give null. This covers RecyclerView.NO_POSITION (-1), which
     * getAdapterPosition returns while a row has no adapter position.
     */
    private Offers getItem(int position) {
        if (mValues != null)
            if (mValues.size() > position && position >= 0) {
                return mValues.get(position);
            } else {
                return null;
            }
        else {
            return null;
        }
    }

    /**
     * Inner rather than static, so its listeners can reach getItem, notifyItemChanged and the
     * adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final AppCompatImageView more;
        private final TextView ViewCount, LikeCount, brand_name, offer_name, date_tv;
        private final AppCompatImageView brand_image, offer_image, LikeIcon;
        private final View clickLay, ShareLay, LikeLay, CommentLay;
        private final ProgressBar offer_image_indicator;
        private final TextView status;

        /**
         * The lookups assume every id exists in the inflated layout; a missing one would fail when
         * bindListener sets a click listener on it.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;

            offer_name = view.findViewById(R.id.offer_name);
            brand_name = view.findViewById(R.id.brand_name);
            ViewCount = view.findViewById(R.id.ViewCount);
            LikeCount = view.findViewById(R.id.LikeCount);
            LikeIcon = view.findViewById(R.id.LikeIcon);
            date_tv = view.findViewById(R.id.date_tv);
            brand_image = view.findViewById(R.id.brand_image);
            offer_image = view.findViewById(R.id.offer_image);
            clickLay = view.findViewById(R.id.clickLay);
            more = view.findViewById(R.id.more);
            ShareLay = view.findViewById(R.id.ShareLay);
            LikeLay = view.findViewById(R.id.LikeLay);
            CommentLay = view.findViewById(R.id.CommentLay);
            offer_image_indicator = view.findViewById(R.id.offer_image_indicator);
            status = view.findViewById(R.id.status);

            // Listeners are set once per holder, not per bind, so each handler asks
            // getAdapterPosition at click time for the row it currently shows.
            bindListener();
        }

        private void bindListener() {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The more view itself is passed along so the listener has a view to anchor
                    // to, for example a popup.
                    if (getItem(getAdapterPosition()) != null) onOffersClickListener.onMore(more, getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            clickLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) onOffersClickListener.onOffer(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            ShareLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) onOffersClickListener.onShare(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            // Toggles the like locally before telling the listener, e.g. a liked offer with 5
            // likes becomes unliked with 4. The listener therefore receives the already-updated
            // item.
            LikeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null) {
                        if (getItem(getAdapterPosition()).isIs_like()) {
                            getItem(getAdapterPosition()).setIs_like(false);
                            LikeIcon.setImageResource(R.drawable.ic_like_social_black);
                            getItem(getAdapterPosition()).setLikes(getItem(getAdapterPosition()).getLikes() - 1);
                        } else {
                            getItem(getAdapterPosition()).setIs_like(true);
                            LikeIcon.setImageResource(R.drawable.ic_like_social);
                            getItem(getAdapterPosition()).setLikes(getItem(getAdapterPosition()).getLikes() + 1);
                        }
                        // The icon and count are updated at once for quick feedback; the rebind
                        // requested below redraws them from the changed item.
                        LikeCount.setText(getItem(getAdapterPosition()).getLikes() + "");
                        onOffersClickListener.onLike(getItem(getAdapterPosition()), getAdapterPosition());
                        // Runs onBindViewHolder again for this row so the rest of the row matches
                        // the changed Offers object.
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
            CommentLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the other handlers, a click on a row without a valid adapter position
                    // is ignored through getItem's null result.
                    if (getItem(getAdapterPosition()) != null) onOffersClickListener.onComment(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
