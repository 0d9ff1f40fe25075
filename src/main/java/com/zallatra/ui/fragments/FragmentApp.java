/*
 * Base fragment with shared helpers. On attach it takes the host activity's Settings and copies
 * the currency and language from it. Its helpers switch the layout direction by language, show a
 * custom no-connection snackbar, post short messages and hide the soft keyboard. Subclasses reach
 * the Settings object through the protected settings field, which is set only once onAttach has
 * run.
 */
package com.zallatra.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zallatra.R;
import com.zallatra.tools.Settings;
import com.zallatra.utilities.AppActivity;
import com.google.android.material.snackbar.Snackbar;

public class FragmentApp extends Fragment {

    /**
     * Holds whichever snackbar this fragment built last.
     */
    private Snackbar snackbar;
    public String language, currency;
    protected Settings settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppActivity, since the context is cast to it. The field then refers
        // to that activity's Settings object rather than a new one.
        settings = ((AppActivity) context).settings;
        currency = settings.getCurrency();
        language = settings.getLanguage();
    }

    protected boolean isEnglish() {
        // Read again on every call so that a language change after attach is seen. Only the exact
        // code "en" counts as English.
        language = settings.getLanguage();
        return language.equals("en");
    }


    protected void changeDirection() {
        language = settings.getLanguage();
        // Any language other than "en" gets right-to-left layout, applied to the whole activity
        // window.
        if (language.equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


    public void showConnectionStatus(boolean hasConnection, View v, Activity activity) {
        // Each call dismisses the last snackbar and builds a new one, so this fragment never
        // stacks connection snackbars.
        if (snackbar != null) snackbar.dismiss();
        snackbar = Snackbar.make(v, R.string.error_connection, Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // The stock message text is hidden and cut to a height of 1 pixel so only the inflated
        // custom layout shows.
        textView.setVisibility(View.INVISIBLE);
        textView.setHeight(1);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();

        // v serves as the inflate parent and is cast to ViewGroup, so callers must pass a
        // ViewGroup.
        View snackView = LayoutInflater.from(activity).inflate(R.layout.toast_network_snakebar, (ViewGroup) v, false);
        snackbarLayout.addView(snackView);
        snackbar.getView().setLayoutParams(params);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorOrange));

        if (snackbar != null) {
            // The snackbar is built either way. With a connection it is dismissed at once instead
            // of shown.
            if (!hasConnection) {
                snackbar.show();
            } else {
                snackbar.dismiss();
            }
        }
    }

    public void snack(String message) {
        // Attaches to the activity's content view, so the message shows no matter which view has
        // focus.
        Snackbar.make(getActivity().findViewById(android.R.id.content), message,
                Snackbar.LENGTH_SHORT).show();
    }


    protected void hideInputType() {
        // With no focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }


    }


}
