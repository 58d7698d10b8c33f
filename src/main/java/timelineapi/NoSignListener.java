package timelineapi;

import android.text.format.Time;

/**
 * Told when the timeline enters a zone with no recordings, with the zone's bounds.
 */
public interface NoSignListener {
    void onEnterNoSignZone(Time begin, Time end);
}
