/*
 * Drives the app's shopping screens end to end under Robolectric against the seeded server, and
 * checks each outcome twice: on screen, and again through direct calls to the same Router the app
 * uses. Each test starts MainActivity with a sign-in intent, or with none as a guest. It moves
 * between screens by clicking and then starting the activity from the intent that was recorded. It
 * ends with server queries such as cart quantities, order details or notifications. The helpers at
 * the end find rows, texts and the cart sheet in the view tree, and each helper click is followed
 * by settle() before the next step.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Cart;
import com.zallatra.data.model.Chat;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.model.Order;
import com.zallatra.data.model.Stores2;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.cart.CartListActivity;
import com.zallatra.ui.activities.cart.CheckoutSelectActivity;
import com.zallatra.ui.activities.customer.ProfileActivity;
import com.zallatra.ui.activities.notification.NotificationsOrdersActivity;
import com.zallatra.ui.activities.order.OrderChatActivity;
import com.zallatra.ui.activities.order.OrderProductChatActivity;
import com.zallatra.ui.activities.order.OrderViewCodeActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.order.OrdersListActivity;
import com.zallatra.ui.activities.product.add.ProductSuccessActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.product.ProductViewActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersDetailsActivity;
import com.zallatra.ui.fragments.bottomsheet.CartBottomSheetFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

/**
 * Cart, checkout and my orders. Seeded: Sara (customer, id 1) has two cotton
 * shirts ("Size L please") and a black phone case in her cart, and three orders of Mona's
 * Boutique (store 1, owner Mona, id 3) and of Mona's own phone cases, all given to the driver Omar
 * (id 2): #3 delivered (with a report thread), #4 on its way with the phone case sold out, #5
 * placed for fast delivery.
 */
public class OrdersTest extends AppTest {

    /**
     * Log-in phone numbers of the three seeded users; bearer() sends them to the server with "20"
     * put before them, while signIn() receives them as they stand.
     */
    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";
    private static final String DRIVER = "1002345678";

    /**
     * The app's settings, set up before each test; tests switch the guest flag on it and read the
     * customer's bearer token from it for their server checks.
     */
    private Settings settings;

    @Before
    public void chooseCountry() {
        // The currency code is set on the country and the country is written back with setCountry;
        // the checkout totals asserted below carry this code, as in "1024 EGP".
        settings = egyptChosen();
        Country egypt = settings.getCountry();
        egypt.setCurrency_code("EGP");
        settings.setCountry(egypt);
    }

    // ---- add to the cart -------------------------------------------------------------------

    @Test
    public void aProductGoesIntoTheCartWithItsColourSizeQuantityAndNote() throws Exception {
        // Row 2 of the store page is the linen shirt; colour 0 and size 0 pick white and M, as the
        // server line read back below confirms.
        StoreDetailsActivity store = storePage(signIn(CUSTOMER, "customer123"));
        View sheet = cartSheet(store, 2);
        assertEquals("Linen shirt", text(sheet, R.id.product_name));
        item(sheet.findViewById(R.id.recyclerview_color), 0);
        item(sheet.findViewById(R.id.recyclerview_size), 0);
        pickNumber(sheet.findViewById(R.id.picker), 2);
        type(sheet, R.id.order_comment_et, "Gift wrap, please.");
        tap(sheet, R.id.cart_lay);
        assertEquals(store.getString(R.string.addedtoCart), text(sheet, R.id.add_error));
        assertEquals(View.VISIBLE, store.findViewById(R.id.cartCount).getVisibility());
        // getUserCounts counts cart lines, not items: the two seeded lines plus the new one make
        // 3.
        assertEquals(3, router().getUserCounts(settings.getCustomerTokenBearer(), 1, 1).toBlocking().first().getResponse().getCart());

        // The new line comes after the two seeded lines, so index 2 holds it.
        Cart line = router().cartList(settings.getCustomerTokenBearer(), 1, 1, "en").toBlocking().first().getResponse().getCart().get(2);
        assertEquals("Linen shirt 2 White M Gift wrap, please.", line.getProduct().getName() + " " + line.getQuantity() + " "
                + line.getColor_obj().getName() + " " + line.getSize_obj().getValue() + " " + line.getNote());
    }

    /**
     * The sheet checks its choices in order, colour before size, and each tap of the add button
     * shows the first missing choice in add_error.
     */
    @Test
    public void theCartSheetAsksForAColourAndASizeAndKeepsToTheStock() throws Exception {
        StoreDetailsActivity store = storePage(signIn(CUSTOMER, "customer123"));
        View sheet = cartSheet(store, 2);
        tap(sheet, R.id.cart_lay);
        assertEquals(store.getString(R.string.selectColor), text(sheet, R.id.add_error));
        item(sheet.findViewById(R.id.recyclerview_color), 0);
        tap(sheet, R.id.cart_lay);
        assertEquals(store.getString(R.string.selectSize), text(sheet, R.id.add_error));
        // Four white shirts in M, then L, of which two are left: the picker and what is sent come down to two.
        item(sheet.findViewById(R.id.recyclerview_size), 0);
        pickNumber(sheet.findViewById(R.id.picker), 4);
        item(sheet.findViewById(R.id.recyclerview_size), 1);
        tap(sheet, R.id.cart_lay);
        assertEquals(store.getString(R.string.addedtoCart), text(sheet, R.id.add_error));

        // Sara has two cotton shirts in her cart already; twenty are in stock.
        sheet = cartSheet(store, 4);
        // The picker's maximum is the full stock of 20, not 20 minus the two shirts already in the
        // cart; the sum is only checked on adding: 2 in the cart + 19 picked = 21 > 20, so the add
        // is refused with the stock message.
        assertEquals(20, ((NumberPicker) sheet.findViewById(R.id.picker)).getMaxValue());
        pickNumber(sheet.findViewById(R.id.picker), 19);
        tap(sheet, R.id.cart_lay);
        assertEquals("Only 20 of Cotton shirt left in stock.", text(sheet, R.id.add_error));
        // The server cart ends as the two seeded lines (2 and 1) plus the two linen shirts in L;
        // the refused cotton-shirt add leaves no trace.
        assertEquals(Arrays.asList(2, 1, 2), serverCart());
    }

    @Test
    public void aGuestsProductsGoIntoTheCartOnTheDevice() throws Exception {
        // With the skipped flag set the user is a guest, and adds are kept on the device by
        // Settings; cartCount counts lines, so two dresses show as "1".
        settings.setSkipped(true);
        StoreDetailsActivity store = storePage(null);
        View sheet = cartSheet(store, 3);
        pickNumber(sheet.findViewById(R.id.picker), 2);
        tap(sheet, R.id.cart_lay);
        assertEquals("1", text(store, R.id.cartCount));

        row(store, 4).performClick();
        settle();
        // The product row opens a pager that can hold several product fragments at once; the loop
        // keeps the view of the page whose "product_id" argument is "2", the cotton shirt.
        ProductViewActivity pager = start(ProductViewActivity.class, startedScreen(ProductViewActivity.class));
        View product = null;
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            product = "2".equals(page.getArguments().getString("product_id")) ? page.getView() : product;
        }
        tap(product, R.id.add_to_cart);
        assertTrue(snackbarShown(pager, pager.getString(R.string.addedtoCart)));
        assertEquals("2", text(product, R.id.cartCount));

        // The device list keeps the order of adding: the dress from the sheet at index 0 with
        // quantity 2, and the shirt from the pager at index 1 with quantity 1.
        List<Cart> local = Settings.getProductsCart(store);
        assertEquals("Summer dress 2, Cotton shirt 1", local.get(0).getProduct().getName() + " " + local.get(0).getQuantity() + ", "
                + local.get(1).getProduct().getName() + " " + local.get(1).getQuantity());
    }

    // ---- my cart --------------------------------------------------------------------------

    @Test
    public void myCartChangesAQuantityAndRemovesALine() throws Exception {
        // The price is the sum of the lines: 2 shirts and 1 phone case make 850 and 3 shirts make
        // 1200, so a shirt costs 350 and the case 150 (2×350+150=850, 3×350+150=1200).
        CartListActivity cart = cart(CUSTOMER, "customer123");
        assertEquals(Arrays.asList("Cotton shirt", "Phone case"), column(cart, R.id.product_name));
        assertEquals("850", text(cart, R.id.price));
        // The control button opens a dialog with a number picker; the new quantity takes effect
        // only once the dialog is confirmed.
        tap(row(cart, 0), R.id.control);
        pickNumber(ShadowDialog.getLatestDialog().findViewById(R.id.picker), 3);
        confirmDialog();
        assertEquals("1200", text(cart, R.id.price));
        assertEquals(Arrays.asList(3, 1), serverCart());

        // Removing also asks for confirmation; afterwards the list, the toolbar count, the server
        // lines and the server count all show a single line.
        tap(row(cart, 1), R.id.remove_from_cart);
        confirmDialog();
        assertEquals(Arrays.asList("Cotton shirt"), column(cart, R.id.product_name));
        assertEquals("1", text(cart, R.id.cartCount));
        assertEquals(Arrays.asList(3), serverCart());
        assertEquals(1, router().getUserCounts(settings.getCustomerTokenBearer(), 1, 1).toBlocking().first().getResponse().getCart());
    }

    @Test
    public void aGuestsCartIsPricedByTheServerAndKeptOnTheDevice() throws Exception {
        settings.setSkipped(true);
        // Two dresses are put straight into the device cart; the screen still shows a price, 1040
        // for two, halving to 520 for one, and the new quantity is written back to the device
        // list.
        Tools.addProductToCart(RuntimeEnvironment.getApplication(), new Ads(3, "Summer dress"), true, 2);
        CartListActivity cart = cart(null, null);
        assertEquals(Arrays.asList("Summer dress"), column(cart, R.id.product_name));
        assertEquals("1040", text(cart, R.id.price));
        tap(row(cart, 0), R.id.control);
        pickNumber(ShadowDialog.getLatestDialog().findViewById(R.id.picker), 1);
        confirmDialog();
        assertEquals("520", text(cart, R.id.price));
        assertEquals(1, Settings.getProductsCart(cart).get(0).getQuantity());

        // As a guest, checking out opens LoginActivity and sets the redirect-login flag instead of
        // opening the checkout.
        click(cart, R.id.checkoutLay);
        assertNotNull(startedScreen(LoginActivity.class));
        assertTrue(settings.isRedirectLogin());
    }

    // ---- the guest cart carried over ---------------------------------------------------------

    @Test
    public void theGuestsCartIsCarriedOverWhenTheyLogIn() throws Exception {
        // After logging in from the redirect, the device cart is emptied and its dress arrives on
        // the server as a third line after the seeded two, so the server cart reads 2, 1, 1.
        settings.setSkipped(true);
        Tools.addProductToCart(RuntimeEnvironment.getApplication(), new Ads(3, "Summer dress"), true, 1);
        CartListActivity guestCart = cart(null, null);
        click(guestCart, R.id.checkoutLay);
        LoginActivity login = start(LoginActivity.class, startedScreen(LoginActivity.class));
        type(login, R.id.email, CUSTOMER);
        type(login, R.id.password, "customer123");
        click(login, R.id.loginNow);
        // The login screen finishing within five seconds is taken as the sign that the log-in went
        // through.
        assertTrue(waitUntil(login::isFinishing, 5000));
        assertTrue(Settings.getProductsCart(login).isEmpty());

        CartListActivity cart = start(CartListActivity.class, null);
        assertEquals(Arrays.asList("Cotton shirt", "Phone case", "Summer dress"), column(cart, R.id.product_name));
        assertEquals(Arrays.asList(2, 1, 1), serverCart());
    }

    // ---- check out ---------------------------------------------------------------------------

    @Test
    public void checkoutPlacesTheCartForCashOnDeliveryWithFastDelivery() throws Exception {
        // The two delivery fees of 25 sum to the 50 shown; fast delivery raises the total from
        // 1024 to 1064, that is by 40; time slot 1 and the picked date become the order's date,
        // from-time and to-time.
        CheckoutSelectActivity checkout = checkout();
        assertEquals(Arrays.asList("Mona's Boutique", "Heliopolis"), shown(checkout, R.id.delivery_zone));
        assertEquals(Arrays.asList("Delivery fee: 25 EGP", "Delivery fee: 25 EGP", "50 EGP"), shown(checkout, R.id.delivery_fees));
        assertEquals("119 EGP", text(checkout, R.id.vat));
        assertEquals("1024 EGP", text(checkout, R.id.price));
        click(checkout, R.id.fastDelivery);
        assertEquals("1064 EGP", text(checkout, R.id.price));
        item(checkout.findViewById(R.id.recyclerview_time), 1);
        click(checkout, R.id.selectDateTime);
        pickDate(2026, 12, 24);
        type(checkout, R.id.comment_et, "Ring twice.");
        click(checkout, R.id.continueOrder);
        assertTrue(waitUntil(checkout::isFinishing, 5000));

        Activity success = start(ProductSuccessActivity.class, startedScreen(ProductSuccessActivity.class));
        assertEquals("Your order was placed", text(success, R.id.text));
        // The success screen moves on by itself to the new order's details; the seeded orders are
        // 3 to 5, so the new one is 6.
        Intent order = waitForNextScreen(success);
        assertEquals(OrdersDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("6", order.getStringExtra("order_id"));

        // The server copy of order 6 is checked for the fast-delivery total, slot, comment, store,
        // seller and driver; the cart is then empty, and both the store owner (user 3) and the
        // driver (user 2) have an order notification.
        Order placed = router().userOrdersDetails(settings.getCustomerTokenBearer(), 1, "6", "en", 1).toBlocking().first().getResponse();
        assertEquals("1064", placed.getTotal_price());
        assertEquals("2026-12-24 13:00 16:00 Ring twice.", placed.getDate() + " " + placed.getFrom_time() + " " + placed.getTo_time() + " " + placed.getUser_comment());
        assertEquals("Mona's Boutique", placed.getStores().get(0).getName());
        assertEquals("Mona Fathy", placed.getUsers().get(0).getName());
        assertEquals("Omar", placed.getDriver().get(0).getName());
        assertEquals(Arrays.asList(), serverCart());
        assertEquals("New order #6 for your products.", notifications(bearer(OWNER, "owner123"), 3, "order").get(0).getTitle());
        assertEquals("New order #6 to deliver.", notifications(bearer(DRIVER, "driver123"), 2, "order").get(0).getTitle());
    }

    @Test
    public void checkoutRefusesAnUnservedAddressAnOnlinePaymentATransferAndAMissingTime() throws Exception {
        // Refusals follow one another: an unserved address opens a dialog and address 0 is chosen
        // again; online payment is refused; bank transfer shows its info dialog but still leaves
        // no payment method; cash on delivery with fast delivery then asks for a time first and a
        // date second.
        CheckoutSelectActivity checkout = checkout();
        item(checkout.findViewById(R.id.recyclerview_address), 1);
        assertEquals("Sorry, we don't deliver to Dokki yet.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        confirmDialog();
        item(checkout.findViewById(R.id.recyclerview_address), 0);

        click(checkout, R.id.paymentMethod);
        tap(checkout, R.id.continueOrder);
        assertTrue(snackbarShown(checkout, "Online payment is not available: your order has not been placed and your cart is kept. "
                + "Choose cash on delivery to place it."));
        assertEquals(Arrays.asList(2, 1), serverCart());
        // Orders are fetched as two lists, with 0 and 1 in the fifth argument, and their sizes
        // must still sum to the three seeded orders, so the refused online payment placed nothing.
        assertEquals(3, router().getOrdersLists(settings.getCustomerTokenBearer(), 1, 1, "en", 0, 1, 1).toBlocking().first().getResponse().getData().size()
                + router().getOrdersLists(settings.getCustomerTokenBearer(), 1, 1, "en", 1, 1, 1).toBlocking().first().getResponse().getData().size());

        click(checkout, R.id.internalTransferMethod);
        assertEquals("Bank transfer", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        confirmDialog();
        tap(checkout, R.id.continueOrder);
        assertTrue(snackbarShown(checkout, "Please choose a payment method"));

        click(checkout, R.id.cod);
        click(checkout, R.id.fastDelivery);
        tap(checkout, R.id.continueOrder);
        assertTrue(snackbarShown(checkout, "Please choose a delivery time"));
        item(checkout.findViewById(R.id.recyclerview_time), 0);
        tap(checkout, R.id.continueOrder);
        assertTrue(snackbarShown(checkout, "Please choose a delivery date"));
    }

    // ---- a coupon and reward points ---------------------------------------------------------

    @Test
    public void aCouponAndRewardPointsLowerTheOrdersTotal() throws Exception {
        // The total starts at 1024 with 170 points. The coupon takes 85: 1024 − 85 = 939.
        // Redeeming 150 points takes 15: 939 − 15 = 924, and the balance falls to 170 − 150 = 20.
        CheckoutSelectActivity checkout = checkout();
        assertEquals("Your balance: 170 points", text(checkout, R.id.balance_points_text));
        type(checkout, R.id.coupon_et, "WELCOME10");
        tap(checkout, R.id.apply_coupon);
        assertTrue(snackbarShown(checkout, "The coupon WELCOME10 takes 85 off your order."));
        assertEquals("85 EGP", text(checkout, R.id.coupon_value));
        // A pull to refresh drops the coupon and fast delivery; the coupon then applies again.
        click(checkout, R.id.fastDelivery);
        pullToRefresh(checkout, R.id.swiperefresh);
        assertFalse(((CompoundButton) checkout.findViewById(R.id.fastDelivery)).isChecked());
        assertEquals("1024 EGP", text(checkout, R.id.price));
        type(checkout, R.id.coupon_et, "WELCOME10");
        tap(checkout, R.id.apply_coupon);
        // The coupon applied again changes the total only after the server answers, so the test
        // polls the price text for up to five seconds instead of reading it at once.
        assertTrue(waitUntil(() -> text(checkout, R.id.price).equals("939 EGP"), 5000));
        type(checkout, R.id.redeem_et, "150");
        tap(checkout, R.id.apply_redeem);
        assertTrue(snackbarShown(checkout, "150 points take 15 off your order."));
        assertEquals("150 points", text(checkout, R.id.discount_points));
        assertEquals("Your balance: 20 points", text(checkout, R.id.balance_points_text));
        assertEquals("924 EGP", text(checkout, R.id.price));
        click(checkout, R.id.continueOrder);
        assertTrue(waitUntil(checkout::isFinishing, 5000));

        // The placed order 6 stores coupon 85, points price 15 and total 924; cartWithFeesList,
        // called afterwards, reports the balance of 20, so the points were spent on the server.
        Order placed = router().userOrdersDetails(settings.getCustomerTokenBearer(), 1, "6", "en", 1).toBlocking().first().getResponse();
        assertEquals("85 15 924", placed.getCoupon() + " " + placed.getPoints_redeem_price() + " " + placed.getTotal_price());
        assertEquals(20, router().cartWithFeesList(settings.getCustomerTokenBearer(), 1, 1, 0, 0, "", "0", "en").toBlocking().first()
                .getResponse().getBalance_points());
    }

    @Test
    public void anUnknownCouponAndPointsOutsideTheRulesAreRefused() throws Exception {
        // An empty code and an unknown code are both refused; the unknown one clears the field and
        // leaves it enabled for another try. Then more points than the balance of 170, and fewer
        // than the minimum of 100, are refused, so the total stays at the coupon-only 939.
        CheckoutSelectActivity checkout = checkout();
        tap(checkout, R.id.apply_coupon);
        assertTrue(snackbarShown(checkout, "Please enter a coupon code"));
        type(checkout, R.id.coupon_et, "NOPE10");
        tap(checkout, R.id.apply_coupon);
        assertTrue(snackbarShown(checkout, "The coupon NOPE10 is not valid."));
        assertEquals("", text(checkout, R.id.coupon_et));
        assertTrue(checkout.findViewById(R.id.coupon_et).isEnabled());
        type(checkout, R.id.coupon_et, "WELCOME10");
        tap(checkout, R.id.apply_coupon);
        assertTrue(snackbarShown(checkout, "The coupon WELCOME10 takes 85 off your order."));

        type(checkout, R.id.redeem_et, "500");
        tap(checkout, R.id.apply_redeem);
        assertTrue(snackbarShown(checkout, "You do not have that many points"));
        type(checkout, R.id.redeem_et, "50");
        tap(checkout, R.id.apply_redeem);
        assertTrue(snackbarShown(checkout, "Redeem at least 100 points."));
        assertEquals("939 EGP", text(checkout, R.id.price));
    }

    // ---- my orders ------------------------------------------------------------------------

    @Test
    public void myOrdersWaitingThenDelivered() throws Exception {
        // Waiting orders are listed newest first (5, then 4); the delivered button switches the
        // list to order 3, which the server reports with status 2.
        OrdersListActivity orders = myOrders();
        assertEquals(Arrays.asList("Order (5)", "Order (4)"), column(orders, R.id.OrderId));
        assertEquals(Arrays.asList("Pending", "Shipped"), column(orders, R.id.status));
        click(orders, R.id.delivered);
        assertEquals(Arrays.asList("Order (3)"), column(orders, R.id.OrderId));
        assertEquals(Arrays.asList("Delivered"), column(orders, R.id.status));

        // A 1 in the fifth argument gives the delivered list, the same one the screen's delivered
        // button shows.
        List<Order> delivered = router().getOrdersLists(settings.getCustomerTokenBearer(), 1, 1, "en", 1, 1, 1).toBlocking().first().getResponse().getData();
        assertEquals(1, delivered.size());
        assertEquals(2, delivered.get(0).getStatus());
    }

    // ---- an order and its hand-over codes --------------------------------------------------

    @Test
    public void anOrderShowsItsShipmentsAndTheCustomersCodes() throws Exception {
        // Row 1 of the waiting list is order 4. Its details list one row per store name, and the
        // visible total texts are compared as they stand; the phone case, the first product of the
        // second row, carries the out-of-stock label.
        OrdersListActivity orders = myOrders();
        tap(row(orders, 1), R.id.viewOrder);
        OrdersDetailsActivity details = start(OrdersDetailsActivity.class, startedScreen(OrdersDetailsActivity.class));
        assertEquals("Order details (#4)", text(details, R.id.title));
        assertEquals(Arrays.asList("Mona's Boutique", "Mona Fathy"), column(details, R.id.store_name));
        assertEquals(Arrays.asList("545", "325", "989.8"), shown(details, R.id.total));
        View phoneCase = ((RecyclerView) row(details, 1).findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Out of stock", text(phoneCase, R.id.cancelled_text));

        // The customer code of the first shipment is read from the server and must match both the
        // text on the code screen and the text decoded from the QR image served at its qr_customer
        // path.
        Stores2 store = router().userOrdersDetails(settings.getCustomerTokenBearer(), 1, "4", "en", 1).toBlocking().first().getResponse().getStores().get(0);
        tap(row(details, 0), R.id.viewCode);
        OrderViewCodeActivity code = start(OrderViewCodeActivity.class, startedScreen(OrderViewCodeActivity.class));
        assertEquals(store.getCode_customer(), text(code, R.id.qrText));
        assertEquals(store.getCode_customer(), qrText(server.baseUrl() + store.getQr_customer()));

        // receive_order opens the code screen for the whole order, passing code and QR path as
        // extras; the QR image must decode to the same code.
        click(details, R.id.receive_order);
        Intent whole = startedScreen(OrderViewCodeActivity.class);
        assertEquals("Z4T6W8", whole.getStringExtra("code"));
        assertEquals("Z4T6W8", qrText(server.baseUrl() + whole.getStringExtra("qr")));
    }

    // ---- re-order --------------------------------------------------------------------------

    @Test
    public void orderAgainPutsTheOrderBackInTheCart() throws Exception {
        // Notification row 2 is order 3, since the list runs 5, 4, 3. Ordering again grows the
        // existing lines in place, the shirts from 2 to 4 and the case from 1 to 2, with no new
        // line; the screen then finishes with "update" set to "true" in its result.
        OrdersDetailsActivity details = orderFromNotifications(2);
        assertEquals("Order details (#3)", text(details, R.id.title));
        click(details, R.id.reOrder);
        confirmDialog();
        assertTrue(snackbarShown(details, "Added to cart"));
        assertTrue(waitUntil(details::isFinishing, 3000));
        assertEquals("true", shadowOf(details).getResultIntent().getStringExtra("update"));
        assertEquals(Arrays.asList(4, 2), serverCart());
    }

    @Test
    public void orderingAgainWhatIsSoldOutIsRefused() throws Exception {
        // Meanwhile Omar buys the last twenty cotton shirts.
        String omar = bearer(DRIVER, "driver123");
        // The driver needs an address before checking out; the checkout's status flag must be set
        // before the test goes on.
        router().addAddress(omar, 2, 2, "1", "1", "101", "Home", "Nasr City", "Abbas El Akkad", "3", "1", "2", "", "201002345678", "", "", 1,
                30.05, 31.33).toBlocking().first();
        router().cartAdd(omar, 2, 2, 1, 20, "", "", "", "en").toBlocking().first();
        assertTrue(router().checkout(omar, 2, 1, 3, 0, 0, "", "", "", "Omar", "Hassan", "201002345678", "25", "", "0", "", "en", "android", "177")
                .toBlocking().first().getError().isStatus());

        // Row 0 is order 5; ordering it again is refused because the shirt is now sold out,
        // confirming the message closes the details screen, and the cart keeps its 2 and 1.
        OrdersDetailsActivity details = orderFromNotifications(0);
        assertEquals("Order details (#5)", text(details, R.id.title));
        click(details, R.id.reOrder);
        confirmDialog();
        assertEquals("Cotton shirt is sold out.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        confirmDialog();
        assertTrue(details.isFinishing());
        assertEquals(Arrays.asList(2, 1), serverCart());
    }

    // ---- report a problem with an order ----------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picker's result is a decoded and re-encoded image
    public void aReportOnAnOrderGoesToItsThreadWithAPhoto() throws Exception {
        // Row 0 of the delivered list is order 3, whose seeded thread holds one customer message
        // on the right and one reply on the left.
        OrdersListActivity orders = myOrders();
        click(orders, R.id.delivered);
        tap(row(orders, 0), R.id.report);
        OrderChatActivity chat = start(OrderChatActivity.class, startedScreen(OrderChatActivity.class));
        assertEquals("Report about order (3)", text(chat, R.id.title));
        assertEquals(Arrays.asList("The driver came two hours late."), shown(chat, R.id.titleRight));
        assertEquals(Arrays.asList("Sorry about that! We have talked to the driver."), shown(chat, R.id.titleLeft));
        type(chat, R.id.comment_et, "And he had no change.");
        click(chat, R.id.send);
        assertTrue(shown(chat, R.id.titleRight).contains("And he had no change."));

        // The picker screen itself is not run; its result is handed straight back with the
        // "update" and "file" extras that the chat reads, pointing at the prepared image.
        File picked = smallImage();
        click(chat, R.id.updatePhoto);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", picked.getPath()));
        settle();

        // The thread now has four entries, newest first: the photo at 0, the typed text at 1, then
        // the two seeded ones. The served photo must equal the picked file byte for byte, and the
        // driver gets a report notification.
        List<Chat> thread = router().getOrderReports(settings.getCustomerTokenBearer(), "3", "en", 1, 1).toBlocking().first().getResponse().getData();
        assertEquals(4, thread.size());
        assertEquals("And he had no change.", thread.get(1).getComment());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(server.baseUrl() + thread.get(0).getImage()));
        assertEquals("New report on order #3.", notifications(bearer(DRIVER, "driver123"), 2, "").get(0).getTitle());
    }

    // ---- report or return one product -----------------------------------------------------

    @Test
    public void aProductOfAnOrderIsReportedToItsSeller() throws Exception {
        // The first product of the first row of order 3 is the cotton shirt; its report chat
        // already holds one seeded message, and the sent text is added after it on the right.
        OrdersDetailsActivity details = orderFromNotifications(2);
        View shirt = ((RecyclerView) row(details, 0).findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView;
        tap(shirt, R.id.reportOrder);
        OrderProductChatActivity chat = start(OrderProductChatActivity.class, startedScreen(OrderProductChatActivity.class));
        assertEquals("Cotton shirt", text(chat, R.id.product_name));
        assertEquals(Arrays.asList("One shirt has a stain on the collar."), shown(chat, R.id.titleRight));
        type(chat, R.id.comment_et, "I would like to return it.");
        click(chat, R.id.send);
        assertEquals(Arrays.asList("One shirt has a stain on the collar.", "I would like to return it."), shown(chat, R.id.titleRight));

        // For user 1, order 3 and product 2 the server now has two reports, and the store owner's
        // first notification carries that object type and product 2.
        assertEquals(2, router().getReportOrderProduct(settings.getCustomerTokenBearer(), 1, 3, 2, "en", 1, 1).toBlocking().first()
                .getResponse().getReports().getData().size());
        Notifications told = notifications(bearer(OWNER, "owner123"), 3, "").get(0);
        assertEquals("product_order_report", told.getObject_type());
        assertEquals(2, told.getOther_data().getProduct_id());
    }

    // ---- order notifications ----------------------------------------------------------------

    @Test
    public void orderNotificationsOpenTheirOrderAndAreRead() throws Exception {
        // The customer's order notifications run newest order first; tapping row 1 opens order 4
        // and marks the notification at the same index as open (is_open 1) on the server.
        NotificationsOrdersActivity list = orderNotifications(CUSTOMER, "customer123");
        assertEquals(Arrays.asList("Your order #5 has been placed.", "Phone case of your order #4 is sold out.", "Your order #3 has been delivered."),
                column(list, R.id.title_tv));
        row(list, 1).performClick();
        settle();
        assertEquals("4", startedScreen(OrdersDetailsActivity.class).getStringExtra("order_id"));
        assertEquals(1, notifications(settings.getCustomerTokenBearer(), 1, "order").get(1).getIs_open());
    }

    @Test
    public void anEmptyReportIsNotSent() throws Exception {
        // Sending with an empty comment sets the required-field error on the text box, both in the
        // order report and in the product report; the server counts stay at the seeded two and
        // one.
        OrdersListActivity orders = myOrders();
        click(orders, R.id.delivered);
        tap(row(orders, 0), R.id.report);
        OrderChatActivity chat = start(OrderChatActivity.class, startedScreen(OrderChatActivity.class));
        click(chat, R.id.send);
        assertEquals(chat.getString(R.string.error_field_required), error(chat, R.id.comment_et));

        // The orders list is still alive behind the chat, so its row can be tapped again without
        // going back.
        tap(row(orders, 0), R.id.viewOrder);
        OrdersDetailsActivity details = start(OrdersDetailsActivity.class, startedScreen(OrdersDetailsActivity.class));
        tap(((RecyclerView) row(details, 0).findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView, R.id.reportOrder);
        OrderProductChatActivity product = start(OrderProductChatActivity.class, startedScreen(OrderProductChatActivity.class));
        click(product, R.id.send);
        assertEquals(product.getString(R.string.error_field_required), error(product, R.id.comment_et));

        String customer = settings.getCustomerTokenBearer();
        assertEquals(2, router().getOrderReports(customer, "3", "en", 1, 1).toBlocking().first().getResponse().getData().size());
        assertEquals(1, router().getReportOrderProduct(customer, 1, 3, 2, "en", 1, 1).toBlocking().first().getResponse().getReports().getData().size());
    }

    @Test
    public void theStoreOwnerFindsTheStoresOrdersAmongOrderNotifications() throws Exception {
        // The owner's order notifications hold one row, and it opens the store's order details
        // with store id 1 and order id 5, not the customer's order screen.
        NotificationsOrdersActivity list = orderNotifications(OWNER, "owner123");
        assertEquals(Arrays.asList("New order #5 for Mona's Boutique."), column(list, R.id.title_tv));
        row(list, 0).performClick();
        settle();
        Intent store = startedScreen(StoreOrdersDetailsActivity.class);
        assertEquals("1", store.getStringExtra("store_id"));
        assertEquals("5", store.getStringExtra("order_id"));
    }

    @Test
    public void aGuestIsSentToLogInForOrderNotifications() {
        // As a guest, the orders toolbar button leads to LoginActivity with the redirect flag set.
        settings.setSkipped(true);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.toolbarOrder);
        assertNotNull(startedScreen(LoginActivity.class));
        assertTrue(settings.isRedirectLogin());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Opens the page of Mona's Boutique (store 1) from the home row of stores, signed in (or as a guest with no intent), with its five products loaded. */
    private static StoreDetailsActivity storePage(Intent signedIn) {
        MainActivity main = (MainActivity) start(MainActivity.class, signedIn);
        // The home list lives in the current tab's activity, not in MainActivity itself; row 2
        // holds a nested list whose item 0 opens the store, and both lists are awaited until they
        // hold five entries.
        RecyclerView rows = main.getCurrentActivity().findViewById(R.id.recyclerview_best);
        assertTrue(waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5, 5000));
        startedScreens();
        item(rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recyclerview), 0);
        StoreDetailsActivity store = start(StoreDetailsActivity.class, startedScreen(StoreDetailsActivity.class));
        RecyclerView products = store.findViewById(R.id.recyclerview);
        assertTrue(waitUntil(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 5, 5000));
        return store;
    }

    /** Taps the cart button of a product row and returns the cart sheet it opens, with the product loaded. */
    private static View cartSheet(StoreDetailsActivity store, int position) {
        // The sheet is a dialog fragment, so its views are searched in the dialog window's decor
        // view, not in the activity. Only a sheet whose dialog is showing is taken, which skips an
        // earlier sheet still held by the fragment manager; if none is showing, the AssertionError
        // fails the test.
        tap(row(store, position), R.id.cart_lay);
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CartBottomSheetFragment && ((CartBottomSheetFragment) fragment).getDialog().isShowing()) {
                return ((CartBottomSheetFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("No cart sheet");
    }

    /**
     * Sets the text in one call, with no focus change or key events.
     */
    private static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** Signs in as Sara and opens the checkout from her cart. */
    private CheckoutSelectActivity checkout() throws Exception {
        // Signs in, opens the cart, then taps its checkout button; the returned screen is created
        // from the intent the cart launched.
        CartListActivity cart = cart(CUSTOMER, "customer123");
        click(cart, R.id.checkoutLay);
        return start(CheckoutSelectActivity.class, startedScreen(CheckoutSelectActivity.class));
    }

    private static void item(RecyclerView list, int position) {
        // The holder must already be laid out: for a position off screen,
        // findViewHolderForAdapterPosition returns null and the click throws, because unlike row()
        // nothing is scrolled.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Opens the cart from the main screen's toolbar, signed in (or as a guest with no phone). */
    private CartListActivity cart(String phone, String password) throws Exception {
        // A null phone starts the main screen with no intent, as a guest, and the password is then
        // not used.
        MainActivity main = (MainActivity) start(MainActivity.class, phone == null ? null : signIn(phone, password));
        click(main, R.id.cart);
        return start(CartListActivity.class, startedScreen(CartListActivity.class));
    }

    /** Signs in as Sara and opens "my orders" from the Me tab. */
    private OrdersListActivity myOrders() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        // Tab 4 of the main tab host shows the profile screen, which is asserted before its orders
        // entry is clicked.
        main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        assertTrue(profile instanceof ProfileActivity);
        startedScreens();
        click(profile, R.id.myOrders_layout);
        return start(OrdersListActivity.class, startedScreen(OrdersListActivity.class));
    }

    /** Signs in and opens the order notifications from the main screen's toolbar. */
    private NotificationsOrdersActivity orderNotifications(String phone, String password) throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        click(main, R.id.toolbarOrder);
        return start(NotificationsOrdersActivity.class, startedScreen(NotificationsOrdersActivity.class));
    }

    /** Sara's order of one row of her order notifications. */
    private OrdersDetailsActivity orderFromNotifications(int position) throws Exception {
        // Positions follow the list's order, so 0 opens order 5 and 2 opens order 3 in the seed.
        NotificationsOrdersActivity list = orderNotifications(CUSTOMER, "customer123");
        row(list, position).performClick();
        settle();
        return start(OrdersDetailsActivity.class, startedScreen(OrdersDetailsActivity.class));
    }

    /** The quantities of Sara's cart lines as the server holds them. */
    private List<Integer> serverCart() {
        // Quantities come back in the server's line order, so the lists compare line by line; the
        // seed gives [2, 1].
        List<Integer> quantities = new ArrayList<>();
        router().cartList(settings.getCustomerTokenBearer(), 1, 1, "en").toBlocking().first().getResponse().getCart()
                .forEach(line -> quantities.add(line.getQuantity()));
        return quantities;
    }

    private static List<Notifications> notifications(String bearer, int userId, String type) {
        // The user id is sent as a string in two parameters, and the first page of data for the
        // given type is returned.
        return router().getNotificationsList(bearer, "" + userId, "" + userId, 1, type, "en", 1).toBlocking().first().getResponse().getData();
    }

    /** The text a QR image served at this address holds. */
    private static String qrText(String url) throws Exception {
        // The image is read from the downloaded bytes, and its ARGB pixels are taken row by row
        // with the width as stride, turned into luminance and binarized before QRCodeReader
        // decodes them. A picture with no readable code makes decode throw, which fails the test.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(get(url)));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    /** A row of the screen's list, scrolled into view. */
    private static View row(Activity screen, int position) {
        // RecyclerView binds holders only for rows in view; when the holder is missing, the row is
        // scrolled into place and laid out before it is returned. Each screen passed here keeps
        // its list under the id recyclerview.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            settle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** This view's text in every row of the screen's list. */
    private static List<String> column(Activity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        List<String> found = new ArrayList<>();
        // Goes through every adapter position, using row() so that rows further down are scrolled
        // in first; the result follows the adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            found.add(text(row(screen, i), id));
        }
        return found;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view with this id inside the given view, so a row's own buttons can be reached,
     * then settles before returning.
     */
    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    /** The texts of the views with this id that the user sees, top to bottom. */
    private static List<String> shown(Activity screen, int id) {
        List<String> found = new ArrayList<>();
        // Walks the whole window depth-first in child order; isShown needs the view and all its
        // ancestors to be visible, so hidden rows and sections are left out.
        collect(screen.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // Each view with this id must be a TextView, or the cast throws.
        if (view.getId() == id && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static Router router() {
        // All server checks use the same router instance as the app under test.
        return WebService.getInstance().getRouter();
    }

    /** A "bearer <token>" for another seeded user, from the server's log-in. */
    private static String bearer(String phone, String password) {
        // The phone is sent with "20" put before it; the token comes back in the response's error
        // part and gets the lowercase "bearer " prefix.
        return "bearer " + router().customerLogin("en", "20" + phone, password, 1).toBlocking().first().getError().getToken();
    }
}
