/*
 * Drives the offer screens from MainActivity's tabs and drawer, then checks both the laid-out rows
 * and what the server holds. Most steps follow one chain: a click starts a screen, the test
 * launches it from the started Intent, acts on it, and returnResult hands its result back to the
 * opener so the opener's result handling runs. Server state is read through Router calls made
 * blocking, with the bearer stored in Settings, so the signed-in user decides what the reads
 * return. Some setup goes straight to the server as multipart requests built with part and
 * smallImage. The h4000dp qualifier makes the window tall enough that clickRow finds each seeded
 * row laid out.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.model.OfferNotification;
import com.zallatra.data.model.Offers;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.model.OffersSwipe;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.category.CategoryOffersAddActivity;
import com.zallatra.ui.activities.category.CategoryOffersFilterActivity;
import com.zallatra.ui.activities.country.CountryCityActivity;
import com.zallatra.ui.activities.filter.FilterCityActivity;
import com.zallatra.ui.activities.information.ProductCountryActivity;
import com.zallatra.ui.activities.offer.OfferAddActivity;
import com.zallatra.ui.activities.offer.OfferAddSuccessActivity;
import com.zallatra.ui.activities.offer.OfferCommentActivity;
import com.zallatra.ui.activities.offer.OfferEditActivity;
import com.zallatra.ui.activities.offer.OffersCustomerListActivity;
import com.zallatra.ui.activities.offer.OffersDetails2Activity;
import com.zallatra.ui.activities.offer.OffersDetailsActivity;
import com.zallatra.ui.activities.offer.OffersNotificationsActivity;
import com.zallatra.ui.activities.offer.OffersPackagesActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.StoreSelectActivity;
import com.zallatra.ui.activities.store.create.StoreAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Store offers: browsing the Offers tab by category, city and near me and paging
 * through the offers, an offer's details from a notification, liking, commenting, choosing the
 * categories whose offers notify me, publishing an offer for my store with a free offer, and
 * editing and deleting my offers from My offers. The screen is tall so that every seeded offer is
 * laid out.
 */
@Config(qualifiers = "h4000dp")
public class OffersTest extends AppTest {

    /**
     * Phone numbers of the seeded users without the country code.
     */
    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";
    /**
     * The four Egypt offers the customer sees on the Offers tab before any filter, in the list's
     * order.
     */
    private static final List<String> NEWEST_FIRST = Arrays.asList("Alexandria: 20% off jackets", "Free delivery in Maadi",
            "Buy one shirt, get one free", "Summer sale: 30% off dresses");

    private Settings settings;

    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- browse offers ---------------------------------------------------------------------

    @Test
    public void browseOffersByCategoryCityAndNearMeThenPageThroughThem() throws Exception {
        Activity list = offersTab(CUSTOMER, "customer123");
        // The offer names are read from the whole window, in list order.
        assertEquals(NEWEST_FIRST, texts(list.getWindow().getDecorView(), R.id.offer_name));

        Activity categories = filter(list, R.id.categoriesFilter, CategoryOffersFilterActivity.class);
        // Select all followed by a tap on the first category leaves a filter that none of the
        // offers meets: the list is empty and empty_tv is shown.
        click(categories, R.id.selectAll);
        clickRow(categories, R.id.recyclerview, 0);
        click(categories, R.id.applyView);
        returnResult(list, categories);
        assertTrue(texts(list.getWindow().getDecorView(), R.id.offer_name).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_tv).getVisibility());

        categories = filter(list, R.id.categoriesFilter, CategoryOffersFilterActivity.class);
        // On a fresh visit, tapping the first two rows gives the Fashion filter, which all four
        // offers meet; the control then shows the chosen names in brackets, "[Fashion]".
        clickRow(categories, R.id.recyclerview, 0);
        clickRow(categories, R.id.recyclerview, 1);
        click(categories, R.id.applyView);
        returnResult(list, categories);
        assertEquals(NEWEST_FIRST, texts(list.getWindow().getDecorView(), R.id.offer_name));
        assertEquals("[Fashion]", ((TextView) list.findViewById(R.id.categoriesFilter)).getText().toString());

        Activity cities = filter(list, R.id.cityFilterLay, FilterCityActivity.class);
        // Row 1 of the city list keeps only the Alexandria offer.
        clickRow(cities, R.id.recyclerview, 1);
        apply(cities);
        returnResult(list, cities);
        assertEquals(Arrays.asList("Alexandria: 20% off jackets"), texts(list.getWindow().getDecorView(), R.id.offer_name));

        // With the device placed at these coordinates, Near me reorders the four offers, so the
        // order differs from NEWEST_FIRST.
        deviceIsAt(29.96, 31.257);
        cities = filter(list, R.id.cityFilterLay, FilterCityActivity.class);
        click(cities, R.id.nearest);
        apply(cities);
        returnResult(list, cities);
        assertEquals(Arrays.asList("Free delivery in Maadi", "Summer sale: 30% off dresses", "Buy one shirt, get one free",
                "Alexandria: 20% off jackets"), texts(list.getWindow().getDecorView(), R.id.offer_name));

        // The first row's clickLay opens the paged details, whose first page is that row's offer.
        clickRow(list, R.id.recyclerview, 0, R.id.clickLay);
        Activity pages = start(OffersDetails2Activity.class, startedScreen(OffersDetails2Activity.class));
        ViewPager pager = pages.findViewById(R.id.pager);
        assertEquals("Free delivery in Maadi", pageText(pager, R.id.offer_name));
        // The view count shown, 4, is the same the server reports for offer 3 at the end of the
        // test.
        assertEquals("4", pageText(pager, R.id.ViewCount));
        // Paging to item 1 shows the next offer in the order above.
        pager.setCurrentItem(1);
        settle();
        assertEquals("Summer sale: 30% off dresses", pageText(pager, R.id.offer_name));
        assertEquals(4, serverOffer(3).getViewers());
    }

    @Test
    public void anOfferTheServerNoLongerHasSaysSoWhenPagedTo() throws Exception {
        // An offer id the server does not have; the paged screen asks for it as soon as it opens.
        Offers gone = new Offers();
        gone.setId(99);
        start(OffersDetails2Activity.class, new Intent(RuntimeEnvironment.getApplication(), OffersDetails2Activity.class)
                .putExtra("offers", new OffersSwipe(99, 0, 1, new ArrayList<>(Arrays.asList(gone)))));
        // The failed request's message reaches a toast, starting with the HTTP status.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP 404"));
    }

    // ---- view an offer ---------------------------------------------------------------------

    @Test
    public void anOfferNotificationOpensTheOfferWithItsStoreCallMapAndShare() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        // Tab 3 is the notifications list; its first row opens an offer.
        main.getTabWidget().getChildTabViewAt(3).performClick();
        settle();
        clickRow(main.getCurrentActivity(), R.id.recyclerview, 0);
        OffersDetailsActivity details = start(OffersDetailsActivity.class, startedScreen(OffersDetailsActivity.class));

        assertEquals("Summer sale: 30% off dresses", text(details, R.id.offer_name));
        // The expiry date is written out with the month's name.
        assertEquals("Expires in 30 June 2099", text(details, R.id.valid));
        assertEquals("Mona's Boutique", text(details, R.id.brand_name));
        assertEquals("Cairo - Nasr City", text(details, R.id.address));
        // The count shown and the server's count for offer 1 are both 13.
        assertEquals("13", text(details, R.id.ViewCount));
        assertEquals(13, serverOffer(1).getViewers());

        click(details, R.id.SeeStoreLay);
        assertEquals("1", startedScreen(StoreDetailsActivity.class).getStringExtra("store_id"));
        click(details, R.id.callLay);
        // The dial Intent's tel: number is the country code 20 joined to the owner's 1003456789.
        assertEquals("tel:201003456789", lastStarted().getDataString());
        click(details, R.id.ShareLay);
        // Share starts a chooser; its EXTRA_INTENT holds the send Intent, whose text is the
        // server's base URL plus "offer/" and the id, 1 here.
        assertEquals(server.baseUrl() + "offer/1", ((Intent) lastStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // onMapClick is called directly; the Intent's data is a maps query with the coordinates
        // and the offer name in brackets.
        details.onMapClick(null);
        assertEquals("http://maps.google.com/maps?q=loc:30.0561,31.3302 (Summer sale: 30% off dresses)", lastStarted().getDataString());
    }

    // ---- like an offer ---------------------------------------------------------------------

    @Test
    public void likingAnOfferIsCountedAndCanBeTakenBack() throws Exception {
        Activity list = offersTab(CUSTOMER, "customer123");
        // Row 0 is offer 4; one tap likes it, the shown count goes to 1 at once, and the server
        // records the like.
        clickRow(list, R.id.recyclerview, 0, R.id.LikeLay);
        assertEquals("1", texts(list.getWindow().getDecorView(), R.id.LikeCount).get(0));
        assertEquals("The offer was added to your likes.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverOffer(4).getLikes());
        assertTrue(serverOffer(4).isIs_like());

        // A second tap on the same control takes the like back, both in the row and on the server.
        clickRow(list, R.id.recyclerview, 0, R.id.LikeLay);
        assertEquals("0", texts(list.getWindow().getDecorView(), R.id.LikeCount).get(0));
        assertEquals("The offer was removed from your likes.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverOffer(4).getLikes());
    }

    // ---- comment on an offer ---------------------------------------------------------------

    @Test
    public void commentOnAnOfferThenDeleteTheComment() throws Exception {
        Activity list = offersTab(CUSTOMER, "customer123");
        clickRow(list, R.id.recyclerview, 0, R.id.CommentLay);
        Activity comments = start(OfferCommentActivity.class, startedScreen(OfferCommentActivity.class));
        type(comments, R.id.comment_et, "Is it open on Fridays?");
        // The snackbar confirms the comment; settle then lets the list show it.
        tap(comments, R.id.sendBt);

        assertTrue(snackbarShown(comments, "Comment added"));
        settle();
        assertEquals(Arrays.asList("Is it open on Fridays?"), texts(comments.getWindow().getDecorView(), R.id.subTitle_tv));
        // The server now holds the new comment for offer 4.
        assertEquals("Is it open on Fridays?", serverComments(4).get(0).getComment());

        // Each own comment has a delete control; the confirm dialog must be accepted before it is
        // removed.
        clickRow(comments, R.id.recyclerview, 0, R.id.delete);
        confirmDialog();
        assertTrue(texts(comments.getWindow().getDecorView(), R.id.subTitle_tv).isEmpty());
        assertTrue(serverComments(4).isEmpty());
    }

    // ---- choose which offer categories notify me -------------------------------------------

    @Test
    public void chooseTheCategoriesWhoseOffersNotifyMe() throws Exception {
        Activity list = offersTab(CUSTOMER, "customer123");
        click(list, R.id.NotificationLay);
        Activity choices = start(OffersNotificationsActivity.class, startedScreen(OffersNotificationsActivity.class));
        RecyclerView rows = choices.findViewById(R.id.recyclerview);
        // icon returns the drawable resource each row's icon was loaded from: as seeded, the first
        // category is off and the second on.
        assertEquals(R.drawable.ic_unchecked, icon(rows, 0));
        assertEquals(R.drawable.ic_checked, icon(rows, 1));

        // Tapping a row flips its icon at once, but nothing is sent until applyNotification.
        clickRow(choices, R.id.recyclerview, 0);
        assertEquals(R.drawable.ic_checked, icon(rows, 0));
        click(choices, R.id.applyNotification);

        // Applying closes the screen, and the server then reports categories 1 and 2 as notifying.
        assertTrue(choices.isFinishing());
        List<Integer> chosen = new ArrayList<>();
        for (OfferNotification category : router().getOfferNotificationLists(settings.getCustomerTokenBearer(), 1, 1, 1, "en")
                .toBlocking().first().getResponse()) {
            // An is_notify of 1 marks a chosen category.
            if (category.getIs_notify() == 1) {
                chosen.add(category.getId());
            }
        }
        assertEquals(Arrays.asList(1, 2), chosen);
    }

    // ---- publish an offer for my store -----------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the form and the success screen show the picked image
    public void publishAnOfferWithAFreeOfferFromTheDrawer() throws Exception {
        // Signs in as the store owner, who has one free offer at this point.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(OWNER, "owner123"));
        // OfferLay in the drawer opens the add form.
        main.findViewById(R.id.OfferLay).performClick();
        OfferAddActivity form = start(OfferAddActivity.class, startedScreen(OfferAddActivity.class));
        fillOfferForm(form);
        Activity packages = toPackages(form);
        // btn_skip publishes with the free offer instead of a package; its result goes back to the
        // form.
        click(packages, R.id.btn_skip);
        returnResult(form, packages);

        // The form then starts the success screen, which shows the new title.
        Activity success = start(OfferAddSuccessActivity.class, waitForNextScreen(form));
        assertEquals("Weekend sale", text(success, R.id.title));
        click(success, R.id.MyOffersLay);
        Activity mine = start(OffersCustomerListActivity.class, startedScreen(OffersCustomerListActivity.class));
        assertEquals("Weekend sale", texts(mine.getWindow().getDecorView(), R.id.offer_name).get(0));

        // The new offer has id 6 and keeps the store, city and region chosen in fillOfferForm.
        Offers published = serverOffer(6);
        assertEquals("Weekend sale", published.getName());
        assertEquals("Cairo", published.getCity().getName());
        assertEquals("Maadi", published.getRegion().getName());
        assertEquals(1, published.getStore().getId());
        // The free offer is spent: the server now counts 0.
        assertEquals(0, router().getPackagesFree(settings.getCustomerTokenBearer(), 1).toBlocking().first().getResponse().getFree_offers_count());
        // bearer logs the customer in through Router without touching Settings; the newest of the
        // customer's offer notifications points at offer 6.
        Notifications told = router().getNotificationsList(bearer(CUSTOMER, "customer123"), "1", "1", 1, "offers", "en", 1)
                .toBlocking().first().getResponse().getData().get(0);
        assertEquals(6, told.getObject_id());
        assertEquals("New offer from Mona's Boutique: Weekend sale", told.getTitle());
    }

    // ---- my offers: edit and delete ----------------------------------------------------------

    @Test
    public void editAnOfferFromMyOffersInTheProfileThenDeleteOne() throws Exception {
        Activity mine = myOffers();
        // My offers also lists "Eid sale", which the Offers tab does not show.
        assertEquals(Arrays.asList("Alexandria: 20% off jackets", "Free delivery in Maadi", "Buy one shirt, get one free",
                "Summer sale: 30% off dresses", "Eid sale"), texts(mine.getWindow().getDecorView(), R.id.offer_name));
        Activity form = editFirstOffer(mine);
        // The phone is shown without the country code.
        assertEquals("1003456789", text(form, R.id.phone));
        type(form, R.id.offerTitle, "Alexandria: 25% off jackets");
        // The newline typed here is stored as <br>, as the description check below shows.
        type(form, R.id.details, "Men's jackets at our Smouha stand.\nUntil Friday.");
        click(form, R.id.cirLoginButton);
        // The edit form's result goes back to My offers, which shows the new title in its first
        // row.
        returnResult(mine, form);

        assertEquals("Alexandria: 25% off jackets", texts(mine.getWindow().getDecorView(), R.id.offer_name).get(0));
        Offers edited = serverOffer(4);
        assertEquals("Alexandria: 25% off jackets", edited.getName());
        assertEquals("Men's jackets at our Smouha stand.<br>Until Friday.", edited.getDesc());
        // The server stores the phone with the country code 20 in front.
        assertEquals("201003456789", edited.getMobile());

        clickRow(mine, R.id.recyclerview, 0, R.id.more);
        // The delete button of the same sheet, then the confirm dialog.
        sheetButton(R.id.delete_btn);
        confirmDialog();
        assertEquals(Arrays.asList("Free delivery in Maadi", "Buy one shirt, get one free", "Summer sale: 30% off dresses", "Eid sale"),
                texts(mine.getWindow().getDecorView(), R.id.offer_name));
        // Four of the owner's offers remain on the server.
        assertEquals(4, myServerOffers());
    }

    // ---- rules and error paths ------------------------------------------------------------------

    @Test
    public void guestsAreSentToLogInToLikeOrCommentAndSeeNoNotificationChoice() throws Exception {
        // Guest mode; tab 1 is the Offers tab, where the notification choice is hidden.
        settings.setSkipped(true);
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        main.getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        Activity list = main.getCurrentActivity();
        assertEquals(View.GONE, list.findViewById(R.id.NotificationLay).getVisibility());

        // A guest's like starts LoginActivity, sets the redirect flag and leaves the count at 0.
        clickRow(list, R.id.recyclerview, 0, R.id.LikeLay);
        assertNotNull(startedScreen(LoginActivity.class));
        assertTrue(settings.isRedirectLogin());
        assertEquals("0", texts(list.getWindow().getDecorView(), R.id.LikeCount).get(0));

        clickRow(list, R.id.recyclerview, 0, R.id.CommentLay);
        // The comment screen itself opens for a guest; only sending leads to the log-in screen.
        Activity comments = start(OfferCommentActivity.class, startedScreen(OfferCommentActivity.class));
        type(comments, R.id.comment_et, "Hello");
        click(comments, R.id.sendBt);
        assertNotNull(startedScreen(LoginActivity.class));
        // Nothing reached the server: no like and no comment on offer 4.
        assertEquals(0, serverOffer(4).getLikes());
        assertTrue(serverComments(4).isEmpty());
    }

    @Test
    public void anEmptyCommentIsNotSentAndOthersCommentsCannotBeDeleted() throws Exception {
        Activity list = offersTab(OWNER, "owner123");
        // Row 3 is offer 1, the last of NEWEST_FIRST, which has one seeded comment by another
        // user.
        clickRow(list, R.id.recyclerview, 3, R.id.CommentLay);
        Activity comments = start(OfferCommentActivity.class, startedScreen(OfferCommentActivity.class));
        assertEquals(Arrays.asList("Do you have it in size M?"), texts(comments.getWindow().getDecorView(), R.id.subTitle_tv));
        // The delete control is hidden for a comment the signed-in user did not write.
        assertEquals(View.GONE, comments.findViewById(R.id.delete).getVisibility());

        // An empty comment gets the required-field error and is not sent: the server still has one
        // comment.
        click(comments, R.id.sendBt);
        assertEquals(comments.getString(R.string.error_field_required), error(comments, R.id.comment_et));
        assertEquals(1, serverComments(1).size());
    }

    @Test
    public void publishingNeedsAStoreOfMineInMyCountry() throws Exception {
        // The customer has no store: the form is hidden, the add-store prompt is shown, and
        // addStore starts StoreAddActivity with type "1".
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        main.findViewById(R.id.OfferLay).performClick();
        Activity form = start(OfferAddActivity.class, startedScreen(OfferAddActivity.class));
        assertEquals(View.VISIBLE, form.findViewById(R.id.addStoreLay).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.login_form).getVisibility());
        click(form, R.id.addStore);
        assertEquals("1", startedScreen(StoreAddActivity.class).getStringExtra("type"));

        // With Jordan chosen, the form closes at once and starts ProductCountryActivity instead.
        Country jordan = new Country();
        jordan.setId(2);
        jordan.setPhone_code("962");
        settings.setCountry(jordan);
        main.findViewById(R.id.OfferLay).performClick();
        form = start(OfferAddActivity.class, startedScreen(OfferAddActivity.class));
        assertTrue(form.isFinishing());
        assertNotNull(startedScreen(ProductCountryActivity.class));
    }

    @Test
    public void anIncompleteOfferIsNotSent() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(OWNER, "owner123"));
        main.findViewById(R.id.OfferLay).performClick();
        Activity form = start(OfferAddActivity.class, startedScreen(OfferAddActivity.class));
        type(form, R.id.offerTitle, "Weekend sale");
        // Only the title is filled, so the image snackbar and one error per empty field appear,
        // none on the title, and the packages screen is never started.
        tap(form, R.id.addOffer);

        assertTrue(snackbarShown(form, form.getString(R.string.invalidImage)));
        assertNull(error(form, R.id.offerTitle));
        assertEquals(form.getString(R.string.addPhone), error(form, R.id.phone));
        assertEquals(form.getString(R.string.selectCategory), error(form, R.id.category));
        assertEquals(form.getString(R.string.selectRegion), error(form, R.id.selectCity));
        assertEquals(form.getString(R.string.addDescription), error(form, R.id.details));
        assertNull(startedScreen(OffersPackagesActivity.class));
        // The owner's list still holds the five seeded offers, so nothing was sent.
        assertEquals(5, router().getOffersMyList(settings.getCustomerTokenBearer(), 3, 3, 1, "[]", "[]", "[]", "[3]", "en", 1)
                .toBlocking().first().getResponse().getData().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the form shows the picked image
    public void switchingTheStoreDropsTheCategoryPickedForTheOtherStore() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(OWNER, "owner123"));
        // Mona opens a second store, for home goods (category 3), as the add-store job does.
        RequestBody image = RequestBody.create(MediaType.parse("image/*"), smallImage());
        // The second store is made straight through Router, with one image body as both logo and
        // cover; getError().isStatus() true is the server's acceptance.
        assertTrue(router().addStore(settings.getCustomerTokenBearer(), part(3), part(3), part(1), part(1), part(101), part("[3]"),
                part("Road 9, Maadi"), part(0), part(0), part("1003456789"), part("Mona's Home"), part("Mona's Home"),
                part("Home goods."), part("Home goods."), part(""), part(""), part(""), part(""),
                MultipartBody.Part.createFormData("image", "logo.png", image), MultipartBody.Part.createFormData("bg", "cover.png", image))
                .toBlocking().first().getError().isStatus());

        main.findViewById(R.id.OfferLay).performClick();
        OfferAddActivity form = start(OfferAddActivity.class, startedScreen(OfferAddActivity.class));
        fillOfferForm(form); // Mona's Boutique and its category Fashion, Cairo - Maadi, texts, image
        click(form, R.id.subStore);
        Activity stores = start(StoreSelectActivity.class, startedScreen(StoreSelectActivity.class));
        clickRow(stores, R.id.recyclerview, 1); // Mona's Home
        returnResult(form, stores);
        // Choosing the other store empties the category picked for the first one.
        assertEquals("", text(form, R.id.category));

        // Sending now fails on the category, and the packages screen is not reached.
        click(form, R.id.addOffer);
        assertEquals(form.getString(R.string.selectCategory), error(form, R.id.category));
        assertNull(startedScreen(OffersPackagesActivity.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutFreeOffersAPackageIsNeededAndAPaidOneIsAnsweredUnpaid() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(OWNER, "owner123"));
        // Spends the owner's free offer first, so skipping the packages no longer works.
        useTheFreeOffer();
        main.findViewById(R.id.OfferLay).performClick();
        OfferAddActivity form = start(OfferAddActivity.class, startedScreen(OfferAddActivity.class));
        fillOfferForm(form);
        Activity packages = toPackages(form);
        click(packages, R.id.btn_skip);
        // Skipping now shows the no_free_packages dialog and keeps the packages screen open.
        assertEquals(packages.getString(R.string.no_free_packages), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)));
        assertFalse(packages.isFinishing());

        // Each package row holds its own RecyclerView of prices; this picks the first price of the
        // first package.
        RecyclerView prices = ((RecyclerView) packages.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.recyclerview);
        prices.findViewHolderForAdapterPosition(0).itemView.performClick();
        clickRow(packages, R.id.recyclerview, 1, R.id.buyBalance); // the price was picked for the first package only
        // Buying the second package without a price of its own is refused with selectPrice.
        assertTrue(snackbarShown(packages, packages.getString(R.string.selectPrice)));
        assertFalse(packages.isFinishing());
        // Buying the first package with its price closes the screen and goes back to the form.
        clickRow(packages, R.id.recyclerview, 0, R.id.buyBalance);
        returnResult(form, packages);

        // The server answers a paid package as unpaid, so the form stays open with that message.
        assertTrue(snackbarShown(form, "Online payment is not available, so the package was not bought and the offer was not published."));
        assertFalse(form.isFinishing());
        // Six offers: the five seeded plus the one from useTheFreeOffer; the paid one was not
        // added.
        assertEquals(6, router().getOffersMyList(settings.getCustomerTokenBearer(), 3, 3, 1, "[]", "[]", "[]", "[3]", "en", 1)
                .toBlocking().first().getResponse().getData().size());
    }

    @Test
    public void anOfferWithAnEmptyTitleIsNotSentAndSomeoneElsesOfferIsRefused() throws Exception {
        Activity mine = myOffers();
        Activity form = editFirstOffer(mine);
        // An empty title is refused on the form with both a snackbar and a field error.
        type(form, R.id.offerTitle, "");
        tap(form, R.id.cirLoginButton);
        assertTrue(snackbarShown(form, form.getString(R.string.addTitle)));
        assertEquals(form.getString(R.string.addTitle), error(form, R.id.offerTitle));

        signIn(CUSTOMER, "customer123"); // the app now speaks for the customer, who owns none of these offers
        type(form, R.id.offerTitle, "Jackets for all");
        tap(form, R.id.cirLoginButton);
        // Under the customer's bearer the server refuses the edit, and the form stays open.
        assertTrue(snackbarShown(form, "The offer was not found among yours."));
        assertFalse(form.isFinishing());
        clickRow(mine, R.id.recyclerview, 0, R.id.more);
        sheetButton(R.id.delete_btn);
        // The confirm button of the delete dialog; the server refuses this too.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        assertTrue(snackbarShown(mine, "The offer was not found among yours."));
        // The list keeps all five offers, and offer 4 keeps its title.
        assertEquals(5, texts(mine.getWindow().getDecorView(), R.id.offer_name).size());
        assertEquals("Alexandria: 20% off jackets", serverOffer(4).getName());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Signs in and opens the Offers tab of MainActivity; returns the tab's screen. */
    private static Activity offersTab(String phone, String password) throws Exception {
        // Tab 1 is the Offers tab.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        main.getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        return main.getCurrentActivity();
    }

    /** Signs in as the store owner and opens My offers from the profile tab of MainActivity. */
    private static Activity myOffers() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(OWNER, "owner123"));
        // Tab 4 is the profile tab, where myOffers_layout opens My offers.
        main.getTabWidget().getChildTabViewAt(4).performClick();
        settle();
        click(main.getCurrentActivity(), R.id.myOffers_layout);
        return start(OffersCustomerListActivity.class, startedScreen(OffersCustomerListActivity.class));
    }

    /** Opens the edit form of the first of my offers through its row's more button and the sheet's edit. */
    private static Activity editFirstOffer(Activity mine) {
        clickRow(mine, R.id.recyclerview, 0, R.id.more);
        sheetButton(R.id.edit_btn);
        Activity form = start(OfferEditActivity.class, startedScreen(OfferEditActivity.class));
        // The first offer in My offers is the Alexandria one, checked so that later edits act on a
        // known offer.
        assertEquals("Alexandria: 20% off jackets", text(form, R.id.offerTitle));
        return form;
    }

    /** Taps a button of the edit/delete sheet on top. */
    private static void sheetButton(int id) {
        // Acts on the latest dialog, so the sheet must be the last dialog opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** How many offers of mine the server lists, pending and expired ones included. */
    private int myServerOffers() {
        // The signed-in user's id goes in twice and again as a one-item JSON list, e.g. "[3]" for
        // the owner.
        int user = settings.getCustomerInfo(RuntimeEnvironment.getApplication()).getId();
        return router().getOffersMyList(settings.getCustomerTokenBearer(), user, user, 1, "[]", "[]", "[]", "[" + user + "]", "en", 1)
                .toBlocking().first().getResponse().getData().size();
    }

    /** Taps the filter control of the offers list and opens the filter screen it starts. */
    private static Activity filter(Activity list, int control, Class<? extends Activity> screen) {
        click(list, control);
        // Launches the screen from the Intent the click started, so returnResult can match it to
        // the opener later.
        return start(screen, startedScreen(screen));
    }

    /** Taps the Apply button of the city filter, which sits in a ripple frame that hands taps to it. */
    private static void apply(Activity cities) {
        // The button is the first child of apply_lay; its label is checked so that a changed
        // layout fails here.
        TextView apply = (TextView) ((ViewGroup) cities.findViewById(R.id.apply_lay)).getChildAt(0);
        assertEquals(cities.getString(R.string.label_apply), apply.getText().toString());
        apply.performClick();
        settle();
    }

    /** Hands the result of a screen that has closed to the screen that opened it for one, as Android does. */
    private static void returnResult(Activity opener, Activity screen) {
        // Robolectric matches the result to the opener's request by the Intent the screen was
        // started with, which is why screens are launched from startedScreen rather than from a
        // new Intent.
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /**
     * NullPointerException if the row is not laid out; the tall window keeps the seeded rows laid
     * out.
     */
    private static void clickRow(Activity screen, int list, int position) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static void clickRow(Activity screen, int list, int position, int control) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(control).performClick();
        settle();
    }

    /** The text of a view on the pager's current page. */
    private static String pageText(ViewPager pager, int id) {
        // instantiateItem gives the fragment of the current page, whose view is then searched.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return text(page.getView().findViewById(id));
    }

    private static int icon(RecyclerView rows, int position) {
        ImageView icon = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notification);
        // getCreatedFromResId is the resource id the drawable was loaded from, e.g.
        // R.drawable.ic_checked.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent lastStarted() {
        List<Intent> started = startedScreens();
        // The most recently started Intent; fails if none was started.
        return started.get(started.size() - 1);
    }

    /**
     * Fills the offer form as the owner does: the store, its category, Cairo - Maadi, the texts
     * and a picture from the gallery.
     */
    private static void fillOfferForm(OfferAddActivity form) throws Exception {
        click(form, R.id.subStore);
        Activity stores = start(StoreSelectActivity.class, startedScreen(StoreSelectActivity.class));
        // Row 0 is the owner's first store.
        clickRow(stores, R.id.recyclerview, 0);
        returnResult(form, stores);
        click(form, R.id.subCategory);
        Activity categories = start(CategoryOffersAddActivity.class, startedScreen(CategoryOffersAddActivity.class));
        // Row 0 is that store's category.
        clickRow(categories, R.id.categoryRecyclerView, 0);
        returnResult(form, categories);
        click(form, R.id.subCity);
        Activity cities = start(CountryCityActivity.class, startedScreen(CountryCityActivity.class));
        // City row 0, then region row 1, which the server later reports as Cairo and Maadi.
        clickRow(cities, R.id.recyclerview_city, 0);
        clickRow(cities, R.id.recyclerview_region, 1);
        returnResult(form, cities);
        type(form, R.id.offerTitle, "Weekend sale");
        type(form, R.id.phone, "1003456789");
        type(form, R.id.details, "Everything 15% off this weekend.");
        click(form, R.id.input_layout_photo);
        // The photo dialog's gallery button starts SelectImageActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
        settle();
        // Its result is handed back by hand with the extras the form reads: update "true" and the
        // path of the smallImage file.
        shadowOf(form).receiveResult(startedScreen(SelectImageActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
    }

    /** Sends the filled form on to the packages screen and waits for the caller's free offers to be known. */
    private static Activity toPackages(OfferAddActivity form) {
        click(form, R.id.addOffer);
        Activity packages = start(OffersPackagesActivity.class, startedScreen(OffersPackagesActivity.class));
        // Both paid packages are listed, which shows that the screen has loaded.
        assertEquals(Arrays.asList("Offer spotlight", "Top of the offers"), texts(packages.getWindow().getDecorView(), R.id.packageName));
        return packages;
    }

    /** The owner's one free offer, spent on an offer sent straight to the server. */
    private void useTheFreeOffer() throws Exception {
        RequestBody image = RequestBody.create(MediaType.parse("image/*"), smallImage());
        // getError().isStatus() true means the server accepted the offer.
        assertTrue(router().addOffer(settings.getCustomerTokenBearer(), part(3), part(3), part(1), part(1), part(101), part(2), part(1),
                part(1), part(0), part(0), part("1003456789"), part("Flash sale"), part("Flash sale"), part("Today only."),
                part("Today only."), part(0), MultipartBody.Part.createFormData("image", "flash.png", image))
                .toBlocking().first().getError().isStatus());
    }

    private static RequestBody part(Object value) {
        // Each value becomes a text/plain body of its string form: 3 gives "3", and "[3]" stays
        // "[3]".
        return RequestBody.create(MediaType.parse("text/plain"), "" + value);
    }

    private static Router router() {
        return WebService.getInstance().getRouter();
    }

    /** One offer of Egypt as the signed-in user's offers list shows it. */
    private Offers serverOffer(int id) {
        // User 0 when no one is signed in; only the first page of Egypt's offers is searched, and
        // a missing id fails with an AssertionError.
        int user = settings.isCustomerLogin() ? settings.getCustomerInfo(RuntimeEnvironment.getApplication()).getId() : 0;
        for (Offers offer : router().getOffersList(settings.getCustomerTokenBearer(), user, user, 1, "[]", "[]", "[]", 0, 0, "en", 1, 1)
                .toBlocking().first().getResponse().getData()) {
            if (offer.getId() == id) {
                return offer;
            }
        }
        throw new AssertionError("offer " + id + " is not listed");
    }

    private List<OffersComment> serverComments(int offerId) {
        // The comments of one offer, as the signed-in user sees them.
        return router().getOffersCommentList(settings.getCustomerTokenBearer(), offerId, 0, "en", 1).toBlocking().first().getResponse();
    }

    /** "bearer <token>" of a fresh log-in of this user, through the app's Router. */
    private static String bearer(String phone, String password) {
        // The phone code 20 is joined by hand, so "1001234567" is sent as "201001234567"; the
        // token comes from the getError() part of the answer.
        return "bearer " + router().customerLogin("en", "20" + phone, password, 1).toBlocking().first().getError().getToken();
    }
}
