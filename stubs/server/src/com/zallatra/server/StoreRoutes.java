/*
 * Stand-in for the marketplace server, which can't be had: the store owner's and the individual
 * seller's side. Creating, editing and deleting one's stores, a store's products as its owner
 * sees them, and the sales of a store or of a seller: their orders (all, paid and unpaid, in a
 * date range), one order's part, handling an item of it, total sales and best sellers.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Routes of a store owner and a seller. Stores live in "stores" ({id, user_id, name, ar_name,
 * desc, ar_desc, image, bg, mobile, address, country_id, city_id, region_id, category_ids, lat,
 * lng, social links, is_verified, no_views, created_at}); acting on a store needs its owner's
 * bearer token.
 */
final class StoreRoutes {

    private static final String NOT_YOURS = "The store was not found among yours.";
    /** Store text fields as the forms send them → as stored. */
    private static final String[][] TEXT_FIELDS = {{"en_name", "name"}, {"ar_name", "ar_name"}, {"en_desc", "desc"},
            {"ar_desc", "ar_desc"}, {"address", "address"}, {"facebook", "facebook"}, {"twitter", "twitter"},
            {"instagram", "instagram"}, {"youtube", "youtube"}};

    private final Db db;

    StoreRoutes(Db db) {
        this.db = db;
    }

    // ---- my stores ----------------------------------------------------------------------------

    /**
     * POST store/create (multipart: logo "image", cover "bg"): a store of the caller, in the
     * country sent or else the caller's. What is missing is refused with HTTP 422, whose body's
     * error_message the form shows.
     */
    JsonObject create(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        int countryId = r.num("country_id") != 0 ? r.num("country_id") : Db.num(user, "country_id");
        if (r.text("en_name").trim().isEmpty() || r.text("mobile").trim().isEmpty() || ids(r.text("categories")).isEmpty()
                || upload(r, "image") == null || upload(r, "bg") == null) {
            throw Reply.fail(422, "The name, mobile, categories, logo and cover are required.");
        }
        if (db.place(countryId, r.num("city_id"), "en") == null || db.place(countryId, r.num("region_id"), "en") == null) {
            throw Reply.fail(422, "The selected city or region is invalid.");
        }
        JsonObject store = new JsonObject();
        store.addProperty("id", Db.nextId(db.stores));
        store.addProperty("user_id", Db.num(user, "id"));
        store.addProperty("country_id", countryId);
        store.addProperty("is_verified", 0);
        store.addProperty("no_views", 0);
        store.addProperty("created_at", Db.now());
        update(store, r);
        db.stores.add(store);
        return Reply.done("Your store " + Db.str(store, "name") + " has been created.");
    }

    /**
     * POST store/edit: every variant of the path (the form's text fields, the logo part "image",
     * the cover part "bg", a new place or map point) changes what it sends of one of the
     * caller's stores.
     */
    JsonObject edit(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        if (store == null) {
            return Reply.refuse(404, NOT_YOURS);
        }
        if (r.num("country_id") != 0 && db.place(r.num("country_id"), Db.num(store, "city_id"), "en") != null) {
            store.addProperty("country_id", r.num("country_id"));
        }
        update(store, r);
        return Reply.done("Your store has been updated.");
    }

    /** POST store/delete: one of the caller's stores, with its products. */
    JsonObject delete(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        if (store == null) {
            return Reply.refuse(404, NOT_YOURS);
        }
        Db.removeWhere(db.products, "store_id", Db.num(store, "id"));
        Db.removeWhere(db.stores, "id", Db.num(store, "id"));
        return Reply.done("Your store " + Db.str(store, "name") + " has been deleted.");
    }

    /** The fields a create or edit request sends, stored under the store's names. */
    private void update(JsonObject store, Req r) {
        for (String[] field : TEXT_FIELDS) {
            if (r.values.containsKey(field[0])) {
                store.addProperty(field[1], r.text(field[0]).trim());
            }
        }
        if (r.values.containsKey("mobile")) {
            store.addProperty("mobile", db.mobile(r.text("mobile")));
        }
        for (String key : new String[] {"city_id", "region_id"}) {
            if (r.num(key) != 0) {
                store.addProperty(key, r.num(key));
            }
        }
        if (!ids(r.text("categories")).isEmpty()) {
            JsonArray categories = new JsonArray();
            for (int id : ids(r.text("categories"))) {
                categories.add(id);
            }
            store.add("category_ids", categories);
        }
        if (r.values.containsKey("latitude") && r.decimal("latitude") != 0) {
            store.addProperty("lat", r.decimal("latitude"));
            store.addProperty("lng", r.decimal("longitude"));
        }
        for (String part : new String[] {"image", "bg"}) {
            if (upload(r, part) != null) {
                store.addProperty(part, db.saveImage("stores", upload(r, part)));
            }
        }
    }

    /** The store, when the caller owns it (HTTP 401 for a guest), else null. */
    private JsonObject own(Req r, int storeId) {
        JsonObject caller = db.caller(r);
        if (caller == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        JsonObject store = Db.byId(db.stores, storeId);
        return store != null && Db.num(store, "user_id") == Db.num(caller, "id") ? store : null;
    }

    /**
     * GET store/products: the products of one of the caller's stores in the country as active,
     * passive and expired pages of 20 (as my ads are), pinned first then newest, those matching
     * keyword (in the name or description) only.
     */
    JsonObject products(Req r) {
        db.signedIn(r, r.num("user_id"));
        JsonObject store = own(r, r.num("store_id"));
        if (store == null) {
            return Reply.refuse(404, NOT_YOURS);
        }
        List<List<JsonObject>> states = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            states.add(new ArrayList<>());
        }
        String keyword = r.text("keyword").trim().toLowerCase();
        List<JsonObject> products = Db.where(db.products, "store_id", Db.num(store, "id"));
        products.sort(Comparator.comparing((JsonObject p) -> Db.num(p, "is_pinned")).thenComparing(p -> Db.str(p, "created_at")).reversed());
        for (JsonObject product : products) {
            String text = (Db.local(product, "name", r.lang()) + " " + Db.local(product, "desc", r.lang())).toLowerCase();
            if (Db.num(product, "country_id") == r.num("country_id") && text.contains(keyword)) {
                states.get(ProfileRoutes.state(product)).add(db.ad(product, r));
            }
        }
        JsonObject response = new JsonObject();
        response.add("active", Db.page(states.get(0), r.num("page"), 20));
        response.add("passive", Db.page(states.get(1), r.num("page"), 20));
        response.add("expired", Db.page(states.get(2), r.num("page"), 20));
        return Reply.ok(response);
    }

    /**
     * An uploaded file by its part name. NanoHTTPD names each file part of a request after the
     * first by its name followed by how many file parts came before it (the cover after the logo
     * arrives as "bg1").
     */
    private static Req.Upload upload(Req r, String name) {
        for (int before = 0; before < r.files.size(); before++) {
            if (r.files.containsKey(before == 0 ? name : name + before)) {
                return r.files.get(before == 0 ? name : name + before);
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
}
