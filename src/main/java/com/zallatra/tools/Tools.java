package com.zallatra.tools;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.model.Cart;
import com.zallatra.data.model.Country;
import com.zallatra.data.model.Customer;
import com.zallatra.data.model.Keyword;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.model.NotificationsObject;
import com.zallatra.data.model.OffersComment;
import com.zallatra.data.model.RowItemsData;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Events.CartNumber;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.zallatra.ui.activities.customer.ProfileViewAsActivity;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.zallatra.ui.activities.notification.NotificationsDetailsActivity;
import com.zallatra.ui.activities.offer.OffersDetailsActivity;
import com.zallatra.ui.activities.order.OrdersDetailsActivity;
import com.zallatra.ui.activities.product.ProductDetailsActivity;
import com.zallatra.ui.activities.product.options.ProductCommentActivity;
import com.zallatra.ui.activities.product.options.ProductCommentReplyActivity;
import com.zallatra.ui.activities.product.options.ProductOfferActivity;
import com.zallatra.ui.activities.product.options.ProductReportActivity;
import com.zallatra.ui.activities.registration.LoginActivity;
import com.zallatra.ui.activities.sales.CustomerSalesDetailsActivity;
import com.zallatra.ui.activities.store.StoreDetailsActivity;
import com.zallatra.ui.activities.store.order.StoreOrdersDetailsActivity;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Static helpers shared by the screens: login gate, messages, outside apps (dialer, share sheet,
 * browser, maps, store), product counters, the guest cart, dates and text.
 */
public class Tools {

    private static final String PLAY_STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Server timestamps, tried in this order. A date-only value still parses.
     */
    private static final String[] SERVER_DATES = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    /**
     * The type values of Router.callChatProduct.
     */
    private static final int COUNTER_CALL = 1;
    private static final int COUNTER_CHAT = 2;

    /**
     * Result of an image pick; stored by the order chat screens.
     */
    public interface ToolsCallBack {
        void setOnReturnRegularBase64Image(int requestCode, String image, File file, Bitmap bitmap);
    }

    /**
     * Result of deleteComment, on success and on failure alike. type is 1 for a delete.
     */
    public interface ToolsCallBackComment {
        void setOnReturnComment(OffersComment comment, int type, boolean status, String msg);
    }

    /**
     * Result of likeOffer, on success and on failure alike.
     */
    public interface ToolsCallBackOffer {
        void setOnReturnLike(int offerId, boolean success, String message);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The logged-in customer's id, or 0 for a guest.
     */
    public static int getCustomer(Context context) {
        Settings settings = new Settings(context);
        Customer customer = settings.getCustomerInfo(context);
        return settings.isCustomerLogin() && customer != null ? customer.getId() : 0;
    }

    /**
     * The selected country's id, or country 1 while none is selected.
     */
    public static int getCountry(Settings settings) {
        Country country = settings.getCountry();
        return country != null && country.getId() != 0 ? country.getId() : 1;
    }

    /**
     * Opens the login screen for a caller that finishes itself; after login the main screen
     * opens.
     */
    public static void goLogin(Context context) {
        new Settings(context).setRedirectLogin(false);
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Opens the login screen and sets the redirect flag, so that a successful login just closes
     * the login screens and returns to the caller.
     */
    public static void goLogin2(Context context) {
        new Settings(context).setRedirectLogin(true);
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Dialog for a request the server answered with error code 501.
     */
    public static void apiError(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setType(3)
                .setMessage(message)
                .setAnimation(Animation.POP)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .build();
    }

    public static void snack(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shares the app's store page.
     */
    public static void shareApp(Context context) {
        share(context, PLAY_STORE + context.getPackageName());
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE + context.getPackageName())));
        }
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        showMessage(context, context.getString(R.string.copied));
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Dials the seller and counts the call on the product.
     */
    public static void callProduct(Context context, String phone, int productId) {
        call(context, phone);
        countProduct(context, productId, COUNTER_CALL);
    }

    /**
     * Counts a chat on the product; the caller opens the chat.
     */
    public static void chatProduct(Context context, int productId) {
        countProduct(context, productId, COUNTER_CHAT);
    }

    private static void countProduct(Context context, int productId, int type) {
        Settings settings = new Settings(context);
        WebService.getInstance().getRouter()
                .callChatProduct(settings.getCustomerTokenBearer(), productId, type, getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .subscribe(ignoreResult());
    }

    /**
     * Opens a link in an outside app; a null or empty link does nothing.
     */
    public static void openSocial(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(url))));
        }
    }

    /**
     * openSocial for a context that is not an activity, such as the push service.
     */
    public static void openSocial2(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Opens a maps URI built by the caller.
     */
    public static void navigate(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Directions to the coordinates.
     */
    public static void openMap(Context context, double lat, double lng) {
        navigate(context, "http://maps.google.com/maps?daddr=" + lat + "," + lng);
    }

    /**
     * The first address line at the coordinates, null when there is none, "" when the geocoder
     * fails.
     */
    public static String getAddress(Context context, double lat, double lng) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            return addresses != null && !addresses.isEmpty() ? addresses.get(0).getAddressLine(0) : null;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Sends the driver's last known location, as the driver screens do. Nothing is sent without
     * location permission or a known location.
     */
    public static void updateDriverLocation2(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            Settings settings = new Settings(context);
                            WebService.getInstance().getRouter()
                                    .updateDriverLocation(settings.getCustomerTokenBearer(), settings.getCustomerInfo(context).getId(),
                                            location.getLatitude(), location.getLongitude(), getCountry(settings))
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe(ignoreResult());
                        }
                    }
                });
    }

    private static Subscriber<TokenResponse> ignoreResult() {
        return new Subscriber<TokenResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(TokenResponse response) {
            }
        };
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * PendingIntent flags: the extras are replaced, and the intent is immutable where the
     * platform has that flag.
     */
    public static int flagImmutable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Short sound effect unless sound effects are off: 1 like, 2 added to cart, 3 order or
     * driver push, 4 any other push.
     */
    public static void playMusic(Context context, int soundType) {
        if (!new Settings(context).isSoundEffect()) {
            return;
        }
        int tone;
        switch (soundType) {
            case 1:
                tone = ToneGenerator.TONE_PROP_ACK;
                break;
            case 2:
                tone = ToneGenerator.TONE_PROP_BEEP2;
                break;
            case 3:
                tone = ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD;
                break;
            default:
                tone = ToneGenerator.TONE_PROP_BEEP;
                break;
        }
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        toneGenerator.startTone(tone, 300);
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 500);
    }

    /**
     * Opens the screen for a tapped system-tray notification, routed by object type like
     * PushNotificationMessage routes a push; notificationId is the object's id. An unknown type
     * opens the main screen.
     */
    public static void handleNotification(Activity activity, String messageBody, String action, String objectType, String notificationId,
                                          String orderType, String notificationId2, String title, String url, String storeId,
                                          String orderId, NotificationsObject otherData) {
        Intent intent;
        switch (objectType) {
            case "products":
                intent = new Intent(activity, action.equals("Admin Replies to your report") ? ProductReportActivity.class : ProductDetailsActivity.class);
                intent.putExtra("product_id", notificationId);
                break;
            case "chats":
                intent = new Intent(activity, ChatListActivity.class);
                intent.putExtra("product_id", notificationId);
                break;
            case "product_reports":
            case "product_user_report":
                intent = new Intent(activity, ProductReportActivity.class);
                intent.putExtra("product_id", notificationId);
                break;
            case "price_offers":
            case "offer_comments":
            case "product_offers":
                intent = new Intent(activity, ProductOfferActivity.class);
                intent.putExtra("product_id", notificationId);
                break;
            case "product_comments":
            case "product_rates":
                intent = new Intent(activity, ProductCommentActivity.class);
                intent.putExtra("product_id", notificationId);
                break;
            case "product_replies":
                intent = new Intent(activity, ProductCommentReplyActivity.class);
                intent.putExtra("product_id", notificationId);
                break;
            case "users":
                intent = new Intent(activity, ProfileViewAsActivity.class);
                intent.putExtra("customer_id", notificationId);
                break;
            case "admin_notification":
                if (otherData == null) {
                    intent = new Intent(activity, MainActivity.class);
                } else if (otherData.getLink() != null && !otherData.getLink().isEmpty()) {
                    openSocial(activity, otherData.getLink());
                    return;
                } else {
                    Notifications notifications = new Notifications();
                    notifications.setCreated_at(otherData.getUpdated_at());
                    notifications.setOther_data(otherData);
                    intent = new Intent(activity, NotificationsDetailsActivity.class);
                    intent.putExtra("notifications", notifications);
                }
                break;
            case "stores":
                intent = new Intent(activity, StoreDetailsActivity.class);
                intent.putExtra("store_id", notificationId);
                intent.putExtra("admin", false);
                break;
            case "offers":
                intent = new Intent(activity, OffersDetailsActivity.class);
                intent.putExtra("offer_id", notificationId);
                break;
            case "order":
                intent = new Intent(activity, OrdersDetailsActivity.class);
                intent.putExtra("order_id", notificationId);
                break;
            case "driver_order":
                intent = new Intent(activity, DriverOrdersDetailsActivity.class);
                intent.putExtra("order_id", notificationId);
                break;
            case "user_order":
                intent = new Intent(activity, CustomerSalesDetailsActivity.class);
                intent.putExtra("order_id", notificationId);
                break;
            case "store_order":
                intent = new Intent(activity, StoreOrdersDetailsActivity.class);
                if (!storeId.isEmpty()) {
                    intent.putExtra("store_id", storeId);
                }
                if (!orderId.isEmpty()) {
                    intent.putExtra("order_id", orderId);
                }
                break;
            default:
                intent = new Intent(activity, MainActivity.class);
                break;
        }
        activity.startActivity(intent);
    }

    /**
     * The swipe list for the product screen: the tapped product first, then the products after
     * it in the list.
     */
    public static ArrayList<Ads> getProductsList(List<? extends Ads> list, Ads selected) {
        ArrayList<Ads> products = new ArrayList<>();
        products.add(selected);
        boolean after = false;
        for (Ads ads : list) {
            if (after) {
                products.add(ads);
            } else if (ads.getId() == selected.getId()) {
                after = true;
            }
        }
        return products;
    }

    /**
     * getProductsList for the items of a home row, which carry only an id and a name.
     */
    public static ArrayList<Ads> getProductsListRow(List<RowItemsData> data, Ads selected) {
        ArrayList<Ads> products = new ArrayList<>();
        for (RowItemsData item : data) {
            products.add(new Ads(item.getId(), item.getName()));
        }
        return getProductsList(products, selected);
    }

    /**
     * Adds a guest's product to the cart kept on the device, with the color, size and note set on
     * it, raises the cart count by one and posts the new count. Callers always pass true for flag.
     */
    public static void addProductToCart(Context context, Ads product, boolean flag, int quantity) {
        ArrayList<Cart> carts = Settings.getProductsCart(context);
        if (carts == null) {
            carts = new ArrayList<>();
        }
        Cart cart = new Cart();
        cart.setProduct(product);
        cart.setProduct_id(product.getId());
        cart.setQuantity(quantity);
        cart.setNote(product.getNote());
        cart.setColor_obj(product.getColor_obj());
        cart.setSize_obj(product.getSize_obj());
        carts.add(cart);
        Settings.setProductsCart(context, carts);

        Settings settings = new Settings(context);
        settings.setCartCount(settings.getCartCount() + 1);
        BusProvider.getInstance().post(new CartNumber(settings.getCartCount()));
    }

    /**
     * Adds a guest's search to the history kept on the device; an empty search is not kept.
     */
    public static void addRecentSearch(Context context, String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        ArrayList<Keyword> keywords = Settings.getRecentSearch(context);
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
        Keyword item = new Keyword();
        item.setKeyword(keyword);
        keywords.add(item);
        Settings.setRecentSearch(context, keywords);
    }

    /**
     * Deletes the customer's own product comment; the result arrives in callBack.
     */
    public static void deleteComment(final OffersComment comment, int userId, String lang, final Activity activity, final ToolsCallBackComment callBack) {
        Settings settings = new Settings(activity);
        WebService.getInstance().getRouter()
                .deleteProductComment(settings.getCustomerTokenBearer(), comment.getId(), userId, userId, lang, getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.setOnReturnComment(comment, 1, false, errorMessage(activity, e));
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        callBack.setOnReturnComment(comment, 1, response.getError().isStatus(), response.getError().getDesc());
                    }
                });
    }

    /**
     * Likes or unlikes an offer; the result arrives in callBack.
     */
    public static void likeOffer(String userId, String offerId, final Context context, final ToolsCallBackOffer callBack) {
        Settings settings = new Settings(context);
        final int id = convertInt(offerId);
        WebService.getInstance().getRouter()
                .likeOffer(settings.getCustomerTokenBearer(), userId, offerId, settings.getLanguage(), getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.setOnReturnLike(id, false, errorMessage(context, e));
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        callBack.setOnReturnLike(id, response.getError().isStatus(), response.getError().getDesc());
                    }
                });
    }

    private static String errorMessage(Context context, Throwable e) {
        return context.getString(e instanceof IOException ? R.string.error_connection : R.string.error_server);
    }

    private static Date parseDate(String date) {
        if (date != null) {
            for (String pattern : SERVER_DATES) {
                try {
                    return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
                } catch (ParseException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The server date in the given pattern, or the text unchanged when it is not a date.
     */
    private static String formatDate(String date, String pattern) {
        Date parsed = parseDate(date);
        return parsed == null ? date : new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
    }

    /**
     * Relative time, for example "5 minutes ago".
     */
    public static String timeStamp(String createdAt) {
        Date parsed = parseDate(createdAt);
        return parsed == null ? createdAt : DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String convertDateDriver(String date) {
        return formatDate(date, "dd MMM yyyy hh:mm a");
    }

    public static String convertDateFull(String date) {
        return formatDate(date, "EEEE dd MMMM yyyy hh:mm a");
    }

    public static String convertDateExpire(String date) {
        return formatDate(date, "dd MMMM yyyy");
    }

    public static String convertDateAccount(String date) {
        return formatDate(date, "dd/MM/yyyy");
    }

    /**
     * Whole days from now until the date; 0 when it is not a date.
     */
    public static long differentTime(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? 0 : TimeUnit.MILLISECONDS.toDays(parsed.getTime() - System.currentTimeMillis());
    }

    /**
     * Days until a product expires.
     */
    public static long differentDate(String expireIn) {
        return differentTime(expireIn);
    }

    /**
     * 0 for null, empty or non-numeric text.
     */
    public static int convertInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Removes the word (such as the "null" pieces of a joined address) and the empty commas it
     * leaves.
     */
    public static String removeWords(String text, String word) {
        return text.replaceAll("\\b" + Pattern.quote(word) + "\\b", "")
                .replaceAll("\\s*,(\\s*,)+", ",")
                .replaceAll("^[\\s,]+|[\\s,]+$", "")
                .replaceAll("\\s{2,}", " ");
    }

    public static boolean checkURL(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Adds "http://" to a link that has no scheme.
     */
    public static String getUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
    }

    /**
     * A page that plays the YouTube video with this id.
     */
    public static String getYoutubeEmbedded(String videoId) {
        return "<html><body style=\"margin:0\"><iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/"
                + videoId + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
    }

    /**
     * An offer description made editable again: the line breaks that editing stores as "<br>"
     * become new lines, and null becomes "".
     */
    public static String updateDesc(String desc) {
        return desc == null ? "" : desc.replaceAll("(?i)<br\\s*/?>", "\n");
    }

    /**
     * Arabic-Indic and Persian digits to 0-9.
     */
    public static String arabicToDecimal(String number) {
        char[] chars = number.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '\u0660' && chars[i] <= '\u0669') {
                chars[i] = (char) (chars[i] - '\u0660' + '0');
            } else if (chars[i] >= '\u06f0' && chars[i] <= '\u06f9') {
                chars[i] = (char) (chars[i] - '\u06f0' + '0');
            }
        }
        return new String(chars);
    }

    /**
     * The message as a 500 x 500 black-on-white code image. type names the format; "QR Code" is
     * the only one used, and a QR code is made.
     */
    public static Bitmap CreateImage(String message, String type) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(message, BarcodeFormat.QR_CODE, 500, 500);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Scales a picked image down to at most about 1280 pixels a side and saves it over the same
     * file as a JPEG. Returns that file, or null when it cannot be written.
     */
    public static File saveBitmapToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int scale = 1;
        while (options.outWidth / scale > 1280 || options.outHeight / scale > 1280) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
