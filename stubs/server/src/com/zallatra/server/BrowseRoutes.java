/*
 * Stand-in for the marketplace server, which can't be had: browsing. The product filter and its
 * lists (colours, sizes, stores, properties), online categories, stores by place or distance,
 * search with its suggestions and recent searches, a product with its banner images and the
 * history of views, store pages, the timeline of followed users and stores, and following.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Routes about finding and viewing products, stores and users. Lists come in the request's
 * language; ids lists arrive as text ("[3, 7]", "[]" for none). Following needs the caller's token.
 */
final class BrowseRoutes {

    private final Db db;

    BrowseRoutes(Db db) {
        this.db = db;
    }

    // ---- products ---------------------------------------------------------------------------

    /**
     * POST products/filter: the country's active products that pass every filter sent (categories
     * with their sub-categories, colours, sizes, stores, users, properties, price range, online
     * only, cities and regions, keyword, seller_type 1 users / 2 stores), newest first, paged by
     * 100; "online" counts the matches that are sold online. A signed-in caller's keyword is kept
     * for the recent searches.
     */
    JsonObject filter(Req r) {
        List<JsonObject> found = new ArrayList<>();
        int online = 0;
        for (JsonElement e : db.products) {
            JsonObject product = e.getAsJsonObject();
            if (matches(product, r)) {
                online += Db.num(product, "is_online");
                if (!"1".equals(r.text("is_online")) || Db.num(product, "is_online") == 1) {
                    found.add(product);
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject p) -> Db.str(p, "created_at")).reversed());
        JsonObject caller = db.caller(r);
        if (caller != null && !r.text("keyword").trim().isEmpty() && r.num("page") <= 1) {
            remember(caller, r.text("keyword").trim());
        }
        JsonObject response = new JsonObject();
        response.add("products", ads(found, r.num("page"), 100, r));
        response.addProperty("online", online);
        return Reply.ok(response);
    }

    private boolean matches(JsonObject product, Req r) {
        List<Integer> categories = Db.ids(r.text("categories"));
        categories.remove(Integer.valueOf(0));
        boolean inCategory = categories.isEmpty();
        for (JsonObject category : db.categoryPath(Db.num(product, "category_id"))) {
            inCategory |= categories.contains(Db.num(category, "id"));
        }
        List<Integer> colors = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (JsonElement e : product.has("colors_sizes") ? product.getAsJsonArray("colors_sizes") : new JsonArray()) {
            colors.add(Db.num(e.getAsJsonObject(), "color_id"));
            for (JsonElement s : e.getAsJsonObject().has("sizes") ? e.getAsJsonObject().getAsJsonArray("sizes") : new JsonArray()) {
                sizes.add(Db.num(s.getAsJsonObject(), "size_id"));
            }
        }
        double price = Double.parseDouble(Db.str(product, "price").isEmpty() ? "0" : Db.str(product, "price"));
        boolean store = Db.num(product, "store_id") != 0;
        String keyword = r.text("keyword").trim().toLowerCase();
        return ProfileRoutes.state(product) == 0
                && Db.num(product, "country_id") == r.num("country_id")
                && inCategory
                && any(r.text("cities"), Db.num(product, "city_id"))
                && any(r.text("regions"), Db.num(product, "region_id"))
                && any(r.text("users"), Db.num(product, "user_id"))
                && any(r.text("stores"), Db.num(product, "store_id"))
                && (Db.ids(r.text("colors")).isEmpty() || overlap(Db.ids(r.text("colors")), colors))
                && (Db.ids(r.text("sizes")).isEmpty() || overlap(Db.ids(r.text("sizes")), sizes))
                && properties(product, r.text("properties"))
                && (r.text("min_price").trim().isEmpty() || price >= r.decimal("min_price"))
                && (r.text("max_price").trim().isEmpty() || price <= r.decimal("max_price"))
                && (r.num("seller_type") != 1 || !store) && (r.num("seller_type") != 2 || store)
                && (keyword.isEmpty() || (Db.str(product, "name") + " " + Db.str(product, "ar_name") + " "
                        + Db.str(product, "desc") + " " + Db.str(product, "ar_desc")).toLowerCase().contains(keyword));
    }

    /** True when the list is empty or holds the id. */
    private static boolean any(String list, int id) {
        return Db.ids(list).isEmpty() || Db.ids(list).contains(id);
    }

    private static boolean overlap(List<Integer> wanted, List<Integer> held) {
        for (int id : wanted) {
            if (held.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The filter's properties, [{"property_id": 3, "value": "[6, 7]"}]: a product passes when for
     * each property with options picked (0 is "all") its own value holds one of them.
     */
    private static boolean properties(JsonObject product, String filter) {
        if (!filter.trim().startsWith("[")) {
            return true;
        }
        for (JsonElement e : new JsonParser().parse(filter).getAsJsonArray()) {
            List<Integer> wanted = Db.ids(Db.str(e.getAsJsonObject(), "value"));
            if (wanted.isEmpty() || wanted.contains(0)) {
                continue;
            }
            List<Integer> held = new ArrayList<>();
            for (JsonElement p : product.has("properties") ? product.getAsJsonArray("properties") : new JsonArray()) {
                if (Db.num(p.getAsJsonObject(), "id") == Db.num(e.getAsJsonObject(), "property_id")) {
                    held = Db.ids(Db.str(p.getAsJsonObject(), "value"));
                }
            }
            if (!overlap(wanted, held)) {
                return false;
            }
        }
        return true;
    }

    /** One page of products as Ads. */
    private JsonObject ads(List<JsonObject> products, int page, int size, Req r) {
        JsonObject out = Db.page(products, page, size);
        JsonArray data = new JsonArray();
        for (JsonElement e : out.getAsJsonArray("data")) {
            data.add(db.ad(e.getAsJsonObject(), r));
        }
        out.add("data", data);
        return out;
    }

    /** Keeps a signed-in user's search for their recent searches. */
    private void remember(JsonObject user, String keyword) {
        JsonArray keywords = db.table("search_keywords");
        JsonObject row = new JsonObject();
        row.addProperty("id", Db.nextId(keywords));
        row.addProperty("user_id", Db.num(user, "id"));
        row.addProperty("keyword", keyword);
        row.addProperty("created_at", Db.now());
        keywords.add(row);
    }

    /**
     * GET product: the product as Ads with its images, colours and sizes, properties, seller and
     * store, and up to ten similar products of its category. A signed-in caller's view is added
     * to their history (which counts the product's viewers).
     */
    JsonObject product(Req r) {
        JsonObject product = Db.byId(db.products, r.num("product_id"));
        if (product == null) {
            throw Reply.fail(404, "No such product.");
        }
        JsonObject caller = db.caller(r);
        if (caller != null) {
            JsonArray history = db.table("history");
            JsonObject view = new JsonObject();
            view.addProperty("id", Db.nextId(history));
            view.addProperty("user_id", Db.num(caller, "id"));
            view.addProperty("product_id", Db.num(product, "id"));
            view.addProperty("created_at", Db.now());
            history.add(view);
        }
        List<JsonObject> similar = new ArrayList<>();
        for (JsonObject other : Db.where(db.products, "category_id", Db.num(product, "category_id"))) {
            if (other != product && ProfileRoutes.state(other) == 0 && Db.num(other, "country_id") == Db.num(product, "country_id")) {
                similar.add(other);
            }
        }
        JsonObject ad = db.ad(product, r);
        ad.add("similar", ads(similar, 1, 10, r));
        return Reply.ok(ad);
    }

    /** GET ads: the banner images of the country (and of every country), each with the link a tap opens. */
    JsonObject banners(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.table("banners")) {
            int country = Db.num(e.getAsJsonObject(), "country_id");
            if (country == 0 || country == r.num("country_id")) {
                JsonObject banner = new JsonObject();
                banner.add("image", e.getAsJsonObject().get("image"));
                banner.add("url", e.getAsJsonObject().get("url"));
                out.add(banner);
            }
        }
        return Reply.ok(out);
    }

    // ---- what the filter offers -------------------------------------------------------------

    /** GET category/data: the colours, sizes, stores and properties that fit the categories sent (all for "[]"). */
    JsonObject categoryData(Req r) {
        List<Integer> chosen = Db.ids(r.text("categories"));
        JsonObject out = new JsonObject();
        out.add("colors", options("colors", chosen, r));
        out.add("sizes", options("sizes", chosen, r));
        JsonArray stores = new JsonArray();
        for (JsonElement e : db.stores) {
            JsonObject store = e.getAsJsonObject();
            List<Integer> ids = new ArrayList<>();
            for (JsonElement c : store.has("category_ids") ? store.getAsJsonArray("category_ids") : new JsonArray()) {
                ids.add(c.getAsInt());
            }
            if (Db.num(store, "country_id") == r.num("country_id") && (chosen.isEmpty() || overlap(ids, lineage(chosen)))) {
                stores.add(db.store(store, r));
            }
        }
        out.add("stores", stores);
        out.add("properties", properties(chosen, r));
        return Reply.ok(out);
    }

    /** GET category/properties: the properties of category_id and of the categories above it, with their options. */
    JsonObject categoryProperties(Req r) {
        List<Integer> chosen = new ArrayList<>();
        chosen.add(r.num("category_id"));
        return Reply.ok(properties(chosen, r));
    }

    /** GET colors_sizes: the colours and sizes of category_id (or of every category). */
    JsonObject colorsSizes(Req r) {
        List<Integer> chosen = Db.ids("[" + r.text("category_id") + "]");
        JsonObject out = new JsonObject();
        out.add("colors", options("colors", chosen, r));
        out.add("sizes", options("sizes", chosen, r));
        return Reply.ok(out);
    }

    /** These categories and every category above them. */
    private List<Integer> lineage(List<Integer> categories) {
        List<Integer> ids = new ArrayList<>();
        for (int id : categories) {
            for (JsonObject category : db.categoryPath(id)) {
                ids.add(Db.num(category, "id"));
            }
        }
        return ids;
    }

    /** The colours or sizes whose category_ids hold one of the categories or a category above them. */
    private JsonArray options(String collection, List<Integer> categories, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.table(collection)) {
            List<Integer> ids = new ArrayList<>();
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("category_ids")) {
                ids.add(c.getAsInt());
            }
            if (categories.isEmpty() || overlap(ids, lineage(categories))) {
                out.add(db.option(e.getAsJsonObject(), r.lang()));
            }
        }
        return out;
    }

    private JsonArray properties(List<Integer> categories, Req r) {
        JsonArray out = new JsonArray();
        List<Integer> lineage = lineage(categories);
        for (JsonElement e : db.table("properties")) {
            if (lineage.contains(Db.num(e.getAsJsonObject(), "category_id"))) {
                out.add(db.property(e.getAsJsonObject(), r.lang()));
            }
        }
        return out;
    }

    // ---- categories and stores --------------------------------------------------------------

    /** GET online_categories: the categories (with their sub-categories) that have online products in the cities and regions sent, with their counts. */
    JsonObject onlineCategories(Req r) {
        return Reply.ok(tree(db.categories, category -> count(category, r, product -> Db.num(product, "is_online") == 1
                && any(r.text("cities"), Db.num(product, "city_id")) && any(r.text("regions"), Db.num(product, "region_id"))), r));
    }

    /** GET stores_categories: the top categories that have stores in the country, with their store counts. */
    JsonObject storeCategories(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.categories) {
            int stores = storesOf(Db.num(e.getAsJsonObject(), "id"), r).size();
            if (stores > 0) {
                JsonObject view = db.category(Db.num(e.getAsJsonObject(), "id"), r.lang());
                view.addProperty("no_stores", stores);
                out.add(view);
            }
        }
        return Reply.ok(out);
    }

    /** The categories of this list that count something, each with its count ("ads") and its counted children. */
    private JsonArray tree(JsonArray list, ToIntFunction<JsonObject> count, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject category = e.getAsJsonObject();
            if (count.applyAsInt(category) > 0) {
                JsonObject view = db.category(Db.num(category, "id"), r.lang());
                view.remove("category");
                view.remove("parent");
                JsonArray children = tree(category.getAsJsonArray("categories"), count, r);
                view.add("categories", children);
                view.addProperty("has_category", children.size() > 0);
                view.addProperty("ads", count.applyAsInt(category));
                out.add(view);
            }
        }
        return out;
    }

    /** The country's active products in this category or below it that also pass the test. */
    private int count(JsonObject category, Req r, Predicate<JsonObject> test) {
        int count = 0;
        for (JsonElement e : db.products) {
            JsonObject product = e.getAsJsonObject();
            if (ProfileRoutes.state(product) == 0 && Db.num(product, "country_id") == r.num("country_id") && test.test(product)
                    && db.categoryPath(Db.num(product, "category_id")).contains(category)) {
                count++;
            }
        }
        return count;
    }

    /** The country's stores in this category. */
    private List<JsonObject> storesOf(int categoryId, Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.stores) {
            JsonObject store = e.getAsJsonObject();
            boolean inCategory = false;
            for (JsonElement c : store.has("category_ids") ? store.getAsJsonArray("category_ids") : new JsonArray()) {
                inCategory |= c.getAsInt() == categoryId;
            }
            if (inCategory && Db.num(store, "country_id") == r.num("country_id")) {
                found.add(store);
            }
        }
        return found;
    }

    /**
     * GET stores: the stores of category_id, in the cities and regions sent (city_id, region_id),
     * or, when lat and long are sent, all of them nearest first.
     */
    JsonObject stores(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject store : storesOf(r.num("category_id"), r)) {
            if (r.values.containsKey("lat") || (any(r.text("city_id"), Db.num(store, "city_id")) && any(r.text("region_id"), Db.num(store, "region_id")))) {
                found.add(store);
            }
        }
        if (r.values.containsKey("lat")) {
            found.sort(Comparator.comparingDouble(store -> Math.pow(coordinate(store, "lat") - r.decimal("lat"), 2)
                    + Math.pow(coordinate(store, "lng") - r.decimal("long"), 2)));
        }
        JsonArray out = new JsonArray();
        for (JsonObject store : found) {
            out.add(db.store(store, r));
        }
        JsonObject reply = Reply.ok(out);
        reply.addProperty("note", "Stores sell online with delivery.");
        reply.addProperty("offline_note", "Ads of individual sellers are paid on handover.");
        return reply;
    }

    private static double coordinate(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    /**
     * GET store: the store with one page of its products (10 a page, those matching "keyword"
     * only when one is sent; its owner also sees products no longer active). A first page asked
     * without a keyword by anyone but the owner counts as a view.
     */
    JsonObject store(Req r) {
        JsonObject store = Db.byId(db.stores, r.num("store_id"));
        if (store == null) {
            throw Reply.fail(404, "No such store.");
        }
        JsonObject caller = db.caller(r);
        boolean owner = caller != null && Db.num(caller, "id") == Db.num(store, "user_id");
        if (!owner && r.num("page") <= 1 && !r.values.containsKey("keyword")) {
            store.addProperty("no_views", Db.num(store, "no_views") + 1);
        }
        String keyword = r.text("keyword").trim().toLowerCase();
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : Db.where(db.products, "store_id", Db.num(store, "id"))) {
            if ((owner || ProfileRoutes.state(product) == 0)
                    && (Db.str(product, "name") + " " + Db.str(product, "ar_name")).toLowerCase().contains(keyword)) {
                products.add(product);
            }
        }
        products.sort(Comparator.comparing((JsonObject p) -> Db.str(p, "created_at")).reversed());
        JsonObject view = db.store(store, r);
        view.add("products", ads(products, r.num("page"), 10, r));
        return Reply.ok(view);
    }

    // ---- search -----------------------------------------------------------------------------

    /** GET auto_complete: names of the country's products that contain key_word, at most ten. */
    JsonObject autoComplete(Req r) {
        JsonArray out = new JsonArray();
        String keyword = r.text("key_word").trim().toLowerCase();
        for (JsonElement e : db.products) {
            JsonObject product = e.getAsJsonObject();
            String name = Db.local(product, "name", r.lang());
            if (out.size() < 10 && !keyword.isEmpty() && ProfileRoutes.state(product) == 0
                    && Db.num(product, "country_id") == r.num("country_id") && name.toLowerCase().contains(keyword)) {
                out.add(name);
            }
        }
        return Reply.ok(out);
    }

    /**
     * GET search: type 1 categories (every level), 2 users, 3 stores whose names contain the
     * keyword, 10 a page. Users and stores keep to the cities sent, stores also to the regions and
     * categories; sort 1 orders by name, 2 newest first. A signed-in caller's keyword is kept.
     */
    JsonObject search(Req r) {
        String keyword = r.text("keyword").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        JsonObject response = new JsonObject();
        if (r.num("type") == 1) {
            collect(db.categories, keyword, found, r);
        } else if (r.num("type") == 2) {
            for (JsonElement e : db.users) {
                JsonObject user = e.getAsJsonObject();
                if (Db.num(user, "is_driver") == 0 && Db.num(user, "is_confirm") == 1
                        && (Db.str(user, "name") + " " + Db.str(user, "s_name")).toLowerCase().contains(keyword)
                        && any(r.text("cities"), Db.num(user, "city_id"))) {
                    found.add(db.customer(user, r));
                }
            }
        } else if (r.num("type") == 3) {
            for (JsonElement e : db.stores) {
                JsonObject store = e.getAsJsonObject();
                boolean inCategory = Db.ids(r.text("categories")).isEmpty();
                for (JsonElement c : store.getAsJsonArray("category_ids")) {
                    inCategory |= Db.ids(r.text("categories")).contains(c.getAsInt());
                }
                if (Db.num(store, "country_id") == r.num("country_id") && inCategory
                        && (Db.str(store, "name") + " " + Db.str(store, "ar_name")).toLowerCase().contains(keyword)
                        && any(r.text("cities"), Db.num(store, "city_id")) && any(r.text("regions"), Db.num(store, "region_id"))) {
                    found.add(db.store(store, r));
                }
            }
        }
        if (r.num("sort") == 1) {
            found.sort(Comparator.comparing((JsonObject o) -> Db.str(o, "name").toLowerCase()));
        } else if (r.num("sort") == 2) {
            found.sort(Comparator.comparingInt((JsonObject o) -> Db.num(o, "id")).reversed());
        }
        JsonObject page = Db.page(found, r.num("page"), 10);
        response.add("categories", r.num("type") == 1 ? page : Db.page(new ArrayList<>(), 1, 10));
        response.add("users", r.num("type") == 2 ? page : Db.page(new ArrayList<>(), 1, 10));
        response.add("stores", r.num("type") == 3 ? page : Db.page(new ArrayList<>(), 1, 10));
        JsonObject caller = db.caller(r);
        if (caller != null && !keyword.isEmpty() && r.num("page") <= 1) {
            remember(caller, r.text("keyword").trim());
        }
        return Reply.ok(response);
    }

    private void collect(JsonArray list, String keyword, List<JsonObject> found, Req r) {
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject category = e.getAsJsonObject();
            if ((Db.str(category, "name") + " " + Db.str(category, "ar_name")).toLowerCase().contains(keyword)) {
                JsonObject view = db.category(Db.num(category, "id"), r.lang());
                JsonArray children = tree(category.getAsJsonArray("categories"), c -> 1, r);
                view.add("categories", children);
                view.addProperty("has_category", children.size() > 0);
                view.addProperty("no_adds", count(category, r, product -> true));
                found.add(view);
            }
            collect(category.getAsJsonArray("categories"), keyword, found, r);
        }
    }

    /**
     * GET recently_view: the caller's recent searches, the products they viewed last (and those
     * products' categories), newest first, ten of each; nothing for a guest.
     */
    JsonObject recent(Req r) {
        JsonObject caller = db.caller(r);
        int userId = caller == null ? -1 : Db.num(caller, "id");
        JsonArray keywords = new JsonArray();
        List<String> seenWords = new ArrayList<>();
        List<JsonObject> searched = Db.where(db.table("search_keywords"), "user_id", userId);
        for (int i = searched.size() - 1; i >= 0 && keywords.size() < 10; i--) {
            String word = Db.str(searched.get(i), "keyword");
            if (!seenWords.contains(word.toLowerCase())) {
                seenWords.add(word.toLowerCase());
                JsonObject keyword = new JsonObject();
                keyword.addProperty("keyword", word);
                keywords.add(keyword);
            }
        }
        List<JsonObject> products = db.viewed(userId).subList(0, Math.min(10, db.viewed(userId).size()));
        JsonArray categories = new JsonArray();
        List<Integer> seenCategories = new ArrayList<>();
        for (JsonObject product : products) {
            if (!seenCategories.contains(Db.num(product, "category_id")) && db.category(Db.num(product, "category_id"), r.lang()) != null) {
                seenCategories.add(Db.num(product, "category_id"));
                categories.add(db.category(Db.num(product, "category_id"), r.lang()));
            }
        }
        JsonObject out = new JsonObject();
        out.add("categories", categories);
        out.add("keywords", keywords);
        out.add("products", ads(products, 1, 10, r));
        return Reply.ok(out);
    }

    // ---- following --------------------------------------------------------------------------

    /**
     * GET timeline: the products of the users and stores that user_id follows, newest first, in
     * city_id (0: every city), 10 a page; an empty page for a guest (user_id 0).
     */
    JsonObject timeline(Req r) {
        List<JsonObject> found = new ArrayList<>();
        if (r.num("user_id") != 0) {
            db.signedIn(r, r.num("user_id"));
            List<Integer> users = new ArrayList<>();
            for (JsonObject follow : Db.where(db.table("follows"), "user_id", r.num("user_id"))) {
                users.add(Db.num(follow, "followed_id"));
            }
            List<Integer> stores = new ArrayList<>();
            for (JsonObject follow : Db.where(db.table("store_follows"), "user_id", r.num("user_id"))) {
                stores.add(Db.num(follow, "store_id"));
            }
            for (JsonElement e : db.products) {
                JsonObject product = e.getAsJsonObject();
                if ((users.contains(Db.num(product, "user_id")) || stores.contains(Db.num(product, "store_id")))
                        && ProfileRoutes.state(product) == 0 && Db.num(product, "country_id") == r.num("country_id")
                        && (r.num("city_id") == 0 || Db.num(product, "city_id") == r.num("city_id"))) {
                    found.add(product);
                }
            }
            found.sort(Comparator.comparing((JsonObject p) -> Db.str(p, "created_at")).reversed());
        }
        return Reply.ok(ads(found, r.num("page"), 10, r));
    }

    /** GET profile/followings: the users and the stores that user_id follows. */
    JsonObject followings(Req r) {
        JsonArray users = new JsonArray();
        for (JsonObject follow : Db.where(db.table("follows"), "user_id", r.num("user_id"))) {
            JsonObject user = Db.byId(db.users, Db.num(follow, "followed_id"));
            if (user != null) {
                users.add(db.customer(user, r));
            }
        }
        JsonArray stores = new JsonArray();
        for (JsonObject follow : Db.where(db.table("store_follows"), "user_id", r.num("user_id"))) {
            JsonObject store = Db.byId(db.stores, Db.num(follow, "store_id"));
            if (store != null) {
                stores.add(db.store(store, r));
            }
        }
        JsonObject out = new JsonObject();
        out.add("users", users);
        out.add("stores", stores);
        return Reply.ok(out);
    }

    /** GET profile/followers: the users who follow user_id. */
    JsonObject followers(Req r) {
        return Reply.ok(users(Db.where(db.table("follows"), "followed_id", r.num("user_id")), r));
    }

    /** GET store/followers: the users who follow store_id. */
    JsonObject storeFollowers(Req r) {
        return Reply.ok(users(Db.where(db.table("store_follows"), "store_id", r.num("store_id")), r));
    }

    private JsonArray users(List<JsonObject> follows, Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject follow : follows) {
            JsonObject user = Db.byId(db.users, Db.num(follow, "user_id"));
            if (user != null) {
                out.add(db.customer(user, r));
            }
        }
        return out;
    }

    /** POST user/follow: the caller follows follower_id, or stops following them; a new follow is notified to them. */
    JsonObject follow(Req r) {
        JsonObject caller = db.caller(r);
        if (caller == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        JsonObject user = Db.byId(db.users, r.num("follower_id"));
        if (user == null) {
            return Reply.refuse(404, "No such user.");
        }
        if (user == caller) {
            return Reply.refuse(422, "You cannot follow yourself.");
        }
        String name = Db.str(user, "name") + " " + Db.str(user, "s_name");
        return toggle(db.table("follows"), "followed_id", caller, user, Db.num(user, "id"), name);
    }

    /** POST store/follow: user_id follows store_id, or stops following it; a new follow is notified to its owner. */
    JsonObject followStore(Req r) {
        JsonObject caller = db.signedIn(r, r.num("user_id"));
        JsonObject store = Db.byId(db.stores, r.num("store_id"));
        if (store == null) {
            return Reply.refuse(404, "No such store.");
        }
        JsonObject owner = Db.byId(db.users, Db.num(store, "user_id"));
        return toggle(db.table("store_follows"), "store_id", caller, owner, Db.num(store, "id"), Db.local(store, "name", r.lang()));
    }

    private JsonObject toggle(JsonArray follows, String key, JsonObject caller, JsonObject notified, int id, String name) {
        int callerId = Db.num(caller, "id");
        for (JsonObject follow : Db.where(follows, key, id)) {
            if (Db.num(follow, "user_id") == callerId) {
                follows.remove(follow);
                return Reply.done("You no longer follow " + name + ".");
            }
        }
        JsonObject follow = new JsonObject();
        follow.addProperty("id", Db.nextId(follows));
        follow.addProperty("user_id", callerId);
        follow.addProperty(key, id);
        follows.add(follow);
        if (notified != null && notified != caller) {
            db.notify(Db.num(notified, "id"), callerId, "users", callerId,
                    Db.str(caller, "name") + " " + Db.str(caller, "s_name") + " follows " + name + ".", null);
        }
        return Reply.done("You now follow " + name + ".");
    }
}
