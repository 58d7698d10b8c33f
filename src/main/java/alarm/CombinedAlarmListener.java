package alarm;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

/**
 * Result of querying the cloud index and the TF card index of one day together.
 */
public interface CombinedAlarmListener {

    void onError(long errCode, String uri);

    void onEmpty();

    void onResult(List<XmCloudInfo> cloudAlarmInfos, List<XmAlarmFile> fileAlarmInfos);
}
