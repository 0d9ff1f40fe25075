/*
 * Shows an order's code as text and, when a QR image path is given, the QR image loaded from the
 * server, with buttons to share either one. Both values come from the launching intent's "code"
 * and "qr" extras; initialization reads them once and then displayQR fills the views.
 */
package com.zallatra.ui.activities.order;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallatra.R;
import com.zallatra.app.Constants;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

@BindLayout(R.layout.activity_order_activation_code)
public class OrderViewCodeActivity extends AppActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.qrImage)
    ImageView qrImage;
    @BindView(R.id.qrText)
    TextView qrText;
    @BindView(R.id.qrImageShare)
    FloatingActionButton qrImageShare;


    String code;
    String qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    private void initialization() {
        // Drops the window's background drawable, so the layout has to paint its own background.
        getWindow().setBackgroundDrawable(null);
        title.setText(getResources().getString(R.string.readCode));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.readCode));
        }

        code = getIntent().getStringExtra("code");
        qr = getIntent().getStringExtra("qr");
        // A non-empty relative path gets the base image URL in front; from here on qr is a full
        // URL, and that URL is also what qrImage() shares.
        if (qr != null && !qr.isEmpty()) {
            qr = Constants.APP_BASE_IMAGE + qr;
        }


        displayQR();
    }

    private void displayQR() {
        // The image share button shows only when there is a QR to load.
        if (qr != null && !qr.isEmpty()) {
            qrImageShare.setVisibility(View.VISIBLE);
            Picasso.with(this).load(qr).into(qrImage);

        } else {
            qrImageShare.setVisibility(View.GONE);
        }

        // Without a code, qrText keeps whatever text the layout gives it.
        if (code != null && !code.isEmpty()) {
            qrText.setText("" + code);
        }


    }

    /**
     * The qrImageShare2 button shares the code text, while qrImageShare below shares the image's
     * URL rather than the picture itself.
     */
    @BindClick(R.id.qrImageShare2)
    private void qrText() {
        if (code != null && !code.isEmpty()) {
            Tools.share(this, code);
        }

    }

    @BindClick(R.id.qrImageShare)
    private void qrImage() {
        if (qr != null && !qr.isEmpty()) {
            Tools.share(this, qr);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the menu item
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();


    }
}
