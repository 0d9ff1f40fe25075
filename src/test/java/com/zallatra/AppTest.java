package com.zallatra;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zallatra.app.Constants;
import com.zallatra.server.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import java.util.ArrayList;
import java.util.List;
import android.app.Dialog;
import com.zallatra.data.model.Country;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.registration.LoginActivity;
import org.robolectric.shadows.ShadowDialog;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.imageio.ImageIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.Application;
import android.app.Service;
import android.graphics.PointF;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import org.robolectric.shadows.ShadowCamera;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import static org.robolectric.util.reflector.Reflector.reflector;
import java.io.IOException;

/**
 * Base of the app's tests: each test gets the replacement marketplace server on a free port with a
 * fresh copy of its data, and the app pointed at it. Screens are driven as a user would: start,
 * type, click, and let the main looper run until the server's answer has arrived. The tab screens
 * (MainActivity, DriverMainActivity) run their tabs' activities for real ({@link TabShadows}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.ChildActivity.class, TabShadows.RealActivityGroup.class, TabShadows.RealTabActivity.class,
        TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class, TabShadows.NoSandbox.class, AppTest.KeptSnackbar.class})
public abstract class AppTest {

    protected MarketServer server;

    @Before
    public void startServer() throws Exception {
        // Android starts the manifest's providers before any screen; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Snackbars queue behind the one shown last, which an earlier test may have left: start with none.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        KeptSnackbar.shown.clear();
        server = new MarketServer(0, new File("stubs/server/data.json"));
        server.start();
        Constants.APP_BASE_IMAGE = server.baseUrl();
        Constants.API_BASE_URL = server.baseUrl() + "api/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts a screen with this intent (or a plain one) and lets it load. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the screen that this one started last, as the system would. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(screen, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** The user pulls the list down: the layout calls its refresh listener. */
    protected static void pullToRefresh(Activity activity, int id) {
        SwipeRefreshLayout pull = activity.findViewById(id);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        settle();
    }

    /**
     * Lets one second of the app's time pass, then lets the server's answers arrive for a short
     * while with the clock held, so that what they show (a snackbar, say) is still there after.
     */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause();
        }
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    /** Runs the main looper, letting the server's answers arrive, until the condition holds or the time is up. */
    protected static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause();
        }
        return true;
    }

    /** Gives the server and the app's background threads a moment. */
    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the second option (email) of the screen's sliding switch. */
    protected static void tapSecondOption(Activity screen) {
        ViewGroup slider = screen.findViewById(R.id.sliding_switch);
        View second = slider.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        float x = (second.getLeft() + second.getRight()) / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        settle();
    }

    /** Lets the looper run until the app starts a screen, and takes that start (the queue is the app's, not the screen's). */
    protected static Intent waitForNextScreen(Activity screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 8000);
        assertNotNull(screen.getClass().getSimpleName() + " started no screen", next[0]);
        return next[0];
    }

    /** The code the Firebase Auth stand-in "sent" to this number, read from the log. */
    protected static String smsCode(String phone) {
        settle();
        String prefix = "Verification code for " + phone + ": ";
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            if (item.msg.startsWith(prefix)) {
                code = item.msg.substring(prefix.length());
            }
        }
        assertNotNull("no code sent to " + phone, code);
        return code;
    }

    protected static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps a view without waiting, so that a short snackbar it brings is still there to be read. */
    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Lets the looper run until a snackbar with this text is shown on the screen. */
    protected static boolean snackbarShown(Activity screen, String text) {
        return waitUntil(() -> texts(screen.getWindow().getDecorView(), R.id.snackbar_text).contains(text), 8000);
    }

    protected static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /** What picking Egypt on the first run leaves behind; returns the app's settings. */
    protected static Settings egyptChosen() {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        Country egypt = new Country();
        egypt.setId(1);
        egypt.setPhone_code("20");
        settings.setCountry(egypt);
        settings.setCountrySelected(true);
        return settings;
    }

    /** Logs in on LoginActivity by phone; returns the intent of the home screen it opened. */
    protected static Intent signIn(String phone, String password) throws Exception {
        Activity login = start(LoginActivity.class, null);
        type(login, R.id.email, phone);
        type(login, R.id.password, password);
        click(login, R.id.loginNow);
        assertTrue(waitUntil(login::isFinishing, 5000));
        List<Intent> started = startedScreens();
        return started.get(started.size() - 1);
    }

    /** Taps the positive button of the app's own confirm dialog and lets the request return. */
    protected static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_positive).performClick();
        settle();
    }

    /** Every screen started since the last look, oldest first. */
    protected static List<Intent> startedScreens() {
        List<Intent> started = new ArrayList<>();
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            started.add(next);
        }
        return started;
    }

    /** The last started intent for this screen, or null (other started screens are passed over). */
    protected static Intent startedScreen(Class<? extends Activity> screen) {
        Intent found = null;
        for (Intent intent : startedScreens()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** A small PNG in the app's cache, as the image picker leaves it. */
    protected static File smallImage() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xAD0051);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    protected static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The device's answer for its position, as the system gives it: location allowed, GPS on, and its last fix there. */
    protected static void deviceIsAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the app's own services that it has started since the last look, as the system would (other apps' are passed over). */
    protected static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            }
        }
    }

    /** The device has a back camera (the QR reader asks for one). */
    protected static void deviceHasACamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The QR reader on the screen hands on this text, as its camera does when it decodes a code. */
    protected static void readQrCode(Activity screen, String text) {
        QRCodeReaderView reader = firstView(screen.getWindow().getDecorView(), QRCodeReaderView.class);
        QRCodeReaderView.OnQRCodeReadListener listener = reader == null ? null : ReflectionHelpers.getField(reader, "mOnQRCodeReadListener");
        if (listener == null) {
            throw new AssertionError("No QR reader is reading on " + screen.getClass().getSimpleName());
        }
        listener.onQRCodeRead(text, new PointF[0]);
    }

    private static <T extends View> T firstView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Turns a number picker to this value as the user's scroll does, so that its listener hears of it. */
    protected static void pickNumber(NumberPicker picker, int value) {
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ReflectionHelpers.ClassParameter.from(int.class, value),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** Answers the date picker dialog on top with this date (month 1 to 12) and its OK button. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Firebase Cloud Messaging, which can't be reached here (no Google Play services): the push
     * token that Firebase hands the app when it asks ({@code FirebaseMessaging.getToken()}), as a
     * test or a start-command step sets it; with none set the request fails as it does on such a
     * device. A test class or StartApp that needs it names this shadow in its {@code @Config}.
     */
    @Implements(FirebaseMessaging.class)
    public static class PushToken {
        public static String token;

        @Implementation
        protected Task<String> getToken() {
            System.out.println("Firebase asked for the push token: " + (token != null ? token : "no answer (no Google Play services)"));
            return token != null ? Tasks.forResult(token) : Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    /**
     * Material's snackbars as they are, each kept until the next test: SnackbarManager holds the one
     * that waits behind another only weakly, so a garbage collection during that wait dropped it unseen.
     */
    @Implements(BaseTransientBottomBar.class)
    public static class KeptSnackbar {
        private static final List<Object> shown = new ArrayList<>();
        @RealObject
        private BaseTransientBottomBar<?> real;

        @Implementation
        protected void show() {
            shown.add(real);
            reflector(Shown.class, real).show();
        }

        @ForType(BaseTransientBottomBar.class)
        interface Shown {
            @Direct
            void show();
        }
    }

    @Before
    public void noPushToken() {
        PushToken.token = null;
    }

    /** The material date picker (a dialog fragment, as the sales lists show) that the screen shows, or null. */
    protected static com.wdullaer.materialdatetimepicker.date.DatePickerDialog dayPicker(Activity screen) {
        for (android.app.Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (fragment instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog) {
                return (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) fragment;
            }
        }
        return null;
    }

    /** Answers the screen's material date picker with this date (month 1 to 12), as a tap on the day and on its OK button do. */
    protected static void pickDay(Activity screen, int year, int month, int day) {
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = dayPicker(screen);
        picker.onDayOfMonthSelected(year, month - 1, day);
        picker.notifyOnDateListener();
        picker.dismiss();
        settle();
    }
}
