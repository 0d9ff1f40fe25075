package com.zallatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallatra.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start command (README): runs the program as a phone would, under Robolectric, against
 * the replacement marketplace server: the manifest's launcher, SplashActivity, on a fresh install,
 * then each screen it opens in turn. The system property "steps" may then act as the user on the
 * screen on top (or its dialog), one step after another, separated by ";": "click:ID",
 * "type:ID=TEXT", "item:ID:POSITION" (a row of a list) and "back", where ID is a view's id name.
 * Each screen reached, and the screen after each step, is printed (class and visible texts) and
 * saved as a screenshot in target/screens/. Not part of the test run (its name is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    private final List<Activity> screens = new ArrayList<>();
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
                list.findViewHolderForAdapterPosition(Integer.parseInt(part[2])).itemView.performClick();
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
            if (!opened && !screens.isEmpty()) {
                show(top());
            }
        }
    }

    /** Starts the screen of this intent, then the screens it opens in turn. */
    private void open(Intent intent) throws Exception {
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = start(type, intent);
            screens.add(screen);
            show(screen);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
