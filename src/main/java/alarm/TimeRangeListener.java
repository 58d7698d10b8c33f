package alarm;

import android.text.format.Time;

/**
 * Result of fetching a day's cloud alarm index: the index and offset files for the time range,
 * no cloud storage for the camera, or an error.
 */
public interface TimeRangeListener {

    void onError(long errCode, String discribe);

    void onNoCloud();

    void onIndexReady(String indexPath, String offsetFilePath, Time start, Time end);
}
