package timelineapi;

import android.graphics.RectF;

/**
 * Told where the recording segment nearest the centre is drawn on screen.
 */
public interface FirstRectDrawedListener {
    boolean onFirstTimeRectDrawed(RectF rectF, TimeRect timeRect);
}
