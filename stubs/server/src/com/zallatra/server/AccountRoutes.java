/*
 * Stand-in for the marketplace server, which can't be had: accounts. Sign-up, log-in (password
 * or social), phone activation, password reset and change, device tokens, log-out, account
 * deletion, and what the first screens after log-in ask about the signed-in user.
 */
package com.zallatra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes about users. Tokens are issued at sign-up, log-in and activation; routes that act for a
 * user need "Authorization: bearer <token>" of that same user, or answer HTTP 401.
 */
final class AccountRoutes {

    private final Db db;

    AccountRoutes(Db db) {
        this.db = db;
    }

    private JsonObject signedIn(Req r, int userId) {
        return db.signedIn(r, userId);
    }

    /** POST register (multipart, optional part "image"): a new, not yet confirmed customer. */
    JsonObject register(Req r) {
        String email = r.text("email").trim();
        String mobile = db.mobile(r.text("mobile"));
        if (email.isEmpty() || r.text("password").isEmpty() || r.text("name").trim().isEmpty()
                || r.text("s_name").trim().isEmpty() || mobile.isEmpty()) {
            return Reply.refuse(422, "Name, surname, email, mobile and password are required.");
        }
        if (Db.byId(db.countries, r.num("country_id")) == null) {
            return Reply.refuse(422, "The selected country is invalid.");
        }
        if (db.userByEmail(email) != null) {
            return Reply.refuse(422, "The email has already been taken.");
        }
        if (db.userByMobile(mobile) != null) {
            return Reply.refuse(422, "The mobile has already been taken.");
        }
        JsonObject user = new JsonObject();
        int id = Db.nextId(db.users);
        user.addProperty("id", id);
        user.addProperty("name", r.text("name").trim());
        user.addProperty("s_name", r.text("s_name").trim());
        user.addProperty("email", email);
        user.addProperty("mobile", mobile);
        user.addProperty("country_code", r.text("country_code").replace("+", ""));
        user.addProperty("country_id", r.num("country_id"));
        user.addProperty("gender", r.num("gender"));
        user.addProperty("birth_date", r.text("birth_date"));
        user.addProperty("password", r.text("password"));
        user.addProperty("is_confirm", 0);
        user.addProperty("is_driver", 0);
        user.addProperty("is_public", 1);
        user.addProperty("wallet", "0");
        Req.Upload image = r.files.get("image");
        if (image != null) {
            user.addProperty("image", db.saveImage("users", image));
        }
        db.startActivation(user);
        db.users.add(user);

        JsonObject customer = db.customer(user, r);
        customer.addProperty("token", db.issueToken(id));
        customer.add("random_activation", user.get("random_activation"));
        customer.add("verification_code", user.get("verification_code"));
        return Reply.ok(customer);
    }

    /** POST login: "email" holds an email or the phone code and number. Token in Error.token. */
    JsonObject login(Req r) {
        JsonObject user = db.userByLogin(r.text("email"));
        if (user == null || r.text("password").isEmpty() || !r.text("password").equals(Db.str(user, "password"))) {
            return Reply.refuse(401, "The phone or email, or the password, is incorrect.");
        }
        int id = Db.num(user, "id");
        JsonObject response = new JsonObject();
        response.add("user", db.customer(user, r));
        response.addProperty("user_id", String.valueOf(id));
        response.add("mobile", user.get("mobile"));
        JsonObject out = Reply.ok(response);
        out.getAsJsonObject("Error").addProperty("token", db.issueToken(id));
        if (Db.num(user, "is_confirm") == 0) {
            // The app opens the activation screen with this pair; active-account checks it.
            db.startActivation(user);
            for (String key : new String[] {"random_activation", "verification_code"}) {
                response.add(key, user.get(key));
                out.add(key, user.get(key));
            }
        }
        return out;
    }

    /**
     * POST social-login: finds the user by provider id, then by email, or creates one. A new
     * user, or a changed mobile, needs phone activation; the app carries no activation pair on
     * this path, so the pending pair is empty.
     */
    JsonObject socialLogin(Req r) {
        String provider = r.text("provider");
        String providerId = r.text("provider_id");
        String mobile = db.mobile(r.text("mobile"));
        if (provider.isEmpty() || providerId.isEmpty() || mobile.isEmpty()) {
            return Reply.refuse(422, "The provider, its user id and a mobile are required.");
        }
        JsonObject user = null;
        for (JsonElement e : db.users) {
            JsonObject u = e.getAsJsonObject();
            if (provider.equals(Db.str(u, "provider")) && providerId.equals(Db.str(u, "provider_id"))) {
                user = u;
            }
        }
        if (user == null) {
            user = db.userByEmail(r.text("email"));
        }
        JsonObject holder = db.userByMobile(mobile);
        if (holder != null && holder != user) {
            throw Reply.fail(422, "The mobile has already been taken.");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", Db.nextId(db.users));
            user.addProperty("name", r.text("name"));
            user.addProperty("s_name", r.text("s_name"));
            user.addProperty("email", r.text("email").trim());
            user.addProperty("country_id", r.num("country_id"));
            user.addProperty("country_code", r.text("country_code").replace("+", ""));
            user.addProperty("gender", r.num("gender"));
            user.addProperty("is_confirm", 0);
            user.addProperty("is_driver", 0);
            user.addProperty("is_public", 1);
            user.addProperty("wallet", "0");
            db.users.add(user);
        }
        if (!mobile.equals(Db.str(user, "mobile"))) {
            user.addProperty("mobile", mobile);
            user.addProperty("is_confirm", 0);
        }
        user.addProperty("provider", provider);
        user.addProperty("provider_id", providerId);
        if (Db.num(user, "is_confirm") == 0) {
            user.addProperty("random_activation", "");
            user.addProperty("verification_code", "");
        }
        JsonObject customer = db.customer(user, r);
        customer.addProperty("token", db.issueToken(Db.num(user, "id")));
        return Reply.ok(customer);
    }

    /**
     * POST active-account: sent after the phone was verified on the device. The pair must be the
     * one pending for the user (empty after social log-in or an earlier activation), else 401.
     */
    JsonObject activate(Req r) {
        JsonObject user = Db.byId(db.users, r.num("user_id"));
        if (user == null || !r.text("random_activation").equals(Db.str(user, "random_activation"))
                || !r.text("verification_code").equals(Db.str(user, "verification_code"))) {
            throw Reply.fail(401, "This activation is not valid.");
        }
        if (r.num("is_confirm") == 1) {
            user.addProperty("is_confirm", 1);
            user.addProperty("random_activation", "");
            user.addProperty("verification_code", "");
        }
        JsonObject customer = db.customer(user, r);
        customer.addProperty("token", db.issueToken(Db.num(user, "id")));
        return Reply.ok(customer);
    }

    /** POST password/email: records a reset request; no mail leaves this machine. */
    JsonObject forgotPassword(Req r) {
        JsonObject user = db.userByEmail(r.text("email"));
        if (user == null) {
            throw Reply.fail(422, "We can't find a user with that email address.");
        }
        user.addProperty("reset_token", db.hex(16));
        return Reply.done("We have emailed your password reset link.");
    }

    /** POST profile/change_password. */
    JsonObject changePassword(Req r) {
        JsonObject user = signedIn(r, r.num("user_id"));
        if (!r.text("old_password").equals(Db.str(user, "password"))) {
            return Reply.refuse(422, "The old password is incorrect.");
        }
        if (r.text("password").isEmpty()) {
            return Reply.refuse(422, "The new password is required.");
        }
        user.addProperty("password", r.text("password"));
        return Reply.done("Your password has been changed.");
    }

    /** POST set-token: the device's push token, with push on (is_active 1) or off. */
    JsonObject setToken(Req r) {
        JsonObject user = signedIn(r, r.num("user_id"));
        if (r.text("device_token").isEmpty()) {
            return Reply.refuse(422, "The device token is required.");
        }
        JsonObject device = device(user, r.text("device_token"));
        if (device == null) {
            device = new JsonObject();
            device.addProperty("device_token", r.text("device_token"));
            user.getAsJsonArray("devices").add(device);
        }
        device.addProperty("os", r.text("os"));
        device.addProperty("is_active", r.num("is_active"));
        return Reply.done("");
    }

    private static JsonObject device(JsonObject user, String deviceToken) {
        if (!user.has("devices")) {
            user.add("devices", new JsonArray());
        }
        for (JsonElement e : user.getAsJsonArray("devices")) {
            if (deviceToken.equals(Db.str(e.getAsJsonObject(), "device_token"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** POST logout: ends this token and forgets the device. */
    JsonObject logout(Req r) {
        JsonObject user = signedIn(r, r.num("user_id"));
        db.tokens.remove(Db.token(r.authorization));
        JsonObject device = device(user, r.text("device_token"));
        if (device != null) {
            user.getAsJsonArray("devices").remove(device);
        }
        return Reply.done("You have been logged out.");
    }

    /** POST delete_user: removes the account, its tokens, stores and products. */
    JsonObject deleteUser(Req r) {
        db.deleteUser(signedIn(r, r.num("user_id")));
        return Reply.done("Your account has been deleted.");
    }

    /** POST profile: the signed-in user's own profile. */
    JsonObject profile(Req r) {
        return Reply.ok(db.customer(signedIn(r, r.num("user_id")), r));
    }

    /**
     * GET user/indicator: the badge counts of the signed-in user: cart lines, own orders, orders
     * given to them as a driver, unseen chat messages, unread notifications and, of those, offers.
     */
    JsonObject counts(Req r) {
        JsonObject user = signedIn(r, r.num("user_id"));
        int id = Db.num(user, "id");
        JsonObject counts = new JsonObject();
        counts.addProperty("cart", Db.where(db.carts, "user_id", id).size());
        counts.addProperty("my_order", Db.where(db.orders, "user_id", id).size());
        counts.addProperty("orders", Db.where(db.orders, "driver_id", id).size());
        int unseen = 0;
        for (JsonObject chat : Db.where(db.chats, "receiver_id", id)) {
            unseen += Db.num(chat, "is_seen") == 0 ? 1 : 0;
        }
        counts.addProperty("chats", unseen);
        int unread = 0;
        int offers = 0;
        for (JsonObject n : notificationsFor(id, r.num("country_id"))) {
            unread += Db.num(n, "is_open") == 0 ? 1 : 0;
            offers += Db.num(n, "is_open") == 0 && Db.str(n, "object_type").equals("offers") ? 1 : 0;
        }
        counts.addProperty("notifications", unread);
        counts.addProperty("offers", offers);
        return Reply.ok(counts);
    }

    /**
     * Notifications addressed to this user or to everyone (user_id 0), newest first, with is_open;
     * one that names a country_id (an announcement to one country) only in that country.
     */
    private List<JsonObject> notificationsFor(int userId, int countryId) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = db.notifications.size() - 1; i >= 0; i--) {
            JsonObject n = db.notifications.get(i).getAsJsonObject();
            int to = Db.num(n, "user_id");
            int country = Db.num(n, "country_id");
            if ((to == 0 || to == userId) && (country == 0 || country == countryId)) {
                JsonObject view = n.deepCopy();
                boolean read = n.has("read_by") && n.getAsJsonArray("read_by").contains(new JsonPrimitive(userId));
                view.remove("read_by");
                view.add("notification_id", n.get("id"));
                view.addProperty("is_open", read ? 1 : 0);
                out.add(view);
            }
        }
        return out;
    }

    /**
     * GET notifications: in_app_popup=1 gives the unread pop-up messages, 0 every notification
     * (of one object_type when it is sent; "order" also takes the store's, seller's and driver's
     * orders), ten a page. Guests send id 0 and see what is sent to
     * everyone.
     */
    JsonObject notifications(Req r) {
        int id = r.num("logged_id");
        if (id != 0) {
            signedIn(r, id);
        }
        boolean popups = r.num("in_app_popup") == 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : notificationsFor(id, r.num("country_id"))) {
            boolean unreadPopup = Db.num(n, "is_open") == 0 && Db.num(n, "in_app_popup") == 1;
            String type = Db.str(n, "object_type");
            boolean ofType = r.text("object_type").equals(type) || r.text("object_type").equals("order") && type.endsWith("_order");
            if (popups ? unreadPopup : r.text("object_type").isEmpty() || ofType) {
                n.addProperty("title", Db.local(n, "title", r.lang()));
                found.add(n);
            }
        }
        int from = popups ? 0 : (Math.max(1, r.num("page")) - 1) * 10;
        int to = popups ? found.size() : Math.min(found.size(), from + 10);
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(found.get(i));
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return Reply.ok(response);
    }

    /** GET notification: marks one read for the caller (a guest counts as user 0). */
    JsonObject readNotification(Req r) {
        JsonObject user = db.userByAuthorization(r.authorization);
        JsonObject n = Db.byId(db.notifications, r.num("id"));
        if (n == null) {
            return Reply.refuse(404, "No such notification.");
        }
        if (!n.has("read_by")) {
            n.add("read_by", new JsonArray());
        }
        n.getAsJsonArray("read_by").add(user == null ? 0 : Db.num(user, "id"));
        return Reply.done("");
    }

    /** POST driver/add/location: a driver's position, kept in the drivers' location log. */
    JsonObject driverAddLocation(Req r) {
        JsonObject driver = signedIn(r, r.num("id"));
        JsonObject location = new JsonObject();
        location.addProperty("id", Db.nextId(db.locations));
        location.addProperty("driver_id", Db.num(driver, "id"));
        location.addProperty("latitude", r.decimal("latitude"));
        location.addProperty("longitude", r.decimal("longitude"));
        location.addProperty("address", r.text("address"));
        location.addProperty("created_at", Db.now());
        db.locations.add(location);
        return driverUpdateLocation(r);
    }

    /** POST driver/update-location: the driver's current position. */
    JsonObject driverUpdateLocation(Req r) {
        JsonObject driver = signedIn(r, r.num("id"));
        driver.addProperty("lat", r.decimal("latitude"));
        driver.addProperty("lng", r.decimal("longitude"));
        return Reply.done("");
    }

    /** GET driver/orders: the orders given to this driver, newest first, ten a page, without their hand-over codes. */
    JsonObject driverOrders(Req r) {
        List<JsonObject> mine = Db.where(db.orders, "driver_id", Db.num(signedIn(r, r.num("driver_id")), "id"));
        int page = Math.max(1, r.num("page"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) {
            JsonObject order = mine.get(mine.size() - 1 - i).deepCopy();
            for (String key : new String[] {"code", "qr", "items", "shipments"}) {
                order.remove(key);
            }
            data.add(order);
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        response.addProperty("total", mine.size());
        response.addProperty("last_page", Math.max(1, (mine.size() + 9) / 10));
        return Reply.ok(response);
    }
}
