/*
 * Stand-in for the marketplace server, which can't be had: a seller's own ads. Posting an ad with
 * its photos, colours, sizes and properties (within the posting quota), editing it, its photos
 * and its main photo, pinning, marking it out of stock, promoting it with a package, reposting
 * it, and deleting it with the reasons why.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Routes about the caller's own products. An ad stays active for {@link #AD_DAYS} days from its
 * posting or reposting (its "expire_in"), which is how the profile's my ads and posting quota tell
 * active from expired ads; an ad becomes active only while the quota (profile/can_post) allows.
 * Promotion packages with a price are answered unpaid.
 */
final class PostingRoutes {

    /** How long an ad stays active after it is posted or reposted. */
    static final int AD_DAYS = 30;

    private final Db db;
    private final ProfileRoutes profile;

    PostingRoutes(Db db, ProfileRoutes profile) {
        this.db = db;
        this.profile = profile;
    }

    /**
     * POST product/create: a new active ad of the caller (addProduct2): its texts, category,
     * store ("0" for none), place, map point, price, quantity, online or not, colours and sizes
     * ("colors") and properties, the photos of "images[]" and the main one of "image".
     */
    JsonObject create(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        if (db.category(r.num("category_id"), "en") == null || r.files.get("image") == null) {
            return Reply.refuse(422, "The category and at least one image are required.");
        }
        if (r.num("store_id") != 0 && owned(db.stores, r.num("store_id"), user) == null) {
            return Reply.refuse(403, "Products can only be added to your own store.");
        }
        if (!mayPost(r, r.num("category_id"))) {
            return Reply.refuse(403, "You have used all the ads of your plan in this category. Upgrade your account to add more.");
        }
        JsonObject product = new JsonObject();
        product.addProperty("id", Db.nextId(db.products));
        product.add("user_id", user.get("id"));
        product.addProperty("country_id", r.num("country_id"));
        product.addProperty("status", 1);
        product.addProperty("is_pinned", 0);
        product.add("images", new JsonArray());
        take(product, r);
        String main = r.files.get("image").fileName;
        for (int i = 1; r.files.containsKey(i == 1 ? "images[]" : "images[]" + i); i++) {
            Req.Upload upload = r.files.get(i == 1 ? "images[]" : "images[]" + i);
            String path = addImage(product, upload);
            if (upload.fileName.equals(main)) {
                product.addProperty("image", path);
            }
        }
        if (!product.has("image")) {
            product.addProperty("image", addImage(product, r.files.get("image")));
        }
        renew(product);
        db.products.add(product);
        return Reply.ok(db.ad(product, r));
    }

    /**
     * POST product/edit: one path for five requests, told apart by what they send: a promotion
     * package (package_type_country_id), a pin (is_pinned), the main image (image_id), or the
     * whole form (editProduct with "colors", editProduct2 without), whose "image" part is a new
     * main photo and image1..image10 new photos.
     */
    JsonObject edit(Req r) {
        if (r.values.containsKey("package_type_country_id")) {
            return promote(r);
        }
        JsonObject user = r.values.containsKey("user_id") ? db.signedIn(r, r.num("user_id")) : caller(r);
        JsonObject product = owned(db.products, r.num("id"), user);
        if (product == null) {
            return Reply.refuse(404, "The ad was not found among yours.");
        }
        if (r.values.containsKey("is_pinned")) {
            product.addProperty("is_pinned", r.num("is_pinned") == 1 ? 1 : 0);
            return Reply.done(r.num("is_pinned") == 1 ? "The ad has been pinned." : "The ad has been unpinned.");
        }
        if (r.values.containsKey("image_id")) {
            JsonObject image = Db.byId(product.getAsJsonArray("images"), r.num("image_id"));
            if (image == null) {
                return Reply.refuse(404, "The image was not found.");
            }
            product.add("image", image.get("image"));
            return Reply.done("The main image has been changed.");
        }
        if (db.category(r.num("category_id"), "en") == null) {
            return Reply.refuse(422, "The category is required.");
        }
        take(product, r);
        for (int i = 1; i <= 10; i++) {
            if (r.files.containsKey("image" + i)) {
                addImage(product, r.files.get("image" + i));
            }
        }
        if (r.files.containsKey("image")) {
            product.addProperty("image", addImage(product, r.files.get("image")));
        }
        return Reply.done("Your ad has been updated.");
    }

    /** The 7-argument subscribePackage: a free promotion package is attached to the ad; a paid one is answered unpaid. */
    private JsonObject promote(Req r) {
        JsonObject product = owned(db.products, r.num("id"), db.signedIn(r, r.num("user_id")));
        if (product == null) {
            return Reply.refuse(404, "The ad was not found among yours.");
        }
        for (JsonElement e : db.table("packages")) {
            JsonObject pack = e.getAsJsonObject();
            for (JsonElement t : Db.num(pack, "type") == 0 && Db.num(pack, "country_id") == r.num("country_id")
                    ? pack.getAsJsonArray("types") : new JsonArray()) {
                JsonObject type = t.getAsJsonObject();
                if (Db.num(type.getAsJsonObject("price"), "id") == r.num("package_type_country_id")) {
                    String name = Db.local(pack, "name", r.lang());
                    if (Double.parseDouble(Db.str(type.getAsJsonObject("price"), "price")) > 0) {
                        return Reply.refuse(402, "Online payment is not available: " + name + " was not paid and your ad has not changed.");
                    }
                    JsonObject view = pack.deepCopy();
                    view.addProperty("name", name);
                    view.addProperty("expire_at", after(Integer.parseInt(Db.str(type, "days"))));
                    product.add("package", view);
                    return Reply.done(name + " has been added to your ad.");
                }
            }
        }
        return Reply.refuse(404, "No such package.");
    }

    /** POST product/delete: deletes the caller's ad, keeping the reasons given ("[3, 7]") for the marketplace. */
    JsonObject delete(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        JsonObject product = owned(db.products, r.num("id"), user);
        if (product == null) {
            return Reply.refuse(404, "The ad was not found among yours.");
        }
        int id = Db.num(product, "id");
        JsonArray deleted = db.table("deleted_products");
        JsonObject row = new JsonObject();
        row.addProperty("id", Db.nextId(deleted));
        row.addProperty("product_id", id);
        row.add("user_id", user.get("id"));
        row.add("reasons", new JsonParser().parse(r.text("reasons").startsWith("[") ? r.text("reasons") : "[]"));
        row.addProperty("created_at", Db.now());
        deleted.add(row);
        Db.removeWhere(db.products, "id", id);
        Db.removeWhere(db.carts, "product_id", id);
        Db.removeWhere(db.table("likes"), "product_id", id);
        return Reply.done("Your ad has been deleted.");
    }

    /** GET product/delete_reasons: the reasons a seller can give for deleting an ad. */
    JsonObject deleteReasons(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : db.table("delete_reasons")) {
            JsonObject reason = new JsonObject();
            reason.add("id", e.getAsJsonObject().get("id"));
            reason.addProperty("name", Db.local(e.getAsJsonObject(), "name", r.lang()));
            list.add(reason);
        }
        return Reply.ok(list);
    }

    /** POST product/delete_image: removes a photo (by its id) from the caller's ad; the main photo then becomes the first one left. */
    JsonObject deleteImage(Req r) {
        JsonObject user = db.signedIn(r, r.num("user_id"));
        for (JsonObject product : Db.where(db.products, "user_id", Db.num(user, "id"))) {
            JsonArray images = product.getAsJsonArray("images");
            JsonObject image = Db.byId(images, r.num("id"));
            if (image != null) {
                Db.removeWhere(images, "id", r.num("id"));
                if (Db.str(product, "image").equals(Db.str(image, "image"))) {
                    product.addProperty("image", images.size() > 0 ? Db.str(images.get(0).getAsJsonObject(), "image") : "");
                }
                return Reply.done("The image has been deleted.");
            }
        }
        return Reply.refuse(404, "The image was not found among your ads.");
    }

    /** POST product/set_out_stock: the caller's ad has none left (quantity 0, and none of each colour and size). */
    JsonObject outOfStock(Req r) {
        JsonObject product = owned(db.products, r.num("product_id"), caller(r));
        if (product == null) {
            return Reply.refuse(404, "The ad was not found among yours.");
        }
        product.addProperty("quantity", 0);
        for (JsonElement e : product.has("colors_sizes") ? product.getAsJsonArray("colors_sizes") : new JsonArray()) {
            e.getAsJsonObject().addProperty("quantity", 0);
            for (JsonElement s : e.getAsJsonObject().has("sizes") ? e.getAsJsonObject().getAsJsonArray("sizes") : new JsonArray()) {
                s.getAsJsonObject().addProperty("quantity", "0");
            }
        }
        return Reply.done("The ad has been marked as out of stock.");
    }

    /**
     * POST repost/product: the caller's ad is posted again, today, for another {@link #AD_DAYS}
     * days; an expired ad becomes active again only while the quota allows.
     */
    JsonObject repost(Req r) {
        JsonObject product = owned(db.products, r.num("product_id"), db.signedIn(r, r.num("user_id")));
        if (product == null) {
            return Reply.refuse(404, "The ad was not found among yours.");
        }
        if (expired(product) && !mayPost(r, Db.num(product, "category_id"))) {
            return Reply.refuse(403, "You have used all the ads of your plan in this category. Upgrade your account to repost this ad.");
        }
        renew(product);
        return Reply.done("Your ad has been reposted.");
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The signed-in caller of a request that names no user, else HTTP 401. */
    private JsonObject caller(Req r) {
        JsonObject user = db.caller(r);
        if (user == null) {
            throw Reply.fail(401, "Unauthenticated.");
        }
        return user;
    }

    /** The row of the list with this id when the user owns it, else null. */
    private static JsonObject owned(JsonArray list, int id, JsonObject user) {
        JsonObject row = Db.byId(list, id);
        return row != null && Db.num(row, "user_id") == Db.num(user, "id") ? row : null;
    }

    /** Area C's posting quota (profile/can_post) for the top category of this one, asked for the request's user. */
    private boolean mayPost(Req r, int categoryId) {
        List<JsonObject> path = db.categoryPath(categoryId);
        String sent = r.values.put("category_id", path.isEmpty() ? "0" : Db.str(path.get(0), "id"));
        boolean may = profile.canPost(r).get("Response").getAsBoolean();
        r.values.put("category_id", sent);
        return may;
    }

    /** Takes the form's fields (the add and edit forms send the same ones). */
    private void take(JsonObject product, Req r) {
        product.addProperty("name", r.text("en_name").trim());
        product.addProperty("ar_name", r.text("ar_name").trim());
        product.addProperty("desc", r.text("en_desc").trim());
        product.addProperty("ar_desc", r.text("ar_desc").trim());
        product.addProperty("price", r.text("price").trim());
        product.addProperty("quantity", r.num("quantity"));
        product.addProperty("category_id", r.num("category_id"));
        product.addProperty("store_id", r.num("store_id") == 0 ? "" : String.valueOf(r.num("store_id")));
        product.addProperty("city_id", r.num("city_id"));
        product.addProperty("region_id", r.num("region_id"));
        product.addProperty("is_online", r.num("is_online") == 1 ? 1 : 0);
        product.addProperty("lat", r.decimal("latitude"));
        product.addProperty("lng", r.decimal("longitude"));
        product.addProperty("address", r.text("address").trim());
        product.addProperty("mobile", db.mobile(r.text("mobile")));
        product.addProperty("video", r.text("video").trim());
        if (r.values.containsKey("colors")) {
            product.add("colors_sizes", colorsSizes(r.text("colors")));
        }
        product.add("properties", properties(r.text("properties")));
    }

    /**
     * The app's colour and size list ([{color_id, size_id, quantity}], one entry per colour and
     * size) as a product keeps its stock: [{color_id, quantity, sizes: [{size_id, quantity}]}].
     */
    private static JsonArray colorsSizes(String sent) {
        JsonArray stock = new JsonArray();
        for (JsonElement e : list(sent)) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject color = null;
            for (JsonElement c : stock) {
                color = Db.num(c.getAsJsonObject(), "color_id") == Db.num(entry, "color_id") ? c.getAsJsonObject() : color;
            }
            if (color == null) {
                color = new JsonObject();
                color.add("color_id", entry.get("color_id"));
                color.addProperty("quantity", 0);
                color.add("sizes", new JsonArray());
                stock.add(color);
            }
            color.addProperty("quantity", Db.num(color, "quantity") + Db.num(entry, "quantity"));
            if (Db.num(entry, "size_id") != 0) {
                JsonObject size = new JsonObject();
                size.add("size_id", entry.get("size_id"));
                size.addProperty("quantity", Db.str(entry, "quantity"));
                color.getAsJsonArray("sizes").add(size);
            }
        }
        return stock;
    }

    /** The app's properties ([{id, value, ...}], value an option id or text) as a product keeps them: [{id, value}], options as "[id]". */
    private JsonArray properties(String sent) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : list(sent)) {
            String value = Db.str(e.getAsJsonObject(), "value");
            JsonObject property = Db.byId(db.table("properties"), Db.num(e.getAsJsonObject(), "id"));
            if (property != null && !value.isEmpty()) {
                boolean option = property.has("options") && property.getAsJsonArray("options").size() > 0 && value.matches("[0-9]+");
                JsonObject row = new JsonObject();
                row.add("id", property.get("id"));
                row.addProperty("value", option ? "[" + value + "]" : value);
                kept.add(row);
            }
        }
        return kept;
    }

    private static JsonArray list(String json) {
        return json.trim().startsWith("[") ? new JsonParser().parse(json).getAsJsonArray() : new JsonArray();
    }

    /** Keeps an uploaded photo among the product's images, with an id unique over all products; returns its path. */
    private String addImage(JsonObject product, Req.Upload upload) {
        int id = 0;
        for (JsonElement p : db.products) {
            id = Math.max(id, Db.nextId(p.getAsJsonObject().getAsJsonArray("images")) - 1);
        }
        id = Math.max(id, Db.nextId(product.getAsJsonArray("images")) - 1) + 1;
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("image", db.saveImage("products", upload));
        product.getAsJsonArray("images").add(image);
        return Db.str(image, "image");
    }

    /** Dates the ad today and makes it run for AD_DAYS days from now. */
    private static void renew(JsonObject product) {
        product.addProperty("created_at", Db.now());
        product.addProperty("expire_in", after(AD_DAYS));
    }

    private static String after(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Whether the ad's expire_in is set and past (the profile's rule for expired ads). */
    private static boolean expired(JsonObject product) {
        try {
            String date = Db.str(product, "expire_in");
            return !date.isEmpty() && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
