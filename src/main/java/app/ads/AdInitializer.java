package app.ads;

import android.content.Context;

import ad.AdSettings;

/**
 * Entry point of the ad SDK. This build carries no ad SDK, so ads are never loaded or shown;
 * the answers below follow from that and from the user's "ads off" switch.
 */
public final class AdInitializer {

    /** Whether an ad SDK is part of this build. */
    static final boolean SDK_AVAILABLE = false;

    private AdInitializer() {
    }

    /** True when ads may be shown: an ad SDK is present and the user has not switched ads off. */
    public static boolean isAdEnabled(Context context) {
        return SDK_AVAILABLE && !AdSettings.isAdClosed(context);
    }

    /** True when ads may be loaded now; the same conditions as isAdEnabled. */
    public static boolean isLoadAdEnabled(Context context) {
        return isAdEnabled(context);
    }
}
