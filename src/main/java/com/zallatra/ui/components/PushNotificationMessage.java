/*
 * Turns one incoming push payload into a posted system notification whose tap opens a screen
 * chosen by its type string. The public notify checks the user's notification preference, plays a
 * sound or refreshes the driver location, creates the channel on Android O and later, and raises
 * the launcher badge count. It then maps the type to an activity intent wrapped in a
 * PendingIntent. The built notification goes to the private notify overload, which posts it under
 * a random id so each push shows as its own entry. cancel removes the entry posted with this
 * class's tag and id 0.
 */
package com.zallatra.ui.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zallatra.R;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.model.NotificationsObject;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.zallatra.ui.activities.notification.NotificationsDetailsActivity;
import com.zallatra.ui.activities.offer.OffersDetailsActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductCommentReplyActivity;
import com.zallatra.ui.activities.product.options.ProductOfferActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.sales.CustomerSalesDetailsActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersDetailsActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushNotificationMessage {
    /**
     * Read only by cancel; the posting path passes no tag.
     */
    private static final String NOTIFICATION_TAG = "PushMessage";
    int SUMMARY_ID = 0;
    /**
     * Shared by channel creation and the builder, so posts land in the channel configured below;
     * changing this id on a device that has the old channel creates a second channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "Notification Channel";

    /**
     * Handles one push. type selects both the sound and the destination screen. product_id is sent
     * as the id extra for most targets, under the name that screen reads: product, customer,
     * store, offer or order. order_id and store_id are read only for store_order. Steps run in
     * this order: preference check, sound, channel, badge, intent, post.
     */
    public static void notify(final Context context, boolean status, final RemoteMessage remoteMessage, final String subject, final String message, final String banner, final String vibrate, final String type, final String product_id, final String color, final String pnflag, final String light, final int order_id, final int store_id, final NotificationsObject notification) {
        // The setting defaults to true, so a device that never saved it still gets notifications;
        // when false, nothing below runs, not even the badge update.
        boolean pushNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_new_message", true);
        if (!pushNotification) { // notification is turned off
            return;
        }
        final Settings settings = new Settings(context);
        // A driver_location push refreshes the driver position and plays no sound. It still goes
        // on to posting, where its unmatched type leaves param at -1 and so gives no tap intent.
        if (type != null && type.equals("driver_location"))
            Tools.updateDriverLocation2(context);
        else if (type != null) {
            // Driver sessions and the three order types play sound 3; every other non-null type
            // plays 4, as does a null type on the else line below.
            if (settings.isDriverLogin() || type.equals("user_order") || type.equals("driver_order") || type.equals("store_order"))
                Tools.playMusic(context, 3);
            else
                Tools.playMusic(context, 4);
        } else Tools.playMusic(context, 4);

        NotificationManager notificationManager = null;
        // Channels exist only from API 26. This runs on every push, and creating a channel whose
        // id already exists keeps the user's changed settings, such as importance.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW makes the channel itself silent; the sound comes from the call above.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setDescription(context.getResources().getString(R.string.app_name));
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.GREEN);
            // Values alternate wait and vibrate times in milliseconds: wait 500, buzz 500, wait
            // 500, buzz 500, wait 500, giving two pulses.
            notificationChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The count is stored and raised once per shown push; for example a stored 4 becomes 5 and
        // the launcher icon shows 5. Nothing in this class lowers it.
        int badge = Settings.getBadgeCount(context);
        badge = badge + 1;
        Settings.setBadgeCount(context, badge);
        ShortcutBadger.applyCount(context, badge);
        // This starting intent is replaced in every branch that creates a PendingIntent; it stays
        // only in the default branch, where it is never wrapped.
        Intent intent = new Intent();
        intent.replaceExtras(new Bundle());
        intent.setData(null);
        intent.setFlags(0);
        PendingIntent pendingIntent = null;
        // Each push gets its own request code, so intents that differ only in extras stay apart.
        int requestCode = new Random().nextInt();
        // -1 marks an unknown type: it matches no case in the second switch and reaches default.
        int param=-1;
        if (type != null) {
            // The string is turned into a code first, so several types can share one destination
            // below; for example product_reports (2) and product_user_report (3) both open the
            // report screen.
            switch (type) {
                case "products":
                    param = 0;
                    break;
                case "chats":
                    param = 1;
                    break;
                case "product_reports":
                    param = 2;
                    break;
                case "product_user_report":
                    param = 3;
                    break;
                case "price_offers":
                    param = 4;
                    break;
                case "offer_comments":
                    param = 5;
                    break;
                case "product_offers":
                    param = 6;
                    break;
                case "product_comments":
                    param = 7;
                    break;
                case "product_rates":
                    param = 8;
                    break;
                case "product_replies":
                    param = 9;
                    break;
                case "users":
                    param = 10;
                    break;

                case "admin_notification":
                    param = 11;
                    break;
                case "stores":
                    param = 12;
                    break;
                case "offers":
                    param = 13;
                    break;
                case "order":
                    param = 14;
                    break;
                case "driver_order":
                    param = 15;
                    break;
                case "user_order":
                    param = 16;
                    break;
                case "store_order":
                    param = 17;
                    break;
            }
            // Each case builds an explicit activity intent with pnflag and an id extra, then wraps
            // it with the random request code and the flag from Tools.flagImmutable().
            switch (param) {
                case 0:
                    try {
                        // Only the exact text "Admin Replies to your report" opens the report
                        // screen; any other message opens product details, both with the same
                        // product_id extra.
                        if (message.equals("Admin Replies to your report")) {
                            intent = new Intent(context, ProductReportActivity.class);
                        } else {
                            intent = new Intent(context, ProductDetailsActivity.class);
                        }
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("product_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 1:
                    try {
                        // Chats open the chat list, still carrying product_id under that name.
                        intent = new Intent(context, ChatListActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("product_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 2:
                case 3:
                    try {
                        intent = new Intent(context, ProductReportActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("product_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 4:
                // price_offers, offer_comments and product_offers all open the offer screen with
                // identical extras.
                case 5:
                case 6:
                    try {
                        intent = new Intent(context, ProductOfferActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("product_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 7:
                // product_comments and product_rates share the comment screen.
                case 8:
                    try {
                        intent = new Intent(context, ProductCommentActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("product_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                //Product Comment Reply
                case 9:
                    try {
                        intent = new Intent(context, ProductCommentReplyActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("product_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 10:
                    try {
                        intent = new Intent(context, ProfileViewAsActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        // For user pushes the id arrives in product_id and is sent on as
                        // customer_id.
                        intent.putExtra("customer_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 11:
                    try {
                        // The admin payload is wrapped in a Notifications record so the details
                        // screen gets it as one extra; its created time is copied from the
                        // payload's update time.
                        if (notification != null) {
                            Notifications notifications = new Notifications();
                            notifications.setCreated_at(notification.getUpdated_at() != null ? notification.getUpdated_at() : null);
                            notifications.setOther_data(notification);
                            // A non-empty link is opened when the posted notification is tapped.
                            if (notification.getLink() != null && !notification.getLink().isEmpty()) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Tools.getUrl(notification.getLink())));
                                pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                            } else {
                                intent = new Intent(context, NotificationsDetailsActivity.class);
                                intent.putExtra("pnflag", pnflag);
                                intent.putExtra("notifications", notifications);
                                pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                            }
                        } else {
                            // With no payload, the tap opens the main screen with pnflag only.
                            intent = new Intent(context, MainActivity.class);
                            intent.putExtra("pnflag", pnflag);
                            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                            break;
                        }
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                    break;
                case 12:
                    try {
                        intent = new Intent(context, StoreDetailsActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        // The store id comes from product_id, and admin is set to false for this
                        // entry point.
                        intent.putExtra("store_id", product_id);
                        intent.putExtra("admin", false);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 13:
                    try {
                        intent = new Intent(context, OffersDetailsActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("offer_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 14:
                    try {
                        intent = new Intent(context, OrdersDetailsActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("order_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 15:
                    try {
                        intent = new Intent(context, DriverOrdersDetailsActivity.class);
                        // product_id + "" makes the extra a String, so a null product_id arrives
                        // as the text "null"; unlike the other cases, this one sends no pnflag.
                        intent.putExtra("order_id", product_id + "");
                        intent.putExtra("order_id2", "20");
                        intent.putExtra("order_id3", "21");
                        intent.putExtra("order_id4", "22");
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 16:
                    try {
                        intent = new Intent(context, CustomerSalesDetailsActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        intent.putExtra("order_id", product_id);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                case 17:
                    try {
                        intent = new Intent(context, StoreOrdersDetailsActivity.class);
                        intent.putExtra("pnflag", pnflag);
                        // Only this case reads the int parameters, and zero counts as absent. For
                        // example store_id 7 and order_id 0 sends store_id "7" and no order_id.
                        if (store_id != 0) {
                            intent.putExtra("store_id", store_id + "");
                        }
                        if (order_id != 0) {
                            intent.putExtra("order_id", order_id + "");
                        }
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    } catch (NumberFormatException ex) {
                        intent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
                        break;
                    }
                default:
                    // Unknown types are still posted, but with no content intent, so tapping opens
                    // nothing.
                    pendingIntent = null;
                    break;
            }
        }else{
            // A push with no type opens the main screen with pnflag set to "push".
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("pnflag", "push");
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Tools.flagImmutable());
        }
            // setAutoCancel removes the entry on tap, setShowWhen shows its time, and setLocalOnly
            // keeps it off bridged devices such as wearables.
            Notification notification_main = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(subject)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.logo)
                    .setShowWhen(true)
                    .setColor(Color.GREEN)
                    .setLocalOnly(true).build();
            // Resolves to the private two-argument overload, not back to this method.
            notify(context, notification_main);
        }

    /**
     * A random id per post means pushes never replace each other unless two draws collide; the id
     * is not stored anywhere in this class.
     */
    private static void notify(final Context context, final Notification notification) {
        final NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(new Random().nextInt(), notification);
    }

    /**
     * Removes the entry posted with tag NOTIFICATION_TAG and id 0; the system matches both tag and
     * id.
     */
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_TAG, 0);
    }
}
