/*
 * Runs the chat screens end to end under Robolectric for seeded users. Each test signs one in,
 * drives the inbox, a conversation, the blocked list or the support chat through their views, then
 * asks the server through the Router what it now holds. That check covers threads, unread counts,
 * notifications and block lists, so every result is confirmed on screen and on the server.
 * Settings is taken fresh before each test, and its bearer token follows whoever signed in last on
 * the device. For that reason, tests copy Sara's token into a local before signing the owner in.
 * Rows are reached by scrolling a RecyclerView until the row's holder exists, and visible texts
 * are gathered by walking the window's view tree.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.api.service.Router;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Chat;
import com.zallatra.data.model.Customer;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.SelectImageActivity;
import com.zallatra.ui.activities.chat.BlockedListActivity;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.chat.ChatDetailsAdminActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;

/**
 * Chat: a conversation with a store about a product, opened from the inbox;
 * the inbox with its deletions; the blocked users; the support chat from the drawer. Seeded: Sara
 * (customer, id 1) asked Mona's Boutique (owner Mona, id 3) about the cotton shirt and has an
 * unread answer; the support team welcomed Sara; the company wrote to Mona; Sara blocked Karim.
 */
public class ChatTest extends AppTest {

    /**
     * Phone numbers without the country prefix, as typed on the device; bearer() adds "20", so
     * OWNER becomes "201003456789", the number the call button dials.
     */
    private static final String CUSTOMER = "1001234567";
    private static final String OWNER = "1003456789";

    /**
     * Set before every test; its token is the one of the user the device signed in last.
     */
    private Settings settings;

    @Before
    public void chooseCountry() {
        // Runs before each test, so each starts from Egypt chosen and a fresh Settings to read
        // tokens from.
        settings = egyptChosen();
    }

    // ---- chat with a store about a product --------------------------------------------

    @Test
    public void customerWritesToTheStoreAndTheOwnerReadsIt() throws Exception {
        // Row 1 of Sara's inbox is Mona's Boutique; row 0 is the support team, as the inbox test
        // shows.
        ChatDetailsActivity chat = (ChatDetailsActivity) openRow(inbox(CUSTOMER, "customer123"), 1);
        assertEquals("Mona Fathy", text(chat, R.id.title));
        assertEquals("Cotton shirt", text(chat, R.id.product_name));
        assertEquals("Mona's Boutique", text(chat, R.id.store_name));
        // Left bubbles are the other side's messages, so only the store's answer appears here.
        assertEquals(Arrays.asList("Yes, we have it in L and XL."), shown(chat, R.id.titleLeft));
        type(chat, R.id.comment_et, "I will take one in L, please.");
        click(chat, R.id.send);
        // Right bubbles are Sara's own, oldest first: the seeded question, then the message just
        // sent.
        assertEquals(Arrays.asList("Hello, is the cotton shirt available in size L?", "I will take one in L, please."), shown(chat, R.id.titleRight));

        // Copied now because signing the owner in below replaces the token in Settings.
        String customer = settings.getCustomerTokenBearer();
        String owner = bearer(OWNER, "owner123");
        // Unread chats for user 3, the owner; opening Sara's conversation below drops this from 2
        // to 1.
        assertEquals(2, router().getUserCounts(owner, 3, 1).toBlocking().first().getResponse().getChats());
        // The newest "chats" notification for the owner names the sender by full name.
        assertEquals("New message from Sara Adel", router().getNotificationsList(owner, "3", "3", 1, "chats", "en", 1)
                .toBlocking().first().getResponse().getData().get(0).getTitle());

        // Sara's conversation is now row 0, ahead of the company's, because it holds the newest
        // message.
        ChatListActivity ownerInbox = inbox(OWNER, "owner123");
        assertEquals("I will take one in L, please.", text(row(ownerInbox, 0), R.id.subTitle_tv));
        assertEquals(View.VISIBLE, row(ownerInbox, 0).findViewById(R.id.is_new).getVisibility());
        Activity ownerChat = openRow(ownerInbox, 0);
        assertEquals("Sara Adel", text(ownerChat, R.id.title));
        assertTrue(shown(ownerChat, R.id.titleLeft).contains("I will take one in L, please."));
        // Reading the conversation is what clears its unread mark on the server.
        assertEquals(1, router().getUserCounts(owner, 3, 1).toBlocking().first().getResponse().getChats());
        // thread() lists newest first, so get(0) is the message just sent; is_seen 1 shows the
        // owner's reading reached the server.
        Chat sent = thread(customer, 3, 0).get(0);
        assertEquals("I will take one in L, please.", sent.getMessage());
        assertEquals(3, sent.getReceiver_id());
        assertEquals(1, sent.getIs_seen());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picker's result is a decoded and re-encoded image
    public void aPickedImageIsSentAsAMessage() throws Exception {
        ChatDetailsActivity chat = (ChatDetailsActivity) openRow(inbox(CUSTOMER, "customer123"), 1);
        // The picker itself is not run: its result is handed back below with the "update" and
        // "file" extras the screen reads.
        File picked = smallImage();
        click(chat, R.id.updatePhoto);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // The photo button must open SelectImageActivity, whose result the screen then uploads.
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", picked.getPath()));
        settle();

        Chat sent = thread(settings.getCustomerTokenBearer(), 3, 0).get(0);
        // An image message carries no text, only the stored image path.
        assertEquals("", sent.getMessage());
        // The server serves the upload byte for byte as the picked file.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(server.baseUrl() + sent.getImage()));
        // Row 2 follows the seeded question and answer; an image shows in layRight2 rather than in
        // a text bubble.
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.layRight2).getVisibility());
    }

    @Test
    public void blockingTheStoreOwnerShowsTheUnblockBarAndTheOwnerIsStopped() throws Exception {
        ChatDetailsActivity chat = (ChatDetailsActivity) openRow(inbox(CUSTOMER, "customer123"), 1);
        // The settings button opens a dialog whose block button blocks the other side of this
        // conversation.
        click(chat, R.id.setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.blockUser_btn).performClick();
        settle();
        // The blocker sees the unblock bar in place of the input, but the history stays on screen.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.unblockLay).getVisibility());
        assertFalse(chat.findViewById(R.id.comment_et).isShown());
        assertEquals(Arrays.asList("Yes, we have it in L and XL."), shown(chat, R.id.titleLeft));
        String customer = settings.getCustomerTokenBearer();
        // Two entries: Karim, blocked in the seed, and now the owner.
        assertEquals(2, router().getBlockList(customer, 1, 1, "en", 1).toBlocking().first().getResponse().size());

        // For the owner, row 1 is Sara's conversation; row 0 is the company's.
        Activity ownerChat = openRow(inbox(OWNER, "owner123"), 1);
        // The blocked side gets blockedLay rather than the unblock bar, and cannot write either.
        assertEquals(View.VISIBLE, ownerChat.findViewById(R.id.blockedLay).getVisibility());
        assertFalse(ownerChat.findViewById(R.id.comment_et).isShown());

        // Signing Sara in again reloads the conversation with her block still in force.
        ChatDetailsActivity again = (ChatDetailsActivity) openRow(inbox(CUSTOMER, "customer123"), 1);
        click(again, R.id.unblock);
        assertEquals(View.VISIBLE, again.findViewById(R.id.addCommentLay).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.unblockLay).getVisibility());
        // Back to Karim alone.
        assertEquals(1, router().getBlockList(customer, 1, 1, "en", 1).toBlocking().first().getResponse().size());
    }

    @Test
    public void anEmptyMessageIsNotSentAndABlockedOneIsRefused() throws Exception {
        ChatDetailsActivity chat = (ChatDetailsActivity) openRow(inbox(CUSTOMER, "customer123"), 1);
        click(chat, R.id.send);
        // An empty field stops the send before any request, with the required-field error on the
        // input.
        assertEquals(chat.getString(R.string.error_field_required), error(chat, R.id.comment_et));

        // Meanwhile the owner blocks Sara.
        router().blockUser(bearer(OWNER, "owner123"), 3, 3, "1", "en", 1).toBlocking().first();
        // The screen loaded before the owner blocked Sara, so only the server's reply can refuse
        // this message.
        type(chat, R.id.comment_et, "Hello?");
        // tap is this file's click-then-settle helper.
        tap(chat, R.id.send);
        assertTrue(snackbarShown(chat, "This user is not receiving your messages."));
        // Still the seeded question and answer; the refused message was not stored.
        assertEquals(2, thread(settings.getCustomerTokenBearer(), 3, 0).size());
    }

    @Test
    public void deletingAMessageThenTheConversationHidesThemFromTheCustomerOnly() throws Exception {
        ChatDetailsActivity chat = (ChatDetailsActivity) openRow(inbox(CUSTOMER, "customer123"), 1);
        // Long-pressing Sara's own bubble opens the context menu with the delete action.
        row(chat, 0).findViewById(R.id.layRight).performLongClick();
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        settle();
        assertEquals(Collections.emptyList(), shown(chat, R.id.titleRight));
        String customer = settings.getCustomerTokenBearer();
        // Only the store's answer remains in Sara's thread.
        assertEquals(1, thread(customer, 3, 0).size());

        click(chat, R.id.setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_all_chat).performClick();
        settle();
        // Clearing the whole conversation asks for confirmation before anything is deleted.
        confirmDialog();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.empty_tv).getVisibility());
        assertEquals(0, thread(customer, 3, 0).size());
        // The owner's thread with user 1 still holds a message after Sara cleared hers.
        assertEquals(1, thread(bearer(OWNER, "owner123"), 1, 0).size());
    }

    @Test
    public void theHeaderOpensTheProductAndTheStoreAndCallDials() throws Exception {
        ChatDetailsActivity chat = (ChatDetailsActivity) openRow(inbox(CUSTOMER, "customer123"), 1);
        click(chat, R.id.product_lay);
        // The header carries the product's id, 2, and its store's id, 1, into the screens it
        // opens.
        assertEquals("2", startedScreen(ProductDetailsActivity.class).getStringExtra("product_id"));
        click(chat, R.id.author);
        assertEquals("1", startedScreen(StoreDetailsActivity.class).getStringExtra("store_id"));
        click(chat, R.id.call);
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the owner's number with the "20" country prefix.
        assertEquals("tel:201003456789", dial.getDataString());
    }

    @Test
    public void aLongThreadAndALongInboxPageAsTheUserScrolls() throws Exception {
        // Ten new buyers write to Sara; the last one writes thirty-five times.
        for (int i = 0; i < 10; i++) {
            // Registration is multipart; mobiles run from "1005550010" for i = 0 to "1005550019"
            // for i = 9, so each buyer is new.
            Customer buyer = router().customerRegister(part("buyer" + i + "@example.com"), part("secret1"), part("Buyer"), part("" + i),
                    part("10055500" + (10 + i)), part("1"), part("1-1-2000"), part("20"), part("1"), part("android"), part("1"), null)
                    .toBlocking().first().getResponse();
            // Buyers 0 to 8 send one message each and buyer 9 sends 35, giving 44 messages in all.
            for (int n = 1; n <= (i < 9 ? 1 : 35); n++) {
                router().sendChatMessage("bearer " + buyer.getToken(), part("" + buyer.getId()), part("1"), part("0"), part("0"),
                        part("Message " + n), part("en"), part("0"), part("1"), null).toBlocking().first();
            }
        }
        // Twelve conversations now exist (ten buyers, support, Mona's Boutique); the first page
        // shows ten.
        ChatListActivity inbox = inbox(CUSTOMER, "customer123");
        RecyclerView conversations = inbox.findViewById(R.id.recyclerview);
        assertEquals(10, conversations.getAdapter().getItemCount());
        // Scrolling to the last loaded row fetches the next page, bringing the count to 12.
        conversations.scrollToPosition(9);
        settle();
        assertEquals(12, conversations.getAdapter().getItemCount());

        // Row 0 is the conversation with the newest message, Buyer 9's, titled from the first and
        // last names "Buyer" and "9".
        Activity chat = openRow(inbox, 0);
        assertEquals("Buyer 9", text(chat, R.id.title));
        // The thread sits in the screen's scroll view, whole, so its top is in view and the older page follows at once.
        assertEquals(35, ((RecyclerView) chat.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Oldest at the top: the thread reads from message 1 down to 35.
        assertEquals("Message 1", text(row(chat, 0), R.id.titleLeft));
        assertEquals("Message 35", text(row(chat, 34), R.id.titleLeft));
    }

    // ---- my inbox ------------------------------------------------------------------------

    @Test
    public void inboxDeletesOneConversationThenAll() throws Exception {
        ChatListActivity inbox = inbox(CUSTOMER, "customer123");
        // Support heads Sara's inbox, followed by the store conversation with its unread answer.
        assertEquals("Support team", text(row(inbox, 0), R.id.title_tv));
        assertEquals("Mona's Boutique", text(row(inbox, 1), R.id.title_tv));
        assertEquals("Yes, we have it in L and XL.", text(row(inbox, 1), R.id.subTitle_tv));
        assertEquals(View.VISIBLE, row(inbox, 1).findViewById(R.id.is_new).getVisibility());

        // A long press asks to delete just this conversation; tapPositive leaves the snackbar
        // unsettled so it can be read.
        row(inbox, 1).performLongClick();
        tapPositive();
        assertTrue(snackbarShown(inbox, inbox.getString(R.string.chatDeleted)));
        assertEquals(1, ((RecyclerView) inbox.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        String customer = settings.getCustomerTokenBearer();
        // Deleting the unread store conversation takes Sara's unread chat count down to 1.
        assertEquals(1, router().getUserCounts(customer, 1, 1).toBlocking().first().getResponse().getChats());

        // The inbox menu dialog offers the delete-all action, which again needs confirming.
        click(inbox, R.id.chat_menu_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_all_chat).performClick();
        settle();
        confirmDialog();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.empty_tv).getVisibility());
        // Afterwards the server's list is empty as well, not just the screen.
        assertEquals(0, router().getChatList(customer, 1, 1, "en", 1, 1).toBlocking().first().getResponse().getData().size());
        assertEquals(0, router().getUserCounts(customer, 1, 1).toBlocking().first().getResponse().getChats());
    }

    @Test
    public void theCompanyAndSupportRowsOpenTheSupportChat() throws Exception {
        ChatListActivity inbox = inbox(OWNER, "owner123");
        assertEquals("Company", text(row(inbox, 0), R.id.title_tv));
        Activity company = openRow(inbox, 0);
        // Company and support rows open ChatDetailsAdminActivity, not the store conversation
        // screen.
        assertTrue(company instanceof ChatDetailsAdminActivity);
        assertEquals("Company", text(company, R.id.title));
        assertEquals(Arrays.asList("Your store Mona's Boutique is now verified."), shown(company, R.id.titleLeft));

        Activity support = openRow(inbox(CUSTOMER, "customer123"), 0);
        assertTrue(support instanceof ChatDetailsAdminActivity);
        assertEquals("Support team", text(support, R.id.title));
        // Sara's reply to the support welcome shows on her own side.
        assertEquals(Arrays.asList("Thanks! How do I follow my order?"), shown(support, R.id.titleRight));
    }

    // ---- my blocked users ----------------------------------------------------------------

    @Test
    public void aBlockedUserIsUnblockedFromTheList() throws Exception {
        ChatListActivity inbox = inbox(CUSTOMER, "customer123");
        click(inbox, R.id.chat_menu_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.blockUser_btn).performClick();
        settle();
        // The menu's block button starts BlockedListActivity; it is started here from the intent
        // it sent.
        Activity blocked = start(BlockedListActivity.class, startedScreen(BlockedListActivity.class));
        RecyclerView list = blocked.findViewById(R.id.recyclerview);
        View karim = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Karim Nabil", text(karim, R.id.username));

        // On a blocked row, follow_btn unblocks that user and removes the row.
        tap(karim, R.id.follow_btn);
        assertTrue(snackbarShown(blocked, blocked.getString(R.string.userUnBlocked)));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, router().getBlockList(settings.getCustomerTokenBearer(), 1, 1, "en", 1).toBlocking().first().getResponse().size());
    }

    // ---- chat with support --------------------------------------------------------------

    @Test
    public void contactUsFromTheDrawerWritesToSupport() throws Exception {
        // Contact us in the drawer opens the support chat directly.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        click(main, R.id.ContactUsLay);
        Activity support = start(ChatDetailsAdminActivity.class, startedScreen(ChatDetailsAdminActivity.class));
        assertEquals("Support team", text(support, R.id.title));
        assertEquals(Arrays.asList("Welcome to Zallatra! Write to us here whenever you need help."), shown(support, R.id.titleLeft));
        type(support, R.id.comment_et, "Where is my order?");
        click(support, R.id.send);
        assertEquals(Arrays.asList("Thanks! How do I follow my order?", "Where is my order?"), shown(support, R.id.titleRight));

        String customer = settings.getCustomerTokenBearer();
        // Support is user 0 in thread(), and a message to support has receiver 0.
        Chat sent = thread(customer, 0, 0).get(0);
        assertEquals("Where is my order?", sent.getMessage());
        assertEquals(0, sent.getReceiver_id());
        // Writing to support adds nothing to Sara's own unread chat count, which stays at 1.
        assertEquals(1, router().getUserCounts(customer, 1, 1).toBlocking().first().getResponse().getChats());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picker's result is a decoded and re-encoded image
    public void supportChatSendsAnImageRefusesNothingAndDeletesMyMessage() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(CUSTOMER, "customer123"));
        click(main, R.id.ContactUsLay);
        ChatDetailsAdminActivity support = start(ChatDetailsAdminActivity.class, startedScreen(ChatDetailsAdminActivity.class));
        // The required-field check applies in the support chat too.
        click(support, R.id.send);
        assertEquals(support.getString(R.string.error_field_required), error(support, R.id.comment_et));

        File picked = smallImage();
        click(support, R.id.updatePhoto);
        Intent pick = shadowOf(support).getNextStartedActivity();
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("update", "true").putExtra("file", picked.getPath()));
        settle();
        String customer = settings.getCustomerTokenBearer();
        Chat sent = thread(customer, 0, 0).get(0);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(server.baseUrl() + sent.getImage()));

        // Row 1 is Sara's text reply (row 0 is the welcome, row 2 the image); deleting it leaves
        // no right-hand text.
        row(support, 1).findViewById(R.id.layRight).performLongClick();
        shadowOf(support).clickMenuItem(R.id.action_delete);
        settle();
        assertEquals(Collections.emptyList(), shown(support, R.id.titleRight));
        // The welcome and the image remain.
        assertEquals(2, thread(customer, 0, 0).size());
    }

    @Test
    public void aGuestContactingUsIsSentToLogInAndComesBack() throws Exception {
        // Marks the app as skipped sign-in, so MainActivity starts with no intent and no user.
        settings.setSkipped(true);
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        click(main, R.id.ContactUsLay);
        Activity support = start(ChatDetailsAdminActivity.class, startedScreen(ChatDetailsAdminActivity.class));
        // A guest's support chat closes at once and sends the user to log in.
        assertTrue(support.isFinishing());
        Activity login = start(LoginActivity.class, startedScreen(LoginActivity.class));
        type(login, R.id.email, CUSTOMER);
        type(login, R.id.password, "customer123");
        click(login, R.id.loginNow);
        // After a successful log-in, the login screen closes, the home screen is started and
        // Settings records the customer as logged in.
        assertTrue(waitUntil(login::isFinishing, 5000));
        assertNotNull(startedScreen(MainActivity.class));
        assertTrue(settings.isCustomerLogin());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Signs in, and opens the inbox from the home screen's toolbar. */
    private ChatListActivity inbox(String phone, String password) throws Exception {
        // Opening the inbox from the toolbar needs a signed-in home screen first.
        MainActivity main = (MainActivity) start(MainActivity.class, signIn(phone, password));
        click(main, R.id.toolbarChat);
        return start(ChatListActivity.class, startedScreen(ChatListActivity.class));
    }

    /**
     * Clicking a row starts the conversation screen; follow returns that started screen, which
     * tests cast to the class they expect.
     */
    private static Activity openRow(ChatListActivity inbox, int position) throws Exception {
        row(inbox, position).performClick();
        return follow(inbox);
    }

    /** A row of the screen's list, scrolled into view. */
    private static View row(Activity screen, int position) {
        // Rows outside the laid-out window have no holder yet, so the list is scrolled to the
        // position and settled first.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            settle();
        }
        // Still null if the position is past the adapter's end, so the test fails with a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    /** The texts of the views with this id that the user sees, top to bottom. */
    private static List<String> shown(Activity screen, int id) {
        // The walk is depth-first in child order, so texts come out in layout order, top to
        // bottom.
        List<String> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // isShown drops hidden copies, such as the unused side of a bubble row; a matching view
        // that is not a TextView throws ClassCastException.
        if (view.getId() == id && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Taps the positive button of the app's confirm dialog without waiting, so its snackbar can be read. */
    private static void tapPositive() {
        // No settle after the click, so the snackbar it raises is still showing for the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
    }

    private static RequestBody part(String text) {
        // Each multipart field of a registration or message request goes as a plain-text part.
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    private static Router router() {
        // All direct server calls go through the single WebService instance's Router.
        return WebService.getInstance().getRouter();
    }

    /** A "bearer <token>" for another seeded user, from the server's log-in. */
    private static String bearer(String phone, String password) {
        // Logs in through the API with the "20" prefix; the token sits under getError() in the
        // reply.
        return "bearer " + router().customerLogin("en", "20" + phone, password, 1).toBlocking().first().getError().getToken();
    }

    /** The thread with a user (0: support), newest first, as the server holds it for this caller. */
    private static List<Chat> thread(String bearer, int userId, int isCompany) {
        // Page 1 of the messages with this user, as this bearer sees it; isCompany selects the
        // company conversation.
        return router().getChatMessage(bearer, "" + userId, "0", "0", "en", 1, isCompany, 1)
                .toBlocking().first().getResponse().getMessages().getData();
    }
}
