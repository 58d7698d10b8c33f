package com.pelrelio.myutil;

import android.graphics.Rect;

/**
 * Maps between points on a colour wheel and HSV colours. The wheel fills the rectangle's inscribed
 * circle: the angle from the centre (counter-clockwise from the right) is the hue, the distance
 * from the centre over the radius is the saturation, and the value is always 1.
 */
public final class ColorWheelUtil {

    private ColorWheelUtil() {
    }

    /** Writes the HSV colour at (x, y), in the rectangle's coordinates, into hsv. */
    public static void pointToHsv(Rect rect, int x, int y, float[] hsv) {
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        float dx = x - rect.exactCenterX();
        float dy = rect.exactCenterY() - y;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360f;
        }
        float saturation = radius <= 0 ? 0f : (float) Math.sqrt(dx * dx + dy * dy) / radius;
        hsv[0] = hue;
        hsv[1] = Math.min(1f, saturation);
        hsv[2] = 1f;
    }

    /** Writes the point of the colour hsv on the wheel, in the rectangle's coordinates, into point. */
    public static void hsvToPoint(Rect rect, float[] hsv, int[] point) {
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        double angle = Math.toRadians(hsv[0]);
        float distance = Math.max(0f, Math.min(1f, hsv[1])) * radius;
        point[0] = Math.round(rect.exactCenterX() + (float) (distance * Math.cos(angle)));
        point[1] = Math.round(rect.exactCenterY() - (float) (distance * Math.sin(angle)));
    }
}
