package timelineapi;

/**
 * Told when the user starts and ends dragging the timeline.
 */
public interface CtrlLifeListener {
    void onCtrlStart();

    void onCtrlEnd();
}
