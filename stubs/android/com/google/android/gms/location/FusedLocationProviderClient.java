// Stand-in for the fused location provider of Google Play services (com.google.android.gms:play-services-location),
// which answers through Google Play services and gives no location without them, as here: the client, which
// reads the device's position from the platform LocationManager instead.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The position is the platform's: the last known fix of the GPS provider (with the fine
 * permission), else of the network provider. Updates come from the enabled provider at the
 * request's interval, the first one at once when a fix is known, as the fused provider gives.
 */
public class FusedLocationProviderClient {

    private final LocationManager manager;
    private final boolean fine;
    private final boolean coarse;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The last known position, or null when there is none (or no permission to read it). */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(last());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        String provider = provider();
        if (provider == null) {
            return Tasks.forResult(null);
        }
        Looper on = looper != null ? looper : Looper.myLooper();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        manager.requestLocationUpdates(provider, request.getInterval(), 0, listener, on);
        final Location last = last();
        if (last != null) {
            new Handler(on).post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.containsKey(callback)) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(last)));
                    }
                }
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The enabled provider the permissions allow: GPS (fine), else network (fine or coarse), else null. */
    private String provider() {
        if (fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return (fine || coarse) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
    }

    private Location last() {
        Location location = fine ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        return location != null || !(fine || coarse) ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
