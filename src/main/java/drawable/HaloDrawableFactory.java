package drawable;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The glow drawn around a lamp: a white radial gradient fading out at the radius.
 */
public final class HaloDrawableFactory {

    private HaloDrawableFactory() {
    }

    /**
     * @param radius gradient radius in pixels
     * @param alpha  opacity of the centre, 0..255 (follows the brightness)
     */
    public static Drawable create(float radius, int alpha) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.argb(alpha, 255, 255, 255), Color.argb(0, 255, 255, 255)});
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawable.setGradientRadius(radius);
        return drawable;
    }
}
