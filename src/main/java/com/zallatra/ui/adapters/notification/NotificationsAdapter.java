/*
 * Binds each Notifications record into an item_notification row. The row shows a title and icon
 * chosen by who sent the record, the action text as subtitle, and a formatted creation date. Its
 * background and date color mark read against unread. Sender avatars load through Picasso in two
 * steps, first from its cache only and, on failure, with the default network policy, with a
 * placeholder as the last fallback. Tapping a row passes the record and its adapter position to
 * the OnNotificationsClickListener.
 */
package com.zallatra.ui.adapters.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Notifications;
import com.zallatra.tools.Tools;
import com.zallatra.ui.interfaces.OnNotificationsClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;

import java.util.List;

public class NotificationsAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private List<Notifications> mValues;
    OnNotificationsClickListener onNotificationsClickListener;

    public NotificationsAdapter(List<Notifications> items, Context context, OnNotificationsClickListener onNotificationsClickListener) {
        mValues = items;
        this.mContext = context;
        this.onNotificationsClickListener = onNotificationsClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        Spork.bind(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder v = (ViewHolder) holder;

        // Because && binds tighter than ||, this reads as object type admin_notification, or a
        // sender id of exactly "0". Either case shows the app-name string and the logo instead of
        // any sender data.
        if ((mValues.get(position).getObject_type() != null && mValues.get(position).getObject_type().equals("admin_notification")) || mValues.get(position).getSender_id() != null && mValues.get(position).getSender_id().equals("0")) {
            v.title_tv.setText(mContext.getResources().getString(R.string.daliliWeb));
            v.image.setImageResource(R.drawable.logo);

        } else if (getItem(position) != null && getItem(position).getSender() != null ) {
            // The title starts as the sender's name. It is overwritten with name, a space and
            // s_name when s_name is non-empty, so name X and s_name Y give "X Y".
            if (getItem(position).getSender().getName() != null && !getItem(position).getSender().getName().isEmpty()) {
                v.title_tv.setText(getItem(position).getSender().getName());
                if (getItem(position).getSender().getS_name() != null && !getItem(position).getSender().getS_name().isEmpty()){
                    v.title_tv.setText(getItem(position).getSender().getName()+" "+getItem(position).getSender().getS_name());
                }
            } else {
                // With no sender name, the notification's own title is shown instead.
                v.title_tv.setText("" + mValues.get(position).getTitle());
            }

            if (getItem(position) != null && getItem(position).getSender() != null && getItem(position).getSender().getImage() != null && !getItem(position).getSender().getImage().isEmpty()) {

                // NetworkPolicy.OFFLINE makes this first request read only Picasso's cache, so an
                // avatar already fetched appears without a download. onError then repeats the load
                // with the default policy, which may go to the network.
                Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getSender().getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_placeholder_image).into(v.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // The item is looked up again inside the callback, which runs after this
                        // bind has already returned.
                        if (getItem(position) != null && getItem(position).getSender() != null && getItem(position).getSender().getImage() != null && !getItem(position).getSender().getImage().isEmpty()) {
                            Picasso.with(mContext).load(Constants.APP_BASE_IMAGE + getItem(position).getSender().getImage()).placeholder(R.drawable.ic_placeholder_image).into(v.image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // When the network attempt fails as well, the placeholder
                                    // replaces whatever the view holds.
                                    v.image.setImageResource(R.drawable.ic_placeholder_image);
                                }
                            });
                        }
                    }
                });

            } else {
                // A sender without an image path gets the placeholder, so a recycled row does not
                // keep another sender's avatar.
                v.image.setImageResource(R.drawable.ic_placeholder_image);
            }
        } else {
            // Without a sender object, the title comes straight from the notification record.
            v.title_tv.setText(mValues.get(position).getTitle());
            if (mValues.get(position).getObject_type() != null && mValues.get(position).getObject_type().equals("admin_notification")) {
                v.image.setImageResource(R.drawable.logo);
            } else {

                v.image.setImageResource(R.drawable.ic_placeholder_image);
            }
        }


        if (mValues.get(position).getAction() != null && !mValues.get(position).getAction().isEmpty()) {

            v.subTitle_tv.setText("" + mValues.get(position).getAction());
        } else {
            v.subTitle_tv.setText("");
        }
        if (mValues.get(position).getCreated_at() != null && !mValues.get(position).getCreated_at().isEmpty()) {
            // The raw created_at string is formatted by Tools.convertDateDriver. A null or empty
            // value clears the date text instead.
            v.date_tv.setText(Tools.convertDateDriver(mValues.get(position).getCreated_at()));
        } else {
            v.date_tv.setText("");
        }
        //seen noseen
        if (mValues.get(position).getIs_open() == 1) {
            // Only is_open equal to 1 counts as read, shown with dark date text on a white
            // background. A value of 0, or any other value, gets the red date and the
            // notification_color highlight.
            v.date_tv.setTextColor(mContext.getResources().getColor(R.color.blacklight));
            v.parentLay.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            v.date_tv.setTextColor(mContext.getResources().getColor(R.color.red3));
            v.parentLay.setBackgroundColor(mContext.getResources().getColor(R.color.notification_color));

        }

    }

    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    /**
     * Returns the record for positions 0 to size-1 and null otherwise, which covers the -1 a click
     * reports for an unbound holder.
     */
    private Notifications getItem(int position) {
        if (mValues.size() > position && position >= 0) {
            return mValues.get(position);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final View parentLay;
        private final TextView title_tv;
        private final TextView subTitle_tv;
        private final TextView date_tv;
        private final AppCompatImageView image;


        /**
         * Child views are looked up once here and reused on every later bind of this holder.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            parentLay = view.findViewById(R.id.parentLay);
            title_tv = view.findViewById(R.id.title_tv);
            subTitle_tv = view.findViewById(R.id.subTitle_tv);
            date_tv = view.findViewById(R.id.date_tv);
            image = view.findViewById(R.id.image);
            bindListener();
        }

        private void bindListener() {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder with no bound position reports -1, so taps on rows being removed or
                    // moved are dropped here.
                    if (getItem(getAdapterPosition()) != null) {
                        onNotificationsClickListener.onNotification(getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

    }
}
