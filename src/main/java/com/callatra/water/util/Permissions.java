/*
 * Requests one runtime permission when it is missing; the user's answer arrives in the activity's
 * onRequestPermissionsResult under requestCode.
 */
package com.callatra.water.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {
    private Activity activity;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests the permission only when it is not granted yet.
     */
    public void askForPermission(String permission, int requestCode, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
