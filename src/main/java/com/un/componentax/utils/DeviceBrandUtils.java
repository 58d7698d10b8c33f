package com.un.componentax.utils;

import android.os.Build;

/**
 * The phone's maker, for maker-specific workarounds.
 */
public final class DeviceBrandUtils {

    private DeviceBrandUtils() {
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND);
    }
}
