package com.zallatra.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zallatra.R;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.ui.fragments.FragmentApp;
import com.google.android.material.snackbar.Snackbar;

/**
 * Base class of the app's screens. onCreate loads the settings and the stored language and
 * applies that language and its layout direction (only "en" is left-to-right). Subclasses set
 * their content view and bind their views themselves.
 */
public class AppActivity extends AppCompatActivity {

    /**
     * The resumed screen, where the static connection snackbar is shown; null while none is.
     */
    private static AppActivity current;
    private static Snackbar connectionSnackbar;

    public Settings settings;
    public static String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Settings(this);
        language = settings.getLanguage();
        LocaleHelper.setLocale(this, language);
        getWindow().getDecorView().setLayoutDirection(language.equals("en") ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (current == this) {
            current = null;
            connectionSnackbar = null;
        }
    }

    /**
     * Static so that fragments and request callbacks can call it. false shows the "no connection"
     * snackbar on the resumed screen, true dismisses it.
     */
    public static void showConnectionStatus(boolean hasConnection) {
        if (hasConnection) {
            if (connectionSnackbar != null) {
                connectionSnackbar.dismiss();
            }
        } else if (current != null) {
            ViewGroup content = current.findViewById(android.R.id.content);
            connectionSnackbar = Snackbar.make(content, R.string.error_connection, Snackbar.LENGTH_SHORT);
            ViewGroup snackbarLayout = (ViewGroup) connectionSnackbar.getView();
            // Only the custom view shows, as in FragmentApp.showConnectionStatus.
            TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);
            textView.setHeight(1);
            snackbarLayout.addView(LayoutInflater.from(current).inflate(R.layout.toast_network_snakebar, content, false));
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(current, R.color.colorOrange));
            connectionSnackbar.show();
        }
    }

    /**
     * The same snackbar on the given parent, which must be a CoordinatorLayout.
     */
    public void showConnectionStatus2(boolean hasConnection, View parent, Activity activity) {
        new FragmentApp().showConnectionStatus(hasConnection, parent, activity);
    }

    public void snack(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    public void snackInternet() {
        snack(getString(R.string.error_connection));
    }

    /**
     * Black text on a white bar.
     */
    public void snackWhite(View parent, String message) {
        Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.WHITE);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.BLACK);
        snackbar.show();
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the keyboard of the focused view; does nothing when no view has focus.
     */
    protected void hideInputType() {
        hideKeyboard(this, getCurrentFocus());
    }

    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
