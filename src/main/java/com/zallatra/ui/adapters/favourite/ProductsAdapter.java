/*
 * Shows a RecyclerView list that mixes Ads products, native ad objects and banner rows at fixed
 * positions, and filters that list by a text query. The product layout is chosen by the gridCells
 * setting. getItemViewType picks one of three row kinds, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. Images load through Picasso from the disk cache first and
 * then from the network. Row taps and like toggles go back to the host through
 * OnFavouriteClickListener, with the tapped Ads and its adapter position. The Settings field is
 * rebuilt on each bind and read by the holders' click handlers, and getFilter swaps the displayed
 * list while the original list is kept for resets.
 */
package com.zallatra.ui.adapters.favourite;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Displayed rows come from mValues, which starts as the constructor's list and is replaced only by
 * the filter. The constructor's list is also kept in mValuesOriginal as the base for every filter
 * pass.
 */
public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Layout selector. The values 1, 2 and 3 pick specific product layouts in onCreateViewHolder.
     * Any other value picks the vertical product layout and the grid native-ad layout.
     */
    private int gridCells;
    /**
     * View type codes are returned by getItemViewType and switched on in both onCreateViewHolder
     * and onBindViewHolder, so the three values must stay distinct.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;

    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    private static final int BANNER_ITEM_VIEW_TYPE = 2;

    /**
     * This is the list currently shown. getItemCount, getItem and every bind read it, and
     * publishResults replaces it with each filter result.
     */
    private List<Object> mValues;
    /**
     * This is the same list object the constructor received, so later changes the caller makes to
     * that list appear here too. An empty query restores it as the displayed list.
     */
    private final List<Object> mValuesOriginal;
    private final Activity mContext;
    private OnFavouriteClickListener onFavouriteClickListener;
    /**
     * Created fresh in onBindViewHolder. The holder listeners read it for their login checks,
     * which works because a row can only be tapped after it has been bound.
     */
    private Settings settings;

    /**
     * Stores the one items reference in both mValues and mValuesOriginal. settings stays null
     * until the first bind.
     */
    public ProductsAdapter(List<Object> items, int gridCells, Activity context
            , OnFavouriteClickListener onFavouriteClickListener) {
        mValues = items;
        mValuesOriginal = items;
        mContext = context;
        this.onFavouriteClickListener = onFavouriteClickListener;
        this.gridCells = gridCells;
    }

    @Override
    public int getItemViewType(int position) {
        // The native-ad test runs before the position test, so a UnifiedNativeAd at position 18
        // still gets the ad row, not a banner.
        Object recyclerViewItem = mValues.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }

        // banner rows at multiples of 9 past the first ten items
        if (position >= 10 && position % 9 == 0) {
            // Worked example: position 9 fails the >= 10 test and stays a product row. Positions
            // 18, 27 and 36 become banners, and the item at each is then bound as an Ads banner
            // image.
            return BANNER_ITEM_VIEW_TYPE;
        }

        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Repeats the banner-position formula of getItemViewType without the native-ad check, so it
     * returns true for position 18 whatever the item is. Both formulas must be kept in step.
     */
    public boolean isHeader(int position) {
        return position >= 10 && position % 9 == 0;
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Bounds-checked lookup. Any position outside 0 to size-1 returns null, including -1, which
     * getAdapterPosition gives for a holder with no position. The click handlers below test for
     * that null before casting.
     */
    private Object getItem(int position) {
        if (mValues != null && mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }


    /**
     * Holds one product row's views and wires all its click handlers once, at creation. Each
     * handler looks up the current item through getAdapterPosition, so it follows the holder as
     * RecyclerView recycles it to other positions.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final TextView rate;
        private final TextView date;
        private final TextView add_to_cart;
        private final TextView views;
        private final TextView product_name;
        private final TextView packageName;
        private final View comment;
        private final View chat;
        private final View cart_lay;
        private final TextView price;
        private final TextView currency;
        private final TextView subcategory;
        private final TextView category;
        private final TextView city;
        private final AppCompatImageView person;
        private final AppCompatImageView image;
        private final LikeButton LikeIcon;
        private final ProgressBar progress;
        private final TextView chatCount;
        private final TextView callCount;
        private final TextView commentCount;
        private final TextView images_num;
        private final View call;
        private final View call_view;
        private final AppCompatImageView soldOut;
        private final TextView quantity;

        MenuItemViewHolder(View view) {
            super(view);
            mView = view;
            call_view = mView.findViewById(R.id.call_view);
            product_name = (TextView) mView.findViewById(R.id.product_name);
            packageName = (TextView) mView.findViewById(R.id.packageName);
            rate = (TextView) mView.findViewById(R.id.rate);
            call = (View) mView.findViewById(R.id.call);
            comment = (View) mView.findViewById(R.id.comment);
            add_to_cart = (TextView) mView.findViewById(R.id.add_to_cart);
            cart_lay = (View) mView.findViewById(R.id.cart_lay);
            chatCount = (TextView) mView.findViewById(R.id.chatCount);
            callCount = (TextView) mView.findViewById(R.id.callCount);
            commentCount = (TextView) mView.findViewById(R.id.commentCount);
            chat = (View) mView.findViewById(R.id.chat);
            views = (TextView) mView.findViewById(R.id.views);
            date = (TextView) mView.findViewById(R.id.date);
            price = (TextView) mView.findViewById(R.id.price);
            currency = (TextView) mView.findViewById(R.id.currency);
            person = (AppCompatImageView) mView.findViewById(R.id.person);
            images_num = (TextView) mView.findViewById(R.id.images_num);
            progress = (ProgressBar) mView.findViewById(R.id.image_indicator);
            image = (AppCompatImageView) mView.findViewById(R.id.product_image);
            LikeIcon = (LikeButton) mView.findViewById(R.id.LikeIcon);
            category = (TextView) mView.findViewById(R.id.category);
            subcategory = (TextView) mView.findViewById(R.id.subcategory);
            soldOut = (AppCompatImageView) mView.findViewById(R.id.soldOut);
            quantity = (TextView) mView.findViewById(R.id.quantity);
            city = (TextView) mView.findViewById(R.id.city);
            // Like toggles need a logged-in customer. Otherwise the login screen opens and the
            // stored flag is not changed.
            LikeIcon.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    if (settings.isCustomerLogin()) {
                        ((Ads) getItem(getAdapterPosition())).setIs_like(true);
                        ((Ads) mValues.get(getAdapterPosition())).setIs_like(true);
                        // Rebinding the row makes setLiked in onBindViewHolder show the new
                        // is_like value before the host is told.
                        notifyItemChanged(getAdapterPosition());
                        Tools.playMusic(mContext,1);
                        // Both liked and unLiked report through onWishClick, so the Ads passed
                        // carries the new is_like value that tells the two apart.
                        onFavouriteClickListener.onWishClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                    } else {
                        Tools.goLogin2(mContext);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (settings.isCustomerLogin()) {
                        ((Ads) getItem(getAdapterPosition())).setIs_like(false);
                        ((Ads) mValues.get(getAdapterPosition())).setIs_like(false);
                        notifyItemChanged(getAdapterPosition());
                        Tools.playMusic(mContext,1);
                        onFavouriteClickListener.onWishClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                    } else {
                        Tools.goLogin2(mContext);
                    }
                }
            });
            // Category and subcategory taps open ProductsListActivity in the same way, passing the
            // product's own category object under the key category. Nothing happens when the item
            // or its category is null.
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null && ((Ads) getItem(getAdapterPosition())).getCategory() != null) {
                        Intent intent = new Intent(mContext, ProductsListActivity.class);
                        intent.putExtra("category", ((Ads) getItem(getAdapterPosition())).getCategory());
                        mContext.startActivity(intent);
                    }
                }
            });
            subcategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null && ((Ads) getItem(getAdapterPosition())).getCategory() != null) {
                        Intent intent = new Intent(mContext, ProductsListActivity.class);
                        intent.putExtra("category", ((Ads) getItem(getAdapterPosition())).getCategory());
                        mContext.startActivity(intent);
                    }
                }
            });

            // Person, image-count, call and comment taps go straight to the host after the null
            // check, with no login requirement.
            person.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    onFavouriteClickListener.onPersonClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            images_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    onFavouriteClickListener.onImagesClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    onFavouriteClickListener.onCallClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    onFavouriteClickListener.onCommentClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    // Chat, unlike call or comment, requires a logged-in customer and otherwise
                    // opens the login screen.
                    if (settings.isCustomerLogin()) {
                        onFavouriteClickListener.onChatClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                    } else {
                        Tools.goLogin2(mContext);
                    }
                }
            });
            cart_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) == null) {
                        return;
                    }
                    // Items with a quantity of 0 or less ignore cart taps. The bind step also
                    // greys out this button and shows the out-of-stock text for them.
                    if (((Ads) getItem(getAdapterPosition())).getQuantity() > 0)
                        onFavouriteClickListener.onCartClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                }
            });
            // Tapping anywhere else on the row opens the item through onItemClick.
            this.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onFavouriteClickListener.onItemClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Banner rows show only the Ads item's image. Taps on them are reported through onItemClick,
     * the same callback a product row uses.
     */
    public class BannerItemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView banner_image;
        private final ProgressBar banner_indicator;
        private final View mView;

        BannerItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            banner_image = (AppCompatImageView) mView.findViewById(R.id.banner_image);
            banner_indicator = (ProgressBar) mView.findViewById(R.id.banner_indicator);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onFavouriteClickListener.onItemClick((Ads) getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The type comes from getItemViewType for the same position, so each case must match the
        // holder class that onBindViewHolder casts to.
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeExpressLayoutView = null;
                // gridCells 1, 2 and 3 all use the list ad layout. Only other values get the grid
                // ad layout.
                if (gridCells == 1 || gridCells == 2) {
                    nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_unified_list,
                            parent, false);
                } else if (gridCells == 3) {
                    nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_unified_list,
                            parent, false);
                } else {
                    nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_unified_grid,
                            parent, false);
                }

                // UnifiedNativeAdViewHolder wraps the inflated layout, and onBindViewHolder reads
                // its UnifiedNativeAdView through getAdView.
                return new UnifiedNativeAdViewHolder(nativeExpressLayoutView);
            case BANNER_ITEM_VIEW_TYPE:
                View bannerLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_public_banner,
                        parent, false);

                return new BannerItemViewHolder(bannerLayoutView);

            default:
                // Worked example: gridCells 2 inflates item_ads_public_grid, while 0 or 4 fall
                // through to item_ads_public_vertical.
                int layout = R.layout.item_ads_public_vertical;
                if (gridCells == 1) {
                    layout = R.layout.item_ads_public_grid_simple;
                } else if (gridCells == 2) {
                    layout = R.layout.item_ads_public_grid;
                } else if (gridCells == 3) {
                    layout = R.layout.item_ads_public_list;
                }
                View menuLayoutView = LayoutInflater.from(parent.getContext()).inflate(layout,
                        parent, false);

                return new MenuItemViewHolder(menuLayoutView);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the position, so it matches the type onCreateViewHolder
        // used for this holder.
        int viewType = getItemViewType(position);
        // A new Settings is built on every bind. The holders' login checks and the currency code
        // below both read this field.
        settings = new Settings(mContext);
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // Native ads are filled by populateNativeAdView, and no Ads cast happens on this
                // path.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) mValues.get(position);
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                break;
            case BANNER_ITEM_VIEW_TYPE:
                BannerItemViewHolder bannerItemViewHolder = (BannerItemViewHolder) holder;
                // The item at a banner position is read as an Ads, and only its image is shown.
                Ads banner = (Ads) mValues.get(position);

                // The spinner shows while the image loads and every outcome hides it again. A
                // missing image shows the logo at once.
                if (banner.getImage() != null && !banner.getImage().isEmpty()) {
                    bannerItemViewHolder.banner_indicator.setVisibility(View.VISIBLE);
                    // The first attempt reads only Picasso's disk cache (NetworkPolicy.OFFLINE).
                    // On a miss, onError retries with a normal load that may use the network, and
                    // if that also fails the logo is set.
                    Picasso.with(mContext)
                            .load(Constants.APP_BASE_IMAGE + banner.getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.logo)
                            .into(bannerItemViewHolder.banner_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    bannerItemViewHolder.banner_indicator.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    if (banner.getImage() != null && !banner.getImage().isEmpty()) {
                                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + banner.getImage())
                                                .placeholder(R.drawable.logo)
                                                .into(bannerItemViewHolder.banner_image, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        bannerItemViewHolder.banner_indicator.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        bannerItemViewHolder.banner_image.setImageResource(R.drawable.logo);
                                                        bannerItemViewHolder.banner_indicator.setVisibility(View.GONE);
                                                    }
                                                });
                                    }
                                }
                            });
                } else {
                    bannerItemViewHolder.banner_image.setImageResource(R.drawable.logo);
                    bannerItemViewHolder.banner_indicator.setVisibility(View.GONE);
                }
                break;
            default:
                final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
                final Ads product = (Ads) mValues.get(position);
                // Every field below is set only for products with a non-empty name. For a nameless
                // product, the recycled views keep whatever the previous bind left.
                if (product.getName() != null && !product.getName().isEmpty()) {
                    // Stock state drives several views together: the sold-out badge, the quantity
                    // colour and text, the cart label and the cart background.
                    if (product.getQuantity() > 0) {
                        menuItemHolder.soldOut.setVisibility(View.GONE);
                        menuItemHolder.quantity.setTextColor(mContext.getResources().getColor(R.color.gray));
                        menuItemHolder.add_to_cart.setText(mContext.getResources().getString(R.string.addToCart));
                        menuItemHolder.cart_lay.setBackgroundResource(R.drawable.round_cart_red);
                        // Worked example: quantity 1 gives 1 followed by the itemLeft string, and
                        // quantity 3 gives 3 followed by the itemsLeft string.
                        menuItemHolder.quantity.setText(product.getQuantity() + " " + (product.getQuantity() == 1 ? mContext.getResources().getString(R.string.itemLeft) : mContext.getResources().getString(R.string.itemsLeft)));
                    } else {
                        menuItemHolder.soldOut.setVisibility(View.VISIBLE);
                        menuItemHolder.quantity.setText(mContext.getResources().getString(R.string.OutOfStock));
                        menuItemHolder.add_to_cart.setText(mContext.getResources().getString(R.string.OutOfStock));
                        menuItemHolder.cart_lay.setBackgroundResource(R.drawable.round_cart_gray);
                        menuItemHolder.quantity.setTextColor(mContext.getResources().getColor(R.color.red));
                    }
                    // setLiked restores the heart from the item, which the like listener updated
                    // before it called notifyItemChanged.
                    menuItemHolder.LikeIcon.setLiked(product.isIs_like());
                    // The package label appears only with a non-empty package name and is removed
                    // from the layout otherwise.
                    if (product.getPackage() != null && product.getPackage().getName() != null && !product.getPackage().getName().isEmpty()) {
                        menuItemHolder.packageName.setText(product.getPackage().getName());
                        menuItemHolder.packageName.setVisibility(View.VISIBLE);
                    } else {
                        menuItemHolder.packageName.setVisibility(View.GONE);
                    }
                    menuItemHolder.product_name.setText(product.getName());
                    // Numbers are concatenated with an empty string because setText with an int
                    // argument would treat it as a string resource id.
                    menuItemHolder.rate.setText("" + product.getRate());
                    menuItemHolder.images_num.setText("" + product.getNum_image());
                    // The price text is set as given. The currency code is set separately, from
                    // Settings.
                    menuItemHolder.price.setText(product.getPrice());

                    // subcategory shows the product's category name and category shows that
                    // category's parent name. A missing name makes the view INVISIBLE, so its
                    // space stays reserved in the layout.
                    if (product.getCategory() != null && product.getCategory().getName() != null && !product.getCategory().getName().isEmpty()) {
                        menuItemHolder.subcategory.setText(product.getCategory().getName());
                        menuItemHolder.subcategory.setVisibility(View.VISIBLE);
                    } else {
                        menuItemHolder.subcategory.setVisibility(View.INVISIBLE);
                    }

                    if (product.getCategory() != null && product.getCategory().getCategory() != null && product.getCategory().getCategory().getName() != null && !product.getCategory().getCategory().getName().isEmpty()) {
                        menuItemHolder.category.setText(product.getCategory().getCategory().getName());
                        menuItemHolder.category.setVisibility(View.VISIBLE);
                    } else {
                        menuItemHolder.category.setVisibility(View.INVISIBLE);
                    }
                    // Worked example: city A with region B shows "A - B", and a city without a
                    // region shows just A. With no city name the text is left untouched.
                    if (product.getCity() != null && product.getCity().getName() != null) {
                        menuItemHolder.city.setText(product.getCity().getName());
                        if (product.getRegion() != null && product.getRegion().getName() != null) {
                            menuItemHolder.city.setText(product.getCity().getName() + " - " + product.getRegion().getName());
                        }
                    }

                    // The currency code comes from the user's country in Settings, not from the
                    // product.
                    if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null)
                        menuItemHolder.currency.setText(settings.getCountry().getCurrency_code());
                    // Tools.timeStamp formats created_at for display, and a null or empty value
                    // hides the date.
                    if (product.getCreated_at() != null && !product.getCreated_at().isEmpty()) {
                        menuItemHolder.date.setText(Tools.timeStamp(product.getCreated_at()));
                        menuItemHolder.date.setVisibility(View.VISIBLE);
                    } else {
                        menuItemHolder.date.setVisibility(View.GONE);
                    }
                    // The call button and its companion view appear only when the owner profile
                    // has is_public equal to 1.
                    if (product.getProfile() != null && product.getProfile().getIs_public() == 1) {
                        menuItemHolder.call.setVisibility(View.VISIBLE);
                        menuItemHolder.call_view.setVisibility(View.VISIBLE);
                    } else {
                        menuItemHolder.call.setVisibility(View.GONE);
                        menuItemHolder.call_view.setVisibility(View.GONE);
                    }
                    // The cart area shows only for items with is_online equal to 1.
                    if (product.getIs_online() == 1) {
                        menuItemHolder.cart_lay.setVisibility(View.VISIBLE);
                    } else {
                        menuItemHolder.cart_lay.setVisibility(View.GONE);
                    }
                    // A store_id that is non-null, non-empty and not "0" shows the store's image,
                    // and any other value shows the seller's image. Worked example: a store_id of
                    // "0" or "" falls to the seller branch.
                    if (product.getStore_id() != null && !product.getStore_id().isEmpty() && !product.getStore_id().equals("0")) {
                        if (product.getStore() != null && product.getStore().getImage() != null) {
                            // Uses the same cache-then-network retry as the banner, with
                            // ic_placeholder_store as the final fallback for stores.
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + product.getStore().getImage())
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.ic_placeholder_image)
                                    .into(menuItemHolder.person, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            if (product.getStore() != null && product.getStore().getImage() != null) {
                                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + product.getStore().getImage())
                                                        .placeholder(R.drawable.ic_placeholder_image)
                                                        .into(menuItemHolder.person, new Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                menuItemHolder.person.setImageResource(R.drawable.ic_placeholder_store);

                                                            }
                                                        });
                                            }
                                        }
                                    });
                        } else
                            menuItemHolder.person.setImageResource(R.drawable.ic_placeholder_store);
                    } else {
                        // The seller avatar path mirrors the store path but falls back to
                        // ic_placeholder_image. That same image is also used when there is no
                        // seller image at all.
                        if (product.getSeller() != null && product.getSeller().getImage() != null) {
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + product.getSeller().getImage())
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.ic_placeholder_image)
                                    .into(menuItemHolder.person, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            if (product.getSeller() != null && product.getSeller().getImage() != null) {
                                                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + product.getSeller().getImage())
                                                        .placeholder(R.drawable.ic_placeholder_image)
                                                        .into(menuItemHolder.person, new Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                menuItemHolder.person.setImageResource(R.drawable.ic_placeholder_image);

                                                            }
                                                        });
                                            }
                                        }
                                    });
                        } else
                            menuItemHolder.person.setImageResource(R.drawable.ic_placeholder_image);
                    }
                    // The view counter is always set for named products and shows 0 as 0, unlike
                    // the comment, call and chat counters below.
                    menuItemHolder.views.setText("" + product.getViewers());
                    // The main product image uses the same cache-then-network retry as the banner,
                    // and ends with the logo if both loads fail.
                    if (product.getImage() != null && !product.getImage().isEmpty()) {
                        menuItemHolder.progress.setVisibility(View.VISIBLE);

                        Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + product.getImage())
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .placeholder(R.drawable.logo)
                                .into(menuItemHolder.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        menuItemHolder.progress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        if (product.getImage() != null && !product.getImage().isEmpty()) {
                                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + product.getImage())
                                                    .placeholder(R.drawable.logo)
                                                    .into(menuItemHolder.image, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            menuItemHolder.progress.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            menuItemHolder.image.setImageResource(R.drawable.logo);
                                                            menuItemHolder.progress.setVisibility(View.GONE);
                                                        }
                                                    });
                                        }
                                    }
                                });

                    } else {
                        menuItemHolder.image.setImageResource(R.drawable.logo);
                        menuItemHolder.progress.setVisibility(View.GONE);
                    }
                    // Each of the three counters is hidden when zero and otherwise shows its
                    // count, so 4 comments shows 4.
                    if (product.getComments() == 0) {
                        menuItemHolder.commentCount.setVisibility(View.GONE);
                    } else {
                        menuItemHolder.commentCount.setText(product.getComments() + "");
                        menuItemHolder.commentCount.setVisibility(View.VISIBLE);
                    }
                    if (product.getCalls() == 0) {
                        menuItemHolder.callCount.setVisibility(View.GONE);
                    } else {
                        menuItemHolder.callCount.setText(product.getCalls() + "");
                        menuItemHolder.callCount.setVisibility(View.VISIBLE);
                    }

                    if (product.getChats() == 0) {
                        menuItemHolder.chatCount.setVisibility(View.GONE);
                    } else {
                        menuItemHolder.chatCount.setText(product.getChats() + "");
                        menuItemHolder.chatCount.setVisibility(View.VISIBLE);
                    }

                }
                break;
        }

    }

    /**
     * Copies the headline and body into the ad view, then the optional icon and advertiser. A
     * missing icon or advertiser is made INVISIBLE so the layout keeps its shape.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // getIcon can be null for ads without an icon, which the check below handles.
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd is called last, after every asset view holds its content, and attaches the
        // ad object to this view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter that reads mValuesOriginal and writes mValues. Results
        // therefore always come from the full list, never from an earlier filter result.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter runs performFiltering on a worker thread and publishResults on
                // the UI thread, so only publishResults changes mValues.
                String charString = charSequence.toString();
                List<Object> result;
                // An empty query hands back the original list object itself, with native ads and
                // banner positions included.
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {

                    List<Ads> filteredList = new ArrayList<>();
                    // A non-empty query checks only the Ads items of the original list, and each
                    // one needs a non-null name.
                    for (Object item : mValuesOriginal) {
                        if (!(item instanceof Ads)) {
                            continue;
                        }
                        Ads product = (Ads) item;

                        // Matching is a case-insensitive substring test, first on the product name
                        // and then on its category name. Worked example: the query sho keeps a
                        // product named Shoes, and also one named Lamp whose category is Shoe
                        // Care.
                        if (product.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(product);
                        } else if (product.getCategory() != null && product.getCategory().getName() != null && product.getCategory().getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(product);
                        }
                    }

                    // The double cast through Object lets the List<Ads> be returned as
                    // List<Object>. Generics are erased, so nothing is converted at runtime.
                    result = (List<Object>) (Object) filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the displayed list and redraws every row. View types are then
                // recomputed, so banner positions fall on whichever items now sit at positions 18,
                // 27 and so on.
                mValues = (ArrayList<Object>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
