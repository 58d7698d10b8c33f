package timelineapi;

/**
 * Told when the centre of the timeline stops on a recording, with the time to play from.
 */
public interface PlaybackListener {
    void onEnterPlayback(TimeRect timeRect, long timeMs);
}
