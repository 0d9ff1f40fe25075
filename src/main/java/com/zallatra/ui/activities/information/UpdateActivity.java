package com.zallatra.ui.activities.information;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.data.model.Home;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

/**
 * Tells the user that a newer version is out, with the server's notes, and opens the store page.
 * Started by the home screen and the driver order list with the "home" extra (Home) when its
 * android_version is above the installed one. A forced update cannot be dismissed.
 */
@BindLayout(R.layout.activity_update)
public class UpdateActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.update_desc)
    TextView update_desc;
    @BindView(R.id.later_btn)
    View later_btn;
    Home home;
    /**
     * True when the server forces the update: back then closes the app instead of this screen.
     */
    boolean force = false;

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
            actionBar.setTitle(getResources().getString(R.string.newVersionTitle));
        }

        home = (Home) getIntent().getSerializableExtra("home");
        if (home != null) {
            // 177 is the installed app version code, as in the callers.
            force = home.isForce_update() || home.getForce_android_version() > 177;
            if (home.getAndroid_desc() != null && !home.getAndroid_desc().isEmpty()) {
                update_desc.setText(home.getAndroid_desc());
            }
        }
        later_btn.setVisibility(force ? View.GONE : View.VISIBLE);
    }

    @BindClick(R.id.update_btn)
    private void update() {
        Tools.rateApp(this);
    }

    @BindClick(R.id.later_btn)
    private void later() {
        onBackPressed();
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
        if (force) {
            finishAffinity();
        } else {
            finish();
        }
    }
}
