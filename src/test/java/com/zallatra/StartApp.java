package com.zallatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start command (README): runs the program as a phone would, under Robolectric, against
 * the replacement marketplace server: the manifest's launcher, SplashActivity, on a fresh install,
 * then each screen it opens in turn. The system property "steps" may then act as the user on the
 * screen on top (or its dialog), one step after another, separated by ";": "click:ID",
 * "type:ID=TEXT", "item:ID:POSITION" (a row of a list) and "back", where ID is a view's id name;
 * "row:ID:POSITION:ID" (a control inside a row of a list), "sms:ID" (types the code that the
 * phone sign-in stand-in sent last), "tab:N" (a tab of the tab screen on top), "page:ID:N" (a page
 * of a pager), "allow" (grants the permissions the screen on top asked for) and "pick" (the
 * system's image picker answers with an image). A screen started for a result hands it back when
 * it finishes.
 * Each screen reached, and the screen after each step, is printed (class and visible texts) and
 * saved as a screenshot in target/screens/. Not part of the test run (its name is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    private final List<Activity> screens = new ArrayList<>();
    /** Open screens that were started for a result, and requests for one sent outside the app. */
    private final List<Opened> started = new ArrayList<>();
    private final List<Opened> outside = new ArrayList<>();
    /**
     * The screen whose control the last step used (the tab's own screen inside a tab screen), or
     * the screen opened last: the screen that gets the result of what it starts.
     */
    private Activity actor;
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
            actor = null;
            String[] part = step.split(":", 3);
            if (part[0].equals("back")) {
                top().onBackPressed();
            } else if (part[0].equals("type")) {
                String[] value = part[1].split("=", 2);
                ((EditText) find(value[0])).setText(value[1]);
            } else if (part[0].equals("item")) {
                RecyclerView list = (RecyclerView) find(part[1]);
                list.findViewHolderForAdapterPosition(Integer.parseInt(part[2])).itemView.performClick();
            } else if (part[0].equals("row")) {
                String[] row = part[2].split(":", 2);
                RecyclerView list = (RecyclerView) find(part[1]);
                list.scrollToPosition(Integer.parseInt(row[0]));
                shadowOf(Looper.getMainLooper()).idle();
                View item = list.findViewHolderForAdapterPosition(Integer.parseInt(row[0])).itemView;
                item.findViewById(item.getResources().getIdentifier(row[1], "id", item.getContext().getPackageName())).performClick();
            } else if (part[0].equals("sms")) {
                String code = null;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
                    code = item.msg.startsWith("Verification code for ") ? item.msg.substring(item.msg.lastIndexOf(' ') + 1) : code;
                }
                ((EditText) find(part[1])).setText(code);
            } else if (part[0].equals("tab")) {
                ((TabActivity) top()).getTabHost().getTabWidget().getChildTabViewAt(Integer.parseInt(part[1])).performClick();
            } else if (part[0].equals("page")) {
                ((ViewPager) find(part[1])).setCurrentItem(Integer.parseInt(part[2]));
            } else if (part[0].equals("allow")) {
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                outside.removeIf(asked -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction()));
            } else if (part[0].equals("pick")) {
                File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + shots + ".png");
                Bitmap picked = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                picked.eraseColor(0xff1e88e5);
                try (FileOutputStream out = new FileOutputStream(image)) {
                    picked.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Opened request = outside.remove(outside.size() - 1);
                shadowOf(request.caller).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            } else {
                find(part[1]).performClick();
            }
            settle();
            if (!openStarted() && !screens.isEmpty()) {
                show(top());
            }
        }
    }

    /**
     * Opens the screens the app has started since the last look, and hands the result of each
     * screen that was started for one and has finished to the screen that started it (which may
     * start more). Returns whether a screen was opened.
     */
    private boolean openStarted() throws Exception {
        boolean opened = false;
        boolean more = true;
        while (more) {
            more = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
                opened = true;
            }
            for (Opened screen : new ArrayList<>(started)) {
                if (screen.screen.isFinishing()) {
                    started.remove(screen);
                    shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(screen.screen).getResultCode(),
                            shadowOf(screen.screen).getResultIntent());
                    settle();
                    more = true;
                }
            }
        }
        return opened;
    }

    /**
     * Starts the screen of this intent, then the screens it opens in turn. A screen of another
     * app (the share sheet, a browser, the store, the system's image picker) is only printed;
     * one it is to answer waits for the "pick" step.
     */
    private void open(Intent intent) throws Exception {
        while (intent != null) {
            Activity caller = actor;
            if (caller == null || caller.isFinishing()) {
                caller = screens.isEmpty() ? null : screens.get(screens.size() - 1);
                for (Activity screen : screens) {
                    caller = screen.isFinishing() ? caller : screen;
                }
            }
            ShadowActivity.IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            Opened opened = new Opened(caller, intent);
            if (intent.getComponent() == null) {
                Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("Outside the app: " + intent.toUri(0) + (target == null ? "" : " with " + target.toUri(0)));
                if (request != null && request.requestCode >= 0) {
                    outside.add(opened);
                }
            } else {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity screen = start(type, intent);
                screens.add(screen);
                show(screen);
                opened.screen = screen;
                actor = screen;
                if (request != null && request.requestCode >= 0) {
                    started.add(opened);
                }
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** A screen started by the app: the screen that started it (which gets its result), and its intent. */
    private static final class Opened {
        final Activity caller;
        final Intent intent;
        Activity screen;

        Opened(Activity caller, Intent intent) {
            this.caller = caller;
            this.intent = intent;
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

    /** The view with this id name in the dialog on top, else in the screen on top (or the tab it shows). */
    private View find(String name) {
        Activity screen = top();
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        actor = view != null ? dialog.getOwnerActivity() : null;
        if (view == null && screen instanceof ActivityGroup) {
            actor = ((ActivityGroup) screen).getCurrentActivity();
            view = actor.findViewById(id);
        }
        actor = view != null ? actor : screen;
        view = view != null ? view : screen.findViewById(id);
        if (view == null) {
            throw new AssertionError("No view '" + name + "' on " + screen.getClass().getSimpleName());
        }
        return view;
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
