package com.pelrelio.myutil;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.location.LocationManagerCompat;

/**
 * Location checks the main window needs before it reads the Wi-Fi name.
 */
public class LocationUtil {

    /** From Android 9 on, the Wi-Fi name can only be read while location services are on. */
    public static boolean isLocationRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Whether location services are switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Android 13 (API 33), where posting notifications needs a runtime permission. */
    public static boolean isAtLeastAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
