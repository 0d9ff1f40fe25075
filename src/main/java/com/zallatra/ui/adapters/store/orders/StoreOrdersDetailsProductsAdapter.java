/*
 * Fills the rows of a store order's product list from a shared list of Ads items. Each row shows
 * the product's name, its price with the country currency from Settings, its quantity, id,
 * customer note, size and colour tint, and its image, which is tried from cache first and then
 * from the network. A status switch draws either a three-step progress track or a single
 * ended-state label. An action switch runs after it and sets which of the code, out-of-stock and
 * receive controls appear. Taps on the image, price or name open ProductViewActivity, and taps on
 * the three buttons go to OnStoreOrderDetailsClickListener with the item and its position.
 */
package com.zallatra.ui.adapters.store.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductsSwipe;
import com.zallatra.data.model.Stores2;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.interfaces.OnStoreOrderDetailsClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;

public class StoreOrdersDetailsProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows read the list as it was passed in, with no copy. getItemCount, getItem,
     * onBindViewHolder and the product swipe list all read it. A null list is treated as empty by
     * getItemCount and getItem.
     */
    private ArrayList<Ads> mValues;
    /**
     * Starts ProductViewActivity, looks up strings and colours, builds Settings and gives Picasso
     * its context. Inflation uses the parent's context instead.
     */
    private final Activity mContext;
    private Stores2 stores;
    String order_id;
    /**
     * The constructor does not null-check this listener, so it must be non-null before any code,
     * out-of-stock or receive button can be tapped.
     */
    private OnStoreOrderDetailsClickListener onStoreOrderDetailsClickListener;
    /**
     * Made again on every bind and read only for the country's currency code.
     */
    Settings settings;

    /**
     * Only stores the arguments; nothing is bound until RecyclerView asks for rows.
     */
    public StoreOrdersDetailsProductsAdapter(ArrayList<Ads> items, Stores2 stores, Activity mContext, String order_id, OnStoreOrderDetailsClickListener onStoreOrderDetailsClickListener) {
        mValues = items;
        this.mContext = mContext;
        this.stores = stores;
        this.order_id = order_id;
        this.onStoreOrderDetailsClickListener = onStoreOrderDetailsClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. Every
        // viewType gets this one layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_order_details_products, parent, false);
        // Spork.bind(this) runs on every holder creation.
        Spork.bind(this);
        return new ViewHolder(view);
    }


    /**
     * Looks up every child view once per inflated row and attaches the click listeners once. The
     * listeners read getAdapterPosition at tap time rather than a bound position, so a recycled
     * holder acts on the item it currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView size;
        private final AppCompatImageView color;
        private final View sizeLay;
        private final View colorLay;
        private final View code_lay;
        private final TextView quantity;
        private final TextView customer_note;
        private final TextView product_price;
        private final TextView product_name;
        private final AppCompatImageView product_image;
        private final ProgressBar image_indicator;
        private final TextView viewCode;
        private final TextView setOutOfStock;
        private final TextView receiveProduct;
        private final TextView adsNumber;
        private final TextView cancelled_text;
        private final View cancelled_lay;
        private final View progress_lay;
        private final AppCompatImageView processing_img;
        private final AppCompatImageView shipped_img;
        private final AppCompatImageView delivered_img;
        private final View shipped_line;
        private final View shipped_line2;
        private final View delivered_line;
        private final View delivered_line2;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            size = (TextView) view.findViewById(R.id.size);
            color = (AppCompatImageView) view.findViewById(R.id.color);
            sizeLay = view.findViewById(R.id.sizeLay);
            colorLay = view.findViewById(R.id.colorLay);
            code_lay = (View) view.findViewById(R.id.code_lay);
            quantity = (TextView) view.findViewById(R.id.quantity);
            customer_note = (TextView) view.findViewById(R.id.customer_note);
            product_price = (TextView) view.findViewById(R.id.product_price);
            product_name = (TextView) view.findViewById(R.id.product_name);
            product_image = (AppCompatImageView) view.findViewById(R.id.product_image);
            image_indicator = (ProgressBar) view.findViewById(R.id.image_indicator);
            viewCode = (TextView) view.findViewById(R.id.viewCode);
            setOutOfStock = (TextView) view.findViewById(R.id.setOutOfStock);
            receiveProduct = (TextView) view.findViewById(R.id.receiveProduct);
            adsNumber = (TextView) view.findViewById(R.id.adsNumber);
            cancelled_text = (TextView) view.findViewById(R.id.cancelled_text);
            cancelled_lay = (View) view.findViewById(R.id.cancelled_lay);
            progress_lay = (View) view.findViewById(R.id.progress_lay);
            processing_img = (AppCompatImageView) view.findViewById(R.id.processing_img);
            shipped_img = (AppCompatImageView) view.findViewById(R.id.shipped_img);
            delivered_img = (AppCompatImageView) view.findViewById(R.id.delivered_img);
            shipped_line = (View) view.findViewById(R.id.shipped_line);
            shipped_line2 = (View) view.findViewById(R.id.shipped_line2);
            delivered_line = (View) view.findViewById(R.id.delivered_line);
            delivered_line2 = (View) view.findViewById(R.id.delivered_line2);
            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives -1 while a row is being removed or re-laid out.
                    // getItem turns that into null, so the tap is ignored. The activity only opens
                    // when the item has a non-null image path.
                    if (getItem(getAdapterPosition()) != null) {
                        if (getItem(getAdapterPosition()).getImage() != null) {

                            Intent intent = new Intent(mContext, ProductViewActivity.class);
                            // The ProductsSwipe gets the item id, a 0, and the size of the list
                            // from Tools.getProductsList along with that list itself.
                            // Tools.getProductsList is called twice with the same arguments. The
                            // "position" extra is the row's index in mValues.
                            intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(), 0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                            intent.putExtra("position", getAdapterPosition());
                            intent.putExtra("product_id", getItem(getAdapterPosition()).getId() + "");
                            // FLAG_ACTIVITY_NEW_TASK is added here and in the price handler but
                            // not in the name handler.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            product_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        if (getItem(getAdapterPosition()).getImage() != null) {

                            Intent intent = new Intent(mContext, ProductViewActivity.class);
                            // Builds the same intent as the image tap, so tapping the price or the
                            // image opens the same screen.
                            intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(), 0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                            intent.putExtra("position", getAdapterPosition());
                            intent.putExtra("product_id", getItem(getAdapterPosition()).getId() + "");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            product_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        if (getItem(getAdapterPosition()).getImage() != null) {

                            Intent intent = new Intent(mContext, ProductViewActivity.class);
                            // Same intent as the image tap, without the new-task flag.
                            intent.putExtra("products", new ProductsSwipe(getItem(getAdapterPosition()).getId(), 0, Tools.getProductsList(mValues, getItem(getAdapterPosition())).size(), Tools.getProductsList(mValues, getItem(getAdapterPosition()))));
                            intent.putExtra("position", getAdapterPosition());
                            intent.putExtra("product_id", getItem(getAdapterPosition()).getId() + "");
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            viewCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        // Hands the tapped item and its adapter position to the listener. What
                        // reading the code does is left to the listener.
                        onStoreOrderDetailsClickListener.onReadCodeClick(getItem(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });
            setOutOfStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        // The listener method is spelled onOutOsStockClick. Calling code must use
                        // that name.
                        onStoreOrderDetailsClickListener.onOutOsStockClick(getItem(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });

            receiveProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        // Only reachable when the action switch in onBindViewHolder made
                        // receiveProduct visible, which happens for actions 2 and 3.
                        onStoreOrderDetailsClickListener.onReceiveClick(getItem(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // This cast works because onCreateViewHolder returns only this ViewHolder type, whatever
        // the viewType.
        final ViewHolder holder = ((ViewHolder) viewHolder);
        settings = new Settings(mContext);

        // Price is written only when the name is present; otherwise both are cleared. For a price
        // of 25 and currency code KWD the text reads "25 KWD".
        if (mValues.get(position).getName() != null) {
            holder.product_name.setText(mValues.get(position).getName());
            holder.product_price.setText(mValues.get(position).getPrice() + " " + settings.getCountry().getCurrency_code());
        } else {
            holder.product_name.setText("");
            holder.product_price.setText("");
        }

        // The quantity label comes from resources followed by ": ". For a quantity of 3 the text
        // is the label then ": 3".
        holder.quantity.setText(mContext.getResources().getString(R.string.qnt) + ": " + mValues.get(position).getQuantity());
        // The number shown after the adsNumber2 label is the item id, the same id passed as
        // "product_id" when the product screen opens.
        holder.adsNumber.setText(mContext.getResources().getString(R.string.adsNumber2) + " " + mValues.get(position).getId());

        // A null or empty note hides the view without clearing its old text. A later note
        // overwrites that text before the view is shown again.
        if (mValues.get(position).getCustomer_note() == null || mValues.get(position).getCustomer_note().isEmpty()) {

            holder.customer_note.setVisibility(View.GONE);
        } else {
            holder.customer_note.setText("" + mValues.get(position).getCustomer_note());
            holder.customer_note.setVisibility(View.VISIBLE);
        }

        // The size row appears only when the size object, its value and a non-empty value all
        // exist. Otherwise the whole row is hidden, not just its text.
        if (mValues.get(position).getSize_obj() != null && mValues.get(position).getSize_obj().getValue() != null && !mValues.get(position).getSize_obj().getValue().isEmpty()) {
            holder.size.setText(mValues.get(position).getSize_obj().getValue());
            holder.sizeLay.setVisibility(View.VISIBLE);
        } else holder.sizeLay.setVisibility(View.GONE);

        // The colour row is shown for any non-empty colour string, even one that is never parsed.
        // That case keeps the row visible with no tint.
        if (mValues.get(position).getColor_obj() != null && mValues.get(position).getColor_obj().getColor() != null && !mValues.get(position).getColor_obj().getColor().isEmpty()) {
            try {

                // Only values containing "#" or "-" are parsed; any "-" is turned into "#" first.
                // The earlier tint is cleared first, so a value that is not parsed leaves no tint.
                holder.color.clearColorFilter();
                // Every "-" is replaced, not just the first. So "-FF0000" becomes "#FF0000" and
                // tints red. A string with neither character, such as "FF0000", is skipped and
                // leaves no tint.
                if (mValues.get(position).getColor_obj().getColor().contains("#") || mValues.get(position).getColor_obj().getColor().contains("-")) {
                    String colorString = mValues.get(position).getColor_obj().getColor().replace("-", "#");
                    // Color.parseColor throws IllegalArgumentException on text it cannot read,
                    // such as "#GG". The catch below logs that and leaves the filter cleared.
                    holder.color.setColorFilter(Color.parseColor(colorString));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.colorLay.setVisibility(View.VISIBLE);
        } else holder.colorLay.setVisibility(View.GONE);

        // Goes through getItem so an out-of-range position gives the placeholder branch instead of
        // an exception. The spinner shows until one of the load callbacks hides it.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {

            holder.image_indicator.setVisibility(View.VISIBLE);

            // NetworkPolicy.OFFLINE makes this first request read only Picasso's cache. A cache
            // miss goes to onError, which fetches the same URL over the network. The URL is
            // Constants.APP_BASE_IMAGE followed by the stored image path.
            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(holder.product_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image_indicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            //try again online if cache failed
                            if (getItem(position) != null) {
                                // The item is read again because this callback runs after the bind
                                // has returned. It uses the position captured at bind time.
                                if (getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
                                    // This second request has no network policy, so Picasso may
                                    // use the network. The placeholder is the same logo.
                                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.product_image, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                    holder.image_indicator.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    // When both cache and network fail the row keeps the
                                                    // logo and the spinner is hidden, so it does not
                                                    // spin forever.
                                                    holder.product_image.setImageResource(R.drawable.logo);
                                                    holder.image_indicator.setVisibility(View.GONE);

                                                }
                                            });
                                }

                            }
                        }
                    });
        } else {
            // Setting the logo here stops a recycled row from keeping the previous item's picture
            // when the new item has no image path.
            holder.product_image.setImageResource(R.drawable.logo);
            holder.image_indicator.setVisibility(View.GONE);

        }


        //0(pending) 1(shipped) 2(delivered) 3(out of stock) 4(rejected) 5(returned order) 6(cancelled)
        switch (mValues.get(position).getStatus()) {
            // Pending: only the processing step has its icon. Both shipped and both delivered
            // segments are gray, and the code area is shown.
            case 0:
                holder.code_lay.setVisibility(View.VISIBLE);
                holder.progress_lay.setVisibility(View.VISIBLE);
                holder.cancelled_lay.setVisibility(View.GONE);


                holder.processing_img.setImageResource(R.drawable.ic_order_pending);
                holder.delivered_img.setImageResource(R.drawable.ic_whitecheck_gray);
                holder.shipped_img.setImageResource(R.drawable.ic_whitecheck_gray);

                holder.shipped_line.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));
                holder.shipped_line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));


                holder.delivered_line.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));
                holder.delivered_line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));


                break;
            // Shipped: the shipped icon and its two segments switch to the pending colour, while
            // the delivered step stays gray.
            case 1:

                holder.code_lay.setVisibility(View.VISIBLE);
                holder.progress_lay.setVisibility(View.VISIBLE);
                holder.cancelled_lay.setVisibility(View.GONE);


                holder.processing_img.setImageResource(R.drawable.ic_order_pending);
                holder.shipped_img.setImageResource(R.drawable.ic_order_shipped);
                holder.delivered_img.setImageResource(R.drawable.ic_whitecheck_gray);

                holder.shipped_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.shipped_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));


                holder.delivered_line.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));
                holder.delivered_line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_calender));


                break;
            // Delivered: all three icons are set, the delivered segments take the delivered
            // colour, and the code area is hidden.
            case 2:

                holder.code_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.VISIBLE);


                holder.processing_img.setImageResource(R.drawable.ic_order_pending);
                holder.shipped_img.setImageResource(R.drawable.ic_order_shipped);
                holder.delivered_img.setImageResource(R.drawable.ic_order_delivered);

                holder.shipped_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));
                holder.shipped_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_pending));


                holder.delivered_line.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_delivered));
                holder.delivered_line2.setBackgroundColor(mContext.getResources().getColor(R.color.prescription_delivered));


                break;
            // From here on, statuses 3 to 6 hide the progress track and code area and show only
            // cancelled_lay. Its text is the out-of-stock, rejected, returned or cancelled string.
            case 3:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);

                holder.cancelled_text.setText(mContext.getResources().getString(R.string.OutOfStock));
                break;
            case 4:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);

                holder.cancelled_text.setText(mContext.getResources().getString(R.string.rejected));
                break;
            case 5:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);

                holder.cancelled_text.setText(mContext.getResources().getString(R.string.returnedOrder));
                break;
            case 6:
                holder.code_lay.setVisibility(View.GONE);
                holder.progress_lay.setVisibility(View.GONE);
                holder.cancelled_lay.setVisibility(View.VISIBLE);

                holder.cancelled_text.setText(mContext.getResources().getString(R.string.cancelled_satus));
                break;

        }

        // the item's action decides which of the code, out-of-stock and receive controls are shown

        switch (mValues.get(position).getAction()) {
            case 0:
                // With action 0, the out-of-stock button and code area appear only while the
                // status is 0 (pending).
                if (mValues.get(position).getStatus() == 0) {

                    holder.setOutOfStock.setVisibility(View.VISIBLE);

                    holder.code_lay.setVisibility(View.VISIBLE);
                } else {
                    holder.setOutOfStock.setVisibility(View.GONE);
                    holder.code_lay.setVisibility(View.GONE);
                }
                holder.receiveProduct.setVisibility(View.GONE);
                break;
            case 1:
                holder.setOutOfStock.setVisibility(View.GONE);
                holder.code_lay.setVisibility(View.GONE);
                holder.receiveProduct.setVisibility(View.GONE);

                break;
            case 2:
                // Actions 2 and 3 have identical handling: code area and receive button shown,
                // out-of-stock hidden.
                holder.code_lay.setVisibility(View.VISIBLE);
                holder.setOutOfStock.setVisibility(View.GONE);
                holder.receiveProduct.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.code_lay.setVisibility(View.VISIBLE);
                holder.setOutOfStock.setVisibility(View.GONE);
                holder.receiveProduct.setVisibility(View.VISIBLE);
                break;
            case 4:
                // Action 4 hides all three controls, like action 1.
                holder.code_lay.setVisibility(View.GONE);
                holder.setOutOfStock.setVisibility(View.GONE);
                holder.receiveProduct.setVisibility(View.GONE);
                break;

        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks to bind a row.
        if (mValues != null) return mValues.size();
        else return 0;
    }

    /**
     * Returns null for any index outside 0 to size-1, including the -1 that getAdapterPosition
     * gives for a row being removed. Every click handler and the image code check that null before
     * reading the item.
     */
    private Ads getItem(int pos) {
        if (mValues != null && mValues.size() > pos && pos >= 0) {
            return mValues.get(pos);
        } else {
            return null;
        }
    }


}
