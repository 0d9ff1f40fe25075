/*
 * Drives the driver's side of the app as the seeded driver Omar: his order tabs, an order's
 * details, the scan screen, payments, earnings, the drivers' map, notifications and his profile.
 * The outcome of each step is checked on screen and in what the server holds, read through the
 * Router with Omar's or Sara's token. driverTab signs in and keeps the tab host in driverMain,
 * which later steps use to switch tabs. order() opens a row of his orders. Entering or scanning a
 * code opens DriverScanOrderActivity. openScan keeps that intent in the field scanning, and
 * closeScan and returnResult need it to hand the scan's result back to the order, so openScan must
 * come first.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.Locations;
import com.zallatra.data.model.Order;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.update.ChangePasswordActivity;
import com.zallatra.ui.activities.driver.DriverNotificationsActivity;
import com.zallatra.ui.activities.driver.DriverProfileUpdateActivity;
import com.zallatra.ui.activities.information.UpdateActivity;
import com.google.gson.JsonObject;
import com.zallatra.ui.activities.driver.DriversLocationsActivity;
import com.zallatra.ui.activities.driver.order.DriverUnPaidOrdersDetailsActivity;
import com.zallatra.ui.activities.information.AppSettingActivity;
import com.zallatra.ui.activities.order.OrderChatActivity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.fragments.bottomsheet.OrdersBottomFragment;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.driver.DriverScanOrderActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;
import com.zallatra.ui.fragments.bottomsheet.DriverEnterCodeBottomSheetFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The driver's jobs, signed in as the seeded driver Omar, who has the orders of
 * Sara (the customer) from Mona's Boutique and from Mona's own phone cases: #5 placed, #4 with its
 * store part collected (its phone case sold out) and #3 delivered and paid.
 */
public class DriverTest extends AppTest {

    /**
     * Omar's phone without the country prefix; with "20" it reads "201002345678", as the server
     * stores it.
     */
    private static final String DRIVER = "1002345678";

    private Settings settings;
    /**
     * Set by driverTab; switching tabs later in a test only works after a driverTab call.
     */
    private DriverMainActivity driverMain;
    /** The scan screen's intent, as the order screen started it. */
    private Intent scanning;

    @Before
    public void chooseCountry() {
        // Runs before each test, so no user is signed in until a test signs Omar in.
        settings = egyptChosen();
        Country egypt = settings.getCountry();
        // The currency is set on the country object and then stored back, so later screens read
        // EGP from Settings.
        egypt.setCurrency_code("EGP");
        settings.setCountry(egypt);
        // The scan screen needs a camera on the device to open.
        deviceHasACamera();
    }

    // ---- my orders -------------------------------------------------------------------------

    @Test
    public void myAssignedOrdersAreListedNewestFirstWithMyBadges() throws Exception {
        // Tab 0 is his assigned orders.
        Activity orders = driverTab(0);

        // The pattern keeps just the bracketed order number, newest first: 5, 4, 3.
        assertEquals(Arrays.asList("(5)", "(4)", "(3)"), column(orders, R.id.orderId, "\\(\\d+\\)"));
        assertEquals(Arrays.asList(orders.getString(R.string.pending), orders.getString(R.string.shipped), orders.getString(R.string.delivered)),
                column(orders, R.id.status, null));
        // The badge counts his one unread notification, the new order #5.
        assertEquals("1", text(orders, R.id.notifications_count));
        assertEquals(3, settings.getCounts().getOrders());
        // 2 is Omar's user id; the server lists the same three orders the screen shows.
        assertEquals(3, router().driverOrdersLists(settings.getCustomerTokenBearer(), 2, "en", 1, 1).toBlocking().first().getResponse().getData().size());
    }

    @Test
    public void aNewerVersionIsOfferedOverMyOrdersAndAForcedOneClosesThem() throws Exception {
        // Reads the test server's home data by reflection so the version fields can be changed
        // before the screen loads.
        JsonObject home = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "db"), "home");
        // A version number the test treats as newer than the app's; without the forced field the
        // update screen is only offered.
        home.addProperty("android_version", 178);
        home.addProperty("android_desc", "Faster scanning.");
        Activity orders = driverTab(0);
        Activity update = start(UpdateActivity.class, startedScreen(UpdateActivity.class));
        assertEquals("Faster scanning.", text(update, R.id.update_desc));
        // An optional update leaves the orders screen open.
        assertFalse(orders.isFinishing());

        // Once the same version is forced, opening the tabs again closes the screen behind the
        // update.
        home.addProperty("force_android_version", 178);
        Activity again = driverTab(0);
        assertNotNull(startedScreen(UpdateActivity.class));
        assertTrue(again.isFinishing());
    }

    // ---- my location on duty ---------------------------------------------------------------

    @Test
    public void myLocationGoesToTheServerWhileOnDutyOnceIAllowIt() throws Exception {
        DriverMainActivity main = (DriverMainActivity) start(DriverMainActivity.class, signIn(DRIVER, "driver123"));
        // Dismisses the dialog shown when the driver's home opens, before the device location is
        // set.
        confirmDialog();
        deviceIsAt(30.0911, 31.3222);
        // The location permission request is answered with a grant; the service then starts.
        allowAsked(main);
        runStartedServices();
        // Thirty seconds of looper time lets the started service send a reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();

        // The newest stored location is the device's position, compared within 1e-9 degrees.
        Locations sent = router().getDriverLocation(settings.getCustomerTokenBearer(), 1, "en", 1).toBlocking().first().getResponse().getData().get(0);
        assertEquals(30.0911, sent.getLatitude(), 1e-9);
        assertEquals(31.3222, sent.getLongitude(), 1e-9);
    }

    @Test
    public void withLocationSwitchedOffTheLocationSettingsOpenAndNothingIsSent() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the app can get no fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DriverMainActivity main = (DriverMainActivity) start(DriverMainActivity.class, signIn(DRIVER, "driver123"));
        confirmDialog();
        allowAsked(main);

        // Instead of sending, the app opens the system location settings.
        assertTrue(startedScreens().stream().anyMatch(opened -> android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(opened.getAction())));
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        // The total stays at the three seeded locations, the same three the map test pins.
        assertEquals(3, router().getDriverLocation(settings.getCustomerTokenBearer(), 1, "en", 1).toBlocking().first().getResponse().getTotal());
    }

    // ---- open an order ---------------------------------------------------------------------

    @Test
    public void anOrderShowsItsCustomerStoresAndSellersAndCallsAndNavigates() throws Exception {
        // Row 1 of his orders is #4.
        DriverOrdersDetailsActivity details = order(1);

        assertEquals("(4)", text(details, R.id.orderId));
        assertEquals("Sara Adel", text(details, R.id.name));
        assertEquals("201001234567", text(details, R.id.mobile));
        // The subtotal shown for #4.
        assertEquals("820", text(details, R.id.subTotal));
        RecyclerView parts = details.findViewById(R.id.recyclerview);
        // Parts come stores first, then sellers: the boutique, then Mona selling on her own
        // account.
        assertEquals(Arrays.asList("Mona's Boutique", "Mona Fathy"), Arrays.asList(text(row(parts, 0), R.id.store_name), text(row(parts, 1), R.id.store_name)));
        assertEquals("Summer dress", text(product(details, 0, 0), R.id.product_name));
        // The seller's sold-out phone case shows as out of stock rather than as an active item.
        assertEquals(details.getString(R.string.OutOfStock), text(product(details, 1, 0), R.id.cancelled_text));

        click(details, R.id.mobile_lay);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:201001234567", dial.getDataString());
        click(details, R.id.navigate);
        // Navigation opens a maps link with the customer's coordinates as destination, the same
        // point as the first pin on the drivers' map.
        assertEquals("http://maps.google.com/maps?daddr=30.0626,31.3469", shadowOf(details).getNextStartedActivity().getDataString());
        // The driver's view of the order holds none of the codes he is to be shown.
        Order held = router().driverOrdersDetails(settings.getCustomerTokenBearer(), 2, "4", "en", 1).toBlocking().first().getResponse();
        // His copy of the order has no customer code, neither for the order nor for the store
        // part.
        assertEquals(null, held.getCode());
        assertEquals(null, held.getStores().get(0).getCode_customer());
    }

    // ---- collect from a store --------------------------------------------------------------

    @Test
    public void aStoresPartIsCollectedByScanningItsQrCode() throws Exception {
        // Row 0 is #5, still placed, so nothing is collected yet.
        DriverOrdersDetailsActivity details = order(0);
        row(details.findViewById(R.id.recyclerview), 0).findViewById(R.id.readCode).performClick();
        Intent scanning = startedScreen(DriverScanOrderActivity.class);
        // Scanning a store row opens the scan screen with type "1".
        assertEquals("1", scanning.getStringExtra("type"));
        DriverScanOrderActivity scan = start(DriverScanOrderActivity.class, scanning);
        // The scan screen asks for camera permission before reading.
        allowAsked(scan);
        readQrCode(scan, "S5C8L4");
        // The screen closes only once the server accepts the code.
        assertTrue(waitUntil(scan::isFinishing, 5000));
        // The order screen gets the scan's result as if the scan screen had returned normally.
        returnResult(details, scanning, scan);

        assertTrue(snackbarShown(details, details.getString(R.string.scannedFromStore)));
        // Once the item is collected, its photo hand-over button appears; this waits up to 5000 ms
        // for the reload.
        assertTrue(waitUntil(() -> product(details, 0, 0).findViewById(R.id.attachID).getVisibility() == View.VISIBLE, 5000));
        // Item status goes from 0 to 1 on collection.
        assertEquals(1, driversItem(5, 0, 0).getStatus());
        // Sara's token comes from an API log-in, so Settings keeps Omar signed in.
        String sara = bearer("1001234567", "customer123");
        Order seen = router().userOrdersDetails(sara, 1, "5", "en", 1).toBlocking().first().getResponse();
        // Sara's order reads status 1 too, and she is told the shirt is on its way.
        assertEquals(1, seen.getStatus());
        assertEquals("Cotton shirt of your order #5 is on its way.",
                router().getNotificationsList(sara, "1", "1", 1, "order", "en", 1).toBlocking().first().getResponse().getData().get(0).getTitle());
    }

    // ---- deliver to the customer -----------------------------------------------------------

    @Test
    public void aWholeOrderIsDeliveredWithTheCodeTheCustomerShows() throws Exception {
        DriverOrdersDetailsActivity details = order(1);
        // The whole-order button opens the code sheet; the code is then sent through typeCode.
        click(details, R.id.enterCodeOrder);
        // Entered in lower case and accepted; the earnings test sends the same code in upper case.
        typeCode(details, "z4t6w8");
        DriverScanOrderActivity scan = openScan();
        // A whole-order code opens the scan screen with type "10".
        assertEquals("10", scanning.getStringExtra("type"));
        closeScan(details, scan);

        assertTrue(snackbarShown(details, details.getString(R.string.deliveredToCustomer)));
        // After hand-over, the store row's scan button is hidden.
        assertTrue(waitUntil(() -> row(details.findViewById(R.id.recyclerview), 0).findViewById(R.id.readCode).getVisibility() == View.GONE, 5000));
        // The boutique's item reads 2, and the seller's sold-out item reads 3.
        assertEquals(2, driversItem(4, 0, 0).getStatus());
        assertEquals(3, driversItem(4, 1, 0).getStatus());
        Order seen = router().userOrdersDetails(bearer("1001234567", "customer123"), 1, "4", "en", 1).toBlocking().first().getResponse();
        // Sara's copy of #4 reads 2 as well.
        assertEquals(2, seen.getStatus());
    }

    // ---- deliver an item with a photo ------------------------------------------------------

    @Test
    public void anItemIsDeliveredWithAPhotoOfTheHandOver() throws Exception {
        DriverOrdersDetailsActivity details = order(1);
        // The photo button on a collected item asks for confirmation before offering the attach
        // sheet.
        product(details, 0, 0).findViewById(R.id.attachID).performClick();
        settle();
        confirmDialog();
        sheet(details, AttachBottomFragment.class).getView().findViewById(R.id.gallery_btn).performClick();
        settle();
        Intent pick = startedScreen(SelectImageActivity.class);
        // The picked photo is handed back straight away; the scan screen for this item opens next.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
        DriverScanOrderActivity scan = openScan();
        // A hand-over with a photo opens the scan screen with type "5", which then reads the
        // customer's code.
        assertEquals("5", scanning.getStringExtra("type"));
        allowAsked(scan);
        readQrCode(scan, "C13G9D");
        closeScan(details, scan);

        assertTrue(snackbarShown(details, details.getString(R.string.deliveredToCustomer)));
        assertEquals(2, driversItem(4, 0, 0).getStatus());
    }

    // ---- reject a product ------------------------------------------------------------------

    @Test
    public void aCollectedProductIsRejectedWithTheReasonGiven() throws Exception {
        // #4 already has its boutique item collected, so it can be rejected.
        DriverOrdersDetailsActivity details = order(1);
        product(details, 0, 0).findViewById(R.id.reject).performClick();
        settle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_message)).setText("The dress is torn at the seam.");
        confirmDialog();

        assertTrue(snackbarShown(details, details.getString(R.string.orderDetailsUpdated)));
        assertTrue(waitUntil(() -> details.getString(R.string.rejected).equals(text(product(details, 0, 0), R.id.cancelled_text)), 5000));
        // A rejected item reads 4, and Sara gets a notification naming the item and order.
        assertEquals(4, driversItem(4, 0, 0).getStatus());
        assertEquals("Summer dress of your order #4 was rejected.", router().getNotificationsList(bearer("1001234567", "customer123"), "1", "1", 1, "order", "en", 1)
                .toBlocking().first().getResponse().getData().get(0).getTitle());
    }

    @Test
    public void aRejectionWithoutAReasonIsNotSent() throws Exception {
        DriverOrdersDetailsActivity details = order(1);
        product(details, 0, 0).findViewById(R.id.reject).performClick();
        settle();
        // Confirming with the reason left empty.
        confirmDialog();

        // The dialog stays open with the invalid-inputs error, and the item keeps status 1.
        assertEquals(details.getString(R.string.invalid_inputs), ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_message)).getError().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, driversItem(4, 0, 0).getStatus());
    }

    // ---- report an issue --------------------------------------------------------------------

    @Test
    public void anIssueIsReportedInTheOrdersThread() throws Exception {
        // Row 2 is the delivered order #3; its report button opens the order's thread, which
        // already holds a seeded answer.
        DriverOrdersDetailsActivity details = order(2);
        click(details, R.id.reportOrder);
        Activity thread = start(OrderChatActivity.class, startedScreen(OrderChatActivity.class));
        assertTrue(shown(thread, R.id.titleLeft).contains("Sorry about that! We have talked to the driver."));
        type(thread, R.id.comment_et, "The customer asked me to leave it with the doorman.");
        click(thread, R.id.send);

        assertTrue(shown(thread, R.id.titleRight).contains("The customer asked me to leave it with the doorman."));
        // The driver's message is stored as the newest report on order #3.
        assertEquals("The customer asked me to leave it with the doorman.",
                router().getOrderReports(settings.getCustomerTokenBearer(), "3", "en", 1, 1).toBlocking().first().getResponse().getData().get(0).getComment());
        String sara = bearer("1001234567", "customer123");
        // Sara is notified of the new report on her order.
        assertEquals("New report on order #3.", router().getNotificationsList(sara, "1", "1", 1, "", "en", 1).toBlocking().first().getResponse().getData().get(0).getTitle());
    }

    // ---- paid and unpaid -------------------------------------------------------------------

    @Test
    public void paidAndUnpaidOrdersByPaymentTypeAndDate() throws Exception {
        // Tab 1 is paid orders; only #3 is paid.
        Activity paid = driverTab(1);
        assertEquals(Arrays.asList("(3)"), column(paid, R.id.orderId, "\\(\\d+\\)"));
        // own() skips the rows' prices and reads the screen's total.
        assertEquals("1024", own(paid, R.id.price));
        click(paid, R.id.start_date);
        // Two picks set the start and end of a July range; no paid order falls in it, so the list
        // is empty and the total hidden.
        pickDay(paid, 2024, 7, 1);
        pickDay(paid, 2024, 7, 31);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.empty_tv).getVisibility());
        assertFalse(paid.findViewById(R.id.price).isShown());

        // Tab 2 is unpaid orders, reached through the tab host kept by driverTab.
        driverMain.getTabHost().setCurrentTab(2);
        settle();
        Activity unpaid = driverMain.getCurrentActivity();
        assertEquals(Arrays.asList("(5)", "(4)"), column(unpaid, R.id.orderId, "\\(\\d+\\)"));
        // The total is #5's 449 plus #4's 989.8, which gives 1438.8.
        assertEquals("1438.8", own(unpaid, R.id.price));
        click(unpaid, R.id.ordersFilter);
        // Both unpaid orders are cash, so the online filter empties the list.
        sheet(unpaid, OrdersBottomFragment.class).getView().findViewById(R.id.onlineOrders_btn).performClick();
        settle();
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.empty_tv).getVisibility());
        click(unpaid, R.id.ordersFilter);
        sheet(unpaid, OrdersBottomFragment.class).getView().findViewById(R.id.cashOrders_btn).performClick();
        settle();
        // The filter button shows the chosen payment type.
        assertEquals(unpaid.getString(R.string.cash), text(unpaid, R.id.ordersFilter));
        click(unpaid, R.id.start_date);
        pickDay(unpaid, 2024, 6, 1);
        pickDay(unpaid, 2024, 6, 30);

        // The month is passed as it reads, so June 1 shows as "1-6-2024", day first and unpadded.
        assertEquals("1-6-2024", text(unpaid, R.id.start_date_text));
        // Only #5 falls in June, so its 449 is the total, matching the server's sum for the same
        // dates.
        assertEquals(Arrays.asList("(5)"), column(unpaid, R.id.orderId, "\\(\\d+\\)"));
        assertEquals("449", own(unpaid, R.id.price));
        assertEquals("449", router().driverUnpaidSales(settings.getCustomerTokenBearer(), 2, "1-6-2024", "30-6-2024", 0, "en", 1, 1)
                .toBlocking().first().getResponse().getTotal());
    }

    // ---- a payment receipt ----------------------------------------------------------------

    @Test
    public void aReceiptMarksTheOrderPaid() throws Exception {
        Activity unpaid = driverTab(2);
        // Row 0 of the unpaid tab is #5.
        row(unpaid.findViewById(R.id.recyclerview), 0).performClick();
        AppCompatActivity details = (AppCompatActivity) start(DriverUnPaidOrdersDetailsActivity.class, startedScreen(DriverUnPaidOrdersDetailsActivity.class));
        assertEquals("(5)", text(details, R.id.orderId));
        // A receipt is attached from the gallery through the attach sheet, like a profile photo.
        click(details, R.id.attachFile);
        sheet(details, AttachBottomFragment.class).getView().findViewById(R.id.gallery_btn).performClick();
        settle();
        Intent pick = startedScreen(SelectImageActivity.class);
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
        // A second receipt for the same order is refused, and the driver is told.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        // The refusal comes from the server and is shown in a snackbar.
        assertTrue(snackbarShown(details, "Order #5 has been paid already."));

        driverMain.getTabHost().setCurrentTab(1);
        settle();
        // #5 now sits with #3 among the paid orders.
        assertEquals(Arrays.asList("(5)", "(3)"), column(driverMain.getCurrentActivity(), R.id.orderId, "\\(\\d+\\)"));
        // What remains unpaid is #4's 989.8: the 1438.8 from before less #5's 449.
        assertEquals("989.8", router().driverUnpaidSales(settings.getCustomerTokenBearer(), 2, null, null, 2, "en", 1, 1)
                .toBlocking().first().getResponse().getTotal());
    }

    // ---- my earnings ----------------------------------------------------------------------

    @Test
    public void myEarningsComeFromMyDeliveredOrders() throws Exception {
        // Signs in without opening a screen, so the call below uses Omar's token.
        signIn(DRIVER, "driver123");
        // Earlier today Omar handed order #4 over.
        assertTrue(router().driverScanAllOrderCustomer(settings.getCustomerTokenBearer(), "4", "Z4T6W8", "en", 1).toBlocking().first().getError().isStatus());
        Activity earnings = driverTab(3);

        String transaction = " " + earnings.getString(R.string.transaction);
        // Paid 1024 from #3 and unpaid 989.8 from #4, one transaction each, with 50 profit on
        // each; the total of 100 is the two profits.
        assertEquals(Arrays.asList("1024", "1" + transaction, "50", "989.8", "1" + transaction, "50", "100"),
                Arrays.asList(text(earnings, R.id.balancePaid), text(earnings, R.id.totalPaid), text(earnings, R.id.balanceProfitPaid),
                        text(earnings, R.id.balanceUnPaid), text(earnings, R.id.totalUnPaid), text(earnings, R.id.balanceProfitUnPaid),
                        text(earnings, R.id.balanceTotal)));
        // The server's calculation gives the same total of 100.
        assertEquals("100", router().driverCalculation(settings.getCustomerTokenBearer(), 2, "en", 1).toBlocking().first().getResponse().getTotal());
    }

    // ---- drivers on the map ---------------------------------------------------------------

    @Test
    public void theDriversLocationsAreListedAndPinnedOnTheMap() throws Exception {
        Activity orders = driverTab(0);
        click(orders, R.id.locationDriver);
        Activity map = start(DriversLocationsActivity.class, startedScreen(DriversLocationsActivity.class));

        // All three seeded locations are listed.
        assertEquals("3/3", text(map, R.id.count));
        assertEquals("14 Makram Ebeid St., Nasr City, Cairo", text(row(map.findViewById(R.id.recyclerView), 0), R.id.address));
        click(map, R.id.mapView_lay);
        // The markers are read from the map object by reflection.
        List<Marker> pins = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mMap"), "markers");
        assertEquals(3, pins.size());
        // The first pin is at the customer's coordinates used by the order's navigation link.
        assertEquals(new LatLng(30.0626, 31.3469), pins.get(0).getPosition());
    }

    // ---- my notifications -----------------------------------------------------------------

    @Test
    public void aNewOrderNotificationOpensThatOrder() throws Exception {
        Activity orders = driverTab(0);
        click(orders, R.id.toolbarNotifications);
        Activity notifications = start(DriverNotificationsActivity.class, startedScreen(DriverNotificationsActivity.class));
        // The newest notification is about order #5; clicking it opens that order's details.
        assertEquals("New order #5 to deliver.", text(row(notifications.findViewById(R.id.recyclerview), 0), R.id.title_tv));
        row(notifications.findViewById(R.id.recyclerview), 0).performClick();
        settle();

        Activity details = start(DriverOrdersDetailsActivity.class, startedScreen(DriverOrdersDetailsActivity.class));
        assertEquals("(5)", text(details, R.id.orderId));
        // Opening it marks it read, leaving him no unread notifications.
        assertEquals(0, router().getUserCounts(settings.getCustomerTokenBearer(), 2, 1).toBlocking().first().getResponse().getNotifications());
    }

    // ---- my profile -----------------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen decodes the picked image to show it
    public void myProfileAndPhotoAreChanged() throws Exception {
        // Tab 4 is his profile.
        Activity profile = driverTab(4);
        click(profile, R.id.edit);
        Intent editing = startedScreen(DriverProfileUpdateActivity.class);
        AppCompatActivity edit = (AppCompatActivity) start(DriverProfileUpdateActivity.class, editing);
        // The edit form shows the mobile without the "20" prefix.
        assertEquals("1002345678", text(edit, R.id.phone));
        click(edit, R.id.image_lay);
        sheet(edit, AttachBottomFragment.class).getView().findViewById(R.id.gallery_btn).performClick();
        settle();
        Intent pick = startedScreen(SelectImageActivity.class);
        // The picked photo is returned to the edit screen, which decodes it to show it before
        // saving.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
        type(edit, R.id.lastname, "Hassan Ali");
        click(edit, R.id.update_btn);
        // The edit screen closes once the server accepts the update; its result is handed back to
        // the profile.
        assertTrue(waitUntil(edit::isFinishing, 5000));
        returnResult(profile, editing, edit);

        // The profile shows the first name and the new last name together.
        assertEquals("Omar Hassan Ali", text(profile, R.id.firstname));
        Customer held = router().getCustomer(settings.getCustomerTokenBearer(), 2, 1, "en").toBlocking().first().getResponse();
        // The server keeps the new last name and a new image under images/users/, not the seeded
        // 2.png.
        assertEquals("Hassan Ali", held.getS_name());
        assertTrue(held.getImage().startsWith("images/users/"));
        assertFalse(held.getImage().equals("images/users/2.png"));
    }

    @Test
    public void aTakenEmailIsRefusedAndANewMobileGoesThroughActivation() throws Exception {
        Activity profile = driverTab(4);
        click(profile, R.id.edit);
        Activity edit = start(DriverProfileUpdateActivity.class, startedScreen(DriverProfileUpdateActivity.class));
        type(edit, R.id.email, "customer@example.com");
        // tap clicks and settles, so the server's refusal of the taken email appears in a
        // snackbar.
        tap(edit, R.id.update_btn);
        assertTrue(snackbarShown(edit, "The email has already been taken."));

        type(edit, R.id.email, "driver@example.com");
        type(edit, R.id.phone, "1009998887");
        click(edit, R.id.update_btn);
        // A new mobile is not saved directly: activation starts with login "10" and the prefixed
        // number.
        Intent activation = startedScreen(ActivationAccountActivity.class);
        assertEquals("10", activation.getStringExtra("login"));
        assertEquals("201009998887", activation.getStringExtra("mobile"));
        // Until activation, the server keeps the old mobile.
        assertEquals("201002345678", router().getCustomer(settings.getCustomerTokenBearer(), 2, 1, "en").toBlocking().first().getResponse().getMobile());
    }

    // ---- from my profile: settings, chat, password ----------------------------------------

    @Test
    public void fromMyProfileSettingsChatAndANewPassword() throws Exception {
        Activity profile = driverTab(4);
        click(profile, R.id.chat_icon);
        // The chat icon only opens the inbox; the inbox itself is not run here.
        assertNotNull(startedScreen(ChatListActivity.class));
        click(profile, R.id.changePassword);
        Activity change = start(ChangePasswordActivity.class, startedScreen(ChangePasswordActivity.class));
        type(change, R.id.old_password, "driver123");
        type(change, R.id.password, "route456");
        type(change, R.id.confirm_password, "route456");
        click(change, R.id.save);
        assertTrue(waitUntil(change::isFinishing, 5000));
        // The new password is checked through an API log-in.
        assertTrue(router().customerLogin("en", "201002345678", "route456", 1).toBlocking().first().getError().isStatus());

        click(profile, R.id.settingLay);
        Intent opened = startedScreen(AppSettingActivity.class);
        Activity appSetting = start(AppSettingActivity.class, opened);
        // The country row is hidden on the driver's settings screen.
        assertEquals(View.GONE, appSetting.findViewById(R.id.CountryLay).getVisibility());
        click(appSetting, R.id.LanguageLay);
        // Choosing Arabic finishes the settings screen; its result makes the profile close and
        // restart the driver's home, and Settings then holds "ar".
        ShadowDialog.getLatestDialog().findViewById(R.id.arabic_btn).performClick();
        settle();
        returnResult(profile, opened, appSetting);
        assertTrue(profile.isFinishing());
        assertNotNull(startedScreen(DriverMainActivity.class));
        assertEquals("ar", settings.getLanguage());
    }

    // ---- codes: the server's checks -----------------------------------------------------------

    @Test
    public void eachItemIsCollectedWithItsOwnCodeAndHandedOverWithTheCustomersCode() throws Exception {
        DriverOrdersDetailsActivity details = order(0);
        // The code button on an item opens the code sheet for that item alone.
        product(details, 0, 0).findViewById(R.id.enterCode).performClick();
        settle();
        typeCode(details, "WRONG1");
        DriverScanOrderActivity scan = openScan();
        // An item code opens the scan screen with type "2".
        assertEquals("2", scanning.getStringExtra("type"));
        // The server names the item the code does not fit; the scan screen stays open for another
        // try.
        assertTrue(snackbarShown(scan, "Wrong code: this is not the code of Cotton shirt."));
        assertFalse(scan.isFinishing());
        // Leaving the scan screen returns to the order with the item untouched at 0.
        scan.onBackPressed();
        returnResult(details, scanning, scan);
        assertEquals(0, driversItem(5, 0, 0).getStatus());

        product(details, 0, 0).findViewById(R.id.enterCode).performClick();
        settle();
        // The item's own code collects it, taking it to 1.
        typeCode(details, "I15K7T");
        closeScan(details, openScan());
        assertTrue(snackbarShown(details, details.getString(R.string.scannedFromStore)));
        assertEquals(1, driversItem(5, 0, 0).getStatus());

        product(details, 0, 0).findViewById(R.id.enterCode).performClick();
        settle();
        // Once collected, the same button takes the customer's code and opens the scan screen with
        // type "4"; success takes the item to 2.
        typeCode(details, "C15B3W");
        scan = openScan();
        assertEquals("4", scanning.getStringExtra("type"));
        closeScan(details, scan);
        assertTrue(snackbarShown(details, details.getString(R.string.deliveredToCustomer)));
        assertEquals(2, driversItem(5, 0, 0).getStatus());
    }

    @Test
    public void anEmptyCodeIsNotSentAndAWholeOrderWaitsUntilAllIsCollected() throws Exception {
        DriverOrdersDetailsActivity details = order(0);
        click(details, R.id.enterCodeOrder);
        DriverEnterCodeBottomSheetFragment sheet = sheet(details, DriverEnterCodeBottomSheetFragment.class);
        // Sending an empty code sets the field error and opens no scan screen; startedScreen then
        // returns null.
        sheet.getView().findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals(details.getString(R.string.error_field_required), ((EditText) sheet.getView().findViewById(R.id.comment_et)).getError().toString());
        assertEquals(null, startedScreen(DriverScanOrderActivity.class));

        // A whole-order code is refused while any product of #5 is uncollected.
        typeCode(details, "Z5F3J7");
        DriverScanOrderActivity scan = openScan();
        assertTrue(snackbarShown(scan, "Collect every product of order #5 first."));
        assertEquals(0, driversItem(5, 0, 0).getStatus());

        // A store's own code typed next is sent for its row, not as the whole order.
        scan.onBackPressed();
        // The scan screen's result from the back press is returned to the order first.
        returnResult(details, scanning, scan);
        row(details.findViewById(R.id.recyclerview), 0).findViewById(R.id.enterCode).performClick();
        settle();
        typeCode(details, "S5C8L4");
        closeScan(details, openScan());
        // The store's code typed on its row goes as type "1", as a scan of that row would.
        assertEquals("1", scanning.getStringExtra("type"));
        assertEquals(1, driversItem(5, 0, 0).getStatus());
    }

    @Test
    public void aGuestIsSentToLogInAndAnEndedSessionMovesNothing() throws Exception {
        // No one is signed in yet, so opening an order directly closes it and sends the user to
        // log in.
        Activity guest = start(DriverOrdersDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DriverOrdersDetailsActivity.class)
                .putExtra("order_id", "5"));
        assertTrue(guest.isFinishing());
        assertNotNull(startedScreen(LoginActivity.class));

        DriverOrdersDetailsActivity details = order(0);
        // Omar's real token is kept so it can be restored after the session is ended.
        String bearer = settings.getCustomerTokenBearer();
        // A token the server does not know stands for an ended session.
        settings.setCustomerToken("ended");
        row(details.findViewById(R.id.recyclerview), 0).findViewById(R.id.enterCode).performClick();
        settle();
        typeCode(details, "S5C8L4");
        DriverScanOrderActivity scan = openScan();
        // The server's refusal shows the generic server error, and the scan screen stays open.
        assertTrue(snackbarShown(scan, scan.getString(R.string.error_server)));
        assertFalse(scan.isFinishing());
        // Restores the raw token by cutting "bearer " (7 characters) from the front, so
        // driversItem can still ask the server.
        settings.setCustomerToken(bearer.substring("bearer ".length()));
        // The store part was not collected under the ended session.
        assertEquals(0, driversItem(5, 0, 0).getStatus());
    }

    // ---- shared steps -------------------------------------------------------------------------

    /** Signs the driver in, opens his tab screen at this tab and returns the tab's screen. */
    private Activity driverTab(int tab) throws Exception {
        // Each call signs in again and starts a new tab screen, replacing the one kept in
        // driverMain.
        driverMain = (DriverMainActivity) start(DriverMainActivity.class, signIn(DRIVER, "driver123"));
        driverMain.getTabHost().setCurrentTab(tab);
        settle();
        // Returns the activity hosted in the selected tab.
        return driverMain.getCurrentActivity();
    }

    /** Opens the order at this row of my orders. */
    private DriverOrdersDetailsActivity order(int position) throws Exception {
        Activity orders = driverTab(0);
        // Clicking a row starts the details screen, which is then started from its intent.
        row(orders.findViewById(R.id.recyclerview), position).performClick();
        return start(DriverOrdersDetailsActivity.class, startedScreen(DriverOrdersDetailsActivity.class));
    }

    /** The text of the screen's own view with this id (not one in a row of its list). */
    private static String own(Activity screen, int id) {
        // For each match, climbs the parents until a RecyclerView or the top is reached; the first
        // match with no list above it is returned.
        for (View view : views(screen.getWindow().getDecorView(), id)) {
            View parent = view;
            while (parent.getParent() instanceof View && !(parent.getParent() instanceof RecyclerView)) {
                parent = (View) parent.getParent();
            }
            if (!(parent.getParent() instanceof RecyclerView)) {
                return ((TextView) view).getText().toString();
            }
        }
        // Fails the test when every match sits inside a list row.
        throw new AssertionError("No view of its own with this id on " + screen.getClass().getSimpleName());
    }

    /** The texts of the views with this id that the user sees. */
    private static List<String> shown(Activity screen, int id) {
        List<String> found = new ArrayList<>();
        // Matches come in depth-first view order; hidden ones are dropped and each must be a
        // TextView.
        for (View view : views(screen.getWindow().getDecorView(), id)) {
            if (view.isShown()) {
                found.add(((TextView) view).getText().toString());
            }
        }
        return found;
    }

    /**
     * Collects every view with this id, including the root, walking children in order.
     */
    private static List<View> views(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    /** The code sheet on the order: the code typed and sent. */
    private static void typeCode(Activity details, String code) {
        // The sheet must already be showing; the code goes in its comment field and is sent at
        // once.
        DriverEnterCodeBottomSheetFragment sheet = sheet(details, DriverEnterCodeBottomSheetFragment.class);
        ((EditText) sheet.getView().findViewById(R.id.comment_et)).setText(code);
        sheet.getView().findViewById(R.id.send_btn).performClick();
        settle();
    }

    /** The bottom sheet of this kind shown on the screen. */
    private static <T extends Fragment> T sheet(Activity screen, Class<T> type) {
        // Returns the first fragment of that class held by the screen's fragment manager.
        for (Fragment fragment : ((AppCompatActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test when no such sheet is attached.
        throw new AssertionError("No " + type.getSimpleName() + " on " + screen.getClass().getSimpleName());
    }

    /** Starts the scan screen the order opened last. */
    private DriverScanOrderActivity openScan() throws Exception {
        // The intent is kept in scanning for closeScan, returnResult and the tests' checks of its
        // "type" extra.
        scanning = startedScreen(DriverScanOrderActivity.class);
        return start(DriverScanOrderActivity.class, scanning);
    }

    /** The scan screen closes on the server's acceptance and hands its result back to the order. */
    private void closeScan(Activity details, DriverScanOrderActivity scan) {
        // Waits up to 5000 ms for the screen to finish, which happens only when the server
        // accepts.
        assertTrue(waitUntil(scan::isFinishing, 5000));
        returnResult(details, scanning, scan);
    }

    /** A product row of a store's or seller's part of the order on the screen. */
    private static View product(Activity details, int part, int position) {
        // A part's row holds its own product list; row() scrolls both the outer and the inner
        // list.
        return row(row(details.findViewById(R.id.recyclerview), part).findViewById(R.id.recyclerview), position);
    }

    /** An item of a part of my order as the server now holds it for me. */
    private Ads driversItem(int orderId, int part, int position) {
        // Asks the server for the order as Omar, 2, sees it now.
        Order order = router().driverOrdersDetails(settings.getCustomerTokenBearer(), 2, "" + orderId, "en", 1).toBlocking().first().getResponse();
        // Parts are numbered stores first, then sellers; for #4, part 0 is the boutique and part 1
        // is Mona's own listing.
        List<com.zallatra.data.model.Stores2> parts = new ArrayList<>(order.getStores());
        parts.addAll(order.getUsers());
        return parts.get(part).getProducts().get(position);
    }

    /** The screen asked for permissions; the user allows them. */
    private static void allowAsked(Activity screen) {
        // Takes the screen's last permission request; with none made, request is null and the test
        // fails.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Grants at the application level too, so later checks of the permissions pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answers the request as the system would, with every permission granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        settle();
    }

    private static void returnResult(Activity caller, Intent started, Activity finished) {
        // Hands the finished screen's result code and intent to the screen that started it,
        // through its started intent.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** A "bearer <token>" for another seeded user, from the server's log-in. */
    private static String bearer(String phone, String password) {
        // Logs another seeded user in through the API with the "20" prefix; the device's session
        // is untouched.
        return "bearer " + router().customerLogin("en", "20" + phone, password, 1).toBlocking().first().getError().getToken();
    }

    private static Router router() {
        return WebService.getInstance().getRouter();
    }

    /** A row of a list, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            // Idles the main looper so the scrolled row is laid out before it is looked up again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** This view's text in every row of the screen's list (the part matching the pattern, when there is one). */
    private static List<String> column(Activity screen, int id, String pattern) {
        // Reads each row of the screen's own list in adapter order, scrolling as needed.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String text = text(row(list, i), id);
            // A null pattern matches the whole text; otherwise find() keeps the first match, or
            // the whole text when nothing matches.
            java.util.regex.Matcher part = java.util.regex.Pattern.compile(pattern == null ? ".*" : pattern).matcher(text);
            found.add(part.find() ? part.group() : text);
        }
        return found;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
