/*
 * Collects the phone-state, location and storage permissions not yet granted and asks for all of
 * them in one request from the given activity. Nothing is shown when every one of them is already
 * held.
 */
package com.thl.thl_advertlibrary.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions an SDK advert uses that are not granted yet.
 */
public class PermissionTimer {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void checkPermission(Activity activity, AdvertModel advert) {
        List<String> lacking = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                lacking.add(permission);
            }
        }
        // An empty request is skipped. The answer reaches the activity's
        // onRequestPermissionsResult with request code 100, so the activity's own requests need
        // other codes to be told apart.
        if (!lacking.isEmpty()) {
            ActivityCompat.requestPermissions(activity, lacking.toArray(new String[0]), 100);
        }
    }
}
