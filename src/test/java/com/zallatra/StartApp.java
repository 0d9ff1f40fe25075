package com.zallatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.zallatra.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start command (README): runs the program as a phone would, under Robolectric, against
 * the replacement marketplace server: the manifest's launcher, SplashActivity, on a fresh install,
 * then each screen it opens in turn. The system property "steps" may then act as the user on the
 * screen on top (or its dialog), one step after another, separated by ";": "click:ID",
 * "type:ID=TEXT", "item:ID:POSITION" (a row of a list) and "back", where ID is a view's id name,
 * and "press:ID" (a touch on its centre), "submit:ID" (the keyboard's search key in a text field),
 * "pick:ID:POSITION" (a spinner choice), "tab:ID:POSITION" (a tab of a tab strip or tab host),
 * "location:LAT,LNG" (the device's position), "allow" (granting the permissions asked last) and
 * "open:URL" (a link opened from outside the app, to the screen whose filter takes it).
 * Each screen reached, and the screen after each step, is printed (class and visible texts) and
 * saved as a screenshot in target/screens/. A screen that finishes hands its result back to the
 * screen that opened it; an intent for a host outside the app is printed, not run. Not part of
 * the test run (its name is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    private final List<Activity> screens = new ArrayList<>();
    /** Each open screen and the screen that opened it, and the intent it was opened with. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private final File dir = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        System.out.println("Marketplace server at " + server.baseUrl());
        dir.mkdirs();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        String steps = System.getProperty("steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s*;\\s*")) {
            System.out.println("> " + step);
            String[] part = step.split(":", 3);
            if (part[0].equals("back")) {
                top().onBackPressed();
            } else if (part[0].equals("type")) {
                String[] value = part[1].split("=", 2);
                ((EditText) find(value[0])).setText(value[1]);
            } else if (part[0].equals("item")) {
                RecyclerView list = (RecyclerView) find(part[1]);
                list.scrollToPosition(Integer.parseInt(part[2]));
                settle();
                list.findViewHolderForAdapterPosition(Integer.parseInt(part[2])).itemView.performClick();
            } else if (part[0].equals("press")) {
                View view = find(part[1]);
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            } else if (part[0].equals("submit")) {
                ((EditText) find(part[1])).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else if (part[0].equals("pick")) {
                ((AdapterView<?>) find(part[1])).setSelection(Integer.parseInt(part[2]));
            } else if (part[0].equals("tab")) {
                View view = find(part[1]);
                if (view instanceof TabLayout) {
                    ((TabLayout) view).getTabAt(Integer.parseInt(part[2])).select();
                } else {
                    ((TabHost) view).setCurrentTab(Integer.parseInt(part[2]));
                }
            } else if (part[0].equals("location")) {
                String[] at = part[1].split(",");
                LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location location = new Location(provider);
                    location.setLatitude(Double.parseDouble(at[0]));
                    location.setLongitude(Double.parseDouble(at[1]));
                    shadowOf(manager).setProviderEnabled(provider, true);
                    shadowOf(manager).setLastKnownLocation(provider, location);
                }
            } else if (part[0].equals("allow")) {
                ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            } else if (part[0].equals("open")) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring("open:".length()))).addCategory(Intent.CATEGORY_BROWSABLE);
                ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
                view.setClassName(target.packageName, target.name);
                // A screen may animate until it is paused (a link's splash): frames then come with time only.
                ShadowChoreographer.setPaused(true);
                open(view);
            } else {
                find(part[1]).performClick();
            }
            settle();
            handBackResults();
            Intent next;
            boolean opened = false;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
                opened = true;
            }
            if (!opened && !screens.isEmpty()) {
                show(top());
            }
        }
    }

    /** Starts the screen of this intent, then the screens it opens in turn. */
    private void open(Intent intent) throws Exception {
        while (intent != null) {
            if (intent.getComponent() == null) {
                // A host outside the app (browser, dialer, share sheet): shown, not run.
                System.out.println("Started outside the app: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            } else {
                Activity caller = null;
                for (Activity open : screens) {
                    caller = open.isFinishing() ? caller : open;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity screen = start(type, intent);
                screens.add(screen);
                callers.put(screen, caller);
                requests.put(screen, intent);
                show(screen);
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * Hands the result of each screen that has finished to the screen that opened it (within a
     * tab screen, to its current tab's screen), as the system does for a screen started for a result.
     */
    private void handBackResults() {
        for (Activity screen : screens) {
            Activity caller = callers.remove(screen);
            if (screen.isFinishing() && caller != null) {
                if (caller instanceof ActivityGroup && ((ActivityGroup) caller).getCurrentActivity() != null) {
                    caller = ((ActivityGroup) caller).getCurrentActivity();
                }
                Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
                Object asked = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, requests.get(screen)));
                if ((int) ReflectionHelpers.getField(asked, "requestCode") >= 0) {
                    shadowOf(caller).receiveResult(requests.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    settle();
                }
            } else if (caller != null) {
                callers.put(screen, caller);
            }
        }
    }

    private Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        throw new AssertionError("No screen is open");
    }

    /** The view with this id name in the dialog on top, else in the screen on top. */
    private View find(String name) {
        Activity screen = top();
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        view = view != null ? view : screen.findViewById(id);
        // A tab screen's ids do not reach into the screen of its current tab: look there too.
        if (view == null && screen instanceof ActivityGroup && ((ActivityGroup) screen).getCurrentActivity() != null) {
            view = ((ActivityGroup) screen).getCurrentActivity().findViewById(id);
        }
        // Where the id stands more than once (pages of a pager, say), the one on screen is meant.
        View shown = view == null || onScreen(view) ? view : shown(view.getRootView(), id);
        view = shown != null ? shown : view;
        if (view == null) {
            throw new AssertionError("No view '" + name + "' on " + screen.getClass().getSimpleName());
        }
        return view;
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && onScreen(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void show(Activity screen) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getName() + (root == screen.getWindow().getDecorView() ? "" : " (dialog)") + texts);
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File(dir, ++shots + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.append("\n  | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
