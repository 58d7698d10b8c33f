package listener;

/**
 * Receives the data length reported for a video frame.
 */
public interface FrameDateLengthListener {
    void onFrameDateLength(int length);
}
