package com.zallatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's start command (README): runs the program as a phone would, under Robolectric, against
 * the replacement marketplace server: the manifest's launcher, SplashActivity, on a fresh install,
 * then each screen it opens in turn. The system property "steps" may then act as the user on the
 * screen on top (or its dialog), one step after another, separated by ";": "click:ID",
 * "type:ID=TEXT", "item:ID:POSITION" (a row of a list), "row:ID:POSITION:CHILD" (a view in a row),
 * "hold:ID:POSITION[:CHILD]" (a long press), "menu:ID" (an options-menu item), "pick" (the system's
 * image picker answers) and "back", where ID is a view's id name. Another app's screen is printed,
 * and a screen's result goes back to the screen that asked for it.
 * Each screen reached, and the screen after each step, is printed (class and visible texts) and
 * saved as a screenshot in target/screens/. Not part of the test run (its name is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    private final List<Activity> screens = new ArrayList<>();
    private final File dir = new File("target/screens");
    private int shots;
    /** Screens started for a result, each with the screen that waits for it. */
    private final Map<Activity, Activity> resultTo = new LinkedHashMap<>();
    private final Set<Intent.FilterComparison> startedForResult = new HashSet<>();
    /** The outside app whose answer a screen waits for, and that screen. */
    private Intent waiting;
    private Activity waitingScreen;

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
                list.findViewHolderForAdapterPosition(Integer.parseInt(part[2])).itemView.performClick();
            } else if (part[0].equals("row") || part[0].equals("hold")) {
                // row:LIST:POSITION:ID taps a view in a row of a list; hold:LIST:POSITION[:ID] long-presses the row or that view.
                String[] at = part[2].split(":", 2);
                View row = ((RecyclerView) find(part[1])).findViewHolderForAdapterPosition(Integer.parseInt(at[0])).itemView;
                View view = at.length > 1 ? row.findViewById(top().getResources().getIdentifier(at[1], "id", top().getPackageName())) : row;
                if (part[0].equals("row")) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
            } else if (part[0].equals("menu")) {
                shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(part[1], "id", top().getPackageName()));
            } else if (part[0].equals("pick")) {
                pickImage();
            } else {
                find(part[1]).performClick();
            }
            settle();
            Intent next;
            boolean opened = false;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
                opened = true;
            }
            while (deliverResults()) {
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    open(next);
                    opened = true;
                }
            }
            if (!opened && !screens.isEmpty()) {
                show(top());
            }
        }
    }

    /** Starts the screen of this intent, then the screens it opens in turn. */
    private void open(Intent intent) throws Exception {
        while (intent != null) {
            if (outside(intent)) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                continue;
            }
            Activity caller = caller();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = start(type, intent);
            screens.add(screen);
            if (caller != null && forResult(caller, intent)) {
                resultTo.put(screen, caller);
            }
            show(screen);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * An intent for another app (the dialer, the share sheet, the system's image picker), which
     * can't run here: printed, and kept when the screen on top waits for its answer.
     */
    private boolean outside(Intent intent) {
        if (intent.getComponent() != null) {
            return false;
        }
        System.out.println("Outside app: " + intent + (intent.getData() == null ? "" : " " + intent.getData()));
        if (caller() != null && forResult(caller(), intent)) {
            waiting = intent;
            waitingScreen = caller();
        }
        return true;
    }

    /** The screen that starts what opens now: the one on top, or the last one when all have closed. */
    private Activity caller() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Whether this screen's start was asked for a result (the queue of such starts is drained into startedForResult). */
    private boolean forResult(Activity screen, Intent intent) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode >= 0) {
                startedForResult.add(new Intent.FilterComparison(started.intent));
            }
        }
        return startedForResult.contains(new Intent.FilterComparison(intent));
    }

    /** Hands the result of each screen that finished to the screen that started it for one, as Android does. */
    private boolean deliverResults() {
        List<Activity> finished = new ArrayList<>();
        for (Activity screen : resultTo.keySet()) {
            if (screen.isFinishing()) {
                finished.add(screen);
            }
        }
        for (Activity screen : finished) {
            shadowOf(resultTo.remove(screen)).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            settle();
        }
        return !finished.isEmpty();
    }

    /** The step "pick": the system's image picker, which the screen on top waits for, answers with a small PNG. */
    private void pickImage() throws Exception {
        if (waiting == null || !(Intent.ACTION_GET_CONTENT.equals(waiting.getAction()) || Intent.ACTION_PICK.equals(waiting.getAction()))) {
            throw new AssertionError("No screen waits for the image picker");
        }
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + shots + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFAD0051);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(waitingScreen).receiveResult(waiting, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waiting = null;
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
