package alarm;

/**
 * Result of finding a day's TF card index file: its path with the day's timestamp, or an error.
 */
public interface LocalIndexListener {

    void onError(long errCode, String uri);

    void onIndexReady(int newTimestamp, String filePath);
}
