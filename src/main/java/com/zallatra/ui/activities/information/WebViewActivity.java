/*
 * Loads the privacy-policy address from resources into a WebView and keeps a spinner up until the
 * page finishes loading; the up arrow and back both close the screen.
 */
package com.zallatra.ui.activities.information;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

/**
 * Shows the privacy-policy page (R.string.privacy_policy_url) in a WebView. Every caller starts it
 * with no extras: sign-up, the app settings, the skip-login and the permissions dialogs.
 */
@BindLayout(R.layout.activity_web_view)
public class WebViewActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.login_progress)
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.privacyPolicy));
        }

        // The spinner is shown before the load starts, so the first onPageFinished is what hides
        // it.
        loading.setVisibility(View.VISIBLE);
        // Links stay inside this WebView; the spinner goes once the page has loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        // The client is set before loadUrl, so this first load already reports onPageFinished to
        // it.
        webView.loadUrl(getString(R.string.privacy_policy_url));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen rather than stepping back through the WebView's own page history.
        finish();
    }
}
