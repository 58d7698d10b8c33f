package ads;

import com.pelrelio.model.AppAdConfig;

/**
 * Decides whether the splash ad is shown, from the configuration loaded at start-up.
 */
public final class AdDisplayHelper {
    /** Slot of the splash ad. */
    public static final int SLOT_SPLASH = 1;

    private static volatile AppAdConfig config = getDefaultConfig();

    private AdDisplayHelper() {
    }

    /** Used when no configuration was stored: this build carries no ad SDK, so the splash ad is off. */
    public static AppAdConfig getDefaultConfig() {
        return new AppAdConfig(false, 0L);
    }

    public static void setConfig(AppAdConfig newConfig) {
        config = newConfig != null ? newConfig : getDefaultConfig();
    }

    /**
     * True when the configuration turns the splash ad on and at least its interval has passed
     * since lastShowTime (ms) in that slot.
     */
    public static boolean shouldShowAd(int userId, int slot, long lastShowTime) {
        AppAdConfig current = config;
        if (slot != SLOT_SPLASH || !current.isSplashEnabled()) {
            return false;
        }
        long elapsed = Math.abs(System.currentTimeMillis() - lastShowTime);
        return elapsed >= current.getSplashIntervalMs();
    }
}
