/*
 * Shows a list of Cart entries as RecyclerView rows, filling in the product, its store or seller,
 * location, price, quantity, size and color, and passes row actions to a CartClickListener.
 * onBindViewHolder reads each Cart's product fields into the row. It loads store, seller and
 * product images with Picasso, first from the cache only and then, if that fails, from the
 * network. ViewHolder wires its click listeners once when it is created, and each listener looks
 * up its Cart through getItem(getAdapterPosition()), so a recycled holder acts on whatever entry
 * it shows at click time. Quantity changes go through a CartDialog picker that writes the new
 * number into the Cart, redraws the row and reports to the listener. Wish toggles only flip a
 * flag, and deletions are only reported: the adapter never adds or removes list entries.
 */
package com.zallatra.ui.adapters.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Cart;
import com.zallatra.tools.Settings;
import com.zallatra.tools.TextTransformer;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.interfaces.CartClickListener;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.CartDialog;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.like.LikeButton;
import com.zallatra.utilities.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

/**
 * The adapter holds a single ViewHolder type, so every holder it creates and binds is a
 * CartAdapter.ViewHolder.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, and rows are read from it by position. A null list gives zero
     * rows through getItemCount.
     */
    private List<Cart> mValues;
    private final Activity mContext;
    CartClickListener onCartClickListener;
    /**
     * This is adapter-wide, not per row: each bind overwrites it with that row's quantity, and a
     * picker submit overwrites it with the chosen value.
     */
    private int Quantity = 1;
    /**
     * Holds the value most recently submitted from the quantity picker.
     */
    private int countText = 0;
    /**
     * The picker's starting value, recomputed from the clicked row's Cart each time the quantity
     * control is tapped.
     */
    private int count = 1;
    /**
     * Rebuilt from mContext on every bind and read only for the currency code.
     */
    Settings settings;

    /**
     * The list reference is stored as given, so later changes the caller makes to it show up here
     * once the adapter is notified.
     */
    public CartAdapter(List<Cart> mValues, Activity mContext, CartClickListener onCartClickListener) {
        this.mValues = mValues;
        this.mContext = mContext;
        this.onCartClickListener = onCartClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        final CartAdapter.ViewHolder viewHolder = (CartAdapter.ViewHolder) holder;
        settings = new Settings(mContext);

        // When the Cart has no product, only price, quantity, currency, size and color are set.
        // The name, store, address, description, city and image views keep whatever a recycled
        // holder last showed.
        if (mValues.get(position).getProduct() != null) {

            // A null or empty name is written as empty text so that a recycled row does not keep
            // the previous product's name.
            if (mValues.get(position).getProduct().getName() != null && !mValues.get(position).getProduct().getName().isEmpty()) {
                viewHolder.product_name.setText(mValues.get(position).getProduct().getName());
            } else {
                viewHolder.product_name.setText("");
            }

            // The heart state comes from the product flag, which the like listeners set before
            // calling notifyItemChanged, so a rebind shows the new state.
            viewHolder.add_to_wish.setLiked(mValues.get(position).getProduct().isIs_like());

            // The store branch needs both a non-empty store_id and a store object. For example, a
            // store_id of "" or a missing store object sends the row to the seller branch below.
            if (mValues.get(position).getProduct().getStore_id() != null && !mValues.get(position).getProduct().getStore_id().isEmpty() && mValues.get(position).getProduct().getStore() != null) {
                viewHolder.store_name.setText(mValues.get(position).getProduct().getStore().getName());
                // The image load shows the spinner and then tries two times: first
                // NetworkPolicy.OFFLINE, which serves only what Picasso already has cached, then a
                // normal load if that fails. The store placeholder is used only when the second
                // load also fails.
                if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getStore() != null && getItem(position).getProduct().getStore().getImage() != null && !getItem(position).getProduct().getStore().getImage().isEmpty()) {
                    viewHolder.store_progress.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getStore().getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.ic_placeholder_store)
                            .into(viewHolder.store_image, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    viewHolder.store_progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // This check runs again because the error callback fires
                                    // later, when the list may have changed. getItem returns null
                                    // for the captured position if the list has since shrunk, and
                                    // in that case no retry is made.
                                    if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getStore() != null && getItem(position).getProduct().getStore().getImage() != null && !getItem(position).getProduct().getStore().getImage().isEmpty()) {
                                        Picasso.with(mContext)
                                                .load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getStore().getImage())
                                                .placeholder(R.drawable.ic_placeholder_store)
                                                .into(viewHolder.store_image, new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        viewHolder.store_progress.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // Both the cache and the network load failed, so the
                                                        // row falls back to the store placeholder and hides
                                                        // the spinner.
                                                        viewHolder.store_image.setImageResource(R.drawable.ic_placeholder_store);
                                                        viewHolder.store_progress.setVisibility(View.GONE);
                                                    }
                                                });
                                    }
                                }
                            });
                } else {
                    // With no store image path there is nothing to load, so the placeholder goes
                    // in directly and the spinner stays hidden.
                    viewHolder.store_image.setImageResource(R.drawable.ic_placeholder_store);
                    viewHolder.store_progress.setVisibility(View.GONE);
                }
            } else {
                // Seller branch: the seller's name goes in the store name field, and a missing or
                // empty name is written as empty text.
                if (getItem(position) != null && getItem(position).getProduct() != null &&
                        getItem(position).getProduct().getSeller() != null && getItem(position).getProduct().getSeller().getName() != null
                        && !getItem(position).getProduct().getSeller().getName().isEmpty()) {
                    viewHolder.store_name.setText(mValues.get(position).getProduct().getSeller().getName());
                } else {
                    viewHolder.store_name.setText("");
                }
                // This uses the same two-step cache-then-network load as the store image, with
                // ic_placeholder_image in place of the store placeholder.
                if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getSeller() != null && getItem(position).getProduct().getSeller().getImage() != null && !getItem(position).getProduct().getSeller().getImage().isEmpty()) {
                    viewHolder.store_progress.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getSeller().getImage())
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.ic_placeholder_image)
                            .into(viewHolder.store_image, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    viewHolder.store_progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // This rechecks the seller image for the same reason as the
                                    // store retry: the list may have changed before the error
                                    // callback runs.
                                    if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getSeller() != null && getItem(position).getProduct().getSeller().getImage() != null && !getItem(position).getProduct().getSeller().getImage().isEmpty()) {
                                        Picasso.with(mContext)
                                                .load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getSeller().getImage())
                                                .placeholder(R.drawable.ic_placeholder_image)
                                                .into(viewHolder.store_image, new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        viewHolder.store_progress.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        viewHolder.store_image.setImageResource(R.drawable.ic_placeholder_image);
                                                        viewHolder.store_progress.setVisibility(View.GONE);
                                                    }
                                                });
                                    }
                                }
                            });
                } else {
                    // No seller image path, so the generic placeholder is shown and the spinner is
                    // hidden.
                    viewHolder.store_image.setImageResource(R.drawable.ic_placeholder_image);
                    viewHolder.store_progress.setVisibility(View.GONE);
                }
            }

            // The address text is built up by overwriting: city only, then "city - region", then
            // "city - region - address". A store address wins over a seller address. For example,
            // city "A", region "B" and store address "C" give "A - B - C". Without a city name the
            // text is cleared.
            if (mValues.get(position).getProduct() != null && mValues.get(position).getProduct().getCity() != null && mValues.get(position).getProduct().getCity().getName() != null) {
                viewHolder.store_address.setText(mValues.get(position).getProduct().getCity().getName());
                if (mValues.get(position).getProduct().getRegion() != null && mValues.get(position).getProduct().getRegion().getName() != null) {
                    viewHolder.store_address.setText(mValues.get(position).getProduct().getCity().getName() + " - " + mValues.get(position).getProduct().getRegion().getName());
                    if (mValues.get(position).getProduct().getStore() != null &&
                            mValues.get(position).getProduct().getStore().getAddress() != null &&
                            !mValues.get(position).getProduct().getStore().getAddress().isEmpty()) {
                        viewHolder.store_address.setText(mValues.get(position).getProduct().getCity().getName() + " - " +
                                mValues.get(position).getProduct().getRegion().getName() + " - " +
                                mValues.get(position).getProduct().getStore().getAddress());
                    } else if (mValues.get(position).getProduct().getSeller() != null &&
                            mValues.get(position).getProduct().getSeller().getSeller_address() != null &&
                            mValues.get(position).getProduct().getSeller().getSeller_address().getAddress() != null &&
                            !mValues.get(position).getProduct().getSeller().getSeller_address().getAddress().isEmpty()) {
                        viewHolder.store_address.setText(mValues.get(position).getProduct().getCity().getName() + " - " +
                                mValues.get(position).getProduct().getRegion().getName() + " - " +
                                mValues.get(position).getProduct().getSeller().getSeller_address().getAddress());
                    }
                }
            } else {
                viewHolder.store_address.setText("");
            }

            // A non-empty description is passed through TextTransformer.fromHtml before it is
            // shown. A null or empty description hides the view.
            if (mValues.get(position).getProduct().getDesc() != null && !mValues.get(position).getProduct().getDesc().isEmpty()) {
                viewHolder.description.setText(TextTransformer.fromHtml(mValues.get(position).getProduct().getDesc()));
                viewHolder.description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }

            // The city view shows "city" or "city - region", for example "A - B" when city "A" and
            // region "B" are present. It is hidden only when the city or its name is missing, and
            // the region is skipped when it has no name.
            if (mValues.get(position).getProduct().getCity() != null && mValues.get(position).getProduct().getCity().getName() != null) {
                viewHolder.city.setText(mValues.get(position).getProduct().getCity().getName());
                if (mValues.get(position).getProduct().getRegion() != null && mValues.get(position).getProduct().getRegion().getName() != null) {
                    viewHolder.city.setText(mValues.get(position).getProduct().getCity().getName() + " - " + mValues.get(position).getProduct().getRegion().getName());
                    viewHolder.city.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.city.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.city.setVisibility(View.GONE);
            }

            // The product image follows the same cache-first, then network, load, with the logo as
            // placeholder and final fallback.
            if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getImage() != null && !getItem(position).getProduct().getImage().isEmpty()) {
                viewHolder.image_indicator.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(viewHolder.product_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.image_indicator.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // This guards the retry against the list changing before the
                                // cache-miss callback fires.
                                if (getItem(position) != null && getItem(position).getProduct() != null && getItem(position).getProduct().getImage() != null && !getItem(position).getProduct().getImage().isEmpty()) {
                                    Picasso.with(mContext)
                                            .load(Constants.APP_BASE_IMAGE + getItem(position).getProduct().getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(viewHolder.product_image, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    viewHolder.image_indicator.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    // Both attempts failed, so the logo replaces the
                                                    // image and the indicator is hidden.
                                                    viewHolder.image_indicator.setVisibility(View.GONE);
                                                    viewHolder.product_image.setImageResource(R.drawable.logo);
                                                }
                                            });
                                }
                            }
                        });
            } else {
                // Cancelling any pending Picasso request on this ImageView stops a load started
                // for an earlier product on a recycled holder from replacing the logo later.
                Picasso.with(mContext).cancelRequest(viewHolder.product_image);
                viewHolder.image_indicator.setVisibility(View.GONE);
                viewHolder.product_image.setImageResource(R.drawable.logo);
            }

        }

        // Adding an empty string turns the values into text. For the int quantity this also avoids
        // setText(int), which treats its argument as a string resource id.
        viewHolder.price.setText("" + mValues.get(position).getTotal_price());
        viewHolder.result_tv.setText("" + mValues.get(position).getQuantity());
        // The bind overwrites the shared Quantity field, so after a pass over the rows it holds
        // the last bound row's quantity.
        Quantity = mValues.get(position).getQuantity();

        // The currency is written only when the settings country has a currency code. Otherwise
        // the view keeps its earlier text.
        if (settings.getCountry() != null && settings.getCountry().getCurrency_code() != null)
            viewHolder.currency.setText(settings.getCountry().getCurrency_code());

        // The size row appears only when the size object has a non-empty value.
        if (mValues.get(position).getSize_obj() != null && mValues.get(position).getSize_obj().getValue() != null && !mValues.get(position).getSize_obj().getValue().isEmpty()) {
            viewHolder.size.setText(mValues.get(position).getSize_obj().getValue());
            viewHolder.sizeLay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sizeLay.setVisibility(View.GONE);
        }

        // The color row appears unless the color is null, empty or "0". Other strings show the row
        // even when no tint is applied.
        if (mValues.get(position).getColor_obj() != null && mValues.get(position).getColor_obj().getColor() != null && !mValues.get(position).getColor_obj().getColor().isEmpty() && !mValues.get(position).getColor_obj().getColor().equals("0")) {
            try {
                // A tint is applied only when the string contains "#", after every "-" has been
                // replaced with "#". For example, "#FF0000" passes through unchanged and parses to
                // red. A parse failure is caught and logged, and the row stays visible with
                // whatever tint the view already had.
                if (mValues.get(position).getColor_obj().getColor().contains("#")) {
                    String finalColor = mValues.get(position).getColor_obj().getColor().replace("-", "#");
                    viewHolder.itemColor.setColorFilter(Color.parseColor(finalColor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.colorLay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.colorLay.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one.
        if (mValues != null)
            return mValues.size();
        else
            return 0;
    }

    /**
     * Looks up every row view once per inflated item_cart layout and keeps the references, so
     * rebinding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView store_name;
        private final RoundedImageView store_image;
        private final TextView store_address;
        private final View sizeLay;
        private final View colorLay;
        private final TextView size;
        private final AppCompatImageView itemColor;
        private final TextView city;
        private final TextView product_name;
        private final RoundedImageView product_image;
        private final TextView description;
        private final TextView price;
        private final TextView currency;
        private final TextView result_tv;
        private final AppCompatImageView remove_from_cart;
        private final AppCompatImageView minus_btn;
        private final AppCompatImageView plus_btn;
        private final LikeButton add_to_wish;
        private final ProgressBar image_indicator;
        private final ProgressBar store_progress;
        private final View control;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            store_name = view.findViewById(R.id.store_name);
            store_image = view.findViewById(R.id.store_image);
            store_address = view.findViewById(R.id.store_address);
            sizeLay = view.findViewById(R.id.sizeLay);
            colorLay = view.findViewById(R.id.colorLay);
            size = view.findViewById(R.id.size);
            itemColor = view.findViewById(R.id.itemColor);
            city = view.findViewById(R.id.city);
            product_name = view.findViewById(R.id.product_name);
            product_image = view.findViewById(R.id.product_image);
            description = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
            currency = view.findViewById(R.id.currency);
            result_tv = view.findViewById(R.id.result_tv);
            remove_from_cart = view.findViewById(R.id.remove_from_cart);
            minus_btn = view.findViewById(R.id.minus_btn);
            plus_btn = view.findViewById(R.id.plus_btn);
            add_to_wish = view.findViewById(R.id.add_to_wish);
            image_indicator = view.findViewById(R.id.image_indicator);
            store_progress = view.findViewById(R.id.store_progress);
            control = view.findViewById(R.id.control);
            // Listeners are attached here, once per holder and not once per bind. That is why each
            // one reads the adapter position when it is clicked instead of capturing a Cart.
            bindListener();
        }

        private void bindListener() {
            // Opens ProductImage2Activity with the "image" extra set to the base image URL plus
            // the product's image path.
            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is detached or
                    // its position is pending. getItem turns that into null, so the click is
                    // ignored.
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getProduct() != null) {
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        intent.putExtra("image", Constants.APP_BASE_IMAGE + getItem(getAdapterPosition()).getProduct().getImage());
                        mContext.startActivity(intent);
                    }
                }
            });

            control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItem(getAdapterPosition()) != null && getItem(getAdapterPosition()).getProduct() != null) {
                        // The picker starts at the Cart's stored quantity, raised to 1 if it is
                        // zero or negative. For example, a stored quantity of 0 opens the picker
                        // at 1.
                        count = 1;

                        count = getItem(getAdapterPosition()).getQuantity();

                        if (count <= 0) {
                            count = 1;
                        }

                        // The dialog gets the starting value and the product's quantity through
                        // setStockCount.
                        final CartDialog.Builder builder = new CartDialog.Builder(mContext);
                        builder.setPicker(count)
                                .setStockCount(getItem(getAdapterPosition()).getProduct().getQuantity())
                                .setAnimation(Animation.POP)
                                .setNegativeButton(new OnClickListener() {
                                    // Cancel writes the Cart's stored quantity back into the text,
                                    // so whatever the row shows again matches the model.
                                    @Override public void onClick() {
                                        if (getItem(getAdapterPosition()) != null)
                                            result_tv.setText("" + getItem(getAdapterPosition()).getQuantity()); }})
                                .setPositiveButton(mContext.getResources().getString(R.string.submit), new OnClickListener() {
                                    @Override public void onClick() {
                                        // Submit stores the picked value in the Cart before
                                        // calling notifyItemChanged, so the rebind reads the new
                                        // quantity. The listener then receives the already updated
                                        // Cart. For example, picking 3 sets the Cart quantity to
                                        // 3, shows "3", and calls onQuantityClick with countText
                                        // 3.
                                        countText = builder.getPicker();
                                        Quantity = countText;
                                        if (getItem(getAdapterPosition()) != null)
                                            getItem(getAdapterPosition()).setQuantity(countText);
                                        result_tv.setText("" + countText);
                                        notifyItemChanged(getAdapterPosition());
                                        onCartClickListener.onQuantityClick(getItem(getAdapterPosition()), countText, getAdapterPosition());
                                    }}).build();
                    }
                }
            });

            add_to_wish.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Each like handler does nothing when the position no longer maps to a Cart or
                    // the Cart has no product.
                    if (getItem(getAdapterPosition()) == null || getItem(getAdapterPosition()).getProduct() == null)
                        return;
                    // getItem and mValues.get return the same list element, so both writes set the
                    // flag on one product. The rebind then reads it back through isIs_like.
                    getItem(getAdapterPosition()).getProduct().setIs_like(true);
                    mValues.get(getAdapterPosition()).getProduct().setIs_like(true);
                    notifyItemChanged(getAdapterPosition());
                    onCartClickListener.onWishClick(getItem(getAdapterPosition()), getAdapterPosition());
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    // Mirrors liked: clears the flag, redraws the row and reports the change
                    // through the same onWishClick callback.
                    if (getItem(getAdapterPosition()) == null || getItem(getAdapterPosition()).getProduct() == null)
                        return;
                    getItem(getAdapterPosition()).getProduct().setIs_like(false);
                    mValues.get(getAdapterPosition()).getProduct().setIs_like(false);
                    notifyItemChanged(getAdapterPosition());
                    onCartClickListener.onWishClick(getItem(getAdapterPosition()), getAdapterPosition());
                }
            });

            remove_from_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete is only reported. The adapter does not remove the entry from
                    // mValues or notify a removal itself.
                    if (getItem(getAdapterPosition()) != null) {
                        onCartClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on any part of the row outside the child views that have their own
                    // listeners reports the whole Cart.
                    if (getItem(getAdapterPosition()) != null) {
                        onCartClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Bounds-checked lookup that returns null for a null list, a negative position such as
     * NO_POSITION, or a position at or past the end. For example, with three entries, position 3
     * gives null.
     */
    private Cart getItem(int position) {
        if (mValues == null || mValues.size() <= position || position < 0) {
            return null;
        }

        return mValues.get(position);
    }
}
