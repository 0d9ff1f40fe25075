/*
 * Renders a list of Chat messages as bubbles. A message goes on the right when the signed-in
 * customer sent it with no admin set, and on the left otherwise. Each side has a text layout and
 * an image layout, and onBindViewHolder shows exactly one of the four. It loads any image from
 * Constants.APP_BASE_IMAGE plus the message's path, then fills the dates, text and seen icons. The
 * ViewHolder finds its views once and attaches listeners that look up the current item through
 * getItem when they fire: a tap opens the image viewer, and a long press on a right-side view goes
 * to the OnChatClickListener for deletion.
 */
package com.zallatra.ui.adapters.product;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Chat;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.interfaces.OnChatClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class ProductReportChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list of messages, kept by reference, so changes the caller makes to it appear after
     * a RecyclerView notify call.
     */
    private List<Chat> mValues;
    private final Context mContext;
    private OnChatClickListener onChatClickListener;
    /**
     * Created anew on every bind from mContext and used only to read the signed-in customer's id.
     */
    Settings settings;
    public ProductReportChatAdapter(List<Chat> items , Context context, OnChatClickListener onChatClickListener) {
        mValues = items;
        mContext = context;
        this.onChatClickListener = onChatClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_bubble, parent, false);
        Spork.bind(this);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        ViewHolder holder = (ViewHolder) viewHolder;

        settings = new Settings(mContext);
        // A message counts as the customer's own only when its user id matches the stored customer
        // id and its admin id is 0; e.g. user 12 with customer 12 and admin 0 goes right, while
        // user 12 with admin 5 goes left.
        if(mValues.get(position).getUser_id() == settings.getCustomerInfo(mContext).getId() && mValues.get(position).getAdmin_id() == 0 ){
            //Right
            holder.layLeft.setVisibility(View.GONE);
            holder.layLeft2.setVisibility(View.GONE);
            // A message with a non-empty image path uses the image layout; the right text layout
            // stays hidden unless both load attempts fail.
            if(getItem(position)!=null && getItem(position).getImage()!=null && !getItem(position).getImage().isEmpty()){
                holder.layRight.setVisibility(View.GONE);
                holder.layRight2.setVisibility(View.VISIBLE);
                // The first load reads only Picasso's offline cache; its onError starts a second
                // load that may use the network.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.imageRight, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Rechecks the item because the callback runs after the bind,
                                // using the position captured at bind time.
                                if(getItem(position)!=null && getItem(position).getImage()!=null && !getItem(position).getImage().isEmpty()) {
                                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.imageRight, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    // When the network load also fails, the right side
                                                    // falls back to the text bubble, which then shows
                                                    // the message text or nothing.
                                                    holder.layRight.setVisibility(View.VISIBLE);
                                                    holder.layRight2.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }
                        });

            }else{
            holder.layRight.setVisibility(View.VISIBLE);
            holder.layRight2.setVisibility(View.GONE);
            }


        }else{
            //Left
            holder.layRight.setVisibility(View.GONE);
            holder.layRight2.setVisibility(View.GONE);

            // Left side mirrors the right: image layout for a non-empty image path, text layout
            // otherwise.
            if(getItem(position)!=null && getItem(position).getImage()!=null && !getItem(position).getImage().isEmpty()){
                //#layLeft
                holder.layLeft2.setVisibility(View.VISIBLE);
                holder.layLeft.setVisibility(View.GONE);
                // Same cache-first, then network sequence as the right side, but loading into
                // imageLeft.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.logo)
                        .into(holder.imageLeft, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                if(getItem(position)!=null && getItem(position).getImage()!=null && !getItem(position).getImage().isEmpty()) {
                                    Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getImage())
                                            .placeholder(R.drawable.logo)
                                            .into(holder.imageLeft, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    // Unlike the right side, a final failure keeps the
                                                    // image layout and just shows the logo drawable.
                                                    holder.imageLeft.setImageResource(R.drawable.logo);
                                                }
                                            });
                                }
                            }
                        });

            }else{
                //#layLeft
                holder.layLeft.setVisibility(View.VISIBLE);
                holder.layLeft2.setVisibility(View.GONE);
            }

        }


        // Both sides' date views are filled whichever bubble is visible, using Tools.timeStamp on
        // the raw created_at string; when created_at is null or empty, the date views are left
        // unchanged.
        if(mValues.get(position).getCreated_at()!=null && !mValues.get(position).getCreated_at().isEmpty()) {
            holder.dateRight.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            holder.dateLeft.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            holder.dateRight2.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
            holder.dateLeft2.setText(Tools.timeStamp(mValues.get(position).getCreated_at()));
        }

        // Text goes to both sides as well; an empty description hides both title views instead of
        // showing a blank line.
        if(mValues.get(position).getDesc()!=null && !mValues.get(position).getDesc().isEmpty()){
            holder.titleRight.setText(mValues.get(position).getDesc());
            holder.titleLeft.setText(mValues.get(position).getDesc());
            holder.titleRight.setVisibility(View.VISIBLE);
            holder.titleLeft.setVisibility(View.VISIBLE);
        }else{
            holder.titleRight.setVisibility(View.GONE);
            holder.titleLeft.setVisibility(View.GONE);

        }

        // An is_seen value of 1 shows the seen icon and any other value shows the not-seen icon;
        // only the right-side views carry these icons.
        if(mValues.get(position).getIs_seen() == 1){
            holder.is_seen_img_right.setImageResource(R.drawable.ic_seen_icon);
            holder.is_seen_img_right2.setImageResource(R.drawable.ic_seen_icon);
        }else{
            holder.is_seen_img_right.setImageResource(R.drawable.ic_seen_icon_not);
            holder.is_seen_img_right2.setImageResource(R.drawable.ic_seen_icon_not);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows.
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Bounds-checked lookup that returns null outside 0..size-1, e.g. for RecyclerView.NO_POSITION
     * (-1) once a holder's item is gone; each caller here checks for null before use.
     */
    private Chat getItem(int position) {
        if(position >= 0 && mValues.size() > position) {
            return mValues.get(position);
        }
        return null;
    }

    /**
     * Holds the views of one item_chat_bubble row; every row contains both sides' views, and
     * onBindViewHolder decides which are visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        private final View layRight;
        private final View layLeft2;
        private final View layRight2;
        private final TextView titleRight;
        private final ImageView imageRight;
        private final TextView dateRight;

        private final TextView dateRight2;

        private final View layLeft;
        private final ImageView imageLeft;
        private final TextView titleLeft;
        private final TextView dateLeft;

        private final TextView dateLeft2;

        private final ImageView is_seen_img_right;
        private final ImageView is_seen_img_right2;


        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            layRight =  itemView.findViewById(R.id.layRight);
            layRight2 =  itemView.findViewById(R.id.layRight2);
            titleRight =  itemView.findViewById(R.id.titleRight);
            imageLeft =  itemView.findViewById(R.id.imageLeft);
            imageRight =  itemView.findViewById(R.id.imageRight);
            dateRight = itemView.findViewById(R.id.dateRight);

            layLeft =  itemView.findViewById(R.id.layLeft);
            layLeft2 =  itemView.findViewById(R.id.layLeft2);
            titleLeft =  itemView.findViewById(R.id.titleLeft);
            dateLeft = itemView.findViewById(R.id.dateLeft);

            dateRight2 = itemView.findViewById(R.id.dateRight2);
            dateLeft2 = itemView.findViewById(R.id.dateLeft2);

            is_seen_img_right = itemView.findViewById(R.id.is_seen_img_right);
            is_seen_img_right2 = itemView.findViewById(R.id.is_seen_img_right2);

            // Listeners are attached once per holder and stay valid across rebinds, because they
            // resolve the item via getAdapterPosition when fired.
            bindListener();
        }
        private void bindListener() {
            imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( getItem(getAdapterPosition())!=null) {
                        // A tap on either image opens ProductImage2Activity with the full image
                        // URL under the "image" extra.
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        intent.putExtra("image", Constants.APP_BASE_IMAGE + getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(intent);
                    }
                }
            });
            imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( getItem(getAdapterPosition())!=null) {
                        Intent intent = new Intent(mContext, ProductImage2Activity.class);
                        intent.putExtra("image", Constants.APP_BASE_IMAGE + getItem(getAdapterPosition()).getImage());
                        mContext.startActivity(intent);
                    }
                }
            });
            // Long presses on any right-side view pass the item and its position to onDeleteClick;
            // left-side views have no long-press handler.
            imageRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(getItem(getAdapterPosition())!=null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            layRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(getItem(getAdapterPosition())!=null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                    return false;
                }
            });
            layRight2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(getItem(getAdapterPosition())!=null) {
                        onChatClickListener.onDeleteClick(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                    return false;
                }
            });
        }
    }
}
