package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.response.CommentsResponse;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.favourite.FavouriteListActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductCommentReplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Engaging with products and stores (jobs.md E1-E13): likes and favourites, comments, replies and
 * rates of a product, a rate from my orders, price offers and their replies, reports, calls,
 * shares, follows, and store reviews. Seeded: Sara (customer, id 1) likes the cotton shirt and the
 * summer dress of Mona's Boutique (owner Mona, id 3) and reviewed the shirt (4 stars), which Mona
 * answered; Mona asked about Sara's iPhone and offered 3800 for Sara's dining table, which Sara
 * answered; Sara reported the summer dress and the admin replied; Sara and Karim reviewed the
 * store (5 and 4 stars).
 */
public class EngageTest extends AppTest {

    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";

    private Settings settings;

    @Before
    public void chooseCountry() {
        settings = egyptChosen();
    }

    // ---- E2 my favourites -------------------------------------------------------------------

    @Test
    public void favouritesListWhatILikeAndUnlikingThereTakesItOff() throws Exception {
        Activity favourites = favourites();
        RecyclerView list = favourites.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Summer dress", "Cotton shirt"), texts(list, R.id.product_name));

        rowButton(favourites, R.id.recyclerView, 0, R.id.LikeIcon);
        assertEquals(Arrays.asList("Cotton shirt"), texts(list, R.id.product_name));
        assertEquals(Arrays.asList("Cotton shirt"), names(serverFavourites()));
    }

    // ---- E3 comment on and rate a product ---------------------------------------------------

    @Test
    public void commentRatePostAPhotoAndDeleteMyComment() throws Exception {
        Activity comments = commentsFromFavourites(0);
        assertEquals("Summer dress", text(comments, R.id.product_name));

        click(comments, R.id.rate_btn);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.customer_rate)).setRating(5);
        confirmDialog();
        assertEquals(5, ((RatingBar) comments.findViewById(R.id.customer_rate)).getRating(), 0);
        type(comments, R.id.comment_et, "Lovely colour.");
        click(comments, R.id.sendComment);
        click(comments, R.id.updatePhoto);
        Intent pick = shadowOf(comments).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(comments).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();

        RecyclerView list = comments.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Lovely colour."), shown(list, R.id.subTitle_tv));
        assertEquals(2, list.getAdapter().getItemCount());
        CommentsResponse server = serverComments(3, 0);
        assertEquals(5, server.getRate(), 0);
        assertEquals(5, server.getProduct().getRate(), 0);
        assertEquals(5, server.getComments().get(0).getRate(), 0);
        assertTrue(server.getComments().get(1).getImage().startsWith("images/comments/"));
        assertEquals("Sara commented on your ad Summer dress", lastNotification(bearer(OWNER, "owner123"), 3, "product_comments"));

        rowButton(comments, R.id.recyclerview, 0, R.id.delete);
        assertTrue(snackbarShown(comments, comments.getString(R.string.CommentDeleted)));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, serverComments(3, 0).getComments().size());
        comments.onBackPressed();
        assertEquals("true", shadowOf(comments).getResultIntent().getStringExtra("update"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndARateWithoutStarsIsNotKept() throws Exception {
        Activity comments = commentsFromFavourites(0);
        click(comments, R.id.sendComment);
        assertEquals(comments.getString(R.string.addComment), error(comments, R.id.comment_et));
        click(comments, R.id.rate_btn);
        confirmDialog();
        CommentsResponse server = serverComments(3, 0);
        assertTrue(server.getComments().isEmpty());
        assertEquals(0, server.getRate(), 0);
        assertEquals(0, ((RatingBar) comments.findViewById(R.id.customer_rate)).getRating(), 0);
    }

    // ---- E4 reply to a comment ----------------------------------------------------------------

    @Test
    public void replyToACommentWithAPhotoAndDeleteMyReply() throws Exception {
        Activity comments = commentsFromFavourites(1);
        rowButton(comments, R.id.recyclerview, 0, R.id.reply);
        Intent opened = startedScreen(ProductCommentReplyActivity.class);
        Activity replies = start(ProductCommentReplyActivity.class, opened);
        assertEquals("Good cotton, and it fits well.", text(replies, R.id.customer_comment));
        RecyclerView list = replies.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Thank you, Sara!"), texts(list, R.id.subTitle_tv));

        click(replies, R.id.updatePhoto);
        Intent pick = shadowOf(replies).getNextStartedActivity();
        shadowOf(replies).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        type(replies, R.id.comment_et, "Do you have it in blue?");
        tap(replies, R.id.sendComment);
        assertTrue(snackbarShown(replies, "Your reply has been added."));
        settle();
        assertEquals(Arrays.asList("Thank you, Sara!", "Do you have it in blue?"), texts(list, R.id.subTitle_tv));
        List<OffersComment> server = serverComments(2, 1).getComments();
        assertEquals("Do you have it in blue?", server.get(1).getComment());
        assertTrue(server.get(1).getImage().startsWith("images/comments/"));
        assertEquals(1, serverComments(2, 0).getComments().size());

        rowButton(replies, R.id.recyclerview, 1, R.id.delete);
        assertEquals(Arrays.asList("Thank you, Sara!"), texts(list, R.id.subTitle_tv));
        assertEquals(1, serverComments(2, 1).getComments().size());
        replies.onBackPressed();
        shadowOf(comments).receiveResult(opened, Activity.RESULT_OK, shadowOf(replies).getResultIntent());
        settle();
        assertEquals(Arrays.asList("1"), texts(comments.findViewById(R.id.recyclerview), R.id.replyCount));
    }

    @Test
    public void anEmptyReplyIsNotSentAndAReplyToAPhotoStaysUnderIt() throws Exception {
        Activity comments = commentsFromFavourites(0);
        click(comments, R.id.updatePhoto);
        Intent pick = shadowOf(comments).getNextStartedActivity();
        shadowOf(comments).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", smallImage().getPath()));
        settle();
        rowButton(comments, R.id.recyclerview, 0, R.id.reply);
        Activity replies = start(ProductCommentReplyActivity.class, startedScreen(ProductCommentReplyActivity.class));

        click(replies, R.id.sendComment);
        assertEquals(replies.getString(R.string.addComment), error(replies, R.id.comment_et));
        type(replies, R.id.comment_et, "Same colour as on the website?");
        tap(replies, R.id.sendComment);
        assertTrue(snackbarShown(replies, "Your reply has been added."));
        List<OffersComment> top = serverComments(3, 0).getComments();
        assertEquals(1, top.size());
        assertEquals("Same colour as on the website?", top.get(0).getReplys().get(0).getComment());
    }

    // ---- E9 call a seller ---------------------------------------------------------------------

    @Test
    public void callFromAProductRowDialsTheSellerAndCountsTheCall() throws Exception {
        Activity favourites = favourites();
        rowButton(favourites, R.id.recyclerView, 1, R.id.call);
        Intent dial = shadowOf(favourites).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:201003456789", dial.getDataString());
        assertTrue(waitUntil(() -> serverFavourites().get(1).getCalls() == 1, 5000));
        Activity again = start(FavouriteListActivity.class, null);
        assertEquals(Arrays.asList("1"), shown(again.findViewById(R.id.recyclerView), R.id.callCount));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The home screen signed in as this user. */
    private static MainActivity home(String phone, String password) throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        startedScreens();
        return main;
    }

    /** Sara's favourites, from the drawer. */
    private static Activity favourites() throws Exception {
        MainActivity main = home(CUSTOMER, "customer123");
        click(main, R.id.FavouriteLay);
        return start(FavouriteListActivity.class, startedScreen(FavouriteListActivity.class));
    }

    /** The comments of a product in Sara's favourites, from its row. */
    private static Activity commentsFromFavourites(int position) throws Exception {
        Activity favourites = favourites();
        rowButton(favourites, R.id.recyclerView, position, R.id.comment);
        return start(ProductCommentActivity.class, startedScreen(ProductCommentActivity.class));
    }

    /** Taps a control in a row of a list. */
    private static void rowButton(Activity screen, int list, int position, int button) {
        RecyclerView rows = screen.findViewById(list);
        rows.scrollToPosition(position);
        settle();
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        settle();
    }

    /** The texts of the shown views with this id. */
    private static List<String> shown(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<Ads> products) {
        List<String> names = new ArrayList<>();
        for (Ads product : products) {
            names.add(product.getName());
        }
        return names;
    }

    private static Router router() {
        return WebService.getInstance().getRouter();
    }

    /** "bearer <token>" of a fresh log-in of this user, through the app's Router. */
    private static String bearer(String phone, String password) {
        return "bearer " + router().customerLogin("en", "20" + phone, password, 1).toBlocking().first().getError().getToken();
    }

    /** Sara's favourites as the server holds them. */
    private List<Ads> serverFavourites() {
        return router().getFavouritesList(settings.getCustomerTokenBearer(), 1, 1, "en", 1, 1).toBlocking().first().getResponse().getData();
    }

    /** A product's comments (or, with a comment id, that comment's replies) as the server holds them for Sara. */
    private CommentsResponse serverComments(int productId, int commentId) {
        return router().productRepliesList(settings.getCustomerTokenBearer(), 1, productId, 1, commentId, "en").toBlocking().first().getResponse();
    }

    /** The title of the newest notification of this type that a user has. */
    private static String lastNotification(String bearer, int userId, String type) {
        List<Notifications> found = router().getNotificationsList(bearer, "" + userId, "" + userId, 1, type, "en", 1)
                .toBlocking().first().getResponse().getData();
        assertNotNull(found);
        return found.get(0).getTitle();
    }
}
