package com.pelrelio.activity.main;

import com.pelrelio.model.XmIndexAlarmFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

/**
 * Both outcomes are handed to mainHandler, so loading is closed and the result shown on that
 * handler's thread rather than the callback's.
 */
class RemoteListCallback implements OnXmListener<List<XmRemoteFile>> {
    final FragmentAlarmV3 fragment;
    final XmIndexAlarmFile alarmFile;

    RemoteListCallback(FragmentAlarmV3 fragmentalarmv3, XmIndexAlarmFile alarmfile) {
        fragment = fragmentalarmv3;
        alarmFile = alarmfile;
    }

    @Override
    public void onErr(XmErrInfo xmerrinfo) {
        fragment.mainHandler.post(new RemoteListFailTask(this));
    }

    @Override
    public void onSuc(List<XmRemoteFile> list) {
        fragment.mainHandler.post(new RemoteListResultTask(this, list));
    }
}
