package alarm;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

/**
 * Receives the outcome of one AlarmIndexManager query: the alarm files of the day, an empty day or
 * an error, plus whether cloud storage takes part and which storage location the result came from.
 */
public interface AlarmResultListener {

    void onErr(long error, String message);

    void onEmpty();

    void onSuc(List<XmIndexAlarmFile> data);

    void setSupportCloud(boolean orNot);

    /** location: 0 local database, 1 TF card, 2 cloud, 3 TF card and cloud. */
    void onStoreLocationConfirm(int location);
}
