package transition;

import android.app.Activity;

/**
 * Window animations between screens, and closing the screens behind a new task start.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Animation for a screen being opened from activity; called right after startActivity.
     */
    public static void applyTransition(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same as applyTransition, for a screen opened for a result.
     */
    public static void applyEnterTransition(Activity activity) {
        applyTransition(activity);
    }

    /**
     * Animation for activity itself coming in.
     */
    public static void enterTransition(Activity activity) {
        applyTransition(activity);
    }

    /**
     * Animation for activity being left behind a new screen.
     */
    public static void exitTransition(Activity activity) {
        applyTransition(activity);
    }

    /**
     * Animation for activity closing; called right after finish().
     */
    public static void playExitAnimation(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Finishes every other running activity of the app; activity itself stays.
     */
    public static void finishOthers(Activity activity) {
        for (Activity other : com.blankj.utilcode.util.ActivityUtils.getActivityList()) {
            if (other != activity && !other.isFinishing()) {
                other.finish();
            }
        }
    }
}
