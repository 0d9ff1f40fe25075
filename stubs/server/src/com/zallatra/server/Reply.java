/*
 * Stand-in for the marketplace server, which can't be had: the answers it gives. The app reads
 * {"Error": {"status", "code", "desc", "token"}, "Response": ...}, and on HTTP errors it reads the
 * body's "error_message" (login, forgotten password) or "desc" (profile screens).
 */
package com.zallatra.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Builders for the JSON envelope, and the exception a route throws to answer with an HTTP error. */
final class Reply {

    private Reply() {
    }

    /** An HTTP error answer; the body carries the message under every key the app reads. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, String message) {
            super(message);
            this.status = status;
            body = error(false, status, message);
            body.addProperty("desc", message);
            body.addProperty("error_message", message);
        }
    }

    static JsonObject ok(JsonElement response) {
        JsonObject out = error(true, 200, "");
        out.add("Response", response);
        return out;
    }

    /** Success with a message only (the app's TokenResponse). */
    static JsonObject done(String desc) {
        return error(true, 200, desc);
    }

    /** A refusal the screens show from Error.desc, sent with HTTP 200. */
    static JsonObject refuse(int code, String desc) {
        return error(false, code, desc);
    }

    static Fail fail(int status, String message) {
        return new Fail(status, message);
    }

    private static JsonObject error(boolean status, int code, String desc) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("code", code);
        error.addProperty("desc", desc);
        JsonObject out = new JsonObject();
        out.add("Error", error);
        return out;
    }
}
