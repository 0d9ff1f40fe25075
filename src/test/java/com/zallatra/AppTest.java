package com.zallatra;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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

/**
 * Base of the app's tests: each test gets the replacement marketplace server on a free port with a
 * fresh copy of its data, and the app pointed at it. Screens are driven as a user would: start,
 * type, click, and let the main looper run until the server's answer has arrived. The tab screens
 * (MainActivity, DriverMainActivity) run their tabs' activities for real ({@link TabShadows}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.ChildActivity.class, TabShadows.RealActivityGroup.class, TabShadows.RealTabActivity.class,
        TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class, TabShadows.NoSandbox.class})
public abstract class AppTest {

    protected MarketServer server;

    @Before
    public void startServer() throws Exception {
        // Android starts the manifest's providers before any screen; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Snackbars queue behind the one shown last, which an earlier test may have left: start with none.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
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
}
