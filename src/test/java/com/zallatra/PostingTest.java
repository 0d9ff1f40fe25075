/*
 * Robolectric UI tests for posting and managing a signed-in user's ads, built on the helpers of
 * AppTest. Each test starts screens from the intents the previous screen launched and fills or
 * taps their views. handBack passes a closed screen's result back to the screen that opened it, so
 * each step runs in the same order the app would see it. Outcomes are checked both on screen and
 * against the ads the server returns through Router. The Settings object chosen in the @Before
 * method is shared by the tests and the server helpers.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Chat;
import com.zallatra.data.response.AdsMyResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.accounts.AccountsListActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.filter.FilterColorSizeActivity;
import com.zallatra.ui.activities.filter.FilterProductAddActivity;
import com.zallatra.ui.activities.filter.FilterProductSelectCategoryActivity;
import com.zallatra.ui.activities.product.add.ProductAddSuccessActivity;
import com.zallatra.ui.activities.product.add.ProductEditActivity;
import com.zallatra.ui.activities.product.add.ProductSuccessActivity;
import com.fxn.pix.Pix;
import com.zallatra.data.model.Country;
import com.zallatra.ui.activities.customer.ProfileMyAdvertisingActivity;
import com.zallatra.ui.activities.information.ProductCountryActivity;
import com.zallatra.ui.activities.product.add.ProductAddActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.product.ProductPackagesActivity;
import com.zallatra.ui.activities.product.ProductPackagesRePostActivity;
import com.zallatra.ui.activities.product.options.ProductDeleteActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Posting and managing my ads: posting an ad through its category, properties,
 * colours and sizes, photos and map point within the posting quota, promoting it, editing it
 * and its photos, deleting it with reasons, pinning it, marking it out of stock, reposting it,
 * the reports on it, and my ads as active, inactive and expired.
 */
public class PostingTest extends AppTest {

    /**
     * Sign-in name of the customer account used by most tests; its password is passed beside it at
     * each signIn call.
     */
    private static final String CUSTOMER = "1001234567";

    /**
     * Set before every test and read by serverAds and the tests that change the country or sign
     * out, so it must not be replaced mid-test.
     */
    private Settings settings;

    @Before
    public void chooseCountry() {
        // Runs before each test, so every test starts with the same country chosen; the Jordan
        // case below relies on changing it afterwards.
        settings = egyptChosen();
    }

    // ---- post an ad ---------------------------------------------------------------------------

    @Test
    public void postALaptopWithItsConditionPlaceMapPointAndPhoto() throws Exception {
        // Signs in, then opens the main screen with the intent signIn returns.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        click(main, R.id.addProduct);
        // The form is started from the intent that the addProduct tap launched, which is how every
        // screen in these tests is opened.
        Activity form = start(ProductAddActivity.class, startedScreen(ProductAddActivity.class));
        chooseLaptopsInNewCondition(form);
        // Toggling on, off and on runs the checkbox listener both ways; it ends checked, so the
        // quantity row must be visible.
        CompoundButton online = form.findViewById(R.id.onlineProduct);
        online.setChecked(true);
        online.setChecked(false);
        online.setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.quantity_lay).getVisibility());
        type(form, R.id.offerTitle, "Gaming laptop");
        type(form, R.id.details, "Fast and light.");
        type(form, R.id.phone, "1001234567");
        type(form, R.id.addressProduct, "Abbas street 3");
        type(form, R.id.offerPrice, "25000");
        type(form, R.id.quantity, "2");
        click(form, R.id.selectCity);
        // The intent is kept because handBack needs it to match the result to the request that
        // opened the city picker.
        Intent city = startedScreen(CountryCityActivity.class);
        Activity cities = start(CountryCityActivity.class, city);
        clickItem(cities, R.id.recyclerview_city, 0);
        // A city must be picked before its regions list is used, so these two taps stay in this
        // order.
        clickItem(cities, R.id.recyclerview_region, 0);
        handBack(form, city, cities);
        // Sets the device location before the map opens, so the saved point can be checked as
        // latitude 30.05 below.
        deviceIsAt(30.05, 31.24);
        click(form, R.id.verifyLocation);
        Intent point = startedScreen(MapActivity.class);
        Activity map = start(MapActivity.class, point);
        click(map, R.id.btn_save);
        handBack(form, point, map);
        pickPhoto(form, R.id.add_image_layaout);
        tap(form, R.id.canPost);

        // Posting goes through a network call, so the test waits for the next screen instead of
        // reading it at once.
        Intent packages = waitForNextScreen(form);
        assertEquals("2", packages.getStringExtra("type"));
        Activity offer = start(ProductPackagesActivity.class, packages);
        // Skipping the package still completes the post and leads to the success screen.
        click(offer, R.id.btn_skip);
        Activity done = start(ProductAddSuccessActivity.class, startedScreen(ProductAddSuccessActivity.class));
        assertEquals("Gaming laptop", ((TextView) done.findViewById(R.id.store_name)).getText().toString());
        AdsMyResponse held = serverAds();
        // The customer starts with two active ads, so three means exactly one was added.
        assertEquals(3, held.getActive().getTotal());
        Ads posted = held.getActive().getData().get(0);
        // Checks name, price, category, the online flag left on by the toggling above, and the
        // single photo picked.
        assertEquals(Arrays.asList("Gaming laptop", "25000", 12, 1, 1), Arrays.asList(posted.getName(), posted.getPrice(),
                posted.getCategory_id(), posted.getIs_online(), posted.getImages().size()));
        assertEquals(30.05, posted.getLatitude(), 0);
        assertEquals("Condition", posted.getProperties().get(0).getName());
        // The Condition property chosen as New is stored as a list of option ids, which the test
        // compares as text.
        assertEquals("[1]", posted.getProperties().get(0).getValue());
    }

    /**
     * A store owner picks a store, category, property, colour and size, and posts over the quota.
     * The test checks that after buying a package the form checks the quota again and still
     * refuses to post.
     */
    @Test
    public void myStoresAdWithAColourAndSizeIsHeldToMyQuotaCheckedAgainAfterAnUpgrade() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1003456789", "owner123"));
        click(main, R.id.addProduct);
        Activity form = start(ProductAddActivity.class, startedScreen(ProductAddActivity.class));
        click(form, R.id.select_store_image);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("Mona's Boutique", ((TextView) form.findViewById(R.id.store)).getText().toString());
        click(form, R.id.category);
        Intent picking = startedScreen(FilterProductSelectCategoryActivity.class);
        Activity categories = start(FilterProductSelectCategoryActivity.class, picking);
        clickItem(categories, R.id.categoryRecyclerView, 1);
        clickItem(categories, R.id.categorySubRecyclerView, 0);
        Intent stepping = startedScreen(FilterProductAddActivity.class);
        Activity properties = start(FilterProductAddActivity.class, stepping);
        clickItem(properties, R.id.recyclerview_properties, 1);
        ((ViewGroup) properties.findViewById(R.id.next_lay)).getChildAt(0).performClick();
        settle();
        Intent stocking = startedScreen(FilterColorSizeActivity.class);
        Activity stock = start(FilterColorSizeActivity.class, stocking);
        clickItem(stock, R.id.recyclerview_color, 0);
        clickItem(stock, R.id.recyclerview_size, 1);
        type(stock, R.id.quantity_et, "3");
        // add_lay adds the colour, size and quantity 3 chosen above; submit_lay then closes the
        // step with that stock.
        click(stock, R.id.add_lay);
        click(stock, R.id.submit_lay);
        // Results go back innermost first: colour and size to properties, properties to
        // categories, categories to the form. Any other order would hand a result to a screen
        // whose child is still open.
        handBack(properties, stocking, stock);
        handBack(categories, stepping, properties);
        handBack(form, picking, categories);
        // Closing the chain fills the form: the address comes from the chosen store and the
        // quantity 3 from the stock step.
        assertEquals(Arrays.asList("12 Abbas El Akkad St.", "3"), Arrays.asList(((TextView) form.findViewById(R.id.addressProduct)).getText().toString(),
                ((TextView) form.findViewById(R.id.quantity)).getText().toString()));
        type(form, R.id.offerTitle, "Linen trousers");
        type(form, R.id.details, "Light summer trousers.");
        type(form, R.id.offerPrice, "650");
        pickPhoto(form, R.id.add_image_layaout);

        click(form, R.id.canPost);
        // Posting over the quota opens a dialog rather than a snackbar; its positive button leads
        // to the package list for this ad's category.
        assertEquals(form.getString(R.string.adsFinished), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        Intent upgrading = startedScreen(AccountsListActivity.class);
        assertEquals("2", upgrading.getStringExtra("category_id"));
        Activity upgrade = start(AccountsListActivity.class, upgrading);
        itemOf(upgrade, R.id.recyclerview_category_package, 0).findViewById(R.id.buyBalance).performClick();
        // The upgrade screen confirms, then closes by itself, which the test waits up to five
        // seconds for.
        assertTrue(snackbarShown(upgrade, upgrade.getString(R.string.accountUpgraded)));
        assertTrue(waitUntil(upgrade::isFinishing, 5000));
        // The old quota dialog is cleared so the next getLatestDialog can only be one opened after
        // returning to the form.
        ShadowDialog.reset();
        handBack(form, upgrading, upgrade);

        // Seven active ads against the plan's five and the package's two: checked again, still full.
        assertEquals(form.getString(R.string.adsFinished), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // No package screen means the post was stopped again.
        assertNull(startedScreen(ProductPackagesActivity.class));
        assertEquals(7, serverAds().getActive().getTotal());
    }

    // ---- rules and error paths --------------------------------------------------------------

    @Test
    public void postingNeedsASignedInUserACategoryAndMyOwnCountry() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        click(main, R.id.addProduct);
        Activity form = start(ProductAddActivity.class, startedScreen(ProductAddActivity.class));
        // With nothing filled, the first rule hit is the missing category.
        tap(form, R.id.canPost);
        assertTrue(snackbarShown(form, form.getString(R.string.categorySelectFirst)));
        chooseLaptopsInNewCondition(form);
        tap(form, R.id.canPost);
        // With a category chosen, the photo, title and price rules are reported together: a
        // snackbar for the photo and field errors for the others.
        assertTrue(snackbarShown(form, form.getString(R.string.addImage)));
        assertEquals(form.getString(R.string.addTitle), error(form, R.id.offerTitle));
        assertEquals(form.getString(R.string.addPrice), error(form, R.id.offerPrice));

        Country jordan = new Country();
        jordan.setId(2);
        // A country whose id differs from the user's own. Opening the form then closes it and
        // sends the user to the country screen, and no ad is added.
        settings.setCountry(jordan);
        click(main, R.id.addProduct);
        form = start(ProductAddActivity.class, startedScreen(ProductAddActivity.class));
        assertTrue(form.isFinishing());
        assertNotNull(startedScreen(ProductCountryActivity.class));
        assertEquals(2, serverAds().getActive().getTotal());

        settings.logout();
        // Signed out but marked as skipped, so the main screen opens without a user; adding an ad
        // then asks for login and sets the redirect flag.
        settings.setSkipped(true);
        main = (MainActivity) start(MainActivity.class, null);
        click(main, R.id.addProduct);
        assertNotNull(startedScreen(LoginActivity.class));
        assertTrue(settings.isRedirectLogin());
    }

    @Test
    public void aDeniedLocationIsNotAskedForAgain() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        click(main, R.id.addProduct);
        Activity form = start(ProductAddActivity.class, startedScreen(ProductAddActivity.class));
        click(form, R.id.verifyLocation);
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // Answers the request with a denial for both permissions asked for.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object is still the last one, so handling the denial started no new
        // permission request.
        assertSame(asked, shadowOf(form).getLastRequestedPermission());
    }

    // ---- promote an ad with a package ------------------------------------------------------

    @Test
    public void aPromotionPackageForMyAdIsAnsweredUnpaid() throws Exception {
        Activity mine = myAds();
        // Row 1 of my ads is ad 1, whose promote button opens the package list for that ad.
        clickRow(mine, 1, R.id.doubleTheView);
        Intent opened = startedScreen(ProductPackagesActivity.class);
        Activity packages = start(ProductPackagesActivity.class, opened);
        assertEquals(2, ((RecyclerView) packages.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("Featured ad", texts(packages.getWindow().getDecorView(), R.id.packageName).get(0));
        // Each package row holds its own list of prices; the first price is selected before its
        // buy button is pressed.
        RecyclerView prices = ((RecyclerView) packages.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.recyclerview);
        prices.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((RecyclerView) packages.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buyBalance).performClick();

        // The purchase is refused without payment; the screen stays open and ad 1 keeps no
        // package.
        assertTrue(snackbarShown(packages, "Online payment is not available: Featured ad was not paid and your ad has not changed."));
        assertFalse(packages.isFinishing());
        assertNull(serverAd(1).getPackage());
    }

    // ---- edit an ad ---------------------------------------------------------------------------

    @Test
    public void editMyAdsPhotosTitleAndPrice() throws Exception {
        Activity mine = myAds();
        // The dining table's category is not sold online: its form opens without the quantity and saves.
        ownerMenu(mine, 0, R.id.editPost_btn);
        Activity table = start(ProductEditActivity.class, startedScreen(ProductEditActivity.class));
        // The quantity row is hidden because the ad is not sold online.
        assertEquals(View.GONE, table.findViewById(R.id.quantity_lay).getVisibility());
        type(table, R.id.offerPrice, "4000");
        click(table, R.id.addProduct);
        assertNotNull(startedScreen(ProductSuccessActivity.class));
        assertEquals("4000", serverAd(4).getPrice());
        // Switches the list to expired ads, whose first row is ad 18.
        click(mine, R.id.ExpiredAdds);
        ownerMenu(mine, 0, R.id.editPost_btn);
        Intent opened = startedScreen(ProductEditActivity.class);
        Activity edit = start(ProductEditActivity.class, opened);
        assertEquals("Gaming headset", ((TextView) edit.findViewById(R.id.offerTitle)).getText().toString());
        clickItem(edit, R.id.recyclerview_photo_old, 1);
        // Choosing an existing photo as the main one is saved on the server at once, before the
        // form is submitted.
        assertEquals("images/products/18-2.png", serverAd(18).getImage());
        itemOf(edit, R.id.recyclerview_photo_old, 0).findViewById(R.id.close).performClick();
        settle();
        // Removing old photo 0 leaves one of the two, so the old list's adapter count drops to 1.
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.recyclerview_photo_old)).getAdapter().getItemCount());
        type(edit, R.id.offerTitle, "Gaming headset, wireless");
        type(edit, R.id.offerPrice, "1100");
        pickPhoto(edit, R.id.addPhoto);
        // The new photo is made the main one, then the one already on the server again.
        clickItem(edit, R.id.recyclerview_photo, 0);
        clickItem(edit, R.id.recyclerview_photo_old, 0);
        click(edit, R.id.addProduct);

        Intent done = startedScreen(ProductSuccessActivity.class);
        Activity success = start(ProductSuccessActivity.class, done);
        assertEquals(edit.getString(R.string.productEdited), ((TextView) success.findViewById(R.id.text)).getText().toString());
        // The success screen closes by itself within three seconds; its result closes the edit
        // screen as well.
        assertTrue(waitUntil(success::isFinishing, 3000));
        handBack(edit, done, success);
        assertTrue(edit.isFinishing());
        Ads held = serverAd(18);
        // Two old photos, less the one removed, plus the new one gives two; the main photo is the
        // old one chosen last.
        assertEquals(Arrays.asList("Gaming headset, wireless", "1100", "images/products/18-2.png", 2),
                Arrays.asList(held.getName(), held.getPrice(), held.getImage(), held.getImages().size()));
    }

    // ---- delete an ad, giving reasons ------------------------------------------------------

    @Test
    public void deleteMyAdGivingAReason() throws Exception {
        Activity mine = myAds();
        // Row 1 is the phone ad, whose name the delete screen shows.
        ownerMenu(mine, 1, R.id.deletePost_btn);
        Intent opened = startedScreen(ProductDeleteActivity.class);
        Activity delete = start(ProductDeleteActivity.class, opened);
        assertEquals("iPhone 12, 128 GB", ((TextView) delete.findViewById(R.id.product_name)).getText().toString());
        RecyclerView reasons = delete.findViewById(R.id.recyclerview);
        assertEquals(4, reasons.getAdapter().getItemCount());
        // Picks the second of the four reasons before deleting.
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(delete, R.id.delete);

        assertTrue(snackbarShown(delete, delete.getString(R.string.postDeleted)));
        assertTrue(waitUntil(delete::isFinishing, 3000));
        // The delete screen's result is passed to my ads here, so the list reloads without the
        // deleted row.
        shadowOf(mine).receiveResult(opened, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        settle();
        assertEquals(Arrays.asList("Dining table for six"), names(mine));
        // Two active ads less the deleted one leaves one.
        assertEquals(1, serverAds().getActive().getTotal());
    }

    @Test
    public void deleteDoesNothingWhileTheAdIsNotLoaded() throws Exception {
        signIn(CUSTOMER, "customer123");
        Intent opened = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProductDeleteActivity.class);
        // The delete screen is opened directly with an id the server does not hold, so no ad is
        // loaded.
        Activity delete = start(ProductDeleteActivity.class, opened.putExtra("product_id", "999"));
        tap(delete, R.id.delete);
        assertFalse(delete.isFinishing());
        // The screen stays open and the two active ads are untouched.
        assertEquals(2, serverAds().getActive().getTotal());
    }

    // ---- pin or unpin an ad ----------------------------------------------------------------

    @Test
    public void pinMyAdToTheTopOfMyAdsThenUnpinIt() throws Exception {
        Activity mine = myAds();
        assertEquals(Arrays.asList("Dining table for six", "iPhone 12, 128 GB"), names(mine));
        // Pinning the second row moves it to the top and shows its pin mark.
        ownerMenu(mine, 1, R.id.pin_btn);
        confirmDialog();
        assertEquals(Arrays.asList("iPhone 12, 128 GB", "Dining table for six"), names(mine));
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.pin).getVisibility());
        assertEquals(1, serverAd(1).getIs_pinned());

        // The pinned ad is now row 0; the same button unpins it, asks with the unpin message, and
        // restores the first order.
        ownerMenu(mine, 0, R.id.pin_btn);
        assertEquals(mine.getString(R.string.unpin_message), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        confirmDialog();
        assertEquals(Arrays.asList("Dining table for six", "iPhone 12, 128 GB"), names(mine));
        assertEquals(0, serverAd(1).getIs_pinned());
    }

    // ---- mark an ad out of stock -----------------------------------------------------------

    @Test
    public void markMyAdOutOfStock() throws Exception {
        Activity mine = myAds();
        // Row 0 is ad 4, the dining table; after confirming, its row shows the out-of-stock text
        // and the server quantity becomes 0.
        ownerMenu(mine, 0, R.id.out_of_stock_btn);
        confirmDialog();
        assertTrue(snackbarShown(mine, mine.getString(R.string.setOutOfStockDone)));
        assertEquals(mine.getString(R.string.OutOfStock), ((TextView) row(mine, 0).findViewById(R.id.quantity)).getText().toString());
        assertEquals(0, serverAd(4).getQuantity());
    }

    // ---- repost an ad -----------------------------------------------------------------------

    @Test
    public void repostMyAdWithoutThePaidPackageRenewsItsDateAndExpiry() throws Exception {
        Activity mine = myAds();
        ownerMenu(mine, 1, R.id.rePost_btn);
        Intent opened = startedScreen(ProductPackagesRePostActivity.class);
        Activity repost = start(ProductPackagesRePostActivity.class, opened);
        // The repost screen offers one package.
        assertEquals(Arrays.asList("Electronics boost"), texts(repost.findViewById(R.id.recyclerview), R.id.packageName));
        itemOf(repost, R.id.recyclerview, 0).findViewById(R.id.buyBalance).performClick();
        assertTrue(snackbarShown(repost, "Online payment is not available: Electronics boost was not paid and your account has not changed."));
        // The unpaid package leaves the ad's creation time as it was.
        assertEquals("2024-05-02 10:15:00", serverAd(1).getCreated_at());
        // Skipping reposts without a package.
        tap(repost, R.id.tv_skip);

        assertTrue(snackbarShown(repost, "Your ad has been reposted."));
        assertTrue(repost.isFinishing());
        shadowOf(mine).receiveResult(opened, shadowOf(repost).getResultCode(), shadowOf(repost).getResultIntent());
        settle();
        assertEquals("iPhone 12, 128 GB", names(mine).get(0));
        // The row joins the label, a tab, the 30 days and the days label.
        assertEquals(mine.getString(R.string.onlineFor) + "\t30 " + mine.getString(R.string.days),
                ((TextView) row(mine, 0).findViewById(R.id.onlineFor)).getText().toString());
        Ads renewed = serverAd(1);
        assertEquals("30", renewed.getOnline_for());
        // The creation date is now today's, formatted as the server's prefix with a US locale so
        // the digits do not depend on the device locale.
        assertTrue(renewed.getCreated_at().startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
    }

    // ---- the reports on my ad ----------------------------------------------------------------

    @Test
    public void readTheReportOnMyAdAndAnswerIt() throws Exception {
        Activity mine = myAds();
        ownerMenu(mine, 1, R.id.reportPost_btn);
        Activity report = start(ProductReportActivity.class, startedScreen(ProductReportActivity.class));
        assertEquals("iPhone 12, 128 GB", ((TextView) report.findViewById(R.id.product_name)).getText().toString());
        RecyclerView thread = report.findViewById(R.id.recyclerview);
        assertEquals(1, thread.getAdapter().getItemCount());
        // Before answering, the thread holds only the report itself, shown on the left side.
        assertTrue(texts(thread, R.id.titleLeft).contains("Your ad was reported: a buyer says the phone comes without its box. Please check your ad."));

        type(report, R.id.comment_et, "The box is included, the photos now show it.");
        click(report, R.id.send_fab);
        assertEquals(2, thread.getAdapter().getItemCount());
        // Reads the thread back from the server; the reply just sent comes first, with admin id 0.
        List<Chat> held = router().getReportProduct(settings.getCustomerTokenBearer(), 1, "1", "en", 1, 1).toBlocking().first().getResponse().getData();
        assertEquals(Arrays.asList("The box is included, the photos now show it.", 0), Arrays.asList(held.get(0).getDesc(), held.get(0).getAdmin_id()));
    }

    // ---- my ads: active, inactive and expired ------------------------------------------------

    @Test
    public void myAdsShowActiveInactiveAndExpiredWithTheirCountsAndASearch() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        Activity profile = myAdsPage(main);
        assertEquals(Arrays.asList("Dining table for six", "iPhone 12, 128 GB"), names(profile));
        // Each tab shows its name and count on two lines: two active, one inactive and one
        // expired.
        assertEquals(Arrays.asList("Active\n2", "Inactive\n1", "Expired\n1"), tabs(profile));
        click(profile, R.id.ExpiredAdds);
        assertEquals(Arrays.asList("Gaming headset"), names(profile));
        // Expired rows mark the ad as expired in their soldOut view.
        assertEquals(profile.getString(R.string.expired), ((TextView) row(profile, 0).findViewById(R.id.soldOut)).getText().toString());

        // Tapping the page's search field opens the full list screen, which keeps the expired tab
        // selected.
        profile.findViewById(R.id.search_src_text).performClick();
        Activity mine = start(ProfileMyAdvertisingActivity.class, startedScreen(ProfileMyAdvertisingActivity.class));
        assertEquals(Arrays.asList("Gaming headset"), names(mine));
        click(mine, R.id.PassiveAdds);
        assertEquals(Arrays.asList("Microwave oven"), names(mine));
        click(mine, R.id.ActiveAdds);
        ((SearchView) mine.findViewById(R.id.searchView)).setQuery("iphone", true);
        settle();
        assertEquals(Arrays.asList("iPhone 12, 128 GB"), names(mine));
        assertEquals(Arrays.asList("Active\n1", "Inactive\n0", "Expired\n0"), tabs(mine));
        AdsMyResponse held = serverAds();
        // The server totals stay two, one and one, so the search changes only what is shown.
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(held.getActive().getTotal(), held.getPassive().getTotal(), held.getExpired().getTotal()));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** On the posting form: Electronics, then Laptops, then its one property, Condition: New. */
    private static void chooseLaptopsInNewCondition(Activity form) throws Exception {
        click(form, R.id.category);
        Intent picking = startedScreen(FilterProductSelectCategoryActivity.class);
        Activity categories = start(FilterProductSelectCategoryActivity.class, picking);
        // Category 0 then subcategory 1 leads to the properties step, whose first option is taken.
        clickItem(categories, R.id.categoryRecyclerView, 0);
        clickItem(categories, R.id.categorySubRecyclerView, 1);
        Intent stepping = startedScreen(FilterProductAddActivity.class);
        Activity properties = start(FilterProductAddActivity.class, stepping);
        clickItem(properties, R.id.recyclerview_properties, 0);
        // Properties go back to categories before categories go back to the form, as each screen
        // closes on its child's result.
        handBack(categories, stepping, properties);
        handBack(form, picking, categories);
    }

    /** Taps the form's photo button and answers the picker with a picture from the gallery, as the system does. */
    private static void pickPhoto(Activity form, int button) throws Exception {
        click(form, button);
        Intent picking = startedScreen(Pix.class);
        Activity picker = start(Pix.class, picking);
        // The picker starts a gallery request of its own, answered here with a file Uri from
        // smallImage.
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(smallImage())));
        handBack(form, picking, picker);
    }

    /** Hands the result of a screen that has closed to the screen that opened it, as Android does. */
    private static void handBack(Activity opener, Intent opened, Activity screen) {
        // Fails at once if the screen did not close, instead of passing an empty result on.
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the opener act on the result before the test goes on.
        settle();
    }

    private static void clickItem(Activity screen, int list, int position) {
        itemOf(screen, list, position).performClick();
        // Lets the click's work run before the caller reads the screen.
        settle();
    }

    /** A row of a list, scrolled to. */
    private static View itemOf(Activity screen, int list, int position) {
        RecyclerView rows = screen.findViewById(list);
        // RecyclerView binds view holders only for rows on screen, so without scrolling
        // findViewHolderForAdapterPosition could return null for a far row.
        rows.scrollToPosition(position);
        settle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Signs in as the customer and opens My ads: the Me tab's "My ads" page, whose search field opens the full list. */
    private static Activity myAds() throws Exception {
        Activity profile = myAdsPage((MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123")));
        // The field is only tapped, not typed into; the tap opens the list screen.
        profile.findViewById(R.id.search_src_text).performClick();
        return start(ProfileMyAdvertisingActivity.class, startedScreen(ProfileMyAdvertisingActivity.class));
    }

    /** Opens the "My ads" page of the Me tab; returns the tab's ProfileActivity. */
    private static Activity myAdsPage(MainActivity main) {
        // Tab 4 of the main screen is the Me tab; page 1 of its view pager is My ads.
        main.getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        return profile;
    }

    /** The texts of the active, inactive and expired tabs. */
    private static List<String> tabs(Activity screen) {
        List<String> found = new ArrayList<>();
        // Fixed order: active, inactive, expired, which the tests compare against.
        for (int id : new int[] {R.id.ActiveAdds, R.id.PassiveAdds, R.id.ExpiredAdds}) {
            found.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return found;
    }

    /** Opens the owner menu of a row of the list and taps one of its buttons. */
    private static void ownerMenu(Activity list, int position, int button) {
        // R.id.setting on a row opens the owner dialog whose buttons the caller taps.
        clickRow(list, position, R.id.setting);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private static void clickRow(Activity screen, int position, int control) {
        row(screen, position).findViewById(control).performClick();
        settle();
    }

    private static View row(Activity screen, int position) {
        // Unlike itemOf, this does not scroll, so it works only for rows already laid out.
        return ((RecyclerView) screen.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(Activity list) {
        // Names of the list's rows in their shown order.
        return texts(list.findViewById(R.id.recyclerview), R.id.product_name);
    }

    private static Router router() {
        // The app's own service singleton, so the test reads the same server the screens use.
        return WebService.getInstance().getRouter();
    }

    /** The signed-in user's ads in Egypt as the server holds them. */
    private AdsMyResponse serverAds() {
        // The user id is read from Settings and sent as text.
        int user = settings.getCustomerInfo(org.robolectric.RuntimeEnvironment.getApplication()).getId();
        // Blocks on the first response so the test reads the server's current state without
        // waiting on callbacks.
        return router().getMyAds(settings.getCustomerTokenBearer(), "" + user, 1, "en", "", 1).toBlocking().first().getResponse();
    }

    /** One of the signed-in user's ads, whichever its state. */
    private Ads serverAd(int id) {
        AdsMyResponse ads = serverAds();
        // Active, inactive and expired lists are merged so an ad is found whatever its state.
        List<Ads> all = new ArrayList<>(ads.getActive().getData());
        all.addAll(ads.getPassive().getData());
        all.addAll(ads.getExpired().getData());
        for (Ads ad : all) {
            if (ad.getId() == id) {
                return ad;
            }
        }
        // Throwing an AssertionError fails the test with the id that was not found.
        throw new AssertionError("ad " + id + " is not among mine");
    }
}
