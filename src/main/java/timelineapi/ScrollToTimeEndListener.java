package timelineapi;

import android.text.format.Time;

/**
 * Told when a scroll of the timeline has come to rest, with the centre time.
 */
public interface ScrollToTimeEndListener {
    void onScrollToTimeEnd(Time centerTime);
}
