/*
 * Binds a list of offers to item_offer rows in a RecyclerView. Each row shows the store name and
 * logo, the offer name, its view, like and comment counts, a posting time with optional city and
 * region, an expiry line and the offer image. Both images first try Picasso's offline cache, then
 * retry with the default network policy, and finally fall back to a bundled drawable. Taps on the
 * row, share, like and comment areas reach the supplied listener with the offer and its adapter
 * position. A like tap also flips the offer's like flag and count in place, using the Settings
 * object that onBindViewHolder creates.
 */
package com.zallatra.ui.adapters.offer;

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
import com.zallatra.data.model.Offers;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnOffersClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list. A null list yields zero rows, and getItem returns null for every index.
     */
    private List<Offers> mValues;
    private final Context mContext;
    /**
     * Rebuilt from mContext on every bind. The like handler reads it to decide whether the
     * customer is logged in.
     */
    Settings settings;
    /**
     * Receives the offer, share, like and comment taps from every row.
     */
    OnOffersClickListener onOffersClickListener;
    public OffersAdapter(List<Offers> items, Context context, OnOffersClickListener onOffersClickListener) {
        mValues = items;
        mContext = context;
        this.onOffersClickListener = onOffersClickListener;

    }
    @Override
    public OffersAdapter.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_offer, viewGroup, false);
            Spork.bind(this);

        return new OffersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast to the inner ViewHolder holds.
        final OffersAdapter.ViewHolder holder = (OffersAdapter.ViewHolder) viewHolder;

        settings = new Settings(mContext);
        //store info
        if (mValues.get(position).getStore()!=null && mValues.get(position).getStore().getName()!=null&& !mValues.get(position).getStore().getName().isEmpty()) {
            holder.brand_name.setText(mValues.get(position).getStore().getName());
        }else{
            holder.brand_name.setText("");
        }


        // The logo is loaded only when the store has a non-empty image path, which is appended to
        // Constants.APP_BASE_IMAGE.
        if (getItem(position) != null && getItem(position).getStore()!=null && getItem(position).getStore().getImage()!= null && !getItem(position).getStore().getImage().isEmpty()) {

            // The cached copy is tried first with NetworkPolicy.OFFLINE. If that fails, onError
            // repeats the load with the default policy, and a second failure sets ic_brands.
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getStore().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE) .placeholder(R.drawable.ic_brands)
                    .into(holder.brand_image, new Callback() {
                        @Override
                        public void onSuccess() {


                        }

                        @Override
                        public void onError() {
                            // The callback captured the bind-time position, so the offer is looked
                            // up and checked again before the retry, in case the list changed
                            // meanwhile.
                            if (getItem(position)!=null && getItem(position).getStore()!=null&& getItem(position).getStore().getImage()!= null && !getItem(position).getStore().getImage().isEmpty()) {
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + getItem(position).getStore().getImage()).placeholder(R.drawable.ic_brands).into(holder.brand_image, new Callback() {
                                    @Override
                                    public void onSuccess() {



                                    }

                                    @Override
                                    public void onError() {
                                        holder.brand_image.setImageResource(R.drawable.ic_brands);

                                    }
                                });
                            }



                        }
                    });
        }else{
            // Cancelling the pending request keeps an earlier load for this recycled view from
            // overwriting the placeholder.
            Picasso.with(mContext).cancelRequest(holder.brand_image);
            holder.brand_image.setImageResource(R.drawable.ic_brands);


        }

        // The date text is set up to three times, each more complete: the time alone, then with
        // the city, then with city and region. A region is shown only when a city is. For example,
        // city A and region B give the timestamp, spacing, then (A - B).
        if (mValues.get(position).getCreated_at()!=null&& !mValues.get(position).getCreated_at().isEmpty()) {
            holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            if (mValues.get(position).getCity()!=null && mValues.get(position).getCity().getName()!=null&& !mValues.get(position).getCity().getName().isEmpty()) {
                holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()) + "		(" + mValues.get(position).getCity().getName() + ")");

                if (mValues.get(position).getRegion()!=null && mValues.get(position).getRegion().getName()!=null&& !mValues.get(position).getRegion().getName().isEmpty()) {
                    holder.date_tv.setText(Tools.timeStamp(mValues.get(position).getCreated_at()) + "		(" + mValues.get(position).getCity().getName() + " - " + mValues.get(position).getRegion().getName() + ")");

                }
            }
        }else{
            holder.date_tv.setText("");
        }
        // String concatenation turns these values into text, so a null name is displayed as the
        // word null.
        holder.offer_name.setText(mValues.get(position).getName()+"");
        holder.ViewCount.setText(mValues.get(position).getViewers()+"");
        holder.LikeCount.setText(mValues.get(position).getLikes()+"");

        // The expiry row is hidden when there is no expire date. Otherwise it shows the validTill
        // string, a space, and the result of Tools.differentTime.
        if (mValues.get(position).getExpire_date()!=null && !mValues.get(position).getExpire_date().isEmpty()) {
            holder.valid.setText(mContext.getResources().getString(R.string.validTill) + " " + Tools.differentTime(mValues.get(position).getExpire_date()));
            holder.validLay.setVisibility(View.VISIBLE);
        }else{
            holder.validLay.setVisibility(View.GONE);
        }

        // The comment count appears only when it is positive, with a leading space: 3 is displayed
        // as " 3".
        if (mValues.get(position).getComments()>0){
            holder.Count.setVisibility(View.VISIBLE);
            holder.Count.setText(" "+mValues.get(position).getComments());
        }else{
            holder.Count.setVisibility(View.GONE);

        }

        // The progress indicator stays visible until a load succeeds or both attempts fail. With
        // no image path it is hidden at once.
        if (getItem(position) != null && getItem(position).getImage() != null && !getItem(position).getImage().isEmpty()) {
            holder.offer_image_indicator.setVisibility(View.VISIBLE);

            // Same two-step load as the store logo: offline cache first, then a retry with the
            // default policy from onError, then logo_landscape.
            Picasso.with(mContext)
                    .load(Constants.APP_BASE_IMAGE + getItem(position).getImage()) .networkPolicy(NetworkPolicy.OFFLINE) .placeholder(R.drawable.logo_landscape)
                    .into(holder.offer_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.offer_image_indicator.setVisibility(View.GONE);


                        }

                        @Override
                        public void onError() {
                            if (getItem(position)!=null && getItem(position).getImage()!= null && !getItem(position).getImage().isEmpty()) {
                                Picasso.with(mContext)
                                        .load(Constants.APP_BASE_IMAGE + getItem(position).getImage()).placeholder(R.drawable.logo_landscape).into(holder.offer_image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.offer_image_indicator.setVisibility(View.GONE);


                                    }

                                    @Override
                                    public void onError() {
                                        holder.offer_image_indicator.setVisibility(View.GONE);
                                        holder.offer_image.setImageResource(R.drawable.logo_landscape);

                                    }
                                });
                            }



                        }
                    });
        }else{

            // As with the logo, the pending request is cancelled before the placeholder is set on
            // the recycled view.
            Picasso.with(mContext).cancelRequest(holder.offer_image);
            holder.offer_image_indicator.setVisibility(View.GONE);

            holder.offer_image.setImageResource(R.drawable.logo_landscape);
        }

        // The icon follows the offer's current like flag, so a rebind after a like tap shows the
        // toggled state.
        if (mValues.get(position).isIs_like()){
            holder.LikeIcon.setImageResource(R.drawable.ic_like_social);

        }else{
            holder.LikeIcon.setImageResource(R.drawable.ic_like_social_black);

        }

    }

    @Override
    public int getItemCount() {
        if (mValues != null)
            return mValues.size();

        return 0;
    }

    /**
     * Bounds-checked lookup that returns null for a null list or an index outside 0 to size-1.
     * This includes RecyclerView.NO_POSITION (-1), which getAdapterPosition returns for a holder
     * with no current position.
     */
    private Offers getItem(int index) {
        if (mValues != null && mValues.size() > index && index >= 0)
            return mValues.get(index);
        return null;
    }

    /**
     * Looks up every row view once, then wires the four tap areas when the holder is constructed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView offer_name;
        private final TextView brand_name;

        private final TextView ViewCount;
        private final TextView LikeCount;
        private final TextView Count;
        private final AppCompatImageView brand_image;
        private final AppCompatImageView offer_image;
        private final ProgressBar offer_image_indicator;
        private final AppCompatImageView LikeIcon;

        private final TextView date_tv;
        private final TextView valid;




        private final View clickLay;
        private final View ShareLay;
        private final View LikeLay;
        private final View CommentLay;

        private final View validLay;


        public ViewHolder( final View v) {
            super(v);
            mView = v;
            this.offer_name =  v.findViewById(R.id.offer_name);
            this.brand_name =  v.findViewById(R.id.brand_name);
            this.ViewCount =  v.findViewById(R.id.ViewCount);
            this.LikeCount =  v.findViewById(R.id.LikeCount);
            this.Count =  v.findViewById(R.id.Count);
            this.LikeIcon =  v.findViewById(R.id.LikeIcon);
            this.date_tv =  v.findViewById(R.id.date_tv);
            this.brand_image =  v.findViewById(R.id.brand_image);
            this.offer_image =  v.findViewById(R.id.offer_image);
            this.offer_image_indicator =  v.findViewById(R.id.offer_image_indicator);
            this.clickLay =  v.findViewById(R.id.clickLay);
            this.ShareLay =  v.findViewById(R.id.ShareLay);
            this.LikeLay =  v.findViewById(R.id.LikeLay);
            this.CommentLay =  v.findViewById(R.id.CommentLay);
            this.validLay =  v.findViewById(R.id.validLay);
            this.valid =  v.findViewById(R.id.valid);

            // Listeners are attached once per holder and resolve the offer at tap time through
            // getAdapterPosition, so they follow the holder across rebinds.
            this.bindListener();

        }


        private void bindListener() {
            this.clickLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the holder has no adapter position, getItem returns null and the tap is
                    // ignored.
                    if (getItem(getAdapterPosition()) != null) {
                        onOffersClickListener.onOffer(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            // Share taps are passed on unchanged. The adapter itself does nothing else with them.
            this.ShareLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOffersClickListener.onShare(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            this.LikeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the like locally when a customer is logged in
                    if (getItem(getAdapterPosition()) != null && settings.isCustomerLogin()) {
                        // The flag and the count move together: 10 likes become 11 on liking and
                        // go back to 10 on unliking. The icon and the count text are updated
                        // before the listener is told.
                        if(getItem(getAdapterPosition()).isIs_like()){
                            getItem(getAdapterPosition()).setIs_like(false);
                            LikeIcon.setImageResource(R.drawable.ic_like_social_black);
                            getItem(getAdapterPosition()).setLikes(getItem(getAdapterPosition()).getLikes()-1);

                        }else{
                            getItem(getAdapterPosition()).setIs_like(true);
                            LikeIcon.setImageResource(R.drawable.ic_like_social);
                            getItem(getAdapterPosition()).setLikes(getItem(getAdapterPosition()).getLikes()+1);

                        }
                        LikeCount.setText(getItem(getAdapterPosition()).getLikes()+"");

                        onOffersClickListener.onLike(getItem(getAdapterPosition()), getAdapterPosition());

                        // Rebinding the row redraws it from the offer that was just modified, so
                        // every bound field agrees with the local change.
                        notifyItemChanged(getAdapterPosition());
                    }  else
                    {
                        // With no logged-in customer, or with no offer at this position, onLike is
                        // still called, possibly with a null offer, and the like state stays as it
                        // was.
                        onOffersClickListener.onLike(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
            // Comment taps are forwarded only when the holder maps to an existing offer, the same
            // as row and share taps.
            this.CommentLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()) != null) {
                        onOffersClickListener.onComment(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });


        }
    }
}
