package alarm;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

/**
 * Result of building the alarm list of a day: the entries, or none.
 */
public interface IndexResultListener {

    void onEmpty();

    void onResult(List<XmIndexAlarmFile> results);
}
