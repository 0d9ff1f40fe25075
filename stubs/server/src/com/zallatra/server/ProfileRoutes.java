/*
 * Stand-in for the marketplace server, which can't be had: the signed-in user's own things. The
 * profile and its partial updates, another user's view of a profile, delivery addresses, wallet
 * top-ups and reward points, plans (accounts) and category posting packages with the posting
 * quota they give, the recently viewed products, the user's own ads and clearing the cart.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Routes about the signed-in user. "Online" payments (payment_type 1, or any package with a price)
 * are answered unpaid: nothing is bought and Error.desc says so. Free plans and packages (price
 * "0") are granted, once while one is held.
 */
final class ProfileRoutes {

    /** Profile fields that profile/update takes as sent (the YouTube link comes as "google"). */
    private static final String[] PROFILE_FIELDS = {"name", "s_name", "birth_date", "city_id", "region_id", "address",
            "facebook", "twitter", "instagram", "google"};
    private static final String[] ADDRESS_FIELDS = {"country_id", "city_id", "region_id", "name", "address", "street",
            "building", "floor", "apartment", "landmark", "mobile", "phone", "postal_code"};

    private final Db db;

    ProfileRoutes(Db db) {
        this.db = db;
    }

    // ---- profile ------------------------------------------------------------------------------

    /**
     * POST profile/update: every variant of the path (profile form, seller address and map point,
     * public phone, photo part "image", driver form) updates the fields it sends. A taken email or
     * mobile is refused with HTTP 422, whose body's "desc" the profile forms show.
     */
    JsonObject update(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        if (r.values.containsKey("email")) {
            JsonObject holder = db.userByEmail(r.text("email"));
            if (r.text("email").trim().isEmpty() || holder != null && holder != user) {
                throw Reply.fail(422, r.text("email").trim().isEmpty() ? "The email is required." : "The email has already been taken.");
            }
            user.addProperty("email", r.text("email").trim());
        }
        if (r.values.containsKey("mobile")) {
            String mobile = db.mobile(r.text("mobile"));
            JsonObject holder = db.userByMobile(mobile);
            if (mobile.isEmpty() || holder != null && holder != user) {
                throw Reply.fail(422, mobile.isEmpty() ? "The mobile is required." : "The mobile has already been taken.");
            }
            user.addProperty("mobile", mobile);
        }
        for (String key : PROFILE_FIELDS) {
            if (r.values.containsKey(key)) {
                user.addProperty(key, r.text(key).trim());
            }
        }
        if (r.values.containsKey("google")) {
            user.addProperty("youtube", r.text("google").trim());
        }
        if (r.values.containsKey("country_code")) {
            user.addProperty("country_code", r.text("country_code").replace("+", ""));
        }
        for (String key : new String[] {"country_id", "gender", "is_public"}) {
            if (r.values.containsKey(key)) {
                user.addProperty(key, r.num(key));
            }
        }
        if (r.values.containsKey("lat")) {
            user.addProperty("lat", r.decimal("lat"));
            user.addProperty("lng", r.decimal("long"));
        }
        Req.Upload image = r.files.get("image");
        if (image != null) {
            user.addProperty("image", db.saveImage("users", image));
        }
        return Reply.ok(db.customer(user, r));
    }

    /** GET user/profile: another user's profile as the caller sees it; the phone only when it is public. */
    JsonObject userProfile(Req r) {
        JsonObject user = Db.byId(db.users, r.num("user_id"));
        if (user == null) {
            return Reply.refuse(404, "No such user.");
        }
        JsonObject view = db.customer(user, r);
        if (Db.num(user, "is_public") != 1) {
            view.addProperty("mobile", "");
        }
        JsonObject caller = db.caller(r);
        boolean follows = false;
        for (JsonObject follow : Db.where(db.table("follows"), "followed_id", Db.num(user, "id"))) {
            follows |= caller != null && Db.num(follow, "user_id") == Db.num(caller, "id");
        }
        view.addProperty("is_follow", follows);
        return Reply.ok(view);
    }

    // ---- delivery addresses -------------------------------------------------------------------

    /** GET user/address: the user's delivery addresses. */
    JsonObject addresses(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject address : Db.where(db.table("addresses"), "user_id", Db.num(db.signedIn(r, r.num("user_id")), "id"))) {
            list.add(db.address(address, r));
        }
        return Reply.ok(list);
    }

    /** POST user/add_address. */
    JsonObject addAddress(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonArray addresses = db.table("addresses");
        JsonObject address = new JsonObject();
        address.addProperty("id", Db.nextId(addresses));
        address.addProperty("user_id", Db.num(user, "id"));
        addresses.add(address);
        editAddress(address, r);
        return Reply.done("The address has been added.");
    }

    /** POST user/update_address: the whole form (editAddress), or only is_default (setDefaultAddress). */
    JsonObject updateAddress(Req r) {
        JsonObject address = ownAddress(r);
        if (address == null) {
            return Reply.refuse(404, "No such address.");
        }
        editAddress(address, r);
        return Reply.done("The address has been updated.");
    }

    /** POST user/delete_address. */
    JsonObject deleteAddress(Req r) {
        JsonObject address = ownAddress(r);
        if (address == null) {
            return Reply.refuse(404, "No such address.");
        }
        Db.removeWhere(db.table("addresses"), "id", Db.num(address, "id"));
        return Reply.done("The address has been deleted.");
    }

    private JsonObject ownAddress(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject address = Db.byId(db.table("addresses"), r.num("address_id"));
        return address != null && Db.num(address, "user_id") == Db.num(user, "id") ? address : null;
    }

    /** Takes the address fields that are sent; a default address makes the user's others not default. */
    private void editAddress(JsonObject address, Req r) {
        for (String key : ADDRESS_FIELDS) {
            if (r.values.containsKey(key)) {
                address.addProperty(key, key.equals("mobile") || key.equals("phone") ? db.mobile(r.text(key)) : r.text(key).trim());
            }
        }
        if (r.values.containsKey("lat")) {
            address.addProperty("lat", r.decimal("lat"));
            address.addProperty("lng", r.decimal("long"));
        }
        address.addProperty("is_default", r.num("is_default"));
        if (r.num("is_default") == 1) {
            for (JsonObject other : Db.where(db.table("addresses"), "user_id", Db.num(address, "user_id"))) {
                if (other != address) {
                    other.addProperty("is_default", 0);
                }
            }
        }
    }

    // ---- wallet -------------------------------------------------------------------------------

    /** GET reward_points: the country's reward points, each with what it is worth. */
    JsonObject rewards(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject reward : Db.where(db.table("rewards"), "country_id", r.num("country_id"))) {
            JsonObject point = new JsonObject();
            point.add("id", reward.get("id"));
            point.addProperty("name", Db.local(reward, "name", r.lang()));
            point.add("points", reward.get("points"));
            JsonObject view = new JsonObject();
            view.add("point", point);
            view.add("price", reward.get("price"));
            list.add(view);
        }
        return Reply.ok(list);
    }

    /** GET balances: the country's wallet top-up packages. */
    JsonObject balances(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject balance : Db.where(db.table("balances"), "country_id", r.num("country_id"))) {
            JsonObject view = new JsonObject();
            view.add("id", balance.get("id"));
            view.addProperty("name", Db.local(balance, "name", r.lang()));
            view.add("points", balance.get("points"));
            view.add("price", price(balance));
            list.add(view);
        }
        return Reply.ok(list);
    }

    /** POST profile/charge: a top-up is an online payment, so it is answered unpaid and the wallet stays as it is. */
    JsonObject charge(Req r) {
        db.signedIn(r, r.num("user_id"));
        JsonObject balance = Db.byId(db.table("balances"), r.num("balance_id"));
        if (balance == null) {
            return Reply.refuse(404, "No such balance package.");
        }
        return Reply.refuse(402, "Online payment is not available: " + Db.local(balance, "name", r.lang())
                + " was not paid and your balance has not changed.");
    }

    // ---- plans, packages and the posting quota ------------------------------------------------

    /**
     * POST profile/account: the user's plans, their held category packages grouped by category,
     * and the posting quota over both (all, and what remains of it).
     */
    JsonObject account(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        int id = Db.num(user, "id");
        int used = activeAds(id, 0);
        int left = used;
        JsonArray accounts = new JsonArray();
        for (JsonObject held : Db.where(db.table("user_accounts"), "user_id", id)) {
            JsonObject plan = Db.byId(db.table("accounts"), Db.num(held, "account_id"));
            int all = plan == null ? 0 : Db.num(plan, "adds");
            int taken = expired(held) ? 0 : Math.min(all, left);
            left -= taken;
            JsonObject view = new JsonObject();
            view.addProperty("all", all);
            view.addProperty("remains", expired(held) ? 0 : all - taken);
            view.add("price", held.get("price"));
            view.add("expire_at", held.get("expire_at"));
            view.addProperty("expired", expired(held));
            JsonArray cats = new JsonArray();
            if (plan != null) {
                view.add("obj", plan(plan, r));
                for (JsonElement c : plan.getAsJsonArray("category_ids")) {
                    JsonObject cat = new JsonObject();
                    cat.add("id", c);
                    cat.addProperty("ads", activeAds(id, c.getAsInt()));
                    cat.add("category", db.category(c.getAsInt(), r.lang()));
                    cats.add(cat);
                }
            }
            view.add("cats", cats);
            accounts.add(view);
        }
        JsonArray categories = new JsonArray();
        for (JsonObject held : Db.where(db.table("user_packages"), "user_id", id)) {
            JsonObject category = null;
            for (JsonElement c : categories) {
                category = Db.num(c.getAsJsonObject(), "id") == Db.num(held, "category_id") ? c.getAsJsonObject() : category;
            }
            if (category == null) {
                category = db.category(Db.num(held, "category_id"), r.lang());
                category.addProperty("ads", 0);
                category.add("packages", new JsonArray());
                categories.add(category);
            }
            JsonObject pack = Db.byId(db.table("category_packages"), Db.num(held, "package_id"));
            JsonObject view = pack == null ? new JsonObject() : categoryPackage(pack, r);
            int taken = expired(held) ? 0 : Math.min(Db.num(held, "ads"), left);
            left -= taken;
            view.addProperty("remaining", expired(held) ? 0 : Db.num(held, "ads") - taken);
            view.add("expire_at", held.get("expire_at"));
            view.addProperty("expired", expired(held));
            category.addProperty("ads", Db.num(category, "ads") + Db.num(view, "remaining"));
            category.getAsJsonArray("packages").add(view);
        }
        int all = quota(id, -1);
        JsonObject response = new JsonObject();
        response.add("accounts", accounts);
        response.addProperty("all", all);
        response.addProperty("remains", Math.max(0, all - used));
        response.add("categories_packages", categories);
        return Reply.ok(response);
    }

    /**
     * GET profile/can_post: whether the user may post one more ad in a top-level category. The
     * quota rule, defined here once: the user's active ads (status 1, not expired) are counted
     * against the ads of their plans plus those of their category packages for that category,
     * counting only plans and packages that have not expired.
     */
    JsonObject canPost(Req r) {
        int id = Db.num(db.signedIn(r, r.num("user_id")), "id");
        return Reply.ok(new JsonPrimitive(activeAds(id, 0) < quota(id, r.num("category_id"))));
    }

    /** The ads a user may have active: their plans, plus their packages for the category (all packages for -1). */
    private int quota(int userId, int categoryId) {
        int all = 0;
        for (JsonObject held : Db.where(db.table("user_accounts"), "user_id", userId)) {
            JsonObject plan = Db.byId(db.table("accounts"), Db.num(held, "account_id"));
            all += plan == null || expired(held) ? 0 : Db.num(plan, "adds");
        }
        for (JsonObject held : Db.where(db.table("user_packages"), "user_id", userId)) {
            boolean counts = categoryId == -1 || Db.num(held, "category_id") == categoryId;
            all += counts && !expired(held) ? Db.num(held, "ads") : 0;
        }
        return all;
    }

    /** The user's active ads, in a top-level category or (0) in any. */
    private int activeAds(int userId, int categoryId) {
        int count = 0;
        for (JsonObject product : Db.where(db.products, "user_id", userId)) {
            List<JsonObject> path = db.categoryPath(Db.num(product, "category_id"));
            boolean inCategory = categoryId == 0 || !path.isEmpty() && Db.num(path.get(0), "id") == categoryId;
            count += inCategory && state(product) == 0 ? 1 : 0;
        }
        return count;
    }

    /** GET accounts: the plans of the country. */
    JsonObject accounts(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject plan : Db.where(db.table("accounts"), "country_id", r.num("country_id"))) {
            list.add(plan(plan, r));
        }
        return Reply.ok(list);
    }

    private JsonObject plan(JsonObject plan, Req r) {
        JsonObject view = new JsonObject();
        for (String key : new String[] {"id", "adds", "days", "balance"}) {
            view.add(key, plan.get(key));
        }
        view.addProperty("name", Db.local(plan, "name", r.lang()));
        view.add("price", price(plan));
        JsonArray categories = new JsonArray();
        for (JsonElement c : plan.getAsJsonArray("category_ids")) {
            JsonObject category = new JsonObject();
            category.add("id", c);
            category.add("ads", plan.get("adds"));
            category.add("category", db.category(c.getAsInt(), r.lang()));
            categories.add(category);
        }
        view.add("categories", categories);
        return view;
    }

    /** POST profile/upgrade: a free plan is granted; a paid one is answered unpaid. */
    JsonObject upgrade(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject plan = Db.byId(db.table("accounts"), r.num("account_id"));
        if (plan == null) {
            return Reply.refuse(404, "No such plan.");
        }
        return grant(user, plan, "user_accounts", "account_id", r);
    }

    /** GET category/packages: the posting packages of a top-level category in the country. */
    JsonObject categoryPackages(Req r) {
        JsonObject category = db.category(r.num("category_id"), r.lang());
        if (category == null) {
            return Reply.refuse(404, "No such category.");
        }
        JsonArray packages = new JsonArray();
        for (JsonObject pack : Db.where(db.table("category_packages"), "category_id", r.num("category_id"))) {
            if (Db.num(pack, "country_id") == r.num("country_id")) {
                packages.add(categoryPackage(pack, r));
            }
        }
        category.add("packages", packages);
        return Reply.ok(category);
    }

    private JsonObject categoryPackage(JsonObject pack, Req r) {
        JsonObject view = new JsonObject();
        for (String key : new String[] {"id", "price", "ads", "days", "product_days", "special_product_days"}) {
            view.add(key, pack.get(key));
        }
        view.addProperty("name", Db.local(pack, "name", r.lang()));
        view.addProperty("description", Db.local(pack, "description", r.lang()));
        return view;
    }

    /** POST subscribe/category/package: a free package is granted; a paid one is answered unpaid. */
    JsonObject subscribePackage(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject pack = Db.byId(db.table("category_packages"), r.num("package_id"));
        if (pack == null || Db.num(pack, "category_id") != r.num("category_id")) {
            return Reply.refuse(404, "No such package in this category.");
        }
        return grant(user, pack, "user_packages", "package_id", r);
    }

    /**
     * Gives the user a free plan or package (held in the table under the key) for its days; one
     * already held and not expired is refused, and one with a price is answered unpaid.
     */
    private JsonObject grant(JsonObject user, JsonObject offer, String table, String key, Req r) {
        String name = Db.local(offer, "name", r.lang());
        if (Double.parseDouble(Db.str(offer, "price")) > 0) {
            return Reply.refuse(402, "Online payment is not available: " + name + " was not paid and your account has not changed.");
        }
        JsonArray held = db.table(table);
        for (JsonObject h : Db.where(held, "user_id", Db.num(user, "id"))) {
            if (Db.num(h, key) == Db.num(offer, "id") && !expired(h)) {
                return Reply.refuse(422, "You already have " + name + ".");
            }
        }
        JsonObject grant = new JsonObject();
        grant.addProperty("id", Db.nextId(held));
        grant.add("user_id", user.get("id"));
        grant.add(key, offer.get("id"));
        grant.add("price", offer.get("price"));
        if (key.equals("package_id")) {
            grant.add("category_id", offer.get("category_id"));
            grant.add("ads", offer.get("ads"));
        }
        grant.addProperty("created_at", Db.now());
        grant.addProperty("expire_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + Db.num(offer, "days") * 86400000L)));
        held.add(grant);
        return Reply.done(name + " has been added to your account.");
    }

    private static JsonObject price(JsonObject o) {
        JsonObject price = new JsonObject();
        price.add("id", o.get("id"));
        price.add("price", o.get("price"));
        return price;
    }

    /** Whether the row's expire_at (or, for a product, expire_in) is set and past. */
    private static boolean expired(JsonObject o) {
        String date = Db.str(o, o.has("expire_in") ? "expire_in" : "expire_at");
        try {
            return !date.isEmpty() && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** A product's state among the user's ads: 0 active, 1 passive (status not 1), 2 expired. */
    static int state(JsonObject product) {
        return Db.num(product, "status") != 1 ? 1 : expired(product) ? 2 : 0;
    }

    // ---- lists --------------------------------------------------------------------------------

    /**
     * GET profile/products: a user's ads in the country as active, passive and expired pages of
     * 20, pinned first then newest, those matching keyword (in the name or description) only.
     */
    JsonObject myAds(Req r) {
        List<List<JsonObject>> states = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            states.add(new ArrayList<>());
        }
        String keyword = r.text("keyword").trim().toLowerCase();
        List<JsonObject> products = Db.where(db.products, "user_id", r.num("user_id"));
        products.sort(Comparator.comparing((JsonObject p) -> Db.num(p, "is_pinned")).thenComparing(p -> Db.str(p, "created_at")).reversed());
        for (JsonObject product : products) {
            String text = (Db.local(product, "name", r.lang()) + " " + Db.local(product, "desc", r.lang())).toLowerCase();
            if (Db.num(product, "country_id") == r.num("country_id") && text.contains(keyword)) {
                states.get(state(product)).add(db.ad(product, r));
            }
        }
        JsonObject response = new JsonObject();
        response.add("active", Db.page(states.get(0), r.num("page"), 20));
        response.add("passive", Db.page(states.get(1), r.num("page"), 20));
        response.add("expired", Db.page(states.get(2), r.num("page"), 20));
        return Reply.ok(response);
    }

    /** GET view_history: the products the user viewed, newest first, of one city unless city_id is 0, ten a page. */
    JsonObject history(Req r) {
        int id = Db.num(db.signedIn(r, r.num("user_id")), "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : db.viewed(id)) {
            if (Db.num(product, "country_id") == r.num("country_id")
                    && (r.num("city_id") == 0 || Db.num(product, "city_id") == r.num("city_id"))) {
                found.add(db.ad(product, r));
            }
        }
        return Reply.ok(Db.page(found, r.num("page"), 10));
    }

    /** POST cart/clear: empties the user's cart (the app does this when the country changes). */
    JsonObject clearCart(Req r) {
        Db.removeWhere(db.carts, "user_id", Db.num(db.signedIn(r, r.num("user_id")), "id"));
        return Reply.done("");
    }
}
