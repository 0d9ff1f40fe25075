/*
 * Stand-in for the marketplace server, which can't be had: the driver's side of the orders. The
 * driver collects each shipment of an order (a store's, or an individual seller's) with the code
 * its store or seller shows, whole or item by item, and hands it over with the code the customer
 * shows: a shipment's or an item's code_customer, or the order's own code for all of it. Each
 * step moves the items along (OrderRoutes.setItemStatus: 1 collected, 2 delivered), which the
 * customer's, the seller's and the store's order screens then show. An order stays unpaid in the
 * driver's lists until he hands in the receipt of its payment.
 */
package com.zallatra.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes of the driver's orders, his paid and unpaid cash, his earnings and the drivers'
 * locations. The order must be the caller's (its driver_id), else "No such order." (404).
 */
final class DriverRoutes {

    /** Orders a page of the paid and unpaid lists, locations a page of the map's list. */
    private static final int ORDERS_PAGE = 10;
    private static final int LOCATIONS_PAGE = 20;
    private static final String NO_ORDER = "No such order.";
    /** Order fields a driver's list never shows: the hand-over codes and what holds them. */
    private static final List<String> HIDDEN = Arrays.asList("code", "qr", "items", "shipments");

    private final Db db;

    DriverRoutes(Db db) {
        this.db = db;
    }

    // ---- collecting ---------------------------------------------------------------------------

    /** POST driver/store-scan: collects a store's shipment with the store's code (seller_id: the store's id). */
    JsonObject storeScan(Req r) {
        db.signedIn(r, r.num("driver_id"));
        return collect(r, true);
    }

    /** POST driver/seller-scan: collects an individual seller's shipment with the seller's code. */
    JsonObject sellerScan(Req r) {
        return collect(r, false);
    }

    private JsonObject collect(Req r, boolean store) {
        JsonObject order = mine(r);
        JsonObject shipment = order == null ? null : shipment(order, r.num("seller_id"), store);
        if (shipment == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        if (!same(r.text("code"), Db.str(shipment, "code"))) {
            return Reply.refuse(422, "Wrong code: this is not the " + (store ? "store's" : "seller's") + " code for order #" + Db.num(order, "id") + ".");
        }
        int moved = move(r, order, shipment, 0, 1);
        return moved == 0 ? Reply.refuse(422, "Everything here has been collected already.")
                : Reply.done(moved + " product(s) collected.");
    }

    /** POST driver/shipment-product: collects one item (cart_id) of a store's or seller's shipment with the item's code. */
    JsonObject collectItem(Req r) {
        JsonObject order = mine(r);
        JsonObject item = order == null ? null : item(order, r.num("cart_id"), r.num("seller_id"));
        if (item == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        if (!same(r.text("code"), Db.str(item, "code"))) {
            return Reply.refuse(422, "Wrong code: this is not the code of " + Db.str(item, "name") + ".");
        }
        if (Db.num(item, "status") != 0) {
            return Reply.refuse(422, Db.str(item, "name") + " has been collected already.");
        }
        OrderRoutes.setItemStatus(db, order, item, 1, Db.num(db.caller(r), "id"));
        return Reply.done(Db.str(item, "name") + " collected.");
    }

    // ---- delivering ---------------------------------------------------------------------------

    /** POST driver/user-scan: delivers what was collected of one shipment with its code_customer. */
    JsonObject deliverShipment(Req r) {
        db.signedIn(r, r.num("driver_id"));
        JsonObject order = mine(r);
        // The app sends a store's id, or an individual seller's, as seller_id here.
        JsonObject shipment = order == null ? null : shipment(order, r.num("seller_id"), true);
        shipment = order == null || shipment != null ? shipment : shipment(order, r.num("seller_id"), false);
        if (shipment == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        if (!same(r.text("code"), Db.str(shipment, "code_customer"))) {
            return Reply.refuse(422, "Wrong code: this is not the customer's code for this delivery.");
        }
        int moved = move(r, order, shipment, 1, 2);
        return moved == 0 ? Reply.refuse(422, "Nothing here has been collected to deliver.") : Reply.done(moved + " product(s) delivered.");
    }

    /**
     * POST driver/deliver-product: delivers one collected item with its code_customer; the
     * multipart variant brings a photo of the hand-over (part "image"), kept with the item.
     */
    JsonObject deliverItem(Req r) {
        db.signedIn(r, r.num("driver_id"));
        JsonObject order = mine(r);
        JsonObject item = order == null ? null : item(order, r.num("cart_id"), r.num("seller_id"));
        if (item == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        if (!same(r.text("code"), Db.str(item, "code_customer"))) {
            return Reply.refuse(422, "Wrong code: this is not the customer's code for " + Db.str(item, "name") + ".");
        }
        if (Db.num(item, "status") != 1) {
            return Reply.refuse(422, Db.str(item, "name") + (Db.num(item, "status") == 0 ? " has not been collected yet." : " can't be delivered."));
        }
        Req.Upload image = r.files.get("image");
        if (image != null) {
            item.addProperty("delivery_image", db.saveImage("deliveries", image));
        }
        OrderRoutes.setItemStatus(db, order, item, 2, Db.num(db.caller(r), "id"));
        return Reply.done(Db.str(item, "name") + " delivered.");
    }

    /** POST driver/deliver-order: delivers the whole order with its own code, once everything in it is collected. */
    JsonObject deliverOrder(Req r) {
        JsonObject order = mine(r);
        if (order == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        if (!same(r.text("code"), Db.str(order, "code"))) {
            return Reply.refuse(422, "Wrong code: this is not the code of order #" + Db.num(order, "id") + ".");
        }
        int collected = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            int status = Db.num(e.getAsJsonObject(), "status");
            if (status == 0) {
                return Reply.refuse(422, "Collect every product of order #" + Db.num(order, "id") + " first.");
            }
            collected += status == 1 ? 1 : 0;
        }
        if (collected == 0) {
            return Reply.refuse(422, "Order #" + Db.num(order, "id") + " has nothing left to deliver.");
        }
        for (JsonElement e : order.getAsJsonArray("items")) {
            if (Db.num(e.getAsJsonObject(), "status") == 1) {
                OrderRoutes.setItemStatus(db, order, e.getAsJsonObject(), 2, Db.num(db.caller(r), "id"));
            }
        }
        return Reply.done("Order #" + Db.num(order, "id") + " delivered.");
    }

    /** The caller's order of the request's order_id (HTTP 401 without a token), or null. */
    private JsonObject mine(Req r) {
        JsonObject caller = db.caller(r);
        if (caller == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        JsonObject order = Db.byId(db.orders, r.num("order_id"));
        return order != null && Db.num(order, "driver_id") == Db.num(caller, "id") ? order : null;
    }

    /** The order's shipment of this store, or (store false) of this individual seller. */
    private static JsonObject shipment(JsonObject order, int id, boolean store) {
        for (JsonElement e : order.getAsJsonArray("shipments")) {
            JsonObject shipment = e.getAsJsonObject();
            if (store ? Db.num(shipment, "store_id") == id : Db.num(shipment, "store_id") == 0 && Db.num(shipment, "seller_id") == id) {
                return shipment;
            }
        }
        return null;
    }

    /** The order's item (its id is the app's cart_id) of the shipment of this store or individual seller. */
    private static JsonObject item(JsonObject order, int itemId, int storeOrSeller) {
        JsonObject item = Db.byId(order.getAsJsonArray("items"), itemId);
        boolean ofIt = item != null && (Db.num(item, "store_id") != 0 ? Db.num(item, "store_id") == storeOrSeller : Db.num(item, "seller_id") == storeOrSeller);
        return ofIt ? item : null;
    }

    /** Moves the shipment's items from one status to the next; how many moved. */
    private int move(Req r, JsonObject order, JsonObject shipment, int from, int to) {
        int moved = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            boolean ofIt = Db.num(shipment, "store_id") != 0 ? Db.num(item, "store_id") == Db.num(shipment, "store_id")
                    : Db.num(item, "store_id") == 0 && Db.num(item, "seller_id") == Db.num(shipment, "seller_id");
            if (ofIt && Db.num(item, "status") == from) {
                OrderRoutes.setItemStatus(db, order, item, to, Db.num(db.caller(r), "id"));
                moved++;
            }
        }
        return moved;
    }

    private static boolean same(String typed, String code) {
        return !code.isEmpty() && typed.trim().equalsIgnoreCase(code);
    }

    // ---- cash ---------------------------------------------------------------------------------

    /** POST driver/paid: my orders whose payment has been handed in, by payment type (2 all) and date, with their total. */
    JsonObject paid(Req r) {
        return sales(r, true);
    }

    /** POST driver/unpaid: my orders whose payment I have not handed in yet, by payment type (2 all) and date, with their total. */
    JsonObject unpaid(Req r) {
        return sales(r, false);
    }

    private JsonObject sales(Req r, boolean paid) {
        JsonObject driver = db.signedIn(r, r.num("driver_id"));
        String from = day(r.text("start_date"));
        String to = day(r.text("end_date"));
        List<JsonObject> found = new ArrayList<>();
        double total = 0;
        List<JsonObject> mine = Db.where(db.orders, "driver_id", Db.num(driver, "id"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject order = mine.get(i);
            String created = Db.str(order, "created_at");
            created = created.length() >= 10 ? created.substring(0, 10) : created;
            if ((Db.num(order, "is_paid") == 1) == paid
                    && (r.num("payment_type") == 2 || Db.num(order, "payment_type") == r.num("payment_type"))
                    && (from.isEmpty() || created.compareTo(from) >= 0) && (to.isEmpty() || created.compareTo(to) <= 0)) {
                found.add(row(order, r));
                total += decimal(order, "total_price");
            }
        }
        JsonObject response = new JsonObject();
        response.add("orders", Db.page(found, r.num("page"), ORDERS_PAGE));
        response.addProperty("total", OrderRoutes.money(total));
        return Reply.ok(response);
    }

    /**
     * POST driver/checkout (multipart, part "image"): the receipt of the payment handed in for one
     * of my unpaid orders, which marks it paid.
     */
    JsonObject receipt(Req r) {
        db.signedIn(r, r.num("driver_id"));
        JsonObject order = mine(r);
        if (order == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        Req.Upload image = r.files.get("image");
        if (image == null) {
            return Reply.refuse(422, "Attach a photo of the receipt.");
        }
        if (Db.num(order, "is_paid") == 1) {
            return Reply.refuse(422, "Order #" + Db.num(order, "id") + " has been paid already.");
        }
        order.addProperty("receipt", db.saveImage("receipts", image));
        order.addProperty("is_paid", 1);
        order.addProperty("paid_at", Db.now());
        return Reply.done("The receipt of order #" + Db.num(order, "id") + " has been received.");
    }

    /**
     * GET driver/calculator: my earnings from my delivered orders: the cash handed in (paid) and
     * held (unpaid) with their counts, my profit on each (the delivery and fast-delivery fees) and
     * all my profit.
     */
    JsonObject calculator(Req r) {
        JsonObject driver = db.signedIn(r, r.num("driver_id"));
        double[] cash = new double[2];
        double[] profit = new double[2];
        int[] count = new int[2];
        for (JsonObject order : Db.where(db.orders, "driver_id", Db.num(driver, "id"))) {
            if (Db.num(order, "status") == 2) {
                int paid = Db.num(order, "is_paid") == 1 ? 1 : 0;
                cash[paid] += decimal(order, "total_price");
                profit[paid] += decimal(order, "delivery_price") + decimal(order, "speed_fees");
                count[paid]++;
            }
        }
        JsonObject view = new JsonObject();
        view.addProperty("total_paid", OrderRoutes.money(cash[1]));
        view.addProperty("total_paid_transaction", String.valueOf(count[1]));
        view.addProperty("total_profit_paid", OrderRoutes.money(profit[1]));
        view.addProperty("total_unpaid", OrderRoutes.money(cash[0]));
        view.addProperty("total_unpaid_transaction", String.valueOf(count[0]));
        view.addProperty("total_profit_unpaid", OrderRoutes.money(profit[0]));
        view.addProperty("total", OrderRoutes.money(profit[0] + profit[1]));
        view.addProperty("transactions", String.valueOf(count[0] + count[1]));
        return Reply.ok(view);
    }

    /** An order as the driver's lists read it: without its codes, with its address and customer. */
    private JsonObject row(JsonObject order, Req r) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : order.entrySet()) {
            if (!HIDDEN.contains(field.getKey())) {
                view.add(field.getKey(), field.getValue());
            }
        }
        view.add("address", db.address(order.has("address") && order.get("address").isJsonObject() ? order.getAsJsonObject("address") : new JsonObject(), r));
        JsonObject customer = Db.byId(db.users, Db.num(order, "user_id"));
        if (customer != null) {
            view.add("user", db.customer(customer, r));
        }
        return view;
    }

    /** A date as the app sends it ("5-3-2024", day first) as "2024-03-05", or "" when there is none. */
    private static String day(String text) {
        try {
            SimpleDateFormat sent = new SimpleDateFormat("d-M-yyyy", Locale.US);
            sent.setLenient(false);
            return text.trim().isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(sent.parse(text.trim()));
        } catch (ParseException e) {
            return "";
        }
    }

    private static double decimal(JsonObject o, String key) {
        try {
            return Double.parseDouble(Db.str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- locations ----------------------------------------------------------------------------

    /** GET driver/locations: the positions the drivers of the country have sent, newest first, twenty a page. */
    JsonObject locations(Req r) {
        if (db.caller(r) == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        List<JsonObject> found = new ArrayList<>();
        for (int i = db.locations.size() - 1; i >= 0; i--) {
            JsonObject location = db.locations.get(i).getAsJsonObject();
            JsonObject driver = Db.byId(db.users, Db.num(location, "driver_id"));
            if (driver != null && Db.num(driver, "country_id") == r.num("country_id")) {
                found.add(location);
            }
        }
        return Reply.ok(Db.page(found, r.num("page"), LOCATIONS_PAGE));
    }
}
