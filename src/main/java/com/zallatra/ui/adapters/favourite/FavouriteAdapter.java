/*
 * Shows a list of ads in a RecyclerView, inflating one of four row layouts according to the grid
 * mode. Each row shows the ad's text, its counters, its stock state and two images: the product
 * picture and either the store or the seller picture. onBindViewHolder fills each row from
 * mValues. The click listeners built in ViewHolder read the same list and pass the ad and its
 * position to OnFavouriteClickListener. getFilter replaces mValues with a name/category match over
 * mValuesOriginal and refreshes the whole list.
 */
package com.zallatra.ui.adapters.favourite;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductsListActivity;
import com.zallatra.ui.interfaces.OnFavouriteClickListener;
import com.zallatra.utilities.like.LikeButton;
import com.zallatra.utilities.like.OnLikeListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that also implements Filterable, so a search field can narrow the displayed ads without
 * losing the full list.
 */
public class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Activity mContext;
    private OnFavouriteClickListener onFavouriteClickListener;
    /**
     * The list currently displayed. It starts as the constructor's list and is replaced by each
     * filter result, so positions always refer to this list.
     */
    private List<Ads> mValues;
    /**
     * The unfiltered list, used as the source of every filter pass. It is assigned the same
     * reference as mValues, so until a filter runs, both fields point to one list.
     */
    private final List<Ads> mValuesOriginal;
    /**
     * Assigned in onBindViewHolder, not in the constructor. The chat click handler therefore
     * relies on at least one row having been bound first.
     */
    private Settings settings;
    /**
     * Selects the row layout: 1 gives the simple grid, 2 the grid, 3 the list, and any other value
     * the vertical layout.
     */
    private int gridCells;
    /**
     * When true, every row's like button is shown as liked regardless of the ad's own is_like
     * flag.
     */
    private boolean isFavourite;

    public FavouriteAdapter(List<Ads> items, int gridCells, Activity context, boolean isFavourite, OnFavouriteClickListener onFavouriteClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        this.onFavouriteClickListener = onFavouriteClickListener;
        this.gridCells = gridCells;
        this.isFavourite = isFavourite;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflated layout depends only on gridCells, which is fixed at construction, so every
        // row in one adapter shares the same layout and viewType is not used.
        View view=null;
        if(gridCells==1)
           view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads_public_grid_simple, parent, false);
        else if(gridCells==2)
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads_public_grid, parent, false);

        else if(gridCells==3)
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads_public_list, parent, false);

       else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads_public_vertical, parent, false);

        Spork.bind(FavouriteAdapter.this);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // A new Settings is created on every bind and kept in the field, which makes it available
        // to the chat click listener.
        settings = new Settings(mContext);

        // In favourite mode the heart is forced on. After an unlike, notifyItemChanged rebinds the
        // row and turns it back on, while the listener still receives the unlike.
        if(isFavourite){
            viewHolder.LikeIcon.setLiked(true);
        }else {
            viewHolder.LikeIcon.setLiked(mValues.get(position).isIs_like());
        }

        // All row content is bound only when the ad has a non-empty name. For an ad without a
        // name, nothing is set, and a recycled view keeps whatever the previous ad put into it.
        if(mValues.get(position).getName()!=null && !mValues.get(position).getName().isEmpty()){
            // The cart area is shown only for ads whose is_online value is exactly 1.
            if (mValues.get(position).getIs_online() == 1) {
                viewHolder.cart_lay.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cart_lay.setVisibility(View.GONE);
            }

            if(mValues.get(position).getPackage()!=null &&
                    mValues.get(position).getPackage().getName()!=null &&
                    !mValues.get(position).getPackage().getName().isEmpty()){
                viewHolder.packageName.setText(mValues.get(position).getPackage().getName());
                viewHolder.packageName.setVisibility(View.VISIBLE);
            }else {
                viewHolder.packageName.setVisibility(View.GONE);
            }

            viewHolder.product_name.setText(mValues.get(position).getName());
            // Numeric values are turned into text by concatenating them with an empty string. For
            // example, 4 images becomes "4".
            viewHolder.images_num.setText(mValues.get(position).getNum_image() + "");
            viewHolder.rate.setText(mValues.get(position).getRate() + "");
            viewHolder.price.setText(mValues.get(position).getPrice());

            if(mValues.get(position).getCategory()!=null
                    && mValues.get(position).getCategory().getName()!=null
                    && !mValues.get(position).getCategory().getName().isEmpty()){
                viewHolder.subcategory.setText(mValues.get(position).getCategory().getName());
                viewHolder.subcategory.setVisibility(View.VISIBLE);
            }else {
                viewHolder.subcategory.setVisibility(View.GONE);
            }

            // This visibility test checks the category's own name, but the text set comes from the
            // category's parent category.
            if(mValues.get(position).getCategory()!=null
                    && mValues.get(position).getCategory().getCategory()!=null
                    && mValues.get(position).getCategory().getName()!=null
                    && !mValues.get(position).getCategory().getName().isEmpty()){
                viewHolder.category.setText(mValues.get(position).getCategory().getCategory().getName());
                viewHolder.category.setVisibility(View.VISIBLE);
            }else {
                viewHolder.category.setVisibility(View.GONE);
            }

            // The currency code comes from the stored country settings, not from the ad. When it
            // is missing, the view keeps its previous text.
            if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null) {
                viewHolder.currency.setText(settings.getCountry().getCurrency_code());
            }

            if(mValues.get(position).getCreated_at()!=null && !mValues.get(position).getCreated_at().isEmpty()){
                viewHolder.date.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
                viewHolder.date.setVisibility(View.VISIBLE);
            }else {
                viewHolder.date.setVisibility(View.GONE);
            }

            // The city line reads "<city>" or, when a region name is also present, "<city> -
            // <region>". With no city name, the view is left unchanged.
            if (mValues.get(position).getCity() != null && mValues.get(position).getCity().getName() != null) {
                viewHolder.city.setText(mValues.get(position).getCity().getName());

                if (mValues.get(position).getRegion() != null && mValues.get(position).getRegion().getName() != null) {
                    viewHolder.city.setText(mValues.get(position).getCity().getName() + " - " + mValues.get(position).getRegion().getName());
                }

            }

            // The call button and its divider appear only when the ad's profile has is_public
            // equal to 1.
            if (mValues.get(position).getProfile() != null && mValues.get(position).getProfile().getIs_public() == 1) {
                viewHolder.call.setVisibility(View.VISIBLE);
                viewHolder.call_view.setVisibility(View.VISIBLE);
            } else {
                viewHolder.call.setVisibility(View.GONE);
                viewHolder.call_view.setVisibility(View.GONE);
            }

            // A store_id that is non-empty and not "0" means the ad belongs to a store, so the
            // store picture is shown. Otherwise the seller picture is used.
            if (getItem(position) != null && mValues.get(position).getStore_id() != null && !mValues.get(position).getStore_id().isEmpty() && !mValues.get(position).getStore_id().equals("0")) {

                if (getItem(position) != null && getItem(position).getStore() != null && getItem(position).getStore().getImage() != null && !getItem(position).getStore().getImage().isEmpty()) {
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    // The first attempt uses NetworkPolicy.OFFLINE, which serves the picture only
                    // from Picasso's cache. On a cache miss, onError falls through to a normal
                    // network load.
                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getStore().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_store).into(viewHolder.person, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            // The ad is looked up again at callback time because the row may have
                            // been rebound or the list filtered while the cached load was pending.
                            if (getItem(position) != null && getItem(position).getStore() != null && getItem(position).getStore().getImage() != null && !getItem(position).getStore().getImage().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getStore().getImage()).placeholder(R.drawable.ic_placeholder_store).into(viewHolder.person, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        viewHolder.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // When the network load also fails, the spinner is hidden
                                        // and the store placeholder is set explicitly.
                                        viewHolder.progress.setVisibility(View.GONE);
                                        viewHolder.person.setImageResource(R.drawable.ic_placeholder_store);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    viewHolder.person.setImageResource(R.drawable.ic_placeholder_store);
                }
            } else {
                // Same cache-then-network sequence as the store branch, but with the seller's
                // image and the generic image placeholder.
                if (getItem(position) != null && getItem(position).getSeller() != null && getItem(position).getSeller().getImage() != null && !getItem(position).getSeller().getImage().isEmpty()) {
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getSeller().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(viewHolder.person, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            if (getItem(position) != null && getItem(position).getSeller() != null && getItem(position).getSeller().getImage() != null && !getItem(position).getSeller().getImage().isEmpty()) {
                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getSeller().getImage()).placeholder(R.drawable.ic_placeholder_image).into(viewHolder.person, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        viewHolder.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        viewHolder.progress.setVisibility(View.GONE);
                                        viewHolder.person.setImageResource(R.drawable.ic_placeholder_image);
                                    }
                                });
                            }
                        }
                    });
                } else {

                    viewHolder.person.setImageResource(R.drawable.ic_placeholder_image);
                }
            }


            viewHolder.views.setText(mValues.get(position).getViewers() + "");


            // The product image uses the same two-step load: cache only first, then network. If
            // both fail, the app logo is shown.
            if (getItem(position) != null && getItem(position).getImage() != null && !mValues.get(position).getImage().isEmpty()) {
                viewHolder.progress.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).into(viewHolder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        // When the ad no longer has an image at retry time, no second request is
                        // made, and the progress bar stays visible.
                        if (getItem(position) != null && getItem(position).getImage() != null && !mValues.get(position).getImage().isEmpty()) {
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + mValues.get(position).getImage()).into(viewHolder.image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    viewHolder.progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    viewHolder.image.setImageResource(R.drawable.logo);
                                    viewHolder.progress.setVisibility(View.GONE);
                                }
                            });
                        }

                    }
                });
            } else {
                // Any pending Picasso request for this ImageView is cancelled first, so an earlier
                // load for a recycled row cannot overwrite the logo.
                Picasso.with(mContext).cancelRequest(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.logo);
                viewHolder.progress.setVisibility(View.GONE);
            }

            // A count of zero hides the badge instead of showing "0". The same rule applies to
            // calls and chats below.
            if (mValues.get(position).getComments() == 0) {
                viewHolder.commentCount.setVisibility(View.GONE);
            } else {
                viewHolder.commentCount.setText(mValues.get(position).getComments() + "");
                viewHolder.commentCount.setVisibility(View.VISIBLE);
            }


            if (mValues.get(position).getCalls() == 0) {
                viewHolder.callCount.setVisibility(View.GONE);
            } else {
                viewHolder.callCount.setText(mValues.get(position).getCalls() + "");
                viewHolder.callCount.setVisibility(View.VISIBLE);
            }


            if (mValues.get(position).getChats() == 0) {
                viewHolder.chatCount.setVisibility(View.GONE);
            } else {
                viewHolder.chatCount.setText(mValues.get(position).getChats() + "");
                viewHolder.chatCount.setVisibility(View.VISIBLE);
            }


            // Stock decides the cart styling. With a positive quantity, the row gets a red cart,
            // "add to cart" text and a gray count. With zero or a negative quantity, it gets a
            // gray cart, "out of stock" text in red and the sold-out badge.
            if (mValues.get(position).getQuantity() > 0) {
                viewHolder.soldOut.setVisibility(View.GONE);
                viewHolder.add_to_cart.setText(mContext.getResources().getString(R.string.addToCart));
                viewHolder.cart_lay.setBackgroundResource(R.drawable.round_cart_red);
                viewHolder.quantity.setTextColor(mContext.getResources().getColor(R.color.gray));
                // The singular string is used only for exactly 1. For example, quantity 1 shows "1
                // " plus itemLeft, and quantity 3 shows "3 " plus itemsLeft.
                viewHolder.quantity.setText(mValues.get(position).getQuantity() + " " + (mValues.get(position).getQuantity() == 1 ? mContext.getResources().getString(R.string.itemLeft) : mContext.getResources().getString(R.string.itemsLeft)));
            } else {
                viewHolder.soldOut.setVisibility(View.VISIBLE);
                viewHolder.add_to_cart.setText(mContext.getResources().getString(R.string.OutOfStock));
                viewHolder.cart_lay.setBackgroundResource(R.drawable.round_cart_gray);
                viewHolder.quantity.setTextColor(mContext.getResources().getColor(R.color.red));
                viewHolder.quantity.setText(mContext.getResources().getString(R.string.OutOfStock));
            }


        }


    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mValues != null ? mValues.size() : 0;
    }


    /**
     * Returns null for any position outside the current list, including the -1 that
     * getAdapterPosition gives for a row that is no longer in the adapter. This is why every click
     * handler tests it first.
     */
    private Ads getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }

        return null;
    }


    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. It holds no state of its own and works only on
        // mValuesOriginal and mValues.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Ads> result;
                // An empty query restores the original list itself, not a copy.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {

                    List<Ads> filteredList = new ArrayList<>();

                    for (Ads row : mValuesOriginal) {

                        // keep ads whose name or category name contains the query
                        boolean nameMatches = row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase());
                        // Both fields are lower-cased before the substring test, so matching
                        // ignores case. For example, query "Sho" keeps an ad named "running
                        // shoes". An ad with a null name can still match through its category.
                        boolean categoryMatches = row.getCategory() != null && row.getCategory().getName() != null
                                && row.getCategory().getName().toLowerCase().contains(charString.toLowerCase());
                        if (nameMatches || categoryMatches) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list and redraws every row. Positions that listeners
                // receive after this point refer to the filtered list.
                mValues = (ArrayList<Ads>) results.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Inner class, so its listeners can reach the adapter's list, context, settings and click
     * listener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final LikeButton LikeIcon;
        private final AppCompatImageView image;
        private final ProgressBar progress;
        private final TextView product_name;
        private final TextView packageName;
        private final TextView category;
        private final TextView subcategory;
        private final TextView rate;
        private final TextView images_num;
        private final View call;
        private final View comment;
        private final TextView callCount;
        private final TextView commentCount;
        private final TextView chatCount;
        private final View chat;
        private final TextView views;
        private final TextView price;
        private final TextView currency;
        private final TextView city;
        private final TextView date;
        //Cart
        private final View cart_lay;
        private final TextView add_to_cart;
        private final TextView quantity;
        private final AppCompatImageView soldOut;
        //profile
        private final AppCompatImageView person;
        private final View call_view;

        /**
         * Looks up every child view once per holder. All ids are expected in each of the four row
         * layouts, because the bind code uses the views without null checks.
         */
        public ViewHolder(View v) {
            super(v);
            mView = v;
            call_view = v.findViewById(R.id.call_view);
            product_name = v.findViewById(R.id.product_name);
            packageName = v.findViewById(R.id.packageName);
            add_to_cart = v.findViewById(R.id.add_to_cart);
            cart_lay = v.findViewById(R.id.cart_lay);
            rate = v.findViewById(R.id.rate);
            call = v.findViewById(R.id.call);
            comment = v.findViewById(R.id.comment);
            callCount = v.findViewById(R.id.callCount);
            commentCount = v.findViewById(R.id.commentCount);
            chatCount = v.findViewById(R.id.chatCount);
            chat = v.findViewById(R.id.chat);
            views = v.findViewById(R.id.views);
            date = v.findViewById(R.id.date);
            price = v.findViewById(R.id.price);
            city = v.findViewById(R.id.city);
            currency = v.findViewById(R.id.currency);
            quantity = v.findViewById(R.id.quantity);
            person = v.findViewById(R.id.person);
            images_num = v.findViewById(R.id.images_num);
            progress = v.findViewById(R.id.image_indicator);
            image = v.findViewById(R.id.product_image);
            LikeIcon = v.findViewById(R.id.LikeIcon);
            category = v.findViewById(R.id.category);
            subcategory = v.findViewById(R.id.subcategory);
            soldOut = v.findViewById(R.id.soldOut);
            // Listeners are attached once per holder, not on every bind. Each handler therefore
            // resolves the current ad through getAdapterPosition when it runs.
            bindListener();
        }


        private void bindListener() {

            LikeIcon.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Ignores the event if the row no longer maps to an ad in the current list.
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    // getItem returns the same object as mValues.get, so both lines set the flag
                    // on one ad.
                    getItem(getAdapterPosition()).setIs_like(true);
                    mValues.get(getAdapterPosition()).setIs_like(true);
                    // Rebinding the row makes the heart match the updated flag, or keeps it on in
                    // favourite mode.
                    notifyItemChanged(getAdapterPosition());
                    Tools.playMusic(mContext,1);
                    // The same callback is used for like and unlike. The receiver tells them apart
                    // by the ad's is_like value, which has already been updated.
                    onFavouriteClickListener.onWishClick(getItem(getAdapterPosition()), getAdapterPosition());
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    getItem(getAdapterPosition()).setIs_like(false);
                    mValues.get(getAdapterPosition()).setIs_like(false);
                    notifyItemChanged(getAdapterPosition());
                    Tools.playMusic(mContext,1);
                    onFavouriteClickListener.onWishClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });



            // Tapping either the category or the subcategory label opens the product list with the
            // ad's direct category.
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getCategory() != null) {
                        Intent mainCategoryIntent = new Intent(mContext, ProductsListActivity.class);
                        mainCategoryIntent.putExtra("category", getItem(getAdapterPosition()).getCategory());
                        mContext.startActivity(mainCategoryIntent);
                    }
                }
            });

            subcategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getCategory() != null) {
                        Intent mainCategoryIntent = new Intent(mContext, ProductsListActivity.class);
                        mainCategoryIntent.putExtra("category", getItem(getAdapterPosition()).getCategory());
                        mContext.startActivity(mainCategoryIntent);
                    }
                }
            });


            person.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        onFavouriteClickListener.onPersonClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });
            images_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        onFavouriteClickListener.onImagesClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        onFavouriteClickListener.onCallClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        onFavouriteClickListener.onCommentClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        // Chat is passed on only for a logged-in customer. Otherwise the login
                        // screen is opened instead.
                        if (settings.isCustomerLogin()) {
                            onFavouriteClickListener.onChatClick(getItem(getAdapterPosition()), getAdapterPosition());
                        } else {
                            Tools.goLogin2(mContext);
                        }
                    }
                }
            });
            cart_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cart taps are ignored when the ad is out of stock, which matches the gray
                    // styling set in onBindViewHolder.
                    if(getItem(getAdapterPosition())!=null && getItem(getAdapterPosition()).getQuantity()>0){
                        onFavouriteClickListener.onCartClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            // A tap anywhere else on the row reports a general item click.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getItem(getAdapterPosition())!=null){
                        onFavouriteClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }


}
