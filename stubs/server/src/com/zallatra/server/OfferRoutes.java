/*
 * Stand-in for the marketplace server, which can't be had: store offers. The offers of the
 * stores (browsed, filtered, near me, paged), their details and views, likes and comments, the
 * offer categories a user wants to hear about, publishing an offer with a free offer or a package,
 * editing and deleting one's own offers, the packages on sale, and the caller's own stores.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Routes about offers. Offers live in "offers" (published when is_active is 1, until expire_at),
 * likes in "offer_likes", comments in "offer_comments", the chosen categories in "offer_notify",
 * the free offers left to a user in a country in "free_offers", and packages (type 0 product
 * promotion, 1 offer) in "packages". Acting for a user needs that user's bearer token, else 401.
 */
final class OfferRoutes {

    /** How long an offer published with a free offer runs. */
    private static final int FREE_OFFER_DAYS = 7;

    private final Db db;

    OfferRoutes(Db db) {
        this.db = db;
    }

    /**
     * GET offers: the published offers of the country, ten a page, filtered by users, categories
     * (an offer's category or one above it), city_id and region_id (JSON arrays of ids), with
     * is_active=1 only those not expired yet, and sorted by distance from lat/long when sent, else
     * newest first.
     */
    JsonObject list(Req r) {
        if (r.num("logged_id") != 0) {
            db.signedIn(r, r.num("logged_id"));
        }
        List<Integer> users = ids(r.text("users"));
        List<Integer> categories = ids(r.text("categories"));
        List<Integer> cities = ids(r.text("city_id"));
        List<Integer> regions = ids(r.text("region_id"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.table("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (Db.num(offer, "country_id") == r.num("country_id") && Db.num(offer, "is_active") == 1
                    && (users.isEmpty() || users.contains(Db.num(offer, "user_id")))
                    && (r.num("is_active") != 1 || Db.str(offer, "expire_at").compareTo(Db.now()) > 0)
                    && (categories.isEmpty() || inCategories(offer, categories))
                    && (cities.isEmpty() || cities.contains(Db.num(offer, "city_id")))
                    && (regions.isEmpty() || regions.contains(Db.num(offer, "region_id")))) {
                found.add(offer);
            }
        }
        double lat = r.decimal("lat");
        double lng = r.decimal("long");
        if (lat != 0 && lng != 0) {
            found.sort(Comparator.comparingDouble(o -> distance(lat, lng, o)));
        } else {
            found.sort(Comparator.comparing((JsonObject o) -> Db.str(o, "created_at")).reversed());
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject offer : found) {
            views.add(offer(offer, r));
        }
        return Reply.ok(Db.page(views, r.num("page"), 10));
    }

    /** GET offer: one published offer, counting the view. */
    JsonObject details(Req r) {
        if (r.num("logged_id") != 0) {
            db.signedIn(r, r.num("logged_id"));
        }
        JsonObject offer = Db.byId(db.table("offers"), r.num("offer_id"));
        if (offer == null || Db.num(offer, "is_active") != 1) {
            throw Reply.fail(404, "The offer was not found.");
        }
        offer.addProperty("views", Db.num(offer, "views") + 1);
        return Reply.ok(offer(offer, r));
    }

    /** GET offers/comments: the comments on an offer, newest first. */
    JsonObject comments(Req r) {
        JsonArray list = new JsonArray();
        List<JsonObject> comments = Db.where(db.table("offer_comments"), "offer_id", r.num("offer_id"));
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject comment = comments.get(i);
            JsonObject view = comment.deepCopy();
            JsonObject author = Db.byId(db.users, Db.num(comment, "user_id"));
            if (author != null) {
                view.add("user", db.customer(author, r));
            }
            view.add("replys", new JsonArray());
            list.add(view);
        }
        return Reply.ok(list);
    }

    /** POST offers/comment: the caller comments on an offer; its owner is notified. */
    JsonObject comment(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject offer = Db.byId(db.table("offers"), r.num("offer_id"));
        if (offer == null) {
            return Reply.refuse(404, "The offer was not found.");
        }
        if (r.text("comment").trim().isEmpty()) {
            return Reply.refuse(422, "The comment is required.");
        }
        JsonArray comments = db.table("offer_comments");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", Db.nextId(comments));
        comment.addProperty("offer_id", Db.num(offer, "id"));
        comment.addProperty("user_id", Db.num(user, "id"));
        comment.addProperty("comment", r.text("comment").trim());
        comment.addProperty("created_at", Db.now());
        comments.add(comment);
        tellOwner(offer, user, " commented on your offer: ");
        return Reply.done("Your comment has been added.");
    }

    /** POST offers/comment/delete: the caller deletes one of their own comments. */
    JsonObject deleteComment(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject comment = Db.byId(db.table("offer_comments"), r.num("id"));
        if (comment == null) {
            return Reply.refuse(404, "The comment was not found.");
        }
        if (Db.num(comment, "user_id") != Db.num(user, "id")) {
            return Reply.refuse(403, "You can only delete your own comments.");
        }
        Db.removeWhere(db.table("offer_comments"), "id", Db.num(comment, "id"));
        return Reply.done("Your comment has been deleted.");
    }

    /** POST offers/like: likes the offer, or takes the caller's like back; a like tells its owner. */
    JsonObject like(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        int userId = Db.num(user, "id");
        JsonObject offer = Db.byId(db.table("offers"), r.num("offer_id"));
        if (offer == null) {
            return Reply.refuse(404, "The offer was not found.");
        }
        JsonArray likes = db.table("offer_likes");
        for (JsonObject like : Db.where(likes, "offer_id", Db.num(offer, "id"))) {
            if (Db.num(like, "user_id") == userId) {
                Db.removeWhere(likes, "id", Db.num(like, "id"));
                return Reply.done("The offer was removed from your likes.");
            }
        }
        JsonObject like = new JsonObject();
        like.addProperty("id", Db.nextId(likes));
        like.addProperty("user_id", userId);
        like.addProperty("offer_id", Db.num(offer, "id"));
        likes.add(like);
        tellOwner(offer, user, " liked your offer: ");
        return Reply.done("The offer was added to your likes.");
    }

    /** GET offers/categories: the top categories, is_notify 1 for those the caller chose. */
    JsonObject notifyCategories(Req r) {
        int userId = Db.num(db.signedIn(r, r.num("user_id")), "id");
        List<Integer> chosen = new ArrayList<>();
        for (JsonObject pick : Db.where(db.table("offer_notify"), "user_id", userId)) {
            chosen.add(Db.num(pick, "category_id"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : db.categories) {
            JsonObject category = e.getAsJsonObject();
            JsonObject view = new JsonObject();
            view.add("id", category.get("id"));
            view.addProperty("name", Db.local(category, "name", r.lang()));
            view.add("image", category.get("image"));
            view.addProperty("is_notify", chosen.contains(Db.num(category, "id")) ? 1 : 0);
            list.add(view);
        }
        return Reply.ok(list);
    }

    /** POST offers/switch_notification: the categories (a JSON array) whose new offers notify the caller. */
    JsonObject switchNotification(Req r) {
        int userId = Db.num(db.signedIn(r, r.num("user_id")), "id");
        JsonArray picks = db.table("offer_notify");
        Db.removeWhere(picks, "user_id", userId);
        for (int categoryId : new LinkedHashSet<>(ids(r.text("categories")))) {
            if (db.category(categoryId, "en") != null) {
                JsonObject pick = new JsonObject();
                pick.addProperty("id", Db.nextId(picks));
                pick.addProperty("user_id", userId);
                pick.addProperty("category_id", categoryId);
                picks.add(pick);
            }
        }
        return Reply.done("Your offer notifications have been saved.");
    }

    /**
     * POST offers/create (multipart, part "image"): an offer of one of the caller's stores. With
     * package_type_country_id 0 it uses one of the caller's free offers in the country and is
     * published at once; a package price is paid online, which can't be done here, so a paid
     * package is refused and the offer not published. A published offer notifies the users who
     * chose its category.
     */
    JsonObject create(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        int userId = Db.num(user, "id");
        int countryId = r.num("country_id");
        JsonObject store = Db.byId(db.stores, r.num("store_id"));
        if (store == null || Db.num(store, "user_id") != userId) {
            return Reply.refuse(403, "Offers can only be added to your own store.");
        }
        if (r.text("en_name").trim().isEmpty() || r.text("en_desc").trim().isEmpty() || r.text("mobile").trim().isEmpty()
                || db.category(r.num("category_id"), "en") == null || r.files.get("image") == null) {
            return Reply.refuse(422, "The title, description, mobile, category and image are required.");
        }
        if (db.place(countryId, r.num("city_id"), "en") == null || db.place(countryId, r.num("region_id"), "en") == null) {
            return Reply.refuse(422, "The selected city or region is invalid.");
        }
        int days = FREE_OFFER_DAYS;
        JsonObject free = null;
        int packageId = r.num("package_type_country_id");
        if (packageId == 0) {
            for (JsonObject allowance : Db.where(db.table("free_offers"), "user_id", userId)) {
                free = Db.num(allowance, "country_id") == countryId && Db.num(allowance, "count") > 0 ? allowance : free;
            }
            if (free == null) {
                return Reply.refuse(422, "You have no free offers left; choose a package.");
            }
        } else {
            JsonObject type = packageType(1, countryId, packageId);
            if (type == null) {
                return Reply.refuse(422, "The selected package is not available.");
            }
            if (Double.parseDouble(Db.str(type.getAsJsonObject("price"), "price")) > 0) {
                return Reply.refuse(402, "Online payment is not available, so the package was not bought and the offer was not published.");
            }
            days = Db.num(type, "days");
        }
        if (free != null) {
            free.addProperty("count", Db.num(free, "count") - 1);
        }
        JsonArray offers = db.table("offers");
        JsonObject offer = new JsonObject();
        int id = Db.nextId(offers);
        String image = db.saveImage("offers", r.files.get("image"));
        JsonArray images = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("id", 1);
        first.addProperty("image", image);
        images.add(first);
        offer.addProperty("id", id);
        offer.addProperty("store_id", Db.num(store, "id"));
        offer.addProperty("user_id", userId);
        offer.addProperty("category_id", r.num("category_id"));
        offer.addProperty("country_id", countryId);
        offer.addProperty("city_id", r.num("city_id"));
        offer.addProperty("region_id", r.num("region_id"));
        offer.addProperty("lat", r.decimal("lat"));
        offer.addProperty("lng", r.decimal("long"));
        offer.addProperty("name", r.text("en_name").trim());
        offer.addProperty("ar_name", r.text("ar_name").trim());
        offer.addProperty("desc", r.text("en_desc").trim());
        offer.addProperty("ar_desc", r.text("ar_desc").trim());
        offer.addProperty("image", image);
        offer.add("images", images);
        offer.addProperty("mobile", db.mobile(r.text("mobile")));
        offer.addProperty("is_active", 1);
        offer.addProperty("package_id", packageId);
        offer.addProperty("expire_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days))));
        offer.addProperty("created_at", Db.now());
        offer.addProperty("views", 0);
        offers.add(offer);
        announce(offer, user, store);
        return Reply.ok(offer(offer, r));
    }

    /**
     * POST offers/edit: the caller changes the place, map point, mobile, title and description of
     * one of their offers; its store, category, image and expiry stay as they are.
     */
    JsonObject edit(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject offer = Db.byId(db.table("offers"), r.num("offer_id"));
        if (offer == null || Db.num(offer, "user_id") != Db.num(user, "id")) {
            return Reply.refuse(404, "The offer was not found among yours.");
        }
        if (r.text("en_name").trim().isEmpty() || r.text("en_desc").trim().isEmpty() || r.text("mobile").trim().isEmpty()) {
            return Reply.refuse(422, "The title, description and mobile are required.");
        }
        int countryId = r.num("country_id");
        if (db.place(countryId, r.num("city_id"), "en") == null || db.place(countryId, r.num("region_id"), "en") == null) {
            return Reply.refuse(422, "The selected city or region is invalid.");
        }
        offer.addProperty("country_id", countryId);
        offer.addProperty("city_id", r.num("city_id"));
        offer.addProperty("region_id", r.num("region_id"));
        offer.addProperty("lat", r.decimal("lat"));
        offer.addProperty("lng", r.decimal("long"));
        offer.addProperty("name", r.text("en_name").trim());
        offer.addProperty("ar_name", r.text("ar_name").trim());
        offer.addProperty("desc", r.text("en_desc").trim());
        offer.addProperty("ar_desc", r.text("ar_desc").trim());
        offer.addProperty("mobile", db.mobile(r.text("mobile")));
        return Reply.done("The offer has been updated.");
    }

    /** POST offers/delete: the caller deletes one of their offers, with its likes and comments. */
    JsonObject delete(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject offer = Db.byId(db.table("offers"), r.num("offer_id"));
        if (offer == null || Db.num(offer, "user_id") != Db.num(user, "id")) {
            return Reply.refuse(404, "The offer was not found among yours.");
        }
        int id = Db.num(offer, "id");
        Db.removeWhere(db.table("offer_likes"), "offer_id", id);
        Db.removeWhere(db.table("offer_comments"), "offer_id", id);
        Db.removeWhere(db.table("offers"), "id", id);
        return Reply.done("The offer has been deleted.");
    }

    /** GET user/free/offers: the caller's free offers left in the country. */
    JsonObject freeOffers(Req r) {
        JsonObject user = db.caller(r);
        if (user == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        int count = 0;
        for (JsonObject allowance : Db.where(db.table("free_offers"), "user_id", Db.num(user, "id"))) {
            count += Db.num(allowance, "country_id") == r.num("country_id") ? Db.num(allowance, "count") : 0;
        }
        JsonObject response = new JsonObject();
        response.addProperty("has_free_offers", count > 0);
        response.addProperty("free_offers_count", count);
        return Reply.ok(response);
    }

    /** GET packages: the packages of one type (0 product promotion, 1 offer) on sale in the country. */
    JsonObject packages(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : db.table("packages")) {
            JsonObject pack = e.getAsJsonObject();
            if (Db.num(pack, "type") == r.num("type") && Db.num(pack, "country_id") == r.num("country_id")) {
                JsonObject view = pack.deepCopy();
                view.remove("ar_name");
                view.addProperty("name", Db.local(pack, "name", r.lang()));
                list.add(view);
            }
        }
        return Reply.ok(list);
    }

    /** GET user/stores: the caller's stores, with the notes on selling online and offline. */
    JsonObject myStores(Req r) {
        int userId = Db.num(db.signedIn(r, r.num("user_id")), "id");
        JsonArray stores = new JsonArray();
        for (JsonObject store : Db.where(db.stores, "user_id", userId)) {
            stores.add(db.store(store, r));
        }
        JsonObject response = new JsonObject();
        response.add("stores", stores);
        response.addProperty("note", "Online products are bought through the app and delivered by our drivers.");
        response.addProperty("offline_note", "Offline products are shown with your phone number, and buyers contact you.");
        return Reply.ok(response);
    }

    // ---- views and helpers --------------------------------------------------------------------

    /** An offer as the app's Offers reads it: localized texts, counts, the caller's like, place and store. */
    private JsonObject offer(JsonObject offer, Req r) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : offer.entrySet()) {
            if (!field.getKey().startsWith("ar_")) {
                view.add(field.getKey(), field.getValue());
            }
        }
        int id = Db.num(offer, "id");
        int countryId = Db.num(offer, "country_id");
        view.addProperty("name", Db.local(offer, "name", r.lang()));
        view.addProperty("desc", Db.local(offer, "desc", r.lang()));
        view.add("expire_date", offer.get("expire_at"));
        view.addProperty("viewers", Db.num(offer, "views"));
        List<JsonObject> likes = Db.where(db.table("offer_likes"), "offer_id", id);
        JsonObject caller = db.caller(r);
        boolean liked = false;
        for (JsonObject like : likes) {
            liked |= caller != null && Db.num(like, "user_id") == Db.num(caller, "id");
        }
        view.addProperty("likes", likes.size());
        view.addProperty("is_like", liked);
        view.addProperty("comments", Db.where(db.table("offer_comments"), "offer_id", id).size());
        view.add("category", db.category(Db.num(offer, "category_id"), r.lang()));
        JsonObject country = Db.byId(db.countries, countryId);
        if (country != null) {
            view.add("country", db.country(country, r.lang(), false));
        }
        view.add("city", db.place(countryId, Db.num(offer, "city_id"), r.lang()));
        view.add("region", db.place(countryId, Db.num(offer, "region_id"), r.lang()));
        JsonObject store = Db.byId(db.stores, Db.num(offer, "store_id"));
        if (store != null) {
            view.add("store", db.store(store, r));
        }
        view.addProperty("link", r.base + "offer/" + id);
        return view;
    }

    /** Notifies the offer's owner of what the user did, unless it is the owner. */
    private void tellOwner(JsonObject offer, JsonObject user, String what) {
        int ownerId = Db.num(offer, "user_id");
        if (ownerId != Db.num(user, "id")) {
            JsonObject other = new JsonObject();
            other.addProperty("store_id", Db.num(offer, "store_id"));
            db.notify(ownerId, Db.num(user, "id"), "offers", Db.num(offer, "id"), Db.str(user, "name") + what + Db.str(offer, "name"), other);
        }
    }

    /** Notifies each user (but the publisher) who chose the new offer's category or one above it. */
    private void announce(JsonObject offer, JsonObject publisher, JsonObject store) {
        Set<Integer> users = new LinkedHashSet<>();
        for (JsonElement e : db.table("offer_notify")) {
            JsonObject pick = e.getAsJsonObject();
            List<Integer> chosen = new ArrayList<>();
            chosen.add(Db.num(pick, "category_id"));
            if (inCategories(offer, chosen) && Db.num(pick, "user_id") != Db.num(publisher, "id")) {
                users.add(Db.num(pick, "user_id"));
            }
        }
        JsonObject other = new JsonObject();
        other.addProperty("store_id", Db.num(store, "id"));
        other.addProperty("store_name", Db.str(store, "name"));
        for (int userId : users) {
            db.notify(userId, Db.num(publisher, "id"), "offers", Db.num(offer, "id"),
                    "New offer from " + Db.str(store, "name") + ": " + Db.str(offer, "name"), other);
        }
    }

    /** Whether the offer's category, or a category above it, is one of these. */
    private boolean inCategories(JsonObject offer, List<Integer> categories) {
        for (JsonObject category : db.categoryPath(Db.num(offer, "category_id"))) {
            if (categories.contains(Db.num(category, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The duration and price option of a package of this type in the country whose price id is this one. */
    private JsonObject packageType(int type, int countryId, int priceId) {
        for (JsonElement e : db.table("packages")) {
            JsonObject pack = e.getAsJsonObject();
            if (Db.num(pack, "type") == type && Db.num(pack, "country_id") == countryId) {
                for (JsonElement t : pack.getAsJsonArray("types")) {
                    if (Db.num(t.getAsJsonObject().getAsJsonObject("price"), "id") == priceId) {
                        return t.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** The ids in a JSON array such as "[3, 7]" (empty for "[]" or nothing). */
    private static List<Integer> ids(String array) {
        List<Integer> ids = new ArrayList<>();
        for (String id : array.replaceAll("[^0-9,]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    /** Kilometres from a point to the offer's place. */
    private static double distance(double lat, double lng, JsonObject offer) {
        double lat2 = offer.get("lat").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(offer.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
