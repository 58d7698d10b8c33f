package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;

import java.util.List;

/**
 * Result of parsing an index file: the alarms, the recordings and the regional invasion alarms.
 */
public interface IXmParseFileStructListener {

    void onSuc(List<XmAlarmFile> alarmFiles, List<XmRemoteFile> remoteFiles, List<XmAlarmFile> regionalInvasions);

    void onErr(XmErrInfo errInfo);
}
