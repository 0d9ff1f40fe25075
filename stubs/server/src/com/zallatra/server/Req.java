/*
 * Stand-in for the marketplace server, which can't be had: one request as the routes see it. The
 * app's Retrofit sends query keys, form-urlencoded fields or multipart parts; all of them end up
 * here as plain text values by key, apart from file parts.
 */
package com.zallatra.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by key (query, form fields and text parts together), uploaded files by part name, the
 * Authorization header and the base URL the client used.
 */
final class Req {

    /** One uploaded file part. */
    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    final Map<String, String> values = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    final String authorization;
    /** "http://host:port/", as the client addressed this server. */
    final String base;

    private Req(NanoHTTPD.IHTTPSession session) {
        authorization = session.getHeaders().get("authorization");
        base = "http://" + session.getHeaders().get("host") + "/";
    }

    /**
     * Reads a request. NanoHTTPD stores every multipart part that has a Content-Type in a
     * temporary file, and Retrofit gives its text parts "text/plain", so a part without a file
     * name is read back here as text.
     */
    static Req read(NanoHTTPD.IHTTPSession session) throws IOException, NanoHTTPD.ResponseException {
        Map<String, String> saved = new HashMap<>();
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            session.parseBody(saved);
        }
        Req req = new Req(session);
        for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
            String key = param.getKey();
            String value = param.getValue().isEmpty() ? null : param.getValue().get(0);
            String file = saved.get(key);
            if (file == null) {
                req.values.put(key, value);
            } else if (value == null || value.isEmpty()) {
                // An empty part is saved under no file at all ("").
                req.values.put(key, file.isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } else {
                req.files.put(key, new Upload(URLDecoder.decode(value, "UTF-8"), Files.readAllBytes(Paths.get(file))));
                // Further files under the same name (a list part such as "images[]") are saved as key2, key3, ...
                for (int i = 2; i <= param.getValue().size() && saved.containsKey(key + i); i++) {
                    req.files.put(key + i, new Upload(URLDecoder.decode(param.getValue().get(i - 1), "UTF-8"),
                            Files.readAllBytes(Paths.get(saved.get(key + i)))));
                }
            }
        }
        return req;
    }

    /** The value, or "" when the key was not sent. */
    String text(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** The value as a whole number ("4.0" gives 4), or 0 when absent or not a number. */
    int num(String key) {
        return (int) decimal(key);
    }

    /** The value as a number, or 0 when absent or not a number. */
    double decimal(String key) {
        try {
            return Double.parseDouble(text(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    String lang() {
        return "ar".equals(text("lang")) ? "ar" : "en";
    }
}
