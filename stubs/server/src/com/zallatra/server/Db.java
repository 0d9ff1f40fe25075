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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
        for (Map.Entry<String, JsonElement> image : data.getAsJsonObject("images").entrySet()) {
            images.put(image.getKey(), png(image.getValue().getAsString()));
        }
    }

    private static JsonArray list(JsonObject data, String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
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
        return view;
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
}
