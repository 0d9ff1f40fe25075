/*
 * Stand-in for the marketplace server, which can't be had: what the app reads before and around
 * sign-in. Countries with cities and regions, terms, the home settings (tutorial, slider, app
 * versions), the home rows and the category tree, each in the requested language.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Read-only routes over the seeded catalogue; texts follow "lang" ("ar" or English). */
final class CatalogRoutes {

    private final Db db;

    CatalogRoutes(Db db) {
        this.db = db;
    }

    /** GET countries: app_support=1 lists the countries the marketplace serves, 0 all of them. */
    JsonObject countries(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : db.countries) {
            JsonObject country = e.getAsJsonObject();
            if (r.num("app_support") == 0 || Db.num(country, "app_support") == 1) {
                list.add(db.country(country, r.lang(), true));
            }
        }
        JsonObject response = new JsonObject();
        response.add("countries", list);
        return Reply.ok(response);
    }

    /** GET cities: the country's cities, each with its regions. */
    JsonObject cities(Req r) {
        JsonObject country = Db.byId(db.countries, r.num("country_id"));
        return Reply.ok(country == null ? new JsonArray() : db.places(country.getAsJsonArray("cities"), r.lang()));
    }

    /** GET terms. */
    JsonObject terms(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : db.terms) {
            JsonObject term = new JsonObject();
            term.addProperty("title", Db.local(e.getAsJsonObject(), "title", r.lang()));
            term.addProperty("description", Db.local(e.getAsJsonObject(), "description", r.lang()));
            list.add(term);
        }
        return Reply.ok(list);
    }

    /** GET home: app settings, the tutorial and the slides of the country (or of every country). */
    JsonObject home(Req r) {
        JsonObject home = db.home.deepCopy();
        home.addProperty("about", Db.local(db.home, "about", r.lang()));
        JsonArray tutorial = new JsonArray();
        for (JsonElement e : db.home.getAsJsonArray("tutorial")) {
            JsonObject slide = e.getAsJsonObject().deepCopy();
            slide.addProperty("title", Db.local(e.getAsJsonObject(), "title", r.lang()));
            slide.addProperty("desc", Db.local(e.getAsJsonObject(), "desc", r.lang()));
            tutorial.add(slide);
        }
        home.add("tutorial", tutorial);
        JsonArray slider = new JsonArray();
        for (JsonElement e : db.home.getAsJsonArray("slider")) {
            int country = Db.num(e.getAsJsonObject(), "country_id");
            if (country == 0 || country == r.num("country_id")) {
                slider.add(e);
            }
        }
        home.add("slider", slider);
        return Reply.ok(home);
    }

    /**
     * GET rows: the home rows of data.json, filled for the countries sent as "[id,...]": type 1
     * top categories, 2 the newest products, 3 store offers still running, 4 stores, 5 a banner (its items
     * as seeded).
     */
    JsonObject rows(Req r) {
        List<Integer> countries = new ArrayList<>();
        for (String id : r.text("country_id").replaceAll("[^0-9,]", "").split(",")) {
            if (!id.isEmpty()) {
                countries.add(Integer.parseInt(id));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : db.rows) {
            JsonObject row = e.getAsJsonObject();
            int type = Db.num(row, "type_id");
            JsonArray data = new JsonArray();
            if (type == 1) {
                for (JsonElement c : db.categories) {
                    data.add(item(c.getAsJsonObject(), r.lang()));
                }
            } else if (type == 2) {
                for (int i = db.products.size() - 1; i >= 0 && data.size() < 10; i--) {
                    JsonObject product = db.products.get(i).getAsJsonObject();
                    if (countries.contains(Db.num(product, "country_id"))) {
                        JsonObject item = item(product, r.lang());
                        item.add("price", product.get("price"));
                        data.add(item);
                    }
                }
            } else if (type == 3) {
                for (JsonElement o : db.table("offers")) {
                    if (countries.contains(Db.num(o.getAsJsonObject(), "country_id")) && Db.num(o.getAsJsonObject(), "is_active") == 1
                            && Db.str(o.getAsJsonObject(), "expire_at").compareTo(Db.now()) > 0) {
                        data.add(item(o.getAsJsonObject(), r.lang()));
                    }
                }
            } else if (type == 4) {
                for (JsonElement s : db.stores) {
                    if (countries.contains(Db.num(s.getAsJsonObject(), "country_id"))) {
                        data.add(item(s.getAsJsonObject(), r.lang()));
                    }
                }
            } else if (row.has("data")) {
                data = row.getAsJsonArray("data");
            }
            if (data.size() > 0) {
                JsonObject view = new JsonObject();
                view.addProperty("name", Db.local(row, "name", r.lang()));
                view.addProperty("type_id", type);
                view.add("data", data);
                out.add(view);
            }
        }
        return Reply.ok(out);
    }

    private static JsonObject item(JsonObject o, String lang) {
        JsonObject item = new JsonObject();
        item.add("id", o.get("id"));
        item.addProperty("name", Db.local(o, "name", lang));
        item.add("image", o.get("image"));
        return item;
    }

    /** GET all-categories, list_categories: the whole tree with ad counts. */
    JsonObject categories(Req r) {
        return Reply.ok(tree(db.categories, r));
    }

    /**
     * GET home-categories: the top categories, each with its ten newest products of the country
     * (from it and the categories below it) under "products".
     */
    JsonObject homeCategories(Req r) {
        JsonArray out = tree(db.categories, r);
        for (JsonElement e : out) {
            JsonObject category = e.getAsJsonObject();
            List<JsonObject> products = new ArrayList<>();
            for (int i = db.products.size() - 1; i >= 0; i--) {
                JsonObject product = db.products.get(i).getAsJsonObject();
                List<JsonObject> path = db.categoryPath(Db.num(product, "category_id"));
                if (Db.num(product, "country_id") == r.num("country_id") && Db.num(product, "status") == 1
                        && !path.isEmpty() && Db.num(path.get(0), "id") == Db.num(category, "id")) {
                    products.add(db.ad(product, r));
                }
            }
            category.add("products", Db.page(products, 1, 10));
        }
        return Reply.ok(out);
    }

    /** GET sub_categories: the children of category_id. */
    JsonObject subCategories(Req r) {
        JsonObject parent = find(db.categories, r.num("category_id"));
        return Reply.ok(parent == null ? new JsonArray() : tree(parent.getAsJsonArray("categories"), r));
    }

    private JsonArray tree(JsonArray list, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject category = e.getAsJsonObject();
            JsonObject view = new JsonObject();
            for (String key : new String[] {"id", "image", "icon", "banner", "is_online", "is_color", "is_size"}) {
                if (category.has(key)) {
                    view.add(key, category.get(key));
                }
            }
            view.addProperty("name", Db.local(category, "name", r.lang()));
            view.addProperty("en_name", Db.str(category, "name"));
            view.addProperty("ar_name", Db.local(category, "name", "ar"));
            JsonArray children = tree(category.getAsJsonArray("categories"), r);
            view.add("categories", children);
            view.addProperty("has_category", children.size() > 0);
            view.addProperty("ads", ads(category, r.num("country_id")));
            out.add(view);
        }
        return out;
    }

    private static JsonObject find(JsonArray list, int id) {
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject category = e.getAsJsonObject();
            JsonObject found = Db.num(category, "id") == id ? category : find(category.getAsJsonArray("categories"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Products of the country in this category or below it. */
    private int ads(JsonObject category, int countryId) {
        int count = 0;
        for (JsonElement e : db.products) {
            JsonObject product = e.getAsJsonObject();
            if (Db.num(product, "country_id") == countryId
                    && find(wrap(category), Db.num(product, "category_id")) != null) {
                count++;
            }
        }
        return count;
    }

    private static JsonArray wrap(JsonObject category) {
        JsonArray one = new JsonArray();
        one.add(category);
        return one;
    }
}
