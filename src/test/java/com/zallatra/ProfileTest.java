/*
 * Robolectric tests that sign a seeded user in, drive the account screens through their views, and
 * check both what the screens show and what the test server then holds. Server state is read back
 * through the WebService router with blocking calls, using the bearer token and customer info kept
 * in the shared Settings field. A screen started by a click is only recorded as an intent, so each
 * test starts it explicitly. When it finishes, returnResult hands its result back to the caller.
 * Helpers at the end open the Me tab, pick cities and regions, grant the map permission and tap
 * list rows.
 */
package com.zallatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Address;
import com.zallatra.data.model.Customer;
import com.zallatra.data.response.AccountDetailsResp;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.MapActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.accounts.AccountsListActivity;
import com.zallatra.ui.activities.accounts.MyAccountActivity;
import com.zallatra.ui.activities.address.AddressAddActivity;
import com.zallatra.ui.activities.address.AddressListActivity;
import com.zallatra.ui.activities.address.AddressSellerActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.customer.BalanceActivity;
import com.zallatra.ui.activities.customer.ProfileActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.customer.RecentViewListActivity;
import com.zallatra.ui.activities.driver.DriverMainActivity;
import com.zallatra.ui.activities.information.AboutUsActivity;
import com.zallatra.ui.activities.information.AppSettingActivity;
import com.zallatra.ui.activities.information.TermsActivity;
import com.zallatra.ui.activities.information.WebViewActivity;
import com.zallatra.ui.activities.customer.update.ProfileUpdateActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The signed-in user's own jobs: the profile hub and its counters, the public
 * profile as its owner, editing the profile, photo and public phone, addresses, the seller
 * address, wallet, top-up, plans and packages, app settings, terms, privacy and about, sharing
 * and rating the app, and the recently viewed products.
 */
public class ProfileTest extends AppTest {

    /**
     * Set before each test from egyptChosen. Tests read the bearer token, stored customer, country
     * and flags from it, and some write to it (guest mode, an ended token) before a screen starts
     * so that screen sees the change.
     */
    private Settings settings;

    /**
     * Runs before every test, so each test begins with a fresh Settings handle from egyptChosen.
     */
    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- the profile hub -----------------------------------------------------------------

    @Test
    public void profileTabShowsCountersFromTheServerAndSharesTheProfileLink() throws Exception {
        // The expected counts are those of the seeded customer on the test server, read after
        // meTab has signed in and opened ProfileActivity.
        Activity profile = meTab();
        assertEquals("1", text(profile, R.id.following_count));
        assertEquals("2", text(profile, R.id.follower_count));
        assertEquals("2", text(profile, R.id.myFavorite_count));
        assertEquals("2", text(profile, R.id.myAddress_count));
        assertEquals("1", text(profile, R.id.myAccount_count));
        assertEquals("2", text(profile, R.id.mySales_count));
        assertEquals("1", text(profile, R.id.paidSales_count));
        assertEquals("1", text(profile, R.id.unPaidSales_count));
        assertEquals("2", text(profile, R.id.recentView_count));
        // The store counter is expected to stay hidden for this customer rather than show zero.
        assertEquals(View.GONE, profile.findViewById(R.id.myStore_count).getVisibility());

        // meTab reads and drops the started screens before returning, so index 0 here is the
        // chooser from this click.
        click(profile, R.id.share_btn);
        Intent chooser = startedScreens().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real share intent in EXTRA_INTENT; the shared text is the server
        // base URL plus "profile/" plus the customer id 1.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.baseUrl() + "profile/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGuestOnTheMeTabIsSentToSignIn() throws Exception {
        // Set before MainActivity starts, so the session is treated as a guest from its first
        // read.
        settings.setSkipped(true);
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        // Child 4 of the tab widget is the Me tab, the same index meTab uses.
        main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        // The tab hosts its own activity, so the views are looked up in the current activity
        // rather than in main.
        Activity profile = main.getCurrentActivity();
        assertEquals(View.GONE, profile.findViewById(R.id.layLogged).getVisibility());
        // The guest panel is the only way in; tapping it must start LoginActivity and also set the
        // redirect-login flag in Settings.
        click(profile, R.id.layNotLogged);
        assertNotNull(startedScreen(LoginActivity.class));
        assertTrue(settings.isRedirectLogin());
    }

    // ---- my public profile as its owner ---------------------------------------------------

    @Test
    public void ownerProfileListsMyAdsSearchesThemAndShowsTheQrOfMyLink() throws Exception {
        Activity profile = meTab();
        click(profile, R.id.profile_layout);
        // The click only recorded the intent; passing it to start brings the owner screen up with
        // the extras the profile put in it.
        Activity owner = start(ProfileViewAsOwnerActivity.class, startedScreen(ProfileViewAsOwnerActivity.class));
        assertEquals("Sara Adel", text(owner, R.id.firstname));
        // The label and the count share one view, joined by a newline: the followers string, then
        // "\n2".
        assertEquals(owner.getString(R.string.followers) + "\n2", text(owner, R.id.follower));
        RecyclerView ads = owner.findViewById(R.id.recyclerviewActive);
        assertEquals(2, ads.getAdapter().getItemCount());

        ((SearchView) owner.findViewById(R.id.searchView)).setQuery("iphone", true);
        settle();
        assertEquals(1, ads.getAdapter().getItemCount());
        assertEquals(Arrays.asList("iPhone 12, 128 GB"), texts(ads, R.id.product_name));
        // After two presses of the grid toggle the list must show one column; the cast means the
        // list still uses a GridLayoutManager afterwards.
        click(owner, R.id.grid_type);
        click(owner, R.id.grid_type);
        assertEquals(1, ((GridLayoutManager) ads.getLayoutManager()).getSpanCount());

        // The QR dialog titles itself with the same profile link the share button sends.
        click(owner, R.id.qr_btn);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals(server.baseUrl() + "profile/1", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void ownerProfileShowsWhatTheServerRefuses() throws Exception {
        Activity profile = meTab();
        click(profile, R.id.profile_layout);
        Activity owner = start(ProfileViewAsOwnerActivity.class, startedScreen(ProfileViewAsOwnerActivity.class));
        RecyclerView ads = owner.findViewById(R.id.recyclerviewActive);
        // The ad is deleted elsewhere while the profile still lists it.
        WebService.getInstance().getRouter().productDelete(settings.getCustomerTokenBearer(), 1, 1, "[]", "en", 1).toBlocking().first();
        // The list was loaded before the deletion, so this row still shows the ad; its setting
        // button opens the options dialog.
        ads.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.setting).performClick();
        settle();
        // Marking the ad out of stock asks for confirmation, which confirmDialog accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.out_of_stock_btn).performClick();
        settle();
        confirmDialog();
        // The server's refusal text reaches the snackbar unchanged. The quantity label must not
        // turn to out-of-stock, so the row changes only on success.
        assertTrue(snackbarShown(owner, "The ad was not found among yours."));
        assertNotEquals(owner.getString(R.string.OutOfStock), ((TextView) ads.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void ownerProfileWithAnEndedSessionSaysSo() throws Exception {
        Activity profile = meTab();
        click(profile, R.id.profile_layout);
        // The token is replaced after the click but before the owner screen starts, so every
        // request that screen makes carries a token the server rejects.
        settings.setCustomerToken("ended");
        Activity owner = start(ProfileViewAsOwnerActivity.class, startedScreen(ProfileViewAsOwnerActivity.class));
        // Polls up to the 5000 limit for any snackbar on the window whose text begins with the
        // HTTP status of the rejected request.
        assertTrue(waitUntil(() -> texts(owner.getWindow().getDecorView(), R.id.snackbar_text).stream().anyMatch(text -> text.startsWith("HTTP 401")), 5000));
    }

    // ---- edit my profile -----------------------------------------------------------------

    @Test
    public void editProfileWithANewMobileVerifiesItThenSaves() throws Exception {
        // Page 3 of the Me tab strip is the settings page that holds the edit button.
        Activity profile = meTabPage(3);
        click(profile, R.id.edit);
        Intent editing = startedScreen(ProfileUpdateActivity.class);
        Activity edit = start(ProfileUpdateActivity.class, editing);
        // The form is filled from the server's copy of the customer.
        assertEquals("customer@example.com", text(edit, R.id.email));
        type(edit, R.id.firstname, "Sarah");
        // A changed mobile number makes save start verification instead of saving right away.
        type(edit, R.id.phone, "01005554443");
        click(edit, R.id.save);

        Intent verifying = startedScreen(ActivationAccountActivity.class);
        // The verification screen gets the login extra the test expects before any code is
        // entered.
        assertEquals("10", verifying.getStringExtra("login"));
        Activity activation = start(ActivationAccountActivity.class, verifying);
        // The pin is the code the test server issued for the new number in +20 form; a correct
        // code finishes activation.
        type(activation, R.id.txt_pin_entry, smsCode("+201005554443"));
        assertTrue(waitUntil(activation::isFinishing, 5000));
        // Order matters: the edit screen finishes only after it gets the activation result, and
        // only then can its own result go back to the profile.
        returnResult(edit, verifying, activation);
        assertTrue(waitUntil(edit::isFinishing, 5000));
        returnResult(profile, editing, edit);

        // The stored mobile drops the local leading 0 and adds the country code: "01005554443"
        // becomes "201005554443".
        assertEquals("Sarah Adel", text(profile, R.id.firstname));
        assertEquals("201005554443", text(profile, R.id.phone));
        Customer saved = serverCustomer();
        assertEquals("Sarah", saved.getName());
        assertEquals("201005554443", saved.getMobile());
    }

    @Test
    public void editProfileChecksTheFormAndShowsTheServersRefusal() throws Exception {
        // Starting ProfileUpdateActivity with no intent opens the form straight after sign-in,
        // without the profile tab.
        signIn("1001234567", "customer123");
        Activity edit = start(ProfileUpdateActivity.class, null);
        // An empty first name and a malformed email are both caught on the device, each shown as
        // an error on its own field.
        type(edit, R.id.firstname, "");
        type(edit, R.id.email, "not-an-email");
        click(edit, R.id.save);
        assertEquals(edit.getString(R.string.error_invalid_firstname), error(edit, R.id.firstname));
        assertEquals(edit.getString(R.string.error_invalid_email), error(edit, R.id.email));

        type(edit, R.id.firstname, "Sara");
        type(edit, R.id.email, "owner@example.com");
        // tap is used here, as in the other tests that read a snackbar next.
        tap(edit, R.id.save);
        // The email belongs to another seeded account, so the server refuses; the form stays open
        // and the server keeps the old email.
        assertTrue(snackbarShown(edit, "The email has already been taken."));
        assertFalse(edit.isFinishing());
        assertEquals("customer@example.com", serverCustomer().getEmail());
    }

    // ---- change my photo -----------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen decodes the picked image to show it
    public void newProfilePhotoIsUploadedAndServed() throws Exception {
        signIn("1001234567", "customer123");
        ProfileUpdateActivity edit = start(ProfileUpdateActivity.class, null);
        // A small image file on disk stands in for the one the user would choose in
        // SelectImageActivity.
        File picked = smallImage();
        click(edit, R.id.customer_photo);
        // The photo click shows the attach sheet as a fragment, the first one the fragment manager
        // holds.
        AttachBottomFragment sheet = (AttachBottomFragment) edit.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.gallery_btn).performClick();
        settle();
        // The test does not run the image picker; it checks the recorded intent targets it, then
        // hands back the result it would give.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // The "update" and "file" extras tell the form a new image was chosen and where it lies;
        // the upload starts on this result.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", picked.getPath()));
        settle();

        // The new path must differ from the seeded one, and fetching base URL plus that path must
        // return the exact bytes that were picked.
        String image = serverCustomer().getImage();
        assertNotEquals("images/users/1.png", image);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(server.baseUrl() + image));
        // The locally stored customer must carry the same new path as the server.
        assertEquals(image, settings.getCustomerInfo(edit).getImage());
    }

    // ---- show or hide my phone -----------------------------------------------------------

    @Test
    public void hidingMyPhoneHidesItFromOtherUsers() throws Exception {
        Activity profile = meTabPage(3);
        // The first tap makes the account private: the snackbar confirms it and the stored
        // customer's is_public becomes 0.
        tap(profile, R.id.showNumber_lay);
        assertTrue(snackbarShown(profile, profile.getString(R.string.accountIsPrivate)));
        settle();
        assertEquals(0, settings.getCustomerInfo(profile).getIs_public());
        // Asked with an empty token, as another user would be, the server returns an empty mobile
        // for a private account.
        Customer seen = WebService.getInstance().getRouter().getCustomerProfile("", 1, 1, "en").toBlocking().first().getResponse();
        assertEquals("", seen.getMobile());

        // A second tap turns the phone public again, and the same anonymous read returns the full
        // number.
        tap(profile, R.id.showNumber_lay);
        assertTrue(snackbarShown(profile, profile.getString(R.string.accountIsPublic)));
        settle();
        seen = WebService.getInstance().getRouter().getCustomerProfile("", 1, 1, "en").toBlocking().first().getResponse();
        assertEquals("201001234567", seen.getMobile());
    }

    // ---- my social links and photo -------------------------------------------------------

    @Test
    public void mySocialLinkOpensOutsideAndMyPhotoOpensLarge() throws Exception {
        Activity profile = meTabPage(3);
        // A social link opens outside the app as an ACTION_VIEW intent carrying the stored URL.
        click(profile, R.id.facebook_btn);
        Intent facebook = startedScreens().get(0);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/sara.adel", facebook.getDataString());

        // The photo opens ProductImage2Activity with the full URL: server base plus the stored
        // relative path.
        click(profile, R.id.customer_photo);
        Intent photo = startedScreen(ProductImage2Activity.class);
        assertEquals(server.baseUrl() + "images/users/1.png", photo.getStringExtra("image"));
        start(ProductImage2Activity.class, photo);

        // This customer has no second link stored, so the tap only shows a snackbar and no screen
        // is recorded.
        tap(profile, R.id.twitter_btn);
        assertTrue(snackbarShown(profile, profile.getString(R.string.twitterNo)));
        assertTrue(startedScreens().isEmpty());
    }

    // ---- delivery addresses ---------------------------------------------------------------

    @Test
    public void editAnAddressFromItsMenuAndMakeItTheDefault() throws Exception {
        Activity list = addressList();
        // Row 1 is the seeded "Work" address; its menu opens the add form in edit mode, prefilled.
        rowMenu(list, 1, R.id.edit_btn);
        Intent editing = startedScreen(AddressAddActivity.class);
        Activity edit = start(AddressAddActivity.class, editing);
        assertEquals("Work", text(edit, R.id.offerTitle));
        type(edit, R.id.offerTitle, "Office");
        // City row 1 and region row 0 give the region "Smouha", which the saved address must
        // carry.
        pickCity(edit, R.id.city_layout, 1, 0);
        // Making this address the default must clear the flag on the other one, so only one
        // address is default afterwards.
        click(edit, R.id.defaultAddress);
        click(edit, R.id.add_button);
        assertTrue(waitUntil(edit::isFinishing, 5000));
        // The list reloads on the edit screen's result, so it shows the new title in the same
        // place.
        returnResult(list, editing, edit);

        assertEquals(Arrays.asList("Home", "Office"), texts(list.findViewById(R.id.recyclerview), R.id.title));
        List<Address> saved = serverAddresses();
        assertEquals("Office", saved.get(1).getName());
        assertEquals("Smouha", saved.get(1).getRegion().getName());
        assertEquals(1, saved.get(1).getIs_default());
        assertEquals(0, saved.get(0).getIs_default());
    }

    @Test
    public void deleteAnAddressFromItsMenu() throws Exception {
        Activity list = addressList();
        rowMenu(list, 1, R.id.delete_btn);
        // The delete asks for confirmation; bt_positive accepts it, and the server list drops from
        // two addresses to one.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        assertTrue(snackbarShown(list, list.getString(R.string.addressDeleted)));
        assertEquals(Arrays.asList("Home"), texts(list.findViewById(R.id.recyclerview), R.id.title));
        assertEquals(1, serverAddresses().size());
    }

    @Test
    public void addAnAddressWithItsPointOnTheMap() throws Exception {
        Activity list = addressList();
        click(list, R.id.addAddress);
        Activity add = start(AddressAddActivity.class, startedScreen(AddressAddActivity.class));
        // Saving an empty form flags the title, the phone and the region, each on its own field.
        click(add, R.id.add_button);
        assertEquals(add.getString(R.string.addTitle), error(add, R.id.offerTitle));
        assertEquals(add.getString(R.string.addPhone), error(add, R.id.phone));
        assertEquals(add.getString(R.string.selectRegion), error(add, R.id.city));

        type(add, R.id.offerTitle, "Parents");
        type(add, R.id.phone, "1001112223");
        type(add, R.id.street, "Abbas");
        type(add, R.id.building, "3");
        type(add, R.id.floor, "2");
        // City row 0 and region row 1 give the region "Maadi".
        pickCity(add, R.id.city_layout, 0, 1);
        // Without a point on the map the save is refused on the device and nothing reaches the
        // server, which still holds the two seeded addresses.
        tap(add, R.id.add_button);
        assertTrue(snackbarShown(add, add.getString(R.string.error_invalid_pickup)));
        assertEquals(2, serverAddresses().size());

        // mapPicker grants the location permission and returns the map intent; the device location
        // is set before the map screen starts so saving takes that point.
        Intent pick = mapPicker(add, R.id.select_mapLayout);
        deviceIsAt(29.96, 31.25);
        Activity map = start(MapActivity.class, pick);
        click(map, R.id.btn_save);
        assertTrue(map.isFinishing());
        // The map screen's result is handed to the form by hand, as the system would deliver it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        settle();
        click(add, R.id.add_button);
        assertTrue(waitUntil(add::isFinishing, 5000));

        List<Address> saved = serverAddresses();
        assertEquals(3, saved.size());
        assertEquals("Parents", saved.get(2).getName());
        assertEquals("Maadi", saved.get(2).getRegion().getName());
        // The point must reach the server exactly, with a delta of 0.
        assertEquals(29.96, saved.get(2).getLat(), 0);
        assertEquals(31.25, saved.get(2).getLng(), 0);
        assertEquals("", saved.get(2).getPhone());
    }

    // ---- my seller pick-up address --------------------------------------------------------

    @Test
    public void changeMySellerAddressAndRegion() throws Exception {
        Activity profile = meTab();
        // The seller address screen opens from the profile tab and shows the stored city and
        // region as "city - region".
        click(profile, R.id.myAddressSeller_layout);
        Activity seller = start(AddressSellerActivity.class, startedScreen(AddressSellerActivity.class));
        assertEquals("Cairo - Nasr City", text(seller, R.id.city));
        type(seller, R.id.address, "22 Abbas El Akkad St.");
        // City row 0 and region row 2 give "Heliopolis"; the map intent then carries latitude
        // 30.0626, and the saved longitude is 31.3469, without the map screen ever running.
        pickCity(seller, R.id.select_city, 0, 2);
        assertEquals(30.0626, mapPicker(seller, R.id.edit).getDoubleExtra("Lat", 0), 0);
        click(seller, R.id.save);
        assertTrue(waitUntil(seller::isFinishing, 5000));

        Address saved = serverCustomer().getAddress_obj();
        assertEquals("22 Abbas El Akkad St.", saved.getAddress());
        assertEquals("Heliopolis", saved.getRegion().getName());
        assertEquals(31.3469, saved.getLng(), 0);
    }

    @Test
    public void sellerAddressNeedsItsText() throws Exception {
        signIn("1001234567", "customer123");
        Activity seller = start(AddressSellerActivity.class, null);
        // An empty address is refused with a snackbar; the screen stays and the server keeps the
        // seeded address text.
        type(seller, R.id.address, "");
        tap(seller, R.id.save);
        assertTrue(snackbarShown(seller, seller.getString(R.string.error_invalid_address)));
        assertFalse(seller.isFinishing());
        assertEquals("14 Makram Ebeid St., 2nd floor", serverCustomer().getAddress_obj().getAddress());
    }

    // ---- wallet and reward points --------------------------------------------------------

    @Test
    public void walletTabShowsMyBalanceAndTheRewardPoints() throws Exception {
        // Page 2 of the Me tab strip is the wallet.
        Activity profile = meTabPage(2);
        assertEquals("120", text(profile, R.id.balance));
        // Each reward row shows a number, a space and the points string, e.g. "100" + " " +
        // points; values use the chosen country's currency code the same way.
        String points = " " + profile.getString(R.string.points);
        assertEquals(Arrays.asList("100" + points, "500" + points, "1000" + points), texts(profile.findViewById(R.id.recyclerView), R.id.points));
        String currency = " " + settings.getCountry().getCurrency_code();
        assertEquals(Arrays.asList("10" + currency, "60" + currency, "150" + currency), texts(profile.findViewById(R.id.recyclerView), R.id.value));
    }

    // ---- top up the wallet --------------------------------------------------------------

    @Test
    public void topUpIsAnOnlinePaymentSoItIsAnsweredUnpaid() throws Exception {
        // Buying credit opens BalanceActivity, which lists the packages the server offers.
        Activity profile = meTabPage(2);
        click(profile, R.id.buyCredits);
        Intent buying = startedScreen(BalanceActivity.class);
        Activity balance = start(BalanceActivity.class, buying);
        assertEquals(Arrays.asList("Starter credit", "Value credit"), texts(balance.findViewById(R.id.recyclerview), R.id.packageName));
        // rowButton does not wait after the tap, so the short snackbar is still there to read.
        rowButton(balance, R.id.recyclerview, 1, R.id.buyBalance);
        // The server answers the purchase unpaid, the screen shows its message and closes, and the
        // balance stays 120 both on screen and on the server.
        assertTrue(snackbarShown(balance, "Online payment is not available: Value credit was not paid and your balance has not changed."));
        assertTrue(balance.isFinishing());
        returnResult(profile, buying, balance);

        assertEquals("120", text(profile, R.id.balance));
        assertEquals("120", serverCustomer().getWallet());
    }

    // ---- my plan and ad quota -----------------------------------------------------------

    @Test
    public void myAccountShowsTheQuotaAndRenewsAFreeCategoryPackage() throws Exception {
        Activity profile = meTab();
        click(profile, R.id.myAccount_layout);
        Activity account = start(MyAccountActivity.class, startedScreen(MyAccountActivity.class));
        // Quota before renewal: 5 ads in all, 3 active, 2 remaining.
        assertQuota(account, 5, 3, 2);
        assertEquals(Arrays.asList("Basic"), texts(account.findViewById(R.id.recyclerviewAccounts), R.id.accountType));

        click(account, R.id.category_tab);
        assertEquals(Arrays.asList("Fashion"), texts(account.findViewById(R.id.recyclerview_categories), R.id.name));
        assertEquals(Arrays.asList(account.getString(R.string.expired)), texts(account.findViewById(R.id.recyclerview_categories_packages), R.id.expired));
        // Renewing the expired free Fashion package adds 2 ads: all goes from 5 to 7 and remaining
        // from 2 to 4, so active stays 7 - 4 = 3.
        rowButton(account, R.id.recyclerview_categories_packages, 0, R.id.buyBalance);
        assertTrue(snackbarShown(account, account.getString(R.string.accountUpgraded)));
        settle();
        assertQuota(account, 7, 3, 4);
        assertEquals(7, serverAccount().getAll());
    }

    // ---- upgrade my account / buy a posting package --------------------------------------

    @Test
    public void aFreePostingPackageIsGrantedAndRaisesTheQuota() throws Exception {
        signIn("1001234567", "customer123");
        Activity account = start(MyAccountActivity.class, null);
        click(account, R.id.upgrade);
        Intent upgrading = startedScreen(AccountsListActivity.class);
        Activity upgrade = start(AccountsListActivity.class, upgrading);
        // Plans and category packages live in separate lists; the category tab switches between
        // them.
        RecyclerView plans = upgrade.findViewById(R.id.recyclerview_accounts);
        assertEquals(3, plans.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Basic"), texts(plans, R.id.packageName));
        click(upgrade, R.id.category_tab);
        // Category row 2 is Fashion; picking it renames the tab and loads that category's
        // packages.
        row(upgrade, R.id.recyclerview_category, 2);
        assertEquals("Fashion", text(upgrade, R.id.category_tab));
        assertEquals(Arrays.asList("Fashion starter", "Fashion pro"), texts(upgrade.findViewById(R.id.recyclerview_category_package), R.id.packageName));
        // Package 0, "Fashion starter", is free, so it is granted at once, the screen closes, and
        // the account screen reloads the quota on the result.
        rowButton(upgrade, R.id.recyclerview_category_package, 0, R.id.buyBalance);
        assertTrue(snackbarShown(upgrade, upgrade.getString(R.string.accountUpgraded)));
        assertTrue(waitUntil(upgrade::isFinishing, 5000));
        returnResult(account, upgrading, upgrade);

        assertQuota(account, 7, 3, 4);
        assertEquals(7, serverAccount().getAll());
    }

    @Test
    public void paidPlansAndPackagesAreAnsweredUnpaidAndAFreePlanIsHeldOnce() throws Exception {
        signIn("1001234567", "customer123");
        // The isAccounts extra opens the plans list directly, without passing through
        // MyAccountActivity.
        Intent accounts = new Intent(RuntimeEnvironment.getApplication(), AccountsListActivity.class).putExtra("isAccounts", true);
        Activity upgrade = start(AccountsListActivity.class, accounts);
        // Plan row 1, "Silver", is paid and answered unpaid; plan row 0, "Basic", is already held
        // and refused a second time.
        rowButton(upgrade, R.id.recyclerview_accounts, 1, R.id.buyBalance);
        assertTrue(snackbarShown(upgrade, "Online payment is not available: Silver was not paid and your account has not changed."));
        rowButton(upgrade, R.id.recyclerview_accounts, 0, R.id.buyBalance);
        assertTrue(snackbarShown(upgrade, "You already have Basic."));

        click(upgrade, R.id.category_tab);
        row(upgrade, R.id.recyclerview_category, 2);
        // Package row 1, "Fashion pro", is paid and answered unpaid like the plans, so the quota
        // stays 5 with one account.
        rowButton(upgrade, R.id.recyclerview_category_package, 1, R.id.buyBalance);
        assertTrue(snackbarShown(upgrade, "Online payment is not available: Fashion pro was not paid and your account has not changed."));
        assertFalse(upgrade.isFinishing());
        assertEquals(5, serverAccount().getAll());
        assertEquals(1, serverAccount().getAccounts().size());
    }

    // ---- app settings --------------------------------------------------------------------

    @Test
    public void settingsTurnOffSoundAndPushAndAnotherLanguageRestartsMain() throws Exception {
        // signIn returns the intent MainActivity is started with.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        Activity appSetting = drawerSettings(main);
        Intent opened = startedScreen(AppSettingActivity.class);
        // Each switch writes its flag to Settings at once, so both read false before leaving the
        // screen.
        click(appSetting, R.id.sound_effect);
        click(appSetting, R.id.notification_effect);
        assertFalse(settings.isSoundEffect());
        assertFalse(settings.isPushNotification());

        // Choosing Arabic stores "ar" and closes the settings; its result makes main finish and
        // start a fresh MainActivity with refresh set.
        click(appSetting, R.id.LanguageLay);
        ShadowDialog.getLatestDialog().findViewById(R.id.arabic_btn).performClick();
        settle();
        assertEquals("ar", settings.getLanguage());
        assertTrue(appSetting.isFinishing());
        returnResult(main, opened, appSetting);
        assertTrue(main.isFinishing());
        Intent restart = startedScreen(MainActivity.class);
        assertTrue(restart.getBooleanExtra("refresh", false));
        MainActivity arabic = (MainActivity) start(MainActivity.class, restart);
        // The restarted main must label the first tab in Arabic, so the new language applies on
        // restart.
        assertEquals("الرئيسية", ((TextView) arabic.getTabWidget().getChildTabViewAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void anotherCountryEmptiesTheCartOnTheServerAndRestartsMain() throws Exception {
        // This account starts with one cart line on the server, read through the badge counts.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1003456789", "owner123"));
        assertEquals(1, serverCartLines());
        Activity appSetting = drawerSettings(main);
        Intent opened = startedScreen(AppSettingActivity.class);
        click(appSetting, R.id.CountryLay);
        Intent picking = startedScreen(CountryCityActivity.class);
        Activity picker = start(CountryCityActivity.class, picking);
        // Country row 1 is Jordan; once the picker's result arrives, the settings screen empties
        // the server cart and closes by itself.
        row(picker, R.id.recyclerview_country, 1);
        returnResult(appSetting, picking, picker);
        assertTrue(waitUntil(appSetting::isFinishing, 5000));

        assertEquals("Jordan", settings.getCountry().getName());
        assertEquals(0, serverCartLines());
        // As with a language change, the settings result makes main finish.
        returnResult(main, opened, appSetting);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDriverCannotChangeCountry() throws Exception {
        // Starting the driver main screen after a driver sign-in makes the session a driver one.
        start(DriverMainActivity.class, signIn("1002345678", "driver123"));
        Activity appSetting = start(AppSettingActivity.class, null);
        // A driver's settings screen hides the country row.
        assertEquals(View.GONE, appSetting.findViewById(R.id.CountryLay).getVisibility());
    }

    // ---- terms; privacy policy and about us -------------------------------------------

    @Test
    public void termsFromTheSettings() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        Activity appSetting = drawerSettings(main);
        click(appSetting, R.id.TermsLay);
        Activity terms = start(TermsActivity.class, startedScreen(TermsActivity.class));
        // The terms list comes from the server; only its first title is checked.
        assertEquals("Using the app", texts(terms.findViewById(R.id.recyclerview), R.id.title_tv).get(0));
    }

    @Test
    public void privacyPolicyFromTheSettingsAndAboutUsFromTheDrawer() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        Activity appSetting = drawerSettings(main);
        click(appSetting, R.id.privacyLay);
        Activity privacy = start(WebViewActivity.class, startedScreen(WebViewActivity.class));
        // The privacy row opens WebViewActivity, which must load the URL kept in the
        // privacy_policy_url string.
        assertEquals(privacy.getString(R.string.privacy_policy_url), shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        // About us sits in main's drawer, not in the settings; its text comes from the server.
        main.findViewById(R.id.AboutUsLay).performClick();
        Activity about = start(AboutUsActivity.class, startedScreen(AboutUsActivity.class));
        assertEquals("A marketplace for customers, sellers, stores and drivers.", text(about, R.id.about_text));
    }

    // ---- share and rate the app ---------------------------------------------------------

    @Test
    public void shareAndRateTheAppFromTheDrawer() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        // Sharing sends the app's store page built from its package name; rating opens the store's
        // market: scheme link.
        main.findViewById(R.id.ShareLay).performClick();
        Intent share = startedScreens().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.zallatra", share.getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.RateLay).performClick();
        assertEquals("market://details?id=com.zallatra", startedScreens().get(0).getDataString());
    }

    // ---- recently viewed products -------------------------------------------------------

    @Test
    public void recentlyViewedListsTheProductsIViewedNewestFirst() throws Exception {
        Activity profile = meTab();
        click(profile, R.id.recentView_layout);
        Activity recent = start(RecentViewListActivity.class, startedScreen(RecentViewListActivity.class));
        // The list shows the last viewed product first, and the server history for the same
        // customer holds the same two items.
        assertEquals(Arrays.asList("Summer dress", "Cotton shirt"), texts(recent.findViewById(R.id.recyclerView), R.id.product_name));
        assertEquals(2, WebService.getInstance().getRouter().getHistoryList(settings.getCustomerTokenBearer(), 1, 1, 1, 0, "en", 1)
                .toBlocking().first().getResponse().getData().size());
    }

    @Test
    public void recentlyViewedIsEmptyForSomeoneWhoViewedNothing() throws Exception {
        // This account viewed nothing, so the empty text shows and the list is hidden.
        signIn("1003456789", "owner123");
        Activity recent = start(RecentViewListActivity.class, null);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.empty_tv).getVisibility());
        assertEquals(View.GONE, recent.findViewById(R.id.recyclerView).getVisibility());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Opens the app settings from the drawer of the main screen. */
    private static Activity drawerSettings(MainActivity main) throws Exception {
        // The settings row in the drawer opens AppSettingActivity.
        main.findViewById(R.id.SettingLay).performClick();
        // peekNextStartedActivity reads the intent without removing it, so the caller can still
        // get the same intent through startedScreen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return start(AppSettingActivity.class, opened);
    }

    /** The cart lines the server holds for the signed-in user, as the badge counts read them. */
    private int serverCartLines() {
        // Reads the cart count from the badge counts for the stored customer's id.
        return WebService.getInstance().getRouter().getUserCounts(settings.getCustomerTokenBearer(), settings.getCustomerInfo(RuntimeEnvironment.getApplication()).getId(), 1)
                .toBlocking().first().getResponse().getCart();
    }

    /** The quota bar of MyAccountActivity: all, active (all minus remaining) and remaining ads. */
    private static void assertQuota(Activity account, int all, int active, int remains) {
        // Turning the numbers to strings lets one assertEquals compare all three labels, e.g. 7,
        // 3, 4 against "7", "3", "4".
        assertEquals(Arrays.asList("" + all, "" + active, "" + remains),
                Arrays.asList(text(account, R.id.progress), text(account, R.id.activeAds), text(account, R.id.remainderAds)));
    }

    /** Taps a button inside a row of a list, without waiting, so that a short snackbar it brings is still there to be read. */
    private static void rowButton(Activity screen, int list, int position, int button) {
        // Scrolling to the row and running the main looper's queued work lays the row out;
        // findViewHolderForAdapterPosition returns null for a row not laid out.
        RecyclerView rows = screen.findViewById(list);
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // No settle after the click, so a short snackbar is not left to time out before it is
        // read.
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
    }

    private AccountDetailsResp serverAccount() {
        // The account summary the server holds; getAll is the total ad quota and getAccounts the
        // plans held.
        return WebService.getInstance().getRouter().getMyAccountData(settings.getCustomerTokenBearer(), 1, 1, "en")
                .toBlocking().first().getResponse();
    }

    /** Picks the city and the region at these rows in CountryCityActivity, opened by the form's button. */
    private static void pickCity(Activity form, int button, int city, int region) throws Exception {
        // The picker opens from the form's button; row settles after each pick, so the region rows
        // belong to the city chosen before.
        click(form, button);
        Intent picking = startedScreen(CountryCityActivity.class);
        Activity picker = start(CountryCityActivity.class, picking);
        row(picker, R.id.recyclerview_city, city);
        row(picker, R.id.recyclerview_region, region);
        // The picker's result fills the form's city and region.
        returnResult(form, picking, picker);
    }

    /**
     * Taps the form's map button: the app asks for the location permission, which is granted as
     * the user would, then opens the map picker, whose map host can't run here; returns its intent.
     */
    private static Intent mapPicker(Activity form, int button) {
        click(form, button);
        // The request is read from the activity, granted at the application, then answered by
        // calling onRequestPermissionsResult directly, since the test environment does not answer
        // it by itself.
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED for each requested permission, so the arrays line up.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent map = startedScreen(MapActivity.class);
        // Every caller expects the map to open with type "1".
        assertEquals("1", map.getStringExtra("type"));
        return map;
    }

    /**
     * Clicks the whole row, not a button in it, then settles so the screen reacts before the next
     * step.
     */
    private static void row(Activity screen, int list, int position) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Signs in and opens "my addresses" from the profile tab. */
    private Activity addressList() throws Exception {
        // meTab already signs in, so the list opens with the seeded customer's addresses.
        Activity profile = meTab();
        click(profile, R.id.myAddress_layout);
        return start(AddressListActivity.class, startedScreen(AddressListActivity.class));
    }

    /** Opens the menu of an address row and taps one of its buttons. */
    private static void rowMenu(Activity list, int position, int button) {
        // The more button opens a dialog; settling first makes sure that dialog is the latest one
        // before its button is tapped.
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more_btn).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private List<Address> serverAddresses() {
        // The addresses the server holds for the signed-in customer, in the order the tests index
        // them.
        return WebService.getInstance().getRouter().getAddressList(settings.getCustomerTokenBearer(), 1, 1, 1, "en")
                .toBlocking().first().getResponse();
    }

    /** Opens a page of the Me tab by its tab in the strip (0 profile, 1 my ads, 2 wallet, 3 settings, 4 about). */
    private Activity meTabPage(int page) throws Exception {
        // Selecting a tab on the strip switches the page inside the same ProfileActivity, which is
        // returned.
        Activity profile = meTab();
        ((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(page).select();
        settle();
        return profile;
    }

    /**
     * Hands the result of a finished screen to the screen that started it, as the system does
     * (for a tab's screen, which starts through MainActivity, straight to that screen).
     */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        // Uses the finished screen's own result code and data, so a screen that set no result
        // passes that on as it is.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The signed-in customer as the server now holds them. */
    private Customer serverCustomer() {
        // Reads the customer back from the server with the current token, so changes made through
        // the screens can be checked.
        return WebService.getInstance().getRouter().getCustomer(settings.getCustomerTokenBearer(), 1, 1, "en")
                .toBlocking().first().getResponse();
    }

    /** Signs in as the seeded customer and opens the Me tab of the main screen; returns its ProfileActivity. */
    private Activity meTab() throws Exception {
        // Signs in first and passes the returned intent to MainActivity, so the tab opens for a
        // signed-in customer.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        // Fails early if the tab at index 4 is not the profile screen.
        assertTrue(profile instanceof ProfileActivity);
        // The list is read and dropped so tests that read startedScreens afterwards see only the
        // screens their own clicks start.
        startedScreens();
        return profile;
    }

    /**
     * The cast works for any TextView, including EditText fields, so it also reads typed text.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
