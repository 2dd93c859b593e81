/*
 * checkPermissionsAllGrant stops at the first permission not granted. requestPermissions asks for
 * the whole array with REQUEST_CODE, and the activity's onRequestPermissionsResult receives that
 * same code back.
 */
package com.fenbebex.supercharge.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtils {
    public static final int REQUEST_CODE = 100;

    public static boolean checkPermissionsAllGrant(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        // An empty array counts as all granted.
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
