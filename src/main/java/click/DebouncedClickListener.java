package click;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click listener so that taps coming within MIN_INTERVAL_MS of the last handled one are
 * dropped.
 */
public class DebouncedClickListener implements View.OnClickListener {

    /** Shortest time between two handled clicks. */
    public static final long MIN_INTERVAL_MS = 500L;

    private final View.OnClickListener listener;
    private long lastClickTime = -MIN_INTERVAL_MS;

    public DebouncedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }
}
