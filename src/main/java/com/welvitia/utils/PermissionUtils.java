/*
 * Wraps ActivityCompat's permission request and looks up a result in the arrays handed back to the
 * activity's permission-result callback.
 */
package com.welvitia.utils;

import android.content.pm.PackageManager;

import android.app.Activity;
import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static void requestPermission(Activity activity, int requestId, String permission) {
        requestPermissions(activity, requestId, new String[] {permission});
    }

    public static void requestPermissions(Activity activity, int requestId, String[] permissions) {
        // Request the permission
        ActivityCompat.requestPermissions(activity,
                permissions,
                requestId);
    }

    /**
     * Scans the parallel arrays for the first matching name and returns its grant result. An
     * absent permission yields false, and so do the empty arrays from a cancelled request.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

}
