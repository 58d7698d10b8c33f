package screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size helpers of the dialogs and the play screens.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    /** The size of the screen in pixels. */
    public static final class ScreenInfo {
        public final int width;
        public final int height;
        /** The height of a 16:9 picture as wide as the screen. */
        public final float ratio;

        ScreenInfo(int width, int height) {
            this.width = width;
            this.height = height;
            this.ratio = width * 9f / 16f;
        }
    }

    /** The metrics of the window manager's display (full size, including system bars). */
    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /** The full height of the display in pixels, system bars included. */
    public static int getRealHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return getDisplayMetrics(windowManager).heightPixels;
    }

    /** The size of the area the app can draw in. */
    public static ScreenInfo getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenInfo(metrics.widthPixels, metrics.heightPixels);
    }

    /** Same as {@link #getScreenInfo}. */
    public static ScreenInfo getScreenSize(Context context) {
        return getScreenInfo(context);
    }

    /** Same as {@link #getScreenInfo}. */
    public static ScreenInfo getMetrics(Context context) {
        return getScreenInfo(context);
    }
}
