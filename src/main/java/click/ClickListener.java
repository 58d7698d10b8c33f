package click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores repeated taps: after a click is handled, further clicks within
 * MIN_INTERVAL_MS are dropped, so a double tap does not open a screen twice.
 */
public abstract class ClickListener implements View.OnClickListener {

    /** Shortest time between two handled clicks. */
    public static final long MIN_INTERVAL_MS = 500L;

    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    /** Handles a click that passed the interval check. */
    public abstract void onSingleClick(View v);
}
