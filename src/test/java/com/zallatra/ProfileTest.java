package com.zallatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Customer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.customer.ProfileActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsOwnerActivity;
import com.zallatra.ui.activities.customer.update.ProfileUpdateActivity;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.ui.activities.registration.ActivationAccountActivity;
import com.zallatra.ui.fragments.bottomsheet.AttachBottomFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The signed-in user's own jobs (jobs.md C1-C17): the profile hub and its counters, the public
 * profile as its owner, editing the profile, photo and public phone, addresses, the seller
 * address, wallet, top-up, plans and packages, app settings, terms, privacy and about, sharing
 * and rating the app, and the recently viewed products.
 */
public class ProfileTest extends AppTest {

    private Settings settings;

    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- C1 the profile hub -----------------------------------------------------------------

    @Test
    public void profileTabShowsCountersFromTheServerAndSharesTheProfileLink() throws Exception {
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
        assertEquals(View.GONE, profile.findViewById(R.id.myStore_count).getVisibility());

        click(profile, R.id.share_btn);
        Intent chooser = startedScreens().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.baseUrl() + "profile/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- C2 my public profile as its owner ---------------------------------------------------

    @Test
    public void ownerProfileListsMyAdsSearchesThemAndShowsTheQrOfMyLink() throws Exception {
        Activity profile = meTab();
        click(profile, R.id.profile_layout);
        Activity owner = start(ProfileViewAsOwnerActivity.class, startedScreen(ProfileViewAsOwnerActivity.class));
        assertEquals("Sara Adel", text(owner, R.id.firstname));
        assertEquals(owner.getString(R.string.followers) + "\n2", text(owner, R.id.follower));
        RecyclerView ads = owner.findViewById(R.id.recyclerviewActive);
        assertEquals(2, ads.getAdapter().getItemCount());

        ((SearchView) owner.findViewById(R.id.searchView)).setQuery("iphone", true);
        settle();
        assertEquals(1, ads.getAdapter().getItemCount());
        assertEquals(Arrays.asList("iPhone 12, 128 GB"), texts(ads, R.id.product_name));
        click(owner, R.id.grid_type);
        click(owner, R.id.grid_type);
        assertEquals(1, ((GridLayoutManager) ads.getLayoutManager()).getSpanCount());

        click(owner, R.id.qr_btn);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals(server.baseUrl() + "profile/1", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
    }

    // ---- C3 edit my profile -----------------------------------------------------------------

    @Test
    public void editProfileWithANewMobileVerifiesItThenSaves() throws Exception {
        Activity profile = meTabPage(3);
        click(profile, R.id.edit);
        Intent editing = startedScreen(ProfileUpdateActivity.class);
        Activity edit = start(ProfileUpdateActivity.class, editing);
        assertEquals("customer@example.com", text(edit, R.id.email));
        type(edit, R.id.firstname, "Sarah");
        type(edit, R.id.phone, "1005554443");
        click(edit, R.id.save);

        Intent verifying = startedScreen(ActivationAccountActivity.class);
        assertEquals("10", verifying.getStringExtra("login"));
        Activity activation = start(ActivationAccountActivity.class, verifying);
        type(activation, R.id.txt_pin_entry, smsCode("+201005554443"));
        assertTrue(waitUntil(activation::isFinishing, 5000));
        returnResult(edit, verifying, activation);
        assertTrue(waitUntil(edit::isFinishing, 5000));
        returnResult(profile, editing, edit);

        assertEquals("Sarah Adel", text(profile, R.id.firstname));
        assertEquals("201005554443", text(profile, R.id.phone));
        Customer saved = serverCustomer();
        assertEquals("Sarah", saved.getName());
        assertEquals("201005554443", saved.getMobile());
    }

    @Test
    public void editProfileChecksTheFormAndShowsTheServersRefusal() throws Exception {
        signIn("1001234567", "customer123");
        Activity edit = start(ProfileUpdateActivity.class, null);
        type(edit, R.id.firstname, "");
        type(edit, R.id.email, "not-an-email");
        click(edit, R.id.save);
        assertEquals(edit.getString(R.string.error_invalid_firstname), error(edit, R.id.firstname));
        assertEquals(edit.getString(R.string.error_invalid_email), error(edit, R.id.email));

        type(edit, R.id.firstname, "Sara");
        type(edit, R.id.email, "owner@example.com");
        tap(edit, R.id.save);
        assertTrue(snackbarShown(edit, "The email has already been taken."));
        assertFalse(edit.isFinishing());
        assertEquals("customer@example.com", serverCustomer().getEmail());
    }

    // ---- C4 change my photo -----------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen decodes the picked image to show it
    public void newProfilePhotoIsUploadedAndServed() throws Exception {
        signIn("1001234567", "customer123");
        ProfileUpdateActivity edit = start(ProfileUpdateActivity.class, null);
        File picked = smallImage();
        click(edit, R.id.customer_photo);
        AttachBottomFragment sheet = (AttachBottomFragment) edit.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.gallery_btn).performClick();
        settle();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", picked.getPath()));
        settle();

        String image = serverCustomer().getImage();
        assertNotEquals("images/users/1.png", image);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(server.baseUrl() + image));
        assertEquals(image, settings.getCustomerInfo(edit).getImage());
    }

    // ---- C5 show or hide my phone -----------------------------------------------------------

    @Test
    public void hidingMyPhoneHidesItFromOtherUsers() throws Exception {
        Activity profile = meTabPage(3);
        tap(profile, R.id.showNumber_lay);
        assertTrue(snackbarShown(profile, profile.getString(R.string.accountIsPrivate)));
        settle();
        assertEquals(0, settings.getCustomerInfo(profile).getIs_public());
        Customer seen = WebService.getInstance().getRouter().getCustomerProfile("", 1, 1, "en").toBlocking().first().getResponse();
        assertEquals("", seen.getMobile());

        tap(profile, R.id.showNumber_lay);
        assertTrue(snackbarShown(profile, profile.getString(R.string.accountIsPublic)));
        settle();
        seen = WebService.getInstance().getRouter().getCustomerProfile("", 1, 1, "en").toBlocking().first().getResponse();
        assertEquals("201001234567", seen.getMobile());
    }

    // ---- C6 my social links and photo -------------------------------------------------------

    @Test
    public void mySocialLinkOpensOutsideAndMyPhotoOpensLarge() throws Exception {
        Activity profile = meTabPage(3);
        click(profile, R.id.facebook_btn);
        Intent facebook = startedScreens().get(0);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/sara.adel", facebook.getDataString());

        click(profile, R.id.customer_photo);
        Intent photo = startedScreen(ProductImage2Activity.class);
        assertEquals(server.baseUrl() + "images/users/1.png", photo.getStringExtra("image"));
        start(ProductImage2Activity.class, photo);

        tap(profile, R.id.twitter_btn);
        assertTrue(snackbarShown(profile, profile.getString(R.string.twitterNo)));
        assertTrue(startedScreens().isEmpty());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Opens a page of the Me tab by its tab in the strip (0 profile, 1 my ads, 2 wallet, 3 settings, 4 about). */
    private Activity meTabPage(int page) throws Exception {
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
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The signed-in customer as the server now holds them. */
    private Customer serverCustomer() {
        return WebService.getInstance().getRouter().getCustomer(settings.getCustomerTokenBearer(), 1, 1, "en")
                .toBlocking().first().getResponse();
    }

    /** Signs in as the seeded customer and opens the Me tab of the main screen; returns its ProfileActivity. */
    private Activity meTab() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn("1001234567", "customer123"));
        main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        assertTrue(profile instanceof ProfileActivity);
        startedScreens();
        return profile;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
