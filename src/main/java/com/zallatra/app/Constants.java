package com.zallatra.app;

/**
 * Server addresses. Both default to the app's own host. The Java system property
 * "zallatra.server" (a site root ending with "/", for example "http://127.0.0.1:8080/") points
 * them at another server when it is set before this class is first used; a test may also assign
 * the fields directly before the screens are created.
 */
public class Constants {

    /**
     * Site root for every server-relative image, QR-code and file path. Callers append the path
     * directly, so it ends with "/".
     */
    public static String APP_BASE_IMAGE = System.getProperty("zallatra.server", "https://marketplace.example/");

    /**
     * Base URL of the REST API. The Router paths are relative to it.
     */
    public static String API_BASE_URL = APP_BASE_IMAGE + "api/";
}
