/*
 * Gets an order code, either passed in the launching intent or read from a QR code with the back
 * camera, and submits it to one of several driver scan endpoints chosen by the "type" extra.
 * initialization reads all extras, then either sends the given code at once or starts the camera
 * reader, asking for the camera permission first if it is not held. onQRCodeRead hands a decoded
 * text to scan, which builds the matching request, keeps its Subscription so onDestroy can cancel
 * it, and reports the outcome. On a successful response status becomes "true" and onBackPressed
 * returns it to the caller as the "update" extra.
 */
package com.zallatra.ui.activities.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Ads;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Tools;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.PointsOverlayView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;
import io.github.sporklibrary.android.annotations.BindView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_scan)
public class DriverScanOrderActivity extends AppActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Request code shared by both requestPermissions calls and the check in
     * onRequestPermissionsResult; all three must use the same value.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;

    @BindView(R.id.CoordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.qrdecoderview)
    QRCodeReaderView qrCodeReaderView;
    @BindView(R.id.frame)
    ImageView frame;

    @BindView(R.id.points_overlay_view)
    PointsOverlayView pointsOverlayView;
    @BindView(R.id.login_progress)
    View mProgressView;

    /**
     * The request started by the latest scan call; each call overwrites it, and onDestroy
     * unsubscribes it if still running.
     */
    Subscription subscription;
    /**
     * Returned as the "update" extra; only a response whose error status is true switches it to
     * "true".
     */
    String status = "false";

    @BindView(R.id.flash)
    FloatingActionButton flash;
    /**
     * Torch state toggled by flash(); starts off, so the first tap turns the torch on.
     */
    boolean Flash = false;
    /**
     * These defaults are replaced in initialization by getStringExtra, which yields null for an
     * absent extra.
     */
    String code = "";
    String type = "0"; //to identify the request type
    String order_id = "0";
    /**
     * The next extras only matter for some types: imagePath for "5", product for "2", "4" and "5",
     * isStore for "1" and "2".
     */
    File imagePath;
    String store_id;
    Ads product;
    String isStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activate view binding
        Spork.bind(this);
        // Runs after Spork.bind because it reads and changes the bound views.
        initialization();
    }

    /**
     * Main method that all object is declaring in it
     */
    private void initialization() {
        // to make background null like if you want to make background grad you want
        // to make him null to get grad
        getWindow().setBackgroundDrawable(null);
        //activate custom tool bar action bar
        title.setText(getResources().getString(R.string.scan));
        setSupportActionBar(toolbar);
        //setting back button in toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.scan));
        }
        imagePath = (File) getIntent().getSerializableExtra("imagePath");
        store_id = getIntent().getStringExtra("store_id");
        code = getIntent().getStringExtra("code");
        type = getIntent().getStringExtra("type");
        order_id = getIntent().getStringExtra("order_id");
        isStore = getIntent().getStringExtra("isStore");
        product = (Ads) getIntent().getSerializableExtra("product");
        Tools.log("scan type ", type + "");
        Tools.log("scan store_id ", store_id + "");
        // A code supplied by the caller skips the camera completely: the scanner, overlay, torch
        // button and frame are hidden and the request is sent straight away, so no camera
        // permission is needed.
        if (code != null && !code.isEmpty()) {
            qrCodeReaderView.setVisibility(View.GONE);
            pointsOverlayView.setVisibility(View.GONE);
            flash.setVisibility(View.GONE);
            frame.setVisibility(View.GONE);
            this.scan(code);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        } else {
            requestCameraPermission();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the camera runs only while the screen is in the foreground.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending request so its callbacks do not touch the views of a destroyed
        // activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != MY_PERMISSION_REQUEST_CAMERA) {
            return;
        }

        // Exactly one permission is requested, so one grant result is expected; on denial the
        // reader is not started and nothing else happens here.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        if (text.length() > 0) {
            // Decoding is switched off before sending so the same code, seen in later frames, is
            // not submitted again while the request runs.
            qrCodeReaderView.setQRDecodingEnabled(false);
            this.scan(text);
        }
        // The overlay gets the corner points on every callback, including ones with empty text.
        pointsOverlayView.setPoints(points);
    }

    /**
     * Processing the request to your server
     */
    private void scan(String code) {
        // The spinner stays visible until one of the subscriber callbacks hides it.
        mProgressView.setVisibility(View.VISIBLE);
        Tools.log("scan ", "type " + type + "\n" +
                "isStore " + isStore + "\n" +
                "code" + code + "\n" + "order_id" + order_id + "\n" +
                "store_id" + store_id + "\n" +
                "product" + (product != null ? product.getCart_id() : ""));
        Observable<TokenResponse> myObservable = null;
        // For "1" and "2", isStore equal to "true" picks the store endpoint and any other value
        // the seller endpoint; "1" covers the whole order, "2" one cart item.
        switch (type) {
            case "1":
                myObservable = isStore.equals("true") ? WebService.getInstance().getRouter().
                        driverScanOrderStore(settings.getCustomerTokenBearer(), order_id, settings.getCustomerInfo(this).getId(), store_id, code, language, settings.getCountry().getId()) :
                        WebService.getInstance().getRouter().
                                driverScanOrderSeller(settings.getCustomerTokenBearer(), store_id, order_id, code, language, settings.getCountry().getId());
                break;
            case "2":
                //scan & collect item
                myObservable = isStore.equals("true") ? WebService.getInstance().getRouter().
                        driverScanOrderStoreProduct(settings.getCustomerTokenBearer(), order_id, store_id, product.getCart_id(), code, language, settings.getCountry().getId()) :
                        WebService.getInstance().getRouter().
                                driverScanOrderSellerProduct(settings.getCustomerTokenBearer(), order_id, store_id, product.getCart_id(), code, language, settings.getCountry().getId());
                break;
            // Whole-order handover to the customer, sending the driver id from the saved customer
            // info.
            case "3":
                myObservable = WebService.getInstance().getRouter().
                        driverScanOrderCustomer(settings.getCustomerTokenBearer(), order_id, settings.getCustomerInfo(this).getId(), store_id, code, language, settings.getCountry().getId());
                break;
            case "4":
                //scan & deliver_product
                myObservable = WebService.getInstance().getRouter().
                        driverScanOrderCustomerProduct(settings.getCustomerTokenBearer(), order_id, settings.getCustomerInfo(this).getId(), store_id, product.getCart_id(), code, language, settings.getCountry().getId());
                break;
            case "5":
                // attach_scan & deliver_product
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imagePath);
                MultipartBody.Part body = null;
                try {
                    // The file name is URL-encoded as UTF-8, so "my photo.jpg" becomes
                    // "my+photo.jpg"; the catch keeps the raw name, though UTF-8 is a charset
                    // every Java platform must support.
                    body = MultipartBody.Part.createFormData("image", URLEncoder.encode(imagePath.getName(), "utf-8"), requestFile);
                } catch (UnsupportedEncodingException e) {
                    body = MultipartBody.Part.createFormData("image", imagePath.getName(), requestFile);
                }
                // Numeric ids become text by string concatenation, so driver id 42 is sent as
                // "42".
                RequestBody driverId = RequestBody.create(
                        MediaType.parse("text/plain"), "" + settings.getCustomerInfo(this).getId());
                RequestBody cartId = RequestBody.create(
                        MediaType.parse("text/plain"), "" + product.getCart_id());
                RequestBody sellerId = RequestBody.create(
                        MediaType.parse("text/plain"), "" + store_id);
                RequestBody bar_code = RequestBody.create(
                        MediaType.parse("text/plain"), code);
                RequestBody orderId = RequestBody.create(
                        MediaType.parse("text/plain"), order_id);
                RequestBody country = RequestBody.create(
                        MediaType.parse("text/plain"), settings.getCountry().getId() + "");
                myObservable = WebService.getInstance().getRouter().
                        driverScanOrderCustomerProductAttach(settings.getCustomerTokenBearer(), orderId, driverId, sellerId, cartId, bar_code, country, body);
                break;
            // Type "10" receives every item of the order in one call, without store, driver or
            // item ids.
            case "10":
                // receive section
                myObservable = WebService.getInstance().getRouter().
                        driverScanAllOrderCustomer(settings.getCustomerTokenBearer(), order_id, code, language, settings.getCountry().getId());
                break;
        }
        // The network call runs on a new thread while the callbacks run on the main thread, where
        // views may be changed.
        subscription = myObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures show a generic server error and leave the
                        // screen open.
                        mProgressView.setVisibility(View.GONE);
                        Tools.log("onError ", "true");
                        snack(getResources().getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(TokenResponse response) {
                        mProgressView.setVisibility(View.GONE);
                        Tools.log("json ", new Gson().toJson(response));
                        // A true error status means success: status is set before onBackPressed so
                        // the returned intent carries "true". Otherwise the server's description
                        // is shown and the screen stays open.
                        if (response.getError().isStatus()) {
                            status = "true";
                            onBackPressed();
                        } else {
                            snack(response.getError().getDesc());
                        }
                    }
                });
    }


    private void requestCameraPermission() {
        // In this branch the permission is asked for again only when the user taps OK on the
        // indefinite snackbar.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(coordinatorLayout, getResources().getString(R.string.Camerapreview), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            ActivityCompat.requestPermissions(DriverScanOrderActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
                        }
                    }).show();
        } else {

            // request the permission.
            Snackbar.make(coordinatorLayout, getResources().getString(R.string.CameraPersmission), Snackbar.LENGTH_SHORT).show();
            // On a first request, or after "don't ask again" (when the system denies without a
            // dialog), a short hint is shown and the request is made at once.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }


    private void initQRCodeReaderView() {
        // Autofocus every 2000 ms; the listener is set before the camera starts so the first
        // decoded frame reaches onQRCodeRead.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(DriverScanOrderActivity.this);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.startCamera();
    }

    @BindClick(R.id.flash)
    void flash() {
        // The icon shows what the next tap will do: ic_flash_off while the torch is on, ic_flash
        // while it is off.
        if (!Flash) {
            Flash = true;
            qrCodeReaderView.setTorchEnabled(true);
            // From Lollipop the themed getDrawable overload is used; older versions fall back to
            // the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off, getTheme()));
            } else {
                //noinspection deprecation
                flash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off));
            }

        } else {
            Flash = false;
            qrCodeReaderView.setTorchEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash, getTheme()));
            } else {
                //noinspection deprecation
                flash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash));
            }
        }
    }


    /**
     * Click the back button in the action bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the result intent is set on this
        // path as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result code is always RESULT_OK; callers tell success apart only by the "update"
        // extra being "true" or "false".
        Intent resultIntent = new Intent();
        resultIntent.putExtra("update", status);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
