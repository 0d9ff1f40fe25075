/*
 * Shows the details of one notification passed in through the launching intent under the
 * "notifications" key. onCreate binds the views, sets up the toolbar, then fills the date, title
 * text and body from the notification's other data, choosing the English or Arabic fields by the
 * stored language setting. An optional image loads from the local cache first and retries over the
 * network if that fails. Tapping the image frame opens a full image screen with the same URL.
 */
package com.zallatra.ui.activities.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.data.model.Notifications;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.product.options.ProductImage2Activity;
import com.zallatra.utilities.AppActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import rx.Subscription;

@BindLayout(R.layout.activity_notifications_details)
public class NotificationsDetailsActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.date_tv)
    TextView date_tv;
    @BindView(R.id.body)
    TextView body;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.image_lay)
    View image_lay;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.image_indicator)
    ProgressBar image_indicator;

    Subscription subscription;
    /**
     * Set only when the intent carries the extra; when it is absent no view is filled and the
     * layout defaults stay on screen.
     */
    Notifications notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }


    private void initialization() {

        // Removes the window background so only the layout's own background is drawn behind the
        // content.
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.notificationsDetails));
        }

        // The toolbar title is a fixed string, whatever notification is shown.
        title.setText(getResources().getString(R.string.daliliWeb));

        if (getIntent().getSerializableExtra("notifications") != null) {
            notifications = (Notifications) getIntent().getSerializableExtra("notifications");
            setUpNotification();
        }

    }

    private void setUpNotification() {

        // An empty or missing timestamp leaves the date view unchanged instead of formatting an
        // empty value.
        if (notifications.getCreated_at() != null && !notifications.getCreated_at().isEmpty()){
            date_tv.setText(Tools.timeStamp(notifications.getCreated_at()));
        }

        // Text Notifications
        if (notifications.getOther_data() != null && settings.getLanguage().equals("en") && notifications.getOther_data().getTitle_en() != null && !notifications.getOther_data().getTitle_en().isEmpty()) {
            // Only "en" and "ar" are handled; for any other language, or when the field for the
            // current language is empty (for example "en" with an empty English title), the else
            // branch also fails and the text stays unset, with no fallback to the other language.
            text.setText(notifications.getOther_data().getTitle_en());
        } else if (notifications.getOther_data() != null && settings.getLanguage().equals("ar") && notifications.getOther_data().getTitle_ar() != null && !notifications.getOther_data().getTitle_ar().isEmpty()) {
            text.setText(notifications.getOther_data().getTitle_ar());
        }

        // Body Notifications
        if (notifications.getOther_data() != null && settings.getLanguage().equals("en") && notifications.getOther_data().getContent_en() != null && !notifications.getOther_data().getContent_en().isEmpty()) {
            body.setText(notifications.getOther_data().getContent_en());
        } else if (notifications.getOther_data() != null && settings.getLanguage().equals("ar") && notifications.getOther_data().getContent_ar() != null && !notifications.getOther_data().getContent_ar().isEmpty()) {
            body.setText(notifications.getOther_data().getContent_ar());
        }

        // The indicator and frame are shown before loading so the spinner is visible while the
        // request runs.
        if (notifications.getOther_data() != null && notifications.getOther_data().getImage() != null && !notifications.getOther_data().getImage().isEmpty()) {
            image_indicator.setVisibility(View.VISIBLE);
            image_lay.setVisibility(View.VISIBLE);
            // The first attempt reads only from the cache, so a cached image shows without network
            // traffic; on a cache miss the error callback below retries.
            Picasso.with(this)
                    .load(Constants.APP_BASE_IMAGE + notifications.getOther_data().getImage())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.logo)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            image_indicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The same image path is checked again and loaded with the default
                            // network policy, so this attempt may download it.
                            if (notifications.getOther_data() != null && notifications.getOther_data().getImage() != null && !notifications.getOther_data().getImage().isEmpty()) {

                                Picasso.with(NotificationsDetailsActivity.this)
                                        .load(Constants.APP_BASE_IMAGE + notifications.getOther_data().getImage())
                                        .placeholder(R.drawable.logo)
                                        .into(image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                image_indicator.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onError() {
                                                // When both attempts fail, the whole image frame is
                                                // hidden rather than leaving the placeholder on
                                                // screen.
                                                image_lay.setVisibility(View.GONE);
                                                image_indicator.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            image_lay.setVisibility(View.GONE);
        }

    }


    /**
     * Opens the image in a separate screen, passing the same base-prefixed URL used for loading,
     * but only when the image path is non-empty.
     */
    @BindClick(R.id.image_lay)
    private void displayImage() {
        if (notifications.getOther_data().getImage() != null && !notifications.getOther_data().getImage().isEmpty()) {
            Intent intent = new Intent(this, ProductImage2Activity.class);
            intent.putExtra("image", Constants.APP_BASE_IMAGE + notifications.getOther_data().getImage());
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it closes the screen the same way.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes this screen without the default back handling of the base class.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
