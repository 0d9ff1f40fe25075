package com.zallatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallatra.ui.activities.SplashActivity;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import org.robolectric.shadows.ShadowChoreographer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowLog;
import java.util.List;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.net.Uri;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.zallatra.utilities.MyFirebaseMessagingService;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import android.service.notification.StatusBarNotification;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start command (README): runs the program as a phone would, under Robolectric, against
 * the replacement marketplace server: the manifest's launcher, SplashActivity, on a fresh install,
 * then each screen it opens in turn. The system property "steps" may then act as the user on the
 * screen on top (or its dialog), one step after another, separated by ";": "click:ID",
 * "type:ID=TEXT", "item:ID:POSITION" (a row of a list) and "back", where ID is a view's id name;
 * also "row:ID:POSITION:CHILD" (a view in a row; "row:ID:POSITION:CHILD:N" the Nth row of the list CHILD in it), "hold:ID:POSITION[:CHILD]" (a long press),
 * "sms:ID" (types the code the phone sign-in stand-in sent), "allow" (grants the permissions the
 * screen on top asked for), "tab:N" (a tab of the tab screen on top), "page:ID:N" (a page of a pager), "menu:ID" (an
 * options-menu item), "number:ID=N" (a number picker turned to N), "date:YEAR-MONTH-DAY" (the
 * date picker on top answered, the platform's or the material one), "rate:ID=N" (a rating bar set to N stars),
 * "location:LAT,LNG" (the device is there, with location on and allowed),
 * "pick" (the other app's image picker the app waits for answers with a picture), "submit:ID" (the
 * keyboard's search key in a text field), "choose:ID:N" (a spinner choice), "open:URL" (a link
 * opened from outside the app, to the screen whose filter takes it), "wait:SECONDS" (that much of
 * the app's time passes) and "qr:TEXT" (the QR reader on top decodes TEXT); "token:TOKEN" (the push token
 * Firebase hands the app when it asks), "push:KEY=VALUE&amp;..." (a push message with this data,
 * delivered to the app's messaging service as Firebase does) and "notification" (a tap on the
 * system notification posted last). The device has a back camera, and the app's services that it
 * starts run. As on a phone, a screen is paused and stopped under the one it opens, and when that
 * one finishes, its result is handed back and the screen beneath is restarted, started and resumed;
 * another app's screen is printed. Views are looked up in the shown tab of a tab screen first; where
 * an id stands more than once (the pages of a pager), the one on screen is taken.
 * Each screen reached, and the screen after each step, is printed (class and visible texts) and
 * saved as a screenshot in target/screens/. Not part of the test run (its name is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTest.PushToken.class)
public class StartApp extends AppTest {

    private final List<Activity> screens = new ArrayList<>();
    /** The screen on top when each screen was opened, until its result has been handed back. */
    private final Map<Activity, Activity> openers = new HashMap<>();
    /** Each screen's lifecycle, until it is destroyed; the screens that are stopped under another. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Set<Activity> stopped = new HashSet<>();
    /** The tab's screen the last step acted on: it, not the tab screen around it, opens what that step opens. */
    private Activity actedOn;
    private Intent systemIntent;
    private Activity systemOpener;
    private final File dir = new File("target/screens");
    private int shots;
    private int pushes;

    @Test
    public void start() throws Exception {
        System.out.println("Marketplace server at " + server.baseUrl());
        dir.mkdirs();
        deviceHasACamera();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        runStartedServices();
        String steps = System.getProperty("steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s*;\\s*")) {
            System.out.println("> " + step);
            closeFinished();
            actedOn = null;
            String[] part = step.split(":", 3);
            if (part[0].equals("back")) {
                top().onBackPressed();
            } else if (part[0].equals("type")) {
                String[] value = step.substring("type:".length()).split("=", 2);
                ((EditText) find(value[0])).setText(value[1]);
            } else if (part[0].equals("item")) {
                RecyclerView list = (RecyclerView) find(part[1]);
                list.findViewHolderForAdapterPosition(Integer.parseInt(part[2])).itemView.performClick();
            } else if (part[0].equals("row") || part[0].equals("hold")) {
                // row:LIST:POSITION:ID taps a view in a row of a list (row:LIST:POSITION:ID:N the Nth row of the list ID in it);
                // hold:LIST:POSITION[:ID] long-presses the row or that view.
                String[] at = part[2].split(":", 3);
                RecyclerView list = (RecyclerView) find(part[1]);
                list.scrollToPosition(Integer.parseInt(at[0]));
                shadowOf(Looper.getMainLooper()).idle();
                View row = list.findViewHolderForAdapterPosition(Integer.parseInt(at[0])).itemView;
                View view = at.length > 1 ? row.findViewById(top().getResources().getIdentifier(at[1], "id", top().getPackageName())) : row;
                if (at.length > 2) {
                    view = ((RecyclerView) view).findViewHolderForAdapterPosition(Integer.parseInt(at[2])).itemView;
                }
                if (part[0].equals("row")) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
            } else if (part[0].equals("tab")) {
                ((TabActivity) top()).getTabWidget().getChildTabViewAt(Integer.parseInt(part[1])).performClick();
            } else if (part[0].equals("page")) {
                ((ViewPager) find(part[1])).setCurrentItem(Integer.parseInt(part[2]));
            } else if (part[0].equals("sms")) {
                String code = null;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
                    code = item.msg.startsWith("Verification code for ") ? item.msg.substring(item.msg.lastIndexOf(' ') + 1) : code;
                }
                ((EditText) find(part[1])).setText(code);
            } else if (part[0].equals("allow")) {
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                systemIntent = null;
            } else if (part[0].equals("location")) {
                String[] at = part[1].split(",");
                deviceIsAt(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            } else if (part[0].equals("rate")) {
                String[] value = part[1].split("=", 2);
                ((RatingBar) find(value[0])).setRating(Float.parseFloat(value[1]));
            } else if (part[0].equals("number")) {
                // number:ID=N turns a number picker to N; date:YEAR-MONTH-DAY answers the date picker on top.
                String[] value = part[1].split("=", 2);
                pickNumber((NumberPicker) find(value[0]), Integer.parseInt(value[1]));
            } else if (part[0].equals("date")) {
                String[] date = part[1].split("-");
                if (ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog) {
                    pickDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                } else {
                    // The material date picker that a screen shows (a fragment, as the sales lists' is, also in a tab) is answered alike.
                    pickDay(ShadowDialog.getLatestDialog().getOwnerActivity(), Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                }
            } else if (part[0].equals("menu")) {
                shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(part[1], "id", top().getPackageName()));
            } else if (part[0].equals("pick")) {
                pickImage();
            } else if (part[0].equals("wait")) {
                // wait:SECONDS lets that much of the app's time pass (a service's timer, say); qr:TEXT is what the QR reader's camera decodes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(part[1])));
            } else if (part[0].equals("qr")) {
                readQrCode(top(), step.substring(step.indexOf(':') + 1));
            } else if (part[0].equals("submit")) {
                ((EditText) find(part[1])).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else if (part[0].equals("choose")) {
                ((AdapterView<?>) find(part[1])).setSelection(Integer.parseInt(part[2]));
            } else if (part[0].equals("token")) {
                // token:TOKEN is the push token that Firebase hands the app when it asks for one.
                PushToken.token = part[1];
            } else if (part[0].equals("push")) {
                push(step.substring("push:".length()));
            } else if (part[0].equals("notification")) {
                // notification taps the system notification posted last, by its post time.
                StatusBarNotification last = null;
                for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
                    last = last == null || shown.getPostTime() >= last.getPostTime() ? shown : last;
                }
                if (last == null) {
                    throw new AssertionError("No notification is shown");
                }
                last.getNotification().contentIntent.send();
            } else if (part[0].equals("open")) {
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring("open:".length()))).addCategory(Intent.CATEGORY_BROWSABLE);
                ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
                link.setClassName(target.packageName, target.name);
                // A screen may animate until it is paused (a link's splash): frames then come with time only.
                ShadowChoreographer.setPaused(true);
                RuntimeEnvironment.getApplication().startActivity(link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                View view = find(part[1]);
                // A tap on a frame that leaves clicks to its one child (a ripple) lands on that child.
                while (!view.hasOnClickListeners() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1) {
                    view = ((ViewGroup) view).getChildAt(0);
                }
                view.performClick();
            }
            settle();
            closeFinished();
            Intent next;
            boolean opened = false;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
                opened = true;
            }
            if (!opened && !screens.isEmpty()) {
                show(top());
            }
            runStartedServices();
        }
    }

    /**
     * Starts the screen of this intent, then the screens it opens in turn. An intent for another
     * app (no component: a picker, the dialer, a map) is printed and kept for a step that answers
     * it as the system would.
     */
    private void open(Intent intent) throws Exception {
        while (intent != null) {
            Activity opener = actedOn;
            for (int i = screens.size() - 1; opener == null && i >= 0; i--) {
                opener = screens.get(i).isFinishing() ? null : screens.get(i);
            }
            actedOn = null;
            if (intent.getComponent() == null) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("Other app: " + intent.toUri(0) + (inner == null ? "" : " with " + inner.toUri(0)));
                systemIntent = intent;
                systemOpener = opener;
            } else {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // As Android does: the screens shown so far are paused, the new one starts, then they are stopped (and a finished one destroyed).
                List<Activity> beneath = new ArrayList<>();
                for (Activity shown : screens) {
                    if (controllers.containsKey(shown) && !stopped.contains(shown)) {
                        controllers.get(shown).pause();
                        beneath.add(shown);
                    }
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                settle();
                Activity screen = controller.get();
                for (Activity under : beneath) {
                    stop(under);
                }
                screens.add(screen);
                controllers.put(screen, controller);
                openers.put(screen, opener);
                show(screen);
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * Closes the screens that have finished as Android does: each is paused, its result handed to
     * its opener, the screen beneath it restarted, started and resumed, then the finished ones are
     * stopped and destroyed.
     */
    private void closeFinished() {
        List<Activity> finished = new ArrayList<>();
        for (Activity screen : screens) {
            if (screen.isFinishing() && controllers.containsKey(screen)) {
                finished.add(screen);
                if (!stopped.contains(screen)) {
                    controllers.get(screen).pause();
                }
            }
        }
        returnResults();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                if (stopped.remove(screens.get(i))) {
                    controllers.get(screens.get(i)).restart().resume();
                    settle();
                }
                break;
            }
        }
        for (Activity screen : finished) {
            stop(screen);
        }
        if (!finished.isEmpty()) {
            closeFinished();
        }
    }

    /** Stops a screen that is paused, and destroys it if it has finished. */
    private void stop(Activity screen) {
        if (stopped.add(screen)) {
            controllers.get(screen).stop();
        }
        if (screen.isFinishing()) {
            stopped.remove(screen);
            controllers.remove(screen).destroy();
        }
    }

    /** Hands the result of each screen that has closed to the screen that opened it for one, as Android does. */
    private void returnResults() {
        boolean returned = true;
        while (returned) {
            returned = false;
            for (Activity screen : screens) {
                Activity opener = openers.remove(screen);
                if (screen.isFinishing() && opener != null && !opener.isFinishing() && requestCode(screen.getIntent()) >= 0) {
                    shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    settle();
                    returned = true;
                } else if (!screen.isFinishing()) {
                    openers.put(screen, opener);
                }
            }
        }
    }

    private static int requestCode(Intent intent) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Object target = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(target, "requestCode");
    }

    /**
     * Delivers a push message with this data (KEY=VALUE pairs joined by "&amp;") to the app's
     * messaging service as Firebase hands it over, and prints the system notifications it posted.
     */
    private void push(String data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:" + ++pushes)
                .putExtra("from", "100000000000").putExtra("collapse_key", RuntimeEnvironment.getApplication().getPackageName());
        for (String pair : data.split("&")) {
            String[] entry = pair.split("=", 2);
            message.putExtra(entry[0].trim(), entry.length > 1 ? entry[1] : "");
        }
        List<Notification> before = shadowOf(notificationManager()).getAllNotifications();
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(message);
        settle();
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            if (before.contains(notification)) {
                continue;
            }
            Intent tap = notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("Notification: " + shadowOf(notification).getContentTitle() + " | " + shadowOf(notification).getContentText()
                    + (tap == null ? "" : " (a tap opens " + tap.getComponent().getClassName() + " " + tap.getExtras() + ")"));
        }
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Answers the waiting image picker of another app with a small picture, as the gallery would. */
    private void pickImage() throws Exception {
        if (systemIntent == null) {
            throw new AssertionError("No other app is waiting for a picture");
        }
        Intent picked = new Intent().setData(Uri.fromFile(smallImage()));
        Intent request = systemIntent;
        systemIntent = null;
        shadowOf(systemOpener).receiveResult(request, Activity.RESULT_OK, picked);
    }

    private Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        throw new AssertionError("No screen is open");
    }

    /** The view with this id name in the dialog on top, else in the shown tab of the screen on top, else in that screen. */
    private View find(String name) {
        Activity screen = top();
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        Activity tab = screen instanceof ActivityGroup ? ((ActivityGroup) screen).getCurrentActivity() : null;
        if (view == null && tab != null && (view = tab.findViewById(id)) != null) {
            actedOn = tab;
        }
        view = view != null ? view : screen.findViewById(id);
        // Where the id stands more than once (the pages of a pager), the one on screen is meant.
        View onScreen = view == null || onScreen(view) ? view : onScreen(view.getRootView(), id);
        view = onScreen != null ? onScreen : view;
        if (view == null) {
            throw new AssertionError("No view '" + name + "' on " + screen.getClass().getSimpleName());
        }
        return view;
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View onScreen(View view, int id) {
        if (view.getId() == id && onScreen(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), id);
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
