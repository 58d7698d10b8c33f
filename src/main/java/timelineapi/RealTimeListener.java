package timelineapi;

/**
 * Told when the timeline is scrolled past the present, back to live view.
 */
public interface RealTimeListener {
    void onEnterRealplay();
}
