/*
 * Binds a list of Ads into RecyclerView rows using one of four layouts, chosen by the type given
 * to the constructor, and filters that list by a search text. onBindViewHolder fills the counters,
 * price, stock, online and expiry labels, date, city and product image. Each ViewHolder installs
 * its like and click listeners once and reads its adapter position when an event fires. mValues is
 * the list on screen and mValuesOriginal the full list; the Filter swaps mValues and redraws.
 * Clicks go to the OnAdsClickListener, and liking requires a customer login checked through
 * Settings.
 */
package com.zallatra.ui.adapters.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Ads;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnAdsClickListener;
import com.zallatra.utilities.like.LikeButton;
import com.zallatra.utilities.like.OnLikeListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.ArrayList;
import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Activity used for resources, Picasso, Settings and Tools.goLogin2.
     */
    private final Activity mContext;
    /**
     * List currently displayed; it starts as the constructor list and is replaced by each filter
     * result.
     */
    private List<Ads> mValues;
    /**
     * Full list that every filter query searches, so a query starts from all items rather than
     * narrowing the previous result. It is the same list object passed to the constructor, so
     * changes the caller makes to that list appear here too.
     */
    private final List<Ads> mValuesOriginal;
    /**
     * Built anew on every bind and read by the like listeners for the login check, so it holds a
     * value only after at least one row has been bound.
     */
    private Settings settings;
    private OnAdsClickListener onAdsClickListener;
    private String adsType;
    /**
     * Value 3 selects the list layout and any other value the vertical layout; type 2 also hides
     * both duration labels when neither duration is set.
     */
    private int type;//1::private grid simple        2:private grid
    /**
     * When true, every row shows the setting and doubleTheView controls; otherwise both are
     * hidden.
     */
    private boolean isAdmin;
    private boolean isActive;



    /**
     * Keeps the given list as both the shown list and the original list, without copying it. The
     * listener must not be null, because the row callbacks call it without a check.
     */
    public AdsAdapter(List<Ads> items, Activity context, boolean isAdmin, int type, OnAdsClickListener onAdsClickListener) {
        mValues = items;
        mContext = context;
        mValuesOriginal = items;
        this.onAdsClickListener = onAdsClickListener;
        this.type = type;
        this.isAdmin = isAdmin;

    }

    /**
     * viewType is ignored: the layout depends only on the adapter-wide type, so all rows of one
     * adapter share a layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (type == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_private_grid_simple, parent, false);
        }else if (type == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_private_grid, parent, false);
        }else if(type == 3){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_private_list, parent, false);

        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads_private_vertical, parent, false);
        }

        Spork.bind(this);
        return new ViewHolder(view);
    }

    /**
     * Each label is written on both branches of its check so that a recycled holder does not keep
     * the previous row's values; currency is the exception and is written only when a code exists.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        settings=new Settings(mContext);
        //views-------------------------------------
        holder.views.setText("" + mValues.get(position).getViewers());
        holder.calls.setText("" + mValues.get(position).getCalls());
        holder.chat.setText("" + mValues.get(position).getChats());
        holder.comment.setText("" + mValues.get(position).getComments());
        holder.offers.setText("" + mValues.get(position).getOffers());
        //is_like --------------------------------------
        holder.LikeIcon.setLiked(mValues.get(position).isIs_like());
        //price---------------------------------
        if(mValues.get(position).getPrice()!=null &&!mValues.get(position).getPrice().isEmpty()){

             holder.price.setText(mValues.get(position).getPrice());

        }else{
            holder.price.setText("");
        }
        //show pin when pinned ------------------------------------
        if(mValues.get(position).getIs_pinned()==0){
            // Any is_pinned value other than 0 shows the pin.
            holder.pin.setVisibility(View.GONE);
        }else{
            holder.pin.setVisibility(View.VISIBLE);
        }

        //quantity------------------------------

        if(mValues.get(position).getQuantity()>0){
            holder.soldOut.setVisibility(View.GONE);
            holder.quantity.setTextColor(mContext.getResources().getColor(R.color.gray));
            // A quantity of exactly 1 picks the singular itemLeft string and any larger quantity
            // picks itemsLeft; for example, 3 becomes "3 " followed by itemsLeft.
            holder.quantity.setText(""+mValues.get(position).getQuantity()+" "+
            (mValues.get(position).getQuantity()==1?mContext.getResources().getString(R.string.itemLeft):mContext.getResources().getString(R.string.itemsLeft) ));
        }else{
            // A zero or negative quantity shows the sold-out badge and a red out-of-stock label.
            // The badge may be relabelled or hidden again further down when no online duration is
            // set.
            holder.soldOut.setVisibility(View.VISIBLE);
            holder.quantity.setText(""+mContext.getResources().getString(R.string.OutOfStock));
            holder.quantity.setTextColor(mContext.getResources().getColor(R.color.red));

        }

        if(mValues.get(position).getName()!=null&&!mValues.get(position).getName().isEmpty()){

          holder.product_name.setText(""+mValues.get(position).getName());
        }else{
          holder.product_name.setText("");
        }

       //if expire in exist so display
       if(mValues.get(position).getExpire_in()!=null&&mValues.get(position).getOnline_for()!=null
               &&!mValues.get(position).getExpire_in().isEmpty()&&!mValues.get(position).getOnline_for().equals("0")&&!mValues.get(position).getOnline_for().equals("-1")){
              // An online_for of "0" or "-1" counts as no duration, both here and in the onlineFor
              // check below. The day count shown comes from Tools.differentDate applied to
              // expire_in.
              holder.expireIn.setVisibility(View.VISIBLE);
              holder.expireIn.setText(mContext.getResources().getString(R.string.expireIn)+" "+Tools.differentDate(mValues.get(position).getExpire_in())+" "+mContext.getResources().getString(R.string.days));
        }else{
              holder.expireIn.setVisibility(View.INVISIBLE);
        }
        if(mValues.get(position).getOnline_for()!=null&&!mValues.get(position).getOnline_for().isEmpty()&&
            !mValues.get(position).getOnline_for().equals("0")&&!mValues.get(position).getOnline_for().equals("-1")){
            // Days take precedence over hours: online_for_hours is used only when online_for is
            // null, empty, "0" or "-1". For example, online_for "0" with online_for_hours "5"
            // shows onlineFor, a tab, 5 and the hours label.
            holder.onlineFor.setVisibility(View.VISIBLE);
            holder.onlineFor.setText(mContext.getResources().getString(R.string.onlineFor)+"\t"+mValues.get(position).getOnline_for()+" "+mContext.getResources().getString(R.string.days));
        } else if(mValues.get(position).getOnline_for_hours()!=null && !mValues.get(position).getOnline_for_hours().isEmpty() && !mValues.get(position).getOnline_for_hours().equals("0")  && !mValues.get(position).getOnline_for_hours().equals("-1")){

            holder.onlineFor.setVisibility(View.VISIBLE);
            holder.onlineFor.setText(mContext.getResources().getString(R.string.onlineFor)+"\t"+mValues.get(position).getOnline_for_hours()+" "+mContext.getResources().getString(R.string.hours));
        } else{
            //check status sold out
            if(type==2){
                // With neither duration set in layout type 2, both labels are removed and the
                // sold-out badge keeps the state set by the quantity check.
                holder.onlineFor.setVisibility(View.GONE);
                holder.expireIn.setVisibility(View.GONE);
            }else{
                // Other layouts reuse the sold-out badge. An ad whose expire_in is set, non-empty
                // and not the text "null" (with online_for non-null) is marked expired even if
                // stock remains; otherwise zero stock shows soldOut; otherwise the badge is
                // hidden. Both labels become INVISIBLE rather than GONE, so they keep their space
                // in the layout.
                if((mValues.get(position).getExpire_in()!=null&&mValues.get(position).getOnline_for()!=null)&&
                        (!mValues.get(position).getExpire_in().isEmpty()&&!mValues.get(position).getExpire_in().equals("null"))){
                    holder.soldOut.setVisibility(View.VISIBLE);
                    holder.soldOut.setText(mContext.getResources().getString(R.string.expired));
                } else if(mValues.get(position).getQuantity()<=0){
                    holder.soldOut.setVisibility(View.VISIBLE);
                    holder.soldOut.setText(mContext.getResources().getString(R.string.soldOut));
                }else{
                    holder.soldOut.setVisibility(View.GONE);
                }
                holder.onlineFor.setVisibility(View.INVISIBLE);
                holder.expireIn.setVisibility(View.INVISIBLE);
            }


        }

        // The currency is written only when the stored country has a currency code; otherwise the
        // view keeps whatever text it already had.
        if(settings.getCountry()!=null && settings.getCountry().getCurrency_code()!=null && !settings.getCountry().getCurrency_code().isEmpty()){
            holder.currency.setText(""+settings.getCountry().getCurrency_code());
        }
        if(mValues.get(position).getCreated_at()!=null && !mValues.get(position).getCreated_at().isEmpty()){
            holder.date.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            holder.date.setVisibility(View.VISIBLE);
        } else{
            holder.date.setVisibility(View.GONE);
        }

        //city----------------------------------
        if(mValues.get(position).getCity()!=null && mValues.get(position).getCity().getName()!=null){

           holder.city.setText(mValues.get(position).getCity().getName());
            if(mValues.get(position).getRegion()!=null&&mValues.get(position).getRegion().getName()!=null){
                // When both names exist the label reads "City - Region"; for example, city A and
                // region B give "A - B". A region without a city is not shown.
                holder.city.setText(mValues.get(position).getCity().getName()+" - "+mValues.get(position).getRegion().getName());
            }

        }else{
            holder.city.setText("");
        }


            //product image: try the offline cache first, then the network
            if(getItem(position)!=null && getItem(position).getImage()!=null && !getItem(position).getImage().isEmpty()){
                // The progress bar shows while loading, and image paths are appended to
                // Constants.APP_BASE_IMAGE. The first request uses NetworkPolicy.OFFLINE, so
                // Picasso answers only from its cache. On a miss, onError issues a second request
                // with the default policy, and the logo is set only when that also fails.
                holder.progress.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE+getItem(position).getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.logo)
                        .into(holder.image, new Callback(){

                            @Override
                            public void onSuccess() {

                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {


                              // This callback runs later with the position captured at bind time,
                              // so the item is looked up again through the bounds-checked getItem
                              // in case the list has changed since.
                              if(getItem(position)!=null && getItem(position).getImage()!=null && !getItem(position).getImage().isEmpty()){

                                  Picasso.with(mContext).load(Constants.APP_BASE_IMAGE+getItem(position).getImage())
                                          .placeholder(R.drawable.logo)
                                          .into(holder.image, new Callback(){

                                              @Override
                                              public void onSuccess() {

                                                  holder.progress.setVisibility(View.GONE);

                                              }
                                              @Override
                                              public void onError() {
                                                  holder.image.setImageResource(R.drawable.logo);
                                                  holder.progress.setVisibility(View.GONE);
                                              }
                                          });
                              }
                            }
                        });
            }else{
                // Without an image path the logo is shown and no request is made.
                holder.image.setImageResource(R.drawable.logo);
                holder.progress.setVisibility(View.GONE);
            }

            if(isAdmin){
                holder.setting.setVisibility(View.VISIBLE);
                holder.doubleTheView.setVisibility(View.VISIBLE);
            }else{
                holder.setting.setVisibility(View.GONE);
                holder.doubleTheView.setVisibility(View.GONE);
            }

            // The status label is hidden on every row, whatever the ad.
            holder.status.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Returns null instead of throwing for any index outside the list. This includes NO_POSITION
     * (-1), which getAdapterPosition reports for a holder that is no longer bound; the click
     * handlers rely on that null.
     */
    private Ads getItem(int index) {
        if (mValues != null && mValues.size() > index && index >= 0)
            return mValues.get(index);
        else
            return null;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. performFiltering runs on a worker thread and
        // publishResults on the main thread, so mValues is replaced only on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the ad name or its category
                // name; for example, "car" keeps an ad named "Red Car" or one in category "Cars".
                // An empty query returns the original list object itself.
                String charString = charSequence.toString();
                List<Ads> result;
                if (charString.isEmpty()) {
                    result = mValuesOriginal;
                } else {
                    List<Ads> filteredList = new ArrayList<>();
                    for (Ads row : mValuesOriginal) {
                        if ((row.getName() != null && row.getName().toLowerCase().contains(charString.toLowerCase())) || (row.getCategory() != null && row.getCategory().getName() != null && row.getCategory().getName().toLowerCase().contains(charString.toLowerCase()))) {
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row; after this, holder positions
                // refer to the new list.
                mValues = (ArrayList<Ads>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


  /**
   * Looks up each row view once and installs the listeners in its constructor, so the handlers are
   * not rebound per row and read getAdapterPosition when they fire.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
        private final View doubleTheView;
        //- fill the views in this class-------------------------------
        private final TextView product_name,status,views,date,price,currency,onlineFor,expireIn,quantity,soldOut,city,calls,chat,comment,offers;
        private final ImageView image,pin,setting;
        private final LikeButton LikeIcon;
        private final View mView;
        private final ProgressBar progress;

        /**
         * Every layout chosen in onCreateViewHolder must contain all the ids looked up here,
         * because bindListener and onBindViewHolder use these views without null checks.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            doubleTheView = mView.findViewById(R.id.doubleTheView);


            //- initialize the views in this class---------------------------------
            product_name=mView.findViewById(R.id.product_name);
            status=mView.findViewById(R.id.status);
            pin=mView.findViewById(R.id.pin);
            views=mView.findViewById(R.id.views);

            date=mView.findViewById(R.id.date);
            price=mView.findViewById(R.id.price);
            currency=mView.findViewById(R.id.currency);
            onlineFor=mView.findViewById(R.id.onlineFor);
            expireIn=mView.findViewById(R.id.expireIn);
            quantity=mView.findViewById(R.id.quantity);
            soldOut=mView.findViewById(R.id.soldOut);
            progress=mView.findViewById(R.id.image_indicator);
            image=mView.findViewById(R.id.product_image);
            LikeIcon=mView.findViewById(R.id.LikeIcon);
            setting=mView.findViewById(R.id.setting);
            city=mView.findViewById(R.id.city);

            calls=mView.findViewById(R.id.calls);
            chat=mView.findViewById(R.id.chat);
            comment=mView.findViewById(R.id.comment);
            offers=mView.findViewById(R.id.offers);


            bindListener();
        }

        private void bindListener() {
            LikeIcon.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Only a logged-in customer changes the like. The flag is set on the model
                    // (getItem and mValues.get return the same object), the row is rebound so its
                    // LikeButton follows is_like, and the listener receives the item and position.
                    // Otherwise the Activity is passed to Tools.goLogin2 and the model is left
                    // unchanged.
                    if (settings.isCustomerLogin()) {
                        if (getItem(getAdapterPosition()) == null) return;

                        getItem(getAdapterPosition()).setIs_like(true);
                        mValues.get(getAdapterPosition()).setIs_like(true);
                        notifyItemChanged(getAdapterPosition());

                        onAdsClickListener.onWishClick(getItem(getAdapterPosition()), getAdapterPosition());

                    } else {

                        Tools.goLogin2(mContext);


                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (settings.isCustomerLogin()) {
                        // Mirrors liked, with the flag set to false.
                        if (getItem(getAdapterPosition()) == null) return;
                        getItem(getAdapterPosition()).setIs_like(false);
                        mValues.get(getAdapterPosition()).setIs_like(false);
                        notifyItemChanged(getAdapterPosition());

                        onAdsClickListener.onWishClick(getItem(getAdapterPosition()), getAdapterPosition());
                    } else {
                        Tools.goLogin2(mContext);
                    }

                }
            });

            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder without a valid position yields a null item, so the click is
                    // ignored.
                    if(getItem(getAdapterPosition())!=null) {

                        // Passes the setting view itself along with the item and position.
                        onAdsClickListener.onSettingClick(setting,getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });


            doubleTheView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getItem(getAdapterPosition())!=null) {

                        onAdsClickListener.onDoubleViewClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the row goes to onItemClick, under the same null guard.
                    if(getItem(getAdapterPosition())!=null) {

                        onAdsClickListener.onItemClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }

                }
            });



        }

    }



}
