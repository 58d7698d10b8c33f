package alarm;

import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

/**
 * Result of parsing a cloud index file.
 */
public interface CloudInfoListener {

    void onError(long errCode, String discribe);

    void onEmpty();

    void onCloudInfos(List<XmCloudInfo> infos);
}
