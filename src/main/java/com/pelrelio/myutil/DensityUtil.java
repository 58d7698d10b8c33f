package com.pelrelio.myutil;

import android.content.Context;

/**
 * dp to pixel conversion with the screen density of a context.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp in whole pixels, rounded to nearest. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
