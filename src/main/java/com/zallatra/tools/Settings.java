/*
 * Persists the app's session, customer and preference data in Android SharedPreferences, split
 * across two stores: a private file whose name comes from the R.string.sharedpreferences resource,
 * and the default preferences file, which holds only language, currency and cart count. Objects
 * and lists are stored as Gson JSON strings and parsed back on read, while flags, tokens and
 * counters are stored as primitives. Static methods take a Context on each call, and instance
 * methods use the Context given to the constructor; most of them return a default or do nothing
 * when it is null. logout() calls several setters in a row to reset the login state.
 */
package com.zallatra.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallatra.R;
import com.zallatra.data.model.Cart;
import com.zallatra.data.model.Category;
import com.zallatra.data.model.City;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.Keyword;
import com.zallatra.data.model.UserCounts;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Reads and writes app settings stored in SharedPreferences
 */
public class Settings {

    /**
     * Null when the no-argument constructor is used; the guarded instance methods then fall back
     * to their defaults, while getCountry, getCity, getCounts and their setters use it without a
     * null check and need a non-null value.
     */
    private Context context;
    private static final String PRODUCT_CART = "product_cart";
    private static final String CATEGORIES_LIST = "category_list";
    private static final String USERS = "users";
    private static final String CUSTOMER = "customer";
    private static final String CUSTOMER_CHECKOUT = "customer_checkout";
    private static final String CUSTOMER_TOKEN = "customer_token";
    private static final String CUSTOMER_LOGIN = "customer_login";
    private static final String CUSTOMER_PUSH_TOKEN = "customer_push_token";
    private static final String DRIVER_LOGIN = "driver_login";
    private static final String CUSTOMER_FIRST = "first_time";
    private static final String REDIRECT_LOGIN = "redirect_login";
    private static final String SKIPPED = "skip";
    private static final String CUSTOMER_LOGIN_NOW = "customer_login_now";
    private static final String PUSH_NOTIFICATION = "push_notification";
    private static final String SOUND_EFFECT = "sound_effect";
    private static final String REMEMBER_ME = "remember";
    private static final String CUSTOMER_LANGUAGE = "language_list";
    private static final String CUSTOMER_CURRENCY = "currency_list";
    private static final String CUSTOMER_SEEN_LANG_SCREEN = "customer_seen_language_screen";
    /**
     * Key for the cart count in the default preferences file, not the private file used by most
     * other keys.
     */
    private static final String CART_COUNT = "0";
    private static final String COUNTRY = "country_customer";
    private static final String CITY_SELECTED = "city_selected";
    private static final String BADGE = "badge";
    private static final String COUNTRY_SELECT = "select_country";
    private static final String COUNTS = "counts";
    private static final String SEARCH_RECENT = "search_recent";


    public Settings(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null, so on such an instance only the static methods and the methods taking
     * their own Context argument read or write anything.
     */
    public Settings() {
    }

    /**
     * Reads the cart list saved by setProductsCart; when nothing is stored, the empty default
     * string makes Gson return null, so callers get null rather than an empty list.
     */
    public static ArrayList<Cart> getProductsCart(Context context) {
        Gson json = new Gson();
        // The anonymous TypeToken subclass captures the full generic type ArrayList<Cart>, so Gson
        // builds Cart elements instead of generic maps.
        Type type = new TypeToken<ArrayList<Cart>>() {
        }.getType();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(PRODUCT_CART, ""), type);
    }

    /**
     * Replaces the whole stored cart with the JSON of the given list, so any item change means
     * reading, changing and writing back the full list; apply() writes to disk in the background,
     * but the next read already sees the new value.
     */
    public static void setProductsCart(Context context, ArrayList<Cart> carts) {
        Gson json = new Gson();
        String cartsString = json.toJson(carts);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PRODUCT_CART, cartsString).apply();
    }

    /**
     * Stores the full category list as one JSON string; a null list is written as the text null
     * and reads back as null.
     */
    public static void setCategoriesList(Context context, ArrayList<Category> categories) {
        Gson json = new Gson();
        String categoriesString = json.toJson(categories);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(CATEGORIES_LIST, categoriesString).apply();
    }

    /**
     * Same null-on-empty behaviour as getProductsCart.
     */
    public static ArrayList<Category> getCategoriesList(Context context) {
        Gson json = new Gson();
        Type type = new TypeToken<ArrayList<Category>>() {
        }.getType();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(CATEGORIES_LIST, ""), type);
    }

    /**
     * Returns an empty string when no token was saved, but null when the instance has no Context.
     */
    public String getCustomerPushNotificationToken() {
        if (context == null)
            return null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getString(CUSTOMER_PUSH_TOKEN, "");
    }

    /**
     * A null token makes SharedPreferences remove the key, after which the getter returns its
     * empty-string default.
     */
    public void setCustomerPushNotificationToken(String token) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CUSTOMER_PUSH_TOKEN, token);
        editor.apply();
    }

    /**
     * Uses the context argument, not the field, so it works on an instance built without one;
     * returns null until setCustomerInfo or clearCustomerInfo has stored JSON.
     */
    public Customer getCustomerInfo(Context context) {

        Gson json = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(CUSTOMER, ""), Customer.class);
    }

    public void setCustomerInfo(Context context, Customer customer) {
        Gson json = new Gson();
        String customers = json.toJson(customer);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the customer JSON is on disk when this returns, unlike
        // the apply() used by the list setters.
        sharedPreferences.edit().putString(CUSTOMER, customers).commit();
    }

    /**
     * Returns null until setCountry has stored a value, because Gson parses the empty default
     * string to null.
     */
    public Country getCountry() {
        Gson json = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(COUNTRY, ""), Country.class);
    }

    public void setCountry(Country country) {
        Gson json = new Gson();
        String countryString = json.toJson(country);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        // Passing null stores the JSON text null, which getCountry then parses back to null.
        sharedPreferences.edit().putString(COUNTRY, countryString).commit();
    }

    public City getCity() {
        Gson json = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(CITY_SELECTED, ""), City.class);
    }

    public void setCity(City city) {
        Gson json = new Gson();
        String cityString = json.toJson(city);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(CITY_SELECTED, cityString).commit();
    }

    /**
     * Null until setCounts has run; like getCountry, it needs a non-null context field.
     */
    public UserCounts getCounts() {
        Gson json = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(COUNTS, ""), UserCounts.class);
    }

    public void setCounts(UserCounts counts) {
        Gson json = new Gson();
        String countsString = json.toJson(counts);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(COUNTS, countsString).commit();
    }

    /**
     * The badge number lives in the private file with a default of 0, apart from the cart count,
     * which lives in the default preferences file.
     */
    public static int getBadgeCount(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(BADGE, 0);
    }

    public static void setBadgeCount(Context context, int number) {
     
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(BADGE, number);
        editor.apply();
    }

    /**
     * Overwrites the customer entry with the JSON of a new Customer instead of removing the key,
     * so getCustomerInfo afterwards returns an empty Customer object rather than null; only a null
     * context argument stops it.
     */
    public void clearCustomerInfo(Context context) {
        if (context == null)
            return;

        Gson json = new Gson();
        String customers = json.toJson(new Customer());
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(CUSTOMER, customers).commit();
    }

    /**
     * Defaults to null rather than an empty string, which getCustomerTokenBearer uses to detect
     * that no token is stored.
     */
    private String getCustomerToken() {
        if (context == null)
            return null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getString(CUSTOMER_TOKEN, null);
    }

    /**
     * Passing null, as logout does, removes the key, so later reads fall back to the null default.
     */
    public void setCustomerToken(String token) {

        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CUSTOMER_TOKEN, token);
        editor.apply();
    }

    /**
     * A stored token abc gives "bearer abc"; with no stored token the result is an empty string,
     * and with no Context it is null, so callers can see three different outcomes.
     */
    public String getCustomerTokenBearer() {
        if (context == null)
            return null;

        String token = getCustomerToken();
        if (token != null) {
            return "bearer " + token;
        }
        return "";
    }

    /**
     * Defaults to false, so a value that was never written counts as logged out.
     */
    public boolean isCustomerLogin() {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CUSTOMER_LOGIN, false);
    }

    public void setCustomerLogin(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CUSTOMER_LOGIN, b);
        editor.apply();
    }

    /**
     * Kept under its own key, independent of the customer login flag; logout does not reset it.
     */
    public boolean isDriverLogin() {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(DRIVER_LOGIN, false);
    }

    public void setDriverLogin(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DRIVER_LOGIN, b);
        editor.apply();
    }

    public boolean isLoggedNow() {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CUSTOMER_LOGIN_NOW, false);
    }

    public void setLoggedNow(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CUSTOMER_LOGIN_NOW, b);
        editor.apply();
    }

    /**
     * Defaults to true when never set, as do isSoundEffect and isPushNotification; the other flags
     * in this class default to false.
     */
    public boolean isRemember() {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(REMEMBER_ME, true);
    }

    public void setRemember(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(REMEMBER_ME, b);
        editor.apply();
    }

    public boolean isCountrySelected() {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(COUNTRY_SELECT, false);
    }

    public void setCountrySelected(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(COUNTRY_SELECT, b);
        editor.apply();
    }

    public boolean isCheckout() {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CUSTOMER_CHECKOUT, false);
    }

    public void setCheckout(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CUSTOMER_CHECKOUT, b);
        editor.apply();
    }

    public boolean isSoundEffect() {
        if (context == null)
            return false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SOUND_EFFECT, true);
    }

    public void setSoundEffect(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SOUND_EFFECT, b);
        editor.apply();
    }

    public boolean isPushNotification() {
        if (context == null)
            return false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PUSH_NOTIFICATION, true);
    }

    public void setPushNotification(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PUSH_NOTIFICATION, b);
        editor.apply();
    }

    /**
     * Defaults to false, so a value that was never written reads the same as an explicit false.
     */
    public boolean isFirst() {
        if (context == null)
            return false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CUSTOMER_FIRST, false);
    }

    public void setFirst(boolean isFirst) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CUSTOMER_FIRST, isFirst);
        editor.apply();
    }

    public boolean isRedirectLogin() {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(REDIRECT_LOGIN, false);
    }

    public void setRedirectLogin(boolean redirect) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(REDIRECT_LOGIN, redirect);
        editor.apply();
    }

    public boolean isSkipped() {
        if (context == null)
            return false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SKIPPED, false);
    }

    public void setSkipped(boolean b) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SKIPPED, b);
        editor.apply();
    }

    public void setCustomerSeenLangScreen() {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CUSTOMER_SEEN_LANG_SCREEN, false);
        editor.apply();
    }

    /**
     * Reads the stored list of customers under the users key; null when nothing was written.
     */
    public static ArrayList<Customer> getUsersLogin(Context context) {
        Gson json = new Gson();
        Type type = new TypeToken<ArrayList<Customer>>() {
        }.getType();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(USERS, ""), type);
    }

    /**
     * Stores the list exactly as given; this method neither removes duplicates nor limits its
     * length.
     */
    public static void setUsersLogin(Context context, ArrayList<Customer> users) {
        Gson json = new Gson();
        String usersString = json.toJson(users);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USERS, usersString).apply();
    }

    /**
     * Null when no search was saved, like the other list getters.
     */
    public static ArrayList<Keyword> getRecentSearch(Context context) {
        Gson json = new Gson();
        Type type = new TypeToken<ArrayList<Keyword>>() {
        }.getType();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        return json.fromJson(sharedPreferences.getString(SEARCH_RECENT, ""), type);
    }

    public static void setRecentSearch(Context context, ArrayList<Keyword> keywords) {
        Gson json = new Gson();
        String s = json.toJson(keywords);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(SEARCH_RECENT, s).apply();
    }

    /**
     * Resets the session in this order: clears the login flag, zeroes the cart count in the
     * default preferences, removes the token so getCustomerTokenBearer returns an empty string,
     * zeroes the stored badge and then clears the launcher badge; customer info, the cart list and
     * the driver flag are left unchanged.
     */
    public void logout() {

        if (context == null)
            return;
        setCustomerLogin(false);
        setCartCount(0);
        setCustomerToken(null);
        setBadgeCount(context, 0);
        // Updates the launcher icon badge itself; setBadgeCount above only changes the stored
        // number.
        ShortcutBadger.applyCount(context, 0);
    }

    /* PREFERENCES */
    public String getLanguage() {
        // Language, currency and cart count are kept in the default preferences file, so they go
        // through PreferenceManager rather than the private file; language falls back to en.
        if (context == null)
            return "en";
        else
            return PreferenceManager.getDefaultSharedPreferences(context).getString(CUSTOMER_LANGUAGE, "en");
    }

    /**
     * Same lookup as getLanguage but using the context argument, so it works on an instance built
     * without one.
     */
    public String getLanguage2(Context context) {
        if (context == null)
            return "en";
        else
            return PreferenceManager.getDefaultSharedPreferences(context).getString(CUSTOMER_LANGUAGE, "en");
    }

    public void setLanguage(String language) {
        if (context == null)
            return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(CUSTOMER_LANGUAGE, language);
        editor.apply();
    }

    public String getCurrency() {

        if (context == null)
            return "EGP";
        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A stored -1 is mapped to EGP, the same value returned when nothing is stored or the
            // Context is null; for example, a stored USD comes back unchanged, while -1 gives EGP.
            // The preference is read twice, once for the check and once for the result.
            if (sharedPreferences.getString(CUSTOMER_CURRENCY, "EGP").equals("-1"))
                return "EGP";
            else
                return sharedPreferences.getString(CUSTOMER_CURRENCY, "EGP");
        }
    }

    public void setCurrency(String currency) {
        if (context == null)
            return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(CUSTOMER_CURRENCY, currency);
        editor.apply();
    }

    /**
     * Defaults to 0; logout sets it back to 0 through setCartCount(0).
     */
    public int getCartCount() {
        if (context == null)
            return 0;
        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getInt(CART_COUNT, 0);
        }
    }

    /**
     * Only stores the number; it does not change the cart list saved by setProductsCart or the
     * stored badge.
     */
    public void setCartCount(int number) {

        if (context == null)
            return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(CART_COUNT, number);
        editor.apply();
    }
}
