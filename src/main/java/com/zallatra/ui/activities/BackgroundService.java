/*
 * Reports the device position to the server every 30 seconds while a driver customer is logged in.
 * onCreate subscribes to fused location updates and keeps the newest non-empty result in
 * lastLocationResult, then posts a main-thread runnable that reads it. Each tick sends the
 * coordinates through updateDriverLocation, and only a successful response chains into
 * addDriverLocation, which sends them again with a looked-up address. When the login or driver
 * check fails, the runnable stops rescheduling itself and removes the location callback, the same
 * cleanup onDestroy performs.
 */
package com.zallatra.ui.activities;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import com.zallatra.api.service.WebService;
import com.zallatra.data.response.TokenResponse;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BackgroundService extends Service {
    public Context context = this;
    public Handler handler = null;
    /**
     * Static, so it is shared by every instance of the service; onDestroy sets it back to null.
     */
    public static Runnable runnable = null;
    Settings settings;
    /**
     * Coordinates copied by the runnable on each tick; both network calls read these fields
     * instead of taking them as parameters.
     */
    double lat;
    double lng;
    FusedLocationProviderClient fusedLocationClient;

    LocationCallback mLocationCallback;
    LocationResult lastLocationResult;

    @Override public IBinder onBind(Intent intent) { return null; }
    @Override public void onStart(Intent intent, int startid) { }

    @Override public void onCreate() {
        settings = new Settings(context);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Updates are requested every 20 seconds, more often than the 30-second reporting tick, so
        // a tick reads whichever result arrived last.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setFastestInterval(20 * 1000);
        locationRequest.setInterval(20 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null or empty result is ignored, so the previous fix stays in use rather than
                // being cleared.
                if (locationResult != null && !locationResult.getLocations().isEmpty()) {
                    lastLocationResult = locationResult;
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }
        };

        // Returns early only when none of the three location permissions is granted; then no
        // updates are requested, handler stays null and no runnable is posted, which is why
        // onDestroy checks handler for null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A null Looper delivers callbacks on the calling thread's looper, here the main thread,
        // which is also where the runnable reads lastLocationResult.
        fusedLocationClient.requestLocationUpdates(
                locationRequest,
                mLocationCallback,
                null /* Looper */);



        // Created in onCreate, so it posts to the main looper, the same thread that runs the
        // location callback and the response subscribers that read lat, lng and
        // lastLocationResult.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                // The check runs on every tick, so logging out or losing the driver flag ends the
                // loop: the else branch does not repost and also unsubscribes from location
                // updates.
                if (settings.isCustomerLogin() && settings.getCustomerInfo(BackgroundService.this) != null && settings.getCustomerInfo(BackgroundService.this).getIs_driver() == 1) {
                    // With no fix yet, nothing is sent on this tick.
                    if (lastLocationResult!=null && lastLocationResult.getLastLocation()!=null){
                        lat = lastLocationResult.getLastLocation().getLatitude();
                        lng = lastLocationResult.getLastLocation().getLongitude();

                        updateDriverLocation();
                    }

                    // Reposted whether or not a fix was found, so a missing location only skips
                    // one tick.
                    handler.postDelayed(runnable, 1000*30);
                } else {
                    handler.removeCallbacks(runnable);

                    if (fusedLocationClient != null) {
                        fusedLocationClient.removeLocationUpdates(mLocationCallback);
                    }
                }
            }
        };

        handler.postDelayed(runnable, 30 * 1000);
    }

    /**
     * The request runs on a new thread and delivers on the main thread; onError does nothing, so
     * addDriverLocation is called only after a successful update.
     */
    private void updateDriverLocation() {
        WebService.getInstance().getRouter().updateDriverLocation(settings.getCustomerTokenBearer(), settings.getCustomerInfo(this).getId(), lat, lng,settings.getCountry().getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override public void onCompleted() { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onNext(TokenResponse tokenResponse) {
                        addDriverLocation();
                    }
                });
    }
    private void addDriverLocation() {
        // Reads lat and lng when the first response arrives, not when the tick ran;
        // Tools.getAddress is evaluated on the main thread before the request is built.
        WebService.getInstance().getRouter().addDriverLocation(settings.getCustomerTokenBearer(), settings.getCustomerInfo(BackgroundService.this).getId(), lat, lng, Tools.getAddress(BackgroundService.this,lat, lng),settings.getCountry().getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) { }

                    @Override public void onNext(TokenResponse tokenResponse) { }
                });
    }

    @Override public void onDestroy() {
        Tools.log("onDestroy ", "true ");
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        runnable = null;
        super.onDestroy();
    }
}
