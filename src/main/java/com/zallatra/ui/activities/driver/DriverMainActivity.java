/*
 * Hosts the driver's tabbed home screen, with five tabs that each run an activity. onCreate
 * applies the stored language and layout direction, builds the tabs, and for a logged-in customer
 * fetches the Firebase push token, saves it and registers it with the server, then asks for an
 * in-app message. Next it either shows a permission dialog or starts BackgroundService, and it
 * registers fused location updates at 20-second intervals. Every request method writes to the one
 * subscription field, overwriting the previous value. The lat and lng fields link the
 * last-location lookup to the two chained location uploads. Exit goes through a confirmation
 * dialog that stops the service.
 */
package com.zallatra.ui.activities.driver;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zallatra.R;
import com.zallatra.api.service.WebService;
import com.zallatra.data.model.Notifications;
import com.zallatra.data.response.NotificationsResp;
import com.zallatra.data.response.NotificationsResponse;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.zallatra.ui.activities.BackgroundService;
import com.zallatra.ui.activities.driver.order.DriverOrdersListActivity;
import com.zallatra.ui.activities.driver.order.DriverPaidOrdersListActivity;
import com.zallatra.ui.activities.driver.order.DriverUnPaidOrdersListActivity;
import com.zallatra.ui.activities.notification.NotificationsDetailsActivity;
import com.zallatra.utilities.GPS_Tracker;
import com.zallatra.utilities.PermissionUtils;
import com.zallatra.utilities.dialog.AlertDialog;
import com.zallatra.utilities.dialog.Animation;
import com.zallatra.utilities.dialog.InAppMessageDialog;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.PermissionsDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindLayout;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@BindLayout(R.layout.activity_driver_main)
public class DriverMainActivity extends TabActivity {

    /**
     * Holds whichever server request was started last. setUserToken, updateDriverLocation,
     * addDriverLocation, getInAppMessage and readNotification each replace it.
     */
    Subscription subscription;

    /**
     * Kept so onDestroy, stopLocation and onRequestPermissionsResult can remove the same callback
     * instance that was registered.
     */
    LocationCallback mLocationCallback;
    FusedLocationProviderClient fusedLocationClient;

    Handler handler;
    /**
     * Written by checkLocationData and read by updateDriverLocation and addDriverLocation. Both
     * are 0.0 until a location has been read.
     */
    double lat;
    double lng;

    Settings settings;

    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        settings = new Settings(DriverMainActivity.this);
        // Runs before setTabs, which reads the tab labels from resources. It also replaces the
        // settings instance created just above.
        changeDirection();

        // Must run before setTabs, because addTab uses the tabHost field.
        tabHost = getTabHost();
        setTabs();

        if (settings.isCustomerLogin()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // If the token fetch fails, nothing is stored and nothing is sent to
                            // the server.
                            if (!task.isSuccessful()) {
                                return;
                            }

                            String token = task.getResult();
                            // The token is saved locally before the server call, so it stays
                            // stored even if setUserToken fails.
                            new Settings(getApplicationContext()).setCustomerPushNotificationToken(token);
                            setUserToken(token);
                        }
                    });
            getInAppMessage();
        }

        // Without permissions, location work waits for the dialog's allow button, which goes
        // through detectLocation. With permissions already granted, the background service starts
        // at once.
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            new PermissionsDialog.Builder(this)
                    .setAllowButton(new OnClickListener() {
                        @Override
                        public void onClick() {
                            detectLocation();
                        }
                    })
                    .build();
        } else
            checkLocation();

        // The client is created before the permission check below, so stopLocation and
        // onRequestPermissionsResult have a client even when updates are never requested here.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Both intervals are 20000 ms, so updates are requested every 20 s and never delivered
        // faster than that.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setFastestInterval(20000L);
        locationRequest.setInterval(20000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // This callback does nothing with the fixes it receives. The coordinates that get uploaded
        // come from getLastLocation in checkLocationData.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }
        };


        // Returns only when both fine and coarse are denied. Either permission alone is enough to
        // request updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A null Looper makes the callback run on the calling thread's looper, which here is the
        // main thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
    }

    private void checkLocation() {
        // Starts the service only if it is not already running, so repeated calls from onCreate
        // and detectLocation do not start it again.
        if (!Tools.isMyServiceRunning(BackgroundService.class, DriverMainActivity.this)) {
            startService(new Intent(DriverMainActivity.this, BackgroundService.class));
        }
    }

    private void checkLocationData() {
        // Unlike onCreate, this requires both the fine and the coarse permission to be granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // getLastLocation may return null when no recent fix is cached, so
                            // GPS_Tracker is used instead. If that cannot locate either, lat and
                            // lng keep their previous values (0.0 at first) and are still
                            // uploaded.
                            if (location != null) {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            } else {
                                GPS_Tracker gps_tracker = new GPS_Tracker(DriverMainActivity.this);
                                if (gps_tracker.canGetLocation()) {
                                    lat = gps_tracker.getLatitude();
                                    lng = gps_tracker.getLongitude();
                                }
                            }
                            // Runs after either branch and starts the update-then-add upload
                            // chain.
                            updateDriverLocation();
                        }
                    });
        }
    }

    private void setTabs() {
        // Tab order is home, paid, unpaid, calculation and profile, and tab indices follow this
        // order.
        addTab(R.drawable.ic_home_unselected, getResources().getString(R.string.Home), DriverOrdersListActivity.class);
        addTab(R.drawable.ic_paid_unselected, getResources().getString(R.string.paid), DriverPaidOrdersListActivity.class);
        addTab(R.drawable.ic_unpaid_unselected, getResources().getString(R.string.unPaid), DriverUnPaidOrdersListActivity.class);
        addTab(R.drawable.ic_calculation_unselected, getResources().getString(R.string.calculation), DriverCalculationActivity.class);
        addTab(R.drawable.ic_account_white, getResources().getString(R.string.Me), DriverProfileActivity.class);

    }

    private void addTab(int drawableId, String label, Class<?> c) {
        Intent intent = new Intent(this, c);
        // Every spec has the same tag "tab", so tabs can only be told apart by position.
        TabHost.TabSpec spec = tabHost.newTabSpec("tab");
        // The tab widget is passed as parent for layout parameters only; attachToRoot is false
        // because tabHost.addTab attaches the indicator itself.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        ImageView icon = tabIndicator.findViewById(R.id.icon);
        TextView title = tabIndicator.findViewById(R.id.text);
        icon.setImageResource(drawableId);
        title.setText(label);

        spec.setIndicator(tabIndicator);
        // The content is an Intent, so each tab runs its own activity inside this TabActivity.
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    private void setUserToken(String token) {
        // Sends the token together with the customer id as a string, the platform "android", and 1
        // or 0 depending on whether push notifications are enabled. The outcome is ignored.
        subscription = WebService.getInstance().getRouter().setToken(
                settings.getCustomerTokenBearer(), settings.getLanguage(), token,
                String.valueOf(settings.getCustomerInfo(this).getId()), "android", settings.isPushNotification() ? 1 : 0, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TokenResponse response) {

                    }
                });
    }

    protected void changeDirection() {
        settings = new Settings(this);
        LocaleHelper.setLocale(this, settings.getLanguage());
        // Only the language "en" gets left-to-right. Any other stored language gives
        // right-to-left.
        if (settings.getLanguage().equals("en")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Tears down in this order: removes all pending handler messages and callbacks, removes
     * location updates, then stops the background service. The null checks allow it to be called
     * before onCreate has set these fields.
     */
    public void stopLocation() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (fusedLocationClient != null)
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        stopService(new Intent(DriverMainActivity.this, BackgroundService.class));
    }

    public void detectLocation() {
        if (!PermissionUtils.areLocationPermissionsGranted(this)) {
            // Permissions are requested only on API 23 and above, where runtime permissions exist;
            // on older versions nothing happens here. The answer arrives in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(DriverMainActivity.this, PermissionUtils.LOCATION_PERMISSIONS_BACKGROUND, PermissionUtils.LOCATION_PERMISSION_RESPONSE);
            }
        } else {
            GPS_Tracker gps_tracker = new GPS_Tracker(DriverMainActivity.this);
            if (gps_tracker.canGetLocation()) {
                checkLocation();
            } else {
                // Location services are off, so the system location settings screen is opened. The
                // service is not started on this pass.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }

        }
    }

    private void updateDriverLocation() {
        // Sends the current lat and lng. A successful response triggers addDriverLocation with the
        // same coordinates. Errors end the chain silently.
        subscription = WebService.getInstance().getRouter().updateDriverLocation(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), lat, lng, settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(@NonNull TokenResponse tokenResponse) {
                        addDriverLocation();
                    }
                });
    }

    private void addDriverLocation() {
        // The address is resolved from lat and lng when this call is built, and is sent along with
        // the coordinates. The response is ignored.
        subscription = WebService.getInstance().getRouter().addDriverLocation(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), lat, lng, Tools.getAddress(this, lat, lng),
                settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {
                    }
                });
    }

    /**
     * Request code 3 comes from detectLocation(). It runs detectLocation() again only if location
     * permissions are now granted, and then repeats the onCreate location setup with the same 20 s intervals.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.LOCATION_PERMISSION_RESPONSE:
                if (PermissionUtils.areLocationPermissionsGranted(this))
                    detectLocation();
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setFastestInterval(20000L);
                locationRequest.setInterval(20000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                // The old callback is removed before the field is replaced, so two callbacks are
                // never registered. onDestroy then removes the new one.
                if (mLocationCallback != null)
                    fusedLocationClient.removeLocationUpdates(mLocationCallback);
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                    }

                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        super.onLocationAvailability(locationAvailability);
                    }
                };

                // If neither permission was granted, handling ends here and no updates are
                // requested.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
                break;
        }
    }

    private void getInAppMessage() {
        subscription = WebService.getInstance().getRouter().getInAppMessage(settings.getCustomerTokenBearer(), Tools.getCustomer(this),
                Tools.getCustomer(this), settings.getLanguage(), Tools.getCountry(settings))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotificationsResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(@NonNull NotificationsResponse notificationsResponse) {
                        // A message is shown only when the status is true and the data list is
                        // non-null and non-empty.
                        if (notificationsResponse.getError().isStatus()
                                && notificationsResponse.getResponse().getData() != null
                                && notificationsResponse.getResponse().getData().size() > 0) {
                            displayInAppMessage(notificationsResponse.getResponse());
                        }
                    }
                });
    }

    private void displayInAppMessage(NotificationsResp notifications) {
        // Only the first notification is shown. It is captured in a local variable so both button
        // listeners mark the same notification as read.
        Notifications notification = notifications.getData().get(0);
        new InAppMessageDialog.Builder(this)
                .setInAppMessage(notifications.getData().get(0))
                .setCloseButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // Flag 0 only marks the notification read. Flag 1 also opens it once the
                        // read call succeeds.
                        readNotification(notification, 0);
                    }
                })
                .setPositiveButton(new OnClickListener() {
                    @Override
                    public void onClick() {
                        readNotification(notification, 1);
                    }
                })
                .build();
    }

    private void readNotification(Notifications notifications, final int flag) {
        subscription = WebService.getInstance().getRouter().readNotifications(settings.getCustomerTokenBearer(),
                notifications.getNotification_id(), settings.getCountry().getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(@NonNull TokenResponse tokenResponse) {
                        // With flag 1, a non-empty link is opened through Tools.openSocial;
                        // otherwise the details screen opens with the notification as the
                        // "notifications" extra. When other_data is null, nothing opens.
                        if (flag == 1 && notifications.getOther_data() != null) {

                            if (notifications.getOther_data().getLink() != null
                                    && !notifications.getOther_data().getLink().isEmpty()) {
                                Tools.openSocial(DriverMainActivity.this, notifications.getOther_data().getLink());
                            } else {
                                Intent i = new Intent(DriverMainActivity.this, NotificationsDetailsActivity.class);
                                i.putExtra("notifications", notifications);
                                startActivity(i);
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back shows an exit confirmation instead of leaving. The cancel button has no listener.
        new AlertDialog.Builder(this)
                .setType(6)
                .setTitle(getResources().getString(R.string.existApp))
                .setMessage(getResources().getString(R.string.ExistAsk))
                .setAnimation(Animation.POP)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.exit), new OnClickListener() {
                    @Override
                    public void onClick() {
                        // On confirm, the handler is dropped and BackgroundService is stopped
                        // before finishing, so location tracking ends together with the screen.
                        handler = null;
                        Intent serviceIntent = new Intent(DriverMainActivity.this, BackgroundService.class);
                        stopService(serviceIntent);
                        finish();
                    }
                })
                .build();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes location updates but does not stop BackgroundService. Only the exit dialog and
        // stopLocation stop it.
        if (fusedLocationClient != null && mLocationCallback != null)
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }
}
