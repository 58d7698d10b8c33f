package com.pelrelio.myutil;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's notification permission state.
 */
public final class NotificationUtil {
    private NotificationUtil() {
    }

    /** Whether the user lets this app post notifications. */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
