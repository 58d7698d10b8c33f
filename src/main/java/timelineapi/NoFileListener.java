package timelineapi;

import android.text.format.Time;

/**
 * Told when the centre of the timeline stops at a time with no recording.
 */
public interface NoFileListener {
    void onNoFile(Time time);
}
