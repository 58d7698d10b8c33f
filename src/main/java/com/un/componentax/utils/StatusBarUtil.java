package com.un.componentax.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * Status bar facts for laying out under it.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** Height of the status bar in pixels (0 when the system does not say). */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the status bar can show text of the asked kind: light-background dark text needs
     * Android 6.0; light text is always possible.
     */
    public static boolean supportsDarkText(Context context, boolean dark) {
        return !dark || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
