package com.pelrelio.myutil;

import android.app.Activity;
import android.view.View;

/**
 * Window changes that go with the player's orientation: landscape hides the system bars,
 * portrait shows them again.
 */
public final class OrientationUtils {
    private OrientationUtils() {
    }

    public static void enterLandscape(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void enterPortrait(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
