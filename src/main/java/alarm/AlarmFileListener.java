package alarm;

import com.nordaren.core.model.XmAlarmFile;

import java.util.List;

/**
 * Result of reading the alarm files out of a TF card index file.
 */
public interface AlarmFileListener {

    void onError(long errCode, String uri);

    void onEmpty();

    void onAlarmFiles(List<XmAlarmFile> alarmFiles);
}
