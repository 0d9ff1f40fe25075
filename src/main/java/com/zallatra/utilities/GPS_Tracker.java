package com.zallatra.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Reads the device position from the platform LocationManager when it is created. The position is
 * the last known fix of the GPS provider, else of the network provider; 0,0 means no fix. It also
 * asks the enabled provider for one fresh fix, which updates this object when it arrives and leaves
 * a newer last known fix for the next tracker.
 */
public class GPS_Tracker implements LocationListener {

    private final boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPS_Tracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = gpsEnabled || networkEnabled;
        // The GPS provider needs the fine permission, the network provider either one. Callers ask
        // for them before they get here; without them the position stays 0,0.
        boolean useGps = gpsEnabled && fine;
        boolean useNetwork = networkEnabled && (fine || coarse);
        Location location = null;
        if (useGps) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && useNetwork) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            onLocationChanged(location);
        }
        if (useGps || useNetwork) {
            locationManager.requestSingleUpdate(useNetwork ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER,
                    this, Looper.getMainLooper());
        }
    }

    /**
     * False when both the GPS and the network provider are switched off.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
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
}
