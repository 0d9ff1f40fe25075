/*
 * Stand-in for the marketplace server, which can't be had: the cart, checkout and the orders it
 * places, with their hand-over codes and report threads.
 *
 * The one order flow of the app. The cart ("carts": {id, user_id, product_id, quantity, color_id,
 * size_id, note}) is priced for a delivery address by calc_delivery and placed by checkout, which
 * takes the stock and empties the cart. An order ("orders") is:
 *   {id, user_id (the customer), driver_id, country_id, address (a copy of the delivery address),
 *    payment_type (0 cash on delivery, 1 online), is_paid, status, created_at, delivered_date,
 *    code and qr (the order's hand-over code for the customer, and the path of its QR image),
 *    is_fast, date, from_time, to_time, f_name, s_name, mobile, user_comment, coupon,
 *    coupon_value, redeemed_points, points_redeem_price (their value), reward_points (earned),
 *    total (products), delivery_price, speed_fees, vat_amount, service_amount, total_price,
 *    shipments: [{store_id (0 for an individual seller), seller_id, code, qr, code_customer,
 *                 qr_customer, delivery_price, speed_fees}],
 *    items: [{id, product_id, name, image, seller_id, store_id, quantity, price, color_id, size_id,
 *             note, status, action, code, qr, code_customer, qr_customer, delivered_date}]}.
 * It is split into one shipment per store and one per individual seller: the driver collects a
 * shipment with its (or an item's) code, which its store or seller shows, and hands it over with
 * its (or an item's) code_customer, or the whole order with the order's code, which the customer
 * shows. Each code has a QR image under the image base (images/qr/CODE.png). The order goes to a
 * driver of the customer's country.
 * Item status: 0 placed, 1 collected by the driver, 2 delivered, 3 sold out (order/action 1, the
 * seller or store), 4 rejected by the driver (order/action 2), 5 returned and received back
 * (order/action 4), 6 cancelled; action is the last order/action on the item (0 none). The order's
 * status follows its items (statusOf): the lowest of 0-2 among them, else the first item's.
 * Notifications: "order" to the customer, "store_order" to a store's owner, "user_order" to an
 * individual seller, "driver_order" to the driver (setItemStatus tells the customer of a change);
 * a report to the other side of its thread ("order_report", "product_order_report").
 * Reports ("order_reports": {id, order_id, product_id (0: the whole order), user_id, admin_id,
 * comment, image, is_seen, created_at}) are threads with support about an order or one product.
 * Delivery ("delivery", one per country): fees by city or region (region_id 0: the whole city; an
 * address where neither is listed gets no delivery, and products there are not collected), vat
 * (percent), service_amount, fast delivery (fast_price, fast_days), the time slots, is_cash,
 * points_rate (currency for one reward point) and a note. Coupons ("coupons"): a percent off the
 * products up to max_value, until expire_at. Reward points: a customer holds the points of their
 * delivered orders less those redeemed; they are redeemed at the rate of the highest "rewards" tier
 * they reach.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Routes of the cart, checkout, the customer's orders and their reports. */
final class OrderRoutes {

    /** Orders a page of my orders, and messages a page of a report thread. */
    private static final int ORDERS_PAGE = 10;
    private static final int THREAD_PAGE = 30;
    private static final String NO_ORDER = "No such order.";
    private static final String GONE = "This product is no longer in your cart.";

    private final Db db;

    OrderRoutes(Db db) {
        this.db = db;
        // The seeded orders get what they lack: their shipments, codes and QR images.
        for (JsonElement e : db.orders) {
            codes(e.getAsJsonObject());
        }
    }

    // ---- cart ---------------------------------------------------------------------------------

    /** GET cart: the signed-in user's cart, priced. */
    JsonObject cart(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        return Reply.ok(cartView(Db.where(db.carts, "user_id", Db.num(user, "id")), r));
    }

    /** POST cart/offline: a guest's cart, sent as a JSON list of lines, priced. */
    JsonObject offline(Req r) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : lines(r.text("products"))) {
            lines.add(e.getAsJsonObject());
        }
        return Reply.ok(cartView(lines, r));
    }

    /** POST cart/add: one product with its colour, size, quantity and note. */
    JsonObject add(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        String refused = addLine(user, r.num("product_id"), r.num("quantity"), r.text("color_id"), r.text("size_id"), r.text("note"));
        return refused == null ? Reply.done("The product has been added to your cart.") : Reply.refuse(422, refused);
    }

    /** POST cart/add-bulk: the lines of a guest's cart or of a past order; those that can't be had are left out. */
    JsonObject addBulk(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        String refused = null;
        int added = 0;
        for (JsonElement e : lines(r.text("products"))) {
            JsonObject line = e.getAsJsonObject();
            String why = addLine(user, Db.num(line, "product_id"), Db.num(line, "quantity"), Db.str(line, "color_id"),
                    Db.str(line, "size_id"), Db.str(line, "note"));
            added += why == null ? 1 : 0;
            refused = why == null ? refused : why;
        }
        if (added == 0 && refused != null) {
            return Reply.refuse(422, refused);
        }
        return Reply.done(refused == null ? "The products have been added to your cart." : "Some products could not be added: " + refused);
    }

    /** POST cart/edit: a new quantity for one of the caller's lines, within the stock. */
    JsonObject edit(Req r) {
        JsonObject line = ownLine(r, r.num("cart_id"));
        if (line == null) {
            return Reply.refuse(404, GONE);
        }
        JsonObject product = Db.byId(db.products, Db.num(line, "product_id"));
        int quantity = r.num("quantity");
        int stock = product == null ? 0 : stock(product, Db.str(line, "color_id"), Db.str(line, "size_id"));
        if (quantity < 1 || quantity > stock) {
            return Reply.refuse(422, stock < 1 ? "This product is sold out." : "Only " + stock + " left in stock.");
        }
        line.addProperty("quantity", quantity);
        return Reply.done("Your cart has been updated.");
    }

    /** POST cart/delete. */
    JsonObject delete(Req r) {
        db.signedIn(r, r.num("user_id"));
        JsonObject line = ownLine(r, r.num("cart_id"));
        if (line == null) {
            return Reply.refuse(404, GONE);
        }
        db.carts.remove(line);
        return Reply.done("The product has been removed from your cart.");
    }

    /** POST cart/delete-bulk: the lines of one group of the checkout, as a JSON list of line ids. */
    JsonObject deleteBulk(Req r) {
        db.signedIn(r, r.num("user_id"));
        for (JsonElement id : lines(r.text("products"))) {
            db.carts.remove(ownLine(r, id.getAsInt()));
        }
        return Reply.done("The products have been removed from your cart.");
    }

    /** The caller's cart line with this id, or null (HTTP 401 without a token). */
    private JsonObject ownLine(Req r, int id) {
        JsonObject user = db.caller(r);
        if (user == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        JsonObject line = Db.byId(db.carts, id);
        return line != null && Db.num(line, "user_id") == Db.num(user, "id") ? line : null;
    }

    /** Adds a line (or more of the same line), or returns why not. */
    private String addLine(JsonObject user, int productId, int quantity, String colorId, String sizeId, String note) {
        JsonObject product = Db.byId(db.products, productId);
        if (product == null || Db.num(product, "status") != 1) {
            return "This product is no longer available.";
        }
        if (Db.num(product, "user_id") == Db.num(user, "id")) {
            return "You can't buy your own product.";
        }
        if (Db.num(product, "is_online") != 1) {
            return Db.local(product, "name", "en") + " is sold in person only; contact the seller.";
        }
        JsonObject category = db.category(Db.num(product, "category_id"), "en");
        JsonObject color = option(product, colorId, null);
        if (color == null && colorId.isEmpty() && category != null && Db.num(category, "is_color") != 0 && stocks(product).size() > 0) {
            return "Choose a colour.";
        }
        if (color != null && sizeId.isEmpty() && category != null && Db.num(category, "is_size") != 0 && sizes(color).size() > 0) {
            return "Choose a size.";
        }
        JsonObject line = null;
        for (JsonObject mine : Db.where(db.carts, "user_id", Db.num(user, "id"))) {
            if (Db.num(mine, "product_id") == productId && Db.str(mine, "color_id").equals(colorId) && Db.str(mine, "size_id").equals(sizeId)) {
                line = mine;
            }
        }
        int wanted = Math.max(1, quantity) + (line == null ? 0 : Db.num(line, "quantity"));
        int stock = stock(product, colorId, sizeId);
        if (wanted > stock) {
            return stock < 1 ? Db.local(product, "name", "en") + " is sold out." : "Only " + stock + " of " + Db.local(product, "name", "en") + " left in stock.";
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("id", Db.nextId(db.carts));
            line.addProperty("user_id", Db.num(user, "id"));
            line.addProperty("product_id", productId);
            line.addProperty("color_id", colorId);
            line.addProperty("size_id", sizeId);
            db.carts.add(line);
        }
        line.addProperty("quantity", wanted);
        line.addProperty("note", note);
        return null;
    }

    /** A cart as the app's CartRepResponse reads it: its lines, total, fast delivery, cash and the time slots. */
    private JsonObject cartView(List<JsonObject> lines, Req r) {
        JsonArray cart = new JsonArray();
        double total = 0;
        for (JsonObject line : lines) {
            JsonObject product = Db.byId(db.products, Db.num(line, "product_id"));
            if (product != null) {
                JsonObject view = lineView(line, product, r);
                total += Double.parseDouble(Db.str(view, "total_price"));
                cart.add(view);
            }
        }
        JsonObject delivery = delivery(r.num("country_id"));
        JsonObject out = new JsonObject();
        out.add("cart", cart);
        out.addProperty("total", money(total));
        out.addProperty("fast_price", Db.str(delivery, "fast_price"));
        out.addProperty("fast_days", Db.str(delivery, "fast_days"));
        out.addProperty("is_cash", Db.num(delivery, "is_cash"));
        out.add("times", delivery.has("times") ? delivery.get("times") : new JsonArray());
        return out;
    }

    /** A cart line as the app's Cart reads it. */
    private JsonObject lineView(JsonObject line, JsonObject product, Req r) {
        int quantity = Math.max(1, Db.num(line, "quantity"));
        JsonObject view = new JsonObject();
        view.addProperty("id", Db.num(line, "id"));
        view.addProperty("product_id", Db.num(product, "id"));
        view.add("product", db.ad(product, r));
        view.addProperty("quantity", quantity);
        view.addProperty("total_price", money(price(product) * quantity));
        view.addProperty("note", Db.str(line, "note"));
        view.add("color_obj", colorView(Db.str(line, "color_id"), r.lang()));
        view.add("size_obj", sizeView(Db.str(line, "size_id"), r.lang()));
        return view;
    }

    // ---- pricing and checkout -----------------------------------------------------------------

    /** POST calc_delivery: the cart priced for an address, with fast delivery, a coupon and reward points. */
    JsonObject calcDelivery(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        try {
            return Reply.ok(price(user, r).view);
        } catch (Refusal refusal) {
            return Reply.refuse(refusal.code, refusal.getMessage());
        }
    }

    /**
     * POST checkout: places the cart as an order when it is paid in cash on delivery. An online
     * payment can't be taken here: it is answered unpaid and nothing is placed.
     */
    JsonObject checkout(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        try {
            Priced priced = price(user, r);
            if (priced.groups.isEmpty()) {
                return Reply.refuse(422, "Your cart is empty.");
            }
            if (priced.address == null) {
                return Reply.refuse(422, "Choose a delivery address.");
            }
            if (priced.error != null) {
                return Reply.refuse(422, priced.error);
            }
            if (r.num("is_fast") == 1 && r.text("date").isEmpty()) {
                return Reply.refuse(422, "Choose a delivery date for fast delivery.");
            }
            if (r.num("payment_type") == 1) {
                return Reply.refuse(402, "Online payment is not available: your order has not been placed and your cart is kept. "
                        + "Choose cash on delivery to place it.");
            }
            if (r.num("payment_type") != 0) {
                return Reply.refuse(422, "Choose a payment method.");
            }
            return Reply.ok(place(user, priced, r));
        } catch (Refusal refusal) {
            return Reply.refuse(refusal.code, refusal.getMessage());
        }
    }

    /** The cart of one user priced for the request's address, fast flag, coupon and points. */
    private static final class Priced {
        JsonObject view;
        JsonObject address;
        JsonObject delivery;
        /** Group key ("s" + store id, or "r" + the region of individual sellers' products) → its lines. */
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        /** The delivery fee of each group to the address. */
        double fee;
        /** Why the cart can't be placed as it is (a product sold out, a place not collected from), or null. */
        String error;
    }

    /** A refusal that pricing gives (a code and what the screen shows). */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private Priced price(JsonObject user, Req r) {
        Priced p = new Priced();
        int me = Db.num(user, "id");
        String lang = r.lang();
        p.delivery = delivery(r.num("country_id"));
        if (r.num("address_id") != 0) {
            JsonObject address = Db.byId(db.table("addresses"), r.num("address_id"));
            if (address == null || Db.num(address, "user_id") != me) {
                throw new Refusal(422, "No such address.");
            }
            p.address = address;
            p.fee = fee(p.delivery, address);
            if (p.fee < 0) {
                JsonObject place = db.place(Db.num(address, "country_id"), Db.num(address, "region_id"), lang);
                place = place == null ? db.place(Db.num(address, "country_id"), Db.num(address, "city_id"), lang) : place;
                throw new Refusal(404, "Sorry, we don't deliver to " + (place == null ? "this address" : Db.str(place, "name")) + " yet.");
            }
        }
        double products = 0;
        Map<String, JsonObject> groupViews = new LinkedHashMap<>();
        JsonArray stores = new JsonArray();
        JsonArray regions = new JsonArray();
        for (JsonObject line : Db.where(db.carts, "user_id", me)) {
            JsonObject product = Db.byId(db.products, Db.num(line, "product_id"));
            if (product == null) {
                continue;
            }
            int storeId = Db.num(product, "store_id");
            String key = storeId != 0 ? "s" + storeId : "r" + Db.num(product, "region_id");
            JsonObject group = groupViews.get(key);
            if (group == null) {
                group = new JsonObject();
                JsonObject store = Db.byId(db.stores, storeId);
                JsonObject region = db.place(Db.num(product, "country_id"), Db.num(product, "region_id"), lang);
                group.addProperty("id", storeId != 0 ? storeId : Db.num(product, "region_id"));
                group.addProperty("name", store != null ? Db.local(store, "name", lang) : region == null ? "" : Db.str(region, "name"));
                group.addProperty("delivery_price", money(Math.max(p.fee, 0)));
                group.addProperty("fast_delivery", Db.str(p.delivery, "fast_price"));
                group.add("products", new JsonArray());
                JsonObject pickup = store != null ? store : product;
                if (fee(p.delivery, pickup) < 0) {
                    JsonObject from = db.place(Db.num(pickup, "country_id"), Db.num(pickup, "region_id"), lang);
                    p.error = "We don't collect from " + (from == null ? "there" : Db.str(from, "name")) + " yet; remove these products to check out.";
                    group.addProperty("delivery_error", p.error);
                }
                groupViews.put(key, group);
                p.groups.put(key, new ArrayList<>());
                (storeId != 0 ? stores : regions).add(group);
            }
            p.groups.get(key).add(line);
            int quantity = Math.max(1, Db.num(line, "quantity"));
            products += price(product) * quantity;
            JsonObject ad = db.ad(product, r);
            ad.addProperty("cart_id", Db.num(line, "id"));
            ad.addProperty("quantity", quantity);
            ad.addProperty("total_price", money(price(product) * quantity));
            ad.addProperty("customer_note", Db.str(line, "note"));
            ad.addProperty("color_id", Db.str(line, "color_id"));
            ad.addProperty("size_id", Db.str(line, "size_id"));
            ad.add("color_obj", colorView(Db.str(line, "color_id"), lang));
            ad.add("size_obj", sizeView(Db.str(line, "size_id"), lang));
            int stock = Db.num(product, "status") == 1 ? stock(product, Db.str(line, "color_id"), Db.str(line, "size_id")) : 0;
            if (stock < quantity) {
                String error = stock < 1 ? Db.local(product, "name", lang) + " is sold out; remove it to check out."
                        : "Only " + stock + " of " + Db.local(product, "name", lang) + " left; remove it to check out.";
                ad.addProperty("delivery_error", error);
                p.error = error;
            }
            group.getAsJsonArray("products").add(ad);
        }
        int groups = groupViews.size();
        double delivery = p.address == null ? 0 : p.fee * groups;
        double fast = r.num("is_fast") == 1 ? decimal(p.delivery, "fast_price") * groups : 0;
        double vat = round(products * decimal(p.delivery, "vat") / 100);
        double service = groups == 0 ? 0 : decimal(p.delivery, "service_amount");

        JsonObject view = new JsonObject();
        double coupon = coupon(r.text("coupon").trim(), products, r.num("country_id"), view);
        int balance = balance(me);
        double redeemed = redeem(r.num("points"), balance, products - coupon, r.num("country_id"), view);
        double total = Math.max(0, products + delivery + fast + vat + service - coupon - redeemed);
        view.addProperty("total", money(products));
        view.addProperty("total_delivery", money(delivery));
        view.addProperty("total_fast", money(fast));
        view.addProperty("fast_days", Db.str(p.delivery, "fast_days"));
        view.addProperty("vat_amount", money(vat));
        view.addProperty("service_amount", money(service));
        view.addProperty("total_price", money(total));
        view.addProperty("balance_points", balance);
        view.addProperty("total_points", String.valueOf(balance));
        view.addProperty("reward_points", String.valueOf(earned(products, p.delivery)));
        view.addProperty("note", Db.local(p.delivery, "note", lang));
        view.add("stores", stores);
        view.add("regions", regions);
        p.view = view;
        return p;
    }

    /** The coupon's discount on the products (0 without one), with its message for the screen. */
    private double coupon(String code, double products, int countryId, JsonObject view) {
        double value = 0;
        String message = "";
        if (!code.isEmpty()) {
            JsonObject coupon = null;
            for (JsonObject c : Db.where(db.table("coupons"), "country_id", countryId)) {
                coupon = Db.str(c, "code").equalsIgnoreCase(code) ? c : coupon;
            }
            if (coupon == null) {
                message = "The coupon " + code + " is not valid.";
            } else if (Db.str(coupon, "expire_at").compareTo(Db.now()) < 0) {
                message = "The coupon " + code + " has expired.";
            } else {
                value = round(Math.min(products * decimal(coupon, "percent") / 100, decimal(coupon, "max_value")));
                message = "The coupon " + Db.str(coupon, "code") + " takes " + money(value) + " off your order.";
            }
        }
        view.addProperty("coupon_value", money(value));
        view.addProperty("coupon_message", message);
        return value;
    }

    /** What the points redeem (0 without them), with the rate and the message for the screen. */
    private double redeem(int points, int balance, double limit, int countryId, JsonObject view) {
        JsonObject first = null;
        JsonObject tier = null;
        for (JsonObject reward : Db.where(db.table("rewards"), "country_id", countryId)) {
            first = first == null || decimal(reward, "points") < decimal(first, "points") ? reward : first;
            if (decimal(reward, "points") <= points && (tier == null || decimal(reward, "points") > decimal(tier, "points"))) {
                tier = reward;
            }
        }
        view.addProperty("redeem_points", first == null ? "0" : Db.str(first, "points"));
        view.addProperty("redeem_value", first == null ? "0" : Db.str(first, "price"));
        double value = 0;
        String message = "";
        if (points > balance) {
            message = "You have only " + balance + " points.";
        } else if (points > 0 && tier == null) {
            message = first == null ? "Points can't be redeemed here yet." : "Redeem at least " + Db.str(first, "points") + " points.";
        } else if (points > 0) {
            value = round(Math.min(limit, points * decimal(tier, "price") / decimal(tier, "points")));
            message = points + " points take " + money(value) + " off your order.";
        }
        view.addProperty("redeemed_points", value > 0 ? String.valueOf(points) : "0");
        view.addProperty("redeemed_value", money(value));
        view.addProperty("redeem_message", message);
        return value;
    }

    /** A customer's reward points: those of their delivered orders, less those redeemed. */
    private int balance(int userId) {
        int points = 0;
        for (JsonObject order : Db.where(db.orders, "user_id", userId)) {
            points += (statusOf(order) == 2 ? Db.num(order, "reward_points") : 0) - Db.num(order, "redeemed_points");
        }
        return Math.max(0, points);
    }

    private static int earned(double products, JsonObject delivery) {
        double rate = decimal(delivery, "points_rate");
        return rate > 0 ? (int) (products / rate) : 0;
    }

    /** Places the priced cart: the order with its shipments and codes, the stock taken, the cart emptied, everyone told. */
    private JsonObject place(JsonObject user, Priced p, Req r) {
        int me = Db.num(user, "id");
        JsonObject view = p.view;
        JsonObject order = new JsonObject();
        int id = Db.nextId(db.orders);
        order.addProperty("id", id);
        order.addProperty("user_id", me);
        order.addProperty("driver_id", driver(r.num("country_id")));
        order.addProperty("country_id", r.num("country_id"));
        order.add("address", p.address.deepCopy());
        order.addProperty("payment_type", 0);
        order.addProperty("is_paid", 0);
        order.addProperty("status", 0);
        order.addProperty("created_at", Db.now());
        for (String key : new String[] {"date", "from_time", "to_time", "f_name", "s_name", "mobile", "user_comment"}) {
            order.addProperty(key, r.text(key));
        }
        order.addProperty("is_fast", r.num("is_fast") == 1 ? 1 : 0);
        order.addProperty("coupon", Db.str(view, "coupon_value").equals("0") ? "" : r.text("coupon").trim());
        order.addProperty("coupon_value", Db.str(view, "coupon_value"));
        order.addProperty("redeemed_points", Db.num(view, "redeemed_points"));
        order.addProperty("points_redeem_price", Db.str(view, "redeemed_value"));
        order.addProperty("reward_points", Db.num(view, "reward_points"));
        for (String key : new String[] {"total", "vat_amount", "service_amount", "total_price"}) {
            order.add(key, view.get(key));
        }
        order.add("delivery_price", view.get("total_delivery"));
        order.add("speed_fees", view.get("total_fast"));
        JsonArray shipments = new JsonArray();
        JsonArray items = new JsonArray();
        int itemId = nextItemId();
        for (List<JsonObject> group : p.groups.values()) {
            for (JsonObject line : group) {
                JsonObject product = Db.byId(db.products, Db.num(line, "product_id"));
                JsonObject item = new JsonObject();
                item.addProperty("id", itemId++);
                item.addProperty("product_id", Db.num(product, "id"));
                item.addProperty("name", Db.local(product, "name", "en"));
                item.addProperty("image", Db.str(product, "image"));
                item.addProperty("seller_id", Db.num(product, "user_id"));
                item.addProperty("store_id", Db.num(product, "store_id"));
                item.addProperty("quantity", Math.max(1, Db.num(line, "quantity")));
                item.addProperty("price", Db.str(product, "price"));
                for (String key : new String[] {"color_id", "size_id", "note"}) {
                    item.addProperty(key, Db.str(line, key));
                }
                item.addProperty("status", 0);
                item.addProperty("action", 0);
                items.add(item);
                take(product, item);
                JsonObject shipment = shipment(shipments, item);
                if (group.get(0) == line) {
                    // A group's fees go with the shipment of its first line.
                    shipment.addProperty("delivery_price", money(decimal(shipment, "delivery_price") + p.fee));
                    shipment.addProperty("speed_fees", money(decimal(shipment, "speed_fees") + (r.num("is_fast") == 1 ? decimal(p.delivery, "fast_price") : 0)));
                }
            }
        }
        order.add("shipments", shipments);
        order.add("items", items);
        codes(order);
        db.orders.add(order);
        Db.removeWhere(db.carts, "user_id", me);

        JsonObject other = new JsonObject();
        other.addProperty("order_id", id);
        tell(me, me, "order", id, other, "Your order #" + id + " has been placed.", "تم تقديم طلبك رقم " + id + ".");
        for (JsonElement e : shipments) {
            JsonObject shipment = e.getAsJsonObject();
            JsonObject store = Db.byId(db.stores, Db.num(shipment, "store_id"));
            JsonObject about = other.deepCopy();
            if (store != null) {
                about.addProperty("store_id", Db.num(store, "id"));
                about.addProperty("store_name", Db.local(store, "name", "en"));
                tell(Db.num(store, "user_id"), me, "store_order", id, about, "New order #" + id + " for " + Db.local(store, "name", "en") + ".",
                        "طلب جديد رقم " + id + " لمتجر " + Db.local(store, "name", "ar") + ".");
            } else {
                tell(Db.num(shipment, "seller_id"), me, "user_order", id, about, "New order #" + id + " for your products.", "طلب جديد رقم " + id + " لمنتجاتك.");
            }
        }
        if (Db.num(order, "driver_id") != 0) {
            tell(Db.num(order, "driver_id"), me, "driver_order", id, other, "New order #" + id + " to deliver.", "طلب جديد رقم " + id + " للتوصيل.");
        }
        JsonObject placed = new JsonObject();
        placed.addProperty("id", id);
        return placed;
    }

    private void tell(int userId, int senderId, String type, int orderId, JsonObject other, String title, String arabic) {
        db.notify(userId, senderId, type, orderId, title, other).addProperty("ar_title", arabic);
    }

    /** The first driver of the country (0 when it has none). */
    private int driver(int countryId) {
        for (JsonObject user : Db.where(db.users, "is_driver", 1)) {
            if (Db.num(user, "country_id") == countryId) {
                return Db.num(user, "id");
            }
        }
        return 0;
    }

    private int nextItemId() {
        int max = 0;
        for (JsonElement e : db.orders) {
            for (JsonElement item : items(e.getAsJsonObject())) {
                max = Math.max(max, Db.num(item.getAsJsonObject(), "id"));
            }
        }
        return max + 1;
    }

    /** The shipment of the item's store, or of its seller when it has no store; made when missing. */
    private static JsonObject shipment(JsonArray shipments, JsonObject item) {
        int storeId = Db.num(item, "store_id");
        for (JsonElement e : shipments) {
            JsonObject shipment = e.getAsJsonObject();
            if (storeId != 0 ? Db.num(shipment, "store_id") == storeId
                    : Db.num(shipment, "store_id") == 0 && Db.num(shipment, "seller_id") == Db.num(item, "seller_id")) {
                return shipment;
            }
        }
        JsonObject shipment = new JsonObject();
        shipment.addProperty("store_id", storeId);
        shipment.addProperty("seller_id", Db.num(item, "seller_id"));
        shipments.add(shipment);
        return shipment;
    }

    /** Gives an order, its shipments and items the codes they lack, and each code its QR image. */
    private void codes(JsonObject order) {
        if (!order.has("shipments")) {
            order.add("shipments", new JsonArray());
        }
        List<JsonObject> holders = new ArrayList<>();
        holders.add(order);
        for (JsonElement item : items(order)) {
            holders.add(item.getAsJsonObject());
            shipment(order.getAsJsonArray("shipments"), item.getAsJsonObject());
        }
        for (JsonElement shipment : order.getAsJsonArray("shipments")) {
            holders.add(shipment.getAsJsonObject());
        }
        for (JsonObject holder : holders) {
            for (String key : holder == order ? new String[] {"code"} : new String[] {"code", "code_customer"}) {
                if (Db.str(holder, key).isEmpty()) {
                    holder.addProperty(key, db.hex(3).toUpperCase());
                }
                holder.addProperty(key.replace("code", "qr"), qr(Db.str(holder, key)));
            }
        }
    }

    /** The path of a code's QR image under the image base, made once. */
    private String qr(String code) {
        String path = "images/qr/" + code.replaceAll("[^A-Za-z0-9-]", "") + ".png";
        if (!db.images.containsKey(path)) {
            try {
                BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                db.images.put(path, png.toByteArray());
            } catch (WriterException | IOException e) {
                throw new IllegalStateException("No QR image for " + code, e);
            }
        }
        return path;
    }

    /**
     * Sets an order item's status (see the top of this file), keeps the order's status and its
     * delivered date in step and tells the customer. For the routes that move an order (the
     * seller's, the store's and the driver's).
     */
    static void setItemStatus(Db db, JsonObject order, JsonObject item, int status, int byUserId) {
        item.addProperty("status", status);
        if (status == 2) {
            item.addProperty("delivered_date", Db.now());
        }
        int before = Db.num(order, "status");
        order.addProperty("status", statusOf(order));
        if (statusOf(order) == 2 && before != 2) {
            order.addProperty("delivered_date", Db.now());
        }
        int id = Db.num(order, "id");
        String[] what = {"has been placed", "is on its way", "has been delivered", "is sold out", "was rejected", "was returned", "was cancelled"};
        JsonObject other = new JsonObject();
        other.addProperty("order_id", id);
        other.addProperty("product_id", Db.num(item, "product_id"));
        db.notify(Db.num(order, "user_id"), byUserId, "order", id,
                Db.str(item, "name") + " of your order #" + id + " " + what[Math.min(Math.max(status, 0), 6)] + ".", other);
    }

    /** An order's status from its items: the lowest of placed, collected and delivered among them, else the first item's. */
    static int statusOf(JsonObject order) {
        int live = 3;
        int other = -1;
        for (JsonElement e : items(order)) {
            int status = Db.num(e.getAsJsonObject(), "status");
            if (status <= 2) {
                live = Math.min(live, status);
            } else if (other < 0) {
                other = status;
            }
        }
        return live <= 2 ? live : Math.max(other, 0);
    }

    private static JsonArray items(JsonObject order) {
        return order.has("items") ? order.getAsJsonArray("items") : new JsonArray();
    }

    // ---- stock ----------------------------------------------------------------------------------

    /** The stock by colour and size as stored: [{color_id, quantity, sizes: [{size_id, quantity}]}]. */
    private static JsonArray stocks(JsonObject product) {
        return product.has("colors_sizes") ? product.getAsJsonArray("colors_sizes") : new JsonArray();
    }

    private static JsonArray sizes(JsonObject colorStock) {
        return colorStock.has("sizes") ? colorStock.getAsJsonArray("sizes") : new JsonArray();
    }

    /** The stock entry of a colour (or of a size within it), or null. */
    private static JsonObject option(JsonObject product, String colorId, String sizeId) {
        for (JsonElement c : stocks(product)) {
            if (!colorId.isEmpty() && Db.str(c.getAsJsonObject(), "color_id").equals(colorId)) {
                if (sizeId == null) {
                    return c.getAsJsonObject();
                }
                for (JsonElement s : sizes(c.getAsJsonObject())) {
                    if (Db.str(s.getAsJsonObject(), "size_id").equals(sizeId)) {
                        return s.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** How many can be had of a product in this colour and size. */
    private static int stock(JsonObject product, String colorId, String sizeId) {
        int stock = Db.num(product, "quantity");
        JsonObject color = option(product, colorId, null);
        if (color != null) {
            stock = Math.min(stock, Db.num(color, "quantity"));
            JsonObject size = option(product, colorId, sizeId);
            if (size != null) {
                stock = Math.min(stock, Db.num(size, "quantity"));
            } else if (!sizeId.isEmpty()) {
                stock = 0;
            }
        } else if (!colorId.isEmpty()) {
            stock = 0;
        }
        return stock;
    }

    /** Takes an ordered item from the product's stock, and from its colour and size. */
    private static void take(JsonObject product, JsonObject item) {
        int quantity = Db.num(item, "quantity");
        product.addProperty("quantity", Db.num(product, "quantity") - quantity);
        JsonObject color = option(product, Db.str(item, "color_id"), null);
        if (color != null) {
            color.addProperty("quantity", Db.num(color, "quantity") - quantity);
        }
        JsonObject size = option(product, Db.str(item, "color_id"), Db.str(item, "size_id"));
        if (size != null) {
            size.addProperty("quantity", String.valueOf(Db.num(size, "quantity") - quantity));
        }
    }

    // ---- my orders ----------------------------------------------------------------------------

    /** POST user/orders: the signed-in customer's orders, newest first, waiting (is_complete 0) or done (1), ten a page. */
    JsonObject myOrders(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> mine = Db.where(db.orders, "user_id", Db.num(user, "id"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            if ((statusOf(mine.get(i)) >= 2 ? 1 : 0) == r.num("is_complete")) {
                found.add(summary(mine.get(i), r));
            }
        }
        return Reply.ok(Db.page(found, r.num("page"), ORDERS_PAGE));
    }

    /**
     * POST order/details: one order, for its customer (is_driver=0, user_id) with the customer's
     * hand-over codes, or for its driver (is_driver=1, driver_id) without codes.
     */
    JsonObject details(Req r) {
        boolean driver = r.num("is_driver") == 1;
        JsonObject caller = db.signedIn(r, r.num(driver ? "driver_id" : "user_id"));
        JsonObject order = Db.byId(db.orders, r.num("order_id"));
        if (order == null || Db.num(order, driver ? "driver_id" : "user_id") != Db.num(caller, "id")) {
            return Reply.refuse(404, NO_ORDER);
        }
        return Reply.ok(details(order, r, !driver));
    }

    /** An order as a row of my orders reads it: its first product and store, dates, status and code. */
    private JsonObject summary(JsonObject order, Req r) {
        JsonObject view = head(order);
        JsonArray items = items(order);
        if (items.size() > 0) {
            JsonObject item = items.get(0).getAsJsonObject();
            view.add("product", item(order, item, r, true));
            JsonObject store = Db.byId(db.stores, Db.num(item, "store_id"));
            if (store != null) {
                view.add("store", db.store(store, r));
            }
        }
        return view;
    }

    /** The fields of an order that every view shows. */
    private static JsonObject head(JsonObject order) {
        JsonObject view = new JsonObject();
        for (String key : new String[] {"id", "code", "qr", "payment_type", "is_paid", "is_fast", "date", "from_time", "to_time", "created_at",
                "delivered_date", "f_name", "s_name", "mobile", "user_comment", "total", "total_price", "delivery_price", "speed_fees",
                "vat_amount", "service_amount", "points_redeem_price"}) {
            if (order.has(key)) {
                view.add(key, order.get(key));
            }
        }
        view.addProperty("status", statusOf(order));
        view.add("coupon", order.get("coupon_value"));
        view.addProperty("reward_points", Db.str(order, "reward_points"));
        return view;
    }

    /** An order as the details screens read it: the address, customer and driver, then its stores and its individual sellers. */
    private JsonObject details(JsonObject order, Req r, boolean customer) {
        JsonObject view = head(order);
        if (!customer) {
            view.remove("code");
            view.remove("qr");
        }
        view.add("address", db.address(order.has("address") && order.get("address").isJsonObject() ? order.getAsJsonObject("address") : new JsonObject(), r));
        JsonObject user = Db.byId(db.users, Db.num(order, "user_id"));
        if (user != null) {
            view.add("user", db.customer(user, r));
        }
        JsonArray drivers = new JsonArray();
        JsonObject driver = Db.byId(db.users, Db.num(order, "driver_id"));
        if (driver != null) {
            drivers.add(db.customer(driver, r));
        }
        view.add("driver", drivers);
        JsonArray stores = new JsonArray();
        JsonArray sellers = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("shipments")) {
            JsonObject entry = entry(order, e.getAsJsonObject(), r, customer);
            (Db.num(entry, "store_id") != 0 ? stores : sellers).add(entry);
        }
        view.add("stores", stores);
        view.add("users", sellers);
        return view;
    }

    /** A shipment as the app's Stores2 reads it: the store (id: its id) or the seller (id: theirs), its items and totals. */
    private JsonObject entry(JsonObject order, JsonObject shipment, Req r, boolean customer) {
        int storeId = Db.num(shipment, "store_id");
        JsonObject store = Db.byId(db.stores, storeId);
        JsonObject seller = Db.byId(db.users, Db.num(shipment, "seller_id"));
        JsonObject view = new JsonObject();
        view.addProperty("id", storeId != 0 ? storeId : Db.num(shipment, "seller_id"));
        view.addProperty("store_id", storeId);
        if (store != null) {
            view.addProperty("name", Db.local(store, "name", r.lang()));
            view.addProperty("mobile", Db.str(store, "mobile"));
            view.addProperty("store_address", placeText(store, Db.str(store, "address"), r.lang()));
            view.addProperty("store_region", Db.num(store, "region_id"));
            view.add("latitude", store.get("lat"));
            view.add("longitude", store.get("lng"));
        } else if (seller != null) {
            view.addProperty("name", Db.str(seller, "name") + " " + Db.str(seller, "s_name"));
            view.addProperty("mobile", Db.str(seller, "mobile"));
            view.addProperty("seller_address", placeText(seller, Db.str(seller, "address"), r.lang()));
            view.add("seller_latitude", seller.get("lat"));
            view.add("seller_longitude", seller.get("lng"));
        }
        if (customer) {
            view.add("code_customer", shipment.get("code_customer"));
            view.add("qr_customer", shipment.get("qr_customer"));
        }
        JsonArray products = new JsonArray();
        JsonObject part = new JsonObject();
        part.add("items", new JsonArray());
        double total = 0;
        String updated = Db.str(order, "created_at");
        for (JsonElement e : items(order)) {
            JsonObject item = e.getAsJsonObject();
            if (shipment(order.getAsJsonArray("shipments"), item) == shipment) {
                products.add(item(order, item, r, customer));
                part.getAsJsonArray("items").add(item);
                total += decimal(item, "price") * Db.num(item, "quantity");
                updated = Db.str(item, "delivered_date").compareTo(updated) > 0 ? Db.str(item, "delivered_date") : updated;
            }
        }
        view.addProperty("status", statusOf(part));
        view.addProperty("updated_at", updated);
        view.addProperty("total", money(total));
        view.addProperty("delivery_price", Db.str(shipment, "delivery_price").isEmpty() ? "0" : Db.str(shipment, "delivery_price"));
        view.addProperty("speed_fees", Db.str(shipment, "speed_fees").isEmpty() ? "0" : Db.str(shipment, "speed_fees"));
        view.addProperty("total_price", money(total + decimal(shipment, "delivery_price") + decimal(shipment, "speed_fees")));
        view.add("products", products);
        return view;
    }

    /** "City - Region - address" of a store or user. */
    private String placeText(JsonObject holder, String address, String lang) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"city_id", "region_id"}) {
            JsonObject place = db.place(Db.num(holder, "country_id"), Db.num(holder, key), lang);
            if (place != null) {
                text.append(text.length() > 0 ? " - " : "").append(Db.str(place, "name"));
            }
        }
        return address.isEmpty() ? text.toString() : text.append(text.length() > 0 ? " - " : "").append(address).toString();
    }

    /** An order item as the app's Ads reads it: the product as it is now, with what was ordered, its status and (for the customer) their code. */
    private JsonObject item(JsonObject order, JsonObject item, Req r, boolean customer) {
        JsonObject product = Db.byId(db.products, Db.num(item, "product_id"));
        JsonObject view = product != null ? db.ad(product, r) : new JsonObject();
        if (product == null) {
            view.addProperty("id", Db.num(item, "product_id"));
            view.add("name", item.get("name"));
            view.add("image", item.get("image"));
        }
        int quantity = Db.num(item, "quantity");
        view.addProperty("cart_id", Db.num(item, "id"));
        view.addProperty("quantity", quantity);
        view.add("price", item.get("price"));
        view.addProperty("total_price", money(decimal(item, "price") * quantity));
        view.addProperty("color_id", Db.str(item, "color_id"));
        view.addProperty("size_id", Db.str(item, "size_id"));
        view.add("color_obj", colorView(Db.str(item, "color_id"), r.lang()));
        view.add("size_obj", sizeView(Db.str(item, "size_id"), r.lang()));
        view.addProperty("note", Db.str(item, "note"));
        view.addProperty("customer_note", Db.str(item, "note"));
        view.addProperty("status", Db.num(item, "status"));
        view.addProperty("action", Db.num(item, "action"));
        view.addProperty("delivered_date", Db.str(item, "delivered_date"));
        view.remove("code");
        view.remove("qr");
        if (customer) {
            view.add("code_customer", item.get("code_customer"));
            view.add("qr_customer", item.get("qr_customer"));
        }
        return view;
    }

    // ---- reports ------------------------------------------------------------------------------

    /** POST order/all/reports: the report thread of an order, newest first, thirty a page. */
    JsonObject reports(Req r) {
        JsonObject order = party(r, r.num("order_id"), 0);
        return order == null ? Reply.refuse(404, NO_ORDER) : Reply.ok(thread(order, 0, r));
    }

    /** POST order/all/product-reports: the report thread of one product of an order, with the product. */
    JsonObject productReports(Req r) {
        JsonObject order = party(r, r.num("order_id"), r.num("product_id"));
        if (order == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        JsonObject response = new JsonObject();
        JsonObject item = itemOf(order, r.num("product_id"));
        response.add("product", item(order, item, r, Db.num(order, "user_id") == Db.num(db.caller(r), "id")));
        response.add("reports", thread(order, r.num("product_id"), r));
        return Reply.ok(response);
    }

    /** POST order/report (multipart, optional part "image"): a message in an order's report thread. */
    JsonObject report(Req r) {
        return send(r, 0, "order_report");
    }

    /** POST order/report-product (multipart, optional part "image"): a message about one product of an order. */
    JsonObject reportProduct(Req r) {
        return send(r, r.num("product_id"), "product_order_report");
    }

    private JsonObject send(Req r, int productId, String type) {
        JsonObject sender = db.signedIn(r, r.num("user_id"));
        JsonObject order = party(r, r.num("order_id"), productId);
        if (order == null) {
            return Reply.refuse(404, NO_ORDER);
        }
        Req.Upload image = r.files.get("image");
        if (r.text("comment").trim().isEmpty() && image == null) {
            return Reply.refuse(422, "Write what happened or attach a photo.");
        }
        JsonArray reports = db.table("order_reports");
        JsonObject report = new JsonObject();
        report.addProperty("id", Db.nextId(reports));
        report.addProperty("order_id", Db.num(order, "id"));
        report.addProperty("product_id", productId);
        report.addProperty("user_id", Db.num(sender, "id"));
        report.addProperty("admin_id", 0);
        report.addProperty("comment", r.text("comment").trim());
        report.addProperty("image", image == null ? "" : db.saveImage("reports", image));
        report.addProperty("is_seen", 0);
        report.addProperty("created_at", Db.now());
        reports.add(report);
        // The other side of the thread: the customer's reports go to the driver (a product's to its seller), and theirs to the customer.
        int me = Db.num(sender, "id");
        int other = me != Db.num(order, "user_id") ? Db.num(order, "user_id")
                : productId != 0 ? Db.num(itemOf(order, productId), "seller_id") : Db.num(order, "driver_id");
        if (other != 0) {
            JsonObject about = new JsonObject();
            about.addProperty("order_id", Db.num(order, "id"));
            about.addProperty("product_id", productId);
            db.notify(other, me, type, Db.num(order, "id"), "New report on order #" + Db.num(order, "id") + ".", about);
        }
        return Reply.ok(report);
    }

    /** The order when the caller is its customer or driver, or (for a product) that product's seller; else null. */
    private JsonObject party(Req r, int orderId, int productId) {
        JsonObject caller = db.caller(r);
        if (caller == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        int me = Db.num(caller, "id");
        JsonObject order = Db.byId(db.orders, orderId);
        JsonObject item = order == null ? null : itemOf(order, productId);
        boolean party = order != null && (Db.num(order, "user_id") == me || Db.num(order, "driver_id") == me
                || productId != 0 && item != null && Db.num(item, "seller_id") == me);
        return party && (productId == 0 || item != null) ? order : null;
    }

    private static JsonObject itemOf(JsonObject order, int productId) {
        for (JsonElement e : items(order)) {
            if (Db.num(e.getAsJsonObject(), "product_id") == productId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A report thread, newest first, with the caller's unseen messages now seen. */
    private JsonObject thread(JsonObject order, int productId, Req r) {
        int me = Db.num(db.caller(r), "id");
        List<JsonObject> messages = new ArrayList<>();
        JsonArray reports = db.table("order_reports");
        for (int i = reports.size() - 1; i >= 0; i--) {
            JsonObject report = reports.get(i).getAsJsonObject();
            if (Db.num(report, "order_id") == Db.num(order, "id") && Db.num(report, "product_id") == productId) {
                if (Db.num(report, "user_id") != me) {
                    report.addProperty("is_seen", 1);
                }
                messages.add(report);
            }
        }
        JsonObject page = Db.page(messages, r.num("page"), THREAD_PAGE);
        JsonObject meta = new JsonObject();
        meta.add("last_page", page.get("last_page"));
        page.add("meta", meta);
        return page;
    }

    // ---- shared -------------------------------------------------------------------------------

    /** The country's delivery settings (an empty one when it has none). */
    private JsonObject delivery(int countryId) {
        List<JsonObject> found = Db.where(db.table("delivery"), "country_id", countryId);
        return found.isEmpty() ? new JsonObject() : found.get(0);
    }

    /** The delivery fee to an address (or from a store or product): its region's, else its city's; -1 when neither is served. */
    private static double fee(JsonObject delivery, JsonObject address) {
        double fee = -1;
        for (JsonElement e : delivery.has("fees") ? delivery.getAsJsonArray("fees") : new JsonArray()) {
            JsonObject rule = e.getAsJsonObject();
            if (Db.num(rule, "region_id") != 0 && Db.num(rule, "region_id") == Db.num(address, "region_id")) {
                return decimal(rule, "price");
            }
            if (Db.num(rule, "region_id") == 0 && Db.num(rule, "city_id") == Db.num(address, "city_id")) {
                fee = decimal(rule, "price");
            }
        }
        return fee;
    }

    private JsonObject colorView(String id, String lang) {
        JsonObject color = id.isEmpty() ? null : Db.byId(db.table("colors"), Integer.parseInt(id));
        if (color == null) {
            return null;
        }
        JsonObject view = color.deepCopy();
        view.addProperty("name", Db.local(color, "name", lang));
        return view;
    }

    private JsonObject sizeView(String id, String lang) {
        JsonObject size = id.isEmpty() ? null : Db.byId(db.table("sizes"), Integer.parseInt(id));
        return size == null ? null : size.deepCopy();
    }

    /** A JSON list sent as text ("[]" when it is not one). */
    private static JsonArray lines(String json) {
        try {
            JsonElement list = new JsonParser().parse(json.isEmpty() ? "[]" : json);
            return list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static double decimal(JsonObject o, String key) {
        try {
            return Double.parseDouble(Db.str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double price(JsonObject product) {
        return decimal(product, "price");
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** An amount as the app shows it: "350", "12.5". */
    static String money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
