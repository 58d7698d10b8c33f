package immersive;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Lays a window out under the system bars and styles the status bar.
 */
public final class ImmersiveUtil {
    private ImmersiveUtil() {
    }

    /** Content is drawn behind the transparent status and navigation bars. */
    public static void setFullscreenLayout(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons, for a light background. */
    public static void setLightStatusBar(Window window) {
        View decor = window.getDecorView();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decor);
        controller.setAppearanceLightStatusBars(true);
    }

    public static void setStatusBarColor(Window window, int color) {
        window.setStatusBarColor(color);
    }
}
