package timelineapi;

/**
 * Told when the timeline has drawn its first frame with the initial time.
 */
public interface InitTimeFinishListener {
    void onInitTimeFinish();
}
