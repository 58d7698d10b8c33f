package drawable;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables of the device setup guides: single pictures, and blinking pictures made of frames
 * shown in turn.
 */
public final class DeviceItem {

    private DeviceItem() {
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * A looping animation showing each frame for frameMillis. Frames that cannot be loaded are
     * skipped.
     */
    public static AnimationDrawable loadAnimation(Context context, int[] frameResIds, int frameMillis) {
        AnimationDrawable animation = new AnimationDrawable();
        for (int resId : frameResIds) {
            Drawable frame = ContextCompat.getDrawable(context, resId);
            if (frame != null) {
                animation.addFrame(frame, frameMillis);
            }
        }
        animation.setOneShot(false);
        return animation;
    }

    /**
     * null for no frames, the picture itself for one frame, else a looping animation (see
     * loadAnimation).
     */
    public static Drawable buildDrawable(Context context, int[] frameResIds, int frameMillis) {
        if (frameResIds == null || frameResIds.length == 0) {
            return null;
        }
        if (frameResIds.length == 1) {
            return loadDrawable(context, frameResIds[0]);
        }
        return loadAnimation(context, frameResIds, frameMillis);
    }
}
