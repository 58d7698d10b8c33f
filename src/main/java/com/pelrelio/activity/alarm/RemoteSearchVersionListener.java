/*
 * Receives the camera version string and picks how recordings around an alarm are searched.
 * Versions with the Version_NetTfIndexFile feature get an index file search into the camera's
 * TF-card index directory, answered by IndexSearchListener, while the index packets themselves are
 * handled by the activity's index file listener. Other versions get a plain remote file list for
 * the padded window, answered by RemoteFileListener. The fields carry the alarm and both forms of
 * the time window from searchRemoteFileToPlay to those listeners.
 */
package com.pelrelio.activity.alarm;

import android.text.format.Time;

import com.pelrelio.R;
import com.pelrelio.db.model.DbXmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

import app.files.StoragePaths;
import util.ToastUtil;

class RemoteSearchVersionListener implements OnXmListener<String> {
    final V2DownPicActivity activity;
    final DbXmAlarm alarm;
    /**
     * Unpadded alarm begin in milliseconds; startTime and stopTime hold the same window widened by
     * 20 seconds on each side, and searchEnd is the unpadded end.
     */
    final long searchBegin;
    final Time startTime;
    final Time stopTime;
    final long searchEnd;

    RemoteSearchVersionListener(V2DownPicActivity activity, DbXmAlarm alarm, long beginTime, Time startTime, Time endTime, long searchEnd) {
        this.activity = activity;
        this.alarm = alarm;
        this.searchBegin = beginTime;
        this.startTime = startTime;
        this.stopTime = endTime;
        this.searchEnd = searchEnd;
    }

    public void onSuc(String s) {
        final int cameraId = alarm.getCameraId();
        if (activity.xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, s)) {
            XmShmTime beginTime = new XmShmTime();
            activity.lastRemoteTime = new Time();
            activity.lastRemoteTime.set(searchBegin);
            beginTime.setnYear(activity.lastRemoteTime.year);
            // Time.month is zero-based while XmShmTime takes the calendar month, so one is added;
            // for example, a Time month of 4 is sent as 5.
            beginTime.setnMonth(activity.lastRemoteTime.month + 1);
            beginTime.setnDay(activity.lastRemoteTime.monthDay);
            beginTime.setnHour(activity.lastRemoteTime.hour);
            beginTime.setnMinute(activity.lastRemoteTime.minute);
            beginTime.setnSecond(activity.lastRemoteTime.second);
            String dir = StoragePaths.getTfcardIndexPath(cameraId);
            activity.xmSystem.xmSearchRemoteIndexFile(cameraId, beginTime, dir, new IndexSearchListener(this));
        } else {
            activity.xmSystem.xmGetRemoteDeviceListFromNet(alarm.getCameraId(),
                    startTime, stopTime, new RemoteFileListener(this));
        }
    }

    public void onErr(XmErrInfo xmErrInfo) {
        activity.closeLoading();
        ToastUtil.showToast(activity, R.string.record_searching_fail);
        activity.handler.post(new ShowPlayButtonOnErrorRunnable(this));
        return;
    }

}
