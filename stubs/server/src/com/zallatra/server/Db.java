/*
 * Stand-in for the marketplace server, which can't be had: its data. Everything lives in memory
 * for as long as one server runs, loaded fresh from data.json when the server is built, so every
 * server starts from the same seed and nothing is written back.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The collections of data.json as Gson trees (JSON keys are the app's field names), the issued
 * tokens, and the served images (seeded ones are generated as one-colour PNGs). Lookups and the
 * JSON views that several routes share live here too. Callers hold the lock on this object.
 */
final class Db {

    /** User keys that never leave the server. */
    private static final List<String> PRIVATE = Arrays.asList("password", "random_activation",
            "verification_code", "devices", "reset_token");

    final JsonObject home;
    final JsonArray countries;
    final JsonArray categories;
    final JsonArray rows;
    final JsonArray terms;
    final JsonArray users;
    final JsonArray stores;
    final JsonArray products;
    final JsonArray notifications;
    final JsonArray orders;
    final JsonArray carts;
    final JsonArray chats;
    final JsonArray locations;
    /** Token → user id. */
    final Map<String, Integer> tokens = new HashMap<>();
    /** Path under the image base → file bytes. */
    final Map<String, byte[]> images = new HashMap<>();

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private int uploads;

    Db(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        home = data.getAsJsonObject("home");
        countries = list(data, "countries");
        categories = list(data, "categories");
        rows = list(data, "rows");
        terms = list(data, "terms");
        users = list(data, "users");
        stores = list(data, "stores");
        products = list(data, "products");
        notifications = list(data, "notifications");
        orders = list(data, "orders");
        carts = list(data, "carts");
        chats = list(data, "chats");
        locations = list(data, "locations");
        this.data = data;
        for (Map.Entry<String, JsonElement> image : data.getAsJsonObject("images").entrySet()) {
            images.put(image.getKey(), png(image.getValue().getAsString()));
        }
    }

    private static JsonArray list(JsonObject data, String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** Any other collection of data.json by its key (an empty one when the seed has none). */
    JsonArray table(String key) {
        return list(data, key);
    }

    // ---- plain field access -------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The Arabic variant ("ar_" + key) when lang is "ar" and it is set, else the key itself. */
    static String local(JsonObject o, String key, String lang) {
        String arabic = str(o, "ar_" + key);
        return "ar".equals(lang) && !arabic.isEmpty() ? arabic : str(o, key);
    }

    static JsonObject byId(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> where(JsonArray list, String key, int value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list) {
            if (num(e.getAsJsonObject(), key) == value) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    static void removeWhere(JsonArray list, String key, int value) {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            if (num(it.next().getAsJsonObject(), key) == value) {
                it.remove();
            }
        }
    }

    static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, num(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    // ---- users and tokens ---------------------------------------------------------------------

    JsonObject userByEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        for (JsonElement e : users) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject userByMobile(String mobile) {
        String wanted = mobile(mobile);
        if (wanted.isEmpty()) {
            return null;
        }
        for (JsonElement e : users) {
            if (mobile(str(e.getAsJsonObject(), "mobile")).equals(wanted)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The login screen sends either an email or the phone code followed by the number. */
    JsonObject userByLogin(String login) {
        return login.contains("@") ? userByEmail(login) : userByMobile(login);
    }

    /**
     * A mobile as stored: digits only, without leading zeros, and without the trunk zeros typed
     * after a known phone code ("20" + "01001234567" is stored as "201001234567").
     */
    String mobile(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        for (JsonElement e : countries) {
            String code = str(e.getAsJsonObject(), "phone_code");
            if (!code.isEmpty() && digits.startsWith(code + "0")) {
                return code + digits.substring(code.length()).replaceFirst("^0+", "");
            }
        }
        return digits;
    }

    String issueToken(int userId) {
        String token = hex(20);
        tokens.put(token, userId);
        return token;
    }

    /** The user whose token is in an "Authorization: bearer <token>" header, or null. */
    JsonObject userByAuthorization(String header) {
        String token = token(header);
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : byId(users, id);
    }

    /** The user whose token the request carries, or null for a guest. */
    JsonObject caller(Req r) {
        return userByAuthorization(r.authorization);
    }

    /** The token's user, who must be the user the request names, else HTTP 401. */
    JsonObject signedIn(Req r, int userId) {
        JsonObject user = caller(r);
        if (user == null || num(user, "id") != userId) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        return user;
    }

    static String token(String header) {
        if (header == null || !header.toLowerCase().startsWith("bearer ")) {
            return null;
        }
        return header.substring("bearer ".length()).trim();
    }

    /** Gives an unconfirmed user a pending activation pair, unless one is already pending. */
    void startActivation(JsonObject user) {
        if (str(user, "random_activation").isEmpty()) {
            user.addProperty("random_activation", hex(8));
            user.addProperty("verification_code", String.valueOf(100000 + random.nextInt(900000)));
        }
    }

    /** Removes the user with their tokens, stores and products. */
    void deleteUser(JsonObject user) {
        int id = num(user, "id");
        tokens.values().removeIf(owner -> owner == id);
        removeWhere(stores, "user_id", id);
        removeWhere(products, "user_id", id);
        removeWhere(users, "id", id);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---- images -------------------------------------------------------------------------------

    /** Keeps an uploaded file and returns its path under the image base. */
    String saveImage(String folder, Req.Upload upload) {
        String name = upload.fileName.toLowerCase();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "images/" + folder + "/" + (++uploads) + "-" + hex(4) + extension;
        images.put(path, upload.bytes);
        return path;
    }

    /** A 32x32 PNG of one colour given as "rrggbb". */
    static byte[] png(String hex) throws IOException {
        int rgb = Integer.parseInt(hex.replace("#", ""), 16);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            pixels.write(0);
            for (int x = 0; x < 32; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            deflater.write(pixels.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- shared views -------------------------------------------------------------------------

    /** A user as the app's Customer reads it: no secrets, with its country, link and counters. */
    JsonObject customer(JsonObject user, Req req) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!PRIVATE.contains(field.getKey())) {
                view.add(field.getKey(), field.getValue());
            }
        }
        int id = num(user, "id");
        JsonObject country = byId(countries, num(user, "country_id"));
        if (country != null) {
            view.add("country", country(country, req.lang(), false));
        }
        view.addProperty("url", req.base + "profile/" + id);
        view.addProperty("stores_count", where(stores, "user_id", id).size());
        view.addProperty("no_adds", where(products, "user_id", id).size());
        view.addProperty("orders_count", where(orders, "user_id", id).size());
        view.addProperty("follwing_count", where(table("follows"), "user_id", id).size());
        view.addProperty("follwers_count", where(table("follows"), "followed_id", id).size());
        view.addProperty("favorite_count", where(table("likes"), "user_id", id).size());
        view.addProperty("addresses_count", where(table("addresses"), "user_id", id).size());
        view.addProperty("accounts_count", where(table("user_accounts"), "user_id", id).size());
        view.addProperty("offers_count", where(table("offers"), "user_id", id).size());
        int sales = 0;
        int paid = 0;
        for (JsonElement e : orders) {
            JsonObject order = e.getAsJsonObject();
            boolean mine = false;
            for (JsonElement item : order.has("items") ? order.getAsJsonArray("items") : new JsonArray()) {
                mine |= num(item.getAsJsonObject(), "seller_id") == id && num(item.getAsJsonObject(), "store_id") == 0;
            }
            sales += mine ? 1 : 0;
            paid += mine && num(order, "is_paid") == 1 ? 1 : 0;
        }
        view.addProperty("sales_count", sales);
        view.addProperty("paid_sales_count", paid);
        view.addProperty("unpaid_sales_count", sales - paid);
        view.addProperty("recently_view_count", viewed(id).size());
        if (!str(user, "address").isEmpty()) {
            JsonObject place = new JsonObject();
            for (String key : new String[] {"address", "country_id", "city_id", "region_id", "lat", "lng"}) {
                place.add(key, user.get(key));
            }
            view.add("address_obj", address(place, req));
        }
        view.addProperty("is_follow", follows(req, "follows", "followed_id", id));
        return view;
    }

    /** An address (a delivery address, or a user's own) as the app's Address reads it: its city with the city's country, and its region. */
    JsonObject address(JsonObject address, Req req) {
        JsonObject view = new JsonObject();
        for (String key : new String[] {"id", "name", "mobile", "phone", "address", "street", "building", "floor", "apartment",
                "landmark", "postal_code", "lat", "lng", "is_default"}) {
            if (address.has(key)) {
                view.add(key, address.get(key));
            }
        }
        int countryId = num(address, "country_id");
        JsonObject city = place(countryId, num(address, "city_id"), req.lang());
        JsonObject country = byId(countries, countryId);
        if (city != null && country != null) {
            city.add("country", country(country, req.lang(), false));
        }
        view.add("city", city);
        view.add("region", place(countryId, num(address, "region_id"), req.lang()));
        return view;
    }

    /** The products a user viewed (their "history" rows), newest view first, each product once. */
    List<JsonObject> viewed(int userId) {
        List<JsonObject> found = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        List<JsonObject> views = where(table("history"), "user_id", userId);
        for (int i = views.size() - 1; i >= 0; i--) {
            JsonObject product = byId(products, num(views.get(i), "product_id"));
            if (product != null && !seen.contains(num(product, "id"))) {
                seen.add(num(product, "id"));
                found.add(product);
            }
        }
        return found;
    }

    /** Whether the caller has a row in this follow collection for this id. */
    boolean follows(Req r, String collection, String key, int id) {
        JsonObject caller = caller(r);
        for (JsonObject row : where(table(collection), key, id)) {
            if (caller != null && num(row, "user_id") == num(caller, "id")) {
                return true;
            }
        }
        return false;
    }

    /** A country in the request's language, with or without its cities and their regions. */
    JsonObject country(JsonObject country, String lang, boolean withCities) {
        JsonObject view = new JsonObject();
        for (String key : new String[] {"id", "image", "iso3", "phone_code", "currency_code", "currency_name"}) {
            view.add(key, country.get(key));
        }
        view.addProperty("name", local(country, "name", lang));
        if (withCities) {
            view.add("cities", places(country.getAsJsonArray("cities"), lang));
        }
        return view;
    }

    /** Cities (or regions) in the request's language, each with its regions. */
    JsonArray places(JsonArray list, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject place = e.getAsJsonObject();
            JsonObject view = new JsonObject();
            view.add("id", place.get("id"));
            view.addProperty("name", local(place, "name", lang));
            if (place.has("regions")) {
                view.add("regions", places(place.getAsJsonArray("regions"), lang));
            }
            out.add(view);
        }
        return out;
    }

    /** The server's clock as the app shows dates: "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Writes a notification to a user (0: everyone) about something that happened to them, as
     * the notifications list shows it: what it is about (object_type, object_id), who did it, and
     * the ids that the app's router reads from "object" and "other_data" (store_id, order_id,
     * product_id, comment_id, store_name, link).
     */
    JsonObject notify(int userId, int senderId, String objectType, int objectId, String title, JsonObject other) {
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId(notifications));
        n.addProperty("user_id", userId);
        n.addProperty("sender_id", String.valueOf(senderId));
        n.addProperty("title", title);
        n.addProperty("object_type", objectType);
        n.addProperty("object_id", objectId);
        n.addProperty("action", objectType);
        n.add("object", other == null ? new JsonObject() : other);
        n.add("other_data", other == null ? new JsonObject() : other);
        n.addProperty("in_app_popup", 0);
        n.addProperty("created_at", now());
        notifications.add(n);
        return n;
    }

    /** One page of a list as the app's pagers read it: data, total, last_page, current_page, per_page, to. */
    static JsonObject page(List<JsonObject> items, int page, int size) {
        page = Math.max(1, page);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            data.add(items.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("total", items.size());
        out.addProperty("current_page", page);
        out.addProperty("per_page", size);
        out.addProperty("last_page", Math.max(1, (items.size() + size - 1) / size));
        out.addProperty("to", Math.min(items.size(), page * size));
        return out;
    }

    /** The categories from the top of the tree down to this one, or an empty list. */
    List<JsonObject> categoryPath(int id) {
        List<JsonObject> path = new ArrayList<>();
        findPath(categories, id, path);
        return path;
    }

    private static boolean findPath(JsonArray list, int id, List<JsonObject> path) {
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject category = e.getAsJsonObject();
            path.add(category);
            if (num(category, "id") == id || findPath(category.getAsJsonArray("categories"), id, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    /** A category without its children, with its parents nested under "category" (the app's Category). */
    JsonObject category(int id, String lang) {
        JsonObject view = null;
        for (JsonObject category : categoryPath(id)) {
            JsonObject child = new JsonObject();
            for (String key : new String[] {"id", "image", "icon", "banner", "is_online", "is_color", "is_size"}) {
                if (category.has(key)) {
                    child.add(key, category.get(key));
                }
            }
            child.addProperty("name", local(category, "name", lang));
            if (view != null) {
                child.add("category", view);
                child.add("parent", view);
            }
            view = child;
        }
        return view;
    }

    /** A city or region of a country by id, as {id, name}, or null. */
    JsonObject place(int countryId, int id, String lang) {
        JsonObject country = byId(countries, countryId);
        for (JsonElement c : country == null ? new JsonArray() : country.getAsJsonArray("cities")) {
            JsonObject city = c.getAsJsonObject();
            JsonObject found = num(city, "id") == id ? city : byId(city.has("regions") ? city.getAsJsonArray("regions") : new JsonArray(), id);
            if (found != null) {
                JsonObject view = new JsonObject();
                view.add("id", found.get("id"));
                view.addProperty("name", local(found, "name", lang));
                return view;
            }
        }
        return null;
    }

    /**
     * A product as the app's Ads reads it: its stored fields in the request's language, with its
     * category chain, place, owner (user and seller), store, share link and the caller's like and
     * cart state.
     */
    JsonObject ad(JsonObject product, Req r) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : product.entrySet()) {
            if (!field.getKey().startsWith("ar_")) {
                view.add(field.getKey(), field.getValue());
            }
        }
        int id = num(product, "id");
        int countryId = num(product, "country_id");
        view.addProperty("name", local(product, "name", r.lang()));
        view.addProperty("desc", local(product, "desc", r.lang()));
        view.add("category", category(num(product, "category_id"), r.lang()));
        JsonObject country = byId(countries, countryId);
        if (country != null) {
            view.add("country", country(country, r.lang(), false));
        }
        view.add("city", place(countryId, num(product, "city_id"), r.lang()));
        view.add("region", place(countryId, num(product, "region_id"), r.lang()));
        view.add("latitude", product.get("lat"));
        view.add("longitude", product.get("lng"));
        JsonObject owner = byId(users, num(product, "user_id"));
        if (owner != null) {
            JsonObject user = customer(owner, r);
            view.add("user", user);
            view.add("seller", user);
            view.addProperty("mobile", num(owner, "is_public") == 1 ? str(owner, "mobile") : "");
        }
        JsonObject store = byId(stores, num(product, "store_id"));
        if (store != null) {
            view.add("store", store(store, r));
        }
        view.addProperty("link", r.base + "product_view/" + id);
        JsonObject caller = caller(r);
        int callerId = caller == null ? 0 : num(caller, "id");
        boolean liked = false;
        for (JsonObject like : where(table("likes"), "product_id", id)) {
            liked |= num(like, "user_id") == callerId && callerId != 0;
        }
        view.addProperty("is_like", liked);
        JsonObject cart = null;
        for (JsonObject line : where(carts, "product_id", id)) {
            cart = num(line, "user_id") == callerId && callerId != 0 ? line : cart;
        }
        view.addProperty("is_cart", cart != null);
        view.addProperty("cart_id", cart == null ? 0 : num(cart, "id"));
        view.add("colors_sizes", colorsSizes(product, r.lang()));
        view.add("properties", properties(product, r.lang()));
        List<Integer> viewers = new ArrayList<>();
        for (JsonObject seen : where(table("history"), "product_id", id)) {
            if (!viewers.contains(num(seen, "user_id"))) {
                viewers.add(num(seen, "user_id"));
            }
        }
        view.addProperty("viewers", viewers.size());
        return view;
    }

    /**
     * A product's stock by colour and size as the app's ColorSizeQuantity reads it. Stored as
     * [{color_id, quantity, sizes: [{size_id, quantity}]}]; the colours and sizes come from their
     * collections.
     */
    JsonArray colorsSizes(JsonObject product, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : product.has("colors_sizes") ? product.getAsJsonArray("colors_sizes") : new JsonArray()) {
            JsonObject stock = e.getAsJsonObject();
            JsonObject color = option(byId(table("colors"), num(stock, "color_id")), lang);
            JsonObject view = new JsonObject();
            view.addProperty("quantity", num(stock, "quantity"));
            view.add("color_obj", color);
            view.addProperty("name", color == null ? "" : str(color, "name"));
            JsonArray sizes = new JsonArray();
            for (JsonElement s : stock.has("sizes") ? stock.getAsJsonArray("sizes") : new JsonArray()) {
                JsonObject size = new JsonObject();
                size.add("size_obj", option(byId(table("sizes"), num(s.getAsJsonObject(), "size_id")), lang));
                size.addProperty("quantity", str(s.getAsJsonObject(), "quantity"));
                sizes.add(size);
            }
            view.add("sizes", sizes);
            out.add(view);
        }
        return out;
    }

    /**
     * A product's properties as the app's Properties reads them: each stored {id, value} with the
     * property's name and type and its options marked selected (a value of option ids, "[3]").
     */
    JsonArray properties(JsonObject product, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : product.has("properties") ? product.getAsJsonArray("properties") : new JsonArray()) {
            JsonObject property = property(byId(table("properties"), num(e.getAsJsonObject(), "id")), lang);
            if (property != null) {
                String value = str(e.getAsJsonObject(), "value");
                property.addProperty("value", value);
                for (JsonElement o : property.getAsJsonArray("options")) {
                    o.getAsJsonObject().addProperty("selected", ids(value).contains(num(o.getAsJsonObject(), "id")) ? 1 : 0);
                }
                out.add(property);
            }
        }
        return out;
    }

    /** A property of the properties collection in the request's language, with its options. */
    JsonObject property(JsonObject property, String lang) {
        if (property == null) {
            return null;
        }
        JsonObject view = option(property, lang);
        JsonArray options = new JsonArray();
        for (JsonElement o : property.has("options") ? property.getAsJsonArray("options") : new JsonArray()) {
            options.add(option(o.getAsJsonObject(), lang));
        }
        view.add("options", options);
        return view;
    }

    /** A colour, size or option: its fields in the request's language, without nested lists. */
    JsonObject option(JsonObject item, String lang) {
        if (item == null) {
            return null;
        }
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            if (!field.getKey().startsWith("ar_") && !field.getValue().isJsonArray()) {
                view.add(field.getKey(), field.getValue());
            }
        }
        view.addProperty("name", local(item, "name", lang));
        return view;
    }

    /** The ids of a list the app sends as text, "[3, 7]" or "[3,7]"; none for "", "[]" or other text. */
    static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        if (list != null && list.trim().startsWith("[")) {
            for (String id : list.replaceAll("[^0-9,]", "").split(",")) {
                if (!id.isEmpty()) {
                    ids.add(Integer.parseInt(id));
                }
            }
        }
        return ids;
    }

    /** A store as the app's Stores reads it: its stored fields in the request's language, owner, place, link and counters. */
    JsonObject store(JsonObject store, Req r) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : store.entrySet()) {
            if (!field.getKey().startsWith("ar_") && !field.getKey().equals("category_ids")) {
                view.add(field.getKey(), field.getValue());
            }
        }
        int id = num(store, "id");
        int countryId = num(store, "country_id");
        view.addProperty("name", local(store, "name", r.lang()));
        view.addProperty("desc", local(store, "desc", r.lang()));
        view.add("latitude", store.get("lat"));
        view.add("longitude", store.get("lng"));
        view.add("city", place(countryId, num(store, "city_id"), r.lang()));
        view.add("region", place(countryId, num(store, "region_id"), r.lang()));
        JsonArray categoryViews = new JsonArray();
        for (JsonElement c : store.has("category_ids") ? store.getAsJsonArray("category_ids") : new JsonArray()) {
            JsonObject category = category(c.getAsInt(), r.lang());
            if (category != null) {
                categoryViews.add(category);
            }
        }
        view.add("categories", categoryViews);
        JsonObject owner = byId(users, num(store, "user_id"));
        if (owner != null) {
            view.add("user", customer(owner, r));
        }
        // Its sales: the orders holding its items (paid or not), the items sold (not sold out,
        // rejected, returned or cancelled) and the products still listed among them.
        int sales = 0;
        int paid = 0;
        int sold = 0;
        List<Integer> soldProducts = new ArrayList<>();
        for (JsonElement e : orders) {
            JsonObject order = e.getAsJsonObject();
            boolean ours = false;
            for (JsonElement item : order.has("items") ? order.getAsJsonArray("items") : new JsonArray()) {
                JsonObject line = item.getAsJsonObject();
                ours |= num(line, "store_id") == id;
                if (num(line, "store_id") == id && num(line, "status") <= 2) {
                    sold++;
                    if (!soldProducts.contains(num(line, "product_id")) && byId(products, num(line, "product_id")) != null) {
                        soldProducts.add(num(line, "product_id"));
                    }
                }
            }
            sales += ours ? 1 : 0;
            paid += ours && num(order, "is_paid") == 1 ? 1 : 0;
        }
        view.addProperty("sales_count", sales);
        view.addProperty("paid_sales_count", paid);
        view.addProperty("unpaid_sales_count", sales - paid);
        view.addProperty("total_sales_count", sold);
        view.addProperty("best_sales_count", soldProducts.size());
        view.addProperty("profile", r.base + "store/" + id);
        view.addProperty("no_adds", where(products, "store_id", id).size());
        view.addProperty("no_follows", where(table("store_follows"), "store_id", id).size());
        view.addProperty("followers_count", where(table("store_follows"), "store_id", id).size());
        view.addProperty("is_follow", follows(r, "store_follows", "store_id", id));
        return view;
    }
}
