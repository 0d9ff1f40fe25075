/*
 * Stand-in for the marketplace server, which can't be had: engaging with products and stores.
 * Likes (favourites), a product's comments with their replies, photos and rates, price offers on
 * offline ads and the seller's and buyer's replies to them, the report thread of a product with
 * the marketplace's admin, and the reviews and rates of a store.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Routes about engagement. Likes live in "likes", product comments and their replies (comment_id
 * of the parent) in "comments", one rate a user a product in "product_rates", price offers in
 * "price_offers" with their replies in "price_offer_replies", report threads in "product_reports"
 * (admin_id set on the admin's answers), and one review a user a store in "store_rates". A
 * product's and a store's rate are the average of their rates (Db.ad, Db.store). Acting for a user
 * needs that user's bearer token, else 401; the owner of what was liked, commented, rated, offered
 * or replied to is notified.
 */
final class EngageRoutes {

    /** Favourites a page (the favourites screen asks for more after ten). */
    private static final int LIKES_PAGE = 10;
    /** Messages a page of a report thread (the report screen pages on at thirty). */
    private static final int REPORT_PAGE = 30;

    private final Db db;

    EngageRoutes(Db db) {
        this.db = db;
    }

    // ---- likes --------------------------------------------------------------------------------

    /** POST product/like: the caller likes the product, or takes the like back; a like tells its owner. */
    JsonObject like(Req r) {
        JsonObject user = db.caller(r);
        if (user == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        int userId = Db.num(user, "id");
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            return Reply.refuse(404, "The product was not found.");
        }
        JsonArray likes = db.table("likes");
        for (JsonObject like : Db.where(likes, "product_id", Db.num(product, "id"))) {
            if (Db.num(like, "user_id") == userId) {
                likes.remove(like);
                return Reply.done("The product was removed from your favourites.");
            }
        }
        JsonObject like = new JsonObject();
        like.addProperty("id", Db.nextId(likes));
        like.addProperty("user_id", userId);
        like.addProperty("product_id", Db.num(product, "id"));
        likes.add(like);
        tellOwner(product, user, "products", " liked your ad ", null);
        return Reply.done("The product was added to your favourites.");
    }

    /** GET profile/likes: the products the user likes, last liked first, ten a page. */
    JsonObject likes(Req r) {
        int userId = Db.num(db.signedIn(r, r.num("user_id")), "id");
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> likes = Db.where(db.table("likes"), "user_id", userId);
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject product = Db.byId(db.products, Db.num(likes.get(i), "product_id"));
            if (product != null) {
                found.add(db.ad(product, r));
            }
        }
        return Reply.ok(Db.page(found, r.num("page"), LIKES_PAGE));
    }

    // ---- comments and rates -------------------------------------------------------------------

    /**
     * GET product/comments: the product's comments, oldest first, each with its replies; with
     * comment_id, that comment and its replies. Also the product and the caller's rate of it.
     */
    JsonObject comments(Req r) {
        JsonObject caller = signedInOrGuest(r, "logged_id");
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            throw Reply.fail(404, "The product was not found.");
        }
        int productId = Db.num(product, "id");
        JsonObject response = Reply.done("");
        JsonObject parent = r.num("comment_id") == 0 ? null : Db.byId(db.table("comments"), r.num("comment_id"));
        if (parent != null && Db.num(parent, "product_id") == productId) {
            response.add("comment", commentView(parent, r));
            response.add("comments", replies(Db.num(parent, "id"), r));
        } else {
            JsonArray comments = new JsonArray();
            for (JsonObject comment : Db.where(db.table("comments"), "product_id", productId)) {
                if (Db.num(comment, "comment_id") == 0) {
                    comments.add(commentView(comment, r));
                }
            }
            response.add("comments", comments);
        }
        response.add("product", db.ad(product, r));
        response.addProperty("rate", caller == null ? 0 : rateOf(productId, Db.num(caller, "id")));
        return Reply.ok(response);
    }

    /**
     * POST product/comment (multipart): a comment with its rate and an optional photo (part
     * "comment"), a photo alone (no "comment"), or with comment_id a reply to that comment with an
     * optional photo. A comment's rate is also the commenter's rate of the product. The product's
     * owner, or the author of the comment replied to, is notified.
     */
    JsonObject comment(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            return Reply.refuse(404, "The product was not found.");
        }
        int productId = Db.num(product, "id");
        JsonObject parent = null;
        if (r.num("comment_id") != 0) {
            parent = Db.byId(db.table("comments"), r.num("comment_id"));
            if (parent == null || Db.num(parent, "product_id") != productId || Db.num(parent, "comment_id") != 0) {
                return Reply.refuse(404, "The comment was not found.");
            }
        }
        String text = r.text("comment").trim();
        Req.Upload image = r.files.get("image");
        if (r.values.containsKey("comment") ? text.isEmpty() : image == null) {
            return Reply.refuse(422, r.values.containsKey("comment") ? "The comment is required." : "The photo is required.");
        }
        double rate = parent == null ? r.decimal("rate") : 0;
        if (rate < 0 || rate > 5) {
            return Reply.refuse(422, "The rate must be between 1 and 5.");
        }
        JsonArray comments = db.table("comments");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", Db.nextId(comments));
        comment.addProperty("product_id", productId);
        comment.addProperty("user_id", Db.num(user, "id"));
        comment.addProperty("comment_id", parent == null ? 0 : Db.num(parent, "id"));
        comment.addProperty("comment", text);
        comment.addProperty("image", image == null ? "" : db.saveImage("comments", image));
        comment.addProperty("rate", rate);
        comment.addProperty("created_at", Db.now());
        comments.add(comment);
        if (rate > 0) {
            setRate(productId, Db.num(user, "id"), rate);
        }
        JsonObject other = new JsonObject();
        other.addProperty("product_id", productId);
        if (parent == null) {
            tellOwner(product, user, "product_comments", " commented on your ad ", other);
        } else if (Db.num(parent, "user_id") != Db.num(user, "id")) {
            other.addProperty("comment_id", Db.num(parent, "id"));
            db.notify(Db.num(parent, "user_id"), Db.num(user, "id"), "product_replies", productId,
                    Db.str(user, "name") + " replied to your comment on " + Db.str(product, "name"), other);
        }
        return Reply.done(parent == null ? "Your comment has been added." : "Your reply has been added.");
    }

    /** POST product/delete_comment: the caller deletes one of their comments (with its replies) or replies. */
    JsonObject deleteComment(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject comment = Db.byId(db.table("comments"), r.num("id"));
        if (comment == null) {
            return Reply.refuse(404, "The comment was not found.");
        }
        if (Db.num(comment, "user_id") != Db.num(user, "id")) {
            return Reply.refuse(403, "You can only delete your own comments.");
        }
        Db.removeWhere(db.table("comments"), "comment_id", Db.num(comment, "id"));
        Db.removeWhere(db.table("comments"), "id", Db.num(comment, "id"));
        return Reply.done("Your comment has been deleted.");
    }

    /** POST product/rate: the caller rates the product from 1 to 5 (a new rate replaces their last); its owner is told. */
    JsonObject rate(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            return Reply.refuse(404, "The product was not found.");
        }
        double rate = r.decimal("rate");
        if (rate < 1 || rate > 5) {
            return Reply.refuse(422, "The rate must be between 1 and 5.");
        }
        setRate(Db.num(product, "id"), Db.num(user, "id"), rate);
        JsonObject other = new JsonObject();
        other.addProperty("product_id", Db.num(product, "id"));
        tellOwner(product, user, "product_rates", " rated your ad ", other);
        return Reply.done("Thank you for your rating.");
    }

    // ---- price offers -------------------------------------------------------------------------

    /**
     * GET price-offer/offers: the price offers on an ad, newest first, each with its replies: all
     * of them for the ad's owner, the caller's own for anyone else; with the ad and the caller's
     * last offer.
     */
    JsonObject offers(Req r) {
        JsonObject caller = signedInOrGuest(r, "user_id");
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            throw Reply.fail(404, "The product was not found.");
        }
        int callerId = caller == null ? -1 : Db.num(caller, "id");
        JsonArray offers = new JsonArray();
        JsonObject mine = null;
        List<JsonObject> all = Db.where(db.table("price_offers"), "product_id", Db.num(product, "id"));
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject offer = all.get(i);
            if (Db.num(offer, "user_id") == callerId || Db.num(product, "user_id") == callerId) {
                offers.add(offerView(offer, r));
            }
            if (Db.num(offer, "user_id") == callerId && mine == null) {
                mine = offerView(offer, r);
            }
        }
        JsonObject response = new JsonObject();
        response.add("product", db.ad(product, r));
        response.add("offers", offers);
        response.add("offer", mine);
        return Reply.ok(response);
    }

    /** POST price-offer/create: the caller offers a price for someone else's offline ad; its owner is told. */
    JsonObject createOffer(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            return Reply.refuse(404, "The product was not found.");
        }
        if (Db.num(product, "user_id") == Db.num(user, "id")) {
            return Reply.refuse(403, "You cannot make an offer on your own ad.");
        }
        if (Db.num(product, "is_online") == 1) {
            return Reply.refuse(422, "Online products are bought at their price, without offers.");
        }
        if (r.decimal("price") <= 0) {
            return Reply.refuse(422, "The offered price must be a number above zero.");
        }
        JsonArray offers = db.table("price_offers");
        JsonObject offer = new JsonObject();
        offer.addProperty("id", Db.nextId(offers));
        offer.addProperty("product_id", Db.num(product, "id"));
        offer.addProperty("user_id", Db.num(user, "id"));
        offer.addProperty("price", r.text("price").trim());
        offer.addProperty("product_price", Db.str(product, "price"));
        offer.addProperty("created_at", Db.now());
        offers.add(offer);
        tellOwner(product, user, "price_offers", " offered " + r.text("price").trim() + " for your ad ", null);
        return Reply.done("Your offer has been sent to the seller.");
    }

    /** POST price-offer/delete: the caller withdraws one of their offers, with its replies. */
    JsonObject deleteOffer(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject offer = Db.byId(db.table("price_offers"), r.num("offer_id"));
        if (offer == null || Db.num(offer, "user_id") != Db.num(user, "id")) {
            return Reply.refuse(404, "The offer was not found among yours.");
        }
        Db.removeWhere(db.table("price_offer_replies"), "price_offer_id", Db.num(offer, "id"));
        Db.removeWhere(db.table("price_offers"), "id", Db.num(offer, "id"));
        return Reply.done("Your offer has been withdrawn.");
    }

    /** POST price-offer/replies: an offer with its replies, oldest first, for the buyer who made it or the ad's owner. */
    JsonObject offerReplies(Req r) {
        JsonObject caller = db.caller(r);
        if (caller == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        JsonObject offer = Db.byId(db.table("price_offers"), r.num("price_offer_id"));
        if (offer == null || party(offer, Db.num(caller, "id")) < 0) {
            throw Reply.fail(404, "The offer was not found.");
        }
        return Reply.ok(offerView(offer, r));
    }

    /** POST price-offer/reply: the buyer or the seller answers an offer; the other one is told. */
    JsonObject replyOffer(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject offer = Db.byId(db.table("price_offers"), r.num("price_offer_id"));
        int other = offer == null ? -1 : party(offer, Db.num(user, "id"));
        if (other < 0) {
            return Reply.refuse(404, "The offer was not found.");
        }
        if (r.text("reply").trim().isEmpty()) {
            return Reply.refuse(422, "The reply is required.");
        }
        JsonArray replies = db.table("price_offer_replies");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", Db.nextId(replies));
        reply.addProperty("price_offer_id", Db.num(offer, "id"));
        reply.addProperty("user_id", Db.num(user, "id"));
        reply.addProperty("reply", r.text("reply").trim());
        reply.addProperty("created_at", Db.now());
        replies.add(reply);
        JsonObject product = Db.byId(db.products, Db.num(offer, "product_id"));
        db.notify(other, Db.num(user, "id"), "product_offers", Db.num(offer, "product_id"),
                Db.str(user, "name") + " replied to the offer on " + Db.str(product, "name"), null);
        return Reply.done("Your reply has been sent.");
    }

    /** POST price-offer/delete-reply: the caller deletes one of their replies. */
    JsonObject deleteOfferReply(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject reply = Db.byId(db.table("price_offer_replies"), r.num("reply_id"));
        if (reply == null || Db.num(reply, "user_id") != Db.num(user, "id")) {
            return Reply.refuse(404, "The reply was not found among yours.");
        }
        Db.removeWhere(db.table("price_offer_replies"), "id", Db.num(reply, "id"));
        return Reply.done("Your reply has been deleted.");
    }

    // ---- reports ------------------------------------------------------------------------------

    /**
     * GET product/all/reports: the caller's report thread about a product with the admin, thirty
     * messages a page, newest first, and the product under "Product".
     */
    JsonObject reports(Req r) {
        int userId = Db.num(db.signedIn(r, r.num("user_id")), "id");
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            throw Reply.fail(404, "The product was not found.");
        }
        List<JsonObject> thread = new ArrayList<>();
        for (JsonObject message : Db.where(db.table("product_reports"), "product_id", Db.num(product, "id"))) {
            if (Db.num(message, "user_id") == userId) {
                thread.add(message);
            }
        }
        Collections.reverse(thread);
        JsonObject out = Reply.ok(Db.page(thread, r.num("page"), REPORT_PAGE));
        out.add("Product", db.ad(product, r));
        return out;
    }

    /** POST product/report (multipart): the caller writes to the admin about a product, text or a photo or both. */
    JsonObject report(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            return Reply.refuse(404, "The product was not found.");
        }
        Req.Upload image = r.files.get("image");
        if (r.text("desc").trim().isEmpty() && image == null) {
            return Reply.refuse(422, "Write what is wrong with the product, or add a photo.");
        }
        JsonArray reports = db.table("product_reports");
        JsonObject message = new JsonObject();
        message.addProperty("id", Db.nextId(reports));
        message.addProperty("product_id", Db.num(product, "id"));
        message.addProperty("user_id", Db.num(user, "id"));
        message.addProperty("admin_id", 0);
        message.addProperty("desc", r.text("desc").trim());
        message.addProperty("image", image == null ? "" : db.saveImage("reports", image));
        message.addProperty("is_seen", 0);
        message.addProperty("created_at", Db.now());
        reports.add(message);
        return Reply.ok(message);
    }

    // ---- store reviews ------------------------------------------------------------------------

    /** GET store/rates: the store with its reviews, last written first. */
    JsonObject storeRates(Req r) {
        signedInOrGuest(r, "logged_id");
        JsonObject store = Db.byId(db.stores, r.num("store_id"));
        if (store == null) {
            throw Reply.fail(404, "The store was not found.");
        }
        JsonArray comments = new JsonArray();
        List<JsonObject> reviews = Db.where(db.table("store_rates"), "store_id", Db.num(store, "id"));
        reviews.sort(Comparator.comparing((JsonObject review) -> Db.str(review, "created_at")).reversed());
        for (JsonObject review : reviews) {
            JsonObject view = review.deepCopy();
            JsonObject author = Db.byId(db.users, Db.num(view, "user_id"));
            if (author != null) {
                view.add("user", db.customer(author, r));
                comments.add(view);
            }
        }
        JsonObject response = Reply.done("");
        response.add("store", db.store(store, r));
        response.add("comments", comments);
        return Reply.ok(response);
    }

    /**
     * POST store/rate: the caller's review of a store: with "comment" its text and rate, without
     * it a rate from 1 to 5 alone that keeps the text already written. One review a user a store;
     * the store's owner is told.
     */
    JsonObject rateStore(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject store = Db.byId(db.stores, r.num("store_id"));
        if (store == null) {
            return Reply.refuse(404, "The store was not found.");
        }
        boolean withText = r.values.containsKey("comment");
        double rate = r.decimal("rate");
        if (withText && r.text("comment").trim().isEmpty()) {
            return Reply.refuse(422, "The review is required.");
        }
        if (rate < (withText ? 0 : 1) || rate > 5) {
            return Reply.refuse(422, "The rate must be between 1 and 5.");
        }
        JsonArray reviews = db.table("store_rates");
        JsonObject review = null;
        for (JsonObject mine : Db.where(reviews, "store_id", Db.num(store, "id"))) {
            review = Db.num(mine, "user_id") == Db.num(user, "id") ? mine : review;
        }
        if (review == null) {
            review = new JsonObject();
            review.addProperty("id", Db.nextId(reviews));
            review.addProperty("store_id", Db.num(store, "id"));
            review.addProperty("user_id", Db.num(user, "id"));
            review.addProperty("comment", "");
            reviews.add(review);
        }
        if (withText) {
            review.addProperty("comment", r.text("comment").trim());
        }
        review.addProperty("rate", rate);
        review.addProperty("created_at", Db.now());
        if (Db.num(store, "user_id") != Db.num(user, "id")) {
            JsonObject other = new JsonObject();
            other.addProperty("store_id", Db.num(store, "id"));
            other.addProperty("store_name", Db.str(store, "name"));
            db.notify(Db.num(store, "user_id"), Db.num(user, "id"), "stores", Db.num(store, "id"),
                    Db.str(user, "name") + (withText ? " reviewed your store " : " rated your store ") + Db.str(store, "name"), other);
        }
        return Reply.done(withText ? "Your review has been added." : "Thank you for your rating.");
    }

    /** POST store/delete_rate: the caller deletes their review of a store. */
    JsonObject deleteStoreRate(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject review = null;
        for (JsonObject mine : Db.where(db.table("store_rates"), "store_id", r.num("store_id"))) {
            review = Db.num(mine, "user_id") == Db.num(user, "id") ? mine : review;
        }
        if (review == null) {
            return Reply.refuse(404, "You have not reviewed this store.");
        }
        db.table("store_rates").remove(review);
        return Reply.done("Your review has been deleted.");
    }

    // ---- views and helpers --------------------------------------------------------------------

    /** A comment as the app's OffersComment reads it: its author and, for a comment, its replies. */
    private JsonObject commentView(JsonObject comment, Req r) {
        JsonObject view = comment.deepCopy();
        JsonObject author = Db.byId(db.users, Db.num(comment, "user_id"));
        if (author != null) {
            view.add("user", db.customer(author, r));
        }
        if (Db.num(comment, "comment_id") == 0) {
            view.add("replys", replies(Db.num(comment, "id"), r));
        }
        return view;
    }

    private JsonArray replies(int commentId, Req r) {
        JsonArray replies = new JsonArray();
        for (JsonObject reply : Db.where(db.table("comments"), "comment_id", commentId)) {
            replies.add(commentView(reply, r));
        }
        return replies;
    }

    /** A price offer as the app's ProductOffer reads it: its buyer, ad and replies (oldest first, each with its author). */
    private JsonObject offerView(JsonObject offer, Req r) {
        JsonObject view = offer.deepCopy();
        JsonObject buyer = Db.byId(db.users, Db.num(offer, "user_id"));
        if (buyer != null) {
            view.add("user", db.customer(buyer, r));
        }
        JsonObject product = Db.byId(db.products, Db.num(offer, "product_id"));
        if (product != null) {
            view.add("product", db.ad(product, r));
        }
        JsonArray replies = new JsonArray();
        for (JsonObject reply : Db.where(db.table("price_offer_replies"), "price_offer_id", Db.num(offer, "id"))) {
            JsonObject replyView = reply.deepCopy();
            JsonObject author = Db.byId(db.users, Db.num(reply, "user_id"));
            if (author != null) {
                replyView.add("user", db.customer(author, r));
            }
            replies.add(replyView);
        }
        view.add("replies", replies);
        view.add("replys", replies);
        return view;
    }

    /** The other side of an offer for this user (the ad's owner for the buyer, the buyer for the owner), or -1 for anyone else. */
    private int party(JsonObject offer, int userId) {
        JsonObject product = Db.byId(db.products, Db.num(offer, "product_id"));
        int ownerId = product == null ? -1 : Db.num(product, "user_id");
        int buyerId = Db.num(offer, "user_id");
        return userId == buyerId ? ownerId : userId == ownerId ? buyerId : -1;
    }

    /** This user's rate of the product, or 0. */
    private double rateOf(int productId, int userId) {
        double rate = 0;
        for (JsonObject mine : Db.where(db.table("product_rates"), "product_id", productId)) {
            rate = Db.num(mine, "user_id") == userId ? mine.get("rate").getAsDouble() : rate;
        }
        return rate;
    }

    private void setRate(int productId, int userId, double rate) {
        JsonArray rates = db.table("product_rates");
        for (JsonObject mine : Db.where(rates, "product_id", productId)) {
            if (Db.num(mine, "user_id") == userId) {
                rates.remove(mine);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", Db.nextId(rates));
        row.addProperty("product_id", productId);
        row.addProperty("user_id", userId);
        row.addProperty("rate", rate);
        row.addProperty("created_at", Db.now());
        rates.add(row);
    }

    /** The user a request names under this key (who must hold its token), or null for a guest (0). */
    private JsonObject signedInOrGuest(Req r, String key) {
        return r.num(key) == 0 ? null : db.signedIn(r, r.num(key));
    }

    /** Notifies the product's owner of what the user did, unless it is the owner. */
    private void tellOwner(JsonObject product, JsonObject user, String objectType, String what, JsonObject other) {
        int ownerId = Db.num(product, "user_id");
        if (ownerId != Db.num(user, "id")) {
            db.notify(ownerId, Db.num(user, "id"), objectType, Db.num(product, "id"), Db.str(user, "name") + what + Db.str(product, "name"), other);
        }
    }
}
