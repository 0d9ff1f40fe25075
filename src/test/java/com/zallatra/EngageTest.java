/*
 * Robolectric tests that drive the app's screens for liking, commenting, rating, offering,
 * reporting, sharing, following and reviewing, then check the outcome twice: once on screen and
 * once through the app's own Router with blocking calls. Most tests sign in through a helper, open
 * the next screen from the intent the previous screen started, and then tap rows and controls. The
 * `settings` field is set before each test. The server-side helpers read the signed-in customer's
 * bearer token from it, so they only work after a sign-in in the same test. After each navigation,
 * `startedScreens()` is called and its result dropped, so that a later `startedScreens().get(0)`
 * or `startedScreen(...)` refers to the intent the next tap starts.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Chat;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.model.ProductOffer;
import com.zallatra.data.response.CommentsResponse;
import com.zallatra.data.response.StoreCommentsResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.customer.follow.FollowersActivity;
import com.zallatra.ui.activities.favourite.FavouriteListActivity;
import com.zallatra.ui.activities.order.OrdersListActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductCommentReplyActivity;
import com.zallatra.ui.activities.product.options.ProductOfferActivity;
import com.zallatra.ui.activities.product.options.ProductOfferReplyActivity;
import com.zallatra.ui.activities.product.options.ProductRateActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.store.StoreCommentActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Engaging with products and stores: likes and favourites, comments, replies and
 * rates of a product, a rate from my orders, price offers and their replies, reports, calls,
 * shares, follows, and store reviews. Seeded: Sara (customer, id 1) likes the cotton shirt and the
 * summer dress of Mona's Boutique (owner Mona, id 3) and reviewed the shirt (4 stars), which Mona
 * answered; Mona asked about Sara's iPhone and offered 3800 for Sara's dining table, which Sara
 * answered; Sara reported the summer dress and the admin replied; Sara and Karim reviewed the
 * store (5 and 4 stars).
 */
public class EngageTest extends AppTest {

    /**
     * Local phone numbers of the seeded customer and store owner. `bearer` and the dial assertion
     * put the "20" prefix in front of them.
     */
    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";

    /**
     * Refreshed before every test. The server helpers take the customer bearer token from it, and
     * the guest test sets its skipped flag.
     */
    private Settings settings;

    /**
     * Runs before each test, so every test starts from the same chosen country and a current
     * settings handle.
     */
    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- my favourites -------------------------------------------------------------------

    @Test
    public void favouritesListWhatILikeAndUnlikingThereTakesItOff() throws Exception {
        // Row order is taken from the favourites screen as loaded from the server, with the summer
        // dress first.
        Activity favourites = favourites();
        RecyclerView list = favourites.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Summer dress", "Cotton shirt"), texts(list, R.id.product_name));

        // Unliking row 0 must remove it from the adapter at once and from the server list. Both
        // checks below are needed because the screen could drop the row without the request
        // succeeding.
        rowButton(favourites, R.id.recyclerView, 0, R.id.LikeIcon);
        assertEquals(Arrays.asList("Cotton shirt"), texts(list, R.id.product_name));
        assertEquals(Arrays.asList("Cotton shirt"), names(serverFavourites()));
    }

    // ---- comment on and rate a product ---------------------------------------------------

    @Test
    public void commentRatePostAPhotoAndDeleteMyComment() throws Exception {
        // Row 0 of the favourites list is the summer dress, which the server helpers address as
        // product 3.
        Activity comments = commentsFromFavourites(0);
        assertEquals("Summer dress", text(comments, R.id.product_name));

        // The stars are set on the dialog's own rating bar. Only confirming the dialog copies them
        // onto the screen's bar and sends them.
        click(comments, R.id.rate_btn);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.customer_rate)).setRating(5);
        confirmDialog();
        assertEquals(5, ((RatingBar) comments.findViewById(R.id.customer_rate)).getRating(), 0);
        type(comments, R.id.comment_et, "Lovely colour.");
        click(comments, R.id.sendComment);
        // A photo is a separate post. The picker's result must carry "update" and "file" extras,
        // or the screen would have nothing to upload.
        click(comments, R.id.updatePhoto);
        Intent pick = shadowOf(comments).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(comments).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        // Lets the upload and the list reload finish before anything is counted.
        settle();

        RecyclerView list = comments.findViewById(R.id.recyclerview);
        // `shown` skips rows whose text view is hidden, so the photo post adds nothing here, while
        // the adapter count below still includes it: one text row plus one photo row makes 2.
        assertEquals(Arrays.asList("Lovely colour."), shown(list, R.id.subTitle_tv));
        assertEquals(2, list.getAdapter().getItemCount());
        // Comment id 0 asks for top-level comments. The rate of 5 shows up three times: on the
        // response, on the product, and on the text comment at index 0. The photo comment sits at
        // index 1.
        CommentsResponse server = serverComments(3, 0);
        assertEquals(5, server.getRate(), 0);
        assertEquals(5, server.getProduct().getRate(), 0);
        assertEquals(5, server.getComments().get(0).getRate(), 0);
        assertTrue(server.getComments().get(1).getImage().startsWith("images/comments/"));
        // The product's owner is user 3, and a new comment must reach them as a product_comments
        // notification.
        assertEquals("Sara commented on your ad Summer dress", lastNotification(bearer(OWNER, "owner123"), 3, "product_comments"));

        // Row 0 is the text comment. Deleting it leaves only the photo, on screen and on the
        // server alike.
        rowButton(comments, R.id.recyclerview, 0, R.id.delete);
        assertTrue(snackbarShown(comments, comments.getString(R.string.CommentDeleted)));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, serverComments(3, 0).getComments().size());
        // Going back must hand "update" = "true" to the caller so it reloads its counts.
        comments.onBackPressed();
        assertEquals("true", shadowOf(comments).getResultIntent().getStringExtra("update"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndARateWithoutStarsIsNotKept() throws Exception {
        Activity comments = commentsFromFavourites(0);
        // With an empty field the send is refused through the field's error, and nothing reaches
        // the server.
        click(comments, R.id.sendComment);
        assertEquals(comments.getString(R.string.addComment), error(comments, R.id.comment_et));
        click(comments, R.id.rate_btn);
        // Confirming the rate dialog without choosing stars must store no rate, so the server rate
        // stays 0 and the screen bar stays at 0.
        confirmDialog();
        CommentsResponse server = serverComments(3, 0);
        assertTrue(server.getComments().isEmpty());
        assertEquals(0, server.getRate(), 0);
        assertEquals(0, ((RatingBar) comments.findViewById(R.id.customer_rate)).getRating(), 0);
    }

    // ---- reply to a comment ----------------------------------------------------------------

    @Test
    public void replyToACommentWithAPhotoAndDeleteMyReply() throws Exception {
        // Row 1 is the cotton shirt, product 2, whose seeded review is comment 1 and sits at row
        // 0.
        Activity comments = commentsFromFavourites(1);
        rowButton(comments, R.id.recyclerview, 0, R.id.reply);
        // The starting intent is kept so the reply screen's result can be delivered back to the
        // comments screen further down.
        Intent opened = startedScreen(ProductCommentReplyActivity.class);
        Activity replies = start(ProductCommentReplyActivity.class, opened);
        assertEquals("Good cotton, and it fits well.", text(replies, R.id.customer_comment));
        RecyclerView list = replies.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Thank you, Sara!"), texts(list, R.id.subTitle_tv));

        // Here the photo is attached before typing, so text and image travel in one reply. In
        // contrast, the top-level photo earlier became a comment of its own.
        click(replies, R.id.updatePhoto);
        Intent pick = shadowOf(replies).getNextStartedActivity();
        shadowOf(replies).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        type(replies, R.id.comment_et, "Do you have it in blue?");
        tap(replies, R.id.sendComment);
        // The confirmation snackbar is checked before settling, while it is still showing.
        assertTrue(snackbarShown(replies, "Your reply has been added."));
        settle();
        assertEquals(Arrays.asList("Thank you, Sara!", "Do you have it in blue?"), texts(list, R.id.subTitle_tv));
        // Asking with comment id 1 returns that comment's replies. Index 0 is the owner's seeded
        // answer and index 1 is the new reply, which carries both the text and the uploaded image
        // path.
        List<OffersComment> server = serverComments(2, 1).getComments();
        assertEquals("Do you have it in blue?", server.get(1).getComment());
        assertTrue(server.get(1).getImage().startsWith("images/comments/"));
        // The reply must not become a top-level comment, so product 2 still has exactly one.
        assertEquals(1, serverComments(2, 0).getComments().size());

        // Row 1 is the reply just added, so only the seeded answer remains afterwards.
        rowButton(replies, R.id.recyclerview, 1, R.id.delete);
        assertEquals(Arrays.asList("Thank you, Sara!"), texts(list, R.id.subTitle_tv));
        assertEquals(1, serverComments(2, 1).getComments().size());
        replies.onBackPressed();
        // Passes the reply screen's result back through the kept intent. Without this, the
        // comments row would not refresh its reply count.
        shadowOf(comments).receiveResult(opened, Activity.RESULT_OK, shadowOf(replies).getResultIntent());
        settle();
        // One reply is left under the review, so its row shows "1".
        assertEquals(Arrays.asList("1"), texts(comments.findViewById(R.id.recyclerview), R.id.replyCount));
    }

    @Test
    public void anEmptyReplyIsNotSentAndAReplyToAPhotoStaysUnderIt() throws Exception {
        Activity comments = commentsFromFavourites(0);
        // Posts a photo as product 3's only top-level comment, so row 0 is that photo.
        click(comments, R.id.updatePhoto);
        Intent pick = shadowOf(comments).getNextStartedActivity();
        shadowOf(comments).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
        rowButton(comments, R.id.recyclerview, 0, R.id.reply);
        // The reply screen opens for the photo comment chosen in row 0.
        Activity replies = start(ProductCommentReplyActivity.class, startedScreen(ProductCommentReplyActivity.class));

        click(replies, R.id.sendComment);
        assertEquals(replies.getString(R.string.addComment), error(replies, R.id.comment_et));
        type(replies, R.id.comment_et, "Same colour as on the website?");
        tap(replies, R.id.sendComment);
        assertTrue(snackbarShown(replies, "Your reply has been added."));
        // The reply must sit in the photo comment's replies and must not become a second top-level
        // comment, so the top list stays at size 1.
        List<OffersComment> top = serverComments(3, 0).getComments();
        assertEquals(1, top.size());
        assertEquals("Same colour as on the website?", top.get(0).getReplys().get(0).getComment());
    }

    // ---- call a seller ---------------------------------------------------------------------

    @Test
    public void callFromAProductRowDialsTheSellerAndCountsTheCall() throws Exception {
        Activity favourites = favourites();
        // Row 1 is the cotton shirt, whose seller is the owner account.
        rowButton(favourites, R.id.recyclerView, 1, R.id.call);
        Intent dial = shadowOf(favourites).getNextStartedActivity();
        // A dial intent, not a direct call, is expected. Its number is "tel:" followed by "20" and
        // the owner's local number.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:201003456789", dial.getDataString());
        // Waits up to 5000 ms for the server to record the call, because the count is not checked
        // as part of the tap itself.
        assertTrue(waitUntil(() -> serverFavourites().get(1).getCalls() == 1, 5000));
        // A freshly started list loads its rows from the server again, so the stored count of 1
        // shows in the call column.
        Activity again = start(FavouriteListActivity.class, null);
        assertEquals(Arrays.asList("1"), shown(again.findViewById(R.id.recyclerView), R.id.callCount));
    }

    // ---- like a product --------------------------------------------------------------------

    @Test
    public void likeAProductFromItsPageAndTakeTheLikeBack() throws Exception {
        // Product 6 is not among the seeded favourites, so the first tap adds a like.
        Activity details = details(6);
        ImageView heart = details.findViewById(R.id.like_product);
        click(details, R.id.like_product);
        // The heart's drawable resource shows the state: red after a like, gray after taking it
        // back.
        assertEquals(R.drawable.wishlist_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The newly liked product comes back first from the server's favourites list.
        assertEquals("Samsung Galaxy A54, 256 GB", serverFavourites().get(0).getName());
        click(details, R.id.like_product);
        assertEquals(R.drawable.wishlist_gray, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Taking the like back leaves exactly the two seeded favourites, in their original order.
        assertEquals(Arrays.asList("Summer dress", "Cotton shirt"), names(serverFavourites()));
    }

    // ---- rate a product I bought -----------------------------------------------------------

    @Test
    public void rateAProductOfADeliveredOrder() throws Exception {
        MainActivity main = home(CUSTOMER, "customer123");
        // The profile is a tab of the main screen, reached through `getCurrentActivity` after
        // settling.
        main.findViewById(R.id.ProfileLay).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        // Drains what has been started so far, so the next `startedScreen` finds the orders
        // screen.
        startedScreens();
        click(profile, R.id.myOrders_layout);
        Activity orders = start(OrdersListActivity.class, startedScreen(OrdersListActivity.class));
        // Filters to delivered orders. Only their rows are expected to offer a rate at row 0.
        click(orders, R.id.delivered);
        rowButton(orders, R.id.recyclerview, 0, R.id.RateLay);
        Activity rate = start(ProductRateActivity.class, startedScreen(ProductRateActivity.class));
        ((RatingBar) rate.findViewById(R.id.customer_rate)).setRating(2);
        // Setting the bar alone submits the rate, with no button. The snackbar shows that the
        // request went out.
        assertTrue(snackbarShown(rate, rate.getString(R.string.rateAdded)));
        // The rate screen closes itself after rating, so this waits up to 5000 ms for it to finish
        // before reading its result.
        assertTrue(waitUntil(rate::isFinishing, 5000));
        assertEquals("true", shadowOf(rate).getResultIntent().getStringExtra("update"));
        // The delivered order's product is product 2, and the server applies the 2-star rate to
        // both the response and the product.
        CommentsResponse server = serverComments(2, 0);
        assertEquals(2, server.getRate(), 0);
        assertEquals(2, server.getProduct().getRate(), 0);
    }

    // ---- make a price offer ----------------------------------------------------------------

    @Test
    public void offerAPriceOnAnOfflineAdAndWithdrawIt() throws Exception {
        // Product 8 is not the customer's own ad, so an offer on it is allowed.
        Activity offers = offersFromDetails(8);
        type(offers, R.id.comment_et, "30000");
        tap(offers, R.id.send_lay);
        assertTrue(snackbarShown(offers, "Your offer has been sent to the seller."));
        settle();
        RecyclerView list = offers.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        // Only the start is compared, because the row's subtitle shows more than the bare price.
        assertTrue(column(list, R.id.subTitle_tv).get(0).startsWith("30000"));
        assertEquals("30000", serverOffers(8).get(0).getPrice());

        // Withdrawing asks for confirmation first. The row and the server offer go away only after
        // `confirmDialog`.
        rowButton(offers, R.id.recyclerview, 0, R.id.delete);
        confirmDialog();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(serverOffers(8).isEmpty());
        offers.onBackPressed();
        assertEquals("true", shadowOf(offers).getResultIntent().getStringExtra("update"));
    }

    // ---- negotiate in an offer's replies ---------------------------------------------------

    @Test
    public void theSellerAnswersAnOfferAndDeletesTheAnswer() throws Exception {
        // Product 4 is the customer's own ad. The one seeded offer there was made by the store
        // owner, whose name is its row title.
        Activity offers = offersFromDetails(4);
        RecyclerView list = offers.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Mona"), column(list, R.id.title_tv));
        rowButton(offers, R.id.recyclerview, 0, R.id.reply);
        // The offer's thread starts with the owner's single seeded message.
        Activity replies = start(ProductOfferReplyActivity.class, startedScreen(ProductOfferReplyActivity.class));
        RecyclerView thread = replies.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Could you do 4000?"), column(thread, R.id.subTitle_tv));

        type(replies, R.id.comment_et, "3900 and it is yours.");
        click(replies, R.id.send_img);
        assertEquals(Arrays.asList("Could you do 4000?", "3900 and it is yours."), column(thread, R.id.subTitle_tv));
        // Replies are stored under the offer itself, so the seeded message plus the new one makes
        // 2.
        assertEquals(2, serverOffers(4).get(0).getReplys().size());
        // The offer's maker, user 3, gets a product_offers notification about the reply.
        assertEquals("Sara replied to the offer on Dining table for six", lastNotification(bearer(OWNER, "owner123"), 3, "product_offers"));

        // Row 1 is the reply just sent. Deleting it needs confirmation and takes the count back to
        // 1.
        rowButton(replies, R.id.recyclerview, 1, R.id.delete);
        confirmDialog();
        assertEquals(Arrays.asList("Could you do 4000?"), column(thread, R.id.subTitle_tv));
        assertEquals(1, serverOffers(4).get(0).getReplys().size());
    }

    @Test
    public void emptyOffersAndRepliesAreNotSentAndNoOneOffersOnTheirOwnAd() throws Exception {
        Activity offers = offersFromDetails(4);
        // An empty price is refused through the field's error before any request is made.
        click(offers, R.id.send_lay);
        assertEquals(offers.getString(R.string.error_field_required), error(offers, R.id.comment_et));
        type(offers, R.id.comment_et, "3000");
        // On the customer's own ad a non-empty price still fails, but with a snackbar. The server
        // keeps its single offer.
        tap(offers, R.id.send_lay);
        assertTrue(snackbarShown(offers, "You cannot make an offer on your own ad."));
        assertEquals(1, serverOffers(4).size());

        rowButton(offers, R.id.recyclerview, 0, R.id.reply);
        Activity replies = start(ProductOfferReplyActivity.class, startedScreen(ProductOfferReplyActivity.class));
        // An empty reply gets the same required-field error, and the thread stays at one message.
        click(replies, R.id.send_img);
        assertEquals(replies.getString(R.string.error_field_required), error(replies, R.id.comment_et));
        assertEquals(1, serverOffers(4).get(0).getReplys().size());
    }

    @Test
    public void repliesOpenedWithoutAnOfferShowNoHeaderAndSendNothing() throws Exception {
        // Only the sign-in matters here. Its returned intent is not used, because the screen is
        // opened with no intent extras at all.
        signIn(CUSTOMER, "customer123");
        Activity replies = start(ProductOfferReplyActivity.class, null);
        // With no offer passed in, the product header is hidden.
        assertEquals(View.GONE, replies.findViewById(R.id.product_lay).getVisibility());
        type(replies, R.id.comment_et, "Is it still for sale?");
        // Sending has no offer to attach to, so the list stays empty even with text typed.
        click(replies, R.id.send_img);
        assertEquals(0, ((RecyclerView) replies.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    // ---- report a product ------------------------------------------------------------------

    @Test
    public void reportAProductWithTextAndAPhoto() throws Exception {
        Activity details = details(3);
        // The settings button on a product page opens its report thread.
        click(details, R.id.setting_btn);
        Activity report = start(ProductReportActivity.class, startedScreen(ProductReportActivity.class));
        RecyclerView thread = report.findViewById(R.id.recyclerview);
        // The seeded report holds 3 messages: the report, the admin reply, and one more.
        assertEquals(3, thread.getAdapter().getItemCount());

        type(report, R.id.comment_et, "Yes, and it was torn too.");
        // A text message is added to the thread right away, giving 4 rows, and its text appears in
        // the right-hand title column.
        click(report, R.id.send_fab);
        assertEquals(4, thread.getAdapter().getItemCount());
        assertTrue(column(thread, R.id.titleRight).contains("Yes, and it was torn too."));
        click(report, R.id.photo_gallery);
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // The picked photo is sent as a fifth message once the upload settles.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
        assertEquals(5, thread.getAdapter().getItemCount());
        // The server lists the thread newest first: the photo sent last is at index 0 with an
        // images/reports/ path, and the text is at index 1.
        List<Chat> server = router().getReportProduct(settings.getCustomerTokenBearer(), 1, "3", "en", 1, 1).toBlocking().first().getResponse().getData();
        assertEquals("Yes, and it was torn too.", server.get(1).getDesc());
        assertTrue(server.get(0).getImage().startsWith("images/reports/"));
    }

    @Test
    public void anEmptyReportIsNotSent() throws Exception {
        Activity details = details(3);
        click(details, R.id.setting_btn);
        Activity report = start(ProductReportActivity.class, startedScreen(ProductReportActivity.class));
        // An empty report is refused through the field's error, and the server thread keeps its 3
        // messages.
        click(report, R.id.send_fab);
        assertEquals(report.getString(R.string.error_field_required), error(report, R.id.comment_et));
        assertEquals(3, router().getReportProduct(settings.getCustomerTokenBearer(), 1, "3", "en", 1, 1).toBlocking().first().getResponse().getData().size());
    }

    // ---- share ----------------------------------------------------------------------------

    @Test
    public void shareAProductAStoreAndAnOfferWithTheirLinks() throws Exception {
        Activity details = details(3);
        // Sharing starts a chooser whose link is the server's base URL followed by product_view/
        // and the product id.
        click(details, R.id.share_product);
        assertEquals(server.baseUrl() + "product_view/3", sharedText(startedScreens().get(0)));
        Activity store = store(1);
        // A store's link has the same shape, with store/ and the store id.
        click(store, R.id.share);
        assertEquals(server.baseUrl() + "store/1", sharedText(startedScreens().get(0)));
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        // Tab 1 of the main screen lists offers. Its rows load asynchronously, so the test waits
        // up to 5000 ms for at least one.
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        Activity offers = main.getCurrentActivity();
        assertTrue(waitUntil(() -> ((RecyclerView) offers.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0, 5000));
        startedScreens();
        rowButton(offers, R.id.recyclerview, 0, R.id.ShareLay);
        // An offer's link uses offer/ followed by an id that is not fixed here, so only the prefix
        // is compared.
        assertTrue(sharedText(startedScreens().get(0)).startsWith(server.baseUrl() + "offer/"));
    }

    // ---- follow a store -------------------------------------------------------------------

    @Test
    public void followAStoreAndItsAdsComeToMyTimeline() throws Exception {
        Activity store = store(2);
        TextView follow = store.findViewById(R.id.follow);
        // Store 2 is not followed yet, so the button first reads follow and then switches to
        // unfollow.
        assertEquals(store.getString(R.string.follow), follow.getText().toString());
        store.findViewById(R.id.followLay).performClick();
        assertTrue(snackbarShown(store, "You now follow Karim's Home Store."));
        assertEquals(store.getString(R.string.unfollow), follow.getText().toString());
        // Following a store puts its ads into the customer's timeline.
        assertTrue(names(serverTimeline()).contains("Non-stick pan set"));
    }

    // ---- follow a user --------------------------------------------------------------------

    @Test
    public void followBackAFollowerAndTheirAdsComeToMyTimeline() throws Exception {
        MainActivity main = home(CUSTOMER, "customer123");
        main.findViewById(R.id.ProfileLay).performClick();
        settle();
        Activity profile = main.getCurrentActivity();
        // The profile's views may not be laid out yet, so the test waits up to 5000 ms for the
        // followers entry.
        assertTrue(waitUntil(() -> profile.findViewById(R.id.follower_layout) != null, 5000));
        click(profile, R.id.follower_layout);
        Activity followers = start(FollowersActivity.class, startedScreen(FollowersActivity.class));
        RecyclerView fans = followers.findViewById(R.id.recyclerview);
        // The seeded customer has two followers. Their list loads asynchronously, so the adapter
        // may still be null at first.
        assertTrue(waitUntil(() -> fans.getAdapter() != null && fans.getAdapter().getItemCount() == 2, 5000));
        // The laptop ad belongs to the follower in row 1 and is checked as absent before following
        // back, so the later check proves the follow added it.
        assertFalse(names(serverTimeline()).contains("Dell XPS 13 laptop"));
        fans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.follow_btn).performClick();
        assertTrue(snackbarShown(followers, "You now follow Karim Nabil."));
        assertTrue(names(serverTimeline()).contains("Dell XPS 13 laptop"));
    }

    // ---- rate and review a store ----------------------------------------------------------

    @Test
    public void rateAndReviewAStoreThenDeleteMyReview() throws Exception {
        Activity store = store(1);
        click(store, R.id.customer_rate_lay);
        Activity reviews = start(StoreCommentActivity.class, startedScreen(StoreCommentActivity.class));
        RecyclerView list = reviews.findViewById(R.id.recyclerview);
        // Seeded reviews come back with the other reviewer first and the customer second.
        assertEquals(Arrays.asList("Karim", "Sara"), column(list, R.id.title_tv));

        ((RatingBar) ReflectionHelpers.getField(reviews, "customer_rate")).setRating(3);
        settle();
        // The customer's earlier 5 stars are replaced by 3, so the store averages (3 + 4) / 2 =
        // 3.5.
        assertEquals("3.5", serverReviews(1).getStore().getRate());
        type(reviews, R.id.comment_et, "Fast delivery too.");
        click(reviews, R.id.add_comment);
        // Adding the text moves the customer's review to the top.
        assertEquals(Arrays.asList("Sara", "Karim"), column(list, R.id.title_tv));
        assertEquals("Fast delivery too.", column(list, R.id.subTitle_tv).get(0));
        assertEquals(3, serverReviews(1).getComments().get(0).getRate(), 0);

        rowButton(reviews, R.id.recyclerview, 0, R.id.delete);
        confirmDialog();
        assertEquals(Arrays.asList("Karim"), column(list, R.id.title_tv));
        // With the customer's review deleted, only the other 4-star review remains, so the store
        // rate becomes 4.0.
        assertEquals("4.0", serverReviews(1).getStore().getRate());
        reviews.onBackPressed();
        assertEquals("true", shadowOf(reviews).getResultIntent().getStringExtra("update"));
    }

    @Test
    public void anEmptyReviewIsNotSent() throws Exception {
        Activity store = store(1);
        click(store, R.id.customer_rate_lay);
        Activity reviews = start(StoreCommentActivity.class, startedScreen(StoreCommentActivity.class));
        // An empty review is refused through the field's error.
        click(reviews, R.id.add_comment);
        assertEquals(reviews.getString(R.string.error_field_required), error(reviews, R.id.comment_et));
        // Index 1 is the customer's seeded review. Its unchanged text shows the refused send did
        // not overwrite it.
        assertEquals("Quick answers and lovely clothes.", serverReviews(1).getComments().get(1).getComment());
    }

    // ---- a guest is sent to log in ------------------------------------------------------------

    @Test
    public void aGuestWhoLikesOffersReportsOrReviewsIsSentToLogIn() throws Exception {
        // Marks the session as skipped sign-in, so the pages below are opened as a guest.
        settings.setSkipped(true);
        Activity details = start(ProductDetailsActivity.class, new Intent().putExtra("product_id", "8"));
        // Waits up to 5000 ms for product 8 to load before any control is tapped.
        assertTrue(waitUntil(() -> text(details, R.id.product_name).equals("Dell XPS 13 laptop"), 5000));
        startedScreens();
        // Each guest action below must start the log-in screen instead of sending a request.
        click(details, R.id.like_product);
        assertEquals(LoginActivity.class.getName(), startedScreens().get(0).getComponent().getClassName());
        click(details, R.id.offer);
        Activity offers = start(ProductOfferActivity.class, startedScreen(ProductOfferActivity.class));
        type(offers, R.id.comment_et, "30000");
        click(offers, R.id.send_lay);
        assertEquals(LoginActivity.class.getName(), startedScreens().get(0).getComponent().getClassName());
        click(details, R.id.setting_btn);
        // For a guest, the report screen sends to log-in as soon as it opens.
        start(ProductReportActivity.class, startedScreen(ProductReportActivity.class));
        assertEquals(LoginActivity.class.getName(), startedScreens().get(0).getComponent().getClassName());
        Activity reviews = start(StoreCommentActivity.class, new Intent().putExtra("store_id", "1"));
        ((RatingBar) ReflectionHelpers.getField(reviews, "customer_rate")).setRating(4);
        assertEquals(LoginActivity.class.getName(), startedScreens().get(0).getComponent().getClassName());
        // The redirect flag must be set, and the store must still have only its two seeded
        // reviews.
        assertTrue(settings.isRedirectLogin());
        assertEquals(2, serverReviews(1).getComments().size());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The home screen signed in as this user. */
    private static MainActivity home(String phone, String password) throws Exception {
        // The intent returned by `signIn` starts the main screen. Draining started screens
        // afterwards keeps later lookups on intents started after this point.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        startedScreens();
        return main;
    }

    /** Sara's favourites, from the drawer. */
    private static Activity favourites() throws Exception {
        MainActivity main = home(CUSTOMER, "customer123");
        // The favourites entry is on the main screen, and the list opens as the intent it starts.
        click(main, R.id.FavouriteLay);
        return start(FavouriteListActivity.class, startedScreen(FavouriteListActivity.class));
    }

    /** The comments of a product in Sara's favourites, from its row. */
    private static Activity commentsFromFavourites(int position) throws Exception {
        Activity favourites = favourites();
        // Each favourites row has its own comment button, so `position` chooses the product.
        rowButton(favourites, R.id.recyclerView, position, R.id.comment);
        return start(ProductCommentActivity.class, startedScreen(ProductCommentActivity.class));
    }

    /** Taps a control in a row of a list. */
    private static void rowButton(Activity screen, int list, int position, int button) {
        RecyclerView rows = screen.findViewById(list);
        // Scrolling first and settling makes sure the row's view holder is bound. Without this,
        // `findViewHolderForAdapterPosition` can return null for an off-screen row.
        rows.scrollToPosition(position);
        settle();
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        // Settles again so that whatever the tap starts, such as a request, a dialog or a new
        // intent, has landed before the caller checks.
        settle();
    }

    /** This view's text in each row of a list, each row scrolled to in turn. */
    private static List<String> column(RecyclerView list, int id) {
        List<String> found = new ArrayList<>();
        // Each row is scrolled to and the main looper idled in turn. Unlike `shown`, this reads
        // every adapter row, including ones that do not fit on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            found.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return found;
    }

    /** The texts of the shown views with this id. */
    private static List<String> shown(View view, int id) {
        List<String> found = new ArrayList<>();
        // A view counts only if it is VISIBLE itself. INVISIBLE and GONE views are both skipped.
        if (view.getVisibility() == View.VISIBLE && view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        // Descends only while the current view is visible, so nothing inside a hidden group is
        // collected.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    /** A product's page signed in as Sara, opened as a link or a notification opens it. */
    private static Activity details(int productId) throws Exception {
        // Signs in first, because the product page is started directly as a link or notification
        // would start it.
        home(CUSTOMER, "customer123");
        Activity details = start(ProductDetailsActivity.class, new Intent().putExtra("product_id", "" + productId));
        // An empty product name means the page has not loaded yet, so the test waits up to 5000 ms
        // for it.
        assertTrue(waitUntil(() -> !text(details, R.id.product_name).isEmpty(), 5000));
        startedScreens();
        return details;
    }

    /** The price offers of a product, from its page. */
    private static Activity offersFromDetails(int productId) throws Exception {
        Activity details = details(productId);
        // The offer button on a product page opens its offers screen.
        click(details, R.id.offer);
        return start(ProductOfferActivity.class, startedScreen(ProductOfferActivity.class));
    }

    /** A store's page signed in as Sara, opened as a home row of stores opens it. */
    private static Activity store(int storeId) throws Exception {
        home(CUSTOMER, "customer123");
        Activity store = start(StoreDetailsActivity.class, new Intent().putExtra("store_id", "" + storeId));
        // A store page is ready once its name is filled in, within 5000 ms.
        assertTrue(waitUntil(() -> !text(store, R.id.store_name).isEmpty(), 5000));
        startedScreens();
        return store;
    }

    /** The text the share sheet of this started intent hands on. */
    private static String sharedText(Intent chooser) {
        // Checks that the intent is a chooser wrapping an ACTION_SEND intent, and only then reads
        // the shared text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String text(Activity screen, int id) {
        // Throws if the id is not a TextView on this screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<Ads> products) {
        // Keeps the server's order, so comparisons with lists also check ordering.
        List<String> names = new ArrayList<>();
        for (Ads product : products) {
            names.add(product.getName());
        }
        return names;
    }

    private static Router router() {
        // Uses the app's own singleton router, so the checks go through the same client setup as
        // the screens.
        return WebService.getInstance().getRouter();
    }

    /** "bearer <token>" of a fresh log-in of this user, through the app's Router. */
    private static String bearer(String phone, String password) {
        // Logs in with the "20" prefix added to the local number and takes the token from the
        // first emission of the response.
        return "bearer " + router().customerLogin("en", "20" + phone, password, 1).toBlocking().first().getError().getToken();
    }

    /** Sara's favourites as the server holds them. */
    private List<Ads> serverFavourites() {
        // `toBlocking().first()` waits for the first response. Page 1 is the only page read.
        return router().getFavouritesList(settings.getCustomerTokenBearer(), 1, 1, "en", 1, 1).toBlocking().first().getResponse().getData();
    }

    /** A product's comments (or, with a comment id, that comment's replies) as the server holds them for Sara. */
    private CommentsResponse serverComments(int productId, int commentId) {
        // A `commentId` of 0 asks for top-level comments. A comment's id asks for its replies.
        return router().productRepliesList(settings.getCustomerTokenBearer(), 1, productId, 1, commentId, "en").toBlocking().first().getResponse();
    }

    /** The price offers on a product that Sara sees (all of them on her own ads). */
    private List<ProductOffer> serverOffers(int productId) {
        // Reads the first page only.
        return router().getProductOffer(settings.getCustomerTokenBearer(), 1, "" + productId, "en", 1).toBlocking().first().getResponse().getOffers();
    }

    /** A store's reviews and rate as the server holds them. */
    private StoreCommentsResponse serverReviews(int storeId) {
        // Reads the first page of reviews for `storeId`.
        return router().getStoreComments("", 0, 0, storeId, 1, "en").toBlocking().first().getResponse();
    }

    /** Sara's timeline (what the users and stores she follows post). */
    private List<Ads> serverTimeline() {
        // Reads the first page of the timeline with the customer's token.
        return router().getTimelineList(settings.getCustomerTokenBearer(), 1, 1, 1, 0, "en", 1).toBlocking().first().getResponse().getData();
    }

    /** The title of the newest notification of this type that a user has. */
    private static String lastNotification(String bearer, int userId, String type) {
        // The user id is passed for both user arguments, and only the given type is listed.
        List<Notifications> found = router().getNotificationsList(bearer, "" + userId, "" + userId, 1, type, "en", 1)
                .toBlocking().first().getResponse().getData();
        assertNotNull(found);
        // Throws if the user has no notification of this type.
        return found.get(0).getTitle();
    }
}
