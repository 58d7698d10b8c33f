package timelineapi;

/**
 * Told after the timeline has drawn itself.
 */
public interface DrawFinishListener {
    void onDrawFinish();
}
