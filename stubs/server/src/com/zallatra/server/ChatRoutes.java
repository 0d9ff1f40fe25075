/*
 * Stand-in for the marketplace server, which can't be had: chat. Conversations between two users
 * (about a product or a store, whose messages go to the store's owner), the support threads with
 * the admin and the company (the other side is user 0), the inbox, blocking, and the product
 * counters of calls and chats.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes about messages. A conversation is the caller and one other user (0 for the admin or,
 * with is_company 1, the company); deleting it or all of them hides the messages from the caller
 * only (deleted_by). Messages to the caller count as unseen (GET user/indicator) until the caller
 * reads or deletes them.
 */
final class ChatRoutes {

    /** Messages a page of a thread (the chat screens page on at thirty), and conversations a page of the inbox. */
    private static final int THREAD_PAGE = 30;
    private static final int INBOX_PAGE = 10;

    private final Db db;

    ChatRoutes(Db db) {
        this.db = db;
    }

    /** POST inbox: one row per conversation, newest first: its last message, the people, product and store, and the unread count. */
    JsonObject inbox(Req r) {
        int me = Db.num(db.signedIn(r, r.num("user_id")), "id");
        Map<String, List<JsonObject>> conversations = new LinkedHashMap<>();
        for (int i = db.chats.size() - 1; i >= 0; i--) {
            JsonObject message = db.chats.get(i).getAsJsonObject();
            if (visible(message, me)) {
                conversations.computeIfAbsent(other(message, me) + ":" + Db.num(message, "is_company"), k -> new ArrayList<>()).add(message);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (List<JsonObject> messages : conversations.values()) {
            JsonObject row = view(messages.get(0), r);
            int unread = 0;
            for (JsonObject message : messages) {
                unread += Db.num(message, "receiver_id") == me && Db.num(message, "is_seen") == 0 ? 1 : 0;
            }
            row.addProperty("unread", unread);
            rows.add(row);
        }
        JsonObject page = Db.page(rows, r.num("page"), INBOX_PAGE);
        JsonObject meta = new JsonObject();
        for (String key : new String[] {"current_page", "last_page", "per_page", "total"}) {
            meta.add(key, page.remove(key));
        }
        page.remove("to");
        page.add("meta", meta);
        return Reply.ok(page);
    }

    /** POST chats/delete: hides every conversation from the caller. */
    JsonObject clearChats(Req r) {
        int me = Db.num(db.signedIn(r, r.num("user_id")), "id");
        for (JsonElement e : db.chats) {
            if (visible(e.getAsJsonObject(), me)) {
                hide(e.getAsJsonObject(), me);
            }
        }
        return Reply.done("Your chats have been deleted.");
    }

    /**
     * POST chat: the thread with user_id (about a store: with its owner; "0": the admin, or the
     * company with is_company 1), thirty messages a page, newest first, and is_block (1: the
     * other user blocked the caller, 2: the caller blocked them). Reading marks the other side's
     * messages seen.
     */
    JsonObject thread(Req r) {
        JsonObject caller = db.caller(r);
        if (caller == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        int me = Db.num(caller, "id");
        int other = otherUser(r, me);
        int company = other == 0 ? r.num("is_company") : 0;
        List<JsonObject> messages = new ArrayList<>();
        for (int i = db.chats.size() - 1; i >= 0; i--) {
            JsonObject message = db.chats.get(i).getAsJsonObject();
            if (visible(message, me) && other(message, me) == other && Db.num(message, "is_company") == company) {
                if (Db.num(message, "receiver_id") == me) {
                    message.addProperty("is_seen", 1);
                }
                messages.add(view(message, null));
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("is_block", hasBlocked(other, me) ? 1 : hasBlocked(me, other) ? 2 : 0);
        response.add("messages", Db.page(messages, r.num("page"), THREAD_PAGE));
        return Reply.ok(response);
    }

    /**
     * POST send (multipart, optional part "image"): a message from the caller, about a product
     * or a store (then to the store's owner), or to the admin or company (receiver 0). The
     * receiver gets a notification.
     */
    JsonObject send(Req r) {
        JsonObject sender = db.signedIn(r, r.num("sender_id"));
        int me = Db.num(sender, "id");
        int receiver = otherUser(r, me);
        Req.Upload image = r.files.get("image");
        if (receiver != 0 && Db.byId(db.users, receiver) == null) {
            return Reply.refuse(404, "This user is no longer available.");
        }
        if (receiver == me) {
            return Reply.refuse(422, "You cannot send a message to yourself.");
        }
        if (r.text("message").trim().isEmpty() && image == null) {
            return Reply.refuse(422, "Write a message or attach an image.");
        }
        if (hasBlocked(me, receiver)) {
            return Reply.refuse(403, "You have blocked this user. Unblock them to send a message.");
        }
        if (hasBlocked(receiver, me)) {
            return Reply.refuse(403, "This user is not receiving your messages.");
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", Db.nextId(db.chats));
        message.addProperty("sender_id", me);
        message.addProperty("receiver_id", receiver);
        message.addProperty("product_id", r.num("product_id"));
        message.addProperty("store_id", r.num("store_id"));
        message.addProperty("is_company", receiver == 0 ? r.num("is_company") : 0);
        message.addProperty("message", r.text("message").trim());
        message.addProperty("image", image == null ? "" : db.saveImage("chats", image));
        message.addProperty("is_seen", 0);
        message.addProperty("created_at", Db.now());
        message.add("deleted_by", new JsonArray());
        db.chats.add(message);
        if (receiver != 0) {
            JsonObject other = new JsonObject();
            other.addProperty("product_id", r.num("product_id"));
            other.addProperty("store_id", r.num("store_id"));
            db.notify(receiver, me, "chats", Db.num(message, "id"),
                    "New message from " + Db.str(sender, "name") + " " + Db.str(sender, "s_name"), other);
        }
        return Reply.ok(view(message, r));
    }

    /** POST chat/delete: hides the conversation with user_id (and is_company for user 0) from the caller. */
    JsonObject deleteConversation(Req r) {
        int me = Db.num(db.signedIn(r, r.num("logged_id")), "id");
        int other = r.num("user_id");
        int company = other == 0 ? r.num("is_company") : 0;
        for (JsonElement e : db.chats) {
            JsonObject message = e.getAsJsonObject();
            if (visible(message, me) && other(message, me) == other && Db.num(message, "is_company") == company) {
                hide(message, me);
            }
        }
        return Reply.done("The conversation has been deleted.");
    }

    /** POST message/delete: the caller's own message goes for both sides; another's is hidden from the caller. */
    JsonObject deleteMessage(Req r) {
        int me = Db.num(db.signedIn(r, r.num("logged_id")), "id");
        JsonObject message = Db.byId(db.chats, r.num("message_id"));
        if (message == null || !visible(message, me)) {
            return Reply.refuse(404, "No such message.");
        }
        if (Db.num(message, "sender_id") == me) {
            db.chats.remove(message);
        } else {
            hide(message, me);
        }
        return Reply.done("The message has been deleted.");
    }

    /** GET user/block_list: the users the caller has blocked. */
    JsonObject blockList(Req r) {
        int me = Db.num(db.signedIn(r, r.num("user_id")), "id");
        JsonArray list = new JsonArray();
        for (JsonObject block : Db.where(db.table("blocks"), "user_id", me)) {
            JsonObject user = Db.byId(db.users, Db.num(block, "blocked_id"));
            if (user != null) {
                list.add(db.customer(user, r));
            }
        }
        return Reply.ok(list);
    }

    /** POST user/block: blocks blocked_id, or unblocks them when they are blocked already. */
    JsonObject block(Req r) {
        int me = Db.num(db.signedIn(r, r.num("user_id")), "id");
        int other = r.num("blocked_id");
        if (Db.byId(db.users, other) == null || other == me) {
            return Reply.refuse(404, "No such user.");
        }
        JsonArray blocks = db.table("blocks");
        for (JsonObject block : Db.where(blocks, "user_id", me)) {
            if (Db.num(block, "blocked_id") == other) {
                blocks.remove(block);
                return Reply.done("The user has been unblocked.");
            }
        }
        JsonObject block = new JsonObject();
        block.addProperty("id", Db.nextId(blocks));
        block.addProperty("user_id", me);
        block.addProperty("blocked_id", other);
        blocks.add(block);
        return Reply.done("The user has been blocked.");
    }

    /** POST product_counter: counts a call (type 1) or a chat (type 2) on a product. */
    JsonObject productCounter(Req r) {
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            return Reply.refuse(404, "No such product.");
        }
        String counter = r.num("type") == 1 ? "calls" : r.num("type") == 2 ? "chats" : null;
        if (counter == null) {
            return Reply.refuse(422, "The counter type is invalid.");
        }
        product.addProperty(counter, Db.num(product, counter) + 1);
        return Reply.done("");
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The other side of a request: user_id or receiver_id, or the store's owner when a store is named and the caller is not its owner. */
    private int otherUser(Req r, int me) {
        JsonObject store = Db.byId(db.stores, r.num("store_id"));
        if (store != null && Db.num(store, "user_id") != me) {
            return Db.num(store, "user_id");
        }
        return r.values.containsKey("receiver_id") ? r.num("receiver_id") : r.num("user_id");
    }

    private static int other(JsonObject message, int me) {
        return Db.num(message, "sender_id") == me ? Db.num(message, "receiver_id") : Db.num(message, "sender_id");
    }

    /** A message of the caller's that the caller has not deleted. */
    private static boolean visible(JsonObject message, int me) {
        boolean mine = Db.num(message, "sender_id") == me || Db.num(message, "receiver_id") == me;
        return mine && !(message.has("deleted_by") && message.getAsJsonArray("deleted_by").contains(new JsonPrimitive(me)));
    }

    /** Hides a message from the caller; one sent to the caller no longer counts as unseen. */
    private static void hide(JsonObject message, int me) {
        if (!message.has("deleted_by")) {
            message.add("deleted_by", new JsonArray());
        }
        message.getAsJsonArray("deleted_by").add(me);
        if (Db.num(message, "receiver_id") == me) {
            message.addProperty("is_seen", 1);
        }
    }

    private boolean hasBlocked(int by, int user) {
        for (JsonObject block : Db.where(db.table("blocks"), "user_id", by)) {
            if (Db.num(block, "blocked_id") == user) {
                return true;
            }
        }
        return false;
    }

    /**
     * A message as the app's Chat reads it; with a request, also its sender and receiver, its
     * product and store (or the *_deleted flags when they are gone).
     */
    private JsonObject view(JsonObject message, Req r) {
        JsonObject view = message.deepCopy();
        view.remove("deleted_by");
        boolean support = Db.num(message, "sender_id") == 0 || Db.num(message, "receiver_id") == 0;
        view.addProperty("is_admin", support && Db.num(message, "is_company") == 0 ? 1 : 0);
        if (r == null) {
            return view;
        }
        for (String side : new String[] {"sender", "receiver"}) {
            int id = Db.num(message, side + "_id");
            JsonObject user = Db.byId(db.users, id);
            if (user != null) {
                view.add(side, db.customer(user, r));
            } else if (id == 0 && Db.num(message, "is_company") == 1) {
                // The inbox reads both sides of a row that is not the admin's.
                JsonObject company = new JsonObject();
                company.addProperty("id", 0);
                company.addProperty("name", "Zallatra");
                company.addProperty("s_name", "");
                view.add(side, company);
            }
            view.addProperty(side + "_deleted", id != 0 && user == null ? 1 : 0);
        }
        int productId = Db.num(message, "product_id");
        JsonObject product = Db.byId(db.products, productId);
        if (product != null) {
            view.add("product", db.ad(product, r));
        }
        view.addProperty("product_deleted", productId != 0 && product == null ? 1 : 0);
        int storeId = Db.num(message, "store_id");
        JsonObject store = Db.byId(db.stores, storeId);
        if (store != null) {
            view.add("store", db.store(store, r));
        }
        view.addProperty("store_deleted", storeId != 0 && store == null ? 1 : 0);
        return view;
    }
}
