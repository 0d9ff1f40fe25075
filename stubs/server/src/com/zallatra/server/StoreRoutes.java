/*
 * Stand-in for the marketplace server, which can't be had: the store owner's and the individual
 * seller's side. Creating, editing and deleting one's stores, a store's products as its owner
 * sees them, and the sales of a store or of a seller: their orders (all, paid and unpaid, in a
 * date range), one order's part, handling an item of it, total sales and best sellers.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes of a store owner and a seller. Stores live in "stores" ({id, user_id, name, ar_name,
 * desc, ar_desc, image, bg, mobile, address, country_id, city_id, region_id, category_ids, lat,
 * lng, social links, is_verified, no_views, created_at}); acting on a store needs its owner's
 * bearer token. Sales are the orders that checkout places (see the top of OrderRoutes), each seen
 * as the part of it a store or an individual seller sells; what an item sold counts while it is
 * placed, collected or delivered. The marketplace takes the percent of its country in
 * "commissions" ({id, country_id, percent}) of what is sold.
 */
final class StoreRoutes {

    private static final String NOT_YOURS = "The store was not found among yours.";
    private static final String NO_SALE = "No such order among your sales.";
    /** Orders (and products) a page of the sales screens. */
    private static final int ORDERS_PAGE = 10;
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

    // ---- sales ---------------------------------------------------------------------------------

    /** POST seller/orders: the orders holding the caller's own products (not a store's), newest first, ten a page. */
    JsonObject sellerOrders(Req r) {
        return Reply.ok(sales(r, 0, Db.num(db.signedIn(r, r.num("user_id")), "id"), -1));
    }

    /** POST seller/paid_orders: those of the caller's sales that are paid, from start_date to end_date, with their total. */
    JsonObject sellerPaid(Req r) {
        return Reply.ok(sales(r, 0, Db.num(db.signedIn(r, r.num("user_id")), "id"), 1));
    }

    /** POST seller/unpaid_orders: those of the caller's sales not paid yet, from start_date to end_date, with their total. */
    JsonObject sellerUnpaid(Req r) {
        return Reply.ok(sales(r, 0, Db.num(db.signedIn(r, r.num("user_id")), "id"), 0));
    }

    /** POST orders/stores: the orders holding products of one of the caller's stores, from start_date to end_date. */
    JsonObject storeOrders(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        return store == null ? Reply.refuse(404, NOT_YOURS) : Reply.ok(sales(r, Db.num(store, "id"), 0, -1));
    }

    /** POST paid_orders/stores: the store's paid orders, from start_date to end_date, with their total. */
    JsonObject storePaid(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        return store == null ? Reply.refuse(404, NOT_YOURS) : Reply.ok(sales(r, Db.num(store, "id"), 0, 1));
    }

    /** POST unpaid_orders/stores: the store's orders not paid yet, from start_date to end_date, with their total. */
    JsonObject storeUnpaid(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        return store == null ? Reply.refuse(404, NOT_YOURS) : Reply.ok(sales(r, Db.num(store, "id"), 0, 0));
    }

    /**
     * A page of the orders holding a store's products (or an individual seller's), newest first,
     * each as that part of the order, paid or not (-1: both), in the request's date range, with
     * the total of their parts.
     */
    private JsonObject sales(Req r, int storeId, int sellerId, int paid) {
        List<JsonObject> found = new ArrayList<>();
        double total = 0;
        for (JsonObject order : newestFirst()) {
            List<JsonObject> items = mine(order, storeId, sellerId);
            if (!items.isEmpty() && (paid < 0 || Db.num(order, "is_paid") == paid) && inRange(order, r)) {
                JsonObject view = sale(order, items, r, false);
                found.add(view);
                total += decimal(view, "total");
            }
        }
        JsonObject response = new JsonObject();
        response.add("orders", Db.page(found, r.num("page"), ORDERS_PAGE));
        response.addProperty("total", OrderRoutes.money(total));
        return response;
    }

    /** POST seller/order: the caller's part of one order, with its products and hand-over codes. */
    JsonObject sellerOrder(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject order = Db.byId(db.orders, r.num("order_id"));
        List<JsonObject> items = order == null ? new ArrayList<>() : mine(order, 0, Db.num(user, "id"));
        return items.isEmpty() ? Reply.refuse(404, NO_SALE) : Reply.ok(sale(order, items, r, true));
    }

    /** POST store/order: one of the caller's stores' part of one order, with its products and hand-over codes. */
    JsonObject storeOrder(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        JsonObject order = Db.byId(db.orders, r.num("order_id"));
        List<JsonObject> items = store == null || order == null ? new ArrayList<>() : mine(order, Db.num(store, "id"), 0);
        return items.isEmpty() ? Reply.refuse(404, NO_SALE) : Reply.ok(sale(order, items, r, true));
    }

    /**
     * POST store/sales (page in the query): the store's sold products (not sold out, rejected,
     * returned or cancelled) from start_date to end_date, newest first, ten a page, each at what
     * it sold for, with their total.
     */
    JsonObject totalSales(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        if (store == null) {
            return Reply.refuse(404, NOT_YOURS);
        }
        List<JsonObject> sold = new ArrayList<>();
        double total = 0;
        for (JsonObject order : newestFirst()) {
            for (JsonObject item : mine(order, Db.num(store, "id"), 0)) {
                if (Db.num(item, "status") <= 2 && inRange(order, r)) {
                    JsonObject view = product(item, r);
                    view.addProperty("price", Db.str(view, "total_price"));
                    view.add("created_at", order.get("created_at"));
                    sold.add(view);
                    total += decimal(view, "total_price");
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("sales", Db.page(sold, r.num("page"), ORDERS_PAGE));
        response.addProperty("total", OrderRoutes.money(total));
        return Reply.ok(response);
    }

    /** POST best_seller/stores: the store's products by how many of them sold, most first, ten a page. */
    JsonObject bestSellers(Req r) {
        JsonObject store = own(r, r.num("store_id"));
        if (store == null) {
            return Reply.refuse(404, NOT_YOURS);
        }
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JsonObject order : newestFirst()) {
            for (JsonObject item : mine(order, Db.num(store, "id"), 0)) {
                if (Db.num(item, "status") <= 2 && Db.byId(db.products, Db.num(item, "product_id")) != null) {
                    counts.merge(Db.num(item, "product_id"), Db.num(item, "quantity"), Integer::sum);
                }
            }
        }
        List<JsonObject> best = new ArrayList<>();
        counts.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed())
                .forEach(sold -> best.add(db.ad(Db.byId(db.products, sold.getKey()), r)));
        JsonObject response = new JsonObject();
        response.add("products", Db.page(best, r.num("page"), ORDERS_PAGE));
        return Reply.ok(response);
    }

    /** The orders, newest first. */
    private List<JsonObject> newestFirst() {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : db.orders) {
            orders.add(e.getAsJsonObject());
        }
        orders.sort(Comparator.comparing((JsonObject o) -> Db.str(o, "created_at")).reversed());
        return orders;
    }

    /** The items of an order from a store (storeId), or from an individual seller (sellerId, storeId 0). */
    private static List<JsonObject> mine(JsonObject order, int storeId, int sellerId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : items(order)) {
            JsonObject item = e.getAsJsonObject();
            if (storeId != 0 ? Db.num(item, "store_id") == storeId : Db.num(item, "store_id") == 0 && Db.num(item, "seller_id") == sellerId) {
                mine.add(item);
            }
        }
        return mine;
    }

    /** Whether the order was placed from start_date to end_date ("d-M-yyyy", either left out for no bound). */
    private static boolean inRange(JsonObject order, Req r) {
        String day = Db.str(order, "created_at").length() >= 10 ? Db.str(order, "created_at").substring(0, 10) : "";
        return day.compareTo(day(r.text("start_date"), "0000-00-00")) >= 0 && day.compareTo(day(r.text("end_date"), "9999-99-99")) <= 0;
    }

    /** A date picked as "d-M-yyyy" as "yyyy-MM-dd", or the bound given when there is none. */
    private static String day(String picked, String none) {
        try {
            return picked.isEmpty() ? none : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("d-M-yyyy", Locale.US).parse(picked));
        } catch (ParseException e) {
            return none;
        }
    }

    /**
     * A store's or seller's part of an order as the sales screens read it: the customer's name,
     * dates and payment, the driver, the part's status, hand-over code (its shipment's), totals of
     * what is sold in it and the marketplace's commission on that (the country's percent in
     * "commissions"), and
     * for the details screens its store and products with their codes.
     */
    private JsonObject sale(JsonObject order, List<JsonObject> items, Req r, boolean details) {
        JsonObject view = new JsonObject();
        for (String key : new String[] {"id", "payment_type", "is_paid", "is_fast", "date", "from_time", "to_time", "created_at",
                "delivered_date", "f_name", "s_name", "mobile"}) {
            if (order.has(key)) {
                view.add(key, order.get(key));
            }
        }
        view.addProperty("customer_note", Db.str(order, "user_comment"));
        JsonObject shipment = shipment(order, items.get(0));
        view.addProperty("code", Db.str(shipment, "code"));
        view.addProperty("qr", Db.str(shipment, "qr"));
        JsonObject part = new JsonObject();
        JsonArray partItems = new JsonArray();
        double total = 0;
        for (JsonObject item : items) {
            partItems.add(item);
            total += Db.num(item, "status") <= 2 ? decimal(item, "price") * Db.num(item, "quantity") : 0;
        }
        part.add("items", partItems);
        view.addProperty("status", OrderRoutes.statusOf(part));
        double fees = decimal(shipment, "delivery_price") + decimal(shipment, "speed_fees");
        view.addProperty("total", OrderRoutes.money(total));
        view.addProperty("delivery_price", OrderRoutes.money(decimal(shipment, "delivery_price")));
        view.addProperty("speed_fees", OrderRoutes.money(decimal(shipment, "speed_fees")));
        view.addProperty("total_price", OrderRoutes.money(total + fees));
        for (JsonObject commission : Db.where(db.table("commissions"), "country_id", Db.num(order, "country_id"))) {
            view.addProperty("commission", OrderRoutes.money(total * decimal(commission, "percent") / 100));
        }
        JsonArray drivers = new JsonArray();
        if (Db.byId(db.users, Db.num(order, "driver_id")) != null) {
            drivers.add(db.customer(Db.byId(db.users, Db.num(order, "driver_id")), r));
        }
        view.add("driver", drivers);
        if (details) {
            JsonObject store = Db.byId(db.stores, Db.num(items.get(0), "store_id"));
            if (Db.num(items.get(0), "store_id") != 0 && store != null) {
                view.add("store", db.store(store, r));
            }
            JsonArray products = new JsonArray();
            for (JsonObject item : items) {
                products.add(product(item, r));
            }
            view.add("products", products);
        }
        return view;
    }

    /** The shipment of the order that holds the item (its store's, or its seller's). */
    private static JsonObject shipment(JsonObject order, JsonObject item) {
        for (JsonElement e : order.has("shipments") ? order.getAsJsonArray("shipments") : new JsonArray()) {
            JsonObject shipment = e.getAsJsonObject();
            if (Db.num(shipment, "store_id") == Db.num(item, "store_id")
                    && (Db.num(item, "store_id") != 0 || Db.num(shipment, "seller_id") == Db.num(item, "seller_id"))) {
                return shipment;
            }
        }
        return new JsonObject();
    }

    /** An ordered item as the app's Ads reads it: the product as it is now, with what was ordered, its status, action and hand-over code. */
    private JsonObject product(JsonObject item, Req r) {
        JsonObject product = Db.byId(db.products, Db.num(item, "product_id"));
        JsonObject view = product != null ? db.ad(product, r) : new JsonObject();
        if (product == null) {
            view.addProperty("id", Db.num(item, "product_id"));
            view.add("name", item.get("name"));
            view.add("image", item.get("image"));
        }
        view.addProperty("cart_id", Db.num(item, "id"));
        view.addProperty("quantity", Db.num(item, "quantity"));
        view.add("price", item.get("price"));
        view.addProperty("total_price", OrderRoutes.money(decimal(item, "price") * Db.num(item, "quantity")));
        JsonObject color = Db.str(item, "color_id").isEmpty() ? null : Db.byId(db.table("colors"), Db.num(item, "color_id"));
        JsonObject size = Db.str(item, "size_id").isEmpty() ? null : Db.byId(db.table("sizes"), Db.num(item, "size_id"));
        view.add("color_obj", color);
        view.add("size_obj", size);
        view.addProperty("customer_note", Db.str(item, "note"));
        view.addProperty("status", Db.num(item, "status"));
        view.addProperty("action", Db.num(item, "action"));
        view.addProperty("code", Db.str(item, "code"));
        view.addProperty("qr", Db.str(item, "qr"));
        return view;
    }

    private static double decimal(JsonObject o, String key) {
        try {
            return Double.parseDouble(Db.str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * POST order/action: an ordered item (cart_id, the item's id) is handled by its seller or
     * store owner, or by the order's driver. Action 1 (seller): a placed item is sold out (its
     * product has no more stock); action 2 (driver): an item not delivered yet is rejected, for
     * the reason in comment; action 4 (seller): an item the driver rejected has come back (its
     * quantity goes back to stock). The customer is told (OrderRoutes.setItemStatus).
     */
    JsonObject action(Req r) {
        JsonObject caller = db.caller(r);
        if (caller == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        for (JsonElement e : db.orders) {
            JsonObject order = e.getAsJsonObject();
            for (JsonElement i : items(order)) {
                JsonObject item = i.getAsJsonObject();
                int by = r.num("action") == 2 ? Db.num(order, "driver_id") : sellerOf(item);
                if (Db.num(item, "id") == r.num("cart_id") && by == Db.num(caller, "id")) {
                    return act(order, item, r, by);
                }
            }
        }
        return Reply.refuse(404, "No such product among your sales.");
    }

    private JsonObject act(JsonObject order, JsonObject item, Req r, int byUserId) {
        int action = r.num("action");
        JsonObject product = Db.byId(db.products, Db.num(item, "product_id"));
        if (action == 1 && Db.num(item, "status") == 0 && Db.num(item, "action") == 0) {
            if (product != null) {
                product.addProperty("quantity", 0);
            }
            item.addProperty("action", 1);
            OrderRoutes.setItemStatus(db, order, item, 3, byUserId);
            return Reply.done("The product is marked sold out.");
        }
        if (action == 2 && Db.num(item, "status") <= 1 && Db.num(item, "action") == 0) {
            item.addProperty("action", 2);
            item.addProperty("comment", r.text("comment").trim());
            OrderRoutes.setItemStatus(db, order, item, 4, byUserId);
            return Reply.done("The product has been rejected.");
        }
        if (action == 4 && (Db.num(item, "action") == 2 || Db.num(item, "action") == 3)) {
            if (product != null) {
                product.addProperty("quantity", Db.num(product, "quantity") + Db.num(item, "quantity"));
            }
            item.addProperty("action", 4);
            OrderRoutes.setItemStatus(db, order, item, 5, byUserId);
            return Reply.done("The returned product has been received.");
        }
        return Reply.refuse(422, "This product can't be changed now.");
    }

    /** Who sells an ordered item: its store's owner, or its individual seller. */
    private int sellerOf(JsonObject item) {
        JsonObject store = Db.byId(db.stores, Db.num(item, "store_id"));
        return Db.num(item, "store_id") != 0 ? (store != null ? Db.num(store, "user_id") : 0) : Db.num(item, "seller_id");
    }

    private static JsonArray items(JsonObject order) {
        return order.has("items") ? order.getAsJsonArray("items") : new JsonArray();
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
