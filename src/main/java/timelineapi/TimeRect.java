package timelineapi;

import android.text.format.Time;

/**
 * A recorded period on the timeline. A null beginTime means an open start.
 */
public class TimeRect {
    public Time beginTime;
    public Time endTime;

    public TimeRect(Time beginTime, Time endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }
}
