/*
 * Fetches the home data for the stored country and language when the screen opens, and fills the
 * about text and picture from it. The request runs on a new thread and reports on the main thread.
 * The spinner shows while the request runs and is hidden on every outcome. Only a network failure
 * is reported to the user; other errors, a null home or missing fields leave the screen as it was
 * laid out.
 */
package com.zallatra.ui.activities.information;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Home;
import com.zallatra.data.response.HomeResponse;
import com.zallatra.tools.TextTransformer;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.IOException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the "about us" text and picture that the server sends with the home data. Started with no
 * extras from the drawer, the app settings and the profile's about tab.
 */
@BindLayout(R.layout.activity_about_us)
public class AboutUsActivity extends AppActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.about_image)
    AppCompatImageView about_image;
    @BindView(R.id.about_text)
    TextView about_text;
    @BindView(R.id.login_progress)
    View loading;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spork.bind must come before initialization, which uses the bound toolbar and views.
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.about));
        }
        // The request is sent from onCreate once the toolbar is set up, so each new instance of
        // the screen fetches once.
        getAbout();
    }

    private void getAbout() {
        loading.setVisibility(View.VISIBLE);
        subscription = WebService.getInstance().getRouter()
                .getHome(settings.getCountry().getId(), language)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeResponse>() {
                    @Override
                    public void onCompleted() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading.setVisibility(View.GONE);
                        if (e instanceof IOException) {
                            showConnectionStatus(false);
                        }
                    }

                    @Override
                    public void onNext(HomeResponse response) {
                        loading.setVisibility(View.GONE);
                        Home home = response.getResponse();
                        // With no home object nothing is filled in, and hiding the spinner above
                        // is the only change.
                        if (home == null) {
                            return;
                        }
                        if (home.getAbout() != null) {
                            // The about text arrives as HTML and is converted to styled text
                            // before display.
                            about_text.setText(TextTransformer.fromHtml(home.getAbout()));
                        }
                        // The picture is made visible only when a non-empty path arrives; the path
                        // is appended to the image base URL, so a path "a.jpg" loads
                        // APP_BASE_IMAGE + "a.jpg", and the landscape logo shows until the image
                        // is loaded.
                        if (home.getAbout_background() != null && !home.getAbout_background().isEmpty()) {
                            about_image.setVisibility(View.VISIBLE);
                            Picasso.with(AboutUsActivity.this)
                                    .load(Constants.APP_BASE_IMAGE + home.getAbout_background())
                                    .placeholder(R.drawable.logo_landscape)
                                    .into(about_image);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late callback from touching the views of a destroyed screen.
        if (subscription != null) {
            subscription.unsubscribe();
        }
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
        finish();
    }
}
