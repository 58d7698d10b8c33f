package app.ads;

import android.app.Activity;

/**
 * Shows a full-screen ad over a screen. With no ad SDK in this build (see AdInitializer) nothing
 * is shown.
 */
public class InterstitialAdDelegate {

    private boolean showing;

    /** Shows the ad for this user when ads may be loaded. */
    public void show(Activity activity, int userId) {
        showing = activity != null && AdInitializer.isLoadAdEnabled(activity);
    }

    /** Closes the ad if one is showing. */
    public void onClose() {
        showing = false;
    }
}
