/*
 * Drives the store owner's and the individual seller's screens end to end under Robolectric,
 * checking both what each screen shows and what the server holds afterwards. A test signs in,
 * starts each screen from the intent the previous one launched, taps its views and reads its
 * texts. Where a picked or closed screen hands back a result, returnResult passes it to the opener
 * before the test goes on. The server is also called directly through router(): to read state
 * (storeOrder, sale, myServerStores), to set up a sale (omarBuysAPhoneCase) or to act as the
 * driver. The settings field and the signed-in user are shared, so a later signIn changes whose
 * token settings-based reads use.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Order;
import com.zallatra.data.model.Stores;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.category.CategoryStoreActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.information.ProductCountryActivity;
import com.zallatra.ui.activities.order.OrderViewCodeActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.sales.CustomerSalesDetailsActivity;
import com.zallatra.ui.activities.sales.CustomerSalesListActivity;
import com.zallatra.ui.activities.sales.CustomerUnPaidOrdersListActivity;
import com.zallatra.ui.activities.store.StoreActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.StoreListActivity;
import com.zallatra.ui.activities.store.StoreProductsActivity;
import com.zallatra.ui.activities.store.create.StoreAddActivity;
import com.zallatra.ui.activities.store.create.StoreAddSuccessActivity;
import com.zallatra.ui.activities.store.create.StoreEditActivity;
import com.zallatra.ui.activities.store.follow.StoreFollowersActivity;
import com.zallatra.ui.activities.store.order.StoreBestSellerActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersDetailsActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersListActivity;
import com.zallatra.ui.activities.store.order.StorePaidOrdersDetailsActivity;
import com.zallatra.ui.activities.store.order.StorePaidOrdersListActivity;
import com.zallatra.ui.activities.store.order.StoreTotalSalesActivity;
import com.zallatra.ui.activities.store.order.StoreUnPaidOrdersListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The store owner's and the individual seller's jobs: my sales and their
 * handling, creating, editing and deleting a store, my stores, a store's dashboard, its products,
 * orders, paid and unpaid sales, total sales, best sellers and followers, and sharing its link.
 */
public class StoresTest extends AppTest {

    /**
     * Numbers are kept without the country prefix: bearer() logs in with "20" in front, and a
     * saved store's mobile is checked as "20" plus the number. Each account's password is its role
     * name followed by 123.
     */
    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";
    private static final String DRIVER = "1002345678";

    /**
     * Set before every test by egyptChosen(). Tests also use it to switch country, to mark the
     * user as a guest and to read the current token.
     */
    private Settings settings;

    @Before
    public void chooseCountry() {
        settings = egyptChosen();
        // With its currency, as the country list gives it: the sales lists show their totals in it.
        Country egypt = settings.getCountry();
        egypt.setCurrency_code("EGP");
        // The changed country is written back with setCountry, so later reads of the settings
        // carry the currency whatever getCountry hands out.
        settings.setCountry(egypt);
    }

    // ---- create a store --------------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the form and the success screen show the picked images
    public void createAStoreFromMyStoresWithLogoCoverCategoryPlaceAndMapPoint() throws Exception {
        // This customer starts with no store, so the empty text shows before anything is added.
        Activity list = myStores(CUSTOMER, "customer123");
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_tv).getVisibility());
        click(list, R.id.add_bt);
        // The intent that opened the form is kept, because the form's own result is handed back to
        // the list through it at the end of the test.
        Intent adding = startedScreen(StoreAddActivity.class);
        Activity form = start(StoreAddActivity.class, adding);
        // The first picture becomes the store's image and the second its background; both are
        // fetched from the server at the end of the test.
        picture(form, R.id.customer_photo);
        picture(form, R.id.customer_photo2);
        click(form, R.id.selectCategory);
        Intent picking = startedScreen(CategoryStoreActivity.class);
        Activity categories = start(CategoryStoreActivity.class, picking);
        // Row 1 of the categories is the one saved as "Fashion".
        row(categories, R.id.categoryRecyclerView, 1);
        returnResult(form, picking, categories);
        click(form, R.id.selectCity);
        picking = startedScreen(CountryCityActivity.class);
        Activity cities = start(CountryCityActivity.class, picking);
        // A city is chosen first, then a region within it; region row 1 is saved as "Maadi".
        row(cities, R.id.recyclerview_city, 0);
        row(cities, R.id.recyclerview_region, 1);
        returnResult(form, picking, cities);
        type(form, R.id.offerTitle, "Sara's Corner");
        type(form, R.id.phone, "1001234567");
        // The line break in the description is saved on the server as "<br>", as the assertion on
        // getDesc below shows.
        type(form, R.id.details, "Phones and accessories.\nOpen daily.");
        type(form, R.id.address, "5 Road 9");
        // The map point set here comes back as the store's latitude, 29.96.
        mapPoint(form, R.id.location, 29.96, 31.25);
        click(form, R.id.actionAdvice);

        Intent done = waitForNextScreen(form);
        Activity success = start(StoreAddSuccessActivity.class, done);
        assertEquals("Sara's Corner", ((TextView) success.findViewById(R.id.title)).getText().toString());
        // Going back closes the success screen. Its result, handed to the form, makes the form
        // finish as well.
        success.onBackPressed();
        returnResult(form, done, success);
        assertTrue(form.isFinishing());
        returnResult(list, adding, form);
        // With the form's result handed to it, the list shows the new store in place of the empty
        // text.
        assertEquals(Arrays.asList("Sara's Corner"), texts(list.getWindow().getDecorView(), R.id.name));

        Stores store = myServerStores().get(0);
        assertEquals("Sara's Corner", store.getName());
        assertEquals("Phones and accessories.<br>Open daily.", store.getDesc());
        assertEquals("201001234567", store.getMobile());
        assertEquals("Maadi", store.getRegion().getName());
        assertEquals("Fashion", store.getCategories().get(0).getName());
        assertEquals(29.96, store.getLat(), 0);
        // The image and background are paths relative to the server's base URL, and each must
        // return a non-empty body.
        assertTrue(get(server.baseUrl() + store.getImage()).length > 0);
        assertTrue(get(server.baseUrl() + store.getBg()).length > 0);
    }

    @Test
    public void aStoreFormIsCheckedAndAnotherCountryThanMineIsSentToTheCountryNotice() throws Exception {
        Activity list = myStores(CUSTOMER, "customer123");
        click(list, R.id.add_bt);
        Activity form = start(StoreAddActivity.class, startedScreen(StoreAddActivity.class));
        type(form, R.id.offerTitle, "Sara's Corner");
        // Only the name is filled in, so every other check fails at once.
        tap(form, R.id.actionAdvice);
        assertTrue(snackbarShown(form, form.getString(R.string.selectCategory)));
        // The name was filled in, so it is the one field with no error.
        assertNull(error(form, R.id.offerTitle));
        assertEquals(form.getString(R.string.addPhone), error(form, R.id.phone));
        assertEquals(form.getString(R.string.addDescription), error(form, R.id.details));
        assertEquals(form.getString(R.string.error_field_required), error(form, R.id.address));
        assertEquals(form.getString(R.string.selectCity2), error(form, R.id.selectCity));
        assertEquals(form.getString(R.string.selectCategory), error(form, R.id.category));
        // No success screen and no store on the server confirm that the failed checks stopped the
        // request.
        assertNull(startedScreen(StoreAddSuccessActivity.class));
        assertTrue(myServerStores().isEmpty());

        // A bare country with a different id and phone code is enough for the form to refuse to
        // open.
        Country jordan = new Country();
        jordan.setId(2);
        jordan.setPhone_code("962");
        settings.setCountry(jordan);
        // The list from the start of the test is reused; only the chosen country has changed.
        click(list, R.id.add_bt);
        form = start(StoreAddActivity.class, startedScreen(StoreAddActivity.class));
        assertTrue(form.isFinishing());
        assertNotNull(startedScreen(ProductCountryActivity.class));
    }

    // ---- delete a store --------------------------------------------------------------------

    @Test
    public void deleteAStoreFromMyStores() throws Exception {
        Activity list = myStores(OWNER, "owner123");
        assertEquals(Arrays.asList("Mona's Boutique"), texts(list.getWindow().getDecorView(), R.id.name));
        // The row's more button opens a bottom sheet, whose delete button asks for confirmation.
        clickRow(list, R.id.recyclerview, 0, R.id.more);
        sheetButton(R.id.delete_btn);
        confirmDialog();

        // The success screen is reused to report the deletion, with the store's name in its
        // message.
        Activity done = start(StoreAddSuccessActivity.class, startedScreen(StoreAddSuccessActivity.class));
        assertEquals("Your store Mona's Boutique has been deleted.", text(done, R.id.desc));
        assertTrue(texts(list.getWindow().getDecorView(), R.id.name).isEmpty());
        assertTrue(myServerStores().isEmpty());
        // Its five products went with it; Mona's own phone case and tyres stay.
        assertEquals(2, router().getMyAds(settings.getCustomerTokenBearer(), "3", 1, "en", "", 1).toBlocking().first()
                .getResponse().getActive().getTotal());
    }

    @Test
    public void someoneElsesStoreIsNotDeleted() throws Exception {
        Activity list = myStores(OWNER, "owner123");
        // The list was loaded as the owner and still shows the owner's store; only the token used
        // from here on changes.
        signIn(CUSTOMER, "customer123"); // the app now speaks for the customer, who owns no store
        clickRow(list, R.id.recyclerview, 0, R.id.more);
        sheetButton(R.id.delete_btn);
        confirmDialog();

        Activity done = start(StoreAddSuccessActivity.class, startedScreen(StoreAddSuccessActivity.class));
        assertEquals("The store was not found among yours.", text(done, R.id.desc));
        // myServerStores reads with the token in settings, so the owner signs in again to see the
        // store still there.
        signIn(OWNER, "owner123");
        assertEquals("Mona's Boutique", myServerStores().get(0).getName());
    }

    // ---- my stores -------------------------------------------------------------------------

    @Test
    public void myStoresFromTheProfileListEachStoreWithItsProductCount() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(OWNER, "owner123"));
        // Tab 4 is the profile tab, the same one profile() opens.
        main.getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        // The tab hosts its own activity, which holds the my-stores entry.
        click(main.getCurrentActivity(), R.id.myStore_layout);
        Activity list = start(StoreListActivity.class, startedScreen(StoreListActivity.class));
        assertEquals(Arrays.asList("Mona's Boutique"), texts(list.getWindow().getDecorView(), R.id.name));
        assertEquals(Arrays.asList("5"), texts(list.getWindow().getDecorView(), R.id.adsCount));
        // My stores lays its cards out in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) list.findViewById(R.id.recyclerview)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void aGuestIsSentToLogInForMyStores() throws Exception {
        // A skipped sign-in makes the user a guest; the list closes at once and opens the login
        // screen.
        settings.setSkipped(true);
        Activity list = start(StoreListActivity.class, null);
        assertTrue(list.isFinishing());
        assertNotNull(startedScreen(LoginActivity.class));
    }

    // ---- the store's products ---------------------------------------------------------------

    @Test
    public void aStoresProductsAreActivePassiveOrExpiredWithTheOwnerMenu() throws Exception {
        Activity dashboard = dashboard();
        click(dashboard, R.id.myProductsLay);
        Activity products = start(StoreProductsActivity.class, startedScreen(StoreProductsActivity.class));
        // Products are listed in this order; the first one, Evening dress, has id 11, which the
        // edit screen receives.
        assertEquals(Arrays.asList("Evening dress", "Wool jacket", "Linen shirt", "Summer dress", "Cotton shirt"),
                texts(products.getWindow().getDecorView(), R.id.product_name));
        // Each tab's label is its title with the count on a second line: 5 active, 0 passive, 0
        // expired.
        assertEquals(products.getString(R.string.ActiveAdds) + "\n5", text(products, R.id.ActiveAdds));
        assertEquals(products.getString(R.string.PassiveAdds) + "\n0", text(products, R.id.PassiveAdds));
        assertEquals(products.getString(R.string.ExpiredAdds) + "\n0", text(products, R.id.ExpiredAdds));

        // The row's setting button opens the owner's sheet. Its edit button sends the product as
        // the serializable "post" extra.
        clickRow(products, R.id.recyclerview, 0, R.id.setting);
        sheetButton(R.id.editPost_btn);
        assertEquals(11, ((Ads) startedScreen(ProductEditActivity.class).getSerializableExtra("post")).getId());
        // Switching to the passive tab, whose count is 0, leaves the list empty.
        click(products, R.id.PassiveAdds);
        assertTrue(texts(products.getWindow().getDecorView(), R.id.product_name).isEmpty());
    }

    // ---- edit a store ----------------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the form shows the picked logo
    public void editAStoreItsNameAndLogoFromMyStores() throws Exception {
        Activity list = myStores(OWNER, "owner123");
        clickRow(list, R.id.recyclerview, 0, R.id.more);
        sheetButton(R.id.edit_btn);
        Intent editing = startedScreen(StoreEditActivity.class);
        Activity form = start(StoreEditActivity.class, editing);
        assertEquals("Mona's Boutique", text(form, R.id.offerTitle));
        // The logo path is read before the new picture so the change can be seen on the server.
        String logo = myServerStores().get(0).getImage();
        // Picking a picture on the edit control uploads the logo at once, before the form is
        // submitted, as the snackbar and the changed path show.
        picture(form, R.id.edit);
        assertTrue(snackbarShown(form, form.getString(R.string.storeImage)));
        assertTrue(!logo.equals(myServerStores().get(0).getImage()));

        type(form, R.id.offerTitle, "Mona's Atelier");
        type(form, R.id.details, "Dresses and shirts.");
        click(form, R.id.submit);
        assertTrue(form.isFinishing());
        Stores store = myServerStores().get(0);
        assertEquals("Mona's Atelier", store.getName());
        assertEquals("Dresses and shirts.", store.getDesc());
        // The mobile was not touched in the form and keeps its saved value.
        assertEquals("201003456789", store.getMobile());
    }

    // ---- a store's dashboard ----------------------------------------------------------------

    @Test
    public void aStoresDashboardCountsItsProductsSalesAndFollowersAndAddsAProduct() throws Exception {
        Activity dashboard = dashboard();
        assertEquals("Mona's Boutique", text(dashboard, R.id.title));
        assertEquals("5", text(dashboard, R.id.products_count));
        // The counts agree with one another: 3 sales are 1 paid plus 2 unpaid, and 3 sales bring 2
        // distinct best sellers.
        assertEquals("3", text(dashboard, R.id.mySales_count));
        assertEquals("1", text(dashboard, R.id.paidSales_count));
        assertEquals("2", text(dashboard, R.id.unPaidSales_count));
        assertEquals("3", text(dashboard, R.id.totalSales_count));
        assertEquals("2", text(dashboard, R.id.bestSeller_count));
        assertEquals("1", text(dashboard, R.id.follower_count));
        click(dashboard, R.id.add_prod);
        // The store's id reaches the add screen as the string "1", the same id the shared link
        // ends with.
        assertEquals("1", startedScreen(ProductAddActivity.class).getStringExtra("store_id"));
    }

    // ---- the store's orders ----------------------------------------------------------------

    @Test
    public void aStoresOrderIsMarkedSoldOutAndShowsItsHandOverCode() throws Exception {
        Activity dashboard = dashboard();
        click(dashboard, R.id.myOrdersLay);
        Activity list = start(StoreOrdersListActivity.class, startedScreen(StoreOrdersListActivity.class));
        // The store has three orders. Row 0 is order 5 and row 1 is order 4, as the details in
        // this test and the next one show.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("Sara Adel", texts(list.getWindow().getDecorView(), R.id.name).get(0));
        row(list, R.id.recyclerview, 0);
        Activity details = start(StoreOrdersDetailsActivity.class, startedScreen(StoreOrdersDetailsActivity.class));
        assertEquals("(5)", text(details, R.id.orderId));
        assertEquals(Arrays.asList("Cotton shirt"), texts(details.getWindow().getDecorView(), R.id.product_name));
        // The commission shown for order 5 is 35.
        assertEquals("35", text(details, R.id.commission));
        clickRow(details, R.id.recyclerview, 0, R.id.viewCode);
        // The code the hand-over screen gets must be the one the server holds for the order's
        // first item.
        assertEquals(storeOrder(5).getProducts().get(0).getCode(), startedScreen(OrderViewCodeActivity.class).getStringExtra("code"));

        clickRow(details, R.id.recyclerview, 0, R.id.setOutOfStock);
        confirmDialog();
        assertTrue(snackbarShown(details, details.getString(R.string.productSoldOut)));
        assertEquals(Arrays.asList(details.getString(R.string.OutOfStock)), texts(details.getWindow().getDecorView(), R.id.cancelled_text));
        // After the confirmation, the server marks the item with status 3 and the order's total
        // drops to "0".
        assertEquals(3, storeOrder(5).getProducts().get(0).getStatus());
        assertEquals("0", storeOrder(5).getTotal());
    }

    @Test
    public void anItemTheDriverRejectedIsReceivedBackByTheStore() throws Exception {
        Activity dashboard = dashboard();
        // cart_id identifies the single item across the driver's and the store's calls.
        int item = storeOrder(4).getProducts().get(0).getCart_id();
        // Status 2 with a reason is the driver's rejection, shown to the store below as rejected.
        assertTrue(router().changeProductStatus(bearer(DRIVER, "driver123"), item, 2, "The box is torn.", "en", 1).toBlocking().first().getError().isStatus());
        click(dashboard, R.id.myOrdersLay);
        Activity list = start(StoreOrdersListActivity.class, startedScreen(StoreOrdersListActivity.class));
        // Row 1 is order 4, the order the driver acted on.
        row(list, R.id.recyclerview, 1);
        Activity details = start(StoreOrdersDetailsActivity.class, startedScreen(StoreOrdersDetailsActivity.class));
        assertEquals(Arrays.asList(details.getString(R.string.rejected)), texts(details.getWindow().getDecorView(), R.id.cancelled_text));
        clickRow(details, R.id.recyclerview, 0, R.id.receiveProduct);
        confirmDialog();
        assertTrue(snackbarShown(details, details.getString(R.string.orderDetailsUpdated)));
        assertEquals(Arrays.asList(details.getString(R.string.returnedOrder)), texts(details.getWindow().getDecorView(), R.id.cancelled_text));
        assertEquals(5, storeOrder(4).getProducts().get(0).getStatus());
        // Once received, the item can't be handled again.
        assertTrue(!router().changeProductStatus(settings.getCustomerTokenBearer(), item, 4, "", "en", 1).toBlocking().first().getError().isStatus());
    }

    // ---- the store's paid and unpaid sales ---------------------------------------------------

    @Test
    public void aStoresPaidAndUnpaidSalesInADateRangeWithTheirTotals() throws Exception {
        Activity dashboard = dashboard();
        click(dashboard, R.id.paidSalesLay);
        Activity paid = start(StorePaidOrdersListActivity.class, startedScreen(StorePaidOrdersListActivity.class));
        assertEquals(Arrays.asList("Order(3)"), texts(paid.getWindow().getDecorView(), R.id.orderId));
        // The only paid order, order 3, totals 700.
        assertEquals("700", total(paid));

        click(dashboard, R.id.unPaidSalesLay);
        Activity unpaid = start(StoreUnPaidOrdersListActivity.class, startedScreen(StoreUnPaidOrdersListActivity.class));
        assertEquals(Arrays.asList("Order(5)", "Order(4)"), texts(unpaid.getWindow().getDecorView(), R.id.orderId));
        // The two unpaid orders total 870. With order 5 at 350, as the filter below shows, order 4
        // is 520.
        assertEquals("870", total(unpaid));
        click(unpaid, R.id.start_date);
        // The start day picked leaves out order 4 once the filter is applied.
        pickDay(unpaid, 2024, 6, 1);
        // Picking a day alone does not filter; the list changes only after the filter button is
        // tapped.
        click(unpaid, R.id.FilterLay);
        assertEquals(Arrays.asList("Order(5)"), texts(unpaid.getWindow().getDecorView(), R.id.orderId));
        assertEquals("350", total(unpaid));

        row(unpaid, R.id.recyclerview, 0);
        Activity details = start(StorePaidOrdersDetailsActivity.class, startedScreen(StorePaidOrdersDetailsActivity.class));
        assertEquals(Arrays.asList("Cotton shirt"), texts(details.getWindow().getDecorView(), R.id.product_name));
    }

    // ---- total sales and best sellers ---------------------------------------------------------

    @Test
    public void aStoresTotalSalesAndBestSellers() throws Exception {
        Activity dashboard = dashboard();
        click(dashboard, R.id.totalSalesLay);
        Activity sales = start(StoreTotalSalesActivity.class, startedScreen(StoreTotalSalesActivity.class));
        // Total sales list one row per sold item, so Cotton shirt appears twice. Their total of
        // 1570 is the 700 paid plus the 870 unpaid.
        assertEquals(Arrays.asList("Cotton shirt", "Summer dress", "Cotton shirt"), texts(sales.getWindow().getDecorView(), R.id.product_name));
        assertEquals("1570", total(sales));

        click(dashboard, R.id.bestSellerLay);
        Activity best = start(StoreBestSellerActivity.class, startedScreen(StoreBestSellerActivity.class));
        // Best sellers list each product once, giving the 2 counted on the dashboard.
        assertEquals(Arrays.asList("Cotton shirt", "Summer dress"), texts(best.getWindow().getDecorView(), R.id.product_name));
    }

    // ---- the store's followers, its link and QR ----------------------------------------

    @Test
    public void aStoresFollowersFromItsDashboard() throws Exception {
        Activity dashboard = dashboard();
        click(dashboard, R.id.followersLay);
        Activity followers = start(StoreFollowersActivity.class, startedScreen(StoreFollowersActivity.class));
        assertEquals(Arrays.asList("Sara Adel"), texts(followers.getWindow().getDecorView(), R.id.username));
    }

    @Test
    public void aStoresLinkIsSharedAndShownAsAQrCode() throws Exception {
        Activity dashboard = dashboard();
        click(dashboard, R.id.share);
        // Sharing starts a chooser first; the share intent with the link travels inside it as
        // EXTRA_INTENT.
        Intent share = startedScreens().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is the server's base URL followed by store/ and the store's id.
        assertEquals(server.baseUrl() + "store/1", share.getStringExtra(Intent.EXTRA_TEXT));
        click(dashboard, R.id.storesLay);
        Activity page = start(StoreDetailsActivity.class, startedScreen(StoreDetailsActivity.class));
        click(page, R.id.qr_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The QR dialog's copy button puts the same link on the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
        assertEquals(server.baseUrl() + "store/1", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    // ---- my sales as an individual seller ---------------------------------------------------

    @Test
    public void mySalesFromTheProfileOpenTheirDetails() throws Exception {
        Activity profile = profile(OWNER, "owner123");
        click(profile, R.id.mySales_layout);
        Activity list = start(CustomerSalesListActivity.class, startedScreen(CustomerSalesListActivity.class));
        // The owner has two sales as an individual seller, both to the same buyer.
        assertEquals(Arrays.asList("Sara Adel", "Sara Adel"), texts(list.getWindow().getDecorView(), R.id.name));
        // Row 1 is order 3, a single phone case with a subtotal of 150, the same amount the paid
        // list totals below.
        row(list, R.id.recyclerview, 1);
        Activity details = start(CustomerSalesDetailsActivity.class, startedScreen(CustomerSalesDetailsActivity.class));
        assertEquals("(3)", text(details, R.id.orderId));
        assertEquals(Arrays.asList("Phone case"), texts(details.getWindow().getDecorView(), R.id.product_name));
        assertEquals("150", text(details, R.id.subTotal));
    }

    @Test
    public void myPaidAndUnpaidSalesInADateRange() throws Exception {
        Activity profile = profile(OWNER, "owner123");
        click(profile, R.id.paidSales_layout);
        Activity paid = start(com.zallatra.ui.activities.sales.CustomerPaidOrdersListActivity.class,
                startedScreen(com.zallatra.ui.activities.sales.CustomerPaidOrdersListActivity.class));
        assertEquals(Arrays.asList("Order(3)"), texts(paid.getWindow().getDecorView(), R.id.orderId));
        assertEquals("150", total(paid));
        // The end day picked falls before order 3, so the filter leaves the list empty and hides
        // the total row.
        click(paid, R.id.end_date);
        pickDay(paid, 2024, 5, 19);
        click(paid, R.id.FilterLay);
        assertTrue(texts(paid.getWindow().getDecorView(), R.id.orderId).isEmpty());
        assertEquals(View.GONE, paid.findViewById(R.id.totalSalesLay).getVisibility());

        click(profile, R.id.unPaidSales_layout);
        Activity unpaid = start(CustomerUnPaidOrdersListActivity.class, startedScreen(CustomerUnPaidOrdersListActivity.class));
        // Order 4's phone cases are sold out, so nothing of it is owed.
        assertEquals(Arrays.asList("Order(4)"), texts(unpaid.getWindow().getDecorView(), R.id.orderId));
        // The order is still listed but owes 0, because its only items are sold out.
        assertEquals("0", total(unpaid));
        // Tapping the start label opens a picker for the start day and then one for the end day.
        // The label shows the start day as day-month-year, with the month as passed in.
        click(unpaid, R.id.start_date_text);
        pickDay(unpaid, 2024, 5, 1);
        pickDay(unpaid, 2024, 5, 24);
        assertEquals("1-5-2024", text(unpaid, R.id.start_date_text));
        assertTrue(texts(unpaid.getWindow().getDecorView(), R.id.orderId).isEmpty());
    }

    @Test
    public void aNewSaleIsMarkedSoldOutAndShowsItsHandOverCode() throws Exception {
        // The new order becomes the first row of the seller's sales, so row 0 below is this order.
        int order = omarBuysAPhoneCase();
        Activity profile = profile(OWNER, "owner123");
        click(profile, R.id.mySales_layout);
        Activity list = start(CustomerSalesListActivity.class, startedScreen(CustomerSalesListActivity.class));
        row(list, R.id.recyclerview, 0);
        Activity details = start(CustomerSalesDetailsActivity.class, startedScreen(CustomerSalesDetailsActivity.class));
        assertEquals("(" + order + ")", text(details, R.id.orderId));
        clickRow(details, R.id.recyclerview, 0, R.id.viewCode);
        assertEquals(sale(order).getProducts().get(0).getCode(), startedScreen(OrderViewCodeActivity.class).getStringExtra("code"));

        clickRow(details, R.id.recyclerview, 0, R.id.setOutOfStock);
        confirmDialog();
        assertTrue(snackbarShown(details, details.getString(R.string.productSoldOut)));
        assertEquals(Arrays.asList(details.getString(R.string.OutOfStock)), texts(details.getWindow().getDecorView(), R.id.cancelled_text));
        // Marking the item sold out sets its status on the server to 3, as for a store's order.
        assertEquals(3, sale(order).getProducts().get(0).getStatus());
    }

    @Test
    public void aSaleTheDriverRejectedIsReceivedBack() throws Exception {
        int order = omarBuysAPhoneCase();
        Activity profile = profile(OWNER, "owner123");
        // cart_id ties the rejection and the receipt to the same item.
        int item = sale(order).getProducts().get(0).getCart_id();
        // Only the order's driver rejects an item, and only the seller receives it back.
        assertTrue(!router().changeProductStatus(settings.getCustomerTokenBearer(), item, 2, "", "en", 1).toBlocking().first().getError().isStatus());
        assertTrue(router().changeProductStatus(bearer(DRIVER, "driver123"), item, 2, "Wrong colour.", "en", 1).toBlocking().first().getError().isStatus());
        // Status 4 is refused for the driver, even though the driver was allowed to reject the
        // item.
        assertTrue(!router().changeProductStatus(bearer(DRIVER, "driver123"), item, 4, "", "en", 1).toBlocking().first().getError().isStatus());
        click(profile, R.id.mySales_layout);
        Activity list = start(CustomerSalesListActivity.class, startedScreen(CustomerSalesListActivity.class));
        row(list, R.id.recyclerview, 0);
        Activity details = start(CustomerSalesDetailsActivity.class, startedScreen(CustomerSalesDetailsActivity.class));
        clickRow(details, R.id.recyclerview, 0, R.id.receiveProduct);
        confirmDialog();
        assertTrue(snackbarShown(details, details.getString(R.string.orderDetailsUpdated)));
        // Receiving the item back sets its status to 5, as for a store's order.
        assertEquals(5, sale(order).getProducts().get(0).getStatus());
    }

    @Test
    public void aGuestIsSentToLogInForSalesAndStoreOrders() throws Exception {
        settings.setSkipped(true);
        // Each of these screens, started as a guest with no intent, must close at once and open
        // the login screen.
        for (Class<? extends Activity> screen : Arrays.asList(CustomerSalesListActivity.class, CustomerSalesDetailsActivity.class,
                StoreOrdersListActivity.class, StoreOrdersDetailsActivity.class, StorePaidOrdersListActivity.class)) {
            assertTrue(start(screen, null).isFinishing());
            assertNotNull(startedScreen(LoginActivity.class));
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Signs in and opens My stores from the drawer of MainActivity. */
    private static Activity myStores(String phone, String password) throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        // The drawer's store entry opens My stores, whose intent is started as the next screen.
        main.findViewById(R.id.StoreLay).performClick();
        return start(StoreListActivity.class, startedScreen(StoreListActivity.class));
    }

    /** Signs in as the store owner and opens the dashboard of the store from My stores. */
    private static Activity dashboard() throws Exception {
        Activity list = myStores(OWNER, "owner123");
        // Row 0 is the owner's only store, whose dashboard opens.
        row(list, R.id.recyclerview, 0);
        return start(StoreActivity.class, startedScreen(StoreActivity.class));
    }

    /** Signs in and opens the profile tab of MainActivity. */
    private static Activity profile(String phone, String password) throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        // The profile tab is at index 4. The activity hosted in that tab is returned, not
        // MainActivity.
        main.getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        return main.getCurrentActivity();
    }

    /** Omar (as a customer, to his new address) orders one of Mona's own phone cases; returns the order's id. */
    private static int omarBuysAPhoneCase() {
        // The driver's account buys here as an ordinary customer, so it is also the order's driver
        // in the tests that use it.
        String omar = bearer(DRIVER, "driver123");
        // An address is added first so that the checkout below has one to deliver to.
        router().addAddress(omar, 2, 2, "1", "1", "101", "Home", "Nasr City", "Abbas El Akkad", "3", "1", "2", "", "201002345678", "", "", 1,
                30.05, 31.33).toBlocking().first();
        router().cartAdd(omar, 2, 7, 1, 1, "", "", "", "en").toBlocking().first();
        // Only the order id in the checkout response is used; it is the id the sales screens show.
        return router().checkout(omar, 2, 1, 3, 0, 0, "", "", "", "Omar", "Hassan", "201002345678", "25", "", "0", "", "en", "android", "177")
                .toBlocking().first().getResponse().getId();
    }

    /** The store's part of an order, as the server holds it now. */
    private Order storeOrder(int id) {
        // A fresh owner token is fetched on each call, so the read doesn't depend on who the app
        // is signed in as at the time.
        return router().getStoreOrdersDetails(bearer(OWNER, "owner123"), id, 1, "en", 1).toBlocking().first().getResponse();
    }

    /** Mona's part, as an individual seller, of an order, as the server holds it now. */
    private Order sale(int id) {
        // The order id goes to this call as a string.
        return router().getCustomerOrdersDetails(bearer(OWNER, "owner123"), "" + id, 3, 3, "en", 1).toBlocking().first().getResponse();
    }

    private static String bearer(String phone, String password) {
        // Each call logs in again with "20" before the number. The token comes back inside the
        // response's error part and is prefixed with "bearer ".
        return "bearer " + router().customerLogin("en", "20" + phone, password, 1).toBlocking().first().getError().getToken();
    }

    /** Taps a picture of the form and picks a small image from the gallery, as the picker screen returns it. */
    private static void picture(Activity form, int control) throws Exception {
        click(form, control);
        // Tapping the picture opens a dialog whose gallery button starts the image picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
        settle();
        // The picker is not run; its result is handed straight to the form, with update set to
        // "true" and the path of a small image as the file.
        shadowOf(form).receiveResult(startedScreen(SelectImageActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
    }

    /**
     * Taps the form's map control: the app asks for the location permission, which is granted as
     * the user would, then opens the map picker, which saves the device's place.
     */
    private static void mapPoint(Activity form, int control, double latitude, double longitude) {
        click(form, control);
        // Tapping the control asks for the location permission. The request is granted in the
        // application and answered to the form with every permission granted.
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The results must be as long as the list of requested permissions, one grant for each.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent pick = startedScreen(MapActivity.class);
        // The device's place is set before the map screen starts, so saving there keeps the
        // coordinates passed in.
        deviceIsAt(latitude, longitude);
        Activity map = start(MapActivity.class, pick);
        click(map, R.id.btn_save);
        returnResult(form, pick, map);
    }

    private static void clickRow(Activity screen, int list, int position, int control) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(control).performClick();
        settle();
    }

    /** Taps a button of the bottom sheet on top. */
    private static void sheetButton(int id) {
        // The latest dialog is the sheet opened by the last tap, so this must follow the tap that
        // opened it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** The total that a sales list shows with its rows. */
    private static String total(Activity screen) {
        // The total row must be visible, so a hidden total fails here instead of returning stale
        // text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.totalSalesLay).getVisibility());
        return ((TextView) screen.findViewById(R.id.totalSalesLay).findViewById(R.id.price)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void row(Activity screen, int list, int position) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Hands the result of a screen that has closed to the screen that opened it with this intent. */
    private static void returnResult(Activity opener, Intent opened, Activity screen) {
        // The screen must have finished. Its result code and intent go to the opener through the
        // intent that started it.
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    private List<Stores> myServerStores() {
        // The signed-in user's id is passed as both user arguments, with the token from settings,
        // so the stores listed are those of whoever is signed in now.
        int user = settings.getCustomerInfo(RuntimeEnvironment.getApplication()).getId();
        return router().getMyStoreList(settings.getCustomerTokenBearer(), user, user, 1, "en").toBlocking().first().getResponse().getStores();
    }

    private static Router router() {
        // Every direct server call in the tests goes through this instance.
        return WebService.getInstance().getRouter();
    }
}
