package com.zallatra;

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

    /** Runs the main looper until nothing is left to do for a short while (server calls included). */
    protected static void settle() {
        waitUntil(() -> false, 600);
    }

    /** Runs the main looper, letting the server's answers arrive, until the condition holds or the time is up. */
    protected static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
