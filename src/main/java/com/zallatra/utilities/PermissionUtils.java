/*
 * Static runtime-permission helpers: permission groups, request codes, and checks that return true
 * below API 23, where permissions are granted at install. isPermissionGranted and
 * requestStoragePermission also start a system request. Its answer arrives later in the activity's
 * onRequestPermissionsResult, where isAllPermissionGranted can read the grant results.
 */
package com.zallatra.utilities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * areImagePermissionsGranted needs all three of these: the camera plus storage read and write.
     */
    public static final String[] IMAGE_PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    public static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };
    /**
     * Same as LOCATION_PERMISSIONS, plus background location.
     */
    public static final String[] LOCATION_PERMISSIONS_BACKGROUND = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
    };

    public static final String[] FILE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    // Permission Request responses
    public static final int IMAGE_PERMISSION_RESPONSE = 1;
    /**
     * These codes come back in onRequestPermissionsResult so callers can tell their requests
     * apart.
     */
    public static final int DOWNLOAD_PERMISSION_RESPONSE = 2;
    public static final int LOCATION_PERMISSION_RESPONSE = 3;
    public static final int FILE_PERMISSION_RESPONSE = 4;

    /**
     * If the permission is missing, this starts a request with the fixed code 1 (the same value as
     * IMAGE_PERMISSION_RESPONSE) and returns false at once; the user's answer comes only through
     * the callback.
     */
    public static boolean isPermissionGranted(Activity activity,String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
              return true;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    public static boolean areImagePermissionsGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // Returns false at the first permission that is not granted.
            for (String permission : IMAGE_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    public static boolean areFilePermissionsGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String permission : FILE_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean areLocationPermissionsGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String permission : LOCATION_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty array returns false, so an interrupted request reads as not granted.
     */
    public static boolean isAllPermissionGranted(int[] grantresult) {
        if (grantresult.length == 0) {
            return false;
        }
        for (int granted : grantresult) {
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on a null context, null permissions, no permissions at all, or below API 23.
     * This differs from isAllPermissionGranted, which returns false on empty input.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Checks read access only, and never requests it.
     */
    public static boolean checkPermissionForExternalStorage(Activity activity) {
        int result = ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestStoragePermission(Activity activity,int requestCode) {
        // Request the permission only if it is not granted yet; always returns false
        if (ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //Requesting permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Activity.requestPermissions exists only from API 23. Below that, nothing is
                // requested and the method still returns false.
                activity.requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, requestCode);
            }
            return false;
        }
        return false;
    }

}
