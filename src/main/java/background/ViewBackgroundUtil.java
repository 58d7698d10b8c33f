package background;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Gives dialog views a rounded background.
 */
public final class ViewBackgroundUtil {
    private ViewBackgroundUtil() {
    }

    /**
     * Replaces the view's background with one of the same colour (white when the view had no
     * plain colour) and corners of the given radius in pixels.
     */
    public static void setBackgroundColor(View view, int cornerRadiusPx) {
        Drawable current = view.getBackground();
        int color = current instanceof ColorDrawable ? ((ColorDrawable) current).getColor() : Color.WHITE;
        GradientDrawable rounded = new GradientDrawable();
        rounded.setColor(color);
        rounded.setCornerRadius(cornerRadiusPx);
        view.setBackground(rounded);
    }
}
