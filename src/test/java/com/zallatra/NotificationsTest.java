/*
 * Tests the notifications list, the pop-up message shown at start, push handling and the badge
 * counts against the test server the base class provides. Each test signs in with signIn, starts
 * MainActivity or DriverMainActivity with the Intent it returns, moves between tabs through
 * TabActivity, and compares the Intents that clicks start. What the server holds afterwards is
 * read back either through Router calls made blocking with toBlocking().first(), or straight from
 * the server's user records by reflection. The PushToken shadow named in @Config supplies whatever
 * device token a test puts in its static field.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Notifications;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SplashActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersListActivity;
import com.zallatra.ui.activities.information.AppSettingActivity;
import com.zallatra.ui.activities.notification.NotificationsActivity;
import com.zallatra.ui.activities.notification.NotificationsDetailsActivity;
import com.zallatra.ui.activities.order.OrderProductChatActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductOfferActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.registration.StartUpActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersDetailsActivity;
import com.zallatra.utilities.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Notifications and push. Seeded for Mona (store owner, id 3): the new order #5 of
 * her store, her approved phone case ad, the answer to her report on Karim's phone, Karim's comment
 * on her tyres and his price offer for her phone case, Sara's rating and follow, a new product of
 * Karim's store, Sara's chat message and her report on the cotton shirt of order #3, and an
 * announcement with a picture. Sara (customer, id 1) has the news of her orders #3-#5 and an offer
 * of Mona's Boutique unread, two cart lines, three orders and two unseen chat messages. For
 * everyone in Jordan a pop-up message.
 */
@Config(shadows = AppTest.PushToken.class)
public class NotificationsTest extends AppTest {

    /**
     * Phone numbers of the seeded users without the country code; each is signed in with its own
     * password.
     */
    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";
    private static final String DRIVER = "1002345678";

    /**
     * Returned by egyptChosen before each test; after signIn, its bearer token is the one the
     * server reads below send.
     */
    private Settings settings;

    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- my notifications ------------------------------------------------------------------

    @Test
    public void myNotificationsPageAndEachOpensItsScreenAndIsRead() throws Exception {
        NotificationsActivity list = notificationsTab(OWNER, "owner123");
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The eleven rows span two server pages, which are read back as pages 1 and 2 below, so
        // the list is scrolled near its end before the count is checked.
        rows.scrollToPosition(9);
        settle();
        assertEquals(11, rows.getAdapter().getItemCount());
        // One entry per list position: the screen class that row must start, then the extra to
        // check and its value; a null key means only the class is checked.
        Object[][] opens = {
                {NotificationsDetailsActivity.class, null, null},
                {OrderProductChatActivity.class, "product_id", "2"},
                {ChatListActivity.class, null, null},
                {StoreDetailsActivity.class, "store_id", "2"},
                {ProfileViewAsActivity.class, "customer_id", "1"},
                {ProductOfferActivity.class, "product_id", "7"},
                {ProductCommentActivity.class, "product_id", "7"},
                {ProductCommentActivity.class, "product_id", "15"},
                {ProductReportActivity.class, "product_id", "6"},
                {ProductDetailsActivity.class, "product_id", "7"},
                {StoreOrdersDetailsActivity.class, "order_id", "5"},
        };
        for (int i = 0; i < opens.length; i++) {
            // row scrolls each position into view first, since only laid-out rows have a view
            // holder to click.
            row(list, i).performClick();
            settle();
            List<Intent> started = startedScreens();
            // Each click must start exactly one screen.
            assertEquals("row " + i, 1, started.size());
            assertEquals("row " + i, ((Class<?>) opens[i][0]).getName(), started.get(0).getComponent().getClassName());
            if (opens[i][1] != null) {
                assertEquals("row " + i, opens[i][2], started.get(0).getStringExtra((String) opens[i][1]));
            }
        }
        // With every row opened, all eleven come back from the server with is_open 1.
        List<Integer> open = new ArrayList<>();
        for (int page = 1; page <= 2; page++) {
            for (Notifications n : notifications(settings.getCustomerTokenBearer(), 3, page)) {
                open.add(n.getIs_open());
            }
        }
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1), open);
    }

    @Test
    public void aGuestIsAskedToSignInOnTheNotificationsTabAndGetsNoPopUp() {
        // The seeded pop-up message is for Jordan, so the country is switched first; a guest still
        // gets no dialog.
        inJordan();
        settings.setSkipped(true);
        MainActivity main = start(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
        // Tab index 3 is the notifications list.
        Activity list = tab(main, 3);
        assertEquals(View.VISIBLE, list.findViewById(R.id.signIn_SignUp_lay).getVisibility());
        click(list, R.id.signIn_SignUp);
        // A non-null result means the sign-in button started StartUpActivity.
        assertNotNull(startedScreen(StartUpActivity.class));
    }

    // ---- an announcement -------------------------------------------------------------------

    @Test
    public void anAnnouncementShowsItsTextAndItsPictureFullScreen() throws Exception {
        NotificationsActivity list = notificationsTab(OWNER, "owner123");
        // The announcement row's title is the app's own string, not text from the server.
        assertEquals(list.getString(R.string.daliliWeb), text(row(list, 0), R.id.title_tv));
        row(list, 0).performClick();
        settle();
        // The test launches the started Intent itself, so the details screen runs with exactly the
        // extras the row put in it.
        Activity details = start(NotificationsDetailsActivity.class, startedScreen(NotificationsDetailsActivity.class));
        assertEquals("Free delivery weekend", text(details, R.id.text));
        assertEquals("Every order placed this Friday and Saturday is delivered free of charge.", text(details, R.id.body));
        click(details, R.id.image_lay);
        // The picture's address is the server's base URL followed by the image path, passed on to
        // the full-screen viewer.
        assertEquals(server.baseUrl() + "images/notifications/1.png", startedScreen(ProductImage2Activity.class).getStringExtra("image"));
        // Opening the announcement marks the first notification of page 1 as read on the server.
        assertEquals(1, notifications(settings.getCustomerTokenBearer(), 3, 1).get(0).getIs_open());
    }

    // ---- the pop-up message at start -------------------------------------------------------

    @Test
    public void aPopUpAtStartIsClosedAndNotShownAgain() throws Exception {
        inJordan();
        start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        // The pop-up appears as soon as the signed-in customer reaches MainActivity in Jordan.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Now delivering in Jordan", text(popup, R.id.tv_title));
        assertEquals("Stores in Amman and Irbid now deliver to your door.", text(popup, R.id.tv_message));
        popup.findViewById(R.id.close).performClick();
        settle();
        assertFalse(popup.isShowing());
        // Closing the pop-up reaches the server, so the customer's pop-up list (user 1) comes back
        // empty.
        assertTrue(popUps(settings.getCustomerTokenBearer(), 1).isEmpty());

        start(MainActivity.class, null);
        // On the next start no new dialog is made: the latest dialog is still the closed one.
        assertTrue(ShadowDialog.getLatestDialog() == popup);
    }

    @Test
    public void theDriverTapsThePopUpAndReadsTheAnnouncement() throws Exception {
        inJordan();
        // The driver, user 2, gets the same Jordan pop-up on DriverMainActivity.
        DriverMainActivity main = (DriverMainActivity) start(DriverMainActivity.class, signIn(DRIVER, "driver123"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Now delivering in Jordan", text(popup, R.id.tv_title));
        // Tapping the picture area opens the message's details instead of only closing it.
        popup.findViewById(R.id.iv_lay).performClick();
        settle();
        Activity details = start(NotificationsDetailsActivity.class, startedScreen(NotificationsDetailsActivity.class));
        assertEquals("Stores in Amman and Irbid now deliver to your door.", text(details, R.id.body));
        // Afterwards the driver's pop-up list is empty, as the customer's was.
        assertTrue(popUps(settings.getCustomerTokenBearer(), 2).isEmpty());
    }

    // ---- push ------------------------------------------------------------------------------

    @Test
    public void thePushTokenIsSentAtStartAndPushTurnedOffInTheSettings() throws Exception {
        // Set before MainActivity starts, so the shadowed token lookup hands this value to the app
        // at start.
        PushToken.token = "fcm-token-of-this-phone";
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        // The first device registered on the server for customer 1.
        JsonObject device = serverUser(1).getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("fcm-token-of-this-phone", device.get("device_token").getAsString());
        assertEquals(1, device.get("is_active").getAsInt());

        main.findViewById(R.id.SettingLay).performClick();
        Activity appSetting = start(AppSettingActivity.class, startedScreen(AppSettingActivity.class));
        click(appSetting, R.id.notification_effect);
        // device is the object held in the server's own records, so this read sees the change the
        // switch made without fetching it again.
        assertEquals(0, device.get("is_active").getAsInt());
        // Turning push off keeps the token stored on the phone.
        assertEquals("fcm-token-of-this-phone", settings.getCustomerPushNotificationToken());
    }

    @Test
    public void aGuestTurnsPushOffInTheSettings() throws Exception {
        PushToken.token = "fcm-token-of-this-phone";
        settings.setSkipped(true);
        MainActivity main = start(MainActivity.class, null);

        main.findViewById(R.id.SettingLay).performClick();
        Activity appSetting = start(AppSettingActivity.class, startedScreen(AppSettingActivity.class));
        click(appSetting, R.id.notification_effect);
        // For a guest the switch only changes the local push flag.
        assertFalse(settings.isPushNotification());
        assertEquals("fcm-token-of-this-phone", settings.getCustomerPushNotificationToken());
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheOrder() throws Exception {
        start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        // No token was set in this test, so the server's record has no devices entry at all.
        assertNull("no token, none sent", serverUser(1).get("devices"));
        // The badge before the push; the push must raise it by one.
        int badge = Settings.getBadgeCount(RuntimeEnvironment.getApplication());
        deliver(orderPush());
        List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, shown.size());
        // The title comes from the push's "title" and the text from its "action", not from its
        // "body": "Order #4" and "Your order #4 is on its way.".
        assertEquals("Order #4", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Your order #4 is on its way.", shadowOf(shown.get(0)).getContentText());
        assertEquals(badge + 1, Settings.getBadgeCount(RuntimeEnvironment.getApplication()));

        // A later push for another order leaves this one's tap on its own order.
        deliver(orderPush().putExtra("google.message_id", "0:3").putExtra("notification_id", "3"));
        // getSavedIntent opens the PendingIntent of the first notification; it must still point at
        // order 4 after the second push, which is for order 3.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The order screen started from that saved Intent shows order 4's title.
        OrdersDetailsActivity order = start(OrdersDetailsActivity.class, tap);
        assertEquals("Order details (#4)", text(order, R.id.title));
    }

    @Test
    public void aPushShownByFirebaseWhileTheAppIsClosedOpensTheOrderThroughTheSplash() throws Exception {
        start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        // putExtras copies every key of orderPush, Firebase's own keys included, into the launcher
        // Intent, so SplashActivity starts with the push data as its extras.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtras(orderPush());
        start(SplashActivity.class, launch);
        // The splash takes order 4 from the push's other_data JSON and opens it with order_id "4".
        assertEquals("4", startedScreen(OrdersDetailsActivity.class).getStringExtra("order_id"));
    }

    @Test
    public void aDriverLocationPushSendsTheDriversPlace() throws Exception {
        start(DriverMainActivity.class, signIn(DRIVER, "driver123"));
        // The device location is set first; a push whose object_type is driver_location then makes
        // the app send that position, which the server stores on user 2 to within 0.0001.
        deviceIsAt(30.0444, 31.2357);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:2")
                .putExtra("from", "100000000000").putExtra("title", "Location").putExtra("object_type", "driver_location");
        deliver(push);
        assertEquals(30.0444, serverUser(2).get("lat").getAsDouble(), 0.0001);
        assertEquals(31.2357, serverUser(2).get("lng").getAsDouble(), 0.0001);
    }

    // ---- badges ----------------------------------------------------------------------------

    @Test
    public void theBadgesCountWhatTheServerHoldsAndFallWhenRead() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        // The five badges in order: cart, orders, chat, notifications and offers, each as the
        // server counts them for the customer.
        assertEquals(Arrays.asList("2", "3", "2", "4", "1"), Arrays.asList(text(main, R.id.cartCount), text(main, R.id.orderCount),
                text(main, R.id.chatCount), text(main, R.id.notifications_count), text(main, R.id.offers_count)));
        // The app icon badge is 4, the notifications count, not the sum of the five badges.
        assertEquals(4, Settings.getBadgeCount(main));

        NotificationsActivity list = (NotificationsActivity) tab(main, 3);
        // Reading the first notification lowers notifications from 4 to 3 and clears the offers
        // badge, as the checks below show.
        row(list, 0).performClick();
        settle();
        // Leaving the tab and coming back makes MainActivity show the new counts.
        tab(main, 0);
        tab(main, 3);
        assertEquals("3", text(main, R.id.notifications_count));
        // At zero the offers badge is hidden with GONE rather than showing 0.
        assertEquals(View.GONE, main.findViewById(R.id.offers_count).getVisibility());
        assertEquals(3, Settings.getBadgeCount(main));
        // The server's offers count for user 1 is 0 as well.
        assertEquals(0, router().getUserCounts(settings.getCustomerTokenBearer(), 1, 1).toBlocking().first().getResponse().getOffers());
    }

    @Test
    public void theDriversOrdersShowItsNotificationBadge() throws Exception {
        DriverMainActivity main = (DriverMainActivity) start(DriverMainActivity.class, signIn(DRIVER, "driver123"));
        // The tab open at start on DriverMainActivity is the driver's orders list.
        Activity orders = main.getCurrentActivity();
        assertTrue(orders instanceof DriverOrdersListActivity);
        assertEquals("1", text(orders, R.id.notifications_count));
        // With nothing unread, the chat count is INVISIBLE here rather than GONE.
        assertEquals(View.INVISIBLE, orders.findViewById(R.id.chatCount).getVisibility());
        // The app badge again equals the notifications count, 1.
        assertEquals(1, Settings.getBadgeCount(main));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private NotificationsActivity notificationsTab(String phone, String password) throws Exception {
        // Signs in and opens tab 3 of MainActivity.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        return (NotificationsActivity) tab(main, 3);
    }

    /**
     * Works for both main screens, which are cast to TabActivity; it clicks the tab, lets it
     * settle, then returns the tab's current activity.
     */
    private static Activity tab(Activity main, int index) {
        ((android.app.TabActivity) main).getTabWidget().getChildTabViewAt(index).performClick();
        settle();
        return ((android.app.TabActivity) main).getCurrentActivity();
    }

    /** Jordan chosen on the first run instead of Egypt. */
    private void inJordan() {
        // Only the id and phone code are set; the rest of the Country is left empty.
        Country jordan = new Country();
        jordan.setId(2);
        jordan.setPhone_code("962");
        settings.setCountry(jordan);
    }

    /** A push about order #4 as Firebase hands it to the app: its data, with Firebase's own keys. */
    private static Intent orderPush() {
        // The shown title comes from "title" and the shown text from "action"; other_data is a
        // JSON string holding the order id.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:1").putExtra("from", "100000000000")
                .putExtra("collapse_key", "com.zallatra").putExtra("title", "Order #4").putExtra("action", "Your order #4 is on its way.")
                .putExtra("body", "Omar is bringing it.").putExtra("object_type", "order").putExtra("notification_id", "4")
                .putExtra("other_data", "{\"order_id\":4}");
    }

    /** Delivers a push to the app's messaging service, as Firebase does. */
    private static void deliver(Intent push) {
        // setupService creates the service, handleIntent runs the entry point a received push
        // reaches, and settle lets the posting finish.
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(push);
        settle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user as the server holds it. */
    private JsonObject serverUser(int id) {
        // Reflection reaches the server's db field and its users array; the returned objects are
        // the server's own, so later changes show in them.
        JsonArray users = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "db"), "users");
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("id").getAsInt() == id) {
                return user.getAsJsonObject();
            }
        }
        // null when no user has that id.
        return null;
    }

    private static List<Notifications> notifications(String bearer, int userId, int page) {
        // The user id goes in twice as a string, with an empty type filter; toBlocking().first()
        // waits for the server's answer.
        return router().getNotificationsList(bearer, "" + userId, "" + userId, page, "", "en", 1).toBlocking().first().getResponse().getData();
    }

    private static List<Notifications> popUps(String bearer, int userId) {
        // The pop-up messages the server still holds for the user.
        return router().getInAppMessage(bearer, userId, userId, "en", 2).toBlocking().first().getResponse().getData();
    }

    /** A row of the screen's list, scrolled into view. */
    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        list.scrollToPosition(position);
        settle();
        // Throws NullPointerException if the row is still not laid out after scrolling.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Router router() {
        // Calls through this Router reach the same test server the screens use, with whatever
        // bearer the caller passes.
        return WebService.getInstance().getRouter();
    }
}
